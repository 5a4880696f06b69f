package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.gun.BulletEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Bullets draw nothing; the arrow texture is only returned to satisfy the renderer contract.
 */
public class BulletRenderer extends EntityRenderer<BulletEntity> {

    /**
     * Only handed back through getTextureLocation; render never binds it.
     */
    private static final ResourceLocation UNUSED =
            ResourceLocation.withDefaultNamespace("textures/entity/arrow.png");

    public BulletRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * super.render is not called either, so nothing at all is drawn for a bullet, not even a name
     * tag.
     */
    @Override
    public void render(BulletEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // No model for the bullet — intentionally empty.
    }

    @Override
    public ResourceLocation getTextureLocation(BulletEntity entity) {
        return UNUSED;
    }
}
