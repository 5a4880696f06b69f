/*
 * Draws the surveillance drone. The constructor builds a body and two wing parts once, bakes them
 * on a 32x32 texture and keeps handles to both wings. Each render call bobs, turns, tilts, flips
 * and scales the pose, then sets the wing angles. It then draws the same baked model twice, first
 * with the base texture and then with the eye texture. The wing angles live on the shared model
 * parts, so they must be set before both draws in the same frame.
 */
package com.lorrira.client.bat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.bat.SurveillanceDroneEntity;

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

/** A small hovering drone with flapping wings and a glowing eye layer. */
public class DroneRenderer extends EntityRenderer<SurveillanceDroneEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/surveillance_drone.png");
    private static final ResourceLocation EYE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/surveillance_drone_eye.png");

    private final ModelPart root;
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public DroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.getRoot();
        part.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.5f, -1f, -3f, 3, 2, 6)      // 6-unit shell
                .texOffs(0, 8).addBox(-1f, -1.5f, -3.5f, 2, 1, 2)    // bevelled nose
                .texOffs(18, 0).addBox(-0.5f, -2f, 1f, 1, 1, 2),     // rear mount boss
                PartPose.ZERO);
        // Each wing is pivoted at the hull edge, x = ±1.5, so a change to zRot swings the wing
        // about the side of the body.
        part.addOrReplaceChild("left_wing", CubeListBuilder.create()
                .texOffs(0, 12).addBox(0f, -0.25f, -2f, 7, 0.5f, 5),
                PartPose.offset(1.5f, 0f, 0f));
        part.addOrReplaceChild("right_wing", CubeListBuilder.create()
                .mirror().texOffs(0, 12).addBox(-7f, -0.25f, -2f, 7, 0.5f, 5),
                PartPose.offset(-1.5f, 0f, 0f));
        // The 32x32 size must cover every texOffs above; the wing strip starts at (0, 12).
        root = LayerDefinition.create(mesh, 32, 32).bakeRoot();
        leftWing = root.getChild("left_wing");
        rightWing = root.getChild("right_wing");
        this.shadowRadius = 0.15f;
    }

    @Override
    public void render(SurveillanceDroneEntity drone, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float tick = drone.tickCount + partial;
        pose.pushPose();
        // The bob adds ±0.03 around a 0.15 lift and repeats every 2π/0.25 ≈ 25 ticks.
        pose.translate(0f, 0.15f + Mth.sin(tick * 0.25f) * 0.03f, 0f);   // hover bob
        pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partial, drone.yRotO, drone.getYRot())));
        // Only 40% of the pitch is applied, so an entity pitched 30° tilts the model 12°.
        pose.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partial, drone.xRotO, drone.getXRot()) * 0.4f));
        // Mirroring X and Y turns model space, where Y points down, upright.
        pose.scale(-1f, -1f, 1f);
        pose.scale(1.25f, 1.25f, 1.25f);
        // The wings flap every 2π/2.6 ≈ 2.4 ticks. The left wing's zRot swings between -0.5 and
        // 0.2 rad, and the right wing mirrors it.
        float beat = Mth.sin(tick * 2.6f) * 0.35f;
        leftWing.zRot = -0.15f + beat;
        rightWing.zRot = 0.15f - beat;

        root.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                light, OverlayTexture.NO_OVERLAY);
        // the eye layer renders full-bright
        root.render(pose, buffers.getBuffer(RenderType.eyes(EYE)),
                light, OverlayTexture.NO_OVERLAY);
        // The pose is popped before the base call, so the bob, turn and scale do not reach what
        // the base renderer draws.
        pose.popPose();
        super.render(drone, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SurveillanceDroneEntity drone) {
        return TEXTURE;
    }
}
