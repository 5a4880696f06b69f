/*
 * Follows the Thing through one session. The player records how fast a bare hand mines stone, then
 * the disassemble key switches to rock form. The rock form grows him to scale 1.4, raises and
 * fills health to 40, and mines stone over 20 times faster. In that form, a haymaker kills the
 * farther zombie and a ground pound hurts the nearer one. After 100 ticks, the same key turns him
 * back, with health 20 and attack damage 1.
 */
package com.lorrira.hero.thing;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

class ThingTest {
    @Test
    void hero19_rockFormHaymakerGroundPoundBareHandMiningAndBack() {
        StandInGame.Session game = StandInGame.start("HeroA19");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.THING);
            var far = Play.zombie(game, 0, 4);
            var near = Play.zombie(game, 2.5, 0);
            var stone = player.blockPosition().below();
            game.level().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
            game.tick(3);
            // The block state is read once and reused, so both mining-speed checks measure the
            // same stone.
            var state = game.level().getBlockState(stone);
            // Destroy progress is taken before the change as the baseline for the ×20 comparison.
            float human = state.getDestroyProgress(player, game.level(), stone);

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // CLOBBERIN' TIME
            assertTrue(ThingPowers.rock(player));
            // The client player must also report the rock form.
            assertTrue(ThingPowers.rock(game.minecraft().player), "the client sees the rock form");
            assertEquals(1.4, player.getScale(), 1e-4);
            assertEquals(40, player.getMaxHealth(), 1e-4);
            assertEquals(40, player.getHealth(), 1e-4, "transforming heals to the raised maximum");
            // Stone must break more than 20 times faster with bare rock fists than in human form.
            assertTrue(state.getDestroyProgress(player, game.level(), stone) > human * 20, "bare rock fists mine stone");

            HeroKit.aim(game, far.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // haymaker
            // One haymaker must kill the zombie aimed at.
            assertTrue(far.isDeadOrDying());
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // ground pound
            // The ground pound must hurt the nearer zombie.
            assertTrue(near.getHealth() < near.getMaxHealth());

            game.tick(100);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // back to Ben
            assertFalse(ThingPowers.rock(player));
            // Back in human form, health is 20 and attack damage is 1, the vanilla player's base
            // attack damage.
            assertEquals(20, player.getHealth(), 1e-4);
            assertEquals(1, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        } finally {
            game.stop();
        }
    }
}
