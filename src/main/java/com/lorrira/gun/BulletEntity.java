package com.lorrira.gun;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A fired round. It flies straight at the velocity the shooter gives it, hurts the first entity
 * in its path and shatters a fragile block it strikes. BulletRenderer draws nothing for it.
 */
public class BulletEntity extends Projectile {

    /** A round that hits nothing is gone after 100 ticks (5 s). */
    private static final int LIFE = 100;

    /** Set by the shooter on the server; hits are only worked out there. */
    private float damage;

    public BulletEntity(EntityType<? extends BulletEntity> type, Level level) {
        super(type, level);
    }

    public BulletEntity(Level level, LivingEntity shooter, float damage) {
        this(ModEntities.BULLET.get(), level);
        setOwner(shooter);
        this.damage = damage;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > LIFE) {
            discard();
            return;
        }
        if (!level().isClientSide) {
            // Traces along this tick's motion; onHit dispatches to onHitEntity or onHitBlock.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                if (isRemoved()) return;
            }
        }
        // No gravity or drag: the round keeps the speed it was fired with.
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        // Automatic fire lands rounds a tick or two apart; clearing the hurt cooldown lets each
        // one count instead of being swallowed by the last hit's invulnerability.
        target.invulnerableTime = 0;
        target.hurt(damageSources().thrown(this, getOwner()), damage);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Destruction.shatter(level(), result.getBlockPos(), this);
        discard();
    }
}
