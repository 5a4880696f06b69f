/*
 * Builds a radius-9 ruin around a fixed origin. The origin is the piece's only state and is saved
 * to and read back from its tag. postProcess may run once for each chunk the piece overlaps. For
 * that reason every write goes through set, which drops blocks outside the given box, and all
 * random picks come from a generator seeded by the origin, so every run makes the same choices.
 */
package com.lorrira.worldgen;

import com.lorrira.registry.ModBlocks;
import com.lorrira.strange.altar.SanctumAltarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * A ruined sanctum — a ring of broken walls around a stone floor with the
 * altar at its centre. The altar spawns with a dormant guardian.
 */
public class RuinedSanctumPiece extends StructurePiece {

    /**
     * The bounding box, the floor disc and the wall ring at RADIUS - 2 = 7 are all derived from
     * this.
     */
    private static final int RADIUS = 9;
    private final BlockPos origin;

    public RuinedSanctumPiece(BlockPos origin) {
        // The box is 19 blocks square and spans Y from 4 below to 12 above the origin. That covers
        // the foundation at -4, the cleared air up to +10 and lanterns at most at +7.
        super(ModStructures.RUINED_SANCTUM_PIECE.get(), 0,
                new BoundingBox(origin.getX() - RADIUS, origin.getY() - 4, origin.getZ() - RADIUS,
                        origin.getX() + RADIUS, origin.getY() + 12, origin.getZ() + RADIUS));
        this.origin = origin;
    }

    public RuinedSanctumPiece(CompoundTag tag) {
        super(ModStructures.RUINED_SANCTUM_PIECE.get(), tag);
        // These keys must match the ones written by addAdditionalSaveData.
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
    }

    /**
     * Converts offsets from the origin to a position and writes only if that position lies inside
     * box.
     */
    private void set(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz, BlockState state) {
        BlockPos pos = origin.offset(dx, dy, dz);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private static BlockState brick(RandomSource random) {
        // Draws 0 to 4: cracked and mossy bricks get one chance in five each, and plain stone
        // bricks get the other three.
        return switch (random.nextInt(5)) {
            case 0 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            case 1 -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Seeded from the origin instead of using random, so every chunk's call draws the same
        // sequence and the picks line up across chunk borders. This holds because the number of
        // draws never depends on box.
        RandomSource rng = RandomSource.create(origin.asLong());
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Keeps a disc of radius 9.3: (9, 2), at about 9.22, is kept, and (9, 3), at about
                // 9.49, is skipped.
                if (d > RADIUS + 0.3) {
                    continue;
                }
                // Foundation: fill down through loose ground.
                for (int y = -1; y >= -4; y--) {
                    BlockPos below = origin.offset(dx, y, dz);
                    // Stops at the first solid block that holds no fluid. Air or fluid above that
                    // block becomes cobblestone, at most four deep. Positions outside box fail
                    // this check, and set skips them too.
                    if (box.isInside(below) && !level.getBlockState(below).isAir()
                            && level.getBlockState(below).getFluidState().isEmpty()) {
                        break;
                    }
                    set(level, box, dx, y, dz, Blocks.COBBLESTONE.defaultBlockState());
                }
                // rim means d above 7.8. crumbled needs d above 6.5 plus a one-in-four draw, and
                // the draw is made only in that outer band.
                boolean rim = d > RADIUS - 1.2;
                boolean crumbled = d > RADIUS - 2.5 && rng.nextInt(4) == 0;
                // Floor: worn stone with a chiselled inner sigil ring.
                BlockState floor = crumbled ? Blocks.COBBLESTONE.defaultBlockState()
                        : (d < 3.2 && d > 2.2) || (Math.abs(d - 6.0) < 0.5 && (dx + dz) % 2 == 0)
                        ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                        : brick(rng);
                set(level, box, dx, 0, dz, floor);
                // Clears ten blocks above the floor before the rubble, walls and altar are placed,
                // so those are not erased.
                for (int y = 1; y <= 10; y++) {
                    set(level, box, dx, y, dz, air);
                }
                // Slab rubble cluttering the rim.
                if (rim && rng.nextInt(3) == 0) {
                    BlockState slab = rng.nextBoolean() ? Blocks.STONE_BRICK_SLAB.defaultBlockState()
                            : Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState();
                    set(level, box, dx, 1, dz, slab);
                }
            }
        }

        // Broken wall stubs around the ring, random heights.
        for (int i = 0; i < 8; i++) {
            // Eight posts 45 degrees apart, turned by 0.4 radians. For i = 0, cos 0.921 and sin
            // 0.389 times 7 round to (6, 3).
            double a = (i / 8.0) * Math.PI * 2 + 0.4;
            int px = (int) Math.round(Math.cos(a) * (RADIUS - 2));
            int pz = (int) Math.round(Math.sin(a) * (RADIUS - 2));
            // Heights run from 2 to 7. At height 2 both blocks are chiselled.
            int height = 2 + rng.nextInt(6);
            for (int y = 1; y <= height; y++) {
                BlockState stone = (y == height || y == 1)
                        ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICK_WALL.defaultBlockState();
                set(level, box, px, y, pz, stone);
            }
            // A lantern goes only on stubs of height 6 or less, so it sits at most at y = 7,
            // inside the cleared air.
            if (height < 7 && rng.nextInt(3) == 0) {
                set(level, box, px, height + 1, pz, Blocks.LANTERN.defaultBlockState());
            }
        }

        // The altar, and a dormant guardian.
        set(level, box, 0, 1, 0, ModBlocks.SANCTUM_ALTAR.get().defaultBlockState());
        BlockPos altarPos = origin.offset(0, 1, 0);
        // The block entity is looked up only when the altar lies in box, which is the call that
        // just placed it.
        if (box.isInside(altarPos) && level.getBlockEntity(altarPos)
                instanceof SanctumAltarBlockEntity altar) {
            altar.setDormantGuardian(true);
        }
        // Four lit candles.
        for (int[] c : new int[][]{{2, 0}, {-2, 0}, {0, 2}, {0, -2}}) {
            set(level, box, c[0], 1, c[1], Blocks.CANDLE.defaultBlockState()
                    .setValue(CandleBlock.CANDLES, 3)
                    .setValue(CandleBlock.LIT, true));
        }
    }
}
