/*
 * Stores the vault's stacks for a gamma workbench and saves them with the block. On load it
 * rebuilds them into a fresh list of VAULT_SLOTS entries. When opened as a container it builds a
 * StationMenu for the GAMMA_WORKBENCH station at this block's position.
 */
package com.lorrira.block;

import com.lorrira.menu.Station;
import com.lorrira.menu.StationMenu;
import com.lorrira.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Gamma Workbench's vault: one shielded row of storage, shown under the crafting grid.
 * Radiation leaves what lies here alone.
 */
public class GammaVaultBlockEntity extends BaseContainerBlockEntity {
    /**
     * Sized by the same StationMenu.VAULT_SLOTS constant that getContainerSize reports, so the
     * list and the reported size always agree.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(StationMenu.VAULT_SLOTS, ItemStack.EMPTY);

    public GammaVaultBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GAMMA_VAULT.get(), pos, state);
    }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    /**
     * The base container code replaces the whole list through this setter, so the list must keep
     * VAULT_SLOTS entries.
     */
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override public int getContainerSize() { return StationMenu.VAULT_SLOTS; }
    @Override protected Component getDefaultName() { return Component.translatable("gui.lorrira.gamma_vault"); }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        return new StationMenu(containerId, playerInventory, Station.GAMMA_WORKBENCH, worldPosition);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // saveAllItems writes only the non-empty stacks, each tagged with its slot index.
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list, so slots missing from the tag load empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        // Each saved stack goes back to its recorded slot index; any slot not in the tag stays
        // EMPTY.
        ContainerHelper.loadAllItems(tag, items, registries);
    }
}
