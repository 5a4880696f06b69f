/*
 * Holds the fabricator's four input slots and one output slot, chooses which recipe can run, and
 * turns per-tick work into finished crafts. The host calls advance each tick with the amount of
 * work done. That call re-runs findRecipe, records the recipe being worked on in current, and when
 * the work is complete removes the inputs and fills the output. Every state change is reported
 * through the changed callback, and player access checks go through the valid predicate; the host
 * supplies both. Items, progress and the selected index are persisted, while current is rebuilt by
 * the next advance.
 */
package com.lorrira.fabricator;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Shared machine logic for the energy-only fabricator: 4 input slots + 1 output slot, recipe
 * resolution against {@link FabricatorRecipes}, and a batch-progress counter that
 * advances per-tick only when its host (the block entity) lets it. Power and
 * fuel requirements live on the host, not here.
 */
public final class FabricatorCore implements WorldlyContainer {
    public static final int INPUTS = 4;
    /**
     * The output shares the value 4 with INPUTS because it is the slot right after inputs 0 to 3.
     */
    public static final int OUTPUT = 4;
    public static final int SIZE = 5;

    private static final int[] INPUT_SLOTS = {0, 1, 2, 3};
    private static final int[] OUTPUT_SLOTS = {4};

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    private final Runnable changed;
    private final Predicate<Player> valid;

    /**
     * Work accumulated toward current's ticks; it is a float, so advance accepts fractional
     * amounts.
     */
    private float progress;
    /** Player-chosen recipe by index in {@code FabricatorRecipes.all()}, or -1 for "any craftable". */
    private int selected = -1;

    /**
     * The recipe that progress belongs to; null when idle, after a finished batch, after cycling
     * and after load.
     */
    @Nullable private FabricatorRecipes.Recipe current;

    public FabricatorCore(Runnable changed, Predicate<Player> valid) {
        this.changed = changed;
        this.valid = valid;
    }

    @Nullable
    public FabricatorRecipes.Recipe findRecipe() {
        List<FabricatorRecipes.Recipe> all = FabricatorRecipes.all();
        // An in-range selection limits the search to that one recipe. A value of -1, or an index
        // beyond the list, falls through to the first recipe in list order that has both its
        // inputs and room for its output.
        if (selected >= 0 && selected < all.size()) {
            FabricatorRecipes.Recipe pick = all.get(selected);
            return hasInputs(pick) && hasRoom(pick) ? pick : null;
        }
        for (FabricatorRecipes.Recipe recipe : all) {
            if (hasInputs(recipe) && hasRoom(recipe)) {
                return recipe;
            }
        }
        return null;
    }

    private boolean hasInputs(FabricatorRecipes.Recipe recipe) {
        for (FabricatorRecipes.Input input : recipe.inputs()) {
            // Matching stacks are summed over all four input slots, so 2 iron ingots in slot 0 and
            // 1 in slot 2 satisfy a 3-ingot input.
            int have = 0;
            for (int i = 0; i < INPUTS; i++) {
                if (input.matches(items.get(i))) {
                    have += items.get(i).getCount();
                }
            }
            if (have < input.count()) {
                return false;
            }
        }
        return true;
    }

    private boolean hasRoom(FabricatorRecipes.Recipe recipe) {
        ItemStack out = items.get(OUTPUT);
        // && binds tighter than ||, so the output fits when it is empty, or when it already holds
        // the same item and has room. For example, 63 plates plus 1 gives 64, which passes only if
        // the stack limit is at least 64.
        return out.isEmpty() || out.is(recipe.output())
                && out.getCount() + recipe.outputCount() <= out.getMaxStackSize();
    }

    /**
     * Adds {@code amount} to the batch progress and completes the batch once it
     * reaches the recipe's duration. Returns false when no recipe can run.
     */
    public boolean advance(float amount) {
        FabricatorRecipes.Recipe recipe = findRecipe();
        if (recipe == null) {
            // A change is signalled only when there was something to clear, so idle ticks do not
            // mark the host changed every tick.
            if (progress != 0f || current != null) {
                progress = 0f;
                current = null;
                changed.run();
            }
            return false;
        }
        // Switching to a different recipe from the one being worked on discards the progress. A
        // null current, as after load, keeps the saved progress and credits it to whichever recipe
        // is found.
        if (current != null && recipe != current) {
            progress = 0f;
        }
        current = recipe;
        progress += amount;
        // With advance(1f) on each tick, a 60-tick recipe completes on the 60th call.
        if (progress >= recipe.ticks()) {
            progress = 0f;
            for (FabricatorRecipes.Input input : recipe.inputs()) {
                int left = input.count();
                // Each input is taken from slots in order 0 to 3 until its count is met. With 2
                // ingots in slot 0 and 5 in slot 1, a 3-ingot input takes 2 from slot 0, then 1
                // from slot 1. hasInputs has already checked that the total is enough.
                for (int i = 0; i < INPUTS && left > 0; i++) {
                    ItemStack stack = items.get(i);
                    if (input.matches(stack)) {
                        int take = Math.min(left, stack.getCount());
                        stack.shrink(take);
                        left -= take;
                    }
                }
            }
            ItemStack out = items.get(OUTPUT);
            // hasRoom has ensured the slot is either empty or holds the same item with space; an
            // empty slot gets a fresh stack from result().
            if (out.isEmpty()) {
                items.set(OUTPUT, recipe.result());
            } else {
                out.grow(recipe.outputCount());
            }
            current = null;
            changed.run();
        } else if (amount > 0f) {
            changed.run();
        }
        return true;
    }

    public int selected() {
        return selected;
    }

    /**
     * Cycle through {@code FabricatorRecipes.all()} plus the -1 ("any craftable")
     * sentinel, wrapping both ways.
     */
    public void cycleSelected(int step) {
        int count = FabricatorRecipes.all().size();
        // Shifting by one maps -1 to 0, so the sentinel becomes one extra position in a ring of
        // count + 1. With 17 recipes, stepping -1 from -1 gives floorMod(-1, 18) - 1 = 16, and
        // stepping +1 from 16 gives floorMod(18, 18) - 1 = -1.
        selected = Math.floorMod(selected + 1 + step, count + 1) - 1;
        // Changing the selection drops any partial batch.
        progress = 0f;
        current = null;
        changed.run();
    }

    /** Batch progress 0..1000 (permille). For the GUI bar. */
    public int progressPermille() {
        FabricatorRecipes.Recipe r = current;
        // Example: progress 30 on a 60-tick recipe gives 500. The result is capped at 1000 and is
        // 0 while current is null.
        return r == null ? 0 : Math.min(1000, Math.round(1000f * progress / r.ticks()));
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putFloat("Progress", progress);
        tag.putInt("Selected", selected);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Slots are emptied first because loadAllItems fills only the slots present in the tag,
        // and saveAllItems does not write empty slots, so a stale stack would otherwise survive.
        for (int i = 0; i < SIZE; i++) {
            items.set(i, ItemStack.EMPTY);
        }
        ContainerHelper.loadAllItems(tag, items, registries);
        progress = tag.getFloat("Progress");
        // A missing key defaults to -1 (any craftable) rather than 0, which would select the first
        // recipe.
        selected = tag.contains("Selected") ? tag.getInt("Selected") : -1;
        current = null;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        // Only a removal that took something reports a change.
        if (!result.isEmpty()) {
            setChanged();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The list holds this same stack object, so clamping after set still caps the slot's
        // contents at the container limit.
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        setChanged();
    }

    @Override
    public void setChanged() {
        changed.run();
    }

    @Override
    public boolean stillValid(Player player) {
        return valid.test(player);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only input slots 0 to 3 accept items, and only items that some recipe consumes; the
        // output slot never passes this check.
        return slot < INPUTS && FabricatorRecipes.isInput(stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The bottom face exposes only the output slot; every other face exposes only the inputs.
        return side == Direction.DOWN ? OUTPUT_SLOTS : INPUT_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Insertion through a face ignores the side and applies the same rule as canPlaceItem.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Extraction through a face is allowed only from the output slot, whatever the side or
        // item.
        return slot == OUTPUT;
    }
}
