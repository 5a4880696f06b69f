package com.lorrira.suit;

import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Decoy flares: for a few seconds flares burn in a line behind the wearer, and
 * any other-owned projectile heading at the wearer is re-steered toward a flare,
 * once per projectile.
 */
public final class Flares {
    public static final int DURATION = 120;   // 6s of flares
    public static final int COOLDOWN = 400;   // 20s between bursts
    private static final double RANGE = 24.0;

    /**
     * until is the game tick at which the burn ends. The points are fixed when triggered and do
     * not follow the player.
     */
    private record Burn(long until, Vec3[] points) {
    }

    private static final Map<UUID, Burn> ACTIVE = new HashMap<>();
    private static final Map<UUID, Long> READY = new HashMap<>();

    public static void trigger(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasFlares()) return;
        if (SuitAbilities.suitShorted(player, tier)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < READY.getOrDefault(player.getUUID(), 0L)) return;
        READY.put(player.getUUID(), now + COOLDOWN);

        // Flares burn in a line just BEHIND the pilot.
        Vec3 back = Vec3.directionFromRotation(0, player.getYRot()).scale(-1.0);
        Vec3[] points = new Vec3[6];
        for (int i = 0; i < points.length; i++) {
            // For i = 0..5, side is -4, -2.4, -0.8, 0.8, 2.4, 4: symmetric about the player.
            // Flares also step from 5 to 10 blocks back and from 1.5 down to -0.5 in height.
            double side = (i - 2.5) * 1.6;
            Vec3 right = new Vec3(-back.z, 0, back.x);
            points[i] = player.position()
                    .add(back.scale(5 + i))
                    .add(right.scale(side))
                    .add(0, 1.5 - i * 0.4, 0);
        }
        // A new trigger replaces any burn still running.
        ACTIVE.put(player.getUUID(), new Burn(now + DURATION, points));

        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /** Per-tick: burn flares and re-steer inbound projectiles toward them. */
    public static void tick(ServerPlayer player) {
        Burn burn = ACTIVE.get(player.getUUID());
        if (burn == null) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now >= burn.until()) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        // age runs from 0 to 1 over DURATION. With 60 of 120 ticks left it is 0.5, and the flares
        // sit 2 blocks lower.
        float age = 1.0F - (burn.until() - now) / (float) DURATION;
        for (int i = 0; i < burn.points().length; i++) {
            Vec3 p = burn.points()[i].add(0, -age * 4.0, 0); // flares sink as they burn
            level.sendParticles(ModParticles.FLAME.get(), p.x, p.y, p.z, 2, 0.08, 0.08, 0.08, 0.01);
            // Sparks appear only on every third game tick.
            if (now % 3 == 0) {
                level.sendParticles(ModParticles.SPARK.get(), p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }

        // Re-steer inbound projectiles (not the player's own) that are closing on him.
        for (Entity e : level.getEntities(player,
                new AABB(player.blockPosition()).inflate(RANGE),
                e -> e instanceof Projectile)) {
            // The search box is a cube reaching 24 blocks from the player's block, not a sphere.
            Projectile proj = (Projectile) e;
            if (proj.getOwner() == player) continue;
            // The flag lives in the projectile's persistent data, so each projectile is re-steered
            // at most once.
            if (proj.getPersistentData().getBoolean("lorrira_decoyed")) continue; // once is enough
            Vec3 v = proj.getDeltaMovement();
            Vec3 toMe = player.position().add(0, 1, 0).subtract(proj.position());
            // Skips nearly still projectiles (speed under 0.01 blocks per tick) and those heading
            // more than about 66° (acos 0.4) away from the line to the player's chest.
            if (v.lengthSqr() < 1.0e-4 || v.normalize().dot(toMe.normalize()) < 0.4) continue; // not on him
            // Swing it toward one of the flares (picked by projectile id), keeping its speed.
            Vec3 flare = burn.points()[Math.floorMod(proj.getId(), burn.points().length)]
                    .add(0, -age * 4.0, 0);
            Vec3 dir = flare.subtract(proj.position()).normalize();
            // Only the direction changes; the speed stays the same.
            proj.setDeltaMovement(dir.scale(v.length()));
            // Marks the velocity change so it is sent to clients.
            proj.hasImpulse = true;
            proj.getPersistentData().putBoolean("lorrira_decoyed", true);
        }
    }

    /**
     * Ends any burn and clears the cooldown for this player.
     */
    public static void forget(UUID id) {
        ACTIVE.remove(id);
        READY.remove(id);
    }

    private Flares() {
    }
}
