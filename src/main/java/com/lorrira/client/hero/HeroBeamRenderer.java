/*
 * Draws client-side visuals for hero abilities, keyed by entity id in two static maps that set
 * fills and both event handlers read. BEAMS holds each player's active ability kind. ARMS holds a
 * one-shot rubber-arm stretch with its start tick and a target fixed at strike time. Every client
 * tick, onTick prunes finished arms and spawns breath and impact particles. At the after-particles
 * render stage, onRender draws rays, shields and the bubble into one translucent buffer, flushes
 * it, then draws the arms as flat-shaded prisms, with every vertex given relative to the camera
 * position.
 */
package com.lorrira.client.hero;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.hero.HeroBeams;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HeroBeamRenderer {
    // Player entity id -> active ability kind
    private static final Map<Integer, Integer> BEAMS = new HashMap<>();
    /**
     * Trace distance in blocks for both the impact sparks and the drawn ray end; the rubber arm
     * instead takes its target from a 16-block trace in set.
     */
    private static final double RANGE = 32.0;

    // Rubber arm (kind 7): the stretch lasts ARM_TICKS client ticks after firing.
    // id -> [start gameTime, targetX, targetY, targetZ]
    private static final Map<Integer, double[]> ARMS = new HashMap<>();
    /**
     * Length of the arm animation in ticks: armReach reaches zero at t = 11, and onTick keeps the
     * entry until it is more than 12 ticks old so the last frames still render.
     */
    private static final double ARM_TICKS = 11.0;

    /**
     * Kind 0 clears the player's ability and any other value replaces it. An arm is recorded only
     * when kind 7 arrives for a player with no active kind whose entity is a loaded Player.
     * Repeating 7 while it is still set does not restart the stretch, and an arm already recorded
     * keeps animating after the kind is cleared.
     */
    public static void set(int player, int kind) {
        if (kind == 0) BEAMS.remove(player);
        else {
            var mc = Minecraft.getInstance();
            if (kind == 7 && BEAMS.get(player) == null && mc.level != null
                    && mc.level.getEntity(player) instanceof Player p) {
                // Grab the target at strike time
                var end = HeroBeams.trace(p, 16.0).getLocation();
                // Game time and target are frozen here; onRender measures animation time from this
                // tick, so the fist flies to where the crosshair was at the strike even if the
                // player turns.
                ARMS.put(player, new double[] {mc.level.getGameTime(), end.x, end.y, end.z});
            }
            BEAMS.put(player, kind);
        }
    }

    public static int kind(Entity player) {
        // Returns 0 when the entity has no active ability, the same value set uses to clear one.
        return BEAMS.getOrDefault(player.getId(), 0);
    }

    // Per kind: {core colour, halo colour}
    private static int[] colours(int kind) {
        // Colours are 0xRRGGBB without alpha; callers pass alpha separately. Kinds without an
        // entry fall back to white for both layers.
        return switch (kind) {
            case 1 -> new int[] {0xFFE0D0, 0xFF2010};
            case 3 -> new int[] {0xFFFBD0, 0xF5C93A};
            case 4 -> new int[] {0xF4FAFF, 0x8CC8FF};
            case 5 -> new int[] {0xE0FFE0, 0x2BE04A};
            case 7 -> new int[] {0x3C6FD0, 0x24448A};
            default -> new int[] {0xFFFFFF, 0xFFFFFF};
        };
    }

    // Ray origins relative to the player's view; every ray runs from here to the crosshair target.
    private static Vec3[] origins(Player p, int kind, float pt, boolean firstPerson) {
        Vec3 eye = p.getEyePosition(pt);
        Vec3 look = p.getViewVector(pt);
        // Right is horizontal and perpendicular to the look vector; looking straight up or down
        // makes the cross product near zero, so the X axis is used instead of normalising a zero
        // vector.
        var right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();
        // Up is perpendicular to both right and look, so offsets along right and up keep their
        // meaning at any pitch.
        var up = right.cross(look).normalize();
        // First person sits lower so the origin stays near the visible hands
        double down = firstPerson ? 0.14 : 0.02;
        // Each point is the eye plus forward, sideways and downward offsets in blocks; e.g. kind 1
        // in first person sits 0.25 ahead, 0.16 to each side and 0.14 down. Unlisted kinds get no
        // origins, so no rays are drawn for them.
        return switch (kind) {
            case 1 -> new Vec3[] { // two rays, one at each side
                eye.add(look.scale(0.25)).add(right.scale(firstPerson ? 0.16 : 0.11)).subtract(up.scale(down)),
                eye.add(look.scale(0.25)).add(right.scale(firstPerson ? -0.16 : -0.11)).subtract(up.scale(down)) };
            case 3 -> new Vec3[] { eye.add(look.scale(0.3)).add(up.scale(firstPerson ? 0.05 : 0.2)) };
            case 4 -> new Vec3[] { // twin palm rays
                eye.add(look.scale(0.7)).add(right.scale(0.35)).subtract(up.scale(0.35)),
                eye.add(look.scale(0.7)).add(right.scale(-0.35)).subtract(up.scale(0.35)) };
            case 5 -> new Vec3[] { eye.add(look.scale(0.7)).add(right.scale(0.35)).subtract(up.scale(0.35)) };
            case 7 -> new Vec3[] {// hand out front; the arm itself is drawn by rubberArm
                eye.add(look.scale(firstPerson ? 0.4 : 0.1)).add(right.scale(0.36)).subtract(up.scale(firstPerson ? 0.45 : 0.38)) };
            default -> new Vec3[0];
        };
    }

    // Frost puffs for the breath, impact sparks where the rays hit
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Leaving the world drops all state, so stale entity ids never carry into the next level.
        if (mc.level == null) {
            BEAMS.clear();
            ARMS.clear();
            return;
        }
        // While paused, no particles spawn and no arm is pruned.
        if (mc.isPaused()) return;
        // Drops arms whose start is more than ARM_TICKS + 1 = 12 game ticks ago.
        ARMS.values().removeIf(a -> mc.level.getGameTime() - a[0] > ARM_TICKS + 1);
        for (var e : BEAMS.entrySet()) {
            // Ids whose entity is not a loaded Player are skipped but left in BEAMS.
            if (!(mc.level.getEntity(e.getKey()) instanceof Player p)) continue;
            var look = p.getLookAngle();
            var hit = HeroBeams.trace(p, RANGE);
            if (e.getValue() == 2) { // cryo breath — frost puffs at the mouth
                var mouth = p.getEyePosition().subtract(0, 0.15, 0).add(look.scale(0.4));
                for (int i = 0; i < 6; i++) {
                    // Each puff moves forward at 0.7 to 1.2 times the look vector plus up to
                    // ±0.125 random jitter per axis; even i gives snowflakes and odd i clouds,
                    // three of each per tick.
                    var ice = look.scale(0.7 + mc.level.random.nextDouble() * 0.5)
                            .add((mc.level.random.nextDouble() - 0.5) * 0.25,
                            (mc.level.random.nextDouble() - 0.5) * 0.25,
                            (mc.level.random.nextDouble() - 0.5) * 0.25);
                    mc.level.addParticle(i % 2 == 0 ? ParticleTypes.SNOWFLAKE : ParticleTypes.CLOUD,
                            mouth.x, mouth.y, mouth.z, ice.x, ice.y, ice.z);
                }
                continue;
            }
            // Shields, bubble and the rubber arm make no impact sparks
            if (e.getValue() == 6 || e.getValue() == 8 || e.getValue() == 7 || e.getValue() == 9) continue;
            // A miss has no surface to spark on, so only block or entity hits get particles.
            if (hit.getType() == HitResult.Type.MISS) continue;
            var at = hit.getLocation();
            // Kind 1 sparks with flames plus, when nextInt(3) is 0, a rising smoke puff; other
            // kinds reaching here use end-rod sparks drifting up at 0.05.
            mc.level.addParticle(e.getValue() == 1 ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                    at.x, at.y, at.z, (mc.level.random.nextDouble() - 0.5) * 0.1, 0.05,
                    (mc.level.random.nextDouble() - 0.5) * 0.1);
            if (e.getValue() == 1 && mc.level.random.nextInt(3) == 0)
                mc.level.addParticle(ParticleTypes.SMOKE, at.x, at.y, at.z, 0, 0.04, 0);
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Only the after-particles stage draws, and nothing is done when neither map has entries.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (BEAMS.isEmpty() && ARMS.isEmpty())) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Fraction of the way between ticks, so eye position, look vector and pulses move smoothly
        // between ticks.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        var ps = event.getPoseStack();
        var buffers = mc.renderBuffers().bufferSource();
        // One lightning-type buffer collects rays, shields and the bubble as colour-only quads.
        var vc = buffers.getBuffer(RenderType.lightning());
        // The pose matrix is taken once; world positions are made camera-relative by subtracting
        // cam before emitting.
        var m = ps.last().pose();

        for (var e : BEAMS.entrySet()) {
            int kind = e.getValue();
            if (kind == 2) continue; // cryo breath is particles only
            if (!(mc.level.getEntity(e.getKey()) instanceof Player p)) continue;
            // Only the local player in a first-person camera gets the first-person layout; other
            // players and third person use the body-scale offsets.
            boolean firstPerson = p == mc.player && mc.options.getCameraType().isFirstPerson();
            if (kind == 6 || kind == 8) {
                // Kind 6 draws a green shield and kind 8 a blue one.
                shield(vc, m, p, pt, cam, firstPerson, kind == 6 ? 0x3CE65A : 0x3C9CFF);
                continue;
            }
            if (kind == 9) { bubble(vc, m, p, pt, cam, firstPerson); continue; }
            // The ray end is traced again each frame, so it follows the crosshair, and every
            // origin of the kind converges on this one point.
            var hit = HeroBeams.trace(p, RANGE);
            var end = hit.getLocation();
            int[] col = colours(kind);
            // flicker pulses with the player's tick count
            float flicker = 0.85f + 0.15f * Mth.sin((p.tickCount + pt) * 1.7f);
            for (var from : origins(p, kind, pt, firstPerson)) {
                if (kind == 7) continue; // no ray for the hand — it stretches on its own, below
                // Wide faint halo, then a thin bright core
                ribbon(vc, m, from.subtract(cam), end.subtract(cam), 0.11f * flicker, col[1], (int) (110 * flicker));
                ribbon(vc, m, from.subtract(cam), end.subtract(cam), 0.040f, col[0], 230);
            }
        }
        // Flushes the lightning geometry before the arm buffer is requested from the same buffer
        // source.
        buffers.endBatch(RenderType.lightning());
        if (ARMS.isEmpty()) return;
        // The flying hand: a segmented prism limb that wobbles as it stretches, with a fist block at the tip
        var solid = buffers.getBuffer(RenderType.debugQuads());
        for (var e : ARMS.entrySet()) {
            if (!(mc.level.getEntity(e.getKey()) instanceof Player p)) continue;
            boolean firstPerson = p == mc.player && mc.options.getCameraType().isFirstPerson();
            var a = e.getValue();
            // Ticks since the strike including the partial tick, so t starts at 0 and drives both
            // armReach and the wobble phase.
            float t = (float) (mc.level.getGameTime() + pt - a[0]);
            var target = new Vec3(a[1], a[2], a[3]);
            // Origins for kind 7 hold a single hand point, so each player gets one arm.
            for (var from : origins(p, 7, pt, firstPerson))
                rubberArm(solid, m, from, target, t, cam, p, pt);
        }
        buffers.endBatch(RenderType.debugQuads());
    }

    // Stretch out → elastic wobble → snap back
    private static float armReach(float t) {
        // Ease-out to 1.12: t = 1.75 gives x = 0.5 and 1.12 * 0.75 = 0.84 of the target distance.
        if (t < 3.5f) { // punch: fast start, eased tip
            float x = t / 3.5f;
            return 1.12f * (1 - (1 - x) * (1 - x));
        }
        // Starts at 1.12 to meet the punch phase, swings around 1 with a damped cosine, and decays
        // to exactly 1 at t = 6.
        if (t < 6.0f) // hang: elastic rubber wobble
            return 1f + 0.12f * Mth.cos((t - 3.5f) * 1.2f) * (1 - (t - 3.5f) / 2.5f);
        // Smoothstep from 1 down to 0 over t = 6..11; t = 8.5 gives x = 0.5 and reach 0.5, and the
        // clamp keeps reach at 0 after t = 11.
        float x = Mth.clamp((t - 6f) / (float) (ARM_TICKS - 6), 0f, 1f); // snap back
        return 1 - x * x * (3 - 2 * x);
    }

    private static void rubberArm(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                                  Vec3 from, Vec3 target, float t, Vec3 cam, Player p, float pt) {
        float reach = armReach(t);
        // Below 2% of the distance the arm counts as retracted and nothing is drawn.
        if (reach < 0.02f) return;
        var full = target.subtract(from);
        double length = full.length();
        // A target closer than 0.2 blocks to the hand draws no arm, which also keeps the division
        // below away from zero length.
        if (length < 0.2) return;
        var dir = full.scale(1 / length);
        // Same horizontal-side basis as origins, with the X-axis fallback for a vertical arm.
        var side = dir.cross(new Vec3(0, 1, 0));
        side = side.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : side.normalize();
        var up = side.cross(dir).normalize();
        // Current limb length; reach overshoots the target by up to 12% at the end of the punch.
        double len = length * Math.min(reach, 1.15f);
        // Wobble amplitude peaks at 0.32 at t = 3 and falls linearly to the 0.04 floor by t = 9.
        double wobble = 0.28 * Math.max(0, 1 - Math.abs(t - 3.0) / 6.0) + 0.04; // strongest near full extension
        // The limb thins as it stretches: 0.10 up to 1.6 blocks, 0.05 at 6.4 blocks (0.10 /
        // sqrt(4)), and 0.04 from 10 blocks on.
        double radius = Mth.clamp(0.10 / Math.sqrt(Math.max(1, len / 1.6)), 0.040, 0.10);
        int segs = 18; // dense segments — the limb is continuous rubber, not blocks
        Vec3 prev = from.subtract(cam), last = prev;
        for (int i = 1; i <= segs; i++) {
            double s = (double) i / segs;
            // sin(PI * s) is zero at both ends, so the bend bulges mid-limb while hand and tip
            // stay on the straight line; min(1, len / 3) damps it for short arms.
            double w = Math.sin(Math.PI * s) * wobble * Math.min(1, len / 3.0);
            // Different frequencies and phases on the up and side axes make the limb snake in two
            // planes over time.
            Vec3 pos = from.add(dir.scale(len * s))
                    .add(up.scale(Math.sin(t * 2.3 + s * 7) * w))
                    .add(side.scale(Math.cos(t * 1.9 + s * 5) * w * 0.8))
                    .subtract(cam);
            // Each segment starts at the previous point, so the prisms chain without gaps; i = 6,
            // 12 and 18 get a darker band.
            prism(vc, m, prev, pos, (float) radius, i % 6 == 0 ? 0x2A56B0 : 0x3C6FD0);
            prev = pos;
            last = pos;
        }
        // The fist: a chunky block at the tip
        var fwd = dir.scale(0.20);
        // The fist spans from 0.06 behind the tip to 0.20 ahead of it, with half-width 0.15.
        prism(vc, m, last.subtract(fwd.scale(0.3)), last.add(fwd), 0.15f, 0xE8B894);
    }

    // A square prism: four sides with their own shade plus the far end cap — flat-shaded, never smooth
    private static void prism(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                              Vec3 a, Vec3 b, float r, int rgb) {
        var d = b.subtract(a);
        // A zero-length segment is skipped because its axis cannot be normalised.
        if (d.lengthSqr() < 1.0E-8) return;
        var n = d.normalize();
        var u = n.cross(new Vec3(0, 1, 0));
        u = u.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : u.normalize();
        var v = n.cross(u).normalize();
        // Corners of the square cross-section; scaled by r, each lies r along both u and v, so
        // every face sits r from the axis.
        var o = new Vec3[] { u.add(v), u.scale(-1).add(v), u.scale(-1).subtract(v), u.subtract(v) };
        float[] shade = {1f, 0.78f, 0.58f, 0.88f}; // top, left, bottom, right — blocky lighting
        // Side k spans corners k and k+1, wrapping 3 to 0, and each side has its own darkening
        // factor, so neighbouring faces contrast without normals.
        for (int k = 0; k < 4; k++) {
            var c0 = o[k].scale(r);
            var c1 = o[(k + 1) % 4].scale(r);
            // Per-channel shading truncates: 0x3C6FD0 on the 0.58 face becomes 34, 64, 120.
            int cr = (int) (((rgb >> 16) & 0xFF) * shade[k]),
                    cg = (int) (((rgb >> 8) & 0xFF) * shade[k]), cb = (int) ((rgb & 0xFF) * shade[k]);
            quad(vc, m, a.add(c0), a.add(c1), b.add(c1), b.add(c0), cr, cg, cb);
        }
        // Far end cap
        int cr = (int) (((rgb >> 16) & 0xFF) * 0.9f), cg = (int) (((rgb >> 8) & 0xFF) * 0.9f),
                cb = (int) ((rgb & 0xFF) * 0.9f);
        // Only the end at b is capped; the end at a stays open.
        quad(vc, m, b.add(o[0].scale(r)), b.add(o[1].scale(r)), b.add(o[2].scale(r)), b.add(o[3].scale(r)), cr, cg, cb);
    }

    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, int r, int g, int bl) {
        var q = new Vec3[] {a, b, c, d};
        // Emits the four corners, then the same four reversed, so the face shows from either side
        // whatever the winding.
        for (int pass = 0; pass < 2; pass++) // double-sided
            for (int k = 0; k < 4; k++) {
                var p = q[pass == 0 ? k : 3 - k];
                vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, 0xFF);
            }
    }

    // Kind 9: a translucent frost-blue sphere around the player
    private static void bubble(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                               Player p, float pt, Vec3 cam, boolean firstPerson) {
        // Centre is the body's mid-height at the interpolated position, in camera space.
        Vec3 c = p.getPosition(pt).add(0, p.getBbHeight() / 2, 0).subtract(cam);
        // A 1.8-tall player gets 1.8 * 0.75 + 0.2 = 1.55.
        double r = p.getBbHeight() * 0.75 + 0.2;
        float pulse = 0.85f + 0.15f * Mth.sin((p.tickCount + pt) * 0.25f);
        int alpha = (int) ((firstPerson ? 22 : 45) * pulse); // glass-thin
        // 10 latitude by 16 longitude bands give 160 quads, each emitted twice.
        int lat = 10, lon = 16;
        for (int i = 0; i < lat; i++) {
            double t0 = Math.PI * i / lat, t1 = Math.PI * (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                double f0 = 2 * Math.PI * j / lon, f1 = 2 * Math.PI * (j + 1) / lon;
                var q = new Vec3[] {sphere(c, r, t0, f0), sphere(c, r, t0, f1), sphere(c, r, t1, f1), sphere(c, r, t1, f0)};
                // faces pointing at the camera are fainter, so you see through the wall
                var n = q[0].subtract(c).normalize();
                // q[0] is camera-relative, so its normalised value is the view ray to that corner;
                // facing is near 1 where the surface faces the camera and near 0 at the
                // silhouette.
                double facing = Math.abs(n.dot(q[0].normalize()));
                // The multiplier runs from 0.6 facing the camera to 1.6 at the edge: a base alpha
                // of 45 becomes 27 in the middle and 72 at the rim.
                int a = (int) (alpha * (1.6 - facing));
                for (int pass = 0; pass < 2; pass++)
                    for (int k = 0; k < 4; k++) {
                        var pt2 = q[pass == 0 ? k : 3 - k];
                        vc.addVertex(m, (float) pt2.x, (float) pt2.y, (float) pt2.z)
                                .setColor(0x96, 0xD7, 0xFF, a);
                    }
            }
        }
    }

    private static Vec3 sphere(Vec3 c, double r, double theta, double phi) {
        // Theta is measured from +Y, so theta 0 is the top pole; phi turns in the XZ plane.
        return c.add(Math.sin(theta) * Math.cos(phi) * r, Math.cos(theta) * r,
                Math.sin(theta) * Math.sin(phi) * r);
    }

    // Kind 6/8 shield: a translucent octagon in front of the player with a bright rim
    private static void shield(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                               Player p, float pt, Vec3 cam, boolean firstPerson, int rgb) {
        int sr = (rgb >> 16) & 0xFF, sg = (rgb >> 8) & 0xFF, sb = rgb & 0xFF;
        Vec3 look = p.getViewVector(pt);
        var right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();
        var up = right.cross(look).normalize();
        // Centre in front of the view, a little below eye level
        Vec3 c = p.getEyePosition(pt).add(look.scale(firstPerson ? 1.4 : 1.1))
                .subtract(up.scale(firstPerson ? 0.25 : 0.4)).subtract(cam);
        // Radius 0.9 in first person and 1.1 otherwise, measured in the plane spanned by right and
        // up.
        double r = firstPerson ? 0.9 : 1.1;
        float pulse = 0.85f + 0.15f * Mth.sin((p.tickCount + pt) * 0.3f);
        // Eight 45-degree slices make the octagon. Each outer edge also gets a rim ribbon coloured
        // rgb | 0x606060, which lifts every channel to at least 0x60, so 0x3CE65A becomes
        // 0x7CE67A.
        for (int i = 0; i < 8; i++) {
            double a0 = i * Math.PI / 4, a1 = (i + 1) * Math.PI / 4;
            var v0 = c.add(right.scale(Math.cos(a0) * r)).add(up.scale(Math.sin(a0) * r));
            var v1 = c.add(right.scale(Math.cos(a1) * r)).add(up.scale(Math.sin(a1) * r));
            // 50 in first person and 90 otherwise, times a pulse from 0.7 to 1.0.
            int alpha = (int) ((firstPerson ? 50 : 90) * pulse);
            // Double-sided translucent cap
            for (int pass = 0; pass < 2; pass++) {
                var a = pass == 0 ? v0 : v1;
                var bpt = pass == 0 ? v1 : v0;
                // The buffer takes quads, so each triangle goes out as a quad with the centre
                // repeated; the second pass swaps a and b to reverse the winding.
                vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(sr, sg, sb, alpha);
                vc.addVertex(m, (float) a.x, (float) a.y, (float) a.z).setColor(sr, sg, sb, alpha);
                vc.addVertex(m, (float) bpt.x, (float) bpt.y, (float) bpt.z).setColor(sr, sg, sb, alpha);
                vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(sr, sg, sb, alpha);
            }
            // Bright rim
            ribbon(vc, m, v0, v1, 0.040f, rgb | 0x606060, (int) (200 * pulse));
        }
    }

    // A ribbon turned toward the camera (perpendicular to both the view direction and the beam axis)
    private static void ribbon(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                               Vec3 a, Vec3 b, float width, int rgb, int alpha) {
        var dir = b.subtract(a);
        var mid = a.add(b).scale(0.5);
        // Since a and b are camera-relative, mid points from the camera to the beam centre.
        // Crossing it with the beam axis gives a side vector perpendicular to both, facing the
        // quad toward the camera. Width is a half-width, so the strip is 2 * width across.
        var side = dir.cross(mid).normalize().scale(width); // toward the camera is ~`mid`
        // A non-finite side vector skips the ribbon instead of emitting unusable vertices.
        if (!Double.isFinite(side.x)) return;
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        vc.addVertex(m, (float) (a.x - side.x), (float) (a.y - side.y), (float) (a.z - side.z)).setColor(r, g, bl, alpha);
        vc.addVertex(m, (float) (a.x + side.x), (float) (a.y + side.y), (float) (a.z + side.z)).setColor(r, g, bl, alpha);
        vc.addVertex(m, (float) (b.x + side.x), (float) (b.y + side.y), (float) (b.z + side.z)).setColor(r, g, bl, alpha);
        vc.addVertex(m, (float) (b.x - side.x), (float) (b.y - side.y), (float) (b.z - side.z)).setColor(r, g, bl, alpha);
        // Same quad with reversed winding, so it shows from both sides
        vc.addVertex(m, (float) (b.x - side.x), (float) (b.y - side.y), (float) (b.z - side.z)).setColor(r, g, bl, alpha);
        vc.addVertex(m, (float) (b.x + side.x), (float) (b.y + side.y), (float) (b.z + side.z)).setColor(r, g, bl, alpha);
        vc.addVertex(m, (float) (a.x + side.x), (float) (a.y + side.y), (float) (a.z + side.z)).setColor(r, g, bl, alpha);
        vc.addVertex(m, (float) (a.x - side.x), (float) (a.y - side.y), (float) (a.z - side.z)).setColor(r, g, bl, alpha);
    }

    private HeroBeamRenderer() {}
}
