package com.lorrira.client.gun;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.registry.ModDataComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders every gun from GunModels.Model cuboid data, with procedural recoil,
 * reload, bolt, spin and muzzle-flash animation.
 */
public class GunRenderer extends BlockEntityWithoutLevelRenderer {

    /** First-person hand anchor and ADS depth offset, shared by every model. */
    private static final float HAND_X = 0.56f;
    private static final float HAND_Y = -0.52f;
    private static final float ADS_Z = 0.12f;

    public GunRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    private static final float HIP_YAW = -5f;

    /**
     * Smoothstep on t clamped to 0..1, so callers can pass ramps that run past either end and get
     * a flat 0 or 1 there. Example: ease(0.25) = 0.0625 * 2.5 = 0.15625.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack ps,
                             MultiBufferSource buffer, int light, int overlay) {
        // Models are looked up by the item's registry path; an item without a model draws nothing.
        GunModels.Model model = GunModels.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        if (model == null) return;

        Minecraft mc = Minecraft.getInstance();
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        long gt = mc.level != null ? mc.level.getGameTime() : 0;
        float now = gt + pt;
        // Ticks since the last shot, including the partial tick. The -1000 default keeps a
        // never-fired gun far outside every kick, flash and spin window.
        float since = now - stack.getOrDefault(ModDataComponents.LAST_SHOT.get(), -1000L);
        // A reload counts only when end > start, which also keeps the division below from being by
        // zero.
        long reloadStart = stack.getOrDefault(ModDataComponents.RELOAD_START.get(), 0L);
        long reloadEnd = stack.getOrDefault(ModDataComponents.RELOAD_END.get(), 0L);
        // Reload phase 0..1 while a reload is in progress, else -1
        float reload = reloadEnd > reloadStart && now >= reloadStart && now <= reloadEnd
                ? (now - reloadStart) / (float) (reloadEnd - reloadStart) : -1f;

        boolean firstPerson = context.firstPerson();
        boolean thirdPerson = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        boolean flat = !firstPerson && !thirdPerson;

        ps.pushPose();
        // Start from the centre of the item's unit cube.
        ps.translate(0.5f, 0.5f, 0.5f);

        float scale;
        if (firstPerson) {
            scale = model.scale;
            float aim = GunClientEvents.getAim(pt);
            if (model.sight != null) {
                // Sight alignment: while aiming, move the grip from the hand
                // anchor to screen centre, lifted so the sight sits `eyeUp`
                // world units above the grip axis.
                float eyeUp = (model.sight - model.gripY) * scale;
                // Each offset is scaled by aim (0..1), so at aim 0 the gun stays on the hand
                // anchor.
                ps.translate(-HAND_X * aim, (-HAND_Y - eyeUp) * aim, ADS_Z * aim);
            }
            // Hip yaw settles to zero when fully aimed.
            ps.mulPose(Axis.YP.rotationDegrees(90f + HIP_YAW * (1 - aim)));
        } else if (thirdPerson) {
            scale = model.tpScale;
            ps.mulPose(Axis.YP.rotationDegrees(90f));
        } else {
            scale = model.guiScale;
        }
        // The scale is applied before the grip and centre offsets, so those offsets are in model
        // units.
        ps.scale(scale, scale, scale);

        if (flat) {
            ps.translate(-model.centerX, -model.centerY, 0);
        } else {
            // Pivot on the grip, then recoil kick along the barrel + upward roll
            ps.translate(-model.gripX, -model.gripY, 0);
            // Kick is 1 at the shot and 0 after 3 ticks, then squared for a sharp fall-off.
            // Example: since = 1.5 gives 0.5, then 0.25.
            float kick = Math.max(0, 1f - since / 3f);
            kick *= kick;
            ps.translate(-kick * (model.pistol ? 1f : 1.8f), 0, 0);
            ps.mulPose(Axis.ZP.rotationDegrees(kick * (model.pistol ? 6f : 3.5f)));
            // Reload flourish: tilt the whole gun in and back out while reloading.
            if (reload >= 0) {
                // This rises over the first 15% of the reload, holds at 1 and falls over the last
                // 15%. Example: reload 0.5 gives 1 * (1 - 0) = 1.
                float twist = ease(reload / 0.15f) * (1f - ease((reload - 0.85f) / 0.15f));
                ps.mulPose(Axis.ZP.rotationDegrees(-8f * twist));
                ps.mulPose(Axis.XP.rotationDegrees(16f * twist));
            }
        }

        // All groups share one consumer. Groups used here: 0 body, 1 magazine, 2 bolt, 6 spinning
        // part, 4 and 5 hands, 3 flash.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(model.texture));
        drawGroup(model, ps, consumer, 0, light, overlay);

        // Magazine: drops and rocks out, is hidden, then returns during a reload.
        float magY = 0, magZ = 0; boolean magShown = true;
        // Timeline: the magazine drops and rocks from 0.12 to 0.30, is hidden until 0.48, and
        // returns by 0.68. Outside these windows it stays at rest.
        if (reload >= 0 && model.magDrop > 0 && !model.pump) {
            if (reload >= 0.12f && reload < 0.30f) { float t = ease((reload - 0.12f) / 0.18f); magY = -model.magDrop * t; magZ = model.magRock * t; }
            else if (reload >= 0.30f && reload < 0.48f) { magShown = false; magY = -model.magDrop; }
            else if (reload >= 0.48f && reload < 0.68f) { float t = ease((reload - 0.48f) / 0.20f); magY = -model.magDrop * (1f - t); magZ = model.magRock * 0.6f * (1f - t); }
        } else if (reload >= 0 && model.pump && model.magDrop > 0) {
            // Pump guns lower the magazine group and raise it back up.
            float t = reload < 0.40f ? ease(reload / 0.4f) : 1f - ease((reload - 0.5f) / 0.3f);
            // t reaches 1 by 0.4. Between 0.4 and 0.5 the inner ease clamps to 0, so t holds at 1,
            // then it falls back to 0 by 0.8.
            magY = -model.magDrop * Mth.clamp(t, 0, 1);
        }
        if (magShown) {
            ps.pushPose();
            // The rock rotates about x = magPivot rather than the origin.
            ps.translate(model.magPivot, magY, 0);
            ps.mulPose(Axis.ZP.rotationDegrees(magZ));
            ps.translate(-model.magPivot, 0, 0);
            drawGroup(model, ps, consumer, 1, light, overlay);
            ps.popPose();
        }
        // Pump-actions slide back and forth; automatics run short and return.
        float boltDx;
        if (model.pump) {
            float t = since / 10f;
            // The pump slide is a half sine over 10 ticks, peaking at boltKick 5 ticks after the
            // shot.
            boltDx = t >= 0 && t < 1f ? (float) Math.sin(t * Math.PI) * model.boltKick : 0f;
        } else {
            boltDx = Math.max(0, 1f - since / 1.5f) * model.boltKick;
        }
        // Automatics rack their bolt near the end of a reload.
        if (reload >= 0.76f && reload < 0.96f && !model.pump) {
            float t = reload < 0.86f ? ease((reload - 0.76f) / 0.1f) : 1f - ease((reload - 0.86f) / 0.1f);
            // The larger of the recoil travel and the reload rack travel wins, so the two never
            // add.
            boltDx = Math.max(boltDx, model.boltKick * 1.4f * t);
        }
        ps.pushPose();
        ps.translate(-boltDx, 0, 0);
        drawGroup(model, ps, consumer, 2, light, overlay);
        ps.popPose();

        // Spin speed falls linearly from 40° a tick to 0 over the 12 ticks after a shot. Each shot
        // starts from its game time's place in the 9-tick turn, so sustained fire spins on.
        float s = Mth.clamp(since, 0f, 12f);
        float spin = 40f * (Math.floorMod(stack.getOrDefault(ModDataComponents.LAST_SHOT.get(), -1000L), 9L) + s - s * s / 24f);
        ps.pushPose();
        // Rotate about the horizontal axis at height spinAxis; % 360 keeps the angle within one
        // turn.
        ps.translate(0, model.spinAxis, 0); ps.mulPose(Axis.XP.rotationDegrees(spin % 360f)); ps.translate(0, -model.spinAxis, 0);
        drawGroup(model, ps, consumer, 6, light, overlay);
        ps.popPose();

        // First-person right hand
        if (firstPerson) drawGroup(model, ps, consumer, 4, light, overlay);

        // First-person left hand follows the magazine down and back during a reload.
        if (firstPerson) {
            float tx = 0, ty = 0, tz = 0;
            if (reload >= 0 && !model.pump) {
                // The left hand moves in from 0.08 to 0.14 and back out from 0.66 to 0.76. In
                // between it tracks magY, 6 units lower.
                float env = ease((reload - 0.08f) / 0.06f) * (1f - ease((reload - 0.66f) / 0.1f));
                ty = env * (magY - 6f);
                tz = env * -1.5f;
            }
            ps.pushPose(); ps.translate(tx, ty, tz);
            drawGroup(model, ps, consumer, 5, light, overlay);
            ps.popPose();
        }

        // Muzzle flash at full brightness, rolled around the muzzle
        if (!flat && since >= 0 && since < 1.8f) {
            ps.pushPose();
            // The roll uses whole ticks only, so the flash angle steps once per tick.
            ps.translate(model.muzzleX, model.muzzleY, 0); ps.mulPose(Axis.XP.rotationDegrees(gt * 83L % 360L)); ps.translate(-model.muzzleX, -model.muzzleY, 0);
            // Packed full block light and sky light, so the flash ignores world lighting.
            drawGroup(model, ps, consumer, 3, 0xF000F0, overlay);
            ps.popPose();
        }

        // Matches the push at the start of the method, so the caller's pose is restored.
        ps.popPose();
    }

    private static void drawGroup(GunModels.Model model, PoseStack ps, VertexConsumer consumer,
                                  int group, int light, int overlay) {
        PoseStack.Pose pose = ps.last();
        for (float[] b : model.boxes) {
            // b[0] holds the group id; every call scans all boxes.
            if ((int) b[0] == group) drawBox(pose, consumer, b, light, overlay);
        }
    }

    /** Cuboid from its two opposite corners, drawn as 6 UV quads. */
    private static void drawBox(PoseStack.Pose pose, VertexConsumer vc, float[] b, int light, int overlay) {
        // Box layout: group, corner (x1,y1,z1), corner (x2,y2,z2), then four UVs (u0,v0,u1,v1) per
        // face from index 7: +x, -x, +z, -z, +y, -y. That makes 31 floats in all.
        float x1 = b[1], y1 = b[2], z1 = b[3], x2 = b[4], y2 = b[5], z2 = b[6];
        face(pose, vc, light, overlay, 1, 0, 0, b, 7,  new float[]{x2,y2,z2}, new float[]{x2,y2,z1}, new float[]{x2,y1,z1}, new float[]{x2,y1,z2});
        face(pose, vc, light, overlay, -1, 0, 0, b, 11, new float[]{x1,y2,z1}, new float[]{x1,y2,z2}, new float[]{x1,y1,z2}, new float[]{x1,y1,z1});
        face(pose, vc, light, overlay, 0, 0, 1, b, 15, new float[]{x1,y2,z2}, new float[]{x2,y2,z2}, new float[]{x2,y1,z2}, new float[]{x1,y1,z2});
        face(pose, vc, light, overlay, 0, 0, -1, b, 19, new float[]{x2,y2,z1}, new float[]{x1,y2,z1}, new float[]{x1,y1,z1}, new float[]{x2,y1,z1});
        face(pose, vc, light, overlay, 0, 1, 0, b, 23, new float[]{x2,y2,z1}, new float[]{x2,y2,z2}, new float[]{x1,y2,z2}, new float[]{x1,y2,z1});
        face(pose, vc, light, overlay, 0, -1, 0, b, 27, new float[]{x2,y1,z2}, new float[]{x2,y1,z1}, new float[]{x1,y1,z1}, new float[]{x1,y1,z2});
    }

    private static void face(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay,
                             float nx, float ny, float nz, float[] b, int uvIndex, float[] tl, float[] tr, float[] br, float[] bl) {
        float u0 = b[uvIndex], v0 = b[uvIndex + 1], u1 = b[uvIndex + 2], v1 = b[uvIndex + 3];
        // Vertices are emitted tl, bl, br, tr, with u0/v0 at the top-left.
        vertex(pose, vc, tl, u0, v0, nx, ny, nz, light, overlay);
        vertex(pose, vc, bl, u0, v1, nx, ny, nz, light, overlay);
        vertex(pose, vc, br, u1, v1, nx, ny, nz, light, overlay);
        vertex(pose, vc, tr, u1, v0, nx, ny, nz, light, overlay);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, float[] p,
                               float u, float v, float nx, float ny, float nz, int light, int overlay) {
        vc.addVertex(pose, p[0], p[1], p[2]).setColor(255, 255, 255, 255).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
