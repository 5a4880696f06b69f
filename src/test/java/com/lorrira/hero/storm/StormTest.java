/*
 * Tests Storm's weather powers. Her summon starts a thunderstorm that strikes a hostile beside
 * her, while the 5-damage bolt spares her. A gust blows an aimed zombie away along her look. A
 * blizzard slows and freezes its target. A second test aims the blizzard at waterlogged stairs and
 * expects them to remain. Both tests fill her energy to the maximum before casting.
 */
package com.lorrira.hero.storm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.hero.HeroServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.phys.Vec3;

class StormTest {
    @Test
    void hero5_thunderstormStrikesFoesNotStormGustAndBlizzard() {
        StandInGame.Session game = StandInGame.start("HeroA5");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.STORM);
            game.tick(3);
            // Energy is set to Hero.STORM.maxEnergy before the summon, so the energy pool does not
            // limit the powers tested here.
            HeroServer.addEnergy(player, Hero.STORM.maxEnergy, Hero.STORM);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // summon the thunderstorm
            game.tick(100); // the sky darkens over five seconds
            assertTrue(game.level().isThundering());
            var near = Play.zombie(game, 1.5, 0);
            // 61 more ticks give the storm time to strike the zombie 1.5 blocks away.
            game.tick(61);
            assertTrue(near.getHealth() < near.getMaxHealth(), "the storm strikes the hostile beside her");
            // Health above max - 5 means the bolt's 5 damage did not reach her in full.
            assertTrue(player.getHealth() > player.getMaxHealth() - 5, "the bolt's 5 damage spares Storm (only its fire burns)");

            var pushed = Play.zombie(game, 0, 4);
            HeroKit.aim(game, pushed.position().add(0, 1, 0));
            // The zombie's z is recorded before the gust; it must end more than one block further
            // along z, the direction of her aim.
            double z = pushed.getZ();
            HeroKit.press(game, ClientSuitEvents.ABILITY_2_KEY); // gust
            assertTrue(pushed.getZ() > z + 1, "blown away along her look");

            var frozen = Play.zombie(game, -8, 8);
            // The blizzard is aimed at the zombie's feet, not its body.
            HeroKit.aim(game, frozen.position());
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // blizzard
            game.tick(20);
            assertTrue(frozen.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            // The blizzard must both apply slowness and leave a positive frozen-tick count.
            assertTrue(frozen.getTicksFrozen() > 0);
        } finally {
            game.stop();
        }
    }

    @Test
    void hero5_blizzardLeavesWaterloggedBlocksStanding() {
        StandInGame.Session game = StandInGame.start("HeroA5Wet");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.STORM);
            game.tick(3);
            HeroServer.addEnergy(player, Hero.STORM.maxEnergy, Hero.STORM);
            // Waterlogged brick stairs six blocks along +z are the blizzard's target. After 20
            // ticks the block must still be brick stairs.
            BlockPos stairs = player.blockPosition().south(6);
            game.level().setBlockAndUpdate(stairs, Blocks.BRICK_STAIRS.defaultBlockState().setValue(StairBlock.WATERLOGGED, true));
            HeroKit.aim(game, Vec3.atCenterOf(stairs));
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // blizzard
            game.tick(20);
            assertTrue(game.level().getBlockState(stairs).is(Blocks.BRICK_STAIRS), "the waterlogged stairs stay");
        } finally {
            game.stop();
        }
    }
}
