/*
 * Draws the suit's first-person HUD as a GUI layer over everything else, and keeps the state that
 * drawing needs. The client tick handler owns that state: it counts boot-up ticks, flips the
 * on/off toggle, picks the aimed-at target every other tick and rebuilds the nearby threat list
 * every ten ticks. The render callback only reads that state, plus the suit flags from
 * IronSpider.has, and builds each element from fill and drawString calls with the alpha that argb
 * applies. Taking the suit off resets the counter, target and list, so the fade replays on the
 * next wear.
 */
package com.lorrira.client.spider;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.nano.IronSpider;
import com.lorrira.suit.SuitHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * The Iron Spider heads-up display, drawn above all the vanilla HUD while the suit is worn in
 * first person. The HUD key toggles it.
 *
 * <p>Layout: corner brackets at the screen edges &middot; the status panel top-left &middot; the
 * threat list top-right &middot; the reticle and target card in the centre &middot; a banner and
 * red edge glow while instant kill is on. Everything fades in over a short boot-up once the suit
 * is worn.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class IronSpiderHud {

    /** Rose &mdash; the suit's dominant line colour. */
    private static final int ROSE  = 0xF06A86;
    /** Amber. */
    private static final int GOLD  = 0xF2C14E;
    /** Alert red. */
    private static final int RED   = 0xE8323C;
    /**
     * These two already carry an opaque alpha byte, but argb keeps only the low 24 bits, so the
     * alpha passed to argb always wins.
     */
    private static final int TEXT  = 0xFFF4F0F2;
    private static final int DIM   = 0xFFB9A7AE;

    /**
     * Width of the status panel in GUI pixels; bar and line right-align their values against its
     * right edge.
     */
    private static final int PANEL_W = 124;
    private static final int ROW     = 11;

    /** Length of the boot-up fade in ticks. */
    private static final int BOOT = 30;

    /**
     * The tick reset does not touch this, so the toggle survives taking the suit off and putting
     * it back on.
     */
    private static boolean enabled = true;
    private static boolean keyPrev;
    /**
     * Ticks since the suit was worn, capped at BOOT; render adds the partial tick to it for a
     * smooth fade.
     */
    private static int boot;
    /**
     * Can outlive the entity's death between sweeps, which is why render checks isAlive before
     * using it.
     */
    private static LivingEntity target;
    /**
     * Sorted nearest first on each rebuild; render shows its size but lists at most the first
     * three.
     */
    private static final List<LivingEntity> THREATS = new ArrayList<>();

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "iron_spider_hud"),
                IronSpiderHud::render);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Clearing here means a stale target or threat list is never drawn when the suit is put
        // back on.
        if (p == null || !IronSpider.isWearing(p)) {
            boot = 0;
            target = null;
            THREATS.clear();
            return;
        }

        // The HUD key toggles the overlay on its press edge.
        boolean key = mc.screen == null && ClientSuitEvents.HUD_KEY.isDown();
        // Acts only on the press edge, so holding the key flips the overlay once rather than every
        // tick.
        if (key && !keyPrev) {
            enabled = !enabled;
        }
        keyPrev = key;

        if (boot < BOOT) {
            boot++;
        }

        // Target lock sweep every other tick, 32 blocks along the look direction.
        if (p.tickCount % 2 == 0) {
            Vec3 eye = p.getEyePosition();
            Vec3 look = p.getLookAngle();
            Vec3 end = eye.add(look.scale(32));
            // The last argument is the squared reach, 32 * 32 = 1024, which matches the 32-block
            // segment. The box is swept along the look vector and grown by one block so entities
            // near the ray are tested.
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end,
                    p.getBoundingBox().expandTowards(look.scale(32)).inflate(1.0D),
                    e -> e instanceof LivingEntity && !e.isSpectator() && e.isPickable(), 32 * 32);
            // The filter admits only LivingEntity, so the cast holds.
            target = hit == null ? null : (LivingEntity) hit.getEntity();
        }

        // Threat list, refreshed every ten ticks, nearest first.
        if (p.tickCount % 10 == 0) {
            THREATS.clear();
            // A 20-block box around the player. An entity counts if it is an Enemy, or a Mob whose
            // current target is this player.
            THREATS.addAll(p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(20),
                    e -> e != p && e.isAlive()
                            && (e instanceof Enemy || (e instanceof Mob m && m.getTarget() == p))));
            // Squared distance gives the same order as true distance without a square root.
            THREATS.sort(Comparator.comparingDouble(p::distanceToSqr));
        }
    }

    /**
     * Clamps alpha to 0..255 and masks the colour to RGB. For example, argb(300, 0xF06A86) gives
     * 0xFFF06A86.
     */
    private static int argb(int a, int rgb) {
        return (Mth.clamp(a, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // hideGui is the hidden-interface setting; the HUD hides along with the vanilla HUD.
        if (p == null || mc.options.hideGui) {
            return;
        }
        if (!enabled || !IronSpider.isWearing(p) || !mc.options.getCameraType().isFirstPerson()) {
            return;
        }

        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        float pt = delta.getGameTimeDeltaPartialTick(false);
        float bootK = Mth.clamp((boot + pt) / BOOT, 0, 1);
        // Fade in over the boot-up, reaching full opacity two thirds of the way through.
        int alpha = (int) (255 * Math.min(1, bootK * 1.5f));
        // Only the first frames hit this. At boot 0 the alpha is about 12.75 * pt, which is below
        // 8 until pt reaches about 0.63.
        if (alpha < 8) {
            return;
        }
        // Bit 4 of the suit flags drives every instant-kill visual below.
        boolean kill = IronSpider.has(p, 4);
        float time = p.tickCount + pt;

        int accent = kill ? RED : ROSE;

        // ------------------------------------------------------
        // Four corner brackets.

        int br = 26;
        int a2 = alpha * 3 / 4;
        // Each row holds an anchor x, an anchor y, an x direction and a y direction. Min and max
        // put the fill edges in order for either direction, and the +1 keeps the anchor pixel. For
        // the top-right row, the horizontal arm covers w-33 to w-6.
        for (int[] c : new int[][]{{6, 6, 1, 1}, {w - 7, 6, -1, 1}, {6, h - 7, 1, -1}, {w - 7, h - 7, -1, -1}}) {
            g.fill(Math.min(c[0], c[0] + c[2] * br), c[1], Math.max(c[0], c[0] + c[2] * br) + 1, c[1] + 1, argb(a2, accent));
            g.fill(c[0], Math.min(c[1], c[1] + c[3] * br), c[0] + 1, Math.max(c[1], c[1] + c[3] * br) + 1, argb(a2, accent));
            // A short gold dash inside each bracket.
            g.fill(Math.min(c[0] + c[2] * 3, c[0] + c[2] * 12), c[1] + c[3] * 3,
                    Math.max(c[0] + c[2] * 3, c[0] + c[2] * 12) + 1, c[1] + c[3] * 3 + 1, argb(a2, GOLD));
        }

        // ------------------------------------------------------
        // Status panel — top-left.

        int x = 8;
        int y = 8;
        int rows = 6;
        // A 22-pixel header plus six rows of 11 gives a panel height of 88.
        int ph = 22 + rows * ROW;
        g.fill(x, y, x + PANEL_W, y + ph, argb(alpha * 128 / 255, 0x1A0E16));
        g.fill(x, y, x + 2, y + ph, argb(alpha, accent));          // the accent spine
        g.fill(x + 2, y, x + PANEL_W, y + 1, argb(alpha / 2, GOLD));

        // Header: boot progress, then ONLINE or INSTANT KILL.
        g.drawString(font, "KAREN", x + 7, y + 4, argb(alpha, accent), false);
        // The boot percentage takes priority, so INSTANT KILL or ONLINE shows only once the fade
        // has finished.
        String state = bootK < 1 ? "BOOT " + Math.round(bootK * 100) + "%" : kill ? "INSTANT KILL" : "ONLINE";
        g.drawString(font, state, x + PANEL_W - 5 - font.width(state), y + 4,
                argb(alpha, kill ? RED : 0x7CF29A), false);
        g.drawString(font, "IRON SPIDER", x + 7, y + 13, argb(alpha / 2, 0xD8C0C8), false);

        int ry = y + 24;
        float integrity = integrity(p);
        bar(g, font, "SUIT", x, ry, integrity, integrity > 0.5f ? 0x7CF29A : integrity > 0.25f ? GOLD : RED,
                Math.round(integrity * 100) + "%", alpha);
        ry += ROW;
        // Math.max(1, ...) keeps the divisor at least 1 when max health is zero.
        float vit = p.getHealth() / Math.max(1, p.getMaxHealth());
        bar(g, font, "VITALS", x, ry, vit, vit > 0.5f ? 0x7CF29A : vit > 0.3f ? GOLD : RED,
                Math.round(p.getHealth()) + "hp", alpha);
        ry += ROW;
        // Legs state follows instant kill and nearby threats.
        line(g, font, "LEGS", kill ? "HUNTING" : THREATS.isEmpty() ? "STANDBY" : "GUARDING",
                kill ? RED : THREATS.isEmpty() ? 0xD8C0C8 : GOLD, x, ry, alpha);
        ry += ROW;
        line(g, font, "CAMO", IronSpider.has(p, 8) ? "ACTIVE" : "OFF",
                IronSpider.has(p, 8) ? 0x9FE6FF : 0xD8C0C8, x, ry, alpha);
        ry += ROW;
        boolean wet = p.isUnderWater();
        // Math.max(1, ...) keeps the divisor at least 1 when the max air supply is zero.
        float air = (float) p.getAirSupply() / Math.max(1, p.getMaxAirSupply());
        if (wet) {
            bar(g, font, "AIR", x, ry, air, air > 0.3f ? 0x9FE6FF : RED, Math.round(air * 100) + "%", alpha);
        } else {
            // Out of water the air row only shows a static label.
            line(g, font, "AIR", "SEALED", 0x7CF29A, x, ry, alpha);
        }
        ry += ROW;
        // Chute wins over glide when both bits are set. FALLING needs a downward speed beyond 0.6
        // blocks per tick while off the ground.
        String flight = IronSpider.has(p, 2) ? "CHUTE"
                : IronSpider.has(p, 1) ? "GLIDING"
                : !p.onGround() && p.getDeltaMovement().y < -0.6 ? "FALLING" : "--";
        line(g, font, "FLIGHT", flight, flight.equals("FALLING") ? GOLD : 0xD8C0C8, x, ry, alpha);

        // ------------------------------------------------------
        // Threat list — top-right, up to three entries.

        if (!THREATS.isEmpty()) {
            String head = "THREATS " + THREATS.size();
            // The column is at least 90 pixels wide, and wider if the header text is longer.
            int tx = w - 10 - Math.max(font.width(head), 90);
            int ty = 10;
            // The background height grows by 10 pixels for each listed entry, up to three.
            g.fill(tx - 5, ty - 3, w - 6, ty + 10 + Math.min(3, THREATS.size()) * 10, argb(alpha * 112 / 255, 0x1A0E16));
            g.drawString(font, head, tx, ty, argb(alpha, RED), false);
            for (int i = 0; i < Math.min(3, THREATS.size()); i++) {
                LivingEntity e = THREATS.get(i);
                String s = e.getDisplayName().getString() + "  " + Math.round(p.distanceTo(e)) + "m";
                g.drawString(font, s, tx, ty + 11 + i * 10, argb(alpha, i == 0 ? TEXT : DIM), false);
            }
        }

        // ------------------------------------------------------
        // Reticle — centre. Its gap pulses; it turns red on a hostile target or instant kill.

        int cx = (w - 1) / 2;
        int cy = (h - 1) / 2;
        boolean hostile = target instanceof Enemy && target.isAlive();
        int rc = argb(alpha, hostile || kill ? RED : accent);
        // The sine stays within -1..1, so the rounded gap moves between 3 and 5, about once every
        // 31 ticks (2π / 0.2).
        int gap = 4 + Math.round(Mth.sin(time * 0.2f));
        // Each arm is 4 pixels long and sits outside the gap; the +1 offsets account for the
        // one-pixel centre column and row.
        g.fill(cx - gap - 4, cy, cx - gap, cy + 1, rc);
        g.fill(cx + gap + 1, cy, cx + gap + 5, cy + 1, rc);
        g.fill(cx, cy - gap - 4, cx + 1, cy - gap, rc);
        g.fill(cx, cy + gap + 1, cx + 1, cy + gap + 5, rc);

        if (target != null && target.isAlive()) {
            String name = target.getDisplayName().getString();
            String range = Math.round(p.distanceTo(target)) + "m";
            // At least 70 wide; otherwise it fits the name and range plus 14 pixels of padding.
            int bw = Math.max(70, font.width(name) + font.width(range) + 14);
            int bx = cx - bw / 2;
            int by = cy + 18;
            g.fill(bx, by, bx + bw, by + 20, argb(alpha * 136 / 255, 0x1A0E16));
            g.fill(bx, by, bx + bw, by + 1, argb(alpha, hostile ? RED : GOLD));
            g.drawString(font, name, bx + 4, by + 3, argb(alpha, hostile ? 0xFF8A8A : TEXT), false);
            g.drawString(font, range, bx + bw - 4 - font.width(range), by + 3, argb(alpha, DIM), false);
            // The health fraction scales the fill across the inner width bw-8. For example, half
            // health on a 70-wide card fills 31 pixels.
            float hp = target.getHealth() / Math.max(1, target.getMaxHealth());
            g.fill(bx + 4, by + 14, bx + bw - 4, by + 17, argb(alpha / 2, 0x000000));
            g.fill(bx + 4, by + 14, bx + 4 + Math.round((bw - 8) * hp), by + 17, argb(alpha, hostile ? RED : 0x7CF29A));
        }

        // ------------------------------------------------------
        // Instant Kill — a bordered red banner and a pulsing red edge glow.

        if (kill) {
            // Swings between 0.1 and 1.0; it scales both the banner text and the edge glow.
            float pulse = 0.55f + 0.45f * Mth.sin(time * 0.3f);
            String banner = "INSTANT KILL ENGAGED";
            int bw = font.width(banner) + 16;
            g.fill(w / 2 - bw / 2, 24, w / 2 + bw / 2, 37, argb((int) (alpha * 0.70f), 0x2A0608));
            g.fill(w / 2 - bw / 2, 24, w / 2 + bw / 2, 25, argb(alpha, RED));
            g.fill(w / 2 - bw / 2, 36, w / 2 + bw / 2, 37, argb(alpha, RED));
            g.drawString(font, banner, w / 2 - font.width(banner) / 2, 27, argb((int) (alpha * pulse), 0xFF5A62), false);
            for (int i = 0; i < 6; i++) {
                // Six 2-pixel bands step inward from each edge and fade out. Band 0 gets 40 *
                // pulse, and band 5 about 6.7 * pulse.
                int a = (int) (40f * pulse * (1f - i / 6f));
                int t = i * 2;
                g.fill(0, t, w, t + 2, argb(a, RED));
                g.fill(0, h - t - 2, w, h - t, argb(a, RED));
                g.fill(t, 0, t + 2, h, argb(a, RED));
                g.fill(w - t - 2, 0, w - t, h, argb(a, RED));
            }
        }
    }

    /**
     * Draws the label, then a 46-wide bar starting 44 pixels in, filled by f clamped to 0..1, then
     * the value text right-aligned in the same colour as the fill.
     */
    private static void bar(GuiGraphics g, Font font, String label, int x, int y, float f, int rgb, String value, int alpha) {
        g.drawString(font, label, x + 7, y, argb(alpha, 0xB9A7AE), false);
        int bx = x + 44;
        int bw = 46;
        g.fill(bx - 1, y + 1, bx + bw + 1, y + 7, argb(alpha * 170 / 255, 0x000000));
        g.fill(bx, y + 2, bx + Math.round(bw * Mth.clamp(f, 0, 1)), y + 6, argb(alpha, rgb));
        g.drawString(font, value, x + PANEL_W - 5 - font.width(value), y, argb(alpha, rgb), false);
    }

    private static void line(GuiGraphics g, Font font, String label, String value, int rgb, int x, int y, int alpha) {
        g.drawString(font, label, x + 7, y, argb(alpha, 0xB9A7AE), false);
        g.drawString(font, value, x + PANEL_W - 5 - font.width(value), y, argb(alpha, rgb), false);
    }

    /**
     * Averages the remaining durability fraction over the damageable armour pieces, and returns 1
     * when none are damageable. For example, one undamaged piece and one half-worn piece give (1 +
     * 0.5) / 2 = 0.75.
     */
    private static float integrity(LocalPlayer p) {
        float total = 0;
        int n = 0;
        for (EquipmentSlot s : SuitHelper.ARMOR_SLOTS) {
            ItemStack i = p.getItemBySlot(s);
            if (i.isDamageableItem()) {
                total += 1f - (float) i.getDamageValue() / Math.max(1, i.getMaxDamage());
                n++;
            }
        }
        return n == 0 ? 1f : total / n;
    }

    private IronSpiderHud() {
    }
}
