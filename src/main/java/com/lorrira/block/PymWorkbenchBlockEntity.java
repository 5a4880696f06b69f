/*
 * Runs the Pym fusion steps as a four-slot machine powered by whatever reactor sits in the REACTOR
 * slot. On each serverTick it reads the reactor's speed from PymRecipes.speedOf, looks up a step
 * for slots A and B, and adds the speed to progress. Once progress reaches ticks × 10, it consumes
 * the inputs and fills OUTPUT. The ContainerData object exposes progress, total and speed to the
 * menu, and the block's LIT property follows whether a step is running.
 */
package com.lorrira.block;

import com.lorrira.menu.PymWorkbenchMenu;
import com.lorrira.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Workbench Pym: slot A, B, Arc Reactor e output. Esegue i passi di {@link PymRecipes}; un Arc
 * Reactor migliore lavora più in fretta. L'energia viene dall'Arc Reactor, non da FE. Quando un
 * passo si completa consuma gli input e produce il risultato.
 */
public class PymWorkbenchBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    /**
     * These are slot indices into items, and the face arrays and canPlaceItem depend on these
     * values.
     */
    public static final int A = 0, B = 1, REACTOR = 2, OUTPUT = 3;

    /**
     * Slot sets per face for automation: the top feeds A, the horizontal sides feed B and the
     * reactor, and the bottom extracts the output.
     */
    private static final int[] TOP = {A};
    private static final int[] SIDES = {B, REACTOR};
    private static final int[] BOTTOM = {OUTPUT};

    private NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
    /** vtick accumulati nello step corrente; {@link #total} vale ticks × 10. */
    private int progress;
    private int total;
    /**
     * Holds the reactor speed from the last tick. Neither total nor speed is saved; both are
     * recomputed by the next serverTick.
     */
    private int speed;

    /**
     * Index 0 is progress, 1 is total and any other index is speed, which is why getCount reports
     * 3.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case 0 -> progress;
                case 1 -> total;
                default -> speed;
            };
        }

        @Override
        public void set(int i, int v) {
            switch (i) {
                case 0 -> progress = v;
                case 1 -> total = v;
                default -> speed = v;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public PymWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PYM_WORKBENCH.get(), pos, state);
    }

    public void serverTick() {
        speed = PymRecipes.speedOf(items.get(REACTOR));
        // Without a valid reactor no step is looked up at all, so the machine idles and resets.
        PymRecipes.Step step = speed > 0 ? PymRecipes.find(items.get(A), items.get(B)) : null;

        ItemStack out = items.get(OUTPUT);
        // The output must take the whole outCount at once. For example, with 63 of a 64-stack item
        // in OUTPUT and a step yielding 2, 65 exceeds 64 and the machine stops.
        boolean canFit = step != null
                && (out.isEmpty() || (out.is(step.out()) && out.getCount() + step.outCount() <= out.getMaxStackSize()));

        if (step != null && canFit) {
            // Progress is counted in work units. Step 1 has 160 ticks, so total is 1600: a
            // prototype reactor (speed 10) finishes it in 160 server ticks and an advanced one
            // (speed 20) in 80.
            total = step.ticks() * 10;
            progress += speed;
            setLit(true);
            if (progress >= total) {
                // Any progress beyond total is dropped rather than carried into the next run.
                progress = 0;
                items.get(A).shrink(1);
                if (step.b() != null) items.get(B).shrink(1);
                // out is the live stack from the list, so growing it changes the slot directly. An
                // empty slot needs a new stack set instead.
                if (out.isEmpty()) items.set(OUTPUT, new ItemStack(step.out(), step.outCount()));
                else out.grow(step.outCount());
            }
            setChanged();
        } else {
            // Marks the entity changed only when there was something to reset, so an idle machine
            // does not mark itself dirty every tick.
            if (progress != 0 || total != 0) {
                progress = 0;
                total = 0;
                setChanged();
            }
            setLit(false);
        }
    }

    private void setLit(boolean lit) {
        // A block entity not yet in a level has no block to update.
        if (level == null) return;
        BlockState cur = getBlockState();
        // Writing only on a real change avoids a block update every tick. Flag 3 notifies
        // neighbours and sends the change to clients.
        if (cur.hasProperty(PymWorkbenchBlock.LIT) && cur.getValue(PymWorkbenchBlock.LIT) != lit) {
            level.setBlock(worldPosition, cur.setValue(PymWorkbenchBlock.LIT, lit), 3);
        }
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return 4;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.lorrira.pym_workbench");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inv) {
        return new PymWorkbenchMenu(id, inv, this, data);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            // A and B both accept an input of any step. An item placed in the wrong role's slot is
            // simply never matched by find.
            case A, B -> PymRecipes.isInput(stack);
            case REACTOR -> PymRecipes.speedOf(stack) > 0;
            default -> false; // OUTPUT non si alimenta
        };
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? BOTTOM : side == Direction.UP ? TOP : SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) {
        // Automation uses the same filter as manual placement, so hoppers cannot fill OUTPUT.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
        // Automation can pull only the output; inputs and the reactor stay in place.
        return slot == OUTPUT;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list before loading makes slots missing from the tag come out empty instead of
        // keeping old stacks.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // Only progress is restored; total and speed are filled in on the next tick.
        progress = tag.getInt("Progress");
    }
}
