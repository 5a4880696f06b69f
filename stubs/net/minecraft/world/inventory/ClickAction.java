// Stand-in for Minecraft's ClickAction (not the real game): left (primary) or right (secondary) mouse click.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
