/*
 * Checks that hero block damage obeys both the mobGriefing game rule and the heroDestruction
 * server config value. hammerWall builds a wall and fires the combo. The test runs it in one
 * session with the rule on and then off, then edits the saved server config file and starts a
 * second session. The original config text is written back in the last finally block, so later
 * runs begin with destruction on.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.lorrira.client.ClientSuitEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;

class DestructionTest {
    /** A 3x3 stone wall in front of the pilot, punched with the jackhammer combo; true if its centre broke. */
    static boolean hammerWall(StandInGame.Session game) {
        var player = game.player();
        // The wall's centre sits at eye height three blocks along +Z; level pitch is set on the
        // client so the combo is aimed straight at it.
        BlockPos centre = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ() + 3);
        BlockPos.betweenClosed(centre.offset(-1, -1, 0), centre.offset(1, 1, 0))
                .forEach(p -> game.level().setBlockAndUpdate(p, Blocks.STONE.defaultBlockState()));
        game.minecraft().player.setXRot(0);
        game.tick(2);
        Keys.press(game, ClientSuitEvents.ABILITY_2_KEY);
        // Twenty ticks give the combo time to land before the centre block is read.
        game.tick(20);
        return game.level().getBlockState(centre).isAir();
    }

    @Test
    void legion20_blockDamageFollowsTheGameRuleAndTheServerConfig() throws Exception {
        StandInGame.Session game = StandInGame.start("Legion20");
        try {
            Keys.boardMk48(game);
            assertTrue(hammerWall(game), "on by default");
            game.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, game.server());
            game.tick(100);
            assertFalse(hammerWall(game), "mobGriefing off");
        } finally {
            game.stop();
        }

        // The config is read from the saves folder of the world the sessions run in; the first
        // session must have written it with heroDestruction = true, which the next assertion
        // requires.
        Path config = FMLPaths.GAMEDIR.get().resolve("saves/standin/serverconfig/lorrira-server.toml");
        String saved = Files.readString(config);
        assertTrue(saved.contains("heroDestruction = true"));
        // Switching the value to false before the second session starts makes that session load
        // it.
        Files.writeString(config, saved.replace("heroDestruction = true", "heroDestruction = false"));
        game = StandInGame.start("Legion20b");
        try {
            Keys.boardMk48(game);
            assertFalse(hammerWall(game), "heroDestruction = false");
        } finally {
            game.stop();
            Files.writeString(config, saved);
        }
    }
}
