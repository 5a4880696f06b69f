// Stand-in for Minecraft's Rotations (not the real game): three angles in degrees (an armor stand's pose of one part).
package net.minecraft.core;

public record Rotations(float x, float y, float z) {
    public Rotations {
        x = Float.isFinite(x) ? x % 360.0F : 0.0F;
        y = Float.isFinite(y) ? y % 360.0F : 0.0F;
        z = Float.isFinite(z) ? z % 360.0F : 0.0F;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
}
