/*
 * Container screen for a vacuum chamber. It draws the background texture plus two live gauges from
 * menu values: a progress arrow and a heat column filling upward, with a tooltip giving the heat
 * number.
 */
package com.lorrira.client.screen;

import com.lorrira.menu.VacuumChamberMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class VacuumChamberScreen extends AbstractContainerScreen<VacuumChamberMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/gui/vacuum_chamber.png");

    public VacuumChamberScreen(VacuumChamberMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // Progress arrow (80,41 - 22x5).
        int arrow = Math.round(22 * menu.progress());
        // The width is 22 times menu.progress(), e.g. 0.5 gives 11 px; a value that rounds to 0
        // draws nothing.
        if (arrow > 0)
            g.fill(leftPos + 80, topPos + 41, leftPos + 80 + arrow, topPos + 46, 0xFFFF8A1E);

        // Heat column: fills from the bottom of the tube (x 31-37, up to y 68).
        float heat = menu.heat() / 64f;
        // Heat is scaled by 64 onto a 50 px column, e.g. heat 32 gives 25 px. The value is not
        // clamped here.
        int h = Math.round(50 * heat);
        if (h > 0) {
            // The top edge is moved up from the fixed bottom at y 68, so the column grows upward.
            int y1 = topPos + 68 - h;
            // The gradient runs from yellow at the top edge to red at the bottom.
            g.fillGradient(leftPos + 31, y1, leftPos + 37, topPos + 68, 0xFFFFE070, 0xFFE0401E);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        // Heat tooltip over the column.
        if (mouseX >= leftPos + 30 && mouseX < leftPos + 38
                && mouseY >= topPos + 17 && mouseY < topPos + 69) {
            // The hover area spans x 30-37 and y 17-68 around the tube. It shows the heat value
            // when above zero and the cold text otherwise.
            g.renderTooltip(font, menu.heat() > 0
                            ? Component.translatable("gui.lorrira.vacuum_chamber.heat", menu.heat())
                            : Component.translatable("gui.lorrira.vacuum_chamber.cold"),
                    mouseX, mouseY);
        }
    }
}
