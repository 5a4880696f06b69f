package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;
import com.lorrira.suit.UnibeamEntity;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Unibeam renderer. A two-phase beam (see {@link UnibeamEntity}):
 *  - charge: a growing glowing orb at the owner's chest;
 *  - fire:   a double-layer core beam along the owner's view, pulsing, with glows
 *            at both ends; an Iron Patriot wearer also gets a rotating star of thin
 *            rays around the core.
 */
public class UnibeamRenderer extends EntityRenderer<UnibeamEntity> {

    private static final ResourceLocation BEAM =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/unibeam.png");
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/repulsor_blast.png");
    /**
     * The eyes render type draws unlit, so the beam and glows do not darken in shade.
     */
    private static final RenderType BEAM_TYPE = RenderType.eyes(BEAM);
    private static final RenderType GLOW_TYPE = RenderType.eyes(GLOW);

    public UnibeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public boolean shouldRender(UnibeamEntity entity, Frustum frustum, double x, double y, double z) {
        return true; // a beam can extend far past the anchor's own bounding box
    }

    @Override
    public void render(UnibeamEntity entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        // If the owner is not loaded on this client, no part of the beam is drawn.
        Entity owner = entity.level().getEntity(entity.ownerId());
        if (owner == null) return;

        float age = entity.tickCount + partialTick;
        // The pose stack origin sits at the beam entity's interpolated position, so points are
        // made relative to this same lerped anchor.
        Vec3 anchor = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        // Start at the owner's chest, relative to the interpolated anchor position.
        Vec3 muzzle = UnibeamEntity.chest(owner, partialTick).subtract(anchor);

        // Charge phase lasts 20 ticks. The orb grows from 0.2 to 1.0 scale; at age 10, f = 0.6.
        float charge = 20.0F;
        if (age <= charge) {
            float f = 0.2F + 0.8F * (age / charge);
            sprite(poseStack, buffer.getBuffer(GLOW_TYPE), muzzle, f);
            return;
        }
        // Fire runs 40 ticks after the charge. For example, ramp is 0.5 at fire 2, 1.0 from 4 to
        // 34, 0.5 at 37, and 0 at 40.
        float fire = age - charge;
        float end = 40.0F;
        // A fast flash-in (~4 ticks), a hold, and a taper over the last ~6 ticks of the fire phase.
        float ramp = Math.min(1.0F, fire / 4F)
                * Math.min(1.0F, (end - fire) / 6F);
        // Past the end of the fire phase ramp is zero or negative, so nothing is drawn.
        if (ramp <= 0) return;
        // A slow alternating throb so the solid beam feels alive while held.
        float throb = 1.0F + 0.12F * Mth.sin(age * 2.3F);

        // The beam follows wherever the bearer is looking, every frame.
        Vec3 dir = owner.getViewVector(partialTick);
        // A floor of 0.5 keeps a zero-length beam visible.
        float len = Math.max(0.5F, entity.length());
        Vec3 muzzleEnd = muzzle.add(dir.scale(len));

        VertexConsumer solid = buffer.getBuffer(BEAM_TYPE);
        PoseStack.Pose pose = poseStack.last();

        // The core beam: a wide pulsing layer plus a narrower inner layer.
        beam(pose, solid, muzzle, muzzleEnd, dir, 0.55F * ramp * throb);
        beam(pose, solid, muzzle, muzzleEnd, dir, 0.22F * ramp); // bright inner core

        if (owner instanceof Player sp && SuitHelper.getWornTier(sp) == SuitTier.IRON_PATRIOT) {
            // A rotating star of thin rays around the core, alternating far and near radii.
            Vec3 p1 = dir.cross(new Vec3(0, 1, 0));
            // Looking straight up or down makes the cross product near zero, so the X axis is used
            // as the first perpendicular.
            p1 = p1.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : p1.normalize();
            Vec3 p2 = dir.cross(p1).normalize();
            float spin = age * 0.05F;
            int N = 10;
            for (int k = 0; k < N; k++) {
                // N / 2.0 = 5, so rays are π/5 (36°) apart and ten of them close the circle; even
                // rays use the outer radius, odd rays the inner.
                double ang = spin + k * Math.PI / (N / 2.0) + Math.PI / 2.0;
                double r = (k % 2 == 0 ? 0.62 : 0.26) * ramp * throb;
                Vec3 off = p1.scale(Math.cos(ang) * r).add(p2.scale(Math.sin(ang) * r));
                float th = (k % 2 == 0 ? 0.075F : 0.06F);
                beam(pose, solid, muzzle.add(off), muzzleEnd.add(off), dir, th * ramp);
            }
        }

        // Glowing ends — a hot origin orb and a big glow where it strikes.
        VertexConsumer glow = buffer.getBuffer(GLOW_TYPE);
        sprite(poseStack, glow, muzzle, 1.1F * ramp * throb);
        sprite(poseStack, glow, muzzleEnd, 1.6F * ramp * throb);
    }

    /** One prism between two ends: two crossed double-sided quads of the given half width. */
    private static void beam(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 dir, float halfWidth) {
        Vec3 p1 = dir.cross(new Vec3(0, 1, 0));
        if (p1.lengthSqr() < 1.0E-6) p1 = new Vec3(1, 0, 0); else p1 = p1.normalize();
        Vec3 p2 = dir.cross(p1).normalize();
        // The texture repeats once every 2 blocks of beam length.
        float v = (float) a.distanceTo(b) * 0.5F; // tile the streak texture along the length
        for (Vec3 side : new Vec3[] { p1.scale(halfWidth), p2.scale(halfWidth) }) {
            quad(pose, vc, a.subtract(side), a.add(side), b.add(side), b.subtract(side), v);
            // The second quad has reversed winding so each plane is visible from both sides.
            quad(pose, vc, b.subtract(side), b.add(side), a.add(side), a.subtract(side), v);
        }
    }

    /** One textured quad; {@code v} is the texture tiling along its length. */
    private static void quad(PoseStack.Pose pose, VertexConsumer vc, Vec3 c0, Vec3 c1,
            Vec3 c2, Vec3 c3, float v) {
        vertex(pose, vc, c0, 0, 0);
        vertex(pose, vc, c1, 1, 0);
        vertex(pose, vc, c2, 1, v);
        vertex(pose, vc, c3, 0, v);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 1, 0);
    }

    /** A camera-facing sprite quad at 'at', scaled by 'size'. */
    private void sprite(PoseStack poseStack, VertexConsumer vc, Vec3 at, float size) {
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        // Rotating by the camera orientation keeps the sprite facing the viewer.
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.scale(size, size, size);
        PoseStack.Pose pose = poseStack.last();
        vertex(pose, vc, new Vec3(-0.5, -0.5, 0), 0, 1);
        vertex(pose, vc, new Vec3(0.5, -0.5, 0), 1, 1);
        vertex(pose, vc, new Vec3(0.5, 0.5, 0), 1, 0);
        vertex(pose, vc, new Vec3(-0.5, 0.5, 0), 0, 0);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(UnibeamEntity entity) {
        // Not used when drawing, since render picks its render types directly.
        return BEAM;
    }
}
