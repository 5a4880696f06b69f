/*
 * Keeps a client-side table of host entity ids and the game time each one bonded, filled by set
 * and emptied whenever no level is loaded. After a living entity renders, onRenderLiving looks it
 * up, picks one of three skin textures by bond age, and re-renders the entity's own model through
 * a wrapping buffer source. That pass is scaled slightly about mid-height, so the skin sits just
 * outside the model. Three camera-facing tendril ribbons are then drawn around the host. The
 * static drawing flag makes the nested event fired by that re-render return at once instead of
 * recursing.
 */
package com.lorrira.client.venom;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Renders the symbiote membrane around its host: re-renders the host's own
 * model into a buffer source that sends entity-format geometry to the skin
 * texture and discards everything else, then adds tendrils.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SymbioteHostRender {

    /**
     * Indexed by the stage computed in onRenderLiving, which is 0, 1 or 2, so the array must keep
     * at least three entries.
     */
    private static final ResourceLocation[] SKIN = {
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/symbiote_skin_0.png"),
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/symbiote_skin_1.png"),
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/symbiote_skin_2.png"),
    };

    private static final ResourceLocation TENDRIL = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/venom_tendril.png");

    /** Client mirror: host entity id -> gameTime when they became the host. */
    private static final java.util.Map<Integer, Long> HOSTS = new java.util.HashMap<>();

    public static void set(int hostId, boolean host) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Falls back to 0 when no level is loaded, which makes the stored bond time 0.
        long t = (mc.level == null) ? 0 : mc.level.getGameTime();
        // putIfAbsent keeps the first bond time on repeated calls, so a repeated true does not
        // reset the host to stage 0.
        if (host) HOSTS.putIfAbsent(hostId, t);
        else HOSTS.remove(hostId);
    }

    /** Entity ids belong to the level that was left, so the mirror is dropped with it. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Checked after every client tick, so stale ids cannot match entities in the next level.
        if (net.minecraft.client.Minecraft.getInstance().level == null) HOSTS.clear();
    }

    /**
     * The type parameter ties the entity to its renderer's type so the render call compiles; it
     * passes the current yaw and the event's light.
     */
    private static <T extends LivingEntity> void renderHost(RenderLivingEvent<T, ?> event, float pt,
                                                            PoseStack ps, MultiBufferSource buf) {
        T host = event.getEntity();
        event.getRenderer().render(host, host.getYRot(), pt, ps, buf, event.getPackedLight());
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity e = event.getEntity();
        Long since = HOSTS.get(e.getId());
        // drawing is true only while the membrane pass below runs; that pass fires this event
        // again, and the nested call must stop here.
        if (since == null || drawing || e.isInvisible()) return;
        // Dead hosts are dropped once the death animation is nearly over.
        if (!e.isAlive() && e.deathTime > 18) {
            HOSTS.remove(e.getId());
            return;
        }

        float pt = event.getPartialTick();
        // Three visual stages by time since bonding.
        long age = e.level().getGameTime() - since;
        // Age is in ticks at 20 per second: under 300 is stage 0 and under 900 is stage 1; for
        // example, age 600 gives stage 1.
        int stage = age < 20 * 15 ? 0 : age < 20 * 45 ? 1 : 2;

        PoseStack ps = event.getPoseStack();
        MultiBufferSource real = event.getMultiBufferSource();
        // Fetched once from the real source; the lambda below hands this same consumer back for
        // every entity-format request.
        VertexConsumer skin = real.getBuffer(RenderType.entityTranslucent(SKIN[stage]));

        // Membrane = the host's own shape: only entity-format geometry goes to
        // the skin buffer, everything else is discarded.
        MultiBufferSource membrane = type ->
                type.format() == DefaultVertexFormat.NEW_ENTITY ? skin : Discard.INSTANCE;

        float h = e.getBbHeight();
        // Slight pulsing swell so the skin sits just outside the model.
        float puff = 1.035F + 0.012F * Mth.sin((e.tickCount + pt) * 0.3F);

        ps.pushPose();
        // For h = 1.8 and puff 1.035, the feet end up at 0.9 - 0.9315 = -0.0315, so the skin grows
        // both up and down from the middle.
        ps.translate(0, h * 0.5F, 0); // scale about the model's mid-height
        ps.scale(puff, puff, puff);
        ps.translate(0, -h * 0.5F, 0);
        drawing = true;
        // The finally block resets the flag even if render throws; otherwise this host would never
        // be drawn again.
        try {
            renderHost(event, pt, ps, membrane);
        } finally {
            drawing = false;
        }
        // Popped before the tendrils, so they are not swelled.
        ps.popPose();

        drawTendrils(e, ps, real.getBuffer(RenderType.entityCutoutNoCull(TENDRIL)),
                pt, event.getPackedLight());
    }

    /** Three slow-whipping tendrils fanning out around the host's body. */
    private static void drawTendrils(LivingEntity e, PoseStack ps, VertexConsumer vc, float pt, int light) {
        // World-space camera position; each ribbon point is turned into world space only to aim
        // its width at the camera.
        net.minecraft.world.phys.Vec3 cam = net.minecraft.client.Minecraft.getInstance()
                .gameRenderer.getMainCamera().getPosition();
        net.minecraft.world.phys.Vec3 origin = e.getPosition(pt);
        float t = e.tickCount + pt;
        float h = e.getBbHeight();
        float w = e.getBbWidth();
        PoseStack.Pose pose = ps.last();
        int segs = 8;

        for (int i = 0; i < 3; i++) {
            // Multiplying the id spreads different hosts apart; i * 2.1 spreads the three tendrils
            // around the body.
            double seed = e.getId() * 1.618 + i * 2.1;
            double ang = seed + Mth.sin(t * 0.05F + i) * 0.6; // base direction around the body
            net.minecraft.world.phys.Vec3 base = new net.minecraft.world.phys.Vec3(
                    Math.cos(ang) * w * 0.4, h * (0.35 + i * 0.2), Math.sin(ang) * w * 0.4);
            // Length swings between 0.2h and 0.5h.
            double len = h * (0.35 + 0.15 * Math.sin(t * 0.13 + seed));

            net.minecraft.world.phys.Vec3 prev = null, prevSide = null;
            for (int k = 0; k <= segs; k++) {
                double s = k / (double) segs;
                // Multiplied by s, so the root stays still and the tip whips most.
                double whip = Math.sin(t * 0.35 + seed * 3 + s * 4) * 0.25 * s;
                net.minecraft.world.phys.Vec3 out = new net.minecraft.world.phys.Vec3(
                        Math.cos(ang + whip), 0.25 + Math.sin(t * 0.2 + seed) * 0.4 * s,
                        Math.sin(ang + whip)).normalize();
                net.minecraft.world.phys.Vec3 p = base.add(out.scale(len * s));
                net.minecraft.world.phys.Vec3 world = origin.add(p);

                // The first point has no previous point, so the outward direction stands in for
                // the segment direction.
                net.minecraft.world.phys.Vec3 along = prev == null ? out : p.subtract(prev).normalize();
                // Perpendicular to both the segment and the line of sight, so the strip faces the
                // camera; the fallback handles a zero cross product.
                net.minecraft.world.phys.Vec3 side = along.cross(cam.subtract(world));
                // Tapers to 15% at the tip; for h = 1.8 the root is 0.045 wide and the tip
                // 0.00675.
                double width = 0.045 * (1.0 - s * 0.85) * Math.max(0.6, h / 1.8);
                side = side.lengthSqr() > 1e-8 ? side.normalize().scale(width)
                        : new net.minecraft.world.phys.Vec3(0, width, 0);

                // With 8 segments each tendril gets 8 quads, and v runs from 0 at the root to 1 at
                // the tip.
                if (prev != null) {
                    vertex(pose, vc, prev.subtract(prevSide), 0, (float) (s - 1.0 / segs), light);
                    vertex(pose, vc, prev.add(prevSide), 1, (float) (s - 1.0 / segs), light);
                    vertex(pose, vc, p.add(side), 1, (float) s, light);
                    vertex(pose, vc, p.subtract(side), 0, (float) s, light);
                }
                prev = p;
                prevSide = side;
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vc,
                               net.minecraft.world.phys.Vec3 p, float u, float v, int light) {
        // The normal is fixed to straight up, so lighting ignores the ribbon's orientation.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0, 1, 0);
    }

    private static boolean drawing;

    /**
     * Swallows vertex data from non-entity formats; each method returns itself so chained calls
     * keep working.
     */
    public enum Discard implements VertexConsumer {
        INSTANCE;
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }

    private SymbioteHostRender() {
    }
}
