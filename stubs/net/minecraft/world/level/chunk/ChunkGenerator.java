// Stand-in for Minecraft's ChunkGenerator (not the real game): the terrain shape that structures probe.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    public abstract int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level,
                                               RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    public abstract int getSeaLevel();
}
