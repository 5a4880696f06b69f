package com.lorrira.block;

import static com.lorrira.block.MachineKit.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.client.screen.StationScreen;
import com.lorrira.menu.Station;
import com.lorrira.menu.StationMenu;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class StationTest {
    /** CORE-4 (and issue 5 for the station benches): the bench opens its menu and screen and crafts its recipe. */
    @Test
    void core4_heroMakerCraftsTheShield() {
        StandInGame.Session game = StandInGame.start("Core4");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.HERO_MAKER.get());
            assertTrue(use(game, pos, ItemStack.EMPTY).consumesAction());
            StationMenu menu = assertInstanceOf(StationMenu.class, player.containerMenu);
            assertEquals(Station.HERO_MAKER, menu.station());
            game.tick(1);
            StationScreen screen = assertInstanceOf(StationScreen.class, game.minecraft().screen);
            assertEquals(Station.HERO_MAKER, screen.getMenu().station());

            for (int slot : new int[]{2, 4, 5, 6, 8}) {
                put(menu, player, slot, new ItemStack(ModItems.VIBRANIUM_INGOT.get()));
            }
            assertTrue(menu.getSlot(StationMenu.RESULT).getItem().is(ModItems.CAP_SHIELD.get()));
            menu.clicked(StationMenu.RESULT, 0, ClickType.QUICK_MOVE, player);
            assertEquals(1, player.getInventory().countItem(ModItems.CAP_SHIELD.get()));
            assertTrue(menu.getSlot(5).getItem().isEmpty());
            assertTrue(menu.getSlot(StationMenu.RESULT).getItem().isEmpty());
        } finally {
            game.stop();
        }
    }

    /** CORE-5: the gamma workbench crafts gamma recipes and its vault keeps radioactive items shielded. */
    @Test
    void core5_gammaWorkbenchCraftsAndShieldsItsVault() {
        StandInGame.Session game = StandInGame.start("Core5");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.GAMMA_WORKBENCH.get());
            use(game, pos, ItemStack.EMPTY);
            StationMenu menu = assertInstanceOf(StationMenu.class, player.containerMenu);
            game.tick(1);
            assertInstanceOf(StationScreen.class, game.minecraft().screen);

            put(menu, player, 1, new ItemStack(ModItems.RADIOACTIVE_SHARD.get()));
            put(menu, player, 4, new ItemStack(Items.GLASS_BOTTLE));
            assertTrue(menu.getSlot(StationMenu.RESULT).getItem().is(ModItems.GAMMA_SERUM.get()));
            int vault = StationMenu.GRID + 1;
            put(menu, player, vault, new ItemStack(ModItems.RADIOACTIVE_SHARD.get(), 16));
            player.closeContainer();
            // The grid went back to the player; the vault kept its shards.
            assertEquals(1, player.getInventory().countItem(Items.GLASS_BOTTLE));
            player.getInventory().clearContent();

            game.tick(80);
            assertFalse(player.hasEffect(MobEffects.WITHER));
            use(game, pos, ItemStack.EMPTY);
            StationMenu reopened = assertInstanceOf(StationMenu.class, player.containerMenu);
            assertEquals(16, reopened.getSlot(vault).getItem().getCount());
        } finally {
            game.stop();
        }
    }
}
