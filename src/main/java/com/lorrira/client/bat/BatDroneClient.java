package com.lorrira.client.bat;

import com.lorrira.bat.SurveillanceDroneEntity;
import com.lorrira.network.BatPayloads;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drone-view camera: captures the player's movement input, locks the camera to the drone, and sends
 * a {@link BatPayloads.DroneControl} input packet to the server each tick so the drone flies.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class BatDroneClient {
    /**
     * -1 means no drone is being viewed; isViewing treats any negative id as off.
     */
    private static int viewing = -1;
    private static float forward = 0f, strafe = 0f, vertical = 0f;

    private BatDroneClient() {}

    public static void view(int entityId, boolean on) {
        Minecraft mc = Minecraft.getInstance();
        if (on) {
            // The camera switches on the next tick, after onTick has checked the drone.
            viewing = entityId;
        } else {
            viewing = -1;
            // Hand the camera back to the player.
            if (mc.player != null) mc.setCameraEntity(mc.player);
        }
    }

    public static boolean isViewing() {
        return viewing >= 0;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (viewing < 0) return;

        // When player is null the drone is null, so the instanceof test fails before
        // player.isAlive() is reached.
        Entity drone = mc.level != null && player != null ? mc.level.getEntity(viewing) : null;
        if (!(drone instanceof SurveillanceDroneEntity) || drone.isRemoved() || !player.isAlive()) {
            view(-1, false);
            return;
        }

        // Camera follows the drone; the drone faces where the player looks and the server gets
        // the captured inputs.
        if (mc.getCameraEntity() != drone) mc.setCameraEntity(drone);
        drone.setYRot(player.getYRot());
        drone.setXRot(player.getXRot());
        // Sent every client tick while viewing, even when no key is held.
        PacketDistributor.sendToServer(new BatPayloads.DroneControl(
                forward, strafe, vertical, player.getYRot(), player.getXRot()));
    }

    /** Frozen inputs: read WASD/space/shift into drive impulses, then zero the player's own move. */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (viewing < 0) return;
        Input in = event.getInput();
        // Impulses are copied before being zeroed below; reversing the order would send all zeros.
        // Jump gives +1, sneak gives −1, and both together give 0.
        forward = in.forwardImpulse;
        strafe = in.leftImpulse;
        vertical = (in.jumping ? 1f : 0f) - (in.shiftKeyDown ? 1f : 0f);
        in.forwardImpulse = 0f;
        in.leftImpulse = 0f;
        in.jumping = false;
        in.shiftKeyDown = false;
        // Clearing the direction flags too leaves the player's body standing still.
        in.right = in.left = in.down = in.up = false;
    }

    /** Make the drone camera look where the player is aiming while piloting. */
    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        // Only when the camera really is the drone; on the tick when view() turns on, it is still
        // the player.
        if (viewing < 0 || mc.player == null || !(mc.getCameraEntity() instanceof SurveillanceDroneEntity)) return;
        float pt = (float) event.getPartialTick();
        // Using the player's interpolated angles keeps the drone view smooth between ticks.
        event.setYaw(mc.player.getViewYRot(pt));
        event.setPitch(mc.player.getViewXRot(pt));
    }

    /** Hide the player's own arm/held item — you're watching through the drone. */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (viewing >= 0) event.setCanceled(true);
    }

    /** Camera-feed HUD drawn over the drone view. */
    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "drone_feed"), BatDroneClient::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (viewing < 0 || mc.player == null || mc.level == null) return;
        if (!(mc.level.getEntity(viewing) instanceof SurveillanceDroneEntity drone)) return;
        int w = g.guiWidth(), h = g.guiHeight();
        long t = mc.level.getGameTime();

        // Rolling scanlines.
        for (int y = (int) (t % 3); y < h; y += 3) g.fill(0, y, w, y + 1, 0x22000000);

        // Vignette darkening toward the screen edges.
        int edge = Math.min(w, h) / 6;
        for (int i = 0; i < edge; i += 2) {
            // Alpha falls from 110 at the border toward 0 at the inner band. With h = 240, edge is
            // 40, and i = 20 gives alpha 55 on black.
            int a = (int) (110 * (1f - (float) i / edge));
            int c = a << 24;
            g.fill(0, i, w, i + 2, c);
            g.fill(0, h - i - 2, w, h - i, c);
            g.fill(i, 0, i + 2, h, c);
            g.fill(w - i - 2, 0, w - i, h, c);
        }

        // Blinking REC indicator (top-left).
        if ((t / 10) % 2 == 0) g.fill(12, 12, 18, 18, 0xFFE02020);
        g.drawString(mc.font, "REC   DRONE CAM", 22, 11, 0xFFE8E8E8, true);

        // Signal strength from distance to the player.
        double dist = drone.distanceTo(mc.player);
        // 1 with the drone beside the player, 0 at 64 blocks or more. At 16 blocks link is 0.75,
        // giving a 60 px bar; past 48 blocks it drops below 0.25 and turns amber.
        float link = 1f - Mth.clamp((float) (dist / 64.0), 0f, 1f);
        int lx = w - 92, ly = 12;
        g.fill(lx - 1, ly - 1, lx + 81, ly + 5, 0xA0000000);
        g.fill(lx, ly, lx + Math.round(80 * link), ly + 4, link > 0.25f ? 0xFF4CD964 : 0xFFE0A020);
        g.drawString(mc.font, "SIGNAL  " + Math.round(dist) + "m", lx, ly + 7, 0xFFC8C8C8, true);

        // Controls.
        g.drawString(mc.font, "R: back to Batman", 12, h - 20, 0xFF9A9A9A, true);

        // A faint centre brace.
        int cx = w / 2, cy = h / 2, col = 0xC0FFFFFF;
        // Four corner brackets with 6 px arms, their outer corners 12 px from the centre.
        g.fill(cx - 12, cy - 12, cx - 6, cy - 11, col);
        g.fill(cx - 12, cy - 12, cx - 11, cy - 6, col);
        g.fill(cx + 6, cy - 12, cx + 12, cy - 11, col);
        g.fill(cx + 11, cy - 12, cx + 12, cy - 6, col);
        g.fill(cx - 12, cy + 11, cx - 6, cy + 12, col);
        g.fill(cx - 12, cy + 6, cx - 11, cy + 12, col);
        g.fill(cx + 6, cy + 11, cx + 12, cy + 12, col);
        g.fill(cx + 11, cy + 6, cx + 12, cy + 12, col);
    }
}
