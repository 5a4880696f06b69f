package com.lorrira.client.deepsea;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.client.Jarvis;
import com.lorrira.network.AbilityPayload;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Client side of the Hammerhead: swim assist, the twin rear turbines with their
 * bubble wash, the flood beams, the sonar ripple with its ore X-ray, and the
 * swimming pose.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "lorrira")
public final class HammerheadClient {

    private static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", path);
    }

    private static final ResourceLocation TURBINE = tex("textures/entity/hammerhead_turbine.png");
    private static final ResourceLocation PROP = tex("textures/entity/hammerhead_prop.png");
    private static final ResourceLocation BEAM = tex("textures/fx/flood_beam.png");
    private static final ResourceLocation RING = tex("textures/fx/sonar_ring.png");

    /** How long a sonar ping stays drawn. The keybind cooldown is 10s. */
    private static final int SONAR_SHOW = 160;
    /** Ripple duration in ticks. */
    private static final int RING_TICKS = 30;
    /** Ore-scan radius around the player on a ping. */
    private static final int ORE_RADIUS = 14;

    // ---- shared state ---------------------------------------------------

    /** Entity id -> game tick the highlight expires. */
    private static final Map<Integer, Long> PINGED = new HashMap<>();

    private record Ore(BlockPos pos, int rgb, double dist) {
    }

    private static final List<Ore> ORES = new ArrayList<>();

    /** Where and when the current ping was fired — drives the expanding ring. */
    private static long pingAt = -10_000L;
    private static Vec3 pingFrom = Vec3.ZERO;

    private static long sonarReadyAt;
    private static long fieldReadyAt;

    /**
     * A null tier means no suit is worn.
     */
    public static boolean wearing(Player p) {
        SuitTier t = SuitHelper.getWornTier(p);
        return t != null && t.isDeepSea();
    }

    // ==================================================================
    // Input
    // ==================================================================

    /** Sonar ping — HUD-facing side of the keybind. */
    public static void sonarKey(LocalPlayer player) {
        long now = player.level().getGameTime();
        if (!player.isInWater()) {
            Jarvis.noticeQuiet(player, "Sonar needs water to carry the ping, sir.");
            return;
        }
        if (now < sonarReadyAt) {
            // Rounds up to whole seconds, so 21 ticks left reads as 2 seconds and 1 tick left as
            // 1.
            long s = ((sonarReadyAt - now) + 19L) / 20L;
            Jarvis.noticeQuiet(player, "Sonar array recharging. " + s + " seconds.");
            return;
        }
        // The local cooldown starts before the request is sent, so repeat presses while the reply
        // is in flight are refused. 200 ticks must match the divisor in sonarReadiness.
        sonarReadyAt = now + 200L;
        PacketDistributor.sendToServer(new AbilityPayload(76, true));
    }

    /**
     * Starts the client-side cooldown of the field pulse.
     */
    public static void fieldFired(LocalPlayer player) {
        long now = player.level().getGameTime();
        // A call during the cooldown neither restarts nor extends it.
        if (now < fieldReadyAt) {
            return;
        }
        fieldReadyAt = now + 300L;
    }

    /**
     * Applies a sonar reply: the named entities are highlighted for a few seconds
     * and the ore blocks around the player are remembered for X-ray.
     */
    public static void onSonar(List<Integer> ids) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        long now = mc.level.getGameTime();

        pingAt = now;
        pingFrom = mc.player.position().add(0.0, 0.9, 0.0);

        // Each reply replaces the previous contacts, so only entities named in the latest reply
        // are highlighted.
        PINGED.clear();
        for (int id : ids) {
            PINGED.put(id, now + SONAR_SHOW);
        }

        ORES.clear();
        BlockPos c = mc.player.blockPosition();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -ORE_RADIUS; x <= ORE_RADIUS; x++) {
            for (int y = -ORE_RADIUS; y <= ORE_RADIUS; y++) {
                for (int z = -ORE_RADIUS; z <= ORE_RADIUS; z++) {
                    m.set(c.getX() + x, c.getY() + y, c.getZ() + z);
                    BlockState st = mc.level.getBlockState(m);
                    // The scan covers a 29×29×29 cube (24,389 blocks) and keeps at most 600 ores
                    // in x, then y, then z order, so a crowded scan favours the low-x side.
                    if (!st.is(Tags.Blocks.ORES) || ORES.size() >= 600) {
                        continue;
                    }
                    // dist is the straight-line distance from the player's block, later compared
                    // with the ring radius to time each ore's reveal. m.immutable() is needed
                    // because m is reused for every position.
                    ORES.add(new Ore(m.immutable(), oreColor(st), Math.sqrt(m.distSqr(c))));
                }
            }
        }

        // A reply also restarts the cooldown, so it holds even without the keybind.
        sonarReadyAt = Math.max(sonarReadyAt, now + 200L);
    }

    /** Ore colour, picked by the block's registry name. */
    private static int oreColor(BlockState st) {
        // Only the path is tested, so ores from any namespace whose names share these words get
        // the same colour. The first match wins, so a name containing two of the words takes the
        // earlier one.
        String id = BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath();
        if (id.contains("diamond")) {
            return 0x5CF2FF;
        }
        if (id.contains("emerald")) {
            return 0x3CFF6A;
        }
        if (id.contains("gold")) {
            return 0xFFD23C;
        }
        if (id.contains("redstone")) {
            return 0xFF3030;
        }
        if (id.contains("lapis")) {
            return 0x3C5AFF;
        }
        if (id.contains("copper")) {
            return 0xFF8A4A;
        }
        if (id.contains("iron")) {
            return 0xE8C8A8;
        }
        if (id.contains("coal")) {
            return 0x8A8A8A;
        }
        if (id.contains("debris")) {
            return 0xA0522D;
        }
        if (id.contains("quartz")) {
            return 0xF4F0E8;
        }
        return 0xE0E0FF;
    }

    /**
     * Whether this entity is highlighted by the current ping. The ring expands
     * outward from the ping point, so contacts appear as the wave reaches them.
     */
    public static boolean pinged(Entity e) {
        // An entity is still highlighted on the tick equal to its expiry, matching the strict
        // comparison in onClientTick's removeIf.
        Long until = PINGED.get(e.getId());
        if (until == null || e.level() == null || e.level().getGameTime() > until) {
            return false;
        }
        // The outline appears as the WAVE reaches it, not when the reply lands.
        double ring = ringRadius(e.level().getGameTime(), 0.0f);
        // The highlight samples the wave at partial tick 0, so it steps once per tick. Fifteen
        // ticks after the ping the radius is 24, so an entity 30 blocks from the ping point stays
        // unlit until about tick 19. Once the ring has finished (-1), every listed entity counts.
        if (ring >= 0.0 && e.position().distanceTo(pingFrom) > ring) {
            return false;
        }
        return true;
    }

    /**
     * Radius of the sonar wave right now, in blocks, or -1 once it has finished.
     * The ripple and the highlight share this so what you SEE the wave sweep over
     * is what you then see outlined.
     */
    private static double ringRadius(long now, float pt) {
        // Ticks since the ping divided by RING_TICKS. At 15 ticks t is 0.5 and the radius is 24
        // blocks. At 30 ticks the wave is over. Before any ping, the initial pingAt puts t far
        // above 1.
        float t = (now - pingAt + pt) / RING_TICKS;
        if (t >= 1.0f) {
            return -1.0;
        }
        return 48.0 * t;
    }

    // ==================================================================
    // HUD reads
    // ==================================================================

    /** Blocks of open water overhead (the sonar array's depth read). */
    public static int depth() {
        return depth;
    }

    private static int depth;

    /** Blocks down to the sea floor, or -1 when none was found. */
    public static int seabed() {
        return seabed;
    }

    private static int seabed;

    /** Live contacts currently painted by the last ping. */
    public static int contacts() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return 0;
        }
        long now = mc.level.getGameTime();
        int n = 0;
        for (var e : PINGED.entrySet()) {
            Entity ent = mc.level.getEntity(e.getKey());
            // Contacts that have died or left the client's tracked entities stop counting, even
            // before their entry expires.
            if (e.getValue() >= now && ent != null && ent.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /** 0..1 readiness for the sonar keybind. */
    public static float sonarReadiness(long now) {
        // 200 matches the sonar cooldown. With 50 ticks left this reads 0.75.
        return sonarReadyAt <= now ? 1f : 1f - (sonarReadyAt - now) / 200f;
    }

    /** 0..1 readiness for the field. */
    public static float fieldReadiness(long now) {
        // 300 matches the cooldown set in fieldFired. With 150 ticks left this reads 0.5.
        return fieldReadyAt <= now ? 1f : 1f - (fieldReadyAt - now) / 300f;
    }

    // ==================================================================
    // Turbine state (client-local, driven off movement)
    // ==================================================================

    /** Entity id -> accumulated rotor angle in degrees / current rpm fraction. */
    private static final Map<Integer, Float> SPIN = new HashMap<>();
    private static final Map<Integer, Float> RPM = new HashMap<>();

    /** Spin rate for whoever is wearing it, as a 0..1 fraction. */
    public static float turbine(Player p) {
        return RPM.getOrDefault(p.getId(), 0.0f);
    }

    // ==================================================================
    // Client tick — turbine spin, bubble wash, water handling
    // ==================================================================

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // With no world loaded, all per-entity state is dropped, so ids from a previous world
            // cannot light up entities in the next.
            PINGED.clear();
            ORES.clear();
            SPIN.clear();
            RPM.clear();
            sonarReadyAt = 0L;
            fieldReadyAt = 0L;
            return;
        }
        // Nothing spins, smooths or spawns bubbles while paused.
        if (mc.isPaused()) {
            return;
        }
        LocalPlayer me = mc.player;
        ClientLevel level = mc.level;

        // Swim assist applies to the local player only, and not while a screen is open. Each tick
        // adds 0.05 along the look direction and caps the total speed at 0.95 blocks per tick.
        if (wearing(me) && me.isInWater() && me.isSwimming() && mc.screen == null) {
            Vec3 look = me.getLookAngle();
            Vec3 v = me.getDeltaMovement().add(look.scale(0.05));
            double max = 0.95;
            if (v.length() > max) {
                v = v.normalize().scale(max);
            }
            me.setDeltaMovement(v);
        }

        // Water read, for the sonar array's depth and seabed numbers.
        if ((me.tickCount % 5) == 0) {
            depth = 0;
            seabed = -1;
            if (me.isEyeInFluid(FluidTags.WATER)) {
                BlockPos eye = BlockPos.containing(me.getEyePosition());
                while (depth < 256 && level.getFluidState(eye.above(depth + 1)).is(FluidTags.WATER)) {
                    depth++;
                }
                // The extra one counts the eye's own block: eyes in water under 3 more water
                // blocks give a depth of 4. The climb stops at 256.
                depth++;
                for (int d = 1; d <= 96; d++) {
                    BlockPos b = me.blockPosition().below(d);
                    if (!level.getFluidState(b).is(FluidTags.WATER)) {
                        // Counts the water blocks between the feet and the first non-water block
                        // below, so standing right on a solid block gives 0. If all 96 blocks down
                        // are water, seabed stays -1.
                        seabed = d - 1;
                        break;
                    }
                }
            }
        }

        // Sonar contacts + echoes expire.
        long now = level.getGameTime();
        PINGED.values().removeIf(t -> t < now);
        // Ore echoes are dropped once the ping has been shown.
        if (now - pingAt > SONAR_SHOW) {
            ORES.clear();
        }

        for (Player p : level.players()) {
            // Only wearers within 96 blocks keep turbine state. SPIN membership is what
            // drawTurbines and drawBeams test, so anyone removed here gets neither turbines nor
            // beams.
            if (!wearing(p) || p.distanceToSqr(me) > 96 * 96) {
                SPIN.remove(p.getId());
                RPM.remove(p.getId());
                continue;
            }
            double speed = p.getDeltaMovement().length();
            // In water the rotor idles at 0.2 and reaches full speed at 0.5 blocks per tick. Out
            // of water it spins down towards 0.
            float target = p.isInWater() ? (float) Mth.clamp(0.2 + speed * 1.6, 0.2, 1.0) : 0.0f;
            float rpm = RPM.getOrDefault(p.getId(), 0.0f);
            // Moves 12% of the way to the target each tick, so a step from 0.2 to 1.0 is nearly
            // halfway done after 5 ticks.
            rpm += (target - rpm) * 0.12f;
            RPM.put(p.getId(), rpm);
            // The rotor turns rpm × 55 degrees per tick. drawTurbines adds the same step scaled by
            // partial tick to interpolate between ticks.
            SPIN.put(p.getId(), SPIN.getOrDefault(p.getId(), 0.0f) + rpm * 55.0f);

            if (p.isInWater() && rpm > 0.15f) {
                Frame f = frame(p, 1.0f);
                // Above 0.6 rpm each turbine spawns two bubbles per tick, otherwise one.
                int n = rpm > 0.6f ? 2 : 1;
                for (Vec3 t : f.turbines) {
                    for (int i = 0; i < n; i++) {
                        // Bubbles spawn 0.2 × scale behind each turbine along the spine and are
                        // pushed further back with a small random jitter.
                        Vec3 at = t.add(f.spine.scale(-0.2 * f.scale));
                        Vec3 vel = f.spine.scale(-0.15 * rpm).add(
                                (p.getRandom().nextDouble() - 0.5) * 0.04,
                                (p.getRandom().nextDouble() - 0.5) * 0.04,
                                (p.getRandom().nextDouble() - 0.5) * 0.04);
                        level.addParticle(ParticleTypes.BUBBLE, at.x, at.y, at.z, vel.x, vel.y, vel.z);
                    }
                }
            }

        }
    }

    // ==================================================================
    // Pose
    // ==================================================================

    /**
     * Everything the renderer draws, derived from where the body sits.
     */
    private record Frame(Vec3 spine, Vec3 back, Vec3 right, Vec3 chest, List<Vec3> turbines, List<Vec3> hands,
            float scale) {
    }

    /**
     * Builds the body frame from body yaw, pitch and swim amount: the spine
     * leans from upright towards the look direction as the player swims.
     */
    private static Frame frame(Player p, float pt) {
        float s = p.getScale();
        float swim = p.getSwimAmount(pt);
        // Uses body yaw rather than head yaw, so the turbines stay on the back when the head
        // turns. Yaw 0 faces +Z.
        float yaw = Mth.lerp(pt, p.yBodyRotO, p.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 facing = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        // facing × up gives the player's right: facing +Z, right is -X.
        Vec3 right = facing.cross(new Vec3(0, 1, 0)).normalize();
        float pitch = Mth.lerp(pt, p.xRotO, p.getXRot()) * Mth.DEG_TO_RAD;
        // Positive pitch looks down, hence the negated sine.
        Vec3 look = new Vec3(facing.x * Mth.cos(pitch), -Mth.sin(pitch), facing.z * Mth.cos(pitch));
        // swim 0 keeps the spine upright, and swim 1 lays it along the look direction.
        Vec3 spine = new Vec3(0, 1, 0).lerp(look, swim).normalize();
        // right × spine points out of the player's back. Upright and facing +Z, it is -Z.
        Vec3 back = right.cross(spine).normalize();
        Vec3 pos = p.getPosition(pt);
        Vec3 chestUp = pos.add(0.0, 1.2 * s, 0.0);
        Vec3 chestSwim = pos.add(0.0, 0.3 * s, 0.0).add(spine.scale(0.3 * s));
        // The chest slides from 1.2 × scale above the feet when upright to just above the feet,
        // pushed along the spine, when swimming.
        Vec3 chest = chestUp.lerp(chestSwim, swim);
        // One turbine per shoulder blade.
        List<Vec3> turbines = List.of(
                chest.add(back.scale(0.21 * s)).add(right.scale(0.15 * s)),
                chest.add(back.scale(0.21 * s)).add(right.scale(-0.15 * s)));
        Vec3 hips = chest.add(spine.scale(-0.55 * s));
        List<Vec3> hands = List.of(
                hips.add(right.scale(0.36 * s)).add(back.scale(-0.05 * s)),
                hips.add(right.scale(-0.36 * s)).add(back.scale(-0.05 * s)));
        return new Frame(spine, back, right, chest, turbines, hands, s);
    }

    /**
     * Acts only on a visually swimming wearer and otherwise leaves the model untouched.
     */
    public static void pose(HumanoidModel<?> m, LivingEntity entity, float age) {
        if (!(entity instanceof Player p) || !p.isVisuallySwimming() || !wearing(p)) {
            return;
        }
        // Horizontal streamlined pose.
        m.rightArm.xRot = 0.0f;
        m.leftArm.xRot = 0.0f;
        m.rightArm.yRot = 0.0f;
        m.leftArm.yRot = 0.0f;

        m.rightArm.zRot = 0.06f;
        m.leftArm.zRot = -0.06f;

        // Tail flutter rides the turbine spin, so still water hangs and moving
        // water whips it.
        float flutter = Mth.sin(age * 0.9f) * 0.07f * (0.3f + turbine(p));
        // Amplitude in radians: 0.021 at rest, 0.091 at full rpm.
        m.rightLeg.xRot = flutter;
        m.leftLeg.xRot = -flutter;

        m.rightLeg.yRot = 0.0f;
        m.leftLeg.yRot = 0.0f;
        m.rightLeg.zRot = 0.02f;
        m.leftLeg.zRot = -0.02f;
    }

    // ==================================================================
    // World rendering: turbines, flood beams, sonar ripples, X-ray
    // ==================================================================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Turbines draw with the entities. The emissive beams, ripple and X-ray draw after
        // particles.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            ps.pushPose();
            // Translating by minus the camera lets every helper take world coordinates directly.
            ps.translate(-cam.x, -cam.y, -cam.z);
            drawTurbines(mc, ps, buffers, pt);
            ps.popPose();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            ps.pushPose();
            ps.translate(-cam.x, -cam.y, -cam.z);
            drawBeams(mc, ps, buffers, pt);
            drawSonar(mc, ps, buffers, pt);
            ps.popPose();
        }
    }

    /**
     * The twin rear turbines. Two of them, one per shoulder blade, each along
     * the spine, spinning with the drive. Not one central disc.
     */
    private static void drawTurbines(Minecraft mc, PoseStack ps, MultiBufferSource.BufferSource buffers, float pt) {
        boolean any = false;
        RenderType housing = RenderType.entityCutoutNoCull(TURBINE);
        RenderType blades = RenderType.entityCutoutNoCull(PROP);
        for (Player p : mc.level.players()) {
            if (!SPIN.containsKey(p.getId()) || p.isInvisible()) {
                continue;
            }
            // Skips the local player in first person, where the turbines would surround the
            // camera.
            if (p == mc.player && mc.options.getCameraType().isFirstPerson()) {
                continue;
            }
            any = true;
            Frame f = frame(p, pt);
            float angle = (SPIN.getOrDefault(p.getId(), 0.0f)
                    + RPM.getOrDefault(p.getId(), 0.0f) * 55.0f * pt) * Mth.DEG_TO_RAD;

            for (int side = 0; side < 2; side++) {
                Vec3 c = f.turbines.get(side);
                int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(c));
                double r = 0.085 * f.scale;
                double len = 0.26 * f.scale;
                Vec3 top = c.add(f.spine.scale(len * 0.5));
                Vec3 bottom = c.add(f.spine.scale(-len * 0.5));

                // Duct: the sides of a cylinder, capped at the top end only.
                VertexConsumer h = buffers.getBuffer(housing);
                cylinder(ps.last(), h, top, bottom, f.right, f.back, r, light);

                // One rotating propeller quad, mirrored on the other side.
                VertexConsumer b = buffers.getBuffer(blades);
                // The second turbine spins the opposite way, mirroring the first.
                float a = side == 0 ? angle : -angle;
                // u and v are the rotated right and back axes at half the propeller's width. They
                // are 15% larger than the duct radius, so the blade tips overhang it.
                Vec3 u = f.right.scale(Mth.cos(a)).add(f.back.scale(Mth.sin(a)))
                        .scale(r * 1.15);
                Vec3 v = f.right.scale(-Mth.sin(a)).add(f.back.scale(Mth.cos(a)))
                        .scale(r * 1.15);
                // Disc seated just past the open duct mouth, on its axis.
                Vec3 disc = bottom.add(f.spine.scale(-0.01));
                quad(ps.last(), b, disc.subtract(u).subtract(v), disc.add(u).subtract(v),
                        disc.add(u).add(v), disc.subtract(u).add(v),
                        0xFFFFFF, 255, light, f.spine.scale(-1));
            }
        }
        // Batches are flushed only when something was queued.
        if (any) {
            buffers.endBatch(housing);
            buffers.endBatch(blades);
        }
    }

    private static void cylinder(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 x, Vec3 y, double r,
            int light) {
        int n = 8;
        for (int i = 0; i < n; i++) {
            double t0 = Math.PI * 2.0 * i / n;
            double t1 = Math.PI * 2.0 * (i + 1) / n;
            Vec3 o0 = x.scale(Math.cos(t0) * r).add(y.scale(Math.sin(t0) * r));
            Vec3 o1 = x.scale(Math.cos(t1) * r).add(y.scale(Math.sin(t1) * r));
            // Each side face uses the mean of its two edge directions as its normal.
            Vec3 normal = o0.add(o1).normalize();
            // The sides use the left half of the texture (u 0 to 0.5). The cap maps a circle
            // centred at (0.75, 0.5) in the right half.
            float u0 = (float) i / n * 0.5f;
            float u1 = (float) (i + 1) / n * 0.5f;
            vertex(pose, vc, a.add(o0), u0, 0.0f, 0xFFFFFF, 255, light, normal);
            vertex(pose, vc, a.add(o1), u1, 0.0f, 0xFFFFFF, 255, light, normal);
            vertex(pose, vc, b.add(o1), u1, 1.0f, 0xFFFFFF, 255, light, normal);
            vertex(pose, vc, b.add(o0), u0, 1.0f, 0xFFFFFF, 255, light, normal);

            // End cap at {@code a}: one degenerate quad (a triangle) per segment,
            // textured from the right half of the atlas.
            Vec3 capN = a.subtract(b).normalize();
            vertex(pose, vc, a, 0.75f, 0.5f, 0xFFFFFF, 255, light, capN);
            vertex(pose, vc, a, 0.75f, 0.5f, 0xFFFFFF, 255, light, capN);
            vertex(pose, vc, a.add(o1), 0.75f + 0.25f * (float) Math.cos(t1),
                    0.5f + 0.5f * (float) Math.sin(t1), 0xFFFFFF, 255, light, capN);
            vertex(pose, vc, a.add(o0), 0.75f + 0.25f * (float) Math.cos(t0),
                    0.5f + 0.5f * (float) Math.sin(t0), 0xFFFFFF, 255, light, capN);
        }
    }

    /**
     * Emissive cones along the look direction: one from the face, one from each hand.
     */
    private static void drawBeams(Minecraft mc, PoseStack ps, MultiBufferSource.BufferSource buffers, float pt) {
        RenderType type = RenderType.eyes(BEAM);
        boolean any = false;
        for (Player p : mc.level.players()) {
            if (!SPIN.containsKey(p.getId()) || !p.isEyeInFluid(FluidTags.WATER) || p.isInvisible()) {
                continue;
            }
            if (p == mc.player && mc.options.getCameraType().isFirstPerson()) {
                continue;
            }
            any = true;
            VertexConsumer vc = buffers.getBuffer(type);
            Frame f = frame(p, pt);
            // Look direction — the beams show where the player is pointed.
            Vec3 look = p.getViewVector(pt);
            // Out of the face, not the eye pixel.
            Vec3 eye = p.getEyePosition(pt).add(look.scale(0.28 * f.scale));
            // The face beam is 10 long and opens to 2.4. The hand beams are 7 long, open to 1.6
            // and are dimmer.
            cone(ps.last(), vc, eye, look, 10.0, 2.4, 0x3A5A60);
            for (Vec3 hand : f.hands) {
                cone(ps.last(), vc, hand, look, 7.0, 1.6, 0x24383C);
            }
        }
        if (any) {
            buffers.endBatch(type);
        }
    }

    /**
     * A cone from {@code apex} opening along {@code dir}, emissive.
     */
    private static void cone(PoseStack.Pose pose, VertexConsumer vc, Vec3 apex, Vec3 dir, double len,
            double radius, int rgb) {
        Vec3 d = dir.normalize();
        // The helper axis must not be near-parallel to the direction, or the cross product
        // collapses. A near-vertical beam switches to +X.
        Vec3 x = Math.abs(d.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        x = x.cross(d).normalize();
        Vec3 y = d.cross(x).normalize();
        Vec3 end = apex.add(d.scale(len));
        int n = 12;
        for (int i = 0; i < n; i++) {
            double t0 = Math.PI * 2.0 * i / n;
            double t1 = Math.PI * 2.0 * (i + 1) / n;
            Vec3 s0 = x.scale(Math.cos(t0)).add(y.scale(Math.sin(t0)));
            Vec3 s1 = x.scale(Math.cos(t1)).add(y.scale(Math.sin(t1)));
            // The apex is a ring of radius 0.05 rather than a point, so every side quad has real
            // width.
            Vec3 a0 = apex.add(s0.scale(0.05));
            Vec3 a1 = apex.add(s1.scale(0.05));
            Vec3 b0 = end.add(s0.scale(radius));
            Vec3 b1 = end.add(s1.scale(radius));
            float u0 = (float) i / n;
            float u1 = (float) (i + 1) / n;
            // 0xF000F0 is full block and sky light, so the cone ignores world lighting.
            vertex(pose, vc, a0, u0, 0.0f, rgb, 255, 0xF000F0, s0);
            vertex(pose, vc, a1, u1, 0.0f, rgb, 255, 0xF000F0, s1);
            vertex(pose, vc, b1, u1, 1.0f, rgb, 255, 0xF000F0, s1);
            vertex(pose, vc, b0, u0, 1.0f, rgb, 255, 0xF000F0, s0);
            // Both sides, so the cone stays visible from inside and behind.
            vertex(pose, vc, b0, u0, 1.0f, rgb, 255, 0xF000F0, s0);
            vertex(pose, vc, b1, u1, 1.0f, rgb, 255, 0xF000F0, s1);
            vertex(pose, vc, a1, u1, 0.0f, rgb, 255, 0xF000F0, s1);
            vertex(pose, vc, a0, u0, 0.0f, rgb, 255, 0xF000F0, s0);
        }
    }

    /**
     * Expanding wavefront plus X-ray boxes around the ores it found, drawn with
     * {@link SonarRenderTypes#XRAY}.
     */
    private static void drawSonar(Minecraft mc, PoseStack ps, MultiBufferSource.BufferSource buffers, float pt) {
        long now = mc.level.getGameTime();
        float age = (now - pingAt) + pt;
        // Before any ping, the initial pingAt makes age far larger than SONAR_SHOW, so nothing is
        // drawn.
        if (age < 0.0f || age > SONAR_SHOW) {
            return;
        }
        double ring = ringRadius(now, pt);

        if (ring >= 0.0) {
            // Fades as it spreads.
            RenderType type = RenderType.eyes(RING);
            VertexConsumer vc = buffers.getBuffer(type);
            // Brightness falls from full at the centre to 35% at radius 48.
            float fade = 1.0f - (float) (ring / 48.0);
            int c = scale(0x3CE6D2, 0.35f + 0.65f * fade);
            int n = 48;
            // Three rings 1.5 blocks apart vertically, with the outer two at 45% of the centre
            // ring's colour.
            for (int band = -1; band <= 1; band++) {
                double y = pingFrom.y + band * 1.5;
                // Each band is 1.6 wide. The inner edge clamps at 0, so the first ticks draw a
                // disc.
                double inner = Math.max(0.0, ring - 0.8);
                double outer = ring + 0.8;
                for (int i = 0; i < n; i++) {
                    double t0 = Math.PI * 2.0 * i / n;
                    double t1 = Math.PI * 2.0 * (i + 1) / n;
                    Vec3 i0 = new Vec3(pingFrom.x + Math.cos(t0) * inner, y, pingFrom.z + Math.sin(t0) * inner);
                    Vec3 i1 = new Vec3(pingFrom.x + Math.cos(t1) * inner, y, pingFrom.z + Math.sin(t1) * inner);
                    Vec3 o0 = new Vec3(pingFrom.x + Math.cos(t0) * outer, y, pingFrom.z + Math.sin(t0) * outer);
                    Vec3 o1 = new Vec3(pingFrom.x + Math.cos(t1) * outer, y, pingFrom.z + Math.sin(t1) * outer);
                    int cc = band == 0 ? c : scale(c, 0.45f);
                    // Both faces, same reason as the cones.
                    Vec3 up = new Vec3(0, 1, 0);
                    quad(ps.last(), vc, i0, i1, o1, o0, cc, 255, 0xF000F0, up);
                    quad(ps.last(), vc, o0, o1, i1, i0, cc, 255, 0xF000F0, up);
                }
            }
            buffers.endBatch(type);
        }

        // X-ray, drawn from the ping until it expires, fading over the last quarter.
        if (ORES.isEmpty()) {
            return;
        }
        // Full opacity until 120 ticks, then a linear fade to 0 at 160. At 140 ticks alpha is 0.5.
        float alpha = age > SONAR_SHOW * 0.75f ? (SONAR_SHOW - age) / (SONAR_SHOW * 0.25f) : 1.0f;
        // Ores get revealed only where the ring has passed them.
        double reached = ring < 0.0 ? Double.MAX_VALUE : ring;
        VertexConsumer vc = buffers.getBuffer(SonarRenderTypes.XRAY);
        Matrix4f m = ps.last().pose();
        for (Ore ore : ORES) {
            if (ore.dist > reached) {
                continue;
            }
            // Pulses between 50% and 100% of 90 × alpha, with the phase shifted by distance so the
            // ores shimmer out of step.
            int a = (int) (90.0f * alpha * (0.75f + 0.25f * Mth.sin(age * 0.3f + (float) ore.dist)));
            box(m, vc, ore.pos, ore.rgb, a);
        }
        buffers.endBatch(SonarRenderTypes.XRAY);
    }

    private static void box(Matrix4f m, VertexConsumer vc, BlockPos p, int rgb, int a) {
        // Inset 0.05 on every side so the box sits inside the block.
        float x0 = p.getX() + 0.05f;
        float y0 = p.getY() + 0.05f;
        float z0 = p.getZ() + 0.05f;
        float x1 = p.getX() + 0.95f;
        float y1 = p.getY() + 0.95f;
        float z1 = p.getZ() + 0.95f;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        float[][] faces = {
                {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1},
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0},
                {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0},
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
                {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1},
        };
        for (float[] f : faces) {
            for (int i = 0; i < 12; i += 3) {
                // Only position and colour are written per vertex.
                vc.addVertex(m, f[i], f[i + 1], f[i + 2]).setColor(r, g, b, a);
            }
        }
    }

    // ==================================================================
    // Vertex helpers
    // ==================================================================

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb,
            int alpha, int light, Vec3 n) {
        vertex(pose, vc, a, 0, 0, rgb, alpha, light, n);
        vertex(pose, vc, b, 1, 0, rgb, alpha, light, n);
        vertex(pose, vc, c, 1, 1, rgb, alpha, light, n);
        vertex(pose, vc, d, 0, 1, rgb, alpha, light, n);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v, int rgb, int alpha,
            int light, Vec3 n) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }

    private static int scale(int rgb, float k) {
        int r = (int) Math.min(255, ((rgb >> 16) & 0xFF) * k);
        int g = (int) Math.min(255, ((rgb >> 8) & 0xFF) * k);
        int b = (int) Math.min(255, (rgb & 0xFF) * k);
        // Channels are clamped at 255 when k is above 1. The result carries no alpha byte.
        return (r << 16) | (g << 8) | b;
    }

    private HammerheadClient() {
    }
}
