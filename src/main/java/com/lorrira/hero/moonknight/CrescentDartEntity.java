/*
 * Defines a thrown dart projectile that carries a synced target entity id, bends its flight a
 * little toward that target each tick, and deals a flat extra 7 damage on entity hits. On the
 * server it removes itself on any hit, sometimes leaving an item behind after a block hit. The
 * three-argument constructor is the firing path and stores the owner and target id, while the
 * two-argument constructor only forwards to the base class.
 */
package com.lorrira.hero.moonknight;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A crescent-blade dart. It glides toward the entity it was fired at
 * (tracked by entity id). After hitting a block it may drop back as an item.
 */
public class CrescentDartEntity extends ThrowableItemProjectile {

    /**
     * Target entity id, synced so client and server steer the same way; -1 means no target.
     */
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.defineId(CrescentDartEntity.class, EntityDataSerializers.INT);

    public CrescentDartEntity(EntityType<? extends CrescentDartEntity> type, Level level) {
        super(type, level);
    }

    public CrescentDartEntity(Level level, LivingEntity owner, int target) {
        super(ModEntities.CRESCENT_DART.get(), owner, level);
        // Set after the super call has defined the synced data, so this value overwrites the -1
        // default.
        this.entityData.set(TARGET, target);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TARGET, -1);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.CRESCENT_DART.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Low gravity keeps the dart near a straight line, so the steering only has small
        // corrections to make.
        return 0.01;
    }

    @Override
    public void tick() {
        super.tick();
        // Gentle guidance toward a locked target.
        Entity t = level().getEntity(this.entityData.get(TARGET));
        if (t != null && t.isAlive()) {
            var v = getDeltaMovement();
            // Builds a velocity of the dart's current speed pointing at the target's bounding-box
            // center.
            var to = t.getBoundingBox().getCenter().subtract(position()).normalize().scale(v.length());
            // Moves 12% of the way toward it each tick: v=(2,0,0) and to=(0,0,2) give
            // (1.76,0,0.24), a gradual turn at roughly the same speed.
            setDeltaMovement(v.lerp(to, 0.12));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity e = result.getEntity();
        // Flat 7 damage attributed to the dart and its owner, applied after the base class
        // handling.
        e.hurt(damageSources().thrown(this, getOwner()), 7.0f);
    }

    @Override
    protected void onHit(HitResult result) {
        // The base call routes to the entity or block handler first, so damage is dealt before the
        // dart is removed.
        super.onHit(result);
        if (!level().isClientSide) {
            // 60% of darts that hit a block drop back as an item, the rest are lost.
            if (result.getType() == HitResult.Type.BLOCK && random.nextFloat() < 0.6f) {
                spawnAtLocation(getDefaultItem());
            }
            // Every hit, entity or block, removes the dart on the server; entity hits never drop
            // the item.
            discard();
        }
    }
}
