/*
 * Gates an ally-shield ability on a worn tier with gun drones that is not shorted, then on a
 * per-player cooldown stored as an absolute game-time tick in READY, keyed by UUID. A ray along
 * the gaze picks the target. Only a successful pick starts the cooldown and applies the shield,
 * heal, beam particles and sound. forget drops a player's entry so the next press is not gated.
 */
package com.lorrira.suit;

import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ray-picks a non-hostile living entity up to 24 blocks along the wearer's gaze
 * and shields it (resistance, fire resistance and a small heal), drawing an energy
 * beam to it. Tells the wearer when it is still charging or finds no target.
 */
public final class Displacer {
    private static final int SHIELD_TICKS = 200; // 10s
    private static final int COOLDOWN = 400;     // 20s
    private static final Map<UUID, Long> READY = new HashMap<>();

    public static void protect(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasGunDrones() || SuitAbilities.suitShorted(player, tier)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < READY.getOrDefault(player.getUUID(), 0L)) {
            // Rounds the ticks left up to whole seconds, e.g. 21 ticks left gives (21 + 19) / 20 =
            // 2.
            player.displayClientMessage(Component.translatable(
                    "message.lorrira.displacer.charging",
                    (READY.get(player.getUUID()) - now + 19) / 20), true);
            return;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(24.0));
        // Returns the entity nearest the eye whose box, grown by 0.4, meets the eye-to-end
        // segment. Only entities inside the segment's box grown by 1 block are checked, and
        // hostile mobs never qualify.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, eye, end,
                new AABB(eye, end).inflate(1.0),
                e -> e instanceof LivingEntity && !(e instanceof Enemy)
                        && e.isAlive() && !e.isSpectator() && e != player,
                0.4F);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity ally)) {
            player.displayClientMessage(Component.translatable("message.lorrira.displacer.no_target"), true);
            return;
        }
        // Set only after a target is found, so a press that misses costs no cooldown.
        READY.put(player.getUUID(), now + COOLDOWN);

        // Shield and heal the ally.
        ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, SHIELD_TICKS, 2), player);
        ally.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, SHIELD_TICKS, 0), player);
        // Amplifier 2 on resistance is level III; the heal restores 6 health, three hearts.
        ally.heal(6.0F);

        // Energy beam from the player to the ally, then a ring of sparks around it.
        Vec3 from = player.position().add(0, 1.4, 0);
        Vec3 to = ally.position().add(0, ally.getBbHeight() * 0.5, 0);
        // Two particles per block, capped at 40 steps; e.g. 12.5 blocks gives 25 steps and 26
        // particles counting both ends.
        int steps = (int) Math.min(40, from.distanceTo(to) * 2);
        for (int i = 0; i <= steps; i++) {
            // Math.max keeps the divisor at least 1, since a gap under half a block gives 0 steps.
            Vec3 p = from.lerp(to, i / (double) Math.max(1, steps));
            level.sendParticles(ModParticles.ENERGY.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        // Sixteen sparks spaced 22.5 degrees apart on a one-block circle at the ally's mid-height.
        for (int i = 0; i < 16; i++) {
            double a = Math.PI * 2 * i / 16.0;
            level.sendParticles(ModParticles.ELECTRIC.get(),
                    to.x + Math.cos(a) * 1.0, to.y, to.z + Math.sin(a) * 1.0, 1, 0, 0.2, 0, 0.02);
        }
        level.playSound(null, ally.getX(), ally.getY() + 1, ally.getZ(),
                ModSounds.UNIBEAM_CHARGE.get(), SoundSource.PLAYERS, 0.7F, 1.8F);
        player.displayClientMessage(Component.translatable("message.lorrira.displacer.sent",
                ally.getDisplayName()), true);
    }

    public static void forget(UUID id) {
        READY.remove(id);
    }

    private Displacer() {
    }
}
