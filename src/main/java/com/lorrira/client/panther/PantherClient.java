package com.lorrira.client.panther;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.gun.GunItem;
import com.lorrira.network.AbilityPayload;
import com.lorrira.panther.PantherClientState;
import com.lorrira.panther.PantherSuit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side input for the Black Panther suit: pressing the weapon key
 * sends the kinetic ability packet.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class PantherClient {

    /**
     * Key state from the previous tick, so that holding the key sends one packet and not one per
     * tick.
     */
    private static boolean rWasDown;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            // Clears synced charge and key state while no player exists, so nothing carries over
            // into the next world.
            PantherClientState.reset();
            rWasDown = false;
            return;
        }
        // An open screen counts as "not down". Closing a screen with the key still held therefore
        // gives a fresh press next tick.
        boolean down = mc.screen == null && ClientSuitEvents.WEAPON_KEY.isDown();
        if (down && !rWasDown && PantherSuit.isWearing(player)
                // Never take the key from an in-hand gun, and never
                // send the ability while a shield is held.
                && !(player.getMainHandItem().getItem() instanceof GunItem)
                && com.lorrira.cap.CapSuit.shieldHand(player) == null) {
            PacketDistributor.sendToServer(new AbilityPayload(14, true));
        }
        // Updated even when the send was blocked. A press held through a gun or shield does not
        // fire once that item is put away.
        rWasDown = down;
    }

    private PantherClient() {}
}
