/*
 * Builds a fenced scrapyard as one structure piece: Structure supplies the radius and creates the
 * Piece. The Piece's ground method picks a surface block for each column, and its build method
 * places the fence, a hollow fuselage, debris, a crane tower, two loot containers and the boss.
 * Most of the variation comes from hash of fixed coordinates. The random source is only handed on
 * to container.
 */
package com.lorrira.villain.vulture;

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
 * Vulture's villain structure - "The Salvage Yard".
 * A fenced scrapyard with a torn plane fuselage, scattered parts,
 * and a tall yellow crane tower where the Vulture perches.
 */
public final class SalvageYard {

    public static class Structure extends VillainStructure {
        public static final MapCodec<Structure> CODEC = simpleCodec(Structure::new);

        public Structure(StructureSettings s) {
            super(s);
        }

        @Override
        protected int radius() {
            return Piece.R;
        }

        @Override
        protected StructurePiece piece(BlockPos pos) {
            return new Piece(pos);
        }

        @Override
        public StructureType<?> type() {
            return ModStructures.SALVAGE_YARD.get();
        }
    }

    public static class Piece extends VillainPiece {
        /**
         * Half-width of the yard. The fence runs along x = ±13 and z = ±13.
         */
        private static final int R = 13;
        /**
         * Height budget. The boss spawns at y = 12, above the tower's top at y = 11.
         */
        private static final int H = 14;

        public Piece(BlockPos pos) {
            super(ModStructures.SALVAGE_YARD_PIECE.get(), pos, R, H);
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.SALVAGE_YARD_PIECE.get(), tag, R, H);
        }

        @Override
        protected BlockState ground(int x, int z) {
            // Residue 0 gives coarse dirt and 1 gives cobblestone. Any other value gives gravel,
            // so gravel covers most columns when the residues are spread evenly.
            int h = hash(x, 0, z) % 6;
            return h == 0 ? Blocks.COARSE_DIRT.defaultBlockState()
                    : h == 1 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.GRAVEL.defaultBlockState();
        }

        @Override
        protected void build(WorldGenLevel level, BoundingBox box, RandomSource random) {
            // Fence perimeter (iron bars) with a gate gap on the south.
            BlockState bars = Blocks.IRON_BARS.defaultBlockState();
            // i spans the full -13..13 on all four sides. The bars get east-west links on the z
            // walls and north-south links on the x walls, so each run joins into a continuous
            // fence.
            for (int i = -R; i <= R; i++) {
                for (int y = 1; y <= 2; y++) {
                    set(level, box, i, y, -R, bars.setValue(BlockStateProperties.EAST, true).setValue(BlockStateProperties.WEST, true));
                    // Skipping |i| <= 2 on the south side leaves a gate five blocks wide, at x
                    // -2..2.
                    if (Math.abs(i) > 2) {
                        set(level, box, i, y, R, bars.setValue(BlockStateProperties.EAST, true).setValue(BlockStateProperties.WEST, true));
                    }
                    set(level, box, -R, y, i, bars.setValue(BlockStateProperties.NORTH, true).setValue(BlockStateProperties.SOUTH, true));
                    set(level, box, R, y, i, bars.setValue(BlockStateProperties.NORTH, true).setValue(BlockStateProperties.SOUTH, true));
                }
            }
            // Hollow plane fuselage running along the X axis, centred on z = fz.
            int fz = -3;
            for (int x = -9; x <= 5; x++) {
                for (int y = 1; y <= 5; y++) {
                    for (int z = -3; z <= 3; z++) {
                        // Circular cross-section around the axis at y = 3.
                        double d = Math.hypot(y - 3, z);
                        // Only cells whose distance from the axis (y = 3, z = 0) is between 1.8
                        // and 2.8 become hull, which rounds the cross-section. For example, (y 3,
                        // z 2) and (y 5, z 0) give 2 and are set, (y 4, z 1) gives 1.41 and stays
                        // hollow, and (y 5, z 2) gives 2.83 and is left out.
                        boolean hull = d >= 1.8 && d <= 2.8;
                        // Hash-picked gaps in the hull.
                        boolean torn = hash(x, y, z) % 7 == 0;
                        // Cells are shifted by fz, so the loop's z range -3..3 lands on -6..0. The
                        // y == 5 layer is the top of the ring and gets light gray concrete.
                        if (hull && !torn) {
                            set(level, box, x, y, fz + z, y == 5 ? Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState()
                                    : Blocks.WHITE_CONCRETE.defaultBlockState());
                        }
                    }
                }
            }
            // Gray concrete strip past the front end of the fuselage.
            for (int y = 2; y <= 4; y++) {
                set(level, box, 6, y, fz, Blocks.GRAY_CONCRETE.defaultBlockState());
            }
            // Tail fins.
            for (int y = 6; y <= 9; y++) {
                set(level, box, -9, y, fz, Blocks.WHITE_CONCRETE.defaultBlockState());
                set(level, box, -8, y - 1, fz, Blocks.WHITE_CONCRETE.defaultBlockState());
            }
            // Rubble walkway and scattered parts.
            for (int z = 0; z <= 8; z++) {
                for (int x = -3; x <= 0; x++) {
                    // x - z / 3 uses integer division. It shifts the row by 0 for z 0..2, by -1
                    // for z 3..5 and by -2 for z 6..8, so the four-wide strip runs diagonally and
                    // at z = 8 covers x -5..-2. Cells where hash % 9 is 0 are left bare.
                    if (hash(x, 1, z) % 9 != 0) {
                        set(level, box, x - z / 3, 1, z, Blocks.LIGHT_GRAY_CONCRETE_POWDER.defaultBlockState());
                    }
                }
            }
            // Places nine parts. With a non-negative hash, x falls in -11..11 and z in 4..11, and
            // the block comes from hash(i, 6, 0) % 3: 0 gives an anvil, 1 a trapdoor and anything
            // else cobblestone.
            for (int i = 0; i < 9; i++) {
                int x = -11 + hash(i, 4, 0) % 23;
                int z = 4 + hash(i, 5, 0) % 8;
                set(level, box, x, 1, z, hash(i, 6, 0) % 3 == 0 ? Blocks.CHIPPED_ANVIL.defaultBlockState()
                        : hash(i, 6, 0) % 3 == 1 ? Blocks.IRON_TRAPDOOR.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
            }

            // Control tower (NE) — the Vulture's perch.
            for (int y = 1; y <= 11; y++) {
                set(level, box, 9, y, -9, Blocks.YELLOW_CONCRETE.defaultBlockState());
            }
            // The jib runs at y = 11 from x = 3 to x = 11, across the column at x = 9. The chain
            // at x = 4 hangs under it down to y = 7, with the anvil at y = 6.
            for (int x = 3; x <= 11; x++) {
                set(level, box, x, 11, -9, Blocks.YELLOW_CONCRETE.defaultBlockState());
            }
            // Crane jib and hanging chain with an anvil.
            for (int y = 7; y <= 10; y++) {
                set(level, box, 4, y, -9, Blocks.CHAIN.defaultBlockState());
            }
            set(level, box, 4, 6, -9, Blocks.ANVIL.defaultBlockState());

            container(level, box, 10, 1, 9, Blocks.BARREL.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP), loot("salvage_yard"), random);
            // (-2, 1, -6) is on the fuselage's z = -6 edge. At y = 1 its distance from the axis is
            // hypot(-2, -3) ≈ 3.6, outside the hull band, so no hull block shares its spot.
            container(level, box, -2, 1, -6, Blocks.CHEST.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH), loot("salvage_yard"), random);

            // Spawns the Vulture at (9, 12, -9), one block above the top of the tower column at y
            // = 11.
            spawnBoss(level, box, ModEntities.VULTURE.get(), 9, 12, -9, 180);
        }
    }

    private SalvageYard() {
    }
}
