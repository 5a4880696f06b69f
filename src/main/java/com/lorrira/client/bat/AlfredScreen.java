/*
 * Lets the player fill numbered gadget slots from a grid of gadget cards. Both render and
 * mouseClicked place the slots and cards with the same slotX/slotY/cardX/cardY helpers, so the
 * click areas match the drawn boxes. Each frame reads slot contents from BatClientGear and unlock
 * state from BatClientState. Clicks never change the slots locally: they send Equip payloads to
 * the server. The slot count is read once in init, and every slot loop is bounded by it.
 */
package com.lorrira.client.bat;

import com.lorrira.bat.BatSuit;
import com.lorrira.bat.Gadget;
import com.lorrira.network.BatPayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Alfred's Armoury: a centred row of numbered gadget slots above a grid of gadget cards.
 * Clicking a filled slot empties it; clicking an owned, unequipped card puts it in the first free slot.
 * Hovering shows the gadget's name and description.
 *
 * <p>Locked gadgets are drawn with a dimmed icon and list the node that unlocks them.
 */
public class AlfredScreen extends Screen {

    /** pixels per slot, and the gap between them. */
    private static final int BOX = 34, GAP = 8;

    /** size of a gadget card; cards sit three across. */
    private static final int CARD_W = 118, CARD_H = 28;

    /** number of gadget slots, read from the suit in {@link #init()}. */
    private int slotCount = 3;

    public AlfredScreen() {
        super(Component.translatable("screen.lorrira.armoury"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        // With no player yet, this falls back to 3, the same as the field's default.
        slotCount = mc.player == null ? 3 : BatSuit.gadgetSlots(mc.player);
    }

    private static ResourceLocation icon(Gadget g) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/gui/gadget/" + g.id + ".png");
    }

    /** does the player have {@code g} unlocked? Always true in creative. */
    private static boolean has(Gadget g) {
        Minecraft mc = Minecraft.getInstance();
        // In creative the check succeeds before BatClientState is consulted, so every gadget
        // counts as owned.
        return (mc.player != null && mc.player.isCreative()) || BatClientState.has(g.node);
    }

    /** left edge of slot {@code i}: the row centred on screen. */
    private int slotX(int i) {
        // The row's width includes gaps only between slots. With 3 slots that is 3*34 + 2*8 = 118,
        // so on a 320-wide screen slot 0 starts at 101 and slot 1 at 143.
        int total = slotCount * BOX + (slotCount - 1) * GAP;
        return (width - total) / 2 + i * (BOX + GAP);
    }

    private int slotY() {
        // The title and subtitle are drawn 28 and 16 pixels above this row.
        return height / 2 - 92;
    }

    /** left/top corner of gadget card {@code i}. */
    private int cardX(int i) {
        // Three cards and two 8-pixel gaps make 370 pixels. i % 3 picks the column, and cardY uses
        // i / 3 for the row, so card 4 sits in column 1 of row 1.
        int total = 3 * CARD_W + 2 * 8;
        return (width - total) / 2 + (i % 3) * (CARD_W + 8);
    }

    private int cardY(int i) {
        return height / 2 - 40 + (i / 3) * (CARD_H + 6);
    }

    /**
     * Left empty so the default backdrop is not drawn on top of, or under, the gradient that
     * render fills itself.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // the backdrop is drawn in render
    }

    /** is {@code gadget} in any of the slots? */
    private boolean equipped(Gadget gadget) {
        // Gadgets are matched by id against each slot's id, and only the first slotCount slots are
        // checked.
        for (int i = 0; i < slotCount; i++)
            if (gadget.id.equals(BatClientGear.slotId(i))) return true;
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xE0080808, 0xE01A0A0A);
        g.drawCenteredString(font, Component.translatable("screen.lorrira.armoury"), width / 2, slotY() - 28, 0xFFE8C84A);
        g.drawCenteredString(font, Component.translatable("screen.lorrira.armoury.sub", slotCount), width / 2, slotY() - 16, 0xFF8A8A8A);

        // Holds the tooltip of whatever is hovered. A hovered card is processed after the slots
        // and replaces any slot tooltip.
        List<Component> tip = null;

        // the equip row
        for (int i = 0; i < slotCount; i++) {
            int x = slotX(i), y = slotY();
            Gadget gadget = BatClientGear.gadgetAt(i);
            boolean over = mouseX >= x && mouseX < x + BOX && mouseY >= y && mouseY < y + BOX;
            // A filled slot gets a red border and an empty one a grey border; the inner fill
            // lightens under the cursor.
            g.fill(x - 1, y - 1, x + BOX + 1, y + BOX + 1, gadget != null ? 0xFFFF1A1A : 0xFF3A3A3A);
            g.fill(x, y, x + BOX, y + BOX, over ? 0xFF2A1010 : 0xFF101010);
            if (gadget != null) {
                g.blit(icon(gadget), x + 3, y + 3, 28, 28, 0, 0, 32, 32, 32, 32);
                if (over) tip = List.of(
                        Component.translatable(gadget.nameKey()).withStyle(ChatFormatting.GOLD),
                        Component.translatable("screen.lorrira.armoury.remove").withStyle(ChatFormatting.GRAY));
            }
            g.drawCenteredString(font, String.valueOf(i + 1), x + BOX / 2, y + BOX + 3, 0xFF8A8A8A);
        }

        // the card grid
        Gadget[] all = Gadget.values();
        for (int i = 0; i < all.length; i++) {
            Gadget gadget = all[i];
            int x = cardX(i), y = cardY(i);
            boolean ok = has(gadget);
            boolean over = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
            // Border colour: dark for locked, red for equipped, grey for owned but unequipped.
            // Hover highlighting only applies to owned cards.
            int border = ok ? (equipped(gadget) ? 0xFFFF1A1A : 0xFF6A6A6A) : 0xFF2A2A2A;
            g.fill(x - 1, y - 1, x + CARD_W + 1, y + CARD_H + 1, border);
            g.fill(x, y, x + CARD_W, y + CARD_H, over && ok ? 0xFF241414 : 0xFF0E0E0E);
            g.blit(icon(gadget), x + 2, y + 2, 24, 24, 0, 0, 32, 32, 32, 32);
            if (!ok) g.fill(x + 2, y + 2, x + 26, y + 26, 0xAA000000); // dim the icon
            Component name = Component.translatable(gadget.nameKey());
            // The name is clipped to the card width minus the 30-pixel icon column, so long names
            // don't run past the card.
            g.drawString(font, font.plainSubstrByWidth(name.getString(), CARD_W - 32), x + 30, y + 6,
                    ok ? 0xFFFFFFFF : 0xFF555555, false);
            Component status = !ok ? Component.translatable("screen.lorrira.armoury.locked")
                    : equipped(gadget) ? Component.translatable("screen.lorrira.armoury.equipped")
                    : Component.translatable("screen.lorrira.armoury.ready");
            g.drawString(font, status, x + 30, y + 16,
                    !ok ? 0xFF553333 : equipped(gadget) ? 0xFFFF4A4A : 0xFF8A8A8A, false);
            if (over) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable(gadget.nameKey()).withStyle(ChatFormatting.GOLD));
                lines.add(Component.translatable(gadget.descKey()).withStyle(ChatFormatting.GRAY));
                // Only a locked gadget gets the extra red line naming the node that unlocks it.
                if (!ok) lines.add(Component.translatable("bat.screen.requires", Component.translatable(gadget.node.nameKey())).withStyle(ChatFormatting.RED));
                tip = lines;
            }
        }

        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tooltip sits above everything else on the screen.
        if (tip != null) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. Slots are tested before cards, so a press on a filled
        // slot never reaches the card loop.
        if (button == 0) {
            for (int i = 0; i < slotCount; i++) {
                int x = slotX(i), y = slotY();
                if (mouseX >= x && mouseX < x + BOX && mouseY >= y && mouseY < y + BOX && BatClientGear.gadgetAt(i) != null) {
                    // An empty id asks the server to clear slot i. This is only sent when the slot
                    // currently holds a gadget.
                    PacketDistributor.sendToServer(new BatPayloads.Equip(i, ""));
                    click();
                    return true;
                }
            }
            Gadget[] all = Gadget.values();
            for (int i = 0; i < all.length; i++) {
                int x = cardX(i), y = cardY(i);
                if (mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H
                        && has(all[i]) && !equipped(all[i])) {
                    // The card goes into the lowest-numbered empty slot. If every slot is full, no
                    // packet is sent and no sound plays, but the click is still consumed.
                    for (int s = 0; s < slotCount; s++) {
                        if (BatClientGear.gadgetAt(s) == null) {
                            PacketDistributor.sendToServer(new BatPayloads.Equip(s, all[i].id));
                            click();
                            break;
                        }
                    }
                    return true;
                }
            }
        }
        // Other buttons, misses, and clicks on locked or already equipped cards fall through to
        // the default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, 1.0F));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
