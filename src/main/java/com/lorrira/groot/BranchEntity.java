package com.lorrira.groot;

import com.lorrira.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived branch reaching from its owner's right hand toward a fixed tip. It
 * follows the hand each tick and is discarded once its reach timeline is over or the
 * owner is gone.
 */
public class BranchEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(BranchEntity.class, EntityDataSerializers.INT);
    /** Tip position the branch reaches toward. */
    private static final EntityDataAccessor<Float> TX =
            SynchedEntityData.defineId(BranchEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TY =
            SynchedEntityData.defineId(BranchEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TZ =
            SynchedEntityData.defineId(BranchEntity.class, EntityDataSerializers.FLOAT);

    /** Reach timeline, in ticks: reach out for {@link #EXTEND}, hold, then reel in. */
    public static final int EXTEND = 3;
    public static final int HOLD = 5;
    public static final int RETRACT = 6;

    public BranchEntity(EntityType<? extends BranchEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Spawn a branch on {@code root} extending toward {@code tip}. */
    public static void shoot(ServerLevel level, LivingEntity root, Vec3 tip) {
        // The owner and tip are set before the entity is added, so they are already in place when
        // it is first tracked.
        BranchEntity branch = new BranchEntity(ModEntities.GROOT_BRANCH.get(), level);
        branch.entityData.set(OWNER, root.getId());
        branch.entityData.set(TX, (float) tip.x);
        branch.entityData.set(TY, (float) tip.y);
        branch.entityData.set(TZ, (float) tip.z);
        Vec3 hand = hand(root, 1f);
        branch.setPos(hand.x, hand.y, hand.z);
        level.addFreshEntity(branch);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(TX, 0f);
        builder.define(TY, 0f);
        builder.define(TZ, 0f);
    }

    /** The owning entity, or {@code null} if it has left the level. */
    public Entity owner() {
        return level().getEntity(entityData.get(OWNER));
    }

    public Vec3 tip() {
        return new Vec3(entityData.get(TX), entityData.get(TY), entityData.get(TZ));
    }

    /** 0→1 reach progress this tick (out, hold, then back), for the branch render. */
    public float reach(float partial) {
        // Adds the partial tick so the reach animates smoothly between ticks.
        float t = tickCount + partial;
        // Extend example: at tickCount 1 with partial 0.5, t = 1.5 gives 1.5 / 3 = 0.5.
        if (t < EXTEND) return t / EXTEND; // extending
        if (t < EXTEND + HOLD) return 1f; // held at the tip
        // Reel-in example: at t = 11, 1 - (11 - 8) / 6 = 0.5. From t = 14 on, the clamp holds it
        // at 0.
        return Math.max(0f, 1f - (t - EXTEND - HOLD) / RETRACT); // recalled
    }

    /** World position just in front of the owner's right hand. */
    public static Vec3 hand(Entity owner, float partial) {
        // Living owners use body rotation, not head rotation, so the branch stays on the shoulder
        // side while the head turns.
        float yaw = (owner instanceof LivingEntity l
                ? Mth.rotLerp(partial, l.yBodyRotO, l.yBodyRot) : owner.getYRot())
                * Mth.DEG_TO_RAD;
        double h = owner.getBbHeight();
        // At yaw 0, forward is +z and right is -x, so the right-hand side is offset correctly for
        // any body yaw.
        Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        // Offsets scale with the owner's height, so they follow the owner's size. For a height of
        // 1.8: 1.08 up, 0.306 to the right and 0.216 forward.
        return owner.getPosition(partial).add(0, h * 0.60, 0)
                .add(right.scale(h * 0.17)).add(forward.scale(h * 0.12));
    }

    @Override
    public void tick() {
        super.tick();
        Entity owner = owner();
        if (owner != null) {
            Vec3 hand = hand(owner, 1f);
            setPos(hand.x, hand.y, hand.z);
        }
        // Only the server discards. The whole timeline is 3 + 5 + 6 = 14 ticks, so the branch goes
        // at tickCount 15, or as soon as the owner can't be found.
        if (!level().isClientSide && (tickCount > EXTEND + HOLD + RETRACT || owner == null)) discard();
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box covers both ends, so the branch still renders when only the tip is on
        // screen.
        return new AABB(position(), tip()).inflate(1.0); // spans origin→tip
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        return dist < 96 * 96; // rendered within 96 blocks
    }

    /**
     * Never saved: it lives at most 14 ticks and points to its owner by runtime entity id.
     */
    @Override public boolean shouldBeSaved() { return false; }

    @Override protected void readAdditionalSaveData(CompoundTag t) {}
    @Override protected void addAdditionalSaveData(CompoundTag t) {}
}
