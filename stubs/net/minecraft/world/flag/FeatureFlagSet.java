// Stand-in for Minecraft's FeatureFlagSet (not the real game): the set of enabled feature flags.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private final long mask;

    public FeatureFlagSet(long mask) {
        this.mask = mask;
    }
}
