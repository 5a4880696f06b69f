// Stand-in for Minecraft's UniformInt (not the real game): a uniformly random int between two bounds (inclusive).
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class UniformInt extends IntProvider {
    private final int minInclusive;
    private final int maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static UniformInt of(int minInclusive, int maxInclusive) {
        // Throws when max is below min; Minecraft's UniformInt.of doesn't check, only its codec
        // does.
        if (maxInclusive < minInclusive) throw new IllegalArgumentException("max must be >= min");
        return new UniformInt(minInclusive, maxInclusive);
    }

    @Override public int sample(RandomSource random) { return random.nextIntBetweenInclusive(minInclusive, maxInclusive); }
    @Override public String toString() { return "[" + minInclusive + "-" + maxInclusive + "]"; }
}
