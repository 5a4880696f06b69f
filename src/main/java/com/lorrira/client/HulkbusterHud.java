/*
 * Draws a client-side HUD layer for the Hulkbuster suit, shown only in first person with the GUI
 * visible, SuitHud enabled and a non-zero HulkbusterForm.kind; kind 1 selects the MK44 look and
 * any other non-zero kind the MK48. render, registered as a GUI layer, reads fresh per-frame state
 * from HulkbusterClient, ClientSuitEvents and VisionModes and stacks an optional scope overlay, a
 * right-edge status panel, an environment panel beneath it, and for the MK44 a target card beside
 * the crosshair. The row helpers bar, status, cooldown and kv right-align their values against
 * PANEL_W, so every caller lays rows out in a column that width wide. Nothing is kept between
 * frames.
 */
package com.lorrira.client;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Hulkbuster HUD: the right-edge readout panel, the optical scope when the
 * telescopics are extended, an environment readout, and the target readout for
 * the MK44. The MK48 panel adds a thrust bar.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HulkbusterHud {

    /**
     * Plain 24-bit RGB colours; alpha is added at draw time through argb.
     */
    private static final int RED = 0xE8323C;
    private static final int GOLD = 0xF2C14E;
    private static final int STEEL = 0x8FB4D8;
    private static final int GREEN = 0x7CF29A;
    private static final int TEXT = 0xF2EEE8;
    private static final int DIM = 0xA8A39C;

    /**
     * Panel width in GUI pixels; the row helpers also use it to right-align values, including on
     * the target card, which is the same width. ROW is the vertical step between rows.
     */
    private static final int PANEL_W = 136;
    private static final int ROW = 10;

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Registered above all other layers, so this HUD draws on top of the vanilla overlays.
        event.registerAboveAll(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "lorrira", "hulkbuster_hud"),
                HulkbusterHud::render);
    }

    /**
     * Clamps alpha to 0..255 before shifting it into the top byte and masks rgb to 24 bits, so
     * stray high bits cannot change the alpha; argb(300, RED) gives 0xFFE8323C.
     */
    private static int argb(int a, int rgb) {
        return (Mth.clamp(a, 0, 255) << 24) | (rgb & 0xffffff);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.options.hideGui || !mc.options.getCameraType().isFirstPerson()
                || !SuitHud.isEnabled()) return;
        // Kind 0 means no Hulkbuster form, so nothing is drawn.
        int kind = com.lorrira.legion.HulkbusterForm.kind(p);
        if (kind == 0) return;
        boolean mk44 = kind == 1;
        // Partial tick forwarded to HulkbusterClient.zoom for the current frame.
        float pt = delta.getGameTimeDeltaPartialTick(false);
        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        int accent = mk44 ? GOLD : STEEL;
        int alpha = 230;

        float zoom = HulkbusterClient.zoom(pt);
        // The scope is drawn first so the panels paint over its shading; zoom at or below 0.03
        // skips it.
        if (zoom > 0.03F) renderScope(g, font, p, w, h, zoom, accent);

        // ---- right-edge control panel --------------------------------------
        int x = w - PANEL_W - 8;
        int y = 8;
        // Eleven rows for the MK44 and one more for the MK48 thrust row, so the panel is 24 + 110
        // = 134 or 144 pixels tall.
        int rows = 11 + (mk44 ? 0 : 1);
        int ph = 24 + rows * ROW;
        g.fill(x, y, x + PANEL_W, y + ph, argb(120, 0x140A08));
        g.fill(x + PANEL_W - 2, y, x + PANEL_W, y + ph, argb(alpha, RED));
        g.fill(x, y, x + PANEL_W - 2, y + 1, argb(alpha / 2, accent));

        g.drawString(font, mk44 ? "HULKBUSTER MK44" : "HULKBUSTER MK48", x + 5, y + 4,
                argb(alpha, accent), false);
        g.drawString(font, "VERONICA LINK", x + 5, y + 13, argb(alpha / 2, DIM), false);

        // Rows start 25 pixels down, below the two header lines at +4 and +13.
        int ry = y + 25;
        // Hull
        float hull = p.getHealth() / Math.max(1, p.getMaxHealth());
        // Health over max health, with Math.max guarding a zero maximum; 8 of 20 gives 0.4, a gold
        // bar and "40%".
        bar(g, font, "HULL", x, ry, hull,
                hull > 0.5F ? GREEN : hull > 0.25F ? GOLD : RED, Math.round(hull * 100) + "%");
        ry += ROW;

        // Thrust — MK 48 only
        if (!mk44) {
            // The bar clamps this fraction to 0..1, but the percentage text shows the raw value.
            float thrust = com.lorrira.client.ClientSuitEvents.hulkbusterThrust();
            bar(g, font, "THRUST", x, ry, thrust,
                    thrust > 0.4F ? STEEL : thrust > 0.2F ? GOLD : RED,
                    Math.round(thrust * 100) + "%");
            ry += ROW;
        }

        // Weapons
        status(g, font, "REPULSORS", x, ry,
                HulkbusterClient.repulsorFiring() ? "FIRING" : "READY",
                HulkbusterClient.repulsorFiring() ? RED : GREEN);
        ry += ROW;
        cooldown(g, font, "UNIBEAM", x, ry, HulkbusterClient.unibeamCooldown(), 320);
        ry += ROW;
        // Ticks since the last missile launch; for the first 30 of them the row reads "AWAY  x6"
        // instead of the cooldown bar.
        long since = p.level().getGameTime() - HulkbusterClient.lastMissiles();
        if (since < 30) status(g, font, "MISSILES", x, ry, "AWAY  x6", RED);
        else cooldown(g, font, "MISSILES", x, ry, HulkbusterClient.missileCooldown(), 200);
        ry += ROW;
        cooldown(g, font, "JACKHAMMER", x, ry, HulkbusterClient.hammerCooldown(), 98);
        ry += ROW;

        // A positive clamp pose both marks this row LOCKED and triggers the centred throw prompt
        // at the bottom of render.
        if (HulkbusterClient.clampPose(p) > 0F) {
            status(g, font, "CLAMPS", x, ry, "LOCKED", RED);
        } else {
            cooldown(g, font, "CLAMPS", x, ry, HulkbusterClient.clampCooldown(), 40);
        }
        ry += ROW;
        cooldown(g, font, "SEDATIVE", x, ry, HulkbusterClient.gasCooldown(), 400);
        ry += ROW;

        // Vision / optics
        String vision = switch (com.lorrira.client.VisionModes.mode()) {
            // With vision off, the MK44 always reports OPTICAL; the MK48 does so only if
            // VisionModes allows the worn tier, else "-".
            case OFF -> (mk44 || com.lorrira.client.VisionModes.canUse(
                    p, com.lorrira.suit.SuitHelper.getWornTier(p))) ? "OPTICAL" : "-";
            case THERMAL -> "INFRARED";
            case NIGHT -> "NIGHT";
        };
        status(g, font, "VISION", x, ry, vision,
                com.lorrira.client.VisionModes.mode() == com.lorrira.client.VisionModes.Mode.OFF
                        ? DIM : GREEN);
        ry += ROW;
        status(g, font, "X-RAY", x, ry,
                HulkbusterClient.xrayOn() ? "SCANNING" : "OFF",
                HulkbusterClient.xrayOn() ? GOLD : DIM);
        ry += ROW;
        status(g, font, "OPTICS", x, ry,
                zoom > 0.5F ? String.format(Locale.ROOT, "x%.1f", 1F / (1F - 0.78F * zoom)) : "x1.0",
                zoom > 0.5F ? GOLD : DIM);
        ry += ROW;

        // Dampeners
        boolean guard = HulkbusterClient.guarding(p);
        status(g, font, "DAMPENERS", x, ry, guard ? "ENGAGED" : "STANDBY",
                guard ? GOLD : DIM);

        // ---- environment readout -------------------------------------------
        int ey = y + ph + 4;
        int eh = 74;
        g.fill(x, ey, x + PANEL_W, ey + eh, argb(96, 0x0A0C10));
        g.fill(x + PANEL_W - 2, ey, x + PANEL_W, ey + eh, argb(alpha / 2, accent));
        g.drawString(font, "ENVIRONMENT", x + 5, ey + 3, argb(alpha, accent), false);
        int vy = ey + 14;
        var pos = p.blockPosition();
        var biome = p.level().getBiome(pos);

        // Altitude is the block Y coordinate of the player's position.
        kv(g, font, "ALT", x, vy, pos.getY() + " m");
        vy += ROW;
        kv(g, font, "BIOME", x, vy, biomeName(biome));
        vy += ROW;
        // Rough Celsius from the biome's base temperature.
        float temp = biome.value().getBaseTemperature();
        // Base temperature 0.8 gives round(20 - 2) = 18 C.
        kv(g, font, "TEMP", x, vy, Math.round(temp * 25F - 2F) + " C");
        vy += ROW;
        kv(g, font, "LIGHT", x, vy, p.level().getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos)
                + " / sky " + p.level().getBrightness(net.minecraft.world.level.LightLayer.SKY, pos));
        vy += ROW;
        // Each 1000 ticks is one hour and day time 0 maps to 06:00; 13500 gives hour (13 + 6) % 24
        // = 19 and 500 * 60 / 1000 = 30 minutes, so "19:30".
        long day = p.level().getDayTime() % 24000L;
        int hours = (int) ((day / 1000L + 6) % 24);
        int mins = (int) ((day % 1000L) * 60 / 1000L);
        kv(g, font, "TIME", x, vy, String.format(Locale.ROOT, "%02d:%02d", hours, mins));
        vy += ROW;
        // Thunder wins outright; plain rain shows SNOW where the biome is cold enough at this
        // position, RAIN where it has precipitation, and CLEAR in dry biomes.
        String weather = p.level().isThundering() ? "STORM"
                : p.level().isRaining()
                        ? (biome.value().coldEnoughToSnow(pos) ? "SNOW"
                                : biome.value().hasPrecipitation() ? "RAIN" : "CLEAR")
                        : "CLEAR";
        kv(g, font, "WEATHER", x, vy, weather);

        // ---- target readout (MK44 only) ---
        LivingEntity t = mk44 ? target(p) : null;
        if (t != null) renderTarget(g, font, p, t, w, h);

        if (HulkbusterClient.clampPose(p) > 0F) {
            String s = "TARGET SECURED - X TO THROW";
            // Centred horizontally, 34 pixels below the screen centre, with a shadow.
            g.drawString(font, s, (w - font.width(s)) / 2, h / 2 + 34, argb(alpha, RED),
                    true);
        }
    }

    /** {@code minecraft:desert} -> {@code Desert}. */
    private static String biomeName(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        // A missing key yields "Unknown"; empty pieces from doubled underscores are skipped, and
        // names over 16 characters keep 15 plus a dot, so old_growth_spruce_taiga becomes "Old
        // Growth Spru.".
        String path = biome.unwrapKey()
                .map(k -> k.location().getPath()).orElse("unknown");
        StringBuilder b = new StringBuilder();
        for (String part : path.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1));
        }
        String s = b.toString();
        return s.length() > 16 ? s.substring(0, 15) + "." : s;
    }

    /**
     * Casts a 64-block ray from the eyes along the look vector and picks the nearest living,
     * non-spectator, pickable entity inside the swept box grown by 1, within 64 squared = 4096;
     * returns null when nothing is hit.
     */
    @org.jetbrains.annotations.Nullable
    private static LivingEntity target(LocalPlayer p) {
        double range = 64.0;
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil
                .getEntityHitResult(p, eye, end,
                        p.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0),
                        e -> e instanceof LivingEntity && !e.isSpectator() && e.isPickable(),
                        range * range);
        if (hit == null) return null;
        // Without x-ray, any block collider between eye and hit point hides the target; with
        // x-ray, targets behind walls are kept.
        if (!HulkbusterClient.xrayOn()) {
            var wall = p.level().clip(new net.minecraft.world.level.ClipContext(
                    eye, hit.getLocation(),
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, p));
            if (wall.getType() != net.minecraft.world.phys.HitResult.Type.MISS) return null;
        }
        // The cast holds because the entity filter accepts only LivingEntity.
        return (LivingEntity) hit.getEntity();
    }

    /**
     * Draws the card 16 pixels right of and 10 below the screen centre.
     */
    private static void renderTarget(GuiGraphics g, Font font, LocalPlayer p, LivingEntity t, int w, int h) {
        int bx = w / 2 + 16, by = h / 2 + 10, bw = 136;
        boolean hostile = t instanceof Enemy
                || (t instanceof Mob m && m.getTarget() == p);
        // Entities without an attack damage attribute count as 0 attack.
        double attack = t.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) == null
                ? 0 : t.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        // Max health 20, attack 3 and hostile give 1 + 0.75 + 1 = 2.75, which falls in MODERATE
        // (above 1.6, not above 3.5); a player who is Hulk is always EXTREME.
        double score = t.getMaxHealth() / 20.0 + attack / 4.0 + (hostile ? 1 : 0);
        boolean hulk = t instanceof net.minecraft.world.entity.player.Player pl
                && com.lorrira.hulk.Hulk.isHulk(pl);
        String threat;
        int threatColour;
        if (hulk || score > 8) {
            threat = hulk ? "HULK - EXTREME" : "EXTREME";
            threatColour = RED;
        } else if (score > 3.5) {
            threat = "HIGH";
            threatColour = RED;
        } else if (score > 1.6) {
            threat = "MODERATE";
            threatColour = GOLD;
        } else {
            threat = "LOW";
            threatColour = GREEN;
        }

        int bh = 62;
        g.fill(bx, by, bx + bw, by + bh, argb(112, 0x140A08));
        g.fill(bx, by, bx + 2, by + bh, argb(220, threatColour));
        String name = t.getDisplayName().getString();
        // Names wider than 128 pixels are cut to 124 and given a trailing dot.
        if (font.width(name) > bw - 8) name = font.plainSubstrByWidth(name, bw - 12) + ".";
        g.drawString(font, name, bx + 6, by + 3, argb(240, TEXT), false);

        int y = by + 14;
        // Same fraction and colour bands as the hull bar, drawn as a 3-pixel strip under the name.
        float hp = t.getHealth() / Math.max(1, t.getMaxHealth());
        int barW = bw - 12;
        g.fill(bx + 6, y, bx + 6 + barW, y + 3, argb(140, 0x301010));
        g.fill(bx + 6, y, bx + 6 + Math.round(barW * hp), y + 3,
                argb(230, hp > 0.5F ? GREEN : hp > 0.25F ? GOLD : RED));
        y += 6;
        // kv indents labels by 8, so x of bx - 2 lines labels up with the name at bx + 6, and
        // values right-align at bx + 128.
        kv(g, font, "HP", bx - 2, y, String.format(Locale.ROOT, "%.0f / %.0f",
                t.getHealth(), t.getMaxHealth()));
        y += ROW;
        kv(g, font, "ARMOR", bx - 2, y, String.valueOf(t.getArmorValue()));
        y += ROW;
        kv(g, font, "RANGE", bx - 2, y, String.format(Locale.ROOT, "%.1f m", p.distanceTo(t)));
        y += ROW;
        g.drawString(font, "THREAT", bx + 6, y, argb(200, DIM), false);
        g.drawString(font, threat, bx + bw - 5 - font.width(threat), y, argb(240, threatColour),
                false);
    }

    private static void renderScope(GuiGraphics g, Font font, LocalPlayer p, int w, int h,
                                    float zoom, int accent) {
        // Scope opacity grows with zoom up to 200; r is a third of the shorter screen side.
        int a = (int) (200 * Mth.clamp(zoom, 0, 1));
        int cx = w / 2;
        int cy = h / 2;
        int r = Math.min(w, h) / 3;

        // Four rectangles shade everything outside a square of side 2r around the centre at half
        // opacity.
        g.fill(0, 0, w, cy - r, argb(a / 2, 0x000000));
        g.fill(0, cy + r, w, h, argb(a / 2, 0x000000));
        g.fill(0, cy - r, cx - r, cy + r, argb(a / 2, 0x000000));
        g.fill(cx + r, cy - r, w, cy + r, argb(a / 2, 0x000000));

        // 48 marks every 7.5 degrees, each a pixel at r - 1 and another further in, 6 pixels in on
        // every fourth mark and 3 otherwise.
        for (int i = 0; i < 48; i++) {
            double ang = (i * Math.PI * 2) / 48;
            int len = (i % 4 == 0) ? 6 : 3;
            int x0 = cx + (int) (Math.cos(ang) * (r - len));
            int y0 = cy + (int) (Math.sin(ang) * (r - len));
            g.fill(x0, y0, x0 + 1, y0 + 1, argb(a, accent));
            int x1 = cx + (int) (Math.cos(ang) * (r - 1));
            int y1 = cy + (int) (Math.sin(ang) * (r - 1));
            g.fill(x1, y1, x1 + 1, y1 + 1, argb(a, accent));
        }
        // Crosshair arms leave a 6-pixel gap round the centre and stop 8 pixels short of the ring.
        g.fill(cx - r + 8, cy, cx - 6, cy + 1, argb(a, accent));
        g.fill(cx + 6, cy, cx + r - 8, cy + 1, argb(a, accent));
        g.fill(cx, cy - r + 8, cx + 1, cy - 6, argb(a, accent));
        g.fill(cx, cy + 6, cx + 1, cy + r - 8, argb(a, accent));
        g.fill(cx, cy, cx + 1, cy + 1, argb(a, RED));

        Vec3 eye = p.getEyePosition();
        // Block-only ray out to 256 blocks; a miss reads "RANGE ---".
        var hit = p.level().clip(new net.minecraft.world.level.ClipContext(
                eye, eye.add(p.getLookAngle().scale(256)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        String range = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? "RANGE ---"
                : String.format(Locale.ROOT, "RANGE %.0f m", eye.distanceTo(hit.getLocation()));
        g.drawString(font, range, cx + 10, cy + r - 18, argb(a, accent), false);
        // Same magnification formula as the OPTICS row.
        String mag = String.format(Locale.ROOT, "TELESCOPIC x%.1f", 1F / (1F - 0.78F * zoom));
        g.drawString(font, mag, cx - r + 10, cy - r + 8, argb(a, accent), false);
    }

    /**
     * Label at x + 5, a 40-by-3 bar at x + 64 and the value right-aligned 6 pixels inside the
     * panel edge; the clamp keeps the fill within the bar for out-of-range fractions.
     */
    private static void bar(GuiGraphics g, Font font, String label, int x, int y,
                            float fraction, int colour, String value) {
        g.drawString(font, label, x + 5, y, argb(200, DIM), false);
        int bx = x + 64;
        int bw = 40;
        g.fill(bx, y + 3, bx + bw, y + 6, argb(120, 0x301010));
        g.fill(bx, y + 3, bx + Math.round(bw * Mth.clamp(fraction, 0, 1)), y + 6,
                argb(230, colour));
        g.drawString(font, value, x + PANEL_W - 6 - font.width(value), y, argb(230, TEXT), false);
    }

    private static void status(GuiGraphics g, Font font, String label, int x, int y,
                               String value, int colour) {
        g.drawString(font, label, x + 5, y, argb(200, DIM), false);
        g.drawString(font, value, x + PANEL_W - 6 - font.width(value), y, argb(235, colour), false);
    }

    /** "READY" when up, remaining seconds while recharging. */
    private static void cooldown(GuiGraphics g, Font font, String label, int x, int y,
                                 int left, int total) {
        // Cooldowns are in ticks; the bar shows the part recharged and seconds round up, so
        // UNIBEAM with 160 of 320 left shows a half bar and "8s", and 21 ticks shows "2s".
        if (left <= 0) {
            status(g, font, label, x, y, "READY", GREEN);
            return;
        }
        bar(g, font, label, x, y, 1F - (float) left / Math.max(1, total), GOLD,
                ((left + 19) / 20) + "s");
    }

    /**
     * Labels sit 3 pixels further in than in status and bar.
     */
    private static void kv(GuiGraphics g, Font font, String label, int x, int y, String value) {
        g.drawString(font, label, x + 8, y, argb(190, DIM), false);
        g.drawString(font, value, x + PANEL_W - 6 - font.width(value), y, argb(230, TEXT), false);
    }

    /**
     * Static-only class; never instantiated.
     */
    private HulkbusterHud() {}
}
