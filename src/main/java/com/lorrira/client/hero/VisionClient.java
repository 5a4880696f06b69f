package com.lorrira.client.hero;

import com.lorrira.hero.vision.VisionPowers;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;

/** Vision: client visuals while phasing through blocks. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VisionClient {

    private VisionClient() {}

    /** Hides the in-block screen overlay while the local player is phasing. */
    @SubscribeEvent
    public static void onBlockOverlay(RenderBlockScreenEffectEvent event) {
        // Only the local player is checked; cancelling hides every overlay this event covers, not
        // only the block one.
        if (Minecraft.getInstance().player != null && VisionPowers.phasing(Minecraft.getInstance().player)) {
            event.setCanceled(true);
        }
    }
}
