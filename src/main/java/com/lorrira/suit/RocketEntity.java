package com.lorrira.suit;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The suit's homing micro-rocket. It leaves the pod slowly, then steers onto the entity it was
 * locked on (or flies on as launched when it has none) and explodes on whatever it hits.
 * MissileRenderer draws it.
 */
public class RocketEntity extends Projectile {

    /** A rocket that hits nothing is gone after 100 ticks (5 s). */
    private static final int LIFE = 100;
    /** Cruise speed in blocks per tick that steering works toward. */
    private static final double SPEED = 1.6;

    /** Entity id of the locked target; -1 means none. Only the server steers. */
    private int targetId = -1;

    public RocketEntity(EntityType<? extends RocketEntity> type, Level level) {
        super(type, level);
    }

    public RocketEntity(Level level, LivingEntity owner, int targetId) {
        this(ModEntities.ROCKET.get(), level);
        setOwner(owner);
        this.targetId = targetId;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Smoke trail and exhaust glow, as on the AT4 rocket.
            level().addParticle(ModParticles.SMOKE.get(), getX(), getY(), getZ(), 0, 0, 0);
            com.lorrira.fx.Jets.ping(this, 0, 4, 1.0f);
        } else {
            if (tickCount > LIFE) {
                discard();
                return;
            }
            Vec3 motion = getDeltaMovement();
            if (level().getEntity(targetId) instanceof LivingEntity target && target.isAlive()) {
                // Each tick blends 20% of the way toward the target's mid-height at cruise speed.
                Vec3 want = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position())
                        .normalize().scale(SPEED);
                motion = motion.lerp(want, 0.2);
            } else if (motion.length() < SPEED) {
                // No target: speed up along the launch heading.
                motion = motion.scale(1.1);
            }
            setDeltaMovement(motion);
            // Steering runs only here, so the new velocity has to be sent to clients.
            this.hasImpulse = true;
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                if (isRemoved()) return;
            }
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Rockets of one salvo fly side by side and pass through each other.
        return !(target instanceof RocketEntity) && super.canHitEntity(target);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 at = result.getLocation();
        // The wearer is credited when known; otherwise the rocket itself is the source.
        Entity source = getOwner() != null ? getOwner() : this;
        level.explode(source, at.x, at.y, at.z, SuitConfig.ROCKET_BLAST, Destruction.blast(level, this));
        discard();
    }
}
