package com.lorrira.suit;

import com.lorrira.combat.Destruction;
import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The unibeam as an entity that stays pinned to its owner's chest.
 *
 * Two-stage life:
 *   1. CHARGE  (ticks 0..20) — energy particles gather at the chest.
 *   2. FIRE    (ticks 21..60) — every tick a block ray of up to 48 blocks is cast from the chest
 *                               along the owner's aim; every living thing crossing the segment is
 *                               damaged and set on fire, and struck terrain is broken through
 *                               Destruction when it allows it.
 *
 * `chest()` is the shared origin of the beam; the synced LENGTH tells clients how far it reaches.
 */
public class UnibeamEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(UnibeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> LENGTH =
            SynchedEntityData.defineId(UnibeamEntity.class, EntityDataSerializers.FLOAT);

    public UnibeamEntity(EntityType<? extends UnibeamEntity> type, Level level) {
        super(type, level);
        // The position is set straight from the owner's chest every tick, so no collision or
        // movement physics may act on the beam.
        this.noPhysics = true;
    }

    public UnibeamEntity(Level level, Player owner) {
        this(ModEntities.UNIBEAM.get(), level);
        // The owner is stored as a synced entity id so clients can resolve the owner and keep the
        // beam on their chest.
        this.entityData.set(OWNER, owner.getId());
        Vec3 chest = chest(owner, 1f);
        // The beam spawns at the muzzle point, so its first frame sits on the chest.
        this.setPos(chest.x, chest.y, chest.z);
    }

    /** Scales damage and terrain breaking; above 1.5 counts as a cube-charged shot. */
    private float boost = 1f;
    public UnibeamEntity boost(float multiplier) { this.boost = multiplier; return this; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 stays until the owner constructor sets a real id.
        builder.define(OWNER, -1);
        builder.define(LENGTH, 0f);
    }

    public int ownerId() { return this.entityData.get(OWNER); }
    public float length() { return this.entityData.get(LENGTH); }
    /** True once the charge stage is over and the beam is firing. */
    public boolean isFiring() { return this.tickCount > SuitConfig.UNIBEAM_CHARGE_TICKS; }

    /** Shared muzzle point: chest height, nudged forward on the HORIZONTAL only so the beam never
     *  starts above the player's head when they look up. */
    public static Vec3 chest(Entity owner, float partialTick) {
        Vec3 look = owner.getViewVector(partialTick);
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal part, and normalizing it would
        // divide by about zero. For look (0,1,0), flat is zero and there is no forward nudge.
        flat = flat.lengthSqr() > 1e-6 ? flat.normalize() : Vec3.ZERO;
        // For a 1.8-tall player the muzzle is 1.116 above the feet and 0.3 forward.
        return owner.getPosition(partialTick).add(0, owner.getBbHeight() * 0.62, 0).add(flat.scale(0.3));
    }

    @Override
    public void tick() {
        super.tick();
        Entity owner = this.level().getEntity(this.ownerId());
        // Lifetime is capped at 60 ticks. Only the server discards; the client returns and waits
        // for the removal to sync.
        if (owner == null || !owner.isAlive() || this.tickCount > SuitConfig.UNIBEAM_CHARGE_TICKS + SuitConfig.UNIBEAM_FIRE_TICKS) {
            if (!this.level().isClientSide) this.discard();
            return;
        }
        Vec3 chest = chest(owner, 1f);
        this.setPos(chest.x, chest.y, chest.z);
        if (!(this.level() instanceof ServerLevel level)) return; // client only follows the owner

        // --- CHARGE ---
        if (!this.isFiring()) {
            // Charge particles appear on even ticks only.
            if (this.tickCount % 2 == 0) level.sendParticles(ModParticles.ENERGY.get(),
                    chest.x, chest.y, chest.z, 2, 0.3, 0.3, 0.3, -0.05);
            return;
        }

        // --- FIRE ---
        if (this.tickCount == SuitConfig.UNIBEAM_CHARGE_TICKS + 1) {
            level.playSound(null, chest.x, chest.y, chest.z, ModSounds.UNIBEAM.get(), SoundSource.PLAYERS, 1.4f, 1.0f);
        }
        Vec3 dir = owner.getLookAngle(); // full aim ray (incl. pitch)
        Vec3 max = chest.add(dir.scale(SuitConfig.UNIBEAM_RANGE));
        BlockHitResult blocks = level.clip(new ClipContext(chest, max, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner));
        // On a miss the beam runs to full range, so LENGTH becomes 48.
        Vec3 end = blocks.getType() == HitResult.Type.MISS ? max : blocks.getLocation();
        // Clients draw the beam from this synced length.
        this.entityData.set(LENGTH, (float) chest.distanceTo(end));

        // damage + ignite every living thing actually crossing the segment
        DamageSource source = owner instanceof Player p
                ? damageSources().playerAttack(p) : damageSources().indirectMagic(this, owner);
        // This box is only a coarse prefilter around the segment; the clip test in the loop does
        // the exact ray test.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(chest, end).inflate(1.0), x -> x != owner && x.isAlive() && !x.isSpectator())) {
            // Honours the server's player-versus-player rules.
            if (e instanceof Player other && owner instanceof Player self && !self.canHarmPlayer(other)) continue;
            if (e.getBoundingBox().inflate(0.4).clip(chest, end).isEmpty()) continue;
            // Without this reset, hurt cooldown would drop most per-tick hits.
            e.invulnerableTime = 0; // let it hit every tick
            SuitTier ownerTier = owner instanceof Player op ? SuitHelper.getWornTier(op) : null;
            // Example: boost 2, tier multiplier 1, piloting a Hulkbuster gives 1.5 × 2 × 1 × 2.5 =
            // 7.5 per tick. An owner with no worn tier uses 1.
            e.hurt(source, SuitConfig.UNIBEAM_DAMAGE_PER_TICK * this.boost * (ownerTier == null ? 1f : ownerTier.unibeamMultiplier())
                    * (owner instanceof Player op && HulkbusterEntity.isPiloting(op) ? 2.5f : 1f));
            e.igniteForSeconds(2f);
            e.push(dir.x * 0.12, 0.02, dir.z * 0.12);
            // Marks the entity so the push velocity is sent to clients.
            e.hurtMarked = true;
        }

        // terrain breaching every third tick — cube shots carve a bigger crater
        if (blocks.getType() != HitResult.Type.MISS && this.tickCount % 3 == 0) {
            // Above 1.5 is the cube threshold named on boost.
            boolean cube = this.boost > 1.5f;
            if (Destruction.allowed(level, owner)) {
                Destruction.breakOne(level, blocks.getBlockPos(), cube ? 8f : 4f, owner, 0.3f);
                Destruction.crater(level, end, cube ? 1.8 : 1.1, cube ? 8f : 4f, owner);
            }
        }
        if (blocks.getType() != HitResult.Type.MISS) {
            level.sendParticles(ModParticles.ENERGY.get(), end.x, end.y, end.z, 4, 0.1, 0.1, 0.1, 0.15);
            if (this.tickCount % 4 == 0) {
                // periodic burst at the impact point
                level.sendParticles(ModParticles.BLAST.get(), end.x, end.y, end.z, 1, 0, 0, 0, 0);
            }
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    /**
     * The beam is never written to disk, which is why both save methods are empty.
     */
    @Override public boolean shouldBeSaved() { return false; }
}
