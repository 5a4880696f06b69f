/*
 * Draws a flying armor piece with the same baked humanoid armor model the player wears. render
 * resolves the tier from the carried piece and the slot from a clamped index. It fetches that
 * model, positions it with a per-slot lift, yaw and idle rock, hides all but the slot's parts, and
 * draws it with the tier's layer texture. Models are baked once in the constructor and reused for
 * every frame.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.client.SuitArmorModels;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitModuleEntity;
import com.lorrira.suit.SuitTier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** One armor piece flying on its own. Renders the part with the baked armor model for its
 *  tier and slot — the same geometry the player wears. */
public class SuitModuleRenderer extends EntityRenderer<SuitModuleEntity> {

    private final SuitArmorModels.Models models;

    public SuitModuleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Baking every tier and slot model here avoids building geometry each frame; render only
        // looks up the baked model.
        this.models = SuitArmorModels.bakeAll(ctx.getModelSet());
        this.shadowRadius = 0.2f;
    }

    @Override
    public void render(SuitModuleEntity module, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        SuitTier tier = SuitHelper.tierOf(module.piece());
        // The slot index is clamped to 0–3, so a bad synced value still picks a valid armor slot.
        EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[Math.max(0, Math.min(3, module.slotIndex()))];
        HumanoidModel<LivingEntity> model = tier == null ? null : models.get(slot, tier);
        // If there is no tier or no baked model, nothing is drawn and super.render is skipped as
        // well.
        if (model == null) return;

        // Per-slot vertical offset that brings the shown piece of the full-body model to the entity.
        float lift = switch (slot) {
            case HEAD -> -1.45f;
            case CHEST -> -1.05f;
            case LEGS -> -0.55f;
            default -> -0.15f;
        };
        pose.pushPose();
        pose.translate(0, 0.3, 0);
        pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partialTick, module.yRotO, module.getYRot())));
        // A small idle rocking.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin((module.tickCount + partialTick) * 0.2f) * 8f));
        // Flipping X and Y moves into model space, where Y points down; the 180° in the yaw above
        // offsets the X flip.
        pose.scale(-1f, -1f, 1f);
        // For HEAD this shifts by -1.501 + 1.45 = -0.051, and for FEET by -1.351, so each slot's
        // piece sits near the entity origin.
        pose.translate(0, -1.501 - lift, 0);

        // Clearing young stops the model from drawing at child proportions.
        model.young = false;
        SuitArmorModels.showOnly(model, slot);
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("lorrira",
            "textures/models/armor/" + tier.id() + (slot == EquipmentSlot.LEGS ? "_layer_2.png" : "_layer_1.png"));
        model.renderToBuffer(pose, buffer.getBuffer(RenderType.armorCutoutNoCull(texture)),
            packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
        super.render(module, yaw, partialTick, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(SuitModuleEntity module) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/mark_41_layer_1.png");
    }
}
