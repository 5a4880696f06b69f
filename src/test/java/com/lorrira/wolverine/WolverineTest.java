package com.lorrira.wolverine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.wolverine.WolverineSenses;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class WolverineTest {
    static StandInGame.Session suited(String name) {
        StandInGame.Session game = StandInGame.start(name);
        ServerPlayer p = game.player();
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.WOLVERINE_COWL.get()));
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.WOLVERINE_SUIT.get()));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.WOLVERINE_TROUSERS.get()));
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.WOLVERINE_BOOTS.get()));
        game.tick(10);
        return game;
    }

    static void press(StandInGame.Session game, KeyMapping key) {
        KeyMapping.set(key.getKey(), true);
        KeyMapping.click(key.getKey());
        game.tick(1);
        KeyMapping.set(key.getKey(), false);
        game.tick(1);
    }

    static LivingEntity zombie(StandInGame.Session game, double dx) {
        LivingEntity zombie = (LivingEntity) EntityType.ZOMBIE.create(game.level());
        zombie.moveTo(game.player().getX() + dx, game.player().getY(), game.player().getZ(), 0, 0);
        game.level().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void hero24_suitStrengthensAndSecondWindCancelsDeathOncePerMinute() {
        StandInGame.Session game = suited("Hero24");
        try {
            ServerPlayer p = game.player();
            assertEquals(4.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isAlive());
            assertEquals(4.0f, p.getHealth());
            assertTrue(p.hasEffect(MobEffects.REGENERATION));
            game.tick(20);
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isDeadOrDying());
        } finally {
            game.stop();
        }
    }

    @Test
    void hero25_clawsDeployOnFAndShredArmour() {
        StandInGame.Session game = suited("Hero25");
        try {
            ServerPlayer p = game.player();
            press(game, ClientSuitEvents.ABILITY_2_KEY);
            assertTrue(WolverineSuit.clawsOut(p));
            assertEquals(11.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            assertEquals(8f, p.getDestroySpeed(Blocks.OAK_LOG.defaultBlockState())); // bare hand 1, claws x8
            LivingEntity zombie = zombie(game, 1.5);
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
            p.attack(zombie);
            assertEquals(3, zombie.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
            assertTrue(zombie.getHealth() <= zombie.getMaxHealth() - 10);

            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            game.tick(1);
            assertFalse(WolverineSuit.clawsOut(p));
        } finally {
            game.stop();
        }
    }

    @Test
    void hero26_sensesScentLivingThingsNearby() {
        StandInGame.Session game = suited("Hero26");
        try {
            LivingEntity zombie = zombie(game, 12);
            game.tick(2);
            press(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertTrue(WolverineSenses.active());
            game.tick(10);
            var seen = game.minecraft().level.getEntity(zombie.getId());
            assertNotNull(seen);
            assertTrue(WolverineSenses.scented(seen));
            assertEquals(0xE03A2E, WolverineSenses.colour(seen));
        } finally {
            game.stop();
        }
    }
}
