// Stand-in for Minecraft's MenuAccess (not the real game): a screen that shows a menu.
package net.minecraft.client.gui.screens.inventory;

public interface MenuAccess<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
    T getMenu();
}
