// Stand-in for Minecraft's Difficulty (not the real game): the game difficulty setting.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
