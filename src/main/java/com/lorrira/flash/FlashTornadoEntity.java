/*
 * A short-lived vortex whose remaining life is a synced countdown. On the server, each tick lowers
 * it and pulls nearby entities other than the owner toward and around the axis with some lift,
 * clears their fall distance, gives living ones slow falling and hurts them once a second. The
 * client only draws funnel particles, thinning them as the same life value runs out. Life starts
 * at 180 ticks, extend can raise it to at most 400, and it is saved together with the owner's
 * UUID.
 */
package com.lorrira.flash;

import com.lorrira.registry.ModParticles;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The Flash's tornado — pulls nearby entities into a swirl, slows their fall and damages living ones. */
public class FlashTornadoEntity extends Entity {
    /**
     * Synced so the client's particle fade follows the server's countdown; only server-side code
     * writes it.
     */
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(FlashTornadoEntity.class, EntityDataSerializers.INT);
    /**
     * Only extend applies this bound, e.g. a life of 350 extended by 80 becomes 400.
     */
    private static final int MAX_LIFE = 400;
    /** Pale smoke-grey funnel dust. */
    private static final DustParticleOptions GREY = new DustParticleOptions(new Vector3f(0.72f, 0.74f, 0.78f), 1.4f);
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1f, 0.12f, 0.08f), 1.0f);
    private static final DustParticleOptions YELLOW = new DustParticleOptions(new Vector3f(1f, 0.85f, 0.1f), 1f);

    /**
     * Null until setOwner or a saved tag supplies it; used to exempt the owner from the pull and
     * to credit damage to them.
     */
    private UUID owner;

    public FlashTornadoEntity(EntityType<? extends FlashTornadoEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setOwner(Player player) { this.owner = player.getUUID(); }
    public UUID ownerId() { return this.owner; }

    /** Lengthens the tornado's life, capped at MAX_LIFE. */
    public void extend(int ticks) { entityData.set(LIFE, Math.min(MAX_LIFE, entityData.get(LIFE) + ticks)); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Starting life of 180 ticks, nine seconds at 20 ticks per second.
        builder.define(LIFE, 180);
    }

    @Override
    public void tick() {
        super.tick();
        int life = entityData.get(LIFE);
        if (level().isClientSide) {
            particles(life);
            return;
        }
        // Removal is checked before the decrement, so a tornado with life 1 pulls once more,
        // reaches 0, and is discarded on the following tick.
        if (life <= 0) { discard(); return; }
        entityData.set(LIFE, life - 1);

        ServerLevel server = (ServerLevel) level();
        // If the owner is not found in this level, nobody is exempt from the pull and damage falls
        // back to the generic source.
        Entity ownerEntity = owner == null ? null : server.getEntity(owner);
        // Pull area: 7 blocks around the centre, 14 blocks up.
        double radius = 7.0;
        AABB box = new AABB(
                getX() - radius, getY() - 1, getZ() - radius, getX() + radius, getY() + 14, getZ() + radius);

        for (Entity e : server.getEntitiesOfClass(Entity.class, box,
                e -> e != this && !(e instanceof FlashTornadoEntity) && e != ownerEntity
                        && !e.isSpectator() && e.isAlive() && !e.isPassenger())) {
            // Inward + tangential swirl, gentle upward lift. The owner is not affected.
            Vec3 toCentre = new Vec3(getX() - e.getX(), 0, getZ() - e.getZ());
            double dist = toCentre.length();
            // Guards the division when the entity sits on the axis; such an entity then gets only
            // the damped old motion plus any lift.
            Vec3 inward = dist < 0.01 ? Vec3.ZERO : toCentre.scale(1.0 / dist);
            // Perpendicular (tangential) component spins them around the vortex.
            Vec3 around = new Vec3(-inward.z, 0, inward.x);
            // Worked example: an entity at rest 5 blocks out gets 0.10 inward, 0.17 tangential and
            // 0.10 upward. Keeping only 80% of the old velocity each tick stops speed from
            // building up without limit.
            Vec3 motion = e.getDeltaMovement().scale(0.80)
                    .add(inward.scale(dist > 2 ? 0.10 : 0.02))
                    .add(around.scale(0.17))
                    // Lift only while the upward speed is still below 0.4.
                    .add(0, e.getDeltaMovement().y < 0.4 ? 0.10 : 0, 0);
            e.setDeltaMovement(motion);
            // Makes the server send the changed velocity to clients.
            e.hurtMarked = true;
            e.fallDistance = 0;
            if (e instanceof LivingEntity living) {
                if (!living.hasEffect(MobEffects.SLOW_FALLING)) {
                    living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0, false, false));
                }
                // Every 20 ticks, each living entity caught in the box at that moment takes 1
                // damage.
                if (tickCount % 20 == 0) {
                    // Ambient damage — attributed to the owner when possible.
                    DamageSource source = ownerEntity instanceof Player p
                            ? damageSources().playerAttack(p) : damageSources().generic();
                    living.hurt(source, 1.0f);
                }
            }
        }
    }

    private void particles(int life) {
        // Particles thin out only in the last 30 ticks of life. At life 15, fade is 0.5, which
        // gives 7 funnel particles per tick; sparks stop once life is 6 or less.
        double fade = Math.min(1.0, life / 30.0);

        // The funnel: particles at random heights, widening upward and swirling around the axis;
        // fewer as the tornado fades out.
        double time = tickCount * 0.5;
        int count = (int) (14.0 * fade);
        for (int i = 0; i < count; i++) {
            double h = random.nextDouble() * 13.0;
            double angle = time + h * 0.8 + random.nextDouble() * 6.283;
            // The radius widens from 0.5 at the base to about 4.9 at a height of 13. The
            // tangential velocity makes each particle drift around the axis.
            double radius = 0.5 + h * 0.34;
            level().addParticle(random.nextInt(3) == 0 ? ModParticles.DUST.get() : GREY,
                    getX() + Math.cos(angle) * radius,
                    getY() + h,
                    getZ() + Math.sin(angle) * radius,
                    -Math.sin(angle) * 0.25, 0.08, Math.cos(angle) * 0.25);
        }
        // Sparse red/yellow sparks inside the funnel.
        if (tickCount % 2 == 0 && fade > 0.2) {
            double h = random.nextDouble() * 12;
            double angle = time * 1.5 + random.nextDouble() * 6.283;
            double radius = 0.6 + h * 0.30;
            level().addParticle(random.nextBoolean() ? RED : YELLOW,
                    getX() + Math.cos(angle) * radius, getY() + h, getZ() + Math.sin(angle) * radius,
                    0, 0, 0);
        }
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        // A missing Life entry reads as 0, so the tornado is discarded on its first server tick.
        entityData.set(LIFE, tag.getInt("Life"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Life", entityData.get(LIFE));
    }
}
