/*
 * Handles the Loki suit on the client: it turns three key presses into ability packets, draws a
 * HUD panel that counts the player's decoy clones, and sets up renderers for the Loki boss, its
 * clones and its daggers. Each client tick, the queued presses of the three mappings are drained,
 * and a packet is sent only while the suit is worn and no screen is open. The HUD and the clone
 * renderer both look at clones through `mode()` and `ownerId()`. For a clone whose mode is 0, the
 * renderer swaps in the owner's skin when the connection knows that player.
 */
package com.lorrira.client.loki;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.loki.LokiCloneEntity;
import com.lorrira.loki.LokiSuit;
import com.lorrira.network.AbilityPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Loki client wiring: ability keybinds, HUD (decoy charges + hotkey help),
 * and the Loki / clone / dagger entity renderers.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class LokiClient {

    /**
     * All three mappings share one category and use `IN_GAME` conflict context. Their default keys
     * are R, F and V.
     */
    public static final KeyMapping DAGGER_KEY = new KeyMapping("key.lorrira.loki_daggers",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R,
            "key.categories.lorrira");
    public static final KeyMapping SWAP_KEY = new KeyMapping("key.lorrira.loki_swap",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F,
            "key.categories.lorrira");
    public static final KeyMapping DECOY_KEY = new KeyMapping("key.lorrira.loki_decoy",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            "key.categories.lorrira");

    /**
     * Registering adds the mappings to the game's key options. `onClientTick` then reads their
     * clicks from there.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(DAGGER_KEY);
        event.register(SWAP_KEY);
        event.register(DECOY_KEY);
    }

    /**
     * Each `while` drains every queued click even when `on` is false, so presses made without the
     * suit are dropped and not replayed later. For example, R pressed twice within one tick sends
     * two `AbilityPayload(28, true)` packets.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        boolean on = LokiSuit.isWearing(player) && mc.screen == null;
        while (DAGGER_KEY.consumeClick()) {
            if (on) PacketDistributor.sendToServer(new AbilityPayload(28, true));
        }
        while (SWAP_KEY.consumeClick()) {
            if (on) PacketDistributor.sendToServer(new AbilityPayload(29, true));
        }
        while (DECOY_KEY.consumeClick()) {
            if (on) PacketDistributor.sendToServer(new AbilityPayload(30, true));
        }
    }

    private static final ResourceLocation HUD =
            ResourceLocation.fromNamespaceAndPath("lorrira", "loki_hud");

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(HUD, LokiClient::renderHud);
    }

    /**
     * Scans entities loaded for rendering and counts clones with `mode() == 0` whose owner is the
     * local player. It needs `mc.player` and `mc.level` to be non-null, which `renderHud` checks
     * first.
     */
    private static int decoyCount(Minecraft mc) {
        int n = 0;
        java.util.UUID me = mc.player.getUUID();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof LokiCloneEntity c && c.mode() == 0
                    && me.equals(c.ownerId())) n++;
        }
        return n;
    }

    /** Decoy charge pips + key help. */
    private static void renderHud(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // The HUD is skipped with no player or level, or when the GUI is hidden with F1.
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        if (!LokiSuit.isWearing(mc.player)) return;

        int w = g.guiWidth();
        int h = g.guiHeight();
        // Bottom-right.
        int x = w - 118;
        int y = h - 50;
        // The first fill is the outline, and the second is one pixel smaller on each side, which
        // leaves a 1 px border.
        g.fill(x - 1, y - 1, x + 111, y + 41, 0xFF1F7A3C);
        g.fill(x, y, x + 110, y + 40, 0xCC07100A);
        g.drawString(mc.font, Component.translatable("hud.lorrira.loki.title"),
                x + 5, y + 4, 0xFFE8C84A, false);

        // three decoy pips
        int charges = decoyCount(mc);
        // Pip `i` sits at `x+6+16i`, so the three pips span `x+6` to `x+50` and the text starts at
        // `x+58`. With `charges` = 2, pips 0 and 1 are filled. Any count of 3 or more fills all
        // three, while the text still shows the real count.
        for (int i = 0; i < 3; i++) {
            int px = x + 6 + i * 16;
            boolean full = i < charges;
            g.fill(px, y + 16, px + 12, y + 28, full ? 0xFF4CD071 : 0xFF1B2A20);
            g.fill(px + 2, y + 18, px + 10, y + 26, full ? 0xFF9CFFB8 : 0xFF0C140F);
        }
        g.drawString(mc.font, Component.translatable("hud.lorrira.loki.illusions", charges, 3),
                x + 58, y + 18, 0xFFB8E8C8, false);

        g.drawString(mc.font, Component.translatable("hud.lorrira.loki.keys"),
                x + 5, y + 30, 0xFF6B8A74, false);
    }

    /**
     * The dagger renderer is cast to a raw `EntityRenderer` so the lambda fits the registration's
     * generic type.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both Loki and his clones render as the player-model Loki.
        event.registerEntityRenderer(
                com.lorrira.registry.ModEntities.LOKI_BOSS.get(), LokiRenderer::new);
        event.registerEntityRenderer(
                com.lorrira.registry.ModEntities.LOKI_CLONE.get(), LokiRenderer::new);
        // Loki's daggers render as their item, scaled up and fullbright.
        event.registerEntityRenderer(
                com.lorrira.registry.ModEntities.MAGIC_DAGGER.get(),
                ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.3f, true));
    }

    /** Decoy clones wear their owner's own skin. */
    static final class LokiRenderer<T extends net.minecraft.world.entity.Mob>
            extends HumanoidMobRenderer<T, PlayerModel<T>> {

        /**
         * Uses the wide-arm player model (`false`) with a shadow radius of 0.5, plus an armor
         * layer built from the player's inner and outer armor models.
         */
        LokiRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
            addLayer(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                    new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                    ctx.getModelManager()));
        }

        /**
         * A clone with mode 0 and an owner takes that owner's skin from the client connection's
         * player info. If there is no connection, or that player has no entry, it falls back to
         * `LOKI_SKIN`, as the boss and clones in other modes always do.
         */
        @Override
        public ResourceLocation getTextureLocation(T entity) {
            if (entity instanceof LokiCloneEntity clone
                    && clone.mode() == 0
                    && clone.ownerId() != null) {
                Minecraft mc = Minecraft.getInstance();
                net.minecraft.client.multiplayer.PlayerInfo info =
                        mc.getConnection() == null ? null
                                : mc.getConnection().getPlayerInfo(clone.ownerId());
                if (info != null) return info.getSkin().texture();
            }
            return LOKI_SKIN;
        }
    }

    /**
     * Builds `lorrira:textures/entity/<name>.png`.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("lorrira",
                "textures/entity/" + name + ".png");
    }

    /** The base Loki skin. */
    private static final ResourceLocation LOKI_SKIN = tex("loki_boss");

    private LokiClient() {}
}
