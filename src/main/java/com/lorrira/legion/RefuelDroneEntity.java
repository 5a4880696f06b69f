/*
 * Runs a fuel-delivery drone that lives only in the loaded world. It spawns behind its owner,
 * flies to a point just behind his back, rides there sending a RefuelPayload each tick, then
 * climbs off and removes itself. The server drives everything from tick, with the phase kept in
 * synced data, so the client only reads the phase and owner id to draw jets and sparks. The drone
 * is dropped whenever the owner is gone, dead or in another level, or once 45 seconds have passed.
 */
package com.lorrira.legion;

import com.lorrira.fx.Jets;
import com.lorrira.network.RefuelPayload;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Suit refuel drone: flies to the owner, docks behind him and sends fuel through RefuelPayload.
 * No AI - a phase machine: APPROACH -> DOCKED (refuels for the tier's refuel time) -> LEAVING
 * (climbs away and is removed).
 */
public class RefuelDroneEntity extends Entity {

    /**
     * Owner's network entity id, -1 until set; clients only get this int, since the UUID field is
     * server-side and not synced.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(RefuelDroneEntity.class, EntityDataSerializers.INT);
    /**
     * Current phase, synced so the client knows when to spark; only the server writes it.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(RefuelDroneEntity.class, EntityDataSerializers.INT);

    public static final int APPROACH = 0;
    public static final int DOCKED = 1;
    public static final int LEAVING = 2;

    @Nullable private UUID ownerUuid;
    /**
     * Ticks spent in the current phase; reset to 0 on docking and in leave().
     */
    private int phaseTicks;
    /**
     * Total ticks alive, capped at 900 (45 s at 20 ticks per second) in tick.
     */
    private int life;
    /**
     * Owner position at the previous server tick, used to derive his per-tick velocity; null on
     * the first tick, so that velocity starts at zero.
     */
    @Nullable private Vec3 lastOwnerPos;

    public RefuelDroneEntity(EntityType<? extends RefuelDroneEntity> type, Level level) {
        super(type, level);
        // No collision and no gravity: all motion is set directly with setPos each tick.
        noPhysics = true;
        setNoGravity(true); // the rotors keep it up
    }

    public RefuelDroneEntity(ServerLevel level, ServerPlayer owner) {
        this(ModEntities.REFUEL_DRONE.get(), level);
        this.ownerUuid = owner.getUUID();
        entityData.set(OWNER, owner.getId());
        // The look vector is flattened to the horizontal, then the drone is placed 12 blocks
        // behind and 6 above the owner, so it flies in from his back.
        Vec3 behind = owner.position().subtract(owner.getLookAngle()
                .multiply(1, 0, 1).normalize().scale(12)).add(0, 6, 0);
        moveTo(behind.x, behind.y, behind.z, owner.getYRot(), 0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(PHASE, APPROACH);
    }

    public int ownerId() { return entityData.get(OWNER); }
    public int phase() { return entityData.get(PHASE); }

    /**
     * Not written to disk and the save hooks below are empty, so a drone never outlives the loaded
     * world.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Rotor jets; sparks while docked
            Jets.ping(this, 1, 3, 0.6f);
            if (phase() == DOCKED && tickCount % 3 == 0) {
                level().addParticle(ModParticles.ELECTRIC.get(), getX(), getY(), getZ(), 0, 0, 0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) level();
        ServerPlayer owner = ownerUuid == null ? null
                : level.getServer().getPlayerList().getPlayer(ownerUuid);
        SuitTier tier = owner == null ? null : SuitHelper.getWornTier(owner);
        // life is incremented before the check, so the drone is discarded on its 901st server
        // tick.
        if (++life > 20 * 45 || owner == null || owner.level() != level || !owner.isAlive()) {
            discard();                 // orphaned or timed out
            return;
        }

        phaseTicks++;
        // Owner displacement over the last tick, e.g. walking 0.28 blocks per tick east gives
        // (0.28, 0, 0).
        Vec3 vel = lastOwnerPos == null ? Vec3.ZERO : owner.position().subtract(lastOwnerPos);
        lastOwnerPos = owner.position();
        Vec3 dock = dockPoint(owner, vel);

        switch (phase()) {
            case APPROACH -> {
                // If the worn tier has no refuel drone, it turns back before docking.
                if (tier == null || !tier.hasRefuelDrone()) { leave(); break; }
                chase(dock, vel, 1.2);
                // Docks once within 1.3 blocks, compared squared.
                if (position().distanceToSqr(dock) < 1.3 * 1.3) {
                    entityData.set(PHASE, DOCKED);
                    phaseTicks = 0;
                    level.playSound(null, getX(), getY(), getZ(),
                            ModSounds.CLANK.get(), SoundSource.PLAYERS, 0.6f, 1.6f);
                }
            }
            case DOCKED -> {
                // Pinned to the dock point and given the owner's velocity, so it moves with him
                // instead of chasing.
                setPos(dock);
                setDeltaMovement(vel);
                faceAlong(owner.getYRot());
                // phaseTicks runs 1..refuelTicks while docked, so exactly refuelTicks payloads go
                // out before it leaves.
                if (tier == null || !tier.hasRefuelDrone() || phaseTicks > tier.refuelTicks()) {
                    leave();
                    break;
                }
                // Rounded up so refuelTicks sends cover the full tank, e.g. maxFuel 1000 over 60
                // ticks gives ceil(16.67) = 17 per tick, 1020 in total.
                int perTick = Mth.ceil(tier.maxFuel() / (float) tier.refuelTicks());
                PacketDistributor.sendToPlayer(owner, new RefuelPayload(perTick));
                if (phaseTicks % 10 == 0) {
                    level.playSound(null, getX(), getY(), getZ(),
                            ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.25f, 1.8f);
                }
            }
            default -> { // LEAVING: climb away and drift off
                // Each tick keeps 90% of the previous velocity and adds 0.12 upward.
                setDeltaMovement(getDeltaMovement().scale(0.9).add(0, 0.12, 0));
                setPos(position().add(getDeltaMovement()));
                if (phaseTicks > 40) discard();
            }
        }
    }

    private static Vec3 dockPoint(ServerPlayer owner, Vec3 vel) {
        // Uses yaw only, so pitch is ignored; the point sits 0.55 behind his back at height 1.65,
        // plus one tick of his motion to lead him.
        Vec3 back = Vec3.directionFromRotation(0, owner.getYRot()).scale(-0.55);
        return owner.position().add(back).add(0, 1.65, 0).add(vel);
    }

    private void chase(Vec3 goal, Vec3 ownerVel, double minSpeed) {
        Vec3 to = goal.subtract(position());
        double dist = to.length();
        double ownerSpeed = ownerVel.length();
        // Beyond 24 blocks it jumps to 4 blocks short of the goal along the same line instead of
        // flying.
        if (dist > 24) {
            setPos(goal.subtract(to.normalize().scale(4))); // leap back into range
            return;
        }
        // Speed is the larger of minSpeed and 1.4 times owner speed plus 0.3, but never more than
        // the remaining distance, so it cannot overshoot: an owner at 0.5 per tick gives max(1.2,
        // 1.0) = 1.2, and with 0.8 left it moves 0.8 and lands on the goal.
        double speed = Math.min(dist, Math.max(minSpeed, ownerSpeed * 1.4 + 0.3));
        // The 1.0e-4 floor avoids dividing by zero when it is already at the goal.
        Vec3 v = to.scale(speed / Math.max(dist, 1.0e-4));
        setDeltaMovement(v);
        setPos(position().add(v));
        // atan2 gives radians and the factor converts them to degrees; subtracting 90 matches
        // Minecraft yaw, where 0 faces +Z.
        faceAlong((float) (Mth.atan2(to.z, to.x) * 57.2957763671875) - 90f); // face the direction of travel
    }

    private void faceAlong(float yaw) { setYRot(yaw); }

    /**
     * Restarting phaseTicks makes the 40-tick climb count from this moment.
     */
    private void leave() {
        entityData.set(PHASE, LEAVING);
        phaseTicks = 0;
        level().playSound(null, getX(), getY(), getZ(),
                ModSounds.POWER_DOWN.get(), SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
