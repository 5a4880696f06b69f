/*
 * Client-side wiring for the surfboard and projectile entities. Renderers are registered once for
 * the four entity types, and every client tick copies the local player's jump key into a static
 * flag on SurfboardEntity.
 */
package com.lorrira.client.hero;

import com.lorrira.hero.surfer.SurfboardEntity;
import com.lorrira.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SurferClient {

    private SurferClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SURFBOARD.get(), SurfboardRenderer::new);
        // Each thrown item renderer draws the entity's item as a flat sprite, at full size here
        // and at 0.7 scale for the metal shard.
        event.registerEntityRenderer(ModEntities.CRESCENT_DART.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.0F, false));
        event.registerEntityRenderer(ModEntities.METAL_SHARD.get(), ctx -> new ThrownItemRenderer<>(ctx, 0.7F, false));
        event.registerEntityRenderer(ModEntities.TRICK_ARROW.get(), TrickArrowRenderer::new);
    }

    /** Mirrors the local jump key into the board while the player rides one. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // The flag is recomputed every tick, so it drops to false as soon as there is no player,
        // the player leaves the board, or the jump key is released. Being a single static field,
        // it only ever reflects the local player.
        SurfboardEntity.localJump = mc.player != null
                && mc.player.getVehicle() instanceof SurfboardEntity
                && mc.player.input.jumping;
    }
}
