/*
 * Provides the shared body for flying sorcerer bosses, which have no gravity, never despawn, and
 * move by setting their own velocity in customServerAiStep rather than through movement goals.
 * Each server AI step counts down the casting flag, drops a target that is dead or is a creative
 * or spectator player, then either orbits the target and hands the tick to the subclass's fight or
 * idles with a damped bob, and finally updates the boss bar. Subclasses shape the orbit through
 * preferredRange and hoverHeight and act through cast, shootBolt and blinkNear. Players join the
 * boss bar when they start tracking the entity and leave it when they stop.
 */
package com.lorrira.strange.boss;

import com.lorrira.registry.ModParticles;
import com.lorrira.strange.EldritchBoltEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared behaviour for the sorcerer bosses: hovering combat AI,
 * a boss bar, casting animation and teleportation tricks.
 */
public abstract class SorcererBossEntity extends Monster {

    /**
     * Synced entity data, so client copies can read the casting state through isCasting.
     */
    private static final EntityDataAccessor<Boolean> CASTING =
            SynchedEntityData.defineId(SorcererBossEntity.class, EntityDataSerializers.BOOLEAN);

    protected final ServerBossEvent bossEvent;
    /**
     * Server-side countdown; the casting flag is cleared when it reaches zero.
     */
    protected int castTicks;
    /**
     * Orbit position in degrees, starting at a random angle.
     */
    private float orbitAngle;

    protected SorcererBossEntity(EntityType<? extends SorcererBossEntity> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        // The bar's title is the entity type's translated name, and the bar is drawn with ten
        // notches.
        this.bossEvent = new ServerBossEvent(Component.translatable(type.getDescriptionId()),
                color, BossEvent.BossBarOverlay.NOTCHED_10);
        // Subclasses may override this after calling super, as the guardian does with 120.
        this.xpReward = 80;
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.orbitAngle = this.random.nextFloat() * 360F;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CASTING, false);
    }

    public boolean isCasting() {
        return this.entityData.get(CASTING);
    }

    /**
     * Each call overwrites the countdown instead of adding to it, so cast(20) followed by cast(15)
     * on the next tick leaves 15 ticks.
     */
    protected void cast(int ticks) {
        this.castTicks = ticks;
        this.entityData.set(CASTING, true);
    }

    @Override
    protected void registerGoals() {
        // Only floating and looking are goals; all combat movement comes from drift in
        // customServerAiStep.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Passing false means the nearest player can be targeted without a clear line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /** Whether this boss shows a boss bar. */
    protected boolean hasBossBar() {
        return true;
    }

    /** Preferred combat distance from the target. */
    protected abstract double preferredRange();

    /** Hover height above the target. */
    protected abstract double hoverHeight();

    /** Run one tick of attack logic against {@code target}. */
    protected abstract void fight(LivingEntity target);

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // The positive check keeps the flag from being cleared again on later ticks once the
        // countdown has already hit zero.
        if (this.castTicks > 0 && --this.castTicks == 0) {
            this.entityData.set(CASTING, false);
        }

        LivingEntity target = this.getTarget();
        // Clearing the target here lets the target goals pick a new one on later ticks.
        if (target != null && (!target.isAlive() || target instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            this.setTarget(null);
            target = null;
        }

        if (target != null) {
            // Movement and facing are set before fight runs, so the bolt muzzle uses this tick's
            // look direction.
            this.drift(target);
            this.getLookControl().setLookAt(target, 40F, 40F);
            this.fight(target);
        } else {
            // Idle: slow down and bob gently.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.8, 0.8, 0.8)
                    .add(0, Math.sin(this.tickCount * 0.08) * 0.004, 0));
        }

        if (this.hasBossBar()) {
            // Health as a 0 to 1 fraction, e.g. 110 of 220 shows a half-full bar.
            this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        }
    }

    /** Hover above the target, circling it. */
    protected void drift(LivingEntity target) {
        // At 1.2 degrees per targeted tick one full orbit takes 300 ticks.
        this.orbitAngle += 1.2F;
        double r = this.preferredRange();
        // The goal point lies on a horizontal circle of radius preferredRange around the target's
        // feet, raised by hoverHeight plus a bob of up to 0.4.
        Vec3 want = target.position().add(
                Math.cos(this.orbitAngle * Mth.DEG_TO_RAD) * r,
                this.hoverHeight() + Math.sin(this.tickCount * 0.07) * 0.4,
                Math.sin(this.orbitAngle * Mth.DEG_TO_RAD) * r);
        Vec3 to = want.subtract(this.position());
        double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // The step is capped at the movement speed, e.g. with speed 0.32 and a goal 5 blocks away
        // the push is 0.32 toward it, while a goal closer than 0.32 is used as-is.
        Vec3 push = to.lengthSqr() > speed * speed ? to.normalize().scale(speed) : to;
        // Keeping 60% of the old velocity and adding 40% of the push makes a steady velocity
        // settle exactly at the push value.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.6).add(push.scale(0.4)));
    }

    protected void shootBolt(LivingEntity target, float damage, int style, float speed, float spread) {
        // Bolts start at three quarters of the body height, pushed forward along the look
        // direction by 0.8 of the width.
        Vec3 from = this.position().add(0, this.getBbHeight() * 0.75, 0).add(this.getLookAngle().scale(this.getBbWidth() * 0.8));
        // Aims at where the target's eyes would be after four more ticks at its current velocity.
        Vec3 aim = target.getEyePosition().add(target.getDeltaMovement().scale(4)).subtract(from).normalize();
        if (spread != 0) {
            // Spread is in degrees and turns the shot around the vertical axis only.
            aim = aim.yRot(spread * Mth.DEG_TO_RAD);
        }
        this.level().addFreshEntity(new EldritchBoltEntity(this.level(), this, from, aim, speed, damage, 0.4F, style));
    }

    /** Teleport to a free spot around the target. @return true if the teleport happened. */
    protected boolean blinkNear(LivingEntity target, double radius) {
        // Tries up to 12 random angles on a circle around the target at hover height; the first
        // spot where the entity's box fits wins, and if none fit the boss stays put.
        for (int i = 0; i < 12; i++) {
            double a = this.random.nextDouble() * Math.PI * 2;
            double x = target.getX() + Math.cos(a) * radius;
            double z = target.getZ() + Math.sin(a) * radius;
            double y = target.getY() + this.hoverHeight();
            if (this.level().noCollision(this, this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ()))) {
                if (this.level() instanceof ServerLevel server) {
                    // Particles mark the departure point, since they are sent before the teleport.
                    server.sendParticles(ModParticles.RIFT.get(), this.getX(), this.getY() + 1, this.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
                }
                this.teleportTo(x, y, z);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Boss bar
    // ---------------------------------------------------------------------

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (this.hasBossBar()) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removal is not gated on hasBossBar.
        this.bossEvent.removePlayer(player);
    }

    // Bosses never despawn, take fall damage or change dimension.
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Left empty so no fall handling runs while the boss hovers.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state,
                                   BlockPos pos) {
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }
}
