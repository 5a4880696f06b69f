package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.client.entity.HulkbusterModel;
import com.lorrira.client.entity.HulkbusterRenderer;
import com.lorrira.fx.Jets;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Renders players in a Hulkbuster form with the Hulkbuster model in place of the
 * player model, replaces the first-person arm, draws the first-person overlay while
 * the dome closes, and keeps the per-player animation state.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HulkbusterPlayerRender {

    /**
     * Baked on first use and shared by every player and by the first-person arm, so per-render
     * fields are reset after each use.
     */
    private static HulkbusterModel<Player> model;

    /** Horizontal travel (blocks) per unit of stride phase. */
    private static final float STRIDE_BLOCKS = 3f;

    /** Per-player animation state. */
    private static final class State {
        /** Leg-swing phase, advanced by horizontal travel / STRIDE_BLOCKS while grounded. */
        float phase, phaseO;

        /** Stride amplitude, eased toward horizontal speed (up to 1.35). */
        float stride, strideO;

        /** Airborne amount 0..1, eased. */
        float air, airO;

        /** Signed vertical motion -1..1, eased. */
        float rise, riseO;

        /** Forward lean (radians), eased. */
        float lean, leanO;

        /** Game time this player was first tracked in the form (-1 = not yet seen) — drives the dome. */
        long since = -1;
    }

    /**
     * Keyed by entity id. Each client tick drops entries for players no longer in the form, so
     * re-entering the form starts a fresh state.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    /** Ticks the dome takes to close. */
    private static final float CLOSE_TICKS = 16f;

    /** Current lean angle (xRot, radians) for this player — 0 when not tracked. */
    public static float lean(Player p, float pt) {
        State s = STATES.get(p.getId());
        return s == null ? 0f : Mth.lerp(pt, s.leanO, s.lean);
    }

    /** Hip height in blocks for this player's scale. */
    public static double hipHeight(Player p) {
        // Same 0.738 factor as the render scale. At scale 1 this is 1.4385 * 0.738, about 1.06
        // blocks.
        return 1.4385 * p.getScale() * 0.738f;
    }

    private static HulkbusterModel<Player> model() {
        if (model == null) model = HulkbusterModel.bake();
        return model;
    }

    private static ResourceLocation texture(int kind) {
        return kind == 2 ? HulkbusterRenderer.MK2 : HulkbusterRenderer.TEXTURE;
    }

    /**
     * Runs after higher-priority handlers, so a body yaw set by LaserPose at HIGHEST is used here.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        int kind = HulkbusterForm.kind(p);
        if (event.isCanceled() || kind == 0) return;
        // Cancelling stops the normal player model from drawing as well.
        event.setCanceled(true);

        float pt = event.getPartialTick();
        PoseStack ps = event.getPoseStack();
        HulkbusterModel<Player> m = model();

        ps.pushPose();
        float bodyYaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        float headYaw = Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot);
        float pitch = Mth.lerp(pt, p.xRotO, p.getXRot());

        // Into model space: scale, turn to the body yaw, flip y-down and shift to the model origin.
        float scale = p.getScale() * 0.738f;
        ps.scale(scale, scale, scale);
        ps.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        // Flips into the model's y-down space; the -1 on x mirrors left and right to match.
        ps.scale(-1f, -1f, 1f);
        ps.translate(0f, -1.501f, 0f);

        // Pitch forward about the hip by the current lean.
        State st = STATES.get(p.getId());
        float leanRad = st == null ? 0f : Mth.lerp(pt, st.leanO, st.lean);
        // Below 0.005 rad the lean is not applied.
        if (leanRad > 0.005f) {
            // Translate, rotate, translate back, so the pitch pivots about this point rather than
            // the origin.
            float hip = 0.0625f;
            ps.translate(0f, hip, 0f);
            ps.mulPose(Axis.XP.rotation(leanRad));
            ps.translate(0f, -hip, 0f);
        }

        m.attackTime = p.getAttackAnim(pt);
        m.crouching = false;
        m.riding = false;
        m.young = false;
        m.piloted = true;
        m.flying = kind == 2;
        m.leanRad = leanRad;
        // Reaches 1 at a lean of 0.75 rad, the kind-2 cruising target. For example, a lean of
        // 0.375 gives 0.5, and the 1.15 dive lean clamps to 1.
        m.cruise = net.minecraft.util.Mth.clamp(leanRad / 0.75f, 0f, 1f);
        if (st != null) {
            m.stridePhase = Mth.lerp(pt, st.phaseO, st.phase);
            m.stride = Mth.lerp(pt, st.strideO, st.stride);
            m.air = Mth.lerp(pt, st.airO, st.air);
            m.rise = Mth.lerp(pt, st.riseO, st.rise);
        } else {
            m.stridePhase = 0f;
            m.stride = 0f;
            m.air = 0f;
            m.rise = 0f;
        }
        m.domeOpen = domeOpen(p, pt);
        m.clamp = HulkbusterClient.clampPose(p);
        m.guard = HulkbusterClient.guarding(p) ? 1f : 0f;
        m.hammer = HulkbusterClient.hammerPhase(p, pt);
        m.toss = HulkbusterClient.throwPose(p, pt);
        m.prepareMobModel(p, 0f, 0f, pt);
        // Limb swing is passed as 0 because the stride comes from the tracked state; age is
        // tickCount plus partial tick.
        m.setupAnim(p, 0f, 0f, p.tickCount + pt, headYaw - bodyYaw, pitch);

        VertexConsumer vc = event.getMultiBufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(texture(kind)));
        m.renderToBuffer(ps, vc, event.getPackedLight(),
                LivingEntityRenderer.getOverlayCoords(p, 0f), 0xFFFFFFFF);
        // The model is shared, so the pilot-only fields go back to these values before anything
        // else draws it.
        m.piloted = false;
        m.domeOpen = 0f;
        m.clamp = 0f;
        m.guard = 0f;
        m.hammer = -1f;
        m.toss = 0f;
        ps.popPose();
    }

    /**
     * How far the dome is open: 1 until the player is tracked, then closing with a
     * smoothstep to 0 over CLOSE_TICKS.
     */
    private static float domeOpen(Player p, float pt) {
        State s = STATES.get(p.getId());
        // Untracked or not yet timed means fully open.
        if (s == null || s.since < 0) return 1f;
        float age = p.level().getGameTime() - s.since + pt;
        if (age >= CLOSE_TICKS) return 0f;
        float c = Mth.clamp(age / CLOSE_TICKS, 0f, 1f);
        // Smoothstep. At age 4, c is 0.25 and open is 1 - 0.156, about 0.84. At age 8 it is 0.5.
        return 1f - c * c * (3f - 2f * c);
    }

    /**
     * First-person overlay while the dome closes: a dark band descends from the top
     * with a lit edge, then the dark screen fades out over 12 ticks.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || HulkbusterForm.kind(mc.player) == 0
                || !mc.options.getCameraType().isFirstPerson()) return;
        State s = STATES.get(mc.player.getId());
        if (s == null || s.since < 0) return;
        // The overlay lasts CLOSE_TICKS + 12 = 28 ticks from when the player is first tracked.
        float age = mc.level.getGameTime() - s.since + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (age > CLOSE_TICKS + 12f) return;
        var g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        if (age < CLOSE_TICKS) {
            // Dark band closing down from the top as the dome closes.
            float open = 1f - domeOpen(mc.player, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            // Band height grows as the dome closes: with h = 480, half closed gives 240 px.
            int close = (int) (h * open);
            g.fill(0, 0, w, close, 0xF0140406);
            // Lit line along the closing edge.
            g.fill(0, Math.max(0, close - 3), w, close, 0xFFC8963C);
        } else {
            // Dome closed: the dark screen fades out.
            float f = 1f - (age - CLOSE_TICKS) / 12f;
            // Alpha runs from 240 down to 0; at age 22, f is 0.5 and alpha is 120.
            int a = (int) (240f * Mth.clamp(f, 0f, 1f));
            g.fill(0, 0, w, h, (a << 24) | 0x140406);
        }
    }

    /**
     * Replaces the first-person arm with the Hulkbuster arm, levelled and drawn
     * without its pauldron.
     */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        Player p = event.getPlayer();
        int kind = HulkbusterForm.kind(p);
        if (kind == 0) return;
        // Cancelling keeps the normal player arm from drawing as well.
        event.setCanceled(true);

        HulkbusterModel<Player> m = model();
        m.attackTime = 0f;
        m.crouching = false;
        m.swimAmount = 0f;
        m.setupAnim(p, 0f, 0f, 0f, 0f, 0f); // applies the resting pose
        m.piloted = false;

        ModelPart arm = event.getArm() == HumanoidArm.RIGHT ? m.rightArm : m.leftArm;
        // Position and rotation are set after setupAnim, so they override whatever the resting
        // pose gave.
        arm.xRot = 0f; // level with the shoulder, whatever the pose's gesture held
        arm.x = event.getArm() == HumanoidArm.RIGHT ? -4f : 4f;
        arm.y = -7f;
        arm.z = 0f;
        arm.getChild("forearm").xRot = 0f; // straighten the forearm
        ModelPart pauldron = arm.getChild("pauldron");
        pauldron.visible = false; // hidden in first person

        arm.render(event.getPoseStack(),
                event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(texture(kind))),
                event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        pauldron.visible = true; // never leak the state into the next frame
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;
        // Only players in the form are kept; everyone else's state is dropped below.
        Set<Integer> seen = new HashSet<>();
        for (Player p : mc.level.players()) {
            int kind = HulkbusterForm.kind(p);
            if (kind != 0) { seen.add(p.getId()); track(p, kind); }
            // Jet effects while airborne and climbing: kind 1 only on a strong climb,
            // kind 2 on any rise.
            if (kind != 0 && !p.onGround()) {
                // Vertical blocks moved since last tick.
                double vy = p.getY() - p.yo;
                if (kind == 1 && vy > 0.35) { Jets.ping(p, 1, 6, 1f); Jets.ping(p, 1, 5, 1f); }
                else if (kind == 2 && vy > 0.02) { Jets.ping(p, 1, 6, 1f); Jets.ping(p, 1, 5, 1f); }
            }
        }
        STATES.keySet().retainAll(seen);
    }

    /** Advance one player's animation state by one tick. */
    private static void track(Player p, int kind) {
        // Only a fresh state has since < 0, so the dome start and the lock sound happen once per
        // entry into the form.
        State s = STATES.computeIfAbsent(p.getId(), k -> new State());
        if (s.since < 0) {
            s.since = p.level().getGameTime(); // start of the dome closing
            // Lock sound when the player is first seen in the form.
            p.level().playLocalSound(p.getX(), p.getEyeY(), p.getZ(),
                    ModSounds.ASSEMBLER_LOCK.get(),
                    SoundSource.PLAYERS, 1f, 0.6f, false);
        }
        // Previous values are saved before updating so the renderer can interpolate between ticks.
        s.phaseO = s.phase;
        s.strideO = s.stride;
        s.airO = s.air;
        s.riseO = s.rise;
        s.leanO = s.lean;
        double dx = p.getX() - p.xo, dz = p.getZ() - p.zo;
        float dy = (float) (p.getY() - p.yo);
        float hs = (float) Math.sqrt(dx * dx + dz * dz);
        // Airborne: off the ground, not in water and not riding; the legs stop striding.
        boolean airborne = !p.onGround() && !p.isInWater() && !p.isPassenger();
        // At 0.3 blocks per tick the phase advances 0.1 per tick.
        if (!airborne) s.phase += hs / STRIDE_BLOCKS;
        // 0.2 blocks per tick gives a full stride of 1; it caps at 1.35 from 0.27 blocks per tick.
        float tgt = airborne ? 0f : Math.min(1.35f, hs / 0.2f);
        // Eases 35% of the remaining gap per tick.
        s.stride += (tgt - s.stride) * 0.35f;
        float at = airborne ? 1f : 0f;
        s.air += (at - s.air) * 0.3f;
        // For example, dy = 0.25 gives 0.5.
        float rt = Mth.clamp(dy / 0.5f, -1f, 1f); // capped at 0.5 blocks per tick
        s.rise += (rt - s.rise) * 0.3f;
        // Forward lean only while airborne, growing with horizontal speed.
        float lt = 0f;
        if (airborne) {
            if (kind == 2) {
                // Full 0.75 rad from 0.3 blocks per tick.
                lt = Mth.clamp(hs / 0.3f, 0f, 1f) * 0.75f;
                // Diving fast while looking steeply down: fold fully forward.
                if (dy < -0.25f && p.getXRot() > 55f) lt = 1.15f;
            } else {
                // Kind 1 peaks at 0.4 rad at 0.5 blocks per tick; descending cuts it to 30%.
                lt = Mth.clamp(hs / 0.5f, 0f, 1f) * 0.4f;
                if (dy < -0.1f) lt *= 0.3f;
            }
        }
        s.lean += (lt - s.lean) * 0.18f;
    }

    private HulkbusterPlayerRender() {
    }
}
