/*
 * Keeps a short-lived chest emitter anchored to its owner while two opposite horizontal beams
 * sweep half a turn over its lifetime. The owner id and starting yaw are synced data, so both
 * sides can read them and compute the beam angle through yawAt and direction. Each server tick it
 * re-anchors to the owner, then damages and ignites living entities that either beam crossed since
 * the previous tick, and breaks blocks the beams reach. It is never saved, and it discards itself
 * once the owner is gone or dead or the lifetime has passed.
 */
package com.lorrira.suit;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The chest emitter: two opposite beams sweeping a flat plane through half a turn. */
public class LaserSweepEntity extends Entity {

	/**
	 * Network id of the owner entity, -1 until set; tick and active find the owner by matching
	 * this id.
	 */
	private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(LaserSweepEntity.class, EntityDataSerializers.INT);
	/**
	 * Owner's yaw in degrees at spawn; yawAt adds the sweep progress to it.
	 */
	private static final EntityDataAccessor<Float> START_YAW = SynchedEntityData.defineId(LaserSweepEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Lifetime in ticks: the sweep completes at tick 30 (LIFE - 2), active reports the laser
	 * through tick 31, and tick discards it once tickCount exceeds 32.
	 */
	private static final int LIFE = 32;

	public LaserSweepEntity(EntityType<? extends LaserSweepEntity> type, Level level) {
		super(type, level);
		// With noPhysics the entity does not collide; it is repositioned with setPos every tick
		// instead.
		this.noPhysics = true;
	}

	public LaserSweepEntity(Level level, Player owner) {
		this(ModEntities.LASER_SWEEP.get(), level);
		this.entityData.set(OWNER, owner.getId());
		this.entityData.set(START_YAW, owner.getYRot());
		// Starts at the owner's current chest point, the same place the first tick moves it to.
		Vec3 origin = origin(owner, 1);
		this.setPos(origin.x, origin.y, origin.z);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(OWNER, -1);
		builder.define(START_YAW, 0f);
	}

	public int ownerId() {
		return this.entityData.get(OWNER);
	}

	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	/** Where the chest emitter sits for an owner, at the given partial tick. */
	public static Vec3 origin(net.minecraft.world.entity.Entity owner, float partialTick) {
		// 0.76 of the bounding-box height above the feet, so a 1.8-tall player gets about 1.37
		// blocks.
		return owner.getPosition(partialTick).add(0, owner.getBbHeight() * 0.76, 0);
	}

	/** A reach in proportion to the owner's body height. */
	public static double reach(net.minecraft.world.entity.Entity owner) {
		// Scales 0.9 by body height over 1.8: a 1.8-tall entity gets 0.9, a 3.6-tall one 1.8.
		return 0.9 * owner.getBbHeight() / 1.8;
	}

	/** The sweep currently emitted by this owner, if any. */
	@Nullable
	public static LaserSweepEntity active(net.minecraft.world.entity.Entity owner) {
		// Searches within 3 blocks of the owner's box and returns the first match found.
		for (LaserSweepEntity laser : owner.level().getEntitiesOfClass(LaserSweepEntity.class,
				owner.getBoundingBox().inflate(3))) {
			if (laser.ownerId() == owner.getId() && laser.isAlive() && laser.tickCount <= LIFE - 1) {
				return laser;
			}
		}
		return null;
	}

	public float yawAt(float age) {
		// Linear and clamped: age 15 gives start + 90, age 30 or more gives start + 180, and a
		// negative age gives the start yaw.
		return this.entityData.get(START_YAW) + 180f * Mth.clamp(age / (LIFE - 2f), 0f, 1f);
	}

	public static Vec3 direction(float yawDeg) {
		float r = yawDeg * Mth.DEG_TO_RAD;
		// Yaw 0 points toward +Z and yaw 90 toward -X; the vector is horizontal and unit length.
		return new Vec3(-Mth.sin(r), 0, Mth.cos(r));
	}

	@Override
	public void tick() {
		super.tick();
		var ownerEntity = this.level().getEntity(this.ownerId());
		// Only the server discards; the client just stops work for that tick.
		if (ownerEntity == null || !ownerEntity.isAlive() || this.tickCount > LIFE) {
			if (!this.level().isClientSide) {
				this.discard();
			}
			return;
		}
		Vec3 origin = origin(ownerEntity, 1);
		this.setPos(origin.x, origin.y, origin.z);

		if (!(this.level() instanceof ServerLevel level)) {
			return;
		}
		// The laser sound plays once, on the first tick.
		if (this.tickCount == 1) {
			level.playSound(null, origin.x, origin.y, origin.z, ModSounds.LASER.get(),
					SoundSource.PLAYERS, 1f, 1f);
		}
		// The band between the previous and current angles is what each beam swept during this
		// tick.
		float prevYaw = yawAt(this.tickCount - 1);
		float yaw = yawAt(this.tickCount);
		// Player owners get player-attack damage; any other owner falls back to magic damage.
		DamageSource source = ownerEntity instanceof Player player
				? level.damageSources().playerAttack(player)
				: level.damageSources().magic();
		double length = SuitConfig.LASER_RADIUS;

		// Hit whatever either beam crossed since the last tick.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
				ownerEntity.getBoundingBox().inflate(length, 2.5, length),
				e -> e != ownerEntity && e.isAlive() && !e.isSpectator())) {
			if (target instanceof Player player && ownerEntity instanceof Player owner
					&& !owner.canHarmPlayer(player)) {
				continue;
			}
			double dx = target.getX() - origin.x;
			double dz = target.getZ() - origin.z;
			// Only horizontal distance is tested; height is bounded by the 2.5-block vertical
			// inflation of the search box.
			if (dx * dx + dz * dz > length * length) {
				continue;
			}
			// Same yaw convention as direction, so a target straight along +Z gives 0.
			float targetYaw = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
			// Angle swept this tick plus a 1-degree margin: each tick advances 6 degrees (180 /
			// 30), so span is 7 during the sweep.
			float span = Mth.positiveModulo(yaw - prevYaw, 360f) + 1f;
			// Tests the forward beam and the one 180 degrees behind; positiveModulo handles
			// wrap-around, e.g. prevYaw 357 and target 2 give 5, inside a span of 7.
			boolean swept = Mth.positiveModulo(targetYaw - prevYaw, 360f) <= span
					|| Mth.positiveModulo(targetYaw - prevYaw - 180f, 360f) <= span;
			if (!swept) {
				continue;
			}
			Vec3 hitPoint = target.getBoundingBox().getCenter();
			// A block collider between the emitter and the target's center shields the target.
			BlockHitResult wall = level.clip(new net.minecraft.world.level.ClipContext(origin, hitPoint,
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, ownerEntity));
			if (wall.getType() != HitResult.Type.MISS) {
				continue;
			}
			// Clearing invulnerableTime lets the hit land even right after other damage.
			target.invulnerableTime = 0;
			target.hurt(source, SuitConfig.LASER_DAMAGE);
			target.igniteForSeconds(3);
			level.sendParticles(ModParticles.ENERGY.get(), hitPoint.x, hitPoint.y, hitPoint.z, 8,
					0.2, 0.2, 0.2, 0.08);
		}

		// Both beams cut into the blocks they reach.
		for (float beamYaw : new float[] {yaw, yaw + 180f}) {
			// Each beam is ray-cast its full length against block colliders, ignoring fluids; a
			// miss yields no particles and no break attempt.
			Vec3 direction = direction(beamYaw);
			BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(origin,
					origin.add(direction.scale(length)),
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, ownerEntity));
			if (hit.getType() == HitResult.Type.MISS) {
				continue;
			}
			Vec3 at = hit.getLocation();
			level.sendParticles(ModParticles.ELECTRIC.get(), at.x, at.y, at.z, 3, 0.05, 0.05, 0.05, 0.1);
			// The break attempt at the hit block only happens when Destruction.allowed accepts
			// this level and owner.
			if (com.lorrira.combat.Destruction.allowed(level, ownerEntity)) {
				com.lorrira.combat.Destruction.breakOne(level, hit.getBlockPos(), 2f,
						ownerEntity, 0.5f);
			}
		}
	}

	/**
	 * No save data is read or written, matching shouldBeSaved returning false.
	 */
	@Override
	protected void readAdditionalSaveData(CompoundTag compound) {}

	@Override
	protected void addAdditionalSaveData(CompoundTag compound) {}
}
