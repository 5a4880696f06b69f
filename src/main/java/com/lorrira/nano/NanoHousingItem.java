/*
 * pack() stores the given pieces in the stack's container component, and contents() reads them
 * back into a fixed four-slot list. The tooltip counts the non-empty entries of that list, and the
 * stack always renders with a glint.
 */
package com.lorrira.nano;

import com.lorrira.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Stores up to four nano-fabricated suit pieces in its container component.
 */
public class NanoHousingItem extends Item {

    public NanoHousingItem(Properties properties) {
        super(properties);
    }

    public static ItemStack pack(List<ItemStack> pieces) {
        ItemStack stack = new ItemStack(ModItems.NANO_HOUSING.get());
        // The pieces keep their list order, so callers should pass them in the slot order they
        // expect contents() to return.
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(pieces));
        return stack;
    }

    /** The stored pieces, padded to four entries. */
    public static NonNullList<ItemStack> contents(ItemStack stack) {
        NonNullList<ItemStack> pieces = NonNullList.withSize(4, ItemStack.EMPTY);
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        // Without a container component, four empty stacks come back, so callers never receive
        // null or a shorter list.
        if (contents != null) contents.copyInto(pieces);
        return pieces;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        int n = 0;
        // Example: a housing holding two pieces passes 2 to the first tooltip line.
        for (ItemStack piece : contents(stack)) if (!piece.isEmpty()) n++;
        tooltip.add(Component.translatable("tooltip.lorrira.nano_housing", n).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.lorrira.nano_housing.use").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows whether or not the housing holds any pieces.
        return true;
    }
}
