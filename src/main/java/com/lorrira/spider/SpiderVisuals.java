package com.lorrira.spider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side web/crawl state per entity, written from the server's state packet.
 */
public final class SpiderVisuals {
    /** Per-entity web and crawl state. */
    public static final class Visual {
        public boolean web;
        public Vec3 anchor = Vec3.ZERO;
        public int webStart;
        public boolean webFx;                  // shot effects already played for this web
        public boolean crawl;
        public Vec3 n = new Vec3(0, 1, 0);    // current attached-surface frame
        public Vec3 u = new Vec3(0, 0, 1);
        // Smoothed surface frame, eased toward n/u each tick.
        public Vec3 sn = new Vec3(0, 1, 0);
        public Vec3 su = new Vec3(0, 0, 1);
        public float blend;                    // posture intensity (0..1)
    }

    /**
     * Keyed by entity network id, not by UUID.
     */
    private static final Map<Integer, Visual> MAP = new HashMap<>();
    /** Local tick counter, advanced by {@link #tick()}. */
    public static int clock;
    public static final int FLIGHT_TICKS = 3;

    public static Map<Integer, Visual> all() {
        return MAP;
    }

    public static Visual get(int playerId) {
        return MAP.get(playerId);
    }

    /**
     * An "off" packet for an unknown entity creates nothing. An existing entry outlives an "off"
     * packet until its blend fades.
     */
    public static void set(int playerId, boolean web, Vec3 anchor, boolean crawl, Vec3 normal, Vec3 heading) {
        Visual state = MAP.get(playerId);
        if (state == null) {
            if (!web && !crawl) return;
            state = new Visual();
            MAP.put(playerId, state);
        }
            // A new or moved anchor restarts the web timing and effects, matching the server's
            // sound rule.
            if (web && (!state.web || !state.anchor.equals(anchor))) {
                state.webStart = clock;
                state.webFx = false;                   // rearm the shot effects
            }
        state.web = web;
        if (web) state.anchor = anchor;
        // When crawl is off, n and u keep their last values so the frame does not jump while the
        // posture fades.
        if (crawl) {
            if (!state.crawl) {
                state.sn = normal;                    // crawl start snaps the
                state.su = heading;                   // smoothed frame to the surface
            }
            state.n = normal;
            state.u = heading;
        }
        state.crawl = crawl;
    }

    public static void tick() {
        clock++;
        Iterator<Visual> it = MAP.values().iterator();
        while (it.hasNext()) {
            Visual state = it.next();
            // Blend reaches full in 5 ticks (0.2 per tick) and drops to zero in 7 ticks (0.15 per
            // tick).
            state.blend = state.crawl ? Math.min(1.0f, state.blend + 0.2f)
                    : Math.max(0.0f, state.blend - 0.15f);
            if (state.crawl) {
                // Ease the smoothed frame toward the target and keep the heading
                // perpendicular to the smoothed normal.
                state.sn = state.sn.lerp(state.n, 0.3).normalize();
                Vec3 u = state.su.lerp(state.u, 0.3);
                // If the heading ends up nearly parallel to the normal (length squared at or below
                // 1e-4), the target heading is used instead.
                u = u.subtract(state.sn.scale(u.dot(state.sn)));
                state.su = u.lengthSqr() > 1.0e-4 ? u.normalize() : state.u;
            }
            // An entry is removed only when web and crawl are both off and the blend has reached
            // zero.
            if (!state.web && !state.crawl && state.blend <= 0.0f) it.remove();
        }
    }

    public static void clear() {
        MAP.clear();
    }

    private SpiderVisuals() {
    }
}
