/*
 * Draws the client-side visuals for a bolt entity, a portal entity, a shield mandala around
 * players and a band of rings around living entities. It registers the two entity renderers, and
 * it listens for level-stage and living-entity render events. Every shape is built from
 * camera-independent textured squares emitted by quad, which the renderers stack, rotate and scale
 * by age, charge and mastery or shield level. Shield data comes from the static SorceryClientState
 * lookups. The band rings appear only when a movement-speed modifier with BoundEffect.SPEED_ID is
 * present.
 */
package com.lorrira.client.strange;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.registry.ModEntities;
import com.lorrira.strange.BoundEffect;
import com.lorrira.strange.EldritchBoltEntity;
import com.lorrira.strange.SlingPortalEntity;
import com.lorrira.strange.SorceryClientState;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class StrangeRender {
    private StrangeRender() {}

    /**
     * Style 0. It is also the texture that BoltRenderer reports from getTextureLocation, whatever
     * the style.
     */
    static final ResourceLocation BOLT = tex("eldritch_bolt");
    // индекс = стиль снаряда (entity.style())
    static final ResourceLocation[] BOLT_STYLES = {BOLT, tex("mirror_bolt"), tex("hellfire_bolt"), tex("seidr_bolt")};
    static final ResourceLocation MANDALA = tex("mystic_mandala");
    static final ResourceLocation RING = tex("sling_portal");
    static final ResourceLocation BAND = tex("crimson_band");

    /**
     * Builds a lorrira texture path, so "mystic_mandala" resolves to
     * textures/entity/mystic_mandala.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/" + name + ".png");
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ELDRITCH_BOLT.get(), BoltRenderer::new);
        event.registerEntityRenderer(ModEntities.SLING_PORTAL.get(), PortalRenderer::new);
    }

    /** Двусторонний квад на плоскости XY локального PoseStack'а. */
    static void quad(PoseStack.Pose pose, VertexConsumer vc, float half, int alpha) {
        // Corners sit at plus or minus half, so the square is 2*half wide. v runs from 1 at the
        // bottom to 0 at the top, so the texture stands upright.
        vertex(pose, vc, -half, -half, 0, 1, alpha);
        vertex(pose, vc, half, -half, 1, 1, alpha);
        vertex(pose, vc, half, half, 1, 0, alpha);
        vertex(pose, vc, -half, half, 0, 0, alpha);
        vertex(pose, vc, -half, half, 0, 0, alpha); // вторая сторона (обратный порядок вершин)
        vertex(pose, vc, half, half, 1, 0, alpha);
        vertex(pose, vc, half, -half, 1, 1, alpha);
        vertex(pose, vc, -half, -half, 0, 1, alpha);
    }

    /**
     * The white vertex colour leaves texture colours unchanged, so alpha is the only tint.
     * Full-bright light and the fixed up-normal make the glow ignore world lighting.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, float x, float y, float u, float v, int alpha) {
        vc.addVertex(pose, x, y, 0).setColor(255, 255, 255, alpha).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 1, 0);
    }

    public static class BoltRenderer extends EntityRenderer<EldritchBoltEntity> {
        public BoltRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(EldritchBoltEntity entity, float yaw, float partialTick,
                           PoseStack ps, MultiBufferSource buffer, int light) {
            // Half-size grows with charge, and each mastery level above 1 adds 10%. For example,
            // charge 1 at mastery 3 gives (0.35+0.45)*1.2 = 0.96, and charge 0 at mastery 1 gives
            // 0.35.
            float size = (0.35F + entity.charge() * 0.45F) * (1 + 0.10F * (entity.mastery() - 1));
            float age = entity.tickCount + partialTick;
            ps.pushPose();
            ps.translate(0, entity.getBbHeight() / 2.0, 0);
            // Applying the camera orientation turns the square to face the viewer. The Z spin that
            // follows then turns it 25 degrees per tick in the screen plane.
            ps.mulPose(entityRenderDispatcher.cameraOrientation());
            ps.mulPose(Axis.ZP.rotationDegrees(age * 25F));
            // floorMod maps any style, including a negative one, into the array. Style 5 picks
            // index 1 and style -1 picks index 3.
            RenderType boltType = RenderType.eyes(BOLT_STYLES[Math.floorMod(entity.style(), BOLT_STYLES.length)]);
            quad(ps.last(), buffer.getBuffer(boltType), size, 255);
            if (entity.mastery() >= 3) {
                // This rotation is applied on top of the first one, so the larger, fainter layer
                // turns at a net -30 degrees per tick.
                ps.mulPose(Axis.ZP.rotationDegrees(-age * 55F));
                quad(ps.last(), buffer.getBuffer(boltType), size * 1.35F, 150);
            }
            // The pose is popped before super.render so that the base renderer's extras are not
            // billboarded or spun.
            ps.popPose();
            super.render(entity, yaw, partialTick, ps, buffer, light);
        }

        @Override
        public ResourceLocation getTextureLocation(EldritchBoltEntity entity) {
            return BOLT;
        }
    }

    public static class PortalRenderer extends EntityRenderer<SlingPortalEntity> {
        public PortalRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean shouldRender(SlingPortalEntity entity, Frustum frustum,
                                    double x, double y, double z) {
            return true; // огромный диск — не режем по центр-точке
        }

        @Override
        public void render(SlingPortalEntity entity, float yaw, float partialTick,
                           PoseStack ps, MultiBufferSource buffer, int light) {
            float age = entity.tickCount + partialTick;
            // The portal fades in over the first 10 ticks and out over the last 10 ticks of life.
            // With life 100, age 5 gives 0.5, age 50 gives 1 and age 95 gives 0.5. When life is
            // under 20 ticks the value never reaches 1.
            float open = Mth.clamp(age / 10F, 0F, 1F)
                    * Mth.clamp((entity.life() - age) / 10F, 0F, 1F);
            // Returning before any pushPose keeps the pose stack balanced once the portal has
            // closed.
            if (open <= 0) return;
            ps.pushPose();
            // The lift uses the full radius, not the opening radius, so the centre stays fixed
            // while the disc grows and shrinks around it.
            ps.translate(0, entity.radius(), 0);          // круг должен стоять на земле, а не уходить под неё
            // Turns the disc plane about the vertical axis by the entity's facing angle, in
            // degrees.
            ps.mulPose(Axis.YP.rotationDegrees(-entity.facing()));
            float r = entity.radius() * open;
            // тёмная мембрана (translucent)
            VertexConsumer dark = buffer.getBuffer(RenderType.entityTranslucent(RING));
            ps.pushPose();
            // Shrinks the membrane in X and Y only, so it sits inside the glowing rings.
            ps.scale(0.92F, 0.92F, 1);
            darkDisc(ps.last(), dark, r);
            ps.popPose();
            // вращающиеся светящиеся кольца (eyes — всегда яркие)
            VertexConsumer glow = buffer.getBuffer(RenderType.eyes(RING));
            ps.pushPose();
            // The two base rings turn in opposite directions at 18 and -11 degrees per tick. They
            // are sized 1.08 and 0.98 of the current opening radius.
            ps.mulPose(Axis.ZP.rotationDegrees(age * 18F));
            quad(ps.last(), glow, r * 1.08F, 255);
            ps.popPose();
            ps.pushPose();
            ps.mulPose(Axis.ZP.rotationDegrees(-age * 11F));
            quad(ps.last(), glow, r * 0.98F, 200);
            ps.popPose();
            // Mastery adds outer rings. Level 3 or more adds the 1.20 ring, and level 5 or more
            // adds the 1.35 ring as well. Each ring further out is slower and fainter.
            if (entity.mastery() >= 3) {
                ps.pushPose();
                ps.mulPose(Axis.ZP.rotationDegrees(age * 6F));
                quad(ps.last(), glow, r * 1.20F, 150);
                ps.popPose();
            }
            if (entity.mastery() >= 5) {
                ps.pushPose();
                ps.mulPose(Axis.ZP.rotationDegrees(-age * 3F));
                quad(ps.last(), glow, r * 1.35F, 90);
                ps.popPose();
            }
            ps.popPose();
            super.render(entity, yaw, partialTick, ps, buffer, light);
        }

        /**
         * Uses only the central 0.45 to 0.55 patch of the ring texture, tinted dark brown at alpha
         * 170. It emits the same four-corner order twice, at z +0.005 and -0.005.
         */
        private static void darkDisc(PoseStack.Pose pose, VertexConsumer vc, float half) {
            float u0 = 0.45F, u1 = 0.55F; // центральный кусок текстуры — тёмная мембрана
            for (int side = 0; side < 2; side++) {
                float z = side == 0 ? 0.005F : -0.005F;
                vc.addVertex(pose, -half, -half, z).setColor(30, 14, 6, 170).setUv(u0, u1)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(pose, 0, 1, 0);
                vc.addVertex(pose, half, -half, z).setColor(30, 14, 6, 170).setUv(u1, u1)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(pose, 0, 1, 0);
                vc.addVertex(pose, half, half, z).setColor(30, 14, 6, 170).setUv(u1, u0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(pose, 0, 1, 0);
                vc.addVertex(pose, -half, half, z).setColor(30, 14, 6, 170).setUv(u0, u0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(pose, 0, 1, 0);
            }
        }

        @Override
        public ResourceLocation getTextureLocation(SlingPortalEntity entity) {
            return RING;
        }
    }

    /** Мандала перед чародеем, пока висит щит (по клиентскому стейту щитов). */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so without this check the mandala would be
        // drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Leaves early when no player has a shield, before any buffer is fetched.
        if (SorceryClientState.shields().isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack ps = event.getPoseStack();
        // Quads go into the shared buffer source. They are flushed explicitly by the endBatch call
        // at the end of the method, using the same render type.
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderType.eyes(MANDALA));
        // Ids that are not loaded in the client level, or that do not belong to a player, are
        // skipped.
        for (int id : SorceryClientState.shields()) {
            Entity e = mc.level.getEntity(id);
            if (!(e instanceof Player player)) continue;
            boolean firstPerson = player == mc.player && mc.options.getCameraType().isFirstPerson();
            Vec3 look = player.getViewVector(pt);
            // от 1-го лица мандала дальше и ниже по взгляду и бледнее, чтоб свечение
            // не заливало экран; в 3-м лице — перед чародеем.
            Vec3 at = player.getEyePosition(pt).add(look.scale(firstPerson ? 1.3 : 0.9))
                    .add(0, firstPerson ? -0.15 : -0.25, 0);
            ps.pushPose();
            // The pose stack here is camera-relative, so the world point is offset by the camera
            // position.
            ps.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
            // Yaw and then pitch set the square perpendicular to the player's look direction. The
            // Z spin then turns it 4 degrees per tick.
            ps.mulPose(Axis.YP.rotationDegrees(-player.getViewYRot(pt)));
            ps.mulPose(Axis.XP.rotationDegrees(player.getViewXRot(pt)));
            ps.mulPose(Axis.ZP.rotationDegrees((player.tickCount + pt) * 4F));
            int lvl = SorceryClientState.shieldLevel(id);
            // Each shield level above 1 adds 7% to the radius. For example, third person at level
            // 3 gives 0.85*1.14 = 0.969, and first person at level 1 gives 0.75.
            float radius = (firstPerson ? 0.75F : 0.85F) * (1 + 0.07F * (lvl - 1));
            quad(ps.last(), vc, radius, firstPerson ? 150 : 230);
            if (lvl >= 3) {
                // Each rotation stacks on the previous ones. The level-3 layer therefore turns at
                // a net -5 degrees per tick, and the level-5 layer at -2.
                ps.mulPose(Axis.ZP.rotationDegrees(-(player.tickCount + pt) * 9F));
                quad(ps.last(), vc, radius * 1.18F, firstPerson ? 90 : 160);
            }
            if (lvl >= 5) {
                // The level-5 layer breathes by plus or minus 6%. Its cycle is 2π/0.4, about 15.7
                // ticks.
                float pulse = 1 + 0.06F * Mth.sin((player.tickCount + pt) * 0.4F);
                ps.mulPose(Axis.ZP.rotationDegrees((player.tickCount + pt) * 3F));
                quad(ps.last(), vc, radius * 1.4F * pulse, firstPerson ? 60 : 110);
            }
            ps.popPose();
        }
        buffers.endBatch(RenderType.eyes(MANDALA));
    }

    /** Три кольца вокруг существа, пока на нём модификатор скорости оков (BoundEffect.SPEED_ID). */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Entities without a movement-speed attribute are skipped, as are those lacking the
        // SPEED_ID modifier.
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null || !speed.hasModifier(BoundEffect.SPEED_ID)) return;
        PoseStack ps = event.getPoseStack();
        VertexConsumer vc = event.getMultiBufferSource().getBuffer(RenderType.eyes(BAND));
        float time = entity.tickCount + event.getPartialTick();
        // The ring radius tracks the hitbox width. A width of 0.6 gives 0.6*0.85+0.15 = 0.66.
        float r = entity.getBbWidth() * 0.85F + 0.15F;
        for (int i = 0; i < 3; i++) {
            ps.pushPose();
            // The three rings sit at 25%, 50% and 75% of the entity height. Each bobs by 0.03 with
            // its own phase offset i.
            ps.translate(0, entity.getBbHeight() * (0.25 + 0.25 * i) + Math.sin(time * 0.2 + i) * 0.03, 0);
            // Tilting by 90 degrees lays the square flat. The outer two rings lean a further -8
            // and +8 degrees, and the middle ring stays level.
            ps.mulPose(Axis.XP.rotationDegrees(90 + (i - 1) * 8F));
            // Even-indexed rings spin at +6 degrees per tick and the middle ring at -6.
            ps.mulPose(Axis.ZP.rotationDegrees(time * (i % 2 == 0 ? 6F : -6F)));
            quad(ps.last(), vc, r, 230);
            ps.popPose();
        }
    }
}
