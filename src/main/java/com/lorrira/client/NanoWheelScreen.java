package com.lorrira.client;

import com.lorrira.network.AbilityPayload;
import com.lorrira.suit.NanoWeapons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Radial menu for the nanosuit's weapon forms. Renders a ring of cards around the
 * screen center; releasing the bind (or clicking) picks the hovered form and sends
 * it to the server as AbilityPayload(60 + form).
 */
public class NanoWheelScreen extends Screen {

    private static final int RADIUS = 92;

    private int hovered = -1;

    public NanoWheelScreen() {
        super(Component.translatable("screen.lorrira.nano_wheel"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // translucent wash so the world stays visible
        g.fill(0, 0, this.width, this.height, 0x55120404);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Wedge count. NanoWeapons.KEYS is indexed from 0 to n-1, so it must hold at least this
        // many keys.
        final int n = 8;
        final int cx = this.width / 2;
        final int cy = this.height / 2;

        // Hover = the wedge the cursor points at (dead zone near the hub).
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        hovered = -1;
        // Inside the dead zone hovered stays -1, so a click or release there closes without
        // picking.
        if (dx * dx + dy * dy > 22 * 22) {              // only outside 22px of the hub
            // Shift so that angle 0 points up and grows clockwise, since screen y points down.
            // This matches the sin/-cos card placement.
            double a = Math.atan2(dy, dx) + Math.PI / 2;
            // The half-wedge offset centers each wedge on its card. Adding 2π first keeps the
            // value positive before the modulo.
            a = (a + Math.PI * 2 + Math.PI / n) % (Math.PI * 2);
            // With the cursor straight above the hub, atan2 gives -π/2, which shifts to 0, then
            // π/8, giving wedge 0. With the cursor to the right, the angle is 5π/8, giving wedge
            // 2, which is card 2 at the right.
            hovered = (int) (a / (Math.PI * 2 / n)) % n;
        }
        int current = ClientSuitEvents.nanoForm();

        // Inner ring, highlighted along the hovered wedge
        for (int i = 0; i < 80; i++) {
            double a = Math.PI * 2 * i / 80;
            int x = cx + (int) Math.round(Math.sin(a) * (RADIUS - 32));
            int y = cy - (int) Math.round(Math.cos(a) * (RADIUS - 32));
            // Uses the same half-wedge shift as the hover math, so the lit dots line up with the
            // hovered wedge: 10 of the 80.
            int seg = (int) (((a + Math.PI / n) % (Math.PI * 2)) / (Math.PI * 2 / n)) % n;
            int col = seg == hovered ? 0xFFFFD27F : 0x66D84A3A;
            g.fill(x, y, x + 2, y + 2, col);
        }
        g.drawCenteredString(this.font, "NANOTECH", cx, cy - 4, 0xFFFFD27F);

        // Cards
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            int x = cx + (int) Math.round(Math.sin(a) * RADIUS);
            int y = cy - (int) Math.round(Math.cos(a) * RADIUS);
            Component label = Component.translatable("nano.lorrira." + NanoWeapons.KEYS[i]);
            int w = this.font.width(label) + 12;
            boolean on = i == hovered;
            g.fill(x - w / 2, y - 10, x + w / 2, y + 10, on ? 0xCC4C120E : 0x99200806);
            // The underline marks the current form, which wins over the hover color.
            g.fill(x - w / 2, y + 9, x + w / 2, y + 10, i == current ? 0xFFFFD27F : (on ? 0xFFFF8A6A : 0x88D84A3A));
            g.drawCenteredString(this.font, label, x, y - 4, on ? 0xFFFFFFFF : 0xFFE8C8B8);
        }

        // Hint for the hovered form under the ring
        if (hovered >= 0) {
            Component hint = Component.translatable("nano.lorrira." + NanoWeapons.KEYS[hovered] + ".hint");
            g.drawCenteredString(this.font, hint, cx, cy + RADIUS + 22, 0xFFE0B8A0);
        }
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releasing the wheel bind picks and closes.
        if (ClientSuitEvents.NANO_WHEEL_KEY.matches(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any button picks the hovered wedge.
        choose();
        return true;
    }

    private void choose() {
        if (hovered >= 0) {
            ClientSuitEvents.setNanoForm(hovered);
            // Form ids go out offset by 60, so form 3 is sent as 63. The local copy is set without
            // waiting for the server.
            PacketDistributor.sendToServer(new AbilityPayload(60 + hovered, true));
        }
        // Closes whether or not a form was picked.
        this.onClose();
    }
}
