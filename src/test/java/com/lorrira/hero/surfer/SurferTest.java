/*
 * Tests the Silver Surfer's powers. A cosmic blast hurts an aimed zombie. Absorbing turns a
 * 5-point hit into 30 energy with no health lost. A force field blocks a mob blow. A 40-tick
 * charged beam kills a zombie. A second test summons the surfboard, rides it forward and up with
 * the movement keys, and dismisses it with the same key.
 */
package com.lorrira.hero.surfer;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.hero.HeroServer;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;

class SurferTest {
    @Test
    void hero9_cosmicBlastAbsorbFieldAndChargedBeam() {
        StandInGame.Session game = StandInGame.start("HeroA9");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.SILVER_SURFER);
            var blasted = Play.zombie(game, 0, 8);
            game.tick(3);
            HeroKit.aim(game, blasted.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            // Five ticks let the blast reach the zombie 8 blocks away.
            game.tick(5);
            assertTrue(blasted.getHealth() < blasted.getMaxHealth(), "cosmic blast");

            HeroKit.hold(game, ClientSuitEvents.ABILITY_2_KEY, 2); // absorb
            // Energy is read after absorb is on and just before the hit. Five points becoming 30
            // is 6 energy per point, checked within 0.5.
            float energy = HeroServer.energy(player);
            player.hurt(player.damageSources().magic(), 5);
            assertEquals(player.getMaxHealth(), player.getHealth());
            assertEquals(energy + 30, HeroServer.energy(player), 0.5, "a 5-point hit becomes 30 energy");
            HeroKit.release(game, ClientSuitEvents.ABILITY_2_KEY);

            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // force field
            player.hurt(player.damageSources().mobAttack(blasted), 6);
            // The 6-point mob attack must leave health full once the field is up.
            assertEquals(player.getMaxHealth(), player.getHealth(), "the field eats the blow");

            var beamed = Play.zombie(game, 12, 0);
            HeroKit.aim(game, beamed.position().add(0, 1, 0));
            // Forty held ticks give a full charge. Per the message, that deals 40, which kills a
            // vanilla zombie with 20 maximum health.
            HeroKit.hold(game, ClientSuitEvents.ABILITY_7_KEY, 40); // charge the power beam
            HeroKit.release(game, ClientSuitEvents.ABILITY_7_KEY);
            assertTrue(beamed.isDeadOrDying(), "a full charge deals 40");
        } finally {
            game.stop();
        }
    }

    @Test
    void hero10_surfboardSummonedRiddenForwardAndUpThenDismissed() {
        StandInGame.Session game = StandInGame.start("HeroA10");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.SILVER_SURFER);
            game.tick(3);
            HeroKit.press(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertInstanceOf(SurfboardEntity.class, player.getVehicle());
            // The player must ride a SurfboardEntity on both the server and the client.
            assertInstanceOf(SurfboardEntity.class, game.minecraft().player.getVehicle());
            var board = (SurfboardEntity) player.getVehicle();
            // The board's z and y are recorded before any movement key so each flight leg is
            // checked as a difference.
            double z = board.getZ(), y = board.getY();

            KeyMapping forward = game.minecraft().options.keyUp, jump = game.minecraft().options.keyJump;
            HeroKit.hold(game, forward, 20); // looking level along +z
            KeyMapping.set(forward.getKey(), false);
            // Twenty ticks of forward must carry the board more than 5 blocks along z, an average
            // above 0.25 blocks per tick.
            assertTrue(board.getZ() > z + 5, "W leans into a chase flight along the look");
            HeroKit.hold(game, jump, 10);
            KeyMapping.set(jump.getKey(), false);
            // Ten ticks of jump must lift the board more than one block.
            assertTrue(board.getY() > y + 1, "space climbs");

            HeroKit.press(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertNull(player.getVehicle());
            // The second press both dismounts the player and removes the board entity.
            assertTrue(board.isRemoved());
        } finally {
            game.stop();
        }
    }
}
