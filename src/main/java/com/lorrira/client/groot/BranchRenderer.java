/*
 * Draws a growing branch as a camera-facing ribbon of quads from the owner's hand toward the
 * branch entity's tip point, followed by up to three leaf billboards placed along it. Each frame,
 * the render method derives the branch's length and segment count from the owner's interpolated
 * hand position and the entity's reach fraction. It then walks the segments once, emitting bark
 * quads between consecutive points and recording leaf positions. A second pass draws the leaves.
 * The quad and vertex helpers turn four corner points into textured vertices. All positions are
 * built in world coordinates after the pose is shifted back by the entity's own position.
 */
package com.lorrira.client.groot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.groot.BranchEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a tapered, bark-textured branch from the owner's hand toward the branch tip, flexing
 * gently, with a few camera-facing leaves along it.
 */
public class BranchRenderer extends EntityRenderer<BranchEntity> {

    private static final ResourceLocation BARK =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/groot_branch.png");
    private static final ResourceLocation LEAF =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/groot_leaf.png");

    public BranchRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(BranchEntity branch, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Entity owner = branch.owner();
        float reach = branch.reach(partialTick);
        // Nothing is drawn without an owner, or while the branch has barely started growing (reach
        // at or below 0.01).
        if (owner == null || reach <= 0.01F) return;

        Vec3 camPos = this.entityRenderDispatcher.camera.getPosition();
        Vec3 start = BranchEntity.hand(owner, partialTick);
        // For example, with reach 0.5 the end sits halfway between the hand and the tip.
        Vec3 endPt = start.lerp(branch.tip(), reach); // grows out toward the tip as reach rises
        Vec3 full = endPt.subtract(start);
        double length = full.length();
        // Very short branches are skipped, which also keeps the later normalize away from a
        // near-zero vector.
        if (length < 0.05) return;

        Vec3 origin = branch.getPosition(partialTick);
        pose.pushPose();
        // Undoing the entity translation lets every vertex below be written in world coordinates.
        pose.translate(-origin.x, -origin.y, -origin.z); // coords are world-absolute
        PoseStack.Pose last = pose.last();
        float time = branch.tickCount + partialTick;

        // Uses about 2.5 segments per block, clamped to 4..40: a 6-block branch gets 15, a 1-block
        // branch gets 4, and a 20-block branch gets 40.
        int segments = Math.max(4, Math.min(40, (int) (length * 2.5)));
        Vec3 dir = full.normalize();
        // Gives a sideways axis for the bend that is perpendicular to the branch. When the branch
        // points nearly straight up or down, the cross product with up would collapse, so the X
        // axis is used instead.
        Vec3 bendBasis = Math.abs(dir.y) < 0.9 ? dir.cross(new Vec3(0, 1, 0)).normalize() : new Vec3(1, 0, 0);

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(BARK));

        Vec3 prevCenter = null;
        Vec3 prevRight = null;
        double prevV = 0;
        Vec3[] leafSlots = new Vec3[3];

        for (int i = 0; i <= segments; i++) {
            double t = (double) i / segments;
            // Makes a travelling wave of 1.5 cycles along the branch, amplitude 0.12, scaled by
            // sin(pi*t). That envelope is zero at t=0 and t=1, so the hand end and the tip stay
            // fixed while the middle flexes.
            double flex = Math.sin(t * Math.PI * 3 + time * 0.8) * 0.12 * Math.sin(Math.PI * t);
            Vec3 center = start.add(full.scale(t)).add(bendBasis.scale(flex));

            // Perpendicular to both the branch and the line to the camera, so the ribbon faces the
            // viewer. If the camera lies on the branch axis, the bend axis is used instead.
            Vec3 right = dir.cross(camPos.subtract(center));
            right = right.lengthSqr() > 1.0E-6 ? right.normalize() : bendBasis;
            // The half-width runs from 0.14 at the hand to 0.04 at the tip.
            right = right.scale(0.14 - 0.10 * t); // taper toward the tip

            // V grows by 1.5 per block, so the bark texture repeats along the length instead of
            // stretching.
            double v = t * length * 1.5;
            // The first point only seeds the previous values. The segments+1 points give exactly
            // segments quads, each joining a previous pair to the current pair.
            if (prevCenter != null) {
                quad(last, vc, prevCenter.subtract(prevRight), prevCenter.add(prevRight),
                        center.add(right), center.subtract(right), (float) prevV, (float) v, light);
            }

            // Leaf slots sit at about one third, two thirds and one step short of the tip. With
            // segments=4 these are i=1, 2 and 3. Each slot is pushed to 1.4 times the half-width,
            // just past the ribbon's edge.
            if (i == segments / 3 || i == segments * 2 / 3 || i == segments - 1) {
                leafSlots[i == segments / 3 ? 0 : (i == segments * 2 / 3 ? 1 : 2)] = center.add(right.scale(1.4));
            }
            prevCenter = center;
            prevRight = right;
            prevV = v;
        }

        // Leaf quads at the slot positions.
        VertexConsumer leafVc = buffers.getBuffer(RenderType.entityCutoutNoCull(LEAF));
        // Leaves grow with reach and reach their full 0.16 size once reach is 2/3 or more.
        float leafSize = 0.16F * Mth.clamp(reach * 1.5F, 0F, 1F);
        for (Vec3 slot : leafSlots) {
            if (slot == null) continue;
            // Built from the camera's left and up vectors, so each leaf is a billboard facing the
            // viewer.
            Vec3 left = new Vec3(this.entityRenderDispatcher.camera.getLeftVector()).scale(leafSize);
            Vec3 up = new Vec3(this.entityRenderDispatcher.camera.getUpVector()).scale(leafSize);
            // The bottom corners get v=1 and the top corners v=0, so the leaf texture appears
            // upright.
            quad(last, leafVc, slot.add(left).subtract(up), slot.subtract(left).subtract(up),
                    slot.subtract(left).add(up), slot.add(left).add(up), 1F, 0F, light);
        }

        pose.popPose();
    }

    /**
     * Emits corners a, b, c, d in order. U goes 0 to 1 across the width, with v0 on the a-b edge
     * and v1 on the c-d edge.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float v0, float v1, int light) {
        vertex(pose, vc, a, 0f, v0, light);
        vertex(pose, vc, b, 1f, v0, light);
        vertex(pose, vc, c, 1f, v1, light);
        vertex(pose, vc, d, 0f, v1, light);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v, int light) {
        // Uses white colour, no overlay and a fixed upward normal, so only the passed light value
        // shades the vertex.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(BranchEntity branch) {
        // Only the bark texture is reported here, although render picks its own bark and leaf
        // buffers directly.
        return BARK;
    }
}
