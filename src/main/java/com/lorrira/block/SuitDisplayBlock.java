/*
 * Routes clicks on the stand to its SuitDisplayBlockEntity. An ArmorItem in hand goes to put, a
 * click that passes on ends in takeAll, and breaking the stand calls dropContents. MachineBlock
 * sets the facing at placement. Every change to the pieces happens on the server, and the entity
 * pushes it to clients.
 */
package com.lorrira.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A stand that shows a suit. An armour piece in hand goes on its free slot; an empty hand takes
 * the suit back; breaking the stand drops it.
 */
public class SuitDisplayBlock extends MachineBlock implements EntityBlock {
    public static final MapCodec<SuitDisplayBlock> CODEC = simpleCodec(SuitDisplayBlock::new);

    public SuitDisplayBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SuitDisplayBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but armour falls through to taking the suit back.
        if (!(stack.getItem() instanceof ArmorItem)
                || !(level.getBlockEntity(pos) instanceof SuitDisplayBlockEntity be)) {
            // This is also reached when the block entity is missing or of another type. The
            // default interaction then calls useWithoutItem.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // This reports success even when put refuses because the slot is taken. So a duplicate
        // helmet, for example, does nothing instead of falling through to takeAll.
        if (!level.isClientSide) be.put(stack, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SuitDisplayBlockEntity be) {
            // takeAll empties every slot, putting each piece in the inventory or dropping it at
            // the player when there is no room.
            be.takeAll(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // This runs only when the block itself is replaced, so a change of FACING keeps the
        // pieces. dropContents comes before super.onRemove removes the entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SuitDisplayBlockEntity be) {
            be.dropContents();
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
