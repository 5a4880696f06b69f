/*
 * Carries a copy of one armor piece as a flying entity that fights for its owner and then puts the
 * piece back on them. The piece and slot index are synced to clients, which only draw jet effects;
 * all movement, targeting and damage run on the server. Each server tick resolves the owner by
 * UUID. If the owner is found, the entity either returns to re-equip, rams the nearest enemy, or
 * orbits the owner. Every path moves the entity through fly, which steers it with damped velocity.
 * Owner, slot and piece are saved, and a loaded entity always heads home.
 */
package com.lorrira.suit;

import com.lorrira.fx.Jets;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A suit piece launched from its owner. While active it rams the nearest
 * hostile around the owner, or orbits the owner when there is none; after
 * {@link #SWARM_TICKS} or a recall it flies back and re-seats in its armor slot.
 */
public class SuitModuleEntity extends Entity {

    private static final EntityDataAccessor<ItemStack> PIECE =
            SynchedEntityData.defineId(SuitModuleEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.defineId(SuitModuleEntity.class, EntityDataSerializers.INT);

    /**
     * The entity is forced to return once age exceeds this: 240 ticks, or 12 seconds at 20 ticks
     * per second.
     */
    public static final int SWARM_TICKS = 240;

    @Nullable private UUID owner;
    private int age;
    private boolean returning;
    private int ramCooldown;
    /**
     * Counts consecutive ticks with no usable owner and is reset to 0 whenever the owner is found
     * again.
     */
    private int lostTicks;
    /**
     * The target is not saved, and it is re-evaluated by the search in tick.
     */
    @Nullable private LivingEntity target;

    public SuitModuleEntity(EntityType<? extends SuitModuleEntity> type, Level level) {
        super(type, level);
        // Collisions and gravity are off because fly sets the position directly on every tick.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public SuitModuleEntity(ServerLevel level, ServerPlayer owner, ItemStack piece, int slot) {
        this(ModEntities.SUIT_MODULE.get(), level);
        this.owner = owner.getUUID();
        this.entityData.set(PIECE, piece.copy());
        this.entityData.set(SLOT, slot);
        // The launch point matches the return point used in tick: slot 0 starts at 1.8 blocks up,
        // slot 1 at 1.25, slot 2 at 0.7 and slot 3 at 0.15.
        Vec3 anchor = owner.position().add(0, 1.8 - slot * 0.55, 0);
        this.moveTo(anchor.x, anchor.y, anchor.z, owner.getYRot(), 0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PIECE, ItemStack.EMPTY);
        builder.define(SLOT, 1);
    }

    public ItemStack piece() { return this.entityData.get(PIECE); }

    public int slotIndex() { return this.entityData.get(SLOT); }

    @Nullable
    public UUID owner() { return this.owner; }

    /** A recall beckon: fly home at once and re-seat. */
    public void recall() { this.returning = true; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public void tick() {
        super.tick();
        // The client only spawns jet effects and takes no part in movement or combat.
        if (this.level().isClientSide) {
            Jets.ping(this, 1, 3, 0.5f);
            return;
        }
        ServerLevel server = (ServerLevel) this.level();
        ServerPlayer player = this.owner == null ? null
                : server.getServer().getPlayerList().getPlayer(this.owner);
        // The owner also counts as lost when dead or in a different level than this entity.
        if (player == null || player.level() != server || !player.isAlive()) {
            // owner gone: sink slowly, drop the piece after a minute
            this.setPos(this.position().add(0, -0.02, 0));
            // 20 * 60 = 1200 ticks of continuous absence; after that the piece drops where the
            // entity has sunk to.
            if (++this.lostTicks > 20 * 60) {
                this.spawnAtLocation(this.piece());
                this.discard();
            }
            return;
        }
        this.lostTicks = 0;
        // Age only advances while the owner is present, so time spent lost does not count toward
        // the swarm limit.
        if (++this.age > SWARM_TICKS) {
            this.returning = true;
        }

        if (this.returning) {
            Vec3 home = player.position().add(0, 1.8 - this.slotIndex() * 0.55, 0);
            fly(home, 1.6);
            // Squared distance 0.8 means within about 0.89 blocks of the slot anchor.
            if (this.position().distanceToSqr(home) < 0.8) {
                lockOn(player);
            }
            return;
        }

        // find / keep a target near the owner
        if (this.target == null || !this.target.isAlive()
                || this.target.distanceToSqr(player) > 24 * 24 || this.age % 40 == 0) {
            // Retargets when the target is missing, dead or more than 24 blocks from the owner,
            // and also every 40 ticks. The box is centred on the owner, but the mob chosen is the
            // one closest to this entity within 20 blocks (400 squared).
            this.target = null;
            double best = 20.0 * 20.0;
            for (Mob mob : server.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(20), e -> e.isAlive() && e instanceof Enemy)) {
                double d = mob.distanceToSqr(this);
                if (d < best) {
                    best = d;
                    this.target = mob;
                }
            }
        }
        // After a ram the cooldown is 24. It decrements to 23 on the next tick, so values 23 down
        // to 11 retreat. From 10 the entity approaches again, but it only strikes once the
        // cooldown reaches 0.
        if (this.ramCooldown > 0) this.ramCooldown--;

        if (this.target != null) {
            Vec3 aim = this.target.getBoundingBox().getCenter();
            // The retreat point lies 4 blocks from the target's centre on this entity's side,
            // lifted by 1.5 blocks.
            if (this.ramCooldown > 10) {
                // back off and climb while the ram recharges
                fly(aim.add(this.position().subtract(aim).normalize().scale(4)).add(0, 1.5, 0), 1.0);
            } else {
                fly(aim, 1.3);
                // Squared distance 1.6 means a hit lands within about 1.26 blocks of the target's
                // centre.
                if (this.position().distanceToSqr(aim) < 1.6 && this.ramCooldown == 0) {
                    this.target.hurt(server.damageSources().playerAttack(player), 6.0f);
                    this.target.knockback(0.6, this.getX() - this.target.getX(),
                            this.getZ() - this.target.getZ());
                    server.sendParticles(ModParticles.SPARK.get(), aim.x, aim.y, aim.z,
                            6, 0.2, 0.2, 0.2, 0.2);
                    server.playSound(null, aim.x, aim.y, aim.z, ModSounds.CLANK.get(),
                            SoundSource.PLAYERS, 0.7f, 1.4f);
                    this.ramCooldown = 24;
                }
            }
        } else {
            // escort: orbit the owner
            double ang = this.tickCount * 0.12 + this.slotIndex() * Math.PI / 2;
            // The angle advances 0.12 radians per tick, and the slots are spaced a quarter turn
            // apart on a circle of radius 2.5, 2.2 blocks above the owner.
            fly(player.position().add(Math.cos(ang) * 2.5, 2.2, Math.sin(ang) * 2.5), 0.8);
        }
    }

    private void lockOn(ServerPlayer player) {
        // The piece goes into the empty armor slot if possible, otherwise into the inventory, and
        // is dropped if the inventory is full. The entity is removed in every case.
        EquipmentSlot es = SuitHelper.ARMOR_SLOTS[this.slotIndex()];
        ItemStack worn = player.getItemBySlot(es);
        if (worn.isEmpty()) {
            player.setItemSlot(es, this.piece());
        } else if (!player.getInventory().add(this.piece())) {
            player.drop(this.piece(), false);
        }
        this.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.CLANK.get(), SoundSource.PLAYERS, 0.8f, 1.1f);
        this.discard();
    }

    private void fly(Vec3 goal, double speed) {
        Vec3 to = goal.subtract(this.position());
        double dist = to.length();
        if (dist > 40) {
            // too far away: teleport to within 3 blocks of the goal
            this.setPos(goal.subtract(to.normalize().scale(3)));
            return;
        }
        // Keeps 0.6 of the old velocity and adds a step toward the goal of length min(speed,
        // dist*0.35)*0.4. For example, at speed 1.3 and dist 10 the step is 0.52, while at dist 2
        // it is 0.28, so the entity eases in near the goal. Math.max guards the division when dist
        // is 0.
        Vec3 v = this.getDeltaMovement().scale(0.6)
                .add(to.scale(Math.min(speed, dist * 0.35) / Math.max(dist, 1e-4) * 0.4));
        this.setDeltaMovement(v);
        this.setPos(this.position().add(v));
        // Yaw is derived from velocity using Minecraft's convention, where yaw 0 faces +Z.
        this.setYRot((float) (Math.atan2(-v.x, v.z) * 180.0 / Math.PI));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing Slot reads as 0, and a missing Piece compound parses to an empty stack.
        if (tag.hasUUID("Owner")) this.owner = tag.getUUID("Owner");
        this.entityData.set(SLOT, tag.getInt("Slot"));
        this.entityData.set(PIECE, ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Piece")));
        // loaded pieces fly straight home
        this.returning = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.owner != null) tag.putUUID("Owner", this.owner);
        tag.putInt("Slot", this.slotIndex());
        // An empty piece is left out of the save, so it loads back as empty.
        if (!this.piece().isEmpty()) {
            tag.put("Piece", this.piece().save(this.registryAccess()));
        }
    }
}
