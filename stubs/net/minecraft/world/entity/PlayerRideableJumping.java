// Stand-in for Minecraft's PlayerRideableJumping (not the real game): a mount that jumps when its rider charges a jump.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void onPlayerJump(int jumpPower);

    boolean canJump();

    void handleStartJump(int jumpPower);

    void handleStopJump();
}
