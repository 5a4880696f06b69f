/*
 * Builds a walled golden city, a carved chasm, a rainbow bridge and a domed portal observatory as
 * one structure piece. CityStructure.findGenerationPoint samples the surface at the chunk middle
 * and 104 blocks west, rejects low sites and emits a single Piece anchored at a clamped height.
 * The game then calls Piece.postProcess once for each chunk the piece overlaps, passing that
 * chunk's box. Each pass replays the whole layout from origin-seeded randomness and coordinate
 * hashes, so the writes that survive the box check agree across chunk seams. The origin is the
 * only saved state, stored under OX, OY and OZ so a reloaded piece lays out identically.
 */
package com.lorrira.asgard;

import com.mojang.serialization.MapCodec;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.worldgen.ModStructures;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * Asgard — a walled golden city built as a single structure piece.
 *
 * <p>The city holds the All-Father's palace, furnished houses and lit
 * streets. West of it, across a carved chasm, a rainbow bridge leads to the
 * Bifröst Observatory, a domed building that houses the portal.
 *
 * <p>Every write is clipped to the bounding box passed to
 * {@code postProcess}.
 */
public final class AsgardCity {

    /**
     * The structure tag for this city, lorrira:asgard_city.
     */
    public static final TagKey<Structure> TAG = TagKey.create(
            Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("lorrira", "asgard_city"));

    /** City radius in blocks. */
    static final int R = 40;
    /** X offset of the observatory dome centre from the city centre (west). */
    public static final int OBS_X = -104;
    /** Observatory dome radius. */
    static final int OBS_R = 9;

    /**
     * Horizontal position of the observatory dome centre for a city started in the given chunk,
     * using the same west offset as the piece; y is always 0, so only x and z carry meaning.
     */
    public static BlockPos observatoryFor(ChunkPos start) {
        return new BlockPos(start.getMiddleBlockX() + OBS_X, 0, start.getMiddleBlockZ());
    }

    // ---------- structure ----------

    public static class CityStructure extends Structure {
        /**
         * Decodes only the shared structure settings; the structure has no extra configurable
         * fields.
         */
        public static final MapCodec<CityStructure> CODEC =
                simpleCodec(CityStructure::new);

        public CityStructure(StructureSettings settings) {
            super(settings);
        }

        @Override
        protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            ChunkPos chunk = context.chunkPos();
            int x = chunk.getMiddleBlockX(), z = chunk.getMiddleBlockZ();
            // Surface height from the worldgen heightmap at the chunk middle, which becomes the
            // city's ground plane.
            int h = context.chunkGenerator().getFirstOccupiedHeight(x, z,
                    Heightmap.Types.WORLD_SURFACE_WG,
                    context.heightAccessor(), context.randomState());
            // Both the city and the observatory site must stand high enough.
            int hObs = context.chunkGenerator().getFirstOccupiedHeight(x + OBS_X, z,
                    Heightmap.Types.WORLD_SURFACE_WG,
                    context.heightAccessor(), context.randomState());
            // Both samples must clear their floors: a city site below 55 or an observatory site
            // below 40 yields no structure in this chunk.
            if (h < 55 || hObs < 40) return Optional.empty();
            // Caps the ground plane at 140; a site sampled at 160 is built at 140, and the plinth
            // pass clears the terrain above it.
            int y = Math.min(140, h);

            BlockPos origin = new BlockPos(x, y, z);
            // The stub holds exactly one piece; all building happens in its postProcess.
            return Optional.of(new GenerationStub(origin,
                    builder -> builder.addPiece(new Piece(origin))));
        }

        @Override
        public StructureType<?> type() {
            return ModStructures.ASGARD_CITY.get();
        }
    }

    // ---------- piece ----------

    public static class Piece extends StructurePiece {
        /**
         * x and z are the start chunk's middle block and y is the ground plane; every dx/dz in the
         * helpers is relative to this, while y arguments are absolute world heights.
         */
        private final BlockPos origin; // world y = ground plane

        public Piece(BlockPos origin) {
            // The box spans from 6 blocks past the observatory's west rim to 6 past the city's
            // east rim, and ±46 in z; for an origin x of 1000 that is x 881 to 1046. Its top is 82
            // above ground, capped at 255, which clears the central spire's rod at 69.
            super(ModStructures.ASGARD_CITY_PIECE.get(), 0,
                    new BoundingBox(origin.getX() + OBS_X - OBS_R - 6, 1,
                            origin.getZ() - R - 6,
                            origin.getX() + R + 6, Math.min(255, origin.getY() + 82),
                            origin.getZ() + R + 6));
            this.origin = origin;
        }

        /**
         * Restores a saved piece: the superclass constructor reads the type data and box from the
         * tag, and the origin comes back from the three keys that addAdditionalSaveData writes.
         */
        public Piece(CompoundTag tag) {
            super(ModStructures.ASGARD_CITY_PIECE.get(), tag);
            this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            // These keys must match the ones the tag constructor reads.
            tag.putInt("OX", origin.getX());
            tag.putInt("OY", origin.getY());
            tag.putInt("OZ", origin.getZ());
        }

        // palette
        private static BlockState goldenBricks() { return ModBlocks.GOLDEN_BRICKS.get().defaultBlockState(); }
        /**
         * Shared block states for the whole piece; the golden bricks just above come from the mod
         * registry through a method, so they are looked up at each use rather than at class load.
         */
        private static final BlockState GOLD = Blocks.GOLD_BLOCK.defaultBlockState();
        private static final BlockState QUARTZ = Blocks.SMOOTH_QUARTZ.defaultBlockState();
        private static final BlockState QBRICK = Blocks.QUARTZ_BRICKS.defaultBlockState();
        private static final BlockState PILLAR = Blocks.QUARTZ_PILLAR.defaultBlockState();
        private static final BlockState GLASS = Blocks.YELLOW_STAINED_GLASS.defaultBlockState();
        private static final BlockState AIR = Blocks.AIR.defaultBlockState();
        private static final BlockState GLOW = Blocks.GLOWSTONE.defaultBlockState();

        /**
         * Seven deck colours, indexed by dz + 3 for the bridge's inner lanes dz = -3 to 3.
         */
        private static final BlockState[] RAINBOW = {
                Blocks.RED_STAINED_GLASS.defaultBlockState(),
                Blocks.ORANGE_STAINED_GLASS.defaultBlockState(),
                Blocks.YELLOW_STAINED_GLASS.defaultBlockState(),
                Blocks.LIME_STAINED_GLASS.defaultBlockState(),
                Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState(),
                Blocks.BLUE_STAINED_GLASS.defaultBlockState(),
                Blocks.PURPLE_STAINED_GLASS.defaultBlockState(),
        };

        private int baseY() { return origin.getY(); }

        // ---------- placement helpers (all offsets are origin-relative) ----------

        private void set(WorldGenLevel level, BoundingBox box, int dx, int y, int dz, BlockState state) {
            // Only x and z are offsets; y is passed through as an absolute height.
            BlockPos p = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
            // Writes outside the current chunk's box are dropped here, which keeps each pass
            // inside the box it was given; flag 2 sends the change to clients without notifying
            // neighbours.
            if (box.isInside(p)) level.setBlock(p, state, 2);
        }

        private void fill(WorldGenLevel level, BoundingBox box,
                          int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
            // Accepts corners in either order by iterating from min to max on every axis.
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    if (!columnInBox(box, x, z)) continue; // skip columns outside the box
                    for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                        set(level, box, x, y, z, s);
                }
        }

        /** Could any block of column (dx,dz) fall inside the chunk box? */
        private boolean columnInBox(BoundingBox box, int dx, int dz) {
            // Tests only the horizontal extent, so callers can skip a whole column before looping
            // over heights; set still checks the full box.
            int x = origin.getX() + dx, z = origin.getZ() + dz;
            return x >= box.minX() && x <= box.maxX() && z >= box.minZ() && z <= box.maxZ();
        }

        /**
         * Deterministic per-column noise from world coordinates, so a column gets the same value
         * in every chunk pass.
         */
        private static int hash(int x, int z) {
            int h = x * 73856093 ^ z * 19349663 ^ 0x2545f491;
            h ^= h >>> 13;
            h *= 1540483477;
            h ^= h >>> 15;
            // Clearing the sign bit keeps the result non-negative, so callers' % n stays within 0
            // to n-1.
            return h & 0x7fffffff;
        }

        /**
         * Euclidean distance of an offset from the origin; the integer squares are exact at these
         * offsets.
         */
        private static double dist(int dx, int dz) { return Math.sqrt(dx * dx + dz * dz); }

        /** Half-width of the chasm between the city rim and the observatory:
         *  wavy along X and shifted by the city's position. */
        private double chasmHalfWidth(int dx) {
            // The phase s depends on the city's position, so each city's chasm has its own
            // outline.
            double s = origin.getX() * 0.013 + origin.getZ() * 0.007;
            // Two sine waves with amplitudes 4 and 3 keep the half-width between 20 and 34 blocks.
            return 27.0 + 4.0 * Math.sin(dx * 0.19 + s) + 3.0 * Math.sin(dx * 0.061 + s * 2.3);
        }

        private boolean inChasm(int dx, int dz) {
            // The x range -91 to -44 lies between the city plinth, which reaches dx -43, and the
            // observatory plinth, which reaches dx -93; postProcess tests both plinths first, so a
            // column is never treated as both.
            return dx < -43 && dx > -92 && Math.abs(dz) <= chasmHalfWidth(dx);
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager,
                                ChunkGenerator generator, RandomSource random,
                                BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            // Ground plane; the ground block itself sits one below, at y - 1.
            int y = baseY();
            // Lowest height the chasm clears, one above the world floor.
            int minY = level.getMinBuildHeight() + 1;

            // terrain plinth + clearing under the roofline
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    // Offsets of this world column from the city centre.
                    int dx = x - origin.getX(), dz = z - origin.getZ();
                    double dc = dist(dx, dz);        // city
                    double dob = dist(dx - OBS_X, dz);  // observatory quarter
                    // City plinth within 43 blocks. Depth grows toward the centre: at dc = 0 it is
                    // 14 + 43 × 0.9 = 52.7 plus 0 to 3, rounding to 53 to 56, and at the rim it is
                    // 14 to 17. 46 blocks above the ground are cleared.
                    if (dc <= R + 3) {
                        plinthColumn(level, box, dx, dz,
                                (int) Math.round(14 + (R + 3 - dc) * 0.9 + (hash(x, z) % 4)), 46);
                        set(level, box, dx, y - 1, dz, cityGround(dx, dz, dc, x, z));
                    } else if (dob <= OBS_R + 2) {
                        // Observatory plinth within 11 blocks of the dome centre: depth 28 to 30
                        // at the centre (10 + 11 × 1.6 = 27.6, plus 0 to 2) and 10 to 12 at the
                        // edge, with 30 blocks cleared. The ground forms gold rings at whole
                        // distances 0, 3, 6 and 9 and quartz between them, with quartz bricks on
                        // the outer two blocks.
                        plinthColumn(level, box, dx, dz,
                                (int) Math.round(10 + (OBS_R + 2 - dob) * 1.6 + (hash(x, z) % 3)), 30);
                        set(level, box, dx, y - 1, dz, dob <= OBS_R ? ((int) dob % 3 == 0 ? GOLD : QUARTZ) : QBRICK);
                    } else if (inChasm(dx, dz)) {
                        // the void: cleared from the bottom of the world upward
                        for (int yy = minY; yy <= y + 45; yy++) set(level, box, dx, yy, dz, AIR);
                    }
                }

            // Seeded only from the origin mixed with a fixed constant, so every chunk pass draws
            // the same sequence and gets the same house plots.
            RandomSource rng = RandomSource.create(origin.asLong() * 31 + -7046029254386353131L);
            // Order matters because later writes overwrite earlier ones: the terrain pass above
            // clears space first, and each builder below may replace blocks left by the ones
            // before it.
            wall(level, box);            // outer wall with a gate on each axis
            palace(level, box, rng);     // golden palace + its chest
            buildings(level, box, rng);  // furnished houses
            streetLights(level, box);
            bridge(level, box);          // the rainbow causeway WEST to the observatory
            // Runs after the bridge, so where the dome base meets the deck's west end, the
            // observatory's blocks are the ones that remain.
            observatory(level, box);
            // Mobs come last, so they are placed into finished surroundings.
            guards(level, box, rng);       // einherjar hosts + Heimdall at his post
        }

        // ---------- terrain ----------

        /** Backs the column below ground with stone and clears the space above it. */
        private void plinthColumn(WorldGenLevel level, BoundingBox box, int dx, int dz, int depth, int clear) {
            int y = baseY();
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            // Starts two below the ground plane; y - 1 is the ground block the caller sets, and y
            // - 2 gets dirt just after this loop.
            for (int d = 2; d <= depth; d++) {
                p.set(origin.getX() + dx, y - d, origin.getZ() + dz);
                if (box.isInside(p)) {
                    BlockState s = level.getBlockState(p);
                    // Only air, replaceable blocks, fluids, leaves and logs are filled with stone,
                    // so existing solid terrain under the city is kept.
                    if (s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                            || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS))
                        level.setBlock(p, stone(), 2);
                }
            }
            set(level, box, dx, y - 2, dz, dirt(dx, dz));
            // Clears from the ground plane up, leaving the ground block at y - 1 untouched.
            for (int yy = y; yy <= y + clear; yy++) set(level, box, dx, yy, dz, AIR);
        }

        private static BlockState stone() {
            return ModBlocks.ASGARDIAN_STONE.get().defaultBlockState();
        }

        private BlockState dirt(int dx, int dz) {
            // Always plain dirt; the offsets are not used.
            return Blocks.DIRT.defaultBlockState();
        }

        private BlockState cityGround(int dx, int dz, double d, int x, int z) {
            // Checks run in order and the first match wins: the rim band beyond radius 40, then
            // the palace court within 17 (which overrides the avenues), then the avenues, then the
            // ring road at 22.4 to 25.4 blocks.
            if (d > R) return QBRICK; // a marble promenade hugging the rim
            // a cross of avenues along both axes
            boolean avenue = Math.abs(dx) <= 2 || Math.abs(dz) <= 2;
            // a ring road; grass and moss elsewhere
            double ringIn = R * 0.56;
            boolean ring = d >= ringIn && d <= ringIn + 3;
            // Court pattern: at (5, 1), |dx| + |dz| = 6, so that block is gold; at (5, 2) it is
            // quartz.
            if (d <= 17) return ((Math.abs(dx) + Math.abs(dz)) % 6 == 0) ? GOLD : QUARTZ; // palace court
            // The avenue centre lines, where dx or dz is exactly 0, are gold and the rest of the
            // five-wide avenue is quartz; (0, 30) is gold and (2, 30) is quartz.
            if (avenue) return (Math.abs(dx) == 0 || Math.abs(dz) == 0) ? GOLD : QUARTZ;
            if (ring) return QBRICK;
            // About one column in 23 becomes moss, picked by the coordinate hash so it matches
            // across chunks.
            return hash(x, z) % 23 == 0 ? Blocks.MOSS_BLOCK.defaultBlockState()
                                        : Blocks.GRASS_BLOCK.defaultBlockState();
        }

        // ---------- the wall + gate ----------

        private void wall(WorldGenLevel level, BoundingBox box) {
            int y = baseY();
            // A curtain wall with battlements and a walk: merlons stand every
            // other block on top, gold in the teeth.
            for (int dx = -R; dx <= R; dx++)
                for (int dz = -R; dz <= R; dz++) {
                    double d = dist(dx, dz);
                    // Keeps a ring of columns 38.5 to 40.5 blocks from the centre, about two
                    // blocks thick.
                    if (d < R - 1.5 || d > R + 0.5) continue;
                    if (!columnInBox(box, dx, dz)) continue;
                    // gates cut through where the wall crosses either axis
                    boolean gate = Math.abs(dx) <= 3 || Math.abs(dz) <= 3;
                    // Heights 0 to 5 are brick, 6 is the walkway and 7 is the battlement row.
                    for (int h = 0; h <= 7; h++) {
                        BlockState s;
                        // For negative odd sums Java's % gives -1, which is also not 0, so the
                        // gold and air alternation carries on across the negative quadrants.
                        if (h == 7) s = ((dx + dz) % 2 == 0) ? GOLD : AIR; // merlons + crenel teeth
                        else if (h == 6) s = QUARTZ;                      // the walk
                        else s = goldenBricks();
                        // Within the seven columns across each axis the wall is open from the
                        // ground to height 5, and the battlement row at height 7 keeps its
                        // pattern.
                        if (gate && h <= 5) s = AIR;   // cut the arch behind the teeth
                        if (gate && h == 6) s = GOLD;  // ...and crown it in gold
                        set(level, box, dx, y + h, dz, s);
                    }
                }
            // round towers on the wall with gold caps
            for (int k = 0; k < 8; k++) {
                // The eighth-turn offset puts the eight towers between the gates; the first sits
                // at 22.5°, which rounds to offset (36, 15) at radius 39.
                double ang = Math.PI * 2 * k / 8 + Math.PI / 8;
                int tx = (int) Math.round(Math.cos(ang) * (R - 1));
                int tz = (int) Math.round(Math.sin(ang) * (R - 1));
                roundTower(level, box, tx, tz, 3, 14);
                // The cap starts one above the tower's top row at height 14 and ends in a
                // lightning rod at y + 24.
                cone(level, box, tx, y + 15, tz, 4, 9, GOLD);
            }
        }

        /** A hollow round tower with quartz bands and glass slits. */
        private void roundTower(WorldGenLevel level, BoundingBox box,
                                int cx, int cz, int rad, int height) {
            int y = baseY();
            for (int dx = -rad; dx <= rad; dx++)
                for (int dz = -rad; dz <= rad; dz++) {
                    double d = dist(dx, dz);
                    if (d > rad + 0.4 || !columnInBox(box, cx + dx, cz + dz)) continue;
                    for (int h = 0; h <= height; h++) {
                        BlockState s;
                        // For radius 3, rim cells lie 2.4 to 3.4 blocks from the axis; inner cells
                        // are hollow apart from the quartz floor and top.
                        boolean rim = d >= rad - 0.6, floorLine = h == 0 || h == height;
                        if (rim) {
                            // a glass slit every 5 rows, marble bands between
                            s = (h % 5 == 4) ? QUARTZ : goldenBricks();
                            // Slits sit only on the four axis columns, at rows 2, 7 and 12 of a
                            // 14-row tower.
                            if (h % 5 == 2 && (dx == 0 || dz == 0)) s = GLASS;
                        } else s = floorLine ? QUARTZ : AIR;
                        set(level, box, cx + dx, y + h, cz + dz, s);
                    }
                }
        }

        /** A solid cone narrowing upward, tipped with a lightning rod. */
        private void cone(WorldGenLevel level, BoundingBox box, int cx, int yBase, int cz,
                          int rad, int height, BlockState s) {
            for (int h = 0; h < height; h++) {
                // The radius shrinks linearly toward 0 at the top: for radius 4 over 9 rows, row 0
                // is 4 and row 8 is about 0.44.
                double r = rad * (1.0 - (double) h / height);
                // Rounding up covers the row's full extent, and the 0.3 slack below decides which
                // cells are in; at row 8 only the centre cell qualifies.
                int ir = (int) Math.ceil(r);
                for (int dx = -ir; dx <= ir; dx++)
                    for (int dz = -ir; dz <= ir; dz++)
                        if (dist(dx, dz) <= r + 0.3)
                            set(level, box, cx + dx, yBase + h, cz + dz, s);
            }
            set(level, box, cx, yBase + height, cz, Blocks.LIGHTNING_ROD.defaultBlockState());
        }

        // ---------- the palace ----------

        private void palace(WorldGenLevel level, BoundingBox box, RandomSource rng) {
            int y = baseY();
            // the terraced golden palace — three stacked tiers
            int[][] tiers = { {11, 0, 10}, {8, 11, 8}, {5, 20, 8} }; // half-size, base-off, height
            // Each tier is {half-size, base offset, height}: tier one spans y to y + 10, tier two
            // y + 11 to y + 19 on tier one's roof, and tier three y + 20 to y + 28.
            for (int[] t : tiers) {
                int half = t[0], b = y + t[1], top = b + t[2];
                for (int dx = -half; dx <= half; dx++) for (int dz = -half; dz <= half; dz++) {
                    if (!columnInBox(box, dx, dz)) continue;
                    boolean edge = Math.abs(dx) == half || Math.abs(dz) == half;
                    boolean corner = Math.abs(dx) == half && Math.abs(dz) == half;
                    for (int yy = b; yy <= top; yy++) {
                        BlockState s;
                        if (yy == top) s = QUARTZ;               // flat roof
                        else if (corner) s = PILLAR;             // columns at the corners
                        else if (edge) {
                            int h = yy - b;
                            // A window needs a row at least 2 above the tier's floor and 3 below
                            // its roof, on every third diagonal; the row just under the roof is a
                            // gold band.
                            boolean window = h >= 2 && h <= t[2] - 3 && (dx + dz) % 3 == 0;
                            s = window ? GLASS : (h == t[2] - 1 ? GOLD : goldenBricks());
                        }
                        else s = (yy == b) ? QUARTZ : AIR;       // floor + hollow within
                        set(level, box, dx, yy, dz, s);
                    }
                }
            }
            // the great doors: an opening in the west wall of tier 1, gold lintel above
            fill(level, box, -11, y + 1, -2, -11, y + 5, 2, AIR);
            // Lintel row directly over the five-wide, five-tall door opening cut into the west
            // wall at dx -11.
            fill(level, box, -11, y + 6, -2, -11, y + 6, 2, GOLD);
            // a gold dais at the east end of the hall
            fill(level, box, 8, y + 1, -2, 10, y + 1, 2, GOLD);
            set(level, box, 9, y + 2, 0, GOLD); set(level, box, 10, y + 2, 0, GOLD);
            set(level, box, 10, y + 3, 0, GOLD); set(level, box, 10, y + 4, 0, Blocks.LIGHTNING_ROD.defaultBlockState());
            // glowstone along the north and south walls
            for (int dx = -8; dx <= 8; dx += 4) {
                set(level, box, dx, y + 9, -8, GLOW);
                set(level, box, dx, y + 9, 8, GLOW);
            }
            // the treasure chest beside the dais
            BlockPos chest = new BlockPos(origin.getX() + 9, y + 1, origin.getZ() + 3);
            // Only the chunk pass whose box holds the cell places the chest, so it is written
            // once, and its loot seed comes from the block position.
            if (box.isInside(chest)) {
                level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 2);
                RandomizableContainer.setBlockEntityLootTable(level,
                        RandomSource.create(chest.asLong()), chest,
                        AsgardBuilds.loot("chests/bifrost_observatory"));
            }
            // corner gold towers rising above the palace
            for (int sx : new int[] { -9, 9 }) for (int sz : new int[] { -9, 9 }) {
                // Four 3×3 towers centred on (±9, ±9) rise from y + 11, just above tier one's
                // roof, to y + 28, with quartz rows at y + 12, 18 and 24.
                for (int yy = y + 11; yy <= y + 28; yy++)
                    fill(level, box, sx - 1, yy, sz - 1, sx + 1, yy, sz + 1,
                            (yy - y) % 6 == 0 ? QUARTZ : goldenBricks());
                // Each cap is 2 wide at the base and 9 rows tall, so its lightning rod stands at y
                // + 38.
                cone(level, box, sx, y + 29, sz, 2, 9, GOLD);
            }
            // and the tall central tower
            for (int yy = y + 29; yy <= y + 44; yy++) {
                // The central tower has radius 3 through y + 36 and radius 2 from y + 37 to y +
                // 44, with glass rings at y + 30, 35 and 40.
                int r = yy < y + 37 ? 3 : 2;
                for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                    if (dist(dx, dz) > r + 0.4) continue;
                    set(level, box, dx, yy, dz, (yy - y) % 5 == 0 ? GLASS : GOLD);
                }
            }
            // The spire sits on the tower's top; being 24 rows high, its lightning rod ends at y +
            // 69, the highest block the piece places.
            cone(level, box, 0, y + 45, 0, 4, 24, GOLD);
        }

        // ---------- the houses ----------

        private record Plot(int x1, int z1, int x2, int z2, int height) {}

        private List<Plot> plots(RandomSource rng) {
            List<Plot> out = new ArrayList<>();
            double ringIn = R * 0.56;
            // Up to 260 attempts, stopping at 34 accepted plots; the draws depend only on the
            // seeded generator, so every chunk pass gets the same list in the same order.
            for (int tries = 0; tries < 260 && out.size() < 34; tries++) {
                double a = rng.nextDouble() * Math.PI * 2;
                // Plot centres lie 19 to 35 blocks from the middle of the city.
                double d = 19 + rng.nextDouble() * (R - 24);
                // Footprints are 5 to 9 blocks on each side and 6 to 14 blocks tall.
                int w = 5 + rng.nextInt(5), l = 5 + rng.nextInt(5), h = 6 + rng.nextInt(9);
                int cx = (int) Math.round(Math.cos(a) * d), cz = (int) Math.round(Math.sin(a) * d);
                // Inclusive corners around (cx, cz): with w = 5 and cx = 20 the plot spans x 18 to
                // 22, while w = 6 gives 17 to 22, so for even widths the extra column falls on the
                // low side.
                Plot p = new Plot(cx - w / 2, cz - l / 2, cx - w / 2 + w - 1, cz - l / 2 + l - 1, h);
                if (fits(p, ringIn, out)) out.add(p);
            }
            return out;
        }

        private boolean fits(Plot p, double ringIn, List<Plot> others) {
            // keep both axis avenues clear (dz ~ 0 / dx ~ 0)
            if (p.x1() <= 4 && p.x2() >= -4) return false;
            // A plot is rejected if its x range, or here its z range, meets -4 to 4, which keeps
            // the five-wide avenues and two blocks on each side free.
            if (p.z1() <= 4 && p.z2() >= -4) return false;
            int[][] corners = { { p.x1(), p.z1() }, { p.x2(), p.z1() },
                                { p.x1(), p.z2() }, { p.x2(), p.z2() } };
            for (int[] c : corners) {
                double d = dist(c[0], c[1]);
                // Every corner must lie 18 to 35 blocks from the centre, outside the palace court
                // and inside the wall's margin.
                if (d > R - 5 || d < 18) return false;
                // With the ring at 22.4, a corner between 20.9 and 26.9 blocks out would touch the
                // ring road or its margin.
                if (d >= ringIn - 1.5 && d <= ringIn + 4.5) return false; // ring promenade
            }
            // Rectangles grown by 2 must not overlap, so neighbours keep at least two empty
            // columns between them: a plot ending at x 10 lets the next one start at 13 but not at
            // 12.
            for (Plot o : others)
                if (p.x1() <= o.x2() + 2 && p.x2() >= o.x1() - 2
                        && p.z1() <= o.z2() + 2 && p.z2() >= o.z1() - 2) return false;
            return true;
        }

        private void buildings(WorldGenLevel level, BoundingBox box, RandomSource rng) {
            int y = baseY();
            for (Plot p : plots(rng)) {
                // Houses 11 or more blocks tall get a needle spire; shorter ones get a lightning
                // rod.
                boolean spired = p.height() >= 11;
                // shell
                for (int dx = p.x1(); dx <= p.x2(); dx++)
                    for (int dz = p.z1(); dz <= p.z2(); dz++) {
                        if (!columnInBox(box, dx, dz)) continue;
                        boolean ex = dx == p.x1() || dx == p.x2();
                        boolean ez = dz == p.z1() || dz == p.z2();
                        set(level, box, dx, y - 1, dz, QUARTZ); // polished foundation
                        for (int h = 0; h < p.height(); h++) {
                            BlockState s;
                            if (ex && ez) s = PILLAR;
                            else if (ex || ez) {
                                boolean window = h % 4 == 2 && (dx + dz) % 2 == 0;
                                s = window ? GLASS : (h == p.height() - 1 ? GOLD : goldenBricks());
                            } else s = h == 0 ? QUARTZ : AIR;
                            set(level, box, dx, y + h, dz, s);
                        }
                    }
                // door on the side facing the nearer avenue, light under the ceiling
                int mx = (p.x1() + p.x2()) / 2, mz = (p.z1() + p.z2()) / 2;
                int doorX, doorZ;
                // A plot farther out in x than in z sits beside the east–west avenue, so its door
                // goes in the z wall nearer dz = 0; otherwise it goes in the x wall nearer dx = 0.
                // For a centre at (25, 10) the door is in the z1 wall.
                if (Math.abs(mx) > Math.abs(mz)) {
                    int dz = mz > 0 ? p.z1() : p.z2();
                    fill(level, box, mx, y, dz, mx, y + 1, dz, AIR);
                    // doorX and doorZ mark the interior cell just inside the opening, which the
                    // furnishing code keeps clear.
                    doorX = mx; doorZ = dz + (dz == p.z1() ? 1 : -1);
                } else {
                    int dx = mx > 0 ? p.x1() : p.x2();
                    fill(level, box, dx, y, mz, dx, y + 1, mz, AIR);
                    doorX = dx + (dx == p.x1() ? 1 : -1); doorZ = mz;
                }
                set(level, box, mx, y + p.height() - 2, mz, GLOW);
                // furnish the inside (tall houses get a loft)
                furnish(level, box, p, y, doorX, doorZ);
                // stepped gold roof, then a spire or a lightning rod on top
                int x1 = p.x1(), x2 = p.x2(), z1 = p.z1(), z2 = p.z2();
                int yy = y + p.height();
                // Each roof layer shrinks by one on every side: a 5×7 footprint gives 5×7, 3×5 and
                // 1×3 layers, after which yy is one above the last layer.
                while (x2 - x1 >= 0 && z2 - z1 >= 0) {
                    fill(level, box, x1, yy, z1, x2, yy, z2, GOLD);
                    x1++; x2--; z1++; z2--; yy++;
                }
                if (spired) {
                    // a needle spire: gold shaft + end-rod crown
                    for (int i = 0; i < 6; i++)
                        set(level, box, mx, yy + i, mz,
                                i < 3 ? GOLD : Blocks.END_ROD.defaultBlockState());
                } else {
                    set(level, box, mx, yy, mz, Blocks.LIGHTNING_ROD.defaultBlockState());
                }
            }
        }

        /** What a plot's interior becomes: a home, a forge, a library, a
         *  feast hall or a shrine. */
        private enum Room { HOME, FORGE, LIBRARY, FEAST, SHRINE }

        private void furnish(WorldGenLevel level, BoundingBox box, Plot p, int y,
                             int doorX, int doorZ) {
            // Seeded from the plot's corner and the city origin, so each chunk pass furnishes the
            // plot the same way, and a bed or chest split across chunks still matches.
            RandomSource r = RandomSource.create(p.x1() * 341873128712L ^ p.z1() * 132897987541L
                    ^ origin.asLong());
            int ix1 = p.x1() + 1, ix2 = p.x2() - 1, iz1 = p.z1() + 1, iz2 = p.z2() - 1;
            // Interiors narrower than three blocks on either axis stay empty.
            if (ix2 - ix1 < 2 || iz2 - iz1 < 2) return;
            int area = (ix2 - ix1 + 1) * (iz2 - iz1 + 1);
            // Interiors of 35 cells or more, such as 7×5, become a feast hall or a forge with even
            // odds; smaller ones draw from five slots, so a home is twice as likely as each other
            // room.
            Room room = area >= 35 ? (r.nextBoolean() ? Room.FEAST : Room.FORGE)
                    : new Room[] { Room.HOME, Room.HOME, Room.LIBRARY, Room.SHRINE, Room.FORGE }
                            [r.nextInt(5)];
            // Furniture stands at y + 1, on the quartz floor the shell laid at y.
            int floor = y + 1;
            // Houses 10 or more blocks tall get a loft floor at y + 5, so the ground-floor lantern
            // hangs at y + 4 under it; otherwise the lantern hangs from the top interior row, just
            // under the roof.
            boolean upstairs = p.height() >= 10;
            int ceiling = upstairs ? y + 4 : y + p.height() - 1;
            hang(level, box, (ix1 + ix2) / 2, ceiling, (iz1 + iz2) / 2);
            switch (room) {
                case HOME -> home(level, box, r, ix1, ix2, iz1, iz2, floor, doorX, doorZ);
                case FORGE -> forge(level, box, r, ix1, ix2, iz1, iz2, floor, doorX, doorZ);
                case LIBRARY -> library(level, box, r, ix1, ix2, iz1, iz2, floor, doorX, doorZ);
                case FEAST -> feast(level, box, r, ix1, ix2, iz1, iz2, floor, doorX, doorZ);
                case SHRINE -> shrine(level, box, r, ix1, ix2, iz1, iz2, floor, doorX, doorZ);
            }
            if (!upstairs) return;

            // A loft over the room: a ladder through a hole in the corner away
            // from the door, a bed and a chest up top.
            int up = y + 5;
            // The ladder goes in the interior corner opposite the door on both axes.
            int lx = doorX <= (ix1 + ix2) / 2 ? ix2 : ix1;
            int lz = doorZ <= (iz1 + iz2) / 2 ? iz2 : iz1;
            for (int dx = ix1; dx <= ix2; dx++)
                for (int dz = iz1; dz <= iz2; dz++)
                    set(level, box, dx, up, dz,
                            (dx == lx && dz == lz) ? AIR : Blocks.SPRUCE_PLANKS.defaultBlockState());
            // A ladder facing west hangs on the block to its east, which is the shell wall when
            // the ladder is at ix2; the same holds mirrored at ix1.
            Direction away = lx == ix2 ? Direction.WEST : Direction.EAST;
            // The ladder climbs from the ground floor up through the hole left in the loft floor.
            for (int yy = floor; yy <= up; yy++)
                set(level, box, lx, yy, lz, Blocks.LADDER.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, away));
            hang(level, box, (ix1 + ix2) / 2, y + p.height() - 1, (iz1 + iz2) / 2);
            // The bed and loft chest take the corner diagonal to the ladder.
            int bx = (lx == ix2) ? ix1 : ix2, bz = (lz == iz2) ? iz1 : iz2;
            // Pointing south from iz1, or north from iz2, puts the foot one block into the room,
            // so both halves stay inside.
            bed(level, box, bx, up + 1, bz, bz == iz1 ? Direction.SOUTH : Direction.NORTH, r);
            chest(level, box, bx == ix1 ? bx + 1 : bx - 1, up + 1, bz, Direction.NORTH,
                    "chests/asgard_home");
            set(level, box, (ix1 + ix2) / 2, up + 1, (iz1 + iz2) / 2,
                    Blocks.RED_CARPET.defaultBlockState());
        }

        // ---------- room furnishing (kept clear of the door) ----------

        private boolean nearDoor(int dx, int dz, int doorX, int doorZ) {
            // True for the 3×3 block of cells centred on the door's inside cell.
            return Math.abs(dx - doorX) <= 1 && Math.abs(dz - doorZ) <= 1;
        }

        private List<int[]> wallCells(int ix1, int ix2, int iz1, int iz2, int doorX, int doorZ) {
            List<int[]> out = new ArrayList<>();
            for (int dx = ix1; dx <= ix2; dx++)
                for (int dz = iz1; dz <= iz2; dz++) {
                    boolean edge = dx == ix1 || dx == ix2 || dz == iz1 || dz == iz2;
                    // Collects the interior's outer ring, minus the door area, in x-then-z order;
                    // the furnishing methods walk this list in that order.
                    if (edge && !nearDoor(dx, dz, doorX, doorZ)) out.add(new int[] { dx, dz });
                }
            return out;
        }

        private void hang(WorldGenLevel level, BoundingBox box, int dx, int y, int dz) {
            set(level, box, dx, y, dz, Blocks.LANTERN.defaultBlockState()
                    .setValue(BlockStateProperties.HANGING, true));
        }

        private void chest(WorldGenLevel level, BoundingBox box, int dx, int y, int dz,
                           Direction facing, String loot) {
            BlockPos pos = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
            // Only the chunk pass whose box holds the cell writes the chest; the loot-table seed
            // is the block position.
            if (!box.isInside(pos)) return;
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(
                    BlockStateProperties.HORIZONTAL_FACING, facing), 2);
            RandomizableContainer.setBlockEntityLootTable(level,
                    RandomSource.create(pos.asLong()), pos, AsgardBuilds.loot(loot));
        }

        private void bed(WorldGenLevel level, BoundingBox box, int dx, int y, int dz,
                         Direction toward, RandomSource r) {
            Block[] beds = { Blocks.RED_BED, Blocks.YELLOW_BED, Blocks.WHITE_BED, Blocks.BLUE_BED };
            Block bed = beds[r.nextInt(beds.length)];
            // A bed's facing points from foot to head, and the foot goes one step toward the given
            // direction, so the head faces the opposite way. Each half is clipped separately, and
            // a bed split across a chunk edge still matches because r replays the same colour in
            // each pass.
            Direction head = toward.getOpposite();
            BlockState foot = bed.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, head)
                    .setValue(BlockStateProperties.BED_PART, BedPart.FOOT);
            BlockState headState = foot.setValue(BlockStateProperties.BED_PART, BedPart.HEAD);
            set(level, box, dx, y, dz, headState);
            set(level, box, dx + toward.getStepX(), y, dz + toward.getStepZ(), foot);
        }

        /** Direction from a wall cell toward the middle of the room. */
        private Direction inward(int dx, int dz, int ix1, int ix2, int iz1, int iz2) {
            // z edges are tested first, so a corner cell on iz1 or iz2 faces south or north; (ix1,
            // iz1), for example, gives south.
            if (dz == iz1) return Direction.SOUTH;
            if (dz == iz2) return Direction.NORTH;
            return dx == ix1 ? Direction.EAST : Direction.WEST;
        }

        private void home(WorldGenLevel level, BoundingBox box, RandomSource r,
                          int ix1, int ix2, int iz1, int iz2, int y, int doorX, int doorZ) {
            // furniture hugs the walls, facing inward
            List<int[]> walls = wallCells(ix1, ix2, iz1, iz2, doorX, doorZ);
            // A room with fewer than six wall cells is left unfurnished.
            if (walls.size() < 6) return;
            int[] bedCell = walls.get(r.nextInt(walls.size()));
            // Up to 12 redraws steer the bed off corner cells; after that a corner is accepted.
            for (int tries = 0; tries < 12 && (bedCell[0] == ix1 || bedCell[0] == ix2)
                    && (bedCell[1] == iz1 || bedCell[1] == iz2); tries++)
                bedCell = walls.get(r.nextInt(walls.size())); // avoid the corners
            // The bed's foot points into the room, and the bed is skipped if that foot would land
            // near the door; bedCell still anchors the chest and carpet that follow.
            Direction in = inward(bedCell[0], bedCell[1], ix1, ix2, iz1, iz2);
            if (!nearDoor(bedCell[0] + in.getStepX(), bedCell[1] + in.getStepZ(), doorX, doorZ))
                bed(level, box, bedCell[0], y, bedCell[1], in, r);
            BlockState[] stuff = {
                    Blocks.BARREL.defaultBlockState(), Blocks.BOOKSHELF.defaultBlockState(),
                    Blocks.CRAFTING_TABLE.defaultBlockState(), Blocks.POTTED_FERN.defaultBlockState(),
                    Blocks.FURNACE.defaultBlockState(), Blocks.LOOM.defaultBlockState() };
            int placed = 0;
            for (int[] c : walls) {
                // Each wall cell other than the bed's has a one-in-three chance, up to four items;
                // the identity test works because bedCell is one of the list's own arrays.
                if (placed >= 4 || c == bedCell || r.nextInt(3) != 0) continue;
                set(level, box, c[0], y, c[1], stuff[r.nextInt(stuff.length)]);
                placed++;
            }
            // The chest goes halfway round the list from the bed: with 10 wall cells and the bed
            // at index 2, it lands at index 7.
            int[] cc = walls.get((walls.indexOf(bedCell) + walls.size() / 2) % walls.size());
            chest(level, box, cc[0], y, cc[1], inward(cc[0], cc[1], ix1, ix2, iz1, iz2),
                    "chests/asgard_home");
            // Carpet covers the inner cells, leaving the door area and the bed's foot cell bare.
            for (int dx = ix1 + 1; dx < ix2; dx++)
                for (int dz = iz1 + 1; dz < iz2; dz++)
                    if (!nearDoor(dx, dz, doorX, doorZ)
                            && (dx != bedCell[0] + in.getStepX() || dz != bedCell[1] + in.getStepZ()))
                        set(level, box, dx, y, dz, (dx + dz) % 2 == 0
                                ? Blocks.YELLOW_CARPET.defaultBlockState()
                                : Blocks.RED_CARPET.defaultBlockState());
            int tx = (ix1 + ix2) / 2, tz = (iz1 + iz2) / 2;
            // A fence table with two lit candles takes the centre over the carpet, under the same
            // exclusions.
            if (!nearDoor(tx, tz, doorX, doorZ)
                    && (tx != bedCell[0] + in.getStepX() || tz != bedCell[1] + in.getStepZ())) {
                set(level, box, tx, y, tz, Blocks.SPRUCE_FENCE.defaultBlockState());
                set(level, box, tx, y + 1, tz, Blocks.CANDLE.defaultBlockState()
                        .setValue(BlockStateProperties.CANDLES, 2)
                        .setValue(BlockStateProperties.LIT, true));
            }
        }

        private void forge(WorldGenLevel level, BoundingBox box, RandomSource r,
                           int ix1, int ix2, int iz1, int iz2, int y, int doorX, int doorZ) {
            List<int[]> walls = wallCells(ix1, ix2, iz1, iz2, doorX, doorZ);
            BlockState[] tools = {
                    Blocks.ANVIL.defaultBlockState(), Blocks.SMITHING_TABLE.defaultBlockState(),
                    Blocks.BLAST_FURNACE.defaultBlockState(),
                    Blocks.GRINDSTONE.defaultBlockState().setValue(BlockStateProperties.ATTACH_FACE,
                            AttachFace.FLOOR),
                    Blocks.LAVA_CAULDRON.defaultBlockState(),
                    Blocks.BARREL.defaultBlockState(), Blocks.STONECUTTER.defaultBlockState() };
            int i = 0;
            for (int[] c : walls) {
                // Each wall cell has an even chance to take the next tool in list order, until all
                // seven tools are placed.
                if (i >= tools.length || r.nextInt(2) != 0) continue;
                set(level, box, c[0], y, c[1], tools[i++]);
            }
            if (!walls.isEmpty()) {
                // The last wall cell, with the highest x and then z, holds the armory chest.
                int[] cc = walls.get(walls.size() - 1);
                chest(level, box, cc[0], y, cc[1], inward(cc[0], cc[1], ix1, ix2, iz1, iz2),
                        "chests/asgard_armory");
            }
            int tx = (ix1 + ix2) / 2, tz = (iz1 + iz2) / 2;
            // y - 1 is the house's floor, so the campfire sits on magma set into it.
            if (!nearDoor(tx, tz, doorX, doorZ)) {
                set(level, box, tx, y - 1, tz, Blocks.MAGMA_BLOCK.defaultBlockState());
                set(level, box, tx, y, tz, Blocks.CAMPFIRE.defaultBlockState()
                        .setValue(BlockStateProperties.LIT, true));
            }
        }

        private void library(WorldGenLevel level, BoundingBox box, RandomSource r,
                             int ix1, int ix2, int iz1, int iz2, int y, int doorX, int doorZ) {
            List<int[]> walls = wallCells(ix1, ix2, iz1, iz2, doorX, doorZ);
            for (int[] c : walls) {
                // Corner cells get chiseled shelves, and every wall cell is two shelves tall.
                boolean corner = (c[0] == ix1 || c[0] == ix2) && (c[1] == iz1 || c[1] == iz2);
                set(level, box, c[0], y, c[1], corner
                        ? Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                        : Blocks.BOOKSHELF.defaultBlockState());
                set(level, box, c[0], y + 1, c[1], Blocks.BOOKSHELF.defaultBlockState());
            }
            int tx = (ix1 + ix2) / 2, tz = (iz1 + iz2) / 2;
            if (!nearDoor(tx, tz, doorX, doorZ))
                set(level, box, tx, y, tz, Blocks.LECTERN.defaultBlockState());
            if (!walls.isEmpty()) {
                int[] cc = walls.get(r.nextInt(walls.size()));
                chest(level, box, cc[0], y, cc[1], inward(cc[0], cc[1], ix1, ix2, iz1, iz2),
                        "chests/asgard_library");
            }
            // Candles go on the two inner diagonal corners.
            for (int[] c : new int[][] { { ix1 + 1, iz1 + 1 }, { ix2 - 1, iz2 - 1 } })
                if (!nearDoor(c[0], c[1], doorX, doorZ))
                    set(level, box, c[0], y, c[1], Blocks.CANDLE.defaultBlockState()
                            .setValue(BlockStateProperties.CANDLES, 3)
                            .setValue(BlockStateProperties.LIT, true));
        }

        private void feast(WorldGenLevel level, BoundingBox box, RandomSource r,
                           int ix1, int ix2, int iz1, int iz2, int y, int doorX, int doorZ) {
            // a table down the long axis, benches down both sides
            boolean alongX = (ix2 - ix1) >= (iz2 - iz1);
            // The table runs along the longer axis, x on a tie, down the middle line, leaving out
            // one cell at each end.
            int mid = alongX ? (iz1 + iz2) / 2 : (ix1 + ix2) / 2;
            int from = (alongX ? ix1 : iz1) + 1, to = (alongX ? ix2 : iz2) - 1;
            for (int i = from; i <= to; i++) {
                int tx = alongX ? i : mid, tz = alongX ? mid : i;
                if (nearDoor(tx, tz, doorX, doorZ)) continue;
                set(level, box, tx, y, tz, Blocks.SPRUCE_SLAB.defaultBlockState()
                        .setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP));
                // Every cell whose coordinate divides by 3 gets candles, including negatives such
                // as -9, since -9 % 3 is 0; the others get a cake one time in three.
                if (i % 3 == 0)
                    set(level, box, tx, y + 1, tz, Blocks.CANDLE.defaultBlockState()
                            .setValue(BlockStateProperties.CANDLES, 3)
                            .setValue(BlockStateProperties.LIT, true));
                else if (r.nextInt(3) == 0)
                    set(level, box, tx, y + 1, tz, Blocks.CAKE.defaultBlockState());
                for (int side = -1; side <= 1; side += 2) {
                    int bx = alongX ? i : mid + side, bz = alongX ? mid + side : i;
                    if (nearDoor(bx, bz, doorX, doorZ)) continue;
                    // The stairs face away from the table, so each bench's back is on its outer
                    // side.
                    Direction back = alongX
                            ? (side < 0 ? Direction.NORTH : Direction.SOUTH)
                            : (side < 0 ? Direction.WEST : Direction.EAST);
                    set(level, box, bx, y, bz, Blocks.SPRUCE_STAIRS.defaultBlockState()
                            .setValue(BlockStateProperties.HORIZONTAL_FACING, back));
                }
            }
            // the kitchen: smoker, barrels, a water cauldron
            List<int[]> walls = wallCells(ix1, ix2, iz1, iz2, doorX, doorZ);
            BlockState[] kitchen = {
                    Blocks.SMOKER.defaultBlockState(), Blocks.BARREL.defaultBlockState(),
                    Blocks.BARREL.defaultBlockState(),
                    Blocks.WATER_CAULDRON.defaultBlockState()
                            .setValue(BlockStateProperties.LEVEL_CAULDRON, 3) };
            int k = 0;
            for (int[] c : walls) {
                // Wall cells within one of the table line stay clear for the benches and table
                // ends; each other cell has an even chance to take the next kitchen item, up to
                // four.
                boolean onTableLine = alongX ? (c[1] == mid || Math.abs(c[1] - mid) == 1)
                        : (c[0] == mid || Math.abs(c[0] - mid) == 1);
                if (onTableLine || k >= kitchen.length || r.nextInt(2) != 0) continue;
                set(level, box, c[0], y, c[1], kitchen[k++]);
            }
            // The feast chest takes the first wall cell off the table line, in list order.
            for (int[] c : walls) {
                boolean onTableLine = alongX ? (Math.abs(c[1] - mid) <= 1) : (Math.abs(c[0] - mid) <= 1);
                if (onTableLine) continue;
                chest(level, box, c[0], y, c[1], inward(c[0], c[1], ix1, ix2, iz1, iz2),
                        "chests/asgard_feast");
                break;
            }
            // Lanterns hang at y + 3 over both ends of the table.
            hang(level, box, alongX ? from : mid, y + 3, alongX ? mid : from);
            hang(level, box, alongX ? to : mid, y + 3, alongX ? mid : to);
        }

        private void shrine(WorldGenLevel level, BoundingBox box, RandomSource r,
                            int ix1, int ix2, int iz1, int iz2, int y, int doorX, int doorZ) {
            // a gold altar, candles along the walls, a purple rug
            int tx = (ix1 + ix2) / 2, tz = (iz1 + iz2) / 2;
            // the altar at the FAR end — never under the doorway
            int ax = doorX == ix1 ? ix2 : (doorX == ix2 ? ix1 : tx);
            // The altar goes on the wall across from the door's inside cell on each axis, or on
            // the centre line where the door does not sit on that axis edge; a west door at (ix1,
            // tz) puts it at (ix2, tz).
            int az = doorZ == iz1 ? iz2 : (doorZ == iz2 ? iz1 : tz);
            set(level, box, ax, y, az, GOLD);
            set(level, box, ax, y + 1, az, Blocks.AMETHYST_CLUSTER.defaultBlockState());
            // candles down the walls, a quiet ring of them
            for (int[] c : wallCells(ix1, ix2, iz1, iz2, doorX, doorZ))
                if ((c[0] + c[1]) % 2 == 0 && (c[0] != ax || c[1] != az))
                    set(level, box, c[0], y, c[1], Blocks.CANDLE.defaultBlockState()
                            .setValue(BlockStateProperties.CANDLES, 1 + r.nextInt(4))
                            .setValue(BlockStateProperties.LIT, true));
            // the rug covers the floor up to the altar
            for (int dx = ix1 + 1; dx < ix2; dx++)
                for (int dz = iz1 + 1; dz < iz2; dz++)
                    if (!nearDoor(dx, dz, doorX, doorZ) && (dx != ax || dz != az))
                        set(level, box, dx, y, dz, Blocks.PURPLE_CARPET.defaultBlockState());
            // The chest sits next to the altar, shifted +1 along whichever axis the altar is
            // centred on; an altar at (ix2, tz) gets its chest at (ix2, tz + 1).
            chest(level, box, (ax == tx ? ax + 1 : ax), y, (az == tz ? az + 1 : az),
                    Direction.NORTH, "chests/bifrost_ruin");
        }

        // ---------- streets ----------

        private void streetLights(WorldGenLevel level, BoundingBox box) {
            int y = baseY();
            // Each of the four avenues gets posts at 20, 26 and 32 blocks out, one 4 blocks to
            // each side of the centre line, 24 posts in all, just outside the five-wide paving.
            for (Direction d : Direction.Plane.HORIZONTAL)
                for (int i = 20; i <= 36; i += 6)
                    for (int side : new int[] { -4, 4 }) {
                        // For a north or south direction the x step is 0, so the side offset goes
                        // into x; for east or west it goes into z.
                        int dx = d.getStepX() * i + (d.getStepX() == 0 ? side : 0);
                        int dz = d.getStepZ() * i + (d.getStepZ() == 0 ? side : 0);
                        set(level, box, dx, y, dz, PILLAR);
                        set(level, box, dx, y + 1, dz, PILLAR);
                        set(level, box, dx, y + 2, dz, Blocks.LANTERN.defaultBlockState());
                    }
        }

        // ---------- the Rainbow Bridge (west gate → observatory) ----------

        private void bridge(WorldGenLevel level, BoundingBox box) {
            int y = baseY();
            // The deck runs from dx -96, at the dome rim, to -39, just inside the west gate.
            int east = -R + 1, west = OBS_X + OBS_R - 1; // deck: city wall → dome rim
            // supports at both lips of the chasm and three piers between them;
            // arches under the deck span from support to support
            List<Integer> supports = new ArrayList<>();
            supports.add(-42);                       // lip of the chasm
            // Piers at -56, -70 and -84 give five supports and four arch spans.
            for (int px = -56; px > -89; px -= 14)   // three pier towers
                supports.add(px);
            supports.add(-93);                       // far lip
            // the deck: quartz rails, rainbow glass over sea lanterns
            for (int dx = west; dx <= east; dx++) {
                // Skips deck columns that have no part in this chunk's box.
                if (!(columnInBox(box, dx, 0) || columnInBox(box, dx, -4) || columnInBox(box, dx, 4)))
                    continue;
                // The deck's top is at y - 1, level with the city ground, and every lane has a
                // quartz-brick layer at y - 3 beneath it.
                for (int dz = -4; dz <= 4; dz++) {
                    if (Math.abs(dz) == 4) {      // quartz rails with lanterns
                        set(level, box, dx, y - 1, dz, QUARTZ);
                        set(level, box, dx, y, dz, QUARTZ);
                        // floorMod keeps the spacing regular for negative x, with lanterns at dx
                        // -40, -48 and so on down to -96.
                        if (Math.floorMod(dx, 8) == 0)
                            set(level, box, dx, y + 1, dz, Blocks.LANTERN.defaultBlockState());
                    } else {
                        set(level, box, dx, y - 1, dz, RAINBOW[dz + 3]);
                        set(level, box, dx, y - 2, dz, Blocks.SEA_LANTERN.defaultBlockState());
                    }
                    set(level, box, dx, y - 3, dz, QBRICK);
                }
            }
            // arches between consecutive supports, deepest at the supports
            for (int i = 0; i + 1 < supports.size(); i++) {
                int start = supports.get(i), end = supports.get(i + 1);
                // half is positive because start lies east of end.
                double mid = (start + end) / 2.0, half = (start - end) / 2.0;
                for (int dx = end; dx <= start; dx++) {
                    double t = (dx - mid) / half;
                    // The fill reaches 9 rows below the deck at each support and 1 row at
                    // mid-span. For the -42 to -56 span, dx -45 gives t = 4/7 and drop = 1 +
                    // round(2.61) = 4, filling y - 4 to y - 7.
                    int drop = 1 + (int) Math.round(8 * t * t);
                    for (int dz = -4; dz <= 4; dz++)
                        for (int k = 4; k <= 3 + drop; k++)
                            set(level, box, dx, y - k, dz,
                                    Math.abs(dz) == 4 ? QUARTZ : QBRICK);
                }
            }
            // tower piers: tapering pillars under each mid-span support
            for (int i = 1; i + 1 < supports.size(); i++) {
                int px = supports.get(i);
                int depth = 34;
                for (int k = 4; k <= depth; k++) {
                    // Piers are 3×7 in cross-section from y - 4 down to y - 26, then taper: half
                    // is 2 for k 27–28, 1 for k 29–31 and 0 for k 32–34, ending in a 1×3 tip, with
                    // gold rows at y - 7, -14, -21 and -28.
                    int half = k > depth - 8 ? Math.max(0, (depth - k) / 3) : 2;
                    for (int dx = px - Math.min(1, half); dx <= px + Math.min(1, half); dx++)
                        for (int dz = -half - 1; dz <= half + 1; dz++)
                            set(level, box, dx, y - k, dz,
                                    (k % 7 == 0) ? GOLD : QBRICK);
                }
            }
        }

        // ---------- the Bifröst Observatory (the lone portal) ----------

        private void observatory(WorldGenLevel level, BoundingBox box) {
            int y = baseY();
            int ox = OBS_X;
            // The dome's sphere is centred 4 above the ground plane, on top of the four-row base.
            int ring = y + 4;
            // the dome: gold-and-glass shell with a doorway facing the city,
            // on a golden-brick base with a clear floor
            for (int dx = -OBS_R; dx <= OBS_R; dx++)
                for (int dz = -OBS_R; dz <= OBS_R; dz++) {
                    double d = dist(dx, dz);
                    if (d > OBS_R + 0.5 || !columnInBox(box, ox + dx, dz)) continue;
                    // The doorway takes the east half within 3 of the centre line, facing the
                    // bridge and the city.
                    boolean doorway = dx > 0 && Math.abs(dz) <= 3; // faces the city
                    for (int h = 0; h < 4; h++) // base cylinder
                        set(level, box, ox + dx, y + h, dz,
                                d >= OBS_R - 1 && !doorway
                                        ? (h == 3 ? GOLD : goldenBricks()) : AIR);
                    for (int h = 0; h <= OBS_R; h++) { // dome shell
                        // Shell cells lie 8.3 to 9.5 blocks from the sphere centre at ring, with
                        // glass on rows 1, 4 and 7 and gold on the rest.
                        double r = Math.sqrt(dx * dx + dz * dz + h * h);
                        if (r > OBS_R + 0.5) continue;
                        BlockState s = AIR;
                        if (r >= OBS_R - 0.7) {
                            s = (h % 3 == 1) ? GLASS : GOLD;
                            // Together with the open base rows, the doorway runs from y up to y +
                            // 5.
                            if (doorway && h <= 1) s = AIR;
                        }
                        set(level, box, ox + dx, ring + h, dz, s);
                    }
                }
            set(level, box, ox, ring + OBS_R + 1, 0, Blocks.LIGHTNING_ROD.defaultBlockState());
            // the Bifröst portal, framed and lit, on the far side from the doorway
            BlockState frame = ModBlocks.BIFROST_BLOCK.get().defaultBlockState();
            BlockState portal = ModBlocks.BIFROST_PORTAL.get().defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.Z);
            // The frame stands 4 west of the dome centre, across from the doorway: 4 wide by 5
            // tall from y - 1, enclosing a 2×3 portal on the z axis.
            int px = ox - 4;
            for (int dz = -2; dz <= 1; dz++)
                for (int h = -1; h <= 3; h++) {
                    boolean inside = dz >= -1 && dz <= 0 && h >= 0 && h <= 2;
                    set(level, box, px, y + h, dz, inside ? portal : frame);
                }
            // a gold post with a lightning rod, and two glowstone lights
            set(level, box, ox + 1, y, 0, GOLD);
            set(level, box, ox + 1, y + 1, 0, Blocks.LIGHTNING_ROD.defaultBlockState());
            for (int dz : new int[] { -6, 6 })
                set(level, box, ox, y + 3, dz, GLOW);
        }

        // ---------- guards: the einherjar host, Heimdall at his outpost ----------

        private void guards(WorldGenLevel level, BoundingBox box, RandomSource rng) {
            int y = baseY();
            List<int[]> posts = new ArrayList<>(); // {dx, dz, patrolHalf}
            // a pair at each gate and two posts along each avenue
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // Gate posts stand 37 blocks out on each axis, one 3 blocks to each side of the
                // avenue centre, with a patrol half-width of 4.
                int gx = d.getStepX() * (R - 3), gz = d.getStepZ() * (R - 3);
                posts.add(new int[] { gx + (d.getStepX() == 0 ? 3 : 0), gz + (d.getStepZ() == 0 ? 3 : 0), 4 });
                posts.add(new int[] { gx - (d.getStepX() == 0 ? 3 : 0), gz - (d.getStepZ() == 0 ? 3 : 0), 4 });
                // Avenue posts sit at 21 and 30 blocks out: 21 / 9 = 2 puts the first on the +3
                // side and 30 / 9 = 3 puts the second on the -3 side, each roaming 10.
                for (int i = R - 19; i <= R - 8; i += 9) {
                    int side = ((i / 9) % 2 == 0) ? 3 : -3;
                    posts.add(new int[] { d.getStepX() * i + (d.getStepX() == 0 ? side : 0),
                                          d.getStepZ() * i + (d.getStepZ() == 0 ? side : 0), 10 });
                }
            }
            // palace doors, the bridge and the observatory
            posts.add(new int[] { -13, -3, 3 }); posts.add(new int[] { -13, 3, 3 });
            // On the bridge deck over the chasm.
            posts.add(new int[] { -62, 2, 6 });
            // A pair just east of the dome rim at dx -95, at the bridge's west end.
            posts.add(new int[] { -92, -2, 4 });
            posts.add(new int[] { -92, 2, 4 });

            // 21 einherjar in all: 16 from the four axes plus 5 fixed posts.
            for (int[] post : posts)
                spawnGuard(level, box, ModEntities.EINHERJAR.get(), post[0], y, post[1], post[2]);

            // Heimdall inside the observatory
            spawnGuard(level, box, ModEntities.HEIMDALL.get(),
                    -105, y, 3, 3);

            // The king is placed after the guards; like them, he appears only in the pass whose
            // box holds his seat.
            spawnKing(level, box, y);
        }

        /** Seats the All-Father on the palace dais. */
        private void spawnKing(WorldGenLevel level, BoundingBox box, int baseY) {
            // The seat stands on the gold block at (9, y + 2, 0) on the dais, with gold and a
            // lightning rod behind it at dx 10.
            BlockPos seat = new BlockPos(origin.getX() + 9, baseY + 3, origin.getZ());
            if (!box.isInside(seat)) return;
            // create may return null, in which case no king is spawned.
            AllFatherEntity king = ModEntities.ALL_FATHER.get().create(level.getLevel());
            if (king == null) return;
            // Yaw 90 faces west, down the hall toward the great doors at dx -11.
            king.moveTo(seat.getX() + 0.5, seat.getY(), seat.getZ() + 0.5, 90, 0);
            king.setYHeadRot(90);
            king.setYBodyRot(90);
            king.finalizeSpawn(level, level.getCurrentDifficultyAt(seat),
                    MobSpawnType.STRUCTURE, null);
            // bound to his seat and never despawned
            king.seatAt(seat);
            king.setPersistenceRequired();
            level.addFreshEntityWithPassengers(king);
        }

        private void spawnGuard(WorldGenLevel level, BoundingBox box,
                                EntityType<? extends Mob> type,
                                int dx, int y, int dz, int roam) {
            BlockPos pos = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
            if (!box.isInside(pos)) return;
            // A null result from create leaves this post empty.
            Mob mob = type.create(level.getLevel());
            if (mob == null) return;
            // Yaw comes from the coordinate hash, 0 to 359 degrees, so each post's facing is
            // fixed.
            mob.moveTo(pos.getX() + 0.5, y, pos.getZ() + 0.5, hash(pos.getX(), pos.getZ()) % 360, 0);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            // Only warrior types get makeGuard with their post and roam radius; any other mob type
            // is simply placed.
            if (mob instanceof AsgardWarriorEntity warrior)
                warrior.makeGuard(pos, roam);
            // guards never despawn from their post
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Holder class, not meant to be instantiated.
     */
    private AsgardCity() {}
}
