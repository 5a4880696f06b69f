/*
 * Replaces how Groot's player is drawn, both in third person and for the first-person arm. Both
 * event handlers cancel the normal rendering only when Groot.isGroot matches. They share one
 * lazily baked GrootModel, setting its animation state before each use. The third-person handler
 * rebuilds the usual living-entity pose transform by hand, then animates and draws the model with
 * GrootRenderer's texture.
 */
package com.lorrira.client.groot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.groot.Groot;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Renders Groot's <b>player</b> body as the custom stout model (and swaps his first-person arms).
 * Cancels the vanilla render for the Groot player only, so other players are unaffected.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class GrootPlayerRender {

    /**
     * Shared by both handlers. Each handler resets the fields it relies on before drawing, since
     * the other may have changed them.
     */
    private static GrootModel<Player> model;

    /** Lazily build & cache the Groot rig used for player rendering. */
    private static GrootModel<Player> model() {
        if (model == null) {
            model = GrootModel.bake();
        }
        return model;
    }

    /** Draws the stout body on Groot's player (third person). */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // The low priority lets other handlers run first. A render they have already cancelled is
        // left alone.
        if (event.isCanceled() || !Groot.isGroot(player)) {
            return;
        }
        event.setCanceled(true);
        float partialTick = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        GrootModel<Player> model = model();

        pose.pushPose();
        // Each angle is interpolated between last tick and this tick so motion stays smooth
        // between ticks.
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        // Honour the player's scale and flip upright (same transform LivingEntityRenderer applies).
        float scale = player.getScale();
        pose.scale(scale, scale, scale);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        pose.scale(-1.0F, -1.0F, 1.0F);
        // The flip turns the model's downward-positive Y upright. The translate shifts it down by
        // about 1.5 blocks so the feet rest at the entity's position.
        pose.translate(0.0F, -1.501F, 0.0F);

        model.attackTime = player.getAttackAnim(partialTick);
        model.crouching = player.isCrouching();
        model.riding = player.isPassenger();
        model.young = false;
        float limbPos = player.walkAnimation.position(partialTick);
        // Limb speed is capped at 1 so fast movement does not over-swing the legs.
        float limbSpeed = Math.min(1.0F, player.walkAnimation.speed(partialTick));
        model.prepareMobModel(player, limbPos, limbSpeed, partialTick);
        model.setupAnim(player, limbPos, limbSpeed, player.tickCount + partialTick,
                headYaw - bodyYaw, pitch);

        VertexConsumer consumer = event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(GrootRenderer.TEXTURE));
        model.renderToBuffer(pose, consumer, event.getPackedLight(),
                LivingEntityRenderer.getOverlayCoords(player, 0.0F), 0xFFFFFFFF);
        pose.popPose();
    }

    /** Draws Groot's stout arm in first person. */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        Player player = event.getPlayer();
        if (!Groot.isGroot(player)) {
            return;
        }
        event.setCanceled(true);
        GrootModel<Player> model = model();
        model.attackTime = 0.0F;
        model.crouching = false;
        model.swimAmount = 0.0F;
        // Zero arguments give a neutral pose. The arm still keeps the small outward zRot that
        // setupAnim adds.
        model.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        ModelPart arm = event.getArm() == HumanoidArm.RIGHT
                ? model.rightArm : model.leftArm;
        // The first-person arm rests straight, without any pitch from setupAnim.
        arm.xRot = 0.0F;
        arm.render(event.getPoseStack(),
                event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(GrootRenderer.TEXTURE)),
                event.getPackedLight(), OverlayTexture.NO_OVERLAY);
    }

    private GrootPlayerRender() {
    }
}
