/*
 * Renders six Asgard warrior entity types through one generic renderer built on the vanilla player
 * model, each with its own skin, scale, gear bitmask and optional emissive eyes. registerLayers
 * defines a single gear mesh under GEAR, and every WarriorRenderer bakes it and hands it to a
 * GearLayer. Each frame, GearLayer draws only the parts whose bits are set in the loadout,
 * attached to the body or head. The renderers bake GEAR in their constructors, so they depend on
 * the layer definition being registered before they are built.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.asgard.AllFatherEntity;
import com.lorrira.asgard.AsgardWarriorEntity;
import com.lorrira.registry.ModEntities;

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
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client half of the Asgard warriors. Each uses PlayerModel geometry with its own skin, scale,
 * gear set (cape, horns, wings, crown) and an optional glowing eyes layer.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class AsgardClient {

    /**
     * Shared key between the mesh defined in registerLayers and the bakeLayer call in every
     * WarriorRenderer.
     */
    static final ModelLayerLocation GEAR = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("lorrira", "asgard_gear"), "main");

    /**
     * Bit flags OR-ed into a loadout and tested with & in GearLayer.render; for example CAPE |
     * HORNS is 3, which draws the cape and the horns but skips the wings and the crown.
     */
    private static final int CAPE = 1, HORNS = 2, WINGS = 4, CROWN = 8;

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each skin name yields three textures: for example "hollow_king" uses hollow_king.png for
        // the body, hollow_king_gear.png for gear and, because eyeGlow is true,
        // hollow_king_glow.png; its 1.4 scale gives a shadow radius of 0.7.
        event.registerEntityRenderer(ModEntities.EINHERJAR.get(),
                c -> new WarriorRenderer<>(c, "einherjar", 1.0f, CAPE | WINGS, false));
        event.registerEntityRenderer(ModEntities.BERSERKER.get(),
                c -> new WarriorRenderer<>(c, "berserker", 1.0f, CAPE | HORNS, false));
        event.registerEntityRenderer(ModEntities.CORRUPTED_ASGARDIAN.get(),
                c -> new WarriorRenderer<>(c, "corrupted_asgardian", 1.0f, CAPE | HORNS, true));
        event.registerEntityRenderer(ModEntities.HOLLOW_KING.get(),
                c -> new WarriorRenderer<>(c, "hollow_king", 1.4f, CAPE | CROWN, true));
        event.registerEntityRenderer(ModEntities.ALL_FATHER.get(),
                c -> new WarriorRenderer<>(c, "all_father", 1.12f, CAPE | CROWN, false));
        event.registerEntityRenderer(ModEntities.HEIMDALL.get(),
                c -> new WarriorRenderer<>(c, "heimdall", 1.08f, CAPE | HORNS, true));
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // All four gear groups hang off the root at zero offset. Their coordinates are relative to
        // the body or head, because GearLayer applies that part's transform before rendering them.
        event.registerLayerDefinition(GEAR, () -> {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // A 10 by 17 by 1 slab hanging from the top of the body, pushed 2.6 units along z to
            // clear the torso, which spans about -2 to 2.
            root.addOrReplaceChild("cape", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-5f, 0f, 0f, 10f, 17f, 1f),
                    PartPose.offset(0f, 0f, 2.6f));
            // The horns, wings and crown groups hold no boxes of their own, only children, so one
            // render call on a group draws every child.
            PartDefinition horns = root.addOrReplaceChild("horns", CubeListBuilder.create(), PartPose.ZERO);
            // s mirrors each horn across x. Side 0 sits at x 4.9 with a z roll of -0.9 and side 1
            // at -4.9 with 0.9. Each tip is a child, so it inherits its base's roll and then turns
            // back by 0.8 * s, leaving a net tilt of about 0.1 radians.
            for (int side = 0; side < 2; side++) {
                float s = side == 0 ? 1f : -1f;
                PartDefinition horn = horns.addOrReplaceChild("horn" + side, CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-1f, -1f, -1f, 2f, 2f, 2f),
                        PartPose.offsetAndRotation(s * 4.9f, -6f, -0.5f, 0f, 0f, -0.9f * s));
                horn.addOrReplaceChild("tip" + side, CubeListBuilder.create()
                        .texOffs(24, 4).addBox(-0.5f, -4f, -0.5f, 1f, 4f, 1f),
                        PartPose.offsetAndRotation(0f, -0.8f, 0f, 0f, 0f, 0.8f * s));
            }
            PartDefinition wings = root.addOrReplaceChild("wings", CubeListBuilder.create(), PartPose.ZERO);
            for (int side = 0; side < 2; side++) {
                float s = side == 0 ? 1f : -1f;
                wings.addOrReplaceChild("wing" + side, CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-0.5f, -4f, -1f, 1f, 4f, 5f),
                        PartPose.offsetAndRotation(s * 4.8f, -4.5f, -1f, -0.35f, 0.25f * s, -0.2f * s));
            }
            PartDefinition crown = root.addOrReplaceChild("crown", CubeListBuilder.create(), PartPose.ZERO);
            // Eight (x, z) points around the head: three along the front at z -4.3, three along
            // the back at 3.8, and one on each side at x ±4.3. All sit at y -8.4, just above the
            // head's top face at -8.
            float[][] spikes = {{-3f, -4.3f}, {0f, -4.3f}, {3f, -4.3f}, {-4.3f, 0f},
                    {4.3f, 0f}, {-3f, 3.8f}, {0f, 3.8f}, {3f, 3.8f}};
            for (int i = 0; i < spikes.length; i++) {
                crown.addOrReplaceChild("spike" + i, CubeListBuilder.create()
                        .texOffs(24, 10).addBox(-0.5f, -2f, -0.5f, 1f, 2f, 1f),
                        PartPose.offset(spikes[i][0], -8.4f, spikes[i][1]));
            }
            // The 64 by 32 texture size must match the gear png's layout, or the texOffs values
            // above sample the wrong pixels.
            return LayerDefinition.create(mesh, 64, 32);
        });
    }

    /**
     * For example tex("berserker_gear") resolves to lorrira:textures/entity/berserker_gear.png.
     */
    private static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira",
                "textures/entity/" + path + ".png");
    }

    static final class WarriorRenderer<T extends AsgardWarriorEntity>
            extends HumanoidMobRenderer<T, PlayerModel<T>> {

        private final ResourceLocation texture;
        private final float scale;

        WarriorRenderer(EntityRendererProvider.Context ctx, String skin, float scale,
                        int loadout, boolean eyeGlow) {
            // The false flag selects the wide-arm player model. The shadow grows with scale, for
            // example 0.5 * 1.12 = 0.56 for the all_father.
            super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f * scale);
            this.texture = tex(skin);
            this.scale = scale;
            addLayer(new GearLayer<>(this, ctx.bakeLayer(GEAR), tex(skin + "_gear"), loadout));
            // EyesLayer redraws the parent model at full brightness using renderType(); the
            // anonymous subclass returns the glow render type built once here.
            if (eyeGlow) {
                // Emissive eyes layer using the skin's "_glow" texture.
                final RenderType eyes = RenderType.eyes(tex(skin + "_glow"));
                addLayer(new EyesLayer<T, PlayerModel<T>>(this) {
                    @Override
                    public RenderType renderType() {
                        return eyes;
                    }
                });
            }
        }

        @Override
        protected void scale(T entity, PoseStack pose, float partialTick) {
            // Layers render inside this same pose, so the gear, eyes and shadow-free model parts
            // all share the scale.
            pose.scale(scale, scale, scale);
            // Seated All-Father: sitting pose, raised so he rests on the seat.
            if (entity instanceof AllFatherEntity king && king.seated()) {
                // The base renderer assigns model.riding before calling scale() and runs setupAnim
                // afterwards, so overriding it here makes this frame animate in the sitting pose.
                this.model.riding = true;
                // The shift comes after pose.scale, so it is multiplied by the renderer's scale:
                // 0.6 * 1.12 gives about 0.67 blocks.
                pose.translate(0f, 0.6f, 0f);
            }
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return texture;
        }
    }

    /** Cape that sways with gait on the body; horns, wings and crown follow the head. */
    static final class GearLayer<T extends AsgardWarriorEntity> extends RenderLayer<T, PlayerModel<T>> {

        private final ModelPart cape, horns, wings, crown;
        private final ResourceLocation texture;
        private final int gear;

        GearLayer(RenderLayerParent<T, PlayerModel<T>> parent, ModelPart root,
                  ResourceLocation texture, int gear) {
            super(parent);
            this.cape = root.getChild("cape");
            this.horns = root.getChild("horns");
            this.wings = root.getChild("wings");
            this.crown = root.getChild("crown");
            this.texture = texture;
            this.gear = gear;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                           float walkAnim, float walkSpeed, float partialTick, float age,
                           float yRot, float xRot) {
            // Invisible warriors draw no gear at all.
            if (entity.isInvisible()) {
                return;
            }
            // One vertex consumer serves every part. The no-cull cutout type keeps the thin cape's
            // back faces visible.
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
            if ((gear & CAPE) != 0) {
                pose.pushPose();
                getParentModel().body.translateAndRotate(pose);
                // Rest angle 0.06 rad plus up to 0.7 from gait, since walkSpeed is clamped at 1,
                // plus a ±0.03 idle sway with a period of about 90 ticks (2π / 0.07). Standing
                // still this gives about 0.03 to 0.09; at full stride up to 0.79.
                cape.xRot = 0.06f + Math.min(1f, walkSpeed) * 0.7f + Mth.sin(age * 0.07f) * 0.03f;
                // 0xFFFFFFFF is an opaque white tint, leaving the texture colours unchanged.
                cape.render(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                pose.popPose();
            }
            // The head transform is pushed once and shared by the horns, wings and crown; it is
            // skipped entirely when none of those bits is set.
            if ((gear & (HORNS | WINGS | CROWN)) != 0) {
                pose.pushPose();
                getParentModel().head.translateAndRotate(pose);
                if ((gear & HORNS) != 0) {
                    horns.render(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                }
                if ((gear & WINGS) != 0) {
                    wings.render(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                }
                if ((gear & CROWN) != 0) {
                    crown.render(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                }
                pose.popPose();
            }
        }
    }

    private AsgardClient() {
    }
}
