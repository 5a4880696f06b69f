package com.lorrira.legion;

import com.lorrira.registry.ModEntities;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An AI-less shell left where the player started remote piloting. Nearby monsters without a
 * target are drawn to it. Damage dealt to it ends the owner's session and is passed on to the owner.
 */
public class PilotBodyEntity extends Mob {

    /**
     * Empty until the server constructor sets it. A body without an owner discards itself at its
     * next check.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(PilotBodyEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public PilotBodyEntity(EntityType<? extends PilotBodyEntity> type, Level level) {
        super(type, level);
        setNoAi(true);
        setPersistenceRequired();
        // The owner keeps his real gear; do not drop the copies held here.
        for (EquipmentSlot slot : EquipmentSlot.values()) setDropChance(slot, 0f);
    }

    /**
     * Server-side constructor. Held items are copied so the body never shares stacks with the
     * owner.
     */
    public PilotBodyEntity(ServerLevel level, ServerPlayer owner) {
        this(ModEntities.PILOT_BODY.get(), level);
        entityData.set(OWNER, Optional.of(owner.getUUID()));
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0f);
        setYHeadRot(owner.getYRot());
        yBodyRot = owner.getYRot();
        setItemSlot(EquipmentSlot.MAINHAND, owner.getMainHandItem().copy());
        setItemSlot(EquipmentSlot.OFFHAND, owner.getOffhandItem().copy());
    }

    /**
     * Full knockback resistance keeps hits from shoving the shell off the session's start point.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
    }

    @Nullable
    public UUID ownerUuid() {
        return entityData.get(OWNER).orElse(null);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /** The body is removed when the session ends, never by despawning. */
    @Override
    public boolean removeWhenFarAway(double distToPlayer) {
        return false;
    }

    /**
     * Sessions live only in memory, so a body restored from disk would belong to no session. It is
     * never written, which is why the save hooks below are empty.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void tick() {
        super.tick();
        // All logic runs on the server, once per 20 ticks.
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount % 20 != 0) return;

        // Draw hostile mobs (only if it has no actual target yet)
        List<Monster> monsters = level.getEntitiesOfClass(Monster.class,
                getBoundingBox().inflate(16.0), m -> m.getTarget() == null);
        // Monsters that already have a target, including the owner, are left alone.
        for (Monster m : monsters) {
            m.setTarget(this);
        }

        // The owner's session ended or belongs to another body: drop this one
        UUID owner = ownerUuid();
        // A body whose session ended or was replaced is removed within 20 ticks.
        if (owner == null || !RemotePilot.isBodyOf(owner, this.getUUID())) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The server cast below relies on this client-side return.
        if (level().isClientSide || isInvulnerableTo(source) || amount <= 0) return false;
        UUID owner = ownerUuid();
        ServerPlayer player = owner == null ? null
                : ((ServerLevel) level()).getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            // The session must end first. While it lasts, RemotePilot.onHurt cancels player damage
            // and turns it into armor wear, so the forwarded hit would never land. Stopping also
            // discards this body.
            RemotePilot.stop(player, true); // being struck cuts the connection
            player.hurt(source, amount);
        } else {
            // An owner who is offline has no session left to end.
            discard();
        }
        // The body's health never drops, so it cannot die.
        return false; // the body itself takes no damage
    }
}
