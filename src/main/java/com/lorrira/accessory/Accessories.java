package com.lorrira.accessory;

import com.lorrira.panther.PantherChestItem;
import com.lorrira.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Read and take what a player wears in the Curios slots. Works for client players too, as far as
 * their slots are synced. Every stack handed out is the live one in its slot.
 */
public final class Accessories {

    /** One worn accessory: the Curios slot type ("necklace", "bracelet", "ring"...), its index in that type, and the stack. */
    public record Worn(String slot, int index, ItemStack stack) {}

    /** Every non-empty accessory slot; empty when the player has no Curios inventory. */
    public static List<Worn> worn(Player player) {
        List<Worn> out = new ArrayList<>();
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> handler.getCurios().forEach((slot, type) -> {
            IDynamicStackHandler stacks = type.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (!stacks.getStackInSlot(i).isEmpty()) out.add(new Worn(slot, i, stacks.getStackInSlot(i)));
            }
        }));
        return out;
    }

    public static List<ItemStack> stacks(Player player) {
        return worn(player).stream().map(Worn::stack).toList();
    }

    /** The first worn stack of this item, or EMPTY. */
    public static ItemStack find(Player player, Item item) {
        for (Worn w : worn(player)) if (w.stack().is(item)) return w.stack();
        return ItemStack.EMPTY;
    }

    public static boolean has(Player player, Item item) {
        return !find(player, item).isEmpty();
    }

    /** The Panther chestplate worn in its compacted necklace form, or EMPTY. */
    public static ItemStack findPantherNecklace(Player player) {
        ItemStack stack = find(player, ModItems.PANTHER_CHESTPLATE.get());
        return PantherChestItem.isNecklace(stack) ? stack : ItemStack.EMPTY;
    }

    /** Empties the slot holding exactly this stack (the one find returned). */
    public static void remove(Player player, ItemStack stack) {
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> handler.getCurios().values().forEach(type -> {
            IDynamicStackHandler stacks = type.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (stacks.getStackInSlot(i) == stack) stacks.setStackInSlot(i, ItemStack.EMPTY);
            }
        }));
    }

    private Accessories() {
    }
}
