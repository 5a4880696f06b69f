package com.lorrira.suit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Shoulder-gun deploy animation: each entity's guns ease on a progress 0..1
 * toward the set state (0 stowed, any other value deployed, 2 deployed and
 * firing). Purely visual.
 */
public final class ShoulderGunState {
    private static final float STEP = 0.125f; // per tick; 8 ticks to fully deploy
    /**
     * Keyed by entity id. An entry with no animation left is removed in tick.
     */
    private static final Map<Integer, Anim> ANIMS = new HashMap<>();

    private ShoulderGunState() {}

    private static final class Anim {
        int state;
        float progress;
        /**
         * prev and progress are the values one tick apart, used for partial-tick interpolation.
         */
        float prev;
        /** Ticks since this animation was created; drives the recoil cycle. */
        int age;
    }

    /**
     * Creating an entry with state 0 is harmless; the next tick removes it.
     */
    public static void set(int entityId, int state) {
        ANIMS.computeIfAbsent(entityId, id -> new Anim()).state = state;
    }

    /**
     * Entities with no entry read as stowed.
     */
    public static int state(Entity entity) {
        Anim anim = ANIMS.get(entity.getId());
        return anim == null ? 0 : anim.state;
    }

    /** Animated deploy amount in [0,1], eased so the gun glides out. */
    public static float progress(Entity entity, float partialTick) {
        Anim anim = ANIMS.get(entity.getId());
        if (anim == null) return 0;
        // Example: raw 0.25 eases to 0.156 and 0.5 stays 0.5.
        float raw = Mth.lerp(partialTick, anim.prev, anim.progress);
        // Smoothstep: slow start, glide, settle.
        return raw * raw * (3 - 2 * raw);
    }

    /**
     * Muzzle recoil kick, falling from 1 to 0 within one tick, once every
     * 4 ticks while firing (state 2); the left gun is offset by 2 ticks from
     * the right. 0 while not firing.
     */
    public static float recoil(Entity entity, boolean right, float partialTick) {
        Anim anim = ANIMS.get(entity.getId());
        if (anim == null || anim.state != 2) return 0;
        // age is never reset on a state change, so the kick phase counts from entry creation.
        // Example: at age 6, t = 2, so the left gun kicks fully and the right gun reads 0.
        float t = (anim.age + partialTick) % 4.0f;
        // Right gun kicks at t in [0,1); left at t in [2,3).
        float phase = right ? t : (t + 2.0f) % 4.0f;
        return phase < 1.0f ? 1.0f - phase : 0.0f;
    }

    public static void tick() {
        Iterator<Anim> it = ANIMS.values().iterator();
        while (it.hasNext()) {
            Anim a = it.next();
            a.prev = a.progress;
            boolean out = a.state != 0;
            a.progress = out ? Math.min(1f, a.progress + STEP)
                    : Math.max(0f, a.progress - STEP);
            a.age++;
            // Removed only once both prev and progress are 0, so the last frames can still
            // interpolate down from 0.125.
            if (!out && a.progress <= 0 && a.prev <= 0) it.remove();
        }
    }

    /**
     * Afterwards every entity reads as stowed with no recoil.
     */
    public static void clear() {
        ANIMS.clear();
    }
}
