package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.client.SuitArmorModels;
import com.lorrira.legion.IronLegionEntity;
import com.lorrira.suit.ShoulderGunState;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renders an Iron Legion suit from the armor models of its tier.
 *
 * <p>The suit leans into its horizontal motion and switches to an upright,
 * arm-raised aiming pose whenever it is firing. The chest piece also poses the
 * shoulder guns.
 */
public class LegionRenderer extends EntityRenderer<IronLegionEntity> {
    private final SuitArmorModels.Models models;
    /**
     * Smoothed lean per entity id, eased once per render call rather than once per tick.
     */
    private final Map<Integer, Float> lean = new HashMap<>();

    public LegionRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.models = SuitArmorModels.bakeAll(context.getModelSet());
        this.shadowRadius = 0.3F;
    }

    @Override
    public void render(IronLegionEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Dropping all entries bounds the map against ids of removed suits; each suit then
        // restarts from upright.
        if (lean.size() > 64) {
            lean.clear();
        }

        // The body pitches with its horizontal velocity so it flies lying out
        // instead of skating around upright.
        Vec3 v = entity.getDeltaMovement();
        float horizontal = (float) Math.sqrt(v.x * v.x + v.z * v.z);
        // Target lean: upright while firing, otherwise horizontal speed over 0.9 times 55 degrees,
        // e.g. speed 0.45 gives 27.5.
        float want = entity.isFiring()
                ? 0F
                : Mth.clamp(horizontal / 0.9F, 0F, 1F) * 55F;
        float l = lean.getOrDefault(entity.getId(), 0F);
        // Closes 12% of the gap per call: from 0 toward 55 the first step is 6.6.
        l += (want - l) * 0.12F;
        lean.put(entity.getId(), l);
        float bodyYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());

        // Arms sweep back as the suit leans into flight.
        float armBack = Mth.clamp(l / 55F, 0F, 1F);
        float guns = ShoulderGunState.progress(entity, partialTick);

        // A beaten suit alternates between red and normal tint every 3 ticks.
        int color = entity.isBeaten() && (entity.tickCount / 3) % 2 == 0
                ? 0xFFFF7070 : 0xFFFFFFFF;

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - bodyYaw));
        // Pitch the whole body about a point one block up so the legs trail
        // behind while flying.
        poseStack.translate(0D, 1D, 0D);
        poseStack.mulPose(Axis.XP.rotationDegrees(-l));
        poseStack.translate(0D, -1D, 0D);
        // Flip into model space and drop by 1.501 so the feet meet the ground.
        poseStack.scale(-1F, -1F, 1F);
        poseStack.translate(0D, -1.501D, 0D);

        SuitTier tier = entity.tier();
        // Models missing for a slot and tier are skipped.
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[i];
            HumanoidModel<LivingEntity> model = models.get(slot, tier);
            if (model == null) {
                continue;
            }
            model.young = false;
            SuitArmorModels.showOnly(model, slot);

            if (entity.isFiring()) {
                // Right arm raised along the aim pitch.
                model.rightArm.xRot = (-((float) Math.PI / 2F) + pitch * ((float) Math.PI / 180F));
                model.rightArm.yRot = -0.1F;
                model.leftArm.xRot = -0.3F;
            } else {
                // Streamlined flight: arms slide back with the lean so they
                // stop jutting forward.
                model.rightArm.xRot = armBack * 0.35F;
                model.leftArm.xRot = armBack * 0.35F;
                model.rightArm.yRot = 0F;
            }
            // Spread the arms wider the less the suit leans.
            model.rightArm.zRot = 0.18F * (1F - armBack) + 0.05F;
            // Left mirrors right: 0.23 rad when upright, 0.05 at full lean.
            model.leftArm.zRot = -0.18F * (1F - armBack) - 0.05F;

            // Compensate the head for the body's pitch so it keeps looking
            // ahead instead of at the ground.
            model.head.xRot = (pitch - l * 0.6F) * ((float) Math.PI / 180F);
            model.hat.xRot = model.head.xRot;

            if (slot == EquipmentSlot.CHEST) {
                float left = ShoulderGunState.recoil(entity, true, partialTick);
                float right = ShoulderGunState.recoil(entity, false, partialTick);
                SuitArmorModels.poseGuns(model, guns, left, right);
            }

            // Leggings use the second layer texture, as vanilla armor does.
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "textures/models/armor/" + tier.id()
                            + (slot == EquipmentSlot.LEGS ? "_layer_2.png" : "_layer_1.png"));
            VertexConsumer consumer = buffer.getBuffer(RenderType.armorCutoutNoCull(texture));
            model.renderToBuffer(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, color);
            // The models are reused for every suit this renderer draws, so each posed angle is
            // zeroed before the next slot or entity.
            model.rightArm.yRot = model.leftArm.zRot = model.rightArm.zRot = model.leftArm.xRot
                    = model.rightArm.xRot = model.head.xRot = model.hat.xRot = 0F;
            if (slot == EquipmentSlot.CHEST) {
                SuitArmorModels.poseGuns(model, 0F, 0F, 0F);
            }
        }
        poseStack.popPose();

        // Called after popPose so it draws with the unposed stack.
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(IronLegionEntity entity) {
        // Only a fixed default; render picks the texture from the tier.
        return ResourceLocation.fromNamespaceAndPath("lorrira",
                "textures/models/armor/mark_8_layer_1.png");
    }
}
