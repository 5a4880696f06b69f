/*
 * Binds each of the mod's entity and block-entity types to the client renderer that draws it, in
 * one client-only handler run by the renderer registration event. Each entry pairs a registry
 * holder, resolved with get() at registration, with a factory the game later calls with a renderer
 * context. Most factories are constructor references, while four item-like projectiles share the
 * vanilla thrown-item renderer at a chosen scale.
 */
package com.lorrira.client.entity;

import com.lorrira.client.SuitAssemblerRenderer;
import com.lorrira.client.SuitDisplayRenderer;
import com.lorrira.client.bat.AlfredRenderer;
import com.lorrira.client.bat.ZiplineRenderer;
import com.lorrira.client.groot.BranchRenderer;
import com.lorrira.client.groot.GrootRenderer;
import com.lorrira.registry.ModBlockEntities;
import com.lorrira.registry.ModEntities;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Registered only on the physical client, so dedicated-server code never loads these renderer
 * classes.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class ClientEntityEvents {

    private ClientEntityEvents() {}

    /**
     * Every holder's get() is called here, so the entity and block-entity types must already be
     * registered when this event fires; the factories themselves run later, when the renderers are
     * built.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.TERRORIST.get(), TerroristRenderer::new);
        // BulletRenderer draws nothing, so bullets stay invisible while still having a registered
        // renderer.
        event.registerEntityRenderer(ModEntities.BULLET.get(), BulletRenderer::new);
        event.registerEntityRenderer(ModEntities.REPULSOR_BLAST.get(), RepulsorBlastRenderer::new);
        event.registerEntityRenderer(ModEntities.UNIBEAM.get(), UnibeamRenderer::new);
        event.registerEntityRenderer(ModEntities.LASER_SWEEP.get(), LaserSweepRenderer::new);
        event.registerEntityRenderer(ModEntities.FLYING_SUIT.get(), FlyingSuitRenderer::new);
        event.registerEntityRenderer(ModEntities.IRON_LEGION.get(), LegionRenderer::new);
        event.registerEntityRenderer(ModEntities.REFUEL_DRONE.get(), DroneRenderer::new);
        event.registerEntityRenderer(ModEntities.SUIT_MODULE.get(), SuitModuleRenderer::new);
        event.registerEntityRenderer(ModEntities.SUIT_FRAGMENT.get(), SuitFragmentRenderer::new);
        event.registerEntityRenderer(ModEntities.HULKBUSTER.get(), HulkbusterRenderer::new);
        // Both hulkbuster types use the same renderer class, but each registration builds its own
        // instance, and that renderer tells the two apart from the entity itself.
        event.registerEntityRenderer(ModEntities.HULKBUSTER_MK2.get(), HulkbusterRenderer::new);
        event.registerEntityRenderer(ModEntities.PILOT_BODY.get(), PilotBodyRenderer::new);
        event.registerEntityRenderer(ModEntities.SYMBIOTE.get(), SymbioteRenderer::new);
        event.registerEntityRenderer(ModEntities.GROOT.get(), GrootRenderer::new);
        // Qualified because the plain DroneRenderer above resolves to the class in this package,
        // which is a different class from this bat one.
        event.registerEntityRenderer(ModEntities.SURVEILLANCE_DRONE.get(), com.lorrira.client.bat.DroneRenderer::new);
        event.registerEntityRenderer(ModEntities.ZIPLINE.get(), ZiplineRenderer::new);
        event.registerEntityRenderer(ModEntities.GROOT_BRANCH.get(), BranchRenderer::new);
        event.registerEntityRenderer(ModEntities.GRAPPLE_HOOK.get(), GrappleHookRenderer::new);
        event.registerEntityRenderer(ModEntities.GUN_DRONE.get(), GunDroneRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWN_SHIELD.get(), ThrownShieldRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWN_MJOLNIR.get(), ThrownMjolnirRenderer::new);
        event.registerEntityRenderer(ModEntities.ROCKET.get(), MissileRenderer::new);

        // Item-based projectiles use the vanilla thrown-item renderer.
        event.registerEntityRenderer(ModEntities.BATARANG.get(),
                ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.0f, true));
        // Same setup as the batarang but drawn at 0.8 scale. The true flag renders these
        // full-bright, and the raw EntityRenderer cast on each lambda only makes the vanilla
        // renderer's generic type fit the provider.
        event.registerEntityRenderer(ModEntities.WEB_SHOT.get(),
                ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 0.8f, true));
        event.registerEntityRenderer(ModEntities.VILLAIN_PROJECTILE.get(),
                ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.0f, true));
        event.registerEntityRenderer(ModEntities.EXPLOSIVE.get(),
                ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.0f, true));

        event.registerEntityRenderer(ModEntities.ALFRED.get(), AlfredRenderer::new);

        // Block entity renderers.
        event.registerBlockEntityRenderer(ModBlockEntities.SUIT_ASSEMBLER.get(), SuitAssemblerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SUIT_DISPLAY.get(), SuitDisplayRenderer::new);
    }
}
