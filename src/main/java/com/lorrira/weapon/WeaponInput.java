/*
 * Record holding the four weapon parts, exposed to the recipe system as a fixed four-slot input.
 */
package com.lorrira.weapon;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Crafting input for weapon assembly: barrel, frame, action and trigger, at indices 0 to 3. */
public record WeaponInput(ItemStack barrel, ItemStack frame, ItemStack action, ItemStack trigger)
        implements RecipeInput {

    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> barrel;
            case 1 -> frame;
            case 2 -> action;
            case 3 -> trigger;
            // Indices outside 0 to 3 throw instead of returning an empty stack.
            default -> throw new IllegalArgumentException("No item for index " + index);
        };
    }

    @Override
    public int size() {
        // Stays 4 even when some parts are empty stacks.
        return 4;
    }
}
