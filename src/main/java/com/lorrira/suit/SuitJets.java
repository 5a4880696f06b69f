package com.lorrira.suit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * Jet placement in world space: one jet under each leg, plus one at each palm when the
 * palms fire. The body can lean forward, which tilts the jets with it.
 */
public final class SuitJets {

    private SuitJets() {}

    /** Blocks per model pixel at scale 1. */
    private static final double PX = 0.05859375;
    /* Model-pixel offsets of the jets. */
    private static final double LEG_X = 1.9;
    /**
     * At scale 1 the shoulder sits 5 × 0.0586 ≈ 0.29 blocks out from the centre.
     */
    private static final double SHOULDER_X = 5.0;
    /**
     * At scale 1 this is about 1.29 blocks up, or 0.39 above the 0.9 pivot.
     */
    private static final double SHOULDER_Y = 22.0;
    private static final double PALM_OUT = 1.0;
    private static final double PALM_DOWN = 10.0;

    /** One jet: world position, particle speed, and unit exit direction. */
    public record Jet(double x, double y, double z, double speed, double dx, double dy, double dz) {}

    /**
     * Full-size model with arms fully blended in.
     */
    public static List<Jet> jets(double px, double py, double pz,
                                 float bodyYawDeg, float leanDeg, boolean palms) {
        return jets(px, py, pz, bodyYawDeg, leanDeg, palms, 1f, 1f);
    }

    public static List<Jet> jets(double px, double py, double pz,
                                 float bodyYawDeg, float leanDeg, boolean palms,
                                 float scale, float armBlend) {
        double yaw = bodyYawDeg * 0.017453292f;
        double lean = leanDeg * 0.017453292f;
        double k = PX * scale;
        // Right has no vertical part; the lean only tilts the up and forward axes.
        double rX = Math.cos(yaw), rZ = Math.sin(yaw);   // right
        double f0X = -Math.sin(yaw), f0Z = Math.cos(yaw); // rest forward
        // The lean tilts the body's up and forward axes about the right axis.
        double uX = f0X * Math.sin(lean), uY = Math.cos(lean), uZ = f0Z * Math.sin(lean);
        double fX = f0X * Math.cos(lean), fY = -Math.sin(lean), fZ = f0Z * Math.cos(lean);
        // The body pivots about its middle.
        double pivotY = py + 0.9 * scale;
        double pivotLocal = 0.9 * scale;

        // Arms spread out from the body, less when leaning forward, and sweep back with the lean.
        double lf = Mth.clamp(leanDeg / 75f, 0.0, 1.0);
        double spread = (0.42 * (1.0 - lf) + 0.08) * armBlend;
        double sweep = 0.22 * lf * armBlend;
        // Palm position relative to the shoulder, rotated by the spread and sweep.
        double out = PALM_OUT * Math.cos(spread) + PALM_DOWN * Math.sin(spread);
        double down = PALM_DOWN * Math.cos(spread) - PALM_OUT * Math.sin(spread);
        double back = down * Math.sin(sweep);
        down *= Math.cos(sweep);

        // Two leg jets, plus two palm jets when palms is set.
        List<Jet> jets = new ArrayList<>(4);
        // s is -1 for the left side and +1 for the right.
        for (int s = -1; s <= 1; s += 2) {
            // Leg jet at the feet, firing straight down the body.
            jets.add(at(px, pivotY, pz, rX, rZ, uX, uY, uZ, fX, fY, fZ,
                    s * LEG_X * k, -pivotLocal, 0.0, -uX, -uY, -uZ, 0.07));
            if (palms) {
                double sx = s * (SHOULDER_X + out) * k;
                double sy = SHOULDER_Y * k - down * k - pivotLocal;
                double sz = -back * k;
                // Exit direction runs down the arm, in body-local side/up/forward terms.
                double dLocalSide = s * Math.sin(spread);
                double dLocalUp = -Math.cos(spread) * Math.cos(sweep);
                double dLocalFwd = -Math.cos(spread) * Math.sin(sweep);
                double dx = rX * dLocalSide + uX * dLocalUp + fX * dLocalFwd;
                double dy = uY * dLocalUp + fY * dLocalFwd;
                double dz = rZ * dLocalSide + uZ * dLocalUp + fZ * dLocalFwd;
                // len is 1 up to rounding, since the local direction is a unit vector and the axes
                // are orthonormal.
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                jets.add(at(px, pivotY, pz, rX, rZ, uX, uY, uZ, fX, fY, fZ,
                        sx, sy, sz, dx / len, dy / len, dz / len, 0.05));
            }
        }
        return jets;
    }

    /** Place a jet at body-local ({@code side}, {@code up}, {@code fwd}) from the pivot. */
    private static Jet at(double px, double pivotY, double pz,
                          double rX, double rZ, double uX, double uY, double uZ,
                          double fX, double fY, double fZ,
                          double side, double up, double fwd,
                          double dx, double dy, double dz, double speed) {
        // World position is the pivot plus side, up and forward along the body axes. Right has no
        // Y component, so side does not affect height.
        return new Jet(px + rX * side + uX * up + fX * fwd,
                pivotY + uY * up + fY * fwd,
                pz + rZ * side + uZ * up + fZ * fwd,
                speed, dx, dy, dz);
    }
}
