/*
 * Tests the Beast hero's powers, played through the suit keys and the jump key. G brings out the
 * claws and adds 5 to attack damage, R makes a pounce from the ground, and V gives night vision. A
 * second test holds jump under a low stone roof and checks that the player hangs from it rather
 * than standing on top.
 */
package com.lorrira.hero.beast;

import static org.junit.jupiter.api.Assertions.*;

import com.lorrira.Play;
import org.junit.jupiter.api.Test;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

class BeastPowersTest {
    @Test
    void hero21_beastPouncesBaresClawsAndSharpensSenses() {
        StandInGame.Session game = StandInGame.start("Hero21");
        try {
            ServerPlayer p = game.player();
            HeroKit.suitUp(p, Hero.BEAST);
            game.tick(5);
            // Attack damage is read before the claws come out, so the check below can test for an
            // increase of exactly 5.
            double bare = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY); // G: claws out
            assertTrue(BeastPowers.clawsOut(p));
            assertEquals(bare + 5, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);

            double y = p.getY();
            Play.tap(game, ClientSuitEvents.WEAPON_KEY); // R: pounce from the ground
            // Two more ticks after the tap let the leap carry the player more than 1 block up.
            game.tick(2);
            assertTrue(p.getY() > y + 1, "leapt to " + p.getY());

            Play.tap(game, ClientSuitEvents.SUIT_UTILITY_KEY); // V: keen senses
            // Night vision is checked 100 ticks after V is tapped.
            game.tick(100);
            assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));
        } finally {
            game.stop();
        }
    }

    @Test
    void hero21_beastHangsUnderARoofWhileJumpIsHeld() {
        StandInGame.Session game = StandInGame.start("Hero21Hang");
        try {
            ServerPlayer p = game.player();
            HeroKit.suitUp(p, Hero.BEAST);
            int roof = p.blockPosition().getY() + 2;
            // Fills a 3 by 3 stone roof, two blocks thick, at world x and z from -1 to 1, with its
            // underside two blocks above the block the player stands in.
            BlockPos.betweenClosed(-1, roof, -1, 1, roof + 1, 1)
                    .forEach(at -> game.level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState()));
            HeroKit.hold(game, game.minecraft().options.keyJump, 40);
            // Y and onGround are read while jump is still held, before the release below.
            double y = p.getY();
            boolean onGround = p.onGround();
            HeroKit.release(game, game.minecraft().options.keyJump);
            // Hanging puts the top of the player's box against the roof's underside: with the
            // default player height of 1.8, y = roof - 1.8, within 0.05.
            assertEquals(roof - p.getBbHeight(), y, 0.05, "hangs under the two-block roof, not on it");
            assertFalse(onGround);
        } finally {
            game.stop();
        }
    }
}
