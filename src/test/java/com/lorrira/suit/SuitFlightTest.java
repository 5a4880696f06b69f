/*
 * Checks suit flight driven by keys in a StandInGame session. Holding jump lifts a MARK_3 wearer,
 * the supersonic key speeds a MARK_6 cruise, and standing in water cuts a MARK_3 suit's power.
 * Each test releases the keys it pressed and stops its session in finally.
 */
package com.lorrira.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** Suit flight: thrust, supersonic cruise, the water short. */
class SuitFlightTest {
    /**
     * The client's Options, read once when the class loads and shared by every test. That sharing
     * is why held keys are released in finally, so none stays down into the next test.
     */
    private static final Options KEYS = Minecraft.getInstance().options;

    @Test
    void suit4_holdingJumpFliesTheWearerUp() {
        StandInGame.Session game = StandInGame.start("Suit4");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_3);
            game.tick(2);
            // The height is recorded once the suit has settled. Forty ticks of held jump must lift
            // the wearer more than 6 blocks above it.
            double ground = player.getY();
            Play.press(KEYS.keyJump);
            game.tick(40);
            assertTrue(ClientSuitEvents.isThrusting());
            assertTrue(player.getY() > ground + 6, "rose to " + player.getY());
            // Even after rising over 6 blocks, the wearer has built up no fall distance.
            assertEquals(0.0F, player.fallDistance);
        } finally {
            Play.release(KEYS.keyJump);
            SuitKit.stop(game);
        }
    }

    @Test
    void suit5_supersonicTriplesTheCruise() {
        StandInGame.Session game = StandInGame.start("Suit5");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_6);
            game.tick(2);
            Play.press(KEYS.keyJump);
            // Ten ticks of thrust get the wearer airborne before supersonic is engaged and forward
            // is held.
            game.tick(10);
            Play.tap(game, ClientSuitEvents.SUPERSONIC_KEY);
            Play.press(KEYS.keyUp);
            game.tick(20);
            var motion = Minecraft.getInstance().player.getDeltaMovement();
            assertTrue(ClientSuitEvents.isSupersonic());
            // Horizontal speed is measured on the client player and must exceed 2.0 blocks a tick.
            assertTrue(motion.horizontalDistance() > 2.0, "cruise " + motion);
        } finally {
            Play.release(KEYS.keyJump);
            Play.release(KEYS.keyUp);
            SuitKit.stop(game);
        }
    }

    @Test
    void suit3_waterShortsTheSuitAndItSinks() {
        StandInGame.Session game = StandInGame.start("Suit3");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_3);
            BlockPos feet = player.blockPosition();
            // Six water blocks from the feet up put the whole wearer under water.
            for (int y = 0; y < 6; y++) {
                game.level().setBlockAndUpdate(feet.above(y), Blocks.WATER.defaultBlockState());
            }
            game.tick(2);
            // The HUD holds the translation key as text, so the check matches the key itself.
            assertTrue(Play.hudText(Minecraft.getInstance()).contains("hud.lorrira.power_failure"));
            Play.press(KEYS.keyJump);
            game.tick(20);
            assertFalse(ClientSuitEvents.isThrusting());
            // After 20 ticks of held jump, the wearer is still below one block over the starting
            // feet.
            assertTrue(player.getY() < feet.getY() + 1, "wearer at " + player.getY());
        } finally {
            Play.release(KEYS.keyJump);
            SuitKit.stop(game);
        }
    }
}
