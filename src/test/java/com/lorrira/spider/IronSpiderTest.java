/*
 * Tests the Iron Spider suit on a live session: a held ability key turns kill mode on so the legs
 * attack a nearby zombie, holding jump in mid-air makes the player glide, and putting the suit on
 * near a zombie plays the chime and the HUD draws. Each test stops its session in a finally block.
 */
package com.lorrira.spider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.nano.IronSpider;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.StandInGame;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** SPIDER-11 and 12: the Iron Spider's legs, glide and chute, its HUD and Karen. */
class IronSpiderTest {
    @Test
    void spider11_killModeLegsAndGlide() {
        StandInGame.Session game = StandInGame.start("Spider11");
        try {
            SpiderPlay.ironSpiderSuit(game.player());
            game.tick(2);
            LocalPlayer me = game.minecraft().player;
            Play.press(ClientSuitEvents.ABILITY_9_KEY);
            // The ability key is held for three ticks, and then the client must know that kill
            // mode is on.
            game.tick(3);
            Play.release(ClientSuitEvents.ABILITY_9_KEY);
            assertTrue(IronSpider.has(me, IronSpider.KILL), "the client knows kill mode is on");
            Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(0.5, game.player().getY(), 3.0);
            game.level().addFreshEntity(zombie);
            game.tick(15);
            // A zombie starts with 20 health, so two 9-damage strikes in 15 ticks leave it at 2 or
            // less.
            assertTrue(zombie.getHealth() <= 2, "two 9-damage strikes, health " + zombie.getHealth());

            // Lifts the client player 30 blocks into the air so that there is room to fall.
            me.setPos(0.5, me.getY() + 30, 0.5);
            double top = me.getY();
            Play.press(game.minecraft().options.keyJump);
            game.tick(20);
            assertTrue(IronSpider.has(game.player(), IronSpider.GLIDE), "the server knows the player glides");
            // After 20 ticks with jump held, the player must have dropped less than 6 blocks.
            assertTrue(top - me.getY() < 6, "glided down only " + (top - me.getY()));
        } finally {
            game.stop();
        }
    }

    @Test
    void spider12_karenGreetsTheWearerAndTheHudDraws() {
        StandInGame.Session game = StandInGame.start("Spider12");
        try {
            Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(0.5, game.player().getY(), 8);
            game.level().addFreshEntity(zombie);
            game.tick(2);
            SpiderPlay.heard();
            SpiderPlay.ironSpiderSuit(game.player());
            // Twelve ticks after the suit goes on, with a zombie 8 blocks away, the chime sound
            // must be among those heard.
            game.tick(12);
            assertTrue(SpiderPlay.heard().contains(SoundEvents.AMETHYST_BLOCK_CHIME.getLocation()), "Karen's chime");
            // Draws one frame with the suit on, so any error in drawing the HUD fails the test.
            SpiderPlay.drawFrame(game.minecraft());
        } finally {
            game.stop();
        }
    }
}
