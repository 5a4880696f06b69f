/*
 * Each frame, the renderer takes the cached stand for the block position, or builds one with fixed
 * poses. It then copies into the stand any armour pieces that differ from the block entity's,
 * turns the stand to the block's facing and pins its position and interpolation state. Finally it
 * draws the stand through the entity render dispatcher, using light sampled above the block.
 * Entries leave the cache when their block renders empty or without a level, and the whole cache
 * is dropped once it holds more than 256 stands.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.block.SuitDisplayBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;

/** Displays the stored suit on each {@link SuitDisplayBlockEntity}.
 *
 *  This renderer keeps a lazy, invisible ArmorStand per BE, applies the stored
 *  armour pieces to it, and dispatches rendering through Minecraft's entity
 *  renderer. */
public class SuitDisplayRenderer implements BlockEntityRenderer<SuitDisplayBlockEntity> {

    /** Feet height of the stand above the block's bottom. */
    private static final double STAND_Y = 0.125D;

    /**
     * Keyed by block position; the stands are only ever used for drawing here and are never added
     * to the level by this code.
     */
    private final Map<BlockPos, ArmorStand> stands = new HashMap<>();

    public SuitDisplayRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(SuitDisplayBlockEntity be, float pt, PoseStack ps,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        // Removing the entry means a display that is emptied and refilled gets a freshly posed
        // stand.
        if (level == null || be.isEmpty()) {
            stands.remove(be.getBlockPos());
            return;
        }
        // Bound the cache: reset and rebuild on demand.
        if (stands.size() > 256) stands.clear();

        ArmorStand preview = stands.get(be.getBlockPos());
        // A stand made for a different Level object is rebuilt, so it never renders against a
        // stale level.
        if (preview == null || preview.level() != level) {
            preview = new ArmorStand(EntityType.ARMOR_STAND, level);
            preview.setInvisible(true);    // armour only — body skipped
            preview.setShowArms(true);
            preview.setNoBasePlate(true);
            preview.setHeadPose(new Rotations(0f, 0f, 0f));
            preview.setBodyPose(new Rotations(0f, 0f, 0f));
            // Arm and leg poses mirror each other in z (−8/8, −2/2), so the limbs splay out evenly
            // on both sides.
            preview.setLeftArmPose(new Rotations(-5f, 0f, -8f));
            preview.setRightArmPose(new Rotations(-5f, 0f, 8f));
            preview.setLeftLegPose(new Rotations(0f, 0f, -2f));
            preview.setRightLegPose(new Rotations(0f, 0f, 2f));
            stands.put(be.getBlockPos(), preview);
        }

        // Copy each armour slot from the BE when it differs.
        for (int i = 0; i < SuitDisplayBlockEntity.SLOTS.length; i++) {
            ItemStack desired = be.piece(i);
            ItemStack current = preview.getItemBySlot(SuitDisplayBlockEntity.SLOTS[i]);
            // The copy is made only on a mismatch, so unchanged pieces are not re-copied each
            // frame, and the stand never holds the block entity's own stack.
            if (!ItemStack.matches(current, desired)) {
                preview.setItemSlot(SuitDisplayBlockEntity.SLOTS[i], desired.copy());
            }
        }

        // Falls back to NORTH when the state has no horizontal FACING; for example, NORTH gives a
        // yaw of 180 and EAST gives 270.
        Direction facing = be.getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
            ? be.getBlockState().getValue(HorizontalDirectionalBlock.FACING)
            : Direction.NORTH;
        float yaw = facing.toYRot();
        // Current and previous values are set equal for entity, body and head, so partial-tick
        // interpolation always lands on exactly this yaw.
        preview.setYRot(yaw);
        preview.yRotO = yaw;
        preview.setYBodyRot(yaw);
        preview.yBodyRotO = yaw;
        preview.setYHeadRot(yaw);
        preview.yHeadRotO = yaw;

        preview.setPos(be.getBlockPos().getX() + 0.5D, be.getBlockPos().getY() + STAND_Y,
            be.getBlockPos().getZ() + 0.5D);
        preview.setXRot(0f);
        preview.xRotO = 0f;
        // Snapping old position and rotation, and zeroing lastHit and tickCount, keeps motion and
        // time-based animation from changing between frames.
        preview.setOldPosAndRot();     // snap interpolation state
        preview.lastHit = 0L;
        preview.tickCount = 0;
        preview.setNoGravity(true);

        int actualLight = LevelRenderer.getLightColor(level, be.getBlockPos().above());
        // The offsets are block-local because the pose stack already sits at the block origin, and
        // the partial tick is 0 because interpolation was snapped above.
        Minecraft.getInstance().getEntityRenderDispatcher().render(
            preview, 0.5D, STAND_Y, 0.5D, yaw, 0f, ps, buffers, actualLight);
    }

    @Override
    public boolean shouldRenderOffScreen(SuitDisplayBlockEntity be) { return true; }

    @Override
    public AABB getRenderBoundingBox(SuitDisplayBlockEntity be) {
        // For a block at the origin this gives (−0.5, −0.5, −0.5) to (1.5, 3.7, 1.5): 2.2 added
        // upward for the stand, then 0.5 on every side.
        return new AABB(be.getBlockPos()).expandTowards(0, 2.2D, 0).inflate(0.5D);
    }
}
