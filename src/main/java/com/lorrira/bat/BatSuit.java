package com.lorrira.bat;

import com.lorrira.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/**
 * Костюм считается надетым только при полном комплекте из четырёх частей одного набора.
 * Проверку держим в одном месте — кому надо, вызывает сюда.
 */
public final class BatSuit {

    public static boolean isBatsuit(LivingEntity entity) {
        // All four pieces must come from the Batman set. A Batman cowl with Beyond chest, legs and
        // boots counts as neither set.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.BATMAN_COWL.get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.BATMAN_CHESTPLATE.get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.BATMAN_LEGGINGS.get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is(ModItems.BATMAN_BOOTS.get());
    }

    public static boolean isBeyond(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.BEYOND_COWL.get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.BEYOND_CHESTPLATE.get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.BEYOND_LEGGINGS.get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is(ModItems.BEYOND_BOOTS.get());
    }

    /** Надет любой из полных сетов. */
    public static boolean isWearing(LivingEntity entity) {
        return isBatsuit(entity) || isBeyond(entity);
    }

    /**
     * Сколько слотов гаджетов доступно носителю: у Beyond-сета 6, иначе 3.
     */
    public static int gadgetSlots(LivingEntity entity) {
        // Any entity not wearing the full Beyond set, including one wearing no suit at all, gets
        // 3.
        return isBeyond(entity) ? 6 : 3;
    }

    /**
     * Надет нагрудник любого из сетов: Batman или Beyond.
     */
    public static boolean wearsChest(LivingEntity entity) {
        // Checks only the chest slot. The other three slots may hold anything.
        return entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.BATMAN_CHESTPLATE.get())
                || entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.BEYOND_CHESTPLATE.get());
    }

    private BatSuit() {
    }
}
