/*
 * Tests the Captain America set and its shield. A helper starts a session, puts all four suit
 * pieces on the player, gives the shield to the main hand, and ticks twice so the suit's
 * attributes apply. One test checks the bonus attack and speed, raises the shield, and fires an
 * arrow at the player to see it bounce straight back without harm. The other throws the shield
 * with the weapon key and waits for it to hit two zombies and return to the hand.
 */
package com.lorrira.cap;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class CapTest {
    /**
     * The caller owns the returned session and must stop it.
     */
    static StandInGame.Session withShield(String name) {
        StandInGame.Session game = StandInGame.start(name);
        ServerPlayer p = game.player();
        Play.wear(p, ModItems.CAP_HELMET.get(), ModItems.CAP_CHESTPLATE.get(),
                ModItems.CAP_LEGGINGS.get(), ModItems.CAP_BOOTS.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CAP_SHIELD.get()));
        // Two ticks let the worn pieces apply their attribute modifiers before the tests read
        // them.
        game.tick(2);
        return game;
    }

    @Test
    void hero34_capSuitAndRaisedShieldSendArrowsStraightBack() {
        StandInGame.Session game = withShield("Hero34");
        try {
            ServerPlayer p = game.player();
            assertEquals(1 + 6 + 8, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6); // fist, suit, shield
            // Base movement speed 0.1 scaled by 1.12, a 12% bonus: 0.112.
            assertEquals(0.1 * 1.12, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
            p.gameMode.useItem(p, game.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
            // Vanilla blocking only counts after several ticks of use, so six ticks pass before
            // isBlocking is checked.
            game.tick(6);
            assertTrue(p.isBlocking());
            // Spawns an ownerless arrow 6 blocks ahead along +z, 1.2 above the player's feet.
            Arrow arrow = new Arrow(game.level(), p.getX(), p.getY() + 1.2, p.getZ() + 6, new ItemStack(Items.ARROW), null);
            arrow.setDeltaMovement(0, 0, -1.5); // flying at the player's face (the player looks along +z)
            game.level().addFreshEntity(arrow);
            game.tick(5);
            // Health of 20 shows the arrow did no damage.
            assertEquals(20f, p.getHealth());
            // The z speed has flipped from -1.5 to about +1.5, within 0.2, so the arrow went back
            // the way it came at nearly the same speed.
            assertEquals(1.5, arrow.getDeltaMovement().z, 0.2);
        } finally {
            game.stop();
        }
    }

    @Test
    void hero35_thrownShieldStrikesRicochetsAndReturnsToHand() {
        StandInGame.Session game = withShield("Hero35");
        try {
            ServerPlayer p = game.player();
            LivingEntity first = Play.zombie(game, 0, 6);
            LivingEntity second = Play.zombie(game, 4, 8);
            game.tick(1);
            // Holding the weapon key for two ticks, then releasing it, throws the shield; the hand
            // is empty right after.
            KeyMapping.set(ClientSuitEvents.WEAPON_KEY.getKey(), true);
            game.tick(2);
            KeyMapping.set(ClientSuitEvents.WEAPON_KEY.getKey(), false);
            assertTrue(p.getMainHandItem().isEmpty());
            // Exactly one thrown shield must be in flight within 30 blocks.
            assertEquals(1, game.level().getEntitiesOfClass(ThrownShieldEntity.class, p.getBoundingBox().inflate(30)).size());
            // Forty ticks give the shield time to hit both zombies and fly back to the hand.
            game.tick(40);
            assertTrue(first.getHealth() < first.getMaxHealth());
            assertTrue(second.getHealth() < second.getMaxHealth());
            assertTrue(p.getMainHandItem().is(ModItems.CAP_SHIELD.get()));
            assertTrue(game.level().getEntitiesOfClass(ThrownShieldEntity.class, p.getBoundingBox().inflate(30)).isEmpty());
        } finally {
            game.stop();
        }
    }
}
