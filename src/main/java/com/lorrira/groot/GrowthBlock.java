package com.lorrira.groot;

import com.lorrira.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block grown by a power (Groot's bark and spore lights, Superman's frost shell). It lasts the
 * ticks it was grown with, then lets go and leaves air.
 */
public class GrowthBlock extends Block {
    /** True for the spore light, which sheds spores while it lasts. */
    private final boolean spores;

    public GrowthBlock(BlockBehaviour.Properties properties, boolean spores) {
        super(properties);
        this.spores = spores;
    }

    /**
     * Grows {@code block} at {@code pos} for {@code life} ticks, into air or any replaceable block.
     *
     * @return whether it was placed.
     */
    public static boolean grow(ServerLevel level, BlockPos pos, Block block, int life) {
        if (!level.getBlockState(pos).canBeReplaced()) return false;
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        level.scheduleTick(pos, block, life);
        return true;
    }

    /** The scheduled tick ends the growth. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.removeBlock(pos, false);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (spores && random.nextInt(4) == 0) {
            level.addParticle(ModParticles.SPORE.get(), pos.getX() + random.nextDouble(),
                    pos.getY() + random.nextDouble(), pos.getZ() + random.nextDouble(), 0, -0.01, 0);
        }
    }
}
