/*
 * Maps each crafting station to its recipe type, recipe serializer and block, and derives the
 * station's title from that block's name. StationRecipe reports its type and serializer by calling
 * type() and serializer() on its own station, so these switches decide which bench a recipe
 * belongs to.
 */
package com.lorrira.menu;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModRecipes;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

/**
 * The crafting stations, each with its own recipe type, serializer and block.
 */
public enum Station {

    STARK_TABLE,
    HERO_MAKER,
    VILLAIN_MAKER,
    MUTANT_TABLE,
    GAMMA_WORKBENCH,
    AMMO_FABRICATOR;

    /** Only the gamma workbench has a vault. */
    public boolean hasVault() {
        return this == GAMMA_WORKBENCH;
    }

    /**
     * Each call fetches the registered object through get() when it is called; nothing is cached
     * on the enum.
     */
    public RecipeType<StationRecipe> type() {
        // A switch expression over an enum with no default must cover every constant, so adding a
        // station will not compile until it has a case here, in serializer() and in block().
        return switch (this) {
            case STARK_TABLE -> ModRecipes.SUIT_ASSEMBLY.get();
            case HERO_MAKER -> ModRecipes.HERO_MAKING.get();
            case VILLAIN_MAKER -> ModRecipes.VILLAIN_MAKING.get();
            case MUTANT_TABLE -> ModRecipes.MUTANT_MAKING.get();
            case GAMMA_WORKBENCH -> ModRecipes.GAMMA_CRAFTING.get();
            case AMMO_FABRICATOR -> ModRecipes.AMMO_FABRICATION.get();
        };
    }

    public RecipeSerializer<StationRecipe> serializer() {
        return switch (this) {
            case STARK_TABLE -> ModRecipes.SUIT_ASSEMBLY_SERIALIZER.get();
            case HERO_MAKER -> ModRecipes.HERO_MAKING_SERIALIZER.get();
            case VILLAIN_MAKER -> ModRecipes.VILLAIN_MAKING_SERIALIZER.get();
            case MUTANT_TABLE -> ModRecipes.MUTANT_MAKING_SERIALIZER.get();
            case GAMMA_WORKBENCH -> ModRecipes.GAMMA_CRAFTING_SERIALIZER.get();
            case AMMO_FABRICATOR -> ModRecipes.AMMO_FABRICATION_SERIALIZER.get();
        };
    }

    /** Also the source of the station's title. */
    public Block block() {
        return switch (this) {
            case STARK_TABLE -> ModBlocks.IRON_MAN_SMITH_TABLE.get();
            case HERO_MAKER -> ModBlocks.HERO_MAKER.get();
            case VILLAIN_MAKER -> ModBlocks.VILLAIN_MAKER.get();
            case MUTANT_TABLE -> ModBlocks.MUTANT_TABLE.get();
            case GAMMA_WORKBENCH -> ModBlocks.GAMMA_WORKBENCH.get();
            case AMMO_FABRICATOR -> ModBlocks.AMMO_FABRICATOR.get();
        };
    }

    /**
     * Renaming or relocalizing the block also changes the title shown for the station.
     */
    public Component title() {
        return block().getName();
    }
}
