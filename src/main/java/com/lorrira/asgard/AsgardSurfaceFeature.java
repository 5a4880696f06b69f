/*
 * Decorates one 16x16 chunk of the Asgard surface per call. It snaps the origin to the chunk
 * corner and reads ground height and biome at the chunk centre. It then scatters cover blocks,
 * plants trees or crystal spikes, and places either the fortress or, rarely, a ruin. Everything
 * except the fortress choice draws on the context's random source. The fortress chunk is derived
 * only from the world seed by kingChunk. Blocks are written through AsgardBuilds and AsgardExtras;
 * plinth fills the ground under each build first.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The ground of Asgard: biome-aware ornament laid over the surface
 * (grass cover, azalea groves, amethyst clusters, scattered ruins)
 * plus, rarely and deterministically, the king's fortress.
 */
public class AsgardSurfaceFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Compared only against the biome at the chunk's centre column, so the whole chunk takes one
     * style even when it straddles a biome border.
     */
    private static final ResourceKey<Biome> CRYSTAL =
            ResourceKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "crystal_reach"));
    private static final ResourceKey<Biome> WILDS =
            ResourceKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "bifrost_wilds"));

    public AsgardSurfaceFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        // Shifting right then left by 4 clears the low four bits, flooring to a multiple of 16
        // even for negatives: x = 37 gives 32, x = -5 gives -16. All later offsets of 0 to 15
        // therefore stay inside this chunk.
        int ox = ctx.origin().getX() >> 4 << 4;
        int oz = ctx.origin().getZ() >> 4 << 4;
        // One mutable position is reused for every lookup, so a position taken from it is only
        // valid until the next set call.
        var p = new BlockPos.MutableBlockPos();

        int cx = ox + 8, cz = oz + 8;
        int gy = ground(level, cx, cz);
        // An empty column's heightmap sits at the bottom, so ground returns at most the minimum
        // build height there. Any column within four blocks of the bottom is treated as having no
        // surface.
        if (gy <= level.getMinBuildHeight() + 4) return false;
        Holder<Biome> biome = level.getBiome(p.set(cx, gy, cz));
        boolean crystal = biome.is(CRYSTAL);
        boolean wilds = biome.is(WILDS);

        // Ground cover: clusters, flowers, moss.
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            // Each column is tried with chance 1 in 14 in the crystal reach and 1 in 5 elsewhere.
            // That is about 18 or 51 attempts across the 256 columns.
            if (random.nextInt(crystal ? 14 : 5) != 0) continue;
            int y = ground(level, ox + dx, oz + dz);
            if (y <= level.getMinBuildHeight() + 4) continue;
            // top aliases the mutable p; p.below() returns a new position without moving p, so p
            // still points at top when the block is set.
            BlockPos top = p.set(ox + dx, y + 1, oz + dz);
            var below = level.getBlockState(p.below());
            if (level.getBlockState(top).isAir() && (below.is(Blocks.GRASS_BLOCK)
                    || below.is(Blocks.MOSS_BLOCK) || below.is(Blocks.CALCITE))) {
                AsgardBuilds.set(level, top, cover(random, crystal, wilds));
            }
        }

        // Little groves, or crystal spikes in the crystal reach.
        int plants = crystal ? random.nextInt(2)
                : wilds ? 2 + random.nextInt(3) : (random.nextInt(4) == 0 ? 0 : 1 + random.nextInt(2));
        // Plant count is 0 or 1 in the crystal reach, 2 to 4 in the wilds, and otherwise 0 one
        // time in four, else 1 or 2. Log and leaves are picked once here, so every tree in a chunk
        // matches.
        var log = (wilds ? Blocks.DARK_OAK_LOG : Blocks.BIRCH_LOG).defaultBlockState();
        var leaves = wilds ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                : (random.nextInt(3) == 0 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                : Blocks.BIRCH_LEAVES.defaultBlockState());
        for (int i = 0; i < plants; i++) {
            // Offsets 2 to 13 keep a two-block margin from the chunk edge for the trunk position.
            int g = ox + 2 + random.nextInt(12), h = oz + 2 + random.nextInt(12);
            int gp = ground(level, g, h);
            var under = level.getBlockState(p.set(g, gp, h));
            if (gp <= level.getMinBuildHeight() + 4
                    || !(under.is(Blocks.GRASS_BLOCK) || under.is(Blocks.MOSS_BLOCK) || under.is(Blocks.CALCITE)))
                continue;
            // Trees are 4 to 6 blocks tall.
            if (crystal) AsgardExtras.crystalSpike(level, random, g, gp, h);
            else AsgardExtras.tree(level, random, g, gp, h, log, leaves, 4 + random.nextInt(3));
        }

        // The fortress in its chosen chunk, otherwise a rare ruin on flat ground.
        if (kingChunk(level.getSeed(), ox >> 4, oz >> 4)) {
            // The fortress goes down in its chosen chunk whatever the biome or slope. Only ruins
            // need the 1-in-16 roll and the flatness test.
            citadel(level, random, cx, gy + 1, cz);
        } else if (random.nextInt(16) == 0 && flatEnough(level, cx, cz, gy, 5)) {
            ruin(level, random, cx, gy + 1, cz, crystal);
        }
        return true;
    }

    /**
     * The heightmap gives the first free y above the highest non-air block, so subtracting one
     * yields that block. It can be leaves or water rather than soil.
     */
    private static int ground(WorldGenLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
    }

    /**
     * Only the four corners at distance r are sampled, and each must lie within 3 of y. With y =
     * 70 and r = 5, a corner at 73 passes and one at 74 fails.
     */
    private static boolean flatEnough(WorldGenLevel level, int cx, int cz, int y, int r) {
        for (int[] c : new int[][]{{-r, -r}, {r, -r}, {-r, r}, {r, r}}) {
            if (Math.abs(ground(level, cx + c[0], cz + c[1]) - y) > 3) return false;
        }
        return true;
    }

    /**
     * Crystal ground gets an amethyst cluster one time in three, else a small bud. Wilds get
     * azalea one time in three, else moss carpet. Elsewhere each of four flowers has a 1-in-10
     * chance and short grass takes the remaining 6 in 10.
     */
    private static BlockState cover(RandomSource r, boolean crystal, boolean wilds) {
        if (crystal) return r.nextInt(3) == 0 ? Blocks.AMETHYST_CLUSTER.defaultBlockState()
                : Blocks.SMALL_AMETHYST_BUD.defaultBlockState();
        if (wilds) return r.nextInt(3) == 0 ? Blocks.AZALEA.defaultBlockState()
                : Blocks.MOSS_CARPET.defaultBlockState();
        return switch (r.nextInt(10)) {
            case 0 -> Blocks.DANDELION.defaultBlockState();
            case 1 -> Blocks.CORNFLOWER.defaultBlockState();
            case 2 -> Blocks.OXEYE_DAISY.defaultBlockState();
            case 3 -> Blocks.ALLIUM.defaultBlockState();
            default -> Blocks.SHORT_GRASS.defaultBlockState();
        };
    }

    // -------------------------------------------------------------------
    // The deterministic fortress: one chunk per 12x12-chunk region,
    // picked by hashing the seed with the region coordinates.
    // -------------------------------------------------------------------

    static boolean kingChunk(long seed, int chunkX, int chunkZ) {
        // floorDiv keeps negative chunks in the right region: chunk -1 falls in region -1, not 0,
        // so each 12x12 region has exactly one chosen chunk.
        int cell = 12;
        int cx = Math.floorDiv(chunkX, cell), cz = Math.floorDiv(chunkZ, cell);
        // The hash depends only on seed and region, so every chunk of a region computes the same
        // choice without any shared state.
        long h = seed ^ (cx * 341873128712L) ^ (cz * 132897987541L) ^ 0x5deece66dL;
        h = (h ^ (h >>> 33)) * 0xff51afd7ed558ccdL;
        h = (h ^ (h >>> 29)) * 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 32;
        // Bits 8 to 23 and 24 to 39 give two non-negative 16-bit values, and % 12 maps each to an
        // offset of 0 to 11. For example, a masked value of 1000 gives 4, so region 2 picks chunk
        // 28.
        int mx = cx * cell + (int) ((h >>> 8) & 0xffff) % cell;
        int mz = cz * cell + (int) ((h >>> 24) & 0xffff) % cell;
        return chunkX == mx && chunkZ == mz;
    }

    /**
     * kind splits 100 ways: shrine 18 in 100; colonnade, arch, obelisk ring, statue and turret 14
     * each. The last 12 in 100 give a spire, or an observatory in the crystal reach. ew picks
     * east-west versus north-south orientation.
     */
    private static void ruin(WorldGenLevel level, RandomSource r, int cx, int y0, int cz, boolean crystal) {
        boolean ew = r.nextBoolean();
        int kind = r.nextInt(100);
        // The plinth radius of 5 matches the radius that flatEnough checked.
        plinth(level, cx, y0 - 1, cz, 5);
        if (kind < 18) AsgardExtras.shrine(level, r, cx, y0, cz, r.nextInt(2) == 0);
        else if (kind < 32) AsgardExtras.colonnade(level, r, cx, y0, cz, ew);
        else if (kind < 46) AsgardExtras.arch(level, r, cx, y0, cz, ew);
        else if (kind < 60) AsgardExtras.obeliskRing(level, r, cx, y0, cz, 4, r.nextInt(3) == 0);
        else if (kind < 74) AsgardExtras.statue(level, r, cx, y0, cz, ew);
        else if (kind < 88) AsgardBuilds.turret(level, r, cx, y0, cz, 2, 8 + r.nextInt(5));
        else if (!crystal) AsgardBuilds.spire(level, r, cx, y0, cz, 18 + r.nextInt(10));
        else AsgardBuilds.observatory(level, r, cx, y0, cz);
    }

    /** Fills the gaps under a build: grass on top, stone below, down to solid ground. */
    private static void plinth(WorldGenLevel level, int cx, int y, int cz, int r) {
        // Each column of the (2r+1)-square walks down at most six blocks from y. It replaces air,
        // fluids and replaceable blocks, and stops at the first solid block.
        var stone = ModBlocks.ASGARDIAN_STONE.get().defaultBlockState();
        var p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
            for (int dy = 0; dy < 6; dy++) {
                BlockPos at = p.set(cx + dx, y - dy, cz + dz);
                if (!level.getBlockState(at).isAir()
                        && level.getBlockState(at).getFluidState().isEmpty()
                        && !level.getBlockState(at).canBeReplaced()) break;
                // Grass lands only on the first layer, so if the top spot was already solid the
                // column is left untouched. Example: ground two below y gives grass at y, stone at
                // y-1, then a stop.
                AsgardBuilds.set(level, at, dy == 0
                        ? Blocks.GRASS_BLOCK.defaultBlockState() : stone);
            }
    }

    /** The fortress where the Hollow King waits. */
    private static void citadel(WorldGenLevel level, RandomSource r, int cx, int y0, int cz) {
        // A radius of 11 gives a 23x23 plinth.
        int r0 = 11;
        plinth(level, cx, y0 - 1, cz, r0);
        // The central keep spire.
        AsgardBuilds.spire(level, r, cx, y0, cz, 28);
        // Six turrets in a ring around the keep.
        for (int k = 0; k < 6; k++) {
            // The angles are 30, 90 and so on, 60 degrees apart, at radius 8.25. k = 0 gives
            // round(7.14), round(4.125), so the offset is (7, 4); k = 1 gives (0, 8).
            double a = Math.PI * 2 * k / 6 + Math.PI / 6;
            int x = cx + (int) Math.round(Math.cos(a) * r0 * 0.75);
            int z = cz + (int) Math.round(Math.sin(a) * r0 * 0.75);
            AsgardBuilds.turret(level, r, x, y0, z, 2, 6 + r.nextInt(6));
        }
        var blk = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        // Four paths run from 5 to 11 blocks out along each axis. They sit at ground level,
        // overwriting the plinth's grass.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int i = r0 / 2; i <= r0; i++) {
                AsgardBuilds.set(level, new BlockPos(cx + dir.getStepX() * i, y0 - 1, cz + dir.getStepZ() * i), blk);
            }
        }
        // The hoard chest near the keep, and the king beside it.
        BlockPos chest = new BlockPos(cx + 2, y0, cz + 1);
        AsgardBuilds.set(level, chest, Blocks.CHEST.defaultBlockState());
        // The loot table is attached after the chest is set, because it needs the chest's block
        // entity to exist.
        RandomizableContainer.setBlockEntityLootTable(level, r, chest,
                AsgardBuilds.loot("chests/bifrost_observatory"));
        AsgardBuilds.spawn(level, ModEntities.HOLLOW_KING.get(),
                cx + 0.5, y0, cz - 1.5, r);
    }
}
