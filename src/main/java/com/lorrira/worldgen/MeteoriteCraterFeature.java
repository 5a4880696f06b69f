package com.lorrira.worldgen;

import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Terrain-modifying meteorite crater. Carves a bowl of radius 6-9 into the
 * surface with vibranium near its centre. Refuses to overlap fluids or
 * carve through steep slopes.
 */
public class MeteoriteCraterFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Clients get the change, but no neighbour updates fire, so placed blocks don't react to each
     * other while the crater is built.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    public MeteoriteCraterFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /**
     * Returns false without writing any block when a probe finds fluid or the slope check fails.
     * Both checks finish before the first write.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        int radius = 6 + random.nextInt(4); // 6-9
        int cx = origin.getX();
        int cz = origin.getZ();

        // Sample terrain at the centre plus the four cardinal points.
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int[] probe : new int[][]{{0, 0}, {radius, 0}, {-radius, 0}, {0, radius}, {0, -radius}}) {
            int y = surfaceY(level, cx + probe[0], cz + probe[1]);
            // Tests the block above each probed surface, so water standing on the ground rejects
            // the site.
            if (!level.getFluidState(new BlockPos(cx + probe[0], y + 1, cz + probe[1])).isEmpty()) {
                return false; // fluid on/near the surface (ocean, river, floodplain)
            }
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // For example, probes at 64 and 69 (spread 5) pass, but 64 and 70 (spread 6) reject the
        // site.
        if (maxY - minY > 5) {
            return false; // too steep a slope (cliffs, mountain flanks)
        }

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState blackstone = Blocks.BLACKSTONE.defaultBlockState();
        BlockState vibranium = ModBlocks.VIBRANIUM_ORE.get().defaultBlockState();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The footprint reaches radius + 2, so a radius-9 crater touches columns up to 11 blocks
        // from the centre.
        for (int dx = -radius - 2; dx <= radius + 2; dx++) {
            for (int dz = -radius - 2; dz <= radius + 2; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius + 2) {
                    continue;
                }
                int x = cx + dx;
                int z = cz + dz;
                int surface = surfaceY(level, x, z);

                if (dist > radius) {
                    // Ejecta ring: scatter a little blackstone on the rim.
                    if (random.nextFloat() < 0.4F) {
                        level.setBlock(pos.set(x, surface, z), blackstone, FLAGS);
                    }
                    continue;
                }
                double t = dist / radius; // 0 at centre .. 1 at rim
                // Bowl depth: deepest at centre (~5), tapering to rim (~0).
                int depth = (int) Math.round((1.0 - t * t) * 5.0);
                int floorY = surface - depth;
                for (int y = surface; y > floorY; y--) {
                    level.setBlock(pos.set(x, y, z), air, FLAGS);
                }
                level.setBlock(pos.set(x, floorY, z), floorBlock(random, t, dx == 0 && dz == 0), FLAGS);
                // Vibranium seam riddles the interior.
                if (t < 0.3 && random.nextFloat() < 0.6F) {
                    level.setBlock(pos.set(x, floorY - 1, z), vibranium, FLAGS);
                }
            }
        }
        // Rip away anything rooted in the carved bowl's airspace.
        WorldgenUtil.clearLoosePlants(level, cx, cz, radius + 3, minY - 6, maxY + 4);
        return true;
    }

    /** The ground Y at (x, z). */
    private static int surfaceY(WorldGenLevel level, int x, int z) {
        return WorldgenUtil.groundY(level, x, z);
    }

    /**
     * The centre column always gets the radioactive block. Inner band (t < 0.3): 55% vibranium
     * ore, otherwise blackstone. Middle band: 20% radioactive ore, 40% blackstone, 40% cobbled
     * deepslate. Outer band: blackstone or cobbled deepslate, 50/50.
     */
    private static BlockState floorBlock(RandomSource random, double t, boolean centre) {
        if (centre) {
            return ModBlocks.RADIOACTIVE_BLOCK.get().defaultBlockState();
        }
        float roll = random.nextFloat();
        if (t < 0.3) {
            return roll < 0.55F ? ModBlocks.VIBRANIUM_ORE.get().defaultBlockState()
                    : Blocks.BLACKSTONE.defaultBlockState();
        } else if (t < 0.7) {
            if (roll < 0.20F) {
                return ModBlocks.RADIOACTIVE_ORE.get().defaultBlockState();
            }
            return roll < 0.60F ? Blocks.BLACKSTONE.defaultBlockState()
                    : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return roll < 0.5F ? Blocks.BLACKSTONE.defaultBlockState()
                : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    }
}
