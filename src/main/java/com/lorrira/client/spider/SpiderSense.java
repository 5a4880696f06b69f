package com.lorrira.client.spider;

import com.lorrira.spider.SpiderSuit;
import com.lorrira.venom.SymbioteEntity;
import com.lorrira.venom.VenomServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Spider-sense. While the player wears the full suit, the surroundings are examined every tick: a
 * projectile flying towards you, a creeper that has started swelling, lit TNT nearby, a hostile mob
 * at close range outside your field of view. Each threat plays a chime and shows a red/blue screen
 * pulse with jagged lines coming from the screen edge in the threat's direction.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SpiderSense {

    private static final int FLASH_TICKS = 20;
    private static final int RECHECK_TICKS = 60;

    private record Flash(double worldAngle, int start, float strength) {}

    private static final List<Flash> FLASHES = new ArrayList<>();
    /**
     * Entity id mapped to the tick it was sensed, so a threat fires once rather than every tick.
     */
    private static final Map<Integer, Integer> SENSED = new HashMap<>();
    private static int clock;
    /**
     * Starts far back so the very first threat chimes at once.
     */
    private static int lastChime = -100;

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "spider_sense"),
                SpiderSense::render);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The clock advances before the early return, so flashes still age out while sensing is
        // skipped.
        clock++;
        FLASHES.removeIf(f -> clock - f.start() > FLASH_TICKS);

        if (player == null || mc.level == null || !SpiderSuit.isWearingFullSuit(player) || mc.isPaused()) {
            // Sensed ids are dropped only when there is no player.
            if (player == null) SENSED.clear();
            return;
        }
        // forget a sensed entity after RECHECK_TICKS: if it is still a threat, it will be sensed again
        SENSED.values().removeIf(t -> clock - t > RECHECK_TICKS);

        Vec3 me = player.getBoundingBox().getCenter();
        Vec3 look = player.getLookAngle();
        Vec3 lookFlat = new Vec3(look.x, 0, look.z).normalize();

        for (Entity e : mc.level.getEntities(player, player.getBoundingBox().inflate(32.0))) {
            // An entity sensed within the last RECHECK_TICKS is skipped.
            if (SENSED.containsKey(e.getId())) continue;
            float strength = threat(player, e, me, lookFlat);
            if (strength <= 0) continue;

            SENSED.put(e.getId(), clock);
            Vec3 to = e.position().subtract(me);
            // Horizontal angle measured as atan2(z, x), the same convention used for the camera
            // forward in render.
            FLASHES.add(new Flash(Math.atan2(to.z, to.x), clock, strength));
            // Chimes are at least 11 ticks apart. Several threats in one tick give several flashes
            // but one chime.
            if (clock - lastChime > 10) { // a chime, but not a drone
                lastChime = clock;
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.9f, 0.6f));
            }
        }
    }

    /** Returns the signal's strength, or 0 — not a threat. */
    private static float threat(LocalPlayer player, Entity e, Vec3 me, Vec3 lookFlat) {
        if (e instanceof SymbioteEntity) {
            return 0f; // symbiotes don't raise the alarm
        }
        if (e instanceof Projectile p) {
            if (p.getOwner() instanceof Player owner && VenomServer.isVenom(owner)) return 0f;
            // Ignores the player's own projectiles and those lying on the ground.
            if (p.getOwner() == player || p.onGround()) return 0f;
            Vec3 v = e.getDeltaMovement();
            if (v.lengthSqr() < 0.01) v = e.position().subtract(new Vec3(e.xo, e.yo, e.zo)); // fall back to last tick's movement
            double speed2 = v.lengthSqr();
            if (speed2 < 0.01) return 0f;

            Vec3 rel = e.position().subtract(me);
            // Time of closest approach, assuming per-tick velocity stays constant. Example: rel
            // (10,0,0) and v (-1,0,0) give t = 10 and a miss of 0.
            double t = -rel.dot(v) / speed2; // ticks to the closest approach
            if (t <= 0 || t > 30) return 0f; // already flew past, or won't arrive soon
            double miss = rel.add(v.scale(t)).length();
            // Counts only if the projectile passes within 1.6 blocks of the body centre.
            return miss < 1.6 ? 1f : 0f;
        }
        if (e instanceof PrimedTnt tnt) {
            return tnt.distanceTo(player) < 7f ? 1f : 0f;
        }
        if (e instanceof Creeper c) {
            // A swelling above 0.05 means the fuse has started.
            return c.getSwelling(1f) > 0.05f && c.distanceTo(player) < 7f ? 1f : 0f;
        }
        if (e instanceof Enemy mob && mob instanceof LivingEntity living && living.isAlive()) {
            double d = living.distanceTo(player);
            if (d > 4.5) return 0f;
            Vec3 to = living.position().subtract(me);
            Vec3 toFlat = new Vec3(to.x, 0, to.z);
            // A mob straight above or below has no horizontal direction and is ignored.
            if (toFlat.lengthSqr() < 1.0e-4) return 0f;
            boolean outOfView = toFlat.normalize().dot(lookFlat) < 0.3; // more than about 73° off the look direction
            return outOfView ? 0.7f : 0f;
        }
        return 0f;
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (FLASHES.isEmpty() || mc.player == null || mc.options.hideGui) return;

        float pt = delta.getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth();
        int h = g.guiHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        double camYaw = Math.toRadians(mc.player.getViewYRot(pt));

        // the strongest active flash sets the overall alarm level
        float level = 0f;
        float onset = 0f;
        for (Flash f : FLASHES) {
            float age = clock - f.start() + pt;
            // Falls linearly from strength to 0 over FLASH_TICKS. Example: strength 1 at age 5
            // gives 0.75.
            level = Math.max(level, (1f - age / FLASH_TICKS) * f.strength());
            // Only the first 3 ticks of a flash add the onset flash.
            onset = Math.max(onset, age < 3f ? (1f - age / 3f) * f.strength() : 0f);
        }
        drawScreenPulse(g, w, h, level, onset, clock + pt);

        for (Flash f : FLASHES) {
            float age = clock - f.start() + pt;
            if (age > FLASH_TICKS) continue;
            float fade = (1f - age / FLASH_TICKS) * f.strength();

            // the direction to the threat on the screen: angle from forward, on the horizontal plane
            double forward = Math.atan2(Math.cos(camYaw), -Math.sin(camYaw));
            // No wrapping is needed, because sin and cos below take any angle.
            double rel = f.worldAngle() - forward;
            float dx = (float) Math.sin(rel);   // +x — to the right on the screen
            float dy = (float) -Math.cos(rel);  // +y — behind

            // ray to the screen edge from the center
            float sx = Math.abs(dx) * h > Math.abs(dy) * w ? Math.signum(dx) * cx : dx / Math.abs(dy) * cy;
            float sy = Math.abs(dx) * h > Math.abs(dy) * w ? dy / Math.abs(dx) * cx : Math.signum(dy) * cy;
            float ex = cx + Mth.clamp(sx, -cx, cx);
            float ey = cy + Mth.clamp(sy, -cy, cy);

            drawTingle(g, ex, ey, -dx, -dy, fade, age);
        }
    }

    /** Linear mix of two colors. */
    private static int mix(int a, int b, float t) {
        int r = (int) Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int gr = (int) Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return r << 16 | gr << 8 | bl;
    }

    /**
     * The alarm tints the whole screen and lights bands along its edges. The red/blue mix shifts
     * slowly. A fresh threat (`onset`) adds a short red flash over the whole screen.
     */
    private static void drawScreenPulse(GuiGraphics g, int w, int h, float level, float onset, float time) {
        if (level <= 0.02f) return;
        int red = 0xE8141E;
        int blue = 0x1E5AFF;
        // Cycles every 2π/0.9, about 7 ticks.
        float wave = 0.5f + 0.5f * Mth.sin(time * 0.9f); // red — blue — red
        int outer = mix(red, blue, wave);
        int inner = mix(blue, red, wave);
        int edgeA = (int) (200 * level);
        int midA = (int) (70 * level);

        g.fill(0, 0, w, h, (int) (38 * level) << 24 | inner); // a general tint, barely noticeable

        int dv = (int) (h * 0.38f); // the top and bottom bands
        int half = dv / 2;
        g.fillGradient(0, 0, w, half, edgeA << 24 | outer, midA << 24 | inner);
        g.fillGradient(0, half, w, dv, midA << 24 | inner, 0);
        g.fillGradient(0, h - dv, w, h - half, 0, midA << 24 | inner);
        g.fillGradient(0, h - half, w, h, midA << 24 | inner, edgeA << 24 | outer);

        int dh = (int) (w * 0.30f); // the side strips
        // Two-pixel strips with quadratic falloff. Alpha only decreases, so once it drops below 2
        // the rest would too.
        for (int x = 0; x < dh; x += 2) {
            float t = (float) x / dh;
            float fall = (1f - t) * (1f - t);
            int a = (int) (edgeA * fall);
            if (a < 2) break;
            int col = a << 24 | mix(outer, inner, Math.min(1f, t * 2f));
            g.fill(x, 0, x + 2, h, col);
            g.fill(w - x - 2, 0, w - x, h, col);
        }
        if (onset > 0.02f) g.fill(0, 0, w, h, (int) (90 * onset) << 24 | 0xFF3040);
    }

    private static void drawTingle(GuiGraphics g, float ex, float ey, float inX, float inY, float fade, float age) {
        int alpha = (int) (230 * fade);
        // Faint flashes are skipped entirely.
        if (alpha < 8) return;
        float len = Mth.sqrt(inX * inX + inY * inY);
        inX /= len;
        inY /= len;
        float px = -inY, py = inX; // perpendicular to the inward direction

        // the glow bloom
        for (int k = 0; k < 10; k++) {
            int a = (int) (alpha * 0.25f * (1f - k / 10f));
            float bx = ex + inX * k * 6f;
            float by = ey + inY * k * 6f;
            g.fill((int) (bx - px * 140 - 2), (int) (by - py * 140 - 2), (int) (bx + px * 140 + 2), (int) (by + py * 140 + 2),
                    a << 24 | 0xC81E1E);
        }

        // jagged lines running inward from the screen edge
        float reach = 70f + age * 6f;
        for (int line = -2; line <= 2; line++) {
            float spread = line * 0.32f;
            float lx = inX + px * spread;
            float ly = inY + py * spread;
            float l = Mth.sqrt(lx * lx + ly * ly);
            lx /= l;
            ly /= l;
            float ax = -ly, ay = lx; // across for the zigzag
            // Outer lines start further from the edge.
            float start = 4f + Math.abs(line) * 4f;

            for (float s = start; s < reach; s += 1.5f) {
                // Sawtooth with a 5 px period whose sign flips each period, giving ±3 px of
                // zigzag.
                float zig = ((int) (s / 5f) % 2 == 0 ? 1 : -1) * ((s % 5f) - 2.5f) * 1.2f;
                int x = (int) (ex + lx * s + ax * zig);
                int y = (int) (ey + ly * s + ay * zig);
                // Fades to 0 at reach.
                int a = (int) (alpha * (1f - (s - start) / (reach - start)));
                g.fill(x, y, x + 3, y + 3, a << 24 | (line == 0 ? 0xFF4A3A : 0xE8282A));
            }
        }
    }

    private SpiderSense() {
    }
}
