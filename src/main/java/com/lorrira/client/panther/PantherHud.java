package com.lorrira.client.panther;

import com.lorrira.panther.PantherClientState;
import com.lorrira.panther.PantherSuit;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Kinetic-energy HUD for the Black Panther, driven entirely by the synced
 * {@link PantherClientState} kinetic percent. Sits just right of the hotbar.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class PantherHud {

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("lorrira", "panther_kinetic"),
                PantherHud::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (!PantherSuit.isWearing(mc.player)) return;

        int percent = PantherClientState.percent(mc.player.getId());
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The hotbar is 182px wide and centred, so w/2 + 91 is its right edge, and the bar sits
        // 8px beyond it.
        int x = w / 2 + 91 + 8; // just right of the hotbar
        int y = h - 20;
        // The panel spans x-2 to x+82. The fallback puts its right edge 4px from the screen edge
        // and raises it clear of the hotbar.
        if (x + 82 > w) {       // too narrow: move up to the right edge
            x = w - 86;
            y = h - 60;
        }
        g.fill(x - 2, y - 11, x + 82, y + 9, 0x88100818);
        g.drawString(mc.font, Component.translatable("hud.lorrira.kinetic"),
                x, y - 9, 0xFFD2A8FF, false);
        int bw = 80;
        g.fill(x, y + 1, x + bw, y + 7, 0xFF1A0C28);
        // The inner bar is 78px inside a 1px border. Example: 50% fills 39px. The clamp covers
        // percent outside 0..100.
        int fill = Math.round((bw - 2) * Mth.clamp(percent / 100F, 0F, 1F));
        g.fill(x + 1, y + 2, x + 1 + fill, y + 6, percent >= 100 ? 0xFFE6C8FF : 0xFFA855F7);
        // Top glow edge so the charge reads even when the bar is short.
        g.fill(x + 1, y + 2, x + 1 + fill, y + 3, 0xFFE0C0FF);
        // Key hint once there is enough charge.
        if (percent >= 8) {
            g.drawString(mc.font, "R", x + bw + 3, y, 0xFFFFFFFF, false);
        }
    }

    private PantherHud() {}
}
