package com.lorrira.hero.surfer;

import com.lorrira.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A 3D surfboard driven with the keyboard: W leans into a chase flight, S cuts it, and space
 * lifts it skyward.
 */
public class SurfboardEntity extends Entity {

    /**
     * Target speed in blocks per tick while W is held; the board eases toward it rather than
     * jumping there.
     */
    private static final double TOP_SPEED = 1.6;
    /**
     * Whether the local rider is holding jump; while set, the board climbs.
     */
    public static boolean localJump;
    @Nullable
    private UUID owner;
    /**
     * Ticks spent without a player rider; reset every tick a player rides and only counted on the
     * server.
     */
    private int idle;

    public SurfboardEntity(EntityType<? extends SurfboardEntity> type, Level level) {
        super(type, level);
        // Keeps block collision on, so move() stops the board at terrain.
        this.noPhysics = false;
    }

    public SurfboardEntity(Level level, Player owner) {
        this(ModEntities.SURFBOARD.get(), level);
        this.owner = owner.getUUID();
        // Spawns on the owner with the owner's yaw and a level pitch.
        this.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        // vehicle state is ephemeral; nothing synced
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only a player passenger can steer; any other passenger leaves the board drifting.
        return getFirstPassenger() instanceof Player player ? player : null;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isNoGravity() {
        // The board hovers, so its only vertical motion comes from the look direction or the jump
        // lift.
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        LivingEntity rider = getControllingPassenger();
        if (rider instanceof Player player) {
            idle = 0;
            // The board faces wherever the rider faces.
            this.setYRot(player.getYRot());

            // Input is applied only where this board is locally controlled; other instances
            // receive its motion through normal entity sync.
            if (isControlledByLocalInstance()) {
                // Keyboard flight:
                //  * W      leans into a controlled chase dive along where you look.
                //  * S      cuts it — brakes the board to a stop.
                //  * space  leans up into a climb.
                Vec3 look = player.getLookAngle();
                Vec3 current = getDeltaMovement();
                float zza = player.zza;

                Vec3 target;
                if (zza > 0) {
                    target = look.scale(TOP_SPEED);
                } else if (zza < 0) {
                    target = Vec3.ZERO;
                } else {
                    // Neutral — slowly bleed off speed.
                    target = current.scale(0.9);
                }
                if (localJump) {
                    // The lift is added to every target, so space climbs even while braking with
                    // S.
                    target = target.add(0, 0.5, 0);
                }

                // Forward chase holds steady while you're leaning in; settle is snappier.
                double blend = zza > 0 ? 0.08 : 0.15;
                // From rest with W held, 0.08 of the way to 1.6 gives 0.128 blocks per tick on the
                // first tick.
                setDeltaMovement(current.lerp(target, blend));
                move(MoverType.SELF, getDeltaMovement());
            }
        } else {
            // Slow drift: glide briefly then despawn if abandoned
            setDeltaMovement(getDeltaMovement().scale(0.8));
            move(MoverType.SELF, getDeltaMovement());
            // 200 riderless ticks is about ten seconds at 20 ticks per second.
            if (!level().isClientSide && ++idle > 200) {
                discard();
            }
        }
        // A squared speed above 0.05 means more than about 0.22 blocks per tick.
        if (level().isClientSide && getDeltaMovement().lengthSqr() > 0.05) {
            level().addParticle(ParticleTypes.END_ROD, getX() - getDeltaMovement().x, getY() + 0.05,
                    getZ() - getDeltaMovement().z, 0, 0, 0);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            owner = tag.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    public boolean shouldBeSaved() {
        // Boards are never written out with the world.
        return false;
    }
}
