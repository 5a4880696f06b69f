package com.lorrira.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.client.venom.SymbioteHostRender;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Draws a pulsing green sheen over sick mobs: the mob is re-rendered slightly
 * scaled up with every entity-format vertex tinted one flat colour, fading
 * out over the last second of the sickness.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VenomSickRender {

    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/misc/white.png");

    /**
     * Maps entity id to {expiry game time, sickness level}. Entries are pruned when that entity
     * renders, when a new entry is set, and all are cleared once the client has left its level.
     */
    private static final java.util.Map<Integer, long[]> SICK = new java.util.HashMap<>();
    private static boolean drawing; // guard against re-entering via our own render() call

    /** Marks this mob sick until (gameTime + ticks) at the given level. */
    public static void set(int entityId, int ticks, int level) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        SICK.values().removeIf(d -> d[0] < now);
        SICK.put(entityId, new long[] {now + ticks, level});
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().level == null) SICK.clear();
    }

    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity e = event.getEntity();
        long[] d = SICK.get(e.getId());
        // Our own render call posts this event again for the same entity. The flag stops that
        // recursion.
        if (d == null || drawing) return;
        long now = e.level().getGameTime();
        if (now > d[0] || !e.isAlive()) {
            SICK.remove(e.getId());
            return;
        }

        float pt = event.getPartialTick();
        // Fades over the last 20 ticks, e.g. 10 ticks left gives 0.5.
        float fade = Mth.clamp((d[0] - now - pt) / 20f, 0f, 1f); // last second dissolves out
        // Pulse swings between 0.5 and 1.0, one cycle per about 15.7 ticks.
        float pulse = 0.75f + 0.25f * Mth.sin((e.tickCount + pt) * 0.4f);
        // Stronger per sickness level.
        int a = (int) ((60 + 30 * d[1]) * pulse * fade);
        // At full pulse and fade, level 1 gives alpha 90 and level 2 gives 120.
        if (a < 4) return;

        // Only entity-format buffers get the tint; everything else is dropped.
        VertexConsumer base = event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(WHITE));
        VertexConsumer tint = new Tint(base, 110, 235, 60, a);
        // Every buffer the renderer asks for maps to one white translucent buffer, so textures are
        // replaced by the tint.
        MultiBufferSource sheen = type -> {
            if (type.format() != DefaultVertexFormat.NEW_ENTITY) return SymbioteHostRender.Discard.INSTANCE;
            return tint;
        };

        PoseStack ps = event.getPoseStack();
        float h = e.getBbHeight();
        ps.pushPose();
        // Scales 2% about the mob's vertical middle, so the shell wraps it evenly top and bottom.
        ps.translate(0f, h * 0.5f, 0f);
        ps.scale(1.02f, 1.02f, 1.02f);
        ps.translate(0f, -h * 0.5f, 0f);

        drawing = true;
        try {
            ((LivingEntityRenderer) event.getRenderer()).render(e, e.getYRot(), pt, ps, sheen, event.getPackedLight());
        } finally {
            // Reset in finally so a failed render does not suppress every later sheen.
            drawing = false;
        }
        ps.popPose();
    }

    /** Repaints every emitted vertex with one fixed colour and alpha. */
    public record Tint(VertexConsumer inner, int r, int g, int b, int a)
            implements VertexConsumer {
        @Override public VertexConsumer addVertex(float x, float y, float z) { inner.addVertex(x, y, z); return this; }
        /**
         * Whatever colour the model asks for, the fixed tint is written instead.
         */
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { inner.setColor(r,g,b,a); return this; }
        @Override public VertexConsumer setUv(float u, float v) { inner.setUv(u, v); return this; }
        @Override public VertexConsumer setUv1(int u, int v) { inner.setUv1(u, v); return this; }
        @Override public VertexConsumer setUv2(int u, int v) { inner.setUv2(u, v); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { inner.setNormal(x, y, z); return this; }
    }

    private VenomSickRender() {}
}
