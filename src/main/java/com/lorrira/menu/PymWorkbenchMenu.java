package com.lorrira.menu;

import com.lorrira.block.PymRecipes;
import com.lorrira.block.PymWorkbenchBlockEntity;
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

/** The Pym Workbench's menu: inputs A and B, the Arc Reactor, the output, progress and power. */
public class PymWorkbenchMenu extends AbstractContainerMenu {
    private static final int SLOTS = 4;

    private final Container container;
    private final ContainerData data;

    /** Client side: the slots and data are filled by the server's sync. */
    public PymWorkbenchMenu(int containerId, Inventory inv) {
        this(containerId, inv, new SimpleContainer(SLOTS), new SimpleContainerData(3));
    }

    public PymWorkbenchMenu(int containerId, Inventory inv, Container container, ContainerData data) {
        super(ModMenus.PYM_WORKBENCH.get(), containerId);
        this.container = container;
        this.data = data;
        addSlot(new Slot(container, PymWorkbenchBlockEntity.A, 40, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return PymRecipes.isInput(stack); }
        });
        addSlot(new Slot(container, PymWorkbenchBlockEntity.B, 60, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return PymRecipes.isInput(stack); }
        });
        // The reactor sits over the power bar the screen draws.
        addSlot(new Slot(container, PymWorkbenchBlockEntity.REACTOR, 17, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return PymRecipes.speedOf(stack) > 0; }
        });
        addSlot(new Slot(container, PymWorkbenchBlockEntity.OUTPUT, 116, 35) {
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
        // Index 0 is progress, 1 the step total and 2 the speed, as the block entity serves them.
        addDataSlots(data);
    }

    /** 0..1 through the current step; 0 while idle. */
    public float progress() {
        int total = data.get(1);
        return total > 0 ? data.get(0) / (float) total : 0f;
    }

    public int speed() {
        return data.get(2);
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
        if (index < SLOTS) {
            if (!moveItemStackTo(stack, SLOTS, SLOTS + 36, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, SLOTS, false)) {
            // Nothing the bench takes: shuttle between the main inventory and the hotbar.
            if (index < SLOTS + 27 ? !moveItemStackTo(stack, SLOTS + 27, SLOTS + 36, false)
                    : !moveItemStackTo(stack, SLOTS, SLOTS + 27, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == moved.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return moved;
    }
}
