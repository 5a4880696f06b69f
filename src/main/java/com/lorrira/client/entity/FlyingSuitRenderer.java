package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.client.SuitArmorModels;
import com.lorrira.suit.FlyingSuitEntity;
import com.lorrira.suit.SuitHelper;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Renders a flying suit as its remaining armor pieces on humanoid armor models.
 *
 * <p>The suit leans forward with horizontal speed, and its arms drift back as the lean grows.
 * The pitch happens about the body centre.
 */
public class FlyingSuitRenderer extends EntityRenderer<FlyingSuitEntity> {

    private final SuitArmorModels.Models models;
    /**
     * Kept on the renderer, not the entity: per flying suit, its render-smoothed horizontal-flight
     * lean (degrees forward of vertical) and the suit tick time it was advanced to.
     */
    private final java.util.Map<FlyingSuitEntity, float[]> leans = new java.util.WeakHashMap<>();

    public FlyingSuitRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.models = SuitArmorModels.bakeAll(ctx.getModelSet());
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(FlyingSuitEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        net.minecraft.world.phys.Vec3 mv = entity.getDeltaMovement();
        float hs = (float) Math.sqrt(mv.x * mv.x + mv.z * mv.z);
        // Horizontal speed maps to lean. At 0.6 blocks/tick the target is 0.5 × 65 = 32.5°; at 1.2
        // or faster it caps at 65°.
        float targetLean = net.minecraft.util.Mth.clamp(hs / 1.2f, 0f, 1f) * 65.0f;
        // Each tick closes 15% of the gap. From 0 toward 65°, the first tick moves 9.75°.
        float now = entity.tickCount + partialTick;
        float[] st = leans.computeIfAbsent(entity, e -> new float[] {0f, now});
        float lean = st[0];
        lean += (targetLean - lean) * (1f - (float) Math.pow(0.85, Math.max(0f, now - st[1]))); // smoothed so the lean doesn't snap
        st[0] = lean;
        st[1] = now;

        float rawYaw = net.minecraft.util.Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        // 0 when upright, 1 at full 65° lean.
        float armSwing = net.minecraft.util.Mth.clamp(lean / 65.0f, 0f, 1f);

        pose.pushPose();
        // 180 − yaw turns the model's front to the entity's heading.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - rawYaw));
        // Fighter lean about the body centre.
        pose.translate(0, 1.0, 0);
        // Done between the ±1.0 translations, so the pitch pivots one block above the feet rather
        // than at them.
        pose.mulPose(Axis.XP.rotationDegrees(-lean));
        pose.translate(0, -1.0, 0);
        // Flips into the model's y-down space; the X flip keeps left and right the right way
        // round.
        pose.scale(-1.0f, -1.0f, 1.0f);
        // Shift the model down onto the entity's position.
        pose.translate(0, -1.501, 0);

        // Index i must match between piece(i) and ARMOR_SLOTS[i].
        for (int i = 0; i < 4; i++) {
            ItemStack piece = entity.piece(i);
            var tier = SuitHelper.tierOf(piece);
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[i];
            // A null tier skips the piece, so tier.id() below is only reached when it is non-null.
            HumanoidModel<LivingEntity> mdl = tier == null ? null : models.get(slot, tier);
            if (mdl == null) {
                // no model for this piece — draw nothing
                continue;
            }
            mdl.young = false;
            // One model per slot and tier; hiding the other parts keeps each piece from drawing
            // the whole body.
            SuitArmorModels.showOnly(mdl, slot);
            // Fighter flight-pose: arms drift back as speed builds.
            mdl.rightArm.xRot = armSwing * 0.35f;
            mdl.leftArm.xRot = armSwing * 0.35f;
            // Arms splay 0.23 rad when upright, narrowing to 0.05 rad at full lean.
            mdl.rightArm.zRot = 0.05f + 0.18f * (1f - armSwing);
            mdl.leftArm.zRot = -0.05f - 0.18f * (1f - armSwing);
            // Head pitches back by 60% of the lean, in radians. At 65° that is about −0.68 rad.
            mdl.head.xRot = -lean * (float) (Math.PI / 180.0) * 0.6f;
            mdl.hat.xRot = mdl.head.xRot;
            ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("lorrira",
                    "textures/models/armor/" + tier.id() + (slot == EquipmentSlot.LEGS ? "_layer_2.png" : "_layer_1.png"));
            VertexConsumer vc = buffers.getBuffer(RenderType.armorCutoutNoCull(tex));
            mdl.renderToBuffer(pose, vc, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            // Restore the shared model's base pose, since the model instances are reused.
            mdl.rightArm.zRot = mdl.rightArm.xRot = 0;
            mdl.leftArm.zRot = mdl.leftArm.xRot = 0;
            mdl.head.xRot = mdl.hat.xRot = 0;
        }

        pose.popPose();
        // Called after popPose, so the name tag is not pitched with the lean.
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(FlyingSuitEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/mark_7_layer_1.png");
    }
}
