/*
 * Runs each station bench through a live game session. The first test places each bench, uses it
 * with an empty hand, and checks that the server menu and the client screen both report that
 * bench's station. It then fills the grid from the first recipe of the station's type and
 * shift-clicks the result. The second test covers the gamma workbench, whose vault slot must keep
 * its shards across closing and reopening while the player gains no wither. Each test starts its
 * own session and stops it in a finally block, so a failed assertion still shuts the game down.
 */
package com.lorrira.block;

import static com.lorrira.block.MachineKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.client.screen.StationScreen;
import com.lorrira.menu.Station;
import com.lorrira.menu.StationMenu;
import com.lorrira.menu.StationRecipe;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

class StationTest {
    /** CORE-4: each bench opens its menu and screen and crafts its own recipe type. */
    @Test
    void core4_eachStationBenchCraftsItsRecipes() {
        StandInGame.Session game = StandInGame.start("Core4");
        try {
            ServerPlayer player = game.player();
            for (Station station : Station.values()) {
                // Benches reporting a vault are left out of this loop; a vault bench is exercised
                // on its own in the next test.
                if (station.hasVault()) continue;
                BlockPos pos = place(game, station.block());
                assertTrue(use(game, pos, ItemStack.EMPTY).consumesAction());
                StationMenu menu = assertInstanceOf(StationMenu.class, player.containerMenu);
                assertEquals(station, menu.station());
                // The screen opens on the client, so one tick must pass before minecraft().screen
                // reflects the menu the server just opened.
                game.tick(1);
                StationScreen screen = assertInstanceOf(StationScreen.class, game.minecraft().screen);
                assertEquals(station, screen.getMenu().station());

                // Only the first recipe registered for the station's type is crafted; get(0)
                // throws if a station has none, which fails the test.
                StationRecipe recipe = game.level().getRecipeManager().getAllRecipesFor(station.type()).get(0).value();
                List<Ingredient> grid = recipe.getIngredients();
                for (int i = 0; i < grid.size(); i++) {
                    if (grid.get(i).isEmpty()) continue;
                    // Maps a recipe index to a menu slot on a 3-wide grid whose slots start at 1,
                    // using the recipe's own width for the column. For a 2-wide recipe, index 3
                    // gives column 3 % 2 = 1 and row 3 / 2 = 1, so slot 1 + 1 + 3 = 5.
                    int slot = 1 + i % recipe.getWidth() + i / recipe.getWidth() * 3;
                    // Places one of the first item each ingredient accepts, so each recipe is
                    // checked with a single craft.
                    put(menu, player, slot, grid.get(i).getItems()[0].copy());
                }
                Item result = recipe.getResultItem(game.level().registryAccess()).getItem();
                // A quick-move on the result crafts and sends the item to the inventory; with one
                // of each ingredient the inventory should end with exactly one result.
                menu.clicked(StationMenu.RESULT, 0, ClickType.QUICK_MOVE, player);
                assertEquals(1, player.getInventory().countItem(result), station.name());
                // Every grid slot must be empty afterwards, proving each placed ingredient was
                // consumed.
                for (int slot = 1; slot <= StationMenu.GRID; slot++) {
                    assertTrue(menu.getSlot(slot).getItem().isEmpty());
                }
                // Closes the menu so the next bench starts from the player's own inventory.
                player.closeContainer();
            }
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

            // Slots 1 and 4 are the top two cells of the grid's first column (4 = 1 + 3); the
            // result slot fills as soon as they are placed, without a click.
            put(menu, player, 1, new ItemStack(ModItems.RADIOACTIVE_SHARD.get()));
            put(menu, player, 4, new ItemStack(Items.GLASS_BOTTLE));
            assertTrue(menu.getSlot(StationMenu.RESULT).getItem().is(ModItems.GAMMA_SERUM.get()));
            // The vault slot sits right after the last grid slot.
            int vault = StationMenu.GRID + 1;
            put(menu, player, vault, new ItemStack(ModItems.RADIOACTIVE_SHARD.get(), 16));
            player.closeContainer();
            // The grid went back to the player; the vault kept its shards.
            assertEquals(1, player.getInventory().countItem(Items.GLASS_BOTTLE));
            // Clearing the inventory leaves only the vault's 16 shards as a possible source of
            // wither.
            player.getInventory().clearContent();

            // Eighty ticks give any effect from the vault time to apply before the check.
            game.tick(80);
            assertFalse(player.hasEffect(MobEffects.WITHER));
            use(game, pos, ItemStack.EMPTY);
            StationMenu reopened = assertInstanceOf(StationMenu.class, player.containerMenu);
            // Reopening builds a new menu, so a count of 16 shows the vault contents are stored
            // with the bench, not with the closed menu.
            assertEquals(16, reopened.getSlot(vault).getItem().getCount());
        } finally {
            game.stop();
        }
    }
}
