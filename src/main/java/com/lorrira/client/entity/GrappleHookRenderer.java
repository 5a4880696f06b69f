/*
 * Draws a thrown grapple as a small camera-facing tripwire-hook item and, when the owner is a
 * living entity, a dark line from the hook back to a point beside the owner's body. Both parts are
 * rebuilt each frame from interpolated positions, and nothing is kept between frames.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.suit.GrappleHookEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * The thrown grapple: a tripwire-hook model at the tip plus a line back to the owner's wrist,
 * sagging in an arc while the hook is in state 0 and straight otherwise.
 */
public class GrappleHookRenderer extends EntityRenderer<GrappleHookEntity> {

    private static final ItemStack HOOK = new ItemStack(Items.TRIPWIRE_HOOK);

    public GrappleHookRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(GrappleHookEntity hook, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        pose.scale(0.6f, 0.6f, 0.6f);
        // Rotating to the camera's orientation makes the item face the viewer; the push and pop
        // keep this scale and rotation off the line drawn below.
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        Minecraft.getInstance().getItemRenderer().renderStatic(
                HOOK, ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY,
                pose, buffers, hook.level(), hook.getId());
        pose.popPose();

        Entity owner = hook.getOwner();
        if (owner instanceof LivingEntity living) {
            double bodyYaw = Math.toRadians(Mth.lerp(partialTick, living.yBodyRotO, living.yBodyRot));
            Vec3 base = living.getPosition(partialTick);
            // The wrist sits 0.38 blocks out along the axis given by the body yaw, at 55% of the
            // owner's height. At body yaw 0 that is (-0.38, 0.55 × height, 0) from the owner's
            // feet.
            Vec3 wrist = base.add(-Math.cos(bodyYaw) * 0.38, living.getBbHeight() * 0.55, -Math.sin(bodyYaw) * 0.38);
            Vec3 here = hook.getPosition(partialTick);
            // The line is built in the pose's frame, whose origin is the hook's render position,
            // so each vertex is the offset d × t from the hook.
            Vec3 d = wrist.subtract(here);
            VertexConsumer vc = buffers.getBuffer(RenderType.lineStrip());
            var last = pose.last();
            int segments = 16;
            boolean slack = hook.state() == 0;
            for (int i = 0; i <= segments; i++) {
                float t = (float) i / segments;
                // With 16 segments there are 17 vertices. A slack line dips by sin(t·π) × 0.25,
                // which is 0 at both ends and 0.25 blocks below straight at t = 0.5.
                float sag = slack ? (float) (Math.sin(t * Math.PI) * -0.25) : 0f;
                float x = (float) (d.x * t), y = (float) (d.y * t) + sag, z = (float) (d.z * t);
                vc.addVertex(last, x, y, z).setColor(0xFF3A3A3A).setNormal(last, (float) d.x, (float) d.y, (float) d.z);
            }
        }
        super.render(hook, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GrappleHookEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
