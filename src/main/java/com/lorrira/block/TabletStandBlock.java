package com.lorrira.block;

import com.lorrira.client.StarkTabletScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A stand holding a STARK tablet: using it opens the suit database on the client. */
public class TabletStandBlock extends Block {
    public TabletStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The database is a client screen and needs nothing from the server.
        if (level.isClientSide) StarkTabletScreen.open();
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
