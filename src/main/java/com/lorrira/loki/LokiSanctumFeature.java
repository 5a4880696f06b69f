/*
 * Places a one-off surface structure during world generation: a round plaza built from rings of
 * stone, ice and gold, eight columns around its edge, a gate on the +z side, a raised shrine with
 * a loot chest on the −z side, and a sleeping boss at the centre. `place` works in a fixed order.
 * First comes a seed hash that picks a single chunk per 40×40-chunk region. Then nine terrain
 * probes decide the plaza height and can still reject the spot. After that the plaza, columns,
 * gate, shrine, chest and boss are built, and finally loose plants are cleared.
 */
package com.lorrira.loki;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.worldgen.WorldgenUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Loki's sanctuary: a flattened round plaza on the surface, ringed by ice columns,
 * with a gate on the south side, a small shrine with a loot chest on the north side
 * and a sleeping Loki boss in the centre. At most one per 40-chunk region.
 */
public class LokiSanctumFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Plaza radius in blocks, which also sets the probe points, the column radius (R - 2) and the
     * plant-clearing radius; the gate and shrine offsets (±12, −8 … −12) are literal numbers and
     * do not follow R.
     */
    private static final int R = 13;

    public LokiSanctumFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /** Force-set, replacing whatever is there. */
    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS only sends the change to clients and does not trigger neighbour updates,
        // so nothing pops, flows or reacts to the blocks while the structure is being written.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    private static int surfaceY(WorldGenLevel level, int x, int z) {
        // WORLD_SURFACE_WG gives the Y just above the highest non-air block, water included, so
        // the block at y - 1 is the top surface block.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        // The origin is taken as the plaza centre; only its X/Z are used, and the Y comes from the
        // terrain probes.
        int cx = origin.getX();
        int cz = origin.getZ();
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;

        // Deterministic "one sanctuary per ~40-chunk region": every chunk in a region
        // computes the same winning chunk from the seed, so only it places a sanctuary.
        {
            int region = 40;
            // floorDiv keeps negative chunks in the right region: chunk −5 gives region −1, which
            // covers chunks −40 … −1, whereas plain division would put it in region 0.
            int regionX = Math.floorDiv(chunkX, region);
            int regionZ = Math.floorDiv(chunkZ, region);
            // Region coordinates are scaled by large odd multipliers and XORed into the world
            // seed, and the two shift-multiply rounds below spread those bits. The same seed and
            // region therefore always give the same h, whichever chunk asks.
            long h = level.getSeed() ^ ((long) regionX * 341873128712L) ^ ((long) regionZ * 132897987541L);
            h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
            h = (h ^ (h >>> 29)) * 0xC4CEB9FE1A85EC53L;
            h = h ^ (h >>> 32);
            if ((h & 1L) == 0L) return false; // 50% of regions have no sanctuary
            // The 16-bit slice is cast to a non-negative int before the modulo, so the offset
            // always lies in 0…39 and the target chunk stays inside the region; Z uses different
            // bits of h so the two axes vary independently.
            int targetX = regionX * region + (int) ((h >>> 8) & 0xFFFFL) % region;
            int targetZ = regionZ * region + (int) ((h >>> 24) & 0xFFFFL) % region;
            if (chunkX != targetX || chunkZ != targetZ) return false;
        }

        // Probe the plaza footprint; need dry ground reasonably close to level.
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Nine probes: the centre, the four cardinal points on the rim (13 blocks out) and four
        // diagonals at (±9, ±9), about 12.7 blocks out.
        for (int[] probe : new int[][] {{0, 0}, {R, 0}, {-R, 0}, {0, R}, {0, -R},
                                        {R - 4, R - 4}, {-(R - 4), -(R - 4)}, {R - 4, -(R - 4)}, {-(R - 4), R - 4}}) {
            int x = cx + probe[0];
            int z = cz + probe[1];
            int y = surfaceY(level, x, z);
            // A fluid in the top block at any probe rejects the whole spot, which keeps the plaza
            // off lakes, rivers and lava pools.
            if (!level.getFluidState(new BlockPos(x, y - 1, z)).isEmpty()) return false;
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // A height spread of more than 7 between probes means too much fill or cut, and the
        // 20-block margin leaves room for the 14 cleared blocks and the tallest column plus its
        // cap.
        if (maxY - minY > 7 || maxY + 20 >= level.getMaxBuildHeight()) return false;
        // Using the highest probe means the plaza is built up onto lower ground rather than sunk
        // into higher ground.
        int y0 = maxY; // plaza surface level

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Plaza: concentric ring floor, filled down to terrain and cleared up.
        for (int dx = -R; dx <= R; dx++) {
            for (int dz = -R; dz <= R; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // The 0.3 slack rounds out the circle's edge: (13,1) is at 13.04 and is included,
                // while (13,2) is at 13.15 and is also included.
                if (dist > R + 0.3) continue;
                BlockState floor = floorBlock(random, dx, dz, dist);
                // Each column is measured on its own, because unprobed columns can lie above or
                // below the probe range.
                int ground = surfaceY(level, cx + dx, cz + dz);
                // Packed ice fills from one below the column's surface up to just under the floor;
                // when the ground is at or above y0, only the single block at y0 - 1 is written.
                for (int y = Math.min(ground, y0) - 1; y < y0; y++) {
                    set(level, p.set(cx + dx, y, cz + dz), Blocks.PACKED_ICE.defaultBlockState());
                }
                set(level, p.set(cx + dx, y0, cz + dz), floor);
                // Fourteen blocks of air above the floor cut away any higher terrain or trees
                // inside the circle.
                for (int y = 1; y <= 14; y++) set(level, p.set(cx + dx, y0 + y, cz + dz), air);
            }
        }

        // Tumbled columns ringing the plaza.
        for (int i = 0; i < 8; i++) {
            // The extra π/8 offsets the columns by 22.5° so none sit on the axes where the gate
            // and shrine stand; at R - 2 = 11, column 0 lands at about (+10, +4).
            double ang = Math.PI * 2 * i / 8 + Math.PI / 8;
            int px = cx + (int) Math.round(Math.cos(ang) * (R - 2));
            int pz = cz + (int) Math.round(Math.sin(ang) * (R - 2));
            // Odd-numbered columns are the short broken ones, so tall and broken columns alternate
            // around the ring.
            boolean broken = (i % 2) == 1;
            // Broken columns are 3–5 blocks high and intact ones 7–10; every fourth level is blue
            // ice.
            int h = broken ? 3 + random.nextInt(3) : 7 + random.nextInt(4);
            for (int y = 1; y <= h; y++) {
                set(level, p.set(px, y0 + y, pz),
                        ((y % 4 == 0) ? Blocks.BLUE_ICE : Blocks.PACKED_ICE).defaultBlockState());
            }
            if (!broken) {
                set(level, p.set(px, y0 + h + 1, pz), Blocks.GOLD_BLOCK.defaultBlockState());
                set(level, p.set(px, y0 + h + 2, pz), Blocks.VERDANT_FROGLIGHT.defaultBlockState());
            } else {
                set(level, p.set(px, y0 + h + 1, pz), Blocks.SNOW.defaultBlockState());
            }
        }

        // Gate bracing + keystone on the south edge.
        for (int dx : new int[] {-2, 2}) {
            for (int y = 1; y <= 5; y++) {
                set(level, p.set(cx + dx, y0 + y, cz + 12), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            set(level, p.set(cx + dx, y0 + 6, cz + 12), Blocks.BLUE_ICE.defaultBlockState());
        }
        set(level, p.set(cx, y0 + 7, cz + 12), Blocks.VERDANT_FROGLIGHT.defaultBlockState());

        // Shrine on the north edge.
        BlockState brick = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        // Facing SOUTH makes the stair steps lead from the plaza up onto the north platform.
        BlockState stairSouth = Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS
                .defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH);

        // Raised platform with a row of steps on its plaza side.
        for (int dx = -3; dx <= 3; dx++) {
            // The platform covers rows −12 … −9, one block above the floor, and the stairs at row
            // −8 form its front edge.
            for (int dz = -12; dz <= -9; dz++) {
                set(level, p.set(cx + dx, y0 + 1, cz + dz), brick);
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            set(level, p.set(cx + dx, y0 + 1, cz - 8), stairSouth);
        }
        // Step and bricks in front of the altar, flanked by gold pillars.
        set(level, p.set(cx, y0 + 2, cz - 10), stairSouth);
        set(level, p.set(cx - 1, y0 + 2, cz - 10), brick);
        set(level, p.set(cx + 1, y0 + 2, cz - 10), brick);
        // The gold pillars on either side share row −11 with the altar column.
        for (int y = 2; y <= 5; y++) {
            set(level, p.set(cx - 1, y0 + y, cz - 11), Blocks.GOLD_BLOCK.defaultBlockState());
            set(level, p.set(cx + 1, y0 + y, cz - 11), Blocks.GOLD_BLOCK.defaultBlockState());
        }
        // Gilded altar column topped with a froglight.
        for (int y = 2; y <= 7; y++) {
            set(level, p.set(cx, y0 + y, cz - 11),
                    (y == 7 ? Blocks.VERDANT_FROGLIGHT.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState()));
        }
        // Loot chest behind the altar.
        BlockPos chest = new BlockPos(cx, y0 + 2, cz - 12);
        set(level, chest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));
        // The loot table is attached now and filled when the chest is first opened, with the
        // generation random used as the seed.
        RandomizableContainer.setBlockEntityLootTable(
                level, random, chest,
                ResourceKey.create(
                        Registries.LOOT_TABLE,
                        ResourceLocation.fromNamespaceAndPath("lorrira", "chests/loki_sanctum")));

        // Loki sleeps in the middle of the plaza.
        LokiBossEntity loki = ModEntities.LOKI_BOSS.get().create(level.getLevel());
        // create can return null, in which case the structure is kept without a boss.
        if (loki != null) {
            // Position is set before finalizeSpawn because the difficulty passed to it is read at
            // the entity's block position.
            loki.moveTo(cx + 0.5, y0 + 1.0, cz + 0.5, 0.0F, 0.0F);
            loki.finalizeSpawn(level, level.getCurrentDifficultyAt(loki.blockPosition()), MobSpawnType.STRUCTURE, null);
            loki.sleep(new BlockPos(cx, y0 + 1, cz));
            // The entity is only added to the level after it has been positioned, initialised and
            // put to sleep.
            level.addFreshEntityWithPassengers(loki);
        }

        // Clear loose surface plants on and around the plaza.
        WorldgenUtil.clearLoosePlants(level, cx, cz, R + 2, minY - 2, maxY + 18);

        return true;
    }

    /**
     * Picks the floor block by distance from the centre. A roll is drawn on every call, so the
     * random stream advances once per column whichever ring it falls in.
     */
    private static BlockState floorBlock(RandomSource random, int dx, int dz, double dist) {
        int roll = random.nextInt(100);
        // Only the centre column (distance 0) falls within 0.9.
        if (dist <= 0.9) return Blocks.GOLD_BLOCK.defaultBlockState();
        if (dist <= 2.4) return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        if (dist <= 6.0) return (roll < 80 ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS).defaultBlockState();
        // In this ring, froglights go where dx + dz is a multiple of 4; for example (7, 1) at
        // distance 7.07 gets one. Negative sums such as −4 also give remainder 0.
        if (dist <= 7.4) return ((dx + dz) % 4 == 0 ? Blocks.VERDANT_FROGLIGHT : ModBlocks.GOLDEN_BRICKS.get()).defaultBlockState();
        // The cutoffs give 40% snow block, 25% packed ice, 10% blue ice and 25% cracked bricks.
        if (dist <= 10.5) return (roll < 40 ? Blocks.SNOW_BLOCK : roll < 65 ? Blocks.PACKED_ICE : roll < 75 ? Blocks.BLUE_ICE : Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS).defaultBlockState();
        return (roll < 60 ? Blocks.PACKED_ICE : Blocks.BLUE_ICE).defaultBlockState();
    }
}
