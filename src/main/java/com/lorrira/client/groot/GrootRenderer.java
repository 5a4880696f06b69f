/*
 * Renders Groot mob entities with the shared GrootModel and bark texture. The scale hook sizes the
 * model and shadow by growth stage and lowers him when sitting.
 */
package com.lorrira.client.groot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.groot.GrootEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders a {@link GrootEntity} with the stout Groot {@link GrootModel} + his bark texture. */
public class GrootRenderer extends MobRenderer<GrootEntity, GrootModel<GrootEntity>> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/groot.png");

    public GrootRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, GrootModel.bake(), 0.5f);
    }

    @Override
    protected void scale(GrootEntity entity, PoseStack pose, float partialTick) {
        // Stage 0 is 0.62, stage 1 is 0.82, and any other stage value uses the adult 1.42.
        float s = switch (entity.stage()) {
            case 0 -> 0.62F;
            case 1 -> 0.82F;
            default -> 1.42F; // adult
        };
        pose.scale(s, s, s);
        // For example, stage 0 gives a radius of about 0.35, and an adult gives about 0.58.
        this.shadowRadius = 0.18F + 0.28F * s;
        if (entity.isInSittingPose()) {
            // At this point the pose is already flipped, so positive Y moves down. The shift is
            // applied after scaling, so it equals 0.62 times s in blocks.
            pose.translate(0.0F, 0.62F, 0.0F); // lower him onto the ground
        }
    }

    @Override
    public ResourceLocation getTextureLocation(GrootEntity entity) {
        return TEXTURE;
    }
}
