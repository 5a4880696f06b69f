package com.lorrira.client.deadpool;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/**
 * Client side of the Deadpool regen. Each player's animation is a start
 * game tick plus a length; everything is derived from elapsed game time.
 *
 *  - collapse: the whole body tilts over to the floor, eased in, and tilts
 *    back up near the end.
 *  - twitch: a small two-sine vibration on top while lying flat.
 *  - regrow: each limb's model scale grows from near zero to full along its
 *    own curve - legs first, then arms - with blood particles and sounds.
 *  - first person: camera rolls and pitches down, the right arm is drawn
 *    regrowing in place of the normal hand, and a red border pulses on the
 *    gui.
 *
 * All model scale changes are reset after rendering.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class DeadpoolRegen {
    private DeadpoolRegen() {}

    private record Regen(long start, int length) {}

    private static final Map<Integer, Regen> ACTIVE = new HashMap<>();
    private static boolean pushed;

    private static final float COLLAPSE = 8f, LEG_L = 12f, LEG_R = 20f, ARM_L = 34f, ARM_R = 42f, GROW = 20f;

    private static final DustParticleOptions BLOOD = new DustParticleOptions(
            new Vector3f(0.62f, 0.03f, 0.03f), 1.1f);

    public static void start(int entityId, int ticks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Keyed by entity id. Starting again replaces any running regen and restarts it from the
        // current tick.
        ACTIVE.put(entityId, new Regen(mc.level.getGameTime(), ticks));
        // initial burst of blood and a squelch at the entity
        Entity e = mc.level.getEntity(entityId);
        if (e != null) {
            for (int i = 0; i < 40; i++) {
                mc.level.addParticle(BLOOD,
                        e.getX() + (mc.level.random.nextDouble() - 0.5) * 1.2,
                        e.getY() + mc.level.random.nextDouble() * 1.4,
                        e.getZ() + (mc.level.random.nextDouble() - 0.5) * 1.2,
                        0, 0.05, 0);
            }
            mc.level.playLocalSound(e.getX(), e.getY(), e.getZ(), SoundEvents.SLIME_DEATH,
                    SoundSource.PLAYERS, 1.2f, 0.6f, false);
            if (e == mc.player) {
                // heartbeat only for the local player
                mc.level.playLocalSound(e.getX(), e.getY(), e.getZ(),
                        SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1f, 1f, false);
            }
        }
    }

    /** animation progress in ticks, or -1 if not regenerating / finished */
    private static float time(Player p, float pt) {
        Regen r = ACTIVE.get(p.getId());
        if (r == null) return -1f;
        float t = (p.level().getGameTime() - r.start) + pt;
        // Exactly t == length still counts as active, so the last frame renders.
        return t > r.length ? -1f : t;
    }

    // length of the player's current regen, or 100 ticks if there is none
    private static float length(Player p) {
        Regen r = ACTIVE.get(p.getId());
        return r == null ? 100f : r.length;
    }

    /** 0..1: ease-in the collapse, hold, tilt back up before the end */
    private static float tilt(float t, float len) {
        if (t < COLLAPSE) {
            float k = t / COLLAPSE;
            return k * k;
        }
        // With len 100, the body eases down over ticks 0-8 (t = 4 gives 0.25). It holds flat until
        // tick 78, rises back by tick 94, and stays upright for the last 6 ticks.
        float rise = len - 22f;
        if (t > rise) {
            return 1f - Mth.clamp((t - rise) / 16f, 0f, 1f);
        }
        return 1f;
    }

    /** each limb's own regrow curve - eased scale-up, a small overshoot, settles */
    private static float limb(float t, float from) {
        float k = (t - from) / GROW;
        if (k <= 0f) return 0f;
        if (k >= 1f) return 1f;
        float eased = k * k * (3f - 2f * k);
        // small overshoot for a "pop" instead of a perfectly mechanical ease
        return Math.min(1.08f, eased * 1.08f) - Math.max(0f, k - 0.85f) * 0.53f;
    }

    private static void scale(ModelPart part, float g) {
        // Never a true zero scale. A limb that has not started is kept as a 0.001 sliver.
        part.yScale = Math.max(0.001f, g);
        // width starts at 65% while growing; a not-yet-started limb is
        // squashed to a near-zero sliver instead of zero.
        float w = g <= 0f ? 0.001f : 0.65f + 0.35f * Mth.clamp(g, 0f, 1f);
        part.xScale = w;
        part.zScale = w;
    }

    /**
     * The renderer's model is shared by every player it draws, so any scale left here would leak
     * into the next player rendered.
     */
    private static void reset(PlayerModel<?> m) {
        for (ModelPart part : new ModelPart[]{
                m.rightArm, m.leftArm, m.rightLeg, m.leftLeg,
                m.rightSleeve, m.leftSleeve, m.rightPants, m.leftPants}) {
            part.zScale = 1f;
            part.yScale = 1f;
            part.xScale = 1f;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        float pt = event.getPartialTick();
        float t = time(p, pt);
        if (t < 0f) return;

        PlayerModel<AbstractClientPlayer> m = event.getRenderer().getModel();

        float down = tilt(t, length(p));
        // The twitch only applies while the body is at least 90% down.
        float twitch = down > 0.9f ? Mth.sin(t * 2.3f) * Mth.sin(t * 0.7f) * 0.04f : 0f;

        scale(m.leftLeg, limb(t, LEG_L));
        scale(m.rightLeg, limb(t, LEG_R));
        scale(m.leftArm, limb(t, ARM_L));
        scale(m.rightArm, limb(t, ARM_R));
        scale(m.leftPants, limb(t, LEG_L));
        scale(m.rightPants, limb(t, LEG_R));
        scale(m.leftSleeve, limb(t, ARM_L));
        scale(m.rightSleeve, limb(t, ARM_R));

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Post pops only when this flag says Pre pushed, keeping push and pop balanced. A single
        // static flag assumes each Pre is followed by its own Post before the next Pre.
        pushed = true;
        // Undo the body yaw, tilt about X, then reapply the yaw, so the fall follows the body's
        // own facing instead of a fixed world axis.
        float yaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        pose.translate(0, 0.18f * down, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        // 57 is roughly degrees per radian. The 0.04 twitch peak adds at most about 2.3 degrees.
        pose.mulPose(Axis.XP.rotationDegrees(-90f * down + twitch * 57f));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        if (!pushed) return;
        event.getPoseStack().popPose();
        pushed = false;
        reset(event.getRenderer().getModel());
    }

    /** expires finished entries; limb blood-drip and sounds during regrow */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            ACTIVE.clear();
            return;
        }
        // Entries outlive their length by 2 ticks. Rendering already stops at length because
        // time() returns -1 past it.
        ACTIVE.entrySet().removeIf(e -> mc.level.getGameTime() - e.getValue().start > e.getValue().length + 2);
        for (var entry : ACTIVE.entrySet()) {
            if (!(mc.level.getEntity(entry.getKey()) instanceof Player p)) continue;
            // Game time is whole ticks here, so t is integral. The exact k == 0f and t == len - 22
            // tests below each fire once per regen.
            float t = (float) (mc.level.getGameTime() - entry.getValue().start);

            // drip blood at each limb's stump while that limb is growing
            float yaw = p.yBodyRot * Mth.DEG_TO_RAD;
            Vec3 side = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
            Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            float[] starts = {LEG_L, LEG_R, ARM_L, ARM_R};
            for (int i = 0; i < 4; i++) {
                float k = t - starts[i];
                // Each growing limb drips on about half the ticks.
                if (k >= 0f && k < GROW && mc.level.random.nextInt(2) == 0) {
                    boolean leg = i < 2;
                    // Indices 0 and 2 (LEG_L, ARM_L) sit on the +0.30 side, and 1 and 3 on the
                    // other side.
                    double s = (i % 2 == 0) ? 0.30 : -0.30;
                    Vec3 at = p.position().add(side.scale(s))
                            .add(fwd.scale(leg ? -0.4 : -1.2))
                            .add(0, 0.25, 0);
                    mc.level.addParticle(BLOOD, at.x, at.y, at.z, 0, 0.03, 0);
                }
                if (k == 0f) {
                    mc.level.playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.SLIME_SQUISH_SMALL,
                            SoundSource.PLAYERS, 1f, 0.7f, false);
                }
            }
            // equip sound on the tick the body starts getting back up
            if (t == length(p) - 22f) {
                mc.level.playLocalSound(p.getX(), p.getY(), p.getZ(),
                        SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1f, 0.8f, false);
            }
        }
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.getCameraType() != CameraType.FIRST_PERSON) return;
        float t = time(mc.player, (float) event.getPartialTick());
        if (t < 0f) return;
        float down = tilt(t, length(mc.player));
        // Roll adds up to 28 degrees, and pitch blends toward 72 by the same tilt amount.
        event.setRoll(event.getRoll() + 28f * down);
        event.setPitch(Mth.lerp(down, event.getPitch(), 72f));
    }

    /** draw the regrowing right arm by hand while the normal hand is hidden */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        float pt = event.getPartialTick();
        float t = time(player, pt);
        if (t < 0f) return;
        // Both hands are cancelled for the whole regen. Only the main hand then draws the
        // regrowing arm.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        float len = length(player);
        // Fades in over 6 ticks starting 2 ticks before ARM_R, and out over 6 ticks ending at len
        // - 18. With len 100, that is visible from tick 40, fully shown 46-76, and gone by 82.
        float show = Mth.clamp((t - ARM_R + 2f) / 6f, 0f, 1f) * Mth.clamp((len - 18f - t) / 6f, 0f, 1f);
        if (show <= 0.01f) return;
        var renderer = mc.getEntityRenderDispatcher().getRenderer(player);
        if (!(renderer instanceof PlayerRenderer pr)) return;
        PlayerModel<AbstractClientPlayer> m = pr.getModel();
        float g = limb(t, ARM_R);
        scale(m.rightArm, g);
        scale(m.rightSleeve, g);

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        float flex = Mth.sin(t * 0.9f) * 6f * Mth.clamp(g, 0f, 1f);
        pose.translate(0.42f, -0.95f + 0.55f * show, -0.62f);
        pose.mulPose(Axis.XP.rotationDegrees(-25f));
        pose.mulPose(Axis.YP.rotationDegrees(-20f + flex));
        pose.mulPose(Axis.ZP.rotationDegrees(160f));
        pr.renderRightHand(pose, event.getMultiBufferSource(), event.getPackedLight(), (AbstractClientPlayer) player);
        pose.popPose();
        // The arm scale must be reset here too, because the same model renders this player in the
        // world.
        reset(m);
    }

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerBelowAll(
                ResourceLocation.fromNamespaceAndPath("lorrira", "deadpool_regen"),
                DeadpoolRegen::renderOverlay);
    }

    /** pulsing blood-red screen border that fades out over the regen. */
    private static void renderOverlay(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        float t = time(mc.player, delta.getGameTimeDeltaPartialTick(false));
        if (t < 0f) return;
        float len = length(mc.player);
        // Fades linearly over the regen. For example, t = 50 of 100 gives 0.5.
        float k = Mth.clamp(1f - t / len, 0f, 1f);
        // Negative sine halves are clamped, so the beat rests at 0.75 and pulses up to 1.
        float beat = 0.75f + 0.25f * Math.max(0f, Mth.sin(t * 0.55f));
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The border is one fifth of the larger dimension, drawn in 4-pixel bands whose alpha
        // falls toward the inside. For example, a width of 480 gives 96 pixels, which is 24 bands.
        int edge = Math.max(w, h) / 5;
        for (int i = 0; i < edge; i += 4) {
            int a = (int) (170f * k * beat * (1f - (float) i / edge));
            // Alpha goes in the top byte. a is at most 170, so it fits.
            int c = (a << 24) | 0x6a0006;
            g.fill(0, i, w, i + 4, c);
            g.fill(0, h - i - 4, w, h - i, c);
            g.fill(i, 0, i + 4, h, c);
            g.fill(w - i - 4, 0, w - i, h, c);
        }
    }
}
