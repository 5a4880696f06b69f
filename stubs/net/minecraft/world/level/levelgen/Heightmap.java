// Stand-in for Minecraft's Heightmap (not the real game): which blocks count as the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    private static boolean blocksOrFluid(BlockState state) {
        return state.blocksMotion() || !state.getFluidState().isEmpty();
    }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(Heightmap::blocksOrFluid),
        /**
         * Excludes leaves by the leaves tag, where the game tests for the leaves block class
         * instead.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> blocksOrFluid(s) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
