package com.lorrira.loki;

import com.lorrira.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** Whole-suit check for the Loki armor. */
public final class LokiSuit {

    /** True when all four Loki armor pieces are worn. */
    public static boolean isWearing(LivingEntity entity) {
        // All four pieces must match. Missing any one turns off every ability and passive in
        // LokiServer.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is((Item) ModItems.LOKI_HELMET.get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is((Item) ModItems.LOKI_CHESTPLATE.get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is((Item) ModItems.LOKI_LEGGINGS.get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is((Item) ModItems.LOKI_BOOTS.get());
    }

    private LokiSuit() {
    }
}
