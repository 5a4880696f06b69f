package com.lorrira.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.neoforged.fml.loading.FMLPaths;

class CuriosKeyDefaultTest {
    /** The first join binds the unbound Curios key to I and leaves the flag; later games load that bind and keep it. */
    @Test
    void hero40_curiosKeyHasADefaultBindAfterJoining() {
        StandInGame.Session game = StandInGame.start("Hero40");
        try {
            game.tick(1);
            KeyMapping curios = Arrays.stream(game.minecraft().options.keyMappings)
                    .filter(k -> k.getName().startsWith("key.curios")).findFirst().orElseThrow();
            assertEquals(73, curios.getKey().getValue());
            assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("lorrira-curios-key.flag")));
        } finally {
            game.stop();
        }
    }
}
