// Stand-in for Minecraft's HumanoidModel (not the real game): head, body, arms and legs posed by a simple walk, look and arm-pose animation.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.loading.StandInMixins;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final StandInMixins.Hook SETUP_ANIM = StandInMixins.hook(HumanoidModel.class, "setupAnim",
            "(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V");
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;

    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_CHARGE, CROSSBOW_HOLD, SPYGLASS, TOOT_HORN, BRUSH }

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::entityCutoutNoCull);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8, grow),
                PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4, -8, -4, 8, 8, 8, grow.extend(0.5F)),
                PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4, grow),
                PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3, -2, -2, 4, 12, 4, grow),
                PartPose.offset(-5, 2 + yOffset, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1, -2, -2, 4, 12, 4, grow),
                PartPose.offset(5, 2 + yOffset, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4, grow),
                PartPose.offset(-1.9F, 12 + yOffset, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2, 0, -2, 4, 12, 4, grow),
                PartPose.offset(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    protected ModelPart getArm(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // young is ignored when drawing in this stub; Minecraft's humanoid model shrinks the body
        // and enlarges the head of a young entity.
        for (ModelPart part : headParts()) part.render(poseStack, buffer, packedLight, packedOverlay, color);
        for (ModelPart part : bodyParts()) part.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        if (SETUP_ANIM.head(this, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch).isCancelled()) {
            return;
        }
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        body.yRot = 0.0F;
        body.xRot = 0.0F;
        rightArm.setPos(-5.0F, 2.0F, 0.0F);
        leftArm.setPos(5.0F, 2.0F, 0.0F);
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = Mth.cos(swing + Mth.PI) * limbSwingAmount;
        leftArm.xRot = Mth.cos(swing) * limbSwingAmount;
        rightArm.yRot = 0.0F;
        leftArm.yRot = 0.0F;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(swing + Mth.PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = 0.0F;
        leftLeg.yRot = 0.0F;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;
        if (riding) {
            rightArm.xRot -= Mth.PI / 5.0F;
            leftArm.xRot -= Mth.PI / 5.0F;
            rightLeg.xRot = -1.4137F;
            rightLeg.yRot = Mth.PI / 10.0F;
            leftLeg.xRot = -1.4137F;
            leftLeg.yRot = -Mth.PI / 10.0F;
        }
        poseArm(rightArm, rightArmPose, 1.0F);
        poseArm(leftArm, leftArmPose, -1.0F);
        // This swing always moves the right arm and sets only its rotations, unlike Minecraft,
        // which picks the entity's attacking arm, shifts that arm's position and bends it further
        // with the head's pitch.
        if (attackTime > 0.0F) {
            float swingArc = Mth.sin(Mth.sqrt(attackTime) * Mth.TWO_PI) * 0.2F;
            body.yRot = swingArc;
            rightArm.xRot -= Mth.sin(attackTime * Mth.PI) * 1.2F;
            rightArm.yRot += swingArc;
        }
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z = 4.0F;
            leftLeg.z = 4.0F;
            rightLeg.y = 12.2F;
            leftLeg.y = 12.2F;
            head.y = 4.2F;
            body.y = 3.2F;
            leftArm.y = 5.2F;
            rightArm.y = 5.2F;
        } else {
            body.y = 0.0F;
            rightLeg.z = 0.0F;
            leftLeg.z = 0.0F;
            rightLeg.y = 12.0F;
            leftLeg.y = 12.0F;
            head.y = 0.0F;
        }
        hat.copyFrom(head);
        SETUP_ANIM.tail(this, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /** Raises an arm for what it holds; side is 1 for the right arm and -1 for the left. */
    private void poseArm(ModelPart arm, ArmPose pose, float side) {
        switch (pose) {
            case ITEM -> arm.xRot = arm.xRot * 0.5F - Mth.PI / 10.0F;
            case BLOCK -> {
                arm.xRot = arm.xRot * 0.5F - 0.9424779F;
                arm.yRot = -side * Mth.PI / 6.0F;
            }
            // Each arm is posed only from its own pose in this stub; in Minecraft a bow raises
            // both arms, the crossbow poses use separate crossbow helpers, and the spyglass gets
            // its own clamped angle.
            case BOW_AND_ARROW, CROSSBOW_HOLD, CROSSBOW_CHARGE, SPYGLASS -> {
                arm.xRot = head.xRot - Mth.HALF_PI;
                arm.yRot = head.yRot - side * 0.1F;
            }
            case THROW_SPEAR -> arm.xRot = arm.xRot * 0.5F - Mth.PI;
            case TOOT_HORN -> {
                arm.xRot = Mth.clamp(head.xRot, -1.2F, 1.2F) - 1.4835298F;
                arm.yRot = head.yRot - side * Mth.PI / 6.0F;
            }
            case BRUSH -> arm.xRot = arm.xRot * 0.5F - Mth.PI / 5.0F;
            default -> {
            }
        }
    }

    @Override
    public void copyPropertiesTo(EntityModel<T> other) {
        super.copyPropertiesTo(other);
        if (other instanceof HumanoidModel<T> humanoid) {
            humanoid.leftArmPose = leftArmPose;
            humanoid.rightArmPose = rightArmPose;
            humanoid.crouching = crouching;
            humanoid.head.copyFrom(head);
            humanoid.hat.copyFrom(hat);
            humanoid.body.copyFrom(body);
            humanoid.rightArm.copyFrom(rightArm);
            humanoid.leftArm.copyFrom(leftArm);
            humanoid.rightLeg.copyFrom(rightLeg);
            humanoid.leftLeg.copyFrom(leftLeg);
        }
    }

    public void setAllVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }
}
