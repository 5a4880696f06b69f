/*
 * Holds one Battle Van block's link to its van, an anchor position and a facing, plus a
 * chest-style inventory saved with the block. VanBlock reads anchor() and facing() when a part is
 * removed to tear the whole van down; until setVan runs, the anchor stays BlockPos.ZERO and facing
 * 0.
 */
package com.lorrira.punisher;

import com.lorrira.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One block of the Battle Van. Every part remembers the van's anchor and facing, so breaking any
 * part can take the whole van down; a LOCKER part also holds {@link BattleVan#LOCKER_SLOTS} items.
 */
public class VanBlockEntity extends BaseContainerBlockEntity {
    /**
     * Every part carries the full list, though VanBlock only opens LOCKER parts as menus.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(BattleVan.LOCKER_SLOTS, ItemStack.EMPTY);
    private BlockPos anchor = BlockPos.ZERO;
    /** The van's front as a 2D data value. */
    private int facing;

    public VanBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BATTLE_VAN.get(), pos, state);
    }

    /**
     * immutable() keeps a caller's mutable cursor from moving the anchor later; setChanged marks
     * the block for saving.
     */
    public void setVan(BlockPos anchor, int facing) {
        this.anchor = anchor.immutable();
        this.facing = facing;
        setChanged();
    }

    public BlockPos anchor() {
        return anchor;
    }

    public int facing() {
        return facing;
    }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override public int getContainerSize() { return BattleVan.LOCKER_SLOTS; }
    @Override protected Component getDefaultName() { return Component.translatable("container.lorrira.battle_van"); }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        // threeRows needs at least 27 slots and throws if getContainerSize is smaller.
        return ChestMenu.threeRows(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        // asLong packs x, y and z into one long; BlockPos.of in loadAdditional unpacks it.
        tag.putLong("Anchor", anchor.asLong());
        tag.putInt("Facing", facing);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh empty list first, because loadAllItems only fills slots the tag lists, so old
        // items would otherwise survive.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        anchor = BlockPos.of(tag.getLong("Anchor"));
        facing = tag.getInt("Facing");
    }
}
