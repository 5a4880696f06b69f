package com.lorrira.client.hero;

import com.lorrira.hero.sue.SuePowers;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Sue: other players who are invisible are not rendered; the local player always is. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SueClient {

    private SueClient() {}

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // The local player is checked first, so being invisible never hides your own model, even
        // in third person.
        if (event.getEntity() == Minecraft.getInstance().player) return;
        // Cancelling the Pre event skips drawing that player for this frame.
        if (SuePowers.invisible(event.getEntity())) event.setCanceled(true);
    }
}
