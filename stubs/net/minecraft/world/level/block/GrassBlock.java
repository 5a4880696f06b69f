// Stand-in for Minecraft's GrassBlock (not the real game): grass; bone meal sprouts short grass on grass blocks around it.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GrassBlock extends Block implements BonemealableBlock {
    public static final MapCodec<GrassBlock> CODEC = simpleCodec(GrassBlock::new);

    public GrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<GrassBlock> codec() {
        return CODEC;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // This stub tries 32 spots in the 7 by 7 square one block up. Minecraft walks randomly
        // outward from the block and takes its flowers from the biome.
        for (int i = 0; i < 32; i++) {
            BlockPos at = pos.offset(random.nextInt(7) - 3, 1, random.nextInt(7) - 3);
            if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).is(this)) {
                Block plant = random.nextInt(8) == 0 ? Blocks.DANDELION : Blocks.SHORT_GRASS;
                level.setBlock(at, plant.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
