package com.lorrira.loki;

import com.lorrira.registry.ModParticles;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A Loki illusion. Modes:
 *  DECOY_PLAYER — runs off in the direction its owner was looking, drawing nearby monsters
 *                 after it, then vanishes.
 *  DECOY_BOSS   — mirrors a boss's position across its target to confuse it.
 *  ARMY         — a goal-driven minion that attacks nearby players in melee.
 *  It washes out when struck or when its lifetime ends. */
public class LokiCloneEntity extends PathfinderMob {

    /**
     * STATIC has no branch in aiStep and no ARMY goals, so it only floats and looks at players
     * until it expires or is struck.
     */
    public static final int DECOY_PLAYER = 0;
    public static final int DECOY_BOSS = 1;
    public static final int ARMY = 2;
    public static final int STATIC = 3;

    private static final EntityDataAccessor<java.util.Optional<UUID>> OWNER =
            SynchedEntityData.defineId(LokiCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(LokiCloneEntity.class, EntityDataSerializers.INT);

    /**
     * Counted in ticks against tickCount; 400 ticks is 20 seconds.
     */
    private int lifetime = 400;
    private Vec3 offset = Vec3.ZERO;

    public LokiCloneEntity(EntityType<? extends LokiCloneEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, java.util.Optional.empty());
        builder.define(MODE, DECOY_PLAYER);
    }

    /**
     * Call after the clone is positioned, because the offset is taken from its current position
     * relative to the owner.
     */
    public void setup(Entity owner, int mode, int lifetime) {
        entityData.set(OWNER, java.util.Optional.of(owner.getUUID()));
        entityData.set(MODE, mode);
        this.lifetime = lifetime;
        this.offset = position().subtract(owner.position());
    }

    @Nullable
    public UUID ownerId() {
        return entityData.get(OWNER).orElse(null);
    }

    public int mode() {
        return entityData.get(MODE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Only army clones melee and pick player targets. Decoys do nothing on their own.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15, true) {
            @Override
            public boolean canUse() {
                return mode() == ARMY && super.canUse();
            }
        });
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 10.0f));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                return mode() == ARMY && super.canUse();
            }
        });
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) {
            // Shimmer so clones read as conjured, not real.
            if (tickCount % 4 == 0) {
                level().addParticle(ModParticles.GLIMMER.get(),
                        getX() + (random.nextDouble() - 0.5) * 0.6,
                        getY() + random.nextDouble() * 1.9,
                        getZ() + (random.nextDouble() - 0.5) * 0.6, 0, 0, 0);
            }
            return;
        }
        if (!(level() instanceof ServerLevel level)) return;

        if (tickCount > lifetime) {
            vanish(level);
            return;
        }
        // A DECOY_PLAYER owner is looked up as a player only, so a logged-out or other-dimension
        // owner resolves to null and the decoy vanishes.
        Entity owner = ownerId() == null ? null : (mode() == DECOY_PLAYER
                ? level.getPlayerByUUID(ownerId()) : level.getEntity(ownerId()));

        switch (mode()) {
            case DECOY_PLAYER -> {
                if (owner == null) { vanish(level); return; }
                mimicPlayer(owner);
                // Taunt: monsters near the decoy abandon the owner and chase it.
                if (tickCount % 10 == 0) taunt(level, owner);
            }
            case DECOY_BOSS -> {
                // A non-living, missing or dead boss ends the boss decoy.
                if (!(owner instanceof LivingEntity boss) || !boss.isAlive()) { vanish(level); return; }
                mirror(boss);
            }
            default -> { /* ARMY: pure goal-driven minion */ }
        }
    }

    /** Direction the decoy runs in, fixed from the owner's look direction on the first tick. */
    private Vec3 runDir = Vec3.ZERO;
    private boolean runSet;

    private void mimicPlayer(Entity owner) {
        if (!runSet) {
            runSet = true;
            Vec3 look = owner.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z);
            // Looking straight up or down leaves almost no horizontal component, so it falls back
            // to +Z instead of normalizing a near-zero vector.
            runDir = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
            // Yaw from the horizontal run direction (Minecraft's sin()=-x cos()=z → yaw = atan2(z,x)-90°).
            setYRot((float) (Math.toDegrees(Math.atan2(runDir.z, runDir.x)) - 90.0));
            // For example, runDir (1,0,0) gives atan2(0,1) − 90 = −90°, facing +X; body and head
            // copy it so the model doesn't turn back.
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }
        setShiftKeyDown(false);
        // 50 ticks is about 2.5 s at 0.26 blocks per tick, roughly 13 blocks; after that no
        // movement is applied.
        if (tickCount < 50) { // sprint for the first ~2.5s, then stop sprinting
            setSprinting(true);
            // Hop when running into a block while on the ground.
            if (horizontalCollision && onGround()) {
                // 0.42 is the vanilla jump velocity.
                setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
            }
            // Hold the initial direction — it does NOT steer toward the monster.
            move(net.minecraft.world.entity.MoverType.SELF, new Vec3(runDir.x * 0.26, 0, runDir.z * 0.26));
        } else {
            setSprinting(false);
        }
    }

    private void mirror(LivingEntity boss) {
        LivingEntity bossTarget = (boss instanceof net.minecraft.world.entity.Mob m) ? m.getTarget() : null;
        // With no boss target there is nothing to mirror, so the clone holds still.
        if (bossTarget == null) return;
        // Head for the boss's position mirrored across its target, so it reads as an illusion.
        Vec3 want = bossTarget.position().scale(2).subtract(boss.position());
        // The target point is 2 * target − boss: a boss at x=0 with its target at x=10 puts the
        // clone at x=20.
        Vec3 delta = want.subtract(position());
        double len = delta.length();
        // A 3-block gap becomes a 0.45-block step; a gap under 0.45 is closed in one tick.
        Vec3 step = len > 0.45 ? delta.scale(0.45 / len) : delta; // at most 0.45 blocks per tick
        // Y is snapped to the boss's height rather than moved by physics.
        setPos(getX() + step.x, boss.getY(), getZ() + step.z);
        double dx = bossTarget.getX() - getX();
        double dz = bossTarget.getZ() - getZ();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        setYRot(yaw);
        yHeadRot = yaw;
        yBodyRot = yaw;
    }

    private void taunt(ServerLevel level, Entity owner) {
        // Only Enemy mobs within 20 blocks are pulled, and the clone never targets itself.
        for (net.minecraft.world.entity.Mob mob : level.getEntitiesOfClass(
                net.minecraft.world.entity.Mob.class,
                getBoundingBox().inflate(20.0),
                m -> m instanceof net.minecraft.world.entity.monster.Enemy && m != this)) {
            LivingEntity cur = mob.getTarget();
            // Monsters already chasing someone other than the owner keep their target.
            if (cur == null || cur == owner) mob.setTarget(this);
        }
    }

    public void vanish(ServerLevel level) {
        // Dust and glimmer burst with a teleport sound.
        level.sendParticles(ModParticles.DUST.get(), getX(), getY() + 1.0, getZ(), 14, 0.3, 0.8, 0.3, 0.04);
        level.sendParticles(ModParticles.GLIMMER.get(), getX(), getY() + 1.0, getZ(), 16, 0.4, 0.9, 0.4, 0.1);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL, 0.9f, 1.7f);
        discard();
    }

    /** Clones are never saved with the world. */
    public boolean shouldBeSaved() { return false; }

    public boolean removeWhenFarAway(double distance) { return true; }

    // --- washes out when struck (the decoy player's owner can't banish it) ---

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The isRemoved guard stops a second hit in the same tick from replaying the vanish
        // effects.
        if (level() instanceof ServerLevel level && !isRemoved()) {
            // The decoy player can't be hurt by its owner; everything else banishes it.
            if (mode() == DECOY_PLAYER && source.getEntity() != null
                    && source.getEntity().getUUID().equals(ownerId())) {
                // Only the owner's hits on a player decoy are ignored; damage with no source
                // entity still banishes it.
                return false;
            }
            // Any damage amount banishes the clone, so health never matters.
            vanish(level);
            return true;
        }
        return false;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // An army clone vanishes after its first melee swing, whether or not it hit.
        if (level() instanceof ServerLevel level) vanish(level);
        return hit;
    }

    /** Only army clones can be pushed. */
    public boolean isPushable() { return mode() == ARMY; }
}
