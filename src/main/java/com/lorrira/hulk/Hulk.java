package com.lorrira.hulk;

import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Shared queries for the Hulk form. Client-safe (touches no client classes).
 */
public final class Hulk {

    /** Form duration in ticks (4 minutes). */
    public static final int FORM_TICKS = 20 * 60 * 4;

    /** True while the player carries the form's scale modifier. */
    public static boolean isHulk(LivingEntity entity) {
        // Entities without a SCALE attribute get null and never count as Hulk. This is keyed on
        // the modifier, not the effect, so it holds exactly while HulkEffect's modifiers are
        // applied.
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        return scale != null && scale.hasModifier(HulkEffect.SCALE_ID);
    }

    /** True when all four suit pieces are worn. */
    public static boolean wearsBannerSuit(Player player) {
        // Matches item types only; attunement is checked separately by isAttuned.
        return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.BANNER_GLASSES.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.BANNER_LAB_COAT.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.BANNER_TROUSERS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.BANNER_SHOES.get());
    }

    /** True when the full suit is worn and every piece is attuned — the condition for toggling the form. */
    public static boolean isAttuned(Player player) {
        if (!wearsBannerSuit(player)) return false;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // A missing component is null and fails this test, the same as false.
            if (!Boolean.TRUE.equals(player.getItemBySlot(slot).get(ModDataComponents.HULK_ATTUNED.get()))) {
                return false;
            }
        }
        return true;
    }

    private Hulk() {
    }
}
