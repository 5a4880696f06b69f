package com.lorrira.spider.tech;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Web Tech Bench: using it opens the web-tech tree, where techs are unlocked at this bench. */
public class WebTechBenchBlock extends Block {
    public WebTechBenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The server sends the player's techs with the bench pos and tells the client to open.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            WebTechServer.sync(sp, true, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
