/*
 * Renders a thrown hammer by drawing its item stack in the FIXED display context, posed by the
 * entity's state number. State 1 gets a still pose, lifted and flipped upside down, while every
 * other state faces the flight direction and tumbles, faster and backwards in state 2.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.thor.ThrownMjolnirEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class ThrownMjolnirRenderer extends EntityRenderer<ThrownMjolnirEntity> {

    private final ItemRenderer items;

    public ThrownMjolnirRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownMjolnirEntity entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        // With an empty stack the method returns early, so nothing is drawn and the base render is
        // skipped too.
        if (entity.item().isEmpty()) return;
        // Ticks alive plus the frame fraction, so the spin stays smooth between ticks.
        float t = entity.tickCount + partialTick;
        poseStack.pushPose();
        if (entity.state() == 1) {
            poseStack.translate(0, 0.35, 0);
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        } else {
            Vec3 v = entity.getDeltaMovement();
            // Gives the yaw in degrees from horizontal velocity only: motion along +Z gives 0 and
            // motion along +X gives 90.
            float s = (float) (Mth.atan2(v.x, v.z) * Mth.RAD_TO_DEG);
            poseStack.mulPose(Axis.YP.rotationDegrees(s));
            // At t = 10, state 2 gives -500 degrees and other states give 400, so it spins the
            // other way and faster.
            float spin = (entity.state() == 2) ? -t * 50.0F : t * 40.0F;
            poseStack.mulPose(Axis.XP.rotationDegrees(spin));
        }
        items.renderStatic(entity.item(), ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        // The pose is popped before super.render so the inherited pass sees the untouched pose.
        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownMjolnirEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
