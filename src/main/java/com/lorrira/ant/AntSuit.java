package com.lorrira.ant;

import com.lorrira.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** Helpers for the Ant-Man suit. */
public final class AntSuit {
    /** True only while all four suit pieces are worn. */
    public static boolean isWearing(LivingEntity entity) {
        // Each slot must hold that exact suit item. One missing or different piece makes this
        // false.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.ANT_MAN_HELMET.get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.ANT_MAN_CHESTPLATE.get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.ANT_MAN_LEGGINGS.get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is(ModItems.ANT_MAN_BOOTS.get());
    }

    private AntSuit() { }
}
