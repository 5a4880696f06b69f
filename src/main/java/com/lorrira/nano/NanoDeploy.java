package com.lorrira.nano;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Client-side assembly timer for the Nano Housing: records when an entity's
 * deploy sequence started and exposes the current build frame and progress.
 */
public final class NanoDeploy {
    /**
     * A deploy lasts 50 ticks (2.5 s) and is drawn across 16 frames, frame 0 meaning idle.
     */
    public static final int TICKS = 50;
    public static final int FRAMES = 16;

    private static final Map<Integer, Long> START = new HashMap<>();

    public static void start(int entityId, long gameTime) {
        START.put(entityId, gameTime);
    }

    /** @return 0 when idle, otherwise the build frame 1..FRAMES - 1. */
    public static int frame(Entity entity) {
        Long t = START.get(entity.getId());
        if (t == null) return 0;
        long dt = entity.level().getGameTime() - t;
        // Entries are dropped lazily when read after expiry, or if game time is earlier than the
        // start.
        if (dt < 0 || dt >= TICKS) {
            START.remove(entity.getId());
            return 0;
        }
        // dt 0 gives frame 1. dt 49 gives 1 + 49*15/50 = 15. Frames therefore run 1..15.
        return 1 + (int) (dt * (FRAMES - 1) / TICKS);
    }

    /** Fractional build progress 0..1, or -1 when idle. */
    public static float progress(Entity entity, float partialTick) {
        Long t = START.get(entity.getId());
        if (t == null) return -1f;
        // Unlike frame, this never removes the entry. It also adds partialTick for smooth
        // interpolation.
        float dt = entity.level().getGameTime() - t + partialTick;
        if (dt < 0 || dt >= TICKS) return -1f;
        return dt / (float) TICKS;
    }

    public static Iterator<Map.Entry<Integer, Long>> active() {
        return START.entrySet().iterator();
    }

    public static void clear() {
        START.clear();
    }

    private NanoDeploy() {}
}
