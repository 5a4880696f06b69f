package com.lorrira.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The ruined sanctum: one {@link RuinedSanctumPiece}, on fairly flat, dry ground. */
public class RuinedSanctumStructure extends Structure {
    public static final MapCodec<RuinedSanctumStructure> CODEC = simpleCodec(RuinedSanctumStructure::new);

    public RuinedSanctumStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos chunk = ctx.chunkPos();
        LevelHeightAccessor heights = ctx.heightAccessor();
        int cx = chunk.getMiddleBlockX(), cz = chunk.getMiddleBlockZ();
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // The centre and four points on the 9-block rim of the floor.
        for (int[] s : new int[][]{{0, 0}, {-9, 0}, {9, 0}, {0, -9}, {0, 9}}) {
            int x = cx + s[0], z = cz + s[1];
            int surface = ctx.chunkGenerator().getFirstOccupiedHeight(x, z,
                    Heightmap.Types.WORLD_SURFACE_WG, heights, ctx.randomState());
            int floor = ctx.chunkGenerator().getFirstOccupiedHeight(x, z,
                    Heightmap.Types.OCEAN_FLOOR_WG, heights, ctx.randomState());
            // The two heightmaps differ where fluid lies over the floor: no wet sites.
            if (surface != floor) return Optional.empty();
            min = Math.min(min, surface);
            max = Math.max(max, surface);
        }
        // The piece fills at most 4 blocks of foundation under its floor.
        if (max - min > 4) return Optional.empty();

        // The floor replaces the top ground block at the centre; the piece builds down and up
        // from it.
        BlockPos origin = new BlockPos(cx, ctx.chunkGenerator().getFirstOccupiedHeight(cx, cz,
                Heightmap.Types.WORLD_SURFACE_WG, heights, ctx.randomState()), cz);
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new RuinedSanctumPiece(origin))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.RUINED_SANCTUM.get();
    }
}
