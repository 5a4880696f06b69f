/*
 * Registers client renderers for six entity types during the renderer registration event and
 * defines the renderers they use. Four sorcerer boss types share CasterRenderer, which draws the
 * vanilla player model with a per-type texture and uniform scale, posed by CasterModel. Only the
 * mirror wraith entry enables the translucent path, and only for its clones. Sigils draw as a
 * spinning, camera-facing quad that fades with age and follows an orbit around its owner. Astral
 * bodies reuse the owning player's skin from the client's player list and draw worn armour.
 */
package com.lorrira.client.strange;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.registry.ModEntities;
import com.lorrira.strange.AstralBodyEntity;
import com.lorrira.strange.MysticSigilEntity;
import com.lorrira.strange.boss.MirrorWraithEntity;
import com.lorrira.strange.boss.SorcererBossEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Renderers for the sorcerer boss variants, which reuse the vanilla player model, plus
 * Strange's two special entities: the mystic sigil and the astral body.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class BossRenderers {

    private BossRenderers() {
    }

    /**
     * For example, "dormammu" becomes lorrira:textures/entity/dormammu.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/" + name + ".png");
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) ModEntities.MYSTICAL_GUARDIAN.get(), ctx ->
                new CasterRenderer<>(ctx, tex("mystical_guardian"), 1f, false));

        event.registerEntityRenderer((EntityType) ModEntities.MIRROR_WRAITH.get(), ctx ->
                new CasterRenderer<>(ctx, tex("mirror_wraith"), 1f, true));

        // Dormammu draws at three times normal size, and the Bifrost guardian at 1.25.
        event.registerEntityRenderer((EntityType) ModEntities.DORMAMMU.get(), ctx ->
                new CasterRenderer<>(ctx, tex("dormammu"), 3f, false));

        event.registerEntityRenderer((EntityType) ModEntities.BIFROST_GUARDIAN.get(), ctx ->
                new CasterRenderer<>(ctx, tex("bifrost_guardian"), 1.25f, false));

        event.registerEntityRenderer((EntityType) ModEntities.MYSTIC_SIGIL.get(), SigilRenderer::new);

        event.registerEntityRenderer((EntityType) ModEntities.ASTRAL_BODY.get(), AstralBodyRenderer::new);
    }

    /** A player-model sorcerer body, scaled per variant. */
    static final class CasterRenderer<T extends SorcererBossEntity> extends HumanoidMobRenderer<T, CasterModel<T>> {
        private final ResourceLocation texture;
        private final float scale;
        /**
         * Only allows the clone translucency check in getRenderType; non-ghostly variants always
         * use the default render type.
         */
        private final boolean ghostly;

        CasterRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture, float scale, boolean ghostly) {
            // A shadow radius of 0 draws no shadow under the bosses.
            super(ctx, new CasterModel<>(ctx.bakeLayer(ModelLayers.PLAYER)), 0.0F);
            this.texture = texture;
            this.scale = scale;
            this.ghostly = ghostly;
        }

        @Override
        protected void scale(T entity, PoseStack poseStack, float partialTickTime) {
            poseStack.scale(scale, scale, scale);
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return texture;
        }

        /**
         * Translucency requires all three conditions: the renderer is ghostly, the entity is a
         * MirrorWraithEntity, and it reports isClone.
         */
        @Override
        protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
            // mirror wraith clones render translucent
            if (ghostly && entity instanceof MirrorWraithEntity w && w.isClone()) {
                return RenderType.entityTranslucent(texture);
            }
            return super.getRenderType(entity, bodyVisible, translucent, glowing);
        }
    }

    /** Raised-arm cast pose while casting, a slow arm sway otherwise; the outer layers follow the limbs. */
    static final class CasterModel<T extends SorcererBossEntity> extends PlayerModel<T> {

        CasterModel(ModelPart root) {
            super(root, false);
        }

        @Override
        public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // Passes a limb swing damped to 30% to super, which also turns the head from yaw and
            // pitch; the arm and leg rotations it sets are replaced below.
            super.setupAnim(entity, limbSwing * 0.3f, limbSwingAmount * 0.3f, ageInTicks, netHeadYaw, headPitch);

            // Idle sway of ±0.05 radians with a period of about 2π / 0.08 ≈ 79 ticks; the two arms
            // move in opposite directions.
            float sway = Mth.sin(ageInTicks * 0.08f) * 0.05f;
            if (entity.isCasting()) {
                // Casting raises both arms about 2.6 radians and spreads them outward, and sin
                // versus cos keeps the two arms' wobble out of phase.
                rightArm.xRot = -2.6f + Mth.sin(ageInTicks * 0.4f) * 0.1f;
                leftArm.xRot = -2.6f + Mth.cos(ageInTicks * 0.4f) * 0.1f;
                rightArm.zRot = 0.35f;
                leftArm.zRot = -0.35f;
            } else {
                rightArm.xRot = -0.4f + sway;
                leftArm.xRot = -0.4f - sway;
                rightArm.zRot = 0.15f;
                leftArm.zRot = -0.15f;
            }
            // Legs hold a fixed stance in both poses instead of the walk cycle.
            rightLeg.xRot = 0.15f;
            leftLeg.xRot = -0.1f;

            // the outer layers follow the posed limbs
            leftSleeve.copyFrom(leftArm);
            rightSleeve.copyFrom(rightArm);
            leftPants.copyFrom(leftLeg);
            rightPants.copyFrom(rightLeg);
        }
    }

    // --- Mystic sigils ---------------------------------------------------------------------------

    static final ResourceLocation SIGIL = tex("mystic_sigil");

    static final class SigilRenderer extends EntityRenderer<MysticSigilEntity> {
        SigilRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public boolean shouldRender(MysticSigilEntity entity, Frustum camera,
                double x, double y, double z) {
            // Culling is skipped because the quad is drawn at its orbit offset, which can lie away
            // from the entity's own position.
            return true;
        }

        @Override
        public void render(MysticSigilEntity entity, float yaw, float partialTick,
                PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            Entity owner = entity.owner();
            float age = entity.tickCount + partialTick;
            // fade in fast, fade out over the last half second
            float alpha = Mth.clamp(age / 8f, 0f, 1f) * Mth.clamp((entity.life() - age) / 10f, 0f, 1f);
            if (alpha <= 0f) return;

            poseStack.pushPose();
            if (owner != null) {
                // The pose origin is already at the entity's interpolated position, so only the
                // offset to the orbit point is applied; without an owner the sigil draws in place.
                Vec3 at = entity.orbit(owner, partialTick).subtract(entity.getPosition(partialTick));
                poseStack.translate(at.x, at.y, at.z);
            }
            // camera-facing, spinning
            poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
            // Spins 14 degrees per tick, with even and odd indices turning in opposite directions.
            poseStack.mulPose(Axis.ZP.rotationDegrees(age * 14f * (entity.index() % 2 == 0 ? 1 : -1)));

            // The eyes render type draws the sigil texture without depending on world light.
            VertexConsumer vc = buffer.getBuffer(RenderType.eyes(SIGIL));
            StrangeRender.quad(poseStack.last(), vc, 0.55f * alpha, 0xFF);
            poseStack.popPose();
        }

        @Override
        public ResourceLocation getTextureLocation(MysticSigilEntity entity) {
            return SIGIL;
        }
    }

    // --- Astral body -------------------------------------------------------------------------------

    static final class AstralBodyRenderer extends HumanoidMobRenderer<AstralBodyEntity, PlayerModel<AstralBodyEntity>> {
        AstralBodyRenderer(EntityRendererProvider.Context ctx) {
            // Uses the player model with a 0.5 shadow and the inner and outer armour models, so
            // worn armour is drawn.
            super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
            this.addLayer(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                    new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                    ctx.getModelManager()));
        }

        @Override
        public ResourceLocation getTextureLocation(AstralBodyEntity entity) {
            // Uses the owner's skin when the owner UUID is set and the current connection lists
            // that player, otherwise the default player skin.
            UUID owner = entity.ownerUuid();
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            PlayerInfo info = owner != null && connection != null ? connection.getPlayerInfo(owner) : null;
            return info != null ? info.getSkin().texture() : DefaultPlayerSkin.getDefaultTexture();
        }

        @Override
        protected void setupRotations(AstralBodyEntity entity, PoseStack poseStack,
                float ageInTicks, float rotationYaw, float partialTicks, float scale) {
            super.setupRotations(entity, poseStack, ageInTicks, rotationYaw, partialTicks, scale);
        }
    }
}
