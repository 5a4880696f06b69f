package com.lorrira.client;

import com.lorrira.gun.GunItem;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.network.AbilityPayload;
import com.lorrira.network.HulkbusterFxPayload;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side Hulkbuster state: applies the server's limb-pose broadcasts,
 * sends the piloting & combat buttons, and owns the X-ray outline,
 * zoom view and the client cooldown displays.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HulkbusterClient {

    private HulkbusterClient() {}

    private static final double XRAY_RANGE = 48.0;

    // Live limb state, fed by server broadcasts, timed on the client.
    private static final Set<Integer> XRAY_IDS = new HashSet<>();
    private static final Map<Integer, Integer> CLAMPING = new HashMap<>(); // pilot id -> victim id
    private static final Map<Integer, Long> HAMMER_START = new HashMap<>();
    private static final Map<Integer, Long> THROW_START = new HashMap<>();

    /** World time of the local player's last missile volley. */
    private static long lastMissiles = -1000L;

    // Key edge states
    private static boolean uPrev;        // Unibeam blast
    private static boolean kPrev;        // Missile volley
    private static boolean fPrev;        // Hammer throw
    private static boolean xPrev;        // Context clamp
    private static boolean vPrev;        // Gas shot
    private static boolean bPrev;        // X-ray toggle
    private static boolean repulsorHeld; // Held repulsor ray

    // Client-side cooldown mirrors, in ticks
    private static int unibeamCd;
    private static int missileCd;
    private static int hammerCd;
    private static int clampCd;
    private static int gasCd;

    // X-ray
    private static boolean xray;

    // Zoom view
    private static float zoom, zoomO;

    // ---- Payload application ----
    public static void onFx(HulkbusterFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        final long now = mc.level.getGameTime();
        switch (payload.kind()) {
            case 0 -> {
                // A negative target means the pilot let go.
                if (payload.target() >= 0) {
                    CLAMPING.put(payload.entityId(), payload.target());
                } else {
                    CLAMPING.remove(payload.entityId());
                }
            }
            case 1 -> HAMMER_START.put(payload.entityId(), now);
            case 2 -> THROW_START.put(payload.entityId(), now);
            case 3 -> {
                // Only the local player's volleys are recorded.
                if (mc.player != null && payload.entityId() == mc.player.getId()) lastMissiles = now;
            }
            default -> {}
        }
    }

    // ---- Pose queries ----

    /** 1 while this pilot is clamping (arms wrapped around their victim). */
    public static float clampPose(Player p) {
        return CLAMPING.containsKey(p.getId()) ? 1f : 0f;
    }

    /** True when the pilot is on the ground crouching — feet planted, body square. */
    public static boolean guarding(Player p) {
        // Taken from the player's live state, not from server broadcasts.
        return p.isShiftKeyDown() && p.onGround();
    }

    /** Hammer animation phase (0 up to 6.5), or -1 when not animating. */
    public static float hammerPhase(Player p, float ticks) {
        Long start = HAMMER_START.get(p.getId());
        if (start == null) return -1f;
        // One phase unit is 3 ticks, so the 6.5 cap is 19.5 ticks. The entry is removed only when
        // this is queried past the end.
        float t = (p.level().getGameTime() - start + ticks) / 3f;
        if (t > 6.5f) {
            HAMMER_START.remove(p.getId());
            return -1f;
        }
        return t;
    }

    /** Throw pose amount, rising from 0 to 1 and back over 10 ticks. */
    public static float throwPose(Player p, float ticks) {
        Long start = THROW_START.get(p.getId());
        if (start == null) return 0f;
        // The pose spans 10 ticks and sin peaks at t = 0.5, so it is fully raised after 5 ticks.
        float t = (p.level().getGameTime() - start + ticks) / 10f;
        if (t > 1f) {
            THROW_START.remove(p.getId());
            return 0f;
        }
        return Mth.sin(t * Mth.PI);
    }

    // ---- Vision queries (read by renderers) ----
    public static boolean xrayOn() {
        return xray;
    }

    public static boolean xrayed(Entity e) {
        return xray && XRAY_IDS.contains(e.getId());
    }

    public static float zoom(float ticks) {
        return Mth.lerp(ticks, zoomO, zoom);
    }

    public static boolean zoomed() {
        // Easing in from 0, this turns true on the second tick, at 0.51.
        return zoom > 0.5f;
    }

    // ---- Cooldown queries (read by the HUD) ----
    public static int unibeamCooldown() {
        return unibeamCd;
    }

    public static int missileCooldown() {
        return missileCd;
    }

    public static int hammerCooldown() {
        return hammerCd;
    }

    public static int clampCooldown() {
        return clampCd;
    }

    public static int gasCooldown() {
        return gasCd;
    }

    public static boolean repulsorFiring() {
        return repulsorHeld;
    }

    /** World time of the local player's last missile volley. */
    public static long lastMissiles() {
        return lastMissiles;
    }

    // ---- FOV for the zoom view ----
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (zoom <= 0.001f) return;
        if (!HulkbusterForm.isPiloting(event.getPlayer())) return;
        // Narrow the FOV by up to 78% as the zoom eases in.
        event.setNewFovModifier(event.getNewFovModifier() * (1f - 0.78f * zoom));
    }

    // ---- Tick: keys, cooldown mirrors, x-ray tracking, zoom ----

    private static void send(int ability, boolean active) {
        PacketDistributor.sendToServer(new AbilityPayload(ability, active));
    }

    /** Clear everything when leaving a Hulkbuster. */
    private static void reset() {
        // Sends a release for a held ray so the server gets an end matching the earlier press.
        if (repulsorHeld) send(81, false);
        repulsorHeld = false;
        xray = false;
        XRAY_IDS.clear();
        zoomO = zoom = 0f;
        unibeamCd = missileCd = hammerCd = clampCd = gasCd = 0;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Entity ids and the missile stamp belong to the old level, so they are dropped. The
        // cooldown mirrors are left as they are.
        if (player == null) {
            CLAMPING.clear();
            HAMMER_START.clear();
            THROW_START.clear();
            repulsorHeld = false;
            xray = false;
            XRAY_IDS.clear();
            zoomO = zoom = 0f;
            lastMissiles = -1000L;
            return;
        }

        int kind = HulkbusterForm.kind(player);
        if (kind == 0) {
            // Resets only when some state is set, so idle ticks outside a suit do no work.
            if (repulsorHeld || xray
                    || zoom > 0f
                    || unibeamCd + missileCd + hammerCd + clampCd + gasCd > 0) {
                reset();
            }
            // With the flags cleared, a key already held when entering a suit counts as a fresh
            // press on the first piloting tick.
            bPrev = vPrev = xPrev = fPrev = kPrev = uPrev = false;
            return;
        }
        // With a screen open every key reads as up, so opening a screen releases the held
        // repulsor.
        final boolean inGame = mc.screen == null;
        final boolean mk44 = kind == 1;

        // ---- Cooldown mirrors ----
        unibeamCd = Math.max(0, unibeamCd - 1);
        missileCd = Math.max(0, missileCd - 1);
        hammerCd = Math.max(0, hammerCd - 1);
        clampCd = Math.max(0, clampCd - 1);
        gasCd = Math.max(0, gasCd - 1);

        // ---- Held repulsor ray (not while holding a gun) ----
        boolean repulsor = inGame && ClientSuitEvents.WEAPON_KEY.isDown()
                && !(player.getMainHandItem().getItem() instanceof GunItem);
        // Sends only on a change: one packet per press and one per release.
        if (repulsor != repulsorHeld) {
            repulsorHeld = repulsor;
            send(81, repulsor);
        }

        // ---- Unibeam blast ----
        boolean u = inGame && ClientSuitEvents.UNIBEAM_KEY.isDown();
        if (u && !uPrev) {
            if (unibeamCd > 0) {
                // Rounds ticks up to whole seconds, so 320 shows 16 and a single remaining tick
                // still shows 1, never 0.
                Jarvis.noticeQuiet(player, "Unibeam capacitors charging. "
                        + ((unibeamCd + 19) / 20) + " seconds.");
            } else {
                send(82, true);
                // The mirror is set locally at send time, not from any server reply.
                unibeamCd = 320;
                Jarvis.noticeQuiet(player, "Unibeam. Full power.");
            }
        }
        uPrev = u;

        // ---- Missile volley ----
        boolean k = inGame && ClientSuitEvents.ROCKET_KEY.isDown();
        if (k && !kPrev) {
            if (missileCd > 0) {
                Jarvis.noticeQuiet(player, "Missile racks reloading. "
                        + ((missileCd + 19) / 20) + " seconds.");
            } else {
                send(83, true);
                missileCd = 200;
            }
        }
        kPrev = k;

        // ---- Hammer throw; client-side throttle ----
        boolean f = inGame && ClientSuitEvents.ABILITY_2_KEY.isDown();
        // While on cooldown the press is dropped silently, with no notice, unlike the other
        // abilities.
        if (f && !fPrev && hammerCd == 0) {
            send(84, true);
            hammerCd = 98;
        }
        fPrev = f;

        // ---- Context clamp; releasing a held victim starts the cooldown ----
        boolean x = inGame && ClientSuitEvents.ABILITY_7_KEY.isDown();
        if (x && !xPrev) {
            boolean holding = CLAMPING.containsKey(player.getId());
            // A press while holding a victim is always sent, as a release. The 40-tick cooldown
            // starts only on that release, so a new grab waits for clampCd to reach 0.
            if (holding || clampCd == 0) {
                send(85, true);
                if (holding) clampCd = 40;
            }
        }
        xPrev = x;

        // ---- Gas shot ----
        boolean v = inGame && ClientSuitEvents.SUIT_UTILITY_KEY.isDown();
        if (v && !vPrev) {
            if (gasCd > 0) {
                Jarvis.noticeQuiet(player, "Sedative canisters empty. "
                        + ((gasCd + 19) / 20) + " seconds.");
            } else {
                send(86, true);
                gasCd = 400;
                Jarvis.noticeQuiet(player, "Sedative deployed. Sleep tight, big guy.");
            }
        }
        vPrev = v;

        // ---- X-ray toggle (panel-gated) ----
        boolean b = inGame && ClientSuitEvents.SUPERSONIC_KEY.isDown();
        if (b && !bPrev && SuitHud.isEnabled()) {
            xray = !xray;
            mc.getSoundManager().play(SimpleSoundInstance
                    .forUI(ModSounds.VISION.get(), xray ? 0.7f : 1.2f, 0.6f));
            Jarvis.noticeQuiet(player, xray
                    ? "X-ray scan. Showing everything behind the walls." : "X-ray off.");
            // Turning x-ray on outlines nothing until the next tick where tickCount is a multiple
            // of 10, up to 9 ticks later.
            XRAY_IDS.clear();
        }
        bPrev = b;
        if (!SuitHud.isEnabled()) xray = false;

        // Rescans every 10 ticks. Between scans the ids can include entities that have since died
        // or moved out of range.
        if (xray && player.tickCount % 10 == 0) {
            XRAY_IDS.clear();
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(XRAY_RANGE),
                    other -> other != player && other.isAlive() && !other.isSpectator())) {
                XRAY_IDS.add(e.getId());
            }
        }

        // ---- Zoom: held key (only with a working panel) ----
        zoomO = zoom;
        boolean z = inGame && ClientSuitEvents.NANO_WHEEL_KEY.isDown() && SuitHud.isEnabled();
        // Eases 30% of the remaining distance each tick. From 0 held, zoom runs 0.3, 0.51, 0.657,
        // and releasing decays it the same way.
        zoom += ((z ? 1f : 0f) - zoom) * 0.3f;
        // Snaps the tail to exactly 0, which the easing alone never reaches. This is what lets
        // onFov and the not-piloting check in onClientTick treat the view as fully off.
        if (zoom < 0.002f) zoom = 0f;
    }
}
