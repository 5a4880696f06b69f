/*
 * Defines a stubby humanoid mesh on a 64x64 texture and adds Groot-specific poses on top of the
 * standard humanoid animation. The createLayer method builds the parts under the names
 * HumanoidModel looks up, and bake turns that layer into a usable model. Each frame, setupAnim
 * first runs the standard humanoid animation. It then spreads the arms and, for a GrootEntity,
 * overlays dancing and then sitting angles. Because sitting is applied last, it overrides the
 * dance's leg angles and arm pitch when both are active.
 */
package com.lorrira.client.groot;

import com.lorrira.groot.GrootEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Humanoid base with chunky short proportions and small twig sprouts, plus dancing and sitting poses
 * for {@link GrootEntity}.
 */
public class GrootModel<T extends LivingEntity> extends HumanoidModel<T> {

    public GrootModel(ModelPart root) {
        super(root);
    }

    /**
     * Bakes a fresh model from the layer definition without any registered model layer.
     */
    public static <T extends LivingEntity> GrootModel<T> bake() {
        return new GrootModel<>(createLayer().bakeRoot());
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        int tw = 64, th = 64;

        // Big head + small twig sprouts.
        r.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5F, -9.0F, -3.5F, 7.0F, 9.0F, 7.0F)
                        .texOffs(28, 0).addBox(-1.0F, -12.0F, -1.0F, 1.0F, 3.0F, 1.0F)
                        .texOffs(28, 0).addBox(1.5F, -11.0F, 0.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(28, 0).addBox(-3.0F, -10.5F, -0.5F, 1.0F, 2.0F, 1.0F)
                        .texOffs(28, 0).addBox(2.5F, -6.0F, -1.0F, 2.0F, 1.0F, 1.0F),
                PartPose.ZERO);

        // Left empty, because HumanoidModel still expects a part named "hat".
        r.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Chunky body.
        r.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(16, 16).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 12.0F, 4.0F)
                        .texOffs(36, 16).addBox(-4.0F, 0.5F, -2.5F, 8.0F, 5.0F, 5.0F),
                PartPose.ZERO);

        // Longish arms with twig fingertips + short stumpy legs.
        r.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 15.0F, 3.0F)
                        .texOffs(28, 4).addBox(-2.0F, 12.5F, -1.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(28, 4).addBox(0.0F, 13.0F, 0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(-5.5F, 2.0F, 0.0F));
        // Mirrored so the left arm reuses the right-arm texture layout flipped. The left leg does
        // the same.
        r.addOrReplaceChild("left_arm", CubeListBuilder.create().mirror()
                        .texOffs(12, 32).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 15.0F, 3.0F)
                        .texOffs(28, 4).addBox(1.0F, 12.5F, -1.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(28, 4).addBox(-1.0F, 13.0F, 0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(5.5F, 2.0F, 0.0F));
        r.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(24, 32).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                PartPose.offset(-1.6F, 12.0F, 0.0F));
        r.addOrReplaceChild("left_leg", CubeListBuilder.create().mirror()
                        .texOffs(36, 32).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                PartPose.offset(1.6F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, tw, th);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Spread the arms slightly outward.
        this.rightArm.zRot += 0.06F;
        // These are added on top of the angles the humanoid animation just set, so the spread
        // applies in every pose except during a dance, which replaces zRot.
        this.leftArm.zRot -= 0.06F;

        // Reset the sway angles every frame, since the model is reused.
        this.body.zRot = 0.0F;
        this.head.zRot = 0.0F;

        // Dancing: body + head + arms sway together.
        if (entity instanceof GrootEntity ge) {
            if (ge.isDancing()) {
                // At 0.55 radians per tick, one sway cycle lasts about 11.4 ticks. The arms swing
                // at twice that rate.
                float w = ageInTicks * 0.55F;
                this.body.zRot = Mth.sin(w) * 0.22F;
                this.head.zRot = Mth.sin(w + 0.6F) * 0.30F;
                this.head.y = -Mth.abs(Mth.sin(w)) * 1.0F; // little bounce
                // Around -2.5 radians the arms are raised overhead, and the two arms swing in
                // opposite directions.
                this.rightArm.xRot = -2.5F + Mth.sin(w * 2F) * 0.4F;
                this.leftArm.xRot = -2.5F - Mth.sin(w * 2F) * 0.4F;
                this.rightArm.zRot = 0.3F;
                this.leftArm.zRot = -0.3F;
                // The legs step in opposite phase in time with the body sway.
                this.rightLeg.xRot = Mth.sin(w) * 0.35F;
                this.leftLeg.xRot = -Mth.sin(w) * 0.35F;
            }
            // Sitting: tuck the legs forward and drop the arms.
            if (ge.isInSittingPose()) {
                // The yRot values splay the tucked legs slightly outward in mirrored directions.
                this.rightLeg.xRot = -1.45F; this.rightLeg.yRot = 0.25F;
                this.leftLeg.xRot = -1.45F; this.leftLeg.yRot = -0.25F;
                this.rightArm.xRot = -0.5F; this.leftArm.xRot = -0.5F;
            }
        }
    }
}
