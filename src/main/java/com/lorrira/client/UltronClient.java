/*
 * Registers the client renderers for the mod's robot and villain entity types when the
 * renderer-registration event fires. Sentry, Electro and Mysterio all use RobotRenderer, which
 * gets its base and "_glow" textures from a skin name through tex and scales the model and shadow
 * together. Ultron's renderer extends RobotRenderer at scale 1.3 and adds a swirl layer over an
 * outer-armour shell. The remaining villains use constructors from VillainRenderers.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.registry.ModEntities;
import com.lorrira.ultron.UltronEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the renderers for Ultron, his sentries and the villains. The
 *  robot-style ones share a player model with their own skin and a glow
 *  layer; Ultron additionally gets an energy-swirl shield layer. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class UltronClient {

    /**
     * This is the vanilla charged-creeper armour texture, which the shield layer scrolls to make
     * the swirl.
     */
    private static final ResourceLocation SHIELD =
        ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Ultron alone has a dedicated subclass; the three lambda registrations differ only in
        // skin name, all at scale 1.0.
        event.registerEntityRenderer(ModEntities.ULTRON.get(), UltronRenderer::new);
        event.registerEntityRenderer(ModEntities.ULTRON_SENTRY.get(),
            ctx -> new RobotRenderer<>(ctx, "ultron_sentry", 1.0f));
        event.registerEntityRenderer(ModEntities.ELECTRO.get(),
            ctx -> new RobotRenderer<>(ctx, "electro", 1.0f));
        event.registerEntityRenderer(ModEntities.GREEN_GOBLIN.get(), VillainRenderers.Goblin::new);
        event.registerEntityRenderer(ModEntities.DOCTOR_OCTOPUS.get(), VillainRenderers.Ock::new);
        event.registerEntityRenderer(ModEntities.VULTURE.get(), VillainRenderers.Vulture::new);
        event.registerEntityRenderer(ModEntities.MYSTERIO.get(),
            ctx -> new RobotRenderer<>(ctx, "mysterio", 1.0f));
        event.registerEntityRenderer(ModEntities.MYSTERIO_DECOY.get(), VillainRenderers.Decoy::new);
    }

    /**
     * Example: "electro" maps to lorrira:textures/entity/electro.png.
     */
    private static ResourceLocation tex(String name) {
        // The name is concatenated directly, so "electro_glow" resolves to
        // lorrira:textures/entity/electro_glow.png.
        return ResourceLocation.fromNamespaceAndPath("lorrira",
            "textures/entity/" + name + ".png");
    }

    /** A robot/villain by skin: humanoid body, its glow texture on top. */
    static class RobotRenderer<T extends Mob> extends HumanoidMobRenderer<T, PlayerModel<T>> {
        private final ResourceLocation texture;
        private final float scale;
        RobotRenderer(EntityRendererProvider.Context ctx, String name, float scale) {
            // PlayerModel is baked with the wide-arm player layer, and the shadow radius follows
            // the scale, so Ultron at 1.3 gets a shadow of 0.65.
            super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f * scale);
            this.texture = tex(name);
            this.scale = scale;
            // Fullbright overlay from the "<name>_glow" texture.
            RenderType glow = RenderType.eyes(tex(name + "_glow"));
            // The anonymous layer captures the glow render type built just above, so each renderer
            // instance draws its own skin's glow texture at full brightness.
            addLayer(new EyesLayer<>(this) {
                @Override public RenderType renderType() { return glow; }
            });
        }
        @Override
        protected void scale(T entity, PoseStack ps, float partialTickTime) {
            // This scales only the model; the shadow was sized separately in the constructor.
            ps.scale(scale, scale, scale);
        }
        /**
         * Every entity of the type shares the one texture resolved at construction.
         */
        @Override public ResourceLocation getTextureLocation(T entity) { return texture; }
    }

    /** Ultron: the above, scaled up, plus the energy shield. */
    static final class UltronRenderer extends RobotRenderer<UltronEntity> {
        UltronRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, "ultron", 1.3f);
            // The shell comes from the outer-armour layer, which sits slightly outside the body,
            // so the swirl wraps around the model.
            HumanoidModel<UltronEntity> shell = new HumanoidModel<>(
                ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));
            // This is added after the glow layer from the super constructor, so the shield draws
            // over the glow.
            addLayer(new ShieldLayer(this, shell));
        }
    }

    /** Energy swirl using the creeper armor texture over an outer-armor shell. */
    static final class ShieldLayer extends EnergySwirlLayer<UltronEntity, PlayerModel<UltronEntity>> {
        private final HumanoidModel<UltronEntity> shell;
        ShieldLayer(RenderLayerParent<UltronEntity, PlayerModel<UltronEntity>> parent,
                    HumanoidModel<UltronEntity> shell) {
            // EnergySwirlLayer draws only while the entity reports itself powered, so the shield
            // appears only in that state.
            super(parent);
            this.shell = shell;
        }
        /**
         * The texture's u offset grows 0.012 per tick, so after 100 ticks it has scrolled by 1.2.
         */
        @Override protected float xOffset(float tickCount) { return tickCount * 0.012f; }
        @Override protected ResourceLocation getTextureLocation() { return SHIELD; }
        @Override protected EntityModel<UltronEntity> model() { return shell; }
    }

    private UltronClient() {}
}
