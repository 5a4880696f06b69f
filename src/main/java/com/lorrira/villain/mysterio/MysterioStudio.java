package com.lorrira.villain.mysterio;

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
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** MYSTERIO'S STUDIO — a film set with a stage, a lighting rig and audience seating; Mysterio's lair. */
public final class MysterioStudio {

    public static class Structure extends VillainStructure {
        /**
         * Codec over the structure settings only; the layout comes entirely from Piece.
         */
        public static final MapCodec<Structure> CODEC =
                simpleCodec(Structure::new);
        public Structure(net.minecraft.world.level.levelgen.structure.Structure.StructureSettings s) { super(s); }
        /**
         * The structure is sized from the piece's R, so changing R keeps the two in step.
         */
        @Override protected int radius() { return Piece.R; }
        @Override protected StructurePiece piece(BlockPos origin) {
            return new Piece(origin);
        }
        @Override public StructureType<?> type() {
            return ModStructures.MYSTERIO_STUDIO.get();
        }
    }

    public static class Piece extends VillainPiece {
        /**
         * Every offset built below stays within ±11 horizontally and 0..9 vertically, inside R =
         * 12 and H = 11.
         */
        private static final int R = 12, H = 11;
        public Piece(BlockPos o) { super(ModStructures.MYSTERIO_STUDIO_PIECE.get(), o, R, H); }
        /**
         * Pieces restored from a tag must use the same R and H as freshly placed ones.
         */
        public Piece(CompoundTag tag) { super(ModStructures.MYSTERIO_STUDIO_PIECE.get(), tag, R, H); }

        /**
         * Layout runs along z. The stage and backdrop sit at negative z, and the seating and
         * entrance at positive z. Blocks placed later overwrite the shell. The glowstone at y 9
         * replaces roof blocks, with lime glass hung below it. Campfires go at x = -6, -2, 2, 6 on
         * z = -3, the stage's front row, with the columns at x = ±9. Seats are rows at z = 1, 3,
         * 5, 7, 9, skipping |x| ≤ 1, which leaves a 3-wide aisle of 16 stairs per row. The boss
         * spawns at (0, 2, -6), standing on the stage floor at y 1.
         */
        @Override
        protected void build(WorldGenLevel level, BoundingBox box, RandomSource rng) {
            // broad shell of black concrete and dark oak planks around a large open bay
            shell(level, box, -11, 0, -11, 11, 9, 11,
                    Blocks.BLACK_CONCRETE.defaultBlockState(),
                    Blocks.DARK_OAK_PLANKS.defaultBlockState(),
                    Blocks.BLACK_CONCRETE.defaultBlockState());
            // Cuts a 3-wide, 3-high entrance in the z = 11 wall, lined up with the seating aisle.
            fill(level, box, -1, 1, 11, 1, 3, 11, Blocks.AIR.defaultBlockState());

            // production set: a dark oak stage with a red wool backdrop and two side columns
            fill(level, box, -9, 1, -10, 9, 1, -3, Blocks.DARK_OAK_PLANKS.defaultBlockState()); // the stage
            // Starts at y 2 so the wool sits on top of the stage floor and doesn't replace it.
            for (int y = 2; y <= 8; y++) {
                // Runs x -10..10, so the backdrop also covers the back wall's inner face between
                // the shell's side walls.
                for (int x = -10; x <= 10; x++) set(level, box, x, y, -10, Blocks.RED_WOOL.defaultBlockState()); // backdrop wall
                set(level, box, -9, y, -3, Blocks.RED_WOOL.defaultBlockState());
                set(level, box, 9, y, -3, Blocks.RED_WOOL.defaultBlockState());
            }
            // a row of lit campfires along the front edge of the stage
            for (int x = -6; x <= 6; x += 4) set(level, box, x, 1, -3, Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(CampfireBlock.LIT, true)
                    .setValue(CampfireBlock.SIGNAL_FIRE, false));
            // the lighting rig above: glowstone truss and Mysterio's green illumination
            for (int x = -6; x <= 6; x += 6) {
                set(level, box, x, 9, -6, Blocks.GLOWSTONE.defaultBlockState());
                set(level, box, x, 8, -6, Blocks.LIME_STAINED_GLASS.defaultBlockState());
            }
            set(level, box, 0, 9, 4, Blocks.SEA_LANTERN.defaultBlockState());
            // audience seating: rows of red stairs with a centre aisle
            for (int z = 1; z <= 9; z += 2) for (int x = -9; x <= 9; x++) if (Math.abs(x) > 1)
                set(level, box, x, 1, z, Blocks.RED_NETHER_BRICK_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.SOUTH));

            // props: a carved pumpkin helmet, glass display cases and the loot chest
            set(level, box, -8, 2, -8, Blocks.CARVED_PUMPKIN.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
            set(level, box, -7, 2, -8, Blocks.GLASS.defaultBlockState()); // display case
            set(level, box, 7, 2, -8, Blocks.GLASS.defaultBlockState());
            // The chest faces south, toward the audience, and is filled from the "mysterio_studio"
            // loot table.
            container(level, box, 8, 2, -8, Blocks.CHEST.defaultBlockState()
                            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH),
                    loot("mysterio_studio"), rng);

            // Mysterio stands center stage
            spawnBoss(level, box, ModEntities.MYSTERIO.get(), 0, 2, -6, 0);
        }
    }

    /**
     * Holder for the nested Structure and Piece types; never instantiated.
     */
    private MysterioStudio() {}
}
