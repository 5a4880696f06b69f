package com.lorrira.cap;

import com.lorrira.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Small shared helpers for the cap-suit systems. */
public final class CapSuit {
    private CapSuit() {}

    /** all four cap armor pieces worn */
    public static boolean isWearingFullSuit(Player player) {
        // Each slot must hold that exact item, checked in order and stopping at the first
        // mismatch.
        return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.CAP_HELMET.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.CAP_CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.CAP_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.CAP_BOOTS.get());
    }

    /** hand holding a cap shield, or null (main hand checked first) */
    @Nullable
    public static InteractionHand shieldHand(Player player) {
        // With shields in both hands, the main hand wins, both for throwing and for where the
        // catch returns.
        if (isShield(player.getMainHandItem())) return InteractionHand.MAIN_HAND;
        if (isShield(player.getOffhandItem())) return InteractionHand.OFF_HAND;
        return null;
    }

    /**
     * Any CapShieldItem subclass counts as a shield.
     */
    public static boolean isShield(ItemStack stack) { return stack.getItem() instanceof CapShieldItem; }
}
