/*
 * Client screen for the weapon assembler menu. It draws one background texture at the screen's
 * corner, lets the base class draw the slots and their items, and then adds the tooltip for
 * whatever the mouse is over.
 */
package com.lorrira.client.screen;

import com.lorrira.menu.WeaponAssemblerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** Weapon Assembler GUI: the four part slots, the assembled weapon and the player inventory. */
public class WeaponAssemblerScreen extends AbstractContainerScreen<WeaponAssemblerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/gui/weapon_assembler.png");

    public WeaponAssemblerScreen(WeaponAssemblerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Copies the texture's top-left imageWidth by imageHeight region, so the picture must line
        // up with the menu's slot positions.
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // This runs after super.render, so the tooltip is drawn on top of the slots and items.
        renderTooltip(g, mouseX, mouseY);
    }
}
