/*
 * Registers the citizen renderer on the client and supplies its textures and an overhead marker.
 * CitizenRenderer draws citizens with the player rig, swapping between a wide-arm and a slim-arm
 * model before each render according to the entity's variant, and uses the same variant to pick a
 * texture from TEXTURES. After the humanoid and armour pass, it draws a floating question mark
 * over citizens whose quest belongs to the local player: grey while pending, gold and bobbing when
 * ready.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.citizen.CitizenEntity;
import com.lorrira.registry.ModEntities;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-side wiring for the citizens: the humanoid renderer, their
 * texture variants, and the favour marker over the ones with pending work.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class CitizenClient {

    /** Texture per {@link CitizenEntity#variant()}. */
    private static final net.minecraft.resources.ResourceLocation[] TEXTURES =
            new net.minecraft.resources.ResourceLocation[9];

    static {
        // Variant 0 uses the unsuffixed texture and variants 1 to 8 map to citizen_1 to citizen_8,
        // filling indices 0 to 8.
        TEXTURES[0] = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "lorrira", "textures/entity/citizen.png");
        for (int i = 1; i < TEXTURES.length; i++) {
            TEXTURES[i] = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "textures/entity/citizen_" + i + ".png");
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Runs during renderer registration, and the constructor reference builds the renderer
        // from the supplied context.
        event.registerEntityRenderer(ModEntities.CITIZEN.get(), CitizenRenderer::new);
    }

    /** Player-model renderer that picks wide or slim arms per variant. */
    static final class CitizenRenderer extends HumanoidMobRenderer<CitizenEntity, PlayerModel<CitizenEntity>> {

        private final PlayerModel<CitizenEntity> wideModel;
        private final PlayerModel<CitizenEntity> slimModel;

        CitizenRenderer(EntityRendererProvider.Context ctx) {
            // The wide model starts as the active model with a 0.5 shadow radius and is kept as
            // wideModel below.
            super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
            this.wideModel = getModel();
            // The slim model is baked once here and swapped in per render, so both rigs share the
            // armour layer added next.
            this.slimModel = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
            addLayer(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                    new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                    ctx.getModelManager()));
        }

        @Override
        public void render(CitizenEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            // Wide vs slim arm is part of the variant, so the rig has to follow it.
            this.model = CitizenEntity.isSlim(entity.variant()) ? this.slimModel : this.wideModel;
            // this.model must be assigned first, because super.render draws whatever it holds.
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            renderFavourMarker(entity, partialTicks, poseStack, buffer);
        }

        /** Floating {@code ?} over citizens whose quest the local player holds, bobbing once it's ready. */
        private void renderFavourMarker(CitizenEntity entity, float partialTicks, PoseStack poseStack,
                                         MultiBufferSource buffer) {
            var me = net.minecraft.client.Minecraft.getInstance().player;
            // Without a local player there is no owner to compare, so nothing is drawn.
            if (me == null) {
                return;
            }
            // Both checks must pass, a non-zero quest state and an owner UUID equal to the local
            // player's; an empty owner maps to false.
            if (entity.questState() == 0 || !entity.questOwner().map(me.getUUID()::equals).orElse(false)) {
                return;
            }
            // 2 = ready to collect (gold), other pending states grey, 0 = nothing drawn.
            boolean ready = entity.questState() == 2;
            float t = entity.tickCount + partialTicks;
            // The mark bobs ±0.12 blocks, and at 0.2 radians per tick one cycle takes about 31
            // ticks.
            float bob = ready ? 0.12F * net.minecraft.util.Mth.sin(t * 0.2F) : 0.0F;
            int colour = ready ? 0xFFFFD23A : 0xFF9A9A9A;
            String mark = "?";
            poseStack.pushPose();
            // The mark sits 0.65 blocks above the top of the bounding box, before bobbing.
            poseStack.translate(0.0F, entity.getBbHeight() + 0.65F + bob, 0.0F);
            // The camera orientation turns the glyph to face the viewer.
            poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
            float scale = ready ? 0.07F : 0.05F;
            // Negative y turns font space (y downwards) upright. A ready mark is drawn
            // larger, 0.07 against 0.05.
            poseStack.scale(scale, -scale, scale);
            net.minecraft.client.gui.Font font = this.getFont();
            // Centred by shifting left by half the text width; it is shadowed, see-through so it
            // shows through walls, and full-bright so it stays readable in the dark.
            font.drawInBatch(mark, -font.width(mark) / 2.0F, 0.0F, colour, true,
                    poseStack.last().pose(), buffer, net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH,
                    0, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
            poseStack.popPose();
        }

        @Override
        public net.minecraft.resources.ResourceLocation getTextureLocation(CitizenEntity entity) {
            // The variant indexes TEXTURES directly, so it is expected to lie between 0 and 8.
            return TEXTURES[entity.variant()];
        }
    }

    private CitizenClient() {
    }
}
