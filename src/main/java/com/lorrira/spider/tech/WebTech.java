/*
 * Defines the web research tree as enum constants, each carrying a string id, whether it fires as
 * a shot, a cooldown, an icon item id, prerequisite ids and item costs. Prerequisites name other
 * nodes by id string, resolved through byId, rather than by constant. Shot nodes carry nonzero
 * cooldowns and every other node uses 0. shown() and byId() walk values() in declaration order,
 * and that order also fixes the ordinals WebShotEntity syncs.
 */
package com.lorrira.spider.tech;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The Web Technology Research Tree. */
public enum WebTech {
    /**
     * BASIC has no prerequisites and no costs, and both the server data and the client state
     * report it as owned without an unlock.
     */
    BASIC("basic_webbing", true, 12, "minecraft:cobweb",
            List.of()),
    IMPACT("impact_webbing", true, 25, "minecraft:slime_ball",
            List.of("basic_webbing"),
            cost("minecraft:slime_ball", 8), cost("minecraft:piston", 2),
            cost("minecraft:string", 16), cost("lorrira:steel_ingot", 4)),
    REINFORCED("reinforced_webbing", false, 0, "lorrira:reinforced_fabric",
            List.of("basic_webbing"),
            cost("minecraft:string", 32), cost("lorrira:reinforced_fabric", 6),
            cost("lorrira:titanium_ingot", 4)),
    WEB_BOMB("web_bomb", true, 100, "minecraft:fire_charge",
            List.of("impact_webbing"),
            cost("minecraft:gunpowder", 12), cost("minecraft:slime_ball", 12),
            cost("minecraft:string", 24), cost("minecraft:fire_charge", 2)),
    ELECTRIC("electric_webbing", true, 40, "lorrira:conductive_energy_component",
            List.of("reinforced_webbing"),
            cost("lorrira:conductive_energy_component", 1), cost("minecraft:copper_ingot", 8),
            cost("minecraft:redstone", 8), cost("lorrira:gold_wiring", 4)),
    /**
     * ADVANCED is the one node here that needs two prerequisites from the shown tree, impact and
     * reinforced webbing.
     */
    ADVANCED("advanced_web_tech", false, 0, "lorrira:computer_circuit",
            List.of("impact_webbing", "reinforced_webbing"),
            cost("lorrira:computer_circuit", 2), cost("lorrira:titanium_ingot", 6),
            cost("minecraft:diamond", 4)),
    WEB_WINGS("web_wings", false, 0, "lorrira:goblin_glider_stabiliser",
            List.of("reinforced_webbing"),
            cost("lorrira:goblin_glider_stabiliser", 1), cost("minecraft:phantom_membrane", 8),
            cost("lorrira:reinforced_fabric", 4)),
    WEB_SNARE("web_snare", false, 0, "lorrira:mechanical_control_core",
            List.of("reinforced_webbing"),
            cost("lorrira:mechanical_control_core", 1), cost("minecraft:piston", 4),
            cost("lorrira:iron_gear", 4)),
    TURBINE_SWING("turbine_swing", false, 0, "lorrira:flight_system_component",
            List.of("basic_webbing"),
            cost("lorrira:flight_system_component", 1), cost("lorrira:rocket_component", 2),
            cost("minecraft:feather", 8)),
    SENSE_OVERDRIVE("sense_overdrive", false, 0, "lorrira:illusion_tech_component",
            List.of("basic_webbing"),
            cost("lorrira:illusion_tech_component", 1), cost("minecraft:ender_eye", 4),
            cost("minecraft:amethyst_shard", 8)),
    /**
     * Suit-build node: it needs reinforced webbing and ADVANCED, and its seven cost entries
     * include all four spider suit pieces.
     */
    IRON_SPIDER("iron_spider", false, 0, "lorrira:iron_spider_chestplate",
            List.of("reinforced_webbing", "advanced_web_tech"),
            cost("lorrira:spider_suit_helmet", 1), cost("lorrira:spider_suit_chestplate", 1),
            cost("lorrira:spider_suit_leggings", 1), cost("lorrira:spider_suit_boots", 1),
            cost("lorrira:nanite_cluster", 12), cost("lorrira:nano_arc_reactor", 1),
            cost("minecraft:gold_ingot", 8)),
    // Hidden from the shown tree; Iron Spider suit only.
    WEB_MISSILE("web_missile", true, 60, "minecraft:firework_rocket",
            List.of());

    /**
     * Pairs a namespaced item id string with a stack count.
     */
    public record Cost(String item, int count) { }
    private static Cost cost(String item, int count) { return new Cost(item, count); }

    private final String id;
    private final boolean shot;
    private final int cooldown;
    private final String icon;
    private final List<String> requires;
    private final List<Cost> costs;

    /**
     * The varargs costs are copied into an immutable list, which also rejects null entries;
     * requires is stored as passed.
     */
    WebTech(String id, boolean shot, int cooldown, String icon, List<String> requires, Cost... costs) {
        this.id = id;
        this.shot = shot;
        this.cooldown = cooldown;
        this.icon = icon;
        this.requires = requires;
        this.costs = List.of(costs);
    }

    public String id() { return id; }
    public boolean isShot() { return shot; }
    public int cooldown() { return cooldown; }
    public String icon() { return icon; }
    public List<String> requires() { return requires; }
    public List<Cost> costs() { return costs; }
    /** Special node: no fire mode — it stands for building the suit itself. */
    public boolean isSuitBuild() { return this == IRON_SPIDER; }

    /** Kept in code but not in the tree shown to players. */
    public boolean hidden() { return this == WEB_MISSILE; }
    /** Buyable only while wearing the full Iron Spider suit. */
    public boolean ironSpiderOnly() { return this == WEB_MISSILE; }

    /**
     * Builds a new array on every call, in declaration order, minus the hidden nodes, which here
     * means only WEB_MISSILE.
     */
    public static WebTech[] shown() {
        return Arrays.stream(values()).filter(t -> !t.hidden()).toArray(WebTech[]::new);
    }

    @Nullable
    public static WebTech byId(String id) {
        // Linear search by id; an unknown id returns null, which both selection readers turn into
        // BASIC.
        for (WebTech t : values()) if (t.id.equals(id)) return t;
        return null;
    }
}
