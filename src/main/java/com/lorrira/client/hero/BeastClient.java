/*
 * Pins a Beast player under a ceiling while jump is held and draws any hanging player upside down.
 * The client tick handler only moves the local player, rewriting its velocity each tick, while the
 * render handlers run for every player drawn. onRenderPre pushes a flipped pose and records the
 * entity ID in FLIPPED; onRenderPost pops only for IDs it removes from that set, so each push gets
 * one pop even if hanging() gives a different answer between the two events.
 */
package com.lorrira.client.hero;

import com.mojang.math.Axis;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Beast ceiling hang: holding jump while airborne under a block keeps the player pinned there, rendered upside down. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class BeastClient {
    /**
     * Entity IDs whose pose onRenderPre pushed; being in the set means onRenderPost still owes a
     * popPose.
     */
    private static final Set<Integer> FLIPPED = new HashSet<>();

    /** Hanging from a ceiling: airborne, playing Beast, with a block just above the head. */
    public static boolean hanging(Player p) {
        // noCollision on the bounding box shifted 0.12 up is false only when a block fills that
        // thin slice above the head, so open air never counts as hanging.
        return !p.onGround()
                && HeroServer.is(p, Hero.BEAST)
                && !p.level().noCollision(p, p.getBoundingBox().move(0, 0.12, 0));
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.screen != null) return;
        // Releasing jump skips the override, so ordinary gravity pulls the player off the ceiling.
        if (!mc.options.keyJump.isDown() || p.getAbilities().flying || !hanging(p)) return;
        Vec3 v = p.getDeltaMovement();
        // Halving the current horizontal speed each tick damps drift while hanging, e.g. 0.4
        // becomes 0.2, then 0.1.
        double hx = v.x * 0.5, hz = v.z * 0.5;
        // Holding the forward key crawls along the ceiling in the look direction.
        if (mc.options.keyUp.isDown()) {
            Vec3 look = p.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
            // 0.13 blocks per tick replaces the damped speed, with vertical look removed so
            // crawling stays level.
            hx = flat.x * 0.13;
            hz = flat.z * 0.13;
        }
        // A fixed 0.1 upward velocity every tick keeps pushing the player into the block;
        // resetting fallDistance stops a fall from building up while hanging.
        p.setDeltaMovement(hx, 0.1, hz);
        p.fallDistance = 0;
    }

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        if (!hanging(p)) return;
        // Rotating 180° about Z around half the bounding-box height flips the model in place, so
        // it stays within the same box instead of swinging below the feet.
        float h = p.getBbHeight() / 2f;
        event.getPoseStack().pushPose();
        event.getPoseStack().translate(0, h, 0);
        event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(180f));
        event.getPoseStack().translate(0, -h, 0);
        FLIPPED.add(p.getId());
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        if (FLIPPED.remove(event.getEntity().getId())) event.getPoseStack().popPose();
    }

    private BeastClient() {}
}
