// Stand-in for Minecraft's PowerableMob (not the real game): a mob that can be powered (drawn with an energy swirl).
package net.minecraft.world.entity;

public interface PowerableMob {
    boolean isPowered();
}
