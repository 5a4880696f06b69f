/*
 * Client screen for a suit display stand. It looks up the block entity at the menu's position in
 * the client level on every tick and frame. That entity's mode and pieces decide whether the two
 * buttons are enabled, and they fill the status text and the four piece icons. The buttons send
 * ids 0 and 1 to the server; nothing is changed locally.
 */
package com.lorrira.client.screen;

import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.menu.SuitAssemblerMenu;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Suit assembler GUI: a read-out of the pieces on display and two buttons, suit up and
 * take down.
 */
public class SuitAssemblerScreen extends AbstractContainerScreen<SuitAssemblerMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/gui/suit_assembler.png");

    private Button suitUp, takeDown;

    public SuitAssemblerScreen(SuitAssemblerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Places the inventory label at 166 - 94 = 72.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        suitUp = addRenderableWidget(Button.builder(
                        Component.translatable("gui.lorrira.assembler.suit_up"),
                        b -> press(0))
                .bounds(leftPos + 98, topPos + 22, 70, 18).build());
        takeDown = addRenderableWidget(Button.builder(
                        Component.translatable("gui.lorrira.assembler.take_down"),
                        b -> press(1))
                .bounds(leftPos + 98, topPos + 44, 70, 18).build());
    }

    /**
     * Sends the id to the server for this container; does nothing without a game mode.
     */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Returns null when there is no level or the block at menu.pos() is not a suit assembler, e.g.
     * after the block is broken, so callers must check.
     */
    private SuitAssemblerBlockEntity assembler() {
        return minecraft == null || minecraft.level == null ? null
                : minecraft.level.getBlockEntity(menu.pos()) instanceof SuitAssemblerBlockEntity be
                ? be : null;
    }

    @Override
    public void containerTick() {
        super.containerTick();
        SuitAssemblerBlockEntity be = assembler();
        // Mode 0 counts as idle. The short-circuit also guarantees be is non-null before hasSuit
        // is called on the next lines.
        boolean idle = be != null && be.mode() == 0;
        // Both buttons share the same condition: idle and a suit on the stand.
        suitUp.active = idle && be.hasSuit();
        takeDown.active = idle && be.hasSuit();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        SuitAssemblerBlockEntity be = assembler();
        Component status;
        if (be != null && be.hasSuit()) {
            int pieces = 0;
            SuitTier tier = null;
            // The tier shown comes from the last non-empty piece of the four. Mixed tiers
            // therefore show only that one, and a null tier for it prints "?".
            for (int i = 0; i < 4; i++) {
                ItemStack piece = be.piece(i);
                if (!piece.isEmpty()) { pieces++; tier = SuitHelper.tierOf(piece); }
            }
            status = Component.translatable("gui.lorrira.assembler.on_display",
                    tier == null ? Component.literal("?") : tier.displayName(), pieces);
        } else {
            status = Component.translatable("gui.lorrira.assembler.empty");
        }
        // Drawn at panel-relative y 62 in dark grey, below the piece icons.
        graphics.drawString(font, status, 8, 62, 0xFF3A3F47, false);
        // Little read-out of what's on the stand.
        for (int i = 0; i < 4; i++) {
            // Icons go at x 9, 29, 49 and 69, y 25. Empty slots and a missing block entity draw
            // nothing.
            ItemStack piece = be == null ? ItemStack.EMPTY : be.piece(i);
            if (!piece.isEmpty())
                graphics.renderItem(piece, 9 + i * 20, 25);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
