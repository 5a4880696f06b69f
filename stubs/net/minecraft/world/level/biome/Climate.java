// Stand-in for Minecraft's Climate (not the real game): climate parameter points and the noise sampler.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public record Parameter(long min, long max) {
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
                              long weirdness) {
    }

    /** Samples the climate at a quart position (the stand-in world has one climate everywhere). */
    public record Sampler(TargetPoint target) {
        public TargetPoint sample(int x, int y, int z) {
            return target;
        }
    }
}
