/*
 * Draws the fabricator GUI from values the menu supplies, and turns clicks on a small square
 * recipe button into container button clicks sent to the server. renderBg paints the texture, a
 * progress arrow up to 22 pixels wide, and a 50-pixel gauge that fills from the bottom with
 * colours chosen by isRotary. It also draws the button showing the selected recipe's output item,
 * or a short auto label. render then adds tooltips for the button and the gauge. overButton gives
 * drawing, clicking and tooltips the same hit box, and the gauge tooltip is skipped while the
 * pointer is over the button.
 */
package com.lorrira.client.screen;

import com.lorrira.fabricator.FabricatorRecipes;
import com.lorrira.menu.FabricatorMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Fabricator GUI; the button cycles the selected recipe (left or right click) or leaves it on auto. */
public class FabricatorScreen extends AbstractContainerScreen<FabricatorMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lorrira",
            "textures/gui/fabricator.png");
    /** Energy / rotary gauge geometry (tall, left side). */
    private static final int GAUGE_X = 9, GAUGE_TOP = 18, GAUGE_HEIGHT = 50, GAUGE_WIDTH = 6;
    /** Recipe button location + size. */
    private static final int BUTTON_X = 84, BUTTON_Y = 55, BUTTON_SIZE = 18;

    public FabricatorScreen(FabricatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // Progress arrow
        int arrow = Math.round(22 * menu.progress());
        // Progress is scaled by 22 and rounded, so 0.5 gives 11 pixels; values below about 0.023
        // round to 0 and nothing is drawn.
        if (arrow > 0) {
            graphics.fill(leftPos + 80, topPos + 41, leftPos + 80 + arrow, topPos + 46, 0xFFF3D99E);
        }
        // Energy / rotary gauge — fills from the bottom
        int gauge = Math.round(GAUGE_HEIGHT * menu.gauge());
        // The gauge height is the gauge fraction times 50, rounded: 0.3 gives 15 pixels, drawn
        // from bottom - 15 up to bottom (topPos + 68).
        if (gauge > 0) {
            int x = leftPos + GAUGE_X;
            int bottom = topPos + GAUGE_TOP + GAUGE_HEIGHT;
            // fillGradient runs from its top colour to its bottom colour: pale to deep blue for
            // rotary, yellow to red otherwise.
            if (menu.isRotary()) {
                graphics.fillGradient(x, bottom - gauge, x + GAUGE_WIDTH, bottom, 0xFFB8F0FF, 0xFF2E7FA6);
            } else {
                graphics.fillGradient(x, bottom - gauge, x + GAUGE_WIDTH, bottom, 0xFFFFE070, 0xFFE0401E);
            }
        }

        // Recipe button: bordered; hover brightens it. Shows the selected recipe's output item;
        // auto shows a short marker.
        int bx = leftPos + BUTTON_X, by = topPos + BUTTON_Y;
        boolean hover = overButton(mouseX, mouseY);
        // The border fills the full 18-pixel square first; the face drawn over it is inset by one
        // pixel, leaving a one-pixel rim.
        graphics.fill(bx, by, bx + BUTTON_SIZE, by + BUTTON_SIZE, 0xFFF3D99E); // border
        graphics.fill(bx + 1, by + 1, bx + BUTTON_SIZE - 1, by + BUTTON_SIZE - 1,
                hover ? 0xFF3F4C55 : 0xFF1A2127); // dark face (brighter on hover)
        int sel = menu.selectedRecipe();
        // A negative index or one past the end of the recipe list means auto, and the check keeps
        // get from being called out of range.
        if (sel >= 0 && sel < FabricatorRecipes.all().size()) {
            // The 16-pixel item icon sits one pixel inside the 18-pixel button.
            ItemStack icon = new ItemStack(FabricatorRecipes.all().get(sel).output());
            graphics.renderItem(icon, bx + 1, by + 1);
        } else {
            graphics.drawCenteredString(font, Component.translatable(
                    "gui.lorrira.fabricator.auto_short"), bx + BUTTON_SIZE / 2, by + 5, 0xFFF3D99E);
        }
    }

    private boolean overButton(double mouseX, double mouseY) {
        int bx = leftPos + BUTTON_X, by = topPos + BUTTON_Y;
        // The bounds are half-open, so the button covers pixels bx through bx + 17 on each axis.
        return mouseX >= bx && mouseX < bx + BUTTON_SIZE && mouseY >= by && mouseY < by + BUTTON_SIZE;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left (0) and right (1) clicks on the button are handled, and only while the client
        // game mode exists. The button number is sent as the id for this container.
        if ((button == 0 || button == 1) && overButton(mouseX, mouseY) && minecraft != null
                && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button == 0 ? 0 : 1);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Returning true consumes the click, so the superclass does not also treat it as a
            // slot click.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The vanilla slot tooltip is drawn first; the button and gauge tooltips then draw on top.
        renderTooltip(graphics, mouseX, mouseY);
        if (overButton(mouseX, mouseY)) {
            int sel = menu.selectedRecipe();
            Component tip;
            // This uses the same bounds check as renderBg, so an out-of-range selection reads as
            // auto in the tooltip too.
            if (sel >= 0 && sel < FabricatorRecipes.all().size()) {
                ItemStack icon = new ItemStack(FabricatorRecipes.all().get(sel).output());
                tip = icon.getHoverName();
            } else {
                tip = Component.translatable("gui.lorrira.fabricator.auto");
            }
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.lorrira.fabricator.making", tip),
                    Component.translatable("gui.lorrira.fabricator.change")), mouseX, mouseY);
            // Returning here stops the gauge tooltip from also drawing in the same frame.
            return;
        }
        int x = leftPos + GAUGE_X, y = topPos + GAUGE_TOP;
        // The hover area reaches one pixel past the gauge on every side: x from GAUGE_X - 1 to
        // GAUGE_X + 6, y from 17 to 68.
        if (mouseX >= x - 1 && mouseX < x + GAUGE_WIDTH + 1 && mouseY >= y - 1 && mouseY < y + GAUGE_HEIGHT + 1) {
            // The rotary text takes only menu.extra(); the energy text also receives the fixed
            // values 128 and 512 as format arguments.
            Component tip = menu.isRotary()
                    ? Component.translatable("gui.lorrira.fabricator.rotary", menu.extra())
                    : Component.translatable("gui.lorrira.fabricator.energy", menu.extra(), 128, 512);
            graphics.renderTooltip(font, tip, mouseX, mouseY);
        }
    }
}
