package com.lorrira.menu;

import com.lorrira.fabricator.FabricatorCore;
import com.lorrira.fabricator.FabricatorRecipes;
import com.lorrira.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The material fabricator's menu, shared by the energy and the rotary machine: four inputs, the
 * output, and five data values (progress and gauge in permille, rotary flag, kRF or RPM, and the
 * selected recipe biased by one).
 */
public class FabricatorMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerData data;

    /** Client side: the slots and data are filled by the server's sync. */
    public FabricatorMenu(int containerId, Inventory inv) {
        this(containerId, inv, new SimpleContainer(FabricatorCore.SIZE), new SimpleContainerData(5));
    }

    public FabricatorMenu(int containerId, Inventory inv, Container container, ContainerData data) {
        super(ModMenus.FABRICATOR.get(), containerId);
        this.container = container;
        this.data = data;
        for (int i = 0; i < FabricatorCore.INPUTS; i++) {
            addSlot(new Slot(container, i, 38 + (i % 2) * 18, 25 + (i / 2) * 18) {
                @Override public boolean mayPlace(ItemStack stack) { return FabricatorRecipes.isInput(stack); }
            });
        }
        addSlot(new Slot(container, FabricatorCore.OUTPUT, 116, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public float progress() {
        return data.get(0) / 1000f;
    }

    public float gauge() {
        return data.get(1) / 1000f;
    }

    public boolean isRotary() {
        return data.get(2) == 1;
    }

    /** Stored kRF for the energy machine, RPM for the rotary one. */
    public int extra() {
        return data.get(3);
    }

    /** Index in FabricatorRecipes.all(), or -1 for any craftable recipe. */
    public int selectedRecipe() {
        return data.get(4) - 1;
    }

    /** Button 0 steps the selected recipe forward, 1 back. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != 0 && id != 1) return false;
        if (container instanceof FabricatorCore core) core.cycleSelected(id == 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        int size = FabricatorCore.SIZE;
        if (index < size) {
            if (!moveItemStackTo(stack, size, size + 36, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, FabricatorCore.INPUTS, false)) {
            // Nothing a recipe uses: shuttle between the main inventory and the hotbar.
            if (index < size + 27 ? !moveItemStackTo(stack, size + 27, size + 36, false)
                    : !moveItemStackTo(stack, size, size + 27, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == moved.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return moved;
    }
}
