/*
 * A short-lived projectile that each tick ages, may speed up (PULSE) or steer (HOMING), adds its
 * speed to a running distance, tests for a hit along its motion and then moves itself by that
 * motion. Mode, damage and distance are plain fields, while the look is synced entity data, so
 * clients pick the trail particle and the server picks the hit sound. On a hit, SONIC releases
 * riotWave; other modes deal damage, scaled by distance for PULSE, then play impact effects and
 * discard the blast. riotWave is public and static, so it needs no blast instance.
 */
package com.lorrira.suit;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A short-lived repulsor projectile that damages what it hits and damages
 * blocks on impact.
 */
public class RepulsorBlastEntity extends Projectile {
    // Per-shot weapon modes.
    public static final int NORMAL = 0;
    /** Releases a riot wave on impact instead of dealing direct damage. */
    public static final int SONIC = 1;
    /** Accelerates, lives twice as long and hits harder the further it travels. */
    public static final int PULSE = 2;
    /** Steers toward a given target entity. */
    public static final int HOMING = 3;
    /**
     * Entity id that HOMING steers toward, looked up each tick through level().getEntity; it is
     * only set by homing().
     */
    private int homingTarget = -1;

    // Visual style: selects the trail particle and the hit sound.
    public static final int LOOK_REPULSOR = 0;
    public static final int LOOK_STINGER = 1;
    public static final int LOOK_COSMIC = 2;
    public static final int LOOK_CONSTRUCT = 3;
    public static final int LOOK_SCARAB = 4;

    /**
     * Synced so the client copy, which draws the trail, knows the look; mode and damage are not
     * synced.
     */
    private static final EntityDataAccessor<Integer> LOOK = SynchedEntityData
            .defineId(RepulsorBlastEntity.class, EntityDataSerializers.INT);

    /**
     * Applies to NORMAL and HOMING hits and to block impact power; the shooter constructor
     * replaces this default.
     */
    private float damage = 10f;
    private int life;
    private int mode = 0;
    private double travelled; // blocks flown, for PULSE damage scaling

    public RepulsorBlastEntity(EntityType<? extends RepulsorBlastEntity> type, Level level) {
        super(type, level);
    }

    public RepulsorBlastEntity(Level level, LivingEntity shooter, float damage) {
        this(ModEntities.REPULSOR_BLAST.get(), level);
        setOwner(shooter);
        this.damage = damage;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LOOK, LOOK_REPULSOR);
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public RepulsorBlastEntity look(int look) {
        entityData.set(LOOK, look);
        return this;
    }

    public int look() {
        return entityData.get(LOOK);
    }

    public RepulsorBlastEntity mode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Also sets mode to HOMING, so a later mode() call replaces it and the stored target is no
     * longer used.
     */
    public RepulsorBlastEntity homing(int targetId) {
        this.mode = HOMING;
        this.homingTarget = targetId;
        return this;
    }

    /** Ticks this blast has been alive. */
    public int life() {
        return life;
    }

    @Override
    public void tick() {
        super.tick();
        // Pulse blasts live twice as long.
        if (++life > (mode == PULSE ? 36 : 18) && !level().isClientSide) {
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ModParticles.ENERGY.get(), getX(), getY(), getZ(), 6, 0.15, 0.15, 0.15, 0.03);
            }
            discard();
            return;
        }

        Vec3 motion = getDeltaMovement();
        // Speed grows by 12% per tick while below 6, so it can pass 6 by one step; for example, a
        // speed of 1.5 reaches about 5.85 after 12 ticks and about 6.55 after 13, then stays
        // fixed.
        if (mode == PULSE && motion.length() < 6) {
            motion = motion.scale(1.12);
            setDeltaMovement(motion);
        }
        // Homing: steer toward the tracked target while it is alive.
        if (mode == HOMING && !level().isClientSide && level().getEntity(homingTarget) instanceof LivingEntity target
                && target.isAlive()) {
            // Aims at the target's mid-height at the larger of 1.2 and the current speed; blending
            // 35% toward that each tick turns the blast gradually, and hasImpulse flags the
            // velocity change for clients.
            Vec3 want = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position())
                    .normalize().scale(Math.max(1.2, motion.length()));
            motion = motion.lerp(want, 0.35);
            setDeltaMovement(motion);
            this.hasImpulse = true;
        }

        // Distance travelled this tick (also the trail-interpolation span).
        travelled += motion.length();

        if (!level().isClientSide) {
            // The hit is tested along this tick's motion before moving, and the early return skips
            // the move once onHit has discarded the blast.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                if (isRemoved()) {
                    return;
                }
            }
        } else {
            // Two trail points spread along this tick's motion.
            for (int i = 0; i < 2; i++) {
                // f is 0 and 0.5, so the points sit at the current position and halfway back along
                // the motion.
                double f = i / 2.0;
                var trail = switch (look()) {
                    case LOOK_STINGER -> ParticleTypes.CRIT;
                    case LOOK_COSMIC -> ParticleTypes.END_ROD;
                    case LOOK_CONSTRUCT -> ParticleTypes.COMPOSTER;
                    case LOOK_SCARAB -> ParticleTypes.SOUL_FIRE_FLAME;
                    default -> ModParticles.ENERGY.get();
                };
                level().addParticle(trail, getX() - motion.x * f, getY() - motion.y * f, getZ() - motion.z * f,
                        0, 0, 0);
            }
        }

        // Moves by the motion directly, with no gravity or drag applied here.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Blasts pass through one another.
        return !(target instanceof RepulsorBlastEntity) && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        // SONIC hits deal no direct damage.
        if (mode == SONIC) {
            // Sonic mode: riot wave instead of direct damage.
            sonicWave(result.getLocation());
            discard();
            return;
        }
        // PULSE damage is 4 plus 0.55 per block flown, capped at 32: after 20 blocks it is 15, and
        // the cap is reached at about 50.9 blocks.
        float dealt = mode == PULSE ? (float) Math.min(32.0, 4.0 + travelled * 0.55) : damage;
        target.hurt(damageSources().thrown(this, getOwner()), dealt);
        if (target instanceof LivingEntity living) {
            // knockback pushes opposite to the direction passed, so the negated flight direction
            // drives the target along the blast's path; the extra upward push lifts it slightly.
            Vec3 motion = getDeltaMovement().normalize();
            living.knockback(SuitConfig.REPULSOR_KNOCKBACK, -motion.x, -motion.z);
            living.push(0, 0.25, 0);
            living.hurtMarked = true;
        }
        impact(result.getLocation());
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (mode == SONIC) {
            // Sonic mode shatters the block and releases a riot wave.
            Destruction.shatter(level(), result.getBlockPos(), this);
            sonicWave(result.getLocation());
            discard();
            return;
        }
        float power = mode == PULSE ? (float) Math.min(32.0, 4.0 + travelled * 0.55) : damage;
        // Uses the same distance formula as the PULSE entity hit.
        Destruction.impact(level(), result.getBlockPos(), power, this);
        impact(result.getLocation());
        discard();
    }

    /** Sonic mode impact: a riot wave of radius 4 around the hit point. */
    private void sonicWave(Vec3 at) {
        if (level() instanceof ServerLevel server) {
            // The blast's own motion serves as the push direction for anyone standing exactly at
            // the hit point.
            riotWave(server, getOwner(), at, 4.0, getDeltaMovement());
        }
    }

    /** Knocks back, slows, confuses and weakens every living entity in range
     *  except the owner; mobs drop their held item and lose their target. */
    public static void riotWave(ServerLevel server, @Nullable Entity owner,
                                Vec3 at, double radius, Vec3 fallbackDir) {
        server.sendParticles(ModParticles.SHOCKWAVE.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);
        server.sendParticles(ModParticles.DUST.get(), at.x, at.y, at.z, 20, radius * 0.2, 0.5, radius * 0.2, 0.08);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.8f, 1.4f);
        // The search area is a cube of half-width radius, so entities in its corners beyond radius
        // are also hit; a null owner excludes no one.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius), candidate ->
                candidate != owner && candidate.isAlive())) {
            Vec3 away = e.position().subtract(at);
            // Closer than 0.01 blocks to the centre, the direction away is too short to normalize
            // reliably, so fallbackDir is used instead.
            Vec3 dir = away.lengthSqr() < 1.0e-4 ? fallbackDir.normalize() : away.normalize();
            // Negating the direction away from the centre makes knockback push the entity outward.
            e.knockback(2.2, -dir.x, -dir.z);
            e.push(0, 0.35, 0);
            e.hurtMarked = true;
            // Amplifier 1 gives level II slowness and weakness; durations run 80, 100 and 120
            // ticks.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
            e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
            if (e instanceof Mob mob) {
                if (!mob.getMainHandItem().isEmpty()) {
                    // A copy is dropped before the slot is emptied, so the spawned stack does not
                    // share the held stack.
                    mob.spawnAtLocation(mob.getMainHandItem().copy());
                    mob.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                }
                mob.setTarget(null);
            }
        }
    }

    private void impact(Vec3 at) {
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ModParticles.SHOCKWAVE.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);
            server.sendParticles(ModParticles.ENERGY.get(), at.x, at.y, at.z, 14, 0.1, 0.1, 0.1, 0.18);
            server.sendParticles(ModParticles.DUST.get(), at.x, at.y, at.z, 8, 0.25, 0.25, 0.25, 0.04);
            SoundEvent hitSound = switch (look()) {
                case LOOK_STINGER -> SoundEvents.BEE_STING;
                case LOOK_COSMIC -> SoundEvents.AMETHYST_CLUSTER_BREAK;
                case LOOK_CONSTRUCT -> SoundEvents.GLASS_BREAK;
                case LOOK_SCARAB -> SoundEvents.SHULKER_BULLET_HIT;
                default -> ModSounds.REPULSOR_HIT.get();
            };
            // Pitch varies randomly from 0.9 to 1.05 so that repeated hits do not sound identical.
            server.playSound(null, at.x, at.y, at.z, hitSound,
                    SoundSource.PLAYERS, 1.0f, 0.9f + random.nextFloat() * 0.15f);
        }
    }
}
