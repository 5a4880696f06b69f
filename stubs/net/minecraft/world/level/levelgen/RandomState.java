// Stand-in for Minecraft's RandomState (not the real game): the seeded noise state of a world; holds its climate sampler.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler;

    public RandomState(long seed, Climate.Sampler sampler) {
        this.seed = seed;
        this.sampler = sampler;
    }

    public long seed() {
        return seed;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }
}
