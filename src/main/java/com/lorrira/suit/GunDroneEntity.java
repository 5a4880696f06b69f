/*
 * Spawns a set of flying drones for a player, flies them each server tick and has them shoot at
 * nearby enemies. The launch methods first look for the player's drones already out; if any are
 * found they set HOMING on all of them instead of spawning more. Each tick the server finds the
 * owner by UUID and moves the drone toward its slot's station, or toward the backpack once homing.
 * It then picks a target and fires when reload reaches zero. Clients only draw exhaust. OWNER,
 * SLOT, SCARAB and HOMING are synced; ownerUuid, reload and targetId are plain fields.
 */
package com.lorrira.suit;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Small flying drones that hold station around their owner and shoot at
 * nearby enemies. When recalled, or when their time runs out, they fly back
 * to the owner's backpack and vanish. They are never saved with the world.
 */
public class GunDroneEntity extends Entity {
    /**
     * Drones per launch. toggle spawns exactly this many, and launchFor caps its count here.
     * station() gives distinct points only to slots 0 to 3.
     */
    public static final int COUNT = 4;
    /**
     * 1200 ticks, which is one minute at 20 ticks per second. Once tickCount passes this, tick
     * sets HOMING.
     */
    private static final int LIFE = 20 * 60;
    /**
     * Targeting distance in blocks. It is used as the distance limit and as the radius of the
     * search box.
     */
    private static final double RANGE = 20;

    /**
     * The owner's entity id, which clients can read through ownerId(). It stays -1 until launch
     * sets it.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(GunDroneEntity.class, EntityDataSerializers.INT);
    /**
     * The drone's index from its launch loop. It picks the station point and offsets the bob
     * phase.
     */
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.defineId(GunDroneEntity.class, EntityDataSerializers.INT);
    /** Scarab-style drones, launched through {@link #launchFor}. */
    private static final EntityDataAccessor<Boolean> SCARAB =
            SynchedEntityData.defineId(GunDroneEntity.class, EntityDataSerializers.BOOLEAN);
    /** Recalled: fly back to the owner and vanish instead of holding station / attacking. */
    private static final EntityDataAccessor<Boolean> HOMING =
            SynchedEntityData.defineId(GunDroneEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set only at launch and never synced, so it stays null on clients. mine() matches drones on
     * this field.
     */
    @Nullable private UUID ownerUuid;
    /**
     * Ticks until the next shot. Launch sets 10 + i * 6 (10, 16, 22, 28 for four drones), and each
     * shot resets it to 22.
     */
    private int reload;
    /**
     * The sticky target's entity id, or -1 when there is none.
     */
    private int targetId = -1;

    /**
     * Collision and gravity are off because tick moves the drone directly with setPos.
     */
    public GunDroneEntity(EntityType<? extends GunDroneEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    // ================================================================ launch API

    /** Recall the drones if they are out, otherwise launch a full set from the suit. */
    public static void toggle(ServerPlayer player) {
        // Recall does not depend on the suit, so drones can still be called home after the suit is
        // removed.
        List<GunDroneEntity> out = mine(player);
        if (!out.isEmpty()) {                       // already out — recall them
            // HOMING makes tick fly each drone to the backpack and discard it there.
            out.forEach(d -> d.entityData.set(HOMING, true));
            player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                    ModSounds.ASSEMBLER_SERVO.get(), SoundSource.PLAYERS, 0.7f, 1.5f);
            return;
        }
        SuitTier tier = SuitHelper.getWornTier(player);
        // A launch needs a worn tier that has gun drones and is not shorted; otherwise nothing
        // spawns.
        if (tier == null || !tier.hasGunDrones() || SuitAbilities.suitShorted(player, tier)) return;
        ServerLevel level = player.serverLevel();
        Vec3 back = backpack(player);
        for (int i = 0; i < COUNT; i++) {
            GunDroneEntity drone = new GunDroneEntity(ModEntities.GUN_DRONE.get(), level);
            drone.ownerUuid = player.getUUID();
            drone.entityData.set(OWNER, player.getId());
            drone.entityData.set(SLOT, i);
            // Every drone starts at the backpack point and flies out to its station over the next
            // ticks.
            drone.moveTo(back.x, back.y, back.z, player.getYRot(), 0);
            drone.reload = 10 + i * 6;              // staggered so they don't volley as one
            level.addFreshEntity(drone);
        }
        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.ASSEMBLER_SERVO.get(), SoundSource.PLAYERS, 0.8f, 1.8f);
        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /** Recall the drones if they are out, otherwise launch up to {@code count}
     *  scarab-style drones (at most {@link #COUNT}). */
    public static void launchFor(ServerPlayer player, int count) {
        // Unlike toggle, this makes no suit-tier check, and the recall plays no sound.
        List<GunDroneEntity> out = mine(player);
        if (!out.isEmpty()) {                       // already out — recall them
            out.forEach(d -> d.entityData.set(HOMING, true));
            return;
        }
        ServerLevel level = player.serverLevel();
        Vec3 back = backpack(player);
        // For example, count 6 spawns 4 drones, and count 0 spawns none but the sound below still
        // plays.
        for (int i = 0; i < Math.min(count, COUNT); i++) {
            GunDroneEntity drone = new GunDroneEntity(ModEntities.GUN_DRONE.get(), level);
            drone.ownerUuid = player.getUUID();
            drone.entityData.set(SCARAB, true);
            drone.entityData.set(OWNER, player.getId());
            drone.entityData.set(SLOT, i);
            drone.moveTo(back.x, back.y, back.z, player.getYRot(), 0);
            drone.reload = 10 + i * 6;
            level.addFreshEntity(drone);
        }
        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.6f, 1.9f);
    }

    /**
     * Searches the player's bounding box grown by 96 blocks, so drones outside that box are not
     * counted as out.
     */
    private static List<GunDroneEntity> mine(ServerPlayer player) {
        return player.level().getEntitiesOfClass(GunDroneEntity.class,
                player.getBoundingBox().inflate(96),
                d -> player.getUUID().equals(d.ownerUuid));
    }

    /**
     * A point 1.35 above the feet and 0.35 behind the body. At yaw 0 the player faces +z, so the
     * offset is (0, 1.35, -0.35).
     */
    private static Vec3 backpack(LivingEntity owner) {
        double yaw = Math.toRadians(owner.yBodyRot);
        return owner.position().add(Math.sin(yaw) * 0.35, 1.35, -Math.cos(yaw) * 0.35);
    }

    /** Whether this is a scarab-style drone. */
    public boolean scarab() { return entityData.get(SCARAB); }

    /** Entity id of the owning player. */
    public int ownerId() { return entityData.get(OWNER); }

    /**
     * These defaults hold until launch writes the real owner, slot and flag.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(OWNER, -1);
        b.define(SLOT, 0);
        b.define(HOMING, false);
        b.define(SCARAB, false);
    }

    /**
     * Drones are dropped when the world saves, so the empty save methods below lose nothing.
     */
    @Override public boolean shouldBeSaved() { return false; }

    @Override public boolean isPickable() { return false; }

    // ================================================================ flight

    /** Where this slot holds station — four orbit points at two heights, bobbing. */
    private Vec3 station(LivingEntity owner) {
        // Forward is (fx, fz) and right is (-fz, fx). Even slots sit on the right and odd slots on
        // the left. Slots 0 and 1 are at height 2.0 and 0.2 back; slots 2 and 3 are at height 2.7
        // and 0.8 back. For example, slot 3 at yaw 0 gives (1.1, 2.7 + bob, -0.8).
        int slot = entityData.get(SLOT);
        double yaw = Math.toRadians(owner.yBodyRot);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -fz, rz = fx;
        double side = slot % 2 == 0 ? 1.1 : -1.1;
        double up = slot < 2 ? 2.0 : 2.7;
        double backOff = slot < 2 ? 0.2 : 0.8;
        // The bob swings ±0.12 with a period of about 52 ticks. Each slot is 13 ticks out of
        // phase.
        double bob = Math.sin((tickCount + slot * 13) * 0.12) * 0.12;
        return owner.position().add(rx * side - fx * backOff, up + bob, rz * side - fz * backOff);
    }

    @Override public void tick() {
        super.tick();
        // All flight, targeting and firing happen on the server; clients only emit particles.
        if (level().isClientSide) {
            if (tickCount % 3 == 0)     // a thin exhaust wisp so they read as flying
                level().addParticle(scarab()
                                ? ParticleTypes.SOUL_FIRE_FLAME
                                : ModParticles.ELECTRIC.get(),
                        getX(), getY() - 0.15, getZ(), 0, -0.05, 0);
            return;
        }
        ServerPlayer owner = ownerUuid == null ? null
                : ((ServerLevel) level()).getServer().getPlayerList().getPlayer(ownerUuid);
        // The drone vanishes at once if the owner is offline, in another level or dead.
        if (owner == null || owner.level() != level() || !owner.isAlive()) {
            discard();
            return;
        }
        SuitTier tier = SuitHelper.getWornTier(owner);
        boolean beetle = HeroServer.is(owner, Hero.BLUE_BEETLE);
        // && binds before ||. So a drone goes home after LIFE, or when the suit lacks drones and
        // the owner is not Blue Beetle. No shown code clears HOMING.
        if (tickCount > LIFE || (tier == null || !tier.hasGunDrones()) && !beetle)
            entityData.set(HOMING, true);               // out of time or no longer supported — fly home
        boolean homing = entityData.get(HOMING);
        // Fly back to the backpack when recalled, otherwise hold station.
        Vec3 goal = homing ? backpack(owner) : station(owner);
        Vec3 to = goal.subtract(position());
        double dist = to.length();
        // A drone counts as arriving within 0.6 blocks of the backpack.
        if (homing && dist < 0.6) {
            level().playSound(null, getX(), getY(), getZ(),
                    ModSounds.CLANK.get(), SoundSource.PLAYERS, 0.4f, 1.8f);
            discard();
            return;
        }
        // Each tick's step is min(dist, 0.25 + 0.3 * dist). At distance 10 the step is 3.25. Below
        // about 0.357 the step equals dist, so the drone lands exactly on the goal. The tiny
        // threshold avoids dividing by zero.
        Vec3 v = dist < 1.0E-4 ? Vec3.ZERO
                : to.scale(Math.min(dist, 0.25 + dist * 0.3) / dist);
        setDeltaMovement(v);
        setPos(position().add(v));

        // A homing drone never aims or fires.
        LivingEntity target = homing ? null : pickTarget(owner);
        if (target != null) {
            Vec3 aim = target.getEyePosition().subtract(position());
            // atan2(-x, z) follows the game's yaw convention.
            setYRot((float) Math.toDegrees(Math.atan2(-aim.x, aim.z)));
        } else {
            setYRot(owner.yBodyRot);
        }

        // Reload keeps counting down with no target, so a ready drone fires on the first tick a
        // target appears.
        if (reload > 0) {
            reload--;
        } else if (target != null) {
            fire(owner, target);
            reload = 22;
        }
    }

    @Nullable
    private LivingEntity pickTarget(ServerPlayer owner) {
        // Sticky target, then whatever last hurt the owner, then the
        // nearest visible enemy within range.
        Entity current = level().getEntity(targetId);
        // The current target is kept while it is alive, within RANGE and visible. An id of -1
        // finds no entity and falls through.
        if (current instanceof LivingEntity le && le.isAlive()
                && le.distanceTo(this) < RANGE && canSee(le))
            return le;
        // The owner's attacker is taken even if it is not an Enemy.
        LivingEntity last = owner.getLastHurtByMob();
        if (last != null && last.isAlive() && last.distanceTo(this) < RANGE && canSee(last)) {
            targetId = last.getId();
            return last;
        }
        // The nearest enemy by squared distance that is alive, has AI and is visible. The search
        // box is a cube, so no RANGE distance check applies here.
        LivingEntity best = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(RANGE),
                        e -> e instanceof Enemy && e.isAlive() && !(e instanceof Mob m && m.isNoAi()) && canSee(e))
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(this))).orElse(null);
        // Storing -1 when nothing is found makes the next tick search again.
        targetId = best == null ? -1 : best.getId();
        return best;
    }

    /**
     * Rays run from the drone's position to the target's eyes. Collider blocks block them and
     * fluids do not.
     */
    private boolean canSee(LivingEntity e) {
        return level().clip(new ClipContext(position(), e.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    private void fire(ServerPlayer owner, LivingEntity target) {
        // The blast is built with the owner, not the drone.
        RepulsorBlastEntity bolt = new RepulsorBlastEntity(level(), owner, 5);
        if (scarab()) bolt.look(4);
        Vec3 dir = target.getEyePosition().subtract(position()).normalize();
        // The bolt spawns 0.4 blocks toward the target, so it leaves from the drone's front. It
        // travels 2.2 blocks per tick.
        Vec3 from = position().add(dir.scale(0.4));
        bolt.moveTo(from.x, from.y, from.z, getYRot(), 0);
        bolt.setDeltaMovement(dir.scale(2.2));
        level().addFreshEntity(bolt);
        if (scarab())
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.SHULKER_SHOOT, SoundSource.PLAYERS, 0.5f, 1.4f);
        else
            level().playSound(null, getX(), getY(), getZ(),
                    ModSounds.REPULSOR.get(), SoundSource.PLAYERS, 0.35f, 1.7f);
    }

    /**
     * Nothing is read or written, which matches shouldBeSaved returning false.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
