/*
 * A mob left where a projecting player's spirit departed. It copies the caster's look and gear,
 * draws nearby idle monsters onto itself, and passes any damage it takes to its owner. The owner
 * UUID is synced entity data. Once a second the body asks AstralProjection whether the owner's
 * active state still names it, and discards itself if not. It is never saved, so no body survives
 * a reload.
 */
package com.lorrira.strange;

import com.lorrira.registry.ModEntities;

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

/** The immobile body left behind while the caster's spirit is astral. */
public class AstralBodyEntity extends Mob {
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(AstralBodyEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public AstralBodyEntity(EntityType<? extends AstralBodyEntity> type, Level level) {
        super(type, level);
        // With no AI it stays still, with persistence it is not despawned, and with zero drop
        // chance the copied equipment is never dropped.
        this.setNoAi(true);
        this.setPersistenceRequired();
        for (EquipmentSlot slot : EquipmentSlot.values()) this.setDropChance(slot, 0f);
    }

    /** Server-side constructor — copies the caster's position, rotation and equipment. */
    public AstralBodyEntity(ServerLevel level, ServerPlayer owner) {
        this(ModEntities.ASTRAL_BODY.get(), level);
        this.entityData.set(OWNER, Optional.of(owner.getUUID()));
        // Pitch is set to 25 to match the bowed head that tick keeps.
        this.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 25f);
        this.setYHeadRot(owner.getYRot());
        this.yBodyRot = owner.getYRot();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Copies are stored, so later changes to the player's items don't alter the body's
            // gear.
            this.setItemSlot(slot, owner.getItemBySlot(slot).copy());
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance of 1.0 means the body is never knocked back.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The owner starts empty and is filled only by the server-side constructor.
        builder.define(OWNER, Optional.empty());
    }

    @Nullable
    public UUID ownerUuid() {
        // Returns null when no owner was set, for example for a body built only from the type
        // constructor.
        return this.entityData.get(OWNER).orElse(null);
    }

    @Override
    public void tick() {
        super.tick();
        // Pitch is reapplied every tick so the body keeps its head bowed.
        this.setXRot(25f); // head bowed
        // This block runs on the server once every 20 ticks.
        if (this.level() instanceof ServerLevel level && this.tickCount % 20 == 0) {
            // Only monsters within 16 blocks that have no target are redirected; monsters already
            // chasing something keep their target.
            for (Monster m : level.getEntitiesOfClass(Monster.class, this.getBoundingBox().inflate(16),
                    e -> e.getTarget() == null)) {
                m.setTarget(this);
            }
            // Remove the body once the owner's astral state no longer points at it.
            UUID owner = this.ownerUuid();
            // The body is discarded once the owner's state has ended or belongs to a newer body.
            if (owner == null || !AstralProjection.isBodyOf(owner, this.getUUID())) {
                this.discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Nothing happens on the client, against damage the body is invulnerable to, or for zero
        // or negative amounts.
        if (this.level().isClientSide || this.isInvulnerableTo(source) || amount <= 0) return false;
        UUID owner = this.ownerUuid();
        // The owner is looked up among online players; if they are not found, the body simply
        // vanishes.
        ServerPlayer player = owner == null ? null
                : ((ServerLevel) this.level()).getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            // The spirit is thrown back; the body's wounds find the caster.
            AstralProjection.end(player, true);
            // The projection ends first so the damage lands on the player after their previous
            // game mode is restored. Returning false means the body itself never takes damage.
            player.hurt(source, amount);
        } else {
            this.discard();
        }
        return false;
    }

    @Override
    public boolean isPushable() {
        // Not pushable, so other entities cannot shove the body away from the caster's return
        // point.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Because the body is never written to disk, a reload cannot leave a body without an
        // owner.
        return false;
    }

    // The body is never saved, so there is nothing to write or read.
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {}
}
