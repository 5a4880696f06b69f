/*
 * Draws trick arrows with the base arrow renderer, picking a texture for each kind from
 * TrickArrowEntity.NAMES. For kind 4 with a player owner, it also draws a 16-segment rope from the
 * arrow to a point beside the archer. The rope is built relative to the arrow's interpolated
 * position, so its first point is the pose origin and each later point is an offset toward the
 * archer.
 */
package com.lorrira.client.hero;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.hero.arrow.TrickArrowEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Draws the trick arrow texture by kind; kind 4 also draws a line back to the archer. */
public class TrickArrowRenderer extends ArrowRenderer<TrickArrowEntity> {

    /**
     * One texture per name, in the same order, so a trick type indexes straight into the array.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[TrickArrowEntity.NAMES.length];
    static {
        for (int i = 0; i < TEXTURES.length; i++)
            TEXTURES[i] = ResourceLocation.fromNamespaceAndPath("lorrira",
                    "textures/entity/trick_arrow_" + TrickArrowEntity.NAMES[i] + ".png");
    }

    public TrickArrowRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation getTextureLocation(TrickArrowEntity e) {
        // An out-of-range kind falls back to the first or last texture instead of throwing.
        return TEXTURES[Mth.clamp(e.trickType(), 0, TEXTURES.length - 1)];
    }

    @Override
    public void render(TrickArrowEntity e, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buf, int light) {
        super.render(e, yaw, partial, pose, buf, light);
        Entity owner = e.getOwner();
        if (e.trickType() != 4 || !(owner instanceof Player archer)) return;
        // Anchor beside the archer's body, offset by the interpolated body yaw so the line
        // tracks smoothly between ticks.
        Vec3 start = e.getPosition(partial);
        float bodyYaw = Mth.lerp(partial, archer.yBodyRotO, archer.yBodyRot) * Mth.DEG_TO_RAD;
        // The anchor is 0.35 blocks to the side of the body and 62% of the way up: for a height of
        // 1.8, that is about 1.12 blocks above the feet.
        Vec3 eye = archer.getPosition(partial).add(
                -Mth.cos(bodyYaw) * 0.35, archer.getBbHeight() * 0.62, -Mth.sin(bodyYaw) * 0.35);
        // Both ends use the same partial tick, so the offset stays steady between ticks.
        Vec3 d = eye.subtract(start);
        VertexConsumer line = buf.getBuffer(RenderType.lines());
        PoseStack.Pose last = pose.last();
        // Slack rope: a parabolic droop along local -Y that goes away once the arrow is stuck.
        int seg = 16;
        // The droop 4·t·(1−t)·sag is zero at both ends and peaks at t = 0.5, so a 0.6 sag lowers
        // the rope's midpoint by 0.6 blocks.
        float sag = e.stuck() ? 0f : 0.6f;
        Vec3 prev = Vec3.ZERO;
        for (int i = 1; i <= seg; i++) {
            float t = i / (float) seg;
            // For example, at t = 0.25 the point is a quarter of the way along d and sits 0.45
            // blocks lower.
            Vec3 p = d.scale(t).subtract(0, sag * 4f * t * (1f - t), 0);
            // The segment's direction is passed as the normal for both of its vertices, because
            // the lines render type orients each line from its normal.
            Vec3 n = p.subtract(prev).normalize();
            // Every segment adds its own pair of vertices, because the lines buffer draws each
            // pair as a separate line.
            line.addVertex(last, (float) prev.x, (float) prev.y, (float) prev.z)
                    .setColor(40, 40, 36, 255).setNormal(last, (float) n.x, (float) n.y, (float) n.z);
            line.addVertex(last, (float) p.x, (float) p.y, (float) p.z)
                    .setColor(40, 40, 36, 255).setNormal(last, (float) n.x, (float) n.y, (float) n.z);
            prev = p;
        }
    }
}
