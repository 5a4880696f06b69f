/*
 * Holds a player's gadget loadout as a fixed list of BatLoadout.MAX_SLOTS gadget ids, where an
 * empty string marks an empty slot, plus a selected index. Saved data passes through CODEC, whose
 * constructor pads or truncates the list to the slot count and clamps the selection. set keeps
 * each gadget in at most one slot.
 */
package com.lorrira.bat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The player's gadget bandolier: fixed slots, each either empty or one {@link Gadget}.
 */
public final class BatLoadout {

    public static final int MAX_SLOTS = 6;

    /**
     * Serialises a copy of the slot list, so encoding never hands out the live list.
     */
    public static final Codec<BatLoadout> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("slots")
                    .forGetter(l -> new ArrayList<>(l.slots)),
            Codec.INT.fieldOf("selected").forGetter(l -> l.selected)
    ).apply(i, BatLoadout::new));

    private final List<String> slots = new ArrayList<>();
    private int selected;

    public BatLoadout() {
        for (int i = 0; i < MAX_SLOTS; i++) slots.add("");
    }

    private BatLoadout(List<String> saved, int selected) {
        this();
        // Saved lists shorter than MAX_SLOTS leave the remaining slots empty, and any extra
        // entries are dropped.
        for (int i = 0; i < Math.min(MAX_SLOTS, saved.size()); i++) slots.set(i, saved.get(i));
        this.selected = Math.max(0, Math.min(MAX_SLOTS - 1, selected));
    }

    public List<String> slots() {
        return new ArrayList<>(slots);
    }

    public int selected() {
        return selected;
    }

    public void select(int slot) {
        // Clamps to 0..MAX_SLOTS-1 only; callers must still respect the suit's smaller slot count.
        selected = Math.max(0, Math.min(MAX_SLOTS - 1, slot));
    }

    @Nullable
    public Gadget gadgetAt(int slot) {
        // Out-of-range slots return null without touching the list.
        return slot < 0 || slot >= MAX_SLOTS ? null : Gadget.byId(slots.get(slot));
    }

    public void set(int slot, String gadgetId) {
        if (slot < 0 || slot >= MAX_SLOTS) return;
        // A gadget lives in one slot at a time, so rebinding moves it instead of cloning it.
        if (!gadgetId.isEmpty()) {
            for (int i = 0; i < MAX_SLOTS; i++) {
                // If the gadget sits in slot 2 and is bound to slot 4, slot 2 is cleared first,
                // then slot 4 is set.
                if (slots.get(i).equals(gadgetId)) slots.set(i, "");
            }
        }
        slots.set(slot, gadgetId);
    }
}
