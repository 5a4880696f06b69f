/*
 * Lets a suited player pick up the living entity under the crosshair, keep it floating in front of
 * them each tick, and throw it on the next press. HELD links the carrier's UUID to the carried
 * entity's id. toggle fills or empties it, tick repositions the entity and drops the hold when a
 * condition fails, and forget clears it. Carrying needs a tier with non-zero grabStrength;
 * strength 2 lifts larger targets, holds them further out and throws harder.
 */
package com.lorrira.suit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Press-to-grab, press-to-release: binds the living entity you look at, floats it in front
 * of you, and throws it on release. Server-side carry registry.
 */
public final class Grab {

    /**
     * Looks up the id in the carrier's current server level, so an entity that cannot be found
     * there ends the hold.
     */
    private static final Map<UUID, Integer> HELD = new HashMap<>();

    /** Toggle: grab what's under the crosshair, or throw what's held. */
    public static void toggle(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || tier.grabStrength() == 0) {
            return;
        }
        ServerLevel level = player.serverLevel();

        // Removing first ends the hold even when the held entity is gone, so that press does not
        // also grab something new.
        Integer held = HELD.remove(player.getUUID());
        if (held != null) {
            Entity e = level.getEntity(held);
            if (e != null) {
                release(player, e, tier, true);
            }
            return;
        }

        // Raycast for the target within 5 blocks
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(5.0));
        // Finds the nearest living, non-spectator entity other than the pilot along a 5-block look
        // ray, with hitboxes grown by 0.3.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, eye, end,
                new AABB(eye, end).inflate(1.0),
                c -> c instanceof LivingEntity && c.isAlive() && !c.isSpectator()
                        && c != player, 0.3F);
        if (hit == null) {
            return;
        }
        Entity target = hit.getEntity();
        // Bosses are never grabbed. Below strength 2 anything wider than 1.5 or taller than 2.5 is
        // refused, so a 1.4 by 2.7 target fails on height.
        if (target instanceof EnderDragon
                || target instanceof WitherBoss
                || (tier.grabStrength() < 2
                        && (target.getBbWidth() > 1.5F || target.getBbHeight() > 2.5F))) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.grab.too_big"), true);
            return;
        }
        HELD.put(player.getUUID(), target.getId());
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    /** Per-player tick: float the held entity at the hand. */
    public static void tick(ServerPlayer player, SuitTier tier) {
        Integer id = HELD.get(player.getUUID());
        if (id == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        Entity e = level.getEntity(id);
        // Any of these drops the hold without a throw: a missing or dead entity, no suit or grab
        // strength, a dead carrier, more than 8 blocks apart (64 squared), or a carried player who
        // sneaks.
        boolean lost = e == null || !e.isAlive() || tier == null || tier.grabStrength() == 0
                || !player.isAlive() || e.distanceToSqr(player) > 64.0
                || (e instanceof Player sneaker && sneaker.isShiftKeyDown());
        if (lost) {
            HELD.remove(player.getUUID());
            if (e != null) {
                e.fallDistance = 0.0F;
            }
            return;
        }
        // Sets the distance from the eye: strength 1 with a 0.6-wide entity gives 1.8 + 0.3 = 2.1
        // blocks. The entity is then lowered by half its height plus 0.2 so that it hangs near the
        // look line.
        double reach = tier.grabStrength() == 2 ? 2.4 + e.getBbWidth() * 0.5
                : 1.8 + e.getBbWidth() * 0.5;
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(reach))
                .subtract(0.0, e.getBbHeight() * 0.5 + 0.2, 0.0);
        e.fallDistance = 0.0F; // no landings mid-air
        // Clearing velocity every tick keeps accumulated motion from carrying the entity away
        // between repositionings.
        e.setDeltaMovement(Vec3.ZERO);
        if (e instanceof ServerPlayer carried) {
            // Players must be teleport-carried: setPos on the server never reaches the client
            // (player movement is client-authoritative), so deltaMovement-magnetism can't move them
            carried.connection.teleport(at.x, at.y, at.z, carried.getYRot(), carried.getXRot());
        } else {
            e.teleportTo(at.x, at.y, at.z);
            if (e instanceof Mob mob) {
                mob.setTarget(null); // pacify while carried, no re-aggro spam
                mob.getNavigation().stop();
            }
        }
    }

    /**
     * Players are only stopped and let go. Other entities are launched along the look direction at
     * 2 blocks per tick (3 at strength 2) plus 0.25 upward, and living ones take 5 or 10 damage as
     * a player attack.
     */
    private static void release(ServerPlayer player, Entity e, SuitTier tier, boolean thrown) {
        e.fallDistance = 0.0F;
        if (e instanceof Player) {
            e.setDeltaMovement(Vec3.ZERO);
            e.hurtMarked = true;
            return;
        }
        Vec3 dir = player.getLookAngle();
        double power = tier.grabStrength() == 2 ? 3.0 : 2.0;
        e.setDeltaMovement(dir.scale(power).add(0.0, 0.25, 0.0));
        e.hurtMarked = true;
        if (e instanceof LivingEntity living) {
            living.hurt(player.damageSources().playerAttack(player),
                    tier.grabStrength() == 2 ? 10.0F : 5.0F);
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    public static void forget(UUID id) {
        HELD.remove(id);
    }

    private Grab() {}
}
