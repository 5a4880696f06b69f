package com.lorrira.bat;

import com.lorrira.network.BatPayloads;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Surveillance drone launched from the suit. It orbits above its owner and
 * every second marks nearby hostiles with Glowing and sparks the closest
 * visible one for light damage. While piloted, {@link #control} drives its
 * velocity. It powers down after {@link #LIFE} ticks, when the owner leaves
 * its range or the suit, or when anyone else shoots it down.
 */
public class SurveillanceDroneEntity extends Entity {

    /**
     * Network ID of the owner, synced so clients can resolve it through owner(); -1 means no owner
     * is set.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(SurveillanceDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PILOTED =
            SynchedEntityData.defineId(SurveillanceDroneEntity.class, EntityDataSerializers.BOOLEAN);

    /** ~45s loiter, then it powers down. */
    public static final int LIFE = 20 * 45;
    /** Can't be piloted further than this from its owner. */
    public static final double LEASH = 64.0;
    private static final double SPEED = 0.55;

    /**
     * Server-side identity of the owner. It is not persisted, which fits shouldBeSaved() being
     * false.
     */
    @Nullable private UUID ownerUuid;
    private int life = LIFE;
    // pilot inputs (only meaningful while piloted), yaw/pitch ride entity rotation
    private float inForward, inStrafe, inVertical;

    public SurveillanceDroneEntity(EntityType<? extends SurveillanceDroneEntity> type, Level level) {
        super(type, level);
    }

    /** Spawn one already looping around {@code owner}. */
    public static SurveillanceDroneEntity launch(ServerPlayer owner) {
        // Sets both the UUID, which the server tick uses, and the synced network ID, which clients
        // use, before the entity is added so the first sync carries them.
        SurveillanceDroneEntity d = new SurveillanceDroneEntity(ModEntities.SURVEILLANCE_DRONE.get(), owner.serverLevel());
        d.ownerUuid = owner.getUUID();
        d.entityData.set(OWNER, owner.getId());
        d.setPos(owner.getX(), owner.getEyeY() + 0.3, owner.getZ());
        d.setYRot(owner.getYRot());
        owner.serverLevel().addFreshEntity(d);
        return d;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(PILOTED, false);
    }

    public boolean piloted() { return entityData.get(PILOTED); }

    @Nullable
    public Entity owner() {
        return level().getEntity(entityData.get(OWNER));
    }

    public boolean ownedBy(ServerPlayer player) {
        return player.getUUID().equals(ownerUuid);
    }

    /** Toggle camera takeover (server-side; syncs PILOTED and tells the owner's client). */
    public void setPiloted(boolean on) {
        entityData.set(PILOTED, on);
        if (!on) { inForward = inStrafe = inVertical = 0; }
        // Only the owner's client is told about the view change, and only while the owner is
        // online in this level.
        if (level() instanceof ServerLevel s && ownerUuid != null
                && s.getPlayerByUUID(ownerUuid) instanceof ServerPlayer p) {
            PacketDistributor.sendToPlayer(p, new BatPayloads.DroneView(getId(), on));
        }
    }

    /** Steer it with the piloting client's inputs. */
    public void control(float forward, float strafe, float vertical, float yaw, float pitch) {
        // Each axis is clamped separately, so combined input can exceed SPEED. With all three
        // inputs at 1, the wanted speed is about 0.55 * 1.73 = 0.95 blocks per tick.
        this.inForward = Mth.clamp(forward, -1, 1);
        this.inStrafe = Mth.clamp(strafe, -1, 1);
        this.inVertical = Mth.clamp(vertical, -1, 1);
        setYRot(yaw);
        // Yaw is taken unclamped; pitch is held to straight up or down.
        setXRot(Mth.clamp(pitch, -90, 90));
    }

    @Override
    public void tick() {
        super.tick();
        owner();
        // Clients only draw particles. All movement and state changes run on the server.
        if (level().isClientSide) {
            // ambient energy shimmer
            if (tickCount % 2 == 0) {
                level().addParticle(ModParticles.ENERGY.get(), getX(), getY() + 0.05, getZ(),
                        0, 0, 0);
            }
            return;
        }

        ServerLevel sl = (ServerLevel) level();
        ServerPlayer op = ownerUuid == null ? null : (ServerPlayer) sl.getPlayerByUUID(ownerUuid);

        // powered down / owner gone / out of the suit / out of range -> land
        if (op == null || !op.isAlive() || !BatSuit.isWearing(op)
                || --life <= 0 || op.distanceTo(this) > 72.0) {
            land();
            return;
        }

        Vec3 v;
        if (piloted()) {
            // camera flight: fly along where you're looking, climb/dive on the input
            double yaw = getYRot() * Mth.DEG_TO_RAD;
            // This matches Minecraft's yaw convention. At yaw 0, forward is +Z and strafe is +X;
            // at yaw 90, forward is -X.
            double fx = Mth.sin((float) yaw), fz = Mth.cos((float) yaw);
            Vec3 want = new Vec3(inStrafe * fz - inForward * fx, inVertical, inForward * fz + inStrafe * fx)
                    .scale(SPEED);
            // Eases 35% of the way toward the wanted velocity each tick instead of snapping to it.
            v = getDeltaMovement().lerp(want, 0.35);
            // leash: don't let it drift out of range of its owner
            Vec3 next = position().add(v);
            // Checks the position after this step, so the drone never steps past LEASH. It is
            // instead drawn back toward the owner at 0.2 blocks per tick.
            if (next.distanceTo(op.position()) > LEASH) {
                v = op.position().subtract(position()).normalize().scale(0.2);
            }
        } else {
            // passive loiter: orbit overhead and keep station above the player
            double t = tickCount * 0.09;
            Vec3 center = op.position().add(0, op.getBbHeight() + 1.6, 0);
            // Ring of radius 2.2 with a ±0.25 bob at twice the orbit rate. One lap takes 2π / 0.09
            // ≈ 70 ticks.
            Vec3 ringPos = center.add(Math.cos(t) * 2.2, Math.sin(t * 2.0) * 0.25, Math.sin(t) * 2.2);
            Vec3 toRing = ringPos.subtract(position()).scale(0.25);
            // Closes a quarter of the gap each tick, capped at 1.2 blocks per tick so it cannot
            // jump after a teleport.
            v = toRing.length() > 1.2 ? toRing.normalize().scale(1.2) : toRing;
            setYRot(op.getYRot());
        }
        setDeltaMovement(v);
        move(MoverType.SELF, v);

        if (tickCount % 20 == 0) scan(sl, op);
        if (tickCount % 30 == 0) {
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 0.25F, 1.9F);
        }
    }

    /** Make nearby hostiles glow; spark the closest visible one within 12 blocks. */
    private void scan(ServerLevel level, ServerPlayer owner) {
        LivingEntity markTarget = null;
        double markDist = Double.MAX_VALUE;
        // This box is a cube reaching about 20 blocks past the drone on each axis, not a sphere.
        AABB box = getBoundingBox().inflate(20);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e instanceof Enemy && e.isAlive())) {
            // Lasts 45 ticks against a 20-tick scan, so marks stay lit while a target is in range
            // and fade about 1.25s after it leaves.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, false, false));
            double d2 = e.distanceToSqr(this);
            // Compares squared distances to avoid a square root; 144 is 12 blocks squared.
            if (d2 < markDist && d2 < 12.0 * 12.0 && e.hasLineOfSight(this)) {
                markDist = d2;
                markTarget = e;
            }
        }
        if (markTarget != null) {
            // arc electricity into the mark for light damage
            Vec3 a = position();
            Vec3 b = markTarget.position().add(0, markTarget.getBbHeight() * 0.5, 0);
            // Eleven points from drone to target at tenths, aimed at the target's mid-height.
            for (int i = 0; i <= 10; i++) {
                Vec3 p = a.lerp(b, i / 10.0);
                level.sendParticles(ModParticles.ELECTRIC.get(), p.x, p.y, p.z,
                        1, 0.02, 0.02, 0.02, 0.0);
            }
            // The drone is the direct source and the owner the cause, so the damage is credited to
            // the owner.
            markTarget.hurt(level.damageSources().indirectMagic(this, owner), 3.0F);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 0.3F, 2.0F);
        }
    }

    /** End of life / wreckage: drop out of piloting and vanish in a puff of dust. */
    private void land() {
        // Ends piloting before discarding, so the owner's client is told to leave the drone view.
        if (piloted()) setPiloted(false);
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ModParticles.DUST.get(), getX(), getY(), getZ(), 6, 0.1, 0.1, 0.1, 0.02);
        }
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // anyone but the owner can shoot it down
        if (level().isClientSide || isRemoved()) return false;
        // Damage with no causing entity, such as fall or fire, and hits from the owner are both
        // ignored.
        if (source.getEntity() != null && !source.getEntity().getUUID().equals(ownerUuid)) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.8F, 1.4F);
            land();
            return true;
        }
        return false;
    }

    /**
     * Lets attacks and raycasts hit the drone, so hurt() can be reached.
     */
    @Override public boolean isPickable() { return true; }
    @Override public boolean isNoGravity() { return true; }
    @Override public boolean shouldBeSaved() { return false; }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
