/*
 * Three handlers share the level worked out by level(). Effect application is vetoed for immune
 * effects, damage times are recorded in LAST_HURT, and the player tick reads those times to choose
 * the healing rate.
 */
package com.lorrira.mutant;

import com.lorrira.deadpool.DeadpoolSuit;
import com.lorrira.wolverine.WolverineSuit;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side healing factors for Wolverine (regen) and Deadpool (faster regen).
 * Every 10 ticks while below max health the player heals, faster after 5s without
 * taking damage; poison/wither/hunger/nausea/darkness are blocked and cleansed, and
 * Deadpool also has fire put out periodically.
 */
@EventBusSubscriber(modid = "lorrira")
public final class HealingFactor {
    /**
     * Levels are plain ints rather than flags, so a player has exactly one of them.
     */
    public static final int NONE = 0, WOLVERINE = 1, DEADPOOL = 2;

    private static final Set<Holder<MobEffect>> IMMUNE = Set.of(
            MobEffects.POISON, MobEffects.WITHER, MobEffects.HUNGER,
            MobEffects.CONFUSION, MobEffects.DARKNESS);

    /**
     * Game time of each protected player's last damage, keyed by UUID and filled by onHurt.
     */
    private static final Map<UUID, Long> LAST_HURT = new HashMap<>();

    public static int level(LivingEntity e) {
        if (e instanceof Player p) {
            // The level-2 suit is checked first, so a player matching both suit checks gets
            // DEADPOOL; non-players are always NONE.
            if (DeadpoolSuit.isWearing(p)) return DEADPOOL;
            if (WolverineSuit.isWearing(p)) return WOLVERINE;
        }
        return NONE;
    }

    public static boolean has(LivingEntity e) { return level(e) != NONE; }

    /** Blocks the immune effects from being applied at all. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (has(event.getEntity()) && IMMUNE.contains(event.getEffectInstance().getEffect())) {
            event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp && has(sp)) {
            LAST_HURT.put(sp.getUUID(), sp.serverLevel().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Runs only on the server and only on every tenth tick of the player's own tickCount.
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.tickCount % 10 != 0) return;
        int level = level(sp);
        if (level == NONE || !sp.isAlive()) return;

        for (Holder<MobEffect> bad : IMMUNE) {
            if (sp.hasEffect(bad)) sp.removeEffect(bad);
        }
        // Multiples of 40 are also multiples of 10, so this branch is reachable; it fires at most
        // once every 40 ticks.
        if (sp.isOnFire() && level == DEADPOOL && sp.tickCount % 40 == 0) {
            sp.clearFire();
        }
        // Cleansing and fire clearing run above this return, so they still apply at full health;
        // only healing and particles are skipped.
        if (sp.getHealth() >= sp.getMaxHealth()) return;

        // Out-of-combat acceleration: ×2.5 after 5s (100 ticks) without a hit.
        long now = sp.serverLevel().getGameTime();
        // A missing entry counts as time 0, so a player never recorded as hurt gets the boosted
        // rate once game time passes 100.
        long since = now - LAST_HURT.getOrDefault(sp.getUUID(), 0L);
        float perSecond = level == DEADPOOL ? 1.5f : 1.0f;
        // Example: level 2 after 5s is 1.5 × 2.5 = 3.75/s, which gives 1.875 health per call;
        // level 1 in combat gets 0.5 per call.
        if (since > 100) perSecond *= 2.5f;
        sp.heal(perSecond / 2f); // runs every 10 ticks, so half the per-second amount

        // Particles appear every 40 ticks, and only while the player is below max health.
        if (sp.tickCount % 40 == 0) {
            sp.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER, sp.getX(), sp.getY() + 1, sp.getZ(),
                    2, 0.3, 0.5, 0.3, 0.0);
        }
    }

    private HealingFactor() {}
}
