package com.lorrira.client;

import com.lorrira.cap.CapSuit;
import com.lorrira.gun.GunItem;
import com.lorrira.hulk.Hulk;
import com.lorrira.network.AbilityPayload;
import com.lorrira.thor.ThorSuit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Thor client side: sends the weapon-key ability and the hammer command on the
 *  second ability key, which Hulk shares for his own ability. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class ThorClient {

    /** Edge-tracking for the weapon key — a held key would otherwise re-fire
     *  every tick. */
    private static boolean rWasDown;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        boolean inGame = player != null && mc.screen == null;

        boolean worthy = player != null && ThorSuit.isWorthy(player);
        // Key state counts only in game with no screen open.
        boolean rDown = inGame && ClientSuitEvents.WEAPON_KEY.isDown();
        // Only when not holding a gun and no shield hand is engaged.
        if (rDown && !rWasDown && worthy
            && !(player.getMainHandItem().getItem() instanceof GunItem)
            && CapSuit.shieldHand(player) == null) {
            PacketDistributor.sendToServer(new AbilityPayload(9, true));
        }
        // Stored every tick, even when nothing is sent, so a held key must be released before it
        // can fire again.
        rWasDown = rDown;

        // Second ability key: hammer command when holding the hammer, otherwise
        // Hulk's ability.
        while (ClientSuitEvents.ABILITY_2_KEY.consumeClick()) {
            if (inGame && worthy && ThorSuit.holdsHammer(player)) {
                PacketDistributor.sendToServer(new AbilityPayload(10, true));
            } else if (inGame && Hulk.isHulk(player)) {
                PacketDistributor.sendToServer(new AbilityPayload(13, true));
            }
        }
    }

    private ThorClient() {}
}
