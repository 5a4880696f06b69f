package com.lorrira.suit;

import com.lorrira.combat.Destruction;
import com.lorrira.network.ShoulderGunPayload;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The shoulder-gun salvo. The guns deploy, fire a stream of shots at whatever
 * the player is aiming at (or the nearest enemy ahead), then retract.
 *
 * <p>{@link #trigger(ServerPlayer)} registers the salvo; {@link
 * #tick(ServerPlayer, SuitTier)} paces the shots on the salvo's own clock.
 * Suits with wrist cannons fire from the forearms, and a minigun fires every
 * tick from a single barrel.
 */
public final class ShoulderGuns {

    /* Timeline, in ticks since the salvo was triggered. */
    public static final int DEPLOY_TICKS = 8;
    /**
     * With SHOT_INTERVAL 2 the 60 firing ticks give 30 shots alternating between guns; a minigun
     * fires on all 60 ticks.
     */
    public static final int FIRE_TICKS = 60;
    public static final int RETRACT_TICKS = 8;

    /** Cooldown after the guns have retracted. */
    public static final int COOLDOWN_TICKS = 200;

    /** One shot every this many ticks; the minigun fires every tick. */
    private static final int SHOT_INTERVAL = 2;

    /**
     * The minigun deals 1.25 times this per hit, so 2.5.
     */
    private static final float DAMAGE = 2.0f;
    /**
     * Used for shot length, crosshair reach and the auto-aim search, all in blocks.
     */
    private static final double RANGE = 32;

    /** Deploy state broadcast on {@code ShoulderGunPayload}: stowed, out idle,
     *  firing. */
    public static final int STOWED = 0;
    public static final int OUT = 1;
    public static final int FIRING = 2;

    /** {@code started} is the game tick the salvo was triggered. */
    private record Run(long started) {}

    /**
     * At most one salvo per player UUID. Entries live until the salvo retires or is cut off, or
     * forget is called.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();
    /**
     * The game tick from which this player may trigger again. No entry reads as 0, so a first
     * trigger is never blocked.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();

    /** Register a salvo — a no-op if the suit has no guns or is shorted, one is
     *  already running, or the guns are still cooling from the last one. */
    public static void trigger(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || (!tier.hasShoulderGuns() && !tier.hasWristCannons())
                || SuitAbilities.suitShorted(player, tier) || RUNS.containsKey(player.getUUID()))
            return;
        long now = player.serverLevel().getGameTime();
        if (now < READY.getOrDefault(player.getUUID(), 0L)) return;
        RUNS.put(player.getUUID(), new Run(now));
        // The cooldown is measured from the trigger, not the retraction: 8 + 60 + 8 + 200 = 276
        // ticks until the next salvo.
        READY.put(player.getUUID(), now + DEPLOY_TICKS + FIRE_TICKS + RETRACT_TICKS + COOLDOWN_TICKS);
        sound(player, ModSounds.SHOULDER_GUN_DEPLOY.get(), 1.0f, 1.0f);
        broadcast(player, OUT);
    }

    /** Pace a running salvo and retire it when the retraction has finished. Cheap
     *  when there is none. Pass {@code null} once the suit is no longer worn — the
     *  guns are then pulled in. */
    public static void tick(ServerPlayer player, @Nullable SuitTier tier) {
        Run run = RUNS.get(player.getUUID());
        if (run == null) return;
        // Ticks since the trigger. The exact-tick checks below rely on tick being called once
        // every game tick.
        long t = player.serverLevel().getGameTime() - run.started();
        /* The suit left the player mid-salvo (armor swapped, shorted out, died): the
         * salvo cuts off and the guns stow. */
        boolean lost = tier == null || (!tier.hasShoulderGuns() && !tier.hasWristCannons())
                || SuitAbilities.suitShorted(player, tier) || !player.isAlive();
        // Only the run is dropped; READY is kept, so a cut-off salvo still costs the full
        // cooldown.
        if (lost) {
            RUNS.remove(player.getUUID());
            broadcast(player, STOWED);
            return;
        }
        // FIRING is sent once, on the first firing tick.
        if (t == DEPLOY_TICKS) broadcast(player, FIRING);
        int interval = tier.hasMinigun() ? 1 : SHOT_INTERVAL;
        /* The barrels spinning up: a climbing whine through the deploy. */
        if (tier.hasMinigun() && t < DEPLOY_TICKS && t % SHOT_INTERVAL == 0)
            sound(player, SoundEvents.MINECART_RIDING, 0.35f, 1.2f + t * 0.12f);
        /* The minigun's sustained whine under the whole stream. */
        if (tier.hasMinigun() && t >= DEPLOY_TICKS && t < DEPLOY_TICKS + FIRE_TICKS && t % 4 == 0)
            sound(player, SoundEvents.MINECART_RIDING, 0.4f, 2.0f);
        // Shots land on firing offsets 0, 2, … 58. An even shot index picks the right gun, so the
        // guns alternate starting on the right. The minigun always passes right.
        if (t >= DEPLOY_TICKS && t < DEPLOY_TICKS + FIRE_TICKS
                && (t - DEPLOY_TICKS) % interval == 0)
            shoot(player, tier.hasMinigun() || ((t - DEPLOY_TICKS) / interval) % 2 == 0);
        // At t = 68 the guns start retracting, and the client is told they are stowed.
        if (t == DEPLOY_TICKS + FIRE_TICKS) {
            sound(player, ModSounds.SHOULDER_GUN_RETRACT.get(), 1.0f, 1.0f);
            broadcast(player, STOWED);
        }
        // Uses >= so the run is still retired if the exact tick at 76 was skipped.
        if (t >= DEPLOY_TICKS + FIRE_TICKS + RETRACT_TICKS) RUNS.remove(player.getUUID());
    }

    /** Drop any salvo and cooldown held for this player. */
    public static void forget(UUID id) {
        RUNS.remove(id);
        // Clearing READY also waives any cooldown still pending.
        READY.remove(id);
    }

    /** Where a gun's barrel sits in the world: on a shoulder, on a forearm for
     *  wrist cannons, or a single forward barrel for the minigun. */
    private static Vec3 muzzle(ServerPlayer player, boolean right) {
        // Uses body yaw, not head yaw, so barrels stay on the torso while the player looks around.
        // Forward is (-sin, cos), and a positive side offset lands on the player's right.
        double yaw = Math.toRadians(player.yBodyRot);
        double side = right ? 0.42 : -0.42;
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        /* Wrist cannons sit lower, at the forearms, further forward. */
        SuitTier tier = SuitHelper.getWornTier(player);
        // Wrist cannons are checked before the minigun, so a tier with both fires from the
        // forearms. Each forearm sits 0.42 × 0.9 ≈ 0.38 blocks out and 0.6 forward.
        if (tier != null && tier.hasWristCannons())
            return new Vec3(player.getX() - fz * side * 0.9 + fx * 0.6,
                    player.getY() + 1.15, player.getZ() + fx * side * 0.9 + fz * 0.6);
        /* The minigun is one barrel on the right shoulder, further forward. */
        if (tier != null && tier.hasMinigun())
            return new Vec3(player.getX() - fz * 0.41 + fx * 0.8,
                    player.getY() + 1.75,
                    player.getZ() + fx * 0.41 + fz * 0.8);
        return new Vec3(player.getX() - fz * side + fx * 0.35,
                player.getY() + 1.72, player.getZ() + fx * side + fz * 0.35);
    }

    private static void shoot(ServerPlayer player, boolean right) {
        ServerLevel level = player.serverLevel();
        Vec3 from = muzzle(player, right);
        Vec3 aimPoint = aimPoint(player);
        Vec3 dir = aimPoint.subtract(from).normalize();
        /* A rattle, not lasers: each shot walks off the aim line. */
        dir = dir.add(level.random.triangle(0, 0.025), level.random.triangle(0, 0.025),
                level.random.triangle(0, 0.025)).normalize();
        Vec3 to = from.add(dir.scale(RANGE));

        // Blocks are traced first so the entity search stops at the first wall; targets behind
        // cover cannot be hit.
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, from, end,
                new AABB(from, end).inflate(1.0),
                e -> e instanceof LivingEntity && e != player && e.isPickable() && !e.isSpectator(), 0.0f);

        boolean venom = SuitHelper.getWornTier(player) != null
                && SuitHelper.getWornTier(player).hasVenomRounds();
        level.sendParticles(venom ? ModParticles.VENOM.get() : ModParticles.FLAME.get(),
                from.x + dir.x * 0.3, from.y + dir.y * 0.3, from.z + dir.z * 0.3,
                venom ? 4 : 2, 0.03, 0.03, 0.03, 0.01);
        /* Venom rounds leave a trail of motes along the shot, up to the entity
         * hit or the end of the line. */
        if (venom) {
            Vec3 stop = hit != null ? hit.getLocation() : end;
            double dist = from.distanceTo(stop);
            // One mote every 0.7 blocks from 0.6 out. A full 32-block shot sends 45 motes.
            for (double d = 0.6; d < dist; d += 0.7) {
                Vec3 p = from.add(dir.scale(d));
                level.sendParticles(ModParticles.VENOM.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }
        level.sendParticles(ModParticles.SMOKE.get(), from.x, from.y, from.z, 1, 0.02, 0.02, 0.02, 0.01);
        /* The minigun fires quieter and higher-pitched; each shot's pitch
         * varies a little. */
        SuitTier gunner = SuitHelper.getWornTier(player);
        boolean minigun = gunner != null && gunner.hasMinigun();
        sound(player, ModSounds.SHOULDER_GUN_FIRE.get(), minigun ? 0.55f : 0.7f,
                (minigun ? 1.35f : 0.95f) + level.random.nextFloat() * 0.1f);

        if (hit != null) {
            Entity target = hit.getEntity();
            // Clearing the hurt cooldown lets back-to-back shots all deal damage, including the
            // minigun's every-tick fire.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player),
                    minigun ? DAMAGE * 1.25f : DAMAGE);
            /* Venom rounds dose every living target they hit. */
            SuitTier worn = SuitHelper.getWornTier(player);
            if (worn != null && worn.hasVenomRounds() && target instanceof LivingEntity living) {
                VenomRounds.dose(living);
                level.sendParticles(ModParticles.TOXIC.get(), at(hit).x, at(hit).y, at(hit).z,
                        8, 0.15, 0.15, 0.15, 0.08);
            }
            Vec3 at = hit.getLocation();
            level.sendParticles(ModParticles.SPARK.get(), at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.2);
        } else if (block.getType() != HitResult.Type.MISS) {
            Vec3 at = block.getLocation();
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(block.getBlockPos())),
                    at.x, at.y, at.z, 4, 0.05, 0.05, 0.05, 0.05);
            // Blocks break only when no entity took the shot.
            Destruction.shatter(level, block.getBlockPos(), player);
        }
    }

    /** Where to shoot: the first entity on the crosshair; else the nearest
     *  enemy inside a cone ahead; else the crosshair point out at range. */
    private static Vec3 aimPoint(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 far = eye.add(look.scale(RANGE));

        EntityHitResult crosshair = ProjectileUtil.getEntityHitResult(player.level(), player, eye, far,
                player.getBoundingBox().expandTowards(look.scale(RANGE)).inflate(1.0),
                e -> e instanceof LivingEntity && e.isPickable() && !e.isSpectator(), 0.0f);
        // Aim goes to the centre of the target's box, not the point where the crosshair ray met
        // it.
        if (crosshair != null) return crosshair.getEntity().getBoundingBox().getCenter();

        Mob best = null;
        double bestScore = Double.MAX_VALUE;
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(RANGE),
                m -> m.isAlive() && m instanceof Enemy)) {
            Vec3 to = mob.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            // The box query is a cube, so the distance check trims its corners. A dot of 0.86 is a
            // cone of about 31° either side of the look direction.
            if (dist > RANGE || to.normalize().dot(look) < 0.86 || !player.hasLineOfSight(mob)) continue;
            // The nearest enemy by distance wins, not the one closest to the crosshair.
            if (dist < bestScore) { bestScore = dist; best = mob; }
        }
        if (best != null) return best.getBoundingBox().getCenter();
        // The bare point RANGE blocks along the look vector, even if a block is in the way;
        // shoot's own trace handles that.
        return far;
    }

    /** The hit location of an entity hit result. */
    private static Vec3 at(EntityHitResult hit) {
        return hit.getLocation();
    }

    private static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // A null player means everyone nearby hears it, the gunner included, from about head
        // height.
        player.serverLevel().playSound(null, player.getX(), player.getY() + 1.6, player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** Push the salvo's deploy state to the gunner and everyone tracking them. */
    private static void broadcast(ServerPlayer player, int state) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ShoulderGunPayload(player.getId(), state));
    }

    private ShoulderGuns() {
    }
}
