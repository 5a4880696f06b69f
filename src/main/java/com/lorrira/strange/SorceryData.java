/*
 * Holds one player's sorcery state (a learned-spell bitmask, the selected spell index, Energy, XP
 * per spell and an optional anchor with yaw) and round-trips it through CODEC. Every codec field
 * is optional, so missing keys load as defaults: nothing learned, 100 Energy, index 0 selected,
 * zero XP and no anchor. Levels are never stored; they are recomputed from XP through Spell.level
 * whenever they are asked for.
 */
package com.lorrira.strange;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.GlobalPos;

/** Per-player sorcerer progression: learned/selected spells, per-spell XP and Energy. */
public class SorceryData {
    public static final float BASE_MAX_ENERGY = 100f;

    public static final Codec<SorceryData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("learned", 0).forGetter(d -> d.learned),
            Codec.FLOAT.optionalFieldOf("energy", BASE_MAX_ENERGY).forGetter(d -> d.energy),
            Codec.INT.optionalFieldOf("selected", 0).forGetter(d -> d.selected),
            Codec.INT.listOf().optionalFieldOf("xp", List.of()).forGetter(d -> d.xpList()),
            GlobalPos.CODEC.optionalFieldOf("anchor").forGetter(d -> Optional.ofNullable(d.anchor)),
            Codec.FLOAT.optionalFieldOf("anchor_yaw", 0f).forGetter(d -> d.anchorYaw))
            .apply(i, (learned, energy, selected, xp, anchor, anchorYaw) ->
                    new SorceryData(learned, energy, selected, xp, anchor, anchorYaw)));

    /**
     * Bit set of learned spells; a spell's bit is 1 shifted left by its ordinal, so saved masks
     * depend on the enum's declaration order.
     */
    private int learned;
    private float energy;
    /**
     * Stored as a raw ordinal; selected() maps any out-of-range value back to ELDRITCH_BOLTS.
     */
    private int selected;
    /** XP per spell, indexed by Spell ordinal. */
    private final int[] xp = new int[Spell.values().length];
    /** The saved anchor position, or null if none is set. */
    private GlobalPos anchor;
    private float anchorYaw;

    public SorceryData() {
        this(0, BASE_MAX_ENERGY, 0, List.of(), Optional.empty(), 0f);
    }

    private SorceryData(int learned, float energy, int selected, List<Integer> xp, Optional<GlobalPos> anchor,
                        float anchorYaw) {
        this.learned = learned;
        this.energy = energy;
        this.selected = selected;
        // Copies only as many values as both sides hold: entries beyond the array length are
        // dropped, and slots past a shorter saved list stay zero.
        for (int i = 0; i < Math.min(xp.size(), this.xp.length); i++) this.xp[i] = xp.get(i);
        this.anchor = anchor.orElse(null);
        this.anchorYaw = anchorYaw;
    }

    private List<Integer> xpList() {
        List<Integer> out = new ArrayList<>();
        for (int v : xp) out.add(v);
        return out;
    }

    public boolean knows(Spell spell) { return (learned & spell.bit()) != 0; }
    public void learn(Spell spell) { learned |= spell.bit(); }
    public int learnedMask() { return learned; }
    public boolean knowsAny() { return learned != 0; }

    public float energy() { return energy; }
    public void setEnergy(float e) { energy = e; }

    public Spell selected() { return Spell.byIndex(selected); }
    public void select(Spell spell) { selected = spell.ordinal(); }

    public int xp(Spell spell) { return xp[spell.ordinal()]; }
    public int level(Spell spell) { return Spell.level(xp(spell)); }

    /** Adds XP; returns true if it levelled the spell up. */
    public boolean addXp(Spell spell, int amount) {
        // Example: with 20 XP (level 1), adding 10 gives 30, which passes the 25 needed for level
        // 2, so the call returns true.
        int before = level(spell);
        xp[spell.ordinal()] += amount;
        return level(spell) > before;
    }

    /**
     * Returns a copy, so changing the returned array leaves the stored XP untouched.
     */
    public int[] xpArray() { return xp.clone(); }

    public GlobalPos anchor() { return anchor; }
    public float anchorYaw() { return anchorYaw; }
    public void setAnchor(GlobalPos pos, float yaw) { this.anchor = pos; this.anchorYaw = yaw; }
}
