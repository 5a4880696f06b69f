/*
 * Tests the Veronica beacon. Used with a Mk48 frame module in the inventory, it drops a shell from
 * high up; the shell lands, hurts a nearby zombie but not the player, digs a crater and starts the
 * beacon's cooldown. A second use 1200 ticks later lifts the shell off and removes it.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

class VeronicaTest {
    @Test
    void legion2_veronicaDropsAShellAndSendsItHome() {
        StandInGame.Session game = StandInGame.start("Legion2");
        try {
            var player = game.player();
            var level = game.level();
            ItemStack beacon = new ItemStack(ModItems.VERONICA.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, beacon);
            player.getInventory().add(new ItemStack(ModItems.SUIT_MODULES.get("hulkbuster_mk48_frame").get()));
            var zombie = EntityType.ZOMBIE.create(level);
            zombie.moveTo(player.getX() + 2, player.getY(), player.getZ() + 4, 0, 0);
            level.addFreshEntity(zombie);

            player.gameMode.useItem(player, level, beacon, InteractionHand.MAIN_HAND);
            // The box reaches 80 blocks up and down, so the shell is found while it is still high
            // in the air.
            var shells = level.getEntitiesOfClass(HulkbusterMk2Entity.class, player.getBoundingBox().inflate(8, 80, 8));
            assertEquals(1, shells.size());
            HulkbusterMk2Entity shell = shells.get(0);
            assertTrue(shell.getY() > player.getY() + 50);
            // The frame module is taken from the inventory by the use.
            assertEquals(0, player.getInventory().countItem(ModItems.SUIT_MODULES.get("hulkbuster_mk48_frame").get()));
            game.tick(40);
            // After 40 ticks the shell must be down, having hurt the zombie beside the landing
            // spot while the player's health stays full.
            assertTrue(shell.onGround());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            assertEquals(player.getMaxHealth(), player.getHealth());
            assertTrue(level.getBlockState(new BlockPos(1, -61, 4)).isAir(), "landing crater");
            assertTrue(player.getCooldowns().isOnCooldown(ModItems.VERONICA.get()));

            game.tick(1200);
            // The same beacon stack is used again, this time with the shell on the ground, which
            // must start its lift-off; 100 ticks later it is removed.
            player.gameMode.useItem(player, level, beacon, InteractionHand.MAIN_HAND);
            assertTrue(shell.liftingOff());
            game.tick(100);
            assertTrue(shell.isRemoved());
        } finally {
            game.stop();
        }
    }
}
