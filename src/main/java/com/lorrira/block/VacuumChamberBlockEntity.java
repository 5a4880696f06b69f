/*
 * Runs a heat-gated conversion. serverTick advances progress only while heat is positive, the
 * input slot holds an item tagged as a log, and the output is empty or a carbon stack below its
 * max size. After COOK_TICKS ticks it consumes one log, adds one carbon and spends one heat unit.
 * light() refills heat and switches the block's LIT state on, and setLit switches it off when heat
 * runs out. The menu reads progress and heat through a two-value ContainerData, and heat and
 * progress are saved alongside the items.
 */
package com.lorrira.block;

import com.lorrira.menu.VacuumChamberMenu;
import com.lorrira.registry.ModBlockEntities;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Vacuum Chamber: while heated, turns logs into carbon, one log per
 * {@link #COOK_TICKS}-tick cycle. Each finished cycle spends one heat unit;
 * lighting the chamber sets the heat to {@link #HEAT_PER_LIGHT}.
 */
public class VacuumChamberBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    /**
     * Slot indices into items; both the list size and getContainerSize are 2 to match.
     */
    public static final int INPUT = 0, OUTPUT = 1;
    /** ticks per conversion cycle */
    public static final int COOK_TICKS = 120;
    /** heat units set when the chamber is lit */
    public static final int HEAT_PER_LIGHT = 64;

    private static final int[] TOP_AND_SIDES = {INPUT};
    private static final int[] BOTTOM = {OUTPUT};

    /**
     * The whole list is replaced in setItems and loadAdditional, so keep no long-lived references
     * to an old list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
    private int heat;     // remaining heat units
    private int progress; // ticks into the current conversion

    /**
     * Index 0 maps to progress and every other index maps to heat, so the menu's index 1 reads and
     * writes heat.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) { return index == 0 ? progress : heat; }
        @Override public void set(int index, int value) { if (index == 0) progress = value; else heat = value; }
        @Override public int getCount() { return 2; }
    };

    public VacuumChamberBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.VACUUM_CHAMBER.get(), pos, blockState);
    }

    public int heat() { return heat; }

    /** full heat, lit model */
    public void light() {
        // Assigns rather than adds, so relighting a chamber with 10 heat left gives 64, not 74.
        heat = HEAT_PER_LIGHT;
        setLit(true);
        setChanged();
    }

    public static boolean isLog(ItemStack stack) { return stack.is(ItemTags.LOGS); }

    public void serverTick() {
        // Unheated chambers drop partial progress, and setChanged runs only when progress actually
        // changes rather than every tick.
        if (heat <= 0) { if (progress != 0) { progress = 0; setChanged(); } return; }
        ItemStack in = items.get(INPUT);
        ItemStack out = items.get(OUTPUT);
        // For example, 63 carbon with a max of 64 leaves room, while a full stack or any other
        // item in the output blocks the cycle.
        boolean room = out.isEmpty() || (out.is(ModItems.CARBON.get()) && out.getCount() < out.getMaxStackSize());
        // Removing the log or filling the output loses the partial cycle but keeps the heat.
        if (!isLog(in) || !room) { // idle, heat kept — accepting a log resumes the burn
            if (progress != 0) { progress = 0; setChanged(); }
            return;
        }
        progress++;
        // One lighting converts at most 64 logs, which takes 64 × 120 = 7680 active ticks.
        if (progress >= COOK_TICKS) {
            progress = 0;
            in.shrink(1);
            // An empty output is ItemStack.EMPTY, which cannot be grown, so a fresh one-item stack
            // is placed instead.
            if (out.isEmpty()) items.set(OUTPUT, new ItemStack(ModItems.CARBON.get()));
            else out.grow(1);
            heat--;
            // The lit state turns off only when the last heat unit is spent.
            if (heat <= 0) setLit(false);
        }
        setChanged();
    }

    private void setLit(boolean lit) {
        // Before the entity has a level, nothing is written, although light() still sets heat.
        if (level == null) return;
        BlockState state = getBlockState();
        // The block is rewritten only if it has LIT and the value differs; UPDATE_ALL notifies
        // neighbours and clients.
        if (state.hasProperty(VacuumChamberBlock.LIT) && state.getValue(VacuumChamberBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(VacuumChamberBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override public int getContainerSize() { return 2; }
    @Override protected Component getDefaultName() { return Component.translatable("container.lorrira.vacuum_chamber"); }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        // The menu gets the live data object, so it sees progress and heat as they change.
        return new VacuumChamberMenu(containerId, playerInventory, this, data);
    }

    // --- automation: carbon out the bottom, logs only in the sides/top ---

    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot == INPUT && isLog(stack); }

    /**
     * The bottom face exposes only the output slot, and every other face exposes only the input
     * slot.
     */
    @Override
    public int[] getSlotsForFace(Direction side) { return side == Direction.DOWN ? BOTTOM : TOP_AND_SIDES; }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // The side is ignored; the same rule as canPlaceItem admits only logs, and only into slot
        // 0.
        return canPlaceItem(slot, stack);
    }

    /**
     * Only the bottom face lists OUTPUT, so extraction happens only from below.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == OUTPUT; }

    // --- persistence ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Heat", heat);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list is created first, so slots missing from the tag load as empty instead of
        // keeping old contents.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // getInt yields 0 for absent keys, so a tag without them loads unheated with no progress.
        heat = tag.getInt("Heat");
        progress = tag.getInt("Progress");
    }
}
