/*
 * Exercises Vision's powers in started game sessions: a charged beam, dense mode, phasing, and how
 * dense mode and phasing exclude each other. Two tests build the same stone wall and move the
 * player relative to it. The wall spans x -2 to 2, three blocks high, at z 2 to 3. Energy drained
 * while inside the wall is read through HeroServer.energy before and after each tick.
 */
package com.lorrira.hero.vision;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.hero.HeroServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

class VisionTest {
    @Test
    void hero12_chargedMindBeamDenseModeAndPhasing() {
        StandInGame.Session game = StandInGame.start("HeroA12");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.VISION);
            var zombie = Play.zombie(game, 0, 10);
            game.tick(3);
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            // Holding the weapon key for 32 ticks before releasing charges the beam; the kill
            // within ten ticks expects a fully charged shot.
            HeroKit.hold(game, ClientSuitEvents.WEAPON_KEY, 32); // charge
            HeroKit.release(game, ClientSuitEvents.WEAPON_KEY);
            game.tick(10);
            assertTrue(zombie.isDeadOrDying(), "a full mind-stone beam");

            HeroKit.press(game, ClientSuitEvents.ABILITY_7_KEY); // dense
            // Dense mode raises knockback resistance to its ceiling of 1.
            assertEquals(1, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
            player.hurt(player.damageSources().magic(), 10);
            // 10 magic damage leaving max health minus 4 means dense mode lets 40 percent through:
            // 10 times 0.4 is 4.
            assertEquals(player.getMaxHealth() - 4, player.getHealth(), 1e-3, "dense lets 40% through");

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // phase
            assertTrue(VisionPowers.phasing(player));
            // Entering phase while dense resets knockback resistance to 0, so the two states do
            // not stack.
            assertEquals(0, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6, "phasing ends dense mode");
            assertTrue(player.getAbilities().flying);
            float health = player.getHealth();
            player.hurt(player.damageSources().magic(), 10);
            assertEquals(health, player.getHealth(), "untouchable while phasing");
            // The player is lifted one block before phase is toggled off, so the toggle happens
            // clear of the ground he sank into.
            HeroKit.moveTo(game, player.getX(), player.getY() + 1, player.getZ()); // out of the ground he sank into
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertFalse(VisionPowers.phasing(player));
        } finally {
            game.stop();
        }
    }

    @Test
    void hero12_phasingWalksThroughAWall() {
        StandInGame.Session game = StandInGame.start("HeroA12Phase");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.VISION);
            int y = player.blockPosition().getY();
            // Stone fills x -2 to 2, y to y+2, z 2 to 3: a wall two blocks deep across the
            // player's path along +Z.
            BlockPos.betweenClosed(-2, y, 2, 2, y + 2, 3)
                    .forEach(at -> game.level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState()));
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // phase
            HeroKit.moveTo(game, 0.5, y + 0.5, 0.5); // hovering clear of the ground
            // Holds the largest per-tick energy drop seen on ticks that began with the player
            // inside the wall.
            float mostInside = 0;
            Play.press(game.minecraft().options.keyUp);
            // The loop ends once z reaches 5, past the wall's far face at z 4, or after 60 ticks,
            // so a stuck player fails the assertion below instead of looping on.
            for (int i = 0; i < 60 && player.getZ() < 5; i++) {
                // Collision is sampled before the tick, so the energy difference measured after it
                // belongs to a tick that started inside stone.
                boolean inside = !game.level().noCollision(player);
                float energy = HeroServer.energy(player);
                game.tick(1);
                if (inside) mostInside = Math.max(mostInside, energy - HeroServer.energy(player));
            }
            Play.release(game.minecraft().options.keyUp);
            assertTrue(player.getZ() >= 5, "through the two-block wall to " + player.getZ());
            // The largest drain seen inside the wall must be exactly 1 energy per tick.
            assertEquals(1, mostInside, 1e-3, "the inside drain, 1 a tick, while in the wall");
        } finally {
            game.stop();
        }
    }

    @Test
    void hero12_denseIsRefusedWhilePhasingInsideAWall() {
        StandInGame.Session game = StandInGame.start("HeroA12Dense");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.VISION);
            int y = player.blockPosition().getY();
            BlockPos.betweenClosed(-2, y, 2, 2, y + 2, 3)
                    .forEach(at -> game.level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState()));
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // phase
            // z 2.5 puts the player in the middle of the wall's first layer.
            HeroKit.moveTo(game, 0.5, y + 0.5, 2.5); // inside the wall
            HeroKit.press(game, ClientSuitEvents.ABILITY_7_KEY); // dense
            // Asking for dense mode inside stone must leave phasing on.
            assertTrue(VisionPowers.phasing(player), "still phasing, not stuck in the stone");
        } finally {
            game.stop();
        }
    }
}
