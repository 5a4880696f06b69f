package com.lorrira.client.venom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.client.VenomClient;
import com.lorrira.venom.VenomServer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Venom's head: it emerges from the host on a curved tendril neck and either
 * hovers beside the face while speaking (SPEAK) or strikes at a target and
 * chews (EAT). Other players' heads emerge from their heads; in first person
 * the head sweeps into view in front of the camera.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VenomHead {

    private static final ResourceLocation HEAD = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/venom_head.png");
    private static final ResourceLocation TENDRIL = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/venom_tendril.png");

    /**
     * Timings in ticks. A bite emerges over ticks 0–6, stays out until 9, then retreats until 20.
     */
    private static final int EMERGE = 9;
    private static final int RETRACT = 9;
    public static final int EAT_OUT = 6;
    public static final int EAT_BITE = 8;
    public static final int EAT_TOTAL = 20;

    private enum Mode { SPEAK, EAT }

    private static final class State {
        /**
         * target is -1 when there is none. age counts ticks since the state started. hold is the
         * number of full-extension ticks while speaking.
         */
        Mode mode; int target = -1; int age; int hold;
    }

    private static final java.util.Map<Integer, State> STATES = new java.util.HashMap<>();
    private static VenomHeadModel model;

    private static VenomHeadModel model() {
        if (model == null) model = new VenomHeadModel();
        return model;
    }

    /** Shows the speaking head for this many ticks, extending a hold already in progress. */
    public static void speak(int playerId, int ticks) {
        // A hold in progress is extended so it ends ticks from now. For example, age 15 with ticks
        // 40 gives hold 46, so the head stays out until 9 + 46 = 55. While emerging or retracting,
        // a new state starts again from inside the host.
        State s = STATES.get(playerId);
        if (s != null && s.mode == Mode.EAT) return;          // never interrupt a bite
        if (s != null && s.mode == Mode.SPEAK && s.age >= EMERGE && s.age <= EMERGE + s.hold) {
            s.hold = s.age - EMERGE + ticks;                  // extend the hold
            return;
        }
        s = new State();
        s.mode = Mode.SPEAK;
        s.hold = ticks;
        STATES.put(playerId, s);
    }

    /** Starts the eat animation aimed at the given target entity. */
    public static void eat(int playerId, int targetId) {
        // Replaces any state, including a bite already in progress.
        State s = new State();
        s.mode = Mode.EAT;
        s.target = targetId;
        STATES.put(playerId, s);
    }

    /**
     * True for the whole lifetime, including the emerge and retract phases. detached() needs the
     * head to be visibly out.
     */
    public static boolean isOut(int playerId) {
        return STATES.containsKey(playerId);
    }

    /** True while the head is extended out of the host at all. */
    public static boolean detached(int playerId, float pt) {
        State s = STATES.get(playerId);
        return s != null && VenomHead.out(s, pt) > 0.01F;
    }

    @SubscribeEvent
    public static void onTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Cleared when no level is loaded, so entity ids never carry over into another world.
        if (mc.level == null) {
            STATES.clear();
            return;
        }
        // Freeze on pause.
        if (mc.isPaused()) return;
        // clock and age only advance on unpaused ticks, so idle motion freezes with the game.
        clock++;
        java.util.Iterator<java.util.Map.Entry<Integer, State>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<Integer, State> e = it.next();
            State s = e.getValue();
            s.age++;
            // A speaking head lives 9 + hold + 9 ticks; a bite lives 20.
            int total = s.mode == Mode.EAT ? EAT_TOTAL : EMERGE + s.hold + RETRACT;
            // Also dropped once the entity is unloaded, is not a player, or is no longer Venom.
            boolean gone = s.age > total
                    || !(mc.level.getEntity(e.getKey()) instanceof Player p
                    && VenomServer.isVenom(p));
            if (gone) it.remove();
        }
    }

    /** 0 = inside the host, 1 = fully extended. */
    private static float out(State s, float pt) {
        float t = s.age + pt;
        if (s.mode == Mode.EAT) {
            if (t < EAT_OUT) return ease(t / EAT_OUT);                       // emerge
            if (t < EAT_BITE + 1) return 1.0F;                               // bite window
            // The retreat takes 11 ticks. At t = 14.5 the input is 1 − 5.5 / 11 = 0.5, which eases
            // to 0.5; at t = 20 it reaches 0.
            return ease(1.0F - (t - EAT_BITE - 1) / (float) (EAT_TOTAL - EAT_BITE - 1)); // retreat
        }
        if (t < EMERGE) return ease(t / EMERGE);
        if (t < EMERGE + s.hold) return 1.0F;
        return ease(1.0F - (t - EMERGE - s.hold) / RETRACT);
    }

    private static float ease(float x) {
        x = Mth.clamp(x, 0, 1);
        // For example, 0.25 maps to 0.15625 and 0.5 maps to 0.5.
        return x * x * (3 - 2 * x); // smoothstep: slow out, slow in
    }

    private static long clock;

    private static Vec3 bezier(Vec3 a, Vec3 c, Vec3 b, double t) {
        double u = 1 - t;
        // Quadratic curve: a at t = 0, b at t = 1, pulled toward c in between.
        return a.scale(u * u).add(c.scale(2 * u * t)).add(b.scale(t * t));
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || STATES.isEmpty()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return;

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        net.minecraft.client.Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float time = clock + pt;

        for (java.util.Map.Entry<Integer, State> e : STATES.entrySet()) {
            // Non-player or unloaded ids are skipped here; onTick removes them.
            if (!(mc.level.getEntity(e.getKey()) instanceof Player p)) continue;
            draw(mc, ps, buffers, camera, cam, p, e.getValue(), pt, time);
        }
        buffers.endBatch(); // flush everything drawn above
    }

    private static void draw(net.minecraft.client.Minecraft mc, PoseStack ps,
                             MultiBufferSource.BufferSource buffers,
                             net.minecraft.client.Camera camera, Vec3 cam,
                             Player p, State s, float pt, float time) {
        float out = out(s, pt);
        if (out <= 0.01F) return;

        boolean firstPerson = p == mc.player && mc.options.getCameraType().isFirstPerson();
        float scale = p.getScale();
        // Body yaw, not head yaw. With yaw 0 the host faces +Z, so fwd is +Z and right is −X.
        // Negative multiples of right therefore place points on the host's left.
        float yaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
        Vec3 fwd = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        Vec3 up = new Vec3(0, 1, 0);

        Vec3 eye = p.getEyePosition(pt);
        Vec3 anchor, target, face;
        // Bezier control point used while speaking.
        Vec3 cornerPull;
        Vec3 startDir;
        float startScale, speakScale;

        if (firstPerson) {
            Vector3f l = camera.getLeftVector(), u = camera.getUpVector(), f = camera.getLookVector();
            // The camera gives a left vector; negating it gives right.
            Vec3 camRight = new Vec3(-l.x, -l.y, -l.z);
            Vec3 camUp = new Vec3(u.x, u.y, u.z);
            Vec3 look = new Vec3(f.x, f.y, f.z);
            // Emerge from just above and behind the camera, then settle in
            // front of it, a little to the left and below the view center.
            anchor = cam.add(camUp.scale(0.28)).subtract(look.scale(0.12));
            target = cam.add(look.scale(0.66)).add(camRight.scale(-0.26)).add(camUp.scale(-0.10));
            face = cam.subtract(target).normalize();
            cornerPull = cam.add(camUp.scale(0.34)).add(look.scale(0.38))
                    .add(camRight.scale(-0.20));
            startDir = look;
            speakScale = 0.5F;
            startScale = 0.5F;
        } else {
            startDir = p.getViewVector(pt);
            anchor = eye.subtract(startDir.scale(0.34 * scale)); // inside the head, behind the eyes
            target = eye.add(fwd.scale(0.55 * scale)).add(right.scale(-0.42 * scale))
                    .add(0, 0.05 * scale, 0); // in front of the face, off to one side, slightly raised
            face = eye.subtract(target).normalize(); // look AT the face, not through it
            cornerPull = eye.add(up.scale(0.32 * scale)).add(right.scale(-0.55 * scale));
            startScale = 1.1F * scale;
            speakScale = 0.85F * scale;
        }
        // In third person the head shrinks from 1.1 to 0.85 times the host scale as it extends. In
        // first person it stays at 0.5. Eating overrides this below.
        float headScale = Mth.lerp(out, startScale, speakScale);

        // Animation signals.
        net.minecraft.world.entity.Entity prey = s.mode == Mode.EAT ? mc.level.getEntity(s.target) : null;
        float t = s.age + pt;
        float jaw, tongue;
        if (s.mode == Mode.EAT) {
            // With no prey loaded, the head aims 3 blocks ahead along the view.
            Vec3 preyAt = prey != null ? prey.getBoundingBox().getCenter()
                    : eye.add(p.getViewVector(pt).scale(3));
            Vec3 toPrey = preyAt.subtract(anchor).normalize();
            // Stop just short of the prey's center.
            target = preyAt.subtract(toPrey.scale(0.25));
            face = toPrey;
            // The jaw opens over ticks 0–6, is held until 8, then closes. The bite snaps shut
            // linearly over tick 8–9, then chews between 0.15 and 0.27.
            float gape = t < EAT_OUT ? t / EAT_OUT
                    : t < EAT_BITE ? 1.0F
                    : 0.0F;
            // Snap shut at the bite; chew afterwards.
            float bite = t < EAT_BITE ? 1.15F * gape
                    : t < EAT_BITE + 1 ? 1.15F * (1 - (t - EAT_BITE))
                    : 0.15F + 0.12F * Math.abs(Mth.sin(t * 0.9F));
            jaw = bite;
            tongue = t > EAT_BITE + 2 ? 0.6F : 0; // tongue out while chewing
            // The head swells as it strikes, peaking at the bite, then settles
            // back while chewing.
            float strike = t < EAT_BITE + 1
                    ? Mth.clamp(t / EAT_OUT, 0, 1)                       // strike
                    : 1.0F - Mth.clamp((t - EAT_BITE - 1) / 6F, 0, 1);  // settle into the chew
            headScale = (firstPerson ? 0.7F : 1.1F) * scale * (1.0F + 0.9F * strike);
        } else {
            // Jaw flaps while the local player is talking, idle breathing otherwise.
            boolean talking = p == mc.player && VenomClient.talking();
            jaw = talking ? 0.18F + 0.24F * Math.abs(Mth.sin(time * 1.15F))
                    : 0.07F + 0.03F * Mth.sin(time * 0.2F);
            tongue = talking ? 0.25F + 0.15F * Mth.sin(time * 0.3F) : 0.12F;
        }

        // Eating arcs up and over toward the prey; speaking uses the fixed
        // control point.
        Vec3 control = s.mode == Mode.EAT
                ? anchor.add(up.scale(0.45 * scale)).add(target.subtract(anchor).scale(0.30))
                : cornerPull;
        // The head sits on the curve at parameter out. That is the same point where drawNeck ends,
        // before the sway is added.
        Vec3 head = bezier(anchor, control, target, out);
        // Gentle sway, scaled by how far the head is out.
        head = head.add(right.scale(Mth.sin(time * 0.17F) * 0.03 * out))
                .add(0, Mth.sin(time * 0.23F) * 0.025 * out, 0);
        // The head follows the path's tangent while emerging and settles to
        // face the target as out -> 1.
        Vec3 tangent = bezier(anchor, control, target, Math.min(1.0, out + 0.05))
                .subtract(bezier(anchor, control, target, Math.max(0.0, out - 0.05)));
        // The tangent collapses when anchor, control and target coincide; face is used instead.
        Vec3 flow = tangent.lengthSqr() > 1e-6
                ? tangent.normalize().lerp(face, out * out).normalize()
                : face;
        // The head points along the start direction at first and fully along flow once out reaches
        // 1/3.
        Vec3 dir = startDir.lerp(flow, ease(Math.min(1.0F, out * 3))).normalize();
        int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(head));

        // --- Neck (tendril strip anchor -> head, camera-relative) ---
        ps.pushPose();
        // The neck is built in world coordinates, so shifting by −cam makes it camera-relative
        // like the head.
        ps.translate(-cam.x, -cam.y, -cam.z);
        drawNeck(ps.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(TENDRIL)),
                anchor, control, target, out, cam, light, time, scale);
        ps.popPose();

        // --- Head, rotated to face along dir ---
        ps.pushPose();
        ps.translate(head.x - cam.x, head.y - cam.y, head.z - cam.z);
        // Yaw and pitch that turn the model's axis onto dir; yaw is applied before pitch.
        float a = (float) Math.atan2(-dir.x, -dir.z);
        float b = (float) Math.asin(Mth.clamp(dir.y, -1, 1));
        ps.mulPose(com.mojang.math.Axis.YP.rotation(a));
        ps.mulPose(com.mojang.math.Axis.XP.rotation(b));
        // Flip X and Y into the model's orientation.
        ps.scale(-headScale, -headScale, headScale);
        // Offset the model along its local Y axis.
        ps.translate(0, 0.22F, 0);
        model().render(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(HEAD)),
                light, jaw, tongue, time);
        ps.popPose();
    }

    /** Camera-facing ribbon along the curve anchor -> bezier control -> target. */
    private static void drawNeck(PoseStack.Pose pose, VertexConsumer vc,
                                 Vec3 anchor, Vec3 control, Vec3 target, float out, Vec3 cam, int light,
                                 float time, float scale) {
        int segs = 14;
        Vec3 prev = null, prevSide = null;
        double prevV = 0;
        for (int i = 0; i <= segs; i++) {
            // s runs from 0 to out, so the neck always ends exactly under the head.
            double s = (double) i / segs * out; // neck emerges as the head does
            Vec3 pnt = bezier(anchor, control, target, s);
            // Width ranges from 0.035 to 0.105 times scale. It is multiplied by 0.6 at the anchor,
            // rising to 1.0 at the head.
            double width = (0.07 + 0.035 * Math.sin(i * 0.9 + time * 0.5)) * scale
                    * (0.6 + 0.4 * (i / (double) segs)); // thicker near the head
            // The first point has no predecessor, so the direction toward the control point is
            // used.
            Vec3 along = prev == null ? control.subtract(anchor).normalize() : pnt.subtract(prev).normalize();
            Vec3 side = along.cross(cam.subtract(pnt));
            side = side.lengthSqr() > 1e-8 ? side.normalize().scale(width)
                    : new Vec3(0, width, 0);
            // A full neck repeats the texture 4 times. A partial neck shows fewer repeats instead
            // of stretching.
            double v = s * 4.0; // tile the tendril texture along the neck
            if (prev != null) {
                quad(pose, vc, prev.subtract(prevSide), prev.add(prevSide), pnt.add(side), pnt.subtract(side),
                        (float) prevV, (float) v, light);
            }
            prev = pnt;
            prevSide = side;
            prevV = v;
        }
    }

    /**
     * The render type draws both faces, so winding order does not matter; u runs 0 to 1 across the
     * ribbon.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer vc,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, float v0, float v1, int light) {
        vertex(pose, vc, a, 0, v0, light);
        vertex(pose, vc, b, 1, v0, light);
        vertex(pose, vc, c, 1, v1, light);
        vertex(pose, vc, d, 0, v1, light);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc,
                               Vec3 p, float u, float v, int light) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0, 1, 0);
    }

    private VenomHead() {
    }
}
