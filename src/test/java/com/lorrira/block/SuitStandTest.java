/*
 * Drives three display and fitting blocks through a live session. The assembler test hangs a
 * chestplate by using the block with it, opens the assembler menu, and clicks the screen's suit-up
 * button by its pixel position. It then waits out the fitting sequence before checking the chest
 * slot and the block's LOADED state. The display test hangs a helmet, reads it back from the
 * client's block entity, and takes it off again with an empty hand. The tablet test calls the
 * block's empty-hand use on the client and expects the database screen.
 */
package com.lorrira.block;

import static com.lorrira.block.MachineKit.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.client.StarkTabletScreen;
import com.lorrira.client.screen.SuitAssemblerScreen;
import com.lorrira.menu.SuitAssemblerMenu;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.SuitTier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class SuitStandTest {
    /** CORE-11: a piece hung on the assembler flies onto the player after the panel's suit-up button. */
    @Test
    void core11_assemblerFitsTheHungSuit() {
        StandInGame.Session game = StandInGame.start("Core11");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.IRON_MAN_SUIT_ASSEMBLER.get());
            Item chest = ModItems.suitPiece(SuitTier.MARK_3, ArmorItem.Type.CHESTPLATE);
            ItemStack held = new ItemStack(chest);
            // Using the block with the piece consumes the held stack and sets LOADED on the block
            // state.
            assertTrue(use(game, pos, held).consumesAction());
            assertTrue(held.isEmpty());
            assertTrue(game.level().getBlockState(pos).getValue(SuitAssemblerBlock.LOADED));

            use(game, pos, ItemStack.EMPTY);
            assertInstanceOf(SuitAssemblerMenu.class, player.containerMenu);
            // Waits for the client screen to open before clicking it.
            game.tick(2);
            SuitAssemblerScreen screen = assertInstanceOf(SuitAssemblerScreen.class, game.minecraft().screen);
            // Treats the panel as 176 by 166 and centred, so the button is offset (110, 30) from
            // its top-left corner. On a 320 by 240 screen that is x = 72 + 110 = 182 and y = 37 +
            // 30 = 67.
            assertTrue(screen.mouseClicked((screen.width - 176) / 2 + 110, (screen.height - 166) / 2 + 30, 0));
            // Waits for the warm-up, three stagger steps and the flight time, plus three spare
            // ticks, so the wait follows any change to those constants.
            game.tick(SuitAssemblerBlockEntity.FIT_WARMUP + 3 * SuitAssemblerBlockEntity.FIT_STAGGER
                    + SuitAssemblerBlockEntity.FLIGHT + 3);
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(chest));
            // Once the piece is fitted, the block reports LOADED false again.
            assertFalse(game.level().getBlockState(pos).getValue(SuitAssemblerBlock.LOADED));
        } finally {
            game.stop();
        }
    }

    /** CORE-12: armour put on the display stand shows on the client's copy and comes back on an empty-hand click. */
    @Test
    void core12_suitDisplayHoldsAndReturnsPieces() {
        StandInGame.Session game = StandInGame.start("Core12");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.SUIT_DISPLAY.get());
            Item helmet = ModItems.suitPiece(SuitTier.MARK_42, ArmorItem.Type.HELMET);
            use(game, pos, new ItemStack(helmet));
            // One tick carries the block entity's update to the client level.
            game.tick(1);
            // This is the client's block entity, not the server's, so the assertions below test
            // what gets synced.
            var shown = assertInstanceOf(SuitDisplayBlockEntity.class, game.minecraft().level.getBlockEntity(pos));
            assertTrue(shown.piece(0).is(helmet));

            use(game, pos, ItemStack.EMPTY);
            assertEquals(1, player.getInventory().countItem(helmet));
            game.tick(1);
            // The same client object is checked again after a tick, so the removal must also be
            // synced.
            assertTrue(shown.isEmpty());
        } finally {
            game.stop();
        }
    }

    /** CORE-13: a click on the tablet stand opens the Stark suit database on the client. */
    @Test
    void core13_tabletStandOpensTheDatabase() {
        StandInGame.Session game = StandInGame.start("Core13");
        try {
            BlockPos pos = place(game, ModBlocks.TABLET_STAND.get());
            game.tick(1);
            var level = game.minecraft().level;
            // A hit on the top face at the block's centre, not inside the block, is all
            // useWithoutItem needs here.
            var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            // No tick follows, so the screen must open during this client-side call.
            assertTrue(level.getBlockState(pos).useWithoutItem(level, game.minecraft().player, hit).consumesAction());
            assertInstanceOf(StarkTabletScreen.class, game.minecraft().screen);
        } finally {
            game.stop();
        }
    }
}
