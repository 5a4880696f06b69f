package com.lorrira.thor;

import com.lorrira.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Thor's worthiness and hammer checks, in one place: worthy means all four Thor armor pieces
 * are worn.
 */
public final class ThorSuit {
    public static boolean isWorthy(Player player) {
        // Worthy only with all four exact Thor pieces in their own slots; any other item in any
        // slot fails.
        return player.getItemBySlot(EquipmentSlot.HEAD).is((Item) ModItems.THOR_HELMET.get())
            && player.getItemBySlot(EquipmentSlot.CHEST).is((Item) ModItems.THOR_CHESTPLATE.get())
            && player.getItemBySlot(EquipmentSlot.LEGS).is((Item) ModItems.THOR_LEGGINGS.get())
            && player.getItemBySlot(EquipmentSlot.FEET).is((Item) ModItems.THOR_BOOTS.get());
    }

    /** Whether the stack is a Mjolnir. */
    public static boolean isHammer(ItemStack stack) {
        // Uses instanceof, so any MjolnirItem subclass also counts as a hammer.
        return stack.getItem() instanceof MjolnirItem;
    }

    /** Main hand specifically — the hammer has to be IN HIS HAND to throw, fly on or charge. */
    public static boolean holdsHammer(Player player) {
        // The offhand doesn't count here; carriesHammer covers it.
        return isHammer(player.getMainHandItem());
    }

    /** Anywhere in the main inventory or the offhand. */
    public static boolean carriesHammer(Player player) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // inv.items covers the hotbar and main inventory; armor slots are not checked.
        for (ItemStack s : inv.items) if (isHammer(s)) return true;
        for (ItemStack s : inv.offhand) if (isHammer(s)) return true;
        return false;
    }

    private ThorSuit() {}
}
