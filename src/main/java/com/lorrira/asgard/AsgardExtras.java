/*
 * Places decorative Asgard structures and flora into a WorldGenLevel around caller-given
 * coordinates: shrines, colonnades, arches, obelisk rings, statues, trees, crystal spikes, chains
 * and floating islets. Nearly every write goes through AsgardBuilds.set, so a later write at the
 * same position replaces an earlier one, and several builders clear a volume with air before
 * laying floors and columns. The directional builders describe layouts in along/across offsets and
 * map them to x/z through ax and az, so one layout serves both orientations. All variation comes
 * from the caller's RandomSource, so each result depends on the order and number of nextInt calls.
 * The tree and spike helpers, and islet through them, fill only air cells, unlike the box
 * builders, which overwrite whatever is there.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Shape library for Asgard: colonnades, arches, obelisk rings, shrines,
 * statues, and flora. Directional helpers take an {@code ew} flag — the long
 * axis of a feature runs east-west when true and north-south when false.
 */
final class AsgardExtras {

    private AsgardExtras() {}

    /**
     * Resolves the registered golden bricks each time it is called rather than caching a state in
     * a static field.
     */
    private static BlockState bricks() { return ModBlocks.GOLDEN_BRICKS.get().defaultBlockState(); }
    private static BlockState quartz() { return Blocks.SMOOTH_QUARTZ.defaultBlockState(); }
    private static BlockState pillar() { return Blocks.QUARTZ_PILLAR.defaultBlockState(); }

    /**
     * Shorthand for AsgardBuilds.set; chest, tree and crystalSpike call AsgardBuilds.set directly
     * when they already hold a BlockPos.
     */
    private static void put(WorldGenLevel level, int x, int y, int z, BlockState state) {
        AsgardBuilds.set(level, new BlockPos(x, y, z), state);
    }

    /** X offset of a point given along/across the structure's long axis. */
    private static int ax(boolean ew, int along, int across) { return ew ? along : across; }

    /** Z offset of a point given along/across the structure's long axis. */
    private static int az(boolean ew, int along, int across) { return ew ? across : along; }

    /**
     * The chest block is placed first so the block entity exists at pos when the loot table from
     * AsgardBuilds.loot is attached to it.
     */
    private static void chest(WorldGenLevel level, RandomSource random, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        AsgardBuilds.set(level, pos, Blocks.CHEST.defaultBlockState());
        RandomizableContainer.setBlockEntityLootTable(level, random, pos,
                AsgardBuilds.loot("chests/bifrost_ruin"));
    }

    /**
     * rx and rz are half-widths and the height range is inclusive, so rx 4, rz 4, h 8 clears a 9x9
     * footprint from y0 through y0+8.
     */
    private static void clearBox(WorldGenLevel level, int cx, int y0, int cz,
                                 int rx, int rz, int h) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int dx = -rx; dx <= rx; dx++)
        for (int dz = -rz; dz <= rz; dz++)
        for (int dy = 0; dy <= h; dy++) {
            put(level, cx + dx, y0 + dy, cz + dz, air);
        }
    }

    // ---- shrine: quartz podium with a gilded altar ----------------------

    static void shrine(WorldGenLevel level, RandomSource random,
                       int cx, int y0, int cz, boolean withChest) {
        // The foundation at y0-1 lies below the cleared box, so it replaces the existing ground.
        clearBox(level, cx, y0, cz, 4, 4, 8);
        for (int dx = -4; dx <= 4; dx++)
        for (int dz = -4; dz <= 4; dz++) {
            put(level, cx + dx, y0 - 1, cz + dz, quartz());       // foundation
            // The 7x7 diorite floor sits inside the 9x9 quartz foundation, leaving a one-block
            // quartz border.
            if (Math.abs(dx) <= 3 && Math.abs(dz) <= 3) {
                put(level, cx + dx, y0, cz + dz, Blocks.POLISHED_DIORITE.defaultBlockState());
            }
        }
        // four corner pillars with chiseled caps
        for (int sx = -1; sx <= 1; sx += 2)
        for (int sz = -1; sz <= 1; sz += 2) {
            // Offsets of ±3 put the four pillars on the corners of the diorite floor, from y0+1 to
            // y0+5.
            for (int y = 1; y <= 5; y++) put(level, cx + sx * 3, y0 + y, cz + sz * 3, pillar());
            put(level, cx + sx * 3, y0 + 6, cz + sz * 3, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        }
        // golden brick rim over the pillars, quartz slab roof inside
        for (int dx = -3; dx <= 3; dx++)
        for (int dz = -3; dz <= 3; dz++) {
            // The rim cells at |dx| or |dz| equal to 3 lie at y0+7, directly above the chiseled
            // caps at y0+6.
            boolean edge = Math.abs(dx) == 3 || Math.abs(dz) == 3;
            put(level, cx + dx, y0 + 7, cz + dz, edge ? bricks() : Blocks.QUARTZ_SLAB.defaultBlockState());
        }
        put(level, cx, y0 + 1, cz, Blocks.GOLD_BLOCK.defaultBlockState());
        put(level, cx, y0 + 6, cz, Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
        // Overwrites the central roof slab written by the loop above with a full block, directly
        // over the hanging lantern.
        put(level, cx, y0 + 7, cz, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        // The chest rests on the gold altar at y0+1.
        if (withChest) chest(level, random, cx, y0 + 2, cz);
    }

    // ---- colonnade: quartz path between twin pillar walls ---------------

    static void colonnade(WorldGenLevel level, RandomSource random,
                          int cx, int y0, int cz, boolean ew) {
        // walkway floor with occasional cracked stone bricks
        for (int along = -7; along <= 7; along++)
        for (int across = -3; across <= 3; across++) {
            // Each cell of the 15x7 footprint is cleared eight blocks up before its floor block is
            // set.
            for (int dy = 1; dy <= 8; dy++) {
                put(level, cx + ax(ew, along, across), y0 + dy, cz + az(ew, along, across),
                        Blocks.AIR.defaultBlockState());
            }
            // On average one floor block in five is cracked stone bricks.
            put(level, cx + ax(ew, along, across), y0,
                    cz + az(ew, along, across),
                    random.nextInt(5) == 0 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : quartz());
        }
        // pillar rows at across = ±3, every 3 blocks, with varied heights
        for (int side = -1; side <= 1; side += 2)
        for (int along = -6; along <= 6; along += 3) {
            // One time in three a pillar becomes a 1-3 block stump, otherwise it is 5-7 tall;
            // along steps -6..6 by 3 give five pillars per side.
            int h = (random.nextInt(3) == 0) ? 1 + random.nextInt(3) : 5 + random.nextInt(3);
            for (int dy = 1; dy <= h; dy++) {
                put(level, cx + ax(ew, along, side * 3), y0 + dy, cz + az(ew, along, side * 3), pillar());
            }
            // Only full-height pillars get a brick cap, which lands at y0+6 to y0+8.
            if (h >= 5) {
                put(level, cx + ax(ew, along, side * 3), y0 + h + 1, cz + az(ew, along, side * 3), bricks());
            }
        }
        // lintels across the colonnade at each pillar pair (about a third left open)
        for (int along = -6; along <= 6; along += 3) {
            // Each of the five lintels is skipped on its own with chance 1/3; those kept span
            // across -2..2 at y0+7, between the pillar rows at ±3.
            if (random.nextInt(3) == 0) continue;
            for (int across = -2; across <= 2; across++) {
                put(level, cx + ax(ew, along, across), y0 + 7, cz + az(ew, along, across),
                        Blocks.QUARTZ_SLAB.defaultBlockState());
            }
        }
        if (random.nextInt(2) == 0) {
            // ax and az of (0, 0) are zero in both orientations, so the chest sits at the center
            // on top of the floor.
            chest(level, random, cx + ax(ew, 0, 0), y0 + 1, cz + az(ew, 0, 0));
        }
    }

    // ---- triumphal arch ---------------------------------------------------

    static void arch(WorldGenLevel level, RandomSource random,
                     int cx, int y0, int cz, boolean ew) {
        // clear a 7-wide, 11-tall slice and lay the floor
        for (int along = -3; along <= 3; along++) {
            // Only the single row at across 0 is cleared, seven cells long and from y0+1 to y0+11,
            // with a gold block under the center.
            for (int dy = 1; dy <= 11; dy++) {
                put(level, cx + ax(ew, along, 0), y0 + dy, cz + az(ew, along, 0), Blocks.AIR.defaultBlockState());
            }
            put(level, cx + ax(ew, along, 0), y0,
                    cz + az(ew, along, 0),
                    (along == 0) ? Blocks.GOLD_BLOCK.defaultBlockState() : bricks()); // gilded keystone path
        }
        // Each leg stands at along ±3: pillar from y0+1 to y0+7, chiseled cap at y0+8 and end rod
        // at y0+9; the shoulder brick at ±2 shares the cap's height.
        for (int side = -1; side <= 1; side += 2) {
            for (int dy = 1; dy <= 7; dy++) {
                put(level, cx + ax(ew, side * 3, 0), y0 + dy, cz + az(ew, side * 3, 0), pillar());
            }
            put(level, cx + ax(ew, side * 3, 0), y0 + 8, cz + az(ew, side * 3, 0), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
            // shoulders sweep inward toward the keystone
            put(level, cx + ax(ew, side * 2, 0), y0 + 8,
                    cz + az(ew, side * 2, 0), bricks());
            put(level, cx + ax(ew, side * 3, 0), y0 + 9,
                    cz + az(ew, side * 3, 0), Blocks.END_ROD.defaultBlockState()); // obelisk tips
        }
        // crown row: stepped keystone
        for (int along = -1; along <= 1; along++) {
            // Along ±2 stay empty at y0+9, so the crown steps in from the shoulders to this
            // three-block row.
            put(level, cx + ax(ew, along, 0), y0 + 9, cz + az(ew, along, 0),
                    (along == 0) ? Blocks.GOLD_BLOCK.defaultBlockState() : bricks());
        }
        put(level, cx + ax(ew, 0, 0), y0 + 10, cz + az(ew, 0, 0), Blocks.END_ROD.defaultBlockState());
    }

    // ---- obelisk ring: pillars in a circle around an amethyst dais -------

    static void obeliskRing(WorldGenLevel level, RandomSource random,
                            int cx, int y0, int cz, int radius, boolean withChest) {
        // Radius 5 or more gives 8 obelisks, otherwise 6. Example: count 6, radius 4, k 1 gives
        // angle π/3, cos·4 = 2 and sin·4 ≈ 3.46, so the obelisk sits at (cx+2, cz+3).
        int count = radius >= 5 ? 8 : 6;
        for (int k = 0; k < count; k++) {
            double a = 2 * Math.PI * k / count;
            int x = cx + (int) Math.round(Math.cos(a) * radius);
            int z = cz + (int) Math.round(Math.sin(a) * radius);
            // Heights run 4 to 9, and the air column up to y0+h+6 covers the gold cap at h+1 and
            // the optional end rod at h+2.
            int h = 4 + random.nextInt(6);
            for (int dy = 0; dy <= h + 6; dy++) put(level, x, y0 + dy, z, Blocks.AIR.defaultBlockState());
            put(level, x, y0, z, bricks());
            for (int dy = 1; dy <= h; dy++) put(level, x, y0 + dy, z, pillar());
            put(level, x, y0 + h + 1, z, Blocks.GOLD_BLOCK.defaultBlockState());
            if (random.nextInt(2) == 0) put(level, x, y0 + h + 2, z, Blocks.END_ROD.defaultBlockState());
        }
        // dais at the center
        put(level, cx, y0, cz, Blocks.AMETHYST_BLOCK.defaultBlockState());
        put(level, cx, y0 + 1, cz, Blocks.AMETHYST_CLUSTER.defaultBlockState());
        // The calcite flanks the dais only along the x axis.
        put(level, cx + 1, y0, cz, Blocks.CALCITE.defaultBlockState());
        put(level, cx - 1, y0, cz, Blocks.CALCITE.defaultBlockState());
        if (withChest) chest(level, random, cx, y0 + 1, cz + 1);
    }

    // ---- statue: a figure on a quartz plinth ----------------------------

    static void statue(WorldGenLevel level, RandomSource random,
                       int cx, int y0, int cz, boolean ew) {
        // Clears 7x7 from y0 through y0+12, enough headroom for the raised weapon, which reaches
        // y0+10.
        clearBox(level, cx, y0, cz, 3, 3, 12);
        // plinth
        for (int dx = -1; dx <= 1; dx++)
        for (int dz = -1; dz <= 1; dz++) {
            put(level, cx + dx, y0, cz + dz, quartz());
            // Cells where dx or dz is zero form a five-block plus of chiseled quartz on top of the
            // 3x3 plinth.
            if (dx == 0 || dz == 0) put(level, cx + dx, y0 + 1, cz + dz, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        }
        // central column with a chiseled band, topped by a gold block 8 high
        for (int dy = 2; dy <= 6; dy++) {
            // The column covers y0+2 to y0+6 with a chiseled band at y0+4, and a chiseled block
            // and gold head follow above it.
            put(level, cx, y0 + dy, cz, (dy == 4) ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : pillar());
        }
        put(level, cx, y0 + 7, cz, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        put(level, cx, y0 + 8, cz, Blocks.GOLD_BLOCK.defaultBlockState());
        // outstretched arms rising to either side
        for (int side = -1; side <= 1; side += 2) {
            for (int step = 1; step <= 3; step++) {
                int h = 3 + step + (step == 3 ? 1 : 0); // 4,5,7
                put(level, cx + ax(ew, 0, side * step), y0 + h,
                        cz + az(ew, 0, side * step),
                        step == 3 ? bricks() : Blocks.QUARTZ_BLOCK.defaultBlockState());
                // A slab sits one block under each arm block, at y0+3, y0+4 and y0+6.
                put(level, cx + ax(ew, 0, side * step), y0 + h - 1,
                        cz + az(ew, 0, side * step), Blocks.QUARTZ_SLAB.defaultBlockState());
            }
        }
        // a weapon raised overhead
        for (int dy = 2; dy <= 10; dy++) {
            // The weapon stands one block along the long axis from the body, while the arms run
            // across it: lightning rods from y0+2 to y0+8, then two end rods.
            put(level, cx + ax(ew, 1, 0), y0 + dy, cz + az(ew, 1, 0),
                    dy >= 9 ? Blocks.END_ROD.defaultBlockState() : Blocks.LIGHTNING_ROD.defaultBlockState());
        }
    }

    // ---- flora: small trees and crystal spikes --------------------------

    static void tree(WorldGenLevel level, RandomSource random,
                     int x, int ground, int z, BlockState log, BlockState leaves, int height) {
        // Marking leaves persistent keeps them from decaying away from a connected log; states
        // without the property are used as given.
        BlockState persistent = leaves.hasProperty(BlockStateProperties.PERSISTENT)
                ? leaves.setValue(BlockStateProperties.PERSISTENT, true) : leaves;
        for (int dy = 1; dy <= height; dy++) put(level, x, ground + dy, z, log);
        int crown = ground + height;
        for (int dy = -2; dy <= 1; dy++) {
            // Leaf layers run from two below the top log to one above it: the lower two are 5x5,
            // the upper two are 3x3.
            int rad = dy <= -1 ? 2 : 1;
            for (int dx = -rad; dx <= rad; dx++)
            for (int dz = -rad; dz <= rad; dz++) {
                if (Math.abs(dx) == rad && Math.abs(dz) == rad) {
                    // Corners are always dropped in the upper layers and half the time in the
                    // lower ones.
                    if (dy >= 0 || random.nextInt(2) == 0) continue; // shaped crown
                }
                BlockPos pos = new BlockPos(x + dx, crown + dy, z + dz);
                // Filling only air keeps the trunk: at dy -2 to 0 the center cell holds a log and
                // is skipped.
                if (level.getBlockState(pos).isAir()) AsgardBuilds.set(level, pos, persistent);
            }
        }
    }

    static void crystalSpike(WorldGenLevel level, RandomSource random, int x, int ground, int z) {
        // The spike is 3 to 7 amethyst blocks tall, topped by a cluster at h+1.
        int h = 3 + random.nextInt(5);
        for (int dy = 1; dy <= h; dy++) put(level, x, ground + dy, z, Blocks.AMETHYST_BLOCK.defaultBlockState());
        put(level, x, ground + h + 1, z, Blocks.AMETHYST_CLUSTER.defaultBlockState());
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each of the four horizontal sides independently gets, half the time, a bud at height
            // 1 or 2 beside the spike, placed only into air.
            if (random.nextInt(2) == 0) {
                int r = 1 + random.nextInt(2);
                BlockPos pos = new BlockPos(x + d.getStepX(), ground + r, z + d.getStepZ());
                if (level.getBlockState(pos).isAir()) {
                    AsgardBuilds.set(level, pos, Blocks.SMALL_AMETHYST_BUD.defaultBlockState());
                }
            }
        }
    }

    /** Hanging chain below {@code bottomY}, ending in a hanging lantern or an amethyst block. */
    static void hangingChain(WorldGenLevel level, RandomSource random, int x, int bottomY, int z) {
        // Lengths 3 to 8 fill bottomY-1 down to bottomY-len, and the tip goes one block below the
        // last chain.
        int len = 3 + random.nextInt(6);
        for (int i = 1; i <= len; i++) {
            put(level, x, bottomY - i, z, Blocks.CHAIN.defaultBlockState());
        }
        BlockState tip = (random.nextInt(2) == 0)
                ? Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true)
                : Blocks.AMETHYST_BLOCK.defaultBlockState();
        put(level, x, bottomY - len - 1, z, tip);
    }

    /** Small floating islet: a tapered disc topped by a crystal spike, a tree or a lantern. */
    static void islet(WorldGenLevel level, RandomSource random,
                      int cx, int top, int cz, int rad,
                      BlockState topBlock, BlockState stone,
                      boolean crystal, BlockState log, BlockState leaves) {
        for (int dx = -rad; dx <= rad; dx++)
        for (int dz = -rad; dz <= rad; dz++) {
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The 0.3 slack keeps near-edge cells: with rad 3, (3, 1) at distance 3.16 stays while
            // (3, 2) at 3.61 is dropped.
            if (dist > rad + 0.3) continue;
            // Depth tapers from center to rim: with rad 3 the center gives round(5·1) = 5 plus 0
            // or 1, and a cell at distance 3 gives round(5·0.167) = 1 plus 0 or 1; d runs 0..depth
            // inclusive.
            int depth = (int) Math.round((rad + 2) * (1.0 - dist / (rad + 0.6))) + random.nextInt(2);
            for (int d = 0; d <= depth; d++) {
                put(level, cx + dx, top - d, cz + dz, (d == 0) ? topBlock : stone);
            }
        }
        if (crystal) {
            crystalSpike(level, random, cx, top, cz);
        } else if (rad >= 3 && random.nextInt(3) != 0) {
            tree(level, random, cx, top, cz, log, leaves, 3 + random.nextInt(2));
        } else {
            put(level, cx, top + 1, cz, Blocks.LANTERN.defaultBlockState());
        }
    }
}
