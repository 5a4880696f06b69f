/*
 * Drives one Human Torch scenario in a started game session: suit up, flame on, fireball a zombie,
 * raise a wall of fire, then douse the flame with water. Each step reads the state the previous
 * key press left, so the order of steps matters. The finally block stops the session even when an
 * assertion fails.
 */
package com.lorrira.hero.torch;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.server.StandInGame;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;

class TorchTest {
    @Test
    void hero18_flameOnFliesFireballFireWallAndWaterDouses() {
        StandInGame.Session game = StandInGame.start("HeroA18");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.HUMAN_TORCH);
            var zombie = Play.zombie(game, 0, 8);
            game.tick(3);
            // Before flaming on, the suit alone must not grant flight, so the later mayfly check
            // shows the flame form adds it.
            assertFalse(player.getAbilities().mayfly);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // FLAME ON
            assertTrue(TorchPowers.flamed(player));
            // The flame state must also reach the client copy of the player.
            assertTrue(TorchPowers.flamed(game.minecraft().player), "the client draws the flame form");
            assertTrue(player.getAbilities().mayfly);
            // Five fire damage with health still at maximum shows the flame form cancels fire
            // damage entirely.
            player.hurt(player.damageSources().inFire(), 5);
            assertEquals(player.getMaxHealth(), player.getHealth(), "fire-proof");

            // Aiming one block above the zombie's feet targets its body rather than the ground.
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // fireball
            game.tick(6);
            assertTrue(zombie.isOnFire() && zombie.getHealth() < zombie.getMaxHealth(), "struck and set ablaze");

            HeroKit.aim(game, player.getEyePosition().add(0, 0, 1)); // face south, level
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // wall of fire
            // The wall is expected three blocks south of the player and to spread sideways; the
            // check samples a block three blocks east of that centre.
            var front = player.blockPosition().south(3);
            assertTrue(game.level().getBlockState(front.east(3)).getBlock() instanceof BaseFireBlock);

            // Water is placed in the player's own block, and three ticks let the server tick react
            // to it.
            game.level().setBlockAndUpdate(player.blockPosition(), Blocks.WATER.defaultBlockState());
            game.tick(3);
            assertFalse(TorchPowers.flamed(player), "water douses the flame");
            assertFalse(player.getAbilities().mayfly);
        } finally {
            game.stop();
        }
    }
}
