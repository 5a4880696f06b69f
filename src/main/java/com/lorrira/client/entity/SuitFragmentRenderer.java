/*
 * Draws a suit fragment in flight as one textured box. render picks the part's size from
 * PrehensileAssembly.PARTS using the fragment's clamped index and builds the tier's layer-1 armor
 * texture path. It then turns the pose by the interpolated yaw and, until the fragment is
 * attached, adds a tumbling spin. It scales to 1/16 so part sizes read as pixels, and box emits
 * the six faces through quad. Each pushPose is paired with a popPose before super.render runs, so
 * the base renderer sees the pose it was given.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.suit.PrehensileAssembly;
import com.lorrira.suit.SuitFragmentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** A single suit part in flight: a box sized to the part it represents, textured with a slice
 *  of its tier's armor texture, spinning until it attaches. */
public class SuitFragmentRenderer extends EntityRenderer<SuitFragmentEntity> {

    public SuitFragmentRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A radius of zero means no ground shadow is drawn under the fragment.
        this.shadowRadius = 0;
    }

    @Override
    public void render(SuitFragmentEntity fragment, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // The index is clamped into the array, so a synced value of -1 draws part 0 and one past
        // the end draws the last part instead of throwing.
        PrehensileAssembly.Part part = PrehensileAssembly.PARTS
            [Math.max(0, Math.min(PrehensileAssembly.PARTS.length - 1, fragment.part()))];
        // The path is rebuilt on every call from the fragment's tier id, so each tier shows its
        // own armor texture.
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("lorrira",
            "textures/models/armor/" + fragment.tier().id() + "_layer_1.png");
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));

        pose.pushPose();
        // rotLerp blends the previous and current yaw along the shorter way round the 360° wrap;
        // the negation turns it into this Y rotation.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partialTick, fragment.yRotO, fragment.getYRot())));
        if (!fragment.attached()) {
            // Spinning as it flies; once attached it holds still.
            float spin = (fragment.tickCount + partialTick) * 25f;
            pose.mulPose(Axis.XP.rotationDegrees(spin));
            pose.mulPose(Axis.ZP.rotationDegrees(spin * 0.7f));
        }
        // 0.0625 is 1/16, so after this one unit is one texture pixel; a padded 4.6-pixel side
        // ends up about 0.29 blocks long.
        pose.scale(0.0625f, 0.0625f, 0.0625f);

        // The part's size in pixels, padded slightly.
        float w = part.w() + 0.6f, h = part.h() + 0.6f, d = part.d() + 0.6f;
        // The same slice of the armor texture on every side.
        box(pose, consumer, packedLight, -w / 2, -h / 2, -d / 2, w, h, d, 40f / 128f, 20f / 64f, 56f / 128f, 32f / 64f);
        // The pose is popped first, so the rotation and scale do not carry into whatever
        // super.render draws.
        pose.popPose();
        super.render(fragment, yaw, partialTick, pose, buffer, packedLight);
    }

    /** Textured box with the same UV rectangle on all six faces. */
    private static void box(PoseStack pose, VertexConsumer consumer, int light,
                            float x, float y, float z, float w, float h, float d,
                            float u0, float v0, float u1, float v1) {
        // The far corner; each face below lists its normal, then the UV rectangle, then four
        // corners in a consistent winding.
        float x1 = x + w, y1 = y + h, z1 = z + d;
        PoseStack.Pose p = pose.last();
        // Faces in order: -Z, +Z, -X, +X, +Y, -Y.
        quad(consumer, p, light, 0, 0, -1, u0, v0, u1, v1, x, y, z, x1, y, z, x1, y1, z, x, y1, z);
        quad(consumer, p, light, 0, 0, 1, u0, v0, u1, v1, x1, y, z1, x, y, z1, x, y1, z1, x1, y1, z1);
        quad(consumer, p, light, -1, 0, 0, u0, v0, u1, v1, x, y, z1, x, y, z, x, y1, z, x, y1, z1);
        quad(consumer, p, light, 1, 0, 0, u0, v0, u1, v1, x1, y, z, x1, y, z1, x1, y1, z1, x1, y1, z);
        quad(consumer, p, light, 0, 1, 0, u0, v0, u1, v1, x, y1, z, x1, y1, z, x1, y1, z1, x, y1, z1);
        quad(consumer, p, light, 0, -1, 0, u0, v0, u1, v1, x, y, z1, x1, y, z1, x1, y, z, x, y, z);
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose p, int light, float nx, float ny, float nz,
                             float u0, float v0, float u1, float v1,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // Corners a and b take v1 and corners c and d take v0, so for the side faces the lower
        // edge maps to the bottom of the UV rectangle. The colour is white, so the texture shows
        // unchanged under the given light.
        consumer.addVertex(p, ax, ay, az).setColor(255, 255, 255, 255).setUv(u0, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
        consumer.addVertex(p, bx, by, bz).setColor(255, 255, 255, 255).setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
        consumer.addVertex(p, cx, cy, cz).setColor(255, 255, 255, 255).setUv(u1, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
        consumer.addVertex(p, dx, dy, dz).setColor(255, 255, 255, 255).setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(SuitFragmentEntity fragment) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/mark_42_layer_1.png");
    }
}
