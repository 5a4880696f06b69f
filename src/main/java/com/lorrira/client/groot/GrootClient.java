/*
 * Turns six key bindings into one-shot ability requests to the server while the local player is
 * Groot. Once per client tick, the tick handler checks each key and passes it to edge. Edge
 * compares the key with its state from the previous tick and sends only on the change from up to
 * down. That state lives in a shared per-slot array.
 */
package com.lorrira.client.groot;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.groot.Groot;
import com.lorrira.network.AbilityPayload;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Groot's client input: edge-detected sends of his abilities to the server.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class GrootClient {

    // Previous key state per slot; slot i sends ability id 69 + i.
    private static final boolean[] PREV = new boolean[6];

    /**
     * Sends only on a rising edge, so holding a key sends once. Counting a key as up while
     * inactive means that closing a screen with the key held sends a request.
     */
    private static void edge(int i, KeyMapping key, int id, boolean active) {
        boolean state = active && key.isDown();
        if (state && !PREV[i]) {
            PacketDistributor.sendToServer(new AbilityPayload(id, true));
        }
        PREV[i] = state;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clearing the stored states when the player is missing or is not Groot means a key
        // already held when Groot becomes active fires on the first tick.
        if (player == null || !Groot.isGroot(player)) {
            Arrays.fill(PREV, false);
            return;
        }
        // Input is ignored while any screen is open.
        boolean active = mc.screen == null;
        edge(0, ClientSuitEvents.WEAPON_KEY, 69, active);
        edge(1, ClientSuitEvents.ABILITY_2_KEY, 70, active);
        edge(2, ClientSuitEvents.ABILITY_3_KEY, 71, active);
        edge(3, ClientSuitEvents.ABILITY_7_KEY, 72, active);
        edge(4, ClientSuitEvents.ABILITY_9_KEY, 73, active);
        edge(5, ClientSuitEvents.DISASSEMBLE_KEY, 74, active);
    }

    private GrootClient() {
    }
}
