/*
 * Walks the Invisible Woman suit through one session in order. Turning invisible makes a zombie 10
 * blocks away drop her as a target and refuse a new one. A hold power pins that zombie while a
 * force blast hurts it by exactly 10. The utility key makes the zombie invisible. A force bubble
 * absorbs a 6-damage hit. A final press makes her visible again.
 */
package com.lorrira.hero.sue;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;

class SueTest {
    @Test
    void hero20_invisibilityForceBlastHoldAndBubble() {
        StandInGame.Session game = StandInGame.start("HeroA20");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.INVISIBLE_WOMAN);
            var hunter = Play.zombie(game, 0, 10);
            game.tick(3);
            // The zombie targets her before she vanishes, so the null target afterwards shows the
            // invisibility took effect.
            hunter.setTarget(player);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // turn invisible
            assertTrue(player.isInvisible());
            // The client player must see the invisible state too.
            assertTrue(SuePowers.invisible(game.minecraft().player));
            assertNull(hunter.getTarget(), "far mobs lose her");
            // Setting the target again right away must also be refused.
            hunter.setTarget(player);
            assertNull(hunter.getTarget());

            HeroKit.aim(game, hunter.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // hold it in place
            // The position is recorded after the hold and before the blast. After 5 ticks, the
            // 10-damage blast must have moved the zombie less than 0.01 blocks from it.
            var pinned = hunter.position();
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // force blast
            game.tick(5);
            assertEquals(hunter.getMaxHealth() - 10, hunter.getHealth(), 1e-4);
            assertTrue(hunter.position().distanceTo(pinned) < 0.01, "the hold keeps it where it was");
            // With the zombie still aimed at, this key puts the invisibility effect on it.
            HeroKit.press(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertTrue(hunter.hasEffect(MobEffects.INVISIBILITY));

            // The bubble is held for 2 ticks before the 6-point mob attack, which must leave her
            // health full.
            HeroKit.hold(game, ClientSuitEvents.ABILITY_2_KEY, 2); // force bubble
            player.hurt(player.damageSources().mobAttack(hunter), 6);
            assertEquals(player.getMaxHealth(), player.getHealth());
            HeroKit.release(game, ClientSuitEvents.ABILITY_2_KEY);

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertFalse(player.isInvisible());
        } finally {
            game.stop();
        }
    }
}
