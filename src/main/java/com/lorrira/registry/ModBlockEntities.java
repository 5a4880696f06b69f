/*
 * Registers block entity types for the "lorrira" namespace. Each type binds a block entity
 * constructor to the single block that may host it, taken from ModBlocks. Every registration
 * supplier calls ModBlocks.<block>.get(), which only works after the block registry has fired;
 * NeoForge registers blocks before block entity types, and this ordering is what those calls
 * depend on. The string ids, not the field names, are what worlds save, so renaming an id leaves
 * existing block entities unmatched on load.
 */
package com.lorrira.registry;

import com.lorrira.block.GammaVaultBlockEntity;
import com.lorrira.block.PymWorkbenchBlockEntity;
import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.block.SuitDisplayBlockEntity;
import com.lorrira.block.VacuumChamberBlockEntity;
import com.lorrira.fabricator.EnergyFabricatorBlockEntity;
import com.lorrira.gun.C4BlockEntity;
import com.lorrira.gun.ClaymoreBlockEntity;
import com.lorrira.punisher.VanBlockEntity;
import com.lorrira.stark.StarkFabricatorBlockEntity;
import com.lorrira.strange.altar.SanctumAltarBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holders only; callers use each DeferredHolder's get() after registration to reach the
 * type.
 */
public final class ModBlockEntities {
    /**
     * Private constructor, because the class is never instantiated.
     */
    private ModBlockEntities() {}

    /**
     * Entries only exist once BLOCK_ENTITIES is registered on the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "lorrira");

    /**
     * Builder.of lists the valid blocks, here one. A block entity of this type is only accepted at
     * that block. build(null) registers no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SuitAssemblerBlockEntity>> SUIT_ASSEMBLER =
            BLOCK_ENTITIES.register("suit_assembler", () ->
                    BlockEntityType.Builder.of(SuitAssemblerBlockEntity::new, ModBlocks.IRON_MAN_SUIT_ASSEMBLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StarkFabricatorBlockEntity>> STARK_AI_FABRICATOR =
            BLOCK_ENTITIES.register("stark_ai_fabricator", () ->
                    BlockEntityType.Builder.of(StarkFabricatorBlockEntity::new, ModBlocks.STARK_AI_FABRICATOR.get()).build(null));

    /**
     * Hosted by the BATTLE_VAN_PART block, so each placed part of that block can carry a
     * VanBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VanBlockEntity>> BATTLE_VAN =
            BLOCK_ENTITIES.register("battle_van", () ->
                    BlockEntityType.Builder.of(VanBlockEntity::new, ModBlocks.BATTLE_VAN_PART.get()).build(null));

    /**
     * Same pattern as above: one constructor, one valid block, no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<C4BlockEntity>> C4 =
            BLOCK_ENTITIES.register("c4", () ->
                    BlockEntityType.Builder.of(C4BlockEntity::new, ModBlocks.C4.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ClaymoreBlockEntity>> CLAYMORE =
            BLOCK_ENTITIES.register("claymore", () ->
                    BlockEntityType.Builder.of(ClaymoreBlockEntity::new, ModBlocks.CLAYMORE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SuitDisplayBlockEntity>> SUIT_DISPLAY =
            BLOCK_ENTITIES.register("suit_display", () ->
                    BlockEntityType.Builder.of(SuitDisplayBlockEntity::new, ModBlocks.SUIT_DISPLAY.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VacuumChamberBlockEntity>> VACUUM_CHAMBER =
            BLOCK_ENTITIES.register("vacuum_chamber", () ->
                    BlockEntityType.Builder.of(VacuumChamberBlockEntity::new, ModBlocks.VACUUM_CHAMBER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PymWorkbenchBlockEntity>> PYM_WORKBENCH =
            BLOCK_ENTITIES.register("pym_workbench", () ->
                    BlockEntityType.Builder.of(PymWorkbenchBlockEntity::new, ModBlocks.PYM_WORKBENCH.get()).build(null));

    /**
     * The field and id say vault, but the valid host block is GAMMA_WORKBENCH. Changing either
     * side means keeping the block and the block entity type in step.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GammaVaultBlockEntity>> GAMMA_VAULT =
            BLOCK_ENTITIES.register("gamma_vault", () ->
                    BlockEntityType.Builder.of(GammaVaultBlockEntity::new, ModBlocks.GAMMA_WORKBENCH.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SanctumAltarBlockEntity>> SANCTUM_ALTAR =
            BLOCK_ENTITIES.register("sanctum_altar", () ->
                    BlockEntityType.Builder.of(SanctumAltarBlockEntity::new, ModBlocks.SANCTUM_ALTAR.get()).build(null));

    /**
     * The saved id is "material_fabricator_energy", which differs from the field name. Code refers
     * to ENERGY_FABRICATOR, while worlds store the id string.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyFabricatorBlockEntity>> ENERGY_FABRICATOR =
            BLOCK_ENTITIES.register("material_fabricator_energy", () ->
                    BlockEntityType.Builder.of(EnergyFabricatorBlockEntity::new, ModBlocks.ENERGY_FABRICATOR.get()).build(null));
}
