package com.lorrira.client.spider;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.nano.IronSpider;
import com.lorrira.nano.NanoDeploy;
import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * The Iron Spider rig on players: four jointed legs off the back that hang in a soft
 * dangle, unfold into a wide pose while Spider Kill is on, and reach out toward struck
 * targets; plus optional wing membranes and a parachute canopy.
 */
public class IronSpiderLegsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("lorrira", "iron_spider_legs"), "main");

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/iron_spider_legs.png");
    private static final ResourceLocation WINGS =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/iron_spider_wings.png");
    private static final ResourceLocation CHUTE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/iron_spider_parachute.png");

    /** When each player's parachute was first seen open, for the brief unfold. */
    private static final Map<Integer, Float> CHUTE_AGE = new HashMap<>();

    /** Live leg strikes: entity id -> {@code [leg] = {targetId, startTick}}. */
    private static final Map<Integer, long[][]> STRIKES = new HashMap<>();

    /** Game time each player's Spider Kill switched on, for the unfold. */
    private static final Map<Integer, Long> KILL_ON = new HashMap<>();

    /**
     * Strike timeline in ticks since the strike began: reach out over 0 to 2, hold to 4, retract
     * to 9.
     */
    private static final float STRIKE_OUT = 2f;  // ticks to reach out
    private static final float STRIKE_HOLD = 4f; // tick the full reach ends
    private static final float STRIKE_END = 9f;  // tick the strike is over
    private static final float UNFOLD = 12f;     // ticks for the folded legs to spring out

    /** Starts a strike of one leg toward a target entity. */
    public static void strike(int entityId, int targetId, int leg) {
        Minecraft mc = Minecraft.getInstance();
        // leg indexes the four legs, 0 to 3. The start time is client game time, which render
        // compares against.
        if (mc.level == null || leg < 0 || leg > 3) return;
        // A fresh entry marks all four legs idle: target -1 means no strike, and start -100 lies
        // well past STRIKE_END.
        long[][] s = STRIKES.computeIfAbsent(entityId,
                k -> new long[][]{{-1, -100}, {-1, -100}, {-1, -100}, {-1, -100}});
        s[leg][0] = targetId;
        s[leg][1] = mc.level.getGameTime();
    }

    /** Clamped smooth-step. */
    private static float ease(float k) {
        k = Mth.clamp(k, 0f, 1f);
        // Smooth-step 3k² - 2k³ has zero slope at both ends. For example, 0.25 gives 0.156 and 0.5
        // gives 0.5.
        return k * k * (3 - 2 * k);
    }

    private final ModelPart root;
    /** {@code root -> leg<i> -> fore<i> -> claw<i>}. */
    private final ModelPart[] legs = new ModelPart[4];
    /** {@code root -> left/right} wing panels. */
    private final ModelPart wings;
    /** Parachute canopy and lines, drawn above the wearer. */
    private final ModelPart chute;

    public IronSpiderLegsLayer(RenderLayerParent<AbstractClientPlayer,
            PlayerModel<AbstractClientPlayer>> parent, EntityModelSet models) {
        super(parent);
        this.root = models.bakeLayer(LAYER);
        // These names must match the ones built in registerLayer.
        for (int i = 0; i < 4; i++) legs[i] = root.getChild("leg" + i);
        this.wings = buildWings();
        this.chute = buildChute();
    }

    /** One wing: a fluttering quad hanging off the back. */
    private static void membrane(PoseStack pose, VertexConsumer vc, int light, float side, float flutter) {
        PoseStack.Pose last = pose.last();
        // Corners in model px (x, y, z sag), then u, v.
        float[][] pts = {
            {4.0f, 0.5f, 0.0f, 0.0f, 0.0f},
            {15.0f, 3.0f + flutter, 0.0f, 1.0f, 0.0f},
            {10.0f, 9.5f, 0.6f + flutter * 0.5f, 1.0f, 1.0f},
            {4.0f, 12.0f, 0.0f, 0.0f, 1.0f},
        };
        for (int k = 0; k < 4; k++) {
            // Wind both sides the same way so backface culling never eats a wing.
            float[] q = pts[side > 0 ? k : 3 - k];
            // Divide by 16 to turn model px into block units.
            vc.addVertex(last, side * q[0] / 16f, q[1] / 16f, q[2] / 16f)
                    .setColor(-1).setUv(q[3], q[4])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(last, 0, 0, -1);
        }
    }

    private static ModelPart buildWings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("left", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(0, 0, -0.05f, 8, 12, 0.1f),
                PartPose.offsetAndRotation(4f, 0.5f, 0f, 0f, 0f, -0.35f));
        root.addOrReplaceChild("right", CubeListBuilder.create()
                        .texOffs(0, 0).mirror().addBox(-8, 0, -0.05f, 8, 12, 0.1f),
                PartPose.offsetAndRotation(-4f, 0.5f, 0f, 0f, 0f, 0.35f));
        return LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }

    /** Canopy high above the wearer, with four lines running up to it. */
    private static ModelPart buildChute() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float TOP = -58f; // apex, well above the head
        float R = 18f;    // square half-width
        // Flat top at the apex; the slanted skirts hang out and down from it.
        root.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-R, -1, -R, 2 * R, 1, 2 * R), PartPose.offset(0, TOP, 0));
        for (int i = 0; i < 4; i++) {
            // Each skirt hangs off one edge of the crown, a quarter turn apart.
            float yaw = i * Mth.HALF_PI;
            root.addOrReplaceChild("skirt" + i, CubeListBuilder.create()
                    .texOffs(0, 37).addBox(-R, -1, 0, 2 * R, 1, 14), PartPose.offsetAndRotation(
                            Mth.sin(yaw) * R, TOP, Mth.cos(yaw) * R,
                            -(float) Math.asin((-48f - TOP) / 14f), yaw, 0f));
        }
        // Four lines run from near the wearer up to the canopy corners.
        float[][] ends = {{24, -48, 24}, {-24, -48, 24}, {24, -48, -24}, {-24, -48, -24}};
        for (int i = 0; i < 4; i++) {
            // Each line is anchored near the wearer on its corner's side.
            float sx = ends[i][0] > 0 ? 3.5f : -3.5f;
            float sz = ends[i][2] > 0 ? 1.5f : -1.5f;
            // Each line starts at the anchor on the same side as its corner. For the first corner,
            // dx = 20.5, dy = -48 and dz = 22.5, so len is about 56.8 px.
            float dx = ends[i][0] - sx, dy = ends[i][1], dz = ends[i][2] - sz;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            root.addOrReplaceChild("line" + i, CubeListBuilder.create()
                            .texOffs(0, 54).addBox(-0.15f, -len, -0.15f, 0.3f, len, 0.3f),
                    PartPose.offsetAndRotation(sx, 0, sz,
                            (float) Math.asin(-dz / len), 0f, (float) Math.atan2(dx, -dy)));
        }
        // The sheet is 256 by 64; skirts and lines use the rows at v 37 and v 54.
        return LayerDefinition.create(mesh, 256, 64).bakeRoot();
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible players and spectators stay un-rigged, as do players not wearing the suit.
        if (player.isInvisible() || player.isSpectator() || !IronSpider.isWearing(player)) {
            CHUTE_AGE.remove(player.getId()); // next enable re-opens its own chute
            return;
        }
        // Hide the rig while the nano deploy animation is mid-way.
        int deploying = NanoDeploy.frame(player);
        // Frames 1 to 11 hide the rig. Frame 0 and frames 12 and up show it.
        if (deploying > 0 && deploying < 12) return;

        int flags = IronSpider.flags(player);
        // Flag bits as read here: 1 wings, 2 parachute, 4 Spider Kill.
        boolean kill = (flags & 4) != 0;
        long now = player.level().getGameTime();
        // putIfAbsent keeps the first tick seen, so the unfold runs once per switch-on rather than
        // restarting every frame.
        if (kill) KILL_ON.putIfAbsent(player.getId(), now);
        else KILL_ON.remove(player.getId());
        // 0 = dangling, 1 = fully deployed.
        float unfold = kill
                ? ease((now - KILL_ON.get(player.getId()) + partialTick) / UNFOLD) : 0f;
        long[][] strikes = STRIKES.get(player.getId());

        // Horizontal forward and right vectors from the body's yaw.
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot) * Mth.DEG_TO_RAD;
        // In the game's yaw convention, yaw 0 faces +z, so forward is (-sin, 0, cos).
        Vec3 fwd = new Vec3(-Mth.sin(bodyYaw), 0, Mth.cos(bodyYaw));
        Vec3 right = new Vec3(-Mth.cos(bodyYaw), 0, -Mth.sin(bodyYaw));

        float scale = player.getScale();
        for (int i = 0; i < 4; i++) {
            // Even legs on one side, odd on the other; the first two are the upper pair.
            float side = (i % 2 == 0) ? 1f : -1f;
            boolean upper = i < 2;
            ModelPart leg = legs[i], fore = leg.getChild("fore" + i), claw = fore.getChild("claw" + i);

            // ── targets per leg posture ────────────────────────────────────────────
            // Idle pose with a subtle sway.
            float restY = side * (upper ? 0.75f : 0.55f) + Mth.sin(ageInTicks * 0.08f + i) * 0.06f;
            float restX = (upper ? 0.35f : -0.2f) + Mth.cos(ageInTicks * 0.07f + i * 1.7f) * 0.05f;
            // Spider Kill: legs spread wide with a faster twitch.
            float killY = side * (upper ? 1.45f : 1.25f) + Mth.sin(ageInTicks * 0.45f + i * 2.1f) * 0.12f;
            float killX = (upper ? -0.55f : 0.45f) + Mth.cos(ageInTicks * 0.5f + i) * 0.1f;
            // Curled pose passed through halfway into the unfold.
            float curlY = side * 0.25f;
            float curlX = upper ? 0.9f : -0.7f;

            float zScale = 1f;
            float yRot, xRot, foreX, clawX;
            if (kill && unfold < 1f) {
                // Two phases: curl in from the rest pose, then spread out to the kill pose.
                float first = ease(unfold * 2f), second = ease(unfold * 2f - 1f);
                yRot = Mth.lerp(second, Mth.lerp(first, restY, curlY), killY);
                xRot = Mth.lerp(second, Mth.lerp(first, restX, curlX), killX);
                foreX = Mth.lerp(second, Mth.lerp(first, -0.9f, -1.6f), -0.5f);
                clawX = Mth.lerp(second, 0.35f, -0.6f);
            } else if (kill) {
                yRot = killY; xRot = killX;
                foreX = -0.55f + Mth.sin(ageInTicks * 0.6f + i) * 0.15f; // slow pulse
                clawX = -0.5f + Mth.sin(ageInTicks * 1.3f + i * 1.9f) * 0.25f;
            } else {
                yRot = restY; xRot = restX;
                // Default knee and claw angles.
                foreX = -0.9f; clawX = 0.35f;
            }

            // ── strike: swing, aim, and reach out toward the target ────────────────
            if (strikes != null && strikes[i][0] >= 0) {
                // Fractional ticks since the strike began.
                float age = (now - strikes[i][1]) + partialTick;
                Entity target = player.level().getEntity((int) strikes[i][0]);
                if (age < STRIKE_END && target != null) {
                    // Strike envelope: k rises 0 to 1 over ticks 0 to 2, holds 1 until tick 4,
                    // then falls to 0 by tick 9. At age 6.5, k = 1 - ease(0.5) = 0.5.
                    float k = age < STRIKE_OUT ? ease(age / STRIKE_OUT)
                            : age < STRIKE_HOLD ? 1f
                            : 1f - ease((age - STRIKE_HOLD) / (STRIKE_END - STRIKE_HOLD));
                    // Approximate world position of the leg's hip.
                    Vec3 mount = player.getPosition(partialTick)
                            .add(0, (upper ? 1.3 : 1.05) * scale, 0)
                            .add(fwd.scale(-0.15 * scale))
                            .add(right.scale(-side * 0.12 * scale));
                    Vec3 d = target.getPosition(partialTick)
                            .add(0, target.getBbHeight() * 0.5, 0).subtract(mount);
                    // Target offset in the body's local frame.
                    double lx = -d.dot(right), ly = -d.y, lz = -d.dot(fwd);
                    double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
                    // This skips aiming when the target sits on the hip, to avoid dividing by a
                    // near-zero length.
                    if (len > 1e-3) {
                        // The clamp keeps rounding from pushing asin's argument past ±1.
                        float aimX = (float) Math.asin(Mth.clamp(-ly / len, -1, 1));
                        float aimY = (float) Mth.atan2(lx, lz);
                        // Turn the short way round.
                        float dy = Mth.wrapDegrees((aimY - yRot) * (float) (180 / Math.PI)) * Mth.DEG_TO_RAD;
                        yRot += dy * k;
                        xRot = Mth.lerp(k, xRot, aimX);
                        foreX = Mth.lerp(k, foreX, -0.08f); // foreleg stays near-straight as it extends
                        clawX = Mth.lerp(k, clawX, -0.2f);
                        float reach = 1.5f * scale; // leg length at the model's scale
                        // Thigh plus foreleg is 24 px, or 1.5 blocks, so zScale stretches the leg
                        // to reach the target. At scale 1, a target 3 blocks away gives 2.0. The
                        // stretch never shrinks below 1 and never exceeds 2.6.
                        zScale = Mth.lerp(k, 1f, Mth.clamp((float) len / reach, 1f, 2.6f));
                    }
                } else if (age >= STRIKE_END) {
                    // Only the target id is cleared, so the player's entry stays in the map. A
                    // strike whose target is gone sits unposed until this point.
                    strikes[i][0] = -1; // settled — back to idle
                }
            }

            // One baked model is shared by every player this renderer draws, so every pose field
            // is written before each draw. Otherwise the last player's pose would leak into the
            // next.
            leg.yRot = yRot; leg.xRot = xRot; leg.zRot = 0;
            leg.zScale = zScale;
            fore.xRot = foreX;
            claw.xRot = clawX;
        }

        // ── nano particles puff out of the back during the unfold ─────────────────
        if (kill && unfold < 1f && unfold > 0.4f && player.getRandom().nextInt(2) == 0) {
            Vec3 back = player.position().add(0, 1.2 * scale, 0).add(fwd.scale(-0.4 * scale));
            player.level().addParticle(ModParticles.NANO.get(), back.x, back.y, back.z,
                    (player.getRandom().nextDouble() - 0.5) * 0.2, 0.05,
                    (player.getRandom().nextDouble() - 0.5) * 0.2);
        }

        pose.pushPose();
        // Follow the body part, including its lean when swimming or gliding.
        ((PlayerModel<?>) getParentModel()).body.translateAndRotate(pose);
        root.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light,
                OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Fluttering wing membranes.
        if ((flags & 1) != 0) {
            VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(WINGS));
            // The other wing takes -flutter, so the two move in mirror.
            float flutter = Mth.sin(ageInTicks * 0.9f) * 0.4f;
            membrane(pose, vc, light, 1, flutter);
            membrane(pose, vc, light, -1, -flutter);
        }
        pose.popPose();

        // ── parachute: widens over 10 ticks after it first appears ────────────────
        if ((flags & 2) != 0) {
            // The first frame the chute is seen stores its own age, so since starts at 0.
            float since = ageInTicks - CHUTE_AGE.computeIfAbsent(player.getId(), id -> ageInTicks);
            // Width starts at 15% and reaches full after 10 ticks; 5 ticks in it is at 0.5.
            float open = Mth.clamp(since / 10f, 0.15f, 1f);
            pose.pushPose();
            // Not tied to the body part, so the canopy stays upright while the body leans.
            pose.scale(open, 1f, open);
            chute.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(CHUTE)),
                    light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            pose.popPose();
        } else {
            // Clearing the entry makes the next opening unfold again.
            CHUTE_AGE.remove(player.getId());
        }
    }

    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void registerLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
            event.registerLayerDefinition(LAYER, () -> {
                MeshDefinition mesh = new MeshDefinition();
                PartDefinition root = mesh.getRoot();
                for (int i = 0; i < 4; i++) {
                    float side = (i % 2 == 0) ? 1f : -1f;
                    // Upper pair at y 3 px, lower at y 7 px, both 2.2 px behind the body.
                    float y = i < 2 ? 3f : 7f; // upper pair sits higher on the back
                    PartDefinition leg = root.addOrReplaceChild("leg" + i, CubeListBuilder.create()
                            // Thigh segment plus the hip joint.
                            .texOffs(0, 0).addBox(-0.5f, -0.5f, 0, 1, 1, 12)
                            .texOffs(0, 14).addBox(-1, -1, -0.5f, 2, 2, 2), // hip
                            PartPose.offset(side * 2, y, 2.2f));
                    PartDefinition fore = leg.addOrReplaceChild("fore" + i, CubeListBuilder.create()
                            .texOffs(0, 18).addBox(-0.4f, -0.4f, 0, 0.8f, 0.8f, 12)
                            .texOffs(8, 14).addBox(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f),
                            PartPose.offsetAndRotation(0, 0, 12, -0.9f, 0, 0)); // knee
                    fore.addOrReplaceChild("claw" + i, CubeListBuilder.create()
                            // Claw joint and two prongs.
                            .texOffs(16, 14).addBox(-0.7f, -0.7f, 0, 1.4f, 1.4f, 1.4f)
                            .texOffs(24, 14).addBox(-0.25f, 0.2f, 1.2f, 0.5f, 0.5f, 2)
                            .texOffs(24, 14).addBox(-0.25f, -0.7f, 1.2f, 0.5f, 0.5f, 2),
                            PartPose.offsetAndRotation(0, 0, 12, 0.35f, 0, 0)); // foot
                }
                return LayerDefinition.create(mesh, 32, 32);
            });
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model model : event.getSkins()) {
                // Only player renderers get the layer, since it needs PlayerModel's body part.
                if (event.getSkin(model) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new IronSpiderLegsLayer(renderer, event.getEntityModels()));
                }
            }
        }

        private Registration() {}
    }
}
