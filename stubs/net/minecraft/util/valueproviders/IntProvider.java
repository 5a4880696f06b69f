// Stand-in for Minecraft's IntProvider (not the real game): gives an int, e.g. a random one in a range.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);
}
