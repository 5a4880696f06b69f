/*
 * Decides where a power station may generate by testing the candidate chunk's middle and four
 * diagonal points near the fence line. Only if all five are dry and their surface heights differ
 * by at most 5 does it return a stub, which adds one PowerStationPiece at the centre's surface.
 * CODEC carries only the standard structure settings.
 */
package com.lorrira.villain.electro;

import com.mojang.serialization.MapCodec;
import com.lorrira.worldgen.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class PowerStationStructure extends Structure {

    public static final MapCodec<PowerStationStructure> CODEC = simpleCodec(PowerStationStructure::new);

    public PowerStationStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        LevelHeightAccessor heights = context.heightAccessor();
        int cx = chunk.getMiddleBlockX();
        int cz = chunk.getMiddleBlockZ();

        // require a dry, level site: no water column, and the ground spread must stay small over
        // the whole square so the flattened pad never has to bridge a deep cliff cut
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // Centre plus corners at ±11, just inside the fence at ±12.
        int[][] samples = {{0, 0}, {-11, -11}, {11, -11}, {-11, 11}, {11, 11}};
        for (int[] s : samples) {
            int surface = context.chunkGenerator().getFirstOccupiedHeight(cx + s[0], cz + s[1],
                    Heightmap.Types.WORLD_SURFACE_WG, heights, context.randomState());
            int floor = context.chunkGenerator().getFirstOccupiedHeight(cx + s[0], cz + s[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, heights, context.randomState());
            // The two heightmaps differ where fluid lies above the ground, so one wet sample
            // rejects the chunk.
            if (surface != floor) return Optional.empty(); // underwater column: skip
            min = Math.min(min, surface);
            max = Math.max(max, surface);
        }
        // Heights 64, 66, 69, 63, 65 give a spread of 6 and are rejected; with 68 instead of 69
        // the spread is 5 and the site passes.
        if (max - min > 5) return Optional.empty(); // too uneven to pad flat

        // The origin takes the centre's surface height, the same value as the first sample.
        int y = context.chunkGenerator().getFirstOccupiedHeight(cx, cz,
                Heightmap.Types.WORLD_SURFACE_WG, heights, context.randomState());
        BlockPos origin = new BlockPos(cx, y, cz);
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new PowerStationPiece(origin))));
    }

    @Override
    public StructureType<?> type() {
        return (StructureType<?>) ModStructures.POWER_STATION.get();
    }
}
