package com.lorrira.client.wolverine;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.hero.beast.BeastPowers;
import com.lorrira.wolverine.WolverineSuit;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

/**
 * Three claws in a fan over each hand.
 * <p>
 * The same layer serves Wolverine and the Beast. The Beast's claws are wider and
 * shorter and use their own texture.
 */
public class ClawsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/wolverine_claws.png");
    /** Texture used when the claws belong to the Beast. */
    private static final ResourceLocation BEAST_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/beast_claws.png");
    /**
     * Baked once on first use and shared by every player and both hands.
     */
    private static ModelPart model;

    /**
     * Smoothed extension per player, so the claws slide in and out instead of
     * popping.
     * <p>
     * Slot 0 is the current value, slot 1 last tick (for partial-tick
     * interpolation), slot 2 the spring velocity, slot 3 whether the claws
     * are the Beast's (1) or Wolverine's (0).
     */
    private static final Map<Integer, float[]> SLIDE = new HashMap<>();

    public ClawsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    private static ModelPart model() {
        if (model == null) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // Three claws 1.15 px apart along z. The outer two tilt 0.05 rad in opposite
            // directions so they fan out.
            for (int i = 0; i < 3; i++) {
                float z = (i - 1) * 1.15f;
                // Each claw is a 6 px blade, a thinner 1 px section and a 0.6 px tip, 7.5 px in
                // all at full extension.
                root.addOrReplaceChild("claw" + i, CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.2f, 0f, -0.35f, 0.4f, 6f, 0.7f)
                        .texOffs(4, 0).addBox(-0.15f, 6f, -0.25f, 0.3f, 1f, 0.4f)
                        .texOffs(8, 0).addBox(-0.12f, 6.9f, -0.12f, 0.24f, 0.6f, 0.2f),
                        PartPose.offsetAndRotation(0f, 0f, z, (i - 1) * -0.05f, 0f, 0f));
            }
            // The 16x16 texture size matches the texOffs above.
            model = LayerDefinition.create(mesh, 16, 16).bakeRoot();
        }
        return model;
    }

    /** Whether the player's claws are the Beast's (see {@link #SLIDE}). */
    private static boolean beastKind(Player p) {
        float[] s = SLIDE.get(p.getId());
        return s != null && s[3] > 0.5f;
    }

    /** Claw extension interpolated between last tick and this one; 0 when not tracked. */
    public static float extension(Player p, float partialTick) {
        float[] s = SLIDE.get(p.getId());
        return s == null ? 0f : Mth.lerp(partialTick, s[1], s[0]);
    }

    /** @param ext extension from retracted 0 to fully out 1 */
    private static void renderHand(PoseStack pose, MultiBufferSource buffer, int light, boolean left, boolean slim,
                                   float ext, boolean beast) {
        // Near-zero extensions are skipped, so retracted claws draw nothing.
        if (ext < 0.02f) {
            return;
        }
        ModelPart root = model();
        // Sideways offset towards the hand's edge. Slim arms are narrower, so the offset is
        // halved.
        float x = left ? (slim ? 0.5f : 1f) : (slim ? -0.5f : -1f);
        pose.pushPose();
        // 0.46875 is 7.5 px down the arm, in block units.
        pose.translate(x / 16f, 0.46875f, -0.025f);
        // Claw length follows the extension; the Beast's claws are wider and shorter.
        pose.scale(beast ? 1.25f : 1f, Mth.clamp(ext, 0f, 1.2f) * (beast ? 0.7f : 1f), beast ? 1.25f : 1f);
        // The length clamp at 1.2 lets the spring's overshoot show briefly as longer claws. This
        // push outward, up to 2.5 px before scaling, stops at full extension.
        pose.translate(0f, 0.15625f * Mth.clamp(ext, 0f, 1f), 0f);
        // No-cull draws the faces from both sides, so the thin boxes show from any angle.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(beast ? BEAST_TEXTURE : TEXTURE));
        root.render(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible players show no claws.
        if (player.isInvisible()) {
            return;
        }
        float ext = extension(player, partialTick);
        if (ext < 0.02f) {
            return;
        }
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // Each arm pushes and pops its own transform, so the right arm's pose doesn't carry into
        // the left.
        pose.pushPose();
        getParentModel().rightArm.translateAndRotate(pose);
        renderHand(pose, buffer, light, false, slim, ext, beastKind(player));
        pose.popPose();
        pose.pushPose();
        getParentModel().leftArm.translateAndRotate(pose);
        renderHand(pose, buffer, light, true, slim, ext, beastKind(player));
        pose.popPose();
    }

    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // Added to every skin's renderer, so wide and slim models both get the claws.
            for (PlayerSkin.Model skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new ClawsLayer(renderer));
                }
            }
        }

        // The first-person arm doesn't draw render layers, so the claws are drawn
        // onto that hand here, with the same extension as the third-person layer.
        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
            AbstractClientPlayer p = event.getPlayer();
            // Uses the game timer's partial tick, so first-person claws move in step with the
            // third-person layer.
            float ext = extension(p, Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));
            if (ext < 0.02f) {
                return;
            }
            boolean left = event.getArm() == HumanoidArm.LEFT;
            boolean slim = p.getSkin().model() == PlayerSkin.Model.SLIM;
            // Shift 5px sideways and down to the hand before hanging the claws.
            PoseStack pose = event.getPoseStack();
            pose.pushPose();
            pose.translate((left ? 5f : -5f) / 16f, 0.125f, 0f);
            renderHand(pose, event.getMultiBufferSource(), event.getPackedLight(), left, slim, ext, beastKind(p));
            pose.popPose();
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                // Leaving the world drops all state, since the keys are entity ids of that level.
                SLIDE.clear();
                return;
            }
            // While paused the values freeze, so the claws hold their position.
            if (mc.isPaused()) {
                return;
            }
            for (Player p : mc.level.players()) {
                boolean out = WolverineSuit.clawsOut(p) || BeastPowers.clawsOut(p);
                float[] s = SLIDE.get(p.getId());
                // Players with claws in and no entry get none. The map holds only players whose
                // claws are out or still moving.
                if (s == null) {
                    if (!out) {
                        continue;
                    }
                    s = new float[4];
                    SLIDE.put(p.getId(), s);
                }
                // Last tick's value is saved before stepping, for interpolation in extension().
                s[1] = s[0];
                if (out) {
                    // The kind only updates while the claws are out, so retracting claws keep
                    // their texture and shape.
                    s[3] = BeastPowers.clawsOut(p) ? 1f : 0f;
                }
                float target = out ? 1f : 0f;
                if (out) {
                    // A little springy on the way out: overshoot, then settle.
                    s[2] = s[2] * 0.45f + (target - s[0]) * 0.65f;
                    s[0] += s[2];
                } else {
                    // Retract at a fixed rate.
                    s[2] = 0f;
                    // At 0.22 per tick, fully extended claws retract in 5 ticks.
                    s[0] = Math.max(0f, s[0] - 0.22f);
                }
                // Waiting for last tick's value as well lets the final interpolated frame reach 0
                // before the entry goes.
                if (!out && s[0] <= 0f && s[1] <= 0f) {
                    SLIDE.remove(p.getId());
                }
            }
        }

        private Events() {
        }
    }
}
