package com.lorrira.client.bat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.bat.ZiplineEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a zipline: a claw on each end and the cable between them. While it is still
 * shooting out, the tip travels across the gap and the cable follows behind - that is the throw.
 */
public class ZiplineRenderer extends EntityRenderer<ZiplineEntity> {
    private static final ResourceLocation CABLE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/zipline_cable.png");

    private final ModelPart claw;

    public ZiplineRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.getRoot();
        part.addOrReplaceChild("hub", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1f, -1f, -1.5f, 2, 2, 3), PartPose.ZERO);
        // Three prongs, a third of a turn apart.
        for (int i = 0; i < 3; i++) {
            part.addOrReplaceChild("prong" + i, CubeListBuilder.create()
                    .texOffs(0, 6).addBox(-0.4f, -0.4f, -4f, 0.8f, 0.8f, 4)
                    .texOffs(0, 6).addBox(-0.4f, -1.6f, -4f, 0.8f, 1.6f, 0.8f),  // the hook
                    PartPose.offsetAndRotation(0f, 0f, -1f, 0f, 0f, i * 2.0943952f));
        }
        claw = LayerDefinition.create(mesh, 16, 16).bakeRoot();
        for (int i = 0; i < 3; i++) {
            // Set after baking, so the splay is part of each prong's pose at render time.
            claw.getChild("prong" + i).xRot = 0.5f;   // splay the prongs
        }
    }

    @Override
    public void render(ZiplineEntity z, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float tick = z.tickCount + partial;
        Vec3 a = z.start();
        Vec3 b = z.end();
        Vec3 origin = z.getPosition(partial);
        Vec3 cam = this.entityRenderDispatcher.camera.getPosition();

        double len = a.distanceTo(b);
        if (len < 0.1) {
            return;
        }
        // Shooting out: the tip travels from start to end over the first five ticks.
        float out = Mth.clamp(tick / 5f, 0f, 1f);
        // Collapsing: the tip is pulled back from the end to the start.
        float release = Mth.clamp((tick - 192f) / 8f, 0f, 1f);
        // Smoothstep (3o² - 2o³) eases the tip out and in over the first five ticks.
        Vec3 tip = a.lerp(b, out * out * (3f - 2f * out));
        Vec3 from = a;
        if (release > 0f) {
            tip = b.lerp(a, release * release);
        }
        // Sag: heavy while shooting out, growing while collapsing, slight once taut.
        double slack = out < 1f ? 0.25 * (1.0 - out) * len * 0.1 : release > 0f ? 0.08 * len * release : 0.012 * len;
        // A short twang right after the line lands.
        double twang = tick >= 5f && tick < 13f
                ? Math.sin((tick - 5f) * 2.4) * 0.08
                * (1.0 - (tick - 5f) / 8.0)
                : 0.0;

        pose.pushPose();
        // The pose starts at the entity origin; undoing it lets the cable use world coordinates
        // directly.
        pose.translate(-origin.x, -origin.y, -origin.z);
        PoseStack.Pose last = pose.last();
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(CABLE));

        // About one segment per block, never fewer than 6 or more than 48.
        int segs = Math.max(6, Math.min(48, (int) len));
        Vec3 axis = tip.subtract(from);
        // Each segment is a ribbon turned to face the camera.
        Vec3 prev = null;
        Vec3 prevSide = null;
        for (int i = 0; i <= segs; i++) {
            double s = i / (double) segs;
            // hump is 0 at both ends, so sag, twang and jitter never move the anchors.
            double hump = Math.sin(Math.PI * s);
            Vec3 p = from.add(axis.scale(s)).add(0, -slack * hump + twang * hump, 0);
            if (out < 1f) {
                // A live cable jitters; a resting one does not.
                p = p.add(0, Math.sin(s * 12 + tick * 3.0) * 0.06 * (1.0 - out) * hump, 0);
            }
            // The first point has no predecessor, so it uses the overall direction.
            Vec3 along = prev == null ? axis.normalize() : p.subtract(prev).normalize();
            // Crossing the cable direction with the view direction gives a width facing the
            // camera; the ribbon is 0.06 wide.
            Vec3 side = along.cross(cam.subtract(p));
            // When the camera lies on the cable line the cross product vanishes, so a vertical
            // width is used.
            side = side.lengthSqr() > 1.0E-8 ? side.normalize().scale(0.03) : new Vec3(0, 0.03, 0);
            // v rises 2 per block; vertex scales it by 0.25, so the texture advances 0.5 per
            // block.
            float v = (float) (s * len * 2);
            if (prev != null) {
                quad(last, vc, prev.subtract(prevSide), prev.add(prevSide), p.add(side), p.subtract(side),
                        v - (float) (len * 2 / segs), v, light);
            }
            prev = p;
            prevSide = side;
        }

        pose.popPose();

        // -- the claws --
        Vec3 dir = b.subtract(a).normalize();
        float cy = (float) Math.atan2(-dir.x, -dir.z);
        float cx = (float) Math.asin(Mth.clamp(dir.y, -1, 1));
        // The far claw rides the tip, then drops from the end while the line collapses.
        Vec3 clawAt = release > 0f ? b.add(0, -release * release * 2, 0) : tip;
        drawClaw(pose, buffers, clawAt.subtract(origin), cy, cx, light);
        // The near claw is turned half a turn with pitch negated so it faces back along the cable.
        drawClaw(pose, buffers, a.subtract(origin), cy + 3.1415927f, -cx, light);

        super.render(z, yaw, partial, pose, buffers, light);
    }

    private void drawClaw(PoseStack pose, MultiBufferSource buffers, Vec3 at, float yaw, float pitch,
                          int light) {
        pose.pushPose();
        pose.translate(at.x, at.y, at.z);
        pose.mulPose(Axis.YP.rotation(yaw));
        pose.mulPose(Axis.XP.rotation(pitch));
        // Same Y-down flip as entity models, shrunk to 0.9.
        pose.scale(-0.9f, -0.9f, 0.9f);
        claw.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(CABLE)),
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float v0, float v1, int light) {
        vertex(pose, vc, a, 0, v0, light);
        // The ribbon uses only the first quarter of the texture width.
        vertex(pose, vc, b, 0.25f, v0, light);
        vertex(pose, vc, c, 0.25f, v1, light);
        vertex(pose, vc, d, 0, v1, light);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v, int light) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(255, 255, 255, 255)
                .setUv(u, v * 0.25f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(ZiplineEntity z) {
        return CABLE;
    }
}
