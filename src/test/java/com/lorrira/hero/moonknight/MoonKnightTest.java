/*
 * Exercises the Moon Knight suit in one session. A thrown crescent dart uses up one dart and homes
 * onto a distant zombie for exactly 7 damage. Midnight of a full moon raises attack damage by 8
 * and grants resistance. Holding jump in mid-air keeps the fall slow enough that the landing costs
 * no health. Each stage relies on state from the one before, such as the daytime attack value
 * captured before the clock moves.
 */
package com.lorrira.hero.moonknight;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

class MoonKnightTest {
    @Test
    void hero15_crescentDartFullMoonStrengthAndGlide() {
        StandInGame.Session game = StandInGame.start("HeroA15");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.MOON_KNIGHT);
            // Two darts go in slot 3, so after one throw the count must be exactly 1.
            player.getInventory().setItem(3, new ItemStack(ModItems.CRESCENT_DART.get(), 2));
            var zombie = Play.zombie(game, 0, 28);
            game.tick(3);
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            game.tick(16); // far enough for its gentle homing to close in
            assertEquals(1, player.getInventory().countItem(ModItems.CRESCENT_DART.get()));
            // Health must drop by exactly 7, within 1e-4. For a vanilla zombie with 20 maximum
            // health, that leaves 13.
            assertEquals(zombie.getMaxHealth() - 7, zombie.getHealth(), 1e-4, "the dart homes in");

            // Attack damage is read before the clock changes so the full-moon bonus can be checked
            // as a difference.
            double day = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // Day time 18000 falls in the first day of vanilla's eight-day moon cycle, which is
            // the full-moon phase.
            game.level().setDayTime(18000); // midnight of a full moon
            game.tick(41);
            assertEquals(day + 8, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));

            HeroKit.moveTo(game, player.getX(), player.getY() + 5, player.getZ()); // 2 damage if he just fell
            KeyMapping jump = game.minecraft().options.keyJump;
            HeroKit.hold(game, jump, 30); // glide down
            // The client player's vertical speed must stay at or above -0.1 per tick, with 1e-6 of
            // slack.
            assertTrue(game.minecraft().player.getDeltaMovement().y >= -0.1 - 1e-6);
            game.tick(30);
            // Jump is cleared directly on the key mapping. Five more ticks then let him settle
            // before health is compared with the maximum.
            KeyMapping.set(jump.getKey(), false);
            game.tick(5);
            assertTrue(player.onGround());
            assertEquals(player.getMaxHealth(), player.getHealth(), "a glide lands softly");
        } finally {
            game.stop();
        }
    }
}
