/*
 * Builds a client-side tablet screen that lists suit entries on the left and shows the selected
 * entry's rendered model, text, rating bars and system chips beside it. The constructor fills the
 * entry list once from SuitTier values plus two extra entries. Clicks, the scroll wheel and key
 * presses all funnel into select or the scroll offset, which are static so the choice and list
 * position survive closing and reopening the screen. Each frame, render reads that state: model
 * caches an entity for the current selection, ratings turns tier stats into four fractions, and
 * systems turns tier flags into chip labels, while tick only advances the counter that drives the
 * model's sway.
 */
package com.lorrira.client;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * STARK INDUSTRIES suit database.
 *
 * <p>List of every suit on the left; the selected suit is rendered next to it,
 * together with its best-use recommendation, description, rating bars and
 * the list of its systems. Suit pieces come from the item registry, and the
 * systems list is derived from {@code SuitTier}.</p>
 */
public class StarkTabletScreen extends Screen {

    /**
     * Panel size in GUI pixels; left() and top() centre a panel of this size on the window.
     */
    private static final int TW = 340, TH = 210;
    /**
     * With a 210-pixel panel height and 11-pixel rows, visibleRows() gives (210 - 32) / 11 = 16
     * rows.
     */
    private static final int LIST_W = 92, ROW = 11;

    /**
     * special is 0 for entries drawn as a dummy player wearing pieces, 1 for the Hulkbuster entity
     * and 2 for the MARK_48 entity; special entries carry an empty pieces array, and Hulkbuster
     * and iron_spider carry a null tier.
     */
    private record Entry(String id, Component name, @Nullable SuitTier tier, Item[] pieces, int special) {}

    private final List<Entry> entries = new ArrayList<>();
    @Nullable private LivingEntity model;
    /**
     * The selected index the cached model was built for; -1 forces a build on the first render.
     */
    private int modelFor = -1;
    /**
     * Static, so both the selection and the scroll offset persist across new instances of the
     * screen.
     */
    private static int selected;
    private static int scroll;
    private int age;

    public static void open() {
        Minecraft.getInstance().setScreen(new StarkTabletScreen());
    }

    public StarkTabletScreen() {
        super(Component.translatable("screen.lorrira.stark_tablet"));
        // Entries follow SuitTier.values() order; the Hulkbuster entry is inserted just before
        // MARK_45, and MARK_48 gets a special entry and skips the piece lookup through continue.
        for (SuitTier t : SuitTier.values()) {
            if (t == SuitTier.MARK_45)
                entries.add(new Entry("mark_44", Component.translatable("entity.lorrira.hulkbuster"), null, new Item[0], 1));
            if (t == SuitTier.MARK_48) {
                entries.add(new Entry("mark_48", Component.translatable("suit.lorrira.mark_48"), t, new Item[0], 2));
                continue;
            }
            Item[] pieces = new Item[4];
            ArmorItem.Type[] types = {ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
            // Pieces are stored helmet to boots, matching the slot order model() uses when it
            // dresses the dummy.
            for (int i = 0; i < 4; i++) pieces[i] = ModItems.suitPiece(t, types[i]);
            entries.add(new Entry(t.id(), t.displayName(), t, pieces, 0));
        }
        entries.add(new Entry("iron_spider", Component.translatable("webtech.lorrira.iron_spider"), null,
                new Item[]{ModItems.IRON_SPIDER_HELMET.get(), ModItems.IRON_SPIDER_CHESTPLATE.get(),
                        ModItems.IRON_SPIDER_LEGGINGS.get(), ModItems.IRON_SPIDER_BOOTS.get()}, 0));
        // The iron_spider entry is always added, so the list is never empty and the upper bound is
        // at least 0.
        selected = Mth.clamp(selected, 0, entries.size() - 1);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void tick() { age++; }

    private int left() { return (width - TW) / 2; }
    private int top() { return (height - TH) / 2; }
    private int visibleRows() { return (TH - 32) / ROW; }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int x = left() + 8, y = top() + 22;
        // Clicks inside the list area are consumed even when they hit the current row or fall
        // below the last entry.
        if (mx >= x && mx < x + LIST_W && my >= y && my < y + visibleRows() * ROW) {
            // Example: with scroll 2, a click 25 pixels below the list top maps to row 2 + 25 / 11
            // = 4.
            int i = scroll + (int) ((my - y) / ROW);
            if (i >= 0 && i < entries.size() && i != selected) select(i);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Only the sign of the wheel delta counts, and each notch moves two rows; with 20 entries
        // and 16 visible rows the offset is held to 0..4, and to 0 when everything fits.
        scroll = Mth.clamp(scroll - (int) Math.signum(dy) * 2, 0, Math.max(0, entries.size() - visibleRows()));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The new index is clamped at the list ends, but select still runs and plays the click
        // sound there.
        if (key == 264 || key == 262) { select(Math.min(entries.size() - 1, selected + 1)); return true; }
        if (key == 265 || key == 263) { select(Math.max(0, selected - 1)); return true; }
        return super.keyPressed(key, scan, mods);
    }

    private void select(int i) {
        selected = i;
        // Scrolls the minimum needed to keep the selection visible: with scroll 0 and 16 visible
        // rows, selecting index 16 sets scroll to 1.
        if (selected < scroll) scroll = selected;
        else if (selected >= scroll + visibleRows()) scroll = selected - visibleRows() + 1;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK.value(), 1.6f, 0.25f));
    }

    @Nullable
    private LivingEntity model(Entry e) {
        Minecraft mc = Minecraft.getInstance();
        // Without a world or player no entity can be made, and render then skips the model.
        if (mc.level == null || mc.player == null) return null;
        // Reuses the cached entity while the selection is unchanged; if creation returned null,
        // the null check makes the next frame try again.
        if (modelFor == selected && model != null) return model;
        modelFor = selected;
        if (e.special() == 1) {
            model = ModEntities.HULKBUSTER.get().create(mc.level);
        } else if (e.special() == 2) {
            model = ModEntities.HULKBUSTER_MK2.get().create(mc.level);
        } else {
            // The dummy uses the local player's profile and wears the entry's four pieces in the
            // order stored by the constructor.
            RemotePlayer dummy = new RemotePlayer(mc.level, mc.player.getGameProfile());
            EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
            for (int i = 0; i < 4; i++) dummy.setItemSlot(slots[i], new ItemStack(e.pieces()[i]));
            model = dummy;
        }
        return model;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x88000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Font f = font;
        int x0 = left(), y0 = top();
        final int GOLD = 0xFFFFD27F, DIM = 0xFF6A8CA0, CYAN = 0xFF39B8D8;

        // Chrome frame.
        g.fill(x0 - 4, y0 - 4, x0 + TW + 4, y0 + TH + 4, 0xFF1A1D22);
        g.fill(x0, y0, x0 + TW, y0 + TH, 0xF00A1018);
        g.fill(x0, y0, x0 + TW, y0 + 16, 0xFF0E1A26);
        g.fill(x0, y0 + 16, x0 + TW, y0 + 17, CYAN);
        g.drawString(f, "STARK INDUSTRIES // SUIT DATABASE", x0 + 8, y0 + 4, 0xFF8FE8FF, false);
        // Shown as a one-based position, for example "3 / 20".
        String count = (selected + 1) + " / " + entries.size();
        g.drawString(f, count, x0 + TW - 8 - f.width(count), y0 + 4, DIM, false);

        // ---- list
        int lx = x0 + 8, ly = y0 + 22;
        g.fill(lx - 2, ly - 2, lx + LIST_W, ly + visibleRows() * ROW, 0x40000000);
        // Stops at whichever comes first, the last visible row or the end of the list.
        for (int r = 0; r < visibleRows() && scroll + r < entries.size(); r++) {
            int i = scroll + r;
            boolean sel = i == selected;
            boolean hover = mouseX >= lx && mouseX < lx + LIST_W && mouseY >= ly + r * ROW && mouseY < ly + (r + 1) * ROW;
            if (sel) g.fill(lx - 2, ly + r * ROW - 1, lx + LIST_W, ly + r * ROW + ROW - 1, 0x6039B8D8);
            else if (hover) g.fill(lx - 2, ly + r * ROW - 1, lx + LIST_W, ly + r * ROW + ROW - 1, 0x2039B8D8);
            String name = entries.get(i).name().getString();
            // Names wider than 86 pixels are cut to 82 pixels so the two appended dots still fit.
            if (f.width(name) > LIST_W - 6) name = f.plainSubstrByWidth(name, LIST_W - 10) + "..";
            g.drawString(f, name, lx + 2, ly + r * ROW + 1, sel ? 0xFFFFFFFF : 0xFFA9C7D8, false);
        }
        if (entries.size() > visibleRows()) {
            int bh = visibleRows() * ROW;
            // The knob height is proportional to the visible share: a 176-pixel track with 16 of
            // 20 rows visible gives 176 * 16 / 20 = 140, and never less than 10.
            int knob = Math.max(10, bh * visibleRows() / entries.size());
            // At scroll 4 of a maximum 4, the knob sits (176 - 140) = 36 pixels below the list
            // top; the max(1, ...) keeps the divisor non-zero.
            int ky = ly + (bh - knob) * scroll / Math.max(1, entries.size() - visibleRows());
            g.fill(lx + LIST_W - 2, ky, lx + LIST_W, ky + knob, CYAN);
        }

        // ---- selected entry
        Entry e = entries.get(selected);
        // The model box starts just right of the list column.
        int mx = x0 + 92 + 16, my = y0 + 24;
        int mw = 84, mh = 130;
        g.fill(mx, my, mx + mw, my + mh, 0x30000000);
        for (int gy = my; gy < my + mh; gy += 6) g.fill(mx, gy, mx + mw, gy + 1, 0x1439B8D8);
        LivingEntity m = model(e);
        if (m != null) {
            // Sway the model by feeding it a fake mouse X that oscillates over time.
            float t = (age + partialTick) * 0.03f;
            float fakeX = mx + mw / 2f + Mth.sin(t) * 120f;
            // The special entities are drawn at a smaller scale than the dressed dummy player.
            int scale = e.special() > 0 ? 26 : 50;
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, mx, my, mx + mw, my + mh, scale, 0.0625f, fakeX, my + mh * 0.35f, m);
        }

        // ---- right column: name, best use, description, ratings, systems
        int tx = mx + mw + 10, tw = x0 + TW - 8 - tx;
        int ty = y0 + 24;
        g.drawString(f, e.name(), tx, ty, 0xFFFFFFFF, false);
        ty += 12;
        // The key is tablet.lorrira.<id>.best, so the Hulkbuster's key uses "mark_44".
        String best = Component.translatable("tablet.lorrira." + e.id() + ".best").getString();
        // The best-use line is wrapped to the column width, and each wrapped line advances 9
        // pixels.
        for (var line : f.split(Component.literal("BEST FOR: " + best), tw)) {
            g.drawString(f, line, tx, ty, GOLD, false);
            ty += 9;
        }
        ty += 3;
        for (var line : f.split(Component.translatable("tablet.lorrira." + e.id() + ".desc"), tw)) {
            // Description lines stop past y0 + 128, leaving room for the rating bars that start at
            // y0 + 134.
            if (ty > y0 + 128) break;
            g.drawString(f, line, tx, ty, 0xFFC8DCE8, false);
            ty += 9;
        }

        // ratings
        float[] r = ratings(e);
        String[] labels = {"ARMOUR", "SPEED", "FIREPOWER", "ENDURANCE"};
        int by = y0 + 134;
        for (int i = 0; i < 4; i++) {
            int yy = by + i * 9;
            small(g, labels[i], tx, yy + 1, DIM);
            int bx = tx + 46, bw = tw - 46;
            g.fill(bx, yy + 2, bx + bw, yy + 6, 0x60000000);
            // Bars are clamped to at least 3% of their width, so a zero rating still shows a
            // sliver.
            g.fill(bx, yy + 2, bx + Math.round(bw * Mth.clamp(r[i], 0.03f, 1f)), yy + 6, CYAN);
        }

        // systems chips
        List<String> systems = systems(e);
        // Chips flow left to right under the model box and wrap to a new row at the panel's right
        // margin; once a row would pass the bottom edge, the remaining labels are not drawn.
        int sx = mx, sy = y0 + 172;
        small(g, "SYSTEMS", sx, sy - 7, DIM);
        for (String s : systems) {
            // Text is drawn at half scale by small(), so its width is halved, plus 3 pixels of
            // padding on each side.
            int w = (int) (f.width(s) * 0.5f) + 6;
            if (sx + w > x0 + TW - 8) { sx = mx; sy += 9; }
            if (sy > y0 + TH - 9) break;
            g.fill(sx, sy, sx + w, sy + 8, 0x4039B8D8);
            small(g, s, sx + 3, sy + 2, 0xFFE8F4FF);
            sx += w + 3;
        }
    }

    /**
     * The pose is translated before scaling so that x and y stay in screen pixels while the text
     * is half size; push and pop keep the scale off later draws.
     */
    private void small(GuiGraphics g, String s, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, s, 0, 0, color, false);
        g.pose().popPose();
    }

    // ---- data

    private static float[] ratings(Entry e) {
        // The fixed-value entries are handled first because the Hulkbuster and iron_spider entries
        // have a null tier, which the formula below would dereference.
        if (e.special() == 1) return new float[]{1f, 0.15f, 0.9f, 0.7f};
        if (e.id().equals("iron_spider")) return new float[]{0.55f, 0.45f, 0.35f, 0.8f};
        SuitTier t = e.tier();
        if (t == SuitTier.MARK_48) return new float[]{1f, 0.3f, 0.95f, 0.85f};
        // Worked example: damageMultiplier 0.5 gives armour 0.5 / 0.65 = 0.77; cruiseSpeed 1.5
        // gives speed 0.5; repulsorDamage 11 with unibeam and rockets gives 0.5 + 0.1 + 0.08 =
        // 0.68; maxFuel 1200 gives endurance 0.5.
        return new float[]{
                Mth.clamp((1f - t.damageMultiplier()) / 0.65f, 0f, 1f),
                (float) Math.min(1.0, t.cruiseSpeed() / 3.0),
                Mth.clamp(t.repulsorDamage() / 22f + (t.hasUnibeam() ? 0.1f : 0f) + (t.hasRockets() ? 0.08f : 0f), 0f, 1f),
                Math.min(1f, t.maxFuel() / 2400f)
        };
    }

    private static List<String> systems(Entry e) {
        List<String> s = new ArrayList<>();
        // As in ratings, entries with a null tier must return before the tier is read.
        if (e.special() == 1) {
            s.addAll(List.of("WRECKING-BALL FISTS", "GIANT REPULSORS", "UNIBEAM", "ROCKET LEAP",
                    "GROUND SLAM", "ORBITAL DROP", "NEEDS A MARK 43"));
            return s;
        }
        if (e.id().equals("iron_spider")) {
            s.addAll(List.of("NANOTECH", "SELF-REPAIR", "FOUR WALDOES", "INSTANT KILL",
                    "GLIDER WINGS", "AUTO PARACHUTE", "CHAMELEON", "WEB MISSILES",
                    "HEAT VISION", "LIFE SUPPORT", "K.A.R.E.N.", "WEB-SLINGING"));
            return s;
        }
        SuitTier t = e.tier();
        if (t == SuitTier.MARK_48) {
            s.addAll(List.of("STANDALONE", "TRUE FLIGHT", "WRECKING-BALL FISTS", "GIANT REPULSORS",
                    "UNIBEAM", "GROUND SLAM", "ORBITAL DROP", "F.R.I.D.A.Y."));
            return s;
        }
        // The order of these checks sets the order of the chips; each flag adds at most one label,
        // except nanotech, which adds three.
        if (t == SuitTier.MARK_1) s.add("FLAMETHROWER");
        if (t.hasRepulsors()) s.add("REPULSORS");
        // A suit with an interface shows exactly one assistant label, chosen by hasFriday.
        if (t.hasInterface()) s.add(t.hasFriday() ? "F.R.I.D.A.Y." : "J.A.R.V.I.S.");
        add(s, t.hasUnibeam(), t == SuitTier.IRON_PATRIOT ? "STAR UNIBEAM" : "UNIBEAM");
        add(s, t.hasRockets(), "MICRO-MISSILES");
        add(s, t.hasLaser(), "WRIST LASER");
        add(s, t.hasRiotPulse(), "RIOT PULSE");
        add(s, t.hasShoulderGuns(), t.hasMinigun() ? "SHOULDER MINIGUN" : "SHOULDER GUNS");
        add(s, t.hasWristCannons(), "WRIST CANNONS");
        add(s, t.hasSupersonic(), "SUPERSONIC");
        add(s, t.hasVisionModes(), "NIGHT / HEAT VISION");
        add(s, t.hasLandingAssist(), "LANDING ASSIST");
        add(s, t.isWaterproof(), "WATERPROOF");
        add(s, t.hasRefuelDrone(), "REFUEL DRONE");
        // STEALTH is suppressed when chameleon is present, so a suit never shows both chips.
        add(s, t.hasStealth() && !t.hasChameleon(), "STEALTH");
        add(s, t.hasChameleon(), "CHAMELEON");
        add(s, t.hasForceField(), "FORCE FIELD");
        add(s, t.isHeatProof(), "HEATPROOF");
        add(s, t.isShockProof(), "SHOCKPROOF");
        add(s, t.isRadiationProof(), "RADIATION-PROOF");
        add(s, t.isColdProof(), "SPACE-RATED");
        add(s, t.hasJackhammers() || t.hasFiddlerArm(), "JACKHAMMER");
        add(s, t.hasForearmBlades(), "FOREARM BLADES");
        add(s, t.hasPulseCannons(), "PULSE CANNONS");
        add(s, t.hasFlares(), "FLARES");
        // A grabStrength of 1 shows GRAB & CARRY, 2 or more shows HEAVY LIFT, and 0 adds nothing.
        add(s, t.grabStrength() > 0, t.grabStrength() > 1 ? "HEAVY LIFT" : "GRAB & CARRY");
        add(s, t.hasSonicRepulsors(), "SONIC REPULSORS");
        add(s, t.isDeepSea(), "DEEP-SEA");
        add(s, t.hasBulletMode(), "BULLET MODE");
        add(s, t.hasSwarm(), "MODULAR SWARM");
        add(s, t.isPrehensile(), "PREHENSILE ASSEMBLY");
        add(s, t.hasCounterPulse(), "EMP / SONIC / FLASH");
        add(s, t.hasRemotePilot(), "REMOTE PILOTING");
        add(s, t.hasGrapple(), "GRAPPLING HOOK");
        add(s, t.hasGunDrones(), "GUN DRONES");
        add(s, t.isNanotech(), "NANOTECH");
        add(s, t.isNanotech(), "WEAPON FORMING");
        add(s, t.isNanotech(), "ANTI-PHASING");
        add(s, t.hasRecall(), "BRACELET RECALL");
        add(s, t.hasSuitcase(), "SUITCASE");
        add(s, t.isLegion(), "IRON LEGION");
        return s;
    }

    /**
     * Appends the label only when its flag is set, which keeps the list above to one line per
     * system.
     */
    private static void add(List<String> s, boolean yes, String label) {
        if (yes) s.add(label);
    }
}
