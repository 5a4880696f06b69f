/*
 * Places a shallow bowl-shaped crater with a symbiote meteorite block on its floor at the centre,
 * as a world-generation feature that takes no configuration. `place` first samples the ground
 * height at the centre and at four rim points, and gives up if fluid sits on the ground or the
 * ground is too uneven. It then carves the bowl column by column, scatters blackstone ejecta in a
 * ring around it and sets the meteorite. Last, it hands the area and the sampled height range to
 * `WorldgenUtil.clearLoosePlants`.
 */
package com.lorrira.venom;

import com.lorrira.registry.ModBlocks;
import com.lorrira.worldgen.WorldgenUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** A small crater with a symbiote meteorite block at its centre. */
public class SymbioteMeteorFeature extends Feature<NoneFeatureConfiguration> {

    public SymbioteMeteorFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();

        // The radius is 4 or 5, because `nextInt(2)` yields 0 or 1.
        int r = 4 + random.nextInt(2);
        int ox = origin.getX();
        int oz = origin.getZ();

        // Site check: flat enough, no fluid above the ground.
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Any sampled point with fluid directly above its ground aborts placement before a single
        // block changes.
        for (int[] rim : new int[][]{{0, 0}, {r, 0}, {-r, 0}, {0, r}, {0, -r}}) {
            int y = WorldgenUtil.groundY(level, ox + rim[0], oz + rim[1]);
            if (!level.getFluidState(new BlockPos(ox + rim[0], y + 1, oz + rim[1])).isEmpty()) {
                return false;
            }
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // With ground heights of, for example, 62 and 67, the spread is 5 and the site is
        // rejected.
        if (maxY - minY > 4) {
            return false;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos center = null;
        // The square spans radius plus one so that the one-block ejecta ring fits, and the
        // distance test below trims it to a disc.
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > r + 1) {
                    continue;
                }
                int x = ox + dx;
                int z = oz + dz;
                int ground = WorldgenUtil.groundY(level, x, z);

                // Columns with r < dist ≤ r+1 form the rim: there is a 50% chance that the ground
                // block itself becomes blackstone, and no digging happens.
                if (dist > r) {
                    // Ejecta rim
                    if (random.nextFloat() < 0.5f) {
                        level.setBlock(cursor.set(x, ground, z), Blocks.BLACKSTONE.defaultBlockState(), 2);
                    }
                    continue;
                }
                double t = dist / r;
                // The depth falls off with the square of the distance. For example, t=0 gives 3,
                // t=0.5 gives round(2.25)=2, and t=1 gives 0, so edge columns keep their height
                // and only get a new crust.
                int hole = (int) Math.round(3.0 * (1.0 - t * t));
                int floor = ground - hole;
                for (int y = ground; y > floor; y--) {
                    level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
                // About 25% of crust blocks are black concrete, 37.5% obsidian and 37.5%
                // blackstone, since the second roll only runs when the first one fails.
                BlockState crust = random.nextFloat() < 0.25f ? Blocks.BLACK_CONCRETE.defaultBlockState()
                        : (random.nextFloat() < 0.5f ? Blocks.OBSIDIAN.defaultBlockState()
                        : Blocks.BLACKSTONE.defaultBlockState());
                level.setBlock(cursor.set(x, floor, z), crust, 2);
                if (dx == 0 && dz == 0) {
                    // The meteorite sits one block above the crust of the centre column, which is
                    // in the open part of the carved bowl.
                    center = new BlockPos(x, floor + 1, z);
                }
            }
        }

        if (center != null) {
            level.setBlock(center, ModBlocks.SYMBIOTE_METEORITE.get().defaultBlockState(), 2);
        }
        WorldgenUtil.clearLoosePlants(level, ox, oz, r + 2, minY - 4, maxY + 4);
        return true;
    }
}
