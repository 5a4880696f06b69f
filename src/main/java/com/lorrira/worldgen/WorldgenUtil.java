package com.lorrira.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Helpers the mod's features and structure pieces share. */
public final class WorldgenUtil {

    /**
     * The y of the topmost ground block in a column: the first block from the top that stops
     * movement and is not part of a tree. Plants, snow layers and fluids lie above it, so a
     * caller can test the block at y + 1 for water.
     */
    public static int groundY(WorldGenLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x,
                level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
        while (pos.getY() > level.getMinBuildHeight()) {
            BlockState state = level.getBlockState(pos);
            if (state.blocksMotion() && !state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS)) break;
            pos.setY(pos.getY() - 1);
        }
        return pos.getY();
    }

    /**
     * Removes what can no longer stand where it is (flowers and grass over carved ground, snow
     * over air, torches without a wall) in the square of {@code radius} around (cx, cz), from
     * minY to maxY. It runs upward, so the upper half of a tall plant goes after its base.
     */
    public static void clearLoosePlants(WorldGenLevel level, int cx, int cz, int radius, int minY, int maxY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) {
            for (int x = cx - radius; x <= cx + radius; x++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    BlockState state = level.getBlockState(pos.set(x, y, z));
                    if (!state.isAir() && !state.canSurvive(level, pos)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private WorldgenUtil() {
    }
}
