package com.lorrira.worldgen;

import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A Wakandan spire: a dark stone needle in three tapering stages, crowned with vibranium. Stands
 * only on dry ground.
 */
public class WakandaSpireFeature extends Feature<NoneFeatureConfiguration> {

    public WakandaSpireFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        int x = context.origin().getX(), z = context.origin().getZ();
        int ground = WorldgenUtil.groundY(level, x, z);
        if (!level.getFluidState(new BlockPos(x, ground + 1, z)).isEmpty()) return false;

        // 14 to 21 blocks: a 5-wide base third, a 3-wide middle third, then the needle.
        int height = 14 + random.nextInt(8);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy < height; dy++) {
            int r = dy < height / 3 ? 2 : dy < height * 2 / 3 ? 1 : 0;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The base drops its corners, so it reads round.
                    if (r == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;
                    level.setBlock(pos.set(x + dx, ground + dy, z + dz),
                            Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        level.setBlock(pos.set(x, ground + height, z), ModBlocks.VIBRANIUM_BLOCK.get().defaultBlockState(),
                Block.UPDATE_CLIENTS);
        WorldgenUtil.clearLoosePlants(level, x, z, 3, ground, ground + height);
        return true;
    }
}
