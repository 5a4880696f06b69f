package com.lorrira.suit;

import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Cooldown-gated EMP burst from the worn suit: shocks, knocks back, blinds and
 * slows every non-player mob within 8 blocks, hits constructs harder, and makes
 * mobs drop their target.
 */
public final class CounterPulse {
    /** 20 s between pulses. */
    public static final int COOLDOWN = 400;

    /**
     * Maps a player UUID to the game tick at which the next pulse is allowed. An absent entry
     * reads as 0, so a first pulse always passes. Entries leave only through forget.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();

    public static void trigger(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasCounterPulse()) return;
        if (SuitAbilities.suitShorted(player, tier)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long ready = READY.getOrDefault(player.getUUID(), 0L);
        if (now < ready) return;                                        // charging
        // The cooldown is set before any effect, so a pulse that hits nothing still uses it. For
        // example, a pulse at tick 1000 allows the next one at 1400.
        READY.put(player.getUUID(), now + COOLDOWN);

        // This is the origin for particles and sounds only. Mobs are found in a box 8 blocks out
        // from the player's bounding box, so diagonal reach is longer than 8.
        Vec3 c = player.position().add(0, 1.0, 0);

        // Visual: a white-hot flash, a crackling electric burst, and the
        // expanding shockwave ring.
        level.sendParticles(ModParticles.FLASH.get(), c.x, c.y, c.z, 2, 0, 0, 0, 0);
        level.sendParticles(ModParticles.ELECTRIC.get(), c.x, c.y, c.z, 80, 4, 1.5, 4, 0.3);
        level.sendParticles(ModParticles.SHOCKWAVE.get(), c.x, c.y, c.z, 1, 0, 0, 0, 0);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7F, 1.6F);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.5F, 1.8F);

        // EMP: constructs (iron golems, "ultron" entities) take a heavier shock;
        // every hit mob is knocked back, blinded, slowed and drops its target.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(8.0),
                e -> e != player && e.isAlive() && !(e instanceof Player))) {
            // Any entity type whose registry path contains "ultron", in any namespace, counts as a
            // construct.
            boolean construct = e instanceof IronGolem
                    || EntityType.getKey(e.getType()).getPath().contains("ultron");
            e.hurt(level.damageSources().lightningBolt(), construct ? 12.0F : 6.0F);
            Vec3 away = e.position().subtract(player.position());
            // knockback pushes opposite to the vector it is given, so the negated offset drives
            // the mob away from the player.
            e.knockback(1.6, -away.x, -away.z);
            // Forces the new velocity to be sent to clients.
            e.hurtMarked = true;
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            if (e instanceof Mob mob) mob.setTarget(null);
        }
    }

    /**
     * Drops the stored cooldown, so this player's next trigger is not gated.
     */
    public static void forget(UUID id) {
        READY.remove(id);
    }

    private CounterPulse() {
    }
}
