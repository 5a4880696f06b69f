/*
 * Checks Superman's toughness and powers. A 10-damage hit costs him under 1 health. Heat vision
 * shows the HEAT beam state while held, burns the aimed zombie, and returns to OFF on release.
 * Freeze breath freezes a zombie and seals a frost shell over its head that thaws after 200 ticks.
 * X-ray makes a zombie and a citizen behind a stone wall glow with different team colours. Freeze
 * breath also leaves waterlogged stairs standing.
 */
package com.lorrira.hero.superman;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroKit;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.phys.Vec3;

class SupermanTest {
    @Test
    void hero6_toughHeatVisionBurnsAndFreezeBreathEncases() {
        StandInGame.Session game = StandInGame.start("HeroA6");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.SUPERMAN);
            var burnt = Play.zombie(game, 0, 6);
            game.tick(3);
            player.hurt(player.damageSources().mobAttack(burnt), 10);
            // Per the message, the 10 damage is cut to 3 before armour, and armour letting 28%
            // through leaves about 0.84. That is under the 1 the assertion allows.
            assertTrue(player.getHealth() > player.getMaxHealth() - 1, "cut to 30% before the armour (which alone lets 2.8 through)");

            HeroKit.aim(game, burnt.position().add(0, 1, 0));
            // Six held ticks are enough for the beam to set the zombie on fire and hurt it.
            HeroKit.hold(game, ClientSuitEvents.WEAPON_KEY, 6); // heat vision
            assertEquals(HeroBeams.HEAT, HeroBeams.active(player));
            assertTrue(burnt.isOnFire());
            assertTrue(burnt.getHealth() < burnt.getMaxHealth());
            HeroKit.release(game, ClientSuitEvents.WEAPON_KEY);
            assertEquals(HeroBeams.OFF, HeroBeams.active(player));

            var frozen = Play.zombie(game, 5, 0);
            HeroKit.aim(game, frozen.position().add(0, 1, 0));
            HeroKit.hold(game, ClientSuitEvents.ABILITY_2_KEY, 40); // freeze breath
            HeroKit.release(game, ClientSuitEvents.ABILITY_2_KEY);
            // Forty held ticks of freeze breath must push frozen ticks up to at least the zombie's
            // freeze threshold.
            assertTrue(frozen.getTicksFrozen() >= frozen.getTicksRequiredToFreeze());
            // The shell sits two blocks above the zombie's foot block, and the same spot must be
            // air after 200 ticks.
            assertTrue(game.level().getBlockState(frozen.blockPosition().above(2)).is(ModBlocks.FROST_SHELL.get()),
                    "a frost shell closes over its head");
            game.tick(200);
            assertTrue(game.level().getBlockState(frozen.blockPosition().above(2)).isAir(), "and thaws away");
        } finally {
            game.stop();
        }
    }

    @Test
    void xrayOutlinesZombieRedAndCitizenBlueBehindAWall() {
        StandInGame.Session game = StandInGame.start("HeroXray");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.SUPERMAN);
            // The wall is 7 wide (x from -3 to 3) and 3 high at z + 3, between the player and the
            // mobs spawned further out on z.
            BlockPos.betweenClosed(player.blockPosition().offset(-3, 0, 3), player.blockPosition().offset(3, 2, 3))
                    .forEach(p -> game.level().setBlockAndUpdate(p, Blocks.STONE.defaultBlockState()));
            var zombie = Play.zombie(game, -1, 6);
            var citizen = Play.spawn(game, ModEntities.CITIZEN.get(), player.getX() + 1, player.getY(), player.getZ() + 6);
            game.tick(2);
            var mc = game.minecraft();
            // The checks use the client's copies of the entities, looked up by id, because glow
            // and team colour are read from the client's Minecraft instance.
            var seenZombie = mc.level.getEntity(zombie.getId());
            var seenCitizen = mc.level.getEntity(citizen.getId());
            // Before X-ray is on, the zombie does not glow.
            assertFalse(mc.shouldEntityAppearGlowing(seenZombie));

            Play.tap(game, ClientSuitEvents.SUIT_UTILITY_KEY); // X-ray on
            game.tick(10);
            assertTrue(mc.shouldEntityAppearGlowing(seenZombie));
            // The zombie and the citizen each need their own exact team colour, 0xFF4040 and
            // 0x9ED0FF.
            assertEquals(0xFF4040, seenZombie.getTeamColor());
            assertTrue(mc.shouldEntityAppearGlowing(seenCitizen));
            assertEquals(0x9ED0FF, seenCitizen.getTeamColor());

            Play.tap(game, ClientSuitEvents.SUIT_UTILITY_KEY); // X-ray off
            // Switching X-ray off takes effect with no ticks in between.
            assertFalse(mc.shouldEntityAppearGlowing(seenZombie));
            assertFalse(mc.shouldEntityAppearGlowing(seenCitizen));
        } finally {
            game.stop();
        }
    }

    @Test
    void freezeBreathLeavesWaterloggedBlocksStanding() {
        StandInGame.Session game = StandInGame.start("HeroA6Wet");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.SUPERMAN);
            game.tick(3);
            // The waterlogged stairs are four blocks along +z. Twelve held ticks of freeze breath
            // must leave them as brick stairs.
            BlockPos stairs = player.blockPosition().south(4);
            game.level().setBlockAndUpdate(stairs, Blocks.BRICK_STAIRS.defaultBlockState().setValue(StairBlock.WATERLOGGED, true));
            HeroKit.aim(game, Vec3.atCenterOf(stairs));
            HeroKit.hold(game, ClientSuitEvents.ABILITY_2_KEY, 12); // freeze breath
            HeroKit.release(game, ClientSuitEvents.ABILITY_2_KEY);
            assertTrue(game.level().getBlockState(stairs).is(Blocks.BRICK_STAIRS), "the waterlogged stairs stay");
        } finally {
            game.stop();
        }
    }
}
