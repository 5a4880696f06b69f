/*
 * Generates a ruined underground facility relative to a saved origin: a broken surface building, a
 * stairwell down to a hub, and side rooms for a lab, robotics and storage. A passage north of the
 * hub leads to a deep hall with a dormant boss, and sentries are placed in the side rooms. The
 * game runs postProcess for each chunk the piece overlaps. Each run repeats every section, but
 * set, container and the spawn checks write only inside that chunk's box. Randomness comes from a
 * position hash and an rng reseeded from origin on each run, so every chunk agrees on decorations
 * and loot seeds. The order of the section calls matters because later rooms rebuild shared walls
 * and then reopen their own doorways.
 */
package com.lorrira.ultron;

import com.lorrira.registry.ModEntities;
import com.lorrira.worldgen.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * All coordinates are offsets from origin, with y 0 as the surface floor and no rotation applied.
 */
public class UltronFacilityPiece extends StructurePiece {
    /**
     * Floor layer of every underground room; stair step 22 lands at FY + 1, where the hub's front
     * doorway is.
     */
    private static final int FY = -23;
    /**
     * Equals the bottom offset of the bounding box set in the constructor, one block below FY.
     */
    public static final int DEEPEST = -24;

    /**
     * The two storage chests and six storage barrels share STORAGE, and both robotics chests share
     * ROBOTICS; each container still gets its own seed.
     */
    private static final ResourceKey<LootTable> LAB = loot("ultron_lab");
    private static final ResourceKey<LootTable> STORAGE = loot("ultron_storage");
    private static final ResourceKey<LootTable> ROBOTICS = loot("ultron_robotics");
    private static final ResourceKey<LootTable> LOGS = loot("ultron_logs");

    /**
     * Anchor added to every offset; it is persisted as OX/OY/OZ so the same layout is rebuilt
     * after a reload.
     */
    private final BlockPos origin;

    /**
     * The box spans x -26..26, y -24..9 and z -62..9 around origin, which covers the farthest
     * blocks placed: glowstone at z -61 behind the hall's north wall, the roof at y 7, and the
     * robotics room out to x 24.
     */
    public UltronFacilityPiece(BlockPos origin) {
        super(ModStructures.ULTRON_FACILITY_PIECE.get(), 0, new BoundingBox(
                origin.getX() - 26, origin.getY() - 24, origin.getZ() - 62,
                origin.getX() + 26, origin.getY() + 9, origin.getZ() + 9));
        this.origin = origin;
    }

    /**
     * Restores a saved piece; the superclass reads its own fields from tag, and origin is rebuilt
     * from the keys that addAdditionalSaveData writes.
     */
    public UltronFacilityPiece(CompoundTag tag) {
        super(ModStructures.ULTRON_FACILITY_PIECE.get(), tag);
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
    }

    /**
     * Builds keys such as lorrira:chests/ultron_lab in the loot table registry.
     */
    private static ResourceKey<LootTable> loot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("lorrira", "chests/" + name));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match those read by the tag constructor.
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
    }

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState CONCRETE = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState WHITE = Blocks.WHITE_CONCRETE.defaultBlockState();
    private static final BlockState GRAY = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState SMOOTH = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState LIGHT = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState BLACKSTONE = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState BLACK = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState RED = Blocks.RED_CONCRETE.defaultBlockState();

    /**
     * Deterministic position hash: it multiplies each coordinate by a large constant, XORs in a
     * fixed salt, then mixes with shifts and a multiply. The final mask clears the sign bit, so
     * callers can take % n and get 0..n-1; for example, -6 + hash % 13 always falls in -6..6.
     * Because the result depends only on the arguments, every chunk run chooses the same broken
     * blocks.
     */
    private static int hash(int x, int y, int z) {
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ 0x2f6b9a1d;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        return h & 0x7fff_ffff;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // The rng is reseeded from origin on every call, so each chunk run replays the same
        // sequence. Container calls consume it in a fixed order, which gives each container the
        // same loot seed no matter which chunk places it. Adding or reordering container calls
        // shifts the seeds of every container after it.
        RandomSource rng = RandomSource.create(origin.asLong());
        // The stairwell is cut after the surface building so its shaft stays open.
        surfaceBuilding(level, box);
        stairs(level, box);
        // These calls must keep their order. Storage rebuilds the robotics room's south wall, and
        // the chamber's passage rebuilds the hub's north wall, before each cuts its own door.
        hub(level, box, rng);
        lab(level, box, rng);
        robotics(level, box, rng);
        storage(level, box, rng);
        chamber(level, box);
        guards(level, box);
    }

    /** A ruined surface building over the stairwell entrance. */
    private void surfaceBuilding(WorldGenLevel level, BoundingBox box) {
        // Foundation columns under the floor, filled down until solid ground.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                // Walks down from y -1 to -8 and stops at the first solid block, so each column
                // only fills a gap under the floor. Blocks holding a fluid count as a gap and are
                // replaced with bricks.
                for (int y = -1; y >= -8; y--) {
                    BlockPos at = at(x, y, z);
                    // This run can't write outside its chunk box, so the column ends here.
                    if (!box.isInside(at)) {
                        break;
                    }
                    BlockState there = level.getBlockState(at);
                    if (!there.isAir() && there.getFluidState().isEmpty()) {
                        break;
                    }
                    level.setBlock(at, BRICKS, 2);
                }
            }
        }
        // Floor, ruined outer walls with pillars and broken windows, and a partly collapsed roof.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                // Only the ring where |x| or |z| is 7 gets walls; everything inside is cleared to
                // air up to y 6.
                boolean rim = Math.abs(x) == 7 || Math.abs(z) == 7;
                boolean corner = Math.abs(x) == 7 && Math.abs(z) == 7;
                set(level, box, x, 0, z, ((x + z) & 3) == 0 ? GRAY : SMOOTH);
                for (int y = 1; y <= 6; y++) {
                    if (!rim) {
                        set(level, box, x, y, z, AIR);
                        continue;
                    }
                    int hash = hash(x, y, z);
                    // Ragged wall top.
                    if ((y >= 5 && hash % 3 == 0) || (y == 6 && hash % 2 == 0)) {
                        set(level, box, x, y, z, AIR);
                        continue;
                    }
                    // Pillars stand at the corners and where the coordinate along the wall is ±3
                    // or ±7, giving pillars at -7, -3, 3 and 7 on each side.
                    boolean pillar = corner
                            || (Math.abs(x) % 4 == 3 && Math.abs(z) == 7)
                            || (Math.abs(z) % 4 == 3 && Math.abs(x) == 7);
                    // Irregular strips of gray stained glass between pillars, some panes missing.
                    boolean glass = !pillar && (y == 2 || y == 3) && hash % 5 != 0;
                    set(level, box, x, y, z, pillar ? GRAY
                            : glass ? ((hash % 4 == 0) ? AIR : Blocks.GRAY_STAINED_GLASS.defaultBlockState())
                            : WHITE);
                }
                // Roof with holes.
                if (hash(x, 7, z) % 3 == 0 || Math.abs(x) > 7 || Math.abs(z) > 7) {
                    set(level, box, x, 7, z, AIR);
                } else {
                    set(level, box, x, 7, z, SMOOTH);
                }
            }
        }
        // Doorway in the south wall.
        for (int x = -1; x <= 1; x++) {
            // Opens a 3-wide, 3-high gap in the z 7 wall, in line with the stair shaft at x -1..1.
            for (int y = 1; y <= 3; y++) {
                set(level, box, x, y, 7, AIR);
            }
        }
        // Scattered debris: cobwebs, cobblestone and gravel, kept off the central lane.
        for (int i = 0; i < 18; i++) {
            // Each of 18 picks hashes its index into x and z within -6..6. Picks in the lane,
            // where |x| <= 2 and z <= 5, are dropped, so near the middle debris can only land on
            // the z 6 row by the door. Repeated picks simply overwrite each other.
            int x = -6 + hash(i, 1, 0) % 13;
            int z = -6 + hash(i, 2, 0) % 13;
            if (Math.abs(x) <= 2 && z <= 5 && z >= -7) {
                continue;
            }
            // Kind 0 hangs a cobweb at y 6 under the roof; the other kinds sit on the floor at y
            // 1.
            int kind = hash(i, 3, 0) % 4;
            if (kind == 0) {
                set(level, box, x, 6, z, Blocks.COBWEB.defaultBlockState());
            } else if (kind == 1) {
                set(level, box, x, 1, z, Blocks.COBBLESTONE.defaultBlockState());
            } else if (kind == 2) {
                set(level, box, x, 1, z, Blocks.GRAVEL.defaultBlockState());
            } else {
                set(level, box, x, 1, z, Blocks.COBWEB.defaultBlockState());
            }
        }
        // Props: a bench, an anvil, and iron bar railings along the central lane.
        set(level, box, -5, 1, -5, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        set(level, box, -4, 1, -5, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        set(level, box, 5, 1, -5, Blocks.CHIPPED_ANVIL.defaultBlockState());
        // The railings at x ±2 connect only north and south, so each run of bars joins into one
        // fence along the lane.
        for (int z = -6; z <= 5; z++) {
            set(level, box, -2, 1, z, bars(true, true, false, false));
            set(level, box, 2, 1, z, bars(true, true, false, false));
        }
    }

    /**
     * Iron bars with explicit connection flags; with all four false they stand as a single post,
     * as in the robotics rigs.
     */
    private static BlockState bars(boolean north, boolean south, boolean east, boolean west) {
        return Blocks.IRON_BARS.defaultBlockState()
                .setValue(BlockStateProperties.NORTH, north)
                .setValue(BlockStateProperties.SOUTH, south)
                .setValue(BlockStateProperties.EAST, east)
                .setValue(BlockStateProperties.WEST, west);
    }

    /**
     * Cuts a 3-wide stair from the surface floor down to the hub. Step i sits at y -i and z 4 - i,
     * so step 1 is at y -1, z 3, and step 22 is at y -22, z -18: FY + 1 at the hub's south wall.
     */
    private void stairs(WorldGenLevel level, BoundingBox box) {
        BlockState step = Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.SOUTH);
        for (int i = 1; i <= 22; i++) {
            int y = -i;
            int z = 4 - i;
            for (int x = -1; x <= 1; x++) {
                set(level, box, x, y - 1, z, BRICKS);
                set(level, box, x, y, z, step);
                for (int a = 1; a <= 4; a++) {
                    set(level, box, x, y + a, z, AIR);
                }
                // The ceiling goes in only underground; for steps 1 to 4, y + 5 >= 0, so the shaft
                // stays open into the building above.
                if (y + 5 < 0) {
                    set(level, box, x, y + 5, z, CONCRETE);
                }
            }
            // Side walls below ground, with a lantern every few steps.
            for (int a = -1; a <= 5; a++) {
                // Walls at or above the surface floor are skipped so they don't cut into the
                // building.
                if (y + a >= 0) {
                    continue;
                }
                set(level, box, -2, y + a, z, a == 3 && i % 4 == 0 ? LIGHT : CONCRETE);
                set(level, box, 2, y + a, z, a == 3 && i % 4 == 2 ? LIGHT : CONCRETE);
            }
        }
    }

    /**
     * Builds a hollow box. Layer y1 is floor and layer y2 is ceiling across the whole footprint,
     * rim included; between them the rim gets wall and the inside is cleared. It expects x1 <= x2,
     * y1 <= y2 and z1 <= z2, and with reversed corners it places nothing. It overwrites any shared
     * wall, so doors must be cut after it.
     */
    private void room(WorldGenLevel level, BoundingBox box,
                      int x1, int y1, int z1, int x2, int y2, int z2,
                      BlockState wall, BlockState floor, BlockState ceiling) {
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                for (int y = y1; y <= y2; y++) {
                    boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                    BlockState state = y == y1 ? floor
                            : y == y2 ? ceiling
                            : edge ? wall
                            : AIR;
                    set(level, box, x, y, z, state);
                }
            }
        }
    }

    /**
     * Solid box; the corners are normalized with min and max, so they may be given in either
     * order.
     */
    private void fill(WorldGenLevel level, BoundingBox box,
                      int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(level, box, x, y, z, state);
                }
            }
        }
    }

    /**
     * Places lanterns on a grid starting at x1, z1 and advancing by step while within x2 and z2.
     * For example, the hub's -3..3 with step 3 gives x -3, 0, 3 and the same in z: nine lanterns.
     */
    private void lights(WorldGenLevel level, BoundingBox box,
                        int x1, int z1, int x2, int z2, int y, int step) {
        for (int x = x1; x <= x2; x += step) {
            for (int z = z1; z <= z2; z += step) {
                set(level, box, x, y, z, LIGHT);
            }
        }
    }

    /**
     * Central room at z -30..-18, below the foot of the stair. Corridors attach to its x ±6 walls,
     * and the passage attaches to its z -30 wall.
     */
    private void hub(WorldGenLevel level, BoundingBox box, RandomSource rng) {
        room(level, box, -6, FY, -30, 6, FY + 7, -18, CONCRETE, ANDESITE, SMOOTH);
        // Floor grid and a white band around the walls.
        for (int x = -5; x <= 5; x++) {
            for (int z = -29; z <= -19; z++) {
                // Java's % keeps the sign, but multiples of 3 still give 0 when negative, so lines
                // fall at x -3, 0, 3 and z -27, -24, -21.
                if (x % 3 == 0 || z % 3 == 0) {
                    set(level, box, x, FY, z, GRAY);
                }
            }
        }
        for (int x = -6; x <= 6; x++) {
            set(level, box, x, FY + 4, -30, WHITE);
            set(level, box, x, FY + 4, -18, WHITE);
        }
        for (int z = -30; z <= -18; z++) {
            set(level, box, -6, FY + 4, z, WHITE);
            set(level, box, 6, FY + 4, z, WHITE);
        }
        lights(level, box, -3, -27, 3, -21, FY + 7, 3);
        // Front passage toward the stair.
        fill(level, box, -1, FY + 1, -18, 1, FY + 3, -18, AIR);
        // The room call rebuilt the z -18 wall over stair step 22, so the step is placed again
        // here after the doorway is cleared.
        for (int x = -1; x <= 1; x++) {
            set(level, box, x, FY + 1, -18, Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.SOUTH));
        }
        // A desk in the middle of the hub.
        set(level, box, 0, FY + 1, -24, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        set(level, box, 0, FY + 2, -24, Blocks.GLASS_PANE.defaultBlockState());
        set(level, box, 1, FY + 1, -24, Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState());
        set(level, box, -1, FY + 1, -24, Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState());
        // North wall: bench, lectern and the logs chest.
        set(level, box, -5, FY + 1, -29, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        set(level, box, -4, FY + 1, -29, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        set(level, box, -5, FY + 1, -28, Blocks.LECTERN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        // First container drawn from rng, so it gets the first value of the origin-seeded
        // sequence.
        container(level, box, 5, FY + 1, -29, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH), LOGS, rng);
        set(level, box, 4, FY + 1, -29, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
    }

    /**
     * The corridor from x -12 to -6 shares its end walls with the hub and the lab room. The fill
     * after both rooms opens a 3x3 doorway through both ends at once.
     */
    private void lab(WorldGenLevel level, BoundingBox box, RandomSource rng) {
        // The corridor west of the hub.
        room(level, box, -12, FY, -26, -6, FY + 4, -22, CONCRETE, ANDESITE, SMOOTH);
        set(level, box, -9, FY + 4, -24, LIGHT);

        // This call rewrites the corridor's x -12 end wall, which is why the doorway fill comes
        // after it.
        room(level, box, -24, FY, -31, -12, FY + 6, -17, WHITE, WHITE, SMOOTH);
        // A light blue stripe down the middle of the floor.
        for (int x = -23; x <= -13; x++) {
            set(level, box, x, FY, -24, Blocks.LIGHT_BLUE_CONCRETE.defaultBlockState());
        }
        // Lights fall at x -21, -18, -15 and z -28, -25, -22; z -20 is never reached because -22 +
        // 3 passes it.
        lights(level, box, -21, -28, -15, -20, FY + 6, 3);
        fill(level, box, -12, FY + 1, -25, -6, FY + 3, -23, AIR);
        // Benches along the north and south walls with brewing stands and potted dead bushes,
        // cauldrons in the north corners.
        for (int x = -21; x <= -15; x++) {
            set(level, box, x, FY + 1, -28, ANDESITE);
            set(level, box, x, FY + 1, -20, ANDESITE);
            // floorMod gives non-negative remainders for negative x, so brewing stands sit at x
            // -21, -18 and -15, and dead bushes at -20 and -17.
            if (Math.floorMod(x, 3) == 0) {
                set(level, box, x, FY + 2, -28, Blocks.BREWING_STAND.defaultBlockState());
            }
            if (Math.floorMod(x, 3) == 1) {
                set(level, box, x, FY + 2, -20, Blocks.POTTED_DEAD_BUSH.defaultBlockState());
            }
        }
        set(level, box, -23, FY + 1, -30, Blocks.CAULDRON.defaultBlockState());
        set(level, box, -13, FY + 1, -30, Blocks.CAULDRON.defaultBlockState());
        // Containment tubes along the south wall, some of them broken open.
        for (int[] tube : new int[][]{{-23, -18}, {-21, -18}, {-15, -18}, {-13, -18}}) {
            set(level, box, tube[0], FY + 1, tube[1], Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
            set(level, box, tube[0], FY + 2, tube[1], hash(tube[0], 0, tube[1]) % 2 == 0
                    ? Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState() : AIR);
            set(level, box, tube[0], FY + 3, tube[1], Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        }
        // Sits on the west end of the floor stripe, replacing that concrete; it is the second
        // value drawn from rng.
        container(level, box, -23, FY + 1, -24, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), LAB, rng);
    }

    /**
     * Mirrors the lab at positive x: a corridor from 6 to 12, and a room from 12 to 24 that shares
     * the x 12 wall.
     */
    private void robotics(WorldGenLevel level, BoundingBox box, RandomSource rng) {
        room(level, box, 6, FY, -26, 12, FY + 4, -22, CONCRETE, ANDESITE, SMOOTH);
        set(level, box, 9, FY + 4, -24, LIGHT);

        room(level, box, 12, FY, -31, 24, FY + 7, -17, GRAY, ANDESITE, SMOOTH);
        // Hazard stripes along the north and south walls.
        for (int x = 13; x <= 23; x++) {
            set(level, box, x, FY, -30, (x & 1) == 0 ? Blocks.YELLOW_CONCRETE.defaultBlockState() : BLACK);
            set(level, box, x, FY, -18, (x & 1) == 0 ? Blocks.YELLOW_CONCRETE.defaultBlockState() : BLACK);
        }
        // Lights fall at x 15, 18, 21 and z -28, -25, -22, hanging in the ceiling layer FY + 7.
        lights(level, box, 15, -28, 21, -20, FY + 7, 3);
        fill(level, box, 6, FY + 1, -25, 12, FY + 3, -23, AIR);

        // Assembly rigs down the middle: bars topped with a lightning rod under hanging chains.
        for (int z = -28; z <= -20; z += 4) {
            set(level, box, 18, FY + 1, z, bars(false, false, false, false));
            set(level, box, 18, FY + 2, z, bars(false, false, false, false));
            set(level, box, 18, FY + 3, z, Blocks.LIGHTNING_ROD.defaultBlockState());
            // Rigs stand at z -28, -24 and -20. Their chains fill FY + 5..6 under the ceiling,
            // leaving FY + 4 open above each rod.
            for (int y = FY + 5; y <= FY + 6; y++) {
                set(level, box, 18, y, z, Blocks.CHAIN.defaultBlockState());
            }
        }
        // A machine bench along the east wall.
        for (int z = -29; z <= -19; z++) {
            // Picks by floorMod(z, 4): z -28 gives 0 (piston), -27 observer, -26 blast furnace,
            // and -29 and -25 grindstone.
            BlockState m = switch (Math.floorMod(z, 4)) {
                case 0 -> Blocks.PISTON.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.WEST);
                case 1 -> Blocks.OBSERVER.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.WEST);
                case 2 -> Blocks.BLAST_FURNACE.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST);
                default -> Blocks.GRINDSTONE.defaultBlockState();
            };
            set(level, box, 23, FY + 1, z, m);
        }
        set(level, box, 14, FY + 1, -29, Blocks.SMITHING_TABLE.defaultBlockState());
        set(level, box, 15, FY + 1, -29, Blocks.DAMAGED_ANVIL.defaultBlockState());

        // Two chests along the west wall.
        container(level, box, 13, FY + 1, -26, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), ROBOTICS, rng);
        // Both chests use ROBOTICS but draw separate seeds, so their contents differ.
        container(level, box, 13, FY + 1, -21, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), ROBOTICS, rng);
    }

    /**
     * Storage lies south of robotics, at z -17..-9; its north wall at z -17 is robotics' south
     * wall. The room call rebuilds that wall in brick, and the fill at x 17..19 reopens it as a
     * door between the two rooms.
     */
    private void storage(WorldGenLevel level, BoundingBox box, RandomSource rng) {
        room(level, box, 14, FY, -17, 22, FY + 5, -9, BRICKS, SMOOTH, BRICKS);
        set(level, box, 18, FY + 5, -13, LIGHT);
        fill(level, box, 17, FY + 1, -17, 19, FY + 3, -17, AIR);
        // A row of upward-facing barrels along the south wall.
        for (int x = 15; x <= 21; x++) {
            // x 18 is skipped, opposite the door; each of the six barrels draws its own seed.
            if (x != 18) {
                container(level, box, x, FY + 1, -10, Blocks.BARREL.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.UP), STORAGE, rng);
            }
        }
        // Two chests against the west and east walls.
        container(level, box, 15, FY + 1, -14, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), STORAGE, rng);
        // The chests face into the room. The barrel stacked afterwards at 15, -10 uses plain set,
        // so it gets no loot table and draws no seed.
        container(level, box, 21, FY + 1, -14, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), STORAGE, rng);
        set(level, box, 15, FY + 2, -10, Blocks.BARREL.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
    }

    /**
     * Builds the passage from the hub's north wall to the deep hall, then the hall with its floor
     * grid, windows, lamps, pillars and dais, and finally the boss.
     */
    private void chamber(WorldGenLevel level, BoundingBox box) {
        // Passage north from the hub to the deep hall.
        room(level, box, -2, FY, -36, 2, FY + 5, -30, BLACKSTONE, BLACK, BLACKSTONE);
        // The passage's z -30 end is the hub's north wall. Since the interior is already air, this
        // fill only opens both end walls into a 3-wide, 4-high doorway.
        fill(level, box, -1, FY + 1, -36, 1, FY + 4, -30, AIR);
        set(level, box, 0, FY + 5, -33, Blocks.REDSTONE_LAMP.defaultBlockState()
                .setValue(BlockStateProperties.LIT, true));
        set(level, box, 0, FY + 6, -33, Blocks.REDSTONE_BLOCK.defaultBlockState());

        // The deep hall.
        room(level, box, -12, FY, -60, 12, FY + 12, -36, BLACKSTONE, BLACK,
                Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        // The hall's room call rebuilt z -36 and closed the passage end, so that wall is reopened
        // here.
        fill(level, box, -1, FY + 1, -36, 1, FY + 4, -36, AIR);

        // A grid of red lines in the floor.
        for (int x = -11; x <= 11; x++) {
            for (int z = -59; z <= -37; z++) {
                // Lines fall where x is a multiple of 4 and where z + 48 is, so both grids center
                // on the hall's middle, z -48: rows at z -56, -52, -48, -44, -40.
                if (x % 4 == 0 || (z + 48) % 4 == 0) {
                    set(level, box, x, FY, z, RED);
                }
            }
        }

        // Red windows in the north, west and east walls, backed by glowstone.
        for (int i = -10; i <= 10; i += 4) {
            // i takes six values from -10 to 10 in steps of 4. North windows use it as x, and side
            // windows as z = i - 48, giving z -58 to -38; each window is 4 tall, from FY + 3.
            for (int y = FY + 3; y <= FY + 6; y++) {
                // North wall.
                window(level, box, i, y, -60, 0, -1);
                // West and east walls.
                window(level, box, -12, y, i - 48, -1, 0);
                // outX and outZ point away from the hall, so the glowstone sits just outside the
                // wall, for example at x 13 for the east wall.
                window(level, box, 12, y, i - 48, 1, 0);
            }
        }

        // Lit redstone lamps in the ceiling.
        for (int x = -8; x <= 8; x += 8) {
            // Nine lamps sit in the ceiling layer at x -8, 0, 8 and z -56, -48, -40. Each has a
            // redstone block above it at FY + 13 to power it, the same pairing the passage lamp
            // uses.
            for (int z = -56; z <= -40; z += 8) {
                set(level, box, x, FY + 12, z, Blocks.REDSTONE_LAMP.defaultBlockState()
                        .setValue(BlockStateProperties.LIT, true));
                set(level, box, x, FY + 13, z, Blocks.REDSTONE_BLOCK.defaultBlockState());
            }
        }
        // Four pillars from floor to ceiling.
        for (int[] p : new int[][]{{-8, -52}, {8, -52}, {-8, -44}, {8, -44}}) {
            // Pillars stand on grid crossings at x ±8 and z -52, -44, and run from the floor to
            // one block below the ceiling.
            fill(level, box, p[0], FY + 1, p[1], p[0], FY + 11, p[1], Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
        // A raised dais with crying obsidian corners, a sea lantern at its center and chains hanging above.
        fill(level, box, -3, FY + 1, -51, 3, FY + 1, -45, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        // The dais has two tiers centered on 0, -48: a 7x7 layer at FY + 1 and a 5x5 layer at FY +
        // 2. Crying obsidian fills the 7x7 corners at FY + 2, outside the upper tier.
        fill(level, box, -2, FY + 2, -50, 2, FY + 2, -46, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        for (int[] c : new int[][]{{-3, -51}, {3, -51}, {-3, -45}, {3, -45}}) {
            set(level, box, c[0], FY + 2, c[1], Blocks.CRYING_OBSIDIAN.defaultBlockState());
        }
        set(level, box, 0, FY + 2, -48, Blocks.SEA_LANTERN.defaultBlockState());
        // Chains hang from FY + 7 to FY + 11 over the upper tier's corners, ending one block below
        // the ceiling.
        for (int[] c : new int[][]{{-2, -50}, {2, -50}, {-2, -46}, {2, -46}}) {
            for (int y = FY + 7; y <= FY + 11; y++) {
                set(level, box, c[0], y, c[1], Blocks.CHAIN.defaultBlockState());
            }
        }

        spawnUltron(level, box);
    }

    /** A red glass pane in the wall with glowstone behind it on the outside. */
    private void window(WorldGenLevel level, BoundingBox box, int x, int y, int z, int outX, int outZ) {
        set(level, box, x, y, z, Blocks.RED_STAINED_GLASS.defaultBlockState());
        set(level, box, x + outX, y, z + outZ, Blocks.GLOWSTONE.defaultBlockState());
    }

    /**
     * Spawns at 0, FY + 3, -48, standing on the sea lantern at the dais center. The isInside check
     * means only the chunk run whose box holds that spot spawns the boss, so it appears once
     * rather than once per chunk.
     */
    private void spawnUltron(WorldGenLevel level, BoundingBox box) {
        BlockPos pos = at(0, FY + 3, -48);
        if (!box.isInside(pos)) {
            return;
        }
        UltronEntity ultron = ModEntities.ULTRON.get().create(level.getLevel());
        // If create returns null, nothing is spawned and generation continues.
        if (ultron == null) {
            return;
        }
        // Centered on the block, with yaw, head and body rotation all set to 0.
        ultron.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
        ultron.setYHeadRot(0.0f);
        ultron.setYBodyRot(0.0f);
        ultron.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        // Dormancy is set after finalizeSpawn, so it comes last, after the spawn setup.
        ultron.setDormant(true);
        level.addFreshEntityWithPassengers(ultron);
    }

    /**
     * Six sentries, each placed at FY + 1 on a listed floor spot. Like the boss, each is spawned
     * only by the chunk run that contains its spot.
     */
    private void guards(WorldGenLevel level, BoundingBox box) {
        int[][] spots = {
                {-3, -24}, {3, -26},        // hub
                {-18, -24},                 // lab
                {16, -21}, {20, -27},       // robotics
                {18, -13},                  // storage
        };
        for (int[] s : spots) {
            BlockPos pos = at(s[0], FY + 1, s[1]);
            if (!box.isInside(pos)) {
                continue;
            }
            Mob sentry = ModEntities.ULTRON_SENTRY.get().create(level.getLevel());
            if (sentry == null) {
                continue;
            }
            // Yaw is the position hash mod 360, giving 0..359, so each spot always produces the
            // same facing.
            sentry.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    hash(s[0], 9, s[1]) % 360, 0.0f);
            sentry.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            level.addFreshEntityWithPassengers(sentry);
        }
    }

    /**
     * Converts piece offsets to a world position by adding origin, with no rotation or mirroring.
     */
    private BlockPos at(int dx, int dy, int dz) {
        return new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
    }

    /**
     * Every block write goes through here. Positions outside the current chunk box are skipped and
     * placed by the run for their own chunk. Flag 2 sends the change to clients without updating
     * neighbours.
     */
    private void set(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz, BlockState state) {
        BlockPos pos = at(dx, dy, dz);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    /**
     * Like set, but it also attaches a loot table, and it consumes one rng value per call whether
     * or not the block is placed.
     */
    private void container(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz,
                           BlockState state, ResourceKey<LootTable> table, RandomSource rng) {
        BlockPos pos = at(dx, dy, dz);
        // The seed is drawn even when the container falls outside this chunk, so loot stays stable.
        long seed = rng.nextLong();
        if (!box.isInside(pos)) {
            return;
        }
        level.setBlock(pos, state, 2);
        // Each container gets its own RandomSource built from the drawn seed, so its loot depends
        // only on origin and its place in the call order.
        RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed), pos, table);
    }
}
