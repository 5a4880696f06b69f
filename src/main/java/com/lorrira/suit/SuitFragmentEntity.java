package com.lorrira.suit;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A single piece of a suit mid-flight. The piece homes toward its spot on the owner
 * ({@link PrehensileAssembly#partPosition}), read live each tick so it follows the owner as
 * they move, and attaches once it arrives.
 *
 * <p>A fragment whose owner is gone, in another dimension, or that has flown for more than
 * 700 ticks is discarded. While in flight the client trails flame particles behind it.
 */
public class SuitFragmentEntity extends Entity {

    /**
     * The owner's network entity id, usable on the client. The server finds the owner by ownerUuid
     * instead. -1 means no owner.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(SuitFragmentEntity.class, EntityDataSerializers.INT);
    /**
     * Stored as a SuitTier ordinal. tier() maps any out-of-range value back to MARK_42.
     */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(SuitFragmentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PART =
            SynchedEntityData.defineId(SuitFragmentEntity.class, EntityDataSerializers.INT);
    /** Synced so the client knows when to stop the flame trail. */
    private static final EntityDataAccessor<Boolean> ATTACHED =
            SynchedEntityData.defineId(SuitFragmentEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set only by the spawning constructor and never saved. A fragment built any other way has no
     * owner and is discarded on its first server tick.
     */
    @Nullable private UUID ownerUuid;

    public SuitFragmentEntity(EntityType<? extends SuitFragmentEntity> type, Level level) {
        super(type, level);
        // No collision, so fragments fly straight through blocks toward the owner.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Spawn one part of {@code tier} at {@code position}, homing onto {@code owner}. */
    public SuitFragmentEntity(ServerLevel level, ServerPlayer owner, SuitTier tier, int part, Vec3 position) {
        this(ModEntities.SUIT_FRAGMENT.get(), level);
        this.ownerUuid = owner.getUUID();
        this.entityData.set(OWNER, owner.getId());
        this.entityData.set(TIER, tier.ordinal());
        this.entityData.set(PART, part);
        this.moveTo(position.x, position.y, position.z, 0, 0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(TIER, SuitTier.MARK_42.ordinal());
        builder.define(PART, 0);
        builder.define(ATTACHED, false);
    }

    public int ownerId() { return this.entityData.get(OWNER); }
    public int part() { return this.entityData.get(PART); }
    public boolean attached() { return this.entityData.get(ATTACHED); }

    public SuitTier tier() {
        SuitTier[] t = SuitTier.values();
        int i = this.entityData.get(TIER);
        return i >= 0 && i < t.length ? t[i] : SuitTier.MARK_42;
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // a fragment in flight is not saved
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            // Flame trail while in flight.
            if (!this.attached()) {
                this.level().addParticle(ModParticles.FLAME.get(), this.getX(), this.getY(), this.getZ(), 0, 0, 0);
            }
            return;
        }
        ServerPlayer owner = this.ownerUuid == null ? null
                : ((ServerLevel) this.level()).getServer().getPlayerList().getPlayer(this.ownerUuid);
        // 700 ticks is 35 seconds of flight.
        if (owner == null || owner.level() != this.level() || this.tickCount > 700) {
            // Owner gone, in another dimension, or the flight took too long.
            this.discard();
            return;
        }
        // part must be a valid index into PrehensileAssembly.PARTS.
        Vec3 target = PrehensileAssembly.partPosition(owner, PrehensileAssembly.PARTS[this.part()]);
        // Match the owner's body yaw.
        this.setYRot(owner.yBodyRot);
        if (this.attached()) {
            // Attached: ride along at the part's position.
            this.setPos(target);
            return;
        }
        Vec3 d = target.subtract(this.position());
        double dist = d.length();
        // ATTACHED is set before returning, and the attached branch above returns first from then
        // on, so landed is called once per fragment.
        if (dist < 0.35) {
            this.setPos(target);
            this.entityData.set(ATTACHED, true);
            PrehensileAssembly.landed(owner, this.part());
            return;
        }
        // Step length grows with distance, so far pieces close in fast. At 20 blocks a tick covers
        // 2.6 blocks; at 100 blocks, 6.6. Within about 1.7 blocks the step equals the distance,
        // landing on the target next tick.
        double speed = Math.min(dist, 1.6 + dist * 0.05);
        // dist is at least 0.35 here, so the division is safe.
        Vec3 v = d.scale(speed / dist);
        this.setDeltaMovement(v);
        this.setPos(this.position().add(v));
    }

    /**
     * Nothing is persisted, matching shouldBeSaved returning false.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
