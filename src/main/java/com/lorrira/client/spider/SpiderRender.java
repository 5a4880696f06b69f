package com.lorrira.client.spider;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.spider.SpiderVisuals;
import com.lorrira.venom.VenomServer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client rendering for the spider powers:
 *
 *  – The player model is tilted onto the surface it clings to, or swung toward the web anchor.
 *  – While a web is being fired, the line flies, wobbles and sags from the player's hand to the anchor.
 *    Landed webs get a splat quad placed against the nearest block face.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SpiderRender {

    private static final ResourceLocation WEB_LINE  = ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/web_line.png");
    private static final ResourceLocation WEB_SPLAT = ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/web_splat.png");

    /**
     * Ids of players whose pose was pushed in {@link #onPlayerPre} and not yet popped. The pop happens in
     * {@code post}, or in {@link #onPlayerCancelled} if the event was cancelled after the push.
     */
    private static final Set<Integer> PUSHED = new HashSet<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerPre(RenderPlayerEvent.Pre event) {
        if (event.isCanceled()) return; // another mod took over the render — we are not pushing anything
        if (applyPose(event.getEntity(), event.getPoseStack(), event.getPartialTick())) {
            // The id is recorded only when a pose was pushed, so post or the cancel handler pops
            // exactly once per push.
            PUSHED.add(event.getEntity().getId());
        }
    }

    /**
     * Tilts the player model onto the surface it clings to, or swings it toward the web anchor.
     * Returns true if a pose was pushed onto the stack.
     */
    public static boolean applyPose(Player player, PoseStack ps, float partial) {
        SpiderVisuals.Visual v = SpiderVisuals.get(player.getId());
        if (v == null) return false;

        float yaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);

        // A blend of 0.01 or less skips the surface tilt and falls through to the web swing.
        if (v.blend > 0.01f) {
            Vec3 n = v.sn;
            Vec3 u = v.su;
            Vec3 x = u.cross(n); // the x-axis of the surface frame
            // The three vectors are the matrix columns: model X goes to x, model up to su and
            // model Z to sn. setFromNormalized needs sn and su to be unit length and
            // perpendicular.
            Matrix3f m = new Matrix3f(
                    new Vector3f((float) x.x, (float) x.y, (float) x.z),
                    new Vector3f((float) u.x, (float) u.y, (float) u.z),
                    new Vector3f((float) n.x, (float) n.y, (float) n.z));
            // Yaw is turned first in model space, then the whole model is carried into the surface
            // frame, so the turn happens around the axis that ends up along su.
            Quaternionf full = new Quaternionf().setFromNormalized(m)
                    .mul(Axis.YP.rotationDegrees(yaw - 180f));

            float blend = Mth.clamp(v.blend, 0f, 1f);
            // Slerp from the identity rotation: blend 0 leaves the model upright, blend 1 applies
            // the full surface rotation.
            Quaternionf q = new Quaternionf().slerp(full, blend);

            // rotate around the middle of the body, not the feet
            double half = player.getBbHeight() * 0.5;
            ps.pushPose();
            ps.translate(0, half, 0);
            // Sinks the body up to 0.10 blocks into the surface, scaled by blend.
            ps.translate(-n.x * 0.10 * blend, -n.y * 0.10 * blend, -n.z * 0.10 * blend);
            ps.mulPose(q);
            // At blend 0 this cancels the earlier raise by half, and at blend 1 it lowers by 0.95
            // instead. Example: height 1.8 and blend 0.5 give -0.475 - 0.45 = -0.925.
            ps.translate(0, -0.95 * blend - half * (1f - blend), 0);
            return true;
        }
        if (v.web) {
            // a gentle swing toward the anchor, around a horizontal axis perpendicular to the line
            Vec3 toAnchor = v.anchor.subtract(player.getPosition(partial));
            Vec3 h = new Vec3(toAnchor.x, 0, toAnchor.z);
            // Needs more than 0.1 blocks of horizontal offset; with the anchor straight above or
            // below there is no swing direction.
            if (h.lengthSqr() > 0.01) {
                h = h.normalize();
                ps.pushPose();
                ps.translate(0, 0.9, 0);
                // The axis (h.z, 0, -h.x) is horizontal and perpendicular to h. The tilt is 0.20
                // rad (about 11.5°) around a pivot 0.9 blocks up.
                ps.mulPose(new Quaternionf().rotationAxis(0.20f, (float) h.z, 0f, (float) -h.x));
                ps.translate(0, -0.9, 0);
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlayerPost(RenderPlayerEvent.Post event) {
        // remove() is true only for a recorded push, so popPose never runs without a matching
        // pushPose.
        if (PUSHED.remove(event.getEntity().getId())) event.getPoseStack().popPose();
    }

    /**
     * The event was cancelled after our push, so {@code post} will not fire — pop the pose here and
     * drop the entry from {@link #PUSHED}.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPlayerCancelled(RenderPlayerEvent.Pre event) {
        // Pops only when the event ended up cancelled and our push is still recorded.
        if (event.isCanceled() && PUSHED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || SpiderVisuals.all().isEmpty()) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float time = SpiderVisuals.clock + partial;

        ps.pushPose();
        // Moves the origin to the camera, so world coordinates can be passed straight to
        // addVertex.
        ps.translate(-cam.x, -cam.y, -cam.z);
        PoseStack.Pose pose = ps.last();

        // 1) web lines
        VertexConsumer line = buffers.getBuffer(RenderType.entityCutoutNoCull(WEB_LINE));
        for (Map.Entry<Integer, SpiderVisuals.Visual> entry : SpiderVisuals.all().entrySet()) {
            SpiderVisuals.Visual v = entry.getValue();
            if (!v.web) continue;
            Entity entity = mc.level.getEntity(entry.getKey());
            if (entity == null) continue;

            // The web takes 3 clock units after webStart to reach the anchor. The splat check uses
            // the same 3, so the splat appears when the line is fully out.
            float progress = Mth.clamp((time - v.webStart) / 3f, 0f, 1f);
            // Venom's webs are drawn dark
            webTint = entity instanceof Player wp && VenomServer.isVenom(wp)
                    ? 0x161618 : 0xFFFFFF;
            drawWeb(mc.level, pose, line, handPosition(mc, camera, entity, partial), v.anchor, progress, time, cam);
            // webTint is read by vertex(), so it goes back to white before the next web and before
            // the splats.
            webTint = 0xFFFFFF;
        }
        // Flushes the line batch before switching to the splat texture.
        buffers.endBatch(RenderType.entityCutoutNoCull(WEB_LINE));

        // 2) the splats of those that have landed
        VertexConsumer splat = buffers.getBuffer(RenderType.entityCutoutNoCull(WEB_SPLAT));
        for (SpiderVisuals.Visual v : SpiderVisuals.all().values()) {
            if (!v.web || SpiderVisuals.clock + partial - v.webStart < 3f) continue;
            drawSplat(mc.level, pose, splat, v.anchor);
        }
        buffers.endBatch(RenderType.entityCutoutNoCull(WEB_SPLAT));

        ps.popPose();
    }

    /**
     * Where the web starts: in first person — just below and to the right of the crosshair, otherwise —
     * from the shoulder, moved a little toward the anchor.
     */
    private static Vec3 handPosition(Minecraft mc, Camera camera, Entity entity, float partial) {
        if (entity == mc.player && mc.options.getCameraType().isFirstPerson()) {
            var look = camera.getLookVector();
            var left = camera.getLeftVector();
            var up = camera.getUpVector();
            Vec3 eye = camera.getPosition();
            // eye + forward·0.55 shifted right and down — a point just under the crosshair
            return eye.add(look.x * 0.55 - left.x * 0.32 - up.x * 0.28,
                    look.y * 0.55 - left.y * 0.32 - up.y * 0.28,
                    look.z * 0.55 - left.z * 0.32 - up.z * 0.28);
        }

        // The shoulder is offset to the side along the body yaw, then the start is moved 0.7 blocks
        // along the line toward the anchor.
        SpiderVisuals.Visual v = SpiderVisuals.get(entity.getId());
        float yaw = (entity instanceof Player pl
                ? Mth.rotLerp(partial, pl.yBodyRotO, pl.yBodyRot)
                : entity.getYRot()) * Mth.DEG_TO_RAD;
        // Right-hand side for the body yaw. Example: yaw 0 faces +Z, which gives (-1, 0, 0).
        Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
        Vec3 shoulder = entity.getPosition(partial).add(0, 1.38, 0).add(right.scale(0.33));
        if (v == null) return shoulder;

        Vec3 dir = v.anchor.subtract(shoulder);
        // Only normalizes when the shoulder is more than 0.01 blocks from the anchor.
        return dir.lengthSqr() > 1.0e-4 ? shoulder.add(dir.normalize().scale(0.7)) : shoulder;
    }

    /** A flying "string" made of segments: loose at the start, straightened as it reaches the anchor. */
    private static void drawWeb(Level level, PoseStack.Pose pose, VertexConsumer vc,
                                Vec3 hand, Vec3 anchor, float progress, float time, Vec3 cam) {
        Vec3 tip = hand.lerp(anchor, progress);
        Vec3 axis = tip.subtract(hand);
        double length = axis.length();
        // Right after the shot progress is 0, the tip sits on the hand and nothing is drawn.
        if (length < 0.05) return;

        // One segment per 2/3 block, clamped to 6..48. Example: length 10 gives 15, length 2 gives
        // 6, length 40 gives 48.
        int segments = Math.max(6, Math.min(48, (int) (length * 1.5)));
        float loose = 1f - progress; // 1 right after the shot, 0 — taut
        Vec3 previous = null;
        Vec3 prevSide = null;
        double prevV = 0;

        for (int i = 0; i <= segments; i++) {
            double s = (double) i / segments;
            // Peaks at mid-line at loose·0.08·length. Example: length 10 just after firing sags
            // 0.8 blocks.
            double sag = loose * 0.08 * length * Math.sin(Math.PI * s);               // a sag that drops away
            // sin(πs) pins both ends, so only the middle ripples. The time term makes the ripple
            // travel.
            double wobble = loose * 0.25 * Math.sin(s * Math.PI * 4.0 + time * 1.6) * Math.sin(Math.PI * s);
            Vec3 point = hand.add(axis.scale(s)).add(0, -sag + wobble * 0.5, 0);

            // the width is turned to face the camera — a camera-facing strip along the line
            Vec3 along = previous == null ? axis.normalize() : point.subtract(previous).normalize();
            Vec3 toCam = cam.subtract(point);
            Vec3 side = along.cross(toCam);
            // Falls back to up when the segment points straight at the camera and the cross
            // product vanishes.
            side = side.lengthSqr() > 1.0e-6 ? side.normalize() : new Vec3(0, 1, 0);
            // Half-width is 0.045 at the hand and 0.025 at the tip.
            double width = 0.045 - 0.020 * s; // narrower toward the tip
            side = side.scale(width);

            // Two texture repeats per block of length.
            double vTex = s * length * 2.0; // the texture repeats along the length
            if (previous != null) {
                int light = LevelRenderer.getLightColor(level, BlockPos.containing(point));
                quad(pose, vc,
                        previous.subtract(prevSide), previous.add(prevSide),
                        point.add(side), point.subtract(side),
                        (float) prevV, (float) vTex, light);
            }
            // Keeping the previous edge makes neighbouring quads share vertices, so the strip has
            // no gaps.
            previous = point;
            prevSide = side;
            prevV = vTex;
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, float v0, float v1, int light) {
        vertex(pose, vc, a, 0, v0, light);
        vertex(pose, vc, b, 1, v0, light);
        vertex(pose, vc, c, 1, v1, light);
        vertex(pose, vc, d, 0, v1, light);
    }

    /** Vertex color for the web currently being drawn. */
    private static int webTint = 0xFFFFFF;

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v, int light) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(webTint >> 16 & 0xFF, webTint >> 8 & 0xFF, webTint & 0xFF, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0, 1, 0);
    }

    /**
     * The anchor's quad, laid flat against the block face the anchor sits on (by the block grid, not
     * the player's view).
     */
    private static void drawSplat(Level level, PoseStack.Pose pose, VertexConsumer vc, Vec3 anchor) {
        // mount the splat on the normal of the nearest block face
        Vec3 n = new Vec3(0, 1, 0);
        // Any face distance is at most 0.5, so any qualifying face beats 9. If no face qualifies,
        // the splat lies flat facing up.
        double best = 9;
        for (Vec3 dir : new Vec3[]{new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 1, 0),
                new Vec3(0, -1, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)}) {
            BlockPos inside = BlockPos.containing(anchor.subtract(dir.scale(0.05)));
            BlockPos outside = BlockPos.containing(anchor.add(dir.scale(0.05)));
            // A face counts only if the point just behind it is a block and the point just in
            // front is air.
            if (!level.getBlockState(inside).isAir() && level.getBlockState(outside).isAir()) {
                double coord = Math.abs(dir.x) > 0 ? anchor.x : Math.abs(dir.y) > 0 ? anchor.y : anchor.z;
                // Distance to the nearest grid plane on that axis. The face whose plane the anchor
                // sits closest to wins.
                double d = Math.abs(coord - Math.round(coord));
                if (d < best) { best = d; n = dir; }
            }
        }

        // The tangent is chosen so it is never parallel to n.
        Vec3 t1 = Math.abs(n.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 t2 = n.cross(t1);
        // Lifted 0.01 off the face so it does not share depth with the block.
        Vec3 c = anchor.add(n.scale(0.01));
        double r = 0.45;
        // Light is sampled in the cell in front of the face rather than inside the block.
        int light = LevelRenderer.getLightColor(level, BlockPos.containing(anchor.add(n.scale(0.3))));
        Vec3 a = c.subtract(t1.scale(r)).subtract(t2.scale(r));
        Vec3 b = c.add(t1.scale(r)).subtract(t2.scale(r));
        Vec3 cc = c.add(t1.scale(r)).add(t2.scale(r));
        Vec3 d = c.subtract(t1.scale(r)).add(t2.scale(r));
        quad(pose, vc, a, b, cc, d, 0, 1, light);
    }

    private SpiderRender() {
    }
}
