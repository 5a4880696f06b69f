/*
 * Generates a three-story lab topped by a helipad, and places the Green Goblin boss on the roof.
 * Structure supplies the radius, the piece and the registered type to VillainStructure. Piece
 * paints the ground and then builds in a fixed order: floors and walls, roof and parapet, door and
 * ladders, furnishings with two loot containers, and finally the boss. Later placements overwrite
 * earlier ones at the same coordinates, so that order decides which block ends up in each spot.
 */
package com.lorrira.villain.goblin;

import com.mojang.serialization.MapCodec;
import com.lorrira.registry.ModEntities;
import com.lorrira.villain.VillainPiece;
import com.lorrira.villain.VillainStructure;
import com.lorrira.worldgen.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * A white-and-green three-story lab with a roof helipad where the Green Goblin waits;
 * an outside ladder climbs the east face and an inside ladder runs up the north-west corner.
 */
public final class OscorpLab {

    public static class Structure extends VillainStructure {
        public static final MapCodec<Structure> CODEC = simpleCodec(Structure::new);
        public Structure(StructureSettings settings) { super(settings); }
        /**
         * R is 10, which covers the building's x span of -7 to 7 plus the outside ladder at x = 8.
         */
        @Override protected int radius() { return Piece.R; }
        @Override protected StructurePiece piece(BlockPos origin) { return new Piece(origin); }
        @Override public StructureType<?> type() { return ModStructures.OSCORP_LAB.get(); }
    }

    public static class Piece extends VillainPiece {
        private static final int R = 10, H = 16;

        public Piece(BlockPos origin) { super(ModStructures.OSCORP_LAB_PIECE.get(), origin, R, H); }
        /**
         * This constructor takes a saved CompoundTag instead of an origin, and passes the same R
         * and H as the origin constructor.
         */
        public Piece(CompoundTag tag) { super(ModStructures.OSCORP_LAB_PIECE.get(), tag, R, H); }

        @Override protected BlockState ground(int x, int z) {
            // The andesite strip at x = -1 to 1 lines up with the three-wide front door cut into
            // the south wall.
            return Math.abs(x) <= 1 ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                    : Blocks.GRASS_BLOCK.defaultBlockState();
        }

        @Override
        protected void build(WorldGenLevel level, BoundingBox box, RandomSource rng) {
            BlockState white = Blocks.WHITE_CONCRETE.defaultBlockState();
            BlockState glass = Blocks.LIME_STAINED_GLASS.defaultBlockState();
            BlockState floor = Blocks.SMOOTH_QUARTZ.defaultBlockState();

            // Three stories, floors every 4 blocks; green pillars and lime glass windows in the walls.
            for (int f = 0; f < 3; f++) {
                // Floors sit at y = 0, 4 and 8, and each story's walls fill the three blocks above
                // its floor; only the ground floor uses quartz.
                int y0 = f * 4;
                for (int x = -7; x <= 7; x++) {
                    for (int z = -6; z <= 6; z++) {
                        // The walls form the outer ring of a 15 by 13 footprint; inner columns get
                        // air at y0 + 1 to 3.
                        boolean edge = Math.abs(x) == 7 || Math.abs(z) == 6;
                        set(level, box, x, y0, z, f == 0 ? floor : Blocks.WHITE_CONCRETE.defaultBlockState());
                        for (int y = 1; y <= 3; y++) {
                            BlockState s = Blocks.AIR.defaultBlockState();
                            if (edge) {
                                // On the z = ±6 walls, pillars fall at x = -4, 0 and 4 plus the
                                // corners; on the x = ±7 walls they fall at z = -4, 0 and 4 plus
                                // the corners.
                                boolean pillar = (Math.abs(x) == 7 && Math.abs(z) == 6)
                                        || (x % 4 == 0 && Math.abs(z) == 6)
                                        || (z % 4 == 0 && Math.abs(x) == 7);
                                // Non-pillar wall blocks are white at the first level above each
                                // floor and glass at the second and third, which makes a two-high
                                // window band.
                                s = pillar ? Blocks.GREEN_CONCRETE.defaultBlockState()
                                        : (y == 2 || y == 3) ? glass : white;
                            }
                            set(level, box, x, y0 + y, z, s);
                        }
                    }
                }
            }

            // Roof: deepslate floor, an "H" painted on the helipad, a parapet with sea lanterns.
            for (int x = -7; x <= 7; x++) {
                for (int z = -6; z <= 6; z++) {
                    set(level, box, x, 12, z, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
                }
            }
            // Two five-block legs at x = ±2 spanning z = -2 to 2, joined by a crossbar at z = 0,
            // give 13 yellow blocks.
            int[][] hMark = {{-2, -2}, {-2, -1}, {-2, 0}, {-2, 1}, {-2, 2},
                    {2, -2}, {2, -1}, {2, 0}, {2, 1}, {2, 2},
                    {-1, 0}, {0, 0}, {1, 0}};
            for (int[] h : hMark) set(level, box, h[0], 12, h[1], Blocks.YELLOW_CONCRETE.defaultBlockState());
            // (x & 3) == 0 holds for x = -4, 0 and 4 in this range, so each long parapet gets
            // three sea lanterns.
            for (int x = -7; x <= 7; x++) {
                set(level, box, x, 13, -6, (x & 3) == 0 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.WHITE_CONCRETE.defaultBlockState());
                set(level, box, x, 13, 6, (x & 3) == 0 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.WHITE_CONCRETE.defaultBlockState());
            }
            for (int z = -6; z <= 6; z++) {
                set(level, box, -7, 13, z, Blocks.WHITE_CONCRETE.defaultBlockState());
                // The east parapet skips z = 0, leaving the opening where the outside ladder
                // reaches the roof.
                if (z != 0) set(level, box, 7, 13, z, Blocks.WHITE_CONCRETE.defaultBlockState());
            }

            // Front door in the south wall; an outside ladder up the east face to the roof.
            fill(level, box, -1, 1, 6, 1, 2, 6, Blocks.AIR.defaultBlockState());
            // The ladder column at x = 8, z = 0 runs one block above the roof deck to y = 13,
            // level with the parapet gap.
            for (int y = 1; y <= 13; y++) {
                set(level, box, 8, y, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST));
            }
            // This overwrites the green pillar at x = 7, z = 0 for y = 1 to 12, including the
            // floor and roof blocks in that column, so every ladder block has white concrete
            // behind it.
            fill(level, box, 7, 1, 0, 7, 12, 0, white);   // solid backing for the outside ladder
            // Inside ladder in the north-west corner, through every floor.
            for (int y = 1; y <= 11; y++) {
                set(level, box, -6, y, -5, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
            }
            set(level, box, -6, 4, -5, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
            set(level, box, -6, 8, -5, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));

            // Ground-floor lab: stone-slab counter, brewing stands, glass tanks and a chest.
            for (int x = -4; x <= 4; x++) set(level, box, x, 1, -4, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            set(level, box, -3, 2, -4, Blocks.BREWING_STAND.defaultBlockState());
            set(level, box, 0, 2, -4, Blocks.BREWING_STAND.defaultBlockState());
            set(level, box, 3, 2, -4, Blocks.POTTED_CACTUS.defaultBlockState());
            // Each tank is two glass blocks capped by a sea lantern at y = 3, under the second
            // floor.
            for (int[] t : new int[][]{{-5, 3}, {5, 3}}) {
                set(level, box, t[0], 1, t[1], glass);
                set(level, box, t[0], 2, t[1], glass);
                set(level, box, t[0], 3, t[1], Blocks.SEA_LANTERN.defaultBlockState());
            }
            // The chest and the second-story barrel both use the "oscorp_lab" loot table together
            // with the generation random source.
            container(level, box, 5, 1, -5,
                    Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST),
                    loot("oscorp_lab"), rng);

            // Second story: iron trapdoors, jack-o'-lanterns and a barrel.
            for (int x = -3; x <= 3; x += 3) {
                set(level, box, x, 5, -3, Blocks.IRON_TRAPDOOR.defaultBlockState());
                set(level, box, x, 5, 2, Blocks.JACK_O_LANTERN.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
            }
            container(level, box, 5, 5, 4,
                    Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP),
                    loot("oscorp_lab"), rng);

            // Ceiling lights under every floor.
            for (int x = -5; x <= 5; x += 5) {
                set(level, box, x, 7, 0, Blocks.SEA_LANTERN.defaultBlockState());
                set(level, box, x, 3, 0, Blocks.SEA_LANTERN.defaultBlockState());
                set(level, box, x, 11, 0, Blocks.SEA_LANTERN.defaultBlockState());
            }
            // The boss spawns at y = 13, directly above the deck block at the centre of the
            // helipad's crossbar.
            spawnBoss(level, box, ModEntities.GREEN_GOBLIN.get(), 0, 13, 0, 0);
        }
    }

    /**
     * The private constructor leaves OscorpLab as a holder for its nested classes only.
     */
    private OscorpLab() {}
}
