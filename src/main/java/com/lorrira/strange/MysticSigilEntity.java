/*
 * Keeps a sigil circling its owning player and, on the server, fires bolts at the nearest visible
 * hostile near it. The server constructor records the owner's UUID and synced entity id, slot
 * index and lifetime, and withMastery is applied afterwards to set firing speed. Each tick moves
 * the sigil to its orbit point on both sides; the client then only emits particles, while the
 * server checks the owner and lifetime, fading the sigil if either fails, and otherwise picks a
 * target through pickTarget and canSee on its firing beat.
 */
package com.lorrira.strange;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A sigil that orbits its owner and fires {@link EldritchBoltEntity}s at nearby
 * hostile mobs in sight. Short-lived and never saved; it fades when its owner is
 * gone or its life runs out.
 */
public class MysticSigilEntity extends Entity {
    /**
     * Holds the owner's numeric entity id so the client can look the owner up and orbit it; the
     * default is -1.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(MysticSigilEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> INDEX =
            SynchedEntityData.defineId(MysticSigilEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(MysticSigilEntity.class, EntityDataSerializers.INT);

    /**
     * Half-width of the target search box, so reach runs farther along diagonals than along an
     * axis.
     */
    private static final double RANGE = 20.0;

    /**
     * Set only by the server constructor and never synced; tick requires it to equal the resolved
     * owner's UUID, and dismissAll matches on it.
     */
    @Nullable private UUID ownerUuid;
    private float damage = 6.0F;
    /** The owner's mastery — speeds up and strengthens each sigil's bolts. */
    private int mastery = 1;

    public MysticSigilEntity(EntityType<? extends MysticSigilEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * The sigil starts at its orbit slot for tick 0, so it appears beside the owner rather than at
     * the origin.
     */
    public MysticSigilEntity(ServerLevel level, ServerPlayer owner, int index, int life, float damage) {
        this(ModEntities.MYSTIC_SIGIL.get(), level);
        this.ownerUuid = owner.getUUID();
        this.damage = damage;
        this.entityData.set(OWNER, owner.getId());
        this.entityData.set(INDEX, index);
        this.entityData.set(LIFE, life);
        Vec3 at = orbit(owner, 0);
        this.setPos(at.x, at.y, at.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(INDEX, 0);
        builder.define(LIFE, 240);
    }

    public int index() { return this.entityData.get(INDEX); }
    public int life() { return this.entityData.get(LIFE); }

    @Nullable
    public Entity owner() {
        return this.level().getEntity(this.entityData.get(OWNER));
    }

    /** Where a sigil sits around its owner — a slow ring, each index a quarter turn apart. */
    public Vec3 orbit(Entity owner, float partialTick) {
        // A full turn takes 120 ticks, at 3 degrees per tick; at tick 0, index 1 sits at 90
        // degrees. The sigil circles at radius 1.5 around a point at 0.85 of the owner's height
        // and bobs 0.15 up and down.
        float t = (tickCount + partialTick) * 3.0F + index() * 90.0F;
        Vec3 base = owner.getPosition(partialTick).add(0, owner.getBbHeight() * 0.85, 0);
        return base.add(Math.cos(t * Mth.DEG_TO_RAD) * 1.5, Math.sin((tickCount + partialTick) * 0.1 + index()) * 0.15,
                      Math.sin(t * Mth.DEG_TO_RAD) * 1.5);
    }

    /** Set the owner's mastery so the sigils' bolts sharpen with it. */
    public MysticSigilEntity withMastery(int level) {
        this.mastery = level;
        return this;
    }

    /** Dismiss all of an owner's sigils within 8 blocks of them. */
    public static void dismissAll(ServerPlayer owner) {
        // Only sigils inside the player's box grown by 8 blocks are found; ones farther away are
        // left alone.
        for (MysticSigilEntity s : owner.serverLevel().getEntitiesOfClass(MysticSigilEntity.class,
                owner.getBoundingBox().inflate(8),
                s -> owner.getUUID().equals(s.ownerUuid))) {
            s.discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        Entity owner = owner();
        if (owner != null) {
            Vec3 at = orbit(owner, 0);
            this.setPos(at.x, at.y, at.z);
        }

        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ModParticles.MYSTIC.get(), getX(), getY(), getZ(), 0, 0.01, 0);
            }
            return;
        }

        // A sigil built by the type-only constructor has a null ownerUuid, so this check fails and
        // it fades on its first server tick; it also fades once tickCount passes LIFE.
        if (!(owner instanceof ServerPlayer player) || !player.isAlive()
                || !player.getUUID().equals(ownerUuid) || tickCount > life()) {
            fade();
            return;
        }

        // Fire more often as mastery rises, but never more than once every 10 ticks.
        int beat = Math.max(10, 20 - 2 * (mastery - 1));
        if ((tickCount + index() * 5) % beat != 0) return;

        LivingEntity target = pickTarget(player);
        if (target == null) return;

        Vec3 from = this.position();
        Vec3 dir = target.getBoundingBox().getCenter().subtract(from).normalize();
        EldritchBoltEntity bolt = new EldritchBoltEntity(level(), player, from, dir,
                1.9F, damage, 0.25F + 0.05F * mastery, 0);
        bolt.setMastery(mastery);
        level().addFreshEntity(bolt);
        level().playSound(null, getX(), getY(), getZ(), ModSounds.SPELL_BOLT.get(), SoundSource.PLAYERS, 0.4F, 1.5F);
    }

    @Nullable
    private LivingEntity pickTarget(ServerPlayer player) {
        // Candidates must be alive, not players, and either an Enemy or a Mob targeting this
        // owner, not allied to it, and in sight. The nearest by squared distance to the sigil
        // wins, and null means no shot this beat.
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(RANGE),
                e -> e.isAlive() && !(e instanceof Player)
                        && (e instanceof Enemy
                            || (e instanceof Mob m && m.getTarget() == player))
                        && !e.isAlliedTo(player) && canSee(e))
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(this)))
                .orElse(null);
    }

    private boolean canSee(LivingEntity e) {
        Vec3 to = e.getBoundingBox().getCenter();
        // The ray runs from the sigil to the target's box centre against block colliders only,
        // ignoring fluids and entities; any block hit counts as blocked.
        return level().clip(new ClipContext(position(), to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType()
                == HitResult.Type.MISS;
    }

    private void fade() {
        // Particles are sent only from the server; discard runs either way.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ModParticles.MYSTIC.get(), getX(), getY(), getZ(), 10, 0.2, 0.2, 0.2, 0.03);
        }
        discard();
    }

    /**
     * The argument is a squared distance, so this draws within 96 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 96 * 96; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    /**
     * Together with the empty read and write methods, this means no sigil survives a save and
     * reload.
     */
    @Override public boolean shouldBeSaved() { return false; }
}
