package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.client.spider.SpiderRender;
import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.legion.Stealth;
import com.lorrira.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Cancels normal rendering of players riding a Hulkbuster or with active
 * stealth. Chameleon stealth draws a camouflage render instead; plain stealth
 * occasionally emits a rift particle.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class StealthClient {

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // Checked before stealth, so a rider is hidden whether or not stealth is on.
        if (player.getVehicle() instanceof HulkbusterEntity) {
            event.setCanceled(true);
            return;
        }
        if (!Stealth.active(player)) return;
        // Normal rendering is cancelled for both stealth kinds; only chameleon draws a substitute.
        event.setCanceled(true);

        if (Stealth.chameleon(player)) {
            // Apply the same body poses (spider pose, flight lean) before drawing
            // the camo model, and pop whatever was pushed afterwards.
            PoseStack pose = event.getPoseStack();
            float pt = event.getPartialTick();
            // Counts only the pushes that really happened, so exactly that many are popped.
            int pushed = 0;
            if (SpiderRender.applyPose(player, pose, pt)) pushed++;
            if (FlightPoseClient.applyLean(player, pose, pt)) pushed++;
            // The finally keeps the shared pose stack balanced even if the camo render throws.
            try {
                CamoRenderer.render(player, pt, pose, event.getMultiBufferSource(), event.getPackedLight());
            } finally {
                while (pushed-- > 0) pose.popPose();
            }
            return;
        }

        // No particles while the game is paused.
        if (Minecraft.getInstance().isPaused()) return;
        // Occasional distortion particle.
        if (player.getRandom().nextInt(40) == 0) {
            player.level().addParticle(ModParticles.RIFT.get(),
                    player.getRandomX(0.5), player.getRandomY(), player.getRandomZ(0.5), 0, 0, 0);
        }
    }

    private StealthClient() {
    }
}
