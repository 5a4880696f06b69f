package com.lorrira.compat.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.lorrira.fabricator.FabricatorCore;
import com.lorrira.menu.FabricatorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Create-powered fabricator: same FabricatorCore and menu, driven by rotation. Speed decides the
 * work rate: at BASE_SPEED the rate is 1; faster, up to 4x; slower, proportionally less. Below
 * minimum speed — or when over-stressed — the core doesn't advance.
 */
public class RotaryFabricatorBlockEntity extends KineticBlockEntity implements MenuProvider {
    /** Below this absolute speed the machine does not run at all. */
    public static final float MIN_SPEED = 8f;
    /** Absolute speed at which the machine runs at a rate of exactly 1. */
    public static final float BASE_SPEED = 64f;
    /** Upper bound on the speed multiplier (256 rpm). */
    public static final float MAX_RATE = 4f;

    /**
     * Core changes mark this block entity dirty. Menu validity uses the standard block-entity
     * reach check.
     */
    private final FabricatorCore core = new FabricatorCore(this::setChanged,
            player -> Container.stillValidBlockEntity(this, player));

    private final ContainerData data = new ContainerData() {
        @Override public int get(int i) {
            float rate = rate();
            return switch (i) {
                case 0 -> core.progressPermille();
                // This reports rate as a permille of MAX_RATE. Rate 1 gives 250, rate 4 gives 1000
                // and a stopped machine gives 0.
                case 1 -> Math.round(1000f * rate / MAX_RATE);
                case 2 -> 1;                                    // always 1
                // The absolute value is used because spin direction makes speed negative.
                case 3 -> Math.round(Math.abs(getSpeed()));     // RPM, for the screen readout
                // The selection is sent offset by one, so a selected value of 0 is reported as 1.
                default -> core.selected() + 1;
            };
        }
        @Override public void set(int i, int v) { }              // read-only
        // This must match the highest index in get() plus one. Indexes 0 to 3 are fixed and 4
        // falls to the default.
        @Override public int getCount() { return 5; }
    };

    public RotaryFabricatorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public FabricatorCore core() {
        return core;
    }

    /** Base-speed multiples' worth of work available this tick; 0 when unpowered or over-stressed. */
    private float rate() {
        // Direction of rotation does not matter, only magnitude.
        float speed = Math.abs(getSpeed());
        if (speed < MIN_SPEED || isOverStressed()) {
            return 0f;
        }
        // Speed 32 gives 0.5, 128 gives 2, and 512 is capped at 4. Speed 7 gives 0.
        return Math.min(speed / BASE_SPEED, MAX_RATE);
    }

    @Override
    public void tick() {
        super.tick();
        // Work advances only on the server. The client sees progress through the menu data.
        if (level != null && !level.isClientSide) {
            core.advance(rate());
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Core state is written only to disk, never into client sync packets.
        if (!clientPacket) {
            core.save(tag, registries);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Reading mirrors write(), so sync packets leave the core untouched.
        if (!clientPacket) {
            core.load(tag, registries);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.lorrira.fabricator_rotary");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new FabricatorMenu(containerId, inventory, core, data);
    }
}
