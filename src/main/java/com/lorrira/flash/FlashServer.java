package com.lorrira.flash;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side Flash speed simulation.
 *
 * The speed level is charged from the player's real horizontal displacement each tick, capped by
 * the chosen gear, and applied as a movement-speed boost via {@link FlashSuit#boostFor}. Running in
 * a sustained circle raises (or extends) a tornado owned by the player.
 */
@EventBusSubscriber(modid = "lorrira")
public final class FlashServer {
    /** Level gained per tick while charging (below level 1; 70% of it above). */
    private static final float RAMP = 0.0075f;
    /** Decay when Flash mode is off, or when above the gear cap. */
    private static final float DECAY_RELEASED = 0.020f;
    /** Gentler decay while Flash mode is still on but the player is not moving. */
    private static final float DECAY_STALLED = 0.010f;
    /** Points kept in the turn-rate ring to judge circular motion (~3.5s at 20tps). */
    private static final int PATH_TICKS = 70;

    /** Players with Flash mode switched on. */
    private static final Set<UUID> HELD = new HashSet<>();
    /** Chosen gear per player (1 to 3). Each gear sets a CEILING on speed, not a fixed speed. */
    private static final Map<UUID, Integer> GEAR = new HashMap<>();

    /**
     * Per-player speed level, kept between 0 and GEAR_CAP[3]. LAST holds the previous tick's
     * position and HEADING the previous travel direction.
     */
    private static final Map<UUID, Float> LEVEL = new HashMap<>();
    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    private static final Map<UUID, Double> HEADING = new HashMap<>();
    /**
     * At most PATH_TICKS entries. A point is added only on ticks that pass the trackCircle gate,
     * so the ring can span more than 70 game ticks.
     */
    private static final Map<UUID, Deque<double[]>> PATH = new HashMap<>(); // {x, z, dHeading}
    /**
     * Game tick before which no new tornado may spawn. reset() leaves it alone, so taking the suit
     * off does not clear the cooldown; only logout does.
     */
    private static final Map<UUID, Long> TORNADO_READY = new HashMap<>();

    /** Raises the gear by one, or switches Flash mode off while sneaking. */
    public static void toggle(ServerPlayer player) {
        if (!FlashSuit.isWearing(player)) return;
        UUID id = player.getUUID();
        // A missing entry means off, so the first press selects gear 1.
        int gear = GEAR.getOrDefault(id, 0);
        if (player.isShiftKeyDown()) {
            gear = 0; // sneaking — off
        } else if (gear >= 3) {
            player.displayClientMessage(Component.translatable("message.lorrira.flash.max"), true);
            return;
        } else {
            gear = gear + 1; // cycle up (caps at 3)
        }
        if (gear == 0) {
            GEAR.remove(id);
            HELD.remove(id);
            player.displayClientMessage(Component.translatable("message.lorrira.flash.off"), true);
        } else {
            GEAR.put(id, gear);
            HELD.add(id);
            player.displayClientMessage(Component.translatable("message.lorrira.flash.gear", gear), true);
            // Only gears 2 and 3 play the sound. Pitch is 1.4 + 0.15·gear, giving 1.7 and 1.85.
            if (gear > 1) {
                player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.TRIDENT_THUNDER, SoundSource.PLAYERS,
                        0.5f, 1.4f + gear * 0.15f);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The tick event fires on both sides; only the server simulates speed.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();

        if (!FlashSuit.isWearing(player)) {
            // Resets only while state remains, so the attribute work is skipped on later ticks.
            if (LEVEL.containsKey(id) || LAST.containsKey(id)) reset(player);
            return;
        }

        Vec3 now = player.position();
        // LAST is updated on every tick, so `moved` is always a single tick's horizontal
        // displacement. It is 0 on the first tick.
        Vec3 last = LAST.put(id, now);
        double moved = last == null ? 0 : Math.hypot(now.x - last.x, now.z - last.z);
        // Over 20 blocks in one tick is not running. The circle path is dropped so the jump cannot
        // fake a loop.
        if (moved > 20) { moved = 0; PATH.remove(id); HEADING.remove(id); } // teleport / portal / dimension change
        // Riding or gliding does not count as running.
        if (player.isPassenger() || player.isFallFlying()) { moved = 0; PATH.remove(id); HEADING.remove(id); }

        // Charge only while Flash mode is on and the player really moves on their own.
        boolean moving = HELD.contains(id) && !player.isSpectator() && !player.isPassenger() && !player.isFallFlying();

        // The chosen gear caps the level while Flash mode is on.
        float cap = moving ? FlashSuit.GEAR_CAP[GEAR.getOrDefault(id, 1)] : 1.0f;
        float before = LEVEL.getOrDefault(id, 0f);
        float level = before;
        // 0.04 blocks per tick is the minimum step. Reaching level 1 from 0 takes about 134 ticks;
        // each later gear adds 0.8 at 0.00525 per tick, about 153 ticks.
        if (moving && moved > 0.04 && level < cap) {
            float eff = level < 1f ? RAMP : 0.00525f;
            level = Math.min(cap, level + eff);
        } else if (level > cap) {
            level = Math.max(cap, level - DECAY_RELEASED);
        } else if (!moving || moved <= 0.04) {
            level -= moving ? DECAY_STALLED : DECAY_RELEASED;
        }
        level = Math.max(0, Math.min(FlashSuit.GEAR_CAP[3], level));
        LEVEL.put(id, level);
        apply(player, level);
        // Sustaining speed costs stamina (scales with level).
        if (level > 0.05f) player.causeFoodExhaustion(0.002f * level);

        // Sonic boom — one-shot per rising crossing.
        if (before < FlashSuit.SUPERSONIC_LEVEL && level >= FlashSuit.SUPERSONIC_LEVEL) {
            var lvl = player.serverLevel();
            lvl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS,
                    0.8f, 1.9f);
            lvl.sendParticles(ModParticles.SHOCKWAVE.get(),
                    player.getX(), player.getY() + 1, player.getZ(), 1, 0, 0, 0, 0);
        }
        // Speed Force burst — one-shot per rising crossing.
        if (before < FlashSuit.SPEED_FORCE_LEVEL && level >= FlashSuit.SPEED_FORCE_LEVEL) {
            var lvl = player.serverLevel();
            lvl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS,
                    1.2f, 1.2f);
            lvl.sendParticles(ModParticles.SHOCKWAVE.get(),
                    player.getX(), player.getY() + 1, player.getZ(), 3, 0.6, 0.4, 0.6, 0);
            lvl.sendParticles(ModParticles.ELECTRIC.get(),
                    player.getX(), player.getY() + 1, player.getZ(), 40, 0.8, 0.8, 0.8, 0.3);
        }

        // Track circular running for tornadoes; forget the path once nearly stopped.
        if (level >= 0.4f && moved > 0.3) {
            trackCircle(player, last, now);
        } else if (level < 0.15f) {
            PATH.remove(id);
            HEADING.remove(id);
        }
    }

    private static void apply(ServerPlayer player, float level) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Below 0.02 the boost is dropped entirely instead of applying a tiny multiplier.
            double boost = level < 0.02f ? 0 : FlashSuit.boostFor(level);
            AttributeModifier existing = speed.getModifier(FlashSuit.SPEED_ID);
            if (boost == 0) {
                if (existing != null) speed.removeModifier(FlashSuit.SPEED_ID);
            } else if (existing == null || Math.abs(existing.amount() - boost) > 0.02) {
                // ADD_MULTIPLIED_TOTAL scales the final speed by (1 + boost). At level 1 that is
                // ×10.
                speed.addOrUpdateTransientModifier(new AttributeModifier(FlashSuit.SPEED_ID, boost,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // Extra step height while running fast.
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            // Above level 0.15 the player also gets +0.6 step height.
            boolean want = level >= 0.15f;
            boolean has = step.getModifier(FlashSuit.STEP_ID) != null;
            if (want && !has) {
                step.addTransientModifier(new AttributeModifier(FlashSuit.STEP_ID, 0.6, AttributeModifier.Operation.ADD_VALUE));
            } else if (!want && has) {
                step.removeModifier(FlashSuit.STEP_ID);
            }
        }
    }

    /**
     * Clears everything except TORNADO_READY and strips both modifiers.
     */
    private static void reset(ServerPlayer player) {
        UUID id = player.getUUID();
        LEVEL.remove(id);
        LAST.remove(id);
        HELD.remove(id);
        GEAR.remove(id);
        PATH.remove(id);
        HEADING.remove(id);
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(FlashSuit.SPEED_ID) != null) speed.removeModifier(FlashSuit.SPEED_ID);
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null && step.getModifier(FlashSuit.STEP_ID) != null) step.removeModifier(FlashSuit.STEP_ID);
    }

    /** Detects a sustained circular run and extends a nearby own tornado or, if off cooldown, spawns one. */
    private static void trackCircle(ServerPlayer player, Vec3 last, Vec3 now) {
        UUID id = player.getUUID();
        // `last` is never null here, because the caller needs moved > 0.3, which is 0 without a
        // previous position.
        double heading = Math.atan2(now.z - last.z, now.x - last.x);
        Double prev = HEADING.put(id, heading);
        double dH = 0;
        if (prev != null) {
            // Wraps into [-π, π] so crossing the ±π seam counts as a small turn. For example, 3.0
            // to -3.0 gives -6.0, which becomes +0.283.
            dH = heading - prev;
            while (dH > Math.PI) dH -= Math.PI * 2;
            while (dH < -Math.PI) dH += Math.PI * 2;
        }
        Deque<double[]> pts = PATH.computeIfAbsent(id, k -> new ArrayDeque<>());
        pts.addLast(new double[]{now.x, now.z, dH});
        while (pts.size() > PATH_TICKS) pts.removeFirst();
        // Waits for at least 30 points before judging the shape.
        if (pts.size() < 30) return;

        double total = 0, absTotal = 0, cx = 0, cz = 0, pathLen = 0;
        double[] prevP = null;
        for (double[] p : pts) {
            total += p[2]; absTotal += Math.abs(p[2]); cx += p[0]; cz += p[1];
            if (prevP != null) pathLen += Math.hypot(p[0] - prevP[0], p[1] - prevP[1]);
            prevP = p;
        }
        // Require enough total turning, almost all in one direction. A zig-zag is rejected.
        boolean consistent = Math.abs(total) >= 5.3 && (absTotal <= 0 || Math.abs(total) / absTotal >= 0.85);
        if (!consistent) return;
        cx /= pts.size(); cz /= pts.size();
        // The run must have actually gone somewhere, not just turned in place ...
        if (pathLen < 12.0) return;
        // ... around a roughly fixed centre.
        double meanR = 0;
        for (double[] p : pts) meanR += Math.hypot(p[0] - cx, p[1] - cz);
        meanR /= pts.size();
        // Mean radius must be 2.5 to 18 blocks, and every point must stay within 0.6 to 1.4 times
        // that mean.
        if (meanR < 2.5 || meanR > 18) return;
        for (double[] p : pts) {
            double dist = Math.hypot(p[0] - cx, p[1] - cz);
            if (dist < meanR * 0.6 || dist > meanR * 1.4) return; // centre must stay put
        }

        ServerLevel level = player.serverLevel();
        // Only this player's own tornadoes nearby.
        List<FlashTornadoEntity> mine = level.getEntitiesOfClass(FlashTornadoEntity.class,
                player.getBoundingBox().inflate(30), t -> id.equals(t.ownerId()));
        // The qualifying circle is consumed.
        pts.clear();
        HEADING.remove(id);
        for (FlashTornadoEntity t : mine) {
            // An own tornado within 14 blocks of the circle centre gains 80 ticks. Extending is
            // not subject to the cooldown.
            if (Math.hypot(t.getX() - cx, t.getZ() - cz) < 14) {
                t.extend(80); // extend an existing tornado
                return;
            }
        }
        long gameTime = level.getGameTime();
        long ready = TORNADO_READY.getOrDefault(id, 0L);
        if (gameTime < ready) return;
        // 100 ticks, 5 seconds, between spawns.
        TORNADO_READY.put(id, gameTime + 100);

        FlashTornadoEntity tornado = new FlashTornadoEntity(ModEntities.FLASH_TORNADO.get(), level);
        tornado.setOwner(player);
        // Placed at the circle centre, at the player's current height.
        tornado.setPos(cx, now.y, cz);
        level.addFreshEntity(tornado);
        level.playSound(null, cx, now.y, cz, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 0.9f, 1.4f);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Also clears the tornado cooldown, unlike reset().
        UUID id = event.getEntity().getUUID();
        HELD.remove(id);
        GEAR.remove(id);
        LEVEL.remove(id);
        LAST.remove(id);
        PATH.remove(id);
        HEADING.remove(id);
        TORNADO_READY.remove(id);
    }

    private FlashServer() {}
}
