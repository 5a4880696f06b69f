/*
 * Draws a line from the entity's own position to an end point kept in synced data, and times its
 * stages by tickCount. The server creates it through fire, which sets the end point and owner id
 * before the entity joins the level. On the server, tick plays a spark and hit sound at the anchor
 * when the shoot-out ends, a break sound when it snaps, and then discards it. On the client, tick
 * does nothing, and taut reports which stage it is in.
 */
package com.lorrira.bat;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A line shot from a start point to an anchor. It shoots out to the anchor,
 * goes taut for a while, then snaps shortly before it is removed.
 */
public class ZiplineEntity extends Entity {

    /**
     * The end point is kept as three synced floats so clients receive it, each narrowed from
     * double in fire.
     */
    private static final EntityDataAccessor<Float> EX = SynchedEntityData.defineId(ZiplineEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> EY = SynchedEntityData.defineId(ZiplineEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> EZ = SynchedEntityData.defineId(ZiplineEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Holds the owner's network entity id rather than a UUID, and stays -1 until fire sets it.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(ZiplineEntity.class, EntityDataSerializers.INT);

    public static final int EXTEND = 5;    // ticks to shoot out to the anchor
    public static final int LIFE = 200;    // total ticks (~10s)
    /**
     * With these values the line is taut from tick 5 through 191, snaps at 192 and is discarded
     * once tickCount passes 200.
     */
    public static final int RELEASE = 8;   // the line snaps this many ticks before LIFE

    public ZiplineEntity(EntityType<? extends ZiplineEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /**
     * The start becomes the entity position, and all synced values are set before addFreshEntity,
     * so they are in place when it joins the level.
     */
    public static void fire(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end) {
        ZiplineEntity z = new ZiplineEntity(ModEntities.ZIPLINE.get(), level);
        z.setPos(start.x, start.y, start.z);
        z.entityData.set(EX, (float) end.x);
        z.entityData.set(EY, (float) end.y);
        z.entityData.set(EZ, (float) end.z);
        z.entityData.set(OWNER, owner.getId());
        level.addFreshEntity(z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(EX, 0f);
        builder.define(EY, 0f);
        builder.define(EZ, 0f);
        builder.define(OWNER, -1);
    }

    /**
     * The start is the entity position itself, so moving the entity moves the start but never the
     * end.
     */
    public Vec3 start() { return position(); }

    public Vec3 end() {
        return new Vec3(entityData.get(EX), entityData.get(EY), entityData.get(EZ));
    }

    public int ownerId() { return entityData.get(OWNER); }

    /** Taut window: after the shoot-out, until it snaps. */
    public boolean taut() {
        // Example: tickCount 5 and 191 give true, while 4 and 192 give false.
        return tickCount >= EXTEND && tickCount < LIFE - RELEASE;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return; // rendering only
        }
        // These equality checks make each effect play once, on the single tick the counter reaches
        // that value.
        if (tickCount == EXTEND) {
            Vec3 e = end();
            ((ServerLevel) level()).sendParticles(ModParticles.SPARK.get(),
                    e.x, e.y, e.z, 10, 0.1, 0.1, 0.1, 0.15);
            level().playSound(null, e.x, e.y, e.z, SoundEvents.TRIDENT_HIT,
                    SoundSource.PLAYERS, 1.0F, 1.3F);
        }
        if (tickCount == LIFE - RELEASE) {
            Vec3 e = end();
            level().playSound(null, e.x, e.y, e.z, SoundEvents.CHAIN_BREAK,
                    SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        // The strict comparison discards it at tick 201, one tick after LIFE.
        if (tickCount > LIFE) {
            discard();
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Spans both endpoints plus one block, so the line is not culled just because the entity's
        // own position is out of view.
        return new AABB(start(), end()).inflate(1.0);
    }

    /**
     * Compares squared distance, so the line renders within 128 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 128 * 128; }
    /**
     * Combined with the empty save methods, a line is never written to disk and does not survive
     * unloading.
     */
    @Override public boolean shouldBeSaved() { return false; }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
