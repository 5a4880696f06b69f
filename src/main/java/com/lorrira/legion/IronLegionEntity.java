/*
 * Flies an owned combat suit from an assembler, fights near its owner, and flies it back to land
 * in that assembler. On the server each tick refreshes a static heartbeat for the home assembler,
 * then checks that the owner is online, alive, in the same level and within 256 blocks. If not, it
 * forces RETURN. Outside RETURN, tick runs pickTarget, goalPosition, steer, faceTowards and fight
 * in that order, each using the target left by pickTarget. On the client, tick only draws jet and
 * smoke effects. Damage that would leave 1 hp or less marks the suit beaten at 1 hp and sends it
 * home.
 */
package com.lorrira.legion;

import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.fx.Jets;
import com.lorrira.network.ShoulderGunPayload;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitTier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Autonomous drone suit that deploys from a suit assembler, flies by direct
 * pose steering, fights with repulsors and shoulder guns, and flies back to
 * its assembler when recalled, beaten or left without its owner.
 */
public class IronLegionEntity extends PathfinderMob {

    /* ---------------- modes ---------------- */
    public static final int ATTACK = 0;
    /**
     * Modes live in the synced MODE int and order() stores any int unchecked; a value other than
     * ATTACK or HOLD gets the 16-block search radius and the owner-centred ring, and only DEFEND
     * itself gets the owner-threat preference.
     */
    public static final int DEFEND = 1;
    public static final int HOLD = 2;
    public static final int RETURN = 3;

    /** Repair time in ticks (2 minutes). */
    public static final int REPAIR_TICKS = 2_400;

    /* ---------------- synced ---------------- */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(IronLegionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(IronLegionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> FIRING =
            SynchedEntityData.defineId(IronLegionEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * BEATEN is read on the client too, where clientEffects uses it to trail smoke; TIER stores a
     * SuitTier ordinal, decoded by tier().
     */
    private static final EntityDataAccessor<Boolean> BEATEN =
            SynchedEntityData.defineId(IronLegionEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Upper bound, in blocks per tick, on the wanted velocity in steer; the real velocity
     * approaches it through the 0.75/0.25 blend.
     */
    private static final double MAX_SPEED = 0.9;
    private static final double OWNER_LEASH = 128.0;
    /** Base repulsor cooldown in ticks; a random jitter is added on top. */
    private static final int REPULSOR_COOLDOWN = 26;
    /** Shoulder-gun burst pace (ticks). */
    private static final int GUN_BURST_EVERY = 140;

    /* ---------------- runtime ---------------- */
    @Nullable
    private UUID owner;
    /**
     * Position of the assembler this suit lands in, and its key in HEARTBEAT; when null, flyHome
     * discards the suit on its first RETURN tick.
     */
    @Nullable
    private GlobalPos home;
    /**
     * UUID of an explicitly ordered target; pickTarget clears it once that entity can no longer be
     * found alive.
     */
    @Nullable
    private UUID focus;
    /** Where HOLD keeps station. */
    private Vec3 holdAt = Vec3.ZERO;
    /** Last game time a legion suit reported in for each home assembler. */
    private static final Map<GlobalPos, Long> HEARTBEAT = new HashMap<>();
    /**
     * True when a suit with this home has reported within the last 200 game ticks; for example, a
     * last report at 1000 gives true at 1199 and false at 1200. Landing removes the entry, so this
     * turns false at once.
     */
    public static boolean isAlive(GlobalPos home, long gameTime) {
        Long last = HEARTBEAT.get(home);
        return last != null && gameTime - last < 200;
    }

    /**
     * Counted down only on engaged ticks, so the first repulsor shot comes 20 engaged ticks after
     * spawning; gunShots counts the remaining ticks of a burst, not the remaining rounds.
     */
    private int repulsorCooldown = 20;
    private int gunTimer = 60;
    private int gunShots;
    private int retargetTimer;
    @Nullable
    private LivingEntity target;
    /**
     * Counts consecutive RETURN ticks; tick sets it back to 0 on every tick outside RETURN, so the
     * 200 and 1200 limits in flyHome are measured from the start of the current recall.
     */
    private int returnTicks;

    /* ---------------- construction ---------------- */

    public IronLegionEntity(EntityType<? extends IronLegionEntity> type, Level level) {
        super(type, level);
        // With noPhysics the suit passes through blocks; steer sets its position directly.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 0;
    }

    /**
     * Server-side constructor; it seeds the heartbeat so isAlive(home) holds from the moment the
     * suit is made.
     */
    public IronLegionEntity(ServerLevel level, ServerPlayer owner, GlobalPos home,
                            SuitTier tier, Vec3 at) {
        this(ModEntities.IRON_LEGION.get(), level);
        this.owner = owner.getUUID();
        this.home = home;
        this.entityData.set(TIER, tier.ordinal());
        this.moveTo(at.x, at.y, at.z, owner.getYRot(), 0);
        HEARTBEAT.put(home, level.getGameTime());
    }

    public static AttributeSupplier.Builder createAttributes() {
        // travel is a no-op, so MOVEMENT_SPEED does not drive the movement; only steer moves the
        // body.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0) // never staggered
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults used until an order or the server constructor overwrites them: MARK_8 and
        // DEFEND.
        builder.define(TIER, SuitTier.MARK_8.ordinal());
        builder.define(MODE, DEFEND);
        builder.define(FIRING, false);
        builder.define(BEATEN, false);
    }

    /* ---------------- read accessors ---------------- */

    public SuitTier tier() {
        SuitTier[] all = SuitTier.values();
        int i = this.entityData.get(TIER);
        // An ordinal outside the enum's range falls back to MARK_8 rather than throwing.
        return i >= 0 && i < all.length ? all[i] : SuitTier.MARK_8;
    }

    public int mode() { return this.entityData.get(MODE); }

    public boolean isFiring() { return this.entityData.get(FIRING); }

    public boolean isBeaten() { return this.entityData.get(BEATEN); }

    @Nullable
    public UUID owner() { return this.owner; }

    @Nullable
    public GlobalPos home() { return this.home; }

    /** Applies an order; a beaten suit ignores it. */
    public void order(int mode, @Nullable LivingEntity focusTarget, Vec3 hold) {
        if (isBeaten()) return;
        // Setting target and zeroing retargetTimer lets the new order take hold on the next
        // pickTarget. A non-RETURN mode sent to a suit away from its owner is switched back to
        // RETURN by the next tick.
        this.entityData.set(MODE, mode);
        this.focus = focusTarget == null ? null : focusTarget.getUUID();
        this.holdAt = hold;
        this.target = focusTarget;
        this.retargetTimer = 0;
    }

    /* ---------------- body rules ---------------- */

    @Override public boolean shouldBeSaved() { return false; } // never written to disk
    @Override public boolean removeWhenFarAway(double d) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) { }
    @Override public void travel(Vec3 input) { } // pose steering only
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false; // flight ignores the ground
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean hurt(DamageSource source, float amount) {
        // Hits from the suit's own kind, and any hit on an already beaten suit, are refused.
        if (isBeaten() || source.getEntity() instanceof IronLegionEntity) return false;
        if (owner != null && source.getEntity() != null
                && owner.equals(source.getEntity().getUUID())) return false; // the owner can't hurt it
        // The last blow shorts the circuit: the suit stays at 1 hp, beaten, and heads home.
        if (getHealth() - amount <= 1.0F && !level().isClientSide) {
            // Example: at 10 hp a 9-point hit leaves 1 and triggers this branch. No damage goes
            // through super.hurt here. On the client the branch is skipped and the normal path
            // runs.
            setHealth(1.0F);
            this.entityData.set(BEATEN, true);
            this.entityData.set(MODE, RETURN);
            this.entityData.set(FIRING, false);
            playSound(ModSounds.SHORT_CIRCUIT.get(), 1.0F, 0.8F);
            return true;
        }
        boolean hit = super.hurt(source, amount);
        // An attacker taken here is kept while it lives within 64 blocks, even if a focus is set;
        // after that, pickTarget takes the focus back.
        if (hit && source.getEntity() instanceof LivingEntity attacker
                && !(attacker instanceof Player) && mode() != RETURN) {
            this.target = attacker; // strikes back at non-player attackers
        }
        return hit;
    }

    /* ---------------- ticking ---------------- */

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            clientEffects();
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        // This runs every server tick in every mode, RETURN included, which keeps isAlive true
        // while the suit flies home.
        if (home != null) HEARTBEAT.put(home, level.getGameTime());
        ServerPlayer player = owner == null ? null
                : level.getServer().getPlayerList().getPlayer(owner);

        // 256 * 256 compares squared distances, so the leash is 256 blocks.
        boolean ownerHere = player != null && player.isAlive()
                && player.level() == level && player.distanceToSqr(this) < 256.0 * 256.0;
        // Nothing in tick leaves RETURN; only order() can set another mode.
        if (!ownerHere && mode() != RETURN) this.entityData.set(MODE, RETURN);

        if (mode() == RETURN) {
            flyHome(level);
            return;
        }
        this.returnTicks = 0;

        // player is non-null here, since a missing owner already forced RETURN above; pickTarget
        // and goalPosition rely on this.
        pickTarget(level, player);
        Vec3 goal = goalPosition(player);
        steer(goal);
        // Without a target it looks along its flight, at the point its current velocity would
        // reach in 10 ticks.
        faceTowards(target != null ? target.getEyePosition() : position().add(getDeltaMovement().scale(10)));
        fight(level, player);
    }

    /** DEFEND prefers whatever hurt, or was hurt by, the owner; otherwise the nearest enemy in range. */
    private void pickTarget(ServerLevel level, ServerPlayer player) {
        // A target that died or moved more than 64 blocks away is dropped before anything else.
        if (target != null && (!target.isAlive() || target.distanceToSqr(this) > 64 * 64)) target = null;
        if (focus != null && target == null) {
            Entity e = level.getEntity(focus);
            if (e instanceof LivingEntity le && le.isAlive()) target = le;
            else focus = null;
        }
        // With a target, the search is repeated once every 20 ticks. With no target it runs on
        // every tick until one is found.
        if (--retargetTimer > 0 && target != null) return;
        retargetTimer = 20;
        // An ordered target that is still alive is never replaced by the search below.
        if (focus != null && target != null) return; // explicit order stands

        // HOLD searches 20 blocks around its station, ATTACK 40 blocks around the owner, and other
        // modes 16 blocks around the owner.
        Vec3 centre = mode() == HOLD ? holdAt : player.position();
        double radius = mode() == ATTACK ? 40 : mode() == HOLD ? 20 : 16;
        LivingEntity best = null;
        if (mode() == DEFEND) {
            // Mobs that hurt the owner win over mobs the owner hurt; players are never chosen, and
            // either mob must be within 32 blocks of the owner.
            LivingEntity threat = player.getLastHurtByMob();
            if (threat != null && threat.isAlive() && !(threat instanceof Player)
                    && threat.distanceToSqr(player) < 32 * 32) best = threat;
            LivingEntity hit = player.getLastHurtMob();
            if (best == null && hit != null && hit.isAlive() && !(hit instanceof Player)
                    && hit.distanceToSqr(player) < 32 * 32) best = hit;
        }
        if (best == null) {
            double bestDist = radius * radius;
            // The box is a cube of half-width radius, and the strict distance check then drops its
            // corners, so only Enemy mobs closer than radius count and the nearest one wins.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(centre, centre).inflate(radius),
                    m -> m.isAlive() && m instanceof Enemy)) {
                double d = mob.distanceToSqr(centre);
                if (d < bestDist) { bestDist = d; best = mob; }
            }
        }
        // best can be null here, which clears the target and sends the suit back to its idle ring.
        this.target = best;
    }

    private void refreshRank(ServerPlayer player) {
        // squad starts at 1, so in practice this recounts on ticks where tickCount % 20 == 1.
        if ((tickCount % 20 != 1) && squad > 0) return; // recount ~1/s
        List<IronLegionEntity> mates = level().getEntitiesOfClass(
                IronLegionEntity.class, getBoundingBox().inflate(96),
                e -> e.isAlive() && player.getUUID().equals(e.owner));
        // Sorting by entity id gives every suit of the owner the same order, so ranks do not
        // collide across suits.
        mates.sort(Comparator.comparingInt(Entity::getId));
        // Suits of this owner alive within 96 blocks are counted. This suit normally counts
        // itself, and indexOf falling back to 0 keeps rank valid if it does not.
        squad = Math.max(1, mates.size());
        rank = Math.max(0, mates.indexOf(this));
    }

    /** Outward rings: first 6 on the inner ring, +4 per ring out. */
    private int[] ringSlot() {
        // Example: squad 13, rank 8. The inner ring takes 6, leaving left 2 and remaining 7 on
        // ring 1, whose cap is 10, so the result is {1, 2, 7}: slot 2 of 7 on ring 1.
        int left = rank, ring = 0, cap = 6, remaining = squad;
        while (left >= cap) { left -= cap; remaining -= cap; ring++; cap += 4; }
        return new int[]{ring, left, Math.min(cap, remaining)};
    }

    /** Each ring cruises its own altitude and spins the opposite way to its neighbours; suits bob out of phase. */
    private Vec3 goalPosition(ServerPlayer player) {
        refreshRank(player);
        int[] rs = ringSlot();
        int ring = rs[0];
        // Turns by 0.01 radians per tick, with odd rings turning the other way.
        double spin = level().getGameTime() * 0.01 * (ring % 2 == 0 ? 1 : -1);
        // Suits on a ring are spread evenly, 60 degrees apart for 6 suits, and each ring is offset
        // by a further 0.4 radians.
        double slot = rs[1] * (Math.PI * 2 / Math.max(1, rs[2])) + spin + ring * 0.4;
        // Rank shifts the phase, so neighbouring suits do not bob in step.
        double bob = Math.sin(level().getGameTime() * 0.08 + rank) * 0.25;
        if (target != null) {
            // In combat each ring circles the target 6 blocks out plus 2.5 per ring, and 3 blocks
            // up plus 1.8 per ring, with double the bob.
            double r = 6 + ring * 2.5;
            return target.position().add(Math.cos(slot) * r, 3.0 + ring * 1.8 + bob * 2, Math.sin(slot) * r);
        }
        Vec3 centre = mode() == HOLD ? holdAt : player.position();
        // When idle it circles the owner at 3.2 blocks, or the hold point at 4 blocks, plus 2.4
        // per ring.
        double r = (mode() == HOLD ? 4.0 : 3.2) + ring * 2.4;
        return centre.add(Math.cos(slot) * r, 2.6 + ring * 1.6 + bob, Math.sin(slot) * r);
    }

    /** Pose steering: damped approach to the goal, capped at MAX_SPEED. */
    private void steer(Vec3 goal) {
        Vec3 to = goal.subtract(position());
        double dist = to.length();
        // The wanted speed is a quarter of the remaining distance, capped at MAX_SPEED. A goal 2
        // blocks away wants 0.5 and one 10 blocks away wants 0.9. Within 0.05 the suit stops
        // pulling.
        Vec3 want = dist < 0.05 ? Vec3.ZERO
                : to.scale(Math.min(MAX_SPEED, dist * 0.25) / dist);
        // Keeping 75% of the last velocity damps the approach, so the suit eases in instead of
        // snapping to the goal.
        Vec3 v = getDeltaMovement().scale(0.75).add(want.scale(0.25));
        setDeltaMovement(v);
        setPos(position().add(v));
    }

    private int squad = 1;
    private int rank;

    /** Turns body and head toward a point, with the pitch clamped. */
    private void faceTowards(Vec3 point) {
        Vec3 d = point.subtract(getEyePosition());
        // 57.2957763671875: radians to degrees
        float yaw = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90;
        float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
        // Yaw closes 35% of the gap each tick; pitch is set at once but limited to 60 degrees
        // either way.
        setYRot(Mth.rotLerp(0.35F, getYRot(), yaw));
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
        setXRot(Mth.clamp(pitch, -60F, 60F));
    }

    /* ---------------- fight: repulsors + shoulder guns ---------------- */

    private void fight(ServerLevel level, ServerPlayer player) {
        // The suit counts as engaged only with line of sight to a target within 40 blocks; FIRING
        // mirrors this every tick.
        boolean engaged = target != null && hasLineOfSight(target) && distanceToSqr(target) < 40 * 40;
        this.entityData.set(FIRING, engaged);
        if (!engaged) {
            // Losing the target in the middle of a burst retracts the guns at once.
            if (gunShots > 0) stowGuns();
            return;
        }

        if (--repulsorCooldown <= 0) {
            // Shots come every 26 to 35 engaged ticks.
            repulsorCooldown = REPULSOR_COOLDOWN + this.random.nextInt(10);
            repulsor(level, player);
        }

        if (tier().hasShoulderGuns() || tier().hasWristCannons()) {
            if (gunShots > 0) {
                // A burst set to 24 fires on counts 24, 22 and so on down to 2, starting on the
                // next tick.
                if (gunShots % 2 == 0) gunShot(level, player);
                if (--gunShots == 0) stowGuns();
            } else if (--gunTimer <= 0) {
                // The next burst is 140 to 179 engaged ticks away; the timer is idle while a burst
                // runs.
                gunTimer = GUN_BURST_EVERY + this.random.nextInt(40);
                gunShots = 24; // 12 real shots (every 2nd tick)
                level.playSound(null, getX(), getY() + 1.6, getZ(),
                        ModSounds.SHOULDER_GUN_DEPLOY.get(), SoundSource.NEUTRAL, 0.8F, 1.0F);
                PacketDistributor.sendToPlayersTrackingEntity(this, new ShoulderGunPayload(getId(), 2));
            }
        }
    }

    /** Ends the burst: retracts the guns and tells tracking clients. */
    private void stowGuns() {
        gunShots = 0;
        level().playSound(null, getX(), getY() + 1.6, getZ(),
                ModSounds.SHOULDER_GUN_RETRACT.get(), SoundSource.NEUTRAL, 0.8F, 1.0F);
        PacketDistributor.sendToPlayersTrackingEntity(this, new ShoulderGunPayload(getId(), 0));
    }

    /** Repulsor blast: a traced arc + a flash on the target + half the tier's repulsor damage. */
    private void repulsor(ServerLevel level, ServerPlayer player) {
        // Fired from 0.6 blocks ahead of the eyes and half a block down. fight calls this only
        // with a non-null target.
        Vec3 from = getEyePosition().add(getLookAngle().scale(0.6)).add(0, -0.5, 0);
        Vec3 to = target.getBoundingBox().getCenter();
        Vec3 d = to.subtract(from);
        // 1.5 particles per block, at most 12. Four blocks gives 6, and under about 0.67 blocks
        // there is no arc, only the flash.
        int steps = (int) Math.min(12, d.length() * 1.5);
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(d.scale(i / (double) steps));
            level.sendParticles(ModParticles.ELECTRIC.get(), p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
        }
        level.sendParticles(ModParticles.FLASH.get(), to.x, to.y, to.z, 1, 0, 0, 0, 0);
        level.playSound(null, getX(), getY() + 1.2, getZ(), ModSounds.REPULSOR.get(),
                SoundSource.NEUTRAL, 0.9F, 1.05F);
        // The damage is credited to the suit, with the owner as the causing entity.
        target.hurt(damageSources().indirectMagic(this, player), tier().repulsorDamage() * 0.5F);
    }

    private void gunShot(ServerLevel level, ServerPlayer player) {
        Vec3 from = position().add(0, 1.75, 0);
        Vec3 to = target.getBoundingBox().getCenter().add(
                this.random.triangle(0, 0.3), this.random.triangle(0, 0.3), this.random.triangle(0, 0.3));
        level.sendParticles(ModParticles.FLAME.get(), from.x, from.y, from.z, 1, 0.05, 0.05, 0.05, 0.01);
        level.playSound(null, getX(), getY() + 1.6, getZ(), ModSounds.SHOULDER_GUN_FIRE.get(),
                SoundSource.NEUTRAL, 0.6F, 1.0F);
        // Hits when the jittered aim point lands on the target, otherwise 80% of the time.
        if (target.getBoundingBox().inflate(0.2).contains(to) || this.random.nextFloat() < 0.8F) {
            target.invulnerableTime = 0; // every round of the burst can land
            target.hurt(damageSources().mobAttack(this), 2.0F);
            if (tier().hasVenomRounds()) {
                // Poison lasts 80 ticks at amplifier 1, which is level II.
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
            }
            level.sendParticles(ModParticles.SPARK.get(), to.x, to.y, to.z, 2, 0.1, 0.1, 0.1, 0.1);
        }
    }

    /* ---------------- the recall (RETURN) ---------------- */

    private void flyHome(ServerLevel level) {
        // Firing and the guns are shut down on every RETURN tick.
        this.entityData.set(FIRING, false);
        if (gunShots > 0) stowGuns();
        this.returnTicks++;
        // With no home, or a home in another dimension, the suit is discarded at once. Its
        // heartbeat entry is left to age out of isAlive after 200 ticks.
        if (home == null || !home.dimension().equals(level.dimension())) {
            discard();
            return;
        }
        // If the assembler is unloaded or gone, steer toward a point 0.4 blocks up gives a slow
        // climb of at most 0.1 blocks per tick for 200 ticks. Then the suit is discarded.
        if (!level.isLoaded(home.pos())
                || !(level.getBlockEntity(home.pos()) instanceof SuitAssemblerBlockEntity assembler)) {
            if (this.returnTicks > 200) discard(); // no assembler to land on: give up
            else steer(position().add(0, 0.4, 0));
            return;
        }
        Vec3 stand = assembler.standPosition();
        steer(stand);
        faceTowards(stand.add(getDeltaMovement().scale(10)));
        // The suit lands within about 1.1 blocks of the stand point, or unconditionally after 1200
        // RETURN ticks. returnTicks resets whenever the suit is out of RETURN.
        if (position().distanceToSqr(stand) < 1.2 || this.returnTicks > 1_200) {
            // returnLegion is told whether the suit comes back beaten.
            assembler.returnLegion(isBeaten());
            if (home != null) HEARTBEAT.remove(home);
            discard();
        }
    }

    /* ---------------- presence ---------------- */

    private void clientEffects() {
        Vec3 v = getDeltaMovement();
        // lengthSqr above 0.01 means faster than 0.1 blocks per tick; slower suits still pulse
        // jets every third tick.
        if (v.lengthSqr() > 0.01 || this.tickCount % 3 == 0) {
            Jets.ping(this, 1, 2, 1f);
        }
        // A beaten suit trails smoke from chest height every other tick.
        if (isBeaten() && this.tickCount % 2 == 0) {
            level().addParticle(ModParticles.SMOKE.get(), getX(), getY() + 1.2, getZ(),
                    0, 0.05, 0);
        }
    }

    /** Armour piece of this tier for slot index 0-3 (helmet, chestplate, leggings, boots). */
    public ItemStack piece(int i) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return new ItemStack(ModItems.suitPiece(tier(), new ArmorItem.Type[]{
                ArmorItem.Type.HELMET,
                ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS,
                ArmorItem.Type.BOOTS}[i]));
    }

    /* ---------------- save ---------------- */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Owner, home, focus and the counters are not put in the tag. With shouldBeSaved false,
        // the suit is not kept across saves.
        super.addAdditionalSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }
}
