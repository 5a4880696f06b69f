/*
 * Registers three accessory model layers on the client layer-definition event and builds renderers
 * whose constructors bake those same layers by the shared location constants. Goblin, Ock and
 * Vulture extend UltronClient.RobotRenderer and add one GearLayer each. Each GearLayer subclass
 * overrides visible (Goblin) or pose (Ock, Vulture) to hide or animate its baked part.
 * GearLayer.render checks visibility, applies pose, optionally follows the body, then draws. Decoy
 * instead wraps the vanilla player model and always returns one fixed texture.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.villain.goblin.GreenGoblinEntity;
import com.lorrira.villain.mysterio.MysterioDecoyEntity;
import com.lorrira.villain.ock.DoctorOctopusEntity;
import com.lorrira.villain.vulture.VultureEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client rendering for the villains. Goblin, Ock and Vulture reuse the robot
 * renderer and add an accessory model layer (glider, tentacles or wings);
 * Mysterio's decoys use the vanilla player model with his skin.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VillainRenderers {
    /**
     * Every layer uses the "main" sub-layer under the lorrira namespace, so registration and
     * baking must pass the same constant for the lookup to match.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lorrira", name), "main");
    }

    /**
     * Each constant is read twice: by registerLayers to register the mesh, and by a renderer
     * constructor to bake it.
     */
    static final ModelLayerLocation GLIDER = layer("goblin_glider");
    static final ModelLayerLocation TENTACLES = layer("ock_tentacles");
    static final ModelLayerLocation WINGS = layer("vulture_wings");

    /**
     * For example, tex("vulture_wings") yields lorrira:textures/entity/vulture_wings.png.
     */
    private static ResourceLocation tex(String name) { return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/" + name + ".png"); }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Glider: a board with two side fins and a rear block.
        event.registerLayerDefinition(GLIDER, () -> {
            MeshDefinition m = new MeshDefinition();
            PartDefinition root = m.getRoot();
            // The board spans x -4..4 and z -6..6, and the fins span x -11..-4 and 4..11. Both
            // fins reuse texOffs(0, 14), so they show identical pixels. The 24.2 offset places the
            // board just below the feet, since model y grows downward and 24 is ground level; the
            // glider layer does not follow the body.
            root.addOrReplaceChild("board", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-4f, 0f, -6f, 8f, 1.5f, 12f)
                    .texOffs(0, 14).addBox(-11f, 0.5f, -3f, 7f, 1f, 6f)
                    .texOffs(0, 14).addBox(4f, 0.5f, -3f, 7f, 1f, 6f)
                    .texOffs(28, 0).addBox(-1.5f, -1f, 5f, 3f, 2.5f, 2f), PartPose.offset(0, 24.2f, 0));
            // The texture is 64×32, so the texOffs values above must fit inside it.
            return LayerDefinition.create(m, 64, 32);
        });

        // Four tentacles: two tapered segments ending in a claw.
        event.registerLayerDefinition(TENTACLES, () -> {
            MeshDefinition m = new MeshDefinition();
            PartDefinition root = m.getRoot();
            for (int i = 0; i < 4; i++) {
                // The side alternates +1, -1, +1, -1, and y is 9 for tentacles 0 and 1 and 11 for
                // 2 and 3. This gives roots at (±1.5, 9, 2) and (±1.5, 11, 2): an upper and a
                // lower pair on the back.
                float side = i % 2 == 0 ? 1f : -1f;
                float y = i < 2 ? 9f : 11f;
                PartDefinition a = root.addOrReplaceChild("t" + i, CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1f, -1f, 0f, 2f, 2f, 10f),
                        PartPose.offset(side * 1.5f, y, 2f));
                // Each child is offset 10 along z, the length of its parent's box, so it starts at
                // the parent's tip and inherits its rotation. Ock's pose looks up the names "t"+i
                // and "t"+i+"b" by these exact strings.
                PartDefinition b = a.addOrReplaceChild("t" + i + "b", CubeListBuilder.create()
                        .texOffs(0, 12).addBox(-0.9f, -0.9f, 0f, 1.8f, 1.8f, 10f),
                        PartPose.offset(0f, 0f, 10f));
                b.addOrReplaceChild("t" + i + "c", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-1.5f, -1.5f, 0f, 3f, 3f, 3f),
                        PartPose.offset(0f, 0f, 10f));
            }
            return LayerDefinition.create(m, 64, 32);
        });

        // Vulture: two wings and a back pack.
        event.registerLayerDefinition(WINGS, () -> {
            MeshDefinition m = new MeshDefinition();
            PartDefinition root = m.getRoot();
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? 1f : -1f;
                // Wing w0 spans x 0..18 from a hinge at +2, and w1 spans -18..0 from a hinge at
                // -2. Each hinge is therefore at the wing's inner edge, and yRot swings the wing
                // around it.
                root.addOrReplaceChild("w" + i, CubeListBuilder.create()
                        .texOffs(0, 0).addBox(i == 0 ? 0f : -18f, -2f, 0f, 18f, 10f, 1f),
                        PartPose.offset(side * 2f, 2f, 2.5f));
            }
            // The pack sits at the origin with no rotation, so only the body transform places it.
            root.addOrReplaceChild("pack", CubeListBuilder.create()
                    .texOffs(0, 12).addBox(-3f, 0f, 2f, 6f, 8f, 2f), PartPose.ZERO);
            return LayerDefinition.create(m, 64, 32);
        });
    }

    /** Shared: render one accessory model, optionally attached to the body, only when visible. */
    abstract static class GearLayer<T extends Mob> extends RenderLayer<T, PlayerModel<T>> {
        /**
         * This field is package-visible so the anonymous subclasses' pose overrides can reach
         * child parts by name.
         */
        final ModelPart part;
        private final ResourceLocation texture;
        /**
         * When true, the body part's transform is applied first, so the accessory turns and leans
         * with the torso. The glider passes false and stays in the entity's root space.
         */
        private final boolean onBody;

        GearLayer(RenderLayerParent<T, PlayerModel<T>> parent, ModelPart part, ResourceLocation texture, boolean onBody) {
            super(parent);
            this.part = part;
            this.texture = texture;
            this.onBody = onBody;
        }

        /** Whether the accessory is currently shown. */
        boolean visible(T entity) { return true; }

        /** Optional dynamic pose before rendering (animation-driven part). */
        void pose(T entity, float ticks) { }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // The visibility check runs before pose, so hidden entities never change the shared
            // part's angles.
            if (entity.isInvisible() || !visible(entity)) return;
            // One baked part serves every entity this renderer draws, so pose must set every angle
            // it uses on each call. Otherwise values left over from the previous entity would
            // show.
            pose(entity, ageInTicks);
            pose.pushPose();
            // Applying the body's offset and rotation after pushPose keeps it scoped to this
            // accessory.
            if (onBody) getParentModel().body.translateAndRotate(pose);
            // The white, fully opaque colour leaves the texture untinted. The no-cull render type
            // draws back faces too, so thin boxes such as the 1-deep wings stay visible from
            // behind.
            part.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(texture)), light,
                    OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            // Popping restores the stack, so later layers don't inherit the body transform.
            pose.popPose();
        }
    }

    private VillainRenderers() {
    }

    public static final class Goblin extends UltronClient.RobotRenderer<GreenGoblinEntity> {
        public Goblin(EntityRendererProvider.Context ctx) {
            super(ctx, "green_goblin", 1.0f);
            ModelPart glider = ctx.bakeLayer(GLIDER);
            // Attached with onBody false, the glider is drawn only while isGliding is true.
            addLayer(new GearLayer<>(this, glider, tex("goblin_glider"), false) {
                @Override
                boolean visible(GreenGoblinEntity e) { return e.isGliding(); }
            });
        }
    }

    public static final class Ock extends UltronClient.RobotRenderer<DoctorOctopusEntity> {
        public Ock(EntityRendererProvider.Context ctx) {
            super(ctx, "doctor_octopus", 1.05f);
            ModelPart tentacles = ctx.bakeLayer(TENTACLES);
            addLayer(new GearLayer<>(this, tentacles, tex("ock_tentacles"), true) {
                @Override
                void pose(DoctorOctopusEntity e, float ticks) {
                    // Three poses are chosen by the arm count: 1, 2, and any other value, which
                    // falls to the last branch.
                    int arms = e.arms();
                    for (int i = 0; i < 4; i++) {
                        ModelPart root = part.getChild("t" + i);
                        ModelPart mid = root.getChild("t" + i + "b");
                        float side = i % 2 == 0 ? 1f : -1f;
                        // Sway stays within ±0.12 radians, and the i*1.3 phase keeps the tentacles
                        // out of step. For example, at ticks 0 and i = 1, sin(1.3)·0.12 ≈ 0.116.
                        // The two-arm branch ignores sway.
                        float sway = Mth.sin(ticks * 0.1f + i * 1.3f) * 0.12f;
                        if (arms == 1) {
                            root.xRot = 1.2f + sway;
                            root.yRot = side * 0.4f;
                            mid.xRot = 1.0f;
                        } else if (arms == 2) {
                            root.xRot = 0.6f;
                            // For arms == 2, tentacle 1 (side -1) gets yRot -2.6 and tentacle 3
                            // gets -2.9. Tentacles 0 and 2 mirror these as +2.6 and +2.9.
                            root.yRot = side * (i < 2 ? 2.6f : 2.9f);
                            mid.xRot = -0.4f;
                        } else {
                            root.xRot = (i < 2 ? -0.5f : -0.9f) + sway;
                            root.yRot = side * (i < 2 ? 0.6f : 1.0f);
                            mid.xRot = -0.6f;
                        }
                        // zRot is reset on every call because the part is shared across entities.
                        // The claw children are never posed, so they keep their baked angles.
                        root.zRot = 0f;
                    }
                }
            });
        }
    }

    public static final class Vulture extends UltronClient.RobotRenderer<VultureEntity> {
        public Vulture(EntityRendererProvider.Context ctx) {
            super(ctx, "vulture", 1.0f);
            ModelPart wings = ctx.bakeLayer(WINGS);
            addLayer(new GearLayer<>(this, wings, tex("vulture_wings"), true) {
                @Override
                void pose(VultureEntity e, float ticks) {
                    boolean out = e.wingsOut();
                    // With wings out, flap swings ±0.15 radians with a period of about 25 ticks
                    // (2π/0.25). This gives w0 a yRot between -0.3 and 0, and w1 the mirror 0 to
                    // 0.3. When folded, both use a fixed ±1.3.
                    float flap = out ? Mth.sin(ticks * 0.25f) * 0.15f : 0f;
                    part.getChild("w0").yRot = out ? -0.15f + flap : -1.3f;
                    part.getChild("w1").yRot = out ? 0.15f - flap : 1.3f;
                    part.getChild("w0").zRot = out ? -0.1f : -0.2f;
                    part.getChild("w1").zRot = out ? 0.1f : 0.2f;
                }
            });
        }
    }

    /** Mysterio's decoys: the player model with his skin. */
    public static final class Decoy extends HumanoidMobRenderer<MysterioDecoyEntity, PlayerModel<MysterioDecoyEntity>> {
        /**
         * Every decoy shares this one texture regardless of entity state.
         */
        private static final ResourceLocation SKIN = tex("mysterio");

        public Decoy(EntityRendererProvider.Context ctx) {
            // Passing false selects the wide-arm player model, and 0.5 is the shadow radius.
            super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        }

        @Override
        public ResourceLocation getTextureLocation(MysterioDecoyEntity entity) {
            return SKIN;
        }
    }
}
