/*
 * Renders a thrown shield as its item stack, tipped almost flat and spun like a disc at 1.2 times
 * fixed-display size.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.cap.ThrownShieldEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

public class ThrownShieldRenderer extends EntityRenderer<ThrownShieldEntity> {

    private final ItemRenderer items;

    public ThrownShieldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownShieldEntity entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        // An empty stack returns early, so nothing is drawn, not even the base render.
        if (entity.item().isEmpty()) return;
        float t = entity.tickCount + partialTick;
        poseStack.pushPose();
        // Later pose-stack transforms act first on the vertices, so the item is spun about its own
        // Z axis and then tilted 80 degrees about X, turning like a nearly flat disc.
        poseStack.mulPose(Axis.XP.rotationDegrees(80.0F));
        // At 45 degrees a tick it makes one full turn every 8 ticks.
        poseStack.mulPose(Axis.ZP.rotationDegrees(t * 45.0F));
        poseStack.scale(1.2F, 1.2F, 1.2F);
        items.renderStatic(entity.item(), ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        // The pose is popped before super.render so the inherited pass is unaffected.
        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownShieldEntity entity) {
        // Uses the block atlas, where item textures drawn through the item renderer live.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
