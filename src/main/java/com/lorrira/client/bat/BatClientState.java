/*
 * Keeps the client copy of research progress: the unlocked node ids, the active node id, and
 * remaining and total time. update replaces all of it from a sync, tick lowers remaining once per
 * client tick between syncs, and reset clears it when no player exists.
 */
package com.lorrira.client.bat;

import com.lorrira.bat.BatNode;
import com.lorrira.network.BatPayloads;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Client-side copy of the suit research state, updated by {@link BatPayloads.Sync}. */
public final class BatClientState {
    private BatClientState() {}

    private static final Set<String> UNLOCKED = new HashSet<>();
    private static String active = "";
    private static int remaining;
    /**
     * Never below 1, here or after update, so remaining/total is always defined.
     */
    private static int total = 1;

    public static boolean has(BatNode node) {
        return UNLOCKED.contains(node.id());
    }

    public static BatNode active() {
        // An empty id means no active research and gives null.
        return active.isEmpty() ? null : BatNode.byId(active);
    }

    public static int remaining() {
        return remaining;
    }

    public static int total() {
        return total;
    }

    public static void update(BatPayloads.Sync sync) {
        UNLOCKED.clear();
        // The set is final, so it is cleared and refilled rather than replaced.
        UNLOCKED.addAll(List.copyOf(sync.unlocked()));
        active = sync.active();
        remaining = sync.remaining();
        total = Math.max(1, sync.total());
    }

    /** Counts down locally between syncs. */
    public static void tick() {
        // Stops at zero until the next sync sets a new value.
        if (remaining > 0) remaining--;
    }

    public static void reset() {
        UNLOCKED.clear();
        active = "";
        remaining = 0;
    }
}
