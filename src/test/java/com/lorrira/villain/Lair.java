package com.lorrira.villain;

import java.util.List;

import com.lorrira.Play;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.StructureStart;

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
        // The terrain the structure probed stands under all of it, not only the spawn square.
        return Play.build(level, name, (FlatLevelSource) level.getChunkSource().getGenerator(), new ChunkPos(0, 0), true);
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
