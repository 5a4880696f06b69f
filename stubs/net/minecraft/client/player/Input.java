// Stand-in for Minecraft's Input (not the real game): the movement keys held this tick and the impulses they give.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean slowDown, float sneakingSpeedMultiplier) {
    }
}
