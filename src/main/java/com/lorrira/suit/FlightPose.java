package com.lorrira.suit;

import net.minecraft.util.Mth;

/** Forward-lean pose math for the flying suit. */
public final class FlightPose {

    /** Peak forward lean, in degrees. */
    public static final float MAX_LEAN = 75F;

    /** Lean reached by the first, low-speed ramp, in degrees. */
    public static final float CRUISE_LEAN = 40F;

    /** Pivot offset for the lean. */
    public static final double PIVOT = 0.9;

    /** Forward-lean target in degrees from horizontal and vertical speed
     *  (blocks/tick). */
    public static float targetLean(double horizontal, double vertical) {
        // Two ramps: up to 40° from 0.06 to 0.2, then up to 35° more from
        // 0.8 to 1.5.
        float lean = (float) Mth.clamp((horizontal - 0.06) / 0.14, 0.0, 1.0) * 40F
                + (float) Mth.clamp((horizontal - 0.80) / 0.70, 0.0, 1.0) * 35F;
        // Climbing faster than 0.25 reduces the lean, down to 45% at most.
        if (vertical > 0.25) lean *= (float) Mth.clamp(1.0 - (vertical - 0.25) * 0.8, 0.45, 1.0);
        // Result lies between 0 and 75. Example: horizontal 0.13 gives (0.07 / 0.14) × 40 = 20°,
        // and a climb of 0.5 scales that by 1 − 0.25 × 0.8 = 0.8, giving 16°.
        return lean;
    }

    private FlightPose() {}
}
