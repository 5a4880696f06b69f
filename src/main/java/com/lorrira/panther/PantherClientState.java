/*
 * Client-side cache of each entity's kinetic percentage, keyed by entity id. Because set drops
 * zero or negative values, the map holds only positive entries, and percent reports 0 for any
 * absent id.
 */
package com.lorrira.panther;

import java.util.HashMap;
import java.util.Map;

/**
 * État cinétique répliqué côté client, en pourcentage par identifiant d'entité.
 */
public final class PantherClientState {
    private static final Map<Integer, Integer> PERCENT = new HashMap<>();

    public static void set(int entityId, int percent) {
        if (percent <= 0) {
            PERCENT.remove(entityId);
        } else {
            PERCENT.put(entityId, percent);
        }
    }

    public static int percent(int entityId) {
        return PERCENT.getOrDefault(entityId, 0);
    }

    public static void reset() {
        PERCENT.clear();
    }

    private PantherClientState() {}
}
