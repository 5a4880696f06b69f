/*
 * Holds the last gear payload for client code: slot gadget ids, the selected index, slot count,
 * energy, cloak and blade flags, and cooldown. Each update replaces every value at once. The HUD
 * and screens read these through the accessors, and reset restores the defaults when no player
 * exists.
 */
package com.lorrira.client.bat;

import com.lorrira.bat.Gadget;
import com.lorrira.network.BatPayloads;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side copy of the suit gear, updated from {@link BatPayloads.Gear}.
 */
public final class BatClientGear {
    private BatClientGear() {}

    /** Slot id per index; "" means empty. */
    private static List<String> slots = new ArrayList<>();
    private static int selected;
    /**
     * The defaults match reset, so three slots and full energy show before the first update.
     */
    private static int count = 3;
    private static int energy = 100;
    private static boolean cloak;
    private static boolean blades;
    private static int cooldown;
    /** Client-only screen flag; never set by a sync. */
    public static boolean craftingMode;

    public static void update(BatPayloads.Gear gear) {
        // Copied into a new list and padded with "" to at least six entries, so indexes 0 to 5
        // stay in range after any update.
        slots = new ArrayList<>(gear.slots());
        while (slots.size() < 6) slots.add("");
        selected = gear.selected();
        count = gear.count();
        energy = gear.energy();
        cloak = gear.cloak();
        blades = gear.blades();
        cooldown = gear.cooldown();
    }

    @Nullable
    public static Gadget gadgetAt(int slot) {
        // Indexes outside the list give null without calling Gadget.byId.
        return slot >= 0 && slot < slots.size() ? Gadget.byId(slots.get(slot)) : null;
    }

    public static String slotId(int slot) {
        // Indexes outside the list give "", the same as an empty slot.
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : "";
    }

    public static int selected() { return selected; }

    public static int count() { return count; }

    public static int energy() { return energy; }

    public static boolean cloak() { return cloak; }

    public static boolean blades() { return blades; }

    public static int cooldown() { return cooldown; }

    public static void reset() {
        // After reset the list is empty, so every index reads as empty until the next update.
        slots = new ArrayList<>();
        selected = 0;
        count = 3;
        energy = 100;
        cloak = false;
        blades = false;
        cooldown = 0;
    }
}
