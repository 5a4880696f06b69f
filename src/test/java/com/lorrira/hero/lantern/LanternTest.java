/*
 * Drives the Green Lantern suit through live game sessions. A ring tap forges the construct tool
 * that the aimed block calls for, and a second tap cycles it. The tool disappears once it leaves
 * the hand. Cage and platform presses build construct blocks that turn back to air later. A
 * construct sword moved into a chest is gone once the chest closes. Each test opens its own named
 * session, lets a few ticks pass after suiting up before pressing keys, and stops the session in a
 * finally block so a failed assertion still shuts it down.
 */
package com.lorrira.hero.lantern;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class LanternTest {
    @Test
    void hero13_platformCageAndConstructToolsThatFade() {
        StandInGame.Session game = StandInGame.start("HeroA13");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.GREEN_LANTERN);
            game.tick(3);
            // The stone sits two blocks along +z from the player's feet, and the aim targets its
            // centre so the ring reads this block.
            BlockPos stone = player.blockPosition().offset(0, 0, 2);
            game.level().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
            game.tick(1);
            HeroKit.aim(game, Vec3.atCenterOf(stone));
            // The order matters here. With stone under the crosshair, the first ability-3 press
            // must produce the pickaxe, and the second press on the same target must step to the
            // axe.
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY);
            assertTrue(player.getMainHandItem().is(ModItems.CONSTRUCT_PICKAXE.get()), "the ring makes the tool the block needs");
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY);
            assertTrue(player.getMainHandItem().is(ModItems.CONSTRUCT_AXE.get()), "a second tap cycles");
            // The selected hotbar slot is moved on both the server player and the client player,
            // so both sides agree the axe is out of hand before the two ticks run.
            player.getInventory().selected = 4;
            game.minecraft().player.getInventory().selected = 4;
            game.tick(2);
            // countItem looks at the whole inventory, so 0 means the axe was removed, not just
            // moved away from the hand.
            assertEquals(0, player.getInventory().countItem(ModItems.CONSTRUCT_AXE.get()), "out of hand, it vanishes");

            var zombie = Play.zombie(game, 6, 0);
            // Aiming one block above the zombie's feet targets its body for the cage.
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.ABILITY_7_KEY); // cage
            // The roof is expected two blocks above the zombie's foot block, just over a
            // two-block-tall mob.
            BlockPos roof = zombie.blockPosition().above(2);
            assertTrue(game.level().getBlockState(roof).is(ModBlocks.LANTERN_CONSTRUCT.get()));

            // Raising the player six blocks leaves air below, so the platform has to be created
            // rather than found.
            HeroKit.moveTo(game, player.getX(), player.getY() + 6, player.getZ());
            // under is taken after the move and before the press. The corner checked at offset(2,
            // 0, -2) lies two blocks out on both x and z, so the platform must span at least 5 by
            // 5 around this block.
            BlockPos under = player.blockPosition().below();
            HeroKit.press(game, ClientSuitEvents.SUIT_UTILITY_KEY); // platform
            assertTrue(game.level().getBlockState(under.offset(2, 0, -2)).is(ModBlocks.LANTERN_CONSTRUCT.get()));
            // After 200 ticks, both the platform centre and the cage roof must be air again.
            game.tick(200);
            assertTrue(game.level().getBlockState(under).isAir(), "hard light fades");
            assertTrue(game.level().getBlockState(roof).isAir());
        } finally {
            game.stop();
        }
    }

    @Test
    void constructPutInAChestVanishesAsTheChestCloses() {
        StandInGame.Session game = StandInGame.start("HeroA13b");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.GREEN_LANTERN);
            game.tick(3);
            // No block is aimed at before this press, and it yields the sword rather than a mining
            // tool.
            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY);
            assertTrue(player.getMainHandItem().is(ModItems.CONSTRUCT_SWORD.get()));
            BlockPos chest = player.blockPosition().offset(0, 0, 2);
            game.level().setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
            // A placed vanilla chest's block entity is its MenuProvider. Its single-chest menu
            // lists 27 chest slots, then 27 main inventory slots, then 9 hotbar slots.
            player.openMenu((MenuProvider) game.level().getBlockEntity(chest));
            // Slot 54 is the first hotbar slot in that menu, so 54 + selected is the held sword;
            // with selected = 0 that is slot 54. QUICK_MOVE shift-moves it into the chest.
            player.containerMenu.clicked(54 + player.getInventory().selected, 0, ClickType.QUICK_MOVE, player);
            player.closeContainer();
            // The whole chest must be empty after closing, so the sword was neither kept nor moved
            // into another chest slot.
            assertTrue(((Container) game.level().getBlockEntity(chest)).isEmpty(), "the construct vanished");
        } finally {
            game.stop();
        }
    }
}
