/*
 * Client-side animation and geometry for tendril-power effects, keyed by entity id. Incoming
 * payloads go through on(), which records game-time start stamps in a per-entity State in STATES.
 * pose() reads those stamps to bend a humanoid model, and onRenderLevel draws whip ribbons, spike
 * bursts and ground eruptions from them. onRenderLiving and onRenderGui add a red body sheen and a
 * screen vignette while rage lasts. Every effect computes its progress from age(), the game time
 * since its stamp plus partial tick, and onRenderLevel is where STATES entries for vanished or
 * idle entities are removed.
 */
package com.lorrira.client.venom;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.client.VenomSickRender;
import com.lorrira.network.VenomFxPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Visual FX for Venom's tendril powers: the whip lash, pounce and landing
 * poses, ground eruption, web-spike burst and the rage. All driven by
 * VenomFxPayload.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VenomPowersFx {

    private VenomPowersFx() {}

    /**
     * Texture for all tendril and spike geometry drawn by onRenderLevel through
     * entityCutoutNoCull.
     */
    private static final ResourceLocation TENDRIL = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/venom_tendril.png");
    /**
     * Base texture for the rage sheen, which the tint consumer recolours.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/misc/white.png");

    // Timings (ticks).
    private static final int LASH_OUT = 3, LASH_HOLD = 10, LASH_END = 16;
    /**
     * Each OUT/HOLD/END triple, here and for the lash, shapes a weight that rises linearly to 1 by
     * OUT, holds until HOLD and falls to 0 at END; a spike at age 11.5 gives 1 - (11.5 - 9) / 5 =
     * 0.5.
     */
    private static final int SPIKE_OUT = 3, SPIKE_HOLD = 9, SPIKE_END = 14;
    /**
     * The eruption geometry uses all 12 ticks, but the squat pose stops at LAND_END - 4, so after
     * 8.
     */
    private static final int LAND_END = 12;
    /**
     * Length of the roar pose only; how long the tint and vignette last comes from rageUntil.
     */
    private static final int ROAR = 24;

    /**
     * Start stamps are game ticks, defaulting to -1000 so every age is far past its END and
     * nothing shows before the first payload.
     */
    private static final class State {
        long lashAt = -1000, pounceAt = -1000, landAt = -1000, spikesAt = -1000, rageAt = -1000, rageUntil = -1000;
        /**
         * -1 means the lash aims at the fixed lashEnd point instead of a live entity.
         */
        int lashTarget = -1;
        Vec3 lashEnd = Vec3.ZERO;
        /**
         * Set by kind 2 and cleared by kind 3 or by pose() once the player is back on the ground.
         */
        boolean pouncing;
        Vec3 landPos = Vec3.ZERO;
    }

    /**
     * Entries are created by on() and removed only in onRenderLevel, which also clears the whole
     * map when there is no level.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    /**
     * Kinds 0 and 1 start a lash (0 aims at an entity, 1 at a point), 2 a pounce, 3 a landing, 4
     * spikes and 5 rage; other kinds are ignored. A repeat payload restarts its effect by
     * overwriting the stamp.
     */
    public static void on(VenomFxPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is no game time to stamp, so the payload is dropped.
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        State s = STATES.computeIfAbsent(p.entityId(), k -> new State());
        switch (p.kind()) {
            case 0, 1 -> {
                s.lashAt = now;
                // Kind 1 resets the target, so a point lash is never redirected by an earlier
                // targeted one.
                s.lashTarget = p.kind() == 0 ? p.target() : -1;
                s.lashEnd = new Vec3(p.x(), p.y(), p.z());
            }
            case 2 -> {
                s.pounceAt = now;
                s.pouncing = true;
            }
            case 3 -> {
                s.landAt = now;
                s.pouncing = false;
                s.landPos = new Vec3(p.x(), p.y(), p.z());
            }
            case 4 -> s.spikesAt = now;
            case 5 -> {
                s.rageAt = now;
                // x carries the rage duration in ticks, truncated by the cast; now 5000 with x 100
                // gives rageUntil 5100.
                s.rageUntil = now + (long) p.x();
            }
            default -> {}
        }
    }

    /**
     * Adds the partial tick so effects interpolate between ticks; stamp 100 at game time 105 with
     * pt 0.4 gives 5.4. With no level it returns a huge age, so every "< END" check fails.
     */
    private static float age(long at, float pt) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? 1_000_000 : (mc.level.getGameTime() - at) + pt;
    }

    /**
     * Interpolated game time is compared against rageUntil, and the result is false whenever there
     * is no level.
     */
    private static boolean raging(State s, float pt) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getGameTime() + pt < s.rageUntil;
    }

    // ─── Pose ────────────────────────────────────────────────────────────────

    public static void pose(HumanoidModel<?> m, LivingEntity entity, float ageInTicks) {
        // Each block lerps the model's current angle toward a target by weight k. Later blocks run
        // on top of earlier ones, so the roar overrides the lash and spikes where they overlap.
        // Only players are posed.
        State s = STATES.get(entity.getId());
        if (s == null || !(entity instanceof Player)) return;
        // Partial tick comes from the timer because the parameters only give ageInTicks.
        float pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

        // Predatory pounce pose.
        if ((s.pouncing && !entity.onGround()) || (s.pouncing && age(s.pounceAt, pt) < 4)) {
            // The pose applies while airborne or during the first 4 ticks even if still grounded,
            // and reaches full stretch after 3 ticks.
            float k = Mth.clamp(age(s.pounceAt, pt) / 3f, 0, 1);
            m.rightArm.xRot = Mth.lerp(k, m.rightArm.xRot, -2.6f);
            m.leftArm.xRot = Mth.lerp(k, m.leftArm.xRot, -2.6f);
            m.rightArm.zRot = Mth.lerp(k, m.rightArm.zRot, 0.35f);
            m.leftArm.zRot = Mth.lerp(k, m.leftArm.zRot, -0.35f);
            m.rightLeg.xRot = Mth.lerp(k, m.rightLeg.xRot, 0.7f);
            m.leftLeg.xRot = Mth.lerp(k, m.leftLeg.xRot, 0.45f);
        } else if (s.pouncing && entity.onGround() && age(s.pounceAt, pt) > 6) {
            // After 6 ticks on the ground pouncing is cleared even without a landing payload,
            // which also lets onRenderLevel drop the entry. Between ages 4 and 6 on the ground
            // neither branch runs.
            s.pouncing = false; // landed safely
        }

        // Landing squat.
        float land = age(s.landAt, pt);
        // The weight rises over 2 ticks and falls to 0 at tick 8; at age 5 it is 1 - 3/6 = 0.5.
        if (land < LAND_END - 4) {
            float k = land < 2 ? land / 2f : 1f - (land - 2) / 6f;
            m.rightArm.xRot = Mth.lerp(k, m.rightArm.xRot, -0.9f);
            m.rightArm.zRot = Mth.lerp(k, m.rightArm.zRot, 0.25f);
            m.leftArm.zRot = Mth.lerp(k, m.leftArm.zRot, -0.9f);
            m.head.xRot = Mth.lerp(k, m.head.xRot, -0.3f);
        }

        // Whip lash — arm thrusts toward the target.
        float lash = age(s.lashAt, pt);
        if (lash < LASH_END) {
            float k = lash < LASH_OUT ? lash / LASH_OUT
                    : lash < LASH_HOLD ? 1f : 1f - (lash - LASH_HOLD) / (float) (LASH_END - LASH_HOLD);
            // -HALF_PI raises the arm to horizontal and adding head.xRot tilts it with the gaze.
            // The head pitch read here may already include the squat offset.
            m.rightArm.xRot = Mth.lerp(k, m.rightArm.xRot, -Mth.HALF_PI + m.head.xRot);
            m.rightArm.yRot = Mth.lerp(k, m.rightArm.yRot, m.head.yRot);
            m.rightArm.zRot = Mth.lerp(k, m.rightArm.zRot, 0f);
        }

        // Web-spike burst — both arms flare out.
        float sp = age(s.spikesAt, pt);
        if (sp < SPIKE_END) {
            float k = sp < SPIKE_OUT ? sp / SPIKE_OUT
                    : sp < SPIKE_HOLD ? 1f : 1f - (sp - SPIKE_HOLD) / (float) (SPIKE_END - SPIKE_HOLD);
            m.rightArm.zRot = Mth.lerp(k, m.rightArm.zRot, 1.3f);
            m.leftArm.zRot = Mth.lerp(k, m.leftArm.zRot, -1.3f);
            m.rightArm.xRot = Mth.lerp(k, m.rightArm.xRot, -0.2f);
            m.leftArm.xRot = Mth.lerp(k, m.leftArm.xRot, -0.2f);
            m.head.xRot = Mth.lerp(k, m.head.xRot, -0.5f);
        }

        // Rage roar.
        float roar = age(s.rageAt, pt);
        if (roar < ROAR) {
            // The envelope ramps in over 4 ticks, holds, and fades over the last 6; at age 21 it
            // is (24 - 21) / 6 = 0.5.
            float k = roar < 4 ? roar / 4f : roar > ROAR - 6 ? (ROAR - roar) / 6f : 1f;
            // A ±0.05 rad tremor driven by ageInTicks, shared by the head and both arms.
            float shake = Mth.sin(ageInTicks * 2.3f) * 0.05f;
            m.head.xRot = Mth.lerp(k, m.head.xRot, -0.75f + shake);
            m.rightArm.zRot = Mth.lerp(k, m.rightArm.zRot, 0.9f + shake);
            m.leftArm.zRot = Mth.lerp(k, m.leftArm.zRot, -0.9f - shake);
            m.rightArm.xRot = Mth.lerp(k, m.rightArm.xRot, 0.4f);
            m.leftArm.xRot = Mth.lerp(k, m.leftArm.xRot, 0.4f);
        }
    }

    // ─── Tendril/geometry rendering ──────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // Work happens only once per frame, at the after-entities stage, and is skipped when no
        // entity has state.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || STATES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a level the stored ids mean nothing, so all state is dropped.
        if (mc.level == null) { STATES.clear(); return; }
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = e.getCamera().getPosition();
        PoseStack ps = e.getPoseStack();
        ps.pushPose();
        // Offsetting by the camera lets world-space positions be passed straight to the vertex
        // calls.
        ps.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // All tendrils and spikes share this one buffer, which is flushed once after the loop.
        RenderType type = RenderType.entityCutoutNoCull(TENDRIL);
        VertexConsumer vc = buffers.getBuffer(type);
        boolean any = false;

        long now = mc.level.getGameTime();
        Iterator<Map.Entry<Integer, State>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, State> en = it.next();
            Entity ent = mc.level.getEntity(en.getKey());
            State s = en.getValue();
            // Removal goes through the iterator so the map can shrink mid-loop; ids no longer
            // resolving to a living entity lose their state.
            if (!(ent instanceof LivingEntity entity)) { it.remove(); continue; }
            // An entry lives while within 200 ticks of its latest lash, spike, landing stamp or
            // rage end, or while pouncing; rage ending at 5000 is dropped at 5201.
            boolean active = (now - Math.max(Math.max(s.lashAt, s.spikesAt), Math.max(s.landAt, s.rageUntil))) <= 200
                    || s.pouncing;
            if (!active) { it.remove(); continue; }
            // For the local player in first person, the whip starts in front of the camera instead
            // of at the body's hand.
            boolean firstPerson = entity == mc.player && mc.options.getCameraType().isFirstPerson();
            float scale = entity.getScale();
            // Light is sampled once at eye height and shared by all of this entity's geometry.
            int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(entity.getEyePosition(pt)));

            // Whip tendril.
            float lash = age(s.lashAt, pt);
            if (lash < LASH_END) {
                any = true;
                Vec3 hand = hand(entity, pt, firstPerson);
                Vec3 end = s.lashEnd;
                // A targeted lash follows the target each frame at 55% of its height, falling back
                // to the payload point if the target is gone.
                if (s.lashTarget >= 0) {
                    Entity t = mc.level.getEntity(s.lashTarget);
                    if (t != null) end = t.getPosition(pt).add(0, t.getBbHeight() * 0.55, 0);
                }
                // Reach moves the drawn tip from the hand toward the end along the same weight
                // curve as the arm pose.
                float reach = lash < LASH_OUT ? lash / LASH_OUT
                        : lash < LASH_HOLD ? 1f : 1f - (lash - LASH_HOLD) / (float) (LASH_END - LASH_HOLD);
                float whip = lash < 5 ? 1f - lash / 5f : 0.15f; // wave dies as it snaps taut
                drawTendril(ps.last(), vc, hand, hand.lerp(end, reach), cam,
                        0.085f * scale, whip, lash, light, true);
            }

            // Web-spike burst.
            float sp = age(s.spikesAt, pt);
            if (sp < SPIKE_END) {
                any = true;
                float k = sp < SPIKE_OUT ? sp / SPIKE_OUT
                        : sp < SPIKE_HOLD ? 1f : 1f - (sp - SPIKE_HOLD) / (float) (SPIKE_END - SPIKE_HOLD);
                // Smoothstep eases both ends of the ramp; 0.25 becomes 0.15625, while 0.5 stays
                // 0.5.
                k = k * k * (3 - 2 * k); // smoothstep
                Vec3 c = entity.getPosition(pt).add(0, entity.getBbHeight() * 0.55, 0);
                for (int i = 0; i < 16; i++) {
                    // Spikes 0–7 sit every 45°, and 8–15 are shifted 22.5° between them. Adding id
                    // × 0.7 turns the whole pattern differently per entity. The first ring's pitch
                    // alternates -0.15 and 0.2, the second 0.45 and -0.45.
                    double yaw = i * (Math.PI / 4) + (i >= 8 ? Math.PI / 8 : 0) + en.getKey() * 0.7;
                    double pitch = i < 8 ? -0.15 + ((i % 2) * 0.35) : 0.45 - ((i % 2) * 0.9);
                    Vec3 dir = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
                    // Length varies from 1.2 to 1.7 with (i * 37) % 5; for i = 1 that is 2, giving
                    // 1.2 + 0.5 × 2 / 4 = 1.45, then scaled by size and k.
                    double len = (1.2 + 0.5 * ((i * 37) % 5) / 4.0) * scale * k;
                    Vec3 base = c.add(dir.scale(0.25 * scale));
                    spike(ps.last(), vc, base, dir, len, 0.13 * scale, light);
                }
            }

            // Ground eruption.
            float land = age(s.landAt, pt);
            if (land < LAND_END) {
                any = true;
                // The weight peaks at tick 2 and falls linearly to 0 at tick 12; at tick 7 it is
                // 0.5.
                float k = land < 2 ? land / 2f : 1f - (land - 2) / (float) (LAND_END - 2);
                Vec3 c = s.landPos.add(0, 0.08, 0);
                for (int i = 0; i < 10; i++) {
                    // Ten tendrils 36° apart, with the ring rotated by the entity id in radians.
                    double yaw = i * (Math.PI * 2 / 10) + en.getKey();
                    Vec3 dir = new Vec3(Math.cos(yaw), 0.05, Math.sin(yaw));
                    Vec3 tip = c.add(dir.scale((1.8 + (i % 3) * 0.5) * scale * k));
                    // Passing land + i as the wave time phase-shifts each tendril; the 0.3 start
                    // offset is not scaled by entity size.
                    drawTendril(ps.last(), vc, c.add(dir.scale(0.3)), tip, cam,
                            0.07f * scale, 0.5f, land + i, light, false);
                }
            }
        }
        // The batch is only ended when something was added to it.
        if (any) buffers.endBatch(type);
        ps.popPose();
    }

    /**
     * In first person, the point is eye + 0.5 along the look vector, 0.35 along look × up, and 0.3
     * down. A vertical look makes that cross product vanish, so +x is used instead.
     */
    private static Vec3 hand(LivingEntity e, float pt, boolean firstPerson) {
        float s = e.getScale();
        if (firstPerson) {
            Vec3 look = e.getViewVector(pt);
            Vec3 right = look.cross(new Vec3(0, 1, 0));
            right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : right.normalize();
            return e.getEyePosition(pt).add(look.scale(0.5)).add(right.scale(0.35)).add(0, -0.3, 0);
        }
        // In third person it uses the interpolated body yaw rather than the head yaw, with the
        // point at 1.4 × scale height, 0.36 sideways and 0.55 forward.
        float yaw = Mth.lerp(pt, e.yBodyRotO, e.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 facing = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        Vec3 right = facing.cross(new Vec3(0, 1, 0)).normalize();
        return e.getPosition(pt).add(0, 1.4 * s, 0).add(right.scale(0.36 * s)).add(facing.scale(0.55 * s));
    }

    /** A wavy ribbon from a to b, with a hooked tip when it's the whip. */
    private static void drawTendril(PoseStack.Pose pose, VertexConsumer vc,
            Vec3 a, Vec3 b, Vec3 cam, float width, float whip, float t, int light, boolean hook) {
        // Points along a→b are displaced by a wave and a sag, then joined by camera-facing quads
        // into a ribbon. Anything shorter than 0.05 is not drawn.
        Vec3 d = b.subtract(a);
        double len = d.length();
        if (len < 0.05) return;
        Vec3 dir = d.scale(1.0 / len);
        // The helper axis is switched near vertical so the cross products below never collapse to
        // zero.
        Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side1 = dir.cross(up).normalize();
        Vec3 side2 = dir.cross(side1).normalize();

        // There are four segments per block, at least 6; a 3-block tendril gets 12.
        int n = Math.max(6, (int) (len * 4));
        Vec3 prev = null, prevSide = null;
        for (int i = 0; i <= n; i++) {
            double s = (double) i / n;
            // Travelling sine wave flailing perpendicular, pinned at both ends.
            double wave = Math.sin(s * Math.PI * 3 - t * 1.4) * Math.sin(s * Math.PI) * 0.35 * whip;
            // Gentle gravity sag, deepest in the middle.
            double sag = Math.sin(s * Math.PI) * 0.12 * len / 6.0;
            // The wave goes fully along side1 and half along side2 for a twisting flail. The phase
            // advances 1.4 rad per tick, and sin(s·π) pins both ends. A 6-block tendril sags 0.12
            // at its middle.
            Vec3 p = a.add(d.scale(s)).add(side1.scale(wave)).add(side2.scale(wave * 0.5)).add(0, -sag, 0);
            Vec3 along = prev == null ? dir : p.subtract(prev).normalize();
            // The width axis is perpendicular to both the segment and the view ray, so the ribbon
            // faces the camera; it falls back to side1 when degenerate.
            Vec3 side = along.cross(cam.subtract(p));
            // Width tapers linearly to 40% at the tip.
            double w = width * (1.0 - s * 0.6);
            side = side.lengthSqr() > 1.0e-8 ? side.normalize().scale(w) : side1.scale(w);
            if (prev != null) {
                // v runs from the previous sample's s to this one, so the texture stretches once
                // along the full length.
                quad(pose, vc, prev.subtract(prevSide), prev.add(prevSide), p.add(side), p.subtract(side),
                        (float) (s - 1.0 / n), (float) s, light);
            }
            prev = p;
            prevSide = side;
        }
        // Barb hook on the whip's tip.
        if (hook && prev != null) {
            // The tip extends three widths past the last point. With c and d equal, the barb quad
            // collapses to a triangle 2.2 half-widths wide.
            Vec3 tip = prev.add(dir.scale(width * 3.0));
            Vec3 barb = prevSide.scale(2.2);
            quad(pose, vc, prev.subtract(barb), prev.add(barb), tip, tip, 0, 1, light);
        }
    }

    /** A tapered four-sided web spike from base to tip. */
    private static void spike(PoseStack.Pose pose, VertexConsumer vc,
            Vec3 base, Vec3 dir, double len, double r, int light) {
        // Four triangles join a square ring of radius r to the tip, with no cap on the base;
        // near-zero lengths at the start and end of the burst are skipped.
        if (len < 0.02) return;
        Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 x = dir.cross(up).normalize().scale(r);
        Vec3 y = dir.cross(x).normalize().scale(r);
        Vec3 tip = base.add(dir.scale(len));
        Vec3[] ring = {base.add(x), base.add(y), base.subtract(x), base.subtract(y)};
        for (int i = 0; i < 4; i++) {
            Vec3 p0 = ring[i], p1 = ring[(i + 1) % 4];
            quad(pose, vc, p0, p1, tip, tip, 0, 1, light);
        }
    }

    /**
     * The normal comes from edges ab and ad, with up as the fallback when the quad is degenerate.
     * The u coordinates go 0,1,1,0 around the corners.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer vc,
            Vec3 a, Vec3 b, Vec3 c, Vec3 d, float v0, float v1, int light) {
        Vec3 n = b.subtract(a).cross(d.subtract(a));
        n = n.lengthSqr() < 1.0e-10 ? new Vec3(0, 1, 0) : n.normalize();
        vertex(pose, vc, a, 0, v0, light, n);
        vertex(pose, vc, b, 1, v0, light, n);
        vertex(pose, vc, c, 1, v1, light, n);
        vertex(pose, vc, d, 0, v1, light, n);
    }

    /**
     * White, opaque vertex colour leaves the texture colours unchanged.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer vc, Vec3 p, float u, float v, int light, Vec3 n) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }

    // ─── Rage: red tint + screen vignette ────────────────────────────────────

    private static boolean drawing;

    /**
     * After an entity renders, it is drawn again 2.5% larger. NEW_ENTITY-format layers are routed
     * into a red-tinted translucent white layer, and every other type goes to
     * SymbioteHostRender.Discard.INSTANCE.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> e) {
        LivingEntity entity = e.getEntity();
        State s = STATES.get(entity.getId());
        float pt = e.getPartialTick();
        // The drawing flag stops the nested render from re-entering, since that render fires this
        // event again.
        if (s == null || drawing || !raging(s, pt)) return;
        float left = s.rageUntil - (entity.level().getGameTime() + pt);
        // The tint fades in over 6 ticks after rageAt and out over the last 20; with 10 ticks
        // left, 10 ticks in, this gives 0.5 × 1 = 0.5.
        float fade = Mth.clamp(left / 20f, 0f, 1f) * Mth.clamp(age(s.rageAt, pt) / 6f, 0f, 1f);
        float pulse = 0.7f + 0.3f * Mth.sin((entity.tickCount + pt) * 0.5f);
        // Alpha peaks at 0x5F scaled by pulse and fade; below 4 nothing is drawn.
        int alpha = (int) (0x5F * pulse * fade);
        if (alpha < 4) return;
        VertexConsumer base = e.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(WHITE));
        VertexConsumer tint = new VenomSickRender.Tint(base, 200, 18, 24, alpha);
        MultiBufferSource sheen = t -> t.format() == DefaultVertexFormat.NEW_ENTITY
                ? tint : SymbioteHostRender.Discard.INSTANCE;
        PoseStack ps = e.getPoseStack();
        float h = entity.getBbHeight();
        ps.pushPose();
        // Scaling about mid-height makes the shell grow evenly rather than rising from the feet.
        ps.translate(0, h * 0.5f, 0);
        ps.scale(1.025f, 1.025f, 1.025f);
        ps.translate(0, -h * 0.5f, 0);
        drawing = true;
        try {
            ((LivingEntityRenderer) e.getRenderer()).render(entity, entity.getYRot(), pt, ps, sheen, e.getPackedLight());
        } finally {
            // finally resets the flag even if the render throws, so later tints are not blocked.
            drawing = false;
        }
        ps.popPose();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        State s = STATES.get(mc.player.getId());
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (s == null || !raging(s, pt)) return;
        // mc.level is non-null here because raging() already returned true.
        float left = s.rageUntil - (mc.level.getGameTime() + pt);
        float fade = Mth.clamp(left / 20f, 0f, 1f);
        float pulse = 0.55f + 0.45f * Mth.sin((mc.player.tickCount + pt) * 0.35f);
        GuiGraphics g = e.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        // Red vignette from the edges.
        int bands = 10;
        for (int i = 0; i < bands; i++) {
            // Ten 3-pixel bands step inward with alpha falling linearly, from full 0x46·pulse·fade
            // down to a tenth. The loop stops at the first zero, since later bands can only be
            // fainter.
            int a = (int) (0x46 * pulse * fade * (1f - (float) i / bands));
            if (a <= 0) break;
            // Packs the alpha above a fixed RGB as ARGB; where bands cross at the corners they
            // overlap and look darker.
            int c = (a << 24) | 0x9A0A10;
            int t = i * 3;
            g.fill(0, t, w, t + 3, c);
            g.fill(0, h - t - 3, w, h - t, c);
            g.fill(t, 0, t + 3, h, c);
            g.fill(w - t - 3, 0, w - t, h, c);
        }
    }
}
