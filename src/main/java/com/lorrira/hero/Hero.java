/*
 * Fixed table of heroes, each constant carrying its id, display name, colour, flight settings,
 * energy maximum, optional cape id, seven ability names and per-piece armour values. Ability ids
 * come from the constant's position: abilityId maps a hero and slot to a number from ABILITY_BASE
 * upward, and byAbility turns that number back into the hero. Because of this, the order of the
 * constants fixes every id. has tells whether a slot carries an ability, with an empty name
 * marking an unused slot.
 */
package com.lorrira.hero;

import org.jetbrains.annotations.Nullable;

/**
 * The whole roster, in one place: each hero's stats, armour values and ability names.
 */
public enum Hero {
    /**
     * Arguments run id, display name, rgb colour, flies, fly speed, max energy, cape id and the
     * seven slot names. They end with armour for boots, leggings, chest and helmet, then
     * toughness.
     */
    GREEN_ARROW("green_arrow", "Green Arrow", 0x3C8A3A, false, 0, 0,
            null, new String[] {
                "Trick arrow", "Release grapple", "", "Multi-shot", "", "", "Zoom"},
            2, 5, 6, 2, 1f),
    QUICKSILVER("quicksilver", "Quicksilver", 0x6FB3FF, false, 0, 0,
            null, new String[] {
                "Slow time", "Flurry", "", "", "", "", ""},
            2, 4, 5, 1, 0.5f),
    STORM("storm", "Storm", 0xE8E8F0, true, 0.06f, 500,
            "storm_cape", new String[] {
                "Lightning", "Wind gust", "Blizzard", "", "", "Thunderstorm", ""},
            2, 4, 6, 2, 1f),
    SUPERMAN("superman", "Superman", 0x3466D8, true, 0.11f, 600,
            "superman_cape", new String[] {
                "Heat vision", "Freeze breath", "", "", "X-ray vision", "", ""},
            3, 6, 8, 3, 3f),
    SHAZAM("shazam", "Shazam", 0xF2C230, true, 0.09f, 0,
            "shazam_cape", new String[] {
                "Lightning bolt", "Lightning storm", "", "", "", "SHAZAM! (change back)", ""},
            3, 6, 8, 3, 2.5f),
    SILVER_SURFER("silver_surfer", "Silver Surfer", 0xDCE6F0, true, 0.07f, 800,
            null, new String[] {
                "Cosmic blast", "Absorb energy", "Force field", "Cosmic charge", "Surfboard", "", ""},
            3, 6, 8, 3, 3f),
    MAGNETO("magneto", "Magneto", 0xB43CC8, true, 0.07f, 600,
            "magneto_cape", new String[] {
                "Magnetic grip (hold)", "Metal storm", "Magnetic barrier", "Disarm", "", "", ""},
            3, 6, 8, 3, 2f),
    VISION("vision", "Vision", 0xE04060, true, 0.08f, 700,
            "vision_cape", new String[] {
                "Mind Stone beam (hold)", "", "", "Max density", "", "Phase", ""},
            3, 6, 8, 3, 2.5f),
    GREEN_LANTERN("green_lantern", "Green Lantern", 0x30D050, true, 0.10f, 800,
            null, new String[] {
                "Energy cannon", "Construct shield (hold)", "Ring tool (C cycles, sneak+C away)",
                "Restraints", "Platform", "", ""},
            2, 5, 7, 2, 1.5f),
    WASP("wasp", "The Wasp", 0xF2C230, true, 0.09f, 0,
            null, new String[] {
                "Bio-sting", "Giant-sized burst", "", "", "", "Shrink / grow", ""},
            2, 5, 6, 2, 1.5f),
    MOON_KNIGHT("moon_knight", "Moon Knight", 0xE6E8F0, false, 0, 0,
            "moon_knight_cape", new String[] {
                "Crescent dart", "", "", "", "", "", ""},
            3, 6, 7, 3, 2f),
    MISTER_FANTASTIC("mister_fantastic", "Mister Fantastic", 0x3C6FD0, false, 0, 0,
            null, new String[] {
                "Stretch punch", "Long grab", "Compress", "Elastic barrier", "", "", ""},
            2, 4, 6, 2, 1f),
    BLUE_BEETLE("blue_beetle", "Blue Beetle", 0x2C8CE0, true, 0.10f, 700,
            null, new String[] {
                "Arm weapon (blade lunge / cannon shot)", "Shield (hold)",
                "Scarab drones (shoot hostiles)", "", "", "Switch blade / cannon", ""},
            3, 7, 8, 3, 3f),
    HUMAN_TORCH("human_torch", "Human Torch", 0xFF8A20, true, 0.12f, 600,
            null, new String[] {
                "Fire blast", "Flame shield (hold)", "Wall of fire", "Nova Flame (hold)",
                "Absorb heat (hold)", "FLAME ON / off", ""},
            2, 5, 6, 2, 1.5f),
    /**
     * The id here is the_thing rather than thing, so anything keyed by id must use that string.
     */
    THING("the_thing", "The Thing", 0xE07A30, false, 0, 240,
            null, new String[] {
                "Haymaker", "Thunderclap", "Ground pound", "", "", "CLOBBERIN' TIME / back to Ben", ""},
            3, 6, 8, 3, 2f),
    INVISIBLE_WOMAN("invisible_woman", "Invisible Woman", 0x7FB8FF, false, 0, 600,
            null, new String[] {
                "Force blast", "Force bubble (hold)", "Force cage", "Force spike",
                "Make target invisible", "Invisible / visible", ""},
            2, 5, 6, 2, 1.5f),
    BEAST("beast", "Beast", 0x2A4FC8, false, 0, 0,
            null, new String[] {
                "Pounce", "", "", "", "Senses", "Claws in / out", ""},
            3, 6, 7, 3, 2f);

    /** Ability slots per hero. */
    public static final int SLOTS = 7;

    /** Ability ids 200+ run contiguously, one block of {@link #SLOTS} per hero. */
    public static final int ABILITY_BASE = 200;

    @Nullable
    public static Hero byAbility(int ability) {
        // With 17 heroes the valid ids run from 200 to 318. Example: 213 gives (213 - 200) / 7 =
        // 1, which is QUICKSILVER.
        int i = (ability - ABILITY_BASE) / SLOTS;
        // The lower-bound test is needed because integer division truncates toward zero, so 199
        // would otherwise also give index 0 and map to the first hero.
        return ability >= ABILITY_BASE && i < values().length ? values()[i] : null;
    }


    public final String id;
    public final String displayName;
    public final int colour;         // rgb
    public final boolean flies;
    /**
     * Every constant with flies false passes 0 here.
     */
    public final float flySpeed;
    public final int maxEnergy;
    @Nullable
    public final String cape;        // cape id, or null
    /**
     * Every constant supplies exactly SLOTS entries, so slot indices 0 to 6 line up with the
     * blocks that abilityId hands out.
     */
    public final String[] abilities; // empty = unused slot; index is the slot

    /**
     * The constructor takes these as boots, leggings, chest, helmet, so Superman's 3, 6, 8, 3
     * means boots 3 and chest 8.
     */
    public final int boots, leggings, chest, helmet; // armour points, per piece
    public final float toughness; // armour toughness

    Hero(String id, String displayName, int colour, boolean flies, float flySpeed,
         int maxEnergy, @Nullable String cape, String[] abilities, int boots, int leggings, int chest, int helmet, float toughness) {
        this.id = id;
        this.displayName = displayName;
        this.colour = colour;
        this.flies = flies;
        this.flySpeed = flySpeed;
        this.maxEnergy = maxEnergy;
        this.cape = cape;
        this.abilities = abilities;
        this.boots = boots;
        this.leggings = leggings;
        this.chest = chest;
        this.helmet = helmet;
        this.toughness = toughness;
    }

    /**
     * Out-of-range slots and slots named by an empty string both give false, so callers may pass
     * any slot number.
     */
    public boolean has(int slot) {
        return slot >= 0 && slot < abilities.length && !abilities[slot].isEmpty();
    }

    public int abilityId(int slot) {
        // Example: SUPERMAN has ordinal 3, so slot 1 gives 200 + 21 + 1 = 222. Expects a slot from
        // 0 to SLOTS - 1; a slot of 7 or more lands in the next hero's block.
        return ABILITY_BASE + ordinal() * SLOTS + slot;
    }
}
