/*
 * Draws the Pym workbench GUI: the texture, a blue progress arrow scaled to 24 pixels, and a
 * 16-by-4 power bar at one of three levels derived from menu.speed(). render adds a tooltip over
 * the bar that depends only on whether speed is above zero.
 */
package com.lorrira.client.screen;

import com.lorrira.menu.PymWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** Pym Workbench GUI: a power indicator and the crafting progress arrow. */
public class PymWorkbenchScreen extends AbstractContainerScreen<PymWorkbenchMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lorrira",
            "textures/gui/pym_workbench.png");

    public PymWorkbenchScreen(PymWorkbenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // Progress arrow.
        int arrow = Math.round(24 * menu.progress());
        // The width is progress times 24, rounded, so 0.5 gives 12 pixels.
        if (arrow > 0) {
            graphics.fill(leftPos + 82, topPos + 41, leftPos + 82 + arrow, topPos + 46, 0xFF3C9BFF);
        }
        // Power-level bar: 0 = off, 1 = half bar, 2+ = full bar.
        int power = menu.speed() / 10;
        // The power level is speed divided by 10 with integer division: 9 gives 0 (empty), 15
        // gives 1 (8 pixels), 25 or more gives a full 16 pixels. Negative speeds also stay empty.
        graphics.fill(leftPos + 17, topPos + 55, leftPos + 33, topPos + 59, 0xFF3A3A3A); // bar background
        if (power > 0) {
            graphics.fill(leftPos + 17, topPos + 55, leftPos + 17 + (power == 1 ? 8 : 16), topPos + 59, 0xFF5AE0FF);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // The hover box matches the bar rectangle exactly.
        if (mouseX >= leftPos + 17 && mouseX < leftPos + 33 && mouseY >= topPos + 55 && mouseY < topPos + 59) {
            // The tooltip checks speed > 0 rather than the bar level, so speeds 1 to 9 show the
            // powered text while the bar is still empty.
            graphics.renderTooltip(font, Component.translatable(
                    menu.speed() > 0 ? "gui.lorrira.pym.power" : "gui.lorrira.pym.no_power"), mouseX, mouseY);
        }
    }
}
