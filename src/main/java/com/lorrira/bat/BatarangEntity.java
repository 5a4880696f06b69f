/*
 * A single thrown projectile serves every batarang kind. It reads the kind from the BatarangItem
 * in its carried stack and switches on it for contact damage and for what happens on landing. It
 * flies without gravity for twelve ticks, then sinks, and is removed after 200 ticks. A smoke hit
 * sets a synced LANDED flag instead of removing the entity. From then on, tick skips projectile
 * movement on both sides and runs smokeTick, which draws the cloud on clients and blinds nearby
 * entities on the server.
 */
package com.lorrira.bat;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** All batarang kinds share this projectile; the held item decides the behaviour. */
public class BatarangEntity extends ThrowableItemProjectile {

    /**
     * Synced so that client ticks also switch to the smoke cloud once the server lands a smoke
     * throw.
     */
    private static final EntityDataAccessor<Boolean> LANDED = SynchedEntityData.defineId(
            BatarangEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Lifetime of a landed cloud in ticks; the last 60 draw sparse particles as it thins.
     */
    private static final int SMOKE_TICKS = 320;
    private static final double SMOKE_RADIUS = 5;

    /**
     * Ticks since landing; client and server each keep their own count, which is neither synced
     * nor saved.
     */
    private int smokeAge;
    /**
     * Read only in the plain-batarang branch of onHit; not synced or saved.
     */
    private boolean gadget;

    public BatarangEntity(EntityType<? extends BatarangEntity> type, Level level) {
        super(type, level);
    }

    public BatarangEntity(Level level, LivingEntity owner, ItemStack item) {
        super(ModEntities.BATARANG.get(), owner, level);
        // A one-item copy, so a plain batarang drops back as a single item whatever the thrown
        // stack size.
        ItemStack copy = item.copyWithCount(1);
        setItem(copy);
        // Vanilla gravity is off; tick adds its own pull after the twelfth tick.
        setNoGravity(true);
    }

    /** Gadget throws don't drop their item when they land. */
    public void markGadget() {
        this.gadget = true;
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BATARANG.get();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LANDED, false);
    }

    private BatarangItem.Kind kind() {
        // Falls back to the plain batarang when the stack holds another item, so every switch on
        // the kind finds a case.
        return this.getItem().getItem() instanceof BatarangItem b ? b.kind() : BatarangItem.Kind.BATARANG;
    }

    @Override
    public void tick() {
        // Once landed, the parent tick is skipped, so the cloud neither moves nor detects further
        // hits.
        if (entityData.get(LANDED)) {
            smokeTick();
            return;
        }
        super.tick();
        if (!level().isClientSide) {
            // flies straight at first, then starts to drop
            if (tickCount > 12) {
                // Each tick past the twelfth adds 0.02 downward, so by tick 22 the extra fall
                // speed totals 0.2 blocks per tick before drag.
                setDeltaMovement(getDeltaMovement().add(0, -0.02, 0));
            }
            if (tickCount > 200) discard();
        } else if (kind() == BatarangItem.Kind.SMOKE && tickCount % 2 == 0) {
            // The kind is readable on clients because the carried item is synced, so smoke throws
            // leave a trail every second tick.
            level().addParticle(ModParticles.SMOKE.get(), getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level().isClientSide) return;
        // The thrower is never hurt by their own throw, and non-living entities take nothing.
        if (hit.getEntity() instanceof LivingEntity target && target != getOwner()) {
            switch (kind()) {
                case BATARANG -> target.hurt(damageSources().thrown(this, getOwner()), 6);
                case EXPLOSIVE -> target.hurt(damageSources().thrown(this, getOwner()), 3);
                case SHOCK -> {
                    target.hurt(damageSources().thrown(this, getOwner()), 3);
                    // Amplifier 4 gives Slowness V for 70 ticks; the weakness is level II for 120
                    // ticks.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 4));
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
                    ((ServerLevel) level()).sendParticles(ModParticles.ELECTRIC.get(),
                            target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                            24, 0.3, 0.5, 0.3, 0.3);
                }
                default -> {}
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // The parent dispatches entity hits to onHitEntity here, so contact damage lands before
        // the kind-specific effects below.
        super.onHit(hit);
        if (level().isClientSide) return;
        // A hit on the thrower is ignored, so the projectile flies on past them.
        if (hit.getType() == HitResult.Type.ENTITY
                && hit instanceof EntityHitResult e && e.getEntity() == getOwner()) return;
        ServerLevel server = (ServerLevel) level();

        switch (kind()) {
            case BATARANG -> {
                // only plain throws drop the batarang back
                if (!gadget) this.spawnAtLocation(this.getItem());
                discard();
            }
            case EXPLOSIVE -> {
                server.explode(this, getX(), getY(), getZ(), 1.7f,
                        Destruction.blast(server, this));
                discard();
            }
            case SHOCK -> {
                server.sendParticles(ModParticles.ELECTRIC.get(), getX(), getY(), getZ(), 20, 0.3, 0.3, 0.3, 0.3);
                server.playSound(null, getX(), getY(), getZ(),
                        net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.6f);
                discard();
            }
            case SMOKE -> {
                // smoke lands and hangs in place
                entityData.set(LANDED, true);
                // Zeroing velocity without discarding leaves the entity hovering at the impact
                // point; the synced flag routes later ticks to smokeTick.
                setDeltaMovement(Vec3.ZERO);
                server.playSound(null, getX(), getY(), getZ(), SoundEvents.FIRECHARGE_USE,
                        SoundSource.PLAYERS, 1f, 0.6f);
            }
        }
    }

    private void smokeTick() {
        smokeAge++;
        if (level().isClientSide) {
            // 40 particles on the first two ticks, 7 per tick until tick 260 (SMOKE_TICKS minus
            // 60), then 2.
            int count = smokeAge <= 2 ? 40 : (smokeAge < SMOKE_TICKS - 60 ? 7 : 2);
            for (int i = 0; i < count; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // The square root spreads particles evenly over the disc area: half land within
                // about 3.5 blocks, which is 5 times the root of 0.5.
                double r = Math.sqrt(random.nextDouble()) * SMOKE_RADIUS;
                level().addParticle(ModParticles.SMOKE_CLOUD.get(),
                        getX() + Math.cos(a) * r,
                        getY() + 0.3 + random.nextDouble() * 2.6,
                        getZ() + Math.sin(a) * r,
                        (random.nextDouble() - 0.5) * 0.03, 0.01, (random.nextDouble() - 0.5) * 0.03);
            }
            return;
        }
        // Every 10 ticks the inflated box narrows the search, then the exact 5-block sphere test
        // picks the targets.
        if (smokeAge % 10 == 0) {
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(SMOKE_RADIUS),
                    e -> e.isAlive() && e != getOwner() && e.distanceToSqr(this) <= SMOKE_RADIUS * SMOKE_RADIUS)) {
                // These 60- and 40-tick effects outlast the 10-tick pulse, so they stay on without
                // gaps while an entity remains inside.
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
                if (e instanceof net.minecraft.world.entity.Mob m) m.setTarget(null);
            }
        }
        // The server removes the cloud at smokeAge 321, and that removal also reaches clients.
        if (smokeAge > SMOKE_TICKS) discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to chunk saves, so the smoke age and gadget flag need no persistence.
        return false;
    }
}
