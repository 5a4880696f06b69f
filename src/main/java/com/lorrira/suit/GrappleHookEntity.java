/*
 * Provides a projectile hook that a worn suit fires and retracts through toggle. A synced state
 * moves it from flying to latched. A block or heavy entity makes it reel the owner in, and a light
 * living entity is dragged to the owner. Each server tick checks that the owner still wears a
 * grapple tier and advances the current state. release discards the hook when the state ends,
 * times out or loses its target. OUT keeps one hook id per owner, so a second press retracts
 * instead of firing.
 */
package com.lorrira.suit;

import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The launched hook: flies, latches to blocks, reels the pilot in or yanks a target to them. */
public class GrappleHookEntity extends Projectile {

    /**
     * This value is synced so that clients can tell a flying hook, which trails smoke, from a
     * latched one.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(GrappleHookEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the network id of the latched entity. It stays -1 for block latches, so REELING then
     * pulls toward the hook's fixed position.
     */
    private static final EntityDataAccessor<Integer> LATCHED =
            SynchedEntityData.defineId(GrappleHookEntity.class, EntityDataSerializers.INT);

    public static final int FLYING = 0;
    public static final int REELING = 1; // latched to a block/target, pulling the pilot in
    public static final int YANKING = 2; // latched to a light mob, pulling it to the pilot

    private static final double SPEED = 2.6;
    /**
     * At SPEED 2.6 per tick, 19 flight ticks give a range of about 49 blocks from the launch
     * point.
     */
    private static final int MAX_FLIGHT = 19; // ticks of flight before the hook gives up
    /**
     * Both latched states share this pull-tick cap, after which the hook lets go even if it is not
     * yet close.
     */
    private static final int MAX_PULL = 70;

    /** One hook per pilot, server-side; fire again to retract the line. */
    private static final Map<UUID, Integer> OUT = new HashMap<>();

    private int flight;
    private int pull;

    public GrappleHookEntity(EntityType<? extends GrappleHookEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, tick moves the hook itself by its velocity and finds collisions
        // through its own hit test.
        this.noPhysics = true;
    }

    // Launch / retract ---------------------------------------------------------------

    public static void toggle(ServerPlayer player) {
        // The id is removed before it is checked, so a press whose recorded hook is already gone
        // launches a new one instead of doing nothing.
        Integer id = OUT.remove(player.getUUID());
        if (id != null && player.level().getEntity(id) instanceof GrappleHookEntity hook
                && !hook.isRemoved()) {
            hook.discard();
            player.level().playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                    ModSounds.CLANK.get(), SoundSource.PLAYERS, 0.7F, 1.4F);
            return;
        }
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasGrapple() || SuitAbilities.suitShorted(player, tier)) {
            return;
        }
        GrappleHookEntity hook = new GrappleHookEntity(ModEntities.GRAPPLE_HOOK.get(),
                player.level());
        hook.setOwner(player);
        Vec3 look = player.getLookAngle();
        Vec3 from = player.getEyePosition().add(look.scale(0.6)).add(0.0, -0.4, 0.0);
        hook.moveTo(from.x, from.y, from.z, player.getYRot(), player.getXRot());
        hook.setDeltaMovement(look.scale(SPEED));
        player.level().addFreshEntity(hook);
        OUT.put(player.getUUID(), hook.getId());
        player.level().playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5F, 1.8F);
        player.level().playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.9F, 0.8F);
    }

    // Entity plumbing ----------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STATE, FLYING);
        builder.define(LATCHED, -1);
    }

    public int state() {
        return entityData.get(STATE);
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // hooks are not persisted across saves
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (state() == FLYING) {
                level().addParticle(ModParticles.SMOKE.get(), getX(), getY(), getZ(), 0.0, 0.0, 0.0);
            }
            return;
        }
        if (!(getOwner() instanceof ServerPlayer owner) || !owner.isAlive()
                || owner.level() != level()
                || SuitHelper.getWornTier(owner) == null
                || !SuitHelper.getWornTier(owner).hasGrapple()) {
            release();
            return;
        }
        switch (state()) {
            case FLYING -> {
                if (++flight > MAX_FLIGHT) {
                    release();
                    return;
                }
                // Tests the segment the hook will cover this tick; onHit passes entity and block
                // hits on to onHitEntity or onHitBlock.
                HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
                if (hit.getType() != HitResult.Type.MISS) {
                    onHit(hit);
                    if (isRemoved() || state() != FLYING) {
                        return; // onHit moved us to a latched state
                    }
                }
                // This is reached only while still flying, so a hook that latched stays at its
                // contact point.
                Vec3 m = getDeltaMovement();
                setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
            }
            case REELING -> {
                // When the latched entity can no longer be found, the hook stays where it is and
                // the owner keeps reeling toward that point.
                Entity latched = level().getEntity(entityData.get(LATCHED));
                if (latched != null) {
                    if (!latched.isAlive()) {
                        release();
                        return;
                    }
                    setPos(latched.getX(), latched.getY() + latched.getBbHeight() * 0.6,
                            latched.getZ());
                }
                // Measures to a point 1 block above the owner's feet.
                Vec3 to = position().subtract(owner.position().add(0.0, 1.0, 0.0));
                double dist = to.length();
                // Within 1.8 blocks, or after 70 pull ticks, the owner keeps 30% of their velocity
                // plus a 0.25 upward hop before the hook is released.
                if (dist < 1.8 || ++pull > MAX_PULL) {
                    owner.setDeltaMovement(owner.getDeltaMovement().scale(0.3).add(0.0, 0.25, 0.0));
                    owner.hurtMarked = true;
                    release();
                    return;
                }
                // Speed grows with distance and is capped at 1.5 blocks per tick. 10 blocks gives
                // 0.35 + 0.8 = 1.15, and the cap applies from about 14.4 blocks. dist is at least
                // 1.8 here, so the division never sees zero.
                Vec3 v = to.scale(Math.min(1.5, 0.35 + dist * 0.08) / dist);
                owner.setDeltaMovement(v.add(0.0, 0.06, 0.0));
                owner.hurtMarked = true;
                // Resetting fall distance each tick keeps the pull from causing fall damage on
                // arrival.
                owner.fallDistance = 0.0F;
                if (pull % 4 == 0) {
                    level().playSound(null, owner.getX(), owner.getY() + 1.0, owner.getZ(),
                            SoundEvents.CHAIN_STEP, SoundSource.PLAYERS, 0.5F, 1.6F);
                }
            }
            case YANKING -> {
                Entity target = level().getEntity(entityData.get(LATCHED));
                if (!(target instanceof LivingEntity living) || !living.isAlive()) {
                    release();
                    return;
                }
                setPos(target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ());
                // Pulls the target's feet toward the owner's feet.
                Vec3 to = owner.position().subtract(target.position());
                double dist = to.length();
                if (dist < 2.2 || ++pull > MAX_PULL) {
                    target.setDeltaMovement(target.getDeltaMovement().scale(0.2));
                    target.hurtMarked = true;
                    release();
                    return;
                }
                // Has the same shape as reeling but is gentler: 10 blocks gives 0.3 + 0.7 = 1.0
                // per tick, capped at 1.3 from about 14.3 blocks, with a larger 0.08 lift.
                Vec3 v = to.scale(Math.min(1.3, 0.3 + dist * 0.07) / dist);
                target.setDeltaMovement(v.add(0.0, 0.08, 0.0));
                target.hurtMarked = true;
                target.fallDistance = 0.0F;
            }
            // An unknown state value ends the hook.
            default -> release();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return target != getOwner() && !(target instanceof Projectile) && target.isPickable()
                && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // Big or knockback-immune targets reel the pilot in instead of being yanked
        boolean big = target.getBbWidth() * target.getBbHeight() > 3.5
                || target instanceof HulkbusterEntity
                || (target instanceof LivingEntity living
                        && living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) >= 1.0);
        entityData.set(LATCHED, target.getId());
        // For example, a 0.6 by 1.8 mob (area 1.08) is yanked, while a 1.4 by 2.7 one (3.78) reels
        // the pilot in. Entities that are not living always reel.
        entityData.set(STATE, big || !(target instanceof LivingEntity) ? REELING : YANKING);
        // Only yanked targets take the 2 damage on impact.
        if (!big && target instanceof LivingEntity) {
            target.hurt(damageSources().thrown(this, getOwner()), 2.0F);
        }
        // The hook stops here, and from then on the tick keeps it pinned to the target at 60% of
        // the target's height.
        setDeltaMovement(Vec3.ZERO);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_HIT,
                SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        // LATCHED stays -1, so reeling pulls toward this fixed hit point.
        entityData.set(STATE, REELING);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ModParticles.SPARK.get(), at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.1);
        }
        level().playSound(null, at.x, at.y, at.z, SoundEvents.TRIDENT_HIT_GROUND,
                SoundSource.PLAYERS, 0.9F, 1.3F);
        level().playSound(null, at.x, at.y, at.z, ModSounds.CLANK.get(), SoundSource.PLAYERS,
                0.5F, 1.5F);
    }

    private void release() {
        if (getOwner() != null) {
            // The two-argument remove clears the entry only while it still points at this hook, so
            // a stale hook does not erase a newer hook's record.
            OUT.remove(getOwner().getUUID(), getId());
        }
        discard();
    }

    /** Drops a pilot's hook reference. */
    public static void forget(UUID id) {
        OUT.remove(id);
    }
}
