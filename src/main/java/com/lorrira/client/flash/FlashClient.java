/*
 * Client-side handlers for the suit ability: they register the run key, a no-op renderer for the
 * tornado entity and a HUD layer, and they widen the FOV while the suit is worn. Each client tick
 * turns key presses into a gear from 0 to 3, sends one ability packet per accepted press, records
 * the local player's horizontal speed and spawns lightning trails for suit wearers. Player-tick
 * Pre may pin the local player onto the water surface with gravity off, and Post turns gravity
 * back on. The static fields carry tick results into the HUD renderer, which reads them every
 * frame.
 */
package com.lorrira.client.flash;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.flash.FlashSuit;
import com.lorrira.network.AbilityPayload;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the Flash suit: run key, lightning trails, FOV, water running and the HUD.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class FlashClient {
    /** Press to shift up a Flash Force gear (see {@link FlashSuit#GEAR_CAP}); shift+press stands down. */
    public static final KeyMapping RUN_KEY = new KeyMapping("key.lorrira.flash_run",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R,
            "key.categories.lorrira");

    /**
     * Layer id passed to registerAboveAll, so the panel draws over every other GUI layer.
     */
    private static final ResourceLocation HUD = ResourceLocation.fromNamespaceAndPath("lorrira", "flash_hud");

    /**
     * Colour components in the 0-1 range expected by the dust particle options.
     */
    private static final Vector3f RED = new Vector3f(1.0f, 0.10f, 0.06f);
    private static final Vector3f YELLOW = new Vector3f(1.0f, 0.86f, 0.10f);

    /** Whether a force-run gear is engaged. */
    private static boolean sent;
    /** Current requested gear (0-3). shift+R = stand down. */
    private static int gear;
    // --- water-running state ---
    private static boolean waterRunning;
    /**
     * Copy of the last Pre result that is not cleared in Post, so the HUD can still show the
     * water-running line between ticks.
     */
    private static boolean skimming;
    /**
     * Horizontal blocks moved by the local player over the last tick, written each client tick;
     * read by tryWaterRun and the HUD.
     */
    private static float speedNow;

    private FlashClient() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(RUN_KEY);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.FLASH_TORNADO.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerHud(RegisterGuiLayersEvent event) {
        event.registerAboveAll(HUD, FlashClient::renderHud);
    }

    /** Forced run: R escalates the gear up to 3, shift+R cancels. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no world loaded, the gear state is dropped so a new session starts at gear 0.
        if (player == null || mc.level == null) {
            sent = false;
            gear = 0;
            return;
        }
        boolean wearing = FlashSuit.isWearing(player);
        // Drains every queued click, so three presses within one tick step the gear 0, 1, 2, 3.
        // Clicks made while not wearing the suit or with a screen open are consumed and discarded.
        while (RUN_KEY.consumeClick()) {
            if (wearing && mc.screen == null) {
                // Shift always gives 0; otherwise the gear rises by one and stays at 3 once it
                // gets there.
                gear = player.isShiftKeyDown() ? 0 : Math.min(3, gear + 1);
                sent = gear > 0;
                // The payload is the same for a shift-up and a stand-down; the gear number itself
                // is not sent.
                PacketDistributor.sendToServer(new AbilityPayload(32, true));
            }
        }
        // Taking the suit off resets the gear even when no key was pressed.
        if (!wearing) {
            sent = false;
            gear = 0;
        }
        // xo/zo hold the previous tick's position, so this is blocks per tick; the HUD multiplies
        // it by 20 for blocks per second.
        speedNow = (float) Math.hypot(player.getX() - player.xo, player.getZ() - player.zo);

        // Runs for every loaded player, including the local one; trail itself skips anyone who
        // should not show a trail.
        for (Player p : mc.level.players()) {
            trail(p);
        }
    }

    /** Speed-scaled lightning trail behind a running suit wearer. */
    private static void trail(Player player) {
        if (!FlashSuit.isWearing(player) || player.isSpectator() || player.isInvisible()) {
            return;
        }
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        double speed = Math.hypot(dx, dz);
        // Below 0.30 blocks per tick (6 blocks per second) no trail is drawn.
        if (speed < 0.30) {
            return;
        }
        Level level = player.level();
        RandomSource random = player.getRandom();
        // k ramps from 0 at speed 0.30 to 1 at speed 1.90. For example, speed 1.1 gives k 0.5 and
        // bolts 1 + (int) 1.5 = 2; full speed gives 4 bolts.
        double k = Math.min(1.0, (speed - 0.30) / 1.6);
        int bolts = 1 + (int) (k * 3.0);
        // Unit vector opposite the horizontal motion; the speed check above guarantees it has a
        // non-zero length.
        Vec3 back = new Vec3(-dx, 0.0, -dz).normalize();
        for (int b = 0; b < bolts; b++) {
            // The bolt starts within ±0.25 blocks of the player horizontally and 0.15 to 1.75
            // blocks up, then is pushed back along the path by up to min(2, speed).
            Vec3 pos = player.position().add((random.nextDouble() - 0.5) * 0.5,
                    0.15 + random.nextDouble() * 1.6, (random.nextDouble() - 0.5) * 0.5)
                    .add(back.scale(random.nextDouble() * Math.min(2.0, speed)));
            Vec3 dir = back;
            // Five segments of 0.45 blocks each. Every heading mixes 60% of the previous one with
            // a random kick, then is renormalised, so the bolt zigzags but keeps trailing
            // backward.
            for (int seg = 0; seg < 5; seg++) {
                Vec3 jitter = new Vec3(random.nextDouble() * 2.0 - 1.0,
                        (random.nextDouble() * 2.0 - 1.0) * 0.6, random.nextDouble() * 2.0 - 1.0);
                dir = dir.scale(0.6).add(jitter.scale(0.55)).normalize();
                Vec3 next = pos.add(dir.scale(0.45));
                // Two particles per segment, at its start and midpoint, so each bolt emits 10
                // particles; the segment end becomes the next start.
                for (int t = 0; t < 2; t++) {
                    Vec3 p = pos.lerp(next, t / 2.0);
                    // Half of the particles are plain red or yellow dust, and the other half fade
                    // from yellow to red.
                    level.addParticle(random.nextBoolean()
                                    ? new DustParticleOptions(random.nextBoolean() ? RED : YELLOW, 1.1f)
                                    : new DustColorTransitionOptions(YELLOW, RED, 1.0f),
                            p.x, p.y, p.z, 0, 0, 0);
                }
                pos = next;
            }
        }
        // k above 0.3 means a speed over 0.78 blocks per tick; the extra spark then appears on
        // about one tick in three.
        if (k > 0.3 && random.nextInt(3) == 0) {
            level.addParticle(ModParticles.ELECTRIC.get(),
                    player.getX() + (random.nextDouble() - 0.5) * 0.8, player.getY() + random.nextDouble() * 1.8,
                    player.getZ() + (random.nextDouble() - 0.5) * 0.8, 0, 0, 0);
        }
    }

    /**
     * Widens the FOV with the speed level while the suit is worn.
     */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        Player player = event.getPlayer();
        if (FlashSuit.isWearing(player)) {
            // The first term adds up to 0.05 until level 1, and every level above 1 adds 0.03. For
            // example, level 0.5 gives 1.025 and level 2 gives 1.08.
            event.setNewFovModifier(1.0f + 0.05f * Math.min(1.0f, FlashSuit.levelOf(player))
                    + 0.03f * Math.max(0.0f, FlashSuit.levelOf(player) - 1.0f));
        }
    }

    /** Prediction half: hold the local player on the water plane BEFORE movement resolves. */
    @SubscribeEvent
    public static void onPlayerTickPre(PlayerTickEvent.Pre event) {
        // Only the local player is moved here; other players' positions are not touched.
        if (event.getEntity() instanceof LocalPlayer player) {
            waterRunning = tryWaterRun(player);
            skimming = waterRunning;
        }
    }

    /** Undo the prediction AFTER movement. */
    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        // Gravity is restored only on ticks where Pre switched it off, so a no-gravity setting
        // from elsewhere is left alone on other ticks.
        if (waterRunning && event.getEntity() instanceof LocalPlayer player) {
            player.setNoGravity(false);
            waterRunning = false;
        }
    }

    /**
     * Returns true only when it has snapped the player onto the water this tick and turned gravity
     * off; the caller must undo that in Post.
     */
    private static boolean tryWaterRun(LocalPlayer player) {
        // Holding jump or sneak, riding, or a level under 0.3 lets the player sink and swim as
        // usual.
        if (!FlashSuit.isWearing(player) || FlashSuit.levelOf(player) < 0.3f
                || player.input.jumping || player.isPassenger() || player.isShiftKeyDown()
                || player.isSpectator()) {
            return false;
        }
        // speedNow comes from the most recent client tick, not from this movement step.
        if (speedNow < 0.3f) {
            return false;
        }
        net.minecraft.world.level.Level level = player.level();
        // Samples the block just under the feet, so standing on a surface block finds the water in
        // it.
        BlockPos below = BlockPos.containing(player.getX(), player.getY() - 0.05, player.getZ());
        net.minecraft.world.level.material.FluidState fluid = level.getFluidState(below);
        // The sampled block must be water with no fluid above it, which means it is the top layer
        // of the water.
        if (!fluid.is(net.minecraft.tags.FluidTags.WATER)
                || !level.getFluidState(below.above()).isEmpty()) {
            return false;
        }
        // Block Y plus the fluid's height in that block; for example, water at y 62 with height
        // 0.9 puts the surface at 62.9.
        double surface = below.getY() + fluid.getHeight(level, below);
        // Too far above or below the surface: leave vanilla alone.
        if (player.getY() > surface + 0.25 || player.getY() < surface - 1.2) {
            // The window reaches 0.25 above and 1.2 below the surface, so a player who has dipped
            // slightly is lifted back onto it.
            return false;
        }
        net.minecraft.world.phys.Vec3 motion = player.getDeltaMovement();
        player.setPos(player.getX(), surface + 0.001, player.getZ()); // ride the water
        // Only the vertical velocity is zeroed, so horizontal running carries on.
        player.setDeltaMovement(motion.x, 0.0, motion.z);
        // Reporting ground contact and clearing fallDistance stops fall damage from building up
        // while skimming.
        player.setOnGround(true);
        player.fallDistance = 0;
        player.setNoGravity(true);
        // Local-only skim splashes.
        net.minecraft.util.RandomSource r = player.getRandom();
        // Three splash particles each tick, spawned on this client only.
        for (int i = 0; i < 3; i++) {
            level.addParticle(net.minecraft.core.particles.ParticleTypes.SPLASH,
                    player.getX() + (r.nextDouble() - 0.5) * 0.8, surface + 0.05,
                    player.getZ() + (r.nextDouble() - 0.5) * 0.8, 0, 0.12, 0);
        }
        return true;
    }

    /** Speedometer + level bar + forced-run readout. */
    private static void renderHud(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // The panel is skipped with F1 hiding the GUI, with no world loaded, or when the suit is
        // not worn.
        if (mc.player == null || mc.level == null || mc.options.hideGui
                || !FlashSuit.isWearing(mc.player)) {
            return;
        }
        float level = FlashSuit.levelOf(mc.player);
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Anchored 118 px from the right and 46 px from the bottom; the box is 110x34 with a 1 px
        // red border.
        int x = w - 118;
        int y = h - 46;
        g.fill(x - 1, y - 1, x + 111, y + 35, 0xFFC8201A);
        g.fill(x, y, x + 110, y + 34, 0xCC120606);
        g.drawString(mc.font, Component.translatable("hud.lorrira.flash.title"), x + 5, y + 4, 0xFFFFD21F, false);
        // The forced-run gear label.
        if (gear > 0) {
            g.drawString(mc.font,
                    Component.translatable("hud.lorrira.flash.gear", gear),
                    x + 72, y + 4, 0xFFFFE680, false);
        }
        // Gear tick marks on the level bar.
        for (int k = 1; k < 3; k++) {
            // Marks for gears 1 and 2 sit where their caps fall on the 100 px bar, scaled by the
            // gear 3 cap. The bar's right end stands for gear 3.
            int mx = x + 5 + (int) (100 * FlashSuit.GEAR_CAP[k] / FlashSuit.GEAR_CAP[3]);
            g.fill(mx, y + 14, mx + 1, y + 23, 0xFFFFFFFF);
        }
        // Meter fills against the gear 3 cap.
        int bar = (int) (100 * Math.min(1.0f, level / FlashSuit.GEAR_CAP[3]));
        g.fill(x + 5, y + 15, x + 105, y + 22, 0xFF2A1010);
        for (int i = 0; i < bar; i++) {
            float t = i / 100f;
            int r = 0xFF;
            // The green channel rises from 40 to 230 across the bar, so the fill shades from red
            // to yellow.
            int gr = (int) (40 + 190 * t);
            g.fill(x + 5 + i, y + 15, x + 6 + i, y + 22, 0xFF000000 | (r << 16) | (gr << 8) | 0x18);
        }
        String line;
        // Checked in priority order: Speed Force at 2.4 and up, supersonic at 0.9 and up, water
        // skimming, then forced-run ready (a gear engaged but still almost no level), and
        // otherwise the speed readout.
        if (level >= 2.4f) {
            line = net.minecraft.network.chat.Component.translatable("hud.lorrira.flash.speed_force").getString();
        } else if (level >= 0.9f) {
            line = Component.translatable("hud.lorrira.flash.supersonic").getString();
        } else if (skimming) {
            line = Component.translatable("hud.lorrira.flash.water").getString();
        } else if (sent && level < 0.02f) {
            line = Component.translatable("hud.lorrira.flash.ready").getString();
        } else {
            // Blocks per tick times 20 ticks gives blocks per second; for example, 0.5 shows as
            // 10.
            line = Component.translatable("hud.lorrira.flash.speed", Math.round(speedNow * 20.0f)).getString();
        }
        g.drawString(mc.font, line, x + 5, y + 24, 0xFFFFC9A0, false);
    }
}
