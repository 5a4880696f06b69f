// Stand-in for Minecraft's FlatLevelSource (not the real game): a generator for a flat world of fixed layers.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;

    /** The layers from the bottom of the world up. */
    public FlatLevelSource(List<BlockState> layers) {
        this.layers = List.copyOf(layers);
    }

    public List<BlockState> getLayers() {
        return layers;
    }

    @Override
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level,
                                      RandomState randomState) {
        // The height of the top block the heightmap counts (one below the first free height).
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return level.getMinBuildHeight() + i;
        }
        return level.getMinBuildHeight() - 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] column = new BlockState[level.getHeight()];
        for (int i = 0; i < column.length; i++) {
            column[i] = i < layers.size() ? layers.get(i)
                    : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }
}
