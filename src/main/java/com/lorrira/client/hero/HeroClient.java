/*
 * Keeps the client's copy of hero state and turns local key presses into ability packets. onState
 * stores energy and per-slot cooldowns from the server, and between updates onTick counts
 * cooldowns down by one per tick. onTick also watches seven key slots and sends an AbilityPayload
 * whenever slots 0 to 5 change between pressed and released. The seventh slot only drives a zoom
 * value eased each tick, which onFov applies to the field of view and zoom(pt) interpolates.
 */
package com.lorrira.client.hero;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.network.AbilityPayload;
import com.lorrira.network.HeroStatePayload;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Client hero state mirrored from the server plus local ability keys and FOV zoom. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HeroClient {
    // weapon, 2, 3, 7, utility, special, zoom
    private static final boolean[] DOWN = new boolean[7];
    @Nullable private static Hero hero;
    private static float energy;
    /**
     * Ticks left per slot, overwritten by onState and decremented locally each tick.
     */
    private static final int[] COOLDOWN = new int[7];

    /**
     * Eased zoom from 0 to 1 this tick; zoomO holds last tick's value for interpolation.
     */
    private static float zoom;
    private static float zoomO;

    public static void onState(HeroStatePayload p) {
        // An index outside the Hero enum, such as -1, means no hero.
        hero = p.hero() >= 0 && p.hero() < Hero.values().length ? Hero.values()[p.hero()] : null;
        energy = p.energy();
        var c = p.cooldowns();
        // Copies at most seven values; a shorter list leaves the later slots at their local count.
        for (int i = 0; i < 7 && i < c.size(); i++) COOLDOWN[i] = c.get(i);
    }

    @Nullable
    public static Hero hero() {
        // Read from what the local player wears, and null when no player exists.
        var p = Minecraft.getInstance().player;
        return p == null ? null : HeroServer.wearing(p);
    }

    public static float energy() {
        return energy;
    }

    /**
     * Slot must be 0..6.
     */
    public static int cooldown(int slot) {
        return COOLDOWN[slot];
    }

    public static float zoom(float pt) {
        return Mth.lerp(pt, zoomO, zoom);
    }

    private static KeyMapping key(int slot) {
        return switch (slot) {
            case 0 -> ClientSuitEvents.WEAPON_KEY;
            case 1 -> ClientSuitEvents.ABILITY_2_KEY;
            case 2 -> ClientSuitEvents.ABILITY_3_KEY;
            case 3 -> ClientSuitEvents.ABILITY_7_KEY;
            case 4 -> ClientSuitEvents.SUIT_UTILITY_KEY;
            case 5 -> ClientSuitEvents.DISASSEMBLE_KEY;
            // Slot 6, and any other value, maps to the zoom key.
            default -> ClientSuitEvents.NANO_WHEEL_KEY;
        };
    }

    /** Display name of the key currently bound to the slot, upper-cased. */
    public static String keyName(int slot) {
        return key(slot).getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        Hero h = player == null ? null : HeroServer.wearing(player);
        // An open screen counts as released, so opening a menu while holding a key sends a
        // release.
        boolean inGame = mc.screen == null;
        for (int slot = 0; slot < 7; slot++) {
            boolean down = h != null && inGame && h.has(slot) && key(slot).isDown();
            if (down != DOWN[slot]) {
                // Only changes are sent, never held state; slot 6 is zoom and stays local.
                if (h != null && slot < 6) {
                    PacketDistributor.sendToServer(new AbilityPayload(h.abilityId(slot), down));
                }
            }
            DOWN[slot] = down;
            if (COOLDOWN[slot] > 0) COOLDOWN[slot]--;
        }
        zoomO = zoom;
        boolean z = h != null && h.has(6) && DOWN[6];
        // Moves 30% of the remaining gap each tick: holding from 0 gives 0.3, 0.51, 0.657; after
        // release it decays and snaps to 0 below 0.003.
        zoom += ((z ? 1f : 0f) - zoom) * 0.3f;
        if (zoom < 0.003f) zoom = 0f;
    }

    /** Local key state for the slot, known without waiting on a server packet. */
    public static boolean down(int slot) {
        return DOWN[slot];
    }

    // Zoom narrows the FOV by up to 70%
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        // Full zoom multiplies the modifier by 0.3, and zoom 0.5 by 0.65.
        if (zoom > 0.001f) event.setNewFovModifier(event.getNewFovModifier() * (1f - 0.7f * zoom));
    }

    private HeroClient() {}
}
