/*
 * Ties the fabricator block to its block entity. Only the server ticks it. A use on the server
 * first syncs the player's research and then opens the block entity as the menu. When the block is
 * replaced by a different block, its contents spill before the superclass removes the block
 * entity.
 */
package com.lorrira.stark;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

/** The STARK AI Fabricator: researches blueprints and fabricates them, see {@link StarkFabricatorBlockEntity}. */
public class StarkFabricatorBlock extends Block implements EntityBlock {
    public StarkFabricatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed fabricator gets its own block entity, created with its position and state.
        return new StarkFabricatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker, so serverTick runs only on the server; the instanceof check skips
        // any other block entity found at the position.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof StarkFabricatorBlockEntity fabricator) fabricator.serverTick();
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Nothing happens on the client; on the server the block entity must be present and of the
        // fabricator type, or the use just reports success.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof StarkFabricatorBlockEntity fabricator) {
            // The screen marks blueprints from the client's copy of the player's research, so it
            // is sent fresh before the menu opens.
            StarkResearch.get(sp.server).sync(sp);
            // The block entity itself is passed as the menu provider.
            sp.openMenu(fabricator);
        }
        // sidedSuccess returns SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Inputs, outputs and both escrows spill when the block goes.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof StarkFabricatorBlockEntity fabricator) {
            fabricator.dropAll();
        }
        // Runs after the drop, since the superclass call removes the block entity that holds the
        // items.
        super.onRemove(state, level, pos, newState, moved);
    }
}
