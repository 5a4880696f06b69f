package com.lorrira.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The terrorist base placement: a cave floor underground (between
 * y -48, or 10 above the build bottom, and y 40, and at least 16 below
 * the surface) with the base piece carved into the cave there.
 */
public class TerroristBaseStructure extends Structure {
    public static final MapCodec<TerroristBaseStructure> CODEC = simpleCodec(TerroristBaseStructure::new);

    public TerroristBaseStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        WorldgenRandom random = context.random();
        LevelHeightAccessor heights = context.heightAccessor();

        // Up to 14 random columns per chunk; a column is used if it has at
        // least one cave floor (solid, non-fluid block with 4 air blocks
        // above it) in the allowed height range.
        for (int attempt = 0; attempt < 14; attempt++) {
            // Offsets 2 to 13 keep the column two blocks away from the chunk edges.
            int x = chunk.getMinBlockX() + 2 + random.nextInt(12);
            int z = chunk.getMinBlockZ() + 2 + random.nextInt(12);
            int surface = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heights, context.randomState());
            NoiseColumn column = context.chunkGenerator().getBaseColumn(x, z, heights, context.randomState());
            // Example: a bottom of -64 gives max(-54, -48) = -48.
            int minY = Math.max(heights.getMinBuildHeight() + 10, -48);
            // Example: a surface of 30 gives min(14, 40) = 14. A shallow surface can make maxY <
            // minY, which leaves the list empty.
            int maxY = Math.min(surface - 16, 40);
            List<Integer> floors = new ArrayList<>();
            for (int y = minY; y <= maxY; y++) {
                if (isFloor(column, y)) floors.add(y);
            }
            // No floor here; try another column. After 14 misses, the chunk gets no base.
            if (floors.isEmpty()) continue;
            // Pick one of the found floors at random; the origin is the
            // solid block under the air.
            int floorY = floors.get(random.nextInt(floors.size()));
            // y is the first air block, so the origin is the solid block under it.
            BlockPos origin = new BlockPos(x, floorY - 1, z);
            return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new TerroristBasePiece(origin))));
        }
        return Optional.empty();
    }

    /** Cave floor: solid, non-fluid block below y, 4 air blocks from y up. */
    private static boolean isFloor(NoiseColumn column, int y) {
        BlockState below = column.getBlock(y - 1);
        // Air and any block holding fluid, such as water or waterlogged blocks, cannot be a floor.
        if (below.isAir() || !below.getFluidState().isEmpty()) return false;
        for (int i = 0; i < 4; i++) {
            // Needs air at y through y + 3: four blocks of headroom.
            if (!column.getBlock(y + i).isAir()) return false;
        }
        return true;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.TERRORIST_BASE.get();
    }
}
