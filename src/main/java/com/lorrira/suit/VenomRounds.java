package com.lorrira.suit;

import com.lorrira.mutant.HealingFactor;
import com.lorrira.network.VenomSickPayload;
import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Venom doses, server-side: stacked doses climb the poison amplifier (each dose adds a level,
 * cap 2). Targets with a Healing Factor are not affected at all. Every dosed target is tracked
 * and keeps giving off toxic puffs + black drips, and gets a client-side VenomSickPayload, until
 * the dose runs out, they die or they change level.
 */
@EventBusSubscriber(modid = "lorrira")
public final class VenomRounds {
    public static final int DURATION = 160;

    private record Sick(ServerLevel level, long until) {}
    /**
     * Keyed by entity instance and not synchronized, so dose and onServerTick must both run on the
     * server thread. Entries are dropped only by the tick loop.
     */
    private static final Map<LivingEntity, Sick> SICK = new HashMap<>();

    /** Dose via poison + tracker + screen packet; skipped entirely for Healing Factor holders. */
    public static void dose(LivingEntity target) {
        // Healing Factor: the venom never takes — no poison, no tracking, no screen packet.
        if (HealingFactor.has(target)) return;
        var current = target.getEffect(MobEffects.POISON);
        // Amplifier climbs 0 → 1 → 2 and then stays at 2. Each dose also resets the duration to
        // 160 ticks.
        int amp = current == null ? 0 : Math.min(2, current.getAmplifier() + 1);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, DURATION, amp));
        // A client-side call only applies the poison; nothing is tracked and no packet is sent.
        if (target.level() instanceof ServerLevel level) {
            // Dosing again replaces the entry, which pushes the end time out.
            SICK.put(target, new Sick(level, level.getGameTime() + DURATION));
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                    new VenomSickPayload(target.getId(), DURATION, amp));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (var it = SICK.entrySet().iterator(); it.hasNext(); ) {
            var en = it.next();
            LivingEntity e = en.getKey();
            ServerLevel level = en.getValue().level();
            // The level comparison catches a level change. Because of the strict >, the entry
            // survives through the tick equal to until.
            if (!e.isAlive() || e.level() != level || level.getGameTime() > en.getValue().until()) {
                it.remove();
                continue;
            }
            long t = level.getGameTime();
            // Toxic puffs go out every 4 game ticks, on a shared clock for all targets.
            if (t % 4 == 0) {
                level.sendParticles(ModParticles.TOXIC.get(), e.getX(), e.getY() + e.getBbHeight() * 0.7,
                        e.getZ(), 2, e.getBbWidth() * 0.3, e.getBbHeight() * 0.25, e.getBbWidth() * 0.3, 0.01);
            }
            if (t % 25 == 0) { // slow black drips off them
                level.sendParticles(ModParticles.VENOM.get(), e.getX(), e.getEyeY(), e.getZ(),
                        6, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    private VenomRounds() {}
}
