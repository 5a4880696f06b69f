/*
 * Holds a fixed table of crafting recipes. Each constant names a result item, a stored count, an
 * optional BatNode that gates it, and the item costs it lists. The constructor turns each
 * constant's varargs Cost array into an immutable list. byId maps a string id back to its
 * constant.
 */
package com.lorrira.bat;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public enum BatCraft {
    /**
     * The four batsuit pieces pass null for needs, while every later constant names a BatNode.
     * Item strings use namespace:path identifiers.
     */
    BATSUIT_COWL("batsuit_cowl", "lorrira:batman_cowl", 1, null,
            c("minecraft:leather", 4), c("minecraft:black_wool", 3), c("lorrira:steel_ingot", 2)),
    BATSUIT_CHEST("batsuit_chest", "lorrira:batman_chestplate", 1, null,
            c("minecraft:leather", 8), c("minecraft:black_wool", 5), c("lorrira:steel_ingot", 4)),
    BATSUIT_LEGS("batsuit_legs", "lorrira:batman_leggings", 1, null,
            c("minecraft:leather", 7), c("minecraft:black_wool", 4), c("lorrira:steel_ingot", 3)),
    BATSUIT_BOOTS("batsuit_boots", "lorrira:batman_boots", 1, null,
            c("minecraft:leather", 4), c("minecraft:black_wool", 2), c("lorrira:steel_ingot", 2)),
    BEYOND_COWL("beyond_cowl", "lorrira:batman_beyond_cowl", 1, BatNode.BEYOND,
            c("lorrira:titanium_ingot", 4), c("minecraft:netherite_ingot", 1),
            c("lorrira:batman_neural_link", 1), c("lorrira:batman_stealth_lining", 1), c("lorrira:batman_carbon_weave", 2)),
    BEYOND_CHEST("beyond_chest", "lorrira:batman_beyond_chestplate", 1, BatNode.BEYOND,
            c("lorrira:titanium_ingot", 8), c("minecraft:netherite_ingot", 2),
            c("lorrira:advanced_arc_reactor", 1), c("lorrira:batman_power_cell", 2), c("lorrira:batman_jet_servo", 2),
            c("lorrira:batman_myomer_fiber", 4), c("lorrira:batman_emblem_plate", 1), c("lorrira:batman_carbon_weave", 4)),
    BEYOND_LEGS("beyond_legs", "lorrira:batman_beyond_leggings", 1, BatNode.BEYOND,
            c("lorrira:titanium_ingot", 7), c("minecraft:netherite_ingot", 1), c("lorrira:batman_power_cell", 1),
            c("lorrira:batman_jet_servo", 1), c("lorrira:batman_myomer_fiber", 6), c("lorrira:batman_carbon_weave", 4)),
    BEYOND_BOOTS("beyond_boots", "lorrira:batman_beyond_boots", 1, BatNode.BEYOND,
            c("lorrira:titanium_ingot", 4), c("minecraft:netherite_ingot", 1), c("lorrira:batman_jet_servo", 2),
            c("lorrira:batman_myomer_fiber", 3), c("lorrira:batman_carbon_weave", 2), c("lorrira:batman_stealth_lining", 1)),
    /**
     * count is stored exactly as given: 8 here, 4 for the other throwables, and 1 for every armour
     * piece.
     */
    BATARANGS("batarangs", "lorrira:batarang", 8, BatNode.BATARANG,
            c("minecraft:iron_ingot", 4), c("minecraft:black_dye", 1)),
    EXPLOSIVE_BATARANGS("explosive_batarangs", "lorrira:explosive_batarang", 4, BatNode.EXPLOSIVE_BATARANG,
            c("minecraft:iron_ingot", 2), c("minecraft:gunpowder", 8)),
    SHOCK_BATARANGS("shock_batarangs", "lorrira:shock_batarang", 4, BatNode.SHOCK_BATARANG,
            c("minecraft:iron_ingot", 2), c("minecraft:copper_ingot", 3), c("minecraft:redstone", 4)),
    SMOKE_PELLETS("smoke_pellets", "lorrira:smoke_pellet", 4, BatNode.SMOKE_PELLETS,
            c("minecraft:gunpowder", 4), c("minecraft:coal", 4), c("minecraft:sugar", 2));

    /**
     * This is the lookup key that byId matches exactly and case-sensitively. Each constant's id is
     * its own name in lower case.
     */
    public final String id;
    public final String result;
    public final int count;
    /**
     * Null for the batsuit recipes, so callers must check it before use.
     */
    @Nullable
    public final BatNode needs;
    /**
     * Built with List.of, so the list cannot be added to or removed from, and a null Cost in the
     * arguments would fail at construction.
     */
    public final List<BatNode.Cost> costs;

    /**
     * This is a short factory called inside the constant arguments above to keep the table
     * compact.
     */
    private static BatNode.Cost c(String item, int count) {
        return new BatNode.Cost(item, count);
    }

    BatCraft(String id, String result, int count, @Nullable BatNode needs, BatNode.Cost... costs) {
        this.id = id;
        this.result = result;
        this.count = count;
        this.needs = needs;
        this.costs = List.of(costs);
    }

    @Nullable
    public static BatCraft byId(String id) {
        // Scans values() in declaration order and returns the first match. An unknown or
        // differently cased id, such as "Batarangs", gives null, and a null id also gives null
        // because equals is called on the stored id.
        for (BatCraft c : values()) if (c.id.equals(id)) return c;
        return null;
    }
}
