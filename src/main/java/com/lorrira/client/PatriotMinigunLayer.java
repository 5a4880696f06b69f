/*
 * Draws a shoulder gun model on players wearing the Iron Patriot tier, with its barrel rotor spun
 * and the gun aimed by per-player state. A client tick handler advances that state each tick from
 * ShoulderGunState and spawns muzzle sparks while firing. The render layer reads the state,
 * smoothing the rotor angle with partialTick. Both sides share the static SPIN map keyed by entity
 * id, which is emptied when no level is loaded and loses a player's entry once they stop wearing
 * the tier.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.registry.ModParticles;
import com.lorrira.suit.ShoulderGunState;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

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
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * The Iron Patriot's shoulder gun as geometry: a housing on the shoulder and a
 * hex-barrel rotor that spins up and down according to ShoulderGunState:
 *   0 = idle, 1 = spooling (barrels turn), 2 = firing (full speed + sparks).
 * Attached to the torso and swivels with the head while active.
 */
public class PatriotMinigunLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/patriot_minigun.png");

    // per entity: [degrees, prevDegrees, spinRate, aimBlend]
    private static final Map<Integer, float[]> SPIN = new HashMap<>();

    /**
     * Baked once and shared by every player; render writes the gun's xRot and yRot and the rotor's
     * zRot before each draw, so one player's pose does not carry over to the next.
     */
    private static ModelPart model;

    public PatriotMinigunLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** Lazily built gun model: a "gun" part with a spinning "rotor" child. */
    private static ModelPart model() {
        if (model == null) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();

            PartDefinition gun = root.addOrReplaceChild("gun",
                    CubeListBuilder.create()
                            // shoulder housing
                            .texOffs(0, 0).addBox(-1.0F, 1.0F, -1.5F, 2.0F, 2.5F, 3.0F)
                            // body
                            .texOffs(10, 0).addBox(-1.75F, -1.75F, -3.0F, 3.5F, 3.5F, 6.0F)
                            // rear module
                            .texOffs(30, 0).addBox(-1.5F, -1.5F, 3.0F, 3.0F, 3.0F, 2.0F)
                            // grip hanging down
                            .texOffs(40, 0).addBox(-0.5F, 0.5F, 4.5F, 1.0F, 3.5F, 1.0F),
                    PartPose.offset(-6.5F, -3.6F, 0.0F));

            // Hex rotor: six barrels + rings + core, spinning on the muzzle axis.
            CubeListBuilder barrels = CubeListBuilder.create();
            // Places six barrels 60 degrees apart on a circle of radius 1.05; for example i = 1
            // gives a = π/3, so the barrel is centred near (0.525, 0.909). Each barrel runs 9
            // units forward of the rotor pivot.
            for (int i = 0; i < 6; i++) {
                double a = Math.PI * i / 3.0;
                float cx = (float) (Math.cos(a) * 1.05), cy = (float) (Math.sin(a) * 1.05);
                barrels.texOffs(0, 16).addBox(cx - 0.35F, cy - 0.35F, -9.0F, 0.7F, 0.7F, 9.0F);
            }
            barrels.texOffs(20, 16).addBox(-1.6F, -1.6F, -8.6F, 3.2F, 3.2F, 0.8F)   // front ring
                    .texOffs(20, 22).addBox(-1.5F, -1.5F, -4.8F, 3.0F, 3.0F, 0.7F)  // mid ring
                    .texOffs(34, 16).addBox(-0.5F, -0.5F, -9.2F, 1.0F, 1.0F, 9.2F); // rotor core
            // Rotor pivots at the front of the body.
            gun.addOrReplaceChild("rotor", barrels, PartPose.offset(0.0F, 0.0F, -3.0F));

            // The 64x32 texture size must match the texOffs regions used above.
            model = LayerDefinition.create(mesh, 64, 32).bakeRoot();
        }
        return model;
    }

    private static boolean patriot(Player p) {
        return SuitHelper.getWornTier(p) == SuitTier.IRON_PATRIOT;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (player.isInvisible() || !patriot(player)) return;
        // With no entry yet (before the first tick sees this player), the rotor is drawn at rest
        // and the gun does not follow the head.
        float[] s = SPIN.get(player.getId());
        // Interpolates from the previous tick's angle to the current one, so the spin looks smooth
        // between ticks.
        float angle = s == null ? 0f : Mth.lerp(partialTick, s[1], s[0]);
        float aim = s == null ? 0f : s[3];

        ModelPart root = model();
        ModelPart gun = root.getChild("gun");
        // swivel with the head, scaled by the aim blend
        gun.xRot = headPitch * Mth.DEG_TO_RAD * aim;
        // An aim of 0 keeps the gun pointing straight ahead with the torso; an aim of 1 follows
        // the head's full yaw and pitch.
        gun.yRot = netHeadYaw * Mth.DEG_TO_RAD * aim;
        gun.getChild("rotor").zRot = angle * Mth.DEG_TO_RAD;

        pose.pushPose();
        // Moves the pose into torso space, so the gun's offset and swivel are relative to the body
        // as it leans and turns.
        this.getParentModel().body.translateAndRotate(pose); // follow the torso
        root.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
    }

    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class Events {

        private Events() {
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // Covers every skin model type, so players with either arm style get the layer.
            for (PlayerSkin.Model skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new PatriotMinigunLayer(renderer));
                }
            }
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                // Drops all state once the level is unloaded, so entries keyed by entity id do not
                // carry into the next world.
                SPIN.clear();
                return;
            }
            if (mc.isPaused()) return;
            for (Player p : mc.level.players()) {
                if (!patriot(p)) {
                    SPIN.remove(p.getId());
                    continue;
                }
                float[] s = SPIN.computeIfAbsent(p.getId(), k -> new float[4]);
                int state = ShoulderGunState.state(p);
                // Spin targets are full speed when firing, 0.8 when spooling and 0 when idle.
                float target = state == 2 ? 1.0F : state == 1 ? 0.8F : 0.0F;
                // velocity chases target: fast spin-up, slow wind-down
                s[2] += (target - s[2]) * (target > s[2] ? 0.25F : 0.05F);
                // The old angle is saved before advancing, for render's interpolation.
                s[1] = s[0];
                // At a rate of 1 this is 72 degrees per tick, one turn every 5 ticks; at the
                // spooling rate of 0.8 it is 57.6 degrees.
                s[0] += s[2] * 72F;
                // Moves 30% of the way toward 1 each tick while spooling or firing, and toward 0
                // when idle.
                s[3] += ((state == 0 ? 0F : 1F) - s[3]) * 0.3F; // aim blend-in

                // muzzle sparks while firing
                if (state == 2 && p.getRandom().nextInt(2) == 0) {
                    float yaw = p.yBodyRot * Mth.DEG_TO_RAD;
                    // (fx, fz) is the body's forward direction. The spark is placed 0.42 to the
                    // side of it, 0.2 ahead and 1.7 above the feet, and it drifts sideways and
                    // slightly upward.
                    double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
                    double x = p.getX() - fz * 0.42 + fx * 0.2;
                    double z = p.getZ() + fx * 0.42 + fz * 0.2;
                    mc.level.addParticle(ModParticles.SPARK.get(), x, p.getY() + 1.7, z,
                            -fz * 0.15, 0.12, fx * 0.15);
                }
            }
        }
    }
}
