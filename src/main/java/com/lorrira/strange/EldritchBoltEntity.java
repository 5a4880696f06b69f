/*
 * A gravity-free magic projectile that carries its own damage along with three synced values:
 * charge, style and mastery. The constructors place and launch it, and tick draws the trail on the
 * client and removes the server copy after 60 ticks. An entity hit deals damage, sets fire,
 * applies the mastery blast, pushes the target and reports to StrangeServer. A block hit can
 * ignite an altar and passes an impact power to Destruction. onHit then shows a burst of particles
 * and discards the bolt on the server. Owner and ally checks appear in canHitEntity, onHitEntity
 * and spares.
 */
package com.lorrira.strange;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.strange.altar.SanctumAltarBlockEntity;
import com.lorrira.strange.boss.SorcererBossEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A small magic bolt. The damage is carried per shot so each caster can hit at its own weight.
 * Rides a synced {@code charge} that scales the bolt's speed, its knockback and the power of a
 * block hit.
 */
public class EldritchBoltEntity extends ThrowableProjectile {

    // Bolt style: picks the trail and impact particles.
    public static final int ORANGE = 0;
    /**
     * The style value also selects the burst particle in onHit. Any unlisted value falls back to
     * MYSTIC, like ORANGE.
     */
    public static final int VIOLET = 1;
    public static final int HELLFIRE = 2;
    public static final int GREEN = 3;

    /**
     * Charge is synced so the client trail can add lightning above 0.4.
     */
    private static final EntityDataAccessor<Float> CHARGE =
            SynchedEntityData.defineId(EldritchBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> STYLE =
            SynchedEntityData.defineId(EldritchBoltEntity.class, EntityDataSerializers.INT);
    /** Mastery level, kept within 1..5. */
    private static final EntityDataAccessor<Integer> MASTERY =
            SynchedEntityData.defineId(EldritchBoltEntity.class, EntityDataSerializers.INT);
    /**
     * Only the server reads this, because onHitEntity returns early on the client. A bolt built
     * from the type-only constructor keeps 5.
     */
    private float damage = 5.0f;

    public EldritchBoltEntity(EntityType<? extends EldritchBoltEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns 0.6 blocks along the look direction, just below eye height, with speed 1.8 + 0.6 ×
     * charge (charge 0.5 gives 2.1) and no spread. Style stays ORANGE.
     */
    public EldritchBoltEntity(Level level, LivingEntity owner, float damage, float charge) {
        super(ModEntities.ELDRITCH_BOLT.get(), owner, level);
        this.damage = damage;
        this.entityData.set(CHARGE, charge);
        Vec3 look = owner.getLookAngle();
        this.setPos(owner.getX() + look.x * 0.6, owner.getEyeY() - 0.15 + look.y * 0.6,
                owner.getZ() + look.z * 0.6);
        this.shoot(look.x, look.y, look.z, 1.8f + charge * 0.6f, 0f);
    }

    /** Shot with an explicit origin, direction, speed and style. */
    public EldritchBoltEntity(Level level, LivingEntity owner, Vec3 from, Vec3 dir,
                              float speed, float damage, float charge, int style) {
        // Here the caller sets the speed directly, so charge only affects knockback, particles and
        // block power.
        super(ModEntities.ELDRITCH_BOLT.get(), owner, level);
        this.damage = damage;
        this.entityData.set(CHARGE, charge);
        this.entityData.set(STYLE, style);
        this.setPos(from.x, from.y, from.z);
        this.shoot(dir.x, dir.y, dir.z, speed, 0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold until a constructor overwrites them.
        builder.define(CHARGE, 0.0f);
        builder.define(STYLE, 0);
        builder.define(MASTERY, 1);
    }

    public int mastery() {
        return this.entityData.get(MASTERY);
    }

    public void setMastery(int level) {
        // Clamps into 1..5: a requested 0 becomes 1, and 9 becomes 5.
        this.entityData.set(MASTERY, Math.max(1, Math.min(5, level)));
    }

    private SimpleParticleType trailParticle() {
        return style() == GREEN ? ModParticles.GLIMMER.get()
                : style() == VIOLET ? ModParticles.RIFT.get()
                : style() == HELLFIRE ? ModParticles.HELLFIRE.get()
                : ModParticles.MYSTIC.get();
    }

    public int style() {
        return this.entityData.get(STYLE);
    }

    public float charge() {
        return this.entityData.get(CHARGE);
    }

    @Override
    protected double getDefaultGravity() {
        // Flies straight, unaffected by gravity.
        return 0.0;
    }

    /** Client trail; lightning threads in past 40% charge or from mastery 3. Server expires the bolt after 60 ticks. */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            this.level().addParticle(trailParticle(), getX(), getY(), getZ(), 0, 0, 0);
            if (this.charge() > 0.4f || this.mastery() >= 3) {
                this.level().addParticle(ModParticles.ELECTRIC.get(), getX(), getY(), getZ(), 0, 0, 0);
            }
            // More trail particles per mastery level, and at five, an energy aura.
            for (int i = 1; i < this.mastery(); i++) {
                // Mastery m adds m − 1 extra particles, each jittered within ±0.15 on every axis.
                this.level().addParticle(trailParticle(),
                        getX() + (random.nextDouble() - 0.5) * 0.3,
                        getY() + (random.nextDouble() - 0.5) * 0.3,
                        getZ() + (random.nextDouble() - 0.5) * 0.3, 0, 0, 0);
            }
            if (this.mastery() >= 5) {
                this.level().addParticle(ModParticles.ENERGY.get(), getX(), getY(), getZ(),
                        (random.nextDouble() - 0.5) * 0.1, (random.nextDouble() - 0.5) * 0.1,
                        (random.nextDouble() - 0.5) * 0.1);
            }
        } else if (this.tickCount > 60) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // The superclass call runs on both sides before the client returns.
        super.onHitEntity(result);
        // Only the server's bolt strikes; a client copy pushing its player first would make the
        // server's miss.
        if (level().isClientSide) return;
        Entity target = result.getEntity();
        Entity owner = getOwner();
        // A null owner skips the ally test, so that bolt can hit anything.
        if (target == owner || (owner != null && target.isAlliedTo(owner))) return;
        // A Sorcerer's bolts never strike a Sorcerer.
        if (owner instanceof SorcererBossEntity
                && target instanceof SorcererBossEntity) return;

        // The bolt is the direct source and the owner is the attacker.
        target.hurt(damageSources().indirectMagic(this, owner), damage);
        if (style() == HELLFIRE || mastery() >= 4) {
            // Hellfire burns for 4 seconds. Other styles at mastery 4 or higher burn for 3.
            target.igniteForSeconds(style() == HELLFIRE ? 4 : 3);
        }
        masteryBlast(target, owner);
        // Horizontal push is 0.6 + 1.2 × charge along the flight direction. Charge 0.5 gives 1.2
        // sideways and 0.3 upward.
        Vec3 push = getDeltaMovement().normalize().scale(0.6 + charge() * 1.2);
        target.push(push.x, 0.2 + charge() * 0.2, push.z);
        // Sends the new velocity to the client.
        target.hurtMarked = true;
        StrangeServer.boltHit(owner);
    }

    /**
     * Blast and arc victims exclude the owner, allies, the owner's pets and every player, although
     * a direct hit can still strike a player.
     */
    private boolean spares(Entity e, Entity owner) {
        return e == owner || (owner != null && e.isAlliedTo(owner))
                || e instanceof Player
                || (e instanceof TamableAnimal pet && owner != null
                    && pet.isOwnedBy(owner instanceof LivingEntity l ? l : null));
    }

    /** Mastery III+: detonate around the strike. V: arc lightning to two more foes further out. */
    private void masteryBlast(Entity target, @Nullable Entity owner) {
        int m = mastery();
        if (m < 3 || !(this.level() instanceof ServerLevel server)) return;
        // The radius is 2.0 at mastery III, 2.3 at IV and 2.6 at V.
        double radius = 2.0 + 0.3 * (m - 3);
        Vec3 at = target.getBoundingBox().getCenter();
        server.sendParticles(ModParticles.BLAST.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);
        for (var e : server.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(radius),
                e -> e != target && e.isAlive() && !spares(e, owner))) {
            // Splash deals half damage and pushes each victim 0.35 away from the struck target.
            e.hurt(damageSources().indirectMagic(this, owner), damage * 0.5f);
            Vec3 away = e.position().subtract(target.position()).normalize().scale(0.35);
            e.push(away.x, 0.15, away.z);
            e.hurtMarked = true;
        }
        if (m >= 5) {
            // Arcs only pick foes beyond the blast radius inside a box inflated by 6. They are
            // sorted nearest first, and at most two take 0.6 × damage.
            List<LivingEntity> arcs = server.getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(6.0),
                    e -> e != target && e.isAlive() && !spares(e, owner)
                            && e.distanceToSqr(target) > radius * radius);
            arcs.sort(Comparator.comparingDouble(e -> e.distanceToSqr(target)));
            for (int i = 0; i < Math.min(2, arcs.size()); i++) {
                LivingEntity arc = arcs.get(i);
                arc.hurt(damageSources().indirectMagic(this, owner), damage * 0.6f);
                Vec3 a = at, b = arc.getBoundingBox().getCenter();
                // Draws 11 points, from k = 0 to 10, along the line from the strike to each arced
                // foe.
                for (int k = 0; k <= 10; k++) {
                    Vec3 p = a.lerp(b, k / 10.0);
                    server.sendParticles(ModParticles.ELECTRIC.get(),
                            p.x + (random.nextDouble() - 0.5) * 0.2,
                            p.y + (random.nextDouble() - 0.5) * 0.2,
                            p.z + (random.nextDouble() - 0.5) * 0.2, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // A Sorcerer's bolts pass through any Sorcerer.
        Entity owner = getOwner();
        // Returning false lets the bolt pass through instead of stopping. The check in onHitEntity
        // covers a hit that reaches it anyway.
        if (owner instanceof SorcererBossEntity
                && target instanceof SorcererBossEntity) return false;
        return super.canHitEntity(target);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Orange bolts fired by a player ignite a sanctum altar they strike.
        if (this.level() instanceof ServerLevel server && style() == ORANGE
                && getOwner() instanceof ServerPlayer player
                && server.getBlockEntity(result.getBlockPos()) instanceof SanctumAltarBlockEntity altar) {
            altar.ignite(player);
        }
        // A near-full charge or a hellfire bolt hits the block with boosted power;
        // anything else is capped at 7.
        float power = charge() >= 0.9f || style() == HELLFIRE
                ? damage * (1f + charge())
                : Math.min(damage, 7f);
        // Damage 8 at charge 0.95 gives 15.6. Damage 8 on an orange bolt at charge 0.5 gives 7.
        Destruction.impact(this.level(), result.getBlockPos(), power, this);
    }

    @Override
    protected void onHit(HitResult result) {
        // The superclass call dispatches to onHitEntity or onHitBlock first, so the burst and
        // discard follow that handling.
        super.onHit(result);
        if (this.level() instanceof ServerLevel server) {
            // The count is 12 + 20 × charge + 6 × (mastery − 1). Charge 0.5 at mastery 3 gives 34.
            server.sendParticles(style() == GREEN ? ModParticles.GLIMMER.get()
                            : style() == VIOLET ? ModParticles.RIFT.get()
                            : style() == HELLFIRE ? ModParticles.HELLFIRE.get() : ModParticles.MYSTIC.get(),
                    getX(), getY(), getZ(), 12 + (int) (charge() * 20) + (mastery() - 1) * 6, 0.2, 0.2, 0.2, 0.08);
            // Only the server discards the bolt, and the client copy goes when the removal syncs.
            this.discard();
        }
    }
}
