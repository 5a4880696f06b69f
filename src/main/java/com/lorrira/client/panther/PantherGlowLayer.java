/*
 * Draws a glowing overlay on each player in the Black Panther suit, scaled by that player's
 * kinetic charge percent, which is read by entity id from `PantherClientState`. The colour, the
 * texture stage and the animation speed all come from the charge fraction `t`, and above half
 * charge a second, enlarged halo pass is drawn. The nested `Sparks` class reads the same percent
 * each client tick to spawn particles around each charged player in the level. `Registration`
 * attaches the layer to every player skin renderer.
 */
package com.lorrira.client.panther;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.client.spider.SpiderSuitModels;
import com.lorrira.panther.PantherClientState;
import com.lorrira.panther.PantherSuit;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Vector3f;

/**
 * Charge-tinted luminous overlay on the Black Panther armor, driven by the
 * synced {@link PantherClientState} kinetic-energy level. Violet strength
 * grows with charge, and above half charge an enlarged halo pass is added.
 */
public class PantherGlowLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation OUTER =
            tex("black_panther_glow_layer_1");
    private static final ResourceLocation INNER =
            tex("black_panther_glow_layer_2");

    /**
     * Builds `lorrira:textures/models/armor/<name>.png`. `render` uses it for its staged and
     * phased texture names.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("lorrira",
                "textures/models/armor/" + name + ".png");
    }

    public PantherGlowLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // A charge of 0 or below, invisibility, or not wearing the suit skips the layer entirely.
        int percent = PantherClientState.percent(player.getId());
        if (percent <= 0 || player.isInvisible() || !PantherSuit.isWearing(player)) return;

        float t = percent / 100F;
        // Pulse: slow breathing baseline that quickens as charge climbs; above
        // 80% charge every 7th tick is a full-brightness flash.
        float pulse = 0.82F + 0.18F * Mth.sin(ageInTicks * (0.15F + t * 0.25F));
        // `ageInTicks` is truncated, so the flash holds for the whole tick whose integer part is a
        // multiple of 7.
        if (t > 0.8F && ((int) ageInTicks) % 7 == 0) pulse = 1.0F;
        // Worked example: with `t` = 0.5 and `pulse` = 1, `k` = 0.59. That gives red 127, green 52
        // and blue 165, for alpha 255.
        float k = (0.18F + 0.82F * t) * pulse;
        // Violet tint scaled by charge.
        int vis = (int) (255.0F * Math.min(1.0F, k * 0.85F));
        int vig = (int) (255.0F * k * 0.35F);
        int vib = (int) (255.0F * Math.min(1.0F, k * 1.1F));
        int color = 0xFF000000 | (vis << 16) | (vig << 8) | vib;

        // Texture select by charge (8 stages); the 4 phase frames cycle
        // over time, faster at higher charge.
        int stage = net.minecraft.util.Mth.clamp(
                (int) Math.ceil(t * 8F), 1, 8);
        // Each phase lasts 4 ticks at no charge, 2.5 ticks at half charge and 1 tick at full
        // charge.
        float fps = Math.max(1.0F, 4.0F - t * 3.0F); // game ticks per phase
        int phase = (int) (ageInTicks / fps) % 4;
        // The two models come from `SpiderSuitModels` and have their poses overwritten on every
        // call. Index 0 selects the `layer_1` textures and index 1 the `layer_2` textures.
        List<HumanoidModel<LivingEntity>> pieces =
                List.of(SpiderSuitModels.outerModel(), SpiderSuitModels.innerModel());
        for (HumanoidModel<LivingEntity> part : pieces) {
            // Pose to the live player model so the glow tracks the real pose.
            ((PlayerModel) getParentModel()).copyPropertiesTo(part);
            part.head.copyFrom(getParentModel().head);
            part.hat.copyFrom(getParentModel().hat);
            part.body.copyFrom(getParentModel().body);
            part.rightArm.copyFrom(getParentModel().rightArm);
            part.leftArm.copyFrom(getParentModel().leftArm);
            part.rightLeg.copyFrom(getParentModel().rightLeg);
            part.leftLeg.copyFrom(getParentModel().leftLeg);
            // For example, the outer piece at stage 5, phase 2 uses
            // `black_panther_glow_layer_1_s5_p2`.
            ResourceLocation tex = tex("black_panther_glow_layer_"
                    + (part == pieces.get(0) ? 1 : 2)
                    + "_s" + stage + "_p" + phase);
            // The `eyes` render type plus packed light 15728880 draws the overlay at full
            // brightness whatever the world light.
            VertexConsumer vc = buffer.getBuffer(RenderType.eyes(tex));
            part.renderToBuffer(poseStack, vc, 15728880,
                    OverlayTexture.NO_OVERLAY, color);
            if (t > 0.5F) {
                // At full charge `grow` is 1.10, wobbling by ±0.01.
                float grow = 1.04F + (t - 0.5F) * 0.12F
                        + 0.01F * Mth.sin(ageInTicks * 0.4F);
                // Dimmer violet halo for the enlarged pass.
                int halo = 0xFF000000
                        | ((int) (255F * k * 0.4F) << 16)
                        | ((int) (255F * k * 0.12F) << 8)
                        | (int) (255F * Math.min(1F, k * 0.55F));
                // Push and pop confine the scale to the halo, so the next piece and later layers
                // keep the original pose. The two translates make the scale pivot 0.75 units along
                // y instead of at the origin.
                poseStack.pushPose();
                poseStack.translate(0F, 0.75F, 0F);
                poseStack.scale(grow, grow, grow);
                poseStack.translate(0F, -0.75F, 0F);
                part.renderToBuffer(poseStack,
                        buffer.getBuffer(RenderType.eyes(tex)), 15728880,
                        OverlayTexture.NO_OVERLAY, halo);
                poseStack.popPose();
            }
        }
    }

    /**
     * The energized particle aura around a charged Panther.
     */
    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class Sparks {

        /**
         * Runs every client tick for each player in the loaded level, but not while there is no
         * level or the game is paused.
         */
        @SubscribeEvent
        public static void onTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.isPaused()) return;
            for (Player p : mc.level.players()) {
                int percent = PantherClientState.percent(p.getId());
                if (percent <= 0 || p.isInvisible() || !PantherSuit.isWearing(p)) continue;
                float t = percent / 100F;
                RandomSource r = p.getRandom();
                // Violet motes drifting off the suit — denser as charge climbs.
                int motes = (int) (t * 4F) + (r.nextFloat() < (t * 4F % 1F) ? 1 : 0);
                for (int i = 0; i < motes; i++) {
                    mc.level.addParticle(new DustParticleOptions(PURPLE, 0.6F + t * 0.5F),
                            p.getRandomX(0.7), p.getRandomY(), p.getRandomZ(0.7),
                            0.0, 0.01, 0.0);
                }
                // Above 60% charge: short jagged streaks of white and violet
                // between two random body points.
                if (t > 0.6F && r.nextFloat() < (t - 0.6F) * 0.9F) {
                    Vec3 a = new Vec3(p.getRandomX(0.6), p.getRandomY(), p.getRandomZ(0.6));
                    Vec3 b = new Vec3(p.getRandomX(0.9), p.getRandomY(), p.getRandomZ(0.9));
                    // Seven points from `a` to `b` at steps of one sixth, each jittered by up to
                    // ±0.075 per axis. Even steps are white and odd steps violet.
                    for (int k = 0; k <= 6; k++) {
                        Vec3 q = a.lerp(b, k / 6.0)
                                .add((r.nextDouble() - 0.5) * 0.15,
                                        (r.nextDouble() - 0.5) * 0.15,
                                        (r.nextDouble() - 0.5) * 0.15);
                        mc.level.addParticle(
                                new DustParticleOptions(k % 2 == 0 ? WHITE : PURPLE, 0.5F),
                                q.x, q.y, q.z, 0.0, 0.0, 0.0);
                    }
                }
                // Full charge: occasional electric sparks.
                if (t < 1.0F || r.nextInt(6) != 0) continue;
                mc.level.addParticle(com.lorrira.registry.ModParticles.ELECTRIC.get(),
                        p.getRandomX(0.8), p.getRandomY(), p.getRandomZ(0.8),
                        0.0, 0.05, 0.0);
            }
        }

        private static final Vector3f PURPLE = new Vector3f(0.75F, 0.3F, 1.0F);
        private static final Vector3f WHITE = new Vector3f(0.95F, 0.85F, 1.0F);

        private Sparks() {}
    }

    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class Registration {
        /**
         * The layer is added to the renderer for each player skin model. The `instanceof` check
         * skips any entry that is not a `PlayerRenderer`.
         */
        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model model : event.getSkins()) {
                if (event.getSkin(model) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new PantherGlowLayer(renderer));
                }
            }
        }

        private Registration() {}
    }
}
