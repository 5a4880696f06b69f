// Stand-in for Minecraft's WorldgenRandom (not the real game): the random of world generation, seeded per chunk.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * Forwards every draw, reseed and fork to the wrapped random. For a structure start, it reseeds
 * with the world seed, draws two longs, and mixes them with the chunk coordinates into the final
 * seed.
 */
public class WorldgenRandom implements RandomSource {
    private final RandomSource randomSource;

    public WorldgenRandom(RandomSource randomSource) {
        this.randomSource = randomSource;
    }

    /** Seeds this random for a chunk's large features (structure starts). */
    public void setLargeFeatureSeed(long worldSeed, int chunkX, int chunkZ) {
        setSeed(worldSeed);
        long a = nextLong();
        long b = nextLong();
        setSeed((long) chunkX * a ^ (long) chunkZ * b ^ worldSeed);
    }

    @Override
    public RandomSource fork() {
        return randomSource.fork();
    }

    @Override
    public void setSeed(long seed) {
        randomSource.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return randomSource.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return randomSource.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return randomSource.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return randomSource.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return randomSource.nextFloat();
    }

    @Override
    public double nextDouble() {
        return randomSource.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return randomSource.nextGaussian();
    }
}
