/*
 * Draws a blocky humanoid figure over the player, textured and tinted like a block found in the
 * world, or as two pulsing translucent shells in the sky colour when no suitable block is found.
 * render gets a position from sampleBlock, reads that block's first north-face quad for a sprite
 * and tint, and passes both to drawFigure; renderSky passes a white sprite coloured from the sky
 * instead. drawFigure sets up the pose and emits six cuboids through limb and box, which split
 * each cuboid into quads and vertices. CAMO_ALPHA is shared state: callers set it before
 * drawFigure, vertex reads it for every vertex, and both paths leave it at 255.
 */
package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Dresses the player as a nearby block, or as the sky when there is none.
 */
public final class CamoRenderer {

    private static final RandomSource RANDOM = RandomSource.create();

    public static void render(Player player, float partialTick, PoseStack pose, MultiBufferSource buffer,
                              int light) {
        Minecraft mc = Minecraft.getInstance();
        // sampleBlock probes along the line from the camera through the player's middle, so the
        // copied block is the one seen behind the player.
        BlockPos sample = sampleBlock(player, mc.gameRenderer.getMainCamera(), partialTick);
        if (sample == null) {
            // No block to copy: wear the sky.
            renderSky(player, partialTick, pose, buffer);
            return;
        }
        BlockState state = player.level().getBlockState(sample);

        // -1 marks "no tint" and becomes plain white (255, 255, 255), leaving the sprite's own
        // colours unchanged.
        int tint = -1;
        BakedModel model = mc.getBlockRenderer().getBlockModelShaper().getBlockModel(state);
        // Reseeding before getQuads makes models with random variants return the same quads each
        // frame, so the copied texture stays put.
        RANDOM.setSeed(42L);
        // Only north-face quads are read, and the first one supplies the texture for every face of
        // the figure.
        List<BakedQuad> quads = model.getQuads(state, Direction.NORTH, RANDOM);
        TextureAtlasSprite sprite;
        if (!quads.isEmpty()) {
            BakedQuad quad = quads.get(0);
            sprite = quad.getSprite();
            if (quad.isTinted()) {
                // The block colour handlers give a packed 0xRRGGBB for this position and tint
                // index.
                tint = mc.getBlockColors().getColor(state, player.level(), sample, quad.getTintIndex());
            }
        } else {
            // With no north-face quads, the particle sprite is used and the figure stays untinted.
            sprite = mc.getBlockRenderer().getBlockModelShaper().getParticleIcon(state);
        }

        // Unpacks the tint, for example 0x7FB238 gives r=127, g=178, b=56.
        int r = (tint == -1 ? 255 : (tint >> 16) & 0xFF);
        int g = (tint == -1 ? 255 : (tint >> 8) & 0xFF);
        int b = (tint == -1 ? 255 : tint & 0xFF);

        // Sprite UVs are block-atlas coordinates; no-cull keeps every face visible whatever its
        // winding.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        // Set explicitly so the solid copy is always fully opaque.
        CAMO_ALPHA = 255;
        drawFigure(player, partialTick, pose, vc, sprite, r, g, b, light, 1.0F);
    }

    private static void renderSky(Player player, float partialTick, PoseStack pose, MultiBufferSource buffer) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 sky = mc.level.getSkyColor(player.position(), partialTick);
        var atlas = mc.getModelManager().getAtlas(InventoryMenu.BLOCK_ATLAS);
        // A white sprite lets the vertex colour alone decide what is seen.
        TextureAtlasSprite white = atlas.getSprite(
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("block/white_concrete"));
        float t = player.tickCount + partialTick;
        // Each sky channel is scaled to 0-255, brightened by 8% and clamped, for example 0.5 gives
        // 137 and 0.95 gives 261, clamped to 255.
        int r = net.minecraft.util.Mth.clamp((int) (sky.x * 255.0 * 1.08), 0, 255);
        int g = net.minecraft.util.Mth.clamp((int) (sky.y * 255.0 * 1.08), 0, 255);
        int b = net.minecraft.util.Mth.clamp((int) (sky.z * 255.0 * 1.08), 0, 255);
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(InventoryMenu.BLOCK_ATLAS));
        // Full-bright, so the sky colour looks the same in darkness.
        int light = net.minecraft.client.renderer.LightTexture.FULL_BRIGHT;
        // Two translucent shells, the outer one inflated, lighter and pulsing.
        CAMO_ALPHA = (int) (255 * (0.14F + 0.07F * net.minecraft.util.Mth.sin(t * 0.35F)));
        // The inner shell is drawn at normal size, with alpha swinging between 0.07 and 0.21 of
        // 255, which is 17 to 53 after truncation.
        drawFigure(player, partialTick, pose, vc, white, r, g, b, light, 1.0F);
        // The outer shell's scale oscillates between 1.015 and 1.085.
        float ripple = 1.05F + 0.035F * net.minecraft.util.Mth.sin(t * 0.9F);
        CAMO_ALPHA = (int) (255 * (0.07F + 0.05F * net.minecraft.util.Mth.sin(t * 1.3F + 1.0F)));
        // Averaging each channel with 255 moves the outer shell halfway to white, for example
        // r=100 becomes 177.
        drawFigure(player, partialTick, pose, vc, white,
                (r + 255) / 2, (g + 255) / 2, (b + 255) / 2, light, ripple);
        // Restored so later drawing starts opaque.
        CAMO_ALPHA = 255;
    }

    /** Alpha for the next drawn figure (the sky camo sets this below 255). */
    private static int CAMO_ALPHA = 255;

    /** Draws every camo cuboid; {@code inflate} scales the figure about its middle. */
    private static void drawFigure(Player player, float partialTick, PoseStack pose, VertexConsumer vc,
                                   TextureAtlasSprite sprite, int r, int g, int b, int light,
                                   float inflate) {
        float bodyYaw = net.minecraft.util.Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        // Head yaw is taken relative to the body because the head is drawn inside the body-rotated
        // pose.
        float headYaw = net.minecraft.util.Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot)
                - bodyYaw;
        float pitch = net.minecraft.util.Mth.lerp(partialTick, player.xRotO, player.getXRot());
        float walkPos = player.walkAnimation.position(partialTick);
        float walkSpeed = Math.min(1.0F, player.walkAnimation.speed(partialTick));
        // Leg swing in radians peaks at 1.2 at full speed, since speed is capped at 1; the arms
        // use 0.8 of it, and paired limbs take opposite signs.
        float swing = net.minecraft.util.Mth.cos(walkPos * 0.6662F) * 1.2F * walkSpeed;
        boolean crouch = player.isCrouching();

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // From here on, units are sixteenths of a block, and the figure spans y 0 to 32.
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        // Inflation pivots about y=16, the figure's vertical middle: a point maps to 16 +
        // inflate*(y-16), so a shell grows evenly up and down instead of lifting off the feet.
        if (inflate != 1.0F) {
            pose.translate(0.0F, 16.0F, 0.0F);
            pose.scale(inflate, inflate, inflate);
            pose.translate(0.0F, -16.0F, 0.0F);
        }
        if (crouch) {
            pose.translate(0.0F, -3.0F, 0.0F);
        }

        // Right leg / left leg (pivot hip), body, right arm / left arm (pivot shoulder), head.
        limb(pose, vc, sprite, r, g, b, light, -2.0F, 12.0F, 0.0F, swing, -2.0F, -12.0F, -2.0F, 4, 12, 4);
        // Each limb pivots at its top, and the y offset of -12 hangs the 4x12x4 cuboid below the
        // hip or shoulder so that X rotation swings it.
        limb(pose, vc, sprite, r, g, b, light, 2.0F, 12.0F, 0.0F, -swing, -2.0F, -12.0F, -2.0F, 4, 12, 4);
        // The torso spans x -4..4, y 12..24 and z -2..2, sitting on the hips.
        box(pose, vc, sprite, r, g, b, light, -4.0F, 12.0F, -2.0F, 8, 12, 4);
        // With shoulders at x ±6 and y 22, the arms occupy x -8..-4 and 4..8 and y 10..22, beside
        // the torso.
        limb(pose, vc, sprite, r, g, b, light, -6.0F, 22.0F, 0.0F, -swing * 0.8F, -2.0F, -12.0F, -2.0F, 4, 12, 4);
        limb(pose, vc, sprite, r, g, b, light, 6.0F, 22.0F, 0.0F, swing * 0.8F, -2.0F, -12.0F, -2.0F, 4, 12, 4);
        // The head's yaw and pitch stay inside their own push, and its 8-pixel cube sits on the
        // neck at y=24.
        pose.pushPose();
        pose.translate(0.0F, 24.0F, 0.0F);
        pose.mulPose(Axis.YP.rotationDegrees(-headYaw));
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
        box(pose, vc, sprite, r, g, b, light, -4.0F, 0.0F, -4.0F, 8, 8, 8);
        pose.popPose();
        pose.popPose();
    }

    /** The block camouflage wants: the surface you're looking at, or what you stand on. */
    private static BlockPos sampleBlock(Player player, Camera camera, float partialTick) {
        Vec3 centre = player.getPosition(partialTick).add(0.0, player.getBbHeight() * 0.5, 0.0);
        Vec3 dir = centre.subtract(camera.getPosition());
        // When the camera is almost exactly at the centre, the direction has no usable length and
        // the look-through search is skipped.
        if (dir.lengthSqr() > 1.0E-4) {
            dir = dir.normalize();
            // First block model-rendered solid far enough out to be outside the player.
            for (double d = 0.6; d < 8.0; d += 0.5) {
                BlockPos p = BlockPos.containing(centre.add(dir.scale(d)));
                BlockState s = player.level().getBlockState(p);
                // A block must render as a baked model and hold no fluid, so air, fluids,
                // waterlogged blocks and blocks drawn another way are passed over.
                if (!s.isAir() && s.getRenderShape() == RenderShape.MODEL
                        && s.getFluidState().isEmpty()) {
                    return p;
                }
            }
        }
        // As a fallback, checks the three blocks below the player's feet, nearest first.
        for (int k = 1; k <= 3; k++) {
            BlockPos p = player.blockPosition().below(k);
            BlockState s = player.level().getBlockState(p);
            if (!s.isAir() && s.getRenderShape() == RenderShape.MODEL
                    && s.getFluidState().isEmpty()) {
                return p;
            }
        }
        // Null sends render to the sky camouflage.
        return null;
    }

    private static void limb(PoseStack pose, VertexConsumer vc, TextureAtlasSprite sprite, int r, int g, int b,
                             int light, float px, float py, float pz, float angle, float x, float y, float z,
                             int w, int h, int d) {
        pose.pushPose();
        pose.translate(px, py, pz);
        // Rotates about the X axis through the pivot, with the angle in radians.
        pose.mulPose(Axis.XP.rotation(angle));
        box(pose, vc, sprite, r, g, b, light, x, y, z, w, h, d);
        pose.popPose();
    }

    private static void box(PoseStack pose, VertexConsumer vc, TextureAtlasSprite sprite, int r, int g, int b,
                            int light, float x, float y, float z, int w, int h, int d) {
        float x1 = x + w, y1 = y + h, z1 = z + d;
        PoseStack.Pose p = pose.last();
        // Six faces, each wound to face outwards.
        quad(vc, p, sprite, r, g, b, light, 0, 0, -1,   x, y, z,  x1, y, z,  x1, y1, z,  x, y1, z);
        // Each face passes its outward normal and then four corners, which quad maps to the
        // sprite's bottom-left, bottom-right, top-right and top-left.
        quad(vc, p, sprite, r, g, b, light, 0, 0, 1,    x1, y, z1, x, y, z1, x, y1, z1, x1, y1, z1);
        quad(vc, p, sprite, r, g, b, light, -1, 0, 0,   x, y, z1,  x, y, z,  x, y1, z,  x, y1, z1);
        quad(vc, p, sprite, r, g, b, light, 1, 0, 0,    x1, y, z,  x1, y, z1, x1, y1, z1, x1, y1, z);
        quad(vc, p, sprite, r, g, b, light, 0, 1, 0,    x, y1, z,  x1, y1, z, x1, y1, z1, x, y1, z1);
        quad(vc, p, sprite, r, g, b, light, 0, -1, 0,   x, y, z1,  x1, y, z1, x1, y, z,  x, y, z);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose p, TextureAtlasSprite sprite, int r, int g, int b,
                             int light, float nx, float ny, float nz, float ax, float ay, float az,
                             float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy,
                             float dz) {
        // Every face takes the whole sprite, stretched to the face, so a 4x12 side shows the full
        // texture squeezed.
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        vertex(vc, p, ax, ay, az, u0, v1, r, g, b, light, nx, ny, nz);
        vertex(vc, p, bx, by, bz, u1, v1, r, g, b, light, nx, ny, nz);
        vertex(vc, p, cx, cy, cz, u1, v0, r, g, b, light, nx, ny, nz);
        vertex(vc, p, dx, dy, dz, u0, v0, r, g, b, light, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v,
                               int r, int g, int b, int light, float nx, float ny, float nz) {
        // The normal is transformed by the pose, so shading follows the figure's rotation.
        vc.addVertex(p, x, y, z)
                .setColor(r, g, b, CAMO_ALPHA)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, nx, ny, nz);
    }

    private CamoRenderer() {
    }
}
