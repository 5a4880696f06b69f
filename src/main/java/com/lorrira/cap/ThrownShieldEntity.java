/*
 * Moves a thrown item entity on the server as a small state machine. During forward flight it
 * advances its velocity each tick, strikes living entities on the path ahead, and reflects once
 * off a block face. It switches the synced RETURNING flag on after OUT_TICKS ticks, a second block
 * hit, or a strike that finds no ricochet target. While returning, it steers toward the owner and
 * is caught within 1.3 blocks. The client only renders the synced item and draws sparks. If the
 * owner cannot be found or is dead, the entity slows down and drops its item, and a reloaded
 * entity always returns.
 */
package com.lorrira.cap;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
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
 * The thrown cap shield: flies straight, hits living entities in its path,
 * ricochets to the nearest enemy in reach, bounces once off walls, then
 * returns like a boomerang and is caught back.
 *
 * Damage dealing happens server-side in tick(); the client only mirrors the
 * item + returning flag and runs a spark trail.
 */
public class ThrownShieldEntity extends Entity {
    /**
     * The item is synced for rendering and is cleared to EMPTY before the entity is discarded by a
     * catch or drop.
     */
    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.defineId(ThrownShieldEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.defineId(ThrownShieldEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * 1.7 blocks per tick is 34 blocks per second at 20 ticks per second; with OUT_TICKS at 16, an
     * unobstructed throw reaches about 27.2 blocks.
     */
    private static final double SPEED = 1.7;          // blocks/tick (~34/s)
    private static final int OUT_TICKS = 16;          // forward flight before forced return
    private static final float DAMAGE = 9.0f;         // 4.5 hearts
    private static final int MAX_RICOCHETS = 2;
    /**
     * The search box is inflated by 9, and candidates must also lie within a squared distance
     * below 81.
     */
    private static final double RICOCHET_RANGE = 9.0;

    /**
     * The owner is resolved from this UUID every tick; a null value is handled as a lost owner.
     */
    @Nullable private UUID ownerUuid;
    private InteractionHand hand = InteractionHand.MAIN_HAND;
    private int outTicks;
    private int ricochets;
    private int wallBounces;
    /**
     * Holds runtime entity ids that are not saved, so no entity is struck twice in one flight.
     */
    private final Set<Integer> hit = new HashSet<>();
    private int lostTicks; // owner offline / dead: drop after a moment

    public ThrownShieldEntity(EntityType<? extends ThrownShieldEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, the base tick does no collision; this class clips and places the
        // entity itself.
        this.noPhysics = true;
    }

    public ThrownShieldEntity(Level level, Player owner, ItemStack item, InteractionHand hand) {
        this(ModEntities.THROWN_SHIELD.get(), level);
        this.ownerUuid = owner.getUUID();
        this.hand = hand;
        this.entityData.set(ITEM, item.copy());
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        // The entity spawns 0.6 blocks along the look direction from the eye, dropped 0.3 blocks.
        setPos(eye.x + look.x * 0.6, eye.y - 0.3 + look.y * 0.6, eye.z + look.z * 0.6);
        setDeltaMovement(look.scale(SPEED));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ITEM, ItemStack.EMPTY);
        builder.define(RETURNING, false);
    }

    public ItemStack item() { return entityData.get(ITEM); }
    public boolean returning() { return entityData.get(RETURNING); }

    @Override
    public void tick() {
        super.tick();
        Vec3 pos = position();
        Vec3 v = getDeltaMovement();

        // Clients add a spark every second tick and skip all gameplay.
        if (level().isClientSide) { // spark trail only, no gameplay here
            if (tickCount % 2 == 0) level().addParticle(ModParticles.SPARK.get(), getX(), getY(), getZ(), 0, 0, 0);
            return;
        }

        ServerLevel level = (ServerLevel) level();
        // The owner is looked up only among this level's players, so an owner in another level
        // counts as missing.
        Player owner = ownerUuid == null ? null : level.getPlayerByUUID(ownerUuid);
        if (owner == null || !owner.isAlive()) { // owner gone or dead: slow down, then drop
            // The item drops on the 41st lost tick; meanwhile speed decays by ×0.8 per tick, for
            // example 1.7 → 1.36 → 1.088.
            if (++lostTicks > 40) dropItem();
            setDeltaMovement(v.scale(0.8));
            setPos(pos.add(getDeltaMovement()));
            return;
        }

        if (returning()) {
            // Aims at 60% of the owner's hitbox height.
            Vec3 target = owner.position().add(0, owner.getBbHeight() * 0.6, 0);
            Vec3 to = target.subtract(pos);
            double dist = to.length();
            if (dist < 1.3) { catchShield(owner); return; }
            // The step length is min(1.955, dist): at a distance of 5 it moves 1.955, and at 1.5
            // the step lands on the target.
            Vec3 want = to.scale(Math.min(SPEED * 1.15, dist) / dist);
            // Velocity moves 35% of the way toward the desired step each tick, which bends the
            // path into a curve.
            setDeltaMovement(v.lerp(want, 0.35)); // curving boomerang path
            setPos(pos.add(getDeltaMovement()));
            return;
        }

        // Counted before the hit checks, so a tick that ends in a strike or bounce still uses up
        // flight time.
        outTicks++;
        Vec3 next = pos.add(v);

        // living entities in the path get struck
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, this, pos, next,
                getBoundingBox().expandTowards(v).inflate(0.6),
                e -> e instanceof LivingEntity && e.isAlive() && e != owner && !e.isSpectator() && !hit.contains(e.getId()));
        // Entities are tested before blocks, so when both lie on the segment, the entity is struck
        // and the wall is not reached this tick.
        if (entityHit != null) { strike(level, owner, (LivingEntity) entityHit.getEntity()); return; }

        // walls: one bounce, then return
        BlockHitResult blockHit = level.clip(new ClipContext(pos, next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Every block contact rings and sparks, whether it bounces or not.
        if (blockHit.getType() != HitResult.Type.MISS) {
            Vec3 at = blockHit.getLocation();
            level.playSound(null, at.x, at.y, at.z, ModSounds.SHIELD_RING.get(), SoundSource.PLAYERS, 0.9f, 1.2f);
            level.sendParticles(ModParticles.SPARK.get(), at.x, at.y, at.z, 8, 0.1, 0.1, 0.1, 0.2);
            // Post-increment means the first contact sees 0 and bounces, while the second sees 1
            // and returns.
            if (wallBounces++ < 1) {
                Vec3 n = Vec3.atLowerCornerOf(blockHit.getDirection().getNormal());
                // Mirror reflection v − 2(v·n)n: for v=(1.7,0,0) and n=(−1,0,0), v·n=−1.7, so the
                // result is (1.7−3.4,0,0)=(−1.7,0,0).
                Vec3 bounced = v.subtract(n.scale(2.0 * v.dot(n)));
                // Moved 0.2 off the face, so the next clip does not start inside the block.
                setPos(at.add(n.scale(0.2)));
                setDeltaMovement(bounced);
                // For example, a bounce at tick 4 raises the count to 10, leaving 6 forward ticks.
                outTicks = Math.max(outTicks, 10); // shorten the remaining forward flight after a bounce
            } else {
                setPos(at);
                startReturn();
            }
            return;
        }

        setPos(next);
        if (outTicks >= OUT_TICKS) startReturn();
    }

    private void strike(ServerLevel level, Player owner, LivingEntity target) {
        // The id is recorded first, so this target is excluded from the ricochet search and from
        // later path hits.
        hit.add(target.getId());
        target.hurt(damageSources().thrown(this, owner), DAMAGE);
        // Knockback is horizontal along the flight direction, scaled to 0.6, with a fixed 0.25
        // upward push.
        Vec3 push = getDeltaMovement().normalize().scale(0.6);
        target.push(push.x, 0.25, push.z);
        level.playSound(null, target.getX(), target.getEyeY(), target.getZ(), ModSounds.SHIELD_RING.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        level.sendParticles(ModParticles.SPARK.get(), target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 12, 0.3, 0.3, 0.3, 0.3);
        // Moving onto the target's body makes it the origin of any ricochet aim.
        setPos(target.position().add(0, target.getBbHeight() * 0.6, 0));

        if (ricochets < MAX_RICOCHETS) {
            LivingEntity next = null;
            // Picks the enemy nearest to the struck target that can see it, starting from a best
            // squared distance of 81.
            double best = RICOCHET_RANGE * RICOCHET_RANGE;
            AABB area = target.getBoundingBox().inflate(RICOCHET_RANGE);
            for (LivingEntity cand : level.getEntitiesOfClass(LivingEntity.class, area,
                    e -> e instanceof Enemy && e.isAlive() && !hit.contains(e.getId()) && e != owner)) {
                double d = cand.distanceToSqr(target);
                if (d < best && cand.hasLineOfSight(target)) { best = d; next = cand; }
            }
            if (next != null) {
                ricochets++;
                Vec3 to = next.position().add(0, next.getBbHeight() * 0.6, 0).subtract(position());
                setDeltaMovement(to.normalize().scale(SPEED));
                // Resetting the count gives each ricochet a full 16 forward ticks.
                outTicks = 0; // forward flight resumes toward the new target
                return;
            }
        }
        // Reached when ricochets are used up or no candidate qualifies.
        startReturn();
    }

    private void startReturn() {
        entityData.set(RETURNING, true);
    }

    private void catchShield(Player owner) {
        ItemStack stack = item().copy();
        // The throwing hand is preferred if empty, then the inventory, and otherwise the stack is
        // dropped at the owner.
        if (owner.getItemInHand(hand).isEmpty()) owner.setItemInHand(hand, stack);
        else if (!owner.getInventory().add(stack)) owner.drop(stack, false);
        level().playSound(null, owner.getX(), owner.getEyeY(), owner.getZ(), ModSounds.SHIELD_CATCH.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        // 6 ticks is 0.3 s, and throwShield refuses to launch while this cooldown is active.
        if (owner instanceof ServerPlayer sp) sp.getCooldowns().addCooldown(stack.getItem(), 6); // 0.3 s anti-spam
        entityData.set(ITEM, ItemStack.EMPTY);
        discard();
    }

    private void dropItem() {
        if (!item().isEmpty()) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), item().copy()));
            entityData.set(ITEM, ItemStack.EMPTY);
        }
        discard();
    }

    /**
     * 16384 = 128², so the entity renders within 128 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 16384.0; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        hand = tag.getBoolean("OffHand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        entityData.set(ITEM, tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY);
        // The hit set and the ricochet, bounce and tick counters are not saved, so a reloaded
        // entity restarts them at zero while returning.
        entityData.set(RETURNING, true); // after a save/reload the flight comes home
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUuid != null) tag.putUUID("Owner", ownerUuid);
        tag.putBoolean("OffHand", hand == InteractionHand.OFF_HAND);
        // The key is written only for non-empty items; on read, an absent key yields EMPTY.
        if (!item().isEmpty()) tag.put("Item", item().save(registryAccess()));
    }
}
