package com.lorrira.villain.ock;

import com.lorrira.registry.ModParticles;
import com.lorrira.villain.VillainBoss;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * DOCTOR OCTOPUS — a slow, heavily armoured boss who fights with his
 * mechanical arms.
 *
 * <ul>
 *   <li>The synced {@code ARMS} value tells the model whether the arms are
 *       idle, raised or holding someone.</li>
 *   <li><b>Tentacle lash</b>: an energy whip at close range that knocks the
 *       target back.</li>
 *   <li><b>Grab</b>: after a short windup he seizes a target in reach, holds
 *       it in front of him, then throws it away, knocked high.</li>
 *   <li><b>Debris throw</b>: projectiles hurled at range below 60% health.</li>
 *   <li><b>Cross slam</b> below 60% health: a four-way burst along the ground
 *       after the lanes are marked.</li>
 * </ul>
 *
 * Interrupting him: while he's holding someone, taking enough damage from an
 * attacker drops the victim instead of letting the throw happen.
 */
public class DoctorOctopusEntity extends VillainBoss {

    /**
     * Synced to clients so the model can pose the arms. Holds ARMS_IDLE, ARMS_RAISED or
     * ARMS_HOLDING.
     */
    private static final EntityDataAccessor<Integer> ARMS =
            SynchedEntityData.defineId(DoctorOctopusEntity.class, EntityDataSerializers.INT);
    public static final int ARMS_IDLE = 0;
    public static final int ARMS_RAISED = 1;
    public static final int ARMS_HOLDING = 2;

    /**
     * Orange dust used to mark the cross slam lanes during the windup.
     */
    private static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(1.0F, 0.55F, 0.1F), 1.2F);

    // timers
    private int lashTimer = 30;
    /**
     * Initial delays in calls before each move first becomes available.
     */
    private int grabTimer = 120;
    private int debrisTimer = 60;
    private int slamTimer = 100;
    // state
    private int grabWarn;          // precharge before the grab lands
    private int holding;           // ticks left to hold the victim before the throw
    /**
     * Reset to 0 at every new grab, so damage only counts toward the current hold.
     */
    private float holdDamage;      // damage taken while holding; breaks the grip at 12
    /**
     * Non-null only between a successful grab and release().
     */
    @Nullable private LivingEntity held;
    private int slamWarn;          // precharge before the cross slam
    private float slamAngle;
    private boolean phaseSaid;

    public DoctorOctopusEntity(EntityType<? extends DoctorOctopusEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW, ChatFormatting.GOLD);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 320.0D)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ARMS, ARMS_IDLE);
    }

    public int arms() { return entityData.get(ARMS); }

    @Override
    protected boolean busy() {
        // True during either windup or a hold. While it is true, fight() returns early and no
        // other timer counts down.
        return grabWarn > 0 || holding > 0 || slamWarn > 0;
    }

    @Override
    protected void onWake() {
        this.say("message.lorrira.doctor_octopus.wake");
        playSound(SoundEvents.PISTON_EXTEND, 2.0F, 0.5F);
    }

    // --- combat ------------------------------------------------------------------

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        boolean late = healthFraction() < 0.6F;
        if (late && !phaseSaid) { phaseSaid = true; this.say("message.lorrira.doctor_octopus.half"); }
        // Ranges below are squared: 81 = 9 blocks, 64 = 8, 42.25 = 6.5, 16 = 4, 4 = 2.
        double distSq = this.distanceToSqr(target);

        // holding takes precedence over everything: slow, squeeze, eventually throw
        if (holding > 0) { tickHold(level); return; }

        // grab windup — he stands still facing the target
        if (grabWarn > 0) {
            getNavigation().stop();
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (--grabWarn == 0) {
                entityData.set(ARMS, ARMS_IDLE);
                // The grab starts within 8 blocks but connects within 9, so stepping back about a
                // block during the windup doesn't escape it. A miss just returns the arms to idle.
                if (distSq < 81.0 && hasLineOfSight(target)) {
                    held = target;
                    holding = 30;
                    holdDamage = 0.0F;
                    entityData.set(ARMS, ARMS_HOLDING);
                    playSound(SoundEvents.PISTON_CONTRACT, 2.0F, 0.6F);
                }
            }
            return;
        }

        // cross slam windup — telegraph four lanes
        if (slamWarn > 0) {
            getNavigation().stop();
            // Ten markers per lane, one block apart, redrawn every third call of the 22-call
            // windup.
            for (int k = 0; k < 4; k++) {
                double a = slamAngle + k * Math.PI / 2.0;
                for (double d = 1.0; d <= 10.0; d += 1.0) {
                    if (slamWarn % 3 == 0) {
                        level.sendParticles(MARK, getX() + Math.cos(a) * d, getY() + 0.10, getZ() + Math.sin(a) * d, 1, 0.1, 0.0, 0.1, 0.0);
                    }
                }
            }
            if (--slamWarn == 0) { crossSlam(level); entityData.set(ARMS, ARMS_IDLE); }
            return;
        }

        // tentacle lash: fast single-arm swipe at close range
        if (--lashTimer <= 0 && distSq < 42.25 && distSq > 4.0 && hasLineOfSight(target)) {
            lash(level, target);
            lashTimer = late ? 22 : 30;
        }

        // grab
        if (--grabTimer <= 0 && distSq < 64.0) {
            grabWarn = 14;
            grabTimer = late ? 120 : 160;
            entityData.set(ARMS, ARMS_RAISED);
            playSound(SoundEvents.PISTON_EXTEND, 2.0F, 0.7F);
            return;
        }

        // debris throw (late)
        if (late && --debrisTimer <= 0 && distSq > 16.0) {
            throwAt(level, target, 2, 1.2F, 2.0F);
            playSound(SoundEvents.STONE_BREAK, 1.5F, 0.6F);
            debrisTimer = 70;
        }

        // cross slam (late)
        if (late && --slamTimer <= 0) {
            Vec3 to = target.position().subtract(this.position());
            // atan2 plus π/4, then ±π/4, lands on the target bearing or that bearing plus π/2. For
            // example, a target due +x gives 0 or π/2. Both make lanes at 0, π/2, π, 3π/2. The
            // bearing is fixed here, so dodging sideways during the windup helps.
            slamAngle = (float) (Math.atan2(to.z, to.x) + Math.PI / 4.0);
            slamAngle += (random.nextBoolean() ? -1 : 1) * Math.PI / 4.0; // one lane always points at the target
            slamWarn = 22;
            slamTimer = 130;
            entityData.set(ARMS, ARMS_RAISED);
        }
    }

    /** One fast arm swipe: a drawn energy whip from shoulder to target. */
    private void lash(ServerLevel level, LivingEntity target) {
        // Starts at shoulder height and ends at the target's mid-height.
        Vec3 from = this.position().add(0, 1.4, 0);
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
        for (int i = 0; i <= 10; i++) {
            Vec3 p = from.lerp(to, i / 10.0);
            level.sendParticles(ModParticles.SPARK.get(), p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
        }
        target.hurt(damageSources().mobAttack(this), 8.0F);
        Vec3 push = to.subtract(from).normalize();
        // Replaces the target's velocity outright. hurtMarked pushes the new velocity to the
        // client.
        target.setDeltaMovement(push.x * 0.8, 0.3, push.z * 0.8);
        target.hurtMarked = true;
        swing(InteractionHand.MAIN_HAND);
        playSound(SoundEvents.PISTON_EXTEND, 1.2F, 1.4F);
    }

    // --- grab / hold / throw -----------------------------------------------------

    private void tickHold(ServerLevel level) {
        // A victim that died or was removed mid-hold ends the hold with no throw.
        if (held == null || !held.isAlive()) { release(false); return; }
        getNavigation().stop();
        // dangle the victim in front of him
        Vec3 front = this.position().add(this.getLookAngle().multiply(1.0, 0.0, 1.0).normalize().scale(2.0)).add(0, 1.5, 0);
        // Half the remaining gap per call, so the victim eases toward that point rather than
        // snapping.
        held.setDeltaMovement(front.subtract(held.position()).scale(0.5));
        held.hurtMarked = true;
        // Cleared every call so the dangle builds up no fall damage. Only the fall after release
        // counts.
        held.fallDistance = 0.0F;
        // Slowness amplifier 5 for 5 ticks, refreshed each call, so it wears off shortly after
        // release.
        held.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 5, false, false));
        if (--holding == 0) release(true); // squeeze time is up — THROW
    }

    /** Drops the victim; if {@code thrown}, launches them hard away. */
    private void release(boolean thrown) {
        entityData.set(ARMS, ARMS_IDLE);
        holding = 0;
        if (held != null && held.isAlive() && thrown) {
            Vec3 away = held.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
            // If the victim is directly above or below him, the throw falls back to his look
            // direction.
            away = away.lengthSqr() < 1e-4 ? this.getLookAngle() : away.normalize();
            held.hurt(damageSources().mobAttack(this), 6.0F);
            held.setDeltaMovement(away.x * 2.0, 0.8, away.z * 2.0);
            held.hurtMarked = true;
            playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 2.0F, 0.6F);
        }
        // Always cleared, so a stale reference never outlives the hold.
        held = null;
    }

    private void crossSlam(ServerLevel level) {
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.2F, 1.4F);
        for (int k = 0; k < 4; k++) {
            double a = slamAngle + k * Math.PI / 2.0;
            Vec3 dir = new Vec3(Math.cos(a), 0.0, Math.sin(a));
            for (double d = 1.0; d <= 10.0; d += 1.0) {
                level.sendParticles(ModParticles.BLAST.get(),
                        getX() + dir.x * d, getY() + 0.2, getZ() + dir.z * d, 1, 0, 0, 0, 0);
            }
            Vec3 start = this.position();
            // The box is a coarse filter. The projection below keeps only entities ahead of him,
            // within 10.5 blocks along the lane and 1.1 blocks to either side.
            Vec3 end = start.add(dir.scale(10.0));
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(start, end).inflate(1.2, 2.0, 1.2),
                    other -> other != this && other.isAlive())) {
                Vec3 rel = e.position().subtract(start);
                double along = rel.dot(dir);
                double off = rel.subtract(dir.scale(along)).multiply(1.0, 0.0, 1.0).length();
                if (along > 0 && along <= 10.5 && off < 1.1) {
                    e.hurt(damageSources().mobAttack(this), 9.0F);
                    // Added to existing velocity, unlike the lash and throw, which replace it.
                    e.setDeltaMovement(e.getDeltaMovement().add(0.0, 0.6, 0.0));
                    e.hurtMarked = true;
                }
            }
        }
    }

    // --- interrupt --------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only damage that lands and has an attacking entity counts toward breaking the grip, 12
        // in total across the 30-call hold.
        boolean hurt = super.hurt(source, amount);
        // enough damage while squeezing someone tears the grip — they drop.
        if (hurt && holding > 0 && source.getEntity() != null) {
            holdDamage += amount;
            if (holdDamage >= 12.0F) {
                this.say("message.lorrira.doctor_octopus.released");
                release(false);
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Drops the victim without a throw, so a boss killed mid-hold doesn't fling anyone.
        release(false);
        super.die(source);
        this.say("message.lorrira.doctor_octopus.death");
    }
}
