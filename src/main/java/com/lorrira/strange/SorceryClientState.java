package com.lorrira.strange;

import com.lorrira.network.StrangePayloads;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Client-side copy of the local player's spell state, refreshed by a ``Sync`` payload. */
public final class SorceryClientState {
    /**
     * Bitmask tested against Spell.bit().
     */
    public static int learned;
    public static float energy;
    public static float maxEnergy = 100F;
    public static int selected;
    /**
     * Indexed by Spell ordinal and sized once when the class loads.
     */
    public static int[] xp = new int[Spell.values().length];
    public static int[] cooldown = new int[Spell.values().length];
    public static int[] cooldownTotal = new int[Spell.values().length];

    /** Entity ids currently shielded. */
    private static final Set<Integer> SHIELDS = new HashSet<>();
    /** Entity ids currently marked astral. */
    private static final Set<Integer> ASTRAL = new HashSet<>();

    public static void update(StrangePayloads.Sync sync) {
        learned = sync.learned();
        energy = sync.energy();
        maxEnergy = sync.maxEnergy();
        selected = sync.selected();
        List<Integer> list = sync.xp();
        // Copies only as many entries as both sides have. Extra entries are ignored; with a
        // shorter list, the remaining slots keep their old values.
        for (int i = 0; i < Math.min(list.size(), xp.length); i++) xp[i] = list.get(i);
        List<Integer> cd = sync.cooldowns();
        for (int i = 0; i < Math.min(cd.size(), cooldown.length); i++) {
            int left = cd.get(i);
            // A cooldown that jumped by more than 2 ticks is a fresh cast —
            // remember it as the full length.
            if (left > cooldown[i] + 2) cooldownTotal[i] = left;
            cooldown[i] = left;
        }
    }

    /** Tick cooldowns down locally between syncs. */
    public static void tickCooldowns() {
        // Counts down by one per call and stops at 0.
        for (int i = 0; i < cooldown.length; i++) if (cooldown[i] > 0) cooldown[i]--;
    }

    public static void setAstral(int entityId, boolean on) {
        if (on) ASTRAL.add(entityId);
        else ASTRAL.remove(entityId);
    }

    public static boolean isAstral(int entityId) { return ASTRAL.contains(entityId); }

    public static boolean knows(Spell spell) { return (learned & spell.bit()) != 0; }

    public static Spell selected() { return Spell.byIndex(selected); }

    public static int level(Spell spell) { return Spell.level(xp[spell.ordinal()]); }

    /** Spell level each shielded entity's shield was cast at. */
    private static final Map<Integer, Integer> SHIELD_LEVEL = new HashMap<>();

    public static void setShield(int entityId, boolean on, int level) {
        if (on) { SHIELDS.add(entityId); SHIELD_LEVEL.put(entityId, level); }
        else { SHIELDS.remove(entityId); SHIELD_LEVEL.remove(entityId); }
    }

    /** The level the shield on this entity was cast at (1 if unknown / no shield). */
    public static int shieldLevel(int entityId) {
        // Falls back to 1 when the entity has no recorded shield level.
        return SHIELD_LEVEL.getOrDefault(entityId, 1);
    }

    /**
     * Returns the backing set itself, not a copy.
     */
    public static Set<Integer> shields() { return SHIELDS; }

    /** Clear learned spells, energy, shields, astral marks and cooldowns. */
    public static void reset() {
        learned = 0;
        energy = 0;
        SHIELDS.clear();
        SHIELD_LEVEL.clear();
        ASTRAL.clear();
        Arrays.fill(cooldown, 0);
    }

    private SorceryClientState() {}
}
