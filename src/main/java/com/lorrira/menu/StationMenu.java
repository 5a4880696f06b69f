package com.lorrira.menu;

import com.lorrira.block.GammaVaultBlockEntity;
import com.lorrira.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A station bench: a 3x3 grid crafting the shaped recipes of the bench's {@link Station}, plus a
 * row of vault slots on stations that have one. The vault is the bench's block entity, so what
 * lies there stays when the menu closes; the grid goes back to the player.
 */
public class StationMenu extends AbstractContainerMenu {

    /** Menu slot 0 is the result and 1-9 the grid; the vault row and the player inventory follow. */
    public static final int RESULT = 0;
    public static final int GRID = 9;
    public static final int VAULT_SLOTS = 9;

    private final Station station;
    private final BlockPos pos;
    private final Player player;
    private final SimpleContainer grid = new SimpleContainer(GRID);
    private final ResultContainer resultSlots = new ResultContainer();
    @Nullable private final Container vault;
    private final int invStart;

    public StationMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Same order as StationBlock writes them: station, then pos.
        this(containerId, inv, buf.readEnum(Station.class), buf.readBlockPos());
    }

    public StationMenu(int containerId, Inventory inv, Station station, BlockPos pos) {
        super(ModMenus.STATION.get(), containerId);
        this.station = station;
        this.pos = pos;
        this.player = inv.player;
        // The vault is the block entity where there is one; a client without it gets a plain
        // container that the slot sync fills.
        this.vault = !station.hasVault() ? null
                : player.level().getBlockEntity(pos) instanceof GammaVaultBlockEntity be ? be
                : new SimpleContainer(VAULT_SLOTS);

        // Any change to the grid rebuilds the result.
        this.grid.addListener(this::slotsChanged);

        addSlot(new ResultSlot(124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(grid, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        // The vault row sits under its label; the taller vault screen moves the inventory 30 px
        // down.
        int top = 84;
        if (vault != null) {
            for (int col = 0; col < VAULT_SLOTS; col++) {
                addSlot(new Slot(vault, col, 8 + col * 18, 84));
            }
            top = 114;
        }
        this.invStart = slots.size();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, top + 58));
        }
    }

    public Station station() {
        return station;
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == this.grid) {
            updateResult();
        }
    }

    private void updateResult() {
        Level level = this.player.level();
        // The result is computed on the server only and reaches the client through
        // broadcastChanges().
        if (level.isClientSide) return;

        List<ItemStack> items = new ArrayList<>(GRID);
        for (int i = 0; i < GRID; i++) items.add(this.grid.getItem(i));
        CraftingInput input = CraftingInput.of(3, 3, items);
        ItemStack out = level.getRecipeManager()
                .getRecipeFor(station.type(), input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
        this.resultSlots.setItem(0, out);
        this.broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            // The grid goes back to the player; the vault keeps its items.
            this.clearContainer(player, this.grid);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared.
        return player.level().getBlockState(this.pos).is(station.block())
                && player.distanceToSqr(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        int invEnd = invStart + 36;

        if (index == RESULT) {
            // The result goes into the inventory from the end backwards, so the hotbar fills first.
            if (!this.moveItemStackTo(stack, invStart, invEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, moved);
        } else if (index < invStart) {
            if (!this.moveItemStackTo(stack, invStart, invEnd, false)) return ItemStack.EMPTY;
        } else if (vault != null && this.moveItemStackTo(stack, GRID + 1, invStart, false)) {
            // into the vault
        } else if (index < invStart + 27) {
            if (!this.moveItemStackTo(stack, invStart + 27, invEnd, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, invStart, invStart + 27, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == moved.getCount()) return ItemStack.EMPTY;
        // For the result slot, this uses up the grid.
        slot.onTake(player, stack);
        return moved;
    }

    /** Result slot: taking the result uses up one item from every grid slot. */
    private class ResultSlot extends Slot {
        ResultSlot(int x, int y) {
            super(StationMenu.this.resultSlots, 0, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player taker, ItemStack stack) {
            // Each removal fires the grid listener, which rebuilds the result from what remains.
            for (int i = 0; i < GRID; i++) {
                StationMenu.this.grid.removeItem(i, 1);
            }
            super.onTake(taker, stack);
        }
    }
}
