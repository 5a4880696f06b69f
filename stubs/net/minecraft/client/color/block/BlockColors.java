// Stand-in for Minecraft's BlockColors (not the real game): block tint colours; with no colour handlers registered every block is untinted (-1).
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockColors {
    public int getColor(BlockState state, @Nullable Level level, @Nullable BlockPos pos, int tintIndex) {
        return -1;
    }
}
