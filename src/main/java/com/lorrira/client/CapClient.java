package com.lorrira.client;

import com.lorrira.cap.CapSuit;
import com.lorrira.gun.GunItem;
import com.lorrira.network.AbilityPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Cap client side: while a cap shield is held, the weapon key throws it (ability 8). */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class CapClient {

    /** Edge-tracking for the weapon key, so a held key throws once. */
    private static boolean rWasDown;

    /** A cap shield in either hand: the weapon key then belongs to the shield, not to the suit. */
    public static boolean holdingShield(Player player) {
        return CapSuit.shieldHand(player) != null;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Key state counts only in game with no screen open.
        boolean rDown = player != null && mc.screen == null && ClientSuitEvents.WEAPON_KEY.isDown();
        // A gun in the main hand keeps the key for the gun.
        if (rDown && !rWasDown && holdingShield(player)
                && !(player.getMainHandItem().getItem() instanceof GunItem)) {
            PacketDistributor.sendToServer(new AbilityPayload(8, true));
        }
        rWasDown = rDown;
    }

    private CapClient() {}
}
