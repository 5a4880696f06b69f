/*
 * Tests the Hulk transformation and its moves in game sessions. hulkOut wears the Banner set and
 * uses the gamma serum from the main hand, then empties the hand. Each test starts from that
 * state. Key presses go through Keys, and results are read on the server player and, where the
 * form must be drawn, on the client player.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hulk.Hulk;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class HulkTest {
    /** Puts on the Banner suit and drinks the serum. */
    static void hulkOut(StandInGame.Session game) {
        ServerPlayer player = game.player();
        Play.wear(player, ModItems.BANNER_GLASSES.get(), ModItems.BANNER_LAB_COAT.get(),
                ModItems.BANNER_TROUSERS.get(), ModItems.BANNER_SHOES.get());
        ItemStack serum = new ItemStack(ModItems.GAMMA_SERUM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, serum);
        player.gameMode.useItem(player, game.level(), serum, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two ticks let the change reach the client copy of the player, which legion11 reads.
        game.tick(2);
    }

    @Test
    void legion11_serumBringsOutTheHulkAndTheKeySwitchesTheForm() {
        StandInGame.Session game = StandInGame.start("Legion11");
        try {
            ServerPlayer player = game.player();
            hulkOut(game);
            assertTrue(Hulk.isHulk(player));
            assertTrue(Hulk.isHulk(game.minecraft().player), "the client sees the giant");
            // The Hulk form scales the player to 1.4 and sets health to 40.
            assertEquals(1.4f, player.getScale(), 1e-4f);
            assertEquals(40f, player.getHealth());

            Keys.press(game, ClientSuitEvents.HULK_TOGGLE_KEY);
            assertFalse(Hulk.isHulk(player));
            // Switching back leaves the player attuned and weakened; after 400 ticks the same key
            // restores the form without more serum.
            assertTrue(Hulk.isAttuned(player));
            assertTrue(player.hasEffect(MobEffects.WEAKNESS), "the hangover");

            game.tick(400);
            Keys.press(game, ClientSuitEvents.HULK_TOGGLE_KEY);
            assertTrue(Hulk.isHulk(player), "the attuned suit brings the form back");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion12_thunderclapLeapAndSmash() {
        StandInGame.Session game = StandInGame.start("Legion12");
        try {
            ServerPlayer player = game.player();
            var mc = game.minecraft();
            hulkOut(game);
            var ahead = EntityType.ZOMBIE.create(game.level());
            // One zombie stands five blocks along +Z, facing the player, and the other three
            // blocks behind at -Z.
            ahead.moveTo(player.getX(), player.getY(), player.getZ() + 5, 180, 0);
            var behind = EntityType.ZOMBIE.create(game.level());
            behind.moveTo(player.getX(), player.getY(), player.getZ() - 3, 0, 0);
            game.level().addFreshEntity(ahead);
            game.level().addFreshEntity(behind);

            Keys.press(game, ClientSuitEvents.ABILITY_2_KEY);
            assertTrue(ahead.getHealth() < ahead.getMaxHealth(), "thunderclap");
            // Only the zombie ahead is hurt, so the clap reaches forward and not behind.
            assertEquals(behind.getMaxHealth(), behind.getHealth(), "the clap goes forward only");

            double ground = player.getY();
            // Pitch -90 looks straight up, and the weapon key is held only around the jump press
            // to trigger the leap.
            mc.player.setXRot(-90);
            KeyMapping.set(ClientSuitEvents.WEAPON_KEY.getKey(), true);
            Keys.press(game, mc.options.keyJump);
            KeyMapping.set(ClientSuitEvents.WEAPON_KEY.getKey(), false);
            game.tick(4);
            assertTrue(player.getY() > ground + 3, "leap");

            // Sneaking mid-air starts the smash. After twenty ticks he must be down, the zombie
            // behind hurt, a crater open at y -61, and no health lost to the fall.
            Keys.press(game, mc.options.keyShift);
            game.tick(20);
            assertTrue(player.onGround());
            assertTrue(behind.getHealth() < behind.getMaxHealth(), "smash");
            assertTrue(game.level().getBlockState(new BlockPos(2, -61, 0)).isAir(), "crater");
            assertEquals(player.getMaxHealth(), player.getHealth(), "no fall damage");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion12_thunderclapThrowsAMobAgainstAWallNotThroughIt() {
        StandInGame.Session game = StandInGame.start("Legion12Wall");
        try {
            ServerPlayer player = game.player();
            hulkOut(game);
            var zombie = Play.zombie(game, 0, 2);
            // The wall stands one block past the zombie's block, across x -3 to 3 and three blocks
            // high.
            int wall = zombie.getBlockZ() + 1;
            BlockPos.betweenClosed(-3, player.blockPosition().getY(), wall, 3, player.blockPosition().getY() + 2, wall)
                    .forEach(at -> game.level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState()));
            Keys.press(game, ClientSuitEvents.ABILITY_2_KEY);
            game.tick(10);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "thunderclap");
            // After ten ticks the zombie's z must stay below the wall's near face, so stone stops
            // the throw.
            assertTrue(zombie.getZ() < wall, "stopped by the wall at " + zombie.getZ());
        } finally {
            game.stop();
        }
    }
}
