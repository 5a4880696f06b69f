/*
 * Draws two opposed beams that sweep around the owner while the sweep entity lives, each beam
 * clipped against blocks, with up to two lagging copies and glow flares. render looks up the owner
 * and the age, then for each core and copy derives a direction and a clipped segment. beam and
 * sprite build the geometry, and every vertex goes through vertex. Positions are taken relative to
 * the entity's interpolated position, because the pose stack is already placed at the entity.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.suit.LaserSweepEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the Laser Sweep: two cores sweeping opposite each other around the
 * wearer with fading after-images, two shells per core, and an impact flare
 * wherever a beam meets a block.
 *
 * <p>Everything is drawn through the {@code eyes(...)} render type. The source
 * end of each beam follows the owner's origin every frame.
 */
public class LaserSweepRenderer extends EntityRenderer<LaserSweepEntity> {
    private static final ResourceLocation BEAM = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/laser.png");
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/laser_glow.png");
    /**
     * The beam strips and the flares use separate render types so each can have its own texture.
     */
    private static final RenderType BEAM_TYPE = RenderType.eyes(BEAM);
    private static final RenderType GLOW_TYPE = RenderType.eyes(GLOW);

    public LaserSweepRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(LaserSweepEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Culling is bypassed because the beams reach up to ten blocks past the entity and can be
        // on screen while the entity itself is not.
        return true;
    }

    @Override
    public void render(LaserSweepEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        // The sweep can only be drawn around its owner, so nothing is drawn until the owner entity
        // is known on the client.
        Entity owner = entity.level().getEntity(entity.ownerId());
        if (owner == null) {
            return;
        }
        float age = entity.tickCount + partialTick;
        if (age > 31.0F) {
            return;
        }
        // Fades in over the first 2 ticks and out over the last 3, for example 0.5 at age 1 and
        // 0.5 at age 29.5.
        float alpha = Math.min(1F, age / 2F)
                * Mth.clamp((31.0F - age) / 3.0F, 0F, 1F);

        Vec3 entityPos = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        Vec3 shoulders = LaserSweepEntity.origin(owner, partialTick);
        double reach = LaserSweepEntity.reach(owner);

        for (int core = 0; core < 2; core++) {
            for (int ghost = 0; ghost < 3; ghost++) {
                // Copy 0 is the lead beam, and copies 1 and 2 are dimmer after-images.
                float shot = alpha * (ghost == 0 ? 1F : ghost == 1 ? 0.45F : 0.2F);
                // Skips copies too faint to see, for example copy 2 at alpha 0.1 gives exactly
                // 0.02.
                if (shot <= 0.02F) {
                    continue;
                }
                // Each copy samples the sweep yaw 0.6 ticks further back, and the second core sits
                // 180 degrees opposite the first.
                Vec3 dir = LaserSweepEntity.direction(entity.yawAt(age - ghost * 0.6F)
                        + core * 180F);
                Vec3 worldStart = shoulders.add(dir.scale(reach));
                Vec3 start = worldStart.subtract(entityPos);

                Vec3 worldEnd = worldStart.add(dir.scale(10.0));
                // The ray hits only block collision shapes and ignores fluids, so a beam passes
                // through water and stops at the first solid block within ten blocks.
                BlockHitResult hit = entity.level().clip(new ClipContext(worldStart, worldEnd,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
                boolean blocked = hit.getType() != HitResult.Type.MISS;
                Vec3 end = (blocked ? hit.getLocation() : worldEnd).subtract(entityPos);

                PoseStack.Pose pose = poseStack.last();
                // The flicker swings between 0.7 and 1.0, and the copy index shifts its phase.
                float flicker = 0.85F + 0.15F * Mth.sin(age * 7.1F + ghost);
                VertexConsumer beamConsumer = buffer.getBuffer(BEAM_TYPE);
                // A wide, flickering outer beam is drawn, then a thin steady core along the same
                // segment.
                beam(pose, beamConsumer, start, end, dir, 0.09F * shot * flicker);
                beam(pose, beamConsumer, start, end, dir, 0.035F * shot);
                // Only the lead copy gets a muzzle flare, plus an impact flare when the ray hit a
                // block.
                if (ghost == 0) {
                    VertexConsumer glowConsumer = buffer.getBuffer(GLOW_TYPE);
                    sprite(poseStack, glowConsumer, start, 0.45F * shot * flicker);
                    if (blocked) {
                        sprite(poseStack, glowConsumer, end, 0.7F * shot * flicker);
                    }
                }
            }
        }
    }

    /**
     * Draws a two-plane crossed strip from {@code start} to {@code end}, each
     * plane double-sided so the beam stays visible from every angle.
     */
    private static void beam(PoseStack.Pose pose, VertexConsumer consumer,
                             Vec3 start, Vec3 end, Vec3 dir, float halfWidth) {
        // The side axis is the direction crossed with world up. For a straight up or down beam
        // that product is near zero, so world X is used instead.
        Vec3 right = dir.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-6) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.normalize();
        }
        Vec3 up = dir.cross(right).normalize();
        // V runs to half the beam length, so one texture height covers two blocks.
        float length = (float) start.distanceTo(end) * 0.5F;
        for (Vec3 side : new Vec3[]{right.scale(halfWidth), up.scale(halfWidth)}) {
            // Each plane is sent twice with the corners in reverse order, so both faces survive
            // back-face culling.
            quad(pose, consumer, start.subtract(side), start.add(side),
                    end.add(side), end.subtract(side), length);
            quad(pose, consumer, end.subtract(side), end.add(side),
                    start.add(side), start.subtract(side), length);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer consumer,
                             Vec3 c0, Vec3 c1, Vec3 c2, Vec3 c3, float length) {
        vertex(pose, consumer, c0, 0F, 0F);
        vertex(pose, consumer, c1, 1F, 0F);
        vertex(pose, consumer, c2, 1F, length);
        vertex(pose, consumer, c3, 0F, length);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer,
                               Vec3 p, float u, float v) {
        // Every vertex is opaque white at full brightness with a fixed normal, so the texture
        // alone sets the colour and lighting never dims the beam.
        consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0F, 1F, 0F);
    }

    /** Camera-facing sprite used for the muzzle and impact flares. */
    private void sprite(PoseStack poseStack, VertexConsumer consumer, Vec3 at, float size) {
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        // Turning the unit quad by the camera orientation keeps the flare facing the viewer. The
        // scale then sets its width, for example 0.45 blocks for a full-strength muzzle flare.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.scale(size, size, size);
        PoseStack.Pose pose = poseStack.last();
        vertex(pose, consumer, new Vec3(-0.5, -0.5, 0), 0F, 1F);
        vertex(pose, consumer, new Vec3(0.5, -0.5, 0), 1F, 1F);
        vertex(pose, consumer, new Vec3(0.5, 0.5, 0), 1F, 0F);
        vertex(pose, consumer, new Vec3(-0.5, 0.5, 0), 0F, 0F);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(LaserSweepEntity entity) {
        return BEAM;
    }
}
