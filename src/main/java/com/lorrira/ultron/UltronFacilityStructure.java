/*
 * Decides where the facility may generate by sampling terrain heights around the chunk centre and
 * rejecting any chunk that is wet, uneven or too shallow. Chunks that pass get one stub whose
 * single piece sits at the centre column's surface height.
 */
package com.lorrira.ultron;

import com.mojang.serialization.MapCodec;
import com.lorrira.worldgen.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Ultron Facility: a single buried piece, placed only on flat, dry ground.
 */
public class UltronFacilityStructure extends Structure {
	public static final MapCodec<UltronFacilityStructure> CODEC = simpleCodec(UltronFacilityStructure::new);

	public UltronFacilityStructure(StructureSettings settings) {
		super(settings);
	}

	@Override
	protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
		ChunkPos chunk = ctx.chunkPos();
		LevelHeightAccessor heights = ctx.heightAccessor();

		// Only on flat ground with no water over it.
		int cx = chunk.getMiddleBlockX(), cz = chunk.getMiddleBlockZ();
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		// Centre plus four diagonal points seven blocks out, so the checks cover a 15 by 15
		// square.
		int[][] samples = { {0, 0}, {-7, -7}, {7, -7}, {-7, 7}, {7, 7} };
		for (int[] s : samples) {
			int x = cx + s[0], z = cz + s[1];
			int surface = ctx.chunkGenerator().getFirstOccupiedHeight(x, z,
				Heightmap.Types.WORLD_SURFACE_WG, heights, ctx.randomState());
			int floor = ctx.chunkGenerator().getFirstOccupiedHeight(x, z,
				Heightmap.Types.OCEAN_FLOOR_WG, heights, ctx.randomState());
			// Differing heightmaps mean water or another fluid lies above the floor at that point.
			if (surface != floor) return Optional.empty();
			min = Math.min(min, surface);
			max = Math.max(max, surface);
		}
		// A spread of 7 passes (surface heights 64 to 71), but 8 fails.
		if (max - min > 7) return Optional.empty();

		// With a minimum build height of -64, any floorY below -34 is rejected, keeping 24 blocks
		// of depth above a 6-block margin.
		int floorY = ctx.chunkGenerator().getFirstOccupiedHeight(cx, cz,
			Heightmap.Types.WORLD_SURFACE_WG, heights, ctx.randomState());
		// Leave room below the surface for the buried facility.
		if (floorY - 24 < heights.getMinBuildHeight() + 6)
			return Optional.empty();

		BlockPos origin = new BlockPos(cx, floorY, cz);
		return Optional.of(new Structure.GenerationStub(origin,
			builder -> builder.addPiece(new UltronFacilityPiece(origin))));
	}

	@Override
	public StructureType<?> type() {
		return ModStructures.ULTRON_FACILITY.get();
	}
}
