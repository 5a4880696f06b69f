/*
 * Tests the ways a worn suit leaves the player and comes back. The disassemble key next to a
 * placed assembler moves each piece into the assembler slot of the same index and, some ticks
 * later, hands the player linked bracelets. Once worn, those bracelets call the suit back, either
 * as one flying entity that a right-click puts on or as fragment entities that end up worn with no
 * further input. A MARK_5 with no assembler placed packs into a suitcase instead, and a display
 * block takes a piece from the hand.
 */
package com.lorrira.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.accessory.Accessories;
import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.block.SuitDisplayBlockEntity;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Putting suits away and getting them back: assembler, suitcase, bracelets, prehensile plates, display. */
class SuitStorageTest {
    /**
     * Places the assembler three blocks east of the player's block; setBlockAndUpdate creates its
     * block entity, which is read back and cast, so any other block entity at that spot would
     * throw ClassCastException.
     */
    private static SuitAssemblerBlockEntity assemblerBeside(StandInGame.Session game) {
        BlockPos pos = game.player().blockPosition().east(3);
        game.level().setBlockAndUpdate(pos, ModBlocks.IRON_MAN_SUIT_ASSEMBLER.get().defaultBlockState());
        return (SuitAssemblerBlockEntity) game.level().getBlockEntity(pos);
    }

    /** G by the assembler stores the suit; the bracelets it hands out call it back. */
    private static void storeAndCall(StandInGame.Session game, SuitTier tier) {
        ServerPlayer player = game.player();
        SuitAssemblerBlockEntity assembler = assemblerBeside(game);
        SuitKit.wear(player, tier);
        game.tick(2);
        Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        // Assembler slot 1 holds the chestplate; suit13 checks the same index order slot by slot.
        assertEquals(ModItems.suitPiece(tier, ArmorItem.Type.CHESTPLATE), assembler.piece(1).getItem());
        // Sixty ticks pass before the main hand is checked for the bracelets and for the component
        // linking them to this assembler.
        game.tick(60);
        ItemStack bracelets = player.getMainHandItem();
        assertTrue(bracelets.is(ModItems.COLANTOTTE_BRACELETS.get()));
        assertNotNull(bracelets.get(ModDataComponents.LINKED_ASSEMBLER.get()));
        // Right-click puts the bracelets on; G, bare, calls the suit through them.
        SuitKit.use(game);
        assertTrue(Accessories.has(player, ModItems.COLANTOTTE_BRACELETS.get()));
        // The helper returns right after this call tap; each caller then ticks on to see how the
        // suit arrives.
        Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
    }

    @Test
    void suit13_gByTheAssemblerStoresTheSuit() {
        StandInGame.Session game = StandInGame.start("Suit13");
        try {
            ServerPlayer player = game.player();
            SuitAssemblerBlockEntity assembler = assemblerBeside(game);
            SuitKit.wear(player, SuitTier.MARK_3);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            // Index i pairs the i-th armour slot with the assembler's i-th piece, so all four
            // pieces must have left the body and landed there as MARK_3.
            for (int i = 0; i < 4; i++) {
                assertTrue(player.getItemBySlot(SuitHelper.ARMOR_SLOTS[i]).isEmpty());
                assertEquals(SuitTier.MARK_3, SuitHelper.tierOf(assembler.piece(i)));
            }
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit14_mark5PacksIntoItsSuitcaseAndUnpacks() {
        StandInGame.Session game = StandInGame.start("Suit14");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_5);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            // No assembler is placed in this test; a count of 0 means no piece stayed on the
            // player, and the suitcase is expected in the main hand instead.
            assertEquals(0, SuitHelper.countSuitPieces(player));
            ItemStack suitcase = player.getMainHandItem();
            assertTrue(suitcase.is(ModItems.MARK_5_SUITCASE.get()));
            SuitKit.use(game);
            assertEquals(SuitTier.MARK_5, SuitHelper.getWornTier(player));
            assertTrue(player.getMainHandItem().isEmpty());
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit15_braceletsCallTheStoredSuitBack() {
        StandInGame.Session game = StandInGame.start("Suit15");
        try {
            ServerPlayer player = game.player();
            storeAndCall(game, SuitTier.MARK_7);
            // After 40 more ticks, one FlyingSuitEntity is expected within 2.5 blocks; the failure
            // message reports the actual distance.
            game.tick(40);
            FlyingSuitEntity suit = FlyingSuitEntity.findFor(player);
            assertNotNull(suit);
            assertTrue(suit.distanceTo(player) < 2.5, "suit " + suit.distanceTo(player) + " away");
            SuitKit.lookAt(game, suit.getBoundingBox().getCenter());
            // Looking at the centre of the suit's bounding box and right-clicking puts MARK_7 on,
            // and the bracelets must no longer be worn afterwards.
            SuitKit.use(game);
            assertEquals(SuitTier.MARK_7, SuitHelper.getWornTier(player));
            assertTrue(!Accessories.has(player, ModItems.COLANTOTTE_BRACELETS.get()));
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit16_prehensilePlatesClampOnPieceByPiece() {
        StandInGame.Session game = StandInGame.start("Suit16");
        try {
            ServerPlayer player = game.player();
            storeAndCall(game, SuitTier.MARK_42);
            game.tick(20);
            // Twenty ticks after the call, fragment entities are expected within 16 blocks; unlike
            // suit15, there is no right-click, and the suit must be worn after 100 more ticks.
            assertTrue(!game.level().getEntitiesOfClass(SuitFragmentEntity.class,
                    player.getBoundingBox().inflate(16)).isEmpty());
            game.tick(100);
            assertEquals(SuitTier.MARK_42, SuitHelper.getWornTier(player));
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit37_displayHoldsThePiecePutOnIt() {
        StandInGame.Session game = StandInGame.start("Suit37");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = player.blockPosition().south(2);
            game.level().setBlockAndUpdate(pos, ModBlocks.SUIT_DISPLAY.get().defaultBlockState());
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(ModItems.suitPiece(SuitTier.MARK_7, ArmorItem.Type.CHESTPLATE)));
            SuitKit.lookAt(game, Vec3.atCenterOf(pos));
            SuitKit.use(game);
            assertTrue(player.getMainHandItem().isEmpty());
            // The display is read from the client's level, so the assertion also requires the
            // piece to have reached the client.
            var shown = (SuitDisplayBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
            assertEquals(ModItems.suitPiece(SuitTier.MARK_7, ArmorItem.Type.CHESTPLATE), shown.piece(1).getItem());
        } finally {
            SuitKit.stop(game);
        }
    }
}
