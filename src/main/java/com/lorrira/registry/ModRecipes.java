/*
 * Declares recipe types and serializers in two lorrira deferred registers, pairing each type with
 * a serializer registered under the same name. Six station recipe types come from type() and share
 * the StationRecipe class. Each of their serializers is a separate StationRecipe.Serializer
 * instance bound to a Station constant, so one class parses recipes for six stations. Weapon
 * assembly and AI fabrication use their own recipe and serializer classes and register their types
 * inline.
 */
package com.lorrira.registry;

import com.lorrira.menu.Station;
import com.lorrira.menu.StationRecipe;
import com.lorrira.stark.AiFabricationRecipe;
import com.lorrira.weapon.WeaponRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom recipe types and serializers for the stations, weapon assembly and AI fabrication. */
public final class ModRecipes {

    /**
     * Both registers must stay above the holders, because static initializers run in order and
     * type() reads TYPES.
     */
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "lorrira");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "lorrira");

    public static final DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> SUIT_ASSEMBLY =
            type("suit_assembly");

    /**
     * A type and its serializer need not sit together in this class; they are paired only by the
     * shared name string, e.g. "hero_making" here and below.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> HERO_MAKING = type("hero_making");
    public static final DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> VILLAIN_MAKING = type("villain_making");
    /** Recipes of the Mutant Table. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> MUTANT_MAKING = type("mutant_making");
    public static final DeferredHolder<RecipeSerializer<?>, StationRecipe.Serializer> MUTANT_MAKING_SERIALIZER =
            SERIALIZERS.register("mutant_making", () -> new StationRecipe.Serializer(Station.MUTANT_TABLE));
    /** Recipes of the Gamma Workbench. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> GAMMA_CRAFTING = type("gamma_crafting");
    public static final DeferredHolder<RecipeSerializer<?>, StationRecipe.Serializer> GAMMA_CRAFTING_SERIALIZER =
            SERIALIZERS.register("gamma_crafting", () -> new StationRecipe.Serializer(Station.GAMMA_WORKBENCH));
    /**
     * This serializer is bound to Station.STARK_TABLE, so its station name does not echo its
     * recipe name the way the other five do.
     */
    public static final DeferredHolder<RecipeSerializer<?>, StationRecipe.Serializer> SUIT_ASSEMBLY_SERIALIZER =
            SERIALIZERS.register("suit_assembly", () -> new StationRecipe.Serializer(Station.STARK_TABLE));

    /** Recipes of the Hero Maker. */
    public static final DeferredHolder<RecipeSerializer<?>, StationRecipe.Serializer> HERO_MAKING_SERIALIZER =
            SERIALIZERS.register("hero_making", () -> new StationRecipe.Serializer(Station.HERO_MAKER));
    public static final DeferredHolder<RecipeSerializer<?>, StationRecipe.Serializer> VILLAIN_MAKING_SERIALIZER =
            SERIALIZERS.register("villain_making", () -> new StationRecipe.Serializer(Station.VILLAIN_MAKER));

    /** Recipes of the ammo fabricator. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> AMMO_FABRICATION =
            type("ammo_fabrication");
    public static final DeferredHolder<RecipeSerializer<?>, StationRecipe.Serializer> AMMO_FABRICATION_SERIALIZER =
            SERIALIZERS.register("ammo_fabrication", () -> new StationRecipe.Serializer(Station.AMMO_FABRICATOR));

    /**
     * Built inline rather than through type(), because type() returns a holder typed to
     * StationRecipe; the id is built the same way.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<WeaponRecipe>> WEAPON_ASSEMBLY =
            TYPES.register("weapon_assembly",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("lorrira", "weapon_assembly")));
    /**
     * A constructor reference works as the supplier because this serializer takes no Station
     * argument.
     */
    public static final DeferredHolder<RecipeSerializer<?>, WeaponRecipe.Serializer> WEAPON_ASSEMBLY_SERIALIZER =
            SERIALIZERS.register("weapon_assembly", WeaponRecipe.Serializer::new);

    /** Recipes of the AI fabricator. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<AiFabricationRecipe>> AI_FABRICATION =
            TYPES.register("ai_fabrication",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("lorrira", "ai_fabrication")));
    public static final DeferredHolder<RecipeSerializer<?>, AiFabricationRecipe.Serializer> AI_FABRICATION_SERIALIZER =
            SERIALIZERS.register("ai_fabrication", AiFabricationRecipe.Serializer::new);

    /**
     * The type's id is built from the same name, so the registry key and the type's string form
     * agree, for example "lorrira:hero_making".
     */
    private static DeferredHolder<RecipeType<?>, RecipeType<StationRecipe>> type(String name) {
        // The supplier captures name and runs when the registry fires, not when type() is called.
        return TYPES.register(name, () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("lorrira", name)));
    }

    private ModRecipes() {
    }
}
