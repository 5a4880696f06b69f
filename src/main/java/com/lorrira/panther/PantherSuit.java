/*
 * Reports whether an entity wears the full Panther set by checking the item in each of the four
 * armor slots. Only the item type is tested, so a chestplate in necklace form still matches.
 */
package com.lorrira.panther;

import com.lorrira.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** Utilitaires autour de la combinaison Panther (tête + plastron + jambières + bottes). */
public final class PantherSuit {

    private PantherSuit() {}

    public static boolean isWearing(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.PANTHER_HELMET.get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.PANTHER_CHESTPLATE.get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.PANTHER_LEGGINGS.get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is(ModItems.PANTHER_BOOTS.get());
    }
}
