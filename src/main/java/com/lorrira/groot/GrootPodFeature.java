package com.lorrira.groot;

import com.lorrira.worldgen.WorldgenUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A wrecked pod: a tilted, rounded hull half sunk into the ground, with a
 * loot chest inside and a trench of churned soil behind it.
 *
 * The hull is carved from an ellipsoid shell rather than built from flat
 * walls, so its openings are irregular rather than rectangular.
 */
public class GrootPodFeature extends Feature<NoneFeatureConfiguration> {

    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
        ResourceLocation.fromNamespaceAndPath("lorrira", "chests/groot_pod"));

    public GrootPodFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel world = ctx.level();
        RandomSource rng = ctx.random();
        BlockPos origin = ctx.origin();

        // alongX picks the axis the hull's length runs along, and side picks which end of that
        // axis is the front. Both are reused for the trench, the logs and the chest facing.
        boolean alongX = rng.nextBoolean();
        int side = rng.nextBoolean() ? 1 : -1;     // which way the pod points

        int x0 = origin.getX(), z0 = origin.getZ();
        int ground = WorldgenUtil.groundY(world, x0, z0);

        // Sample the ground under the pod; refuse water and ground that is
        // too uneven.
        int lo = ground, hi = ground;
        // A 5 by 3 grid of columns: d at -8, -4, 0, 4, 8 along the length and t at -3, 0, 3 across
        // it, fifteen samples in all.
        for (int d = -8; d <= 8; d += 4) {
            for (int t = -3; t <= 3; t += 3) {
                int px = x0 + (alongX ? d : t);
                int pz = z0 + (alongX ? t : d);
                int y = WorldgenUtil.groundY(world, px, pz);
                if (!world.getFluidState(new BlockPos(px, y + 1, pz)).isEmpty()) return false;
                lo = Math.min(lo, y);
                hi = Math.max(hi, y);
            }
        }
        // A spread above 4 refuses the site; ground from 62 to 67 gives 5.
        if (hi - lo > 4) return false;
        // The hull sits on the origin's ground, not on the lowest or highest sampled column.
        int baseY = ground;

        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();

        // The shell: a long ellipsoid. A second, smaller ellipsoid is carved
        // back out above the floor. Solid only where the first is and the
        // second is not — that leaves a wall of varying thickness.
        for (int len = -6; len <= 6; len++) {
            // Whole-block steps: len * side of 3..6 rounds to -1, -2..2 to 0 and -6..-3 to +1, so
            // the front end sits lowest.
            int dim = (int) Math.round(len * side * -0.18);   // the hull leans
            for (int wid = -3; wid <= 3; wid++) {
                for (int rise = -1; rise <= 4; rise++) {
                    double outer = len / 5.6 * (len / 5.6) + wid / 2.6 * (wid / 2.6)
                        + (rise - 1.5) / 2.2 * ((rise - 1.5) / 2.2);
                    if (outer > 1.0) continue;
                    // At the centre column the inner value is about 1.15 at rise 0 and 3, so floor
                    // and roof stay solid. At rise 1 and 2 it is about 0.13, so those cells become
                    // air.
                    double inner = len / 4.6 * (len / 4.6) + wid / 1.7 * (wid / 1.7)
                        + (rise - 1.5) / 1.4 * ((rise - 1.5) / 1.4);

                    int x = x0 + (alongX ? len : wid);
                    int z = z0 + (alongX ? wid : len);
                    c.set(x, baseY + rise + dim, z);

                    if (inner < 1.0 && rise >= 0) {
                        world.setBlock(c, Blocks.AIR.defaultBlockState(), 2);
                        continue;
                    }
                    // Passing len * side rather than len means hull() sees the front as positive
                    // whichever way the pod points.
                    world.setBlock(c, hull(rng, len * side, wid, rise), 2);
                }
            }
        }

        // The trench behind the pod: churned soil, with logs lying beside it.
        for (int len = 7; len <= 18; len++) {
            // Minus side puts the trench behind the pod, starting at 7, one past the hull's end at
            // 6.
            int x = x0 + (alongX ? -len * side : 0);
            int z = z0 + (alongX ? 0 : -len * side);
            int flare = 2;
            for (int wid = -flare; wid <= flare; wid++) {
                int px = x + (alongX ? 0 : wid);
                int pz = z + (alongX ? wid : 0);
                int y = WorldgenUtil.groundY(world, px, pz);
                // The middle three rows are always churned; the two outer rows only about half the
                // time.
                if (Math.abs(wid) > 1 && rng.nextFloat() >= 0.5F) continue;
                // Roughly 40% coarse dirt, 30% rooted dirt (0.6 times 0.5) and 30% podzol.
                BlockState soil = rng.nextFloat() < 0.4F ? Blocks.COARSE_DIRT.defaultBlockState()
                    : rng.nextFloat() < 0.5F ? Blocks.ROOTED_DIRT.defaultBlockState()
                    : Blocks.PODZOL.defaultBlockState();
                world.setBlock(new BlockPos(px, y, pz), soil, 2);
                // Clear the space above the trench, sparing logs.
                for (int h = 1; h <= 3; h++) {
                    BlockPos r = new BlockPos(px, y + h, pz);
                    // Trunks standing in the trench keep their logs; only the space around them is
                    // cleared.
                    if (!world.getBlockState(r).is(BlockTags.LOGS)) {
                        world.setBlock(r, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
            // Now and then a log lying along the trench.
            if (len % 5 == 0) {
                int off = rng.nextBoolean() ? 3 : -3;
                for (int k = 0; k < 4; k++) {
                    int sx = x + (alongX ? k * side : off);
                    int sz = z + (alongX ? off : k * side);
                    // Each log block takes its own column's ground, so a log can step with the
                    // terrain.
                    int sy = WorldgenUtil.groundY(world, sx, sz) + 1;
                    world.setBlock(new BlockPos(sx, sy, sz),
                        Blocks.JUNGLE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS,
                            alongX ? Direction.Axis.X : Direction.Axis.Z), 2);
                }
            }
        }

        // The chest, on the floor at the centre.
        BlockPos chest = new BlockPos(x0, baseY, z0);
        Direction f = alongX ? (side > 0 ? Direction.EAST : Direction.WEST)
                             : (side > 0 ? Direction.SOUTH : Direction.NORTH);
        world.setBlock(chest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, f), 2);
        // Must follow the setBlock above, so the chest's block entity exists to take the table.
        RandomizableContainer.setBlockEntityLootTable(world, rng, chest, LOOT);

        // Keep a head of air in its room.
        for (int up = 0; up <= 1; up++) {
            // At len 1, wid 2 the shell is wall at these heights (inner about 1.38 at rise 1), so
            // this cuts a two-high opening in the side.
            int x = x0 + (alongX ? 1 : 2), z = z0 + (alongX ? 2 : 1);
            world.setBlock(new BlockPos(x, baseY + up, z), Blocks.AIR.defaultBlockState(), 2);
        }
        // Clear loose plants around the site.
        WorldgenUtil.clearLoosePlants(world, x0, z0, 8, lo - 3, hi + 6);
        return true;
    }

    /** The hull is mostly grey concrete, some black, some iron, glass at the front end. */
    private static BlockState hull(RandomSource rng, int len, int wid, int rise) {
        // One roll serves every threshold below, so the order of the checks sets the shares: air
        // 10% anywhere, moss 35% on top.
        float r = rng.nextFloat();
        // Some of it has simply given in.
        if (r < 0.10F) return Blocks.AIR.defaultBlockState();
        // Moss has been at the top for a while.
        if (rise >= 3 && r < 0.45F) return Blocks.MOSS_BLOCK.defaultBlockState();
        // The far end met the light.
        if (len >= 4 && rise >= 2) return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
        if (rise == 2 && Math.abs(wid) >= 2) return Blocks.ORANGE_TERRACOTTA.defaultBlockState();

        // Plain shell shares: black powder 12%, iron 13%, light grey 35%, grey 30%.
        if (r < 0.22F) return Blocks.BLACK_CONCRETE_POWDER.defaultBlockState();
        if (r < 0.35F) return Blocks.IRON_BLOCK.defaultBlockState();
        return r < 0.7F ? Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState() : Blocks.GRAY_CONCRETE.defaultBlockState();
    }
}
