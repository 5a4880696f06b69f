// Stand-in for Minecraft's RandomSource (not the real game): a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Both create methods here wrap java.util.Random, unlike the game, whose methods return its
     * own LegacyRandomSource; this interface also lacks the game's forkPositional.
     */
    static RandomSource create() { return new JavaRandom(new Random().nextLong()); }
    static RandomSource create(long seed) { return new JavaRandom(seed); }
    RandomSource fork();
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    default int nextInt(int min, int maxExclusive) {
        if (min >= maxExclusive) throw new IllegalArgumentException("bound - origin is non positive");
        return min + nextInt(maxExclusive - min);
    }

    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }

    default double triangle(double mean, double spread) { return mean + spread * (nextDouble() - nextDouble()); }

    /** A RandomSource over java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(long seed) { this.random = new Random(seed); }

        @Override public RandomSource fork() { return new JavaRandom(random.nextLong()); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
