/*
 * Registers the rotary material fabricator's block, item and block entity under the "lorrira"
 * namespace, and hooks the setup, capability and creative-tab listeners onto the mod bus. init
 * must receive the mod bus so the deferred registers attach before registry events fire. Common
 * setup registers the stress impact with Create. The capability exposes the machine's core as an
 * item handler. The client renderer is wired only on the client distribution.
 */
package com.lorrira.compat.create;

import com.simibubi.create.api.stress.BlockStressValues;
import com.lorrira.registry.ModCreativeTabs;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Create compatibility: registers the rotary material fabricator, driven by rotational force,
 * together with its stress impact, item capability, creative-tab entry and client renderer.
 */
public final class CreateCompat {
    /** Stress impact registered for the rotary fabricator. */
    public static final double STRESS_IMPACT = 8;

    /**
     * The block, item and block entity share the "lorrira" namespace and the same path.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("lorrira");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lorrira");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister
            .create(Registries.BLOCK_ENTITY_TYPE, "lorrira");

    /**
     * Copies the iron block's properties, then overrides hardness to 4 and blast resistance to 6.
     */
    public static final DeferredBlock<RotaryFabricatorBlock> ROTARY_BLOCK =
            BLOCKS.register("material_fabricator_rotary", () -> new RotaryFabricatorBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(4f, 6f)));
    /**
     * The supplier calls ROTARY_BLOCK.get() only when the item registers, which happens after the
     * block exists.
     */
    public static final DeferredItem<Item> ROTARY_ITEM = ITEMS.register("material_fabricator_rotary",
            () -> new BlockItem(ROTARY_BLOCK.get(), new Item.Properties()));
    /**
     * The factory refers back to ROTARY_BLOCK_ENTITY; this works because the lambda runs only when
     * a block entity is created, after registration. Passing null to build means no data-fixer
     * type is supplied.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RotaryFabricatorBlockEntity>> ROTARY_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("material_fabricator_rotary",
                    () -> BlockEntityType.Builder
                            .of((pos, state) -> new RotaryFabricatorBlockEntity(CreateCompat.ROTARY_BLOCK_ENTITY.get(), pos, state),
                                    ROTARY_BLOCK.get())
                            .build(null));

    public static void init(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(CreateCompat::commonSetup);
        modBus.addListener(CreateCompat::registerCapabilities);
        modBus.addListener(CreateCompat::addToCreativeTab);
        // The client class is referenced only on the client, so its renderer classes are never
        // loaded on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            CreateCompatClient.init(modBus);
        }
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the registration to the main thread, because common setup runs in
        // parallel with other mods.
        event.enqueueWork(() -> BlockStressValues.IMPACTS.register(ROTARY_BLOCK.get(), () -> STRESS_IMPACT));
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // With no side, the whole core is wrapped as one inventory. With a side, SidedInvWrapper
        // limits access to the slots the core reports for that face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ROTARY_BLOCK_ENTITY.get(),
                (machine, side) -> side == null ? new InvWrapper(machine.core())
                        : new SidedInvWrapper(machine.core(), side));
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Added only to the MACHINES tab; every other tab is skipped.
        if (event.getTab() == ModCreativeTabs.MACHINES.get()) {
            event.accept(ROTARY_ITEM.get());
        }
    }

    private CreateCompat() {
    }
}
