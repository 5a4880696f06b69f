/*
 * Drives thruster flames for entities from a map of entity ids to emitters, which ping fills and
 * the client tick ages against a shared clock. Each unpaused tick drops emitters whose entity is
 * gone or whose last ping is too old, and sheds particles from the rest. After particles render,
 * onRenderLevel resolves every emitter's nozzles once, then draws all flame ribbons in one batch
 * with the plume texture and all glows in a second batch with the glow texture. Nozzle positions
 * come from nozzlesFlat per layout kind, and kinds 5 and 6 may then be rotated about the pilot's
 * hips by leaned.
 */
package com.lorrira.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.client.FlightPoseClient;
import com.lorrira.client.HulkbusterPlayerRender;
import com.lorrira.client.entity.HulkbusterModel;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.registry.ModParticles;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitJets;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side thruster flames. Each ping names an entity, a colour style,
 * a nozzle layout kind and a scale; every live emitter is drawn as
 * camera-facing quads and sheds particles from its nozzle tips.
 *
 * An emitter lives while pings keep arriving and is dropped once
 * {@link #LINGER} ticks have passed without one.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class JetFlames {
    /**
     * Sampled by drawPlume as a vertical strip of FRAMES equal slices, chosen through the v0/v1
     * range passed to axial.
     */
    private static final ResourceLocation PLUME =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/fx/jet_plume.png");
    /**
     * Drawn by billboard over the full 0..1 UV range, with no frame animation.
     */
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/fx/jet_glow.png");

    /** Flame atlas: 8 frames stacked vertically. */
    private static final int FRAMES = 8;

    /** An emitter survives this many ticks after its last ping. */
    private static final int LINGER = 3;

    /** Colour stops per style: {outer, mid, core, glow}. */
    private static final int[][] COLORS = {
            {0xB8360A, 0xFF9426, 0xFFF0C4, 0xFF8A30},
            {0x1C48C8, 0x78BEFF, 0xFFFFFF, 0x96D2FF},
            {0x0E5ADC, 0x3CDCFF, 0xE6FFFF, 0x5AE6FF},
            {0x8C0010, 0xFF2828, 0xFFE0E0, 0xFF3C3C},
    };

    /**
     * seen holds the clock value at the latest ping. style is already clamped to a COLORS row. A
     * kind that no case in nozzlesFlat handles yields no nozzles, yet the emitter still lives
     * until it expires.
     */
    private record Emitter(int style, int kind, float scale, long seen) {}

    /** One thruster axis in world space: flame leaves base along dir. */
    private record Nozzle(Vec3 base, Vec3 dir, double length, double width) {}

    /**
     * Keyed by entity id, so a repeated ping for the same entity replaces its emitter and
     * refreshes seen instead of adding a second one.
     */
    private static final Map<Integer, Emitter> EMITTERS = new HashMap<>();
    /**
     * Counts client ticks that run with a level loaded and the game unpaused; it is never reset,
     * and it also serves as the time base for the flicker and pulse animations.
     */
    private static long clock;

    /**
     * Only style is clamped: with four colour rows, style 7 becomes 3 and -2 becomes 0, while kind
     * and scale are stored as given.
     */
    public static void ping(int entityId, int style, int kind, float scale) {
        EMITTERS.put(entityId, new Emitter(Mth.clamp(style, 0, COLORS.length - 1), kind, scale, clock));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Clearing on an unloaded level keeps old ids from matching unrelated entities in the next
        // level.
        if (mc.level == null) {
            EMITTERS.clear();
            return;
        }
        // Returning before clock++ freezes both expiry and animation time while paused.
        if (mc.isPaused()) return;
        clock++;
        for (Iterator<Map.Entry<Integer, Emitter>> it = EMITTERS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Emitter> entry = it.next();
            Emitter e = entry.getValue();
            Entity entity = mc.level.getEntity(entry.getKey());
            // Since clock is bumped first, an emitter pinged at clock 10 sheds on ticks 11, 12 and
            // 13 and is removed on tick 14, when 14 - 10 = 4 exceeds LINGER.
            if (entity == null || clock - e.seen() > LINGER) {
                // Removing through the iterator is what allows deletion mid-loop without a
                // ConcurrentModificationException.
                it.remove();
                continue;
            }
            shed(mc, entity, e);
        }
    }

    /** Real particles out of every nozzle. */
    private static void shed(Minecraft mc, Entity entity, Emitter e) {
        RandomSource random = entity.getRandom();
        // A partial tick of 1.0 places nozzles at the current tick position, which suits tick-time
        // spawning with no frame in progress.
        for (Nozzle n : nozzles(entity, e, 1.0f)) {
            // The tip lands between 60% and 100% of the nozzle length; for a length of 0.7 that is
            // 0.42 to 0.7 blocks out.
            Vec3 tip = n.base().add(n.dir().scale(n.length() * (0.6 + random.nextDouble() * 0.4)));
            // The base velocity is 0.06 blocks per tick along the axis, and some styles multiply
            // it by 2 or 3.
            Vec3 vel = n.dir().scale(0.06);
            // Style 1 falls to the default branch. Per nozzle per tick, the chances are: style 0,
            // smoke 1 in 3 and flame 1 in 4; style 2, 1 in 2; style 3, 1 in 5; any other style, 1
            // in 6.
            switch (e.style()) {
                case 0 -> {
                    if (random.nextInt(3) == 0)
                        mc.level.addParticle(ModParticles.SMOKE.get(), tip.x, tip.y, tip.z, vel.x, vel.y, vel.z);
                    if (random.nextInt(4) == 0)
                        mc.level.addParticle(ModParticles.FLAME.get(), tip.x, tip.y, tip.z, vel.x * 2, vel.y * 2, vel.z * 2);
                }
                case 2 -> {
                    if (random.nextInt(2) == 0)
                        mc.level.addParticle(ModParticles.NANO.get(), tip.x, tip.y, tip.z, vel.x * 2, vel.y * 2, vel.z * 2);
                }
                case 3 -> {
                    if (random.nextInt(5) == 0)
                        mc.level.addParticle(ModParticles.SPARK.get(), tip.x, tip.y, tip.z, vel.x * 3, vel.y * 3, vel.z * 3);
                }
                default -> {
                    if (random.nextInt(6) == 0)
                        mc.level.addParticle(ModParticles.ENERGY.get(), tip.x, tip.y, tip.z, vel.x, vel.y, vel.z);
                }
            }
        }
    }

    /** Blocks moved since the previous tick. */
    private static double speed(Entity entity, float pt) {
        // Uses only the previous-tick and current-tick positions, so the result stays the same for
        // every frame within a tick.
        double dx = entity.getX() - entity.xo;
        double dy = entity.getY() - entity.yo;
        double dz = entity.getZ() - entity.zo;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static Vec3 pos(Entity entity, float pt) {
        // Interpolates between the previous-tick and current-tick positions by pt.
        return entity.getPosition(pt);
    }

    /**
     * Every lit nozzle of this emitter. Hulkbuster layouts (kinds 5 and 6)
     * are additionally leaned with the pilot's body about the hips.
     */
    private static List<Nozzle> nozzles(Entity entity, Emitter e, float pt) {
        if (e.kind() == 5 || e.kind() == 6) return leaned(entity, nozzlesFlat(entity, e, pt), pt);
        return nozzlesFlat(entity, e, pt);
    }

    private static List<Nozzle> leaned(Entity entity, List<Nozzle> flat, float pt) {
        // Non-players and players whose form kind is 0 keep the flat layout unchanged.
        if (!(entity instanceof Player pilot) || HulkbusterForm.kind(pilot) == 0)
            return flat;
        float lean = HulkbusterPlayerRender.lean(pilot, pt);
        // The lean value is passed to rotationAxis as an angle in radians. Leans below 0.005 skip
        // the rotation work.
        if (lean < 0.005f) return flat;
        // Rotate about a horizontal axis through the hips, following body yaw.
        double yaw = Math.toRadians(Mth.rotLerp(pt, pilot.yBodyRotO, pilot.yBodyRot));
        // The axis (cos yaw, 0, sin yaw) is perpendicular to the facing (-sin yaw, cos yaw) used
        // for kinds 5 and 6, so the layout tips forward or back about the body's sideways line.
        Quaternionf q = new Quaternionf().rotationAxis(lean,
                (float) Math.cos(yaw), 0, (float) Math.sin(yaw));
        Vec3 hips = pos(entity, pt).add(0, HulkbusterPlayerRender.hipHeight(pilot), 0);
        List<Nozzle> out = new ArrayList<>(flat.size());
        for (Nozzle n : flat) {
            // Each base is made relative to the hips, rotated, and then added back, so the
            // rotation pivots at hip height rather than at the world origin.
            Vector3f at = new Vector3f((float) (n.base().x - hips.x),
                    (float) (n.base().y - hips.y), (float) (n.base().z - hips.z));
            q.transform(at);
            // The direction is only rotated, never translated; length and width carry over
            // untouched.
            Vector3f dir = new Vector3f((float) n.dir().x, (float) n.dir().y, (float) n.dir().z);
            q.transform(dir);
            out.add(new Nozzle(new Vec3(hips.x + at.x, hips.y + at.y, hips.z + at.z),
                    new Vec3(dir.x, dir.y, dir.z), n.length(), n.width()));
        }
        return out;
    }

    private static List<Nozzle> nozzlesFlat(Entity entity, Emitter e, float pt) {
        List<Nozzle> out = new ArrayList<>(4);
        double speed = speed(entity, pt);
        // For example, speed 0.5 gives 1 + 0.55 = 1.55. The cap of 1.6 is reached at about 1.45
        // blocks per tick, so boost never exceeds 2.6.
        double boost = 1.0 + Math.min(1.6, speed * 1.1);
        Vec3 p = pos(entity, pt);
        float s = e.scale();
        switch (e.kind()) {
            case 0 -> {
                // Suit jets; palm repulsors are included when the worn tier has them.
                if (entity instanceof Player pl) {
                    SuitTier tier = SuitHelper.getWornTier(pl);
                    // A null tier, meaning no suit is worn, disables the palm jets.
                    boolean palms = tier != null && tier.hasRepulsors();
                    float yaw = Mth.rotLerp(pt, pl.yBodyRotO, pl.yBodyRot);
                    // Lean is taken from FlightPoseClient only when palms are on; otherwise jets
                    // are laid out unleaned.
                    float lean = palms ? FlightPoseClient.lean(pl, pt) : 0f;
                    for (SuitJets.Jet jt : SuitJets.jets(p.x, p.y, p.z, yaw, lean, palms,
                            pl.getScale(), FlightPoseClient.blend(pl, pt))) {
                        // Jets slower than 0.06 get the hand profile. Compared with the other
                        // jets, they start farther out (0.09 against 0.07 times player scale),
                        // reach 0.5 against 0.7 of boosted length, and have a half-width of 0.085
                        // against 0.11.
                        boolean hand = jt.speed() < 0.06;
                        Vec3 dir = new Vec3(jt.dx(), jt.dy(), jt.dz());
                        Vec3 orig = new Vec3(jt.x(), jt.y(), jt.z())
                                .add(dir.scale((hand ? 0.09 : 0.07) * pl.getScale()));
                        out.add(new Nozzle(orig, dir,
                                (hand ? 0.5 : 0.7) * boost * s, (hand ? 0.085 : 0.11) * s));
                    }
                }
            }
            case 1 -> {
                // Suit jets in the full flight pose, without palms.
                if (entity instanceof Player pl) {
                    float yaw = Mth.rotLerp(pt, pl.yBodyRotO, pl.yBodyRot);
                    float lean = FlightPoseClient.lean(pl, pt);
                    // Blend is fixed at 1 and palms are off, so these nozzles never depend on the
                    // live pose blend.
                    for (SuitJets.Jet jt : SuitJets.jets(p.x, p.y, p.z, yaw, lean, false, pl.getScale(), 1f)) {
                        Vec3 dir = new Vec3(jt.dx(), jt.dy(), jt.dz());
                        out.add(new Nozzle(new Vec3(jt.x(), jt.y(), jt.z()).add(dir.scale(0.07 * pl.getScale())),
                                dir, 0.85 * boost * s, 0.12 * s));
                    }
                }
            }
            case 2 -> {
                // A pair of low jets trailing against the motion; a second,
                // higher pair joins above 0.4 blocks per tick.
                Vec3 v = new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo, entity.getZ() - entity.zo);
                // The flame points down and against horizontal motion. Moving +x at 0.5 per tick
                // gives (-0.4, -1, 0), which normalises to about (-0.37, -0.93, 0).
                Vec3 dir = new Vec3(-v.x * 0.8, -1.0, -v.z * 0.8).normalize();
                double yaw = Math.toRadians(entity.getYRot());
                // (cos yaw, sin yaw) is a sideways vector, and side = -1 and +1 mirror the pair.
                // The low pair sits 0.12 out at +0.02, the high pair 0.37 out at +0.62.
                double sx = Math.cos(yaw), sz = Math.sin(yaw);
                for (int side = -1; side <= 1; side += 2) {
                    out.add(new Nozzle(p.add(sx * 0.12 * side, 0.02, sz * 0.12 * side), dir, 0.5 * boost * s, 0.08 * s));
                    if (speed > 0.4)
                        out.add(new Nozzle(p.add(sx * 0.37 * side, 0.62, sz * 0.37 * side), dir, 0.36 * boost * s, 0.06 * s));
                }
            }
            // A single straight-down nozzle 0.05 below the position, with boosted length 0.4.
            case 3 -> out.add(new Nozzle(p.add(0, -0.05, 0), new Vec3(0, -1, 0), 0.4 * boost * s, 0.08 * s));
            case 4 -> {
                Vec3 v = new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo, entity.getZ() - entity.zo);
                // Motion under 0.001 blocks per tick (squared length below 1e-6) falls back to
                // straight down, which avoids normalising a zero vector. This kind's length of 0.8
                // is not boosted.
                Vec3 dir = v.lengthSqr() < 1.0e-6 ? new Vec3(0, -1, 0) : v.normalize().scale(-1);
                // The base is pushed 0.28 along the flame direction, which places it opposite the
                // motion.
                out.add(new Nozzle(p.add(dir.scale(0.28)), dir, 0.8 * s, 0.08 * s));
            }
            case 5, 6 -> {
                // Hulkbuster hull nozzles, placed by the live hull scale.
                double yaw = Math.toRadians(entity instanceof LivingEntity l
                        ? Mth.rotLerp(pt, l.yBodyRotO, l.yBodyRot) : entity.getYRot());
                double k = HulkbusterModel.hullScale(entity);
                double fx = -Math.sin(yaw), fz = Math.cos(yaw);
                boolean heels = e.kind() == 5;
                // Mostly downward, tilted backward a little.
                Vec3 dir = new Vec3(-fx * (heels ? 0.5 : 0.45), -1.0, -fz * (heels ? 0.5 : 0.45)).normalize();
                float[][] ports = heels ? HulkbusterModel.HEEL_NOZZLES
                        : HulkbusterModel.BACK_NOZZLES;
                // A hull scale of 1.8 gives size 1, and k = 3.6 gives 2, doubling both length and
                // width.
                double size = k / 1.8;
                for (float[] port : ports)
                    out.add(new Nozzle(HulkbusterModel
                            .hullPoint(p, yaw, k, port), dir,
                            (heels ? 0.9 : 1.1) * boost * s * size, (heels ? 0.14 : 0.17) * s * size));
            }
            default -> {
            }
        }
        return out;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens at exactly one stage per frame, after particles, and is skipped outright
        // with no emitters.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EMITTERS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        // Adding pt to clock makes animation time advance smoothly between ticks.
        float time = clock + pt;
        PoseStack ps = event.getPoseStack();
        ps.pushPose();
        // Vertices are built in world coordinates, so shifting by the camera position makes them
        // camera-relative; pose is captured after this shift.
        ps.translate(-cam.x, -cam.y, -cam.z);
        PoseStack.Pose pose = ps.last();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Resolve every emitter's nozzles once - both the plume and glow
        // layers draw from the same list.
        List<Object[]> drawn = new ArrayList<>();
        for (Map.Entry<Integer, Emitter> entry : EMITTERS.entrySet()) {
            Entity entity = mc.level.getEntity(entry.getKey());
            // The && binds first, so an invisible entity is skipped unless it is the local player.
            if (entity == null || entity.isInvisible() && entity != mc.player) continue;
            // The local player's own flames are hidden in first person.
            if (entity == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
            int i = 0;
            for (Nozzle n : nozzles(entity, entry.getValue(), pt))
                drawn.add(new Object[]{n, entry.getValue(), entry.getKey() * 7.31f + (i++) * 2.17f});
        }

        // Fetching and flushing one texture's buffer before the other draws every plume quad
        // before any glow quad.
        RenderType plumeType = RenderType.eyes(PLUME);
        VertexConsumer plume = buffers.getBuffer(plumeType);
        for (Object[] d : drawn) drawPlume(pose, plume, (Nozzle) d[0], (Emitter) d[1], (float) d[2], time, cam);
        buffers.endBatch(plumeType);

        RenderType glowType = RenderType.eyes(GLOW);
        VertexConsumer glow = buffers.getBuffer(glowType);
        for (Object[] d : drawn) drawGlows(pose, glow, camera, (Nozzle) d[0], (Emitter) d[1], (float) d[2], time);
        buffers.endBatch(glowType);
        ps.popPose();
    }

    /** Flame streams: flickering, flipbook-animated layered ribbons. */
    private static void drawPlume(PoseStack.Pose pose, VertexConsumer vc, Nozzle n, Emitter e,
                                  float seed, float time, Vec3 cam) {
        int[] c = COLORS[e.style()];
        // Length flicker from two sines at different rates.
        float flick = 0.88f + 0.09f * Mth.sin(time * 2.3f + seed) + 0.05f * Mth.sin(time * 7.7f + seed * 2);
        double len = n.length() * flick;
        // With time 100 and seed 75.27, the value is 90 + 225.81, truncated to 315, and 315 mod 8
        // gives frame 3, so v runs from 0.375 to 0.5. floorMod keeps negative casts inside 0..7.
        int frame = Math.floorMod((int) (time * 0.9f + seed * 3), FRAMES);
        float v0 = frame / (float) FRAMES;
        float v1 = (frame + 1) / (float) FRAMES;
        // Layers from wide outer to narrow short core.
        if (e.style() == 1)   // extra dark outer layer at ~1.3x length
            axial(pose, vc, n.base(), n.dir(), len * 1.3, n.width() * 1.25, cam, 0x3A1606, v0, v1);
        // The outer, mid and core layers take 100%, 72% and 38% of length and 1.15, 0.75 and 0.38
        // of width. Drawing them in this order puts the smaller layers over the larger.
        axial(pose, vc, n.base(), n.dir(), len, n.width() * 1.15, cam, c[0], v0, v1);
        // Offsetting the mid layer by three frames keeps its texture pattern from lining up with
        // the other layers.
        int f2 = (frame + 3) % FRAMES;
        axial(pose, vc, n.base(), n.dir(), len * 0.72, n.width() * 0.75, cam, c[1], f2 / (float) FRAMES, (f2 + 1) / (float) FRAMES);
        axial(pose, vc, n.base(), n.dir(), len * 0.38, n.width() * 0.38, cam, c[2], v0, v1);
    }

    /** Camera-facing glows at each nozzle. */
    private static void drawGlows(PoseStack.Pose pose, VertexConsumer vc, Camera camera, Nozzle n, Emitter e,
                                  float seed, float time) {
        int[] c = COLORS[e.style()];
        // Pulse swings between 0.7 and 1.0, which resizes only the outer glow.
        float pulse = 0.85f + 0.15f * Mth.sin(time * 3.1f + seed);
        billboard(pose, vc, camera, n.base(), n.width() * 2.2 * pulse, c[3]);
        billboard(pose, vc, camera, n.base(), n.width() * 0.9, c[2]);
        // Shimmering bright knots along the flame.
        if (e.style() == 1 || e.style() == 2) {
            // Knots sit at 26%, 47% and 64% of the unflickered length, with radii shrinking to
            // 1.0, 0.8 and 0.6 of width.
            double[] along = {0.26, 0.47, 0.64};
            for (int i = 0; i < 3; i++) {
                Vec3 p = n.base().add(n.dir().scale(n.length() * along[i]));
                // Shimmer ranges from 0.2 to 1.0 and scales both knot size and brightness.
                float shimmer = 0.6f + 0.4f * Mth.sin(time * 4 + seed + i * 1.7f);
                billboard(pose, vc, camera, p, n.width() * (1.0 - i * 0.2) * shimmer, scale(c[2], 0.55f * shimmer));
            }
        }
    }

    /**
     * Multiplies each channel and clamps it at 255; for example 0xFFFFFF scaled by 0.55 gives 140
     * per channel, that is 0x8C8C8C.
     */
    private static int scale(int rgb, float k) {
        int r = (int) Math.min(255, ((rgb >> 16) & 0xFF) * k);
        int g = (int) Math.min(255, ((rgb >> 8) & 0xFF) * k);
        int b = (int) Math.min(255, (rgb & 0xFF) * k);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * A camera-perpendicular ribbon along an axis: the quad is oriented by
     * the cross of the axis with the view, so it reads as a tube from every
     * angle.
     */
    private static void axial(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 dir, double len,
                              double halfWidth, Vec3 cam, int rgb, float v0, float v1) {
        Vec3 b = a.add(dir.scale(len));
        Vec3 mid = a.add(dir.scale(len * 0.5));
        // The cross product of the axis with the camera-to-midpoint line is perpendicular to both,
        // so the ribbon turns its face toward the viewer.
        Vec3 side = dir.cross(mid.subtract(cam));
        if (side.lengthSqr() < 1.0e-8) return; // staring down the axis
        // halfWidth goes out on each side, so the ribbon is twice as wide.
        side = side.normalize().scale(halfWidth);
        // u runs 0 to 1 across the ribbon, and v runs from v0 at the base to v1 at the tip,
        // selecting one atlas frame.
        vertex(pose, vc, a.subtract(side), 0, v0, rgb);
        vertex(pose, vc, a.add(side), 1, v0, rgb);
        vertex(pose, vc, b.add(side), 1, v1, rgb);
        vertex(pose, vc, b.subtract(side), 0, v1, rgb);
    }

    private static void billboard(PoseStack.Pose pose, VertexConsumer vc, Camera camera, Vec3 p, double r, int rgb) {
        // r is the half size; the left and up vectors make the quad face the camera's view plane.
        Vector3f l = camera.getLeftVector(), u = camera.getUpVector();
        Vec3 left = new Vec3(l.x, l.y, l.z).scale(r);
        Vec3 up = new Vec3(u.x, u.y, u.z).scale(r);
        vertex(pose, vc, p.add(left).subtract(up), 0, 1, rgb);
        vertex(pose, vc, p.subtract(left).subtract(up), 1, 1, rgb);
        vertex(pose, vc, p.subtract(left).add(up), 1, 0, rgb);
        vertex(pose, vc, p.add(left).add(up), 0, 0, rgb);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v, int rgb) {
        // Alpha is fixed at 255, and 0xF000F0 packs the maximum block and sky light, so the flames
        // ignore world lighting.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0, 1, 0);
    }

    /**
     * A private constructor, since the class holds only static state and event handlers.
     */
    private JetFlames() {
    }
}
