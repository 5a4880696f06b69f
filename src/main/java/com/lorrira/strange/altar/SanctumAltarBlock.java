/*
 * Lets players lay held items on the altar one at a time and take them back last-first. Each use
 * is handled on the server, against the altar's block entity. Only the server ticks the altar.
 * When the block is replaced by a different block, its offerings are dropped before the superclass
 * removes the block entity.
 */
package com.lorrira.strange.altar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Sanctum Altar. An item in hand is laid on it, one at a time; an empty hand takes the last
 * one back. An orange eldritch bolt ignites it and performs the ritual for what lies there.
 */
public class SanctumAltarBlock extends Block implements EntityBlock {
    public SanctumAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each altar gets its own block entity, which holds its offerings and the dormant guardian
        // flag.
        return new SanctumAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker; the instanceof check skips any other block entity at the
        // position.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof SanctumAltarBlockEntity altar) altar.serverTick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to taking an offering back.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Items are laid only on the server, one per use, through lay; the client just reports
        // success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SanctumAltarBlockEntity altar) {
            altar.lay(stack, player);
        }
        // SUCCESS on the client swings the arm, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Reached when the hand is empty. takeLast returns EMPTY when nothing lies on the altar,
        // so nothing is given.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SanctumAltarBlockEntity altar) {
            ItemStack last = altar.takeLast();
            // Inventory.add moves what fits into the player's inventory. If the stack does not fit
            // fully, the rest is dropped at the player.
            if (!last.isEmpty() && !player.getInventory().add(last)) player.drop(last, false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change that keeps the same block leaves the offerings in place.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SanctumAltarBlockEntity altar) {
            altar.dropContents();
        }
        // Called after the drop, because the superclass removes the block entity that holds the
        // offerings.
        super.onRemove(state, level, pos, newState, moved);
    }
}
