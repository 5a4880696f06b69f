package com.lorrira.client;

import com.lorrira.hulk.Hulk;
import com.lorrira.network.AbilityPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Hulk's client half:
 *  - The form toggle key, sent to the server as an AbilityPayload.
 *  - While Hulk: the ground punch (jump with the weapon key held, from the
 *    ground) and the airborne down-strike (sneak in mid-air). */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HulkClient {

    /**
     * These are the previous tick's key states, used to detect a fresh press.
     */
    private static boolean jumpWasDown;
    private static boolean sneakWasDown;
    private static boolean wasOnGround;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The toggle fires for anyone — the server decides what it does.
        if (player != null) {
            // Every queued click is drained so none pile up, but they are only sent when no screen
            // is open.
            while (ClientSuitEvents.HULK_TOGGLE_KEY.consumeClick()) {
                if (mc.screen == null) {
                    PacketDistributor.sendToServer(new AbilityPayload(
                            19, true)); // Hulk toggle
                }
            }
        }
        // Both flags are cleared, so a key still held when this resumes counts as a new press.
        if (player == null || mc.screen != null || !Hulk.isHulk(player)) {
            jumpWasDown = false;
            sneakWasDown = false;
            return;
        }
        // Actions fire on the key's rising edge; wasOnGround is last tick's value.
        boolean jump = mc.options.keyJump.isDown();
        boolean sneak = mc.options.keyShift.isDown();
        // Ground-punch: jump pressed while on the ground with the weapon key held
        if (jump && !jumpWasDown && wasOnGround
                && ClientSuitEvents.WEAPON_KEY.isDown()) {
            PacketDistributor.sendToServer(new AbilityPayload(11, true));
        }
        // Down-strike: a fresh press of sneak while airborne
        if (sneak && !sneakWasDown && !player.onGround() && !player.isInWater()) {
            PacketDistributor.sendToServer(new AbilityPayload(12, true));
        }
        jumpWasDown = jump;
        sneakWasDown = sneak;
        // This is recorded after the checks, so next tick compares against this tick.
        wasOnGround = player.onGround();
    }

    private HulkClient() {}
}
