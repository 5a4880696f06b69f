package com.lorrira.fabricator;

import com.lorrira.menu.FabricatorMenu;
import com.lorrira.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Energy-powered fabricator. Runs on stored energy only, no fuel. The recipe
 * logic and inventory live in {@link FabricatorCore}; this block entity adds
 * the energy buffer and the LIT block state.
 *
 * Each tick that runs consumes a fixed chunk of power and one slice of
 * batch progress; idle or power-starved ticks don't consume and don't
 * advance. Progress is reported to the client as permille via the menu's
 * ContainerData.
 */
public class EnergyFabricatorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Fits the ContainerData ints: stored / 1000 tops out at 128 and the permille scale at 1000,
     * e.g. 64,000 stored reads 500 permille and 64 kRF.
     */
    public static final int CAPACITY = 128_000;
    /**
     * Max accepted per receive call. The Battery passes 0 as the extract limit, so nothing can
     * pull energy out through the capability.
     */
    public static final int MAX_RECEIVE = 2048;
    /** Energy drawn per tick of batch work (a recipe does this for its full duration). */
    public static final int USE_PER_TICK = 512;
    /** ticks the LIT visual survives between powered ticks */
    private static final int LIT_HOLD = 10;

    /**
     * Subclassed to reach the protected energy field for saving, loading and all-or-nothing
     * spending.
     */
    private final class Battery extends EnergyStorage {
        Battery() {
            super(CAPACITY, MAX_RECEIVE, 0);
        }

        int stored() {
            return energy;
        }

        void set(int value) {
            // Bounds whatever the saved tag holds, including negatives, to 0..CAPACITY.
            energy = Mth.clamp(value, 0, capacity);
        }

        /** Spend exactly {@code amount} if we have it. */
        boolean tryUse(int amount) {
            // All-or-nothing: a short buffer spends nothing.
            if (energy < amount) {
                return false;
            }
            // No setChanged here; the advance(1f) that follows a successful spend marks the entity
            // dirty.
            energy -= amount;
            return true;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            int accepted = super.receiveEnergy(toReceive, simulate);
            // Only real insertions mark the entity dirty; simulated probes from cables do not.
            if (accepted > 0 && !simulate) {
                setChanged();
            }
            return accepted;
        }
    }

    /**
     * Inventory edits mark this block entity dirty, and menu validity defers to the vanilla
     * block-entity check.
     */
    private final FabricatorCore core = new FabricatorCore(this::setChanged,
            player -> Container.stillValidBlockEntity(this, player));
    private final Battery battery = new Battery();
    private int litTimer;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> core.progressPermille();                                   // DATA_PROGRESS
                // Float division before rounding, e.g. 1,000 / 128,000 gives 7.8, shown as 8.
                case 1 -> Math.round(1000f * battery.stored() / CAPACITY);           // DATA_ENERGY_PERMILLE
                case 2 -> 0;                                                         // DATA_FUEL — always empty
                // Integer division truncates, so 1,999 stored reads as 1.
                case 3 -> battery.stored() / 1000;                                   // DATA_ENERGY_KRF
                // Biased by one so the -1 "any craftable" sentinel goes out as 0. Index 4 and any
                // other index land here.
                default -> core.selected() + 1;                                      // DATA_SELECTED_BIAS
            };
        }

        // No-op: every value is derived on the server.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match the number of indices served by get.
            return 5;
        }
    };

    public EnergyFabricatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_FABRICATOR.get(), pos, state);
    }

    public FabricatorCore core() {
        return core;
    }

    public IEnergyStorage energy() {
        return battery;
    }

    /**
     * Power is spent only once a recipe is found, so an idle machine keeps its buffer. When power
     * runs short, advance is not called and progress is held rather than reset.
     */
    public void serverTick() {
        boolean worked = false;
        if (core.findRecipe() != null) {
            // Power is the only requirement — no fuel layer here. tryUse
            // either spends the full per-tick cost or doesn't run; we never
            // burn power on partial progress.
            if (battery.tryUse(USE_PER_TICK)) {
                core.advance(1f);
                worked = true;
            }
        } else {
            // Lets the core drop progress left over from a recipe that can no longer run.
            core.advance(0f);
        }
        if (worked) {
            litTimer = LIT_HOLD;
            setLit(true);
        } else if (litTimer > 0 && --litTimer == 0) {
            setLit(false);
        }
    }

    private void setLit(boolean lit) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        // Skips states without LIT and avoids a block update when the value is unchanged.
        if (state.hasProperty(EnergyFabricatorBlock.LIT) && state.getValue(EnergyFabricatorBlock.LIT) != lit) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(worldPosition, state.setValue(EnergyFabricatorBlock.LIT, lit), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        core.save(tag, registries);
        // Items, progress and selection are written by the core into the same tag.
        tag.putInt("Energy", battery.stored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        core.load(tag, registries);
        // A missing key reads 0, so the buffer loads empty.
        battery.set(tag.getInt("Energy"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.lorrira.fabricator_energy");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new FabricatorMenu(containerId, inventory, core, data);
    }
}
