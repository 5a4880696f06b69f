/*
 * Holds the client's copy of the unlocked fabrication recipe ids as a static set.
 */
package com.lorrira.stark;

/**
 * Client-side copy of the unlocked fabrication recipe ids.
 */
public final class StarkClientState {
    private static final java.util.Set<net.minecraft.resources.ResourceLocation> UNLOCKED
            = new java.util.HashSet<>();

    /**
     * Replaces the whole set, so ids missing from the list become locked.
     */
    public static void set(java.util.List<net.minecraft.resources.ResourceLocation> unlocked) {
        UNLOCKED.clear();
        UNLOCKED.addAll(unlocked);
    }

    public static boolean has(net.minecraft.resources.ResourceLocation id) { return UNLOCKED.contains(id); }

    private StarkClientState() {}
}
