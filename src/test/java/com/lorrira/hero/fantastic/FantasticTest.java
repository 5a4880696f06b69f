/*
 * Tests Mister Fantastic's powers in one session. A held weapon key makes a stretch punch at a
 * zombie 12 blocks away, and the rubber arm is drawn while the key is down. Ability 7 puts up an
 * elastic barrier that is gone 200 ticks later. A 12-block fall bounces the player back up without
 * hurting him.
 */
package com.lorrira.hero.fantastic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.hero.HeroBeamRenderer;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroKit;
import com.lorrira.registry.ModBlocks;

import net.minecraft.server.StandInGame;

class FantasticTest {
    @Test
    void hero16_stretchPunchElasticWallAndBouncyFalls() {
        StandInGame.Session game = StandInGame.start("HeroA16");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.MISTER_FANTASTIC);
            var zombie = Play.zombie(game, 0, 12);
            game.tick(3);
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            // The key stays down for 2 ticks, so the arm can be checked in the renderer before the
            // release.
            HeroKit.hold(game, ClientSuitEvents.WEAPON_KEY, 2); // stretch punch
            assertEquals(HeroBeams.STRETCH, HeroBeamRenderer.kind(game.minecraft().player), "the rubber arm is drawn");
            HeroKit.release(game, ClientSuitEvents.WEAPON_KEY);
            // The punch must do exactly 7 damage.
            assertEquals(zombie.getMaxHealth() - 7, zombie.getHealth(), 1e-4, "a punch 12 blocks out");

            // A point one block along -Z from the eyes makes the player face north.
            HeroKit.aim(game, player.getEyePosition().add(0, 0, -1)); // face north
            var wall = player.blockPosition().north(2);
            HeroKit.press(game, ClientSuitEvents.ABILITY_7_KEY); // elastic barrier
            // The block checked is 2 up and 2 east of the position two blocks north of the player.
            assertTrue(game.level().getBlockState(wall.above(2).east(2)).is(ModBlocks.ELASTIC_BARRIER.get()));
            game.tick(200);
            assertTrue(game.level().getBlockState(wall.above(2).east(2)).isAir(), "the wall slackens away");

            HeroKit.moveTo(game, player.getX(), player.getY() + 12, player.getZ());
            boolean bounced = false;
            for (int i = 0; i < 40; i++) {
                game.tick(1);
                // The bounce is found on the client player, which owns its own movement: any tick
                // with an upward speed above 0.5 counts.
                bounced |= game.minecraft().player.getDeltaMovement().y > 0.5;

            }
            assertTrue(bounced, "a 12-block fall bounces him back up");
            // After the fall, health must still be at its maximum.
            assertEquals(player.getMaxHealth(), player.getHealth(), "and never hurts");
        } finally {
            game.stop();
        }
    }
}
