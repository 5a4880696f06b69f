package com.lorrira.suit;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Per-entity visor open/close animation. Each entry has a target state (open or shut) and a
 * progress that moves one STEP per tick towards it; fully shut entries are dropped.
 */
public final class VisorState {
    /**
     * A full open or close takes 12 ticks.
     */
    private static final float STEP = 1.0f / 12.0f;
    private static final class Anim { boolean open; float progress; }
    /**
     * Keyed by entity id. Open entries are never dropped by tick; only clear() removes them.
     */
    private static final Map<Integer, Anim> ANIMS = new HashMap<>();

    /** Whether this entity's visor is currently set to open. */
    public static boolean isTargetOpen(int entityId) {
        var a = ANIMS.get(entityId);
        return a != null && a.open;
    }

    /** Sets the target state; the animation follows on tick. */
    public static void setOpen(int entityId, boolean open) {
        // A new entry starts at progress 0. Setting an absent id to shut creates an entry that
        // tick removes right away.
        ANIMS.computeIfAbsent(entityId, id -> new Anim()).open = open;
    }

    /** Open progress snapped to a stage 0..4. */
    public static int stage(Entity entity) {
        var a = ANIMS.get(entity.getId());
        // Examples: progress 0.5 gives stage 2, one step (0.083) rounds to 0, and stage 4 needs
        // progress of at least 0.875.
        return a == null ? 0 : Math.round(a.progress * 4);
    }

    /** Moves every animation one step toward its target state. */
    public static void tick() {
        for (var it = ANIMS.values().iterator(); it.hasNext(); ) {
            var a = it.next();
            a.progress = a.open ? Math.min(1f, a.progress + STEP) : Math.max(0f, a.progress - STEP);
            // Removed once fully shut, so stage reports 0 exactly as for an absent entry.
            if (!a.open && a.progress <= 0f) it.remove();
        }
    }

    /** Drops all animation state. */
    public static void clear() { ANIMS.clear(); }

    private VisorState() {}
}
