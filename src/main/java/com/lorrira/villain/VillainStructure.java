package com.lorrira.villain;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** Shared base of the villain lairs: a ground-anchored, elevation-gated spawn point. */
public abstract class VillainStructure extends Structure {
    protected VillainStructure(StructureSettings settings) { super(settings); }

    /** Half-width of the flat terrain footprint probed at placement (blocks). */
    protected abstract int radius();

    /** The dungeon piece to build at the surface position. */
    protected abstract StructurePiece piece(BlockPos origin);

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        LevelHeightAccessor heightAccessor = context.heightAccessor();
        int x = chunkPos.getMiddleBlockX();
        int z = chunkPos.getMiddleBlockZ();
        int radius = radius();

        // Sample the center and the four corners: reject water (surface above the ocean floor) and
        // anything cliff-like (a wide spread), so every lair is anchored on flat, land ground.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // The corners sit at ±radius from the chunk middle. A radius of 8 probes a 17×17 square.
        int[][] samples = {{0, 0}, {-radius, -radius}, {radius, -radius}, {-radius, radius}, {radius, radius}};
        for (int[] sample : samples) {
            int surface = context.chunkGenerator().getFirstOccupiedHeight(x + sample[0], z + sample[1],
                    Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, context.randomState());
            int floor = context.chunkGenerator().getFirstOccupiedHeight(x + sample[0], z + sample[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, heightAccessor, context.randomState());
            // WORLD_SURFACE_WG counts fluids and OCEAN_FLOOR_WG does not, so any fluid on top
            // makes them differ.
            if (surface != floor) return Optional.empty(); // water column
            min = Math.min(min, surface);
            max = Math.max(max, surface);
        }
        // Up to 5 blocks of spread passes. Heights 64..69 are accepted; 64..70 is rejected.
        if (max - min > 5) return Optional.empty(); // steep slope (cliff face / ravine lip)

        // The origin takes the surface height at the chunk middle.
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, context.randomState());
        BlockPos origin = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(piece(origin))));
    }
}
