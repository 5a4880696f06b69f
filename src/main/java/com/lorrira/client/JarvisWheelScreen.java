/*
 * Shows a non-pausing command wheel of seven labelled segments around the screen centre. Each
 * frame, render works out which segment lies under the cursor, stores it in hovered and highlights
 * it; choose later reads that stored value, so what gets sent is whatever the last drawn frame
 * showed. Releasing the J.A.R.V.I.S. key or clicking any mouse button sends the index as a
 * StarkWatchPayload and closes the screen.
 */
package com.lorrira.client;

import com.lorrira.network.StarkWatchPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The J.A.R.V.I.S. command wheel. The segment under the cursor is highlighted and
 * its index is sent to the server on a click or when the J.A.R.V.I.S. key is released.
 */
public class JarvisWheelScreen extends Screen {

    /** Command keys, clockwise from straight up; the index is the command sent. */
    private static final String[] KEYS = {"attack", "defend", "hold", "return", "call", "status", "refuel"};

    /**
     * Distance in pixels from the centre to each label; the dotted ring sits 30 pixels inside it.
     */
    private static final int RADIUS = 86;

    /**
     * Stays -1 while the cursor is inside the 22-pixel dead zone, in which case choose closes
     * without sending anything.
     */
    private int hovered = -1;

    public JarvisWheelScreen() {
        super(Component.translatable("screen.lorrira.jarvis_wheel"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x55000A12); // dim, but let the world show
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int cx = width / 2;
        int cy = height / 2;

        double dx = mouseX - cx, dy = mouseY - cy;
        hovered = -1;
        if (dx * dx + dy * dy > 22.0 * 22.0) {
            // atan2 is -PI/2 straight up, so adding PI/2 puts zero at the top; y grows downward,
            // so angles grow clockwise.
            double a = Math.atan2(dy, dx) + Math.PI / 2; // zero at top, clockwise
            // Adding 2*PI keeps the value positive, and half a segment (PI/7) centres segment 0 on
            // the top. Example: cursor straight right gives 0 + PI/2 + PI/7 ≈ 2.02, and 2.02 /
            // 0.898 ≈ 2.25, so index 2, "hold".
            a = (a + Math.PI * 2 + Math.PI / KEYS.length) % (Math.PI * 2);
            hovered = (int) (a / (Math.PI * 2 / KEYS.length)) % KEYS.length;
        }

        // Dotted inner ring; the hovered segment's dots are lit.
        for (int i = 0; i < 72; i++) {
            double a = i * Math.PI * 2 / 72;
            int px = cx + (int) Math.round(Math.sin(a) * (RADIUS - 30));
            int py = cy - (int) Math.round(Math.cos(a) * (RADIUS - 30));
            // Same segment split as the cursor, applied to the dot's own angle, so lit dots match
            // the hovered label.
            int seg = (int) (((a + Math.PI / KEYS.length) % (Math.PI * 2)) / (Math.PI * 2 / KEYS.length)) % KEYS.length;
            g.fill(px, py, px + 2, py + 2, seg == hovered ? 0xFF7FE7FF : 0x6639B8D8);
        }
        g.drawCenteredString(font, "J.A.R.V.I.S.", cx, cy - 4, 0xFF7FE7FF);

        for (int i = 0; i < KEYS.length; i++) {
            double a = i * Math.PI * 2 / KEYS.length;
            int px = cx + (int) Math.round(Math.sin(a) * RADIUS);
            int py = cy - (int) Math.round(Math.cos(a) * RADIUS);
            Component label = Component.translatable("wheel.lorrira." + KEYS[i]);
            int w = font.width(label) + 12;
            boolean on = i == hovered;
            g.fill(px - w / 2, py - 10, px + w / 2, py + 10, on ? 0xCC0E3A4C : 0x99081620);
            g.fill(px - w / 2, py + 9, px + w / 2, py + 10, on ? 0xFF7FE7FF : 0x8839B8D8); // underline
            g.drawCenteredString(font, label, px, py - 4, on ? 0xFFFFFFFF : 0xFFB8DCE8);
        }

        // The hovered command's hint below the wheel.
        if (hovered >= 0) {
            Component hint = Component.translatable("wheel.lorrira." + KEYS[hovered] + ".hint");
            g.drawCenteredString(font, hint, cx, cy + RADIUS + 22, 0xFF9FC8D6);
        }
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releasing the key that opened the wheel picks the command, so the wheel can work as
        // hold, aim, release.
        if (ClientSuitEvents.JARVIS_KEY.matches(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every button takes this path, and a click in the dead zone only closes the wheel.
        choose();
        return true;
    }

    private void choose() {
        // The check against KEYS.length keeps only indices that match a command key.
        if (hovered >= 0 && hovered < KEYS.length) {
            PacketDistributor.sendToServer(new StarkWatchPayload(hovered));
        }
        onClose();
    }

    private static float clamp(float v) {
        return Mth.clamp(v, 0f, 1f);
    }
}
