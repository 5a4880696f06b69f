package com.lorrira.legion;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.fml.loading.StandInClassPath;

/** World generation as the game runs it for one structure: the data file, the terrain probe, chunk by chunk. */
final class Worldgen {
    /** Top of the deep ground: grass at y -20 over stone, with a 6-high cave at y -45..-40, on bedrock. */
    static final int SURFACE = -20;

    /** The terrain the structure probes: deeper than the stand-in's flat ground, with a cave layer. */
    static FlatLevelSource deepGround() {
        List<BlockState> layers = new ArrayList<>();
        for (int y = -64; y <= SURFACE; y++) {
            layers.add(y == -64 ? Blocks.BEDROCK.defaultBlockState()
                    : y == SURFACE ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : y >= -45 && y <= -40 ? Blocks.AIR.defaultBlockState() : Blocks.STONE.defaultBlockState());
        }
        return new FlatLevelSource(layers);
    }

    /**
     * Reads data/lorrira/worldgen/structure/<name>.json with its type's codec, lets the structure pick its spot in the
     * chunk, lays the ground it stands in, then builds it chunk by chunk. Returns the start (invalid if it did not fit).
     */
    static StructureStart build(ServerLevel level, String name, ChunkPos chunk) {
        var json = JsonParser.parseString(StandInClassPath.read("data/lorrira/worldgen/structure/" + name + ".json")
                .orElseThrow()).getAsJsonObject();
        var type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
        Structure structure = type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();

        FlatLevelSource terrain = deepGround();
        long seed = 42L;
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(seed));
        random.setLargeFeatureSeed(seed, chunk.x, chunk.z);
        var context = new Structure.GenerationContext(level.registryAccess(), terrain,
                new BiomeSource(level.getBiome(chunk.getWorldPosition())),
                new RandomState(seed, new Climate.Sampler(new Climate.TargetPoint(0, 0, 0, 0, 0, 0))),
                random, seed, chunk, level, biome -> true);
        StructureStart start = structure.generate(context);
        if (!start.isValid()) return start;

        BoundingBox box = start.getBoundingBox();
        layGround(level, terrain, box.minX(), box.minZ(), box.maxX(), box.maxZ(), box.minY());
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                start.placeInChunk(level, level.structureManager(), terrain, level.random,
                        new BoundingBox(cx << 4, level.getMinBuildHeight(), cz << 4, (cx << 4) + 15,
                                level.getMaxBuildHeight() - 1, (cz << 4) + 15), new ChunkPos(cx, cz));
            }
        }
        return start;
    }

    /** Lays the terrain's layers (from fromY up) in the columns of the square, as the chunks would hold them. */
    static void layGround(ServerLevel level, FlatLevelSource terrain, int minX, int minZ, int maxX, int maxZ, int fromY) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int i = 0; i < terrain.getLayers().size(); i++) {
                    int y = level.getMinBuildHeight() + i;
                    if (y >= fromY && !terrain.getLayers().get(i).isAir()) {
                        level.setBlock(at.set(x, y, z), terrain.getLayers().get(i), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private Worldgen() {
    }
}
