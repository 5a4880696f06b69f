/*
 * Puts suit tiers on a fresh player and checks what wearing alone does: the damage taken,
 * attribute values, and a MARK_1 chestplate that is enchanted while worn and drops as four
 * unenchanted pieces after the disassemble key.
 */
package com.lorrira.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;

/** Worn-suit passives and taking a suit off. */
class SuitPassivesTest {
    @Test
    void suit1_fullMark6CutsDamageAndHitsHarder() {
        StandInGame.Session game = StandInGame.start("Suit1");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_6);
            game.tick(2);
            player.hurt(player.damageSources().generic(), 10.0F);
            // A fresh player has 20 health, and the generic 10-point hit is expected to land as 10
            // × 0.60 × 0.45 = 2.7, leaving 17.3, within 0.01.
            assertEquals(20.0F - 10.0F * 0.60F * 0.45F, player.getHealth(), 0.01F);
            // The player's base attack damage of 1.0 plus 10, so 11 with MARK_6 worn.
            assertEquals(1.0 + 10.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            // Wearing MARK_38 over MARK_6 and ticking five times is expected to bring the scale
            // attribute to 1.5.
            SuitKit.wear(player, SuitTier.MARK_38);
            game.tick(5);
            assertEquals(1.5, player.getAttributeValue(Attributes.SCALE), 1e-6);
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit2_mark1IsBoltedOnUntilGPopsItOff() {
        StandInGame.Session game = StandInGame.start("Suit2");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_1);
            game.tick(12);
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEnchanted());
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
            var pieces = game.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3));
            // Four dropped item entities within three blocks, one per piece, and none of them may
            // still carry the enchantment.
            assertEquals(4, pieces.size());
            assertTrue(pieces.stream().noneMatch(e -> e.getItem().isEnchanted()));
        } finally {
            SuitKit.stop(game);
        }
    }
}
