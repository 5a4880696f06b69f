/*
 * Builds a walled laboratory as one structure piece: the nested Structure reports the piece's
 * radius and creates a Piece at the chosen position, and Piece.build places blocks in a fixed
 * order. The concrete shell goes down first; window glass, the doorway opening and the ceiling
 * lanterns are then placed at shell positions, so they depend on coming after it. The dais, the
 * glass ring, the chains, the wall equipment, two loot containers and the boss spawn follow. The
 * only use of the random source in build is passing it to container.
 */
package com.lorrira.villain.ock;

import com.mojang.serialization.MapCodec;
import com.lorrira.registry.ModEntities;
import com.lorrira.villain.VillainPiece;
import com.lorrira.villain.VillainStructure;
import com.lorrira.worldgen.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Doctor Octopus's villain structure - "The Octavius Lab".
 * A concrete laboratory hall with a glass window band, an orange
 * stained-glass ring on a deepslate dais, and hanging chains around it.
 */
public final class OctaviusLab {

    public static class Structure extends VillainStructure {
        public static final MapCodec<Structure> CODEC = simpleCodec(Structure::new);

        public Structure(StructureSettings s) {
            super(s);
        }

        @Override
        protected int radius() {
            // Returns the piece's private R, so the structure's radius and the built piece's
            // extent come from one constant. The nested class can read it because both classes sit
            // inside OctaviusLab.
            return Piece.R;
        }

        @Override
        protected StructurePiece piece(BlockPos pos) {
            return new Piece(pos);
        }

        @Override
        public StructureType<?> type() {
            return ModStructures.OCTAVIUS_LAB.get();
        }
    }

    public static class Piece extends VillainPiece {
        /**
         * Half-width of the footprint. The shell runs from -(R - 1) to R - 1, so its walls stand
         * at x and z = -11 and 11.
         */
        private static final int R = 12;
        /**
         * Height budget. The shell's top layer is at H - 2 = 9, which is also the height of the
         * ceiling lanterns.
         */
        private static final int H = 11;

        public Piece(BlockPos pos) {
            super(ModStructures.OCTAVIUS_LAB_PIECE.get(), pos, R, H);
        }

        /**
         * Rebuilds a piece from a saved tag. It passes the same R and H as the position
         * constructor, so a reloaded piece keeps its size.
         */
        public Piece(CompoundTag tag) {
            super(ModStructures.OCTAVIUS_LAB_PIECE.get(), tag, R, H);
        }

        /**
         * Ignores x and z, so every column gets gravel.
         */
        @Override
        protected BlockState ground(int x, int z) {
            return Blocks.GRAVEL.defaultBlockState();
        }

        /**
         * The windows, doorway and lanterns all land on shell positions, so they must come after
         * the shell call. If the shell were moved below them, it would be built over them.
         */
        @Override
        protected void build(WorldGenLevel level, BoundingBox box, RandomSource random) {
            // Hollow concrete shell, one block inside the radius.
            shell(level, box, -(R - 1), 0, -(R - 1), R - 1, H - 2, R - 1,
                    Blocks.GRAY_CONCRETE.defaultBlockState(), Blocks.POLISHED_ANDESITE.defaultBlockState(),
                    Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());

            // Glass windows every third block along the walls at y = 6.
            for (int i = -(R - 1); i <= R - 1; i++) {
                // Java's remainder keeps the sign, so negative values such as -9 still give 0.
                // That makes i take -9, -6, -3, 0, 3, 6 and 9, which is seven windows per wall,
                // while the corners at ±11 stay concrete.
                if (i % 3 == 0) {
                    set(level, box, i, 6, -(R - 1), Blocks.GLASS.defaultBlockState());
                    set(level, box, i, 6, R - 1, Blocks.GLASS.defaultBlockState());
                    set(level, box, -(R - 1), 6, i, Blocks.GLASS.defaultBlockState());
                    set(level, box, R - 1, 6, i, Blocks.GLASS.defaultBlockState());
                }
            }
            // Open south entrance.
            fill(level, box, -2, 1, R - 1, 2, 4, R - 1, Blocks.AIR.defaultBlockState());

            // Glowing sea lantern ceiling dots.
            for (int i = -9; i <= 9; i += 6) {
                // i and j each step through -9, -3, 3 and 9. This gives a 4 by 4 grid of sixteen
                // lanterns set into the top shell layer at y = 9.
                for (int j = -9; j <= 9; j += 6) {
                    set(level, box, i, H - 2, j, Blocks.SEA_LANTERN.defaultBlockState());
                }
            }

            // Deepslate dais near the back wall.
            fill(level, box, -3, 1, -8, 3, 1, -2, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            // Two-high orange stained-glass ring on the dais, corners left open.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -7; dz <= -3; dz++) {
                    // The ring is the border of the 5 by 5 square x -2..2, z -7..-3 on the 7 by 7
                    // dais. That border has 16 cells, and skipping its four corners leaves 12 per
                    // layer around the shroomlight column at (0, -5). The chains then hang over
                    // two of those open corners.
                    if (Math.abs(dx) == 2 || dz == -7 || dz == -3) {
                        if (Math.abs(dx) == 2 && (dz == -7 || dz == -3)) continue;
                        set(level, box, dx, 2, dz, Blocks.ORANGE_STAINED_GLASS.defaultBlockState());
                        set(level, box, dx, 3, dz, Blocks.ORANGE_STAINED_GLASS.defaultBlockState());
                    }
                }
            }
            set(level, box, 0, 2, -5, Blocks.SHROOMLIGHT.defaultBlockState());
            set(level, box, 0, 3, -5, Blocks.SHROOMLIGHT.defaultBlockState());
            // Hanging chains above two corners of the ring (tentacle props).
            for (int y = 4; y <= 8; y++) {
                set(level, box, -2, y, -7, Blocks.CHAIN.defaultBlockState());
                set(level, box, 2, y, -3, Blocks.CHAIN.defaultBlockState());
            }

            // Equipment along walls: pistons, iron bars, lightning rods, smithing tables and potted ferns.
            for (int z = -8; z <= 8; z += 4) {
                set(level, box, -10, 1, z, Blocks.PISTON.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
                set(level, box, -10, 2, z, Blocks.IRON_BARS.defaultBlockState());
                set(level, box, -10, 3, z, Blocks.LIGHTNING_ROD.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.EAST));
                set(level, box, 10, 1, z, Blocks.SMITHING_TABLE.defaultBlockState());
                set(level, box, 10, 2, z, Blocks.POTTED_FERN.defaultBlockState());
            }
            set(level, box, 9, 1, 9, Blocks.DAMAGED_ANVIL.defaultBlockState());

            // z = 6 is not one of the equipment rows (-8, -4, 0, 4, 8), so the chest stands
            // between the smithing tables instead of replacing one. The barrel at z = 9 also lies
            // past the last row.
            container(level, box, 10, 1, 6, Blocks.CHEST.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), loot("octavius_lab"), random);
            container(level, box, -10, 1, 9, Blocks.BARREL.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP), loot("octavius_lab"), random);

            // Spawns the boss at the centre of the hall floor, in front of the dais.
            spawnBoss(level, box, ModEntities.DOCTOR_OCTOPUS.get(), 0, 1, 0, 0);
        }
    }

    private OctaviusLab() {
    }
}
