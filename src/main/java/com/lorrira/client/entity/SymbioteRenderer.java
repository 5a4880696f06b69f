/*
 * Draws the symbiote: MobRenderer renders the Model, whose six tendril parts sway in setupAnim.
 * Before that, scale() squashes the body by state. While latching it shrinks, while weakened it
 * flattens into a puddle, and otherwise it heaves. After the body, render adds six ribbon tendrils
 * from the symbiote to its host, built as offsets from the entity origin. Each ribbon is widened
 * sideways toward the camera, so it shows its flat face. The ribbons appear only while both
 * latchTarget() and a positive latchProgress() are present.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.venom.SymbioteEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The symbiote: a black blob on six lashing tendrils that heaves while free, collapses when
 *  weakened, and shrinks down while latching onto a host. */
public class SymbioteRenderer extends MobRenderer<SymbioteEntity, SymbioteRenderer.Model> {

    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/symbiote.png");

    public SymbioteRenderer(EntityRendererProvider.Context ctx) {
        // 0.4 is the shadow radius under the symbiote.
        super(ctx, new Model(), 0.4f);
    }

    private static final ResourceLocation TENDRIL =
        ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/venom_tendril.png");

    @Override
    protected void scale(SymbioteEntity symbiote, PoseStack pose, float partialTick) {
        float age = symbiote.tickCount + partialTick;
        // Latching is checked before the weakened state, so a weakened symbiote that is latching
        // still shrinks rather than puddling.
        float latched = symbiote.latchProgress(partialTick);
        if (latched > 0) {
            // Latching: shrink with the grip while wobbling.
            float shrink = 1f - 0.85f * latched;
            pose.scale(shrink * (1.1f + 0.15f * Mth.sin(age * 1.4f)), shrink * 1.4f,
                shrink * (1.1f + 0.15f * Mth.cos(age * 1.4f)));
            return;
        }
        if (symbiote.weakened()) {
            // Weakened: collapsed into a flat puddle, breathing fast.
            pose.scale(1.4f, 0.3f + 0.05f * Mth.sin(age * 0.8f), 1.4f);
        } else {
            // Free: a slow breathing heave that keeps the volume roughly constant.
            float heave = 1f + 0.08f * Mth.sin(age * 0.35f);
            // Y takes 2 − heave, so at the peak heave of 1.08 the scale is 1.08 × 0.92 × 1.08,
            // about 1.07 in volume.
            pose.scale(heave, 2f - heave, heave);
        }
    }

    /** While latching, a ring of six tendrils reaches out from the symbiote and grips the host,
     *  growing with the latch progress. */
    @Override
    public void render(SymbioteEntity symbiote, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // The body is drawn first. The super call leaves the pose at the entity origin, so the
        // tendril points below are offsets from the symbiote.
        super.render(symbiote, yaw, partialTick, pose, buffers, packedLight);
        LivingEntity host = symbiote.latchTarget();
        float progress = symbiote.latchProgress(partialTick);
        // Without a host or with zero progress no tendrils are drawn.
        if (host == null || progress <= 0) return;

        // The camera position is used to turn each ribbon segment's width toward the viewer.
        Vec3 cam = this.entityRenderDispatcher.camera.getPosition();
        Vec3 me = symbiote.getPosition(partialTick);
        Vec3 target = host.getPosition(partialTick);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TENDRIL));
        PoseStack.Pose p = pose.last();
        float t = symbiote.tickCount + partialTick;
        // 0.55 of the host's width puts the grip ring just outside the hitbox's half-width of 0.5.
        float half = host.getBbWidth() * 0.55f;
        float height = host.getBbHeight();

        for (int tendril = 0; tendril < 6; tendril++) {
            // The six tendrils sit 60° apart, and the whole ring turns 0.15 radians per tick.
            double ang = tendril * (Math.PI / 3) + t * 0.15;
            // How far along its path this tendril has reached so far.
            double reach = Math.min(1, progress * 2.2 + tendril * 0.05);
            // The grip point climbs the host with progress: at progress 0.5, tendril 0 grips at
            // 0.1 + 0.85 × 0.5 = 0.525 of the host's height.
            Vec3 grip = target.add(Math.cos(ang) * half, height * (0.1 + 0.85 * Math.min(1, progress + tendril * 0.08)), Math.sin(ang) * half);
            Vec3 tip = grip.subtract(me);
            Vec3 prev = null, prevSide = null;
            // Seven points make six quads; the first point (seg 0) only seeds prev and prevSide.
            for (int seg = 0; seg <= 6; seg++) {
                double frac = seg / 6.0 * reach;
                // A shallow upward arc toward the grip point.
                Vec3 pt = tip.scale(frac).add(0, Math.sin(frac * Math.PI) * 0.15, 0);
                Vec3 dir = prev == null ? tip.normalize() : pt.subtract(prev).normalize();
                // Crossing the direction with the vector to the camera gives a width direction
                // that faces the viewer. If the two are parallel, the fallback is straight up.
                Vec3 side = dir.cross(cam.subtract(me.add(pt)));
                // Width tapers from 0.05 at the base to 0.02 at frac 1.
                double w = 0.05 * (1.0 - frac * 0.6);
                side = side.lengthSqr() > 1.0e-8 ? side.normalize().scale(w) : new Vec3(0, w, 0);
                if (prev != null) {
                    // Each quad joins the previous cross-section to the current one, with U
                    // running 0–1 across the ribbon.
                    tv(p, vc, prev.subtract(prevSide), 0f, (float) frac, packedLight);
                    tv(p, vc, prev.add(prevSide), 1f, (float) frac, packedLight);
                    tv(p, vc, pt.add(side), 1f, (float) (frac + 0.16), packedLight);
                    tv(p, vc, pt.subtract(side), 0f, (float) (frac + 0.16), packedLight);
                }
                prev = pt;
                prevSide = side;
            }
        }
    }

    /**
     * One white tendril vertex, lit with the symbiote's packed light.
     */
    private static void tv(PoseStack.Pose p, VertexConsumer vc, Vec3 pt, float u, float v, int light) {
        vc.addVertex(p, (float) pt.x, (float) pt.y, (float) pt.z).setColor(255, 255, 255, 255)
            .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(SymbioteEntity symbiote) {
        return TEXTURE;
    }

    /** A bulb with six tendrils around its base that lash as it moves. */
    public static final class Model extends EntityModel<SymbioteEntity> {
        /**
         * The tendril parts are kept so setupAnim can move them each frame without looking them up
         * by name.
         */
        private final ModelPart root;
        private final ModelPart[] tendrils = new ModelPart[6];

        Model() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition r = mesh.getRoot();
            // A dome on a wider base, squashed by scale().
            r.addOrReplaceChild("body", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-5, -7, -5, 10, 7, 10)
                    .texOffs(0, 17).addBox(-3.5f, -10, -3.5f, 7, 3, 7)
                    // A mouth facing forward, showing the direction of travel.
                    .texOffs(28, 17).addBox(-3, -9, -4, 6, 2, 1),
                PartPose.offset(0, 24, 0));
            // six tendrils spread evenly around the body
            for (int i = 0; i < 6; i++) {
                // Tendril i sits at angle i × 60°, 4 pixels out from the centre and 4 pixels above
                // the ground, pitched -0.4 and yawed to face outward.
                float a = i * Mth.TWO_PI / 6;
                r.addOrReplaceChild("t" + i, CubeListBuilder.create()
                        .texOffs(40, 0).addBox(-0.5f, -0.5f, 0, 1, 1, 8),
                    PartPose.offsetAndRotation(Mth.sin(a) * 4, 20, Mth.cos(a) * 4, -0.4f, a, 0));
            }
            // 64×32 is the texture size the texOffs values above refer to.
            root = LayerDefinition.create(mesh, 64, 32).bakeRoot();
            for (int i = 0; i < 6; i++) tendrils[i] = root.getChild("t" + i);
        }

        @Override
        public void setupAnim(SymbioteEntity s, float swing, float speed, float age,
                              float netHeadYaw, float headPitch) {
            for (int i = 0; i < 6; i++) {
                float a = i * Mth.TWO_PI / 6;
                // Each tendril sways up to 0.4 radians either side of its resting angle. The phase
                // offset i keeps neighbours out of step.
                tendrils[i].yRot = a + Mth.sin(age * 0.3f + i) * 0.4f;
                // Pitch swings 0.5 radians around -0.4 and is shifted further by 0.6 times the
                // movement speed.
                tendrils[i].xRot = -0.4f + Mth.cos(age * 0.25f + i * 1.3f) * 0.5f - speed * 0.6f;
            }
        }

        public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
            // Rendering the root draws the body and all six tendrils with their current rotations.
            root.render(pose, buffer, light, overlay, color);
        }
    }
}
