package com.lorrira.citizen;

import com.mojang.serialization.MapCodec;
import com.lorrira.registry.ModEntities;
import com.lorrira.worldgen.ModStructures;
import com.lorrira.worldgen.WorldgenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The Citizen village: a round plaza with a fountain at a crossroads, up to
 * four streets running out from it, and houses, shops and public buildings
 * along those streets, their materials picked by biome and variant.
 *
 * <p>Every lot is chosen for where it stands: dry land, level ground, and
 * (for the buildings along the streets) dry ground in front of the door.
 * Citizens are spawned in the plaza and inside the buildings.</p>
 */
public final class CitizenVillage {

    /** Piece kinds. */
    static final int ROADS = 0, COTTAGE = 1, HOUSE = 2, SHOP = 3,
            CAFE = 6, PUB = 7, POLICE = 8, FIRE = 9, CLINIC = 10, ASYLUM = 11;
    /** Biome styles. */
    static final int PLAINS = 0, DESERT = 1, SAVANNA = 2, SNOWY = 3, TAIGA = 4;
    /** Chance the asylum stands at all, in percent. */
    static final int ASYLUM_CHANCE = 35;

    // -------------------------------------------------------------- dimensions

    static int halfX(int kind) {
        // These are half sizes from the centre, so a footprint is 2 × half + 1: a cottage is 5
        // wide and 7 deep, the asylum 13 square. The door wall is at +halfZ.
        return switch (kind) {
            case COTTAGE -> 2;
            case HOUSE -> 3;
            case SHOP, CAFE, PUB, POLICE, FIRE, CLINIC -> 4;
            case ASYLUM -> 6;
            default -> 3;
        };
    }

    static int halfZ(int kind) {
        return switch (kind) {
            case COTTAGE, SHOP, CAFE -> 3;
            case HOUSE, PUB, POLICE, CLINIC -> 4;
            case FIRE -> 5;
            case ASYLUM -> 6;
            default -> 4;
        };
    }

    /** Wall height above the floor, in blocks. */
    static int wallHeight(int kind) {
        return switch (kind) {
            case FIRE -> 4;
            case ASYLUM -> 7;
            default -> 3;
        };
    }

    // ----------------------------------------------------------------- styles

    /** Material palette for one village. */
    private record Style(
            Block wall,
            Block frame,
            Block floor,
            Block stairs,
            Block slab,
            Block base,       // plinth course and foundation
            Block path,       // street
            Block pathAlt,    // street accents
            Block plaza,      // the crossroads floor
            Block plazaAlt,   // plaza chequer
            Block fence,
            Block door,
            Block ground,     // ground fill around buildings
            Block under) {}  // and underneath

    private static Style style(int biome, int variant) {
        // floorMod keeps a negative variant between 0 and 2. Only plains has three palettes; in
        // the other biomes 0 and 2 share one.
        int v = Math.floorMod(variant, 3);
        return switch (biome) {
            case DESERT -> v == 1 ? new Style(
                    Blocks.SMOOTH_SANDSTONE, Blocks.TERRACOTTA, Blocks.SMOOTH_SANDSTONE,
                    Blocks.RED_SANDSTONE_STAIRS, Blocks.RED_SANDSTONE_SLAB,
                    Blocks.SANDSTONE, Blocks.SMOOTH_SANDSTONE, Blocks.CUT_SANDSTONE,
                    Blocks.SMOOTH_SANDSTONE, Blocks.CUT_SANDSTONE,
                    Blocks.BIRCH_FENCE, Blocks.BIRCH_DOOR, Blocks.SAND, Blocks.SANDSTONE)
                    : new Style(
                    Blocks.CUT_SANDSTONE, Blocks.ORANGE_TERRACOTTA, Blocks.SMOOTH_SANDSTONE,
                    Blocks.SANDSTONE_STAIRS, Blocks.SANDSTONE_SLAB,
                    Blocks.SANDSTONE, Blocks.SMOOTH_SANDSTONE, Blocks.CUT_SANDSTONE,
                    Blocks.SMOOTH_SANDSTONE, Blocks.CUT_SANDSTONE,
                    Blocks.BIRCH_FENCE, Blocks.BIRCH_DOOR, Blocks.SAND, Blocks.SANDSTONE);
            case SAVANNA -> v == 1 ? new Style(
                    Blocks.ORANGE_TERRACOTTA, Blocks.ACACIA_LOG, Blocks.ACACIA_PLANKS,
                    Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB,
                    Blocks.COBBLESTONE, Blocks.DIRT_PATH, Blocks.COARSE_DIRT,
                    Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                    Blocks.ACACIA_FENCE, Blocks.ACACIA_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT)
                    : new Style(
                    Blocks.ACACIA_PLANKS, Blocks.ACACIA_LOG, Blocks.SPRUCE_PLANKS,
                    Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB,
                    Blocks.COBBLESTONE, Blocks.DIRT_PATH, Blocks.COARSE_DIRT,
                    Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                    Blocks.ACACIA_FENCE, Blocks.ACACIA_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT);
            case SNOWY, TAIGA -> v == 1 ? new Style(
                    Blocks.STONE_BRICKS, Blocks.SPRUCE_LOG, Blocks.SPRUCE_PLANKS,
                    Blocks.STONE_BRICK_STAIRS, Blocks.STONE_BRICK_SLAB,
                    Blocks.COBBLESTONE, Blocks.GRAVEL, Blocks.COBBLESTONE,
                    Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                    Blocks.SPRUCE_FENCE, Blocks.SPRUCE_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT)
                    : new Style(
                    Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_LOG, Blocks.SPRUCE_PLANKS,
                    Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB,
                    Blocks.COBBLESTONE, Blocks.GRAVEL, Blocks.COBBLESTONE,
                    Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                    Blocks.SPRUCE_FENCE, Blocks.SPRUCE_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT);
            default -> switch (v) {
                case 1 -> new Style(
                        Blocks.OAK_PLANKS, Blocks.DARK_OAK_LOG, Blocks.SPRUCE_PLANKS,
                        Blocks.COBBLESTONE_STAIRS, Blocks.COBBLESTONE_SLAB,
                        Blocks.STONE_BRICKS, Blocks.DIRT_PATH, Blocks.GRAVEL,
                        Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                        Blocks.OAK_FENCE, Blocks.OAK_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT);
                case 2 -> new Style(
                        Blocks.WHITE_TERRACOTTA, Blocks.SPRUCE_LOG, Blocks.OAK_PLANKS,
                        Blocks.BRICK_STAIRS, Blocks.BRICK_SLAB,
                        Blocks.COBBLESTONE, Blocks.DIRT_PATH, Blocks.GRAVEL,
                        Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                        Blocks.OAK_FENCE, Blocks.SPRUCE_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT);
                default -> new Style(
                        Blocks.BIRCH_PLANKS, Blocks.OAK_LOG, Blocks.OAK_PLANKS,
                        Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB,
                        Blocks.COBBLESTONE, Blocks.DIRT_PATH, Blocks.GRAVEL,
                        Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                        Blocks.OAK_FENCE, Blocks.OAK_DOOR, Blocks.GRASS_BLOCK, Blocks.DIRT);
            };
        };
    }

    /** Loot flavour for the house chests, by biome. */
    private static final String[] HOUSE_LOOT = {
            "chests/village/village_plains_house", "chests/village/village_desert_house",
            "chests/village/village_savanna_house", "chests/village/village_snowy_house",
            "chests/village/village_taiga_house",
    };

    private CitizenVillage() {}

    // ----------------------------------------------------------- the ground

    /** Top solid block at x/z, ignoring water above it. */
    private static int ground(ChunkGenerator gen, LevelHeightAccessor heights,
                              RandomState random, int x, int z) {
        // OCEAN_FLOOR_WG ignores water, so this height is taken under a lake or the sea.
        return gen.getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, heights, random) - 1;
    }

    /** True when no water stands over the ground at x/z. */
    private static boolean dry(ChunkGenerator gen, LevelHeightAccessor heights,
                               RandomState random, int x, int z) {
        // WORLD_SURFACE_WG counts water and OCEAN_FLOOR_WG does not, so the two agree only where
        // no water stands on the ground.
        return gen.getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heights, random)
                == gen.getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, heights, random);
    }

    // =============================================================== structure

    /** Picks the style from the biome, measures the four streets and places the buildings along them. */
    public static class VillageStructure extends Structure {

        /**
         * simpleCodec reads only the common structure settings; every village choice is made in
         * findGenerationPoint.
         */
        public static final MapCodec<VillageStructure> CODEC = simpleCodec(VillageStructure::new);

        public VillageStructure(StructureSettings settings) {
            super(settings);
        }

        @Override
        protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            ChunkGenerator gen = context.chunkGenerator();
            LevelHeightAccessor heights = context.heightAccessor();
            RandomState rs = context.randomState();
            WorldgenRandom random = context.random();
            int cx = context.chunkPos().getMiddleBlockX(), cz = context.chunkPos().getMiddleBlockZ();
            if (!dry(gen, heights, rs, cx, cz)) return Optional.empty();
            int cy = ground(gen, heights, rs, cx, cz);
            if (cy < gen.getSeaLevel() - 1) return Optional.empty(); // no town in the sea
            // The crossroads itself must be roughly level.
            int[][] ring = {{7, 0}, {-7, 0}, {0, 7}, {0, -7}, {5, 5}, {-5, -5}, {5, -5}, {-5, 5}};
            // Eight samples sit about 7 out, just beyond the plaza's radius of 6; (5, 5) is 7.07
            // away. Each must be dry and within three of the centre height.
            for (int[] d : ring) {
                if (!dry(gen, heights, rs, cx + d[0], cz + d[1])
                        || Math.abs(ground(gen, heights, rs, cx + d[0], cz + d[1]) - cy) > 3) {
                    return Optional.empty();
                }
            }
            // Biomes are sampled per four-block cell, hence the QuartPos conversions.
            Holder<Biome> biome = context.biomeSource().getNoiseBiome(
                    QuartPos.fromBlock(cx), QuartPos.fromBlock(cy), QuartPos.fromBlock(cz), rs.sampler());
            // The tags are tested in this order and the first match wins; a biome with none of
            // them gets the plains palette. The values double as indices into HOUSE_LOOT.
            int biomeKind = biome.is(BiomeTags.HAS_VILLAGE_DESERT) ? DESERT
                    : biome.is(BiomeTags.HAS_VILLAGE_SAVANNA) ? SAVANNA
                    : biome.is(BiomeTags.HAS_VILLAGE_SNOWY) ? SNOWY
                    : biome.is(BiomeTags.HAS_VILLAGE_TAIGA) ? TAIGA : PLAINS;
            int variant = random.nextInt(3);
            BlockPos center = new BlockPos(cx, cy, cz);

            // --- Lay the houses --------------------------------------------
            // The asylum stands north of the crossroads, its lot reserved
            // first, its gate facing south toward the crossroads.
            List<int[]> taken = new ArrayList<>();   // reserved footprints
            List<Piece> buildings = new ArrayList<>();
            Piece asylum = null;
            if (random.nextInt(100) < ASYLUM_CHANCE) {
                // At cz - 17, halfZ 6 plus yard 2 puts the yard's south edge 9 north of the
                // centre. That is exactly the fence line (halfZ + 2 from the lot centre), clear of
                // the plaza, which reaches 6. Turn 0 points the gate south.
                asylum = lot(gen, heights, rs, taken, ASYLUM, cx, cz - 17, 0, biomeKind, variant, center, 2);
                if (asylum != null) buildings.add(asylum);
            }

            // Street directions from the crossroads ring.
            int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}; // E W S N
            int[] len = new int[4];
            for (int i = 0; i < 4; i++) {
                // With len[3] left at 0, no north lot passes the d + 6 <= len test, and the roads
                // piece lays no north street.
                if (i == 3 && asylum != null) continue; // the asylum takes the north arm
                int prev = cy, good = 0;
                // The walk runs out from 7, just past the plaza's radius of 6, to at most 48. The
                // variable good keeps the last distance that passed, so the first failing step
                // ends the arm.
                for (int d = 7; d <= 48; d++) {
                    int x = cx + dirs[i][0] * d, z = cz + dirs[i][1] * d;
                    // Dry road, both sides, level enough, near the crossroads'
                    // own grade.
                    int px = dirs[i][1], pz = dirs[i][0];
                    boolean ok = dry(gen, heights, rs, x, z) && dry(gen, heights, rs, x + px, z + pz)
                            && dry(gen, heights, rs, x - px, z - pz);
                    int g = ground(gen, heights, rs, x, z);
                    // A rise of more than one block per step, or more than seven from the
                    // crossroads, ends the arm.
                    if (!ok || Math.abs(g - prev) > 1 || Math.abs(g - cy) > 7) break;
                    prev = g;
                    good = d;
                }
                len[i] = good;
            }
            // The four arms must total at least 40 blocks, for example two arms of 20.
            if (len[0] + len[1] + len[2] + len[3] < 40) return Optional.empty();

            // Lots along every arm that reaches far enough, both sides, outward —
            // whatever the asylum has already reserved is simply not built over.
            int[] distances = {13, 25, 37};
            List<int[]> slots = new ArrayList<>();
            for (int d : distances) {
                List<int[]> sameRing = new ArrayList<>();
                for (int i = 0; i < 4; i++)
                    for (int side = -1; side <= 1; side += 2) {
                        // An arm must reach six past the lot centre. Along the street no lot on a
                        // street reaches more than halfX 4 from its centre, so each stands beside
                        // measured street. The ring at 37 needs an arm of 43.
                        if (d + 6 <= len[i]) sameRing.add(new int[]{i, d, side});
                    }
                shuffle(sameRing, random);
                // The rings go from nearest to farthest, and only the order within each ring is
                // shuffled.
                slots.addAll(sameRing); // nearer rings first
            }
            // Public buildings alternate with houses while any are left.
            List<Integer> wish = new ArrayList<>(List.of(CLINIC, POLICE, FIRE, PUB, CAFE, CAFE));
            shuffle(wish, random);
            int houses = 0, publics = 0;
            for (int[] slot : slots) {
                int i = slot[0], d = slot[1], side = slot[2];
                // With publics <= houses, the very first lot goes to a public building, and after
                // that houses and publics alternate. A lot that fails its ground checks counts for
                // neither, and the same wish is tried at the next lot.
                boolean wished = !wish.isEmpty() && publics <= houses;
                int kind;
                if (wished) kind = wish.get(0);
                else {
                    // One house lot in five is left empty; public buildings are never skipped.
                    if (random.nextInt(5) == 0) continue; // leave some lots empty
                    int roll = random.nextInt(100);
                    // Rolls 0–37 give a cottage (38%), 38–77 a house (40%) and 78–99 a shop (22%).
                    kind = roll < 38 ? COTTAGE : roll < 78 ? HOUSE : SHOP;
                }
                // The lot centre sits halfZ + 3 across from the street's centre line. Every lot
                // turns its door toward the street, so its depth across the street is always
                // halfZ. A cottage (halfZ 3) lands at 6, its door wall at 3, and its front walk at
                // 2 and 1 meets the road edge at 1.
                int p = halfZ(kind) + 3;
                int px, pz, rot;
                if (i < 2) {
                    px = cx + dirs[i][0] * d;
                    pz = cz + side * p;
                    // side -1 is the north side of an east–west street, so turn 0 points the door
                    // south at the road; side +1 takes turn 2.
                    rot = side > 0 ? 2 : 0; // door faces north or south — toward the road
                } else {
                    px = cx + side * p;
                    pz = cz + dirs[i][1] * d;
                    // side +1 is east of a north–south street, where turn 1 points the door west
                    // at the road; side -1 takes turn 3.
                    rot = side > 0 ? 1 : 3; // door faces west or east
                }
                Piece piece = lot(gen, heights, rs, taken, kind, px, pz, rot, biomeKind,
                        random.nextInt(4) == 0 ? random.nextInt(3) : variant, center, 0);
                if (piece != null) {
                    buildings.add(piece);
                    if (wished) {
                        wish.remove(0);
                        publics++;
                    } else {
                        houses++;
                    }
                }
            }
            // A village needs at least two houses and four buildings, the asylum included.
            if (houses < 2 || buildings.size() < 4) return Optional.empty();

            Piece roads = new Piece(ROADS, center, 0, biomeKind, variant, center, len);
            return Optional.of(new GenerationStub(center, builder -> {
                builder.addPiece(roads);
                for (Piece b : buildings) builder.addPiece(b);
            }));
        }

        /**
         * This is a Fisher–Yates shuffle driven by the worldgen random, so the order follows from
         * the seed.
         */
        private static <T> void shuffle(List<T> list, RandomSource random) {
            for (int j = list.size() - 1; j > 0; j--) {
                int k = random.nextInt(j + 1);
                T t = list.get(j);
                list.set(j, list.get(k));
                list.set(k, t);
            }
        }

        /**
         * Reserves a lot for one building if the ground there is dry and level
         * enough, or returns null. Lots keep a two-block gap from the lots
         * already taken; {@code yard} widens the lot on every side.
         */
        private static Piece lot(ChunkGenerator gen, LevelHeightAccessor heights, RandomState random,
                                 List<int[]> taken, int kind, int px, int pz, int rot, int biome,
                                 int variant, BlockPos home, int yard) {
            int hx = halfX(kind), hz = halfZ(kind);
            // Odd turns swap the axes, because a turned building's local x runs along world z. The
            // yard widens the lot on all four sides, and the reserved rectangle keeps it.
            int ex = ((rot & 1) == 0 ? hx : hz) + yard, ez = ((rot & 1) == 0 ? hz : hx) + yard;
            // The two-block gap is added on the test side only. A lot is rejected when this
            // widened box touches a stored one, so at least two free columns stay between
            // footprints. A stored lot ending at x 102 lets a new lot start at 105 but not at 104.
            int minX = px - ex - 2, maxX = px + ex + 2, minZ = pz - ez - 2, maxZ = pz + ez + 2;
            for (int[] t : taken) {
                if (minX <= t[2] && maxX >= t[0] && minZ <= t[3] && maxZ >= t[1]) return null;
            }
            if (!dry(gen, heights, random, px, pz)) return null;
            // Corners and edge midpoints must be dry and within three blocks
            // of each other in height.
            int centre = ground(gen, heights, random, px, pz), lo = centre, hi = centre;
            // These are the four corners of footprint plus yard, and each edge's midpoint one
            // block outside it. The centre also counts toward lo and hi.
            int[][] pts = {{-ex, -ez}, {ex, -ez}, {-ex, ez}, {ex, ez},
                           {0, -ez - 1}, {0, ez + 1}, {-ex - 1, 0}, {ex + 1, 0}};
            for (int[] pt : pts) {
                int x = px + pt[0], z = pz + pt[1];
                if (!dry(gen, heights, random, x, z)) return null;
                int g = ground(gen, heights, random, x, z);
                lo = Math.min(lo, g);
                hi = Math.max(hi, g);
            }
            if (hi - lo > 3) return null;
            // The ground in front of the door must be dry and near the floor height.
            if (kind != ASYLUM) {
                // This is a unit step toward the door in world axes, matching w(). Turn 1 sends
                // local +z to -x, turn 3 to +x and turn 2 to -z.
                int fx = switch (rot & 3) { case 1 -> -1; case 3 -> 1; default -> 0; };
                int fz = switch (rot & 3) { case 0 -> 1; case 2 -> -1; default -> 0; };
                // This uses hz, not ex or ez. The door is always at local z = hz and w() keeps
                // that distance for every turn, so this cell lies hz + 2 out along the facing
                // picked above, at the end of the front walk.
                int front = ground(gen, heights, random, px + fx * (hz + 2), pz + fz * (hz + 2));
                if (Math.abs(front - centre) > 2 || !dry(gen, heights, random, px + fx * (hz + 2), pz + fz * (hz + 2))) {
                    return null;
                }
            }
            // This is stored without the gap, in the {minX, minZ, maxX, maxZ} order the overlap
            // test reads.
            taken.add(new int[]{px - ex, pz - ez, px + ex, pz + ez});
            return new Piece(kind, new BlockPos(px, centre, pz), rot, biome, variant, home, NO_LENS);
        }

        @Override
        public StructureType<?> type() {
            return ModStructures.CITIZEN_VILLAGE.get();
        }
    }

    /**
     * These are the arm lengths given to building pieces, which never read them.
     */
    private static final int[] NO_LENS = new int[4];

    // ===================================================================== piece

    /**
     * One piece of the village. {@code kind == ROADS} lays the crossroads;
     * every other kind lays one building. Building coordinates are local (door
     * at {@code +hz}) and mapped to the world through {@link #w(int, int, int)}.
     */
    public static class Piece extends StructurePiece {

        private final int kind, rot, style, variant;
        private final BlockPos origin; // building centre / crossroads centre
        private final BlockPos home;   // the village centre, home of the citizens
        private final int[] lens;      // crossroads arm lengths: E, W, S, N

        public Piece(int kind, BlockPos origin, int rot, int style, int variant,
                     BlockPos home, int[] lens) {
            // boxFor is static and reads only its arguments, because the fields are not yet set
            // when super runs.
            super(ModStructures.CITIZEN_VILLAGE_PIECE.get(), 0, boxFor(kind, origin, rot, lens));
            this.kind = kind;
            this.rot = rot;
            this.style = style;
            this.variant = variant;
            this.origin = origin;
            this.home = home;
            // The copy keeps the shared NO_LENS array from being tied to any piece.
            this.lens = lens.clone();
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.CITIZEN_VILLAGE_PIECE.get(), tag);
            int savedKind = tag.getInt("Kind");
            // No piece holds kind 4 or 5. Those become HOUSE here, and that is also what gets
            // saved again.
            this.kind = savedKind == 4 || savedKind == 5 ? HOUSE : savedKind; // kinds 4 and 5 load as houses
            this.rot = tag.getInt("Rot");
            this.style = tag.getInt("Style");
            this.variant = tag.getInt("Variant");
            this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
            this.home = new BlockPos(tag.getInt("HX"), tag.getInt("HY"), tag.getInt("HZ"));
            this.lens = new int[]{tag.getInt("LE"), tag.getInt("LW"), tag.getInt("LS"), tag.getInt("LN")};
        }

        private static BoundingBox boxFor(int kind, BlockPos o, int rot, int[] lens) {
            if (kind == ROADS) {
                // Each side reaches at least 9, which covers the plaza (radius 6) even where an
                // arm has length 0. An east arm of 30 gives maxX = x + 31.
                int e = Math.max(8, lens[0]) + 1, w = Math.max(8, lens[1]) + 1,
                        s = Math.max(8, lens[2]) + 1, n = Math.max(8, lens[3]) + 1;
                // Twelve up and down spans the plaza's nine-block clearing and fill and the
                // lanterns four above it.
                return new BoundingBox(o.getX() - w, o.getY() - 12, o.getZ() - n,
                        o.getX() + e, o.getY() + 12, o.getZ() + s);
            }
            int hx = halfX(kind), hz = halfZ(kind);
            // Footprint plus three blocks on every side.
            int ex = ((rot & 1) == 0 ? hx : hz) + 3, ez = ((rot & 1) == 0 ? hz : hx) + 3;
            // Ten below takes fillDown's nine. The top clears the roof ridge at wallHeight + halfX
            // + 1 and the space cleared up to + 3.
            return new BoundingBox(o.getX() - ex, o.getY() - 10, o.getZ() - ez,
                    o.getX() + ex, o.getY() + wallHeight(kind) + hx + 6, o.getZ() + ez);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("Kind", kind);
            tag.putInt("Rot", rot);
            tag.putInt("Style", style);
            tag.putInt("Variant", variant);
            tag.putInt("OX", origin.getX());
            tag.putInt("OY", origin.getY());
            tag.putInt("OZ", origin.getZ());
            tag.putInt("HX", home.getX());
            tag.putInt("HY", home.getY());
            tag.putInt("HZ", home.getZ());
            tag.putInt("LE", lens[0]);
            tag.putInt("LW", lens[1]);
            tag.putInt("LS", lens[2]);
            tag.putInt("LN", lens[3]);
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager,
                                ChunkGenerator generator, RandomSource random,
                                BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            // This runs once for every chunk the box touches, and box is that chunk's share.
            // Writes are clipped to it and choices come from position hashes or seed(), so the
            // parts join up across chunk borders.
            if (kind == ROADS) buildRoads(level, box); else buildBuilding(level, box);
        }

        private static int hash(int x, int y, int z) {
            int v = x * 73856093 ^ y * 19349663 ^ z * 83492791;
            v ^= v >>> 13;
            v *= 0x5bd1e995;
            v ^= v >>> 15;
            // Masking to non-negative makes hash(...) % n always fall between 0 and n - 1.
            return v & 0x7fffffff;
        }

        private int seed() {
            // The seed is the same in every chunk pass, since it depends only on the origin and
            // kind.
            return hash(origin.getX(), kind, origin.getZ());
        }

        // --------------------------------------------------------- space maths

        /** Piece-local coordinates (door at +z) to a world position. */
        private BlockPos w(int lx, int ly, int lz) {
            int dx, dz;
            switch (rot & 3) {
                case 0 -> { dx = lx; dz = lz; }     // door faces south (+z)
                case 1 -> { dx = -lz; dz = lx; }    // door faces west (-x)
                case 2 -> { dx = -lx; dz = -lz; }   // door faces north (-z)
                default -> { dx = lz; dz = -lx; }   // door faces east (+x)
            }
            return new BlockPos(origin.getX() + dx, origin.getY() + ly, origin.getZ() + dz);
        }

        private Direction d(Direction local) {
            Direction r = local;
            // This turns clockwise rot times, matching w(). With turn 1, local north (0, 0, -1)
            // maps to world east, and so does its facing.
            for (int i = 0; i < (rot & 3); i++) r = r.getClockWise();
            return r;
        }

        /**
         * Flag 2 sends the change to clients without neighbour updates, like every write in this
         * class.
         */
        private void set(WorldGenLevel level, BoundingBox box,
                         int lx, int ly, int lz, BlockState state) {
            BlockPos pos = w(lx, ly, lz);
            // Only write inside the area being generated.
            if (box.isInside(pos)) level.setBlock(pos, state, 2);
        }

        private static BooleanProperty prop(Direction dir) {
            return switch (dir) {
                case NORTH -> BlockStateProperties.NORTH;
                case EAST -> BlockStateProperties.EAST;
                case SOUTH -> BlockStateProperties.SOUTH;
                default -> BlockStateProperties.WEST;
            };
        }

        /** A glass pane spanning a window bay, along local x or local z. */
        private BlockState pane(boolean alongX) {
            BlockState state = Blocks.GLASS_PANE.defaultBlockState();
            Direction a = alongX ? Direction.EAST : Direction.NORTH, b = alongX ? Direction.WEST : Direction.SOUTH;
            return state.setValue(prop(d(a)), true).setValue(prop(d(b)), true);
        }

        private BlockState stairs(Style st, Direction local) {
            return st.stairs().defaultBlockState().setValue(StairBlock.FACING, d(local));
        }

        // ------------------------------------------------------- ground helpers

        /** Solid, not replaceable and without fluid. */
        private static boolean solidGround(BlockState state) {
            // Air, replaceable blocks and anything holding fluid do not count as ground.
            return !state.isAir() && !state.canBeReplaced() && state.getFluidState().isEmpty();
        }

        /** Fills up to nine blocks below {@code top} until solid ground, so nothing floats over a slope or a hole. */
        private static void fillDown(WorldGenLevel level, BlockPos top, BlockState fill) {
            // The fill stops at the first solid block or after nine blocks.
            for (int dy = 1; dy <= 9; dy++) {
                BlockPos p = top.below(dy);
                if (solidGround(level.getBlockState(p))) break;
                level.setBlock(p, fill, 2);
            }
        }

        /** Clears everything up to {@code height} blocks above {@code ground}. */
        private static void clearAbove(WorldGenLevel level, BlockPos ground, int height) {
            for (int dy = 1; dy <= height; dy++) {
                BlockPos p = ground.above(dy);
                if (!level.getBlockState(p).isAir()) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        /** Spawns a citizen at {@code pos} on about half of all positions, picked by hash. */
        private void spawnCitizen(WorldGenLevel level, BoundingBox box, BlockPos pos, RandomSource rng) {
            // Only the pass whose box holds the spot spawns here, so each citizen is added once.
            if (!box.isInside(pos)) return;
            // The choice is made by position, not by rng, so a given spot is always kept or always
            // left empty; about half are kept.
            if (hash(pos.getX(), pos.getY(), pos.getZ()) % 2 == 1) return; // some places stand empty
            CitizenEntity citizen = ModEntities.CITIZEN.get().create(level.getLevel());
            // When create returns null, the spot stays empty.
            if (citizen == null) return;
            citizen.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    rng.nextFloat() * 360f, 0f);
            citizen.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            citizen.setVariant(rng.nextInt(9));
            citizen.setHome(home);
            // This keeps structure citizens from despawning.
            citizen.setPersistenceRequired();
            level.addFreshEntityWithPassengers(citizen);
        }

        /** A chest with a biome-flavoured loot table; containers spawn as blocks, loot rolls lazily. */
        private void chest(WorldGenLevel level, BoundingBox box, int lx, int ly, int lz, Direction facing) {
            BlockPos pos = w(lx, ly, lz);
            if (!box.isInside(pos)) return;
            level.setBlock(pos, Blocks.CHEST.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(facing)), 2);
            // style is the biome kind, in the same order as HOUSE_LOOT, and floorMod keeps any
            // value in range.
            ResourceKey<LootTable> table = ResourceKey.create(
                    Registries.LOOT_TABLE,
                    ResourceLocation.withDefaultNamespace(
                            HOUSE_LOOT[Math.floorMod(style, HOUSE_LOOT.length)]));
            // The loot seed differs per chest within a piece but is the same on every pass.
            RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed() + lx * 31L + lz), pos, table);
        }

        // ================================================================ roads

        /** Arm membership: the three-wide straight streets, as far as each arm reaches. */
        private boolean isRoad(int dx, int dz) {
            // Each arm is three wide (offset at most 1) and starts at the centre. An arm of length
            // 0 keeps only its centre column, which the plaza covers.
            return (dx >= 0 && dx <= lens[0] && Math.abs(dz) <= 1)
                    || (dx <= 0 && -dx <= lens[1] && Math.abs(dz) <= 1)
                    || (dz >= 0 && dz <= lens[2] && Math.abs(dx) <= 1)
                    || (dz <= 0 && -dz <= lens[3] && Math.abs(dx) <= 1);
        }

        /** Lamp posts two off a street's centre line, every eighth block from 11 on, alternating sides. */
        private boolean isLamp(int dx, int dz) {
            if (Math.abs(dz) == 2) {
                int a = Math.abs(dx);
                boolean onStreet = dx > 0 ? dx <= lens[0] : -dx <= lens[1];
                // Posts stand at 11, 19, 27 and so on from the centre. At 11 the post is on the +z
                // side of an east–west street (+x for north–south), at 19 on the other side,
                // alternating from there.
                if (a >= 11 && onStreet && (a - 11) % 8 == 0
                        && ((a - 11) / 8 % 2 == 0) == (dz > 0)) return true;
            }
            if (Math.abs(dx) == 2) {
                int a = Math.abs(dz);
                boolean onStreet = dz > 0 ? dz <= lens[2] : -dz <= lens[3];
                if (a >= 11 && onStreet && (a - 11) % 8 == 0
                        && ((a - 11) / 8 % 2 == 0) == (dx > 0)) return true;
            }
            return false;
        }

        private void buildRoads(WorldGenLevel level, BoundingBox box) {
            Style st = style(style, variant);
            BoundingBox bb = getBoundingBox();
            // Only the overlap of the piece's box and this chunk's box is visited.
            int x0 = Math.max(bb.minX(), box.minX()), x1 = Math.min(bb.maxX(), box.maxX());
            int z0 = Math.max(bb.minZ(), box.minZ()), z1 = Math.min(bb.maxZ(), box.maxZ());
            int y = origin.getY();
            BlockState water = Blocks.WATER.defaultBlockState();
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                int dx = x - origin.getX(), dz = z - origin.getZ();
                // dx² + dz² <= 42 makes a disc of radius 6: (6, 2) is in at 40 and (6, 3) is out
                // at 45.
                if (dx * dx + dz * dz <= 42) {
                    // --- The round plaza ---------------------------------------
                    BlockPos top = new BlockPos(x, y, z);
                    // The whole plaza is laid at the centre's height, cleared nine up and filled
                    // down, whatever the terrain does.
                    clearAbove(level, top, 9);
                    // One plaza block in five takes the alternate block. Using y 0 here and 1 for
                    // the streets keeps the two patterns independent.
                    boolean alt = hash(x, 0, z) % 5 == 0;
                    level.setBlock(top, (alt ? st.plazaAlt() : st.plaza()).defaultBlockState(), 2);
                    fillDown(level, top, st.under().defaultBlockState());
                    int cheb = Math.max(Math.abs(dx), Math.abs(dz));
                    // The eight cells around the centre hold the fountain's water.
                    if (cheb <= 1 && (dx != 0 || dz != 0)) {
                        // The fountain: water around the centre.
                        level.setBlock(top, water, 2);
                    } else if (dx == 0 && dz == 0) {
                        // The fountain's pillar, crowned with a lantern.
                        level.setBlock(top.above(1), st.plaza().defaultBlockState(), 2);
                        level.setBlock(top.above(2), st.plazaAlt().defaultBlockState(), 2);
                        level.setBlock(top.above(3), Blocks.LANTERN.defaultBlockState(), 2);
                    } else if (cheb == 2 && dx * dx + dz * dz <= 8) {
                        level.setBlock(top.above(1), st.slab().defaultBlockState(), 2);
                    } else if (Math.abs(dx) == 4 && Math.abs(dz) == 2) {
                        level.setBlock(top.above(1), st.stairs().defaultBlockState()
                                .setValue(StairBlock.FACING, dx > 0 ? Direction.EAST : Direction.WEST), 2);
                    } else if (Math.abs(dx) == 2 && Math.abs(dz) == 4) {
                        level.setBlock(top.above(1), st.stairs().defaultBlockState()
                                .setValue(StairBlock.FACING, dz > 0 ? Direction.SOUTH : Direction.NORTH), 2);
                    } else if (Math.abs(dx) == 5 && Math.abs(dz) == 4) {
                        // Four corner posts carrying lanterns.
                        level.setBlock(top.above(1), st.fence().defaultBlockState(), 2);
                        level.setBlock(top.above(2), st.fence().defaultBlockState(), 2);
                        level.setBlock(top.above(3), st.fence().defaultBlockState(), 2);
                        level.setBlock(top.above(4), Blocks.LANTERN.defaultBlockState(), 2);
                    }
                } else if (isRoad(dx, dz)) {
                    // --- Street surface on real ground, column by column -----
                    int g = WorldgenUtil.groundY(level, x, z);
                    BlockPos gp = new BlockPos(x, g, z);
                    // Streets follow the real ground column by column rather than the plaza
                    // height. A column with water on or just above the ground is left alone.
                    if (!level.getBlockState(gp).getFluidState().isEmpty()
                            || !level.getBlockState(gp.above()).getFluidState().isEmpty()) continue;
                    boolean alt = hash(x, 1, z) % 4 == 0;
                    level.setBlock(gp, (alt ? st.pathAlt() : st.path()).defaultBlockState(), 2);
                    clearAbove(level, gp, 3);
                } else if (isLamp(dx, dz)) {
                    int g = WorldgenUtil.groundY(level, x, z);
                    BlockPos gp = new BlockPos(x, g, z);
                    // A post is skipped where water stands just above the ground.
                    if (!level.getBlockState(gp.above()).getFluidState().isEmpty()) continue;
                    clearAbove(level, gp, 5);
                    for (int dy = 1; dy <= 3; dy++) level.setBlock(gp.above(dy), st.fence().defaultBlockState(), 2);
                    level.setBlock(gp.above(4), Blocks.LANTERN.defaultBlockState(), 2);
                }
            }
            // The rng is new from seed() on each pass, so every pass starts from the same draws.
            RandomSource rng = RandomSource.create(seed());
            // [x, z] spawn spots around the fountain.
            int[][] spots = {{3, 3}, {-3, -3}, {3, -3}, {-3, 3}, {0, 5}, {0, -5}};
            // The spots lie between the fountain rim and the plaza edge, for example (3, 3) at
            // distance 4.2, one block above the plaza floor.
            for (int[] s : spots) {
                BlockPos at = new BlockPos(origin.getX() + s[0], y + 1, origin.getZ() + s[1]);
                spawnCitizen(level, box, at, rng);
            }
        }

        // ============================================================ building

        private void put(WorldGenLevel level, BoundingBox box, int lx, int ly, int lz, Block block) {
            set(level, box, lx, ly, lz, block.defaultBlockState());
        }

        /** Iron bars connected toward the given (local) sides. */
        private BlockState bars(Direction... locals) {
            BlockState state = Blocks.IRON_BARS.defaultBlockState();
            for (Direction local : locals) state = state.setValue(prop(d(local)), true);
            return state;
        }

        private void doorAt(WorldGenLevel level, BoundingBox box, Block door, int lx, int ly, int lz) {
            // Both halves go through set(), so a door split by a chunk border is finished by the
            // neighbouring pass.
            BlockState lower = door.defaultBlockState().setValue(DoorBlock.FACING, d(Direction.NORTH));
            set(level, box, lx, ly, lz, lower.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            set(level, box, lx, ly + 1, lz, lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        }

        private void bed(WorldGenLevel level, BoundingBox box, Block bed,
                         int fx, int fy, int fz, Direction headLocal) {
            // Both halves carry the head's direction, and the head lies one step from the foot
            // that way.
            Direction facing = d(headLocal);
            set(level, box, fx, fy, fz, bed.defaultBlockState()
                    .setValue(BedBlock.PART, BedPart.FOOT).setValue(BedBlock.FACING, facing));
            set(level, box, fx + headLocal.getStepX(), fy, fz + headLocal.getStepZ(),
                    bed.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD)
                            .setValue(BedBlock.FACING, facing));
        }

        /** Chair: a stair facing the given (local) side. */
        private void chair(WorldGenLevel level, BoundingBox box, Style st,
                           int lx, int ly, int lz, Direction backLocal) {
            set(level, box, lx, ly, lz, stairs(st, backLocal));
        }

        /** Table: a fence post under a pressure plate. */
        private void table(WorldGenLevel level, BoundingBox box, Style st, int lx, int ly, int lz) {
            set(level, box, lx, ly, lz, st.fence().defaultBlockState());
            set(level, box, lx, ly + 1, lz, Blocks.OAK_PRESSURE_PLATE.defaultBlockState());
        }

        private void lamp(WorldGenLevel level, BoundingBox box, Style st, int lx, int lz) {
            set(level, box, lx, 1, lz, st.fence().defaultBlockState());
            set(level, box, lx, 2, lz, Blocks.LANTERN.defaultBlockState());
        }

        /** Striped wool awning in front of the door wall, on two fence posts. */
        private void awning(WorldGenLevel level, BoundingBox box, Style st,
                            Block a, Block b, int hx, int hz) {
            // The stripes start with a at -hx, and lx + hx is never negative here. The wool hangs
            // at height 3, one block in front of the door wall.
            for (int lx = -hx; lx <= hx; lx++) {
                set(level, box, lx, 3, hz + 1, ((lx + hx) % 2 == 0 ? a : b).defaultBlockState());
            }
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                set(level, box, sgn * hx, 1, hz + 1, st.fence().defaultBlockState());
                set(level, box, sgn * hx, 2, hz + 1, st.fence().defaultBlockState());
            }
        }

        /** Per-kind material twists on the village's biome palette. */
        private Style styleFor() {
            Style base = style(style, variant);
            return switch (kind) {
                // Every kind keeps the village's street, plaza and ground blocks, so the fill
                // around the buildings matches.
                case PUB -> new Style(Blocks.SPRUCE_PLANKS, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_PLANKS,
                        Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.COBBLESTONE,
                        base.path(), base.pathAlt(), base.plaza(), base.plazaAlt(),
                        Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_DOOR, base.ground(), base.under());
                case POLICE -> new Style(Blocks.STONE_BRICKS, Blocks.DEEPSLATE_BRICKS, Blocks.SMOOTH_STONE,
                        Blocks.DEEPSLATE_BRICK_STAIRS, Blocks.DEEPSLATE_BRICK_SLAB, Blocks.STONE_BRICKS,
                        base.path(), base.pathAlt(), base.plaza(), base.plazaAlt(),
                        base.fence(), Blocks.DARK_OAK_DOOR, base.ground(), base.under());
                case FIRE -> new Style(Blocks.BRICKS, Blocks.POLISHED_ANDESITE, Blocks.SMOOTH_STONE,
                        Blocks.BRICK_STAIRS, Blocks.BRICK_SLAB, Blocks.STONE_BRICKS,
                        base.path(), base.pathAlt(), base.plaza(), base.plazaAlt(),
                        base.fence(), Blocks.DARK_OAK_DOOR, base.ground(), base.under());
                case CLINIC -> new Style(Blocks.QUARTZ_BLOCK, Blocks.QUARTZ_PILLAR, Blocks.SMOOTH_QUARTZ,
                        Blocks.QUARTZ_STAIRS, Blocks.QUARTZ_SLAB, Blocks.SMOOTH_STONE,
                        base.path(), base.pathAlt(), base.plaza(), base.plazaAlt(),
                        base.fence(), Blocks.BIRCH_DOOR, base.ground(), base.under());
                // The asylum alone changes the path blocks, and its yard path uses them. Its fence
                // is iron bars.
                case ASYLUM -> new Style(Blocks.STONE_BRICKS, Blocks.DEEPSLATE_BRICKS, Blocks.DEEPSLATE_TILES,
                        Blocks.DEEPSLATE_TILE_STAIRS, Blocks.DEEPSLATE_TILE_SLAB, Blocks.COBBLED_DEEPSLATE,
                        Blocks.COBBLESTONE, Blocks.GRAVEL, base.plaza(), base.plazaAlt(),
                        Blocks.IRON_BARS, Blocks.DARK_OAK_DOOR, base.ground(), base.under());
                default -> base;
            };
        }

        /** Wall block at a local position — the asylum mixes in mossy and cracked bricks by hash. */
        private BlockState wallAt(Style st, int lx, int ly, int lz) {
            if (kind == ASYLUM) {
                BlockPos pos = w(lx, ly, lz);
                // Hashing world x/z with the local height keeps the pattern the same across chunk
                // passes, with about one block in ten mossy and one in ten cracked.
                int h = hash(pos.getX(), ly, pos.getZ()) % 10;
                return (h == 0 ? Blocks.MOSSY_STONE_BRICKS
                        : h == 1 ? Blocks.CRACKED_STONE_BRICKS
                        : Blocks.STONE_BRICKS).defaultBlockState();
            }
            return st.wall().defaultBlockState();
        }

        /**
         * The iron fence ring two blocks outside the asylum's walls, with the
         * gate gap on the door side. Bars connect as you place them: each cell
         * looks at its four neighbours' fence cells.
         */
        private boolean yardFence(int lx, int lz) {
            int fx = halfX(kind) + 2, fz = halfZ(kind) + 2;
            // Only the rectangle's outline counts: a cell must lie on |lx| = fx or |lz| = fz and
            // inside both bounds.
            if (Math.abs(lx) > fx || Math.abs(lz) > fz
                    || (Math.abs(lx) != fx && Math.abs(lz) != fz)) return false;
            // The opening: three blocks wide at the gate.
            if (lz == fz && Math.abs(lx) <= 1) return false;
            return true;
        }

        private void buildBuilding(WorldGenLevel level, BoundingBox box) {
            Style st = styleFor();
            // top clears two blocks over the ridge at wh + hx + 1. A house (wh 3, hx 3) is cleared
            // 9 above its floor.
            int hx = halfX(kind), hz = halfZ(kind), wh = wallHeight(kind), top = wh + hx + 3;
            // Ground is prepared one block around the walls, three around the
            // asylum so its yard fence stands on it.
            int m = kind == ASYLUM ? 3 : 1;
            BlockState frame = st.frame().defaultBlockState();

            // --- Converge on the terrain --------------------------------------
            // Floor and foundation inside the walls, filled ground around them.
            for (int lx = -hx - m; lx <= hx + m; lx++) for (int lz = -hz - m; lz <= hz + m; lz++) {
                BlockPos column = w(lx, 0, lz);
                // Columns outside this chunk are left to the pass that owns them.
                if (!box.isInside(column)) continue;
                clearAbove(level, column, top);
                if (Math.abs(lx) <= hx && Math.abs(lz) <= hz) {
                    level.setBlock(column, st.floor().defaultBlockState(), 2);
                    fillDown(level, column, st.base().defaultBlockState());
                } else {
                    // Fill gaps and water around the walls with ground.
                    BlockState cur = level.getBlockState(column);
                    // Only air, replaceable blocks and fluids become ground; existing solid blocks
                    // stay as they are.
                    if (cur.isAir() || cur.canBeReplaced() || !cur.getFluidState().isEmpty()) {
                        level.setBlock(column, st.ground().defaultBlockState(), 2);
                    }
                    fillDown(level, column, st.under().defaultBlockState());
                }
            }

            // --- Shell ----------------------------------------------------------
            for (int lx = -hx; lx <= hx; lx++) for (int lz = -hz; lz <= hz; lz++) {
                boolean onX = Math.abs(lx) == hx, onZ = Math.abs(lz) == hz;
                if (!onX && !onZ) continue;
                for (int ly = 1; ly <= wh; ly++) {
                    BlockState state;
                    // Corners take the frame over the full wall height, plinth course included.
                    if (onX && onZ) state = frame;                       // corner posts
                    else if (ly == 1) state = st.base().defaultBlockState(); // the plinth course
                    else {
                        // Window bays: every odd position along the wall, at
                        // eye level. The asylum gets iron bars instead, on two
                        // rows.
                        boolean along = onZ;
                        int l = along ? lx : lz;
                        // The asylum's second row of bars, at 6, serves its upper floor, which
                        // lies at 4.
                        boolean row = kind == ASYLUM ? (ly == 2 || ly == 6) : ly == 2;
                        // floorMod keeps the odd test right for negative positions. On a wall from
                        // -4 to 4 the bays fall at -3, -1, 1 and 3, and the door's 0 stays wall.
                        if (row && Math.floorMod(l, 2) == 1) {
                            state = kind == ASYLUM
                                    ? (along ? bars(Direction.EAST, Direction.WEST)
                                            : bars(Direction.NORTH, Direction.SOUTH))
                                    : pane(along);
                        } else {
                            state = wallAt(st, lx, ly, lz);
                        }
                    }
                    set(level, box, lx, ly, lz, state);
                }
            }

            // Door at the centre; the fire station's sits to the side of its
            // three-wide engine opening.
            int doorX = kind == FIRE ? 3 : 0;
            // The door is placed after the shell, so it replaces the wall at its spot.
            doorAt(level, box, st.door(), doorX, 1, hz);
            if (kind == FIRE) for (int lx = -1; lx <= 1; lx++) {
                // The opening is three wide and three high. The fire station's walls are 4 high,
                // so the top row stays as a lintel.
                for (int ly = 1; ly <= 3; ly++) put(level, box, lx, ly, hz, Blocks.AIR);
                // Path in front of the engine opening.
                set(level, box, lx, 0, hz + 1, st.path().defaultBlockState());
                set(level, box, lx, 0, hz + 2, st.path().defaultBlockState());
            }

            // Front walk and the headroom around it, column by column.
            set(level, box, doorX, 0, hz + 1, st.path().defaultBlockState());
            set(level, box, doorX, 0, hz + 2, st.path().defaultBlockState());
            // The fire station clears from -2 to 4, which takes in both the engine opening and the
            // door at 3.
            for (int lz = hz + 1; lz <= hz + 2; lz++) for (int lx = kind == FIRE ? -2 : doorX - 1;
                                                           lx <= (kind == FIRE ? 4 : doorX + 1); lx++) {
                // Only inside the area being generated.
                BlockPos col = w(lx, 0, lz);
                if (!box.isInside(col)) continue;
                if (lz == hz + 1 || lx == doorX || (kind == FIRE && lx >= -1 && lx <= 1)) clearAbove(level, col, 4);
                // Only the walk cells themselves, at hz + 1 and hz + 2, are filled below.
                if (lz <= hz + 2 && (lx == doorX || (kind == FIRE && lx >= -1 && lx <= 1))) {
                    fillDown(level, col, st.under().defaultBlockState());
                }
            }
            // A lamp beside the front, except at the asylum.
            if (kind != ASYLUM) lamp(level, box, st, doorX > 0 ? -(hx - 1) : hx - 1, hz + 1);

            // --- Gable roof: stair slopes, slab ridge
            for (int k = 0; k <= hx + 1; k++) {
                // k = 0 puts the eaves one past the walls at the wall top, and each step inward
                // rises one. For hx 3 and wh 3 the stairs run from ±4 at y 3 to ±1 at y 6, with
                // the slab ridge at y 7. The slopes also overhang one past each gable end.
                int y = wh + k, ax = hx + 1 - k;
                for (int lz = -hz - 1; lz <= hz + 1; lz++) {
                    // The left slope faces east and the right slope west, so both rise toward the
                    // ridge.
                    if (ax == 0) set(level, box, 0, y, lz, st.slab().defaultBlockState());
                    else {
                        set(level, box, -ax, y, lz, stairs(st, Direction.EAST));
                        set(level, box, ax, y, lz, stairs(st, Direction.WEST));
                    }
                }
            }
            // Gable ends fill the triangle under the slopes.
            for (int k = 1; k <= hx; k++) for (int lx = -(hx - k); lx <= hx - k; lx++) {
                set(level, box, lx, wh + k, -hz, wallAt(st, lx, wh + k, -hz));
                set(level, box, lx, wh + k, hz, wallAt(st, lx, wh + k, hz));
            }

            // --- The red cross on the clinic's front gable -------------------
            if (kind == CLINIC) {
                // The cross sits on the gable's lowest three rows. At halfX 4 the second row spans
                // ±2, wide enough for the arms at ±1.
                BlockState red = Blocks.RED_CONCRETE.defaultBlockState();
                set(level, box, 0, wh + 1, hz, red);
                set(level, box, 0, wh + 2, hz, red);
                set(level, box, 0, wh + 3, hz, red);
                set(level, box, -1, wh + 2, hz, red);
                set(level, box, 1, wh + 2, hz, red);
            }

            // --- Furnish --------------------------------------------------------
            RandomSource rng = RandomSource.create(seed());
            // Furnishing runs after the shell and roof, so its blocks take precedence where they
            // meet.
            switch (kind) {
                case COTTAGE, HOUSE -> furnishHome(level, box, st, hx, hz, rng);
                case SHOP -> furnishShop(level, box, st, hx, hz, rng);
                case ASYLUM -> furnishAsylum(level, box, st, rng);
                case CAFE -> furnishCafe(level, box, st, hx, hz, rng);
                case PUB -> furnishPub(level, box, st, rng);
                case POLICE -> furnishPolice(level, box, st, hx, hz, rng);
                case FIRE -> furnishFire(level, box, st, rng);
                case CLINIC -> furnishClinic(level, box, st, rng);
                default -> {}
            }
        }

        // ------------------------------------------------------------ dressings

        /** A home: bed, crafting table, furnace, lamp and a rug — houses also get a chest. */
        private void furnishHome(WorldGenLevel level, BoundingBox box, Style st,
                                 int hx, int hz, RandomSource rng) {
            // seed() is non-negative, but variant + seed() can wrap past the int range; floorMod
            // keeps the pick between 0 and 3.
            Block bed = switch (Math.floorMod(variant + seed(), 4)) {
                case 1 -> Blocks.BLUE_BED;
                case 2 -> Blocks.GREEN_BED;
                case 3 -> Blocks.YELLOW_BED;
                default -> Blocks.RED_BED;
            };
            // The foot is at -hz + 2 with the head one step north, against the back wall.
            bed(level, box, bed, -hx + 1, 1, -hz + 2, Direction.NORTH);
            put(level, box, hx - 1, 1, -hz + 1, Blocks.CRAFTING_TABLE);
            set(level, box, hx - 1, 1, -hz + 2, Blocks.FURNACE.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(Direction.SOUTH)));
            lamp(level, box, st, 0, -hz + 1);
            // Rug in the middle of the room.
            for (int lx = -1; lx <= 1; lx++) for (int lz = 0; lz <= 1; lz++) {
                put(level, box, lx, 1, lz, Blocks.RED_CARPET);
            }
            if (kind == HOUSE) chest(level, box, hx - 1, 1, hz - 1, Direction.NORTH);
            // Two residents inside.
            spawnCitizen(level, box, w(0, 1, 0), rng);
            // Math.min keeps the spot inside the walls for any halfX of 2 or more.
            spawnCitizen(level, box, w(Math.min(1, hx - 1), 1, 1), rng);
        }

        /** The shop: an awning, a row of barrels, a chest and a lamp. */
        private void furnishShop(WorldGenLevel level, BoundingBox box, Style st,
                                 int hx, int hz, RandomSource rng) {
            awning(level, box, st, Blocks.RED_WOOL, Blocks.WHITE_WOOL, hx, hz);
            // Stock: a row of barrels across the room.
            for (int lx = -hx + 2; lx <= hx - 2; lx++) {
                set(level, box, lx, 1, 0, Blocks.BARREL.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.UP));
            }
            set(level, box, 0, 1, -hz + 1, Blocks.BARREL.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP));
            chest(level, box, hx - 1, 1, -hz + 1, Direction.SOUTH);
            lamp(level, box, st, -hx + 1, -hz + 1);
            // Shopkeeper behind the barrels, a customer in front of them.
            spawnCitizen(level, box, w(0, 1, -1), rng);
            spawnCitizen(level, box, w(-1, 1, 1), rng);
        }

        /** The cafe: a counter with ovens behind it, tables inside and out front, an awning. */
        private void furnishCafe(WorldGenLevel level, BoundingBox box, Style st,
                                 int hx, int hz, RandomSource rng) {
            // The counter runs along row -1 with the ovens behind it on row -2; the chest at 3
            // stands past its end.
            for (int lx = -3; lx <= 0; lx++) put(level, box, lx, 1, -1, Blocks.DARK_OAK_PLANKS);
            BlockState oven = Blocks.SMOKER.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(Direction.SOUTH));
            set(level, box, -3, 1, -2, oven);
            set(level, box, -2, 1, -2, oven);
            set(level, box, -1, 1, -2, Blocks.FURNACE.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(Direction.SOUTH)));
            set(level, box, 0, 1, -2, Blocks.BARREL.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP));
            chest(level, box, 3, 1, -2, Direction.SOUTH);
            put(level, box, 0, 2, -1, Blocks.LANTERN);
            // Two tables inside, two out front.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                table(level, box, st, sgn * 2, 1, 1);
                chair(level, box, st, sgn * 2 - 1, 1, 1, Direction.WEST);
                chair(level, box, st, sgn * 2 + 1, 1, 1, Direction.EAST);
            }
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                table(level, box, st, sgn * 2, 1, hz + 1);
                // Each outside chair sits at ±1, between the door walk and its table at ±2, with
                // its back away from the table.
                chair(level, box, st, sgn, 1, hz + 1, sgn > 0 ? Direction.WEST : Direction.EAST);
            }
            // The wool colour follows the parity of the palette variant.
            awning(level, box, st, variant % 2 == 0 ? Blocks.LIME_WOOL : Blocks.ORANGE_WOOL, Blocks.WHITE_WOOL, hx, hz);
            // Two guests.
            spawnCitizen(level, box, w(0, 1, 1), rng);
            spawnCitizen(level, box, w(0, 1, 0), rng);
        }

        /** The clinic: four beds, a reception desk with a lectern, a chest and a brewing stand. */
        private void furnishClinic(WorldGenLevel level, BoundingBox box, Style st,
                                   RandomSource rng) {
            // The beds stand at -3, -1, 1 and 3 with their heads on row -3, and the lamp posts
            // fall between the heads at -2, 0 and 2.
            for (int lx = -3; lx <= 3; lx += 2) bed(level, box, Blocks.WHITE_BED, lx, 1, -2, Direction.NORTH);
            for (int lx = -2; lx <= 2; lx += 2) {
                set(level, box, lx, 1, -3, st.fence().defaultBlockState());
                put(level, box, lx, 2, -3, Blocks.LANTERN);
            }
            // Reception desk, the lectern facing the street.
            for (int lx = -3; lx <= -1; lx++) put(level, box, lx, 1, 1, Blocks.SMOOTH_QUARTZ);
            put(level, box, -3, 2, 1, Blocks.LANTERN);
            set(level, box, -2, 1, 0, Blocks.LECTERN.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(Direction.SOUTH)));
            chest(level, box, 3, 1, 1, Direction.WEST);
            put(level, box, 3, 1, 2, Blocks.BREWING_STAND);
            chair(level, box, st, -3, 1, 3, Direction.SOUTH);
            chair(level, box, st, -2, 1, 3, Direction.SOUTH);
            // A doctor behind the desk and a patient by the beds.
            spawnCitizen(level, box, w(-1, 1, 0), rng);
            spawnCitizen(level, box, w(2, 1, -1), rng);
        }

        /** The pub: a wall of kegs, a bar with stools, two tables. */
        private void furnishPub(WorldGenLevel level, BoundingBox box, Style st,
                                RandomSource rng) {
            BlockState barrel = Blocks.BARREL.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP);
            for (int lx = -3; lx <= 3; lx++) {
                set(level, box, lx, 1, -3, barrel); // the keg wall
                // floorMod gives a second keg at -3, -1, 1 and 3.
                if (Math.floorMod(lx, 2) == 1) set(level, box, lx, 2, -3, barrel);
            }
            // The bar stops at 2, leaving column 3 open.
            for (int lx = -3; lx <= 2; lx++) put(level, box, lx, 1, -1, Blocks.DARK_OAK_PLANKS);
            put(level, box, 2, 2, -1, Blocks.LANTERN);
            put(level, box, -3, 2, -1, Blocks.LANTERN);
            for (int lx = -2; lx <= 2; lx += 2) chair(level, box, st, lx, 1, 0, Direction.SOUTH);
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                table(level, box, st, sgn * 2, 1, 2);
                chair(level, box, st, sgn * 2 - 1, 1, 2, Direction.WEST);
                chair(level, box, st, sgn * 2 + 1, 1, 2, Direction.EAST);
            }
            // Two patrons at the bar, one by the tables.
            spawnCitizen(level, box, w(1, 1, 0), rng);
            spawnCitizen(level, box, w(-1, 1, 0), rng);
            spawnCitizen(level, box, w(0, 1, 2), rng);
        }

        /** The police station: a front hall, two barred cells at the back, a desk with a lectern and a cartography table. */
        private void furnishPolice(WorldGenLevel level, BoundingBox box, Style st,
                                   int hx, int hz, RandomSource rng) {
            // Iron bar wall between hall and cells, with an iron door into each cell.
            for (int lx = -3; lx <= 3; lx++) {
                // Columns ±2 hold the cell doors. Column 0 joins north to the bars that divide the
                // two cells.
                if (lx != -2 && lx != 2) {
                    for (int ly = 1; ly <= 3; ly++)
                        set(level, box, lx, ly, -1,
                                lx == 0 ? bars(Direction.EAST, Direction.WEST, Direction.NORTH)
                                        : bars(Direction.EAST, Direction.WEST));
                } else {
                    doorAt(level, box, Blocks.IRON_DOOR, lx, 1, -1);
                    set(level, box, lx, 3, -1, bars(Direction.EAST, Direction.WEST));
                }
            }
            // Bars between the two cells, a bed in each.
            for (int lz = -3; lz <= -2; lz++) for (int ly = 1; ly <= 3; ly++) {
                set(level, box, 0, ly, lz, bars(Direction.NORTH, Direction.SOUTH));
            }
            bed(level, box, Blocks.LIGHT_GRAY_BED, -3, 1, -2, Direction.NORTH);
            bed(level, box, Blocks.LIGHT_GRAY_BED, 3, 1, -2, Direction.NORTH);
            // The desk with the lectern and the cartography table, benches by the door.
            for (int lx : new int[]{-3, -2, -1, 1, 2, 3}) put(level, box, lx, 1, 1, Blocks.SMOOTH_STONE);
            set(level, box, -2, 1, 0, Blocks.LECTERN.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(Direction.SOUTH)));
            put(level, box, 2, 1, 0, Blocks.CARTOGRAPHY_TABLE);
            put(level, box, -3, 2, 1, Blocks.LANTERN);
            put(level, box, 3, 2, 1, Blocks.LANTERN);
            for (int lx : new int[]{-3, -2, 2, 3}) chair(level, box, st, lx, 1, 3, Direction.SOUTH);
            awning(level, box, st, Blocks.BLUE_WOOL, Blocks.WHITE_WOOL, hx, hz);
            // One at the desk, one in each cell.
            spawnCitizen(level, box, w(-1, 1, 0), rng);
            spawnCitizen(level, box, w(-2, 1, -3), rng);
            spawnCitizen(level, box, w(2, 1, -3), rng);
        }

        /**
         * The fire station: a red fire engine in the bay behind the wide
         * opening, a bell, water cauldrons, a chest, two beds and a lamp.
         */
        private void furnishFire(WorldGenLevel level, BoundingBox box, Style st,
                                 RandomSource rng) {
            // The engine: red body, glass windscreen, grey ladder on top.
            for (int lx = -1; lx <= 1; lx++) {
                // The body is two high over lz -4 to -1. The cab at 0 is one high with the
                // windscreen above it, and the ladder runs along the top from -4 to -2.
                for (int lz = -4; lz <= 0; lz++) put(level, box, lx, 1, lz, Blocks.RED_CONCRETE);
                for (int lz = -4; lz <= -1; lz++) put(level, box, lx, 2, lz, Blocks.RED_CONCRETE);
                set(level, box, lx, 2, 0, Blocks.GLASS.defaultBlockState());
                put(level, box, lx, 3, 0, Blocks.RED_CONCRETE);
                put(level, box, lx, 3, -1, Blocks.RED_CONCRETE);
                for (int lz = -4; lz <= -2; lz++) put(level, box, lx, 3, lz, Blocks.LIGHT_GRAY_CONCRETE);
            }
            // The wheels.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                // Black blocks replace the body's outer columns at lz -3 and -1 as wheels.
                put(level, box, sgn, 1, -3, Blocks.BLACK_CONCRETE);
                put(level, box, sgn, 1, -1, Blocks.BLACK_CONCRETE);
            }
            put(level, box, -3, 1, -4, Blocks.COBBLESTONE);
            put(level, box, -3, 2, -4, Blocks.BELL);
            // LEVEL 3 is a full cauldron.
            BlockState water = Blocks.WATER_CAULDRON.defaultBlockState()
                    .setValue(LayeredCauldronBlock.LEVEL, 3);
            set(level, box, 3, 1, -4, water);
            set(level, box, 3, 1, -3, water);
            // A chest by the door, two beds, a lamp.
            chest(level, box, 3, 1, 0, Direction.WEST);
            bed(level, box, Blocks.RED_BED, -3, 1, -2, Direction.NORTH);
            bed(level, box, Blocks.BLUE_BED, 3, 1, 2, Direction.SOUTH);
            lamp(level, box, st, -3, 3);
            // Two firefighters.
            spawnCitizen(level, box, w(-2, 1, 2), rng);
            spawnCitizen(level, box, w(2, 1, 3), rng);
        }

        /**
         * The asylum: an iron yard fence with a gate, barred cells on the
         * ground floor and the upper floor, an office with a desk, beds
         * upstairs, dim soul lanterns and cobwebs.
         */
        private void furnishAsylum(WorldGenLevel level, BoundingBox box, Style st,
                                   RandomSource rng) {
            int hx = halfX(kind), hz = halfZ(kind);
            // This is two outside the walls, the same line yardFence() uses.
            int fx = hx + 2, fz = hz + 2; // the fence line
            // --- The yard: an iron fence with a gate at the front and a path
            // from the gate to the door ----------------------------------------
            for (int lx = -fx; lx <= fx; lx++) for (int lz = -fz; lz <= fz; lz++) {
                if (!yardFence(lx, lz)) continue;
                BlockState state = Blocks.IRON_BARS.defaultBlockState();
                // Connections come from the neighbouring fence cells, so each side of the gate gap
                // joins only along the fence.
                if (yardFence(lx + 1, lz)) state = state.setValue(prop(d(Direction.EAST)), true);
                if (yardFence(lx - 1, lz)) state = state.setValue(prop(d(Direction.WEST)), true);
                if (yardFence(lx, lz + 1)) state = state.setValue(prop(d(Direction.SOUTH)), true);
                if (yardFence(lx, lz - 1)) state = state.setValue(prop(d(Direction.NORTH)), true);
                set(level, box, lx, 1, lz, state);
                set(level, box, lx, 2, lz, state); // two blocks tall
            }
            // The path runs from the door wall to the fence line, then widens across the
            // three-wide gate.
            for (int lz = hz + 1; lz <= fz; lz++) set(level, box, 0, 0, lz, st.path().defaultBlockState());
            set(level, box, -1, 0, fz, st.path().defaultBlockState());
            set(level, box, 1, 0, fz, st.path().defaultBlockState());

            // --- Upper floor at height 4, open above the stair ------------------
            for (int lx = -hx + 1; lx <= hx - 1; lx++)
                for (int lz = -hz + 1; lz <= hz - 1; lz++) {
                    // The floor stays open at x -5 from lz 1 to 5. The steps below climb from lz 4
                    // at height 1 to lz 1 at height 4, facing north.
                    if (lx == -hx + 1 && lz >= 1) continue; // the stairwell
                    set(level, box, lx, 4, lz, st.floor().defaultBlockState());
                }

            // --- Staircase along the left wall up to the upper floor ------------
            for (int i = 0; i < 4; i++) {
                set(level, box, -hx + 1, 1 + i, 4 - i, stairs(st, Direction.NORTH));
            }

            // --- Cells on the ground floor and the upper floor: a barred front
            // with iron doors, bars between the cells, a bed in each ------------
            for (int base = 1; base <= 5; base += 4) {
                // The cells span -5 to -3, -1 to 1 and 3 to 5, with doors at their centres -4, 0
                // and 4 and bar partitions at ±2. base 5 stands on the upper floor at 4.
                for (int lx = -5; lx <= 5; lx++) {
                    if (lx == -4 || lx == 0 || lx == 4) {
                        // A cell door.
                        doorAt(level, box, Blocks.IRON_DOOR, lx, base, -2);
                        // The transom bar over each door.
                        set(level, box, lx, base + 2, -2, bars(Direction.EAST, Direction.WEST));
                    }
                    else for (int ly = base; ly <= base + 2; ly++) {
                        // The barred cell front, joined to the partitions.
                        boolean junction = lx == -2 || lx == 2;
                        set(level, box, lx, ly, -2,
                                junction ? bars(Direction.EAST, Direction.WEST, Direction.NORTH)
                                         : bars(Direction.EAST, Direction.WEST));
                    }
                }
                // The partitions between the cells.
                for (int lx = -2; lx <= 2; lx += 4) for (int lz = -5; lz <= -3; lz++)
                    for (int ly = base; ly <= base + 2; ly++)
                        set(level, box, lx, ly, lz, bars(Direction.NORTH, Direction.SOUTH));
                // One bed per cell.
                for (int cx = -4; cx <= 4; cx += 4)
                    bed(level, box, base == 1 ? Blocks.WHITE_BED : Blocks.LIGHT_GRAY_BED, cx, base, -4, Direction.NORTH);
            }

            // --- The office: a desk, a lectern and a chest; beds upstairs along
            // the right wall ------------------------------------------------------
            for (int lx : new int[]{-2, -1, 1, 2}) put(level, box, lx, 1, 3, Blocks.DARK_OAK_PLANKS);
            set(level, box, -1, 1, 2, Blocks.LECTERN.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, d(Direction.SOUTH)));
            chest(level, box, 4, 1, 4, Direction.WEST);
            // The beds stand at lz 0, 2 and 4, heads east at x 5 against the right wall.
            for (int lz = 0; lz <= 4; lz += 2)
                bed(level, box, Blocks.LIGHT_GRAY_BED, 4, 5, lz, Direction.EAST);
            // --- Dim soul lanterns hanging from the upper floor ------------------
            BlockState hanging = Blocks.SOUL_LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true);
            set(level, box, 0, 3, 1, hanging);
            set(level, box, 3, 3, 3, hanging);
            set(level, box, -3, 3, 3, hanging);

            // --- A lamp post on the upper floor ----------------------------------
            set(level, box, 0, 5, 1, st.fence() == Blocks.IRON_BARS ? Blocks.OAK_FENCE.defaultBlockState() : st.fence().defaultBlockState());
            set(level, box, 0, 6, 1, Blocks.SOUL_LANTERN.defaultBlockState());

            // --- Cobwebs in some of the corners ----------------------------------
            for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2)
                for (int ly = 3; ly <= 7; ly += 4)
                    if (hash(seed(), sx * 7 + sz, ly) % 2 == 0)
                        put(level, box, sx * 5, ly, sz * 5, Blocks.COBWEB);
            // Citizens by the door, in the office, and in the cells on both floors.
            spawnCitizen(level, box, w(0, 1, 4), rng);
            spawnCitizen(level, box, w(3, 1, 1), rng);
            // These are the three ground-floor cells; upstairs only the two outer cells get a
            // spawn.
            for (int cx = -4; cx <= 4; cx += 4) spawnCitizen(level, box, w(cx, 1, -3), rng);
            spawnCitizen(level, box, w(-4, 5, -3), rng);
            spawnCitizen(level, box, w(4, 5, -3), rng);

        }
    }
}
