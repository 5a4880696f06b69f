/*
 * Walks the Wasp through shrink, sting and giant burst in one game session, with one zombie eight
 * blocks out and one two blocks away. Scale is checked on both the server and client player.
 * Noticing is checked by asking each zombie to target the shrunken player and reading back its
 * target.
 */
package com.lorrira.hero.wasp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.server.StandInGame;

class WaspTest {
    @Test
    void hero14_shrinkHidesFromFarMobsGiantBurstAndSting() {
        StandInGame.Session game = StandInGame.start("HeroA14");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.WASP);
            var far = Play.zombie(game, 0, 8);
            var near = Play.zombie(game, 2, 0);
            game.tick(3);

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // shrink
            // Shrinking sets scale to 0.15, and the client copy must match.
            assertEquals(0.15, player.getScale(), 1e-4);
            assertEquals(0.15, game.minecraft().player.getScale(), 1e-4);
            far.setTarget(player);
            near.setTarget(player);
            // The far zombie's setTarget is refused while the player is small; the near one keeps
            // its target.
            assertNull(far.getTarget(), "too small to be noticed from afar");
            assertEquals(player, near.getTarget());

            HeroKit.aim(game, far.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // sting
            game.tick(4);
            assertTrue(far.getHealth() < far.getMaxHealth());

            HeroKit.press(game, ClientSuitEvents.ABILITY_2_KEY); // giant burst
            assertEquals(3.0, player.getScale(), 1e-4);
            // The burst must deal at least 14 damage to the near zombie or kill it.
            assertTrue(near.getHealth() <= near.getMaxHealth() - 14 || near.isDeadOrDying(), "the shockwave");
            // Thirty ticks later the giant form has lapsed and scale is back to 1.
            game.tick(30);
            assertEquals(1.0, player.getScale(), 1e-4, "back to normal size");
        } finally {
            game.stop();
        }
    }
}
