package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.suit.RepulsorBlastEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Draws the repulsor blast as full-bright emissive quads, shaped per {@code look()}:
 *  camera-facing sprites for the soft energy looks, crossed strips along the heading for the bolts. */
public class RepulsorBlastRenderer extends EntityRenderer<RepulsorBlastEntity> {

    /**
     * Shared by every look: all quads go into the one GLOW buffer fetched in render().
     */
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/repulsor_blast.png");

    /**
     * The eyes render type draws the texture without world lighting, so the blast glows the same
     * in darkness.
     */
    private static final RenderType GLOW = RenderType.eyes(TEXTURE);

    public RepulsorBlastRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(RepulsorBlastEntity blast, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Adding the partial tick keeps the pulse, spins and orbits moving smoothly between ticks.
        float life = blast.life() + partialTick;
        // A small breathing pulse for the larger glow sprites.
        float pulse = 1 + 0.15f * Mth.sin(life * 1.7f);

        VertexConsumer consumer = buffer.getBuffer(GLOW);
        switch (blast.look()) {
            case 1 -> {
                // A thin yellow bolt held along its heading...
                dart(pose, consumer, blast, 1.0f, 0.07f, 255, 220, 40, 255);
                // ...inside a wider, translucent orange glow.
                dart(pose, consumer, blast, 1.7f, 0.14f, 255, 130, 20, 120);
            }
            case 2 -> {
                // A long blue beam bolt: an outer translucent halo around a near-white core.
                dart(pose, consumer, blast, 3.0f, 0.32f, 120, 190, 255, 110);
                // The core is shorter (1.8 against 3.0) and narrower (0.12 against 0.32), so it
                // sits wholly inside the halo.
                dart(pose, consumer, blast, 1.8f, 0.12f, 245, 250, 255, 255);
                // A white flash sprite at the centre.
                sprite(pose, consumer, 0.5f, 235, 245, 255, 255, 0);
            }
            case 3 -> {
                // A pulsing green glow with two bright whorls spinning over it.
                sprite(pose, consumer, 1.3f * pulse, 30, 220, 70, 130, 0);
                sprite(pose, consumer, 0.7f, 190, 255, 200, 255, life * 0.35f);
                // 0.7853982 is a quarter of pi, so the second whorl stays 45 degrees ahead of the
                // first as both spin.
                sprite(pose, consumer, 0.7f, 100, 255, 140, 255, life * 0.35f + 0.7853982f);
            }
            case 4 -> {
                // A wide cyan bloom with three bright sparks orbiting it.
                sprite(pose, consumer, 1.4f * pulse, 40, 190, 200, 140, 0);
                sprite(pose, consumer, 0.6f, 190, 255, 220, 255, 0);
                for (int s = 0; s < 3; s++) {
                    // The three sparks are 120 degrees apart, and the ring turns 0.9 radians per
                    // tick.
                    float a = life * 0.9f + s * Mth.TWO_PI / 3;
                    // The orbit radius is 0.5 in sprite units, before the spark's own 0.22 scale.
                    float rx = Mth.cos(a) * 0.5f, ry = Mth.sin(a) * 0.5f;
                    orbit(pose, consumer, rx, ry, 0.22f);
                }
            }
            // Any other look value, including 0 or an unknown one, falls back to a plain white
            // glow.
            default -> {
                sprite(pose, consumer, 1.5f * pulse, 255, 255, 255, 255, 0);
                sprite(pose, consumer, 0.65f, 255, 255, 255, 255, 0);
            }
        }
        super.render(blast, yaw, partialTick, pose, buffer, packedLight);
    }

    /** One camera-facing textured quad, rotated in the view plane by {@code roll}. */
    private void sprite(PoseStack pose, VertexConsumer consumer, float size, int r, int g, int b, int a, float roll) {
        pose.pushPose();
        // Lifted 0.25, the same height strip() adds, so sprites, sparks and bolts share one
        // centre.
        pose.translate(0, 0.25, 0);
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // The roll comes after the camera orientation, so it turns the quad within the view plane.
        pose.mulPose(Axis.ZP.rotation(roll));
        pose.scale(size, size, size);
        PoseStack.Pose last = pose.last();
        vertex(consumer, last, -0.5f, -0.5f, 0, 1, r, g, b, a);
        vertex(consumer, last, 0.5f, -0.5f, 1, 1, r, g, b, a);
        vertex(consumer, last, 0.5f, 0.5f, 1, 0, r, g, b, a);
        vertex(consumer, last, -0.5f, 0.5f, 0, 0, r, g, b, a);
        pose.popPose();
    }

    /** A small bright satellite drawn in the billboard plane at {@code (dx, dy)}, using the
     *  same texture as the sprites in a fixed pale green. */
    private void orbit(PoseStack pose, VertexConsumer consumer, float dx, float dy, float size) {
        pose.pushPose();
        pose.translate(0, 0.25, 0);
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // Offsetting after the camera turn keeps the orbit circle facing the viewer.
        pose.translate(dx, dy, 0);
        // Scaling after the offset keeps dx and dy from being shrunk by the spark size.
        pose.scale(size, size, size);
        PoseStack.Pose last = pose.last();
        vertex(consumer, last, -0.5f, -0.5f, 0, 1, 220, 255, 240, 255);
        vertex(consumer, last, 0.5f, -0.5f, 1, 1, 220, 255, 240, 255);
        vertex(consumer, last, 0.5f, 0.5f, 1, 0, 220, 255, 240, 255);
        vertex(consumer, last, -0.5f, 0.5f, 0, 0, 220, 255, 240, 255);
        pose.popPose();
    }

    /**
     * Two flat strips crossed along the travel heading, so the bolt shows a face from
     * every side rather than vanishing when seen edge-on.
     */
    private void dart(PoseStack pose, VertexConsumer consumer, RepulsorBlastEntity blast,
                      float length, float width, int r, int g, int b, int a) {
        // The travel heading IS the bolt's axis.
        Vec3 heading = blast.getDeltaMovement();
        // A blast with no movement would normalize to NaN, so it falls back to +Z.
        if (heading.lengthSqr() < 1.0e-6) heading = new Vec3(0, 0, 1);
        heading = heading.normalize();

        // Two perpendiculars spanning the plane orthogonal to the heading.
        Vec3 sideA = heading.cross(new Vec3(0, 1, 0));
        // The cross product with straight up is zero for a vertical heading.
        if (sideA.lengthSqr() < 1.0e-6) sideA = new Vec3(1, 0, 0); // heading is vertical
        sideA = sideA.normalize();
        // Perpendicular to both sideA and heading, so the two strips cross at right angles.
        Vec3 sideB = sideA.cross(heading).normalize();

        // No camera turn is applied here, so the strips keep their world orientation along the
        // heading.
        PoseStack.Pose last = pose.last();
        for (Vec3 side : new Vec3[]{sideA, sideB}) {
            // The tip and tail sit half the length either side of centre; a length of 3.0 runs
            // from -1.5 to +1.5.
            Vec3 tip = heading.scale(length * 0.5);
            Vec3 tail = heading.scale(-length * 0.5);
            // The width is a half-width, so a width of 0.14 gives a strip 0.28 across.
            Vec3 offset = side.scale(width);
            strip(consumer, last, tip.add(offset), tip.subtract(offset), tail.subtract(offset), tail.add(offset), r, g, b, a);
        }
    }

    /** A flat quad given its four corners in order, raised to the sprites' height. */
    private static void strip(VertexConsumer consumer, PoseStack.Pose last, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                              int r, int g, int blue, int alphaByte) {
        // Every corner maps to the texture's centre column, where its bright core is.
        float[][] uvs = {{0.5f, 0}, {0.5f, 1}, {0.5f, 1}, {0.5f, 0}};
        // v runs 0 to 1 across the strip's width and stays constant along its length.
        Vec3[] corners = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            // The same 0.25 lift as the sprites, applied here because the strips skip the pose
            // translate.
            consumer.addVertex(last, (float) corners[i].x, (float) corners[i].y + 0.25f, (float) corners[i].z)
                .setColor(r, g, blue, alphaByte)
                .setUv(uvs[i][0], uvs[i][1])
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(last, 0, 1, 0);
        }
    }

    /** One full-bright billboard vertex. */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, float x, float y, float u, float v,
                               int r, int g, int b, int a) {
        // Flat at z 0: the quad lies in the plane the caller's pose has already turned.
        consumer.addVertex(last, x, y, 0)
            .setColor(r, g, b, a)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LightTexture.FULL_BRIGHT)
            .setNormal(last, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(RepulsorBlastEntity blast) {
        return TEXTURE;
    }
}
