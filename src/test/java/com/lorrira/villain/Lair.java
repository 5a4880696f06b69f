package com.lorrira.villain;

import java.util.List;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.fml.loading.StandInClassPath;

/** World generation as the game runs it for one of the SPIDER-area structures, on the stand-in's flat ground. */
public final class Lair {
    private Lair() {
    }

    /**
     * Moves the player out of wake range, reads data/lorrira/worldgen/structure/<name>.json with its type's codec,
     * lets the structure pick its spot in chunk 0,0 and builds it chunk by chunk. Returns the start.
     */
    public static StructureStart build(StandInGame.Session game, String name) {
        game.minecraft().player.setPos(-40.5, game.player().getY(), -40.5);
        game.tick(1);
        ServerLevel level = game.level();
        var json = JsonParser.parseString(StandInClassPath.read("data/lorrira/worldgen/structure/" + name + ".json")
                .orElseThrow()).getAsJsonObject();
        var type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
        Structure structure = type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        long seed = 42L;
        ChunkPos chunk = new ChunkPos(0, 0);
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(seed));
        random.setLargeFeatureSeed(seed, chunk.x, chunk.z);
        var generator = level.getChunkSource().getGenerator();
        var context = new Structure.GenerationContext(level.registryAccess(), generator,
                new BiomeSource(level.getBiome(chunk.getWorldPosition())),
                new RandomState(seed, new Climate.Sampler(new Climate.TargetPoint(0, 0, 0, 0, 0, 0))),
                random, seed, chunk, level, biome -> true);
        StructureStart start = structure.generate(context);
        if (!start.isValid()) return start;
        BoundingBox box = start.getBoundingBox();
        // The terrain the structure probed stands under all of it, not only the spawn square.
        List<BlockState> layers = ((FlatLevelSource) generator).getLayers();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int i = 0; i < layers.size(); i++) {
                    level.setBlock(at.set(x, level.getMinBuildHeight() + i, z), layers.get(i), Block.UPDATE_CLIENTS);
                }
            }
        }
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                start.placeInChunk(level, level.structureManager(), generator, level.random,
                        new BoundingBox(cx << 4, level.getMinBuildHeight(), cz << 4, (cx << 4) + 15,
                                level.getMaxBuildHeight() - 1, (cz << 4) + 15), new ChunkPos(cx, cz));
            }
        }
        return start;
    }

    /** The entities of a class the structure put in the level. */
    public static <T extends Entity> List<T> found(StandInGame.Session game, Class<T> type) {
        return game.level().getEntitiesOfClass(type, game.player().getBoundingBox().inflate(200));
    }

    /** Walks the player (its client) to a spot and lets the game run. */
    public static void goTo(StandInGame.Session game, double x, double y, double z, int ticks) {
        game.minecraft().player.setPos(x, y, z);
        game.tick(ticks);
    }
}
