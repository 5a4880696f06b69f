package com.lorrira.spider;

import java.util.function.Supplier;

import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** What the SPIDER-area tests do as a player: dress, look, press keys. */
public final class SpiderPlay {
    private SpiderPlay() {
    }

    public static void wear(LivingEntity who, Supplier<? extends Item> head, Supplier<? extends Item> chest,
            Supplier<? extends Item> legs, Supplier<? extends Item> feet) {
        who.setItemSlot(EquipmentSlot.HEAD, new ItemStack(head.get()));
        who.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chest.get()));
        who.setItemSlot(EquipmentSlot.LEGS, new ItemStack(legs.get()));
        who.setItemSlot(EquipmentSlot.FEET, new ItemStack(feet.get()));
    }

    public static void spiderSuit(LivingEntity who) {
        wear(who, ModItems.SPIDER_SUIT_HELMET, ModItems.SPIDER_SUIT_CHESTPLATE, ModItems.SPIDER_SUIT_LEGGINGS,
                ModItems.SPIDER_SUIT_BOOTS);
    }

    public static void ironSpiderSuit(LivingEntity who) {
        wear(who, ModItems.IRON_SPIDER_HELMET, ModItems.IRON_SPIDER_CHESTPLATE, ModItems.IRON_SPIDER_LEGGINGS,
                ModItems.IRON_SPIDER_BOOTS);
    }

    /** Turns the player's eyes (client and server copy) towards a point. */
    public static void look(Player player, Vec3 at) {
        player.lookAt(EntityAnchorArgument.Anchor.EYES, at);
    }

    /** A key press as the keyboard makes it: the key goes down and a click is queued. */
    public static void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
        KeyMapping.set(key.getKey(), true);
    }

    public static void release(KeyMapping key) {
        KeyMapping.set(key.getKey(), false);
    }
}
