package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Draws the suit's armor pieces resting on the assembler stand or in flight
 *  between the stand and the other end of the transfer. Nothing is drawn while
 *  the block entity holds no suit or the suit is out. Interpolation is computed
 *  per piece from {@link SuitAssemblerBlockEntity#mode}. */
public class SuitAssemblerRenderer implements BlockEntityRenderer<SuitAssemblerBlockEntity> {
    /** Rest height of a piece above the block's bottom. */
    private static final double STAND_Y = 0.1875;
    /** Stand offset toward the block's front from the block centre. */
    private static final double STAND_FORWARD = 0.0625;

    /**
     * Baked once when the renderer is created and reused for every assembler and every frame.
     */
    private final SuitArmorModels.Models models;

    public SuitAssemblerRenderer(BlockEntityRendererProvider.Context ctx) {
        this.models = SuitArmorModels.bakeAll(ctx.getModelSet());
    }

    @Override
    public void render(SuitAssemblerBlockEntity be, float pt, PoseStack ps, MultiBufferSource buffers,
                       int light, int overlay) {
        Level level = be.getLevel();
        // Nothing is drawn without a level, without a suit, or while legionOut() holds.
        if (level == null || !be.hasSuit() || be.legionOut()) return;
        BlockPos pos = be.getBlockPos();

        // Rest position, block-local, shifted slightly toward the block's front.
        Direction face = be.facing();
        Vec3 stand = new Vec3(0.5 + face.getStepX() * STAND_FORWARD,
            STAND_Y,
            0.5 + face.getStepZ() * STAND_FORWARD);
        // The resting yaw follows the block's facing, so pieces on the stand face the block's
        // front.
        float standYaw = face.toYRot();

        // Ticks since animStart, plus the partial tick so motion stays smooth between game ticks.
        float t = (level.getGameTime() - be.animStart()) + pt;
        // Lit from the cell above the block rather than from the passed-in light, so pieces get
        // the light of the space they rest in.
        int packed = LevelRenderer.getLightColor(level, pos.above());

        // Mode 2 resolves the *live* target — mid-flight corrections.
        Vec3 target = be.from();
        float targetYaw = be.fromYaw();
        if (be.mode() == 2) {
            Entity tgt = level.getEntity(be.targetId());
            if (tgt != null) {
                // World position converted to block-local by subtracting the block origin, the
                // frame stand uses.
                target = tgt.getPosition(pt).subtract(pos.getX(), pos.getY(), pos.getZ());
                targetYaw = tgt instanceof LivingEntity le
                    ? Mth.rotLerp(pt, le.yBodyRotO, le.yBodyRot) : tgt.getYRot();
            } else {
                // Target gone → collapse back to the stand.
                target = stand;
                targetYaw = standYaw;
            }
        }

        for (int slot = 0; slot < 4; slot++) {
            ItemStack piece = be.piece(slot);
            if (piece.isEmpty()) continue;
            float prog = progress(be, slot, t);
            Vec3 at;
            float yaw;
            float arc;
            // Progress 0 pins the piece exactly on the stand, with no arc or tilt.
            if (prog <= 0f) {
                at = stand;
                yaw = standYaw;
                arc = 0f;
            } else {
                float e = ease(prog);
                at = stand.lerp(target, e);
                yaw = Mth.rotLerp(e, standYaw, targetYaw);
                // Arc peaks at 0.55 blocks at prog 0.5 and is zero at both ends; tilt below
                // follows the same curve, up to 12 degrees.
                arc = Mth.sin(prog * Mth.PI) * 0.55f; // flight arc, both ways
            }
            renderPiece(ps, buffers, packed, piece, SuitHelper.ARMOR_SLOTS[slot],
                at.add(0, arc, 0), yaw, prog > 0f && prog < 1f ? Mth.sin(prog * Mth.PI) * 12f : 0f);
        }
    }

    /** 0 = resting on the stand, 1 = arrived at the other end. */
    private static float progress(SuitAssemblerBlockEntity be, int slot, float t) {
        // Mode 2 staggers pieces by FIT_ORDER: index 0 leaves at t=16 and lands at 30; index 3
        // leaves at 43 and lands at 57.
        if (be.mode() == 2) {
            // A delivered piece is no longer drawn in flight.
            if ((be.delivered() & (1 << slot)) != 0) return 0f;
            int idx = orderIndex(SuitAssemblerBlockEntity.FIT_ORDER, slot);
            float start = 16 + idx * 9;
            return Mth.clamp((t - start) / 14f, 0f, 1f);
        }
        // Mode 1 runs in reverse: a piece starts at the far end (prog 1) and returns. Index 0
        // leaves at t=4 and is home by 18; index 3 is home by 36.
        if (be.mode() == 1) {
            int idx = orderIndex(SuitAssemblerBlockEntity.STORE_ORDER, slot);
            float start = 4 + idx * 6;
            return 1f - Mth.clamp((t - start) / 14f, 0f, 1f);
        }
        return 0f; // any other mode: parts rest on the stand
    }

    /**
     * A slot not listed in the order gets index 0, so it moves with the first piece.
     */
    private static int orderIndex(int[] order, int slot) {
        for (int i = 0; i < order.length; i++) if (order[i] == slot) return i;
        return 0;
    }

    /**
     * Smoothstep keeps the input range 0..1 and eases both ends, e.g. 0.25 gives 0.15625 and 0.5
     * gives 0.5.
     */
    private static float ease(float t) { // smoothstep — parts accelerate/settle
        return t * t * (3f - 2f * t);
    }

    /** Draws one armor model floating at {@code feet} (block-local, y = bottom). */
    private void renderPiece(PoseStack ps, MultiBufferSource buffers, int light, ItemStack piece,
                             EquipmentSlot slot, Vec3 feet, float yaw, float tiltDeg) {
        SuitTier tier = SuitHelper.tierOf(piece);
        HumanoidModel<LivingEntity> model = models.get(slot, tier);
        // A piece with no tier or no baked model for this slot and tier is skipped.
        if (tier == null || model == null) return;
        SuitArmorModels.showOnly(model, slot);
        model.young = false;
        // Legs use the layer_2 texture and other slots layer_1, the usual split between armor
        // texture layers.
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("lorrira",
            "textures/models/armor/" + tier.id()
                + (slot == EquipmentSlot.LEGS ? "_layer_2.png" : "_layer_1.png"));

        ps.pushPose();
        ps.translate(feet.x, feet.y, feet.z);
        // Facing is turned by 180 minus yaw; the -1 scale below mirrors the axes again.
        ps.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        ps.mulPose(Axis.XP.rotationDegrees(tiltDeg));    // tilt during flight
        ps.scale(-1f, -1f, 1f);     // humanoid parts hang downward → flip
        // After the flip, the humanoid model's feet sit about 1.5 blocks below its origin; this
        // shift puts them at feet.y.
        ps.translate(0f, -1.501f, 0f); // feet at block-local y
        model.renderToBuffer(ps, buffers.getBuffer(RenderType.armorCutoutNoCull(tex)),
            light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        ps.popPose();
    }

    // Pieces in flight leave the block's own bounds.
    @Override
    public boolean shouldRenderOffScreen(SuitAssemblerBlockEntity be) { return true; }

    @Override
    public AABB getRenderBoundingBox(SuitAssemblerBlockEntity be) {
        // Culling box extends 4 blocks sideways and 3 vertically around the block, to cover pieces
        // in flight.
        return new AABB(be.getBlockPos()).inflate(4, 3, 4);
    }
}
