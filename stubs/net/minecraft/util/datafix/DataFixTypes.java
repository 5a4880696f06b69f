// Stand-in for Minecraft's DataFixTypes (not the real game): the kinds of saved data the game upgrades (no upgrading here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
