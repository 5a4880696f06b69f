// Stand-in for NeoForge's IItemHandler (not the real loader): slot-based item access for automation.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
