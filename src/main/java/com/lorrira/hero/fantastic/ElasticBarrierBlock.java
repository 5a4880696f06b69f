package com.lorrira.hero.fantastic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlimeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mister Fantastic's stretched safehouse wall: it bounces like slime. The power that raises it
 * never takes it down, so it slackens by itself {@link #LIFE} ticks after it appears.
 */
public class ElasticBarrierBlock extends SlimeBlock {
    /** Ten seconds. */
    public static final int LIFE = 200;

    public ElasticBarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState,
                           boolean movedByPiston) {
        level.scheduleTick(pos, this, LIFE);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.removeBlock(pos, false);
    }
}
