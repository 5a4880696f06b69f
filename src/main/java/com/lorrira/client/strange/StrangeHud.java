/*
 * Draws the sorcery HUD on three GUI layers registered above all others, reading state from
 * SorceryClientState and StrangeClient and keeping none of its own. The energy layer puts the
 * selected spell's icon, name, level stars and cooldown beside the hotbar, with the energy bar and
 * the bolt charge ring. The wheel layer draws the learned spells in a ring with the cursor while
 * the wheel is open, and the astral layer frames the screen. The icon and cooldown dial helpers
 * are shared by the readout and the wheel.
 */
package com.lorrira.client.strange;

import com.lorrira.strange.SorceryClientState;
import com.lorrira.strange.Spell;
import com.lorrira.strange.StrangeServer;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * The sorcery HUD: the selected-spell readout with energy bar and cooldown sweep,
 * the spell wheel, and the Astral Projection screen frame, each on its own layer.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class StrangeHud {
    /**
     * Orange shared by the energy bar, stars, charge ring, cost text and selected-slot border.
     */
    private static final int ENERGY = 0xFFFF9A2E;

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_energy"),
                StrangeHud::renderEnergy);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_wheel"),
                StrangeHud::renderWheel);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_astral"),
                StrangeHud::renderAstral);
    }

    public static ResourceLocation icon(Spell spell) {
        // One 16x16 texture per spell, named from spell.id.
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/gui/spell_" + spell.id + ".png");
    }

    private static String stars(int level) {
        // Gives level filled and 5 minus level empty stars, so level 3 shows three of each kind
        // out of five; level is expected to lie in 0 to 5.
        return "★".repeat(level) + "☆".repeat(5 - level);
    }

    /** The live cooldown dial over an icon slot (timer in seconds where it matters). */
    private static void cooldownSweep(GuiGraphics g, Spell spell, int x, int y, int size) {
        int left = SorceryClientState.cooldown[spell.ordinal()];
        // Floored at 1 so a zero total cannot divide by zero.
        int total = Math.max(1, SorceryClientState.cooldownTotal[spell.ordinal()]);
        // Spells whose base cooldown is under 40 ticks never show a dial.
        if (left <= 0 || spell.cooldown < 40) return;
        // Shade height follows the fraction remaining and is at least 1 pixel: 50 of 200 ticks on
        // a 16-pixel icon gives 4.
        int h = Mth.clamp(Math.round(size * Math.min(1f, left / (float) total)), 1, size);
        g.fill(x, y, x + size, y + h, 0xAA000000);
        if (left > 20) {
            // Seconds rounded up, shown only above one second: 50 ticks shows 3.
            String s = Integer.toString((left + 19) / 20);
            Font font = Minecraft.getInstance().font;
            g.drawString(font, s, x + (size - font.width(s)) / 2, y + (size - 8) / 2, 0xFFFFFFFF, true);
        }
    }

    /** Beside the hotbar: selected spell (icon, name, stars, cooldown), energy bar. */
    private static void renderEnergy(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui
                || SorceryClientState.learned == 0 || !StrangeServer.wearsRobes(mc.player)) return;
        Font font = mc.font;
        int w = g.guiWidth(), h = g.guiHeight();
        // Places the 84-wide panel left of the hotbar (half-width 91) with a 6-pixel gap; on a
        // 320-wide GUI x is -21, so it moves to the left edge and up to h - 70.
        int x = w / 2 - 91 - 6 - 84, y = h - 22;
        if (x < 4) { x = 4; y = h - 70; }

        // Backdrop + icon of the live spell.
        Spell spell = SorceryClientState.selected();
        g.fill(x - 2, y - 14, x + 84, y + 20, 0x88100A04);
        g.blit(icon(spell), x, y - 12, 0, 0, 16, 16, 16, 16);
        cooldownSweep(g, spell, x, y - 12, 16);
        g.drawString(font, Component.translatable(spell.translationKey()), x + 19, y - 11, 0xFFFFD08A, false);
        g.pose().pushPose();
        g.pose().translate(x + 19, y - 2, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, stars(SorceryClientState.level(spell)), 0, 0, ENERGY, false);
        g.pose().popPose();

        // Energy bar with its numeric value.
        float frac = Mth.clamp(SorceryClientState.energy / Math.max(1f, SorceryClientState.maxEnergy), 0f, 1f);
        int bw = 80;
        g.fill(x, y + 7, x + bw, y + 13, 0xFF1A0E04);
        // The fill spans the 78-pixel interior, and the next fill adds a one-pixel highlight on
        // its top row.
        g.fill(x + 1, y + 8, x + 1 + Math.round((bw - 2) * frac), y + 12, ENERGY);
        g.fill(x + 1, y + 8, x + 1 + Math.round((bw - 2) * frac), y + 9, 0xFFFFD38A);
        String num = Math.round(SorceryClientState.energy) + "/" + Math.round(SorceryClientState.maxEnergy);
        g.pose().pushPose();
        // Text is drawn at half scale, so a quarter of its full width centres it on the bar.
        g.pose().translate(x + bw / 2f - font.width(num) / 4f, y + 14, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, num, 0, 0, 0xFFE8D2B0, false);
        g.pose().popPose();

        // An Eldritch Bolts charge glows around the crosshair.
        int charge = StrangeClient.charge();
        if (charge > 0) {
            int cx = w / 2, cy = h / 2;
            // Dots start at the top and run clockwise; charge 15 of 30 lights 12 of 24.
            int lit = Math.round(24 * charge / (float) StrangeClient.MAX_CHARGE);
            for (int i = 0; i < 24; i++) {
                double a = (i / 24.0) * Math.PI * 2 - Math.PI / 2;
                int px = (int) Math.round(cx + Math.cos(a) * 12);
                int py = (int) Math.round(cy + Math.sin(a) * 12);
                g.fill(px, py, px + 1, py + 1, i < lit ? ENERGY : 0x55FFFFFF);
            }
        }
    }

    /** The astral state: a pulsing blue frame around the screen. */
    private static void renderAstral(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui
                || !SorceryClientState.isAstral(mc.player.getId())) return;
        int w = g.guiWidth(), h = g.guiHeight();
        // Alpha swings between about 0x20 and 0x40 with the player's tick count.
        int pulse = 0x30 + (int) (Math.sin(mc.player.tickCount * 0.10) * 0x10);
        int edge = (pulse << 24) | 0x4080FF;
        for (int i = 0; i < 24; i++) {
            // Each of 24 nested one-pixel outlines fades from the pulse alpha at the screen edge
            // toward zero inward.
            int a = (int) (pulse * (1.0 - i / 24.0));
            int c = (a << 24) | 0x4080FF;
            g.fill(i, i, w - i, i + 1, c);
            g.fill(i, h - i - 1, w - i, h - i, c);
            g.fill(i, i, i + 1, h - i, c);
            g.fill(w - i - 1, i, w - i, h - i, c);
        }
    }

    private static void renderWheel(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!StrangeClient.wheelOpen() || mc.player == null) return;
        List<Spell> spells = StrangeClient.wheelSpells();
        if (spells.isEmpty()) return;
        Font font = mc.font;
        int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2, radius = 52;
        long time = mc.player.tickCount;

        // Two rings of orbiting dots, turning in opposite directions.
        for (int i = 0; i < 72; i++) {
            // The outer ring at radius 66 drifts 0.01 radians per tick; the inner ring at radius
            // 34 uses -1.5 times that angle, so it turns the other way.
            double a = (i / 72.0) * Math.PI * 2 + time * 0.01;
            int px = (int) Math.round(cx + Math.cos(a) * (radius + 14));
            int py = (int) Math.round(cy + Math.sin(a) * (radius + 14));
            g.fill(px, py, px + 1, py + 1, 0xAAFF9A2E);
            double b = -a * 1.5;
            int qx = (int) Math.round(cx + Math.cos(b) * (radius - 18));
            int qy = (int) Math.round(cy + Math.sin(b) * (radius - 18));
            g.fill(qx, qy, qx + 1, qy + 1, 0x66FFC070);
        }

        int hovered = StrangeClient.hovered();
        for (int k = 0; k < spells.size(); k++) {
            Spell spell = spells.get(k);
            // Slot k sits clockwise from the top at k*360/n degrees, the same layout StrangeClient
            // uses to pick the hovered slice.
            double a = Math.toRadians(k * 360.0 / spells.size()) - Math.PI / 2;
            int sx = (int) Math.round(cx + Math.cos(a) * radius);
            int sy = (int) Math.round(cy + Math.sin(a) * radius);
            boolean hot = spell.ordinal() == hovered;
            boolean current = spell.ordinal() == SorceryClientState.selected;
            // Hovered slots grow from 22 to 26 pixels; the border colour prefers hovered, then
            // selected, then a dim default.
            int box = hot ? 13 : 11;
            g.fill(sx - box, sy - box, sx + box, sy + box, hot ? 0xCC5A2A08 : 0x99100A04);
            int edge = hot ? 0xFFFFC070 : (current ? ENERGY : 0x88FF9A2E);
            g.fill(sx - box, sy - box, sx + box, sy - box + 1, edge);
            g.fill(sx - box, sy + box - 1, sx + box, sy + box, edge);
            g.fill(sx - box, sy - box, sx - box + 1, sy + box, edge);
            g.fill(sx + box - 1, sy - box, sx + box, sy + box, edge);
            g.blit(icon(spell), sx - 8, sy - 8, 0, 0, 16, 16, 16, 16);
            cooldownSweep(g, spell, sx - 8, sy - 8, 16);
        }

        // Maps the ±40 degree cursor range onto ±44 pixels around the centre.
        float px = StrangeClient.pickX() / 40f * (radius - 8);
        float py = StrangeClient.pickY() / 40f * (radius - 8);
        g.fill(cx + (int) px - 1, cy + (int) py - 1, cx + (int) px + 2, cy + (int) py + 2, 0xFFFFFFFF);

        // Center text: the hovered spell (or the selected one), with stars and cost.
        Spell show = hovered >= 0 ? Spell.byIndex(hovered) : SorceryClientState.selected();
        Component name = Component.translatable(show.translationKey());
        g.drawCenteredString(font, name, cx, cy - 4, 0xFFFFD08A);
        String info = stars(SorceryClientState.level(show)) + "  " + Math.round(show.cost) + "⚡";
        g.pose().pushPose();
        // Half scale again, so a quarter of the full width centres the line.
        g.pose().translate(cx - font.width(info) / 4f, cy + 6, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, info, 0, 0, ENERGY, false);
        g.pose().popPose();
    }

    private StrangeHud() {}
}
