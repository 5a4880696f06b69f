/*
 * Builds the fabricator's slots and syncs its status values. The same layout serves both sides:
 * the server wraps the real block entity, and the client wraps an empty container and data array
 * that the server's sync fills. The menu indices below SIZE hold the fabricator's slots, and the
 * next 36 hold the player's inventory. quickMoveStack relies on that split, so the fabricator
 * slots added here must number SIZE. Button clicks reach the block entity only on the server.
 */
package com.lorrira.stark;

import com.lorrira.registry.ModMenus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The STARK AI Fabricator's menu: the 12-slot input bank, the sample slot, three outputs, and the
 * eight values the block entity serves (progress, time, research progress, research time,
 * selected index, running, status, researching). Buttons go to the block entity.
 */
public class StarkFabricatorMenu extends AbstractContainerMenu {
    private static final int SIZE = StarkFabricatorBlockEntity.SIZE;

    private final Container container;
    private final ContainerData data;

    /** Client side: the slots and data are filled by the server's sync. */
    public StarkFabricatorMenu(int containerId, Inventory inv) {
        // Eight data values, matching indices 0 to 7 read by the getters below.
        this(containerId, inv, new SimpleContainer(SIZE), new SimpleContainerData(8));
    }

    public StarkFabricatorMenu(int containerId, Inventory inv, Container container, ContainerData data) {
        super(ModMenus.STARK_AI_FABRICATOR.get(), containerId);
        this.container = container;
        this.data = data;
        // Input bank under the "materials" header, sample under "scan", outputs under "output".
        for (int i = 0; i < StarkFabricatorBlockEntity.INPUTS; i++) {
            // The input bank is laid out six to a row. For example, input 7 is in column 1, row 1,
            // so it sits at x 26, y 148.
            addSlot(new Slot(container, i, 8 + (i % 6) * 18, 130 + (i / 6) * 18));
        }
        addSlot(new Slot(container, StarkFabricatorBlockEntity.SAMPLE, 134, 139));
        for (int i = 0; i < StarkFabricatorBlockEntity.OUT_COUNT; i++) {
            // Outputs can only be taken, never filled by hand. Output 2, for example, sits at x
            // 214.
            addSlot(new Slot(container, StarkFabricatorBlockEntity.OUT_START + i, 178 + i * 18, 139) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main inventory. Row 2, column 8 gives 8 + 18 +
                // 9 = 35.
                addSlot(new Slot(inv, col + row * 9 + 9, 44 + col * 18, 172 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 are the hotbar, in a row below the main inventory.
            addSlot(new Slot(inv, col, 44 + col * 18, 230));
        }
        // Registers the eight values so that the server's copies are sent to the client.
        addDataSlots(data);
    }

    public int progress() { return data.get(0); }
    public int time() { return data.get(1); }
    public int researchProgress() { return data.get(2); }
    public int researchTime() { return data.get(3); }
    /** Index in the sorted blueprint list, or -1. */
    public int selectedIndex() { return data.get(4); }
    /**
     * Only the value 1 reads as true; any other value reads as false.
     */
    public boolean running() { return data.get(5) == 1; }
    public int status() { return data.get(6); }
    public boolean researching() { return data.get(7) == 1; }

    public ItemStack sample() {
        return container.getItem(StarkFabricatorBlockEntity.SAMPLE);
    }

    /** How many matching items lie in the input bank. */
    public int countInInputs(Ingredient ingredient) {
        // Only the input bank is counted; the sample and output slots are ignored.
        int n = 0;
        for (int i = 0; i < StarkFabricatorBlockEntity.INPUTS; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty() && ingredient.test(stack)) n += stack.getCount();
        }
        return n;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client the container is a SimpleContainer, so the call does nothing there; the
        // meaning of each id is decided by clickButton.
        if (player instanceof ServerPlayer sp && container instanceof StarkFabricatorBlockEntity fabricator) {
            fabricator.clickButton(sp, id);
        }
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
        // A stack from a fabricator slot goes to the player's inventory, filled from the end of
        // the range, so the hotbar is tried first.
        if (index < SIZE) {
            if (!moveItemStackTo(stack, SIZE, SIZE + 36, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, StarkFabricatorBlockEntity.INPUTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // If nothing moved, EMPTY is returned so the shift-click does not repeat.
        if (stack.getCount() == moved.getCount()) return ItemStack.EMPTY;
        // Fires the slot's take handling for the amount that stayed in the slot.
        slot.onTake(player, stack);
        return moved;
    }
}
