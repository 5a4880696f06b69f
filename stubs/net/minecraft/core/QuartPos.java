// Stand-in for Minecraft's QuartPos (not the real game): converts block coordinates to 4-block biome cells.
package net.minecraft.core;

public final class QuartPos {
    public static final int BITS = 2;

    private QuartPos() {}

    public static int fromBlock(int block) { return block >> BITS; }
}
