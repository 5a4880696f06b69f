/*
 * Tests the Deadpool suit with a helper that puts all four pieces on the player and ticks ten
 * times. One test deals lethal damage and expects the wearer to stay alive but downed, slowed on
 * the client, until DOWNED_TICKS pass. The other uses the katana to dash six blocks through a
 * zombie ahead. With a second katana in the off hand, it then checks that one attack is followed a
 * few ticks later by another hit.
 */
package com.lorrira.deadpool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

class DeadpoolTest {
    static StandInGame.Session suited(String name) {
        StandInGame.Session game = StandInGame.start(name);
        ServerPlayer p = game.player();
        Play.wear(p, ModItems.DEADPOOL_MASK.get(), ModItems.DEADPOOL_SUIT.get(),
                ModItems.DEADPOOL_TROUSERS.get(), ModItems.DEADPOOL_BOOTS.get());
        game.tick(10);
        return game;
    }

    @Test
    void hero27_deathInTheSuitLeavesDeadpoolDownedThenBack() {
        StandInGame.Session game = suited("Hero27");
        try {
            ServerPlayer p = game.player();
            // Attack damage is 4.0 with the suit on and nothing in hand.
            assertEquals(4.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            // 100 damage is far above a player's 20 health, so without the suit this would kill.
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isAlive());
            assertTrue(DeadpoolSuit.isDowned(p));
            // One tick passes before the slowness shows on the client player.
            game.tick(1);
            assertTrue(game.minecraft().player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            // After the full downed time the player is up again and still alive.
            game.tick(DeadpoolSuit.DOWNED_TICKS);
            assertFalse(DeadpoolSuit.isDowned(p));
            assertTrue(p.isAlive());
        } finally {
            game.stop();
        }
    }

    @Test
    void hero28_katanaDashCutsThroughAndDualKatanasStrikeTwice() {
        StandInGame.Session game = suited("Hero28");
        try {
            ServerPlayer p = game.player();
            LivingEntity zombie = (LivingEntity) EntityType.ZOMBIE.create(game.level());
            // Three blocks ahead puts the zombie inside the six-block dash.
            zombie.moveTo(p.getX(), p.getY(), p.getZ() + 3, 0, 0); // straight ahead (yaw 0 looks along +z)
            game.level().addFreshEntity(zombie);
            ItemStack katana = new ItemStack(ModItems.DEADPOOL_KATANA.get());
            p.setItemInHand(InteractionHand.MAIN_HAND, katana);
            double z = p.getZ();
            p.gameMode.useItem(p, game.level(), katana, InteractionHand.MAIN_HAND);
            // The dash moves the player 6 blocks along +z, within 0.1, through the zombie.
            assertEquals(z + 6, p.getZ(), 0.1);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            // The dash puts the katana item on cooldown.
            assertTrue(p.getCooldowns().isOnCooldown(katana.getItem()));

            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.DEADPOOL_KATANA.get()));
            game.tick(20);
            float before = zombie.getHealth();
            p.attack(zombie);
            float afterHit = zombie.getHealth();
            // The first hit must hurt the zombie without killing it, or the follow-up could not be
            // measured.
            assertTrue(afterHit < before && zombie.isAlive());
            // The off-hand blow comes later, so health is read again five ticks on.
            game.tick(5);
            assertTrue(zombie.getHealth() < afterHit, "off-hand follow-up");
        } finally {
            game.stop();
        }
    }
}
