package com.lorrira.loki;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * A spectral dagger.
 *
 * <p>It can hang in place for a beat ({@link #hover}) before homing in on its
 * target. It passes through other daggers, its thrower's allies and the
 * thrower's own {@link LokiCloneEntity} clones. Never saved to disk.</p>
 */
public class MagicDaggerEntity extends ThrowableItemProjectile {

    private float damage = 6.0F;
    private int hover;
    private float speed = 1.2F;
    private UUID targetId;
    private boolean homing;

    /**
     * Both constructors turn gravity off, so the dagger stays still while hovering and flies in a
     * straight line once launched.
     */
    public MagicDaggerEntity(EntityType<? extends MagicDaggerEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public MagicDaggerEntity(Level level, LivingEntity thrower) {
        super(ModEntities.MAGIC_DAGGER.get(), thrower, level);
        setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.LOKI_DAGGER.get();
    }

    public MagicDaggerEntity damage(float amount) {
        this.damage = amount;
        return this;
    }

    /**
     * Sit frozen for {@code ticks}, then launch at {@code speed} toward
     * {@code target}'s eyes and keep gently steering after them.
     */
    public MagicDaggerEntity hover(int ticks, LivingEntity target, float launchSpeed) {
        // The target is stored as a UUID and looked up again every tick. Calling this also turns
        // homing on.
        this.hover = ticks;
        this.targetId = target.getUUID();
        this.speed = launchSpeed;
        this.homing = true;
        return this;
    }

    @Override
    public void tick() {
        // Hover and steering run only on the server. The client just moves the entity and draws
        // the glint.
        if (this.level().isClientSide) {
            // A glint every client tick, whether moving or hovering.
            this.level().addParticle(ModParticles.GLIMMER.get(),
                    this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
            super.tick();
            return;
        }

        // Lifetime cap of 160 ticks, which is 8 seconds at 20 ticks per second. The count includes
        // hover ticks, so a hover of 160 or more discards the dagger before it ever launches.
        if (this.tickCount > 160) {
            this.discard();
            return;
        }

        // The launch happens on the tick the countdown reaches 0. With a hover of 0 there is no
        // launch, and homing steers from whatever velocity the dagger already has.
        if (this.hover > 0) {
            // Frozen in the air until the hover runs out.
            this.hover--;
            this.setDeltaMovement(Vec3.ZERO);
            if (this.hover == 0 && this.level() instanceof ServerLevel level) {
                LivingEntity target = target(level);
                // If the target is gone or dead at launch time, the dagger is removed instead of
                // flying off aimlessly.
                if (target == null) {
                    this.discard();
                    return;
                }
                // Launch straight at the target's eyes.
                Vec3 toward = target.getEyePosition().subtract(this.position()).normalize();
                this.setDeltaMovement(toward.scale(this.speed));
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.SNOWBALL_THROW, SoundSource.HOSTILE, 0.8F, 1.6F);
            }
        } else if (this.homing && this.level() instanceof ServerLevel level) {
            LivingEntity target = target(level);
            if (target != null) {
                // Lazy steering, not a missile: the dagger hunts the target
                // but still needs room to be ducked or jumped.
                Vec3 toward = target.getEyePosition().subtract(this.position()).normalize().scale(this.speed);
                // Each tick moves the velocity 12% of the way toward the desired one. Starting
                // from rest at speed 1.2, the first tick gives 0.144 blocks per tick.
                this.setDeltaMovement(this.getDeltaMovement().lerp(toward, 0.12D));
            }
        }

        super.tick();
    }

    /**
     * Returns null if no target was set, the entity isn't in this level, or it is dead.
     */
    private LivingEntity target(ServerLevel level) {
        if (this.targetId == null) return null;
        Entity entity = level.getEntity(this.targetId);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        Entity thrower = this.getOwner();
        // These early returns skip the discard, so the dagger keeps flying through the entity.
        if (target == thrower || target instanceof MagicDaggerEntity) return;
        if (thrower != null && target.isAlliedTo(thrower)) return;
        // One trickster's blades do not cut another.
        if (target instanceof LokiBossEntity && thrower instanceof LokiBossEntity) return;
        // The thrower's own clones, matched by owner UUID, are passed through as well.
        if (target instanceof LokiCloneEntity clone
                && thrower != null && thrower.getUUID().equals(clone.ownerId())) return;

        target.hurt(this.damageSources().indirectMagic(this, thrower), this.damage);
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ModParticles.GLIMMER.get(), this.getX(), this.getY(), this.getZ(),
                    8, 0.2D, 0.2D, 0.2D, 0.05D);
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // A dagger that strikes a block is spent.
        if (!this.level().isClientSide && hit.getType() == HitResult.Type.BLOCK) {
            ((ServerLevel) this.level()).sendParticles(ModParticles.DUST.get(),
                    this.getX(), this.getY(), this.getZ(), 4, 0.1D, 0.1D, 0.1D, 0.02D);
            this.discard();
        }
    }

    /**
     * Conjured weapons are never written to disk.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
