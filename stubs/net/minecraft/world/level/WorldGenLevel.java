// Stand-in for Minecraft's WorldGenLevel (not the real game): the level that features and structure pieces write to.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(BlockPos pos) {
        return true;
    }
}
