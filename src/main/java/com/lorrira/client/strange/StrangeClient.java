/*
 * Turns key and mouse input into sorcery requests for the server, keeping all wheel and casting
 * state in static fields that StrangeHud reads through the public getters. Each client tick first
 * runs the wheel: holding the weapon key opens it, view movement steers it, and releasing the key
 * closes it and sends the chosen spell. Right-click is handled next. A fresh press sends a
 * numbered Cast payload for the selected spell, Eldritch Bolts builds charge until release, and
 * Mystic Shield stays open until stopCasting sends its closing code. The interaction and camera
 * handlers swallow vanilla use clicks and freeze the view while the wheel is open.
 */
package com.lorrira.client.strange;

import com.lorrira.cap.CapSuit;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.gun.GunItem;
import com.lorrira.hulk.Hulk;
import com.lorrira.network.StrangePayloads;
import com.lorrira.panther.PantherSuit;
import com.lorrira.registry.ModParticles;
import com.lorrira.strange.SorceryClientState;
import com.lorrira.strange.Spell;
import com.lorrira.strange.StrangeServer;
import com.lorrira.suit.SuitHelper;
import com.lorrira.thor.ThorSuit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The sorcery input layer: holding R opens the wheel of learned spells and releasing
 * it selects the hovered one; right-click casts the selected spell. Eldritch Bolts
 * charges while held and fires on release. Only acts while the robes are worn.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class StrangeClient {
    /** Maximum charge, in ticks, of an Eldritch Bolts cast. */
    public static final int MAX_CHARGE = 30;

    /**
     * True from the tick the weapon key is seen held with R free until the first tick it is not;
     * the wheel fields below only matter while it is true.
     */
    private static boolean wheelOpen;
    /**
     * View angles captured when the wheel opened; the player is pinned back to them every tick so
     * mouse movement can be read as a per-tick delta.
     */
    private static float wheelYaw, wheelPitch;
    /**
     * Wheel cursor offset in degrees, summed from per-tick view deltas, clamped to ±40 on each
     * axis and reset to 0 on each opening.
     */
    private static float pickX, pickY;
    /** Ordinal of the spell under the wheel cursor, or -1. */
    private static int hovered = -1;
    /**
     * useWasDown holds last tick's use-key state for press and release detection; casting stays
     * true only while a held spell (shield or bolts) is active.
     */
    private static boolean useWasDown, casting;
    /**
     * Ticks the bolt has been held, capped at MAX_CHARGE and sent with the release payload.
     */
    private static int charge;

    public static boolean wheelOpen() { return wheelOpen; }
    public static int hovered() { return hovered; }
    /**
     * Reports 0 unless a bolt is actually being held, so the HUD charge ring appears only for
     * Eldritch Bolts.
     */
    public static int charge() { return casting && SorceryClientState.selected() == Spell.ELDRITCH_BOLTS ? charge : 0; }

    /** The spells shown on the ring — only those you have actually learned. */
    public static List<Spell> wheelSpells() {
        List<Spell> out = new ArrayList<>();
        // Order follows Spell.values(), so wheel slot k in StrangeHud and hover slice k here refer
        // to the same spell.
        for (Spell s : Spell.values()) if (SorceryClientState.knows(s)) out.add(s);
        return out;
    }

    /** Is R free for sorcery? (robes worn, and no gun, shield, hammer, suit, hulk form or panther suit claiming it). */
    private static boolean rIsFree(LocalPlayer player) {
        return StrangeServer.wearsRobes(player)
                && !(player.getMainHandItem().getItem() instanceof GunItem)
                && CapSuit.shieldHand(player) == null
                && !ThorSuit.isWorthy(player)
                && SuitHelper.getWornTier(player) == null
                && !Hulk.isHulk(player)
                && !PantherSuit.isWearing(player);
    }

    /** Is a right-click cast allowed right now? (learned, robed, empty hand, wheel shut, not aiming at a block). */
    private static boolean canCast(Minecraft mc, LocalPlayer player) {
        // Block targets are excluded so right-clicking a block is left to vanilla; onInteract uses
        // this same test to decide which clicks to swallow.
        return SorceryClientState.learned != 0 && StrangeServer.wearsRobes(player)
                && player.getMainHandItem().isEmpty() && !wheelOpen
                && (mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player, wheel and casting flags are cleared and SorceryClientState is reset, so
        // nothing carries into the next world.
        if (player == null) {
            wheelOpen = false;
            casting = false;
            SorceryClientState.reset();
            return;
        }
        // Any open screen counts as not in game, which forces rDown and useDown false and so
        // closes the wheel or releases a held cast.
        boolean inGame = mc.screen == null;
        SorceryClientState.tickCooldowns();

        boolean rDown = inGame && ClientSuitEvents.WEAPON_KEY.isDown()
                && SorceryClientState.learned != 0 && rIsFree(player);
        if (rDown && !wheelOpen) {
            wheelOpen = true;
            wheelYaw = player.getYRot();
            wheelPitch = player.getXRot();
            pickX = 0f;
            pickY = 0f;
            hovered = -1;
            stopCasting(); // never leave a shield / bolt stuck on
        }

        if (wheelOpen) {
            // Because rotation is reset to wheelYaw every tick, the difference is only this tick's
            // mouse movement; wrapDegrees keeps a ±180 crossing from reading as a full turn, e.g.
            // yaw 170 to -175 gives wrapDegrees(-345) = 15.
            pickX = Mth.clamp(pickX + Mth.wrapDegrees(player.getYRot() - wheelYaw), -40f, 40f);
            pickY = Mth.clamp(pickY + (player.getXRot() - wheelPitch), -40f, 40f);
            player.setYRot(wheelYaw);
            player.setXRot(wheelPitch);
            // Old rotations are reset too, so interpolation between ticks has nothing to blend and
            // the view stays still.
            player.yRotO = wheelYaw;
            player.xRotO = wheelPitch;
            List<Spell> spells = wheelSpells();
            // A 6-degree dead zone leaves hovered unchanged near the centre; once set, hovered
            // keeps its value until the wheel is reopened.
            if (Math.sqrt(pickX * pickX + pickY * pickY) > 6 && !spells.isEmpty()) {
                // Angle runs clockwise from straight up (negative pitch is up): pickY -10 gives 0,
                // pickX 10 gives 90. Adding half a slice centres each slice on its spell, so with
                // 4 spells and ang 90, (90+45)/90 = 1.5 truncates to slot 1, the one StrangeHud
                // draws on the right.
                double ang = (Math.toDegrees(Math.atan2(pickX, -pickY)) + 360) % 360;
                double slice = 360.0 / spells.size();
                hovered = spells.get((int) (((ang + slice / 2) % 360) / slice)).ordinal();
            }
            if (!rDown) {
                wheelOpen = false;
                // Release commits the hovered spell locally and to the server with code 0;
                // releasing without a hover, or on the current spell, sends nothing.
                if (hovered >= 0 && hovered != SorceryClientState.selected) {
                    SorceryClientState.selected = hovered;
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(0, hovered));
                }
            }
        }

        // Right-click: press to cast / open shield, release to fire a projectile.
        boolean useDown = inGame && mc.options.keyUse.isDown();
        Spell spell = SorceryClientState.selected();
        // Acts only on the tick the button goes down, so holding it does not repeat the cast.
        if (useDown && !useWasDown && canCast(mc, player) && SorceryClientState.knows(spell)) {
            casting = true;
            charge = 0;
            // Each spell has its own payload code; one-step spells clear casting at once, Mystic
            // Shield stays casting until release, and Eldritch Bolts falls to default and charges.
            switch (spell) {
                case MYSTIC_SHIELD -> PacketDistributor.sendToServer(new StrangePayloads.Cast(2, 0));
                case SLING_PORTAL -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(
                            player.isShiftKeyDown() ? 5 : 4, 0));
                    casting = false; // instant, nothing to hold
                }
                case CRIMSON_BANDS -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(6, 0));
                    casting = false;
                }
                case MYSTIC_WHIP -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(7, 0));
                    casting = false;
                }
                case MIRROR_DIMENSION -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(8, 0));
                    casting = false;
                }
                case TIME_REVERSAL -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(9, 0));
                    casting = false;
                }
                case ASTRAL_PROJECTION -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(10, 0));
                    casting = false;
                }
                case MYSTIC_BARRAGE -> {
                    PacketDistributor.sendToServer(new StrangePayloads.Cast(11, 0));
                    casting = false;
                }
                default -> { }
            }
        }

        // Eldritch Bolts charges while held, shooting bright light from the hand.
        if (casting && spell == Spell.ELDRITCH_BOLTS && useDown) {
            charge = Math.min(MAX_CHARGE, charge + 1);
            // Particles start after 4 ticks and orbit a point ahead of and below the eyes, with
            // radius growing from 0.15 to 0.40 blocks; at charge 15 r is 0.275.
            if (charge > 4) {
                Vec3 hand = player.getEyePosition().add(player.getLookAngle().scale(0.7)).add(0, -0.3, 0);
                float r = 0.15f + (charge / (float) MAX_CHARGE) * 0.25f;
                double a = player.tickCount * 0.7;
                player.level().addParticle(ModParticles.MYSTIC.get(), hand.x + Math.cos(a) * r,
                        hand.y + Math.sin(a) * r, hand.z + Math.sin(a) * r, 0, 0, 0);
            }
        }

        // Release ends any held spell; only bolts send their charge (code 1), and stopCasting
        // sends the shield's closing code.
        if (casting && !useDown) {
            if (spell == Spell.ELDRITCH_BOLTS) {
                PacketDistributor.sendToServer(new StrangePayloads.Cast(1, charge));
            }
            stopCasting();
        }
        // A shield / held bolt stops as soon as something is held in the main hand.
        if (casting && !player.getMainHandItem().isEmpty()) stopCasting();
        // Stored last so the next tick can tell a new press from a held button.
        useWasDown = useDown;
    }

    /**
     * The only place code 3 is sent; it tests casting before clearing it, so calling this with
     * nothing held sends nothing.
     */
    private static void stopCasting() {
        if (casting && SorceryClientState.selected() == Spell.MYSTIC_SHIELD) {
            PacketDistributor.sendToServer(new StrangePayloads.Cast(3, 0));
        }
        casting = false;
        charge = 0;
    }

    /** Swallow the use-item click while a spell is ready. */
    @SubscribeEvent
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Cancelling stops vanilla use-item handling and the arm swing, leaving the click to the
        // spell logic in onClientTick.
        if (event.isUseItem() && mc.player != null && canCast(mc, mc.player)
                && SorceryClientState.knows(SorceryClientState.selected())) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // In first person the camera is held at the captured angles, so per-frame mouse input does
        // not show before the next tick resets the rotation.
        if (wheelOpen && Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            event.setYaw(wheelYaw);
            event.setPitch(wheelPitch);
        }
    }

    public static float pickX() { return pickX; }
    public static float pickY() { return pickY; }

    private StrangeClient() {}
}
