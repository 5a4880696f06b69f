package com.lorrira.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.lorrira.client.venom.SymbioteHostRender;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.nano.IronSpider;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitTier;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The visor's optics: night vision under a green screen tint, and thermal either through a heat-map
 * shader or, without it, a cool screen tint plus an outline on every living thing nearby. Both ride
 * the player's own night-vision effect so the brightening is real.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VisionModes {

    public enum Mode { OFF, NIGHT, THERMAL }

    private static final RandomSource RANDOM = RandomSource.create();
    private static final Set<Integer> GLOWING = new HashSet<>();
    private static Mode mode = Mode.OFF;
    /** The heat-map shader; null if it failed to load, in which case thermal keeps the plain look. */
    @Nullable
    private static ShaderInstance thermalShader;
    /** A scene copy the heat-map shader samples from. */
    @Nullable
    private static TextureTarget thermalCopy;
    /** True while an entity is being redrawn for the heat map, so the redraw isn't intercepted again. */
    private static boolean drawingHeat;
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/misc/white.png");

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        try {
            // If the shader cannot be built, the exception is caught and thermalShader stays null,
            // so thermal falls back to the tint and outlines.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("lorrira", "thermal"),
                            DefaultVertexFormat.POSITION_TEX),
                    shader -> thermalShader = shader);
        } catch (Exception e) {
            LogUtils.getLogger().warn("LorriRa: thermal shader failed to load, using the simple thermal look", e);
        }
    }

    /** True when the heat-map shader is in play; everything else falls back to the plain look. */
    private static boolean heatMap() {
        // Both must hold; thermal without the shader uses the fallback path.
        return mode == Mode.THERMAL && thermalShader != null;
    }

    /** The visor optics need a visor: a suit that has one, the Iron Spider, or a Hulkbuster of kind 1. */
    public static boolean canUse(Player player, @Nullable SuitTier worn) {
        return (worn != null && worn.hasVisionModes())
                || IronSpider.isWearing(player)
                || HulkbusterForm.kind(player) == 1;
    }

    public static Mode mode() {
        return mode;
    }

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerBelowAll(
                ResourceLocation.fromNamespaceAndPath("lorrira", "visor_vision"),
                VisionModes::renderGrain);
    }

    /** Flip to the next vision mode; JARVIS announces it. */
    public static void cycle(LocalPlayer player) {
        if (!SuitHud.isEnabled()) return;   // without the visor there's no optics to turn on
        mode = switch (mode) {
            case OFF -> Mode.NIGHT;
            case NIGHT -> Mode.THERMAL;
            case THERMAL -> Mode.OFF;
        };
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.VISION.get(), mode == Mode.THERMAL ? 0.85F : (mode == Mode.NIGHT ? 1.0F : 1.2F), 0.6F));
        Jarvis.notice(player, switch (mode) {
            case OFF -> "Visor back to normal.";
            case NIGHT -> "Night vision.";
            case THERMAL -> "Thermal imaging.";
        });
    }

    /** Keep the visor optics running: our own night-vision refresh, and the thermal outlines. */
    public static void tick(LocalPlayer player, @Nullable SuitTier worn, boolean offline) {
        // This runs before the effect step, so losing the visor or going offline drops our night
        // vision in the same tick.
        if (mode != Mode.OFF && (!canUse(player, worn) || offline || !SuitHud.isEnabled())) {
            mode = Mode.OFF;
        }

        // Keep our night-vision effect topped up while our optics are on (only ever one we own).
        MobEffectInstance current = player.getEffect(MobEffects.NIGHT_VISION);
        // Our effect is recognised by having no particles, no icon and no ambient flag. A
        // night-vision potion the player drinks shows particles, so it is never removed or
        // replaced here.
        boolean ours = current != null && !current.isVisible() && !current.showIcon() && !current.isAmbient();
        if (mode != Mode.OFF) {
            // Refreshing below 300 ticks back up to 420 tops up about every 120 ticks and keeps
            // the effect clear of its last 200 ticks, where vanilla night vision starts to
            // flicker. If a foreign effect is present, nothing is added.
            if (current == null || (ours && current.getDuration() < 300)) {
                // Remove first so the new 420-tick instance replaces ours rather than being merged
                // into it.
                if (ours) player.removeEffect(MobEffects.NIGHT_VISION);
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 420, 0, false, false, false));
            }
        } else if (ours) {
            player.removeEffect(MobEffects.NIGHT_VISION);
        }

        // Outline every nearby living thing while in fallback thermal; clear them when that ends.
        Set<Integer> now = new HashSet<>();
        // Outline only in the no-shader fallback; the heat-map draws silhouettes instead.
        if (mode == Mode.THERMAL && thermalShader == null) {
            // A box inflated by 48 is a cube, so its corners reach further than the 48-block
            // sphere used by the heat map.
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(48),
                    e -> e != player && e.isAlive())) {
                setGlowing(e, true);
                now.add(e.getId());
            }
        }
        // Reconcile with last tick. Ids no longer in range lose their outline, and are dropped
        // even when the entity is gone and getEntity returns null.
        java.util.Iterator<Integer> it = GLOWING.iterator();
        while (it.hasNext()) {
            int id = it.next();
            if (!now.contains(id)) {
                var e = player.level().getEntity(id);
                if (e != null) setGlowing(e, false);
                it.remove();
            }
        }
        // Only ids still outlined remain, so a later mode change clears exactly these.
        GLOWING.addAll(now);
    }

    /** Entity "shared flag 6" is glowing — the built-in outline — set via reflection (it's protected). */
    private static boolean reflectionFailed = false;
    @Nullable
    private static java.lang.reflect.Method setSharedFlag;

    private static void setGlowing(net.minecraft.world.entity.Entity entity, boolean glowing) {
        // After one failure, outlines stay off for the rest of the session and the warning is
        // logged once.
        if (reflectionFailed) return;
        try {
            // The reflective lookup runs once and is cached.
            if (setSharedFlag == null) {
                setSharedFlag = ObfuscationReflectionHelper.findMethod(
                        net.minecraft.world.entity.Entity.class, "setSharedFlag",
                        int.class, boolean.class);
            }
            // Entity.FLAG_GLOWING = 6.
            setSharedFlag.invoke(entity, 6, glowing);
        } catch (Exception | LinkageError e) {
            reflectionFailed = true;
            LogUtils.getLogger().warn("LorriRa: thermal vision couldn't set entity outlines", e);
        }
    }

    /** Clear all vision-mode state. */
    public static void reset() {
        mode = Mode.OFF;
        GLOWING.clear();
    }

    // ------------------------------------------------------------------ overlay rendering

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || mode == Mode.OFF) return;
        if (mode == Mode.NIGHT) {
            multiplyScreen(0.40F, 1.00F, 0.46F);   // the classic green-tube cast
        } else if (thermalShader != null) {
            applyHeatMap();
        } else {
            multiplyScreen(0.26F, 0.34F, 0.80F);   // no shader? a cool wash instead
        }
    }

    /*
     * While the heat map is on, each nearby visible entity is redrawn as a flat, fully lit silhouette;
     * after the level pass the frame is blitted through the thermal shader.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (!heatMap() || drawingHeat) return;
        LivingEntity entity = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        // Squared radius avoids a square root: 48 blocks, the same reach as the fallback outline
        // search.
        if (mc.player == null || entity.distanceToSqr(mc.player) > 48.0 * 48.0) return;
        if (entity.isInvisible()) return;
        // Cancelling skips the normal textured draw, so only the magenta silhouette reaches the
        // frame.
        event.setCanceled(true);

        MultiBufferSource real = event.getMultiBufferSource();
        /*
         * Discard everything the entity pushes except its entity-format layers, which go to the
         * recoloured white buffer.
         */
        MultiBufferSource heat = type -> type.format() == DefaultVertexFormat.NEW_ENTITY
                ? new HeatConsumer(real.getBuffer(net.minecraft.client.renderer.RenderType.entitySolid(WHITE)))
                : SymbioteHostRender.Discard.INSTANCE;
        // The redraw re-enters this handler. The flag lets that inner pass through, and the
        // finally clears it even if the renderer throws, or every later entity would be skipped.
        drawingHeat = true;
        try {
            // The packed light value 0xF000F0 is full block and sky light, so silhouettes stay
            // flat whatever the local light. HeatConsumer passes it through unchanged.
            ((LivingEntityRenderer) event.getRenderer()).render(entity, entity.getYRot(), event.getPartialTick(),
                    event.getPoseStack(), heat, 0xF000F0);
        } finally {
            drawingHeat = false;
        }
    }

    /** Whatever the entity renderer wants to do, put down a flat magenta surface instead. */
    private record HeatConsumer(com.mojang.blaze3d.vertex.VertexConsumer inner) implements com.mojang.blaze3d.vertex.VertexConsumer {
        @Override public com.mojang.blaze3d.vertex.VertexConsumer addVertex(float x, float y, float z) {
            // Position passes through unchanged.
            inner.addVertex(x, y, z);
            return this;
        }
        @Override public com.mojang.blaze3d.vertex.VertexConsumer setColor(int r, int g, int b, int a) {
            // Every vertex is flat opaque magenta.
            inner.setColor(255, 0, 255, 255);
            return this;
        }
        @Override public com.mojang.blaze3d.vertex.VertexConsumer setUv(float u, float v) {
            // Sample the middle of the white texture for every vertex.
            inner.setUv(0.5F, 0.5F);
            return this;
        }
        @Override public com.mojang.blaze3d.vertex.VertexConsumer setUv1(int u, int v) {
            // Fixed overlay coordinates, ignoring the requested ones.
            inner.setUv1(0, 10);
            return this;
        }
        @Override public com.mojang.blaze3d.vertex.VertexConsumer setUv2(int u, int v) {
            // Light and normals pass through; the light is the full-bright value given to render.
            inner.setUv2(u, v);
            return this;
        }
        @Override public com.mojang.blaze3d.vertex.VertexConsumer setNormal(float x, float y, float z) {
            inner.setNormal(x, y, z);
            return this;
        }

        /** The bulk form: same recolouring, with fixed UV and no overlay. */
        @Override public void addVertex(
                float x, float y, float z, int argb, float u, float v, int overlay, int packedLight,
                float nx, float ny, float nz) {
            inner.addVertex(x, y, z, 0xFFFF00FF, 0.5F, 0.5F,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, packedLight, nx, ny, nz);
        }
    }

    /**
     * Copy the main framebuffer, then draw the copy back over it through the thermal shader as a
     * full-screen quad.
     */
    private static void applyHeatMap() {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // Rebuilt on window resize so the blit copies pixel for pixel; the old buffers are
        // destroyed first.
        if (thermalCopy == null || thermalCopy.width != main.width || thermalCopy.height != main.height) {
            if (thermalCopy != null) thermalCopy.destroyBuffers();
            thermalCopy = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
        }

        // Snapshot the frame just drawn (GL_READ_FRAMEBUFFER / GL_DRAW_FRAMEBUFFER, colour bit, nearest).
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(36008, main.frameBufferId);
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(36009, thermalCopy.frameBufferId);
        com.mojang.blaze3d.platform.GlStateManager._glBlitFrameBuffer(
                0, 0, main.width, main.height, 0, 0, thermalCopy.width, thermalCopy.height,
                16384, 9728);
        // The blit left the copy bound for drawing. Rebind the main target so the quad lands on
        // screen; false leaves the viewport as it is.
        main.bindWrite(false);

        // Copied because setProjectionMatrix below replaces the live matrix, and the original is
        // restored at the end.
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        com.mojang.blaze3d.vertex.VertexSorting oldSorting = RenderSystem.getVertexSorting();
        // An ortho box of 0..1 with top at 0 maps the quad straight onto the whole screen,
        // whatever its size.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, 1.0F, 1.0F, 0.0F, -1.0F, 1.0F),
                com.mojang.blaze3d.vertex.VertexSorting.ORTHOGRAPHIC_Z);

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        // Culling is off, so the winding of the four corners does not matter.
        RenderSystem.disableCull();
        RenderSystem.disableBlend();

        RenderSystem.setShader(() -> thermalShader);
        RenderSystem.setShaderTexture(0, thermalCopy.getColorTextureId());

        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Screen bottom (y = 1) gets v = 0, because GL textures start at the bottom, so the copy
        // is not drawn upside down.
        builder.addVertex(0.0F, 1.0F, 0.0F).setUv(0.0F, 0.0F);
        builder.addVertex(1.0F, 1.0F, 0.0F).setUv(1.0F, 0.0F);
        builder.addVertex(1.0F, 0.0F, 0.0F).setUv(1.0F, 1.0F);
        builder.addVertex(0.0F, 0.0F, 0.0F).setUv(0.0F, 1.0F);
        BufferUploader.drawWithShader(builder.buildOrThrow());

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
    }

    /** Multiply the current framebuffer by a flat colour via a full-screen blit. */
    private static void multiplyScreen(float r, float g, float b) {
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        com.mojang.blaze3d.vertex.VertexSorting oldSorting = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, 1.0F, 1.0F, 0.0F, -1.0F, 1.0F),
                com.mojang.blaze3d.vertex.VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // DST_COLOR with ZERO gives result = quad colour × pixel. The night tint (0.40, 1.00,
        // 0.46) turns a grey of 200 into (80, 200, 92).
        RenderSystem.blendFunc(
                GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(0.0F, 1.0F, 0.0F).setColor(r, g, b, 1.0F);
        builder.addVertex(1.0F, 1.0F, 0.0F).setColor(r, g, b, 1.0F);
        builder.addVertex(1.0F, 0.0F, 0.0F).setColor(r, g, b, 1.0F);
        builder.addVertex(0.0F, 0.0F, 0.0F).setColor(r, g, b, 1.0F);
        BufferUploader.drawWithShader(builder.buildOrThrow());

        // Restore the default blend so later draws are not multiplied too.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
    }

    /** The static + scanlines + vignette over the HUD, in the active vision's colour. */
    private static void renderGrain(net.minecraft.client.gui.GuiGraphics g,
                                     net.minecraft.client.DeltaTracker deltaTracker) {
        if (mode == Mode.OFF || Minecraft.getInstance().options.hideGui) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Night vision throws down green flecks; thermal, pale blue ones.
        int base = mode == Mode.NIGHT ? 0xB4FFB4 : 0xC8D2FF;

        // Sparse flecks of static.
        for (int i = 0; i < 260; i++) {
            // Unseeded positions change every frame, so the static flickers.
            int x = RANDOM.nextInt(w);
            int y = RANDOM.nextInt(h);
            // Alpha 20 to 79 out of 255 keeps the flecks faint.
            int a = 20 + RANDOM.nextInt(60);
            g.fill(x, y, x + 1, y + 1, (a << 24) | base);
        }
        // Faint scanlines.
        for (int y = 0; y < h; y += 3) {
            // Every third row is darkened at alpha 0x12.
            g.fill(0, y, w, y + 1, 0x12000000);
        }
        // Vignette: darkened fringe rings toward the edges.
        for (int k = 0; k < 14; k++) {
            // Ring k is 3 px wide at inset 3k, with alpha falling from 126 at the edge (k = 0) to
            // 9 at k = 13. That makes a 42 px fringe.
            int a = (14 - k) * 9;
            int t = k * 3;
            int color = a << 24;
            // Top, bottom, then left and right sides, shortened by 3 px at each end so the corners
            // are not filled twice.
            g.fill(t, t, w - t, t + 3, color);
            g.fill(t, h - t - 3, w - t, h - t, color);
            g.fill(t, t + 3, t + 3, h - t - 3, color);
            g.fill(w - t - 3, t + 3, w - t, h - t - 3, color);
        }
        String label = mode == Mode.NIGHT ? "NV" : "IR";
        int labelColor = mode == Mode.NIGHT ? 0xFF9CFF9C : 0xFFC8D2FF;
        // Drawn 22 px in from the right edge, 60 px above the middle.
        g.drawString(Minecraft.getInstance().font, label, w - 22, h / 2 - 60, labelColor, true);
    }

    private VisionModes() {}
}
