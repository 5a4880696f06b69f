/*
 * A fixed table of unlockable nodes, each with a string id, a grid column and row, an icon item
 * id, a tick count, a list of parent ids and a list of item costs. Parents are held as id strings
 * and turn back into constants through byId, which scans every constant and returns null for an
 * unknown id. nameKey and descKey build their keys from the id alone.
 */
package com.lorrira.bat;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Constants are grouped by row, and no two of the 19 constants share a (col, row) pair, so each
 * occupies its own grid cell.
 */
public enum BatNode {

    /**
     * An empty parents list, as here, marks a node with no prerequisites.
     */
    GRAPPLE         ("grapple",           0, 0, "minecraft:chain",              1800, List.of(),
            cost("minecraft:iron_ingot",8), cost("minecraft:string",16), cost("minecraft:redstone",4)),
    GLIDER          ("glider",            1, 0, "minecraft:phantom_membrane",   2400, List.of("grapple"),
            cost("minecraft:phantom_membrane",6), cost("minecraft:iron_ingot",4), cost("minecraft:black_wool",8)),

    ALFRED          ("alfred",            0, 1, "minecraft:bell",               1200, List.of(),
            cost("minecraft:gold_ingot",6), cost("minecraft:emerald",4), cost("minecraft:book",1)),
    DETECTIVE_VISION("detective_vision",  1, 1, "minecraft:ender_eye",          2400, List.of("alfred"),
            cost("minecraft:ender_eye",2), cost("minecraft:amethyst_shard",8), cost("minecraft:glowstone_dust",8)),

    /**
     * BATARANG and ANGULAR_BATARANG use the same icon, so the icon does not identify a node; only
     * the id does.
     */
    BATARANG        ("batarang",          0, 2, "lorrira:batarang",          1200, List.of(),
            cost("minecraft:iron_ingot",8), cost("minecraft:black_dye",2)),
    EXPLOSIVE_BATARANG("explosive_batarang",1, 2, "lorrira:explosive_batarang",1800, List.of("batarang"),
            cost("minecraft:gunpowder",16), cost("minecraft:iron_ingot",4)),
    SHOCK_BATARANG  ("shock_batarang",    2, 2, "lorrira:shock_batarang",    1800, List.of("batarang"),
            cost("minecraft:copper_ingot",6), cost("minecraft:redstone",8), cost("minecraft:lightning_rod",1)),
    SMOKE_PELLETS   ("smoke_pellets",     3, 2, "lorrira:smoke_pellet",      1200, List.of("batarang"),
            cost("minecraft:gunpowder",8), cost("minecraft:coal",8), cost("minecraft:sugar",4)),

    ARMOR_PLATING   ("armor_plating",     0, 3, "lorrira:batman_chestplate",  3000, List.of(),
            cost("lorrira:steel_ingot",12), cost("lorrira:titanium_ingot",4), cost("minecraft:leather",4)),
    /**
     * Parent entries must match another constant's id exactly, or byId returns null for them. A
     * node may list several parents from different rows, as here and in DRONE and BEYOND.
     */
    NANOTECH        ("nanotech",          1, 3, "minecraft:amethyst_shard",        6000, List.of("armor_plating","detective_vision"),
            cost("minecraft:diamond",6), cost("minecraft:netherite_scrap",4), cost("lorrira:advanced_arc_reactor",1)),
    STEALTH         ("stealth",           2, 3, "minecraft:echo_shard",            3600, List.of("nanotech"),
            cost("minecraft:ender_pearl",8), cost("minecraft:echo_shard",2), cost("minecraft:chorus_fruit",4)),

    ANGULAR_BATARANG("angular_batarang",  0, 4, "lorrira:batarang",          1500, List.of("batarang"),
            cost("minecraft:iron_ingot",8), cost("minecraft:gold_ingot",2), cost("minecraft:black_dye",2)),
    SONIC_DISC      ("sonic_disc",        1, 4, "minecraft:echo_shard",          2400, List.of("batarang"),
            cost("minecraft:echo_shard",1), cost("minecraft:amethyst_shard",6), cost("minecraft:redstone",8), cost("minecraft:iron_ingot",4)),
    CLAW_HOOK       ("claw_hook",         2, 4, "minecraft:fishing_rod",         1800, List.of("grapple"),
            cost("minecraft:iron_ingot",6), cost("minecraft:chain",4), cost("minecraft:string",8)),
    LINE_LAUNCHER   ("line_launcher",     3, 4, "minecraft:lead",                2000, List.of("grapple"),
            cost("minecraft:iron_ingot",6), cost("minecraft:lead",2), cost("minecraft:redstone",6), cost("minecraft:string",12)),

    GEL             ("gel",               0, 5, "minecraft:slime_ball",          2000, List.of("batarang"),
            cost("minecraft:slime_ball",8), cost("minecraft:gunpowder",12), cost("minecraft:glass_bottle",2)),
    WRIST_COMPUTER  ("wrist_computer",    1, 5, "minecraft:clock",               2400, List.of("alfred"),
            cost("minecraft:clock",1), cost("minecraft:redstone",12), cost("minecraft:gold_ingot",4), cost("lorrira:silicon_wafer",2)),
    DRONE           ("drone",             2, 5, "minecraft:feather",             3600, List.of("wrist_computer","detective_vision"),
            cost("minecraft:iron_ingot",6), cost("minecraft:redstone",12), cost("minecraft:feather",8), cost("lorrira:silicon_wafer",2)),
    BEYOND          ("beyond",            3, 5, "lorrira:batman_beyond_chestplate", 9000, List.of("nanotech","stealth","glider"),
            cost("minecraft:netherite_ingot",4), cost("lorrira:advanced_arc_reactor",1),
            cost("lorrira:vibranium_ingot",4), cost("minecraft:echo_shard",4));

    /**
     * Pairs an item id string with the number of that item a node requires.
     */
    public record Cost(String item, int count) {}
    /**
     * Shortens the constant table, where each cost would otherwise need a full record constructor
     * call.
     */
    private static Cost cost(String item, int count) { return new Cost(item, count); }

    private final String id;
    private final int col, row;
    private final String icon;
    private final int ticks;
    /**
     * Ids of other constants, resolved through byId; every constant passes an unmodifiable
     * List.of.
     */
    private final List<String> parents;
    private final List<Cost> costs;

    BatNode(String id, int col, int row, String icon, int ticks, List<String> parents, Cost... costs) {
        // List.of(costs) copies the varargs array into an unmodifiable list and rejects null
        // entries, so a node with no cost arguments gets an empty list.
        this.id = id; this.col = col; this.row = row; this.icon = icon; this.ticks = ticks; this.parents = parents; this.costs = List.of(costs);
    }

    public String    id()      { return id; }
    public int       col()     { return col; }
    public int       row()     { return row; }
    public String    icon()    { return icon; }
    public int       ticks()   { return ticks; }
    public List<String> parents() { return parents; }
    public List<Cost>   costs()   { return costs; }
    /**
     * For SHOCK_BATARANG this yields "bat.node.shock_batarang".
     */
    public String    nameKey() { return "bat.node." + id; }
    /**
     * Appends ".desc" to the same prefix, giving "bat.node.gel.desc" for GEL.
     */
    public String    descKey() { return "bat.node." + id + ".desc"; }

    @Nullable
    public static BatNode byId(String id) {
        // Linear, case-sensitive scan over values(). A null argument matches nothing, because
        // equals is called on each constant's non-null id.
        for (BatNode n : values()) if (n.id.equals(id)) return n;
        // Reached for any id not in the table, including a null id, so callers must handle null.
        return null;
    }
}
