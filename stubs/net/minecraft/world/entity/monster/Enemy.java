// Stand-in for Minecraft's Enemy (not the real game): marker for hostile entities.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
