/*
 * Client-side input for the Ant-Man suit: two keybinds and an empty-hand right-click, each turned
 * into an AbilityPayload sent to the server. The keybinds are registered once through
 * registerKeys, then polled every client tick in onClientTick. The right-click is handled as it
 * arrives. No state is kept between calls beyond the click counts the KeyMapping objects queue
 * themselves.
 */
package com.lorrira.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.ant.AntSuit;
import com.lorrira.network.AbilityPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client half of the Ant-Man suit: the shrink and grow keybinds and the empty-hand right-click,
 * each forwarded to the server as an ability packet.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class AntManClient {

    /**
     * Defaults to the left bracket key; the IN_GAME conflict context only reports clashes with
     * other in-game bindings.
     */
    public static final KeyMapping SHRINK_KEY = new KeyMapping("key.lorrira.ant_shrink",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_BRACKET,
            "key.categories.lorrira");
    public static final KeyMapping GROW_KEY = new KeyMapping("key.lorrira.ant_grow",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_BRACKET,
            "key.categories.lorrira");

    /**
     * Both mappings must be registered here, or they never appear in the controls menu and never
     * receive presses.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(SHRINK_KEY);
        event.register(GROW_KEY);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Before a player exists (for example on the title screen) nothing is polled or sent.
        if (player == null) return;
        // consumeClick removes one queued press per call, so this loop sends one packet per press
        // since the last tick. Presses made while a screen is open are still drained but dropped,
        // so they do not fire once the screen closes.
        while (AntManClient.SHRINK_KEY.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(new AbilityPayload(21, true));
            }
        }
        while (AntManClient.GROW_KEY.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(new AbilityPayload(22, true));
            }
        }
    }

    // Main-hand right-click on air while wearing the suit triggers the suit's ability on the server.
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // The event can fire once per hand for a single click; keeping only the main hand limits
        // it to one packet per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The wearing check runs on the client copy of the player, so id 68 is only sent while the
        // client sees the suit worn.
        if (!AntSuit.isWearing(event.getEntity())) return;
        PacketDistributor.sendToServer(new AbilityPayload(68, true));
    }

    private AntManClient() {}
}
