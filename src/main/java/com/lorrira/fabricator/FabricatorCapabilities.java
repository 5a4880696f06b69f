/*
 * Registers the fabricator block entity's energy storage and item handler as block capabilities
 * during the capability registration event, so neighbouring blocks can reach its battery and its
 * slots.
 */
package com.lorrira.fabricator;

import com.lorrira.registry.ModBlockEntities;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

/** Item + energy capabilities for the (energy-only) fabricator block. */
@EventBusSubscriber(modid = "lorrira")
public final class FabricatorCapabilities {
    @SubscribeEvent
    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ENERGY_FABRICATOR.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.ENERGY_FABRICATOR.get(),
                (machine, side) -> side == null ? new InvWrapper(machine.core())
                        : new SidedInvWrapper(machine.core(), side));
    }

    private FabricatorCapabilities() {
    }
}
