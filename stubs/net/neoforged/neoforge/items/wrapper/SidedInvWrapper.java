// Stand-in for NeoForge's SidedInvWrapper (not the real loader): an item handler over the slots a container opens to one face.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    /** The container slot behind the handler's index-th slot on this face. */
    private int slot(int index) {
        return inv.getSlotsForFace(side)[index];
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        return inv.getItem(slot(index));
    }

    @Override
    public void setStackInSlot(int index, ItemStack stack) {
        inv.setItem(slot(index), stack);
        inv.setChanged();
    }
}
