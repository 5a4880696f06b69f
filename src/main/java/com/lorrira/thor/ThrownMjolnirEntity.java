package com.lorrira.thor;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The thrown hammer.
 *
 * <p>It flies straight for a while, then starts to fall, so the throw becomes
 * an arc.
 *
 * <p>It hits every living thing it passes through, sticks where it strikes a
 * block and leaves a crater there, and flies back to its owner when recalled.
 */
public class ThrownMjolnirEntity extends Entity {

	public static final int FLYING = 0, STUCK = 1, RETURNING = 2;

	private static final EntityDataAccessor<ItemStack> ITEM = SynchedEntityData
		.defineId(ThrownMjolnirEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final EntityDataAccessor<Integer> STATE = SynchedEntityData
		.defineId(ThrownMjolnirEntity.class, EntityDataSerializers.INT);

	/** Launch speed, per tick. */
	private static final double SPEED = 2.2;
	/** Ticks it flies before it starts to fall — the straight part of the arc. */
	private static final int STRAIGHT_TICKS = 25;
	private static final float THROW_DAMAGE = 12f;
	private static final float RETURN_DAMAGE = 8f;

	@Nullable private UUID ownerUuid;
	/** Inventory slot to put it back in when caught. */
	private int slot;

	private int flightTicks;
	private boolean dented;
	/** Entities already hit this flight — a hammer is not a chainsaw. */
	private final Set<Integer> hit = new HashSet<>();

	public ThrownMjolnirEntity(EntityType<? extends ThrownMjolnirEntity> type, Level level) {
		super(type, level);
		// Block collision is done by hand in tickFlying with a clip and setPos, so the engine's
		// own collision is turned off.
		this.noPhysics = true;
	}

	public ThrownMjolnirEntity(Level level, Player owner, ItemStack stack, int slot) {
		this(ModEntities.THROWN_MJOLNIR.get(), level);
		this.ownerUuid = owner.getUUID();
		this.slot = slot;
		// The entity keeps its own copy, so later changes to it never reach the thrower's stack.
		entityData.set(ITEM, stack.copy());

		Vec3 eye = owner.getEyePosition();
		Vec3 look = owner.getLookAngle();
		// Spawns 0.8 blocks ahead along the look and 0.2 below the eye, so it starts clear of the
		// thrower.
		setPos(eye.x + look.x * 0.8, eye.y - 0.2 + look.y * 0.8, eye.z + look.z * 0.8);
		setDeltaMovement(look.scale(SPEED));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(ITEM, ItemStack.EMPTY);
		builder.define(STATE, FLYING);
	}

	public ItemStack item() {
		return entityData.get(ITEM);
	}

	public int state() {
		return entityData.get(STATE);
	}

	// --- recall --------------------------------------------------------------

	/** Whether {@code player} has one out there, and which. */
	@Nullable
	public static ThrownMjolnirEntity findFor(ServerPlayer player) {
		// Scans only the player's current level and returns the first live hammer owned by them. A
		// hammer with no owner never matches.
		for (Entity e : player.serverLevel().getAllEntities())
			if (e instanceof ThrownMjolnirEntity h && h.isAlive() && player.getUUID().equals(h.ownerUuid))
				return h;
		return null;
	}

	/** Whistle it back. It homes on the player from wherever it is. */
	public void recall() {
		// A repeat recall is ignored, so it does not restart the hop or replay the sound.
		if (state() == RETURNING)
			return;
		entityData.set(STATE, RETURNING);
		// Lets the return trip strike entities that were already hit on the throw.
		hit.clear();
		// A small upward hop that tickReturning then bends toward the owner.
		setDeltaMovement(new Vec3(0, 0.35, 0));
		level().playSound(null, getX(), getY(), getZ(), ModSounds.MJOLNIR_RETURN.get(),
			SoundSource.PLAYERS, 1f, 1f);
		if (level() instanceof ServerLevel sl)
			sl.sendParticles(ModParticles.DUST.get(), getX(), getY(), getZ(), 10, 0.2, 0.2, 0.2, 0.05);
	}

	// --- flight --------------------------------------------------------------

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide) {
			// Clients only draw the trail, every second tick while not stuck. All movement and
			// hits run on the server.
			if (state() != STUCK && tickCount % 2 == 0)
				level().addParticle(ModParticles.ELECTRIC.get(), getX(), getY(), getZ(), 0, 0, 0);
			return;
		}
		ServerLevel level = (ServerLevel) level();
		Player owner = ownerUuid == null ? null : level.getPlayerByUUID(ownerUuid);

		switch (state()) {
			case RETURNING -> tickReturning(level, owner);
			case FLYING -> tickFlying(level, owner);
			// STUCK, and any unknown state, holds still.
			default -> setDeltaMovement(Vec3.ZERO);
		}
	}

	private void tickFlying(ServerLevel level, @Nullable Player owner) {
		flightTicks++;
		Vec3 p = position();
		Vec3 v = getDeltaMovement();

		// Gravity starts on tick 26. After ten more ticks the fall has sped up by 0.6 per tick.
		if (flightTicks > STRAIGHT_TICKS) {
			v = v.add(0, -0.06, 0);
			setDeltaMovement(v);
		}
		Vec3 next = p.add(v);

		// Runs before the block clip, so entities along the whole step are hit even where a block
		// cuts the step short.
		smash(level, owner, p, next, THROW_DAMAGE);

		BlockHitResult block = level.clip(new ClipContext(p, next,
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

		if (block.getType() == HitResult.Type.MISS) {
			setPos(next);
			// Out of the world — call it back before it falls into the void.
			if (getY() < level.getMinBuildHeight() - 10) recall();
			return;
		}

		// Struck a block. Stick, then crater.
		Vec3 at = block.getLocation();
		setPos(at.subtract(v.normalize().scale(0.15)));
		setDeltaMovement(Vec3.ZERO);
		entityData.set(STATE, STUCK);
		level.playSound(null, at.x, at.y, at.z, ModSounds.MJOLNIR_HIT.get(),
			SoundSource.PLAYERS, 1f, 0.9f);
		level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(block.getBlockPos())),
			at.x, at.y, at.z, 20, 0.2, 0.2, 0.2, 0.15);

		// Only the first block strike in this entity's life makes a bolt or crater. Later strikes
		// after breaking through only stick.
		if (dented) return;
		dented = true;

		// A charged hammer calls a bolt down where it lands and spends its charge.
		boolean charged = MjolnirItem.isCharged(item());
		if (charged) {
			ThorServer.bolt(level, at);
			MjolnirItem.setCharged(item(), false);
			// A fresh copy is set so the synced data sees a new value and clients get the
			// uncharged stack.
			entityData.set(ITEM, item().copy());
		}

		// Crater at the landing point; larger and stronger when charged.
		int broke = Destruction.crater(level, at,
			charged ? 2.6 : 1.3, charged ? 4f : 2f,
			owner != null ? owner : this);

		// It broke through what stopped it: keep falling.
		if (broke > 0) {
			// Flight resumes past the straight phase, so gravity applies at once on top of a 0.3
			// downward start.
			entityData.set(STATE, FLYING);
			flightTicks = STRAIGHT_TICKS;
			setDeltaMovement(0, -0.3, 0);
		}
	}

	private void tickReturning(ServerLevel level, @Nullable Player owner) {
		// With no reachable owner it falls back to STUCK. A later recall can restart the return,
		// since the guard only blocks RETURNING.
		if (owner == null || !owner.isAlive() || owner.level() != level) {
			setDeltaMovement(Vec3.ZERO);
			entityData.set(STATE, STUCK);
			return;
		}

		Vec3 p = position();
		// Aims at 65% of the owner's height.
		Vec3 target = owner.position().add(0, owner.getBbHeight() * 0.65, 0);
		Vec3 to = target.subtract(p);
		double dist = to.length();

		if (dist < 1.4) {
			catchHammer(owner);
			return;
		}

		double speed = 2.4;
		// Capped at 2.4 per tick, and never past the target. At 10 blocks the wanted step is 2.4;
		// at 2 blocks it is exactly 2.
		Vec3 want = to.scale(Math.min(speed, dist) / dist);
		// Moving 30% toward the wanted velocity each tick makes it turn in a curve rather than
		// snap.
		Vec3 v = getDeltaMovement().lerp(want, 0.3);
		setDeltaMovement(v);
		Vec3 next = p.add(v);

		smash(level, owner, p, next, RETURN_DAMAGE);
		// The return path carves a small crater every tick, credited to the owner.
		Destruction.crater(level, next, 0.7, 0.35f, owner);
		setPos(next);
	}

	/**
	 * Hit every living thing in the swept path once, and knock it back.
	 */
	private void smash(ServerLevel level, @Nullable Player owner, Vec3 from, Vec3 to, float damage) {
		AABB sweep = new AABB(from, to).inflate(0.6);
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep,
				e -> e.isAlive() && e != owner && !e.isSpectator() && !hit.contains(e.getId()))) {

			EntityHitResult on = ProjectileUtil.getEntityHitResult(level, this, from, to,
				sweep, ent -> ent == e);
			// A hit needs the path to cross the entity, or the step to end within 0.4 of its box.
			if (on == null && !e.getBoundingBox().inflate(0.4).contains(to)) continue;

			// Marked before damage, so each entity is struck at most once per flight even if the
			// damage is refused.
			hit.add(e.getId());
			// Electrocution adds damage and may change the item, so resync it.
			float extra = owner != null ? ThorServer.electrocute(level, e, item()) : 0;
			if (extra > 0) entityData.set(ITEM, item().copy());
			e.hurt(damageSources().thrown(this, owner), damage + extra);
			// The knockback follows the direction of travel on the ground, with a fixed 0.35 lift.
			Vec3 push = getDeltaMovement().normalize();
			e.push(push.x * 1.2, 0.35, push.z * 1.2);
			level.playSound(null, e.getX(), e.getY(), e.getZ(), ModSounds.MJOLNIR_HIT.get(),
				SoundSource.PLAYERS, 0.9f, 1.1f);
		}
	}

	private void catchHammer(Player owner) {
		ItemStack stack = item().copy();
		// Goes back to its own slot if that slot is empty, otherwise to any free slot, otherwise
		// it is dropped at the owner's feet.
		if (owner.getInventory().getItem(slot).isEmpty())
			owner.getInventory().setItem(slot, stack);
		else if (!owner.getInventory().add(stack))
			owner.drop(stack, false);

		level().playSound(null, owner.getX(), owner.getEyeY(), owner.getZ(),
			ModSounds.MJOLNIR_HIT.get(), SoundSource.PLAYERS, 0.7f, 1.4f);
		if (owner instanceof ServerPlayer sp)
			sp.displayClientMessage(Component.empty(), true);
		entityData.set(ITEM, ItemStack.EMPTY);
		discard();
	}

	// --- misc ----------------------------------------------------------------

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// Distances are squared, so it renders out to 160 blocks.
		return distance < 160 * 160;
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
		slot = tag.getInt("Slot");
		entityData.set(ITEM, tag.contains("Item")
			? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY);
		// After a reload it rests stuck until recalled.
		entityData.set(STATE, STUCK);
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		if (ownerUuid != null) tag.putUUID("Owner", ownerUuid);
		tag.putInt("Slot", slot);
		// An empty item is not written. On load a missing "Item" reads back as EMPTY.
		if (!item().isEmpty()) tag.put("Item", item().save(registryAccess()));
	}
}
