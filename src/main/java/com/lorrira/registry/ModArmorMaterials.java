package com.lorrira.registry;

import com.lorrira.hero.Hero;
import com.lorrira.suit.SuitTier;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Defines the custom {@link ArmorMaterial}s used by the suits.
 *
 * <p>Each material defines protection values, enchantability, equip sound, repair ingredient,
 * toughness and knockback resistance. Its single armor layer is {@code lorrira:<name>}.
 */
public final class ModArmorMaterials {

    /**
     * Declared first on purpose. Every field below calls register or registerCustom during static
     * initialization, and both read this field. A material declared above it would find it still
     * null and fail with a NullPointerException. The holders it returns have no value until
     * NeoForge runs the registration.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "lorrira");

    /**
     * The tier 1 (Mark 1) material, built from steel ingots.
     */
    public static final Holder<ArmorMaterial> MARK_1 = register("mark_1", 3.5F, 0.15F,
            () -> Ingredient.of(new ItemLike[]{ModItems.STEEL_INGOT.get()}));

    /**
     * the Mark 2 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_2 = register("mark_2", 4.0F, 0.2F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 3 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_3 = register("mark_3", 5.0F, 0.25F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 5 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_5 = register("mark_5", 5.0F, 0.25F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 7 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_7 = register("mark_7", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 8 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_8 = register("mark_8", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 9 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_9 = register("mark_9", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 10 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_10 = register("mark_10", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 11 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_11 = register("mark_11", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 12 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_12 = register("mark_12", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 13 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_13 = register("mark_13", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 14 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_14 = register("mark_14", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 15 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_15 = register("mark_15", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 16 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_16 = register("mark_16", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 17 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_17 = register("mark_17", 7.0F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 18 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_18 = register("mark_18", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 19 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_19 = register("mark_19", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 20 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_20 = register("mark_20", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 21 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_21 = register("mark_21", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 22 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_22 = register("mark_22", 7.5F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 23 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_23 = register("mark_23", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 24 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_24 = register("mark_24", 9.0F, 0.6F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 25 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_25 = register("mark_25", 7.0F, 0.4F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 26 material, built from titanium.
     */
    public static final Holder<ArmorMaterial> MARK_26 = register("mark_26", 7.0F, 0.4F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * the Mark 27 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_27 = register("mark_27", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_28 = register("mark_28", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_29 = register("mark_29", 6.5F, 0.4F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_30 = register("mark_30", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_31 = register("mark_31", 6.5F, 0.4F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_32 = register("mark_32", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_33 = register("mark_33", 7.0F, 0.4F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_34 = register("mark_34", 7.0F, 0.4F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_35 = register("mark_35", 8.0F, 0.5F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_36 = register("mark_36", 8.0F, 0.5F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_37 = register("mark_37", 8.0F, 0.5F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * Knockback resistance is added once for each piece worn. Four pieces give 4 × 0.7 = 2.8 here,
     * but the vanilla attribute caps at 1.0. Any value of 0.25 or more per piece already reaches
     * the cap with a full set.
     */
    public static final Holder<ArmorMaterial> MARK_38 = register("mark_38", 9.0F, 0.7F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_39 = register("mark_39", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    /**
     * This is the lowest toughness among the Mark materials, 3.0. Its knockback resistance of 0.1
     * per piece adds up to 0.4 for a full set, well under the 1.0 cap.
     */
    public static final Holder<ArmorMaterial> MARK_40 = register("mark_40", 3.0F, 0.1F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));

    public static final Holder<ArmorMaterial> MARK_41 = register("mark_41", 5.0F, 0.25F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 42 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_42 = register("mark_42", 5.5F, 0.3F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 43 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_43 = register("mark_43", 7.5F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 45 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_45 = register("mark_45", 8.0F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 46 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_46 = register("mark_46", 8.5F, 0.5F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 47 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_47 = register("mark_47", 8.0F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Iron Patriot material, built from titanium plates.
     */
    public static final Holder<ArmorMaterial> IRON_PATRIOT = register("iron_patriot", 4.0F, 0.2F,
            () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_PLATE.get()}));

    /**
     * the Mark 49 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_49 = register("mark_49", 8.0F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 6 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_6 = register("mark_6", 6.0F, 0.35F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 50 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_50 = register("mark_50", 8.0F, 0.45F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * The iron spider suit. Point-based with moderate toughness. Repaired from vibranium ingots.
     */
    public static final Holder<ArmorMaterial> IRON_SPIDER = registerCustom("iron_spider", 4, 7, 9, 4, 4.0F, 0.15F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Mark 4 material, built from vibranium.
     */
    public static final Holder<ArmorMaterial> MARK_4 = register("mark_4", 5.5F, 0.3F,
            () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));

    /**
     * the Deadpool suit. Light armor, repaired from red fabric.
     */
    public static final Holder<ArmorMaterial> DEADPOOL = registerCustom("deadpool", 2, 5, 6, 2, 1.0F, 0.0F,
            () -> Ingredient.of(new ItemLike[]{ModItems.DYED_FABRIC.get(DyeColor.RED).get()}));

    /**
     * the Wolverine suit, repaired from yellow fabric.
     */
    public static final Holder<ArmorMaterial> WOLVERINE = registerCustom("wolverine", 2, 5, 6, 2, 1.5F, 0.1F,
            () -> Ingredient.of(new ItemLike[]{ModItems.DYED_FABRIC.get(DyeColor.YELLOW).get()}));

    /**
     * One material per {@link Hero}, using the hero's own protection values and toughness and
     * named after {@link Hero#id}. All of them are repaired with leather.
     */
    public static final java.util.Map<Hero, Holder<ArmorMaterial>> HEROES =
            new java.util.EnumMap<>(Hero.class);

    static {
        // The loop visits heroes in enum declaration order. Lookups go through the EnumMap, so
        // that order does not matter to callers. A hero added to the enum gets a material without
        // any change here.
        for (Hero h : Hero.values()) {
            // Each hero id becomes a registry name in the same "lorrira" namespace as the fixed
            // materials, so it must not equal any other name in this class. The register rejects a
            // duplicate name. This block runs before the fields declared after it, so a hero with
            // id "punisher" would make the PUNISHER registration fail.
            HEROES.put(h, registerCustom(h.id, h.boots, h.leggings, h.chest, h.helmet,
                    h.toughness, 0.0F, () -> Ingredient.of(new ItemLike[]{Items.LEATHER})));
        }
    }

    /**
     * This and the fields after it are declared after the hero block, so they register after every
     * hero material.
     */
    public static final Holder<ArmorMaterial> PUNISHER = registerCustom("punisher", 2, 5, 7, 2, 2.0F, 0.1F, () -> Ingredient.of(new ItemLike[]{Items.LEATHER}));
    /**
     * Zero toughness and zero knockback resistance, so only the 1/2/3/1 defense points protect.
     */
    public static final Holder<ArmorMaterial> SPIDER_SUIT = registerCustom("spider_suit", 1, 2, 3, 1, 0.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{Items.STRING}));
    public static final Holder<ArmorMaterial> CAPTAIN_AMERICA = registerCustom("captain_america", 2, 5, 6, 2, 1.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.DYED_FABRIC.get(DyeColor.BLUE).get()}));
    public static final Holder<ArmorMaterial> THOR = registerCustom("thor", 3, 6, 8, 3, 2.5F, 0.05F, () -> Ingredient.of(new ItemLike[]{ModItems.ASGARDIAN_STEEL_INGOT.get()}));
    public static final Holder<ArmorMaterial> ASGARDIAN = registerCustom("asgardian", 3, 6, 8, 3, 3.0F, 0.1F, () -> Ingredient.of(new ItemLike[]{ModItems.ASGARDIAN_STEEL_INGOT.get()}));
    public static final Holder<ArmorMaterial> BRUCE_BANNER = registerCustom("bruce_banner", 1, 1, 2, 1, 0.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.DYED_FABRIC.get(DyeColor.PURPLE).get()}));
    public static final Holder<ArmorMaterial> SORCERER = registerCustom("sorcerer", 2, 4, 5, 2, 0.5F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.DYED_FABRIC.get(DyeColor.BLUE).get()}));
    public static final Holder<ArmorMaterial> BLACK_PANTHER = registerCustom("black_panther", 3, 6, 8, 3, 2.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.VIBRANIUM_INGOT.get()}));
    public static final Holder<ArmorMaterial> BATMAN = registerCustom("batman", 2, 5, 7, 2, 1.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.STEEL_INGOT.get()}));
    public static final Holder<ArmorMaterial> LOKI = registerCustom("loki", 3, 5, 7, 3, 1.5F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.SEIDR_THREAD.get()}));
    public static final Holder<ArmorMaterial> FLASH = registerCustom("flash", 2, 4, 5, 2, 0.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.CONDUCTIVE_WEAVE.get()}));
    public static final Holder<ArmorMaterial> BATMAN_BEYOND = registerCustom("batman_beyond", 3, 6, 8, 3, 3.0F, 0.1F, () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_INGOT.get()}));
    public static final Holder<ArmorMaterial> ANT_MAN = registerCustom("ant_man", 2, 4, 6, 2, 0.5F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_ALLOY_PLATE.get()}));
    /**
     * Only the chestplate slot gives protection, since the other three slots are 0. Body armor
     * works out to 6 + 2 = 8.
     */
    public static final Holder<ArmorMaterial> CLOAK = registerCustom("cloak", 0, 0, 6, 0, 1.0F, 0.1F, () -> Ingredient.of(new ItemLike[]{ModItems.DYED_FABRIC.get(DyeColor.RED).get()}));

    /**
     * base(String) selects one of these three. Each name, with its iron_man_base_ prefix, is also
     * its layer texture path.
     */
    public static final Holder<ArmorMaterial> BASE_HEAVY = registerCustom("iron_man_base_heavy", 3, 6, 7, 3, 2.0F, 0.1F, () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_PLATE.get()}));
    public static final Holder<ArmorMaterial> BASE_STANDARD = registerCustom("iron_man_base_standard", 2, 5, 7, 2, 1.0F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.TITANIUM_ALLOY_PLATE.get()}));
    public static final Holder<ArmorMaterial> BASE_LIGHT = registerCustom("iron_man_base_light", 2, 4, 5, 2, 0.5F, 0.0F, () -> Ingredient.of(new ItemLike[]{ModItems.CARBON_FIBRE_PLATE.get()}));

    public static final Holder<ArmorMaterial> VENOM = registerCustom("venom", 4, 7, 9, 4, 3.0F, 0.2F, () -> Ingredient.of(new ItemLike[]{Items.BEEF}));

    /**
     * The material for a suit tier. Exhaustive over {@link SuitTier}, so adding a new tier without
     * a material is a compile error here. Mark 48 shares the Mark 46 material.
     */
    public static Holder<ArmorMaterial> material(SuitTier tier) {
        // The switch expression lists every tier with no default, so a null tier throws
        // NullPointerException.
        return switch (tier) {
            case MARK_1 -> MARK_1;
            case MARK_2 -> MARK_2;
            case MARK_3 -> MARK_3;
            case MARK_4 -> MARK_4;
            case MARK_5 -> MARK_5;
            case MARK_6 -> MARK_6;
            case MARK_7 -> MARK_7;
            case MARK_8 -> MARK_8;
            case MARK_9 -> MARK_9;
            case MARK_10 -> MARK_10;
            case MARK_11 -> MARK_11;
            case MARK_12 -> MARK_12;
            case MARK_13 -> MARK_13;
            case MARK_14 -> MARK_14;
            case MARK_15 -> MARK_15;
            case MARK_16 -> MARK_16;
            case MARK_17 -> MARK_17;
            case MARK_18 -> MARK_18;
            case MARK_19 -> MARK_19;
            case MARK_20 -> MARK_20;
            case MARK_21 -> MARK_21;
            case MARK_22 -> MARK_22;
            case MARK_23 -> MARK_23;
            case MARK_24 -> MARK_24;
            case MARK_25 -> MARK_25;
            case MARK_26 -> MARK_26;
            case MARK_27 -> MARK_27;
            case MARK_28 -> MARK_28;
            case MARK_29 -> MARK_29;
            case MARK_30 -> MARK_30;
            case MARK_31 -> MARK_31;
            case MARK_32 -> MARK_32;
            case MARK_33 -> MARK_33;
            case MARK_34 -> MARK_34;
            case MARK_35 -> MARK_35;
            case MARK_36 -> MARK_36;
            case MARK_37 -> MARK_37;
            case MARK_38 -> MARK_38;
            case MARK_39 -> MARK_39;
            case MARK_40 -> MARK_40;
            case MARK_41 -> MARK_41;
            case MARK_42 -> MARK_42;
            case MARK_43 -> MARK_43;
            case MARK_45 -> MARK_45;
            case MARK_46 -> MARK_46;
            case MARK_47 -> MARK_47;
            // Returning the Mark 46 holder gives Mark 48 pieces the mark_46 layer, stats and
            // repair ingredient. No material named mark_48 is registered.
            case MARK_48 -> MARK_46;
            case MARK_49 -> MARK_49;
            case IRON_PATRIOT -> IRON_PATRIOT;
            case MARK_50 -> MARK_50;
        };
    }

    /**
     * Every material built here has the same defense: 3 boots, 6 leggings, 8 chestplate, 3 helmet
     * and 11 body. It also has enchantability 12 and the netherite equip sound. Only toughness,
     * knockback resistance and the repair ingredient vary. The name is both the registry path and
     * the armor layer id, so renaming a material also changes which texture it expects.
     */
    private static Holder<ArmorMaterial> register(String name, float toughness, float knockbackResistance, java.util.function.Supplier<Ingredient> repairIngredient) {
        // The register calls this factory during registration, not when the class loads.
        // repairIngredient is stored without being called, so the ModItems lookups in the callers
        // run only when a material's repair ingredient is asked for.
        return ARMOR_MATERIALS.register(name, () -> {
            EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
            defense.put(ArmorItem.Type.BOOTS, 3);
            defense.put(ArmorItem.Type.LEGGINGS, 6);
            defense.put(ArmorItem.Type.CHESTPLATE, 8);
            defense.put(ArmorItem.Type.HELMET, 3);
            defense.put(ArmorItem.Type.BODY, 11);

            return new ArmorMaterial(
                    defense,
                    12,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    repairIngredient,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("lorrira", name))),
                    toughness, knockbackResistance);
        });
    }

    /**
     * Base suit material by kind: {@code "heavy"}, {@code "light"}, anything else is standard.
     */
    public static Holder<ArmorMaterial> base(String kind) {
        // The comparison is exact and case sensitive, so "Heavy" or " heavy" falls through to the
        // standard material. A null kind throws NullPointerException.
        return kind.equals("heavy") ? BASE_HEAVY
                : kind.equals("light") ? BASE_LIGHT : BASE_STANDARD;
    }

    /**
     * The defense arguments come in the order boots, leggings, chestplate, helmet. A call with (4,
     * 7, 9, 4) means boots 4, leggings 7, chestplate 9 and helmet 4. All four are ints, so
     * swapping two of them compiles and silently changes protection. Enchantability 20 and the
     * leather equip sound apply to every material built here, whatever its repair item.
     */
    private static Holder<ArmorMaterial> registerCustom(String name, int boots, int leggings, int chestplate, int helmet, float toughness, float knockback, java.util.function.Supplier<Ingredient> repairIngredient) {
        return ARMOR_MATERIALS.register(name, () -> {
            EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
            defense.put(ArmorItem.Type.BOOTS, boots);
            defense.put(ArmorItem.Type.LEGGINGS, leggings);
            defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
            defense.put(ArmorItem.Type.HELMET, helmet);
            // Body armor is derived rather than passed in: it is two more than the chestplate.
            // Iron Spider's 9 gives 11, the same as the fixed value in register. The cloak's 6
            // gives 8.
            defense.put(ArmorItem.Type.BODY, chestplate + 2);
            
            return new ArmorMaterial(
                    defense,
                    20,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    repairIngredient,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("lorrira", name))),
                    toughness, knockback
            );
        });
    }

    /**
     * Never instantiated; the class only holds static registrations.
     */
    private ModArmorMaterials() {
    }
}
