/*
 * Ties the gamma station block to a GammaVaultBlockEntity, so each placed bench carries its own
 * vault. When the bench is removed, it spills the vault's items.
 */
package com.lorrira.block;

import com.mojang.serialization.MapCodec;
import com.lorrira.menu.Station;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The Gamma Workbench: the gamma crafting station, with a radiation-shielded vault inside. */
public class GammaWorkbenchBlock extends StationBlock implements EntityBlock {
    public static final MapCodec<GammaWorkbenchBlock> CODEC = simpleCodec(GammaWorkbenchBlock::new);

    public GammaWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties, Station.GAMMA_WORKBENCH);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every state of this block gets a vault. No ticker is given, so the vault only reacts
        // when used.
        return new GammaVaultBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not on a state change: the vault spills its items.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container vault) {
            // dropContents scatters each stored stack at the bench's position. It has to run
            // before super.onRemove, which removes the block entity holding them.
            Containers.dropContents(level, pos, vault);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
