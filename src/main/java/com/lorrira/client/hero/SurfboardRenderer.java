/*
 * Draws the surfboard entity as one baked model of five boxes, built on first use and kept in a
 * static field shared by every renderer instance. Each frame, render turns the board to its
 * interpolated yaw, rolls it by how much the yaw changed since the last tick, lifts and flips it
 * into model space, and draws it with a raised light level. It then restores the pose and hands
 * off to the base renderer.
 */
package com.lorrira.client.hero;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.hero.surfer.SurfboardEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Thin board: deck, nose, tip, tail and a fin. */
public class SurfboardRenderer extends EntityRenderer<SurfboardEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/surfboard.png");
    /**
     * Null until the first render call; model() fills it once and every later frame reuses the
     * same baked part.
     */
    private static ModelPart model;

    public SurfboardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.6F;
    }

    /**
     * Box sizes are in model units of 1/16 block and are laid out on a 64x64 texture, so the
     * texOffs values must fit inside that sheet.
     */
    private static ModelPart model() {
        if (model == null) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            root.addOrReplaceChild("deck", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-5f, -1f, -12f, 10f, 1f, 24f)   // 10 x 24, 1/16 thick
                    .texOffs(0, 26).addBox(-3.5f, -1f, -17f, 7f, 1f, 5f)  // nose
                    .texOffs(24, 26).addBox(-1.5f, -1f, -20f, 3f, 1f, 3f) // tip
                    .texOffs(0, 33).addBox(-4f, -1f, 12f, 8f, 1f, 3f)     // tail
                    .texOffs(36, 26).addBox(-0.5f, 0f, 8f, 1f, 1.5f, 4f), // fin
                    PartPose.ZERO);
            model = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        }
        return model;
    }

    @Override
    public void render(SurfboardEntity e, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buf, int light) {
        pose.pushPose();
        // rotLerp interpolates across the ±180 degree wrap, so the board does not spin the long
        // way round between ticks.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partial, e.yRotO, e.getYRot())));
        // lean into turns
        float bank = (float) Mth.clamp((e.getYRot() - e.yRotO) * -1.5, -25.0, 25.0);
        // The roll uses the full yaw change since the last tick, not the partial tick: a change of
        // 10 degrees gives -15 degrees of bank, and any change beyond about 16.7 degrees is
        // clamped to ±25.
        pose.mulPose(Axis.ZP.rotationDegrees(bank));
        pose.translate(0.0F, 0.06F, 0.0F); // ride on the water, not half-sunk
        pose.scale(-1.0F, -1.0F, 1.0F);    // model → shared cube coordinate space
        // Because of the flip above, this step runs in the mirrored axes, shifting the model by
        // one model unit (1/16 block).
        pose.translate(0.0F, -0.0625F, 0.0F);
        // Math.max compares the whole packed light value, so any light whose sky part is below 15
        // is replaced by sky 15 and block 10. A colour of -1 draws the texture untinted and
        // opaque.
        model().render(pose, buf.getBuffer(RenderType.entityCutout(TEXTURE)),
                Math.max(light, 0xF000A0), OverlayTexture.NO_OVERLAY, -1);
        // The pose is popped first so the base render runs outside the board's rotation, flip and
        // offsets.
        pose.popPose();
        super.render(e, yaw, partial, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SurfboardEntity e) { return TEXTURE; }
}
