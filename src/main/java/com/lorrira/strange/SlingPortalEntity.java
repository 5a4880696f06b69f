package com.lorrira.strange;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * One half of a linked gate pair: a glowing ring. Anything walking or falling
 * into one is sent out of its twin, which may be in another dimension. Each gate
 * keeps its own chunk loaded so its partner can still find it.
 */
public class SlingPortalEntity extends Entity {
    /**
     * Base ring radius. radius() adds 0.1 per mastery above 1, giving 1.3 at mastery 1 and 1.7 at
     * mastery 5.
     */
    public static final float RADIUS = 1.3F;

    private static final EntityDataAccessor<Float> FACING =
            SynchedEntityData.defineId(SlingPortalEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> MASTERY =
            SynchedEntityData.defineId(SlingPortalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(SlingPortalEntity.class, EntityDataSerializers.INT);

    /** Recently-threaded entities: uuid -> game tick until which they're immune. */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();

    /**
     * Server-only and never saved. A gate whose partner can't be resolved closes after 40 ticks.
     */
    @Nullable private UUID partner;
    @Nullable private ResourceKey<Level> partnerDim;
    private static final int LINGER_AFTER_USE = 200;

    public SlingPortalEntity(EntityType<? extends SlingPortalEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public SlingPortalEntity(Level level, Vec3 feet, float facing, int life) {
        this(ModEntities.SLING_PORTAL.get(), level);
        this.setPos(feet.x, feet.y, feet.z);
        this.entityData.set(FACING, facing);
        this.entityData.set(LIFE, life);
    }

    /** Bind this gate to its twin. */
    public void link(SlingPortalEntity other) {
        this.partner = other.getUUID();
        this.partnerDim = other.level().dimension();
    }

    /** Keep a gate's chunk loaded so a remote partner can still find it. */
    public static void keepLoaded(ServerLevel level, BlockPos pos) {
        // Ticket radius 3 around the gate's chunk. tick() renews it every 100 ticks, starting on
        // tick 1.
        level.getChunkSource().addRegionTicket(TicketType.PORTAL,
                new ChunkPos(pos), 3, pos);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FACING, 0.0F);
        builder.define(LIFE, 600);
        builder.define(MASTERY, 1);
    }

    /** Mastery of the gate — widens the ring and lets it linger longer after use. */
    public int mastery() { return this.entityData.get(MASTERY); }
    /**
     * Mastery is clamped to 1..5.
     */
    public void setMastery(int level) { this.entityData.set(MASTERY, Math.max(1, Math.min(5, level))); }
    public float radius() { return RADIUS + 0.1F * (mastery() - 1); }

    /**
     * Find a standing spot for a gate ``dist`` blocks out from ``origin`` along
     * ``dir`` — pulled in short of any wall on the way, then lowered while the
     * block below is empty (at most four steps, never more than two blocks below
     * the spot).
     */
    public static Vec3 clearSpot(ServerLevel level, Vec3 origin, Vec3 dir, double dist) {
        // The ray starts one block above the feet so the floor doesn't stop it. It reaches 0.6
        // past dist, so a wall just beyond the spot still pulls the gate in.
        Vec3 from = origin.add(0, 1.0, 0);
        BlockHitResult hit = level.clip(new ClipContext(from,
                from.add(dir.scale(dist + 0.6)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty()));
        double d = dist;
        if (hit.getType() != HitResult.Type.MISS) {
            // Stops 0.8 short of the wall, but never closer than 0.6. For example, a hit 3.0 away
            // gives d = 2.2.
            d = Math.max(0.6, hit.getLocation().distanceTo(from) - 0.8);
        }
        Vec3 spot = origin.add(dir.scale(d));
        // The probe starts one block above the spot and steps down while the block below it has no
        // collision shape.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(spot.x, spot.y + 1.0, spot.z);
        for (int i = 0; i < 4 && level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty(); i++) {
            pos.move(0, -1, 0);
        }
        // Returns a whole-block height when lowered, clamped to at most 2 below the original spot.
        return new Vec3(spot.x, Math.max(pos.getY(), spot.y - 2.0), spot.z);
    }

    public float facing() { return this.entityData.get(FACING); }
    public int life() { return this.entityData.get(LIFE); }

    /** Horizontal forward of a facing angle (Minecraft yaw: 0 = +Z, 90 = -X). */
    public static Vec3 forward(float yaw) {
        float r = yaw * Mth.DEG_TO_RAD;
        // Yaw 0 gives (0, 0, 1); yaw 90 gives (-1, 0, 0).
        return new Vec3(-Mth.sin(r), 0, Mth.cos(r));
    }

    /** Where the ring's plane sits in the world. */
    public Vec3 center() { return position().add(0, radius(), 0); }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            sparks();
            return;
        }

        ServerLevel level = (ServerLevel) level();
        ServerLevel twinLevel = partnerDim == null ? null : level.getServer().getLevel(partnerDim);
        // Null when the partner was never linked, its dimension is missing, or its entity isn't
        // loaded there.
        Entity other = (partner == null || twinLevel == null) ? null : twinLevel.getEntity(partner);
        if (tickCount % 100 == 1) keepLoaded(level, blockPosition());

        // Before tick 40 a missing twin just waits, since it may not be found yet. Past life the
        // gate closes regardless.
        if (!(other instanceof SlingPortalEntity twin) || tickCount > life()) {
            // Two seconds for the twin gate to be found; if it never is (or we
            // ran our course), close rather than idle forever.
            if (tickCount > 40 || tickCount > life()) close(level);
            return;
        }
        if (tickCount < 10) return; // grace period before anyone threads

        Vec3 c = center();
        Vec3 n = forward(facing());
        for (Entity e : level.getEntities(this, new AABB(c, c).inflate(radius() + 0.5),
                e -> !(e instanceof SlingPortalEntity)
                        && e.isAlive() && !e.isSpectator() && !e.isPassenger())) {
            // Just-arrived / leaving entities don't bounce straight back.
            Long until = COOLDOWN.get(e.getUUID());
            // Compared against the server tick count, because the same entry must hold at both
            // gates, even across dimensions.
            if (until != null && level.getServer().getTickCount() < until) continue;

            Vec3 rel = e.getBoundingBox().getCenter().subtract(c);
            double along = rel.dot(n);
            // Splits the offset from the ring centre into a part along the gate's normal and a
            // part in the ring's plane.
            Vec3 lateral = rel.subtract(n.scale(along));
            // Thread the ring when you're within reach of it, OR you stepped
            // across its plane this tick (moving less than 4 blocks along it).
            Vec3 prev = rel.add(e.xo - e.getX(), e.yo - e.getY(), e.zo - e.getZ());
            double alongBefore = prev.dot(n);
            boolean crossed = (along * alongBefore) < 0 && Math.abs(along - alongBefore) < 4.0;
            // The 0.1 margin keeps entities grazing the rim from threading.
            if ((Math.abs(along) <= 0.6 || crossed) && lateral.length() <= radius() - 0.1) {
                send(level, e, twin, twinLevel);
            }
        }
    }

    /**
     * Each use trims the gate's remaining life to at most 200 ticks from now
     * (400 at mastery 4+); it never extends it.
     */
    private void shortenLife() {
        // Example: tickCount 50 at mastery 2 gives latest 250, so a life of 600 drops to 250. A
        // life of 100 stays 100.
        int latest = tickCount + LINGER_AFTER_USE * (mastery() >= 4 ? 2 : 1);
        if (latest < life()) this.entityData.set(LIFE, latest);
    }

    /**
     * Find a collision-free place to put someone stepping out of a gate, trying
     * several distances ahead of it and heights above it. Falls back to one
     * block ahead of the gate if nothing fits.
     */
    private static Vec3 safeExit(ServerLevel level, Entity e, Vec3 base, Vec3 out) {
        // Distances are tried in order, and each distance tries heights 0, 1 and 2 before moving
        // on. The first collision-free box wins.
        for (double d : new double[]{1.0, 1.6, 0.5, 2.2, 0.0}) {
            for (double up : new double[]{0.0, 1.0, 2.0}) {
                Vec3 p = base.add(out.x * d, up, out.z * d);
                AABB box = e.getBoundingBox().move(
                        p.x - e.getX(), p.y - e.getY(), p.z - e.getZ());
                if (level.noCollision(e, box)) return p;
            }
        }
        // out has unit length, so the fallback is exactly one block ahead of the twin.
        return base.add(out);
    }

    /** Move one entity from this gate through its twin, preserving its momentum. */
    private void send(ServerLevel level, Entity e, SlingPortalEntity twin, ServerLevel twinLevel) {
        // Each use shortens the remaining life of both ends.
        shortenLife();
        twin.shortenLife();

        // Rotate velocity from this heading to the twin's outward heading.
        float turn = twin.facing() - (facing() + 180.0F);
        Vec3 out = forward(twin.facing());
        Vec3 dest = safeExit(twinLevel, e, twin.position(), out);
        Vec3 v = e.getDeltaMovement().yRot(-turn * Mth.DEG_TO_RAD);
        float yaw = e.getYRot() + turn;

        long tick = level.getServer().getTickCount();
        // Sweep spent cooldowns so the map can't grow without bound over a long server life.
        if (COOLDOWN.size() > 256) COOLDOWN.values().removeIf(t -> t < tick);
        // Grants 30 ticks of immunity from all gates.
        COOLDOWN.put(e.getUUID(), tick + 30L);

        if (e instanceof ServerPlayer player) {
            // Players always go through teleportTo, in the same world or across dimensions.
            if (twinLevel == level) {
                player.teleportTo(level, dest.x, dest.y, dest.z, EnumSet.noneOf(RelativeMovement.class),
                        yaw, player.getXRot());
            } else {
                player.teleportTo(twinLevel, dest.x, dest.y, dest.z, yaw, player.getXRot());
            }
        } else {
            if (twinLevel != level) {
                // Returns a new entity or null. Velocity, including the 0.15 outward push, travels
                // inside the transition.
                Entity moved = e.changeDimension(new DimensionTransition(twinLevel, dest,
                        v.add(out.scale(0.15)), yaw, e.getXRot(), DimensionTransition.DO_NOTHING));
                if (moved != null) {
                    // A different entity comes back — put it on cooldown too, or
                    // it could bounce straight back out of the destination gate.
                    COOLDOWN.put(moved.getUUID(), level.getServer().getTickCount() + 30L);
                    moved.hurtMarked = true;
                }
                twinLevel.playSound(null, dest.x, dest.y, dest.z,
                        ModSounds.SPELL_PORTAL.get(), SoundSource.PLAYERS, 0.5F, 1.4F);
                if (moved != null) exitPerks(twinLevel, moved, dest);
                // Returns here because the moved entity already carries its motion, so the shared
                // tail below is skipped.
                return;
            }
            e.teleportTo(dest.x, dest.y, dest.z);
            // Head and body are turned too, so living entities step out facing the exit.
            e.setYRot(yaw);
            if (e instanceof LivingEntity living) {
                living.setYHeadRot(yaw);
                living.yBodyRot = yaw;
            }
        }
        // Extra push of 0.15 along the twin's facing to carry the entity clear of the ring.
        e.setDeltaMovement(v.add(out.scale(0.15)));
        e.hurtMarked = true;

        twinLevel.playSound(null, dest.x, dest.y, dest.z, ModSounds.SPELL_PORTAL.get(),
                SoundSource.PLAYERS, 0.5F, 1.4F);
        exitPerks(twinLevel, e, dest);
    }

    /**
     * What mastery does for whoever steps out of a gate — applied on both the
     * same-world and cross-dimension paths. Particles scale with mastery; living
     * entities get speed at 3+, and regeneration and resistance at 5.
     */
    private void exitPerks(ServerLevel level, Entity e, Vec3 at) {
        // Mystic particles: 14 at mastery 1, 38 at mastery 5. Electric particles appear from
        // mastery 3: 18 at 3, 30 at 5.
        int m = mastery();
        level.sendParticles(ModParticles.MYSTIC.get(), at.x, at.y + 1.0, at.z,
                8 + 6 * m, 0.4, 0.8, 0.4, 0.06);
        if (m >= 3) {
            level.sendParticles(ModParticles.ELECTRIC.get(), at.x, at.y + 1.0, at.z,
                    6 * m, 0.4, 0.8, 0.4, 0.1);
        }
        if (e instanceof LivingEntity living) {
            if (m >= 3) living.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SPEED, 80, 1));
            if (m >= 5) {
                living.addEffect(new MobEffectInstance(
                        MobEffects.REGENERATION, 80, 1));
                living.addEffect(new MobEffectInstance(
                        MobEffects.DAMAGE_RESISTANCE, 60, 0));
            }
        }
    }

    /** Close out: a little puff, then discard. */
    private void close(ServerLevel level) {
        Vec3 c = center();
        level.sendParticles(ModParticles.MYSTIC.get(), c.x, c.y, c.z, 30, 0.5, 0.8, 0.5, 0.05);
        discard();
    }

    /** Swirl of motes around the rim. */
    private void sparks() {
        Vec3 c = center();
        Vec3 n = forward(facing());
        // Horizontal vector perpendicular to the normal. Together with up, it spans the ring's
        // plane.
        Vec3 side = n.cross(new Vec3(0, 1, 0));
        // Client only: 2 + mastery motes per tick, each drifting along the rim's tangent with a
        // slight fall.
        for (int i = 0; i < 2 + mastery(); i++) {
            double a = random.nextDouble() * Math.PI * 2;
            Vec3 rim = c.add(side.scale(Math.cos(a) * radius())).add(0, Math.sin(a) * radius(), 0);
            Vec3 tangent = side.scale(-Math.sin(a)).add(0, Math.cos(a), 0).scale(0.12);
            level().addParticle(ModParticles.MYSTIC.get(), rim.x, rim.y, rim.z,
                    tangent.x, tangent.y - 0.02, tangent.z);
        }
    }

    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 128 * 128; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override public boolean shouldBeSaved() { return false; }
}
