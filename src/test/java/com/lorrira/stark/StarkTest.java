/*
 * Checks two fabrication items through a live client. The tablet must open its database screen,
 * and the fabricator must research a sample item and then build a copy from materials in its bank.
 * Clicks go through the server-side menu and through the client game mode's button call, and ticks
 * give each timed stage time to finish. Sessions end through SuitKit.stop.
 */
package com.lorrira.stark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.client.StarkTabletScreen;
import com.lorrira.client.screen.StarkFabricatorScreen;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.SuitKit;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** The STARK AI Fabricator's research and fabrication. */
class StarkTest {
    /**
     * The id of the researched sample, checked against the client's known blueprints.
     */
    private static final ResourceLocation CORE = ResourceLocation.fromNamespaceAndPath("lorrira", "ultron_ai_core");

    @Test
    void suit35_tabletOpensTheSuitDatabase() {
        StandInGame.Session game = StandInGame.start("Suit35");
        Minecraft mc = Minecraft.getInstance();
        try {
            game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STARK_TABLET.get()));
            game.tick(1);
            SuitKit.use(game);
            assertTrue(mc.screen instanceof StarkTabletScreen);
            mc.gameRenderer.render(mc.getTimer(), true);
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit36_fabricatorResearchesThenFabricatesTheBlueprint() {
        StandInGame.Session game = StandInGame.start("Suit36");
        Minecraft mc = Minecraft.getInstance();
        try {
            ServerPlayer player = game.player();
            // The fabricator goes two blocks south (+z) of the player, who is then turned to look
            // at its centre.
            BlockPos pos = player.blockPosition().south(2);
            game.level().setBlockAndUpdate(pos, ModBlocks.STARK_AI_FABRICATOR.get().defaultBlockState());
            player.getInventory().setItem(0, new ItemStack(ModItems.ULTRON_AI_CORE.get()));
            player.getInventory().setItem(1, new ItemStack(ModItems.SILICON_WAFER.get(), 2));
            player.getInventory().setItem(2, new ItemStack(ModItems.COMPUTER_CIRCUIT.get(), 4));
            player.getInventory().setItem(3, new ItemStack(ModItems.PALLADIUM_CORE.get()));
            // Selecting slot 8, which this test leaves unfilled, puts none of the filled stacks in
            // the main hand for the use click.
            player.getInventory().selected = 8;
            SuitKit.lookAt(game, Vec3.atCenterOf(pos));
            SuitKit.use(game);
            StarkFabricatorMenu menu = (StarkFabricatorMenu) player.containerMenu;
            assertTrue(mc.screen instanceof StarkFabricatorScreen);
            // The core goes on the scan slot as the sample; the rest is shift-clicked into the bank.
            menu.clicked(StarkFabricatorBlockEntity.SAMPLE, 0, ClickType.SWAP, player);
            for (int hotbar = 1; hotbar <= 3; hotbar++) {
                // The player's hotbar is taken as the last nine menu slots, so hotbar slots 1 to 3
                // map to size - 8, size - 7 and size - 6.
                menu.clicked(menu.slots.size() - 9 + hotbar, 0, ClickType.QUICK_MOVE, player);
            }
            mc.gameMode.handleInventoryButtonClick(menu.containerId, StarkFabricatorBlockEntity.BUTTON_SELECT);
            mc.gameMode.handleInventoryButtonClick(menu.containerId, StarkFabricatorBlockEntity.BUTTON_RESEARCH);
            // Research must finish within 401 ticks, and fabrication within 102 ticks after the
            // toggle.
            game.tick(401);
            assertTrue(StarkClientState.has(CORE));
            mc.gameMode.handleInventoryButtonClick(menu.containerId, StarkFabricatorBlockEntity.BUTTON_TOGGLE);
            game.tick(102);
            ItemStack made = menu.getSlot(StarkFabricatorBlockEntity.OUT_START).getItem();
            assertTrue(made.is(ModItems.ULTRON_AI_CORE.get()), "output " + made);
            // Every circuit placed in the bank must be used up by the build.
            assertEquals(0, menu.countInInputs(net.minecraft.world.item.crafting.Ingredient.of(ModItems.COMPUTER_CIRCUIT.get())));
        } finally {
            SuitKit.stop(game);
        }
    }
}
