/*
 * Container screen shared by several station kinds. It picks its background texture from the
 * menu's station value, and for stations with a vault it grows the panel and labels the vault
 * area.
 */
package com.lorrira.client.screen;

import com.lorrira.menu.StationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class StationScreen extends AbstractContainerScreen<StationMenu> {
    public StationScreen(StationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.titleLabelX = 29;
        // A station with a vault gets a 196 px tall panel with the inventory label lowered to y
        // 102; other stations keep the default size.
        if (menu.station().hasVault()) {
            this.imageHeight = 196;
            this.inventoryLabelY = 102;
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // This switch expression has no default, so it must name every station constant or it will
        // not compile.
        String name = switch (menu.station()) {
            case STARK_TABLE -> "stark_table";
            case HERO_MAKER -> "hero_maker";
            case VILLAIN_MAKER -> "villain_maker";
            case MUTANT_TABLE -> "mutant_table";
            case GAMMA_WORKBENCH -> "gamma_workbench";
            case AMMO_FABRICATOR -> "ammo_fabricator";
        };
        // The texture is looked up as textures/gui/<name>.png in the lorrira namespace.
        g.blit(ResourceLocation.fromNamespaceAndPath("lorrira",
                        "textures/gui/" + name + ".png"),
                leftPos, topPos, 0, 0, imageWidth, imageHeight);
        if (menu.station().hasVault()) {
            // Drawn in absolute coordinates because renderBg is not translated, in a dark green
            // without alpha bits.
            g.drawString(font, Component.translatable("gui.lorrira.gamma_vault"),
                    leftPos + 8, topPos + 73, 0x3C7A2A, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
