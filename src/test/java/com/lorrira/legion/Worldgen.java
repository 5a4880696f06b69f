package com.lorrira.legion;

import java.util.ArrayList;
import java.util.List;

import com.lorrira.Play;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.StructureStart;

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

    /** Builds the structure over the deep ground (see {@link Play#build}), its ground laid from its floor up. */
    static StructureStart build(ServerLevel level, String name, ChunkPos chunk) {
        return Play.build(level, name, deepGround(), chunk, false);
    }

    private Worldgen() {
    }
}
