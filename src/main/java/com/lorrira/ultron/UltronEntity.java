/*
 * Runs a boss mob whose server AI step reads the health fraction as a phase, runs a one-time
 * transition each time the phase rises, then counts down per-attack timers to pick volleys,
 * dashes, the unibeam, ground slams and sentry summons. Three synced values (shield, dormancy and
 * beam charge) are shared with the client, which uses them for idle sparks, jet effects and the
 * gathering charge glow. While the charge counter is above zero, the beam countdown takes over the
 * AI step and every other attack waits. The boss bar follows health, and its visibility follows
 * dormancy. Dormancy, the highest phase reached and the last-stand flag survive a save and reload.
 */
package com.lorrira.ultron;

import com.lorrira.fx.Jets;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.RepulsorBlastEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PowerableMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** ULTRON — the final boss. Flies on jets, fires a repulsor fan, sweep-dashes, charges the
 *  unibeam, slams the ground, and summons Sentry units.
 *
 *  Phases (by health): 1 hunter → 2 air shield with guard spawn →
 *  3 desperation (unibeam, faster, last-stand wave). No fall damage, immune to
 *  poison/wither/hunger/weakness. Persistent, never despawns far away, and a dormant
 *  Ultron wakes when a player gets close or hurts him. */
public class UltronEntity extends Monster implements UltronBot, PowerableMob {

    /**
     * Also reported through isPowered, so anything that reads the PowerableMob state sees the
     * shield.
     */
    private static final EntityDataAccessor<Boolean> SHIELDED = SynchedEntityData.defineId(UltronEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced so the client can skip the jet effects and show idle sparks while he sleeps.
     */
    private static final EntityDataAccessor<Boolean> DORMANT = SynchedEntityData.defineId(UltronEntity.class, EntityDataSerializers.BOOLEAN);
    /** Unibeam charge ticks-remaining (0 = not firing). Synced so the client can show the charge effects. */
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.defineId(UltronEntity.class, EntityDataSerializers.INT);

    /**
     * 30 ticks is 1.5 seconds at 20 ticks per second; the aim freezes for the last 10 of them.
     */
    public static final int BEAM_CHARGE_TICKS = 30;
    private static final int BEAM_LOCK_TICKS = 10;
    /**
     * The shield check runs only every 10 ticks, so a timeout drops the shield at shieldTicks 610,
     * not 601.
     */
    private static final int SHIELD_MAX_TICKS = 600;
    /**
     * Used twice: squared (1024) as the farthest distance at which a charge may start, and as the
     * beam's length before blocks cut it short.
     */
    private static final double BEAM_RANGE = 32.0;
    private static final double WAKE_RANGE = 14.0;

    /**
     * Progress is refreshed on every AI step; visibility is set by wake and by startSeenByPlayer.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.lorrira.ultron"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Collects the UUID of every sentry made by summon, including the last-stand wave, and is
     * never saved; tickShield keeps the shield up while any of them is alive.
     */
    private final List<UUID> guards = new ArrayList<>();

    /**
     * Highest phase whose transition has run; it only rises, so healing back over a threshold
     * never replays a transition.
     */
    private int phaseSeen = 1;
    /**
     * Starting values are the delays before first use. volleyTimer ticks only while there is a
     * target and no charge; dashTimer does not tick while hovering, because of the short-circuit;
     * beamTimer and slamTimer tick only in phase 3. A timer below zero keeps falling until its
     * other conditions hold, then its attack fires at once.
     */
    private int volleyTimer = 40, dashTimer = 100, beamTimer = 60, slamTimer = 80;
    private int shieldTicks;
    /**
     * While true, gravity is off, hover drives motion, dashes are skipped, and grounded() blocks
     * melee and strolling.
     */
    private boolean hovering;
    private boolean secondWave;

    /** Point the unibeam is aimed at during the charge; frozen for the last ticks. */
    @Nullable
    private Vec3 beamAim;

    /**
     * Persistence is required from construction, so he is kept even without a name tag or pickup.
     */
    public UltronEntity(EntityType<? extends UltronEntity> type, Level level) {
        super(type, level);
        this.xpReward = 400;
        this.setPersistenceRequired();
    }

    /**
     * A knockback resistance of 1.0 cancels knockback fully, so dashes and hover are the only
     * forces that move him.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 360.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /**
     * Every accessor read or written later must be defined here, or SynchedEntityData fails at
     * runtime.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SHIELDED, false);
        builder.define(DORMANT, false);
        builder.define(CHARGE, 0);
    }

    /**
     * Melee and strolling are gated by grounded() so they yield while hovering, charging or
     * dormant. Melee also checks on every continue, so a chase stops the moment he takes off. The
     * stroll checks only when it starts. Targeting prefers whoever hurt him, then the nearest
     * player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true) {
            @Override public boolean canUse() { return grounded() && super.canUse(); }
            @Override public boolean canContinueToUse() { return grounded() && super.canContinueToUse(); }
        });
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override public boolean canUse() { return grounded() && super.canUse(); }
        });
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private boolean grounded() { return !hovering && this.entityData.get(CHARGE) == 0 && !isDormant(); }

    // ----- state accessors -----

    public boolean isShielded() { return this.entityData.get(SHIELDED); }
    @Override public boolean isPowered() { return isShielded(); }
    public boolean isDormant() { return this.entityData.get(DORMANT); }
    public int beamCharge() { return this.entityData.get(CHARGE); }

    public void setDormant(boolean dormant) { this.entityData.set(DORMANT, dormant); }

    /**
     * Fraction of max health, with both bounds inclusive. At 360 max: 238 hp (0.661) is phase 1,
     * 237 (0.658) is phase 2, 119 (0.331) is still phase 2, and 118 (0.328) is phase 3.
     */
    private int phase() {
        float hp = this.getHealth() / this.getMaxHealth();
        return hp <= 0.33f ? 3 : hp <= 0.66f ? 2 : 1;
    }

    @Override
    protected boolean isImmobile() {
        // A dormant Ultron holds still.
        return super.isImmobile() || isDormant();
    }

    // ----- tick -----

    @Override
    public void tick() {
        super.tick();
        Level level = this.level();

        // Client side only renders; all AI and state changes below run on the server.
        if (level.isClientSide) {
            clientEffects();
            if (!isDormant() && !this.onGround()) Jets.ping(this, 3, 2, 1.0f);
            return;
        }

        // Vertical speed is kept, so a dormant Ultron still falls. Players are searched every 10
        // ticks within WAKE_RANGE, and creative and spectator players are ignored.
        if (isDormant()) {
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            if (this.tickCount % 10 == 0) {
                Player near = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(),
                        WAKE_RANGE, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
                if (near != null) wake(near);
            }
        }
    }

    /**
     * The early return keeps the sounds, particles and speech from replaying when a woken Ultron
     * is hit again. The target is null when the damage had no living source.
     */
    private void wake(@Nullable LivingEntity target) {
        if (!isDormant()) return;
        setDormant(false);
        bossEvent.setVisible(true);
        if (target != null) this.setTarget(target);
        if (this.level() instanceof ServerLevel sl) {
            sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2f, 0.6f);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.POWER_UP.get(), SoundSource.HOSTILE, 1.5f, 0.7f);
            sl.sendParticles(ModParticles.ELECTRIC.get(), this.getX(), this.getY() + 1.5, this.getZ(), 40, 0.5, 1.0, 0.5, 0.3);
        }
        UltronBot.say(this, "message.lorrira.ultron.wake");
    }

    // ----- ai -----

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Set before the ServerLevel check so the bar always tracks health.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        if (!(this.level() instanceof ServerLevel sl)) return;

        int phase = phase();
        // phaseSeen is stored before enterPhase runs, so the transition happens once. A single hit
        // from phase 1 to phase 3 runs only the phase 3 transition, with no guards or shield.
        if (phase > phaseSeen) {
            phaseSeen = phase;
            enterPhase(sl, phase);
        }
        tickShield(sl);

        LivingEntity target = this.getTarget();
        // Clearing CHARGE here abandons an unfinished charge without firing. The next charge
        // starts from the full 30 ticks.
        if (target == null || !target.isAlive()) {
            if (hovering) land();
            this.entityData.set(CHARGE, 0);
            return;
        }

        // A charge owns the whole step: no volley, dash, slam or hover until it fires.
        if (this.entityData.get(CHARGE) > 0) {
            tickBeam(sl, target);
            return;
        }

        boolean see = this.hasLineOfSight(target);
        // Squared distance, so the limits below read as 9 = 3 blocks, 4 = 2 blocks and 25 = 5
        // blocks.
        double d2 = this.distanceToSqr(target);

        // Repulsor volley — the base attack, scaled by phase.
        if (--volleyTimer <= 0 && see && d2 > 9) {
            volley(sl, target, phase);
            // Intervals in ticks: 55 in phase 1, 35 in phase 2, 45 in phase 3, where the beam and
            // slam add pressure.
            volleyTimer = (switch (phase) { case 1 -> 55; case 2 -> 35; default -> 45; });
        }

        // Sweep dash to a flank. Not while hovering.
        if (!hovering && --dashTimer <= 0 && d2 > 4) {
            dash(sl, target);
            // 70 ticks (3.5 s) in phase 3, 110 otherwise.
            dashTimer = phase == 3 ? 70 : 110;
        }

        if (phase == 3) {
            // The charge needs sight of the target and a target within 32 blocks. Once the charge
            // is set, the branch at the top of the step handles it until it fires.
            if (--beamTimer <= 0 && see && d2 < BEAM_RANGE * BEAM_RANGE) {
                startBeam(sl);
                beamTimer = 150;
            }
            // Requires standing on ground within 5 blocks, so a slam never comes mid-dash or
            // mid-air.
            if (--slamTimer <= 0 && d2 < 25 && this.onGround()) {
                slam(sl);
                slamTimer = 90;
            }
            // Below 15% means under 54 of 360 hp. The flag is saved, so a reload cannot grant a
            // second last-stand wave.
            if (!secondWave && this.getHealth() / this.getMaxHealth() < 0.15f) {
                secondWave = true;
                summon(sl, target, 2);
                UltronBot.say(this, "message.lorrira.ultron.second_wave");
            }
        }

        // Runs last, so hover's velocity replaces any motion set earlier in the step.
        if (hovering) hover(target);
    }

    private void enterPhase(ServerLevel sl, int phase) {
        if (phase == 2) {
            UltronBot.say(this, "message.lorrira.ultron.phase2");
            // Three guards are summoned, the shield goes up and he takes to the air.
            LivingEntity target = this.getTarget();
            // The target may be null here; summon then leaves the sentries to pick their own.
            summon(sl, target, 3);
            this.entityData.set(SHIELDED, true);
            shieldTicks = 0;
            hovering = true;
            this.setNoGravity(true);
            this.getNavigation().stop();
            sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.SPELL_SHIELD.get(), SoundSource.HOSTILE, 1.5f, 0.6f);
        } else if (phase == 3) {
            UltronBot.say(this, "message.lorrira.ultron.phase3");
            dropShield(sl);
            land();
            // Amplifier 1 is Speed II, for 18000 ticks (15 minutes), with ambient and particles
            // off.
            this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 18000, 1, false, false));
            sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.6f, 1.4f);
            beamTimer = 40; // first charge comes fast
        }
    }

    /**
     * Runs on every AI step, whether or not he has a target, so the timeout counts even while he
     * is idle.
     */
    private void tickShield(ServerLevel sl) {
        if (!isShielded()) return;
        shieldTicks++;
        if (shieldTicks % 4 == 0) {
            sl.sendParticles(ModParticles.ELECTRIC.get(), this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                    6, this.getBbWidth() * 0.8, this.getBbHeight() * 0.5, this.getBbWidth() * 0.8, 0.02);
        }
        if (shieldTicks % 10 != 0) return;

        // A UUID that doesn't resolve to a living sentry counts as down, so the shield can fall
        // once no guard is found.
        boolean guardAlive = false;
        for (UUID id : guards) {
            if (sl.getEntity(id) instanceof UltronSentryEntity u && u.isAlive()) { guardAlive = true; break; }
        }
        // The shield falls if every guard is down, or once it has been up too long.
        if (!guardAlive || shieldTicks > SHIELD_MAX_TICKS) {
            dropShield(sl);
            land();
            UltronBot.say(this, "message.lorrira.ultron.shield_down");
        }
    }

    /**
     * The guard makes repeated calls, from phase 3 and from tickShield, play the sound only once.
     */
    private void dropShield(ServerLevel sl) {
        if (!isShielded()) return;
        this.entityData.set(SHIELDED, false);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.SHORT_CIRCUIT.get(), SoundSource.HOSTILE, 1.5f, 0.8f);
    }

    /**
     * Only flags change; gravity then brings him down from wherever hover left him.
     */
    private void land() {
        hovering = false;
        this.setNoGravity(false);
    }

    /** Drift toward a spot 7 blocks out and 4.5 blocks up that orbits the target slowly. */
    private void hover(LivingEntity target) {
        // At 0.035 rad per tick, one orbit takes about 180 ticks (9 s). Speed is 8% of the
        // remaining offset, capped at 0.55 blocks per tick: 10 blocks off gives 0.8, which is
        // capped to 0.55, and 2 blocks off gives 0.16.
        double ang = this.tickCount * 0.035;
        Vec3 want = target.position().add(Math.cos(ang) * 7, 4.5, Math.sin(ang) * 7);
        Vec3 v = want.subtract(this.position()).scale(0.08);
        if (v.length() > 0.55) v = v.normalize().scale(0.55);
        this.setDeltaMovement(v);
        // Resetting fall distance each hover tick keeps the flight from building up a fall.
        this.fallDistance = 0;
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 30, 30);
    }

    /**
     * Origin for bolts and the beam, at 72% of his height.
     */
    private Vec3 chest() { return this.position().add(0, this.getBbHeight() * 0.72, 0); }

    // ----- attacks -----

    /** A fan of three (four in phase 2, five in phase 3) repulsor bolts. */
    private void volley(ServerLevel sl, LivingEntity target, int phase) {
        // Bolts are spread 7 degrees apart around the aim line. Five bolts go at -14, -7, 0, 7 and
        // 14 degrees; four at -10.5, -3.5, 3.5 and 10.5.
        int shots = phase == 1 ? 3 : phase == 2 ? 4 : 5;
        Vec3 from = chest();
        Vec3 aim = target.getEyePosition().subtract(from).normalize();
        for (int i = 0; i < shots; i++) {
            float off = (i - (shots - 1) / 2.0f) * 7f;
            Vec3 dir = aim.yRot((float) Math.toRadians(off));
            RepulsorBlastEntity blast = new RepulsorBlastEntity(sl, this, 7.0f);
            // aim is a unit vector, so each bolt starts one block out from the chest along its own
            // heading. It then moves 1.3 blocks per tick.
            blast.setPos(from.x + dir.x, from.y + dir.y, from.z + dir.z);
            blast.setDeltaMovement(dir.scale(1.3));
            sl.addFreshEntity(blast);
        }
        this.getLookControl().setLookAt(target, 30, 30);
        this.swing(InteractionHand.MAIN_HAND);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.REPULSOR.get(), SoundSource.HOSTILE, 1.4f, 0.75f);
    }

    /** Blur to flank position with a small hop. Momentum marked for the client. */
    private void dash(ServerLevel sl, LivingEntity target) {
        Vec3 to = target.position().subtract(this.position());
        Vec3 flat = new Vec3(to.x, 0, to.z);
        // The target is almost straight above or below, so there is no horizontal heading and the
        // dash is skipped.
        if (flat.lengthSqr() < 1.0E-4) return;
        flat = flat.normalize();
        Vec3 side = new Vec3(-flat.z, 0, flat.x).scale(random.nextBoolean() ? 1 : -1);
        // Mixing 0.55 forward with 0.85 sideways sends him about 57 degrees off the line to the
        // target, on a random side, at 1.5 blocks per tick with a 0.30 hop.
        Vec3 dir = flat.scale(0.55).add(side.scale(0.85)).normalize();
        this.setDeltaMovement(dir.x * 1.5, 0.30, dir.z * 1.5);
        this.hurtMarked = true;
        sl.sendParticles(ModParticles.FLAME.get(), this.getX(), this.getY() + 0.1, this.getZ(), 12, 0.2, 0.05, 0.2, 0.05);
        sl.sendParticles(ModParticles.DUST.get(), this.getX(), this.getY() + 0.1, this.getZ(), 8, 0.3, 0.05, 0.3, 0.03);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.THRUSTER.get(), SoundSource.HOSTILE, 1.2f, 0.9f);
    }

    private void startBeam(ServerLevel sl) {
        this.entityData.set(CHARGE, BEAM_CHARGE_TICKS);
        // Cleared so the first countdown tick captures a fresh aim, not the last beam's frozen
        // point.
        this.beamAim = null;
        this.getNavigation().stop();
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.UNIBEAM_CHARGE.get(), SoundSource.HOSTILE, 2.0f, 0.7f);
        UltronBot.say(this, "message.lorrira.ultron.beam");
    }

    /** Hold the body still, count down, then fire down a frozen aim line. */
    private void tickBeam(ServerLevel sl, LivingEntity target) {
        // Decrements before aiming. From 30: ticks with t from 29 to 10 track the target (20
        // ticks), t from 9 to 1 hold the frozen aim, and t = 0 fires on the 30th tick.
        int t = this.entityData.get(CHARGE) - 1;
        this.entityData.set(CHARGE, t);
        this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
        this.getNavigation().stop();

        // He tracks the target until the last few ticks, then the shot goes
        // where the target *was* — stepping out sideways dodges it.
        if (t >= BEAM_LOCK_TICKS || beamAim == null)
            beamAim = target.getEyePosition().add(0, -0.4, 0);
        this.getLookControl().setLookAt(beamAim.x, beamAim.y, beamAim.z, 60, 60);

        if (t > 0) return;

        // Fire: a red lance down the locked line.
        Vec3 from = chest();
        Vec3 dir = beamAim.subtract(from).normalize();
        Vec3 end = from.add(dir.scale(BEAM_RANGE));
        // The beam stops at the first solid block; fluids don't stop it.
        BlockHitResult hit = sl.clip(new ClipContext(from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        end = hit.getLocation();
        double len = end.distanceTo(from);

        DustParticleOptions red = new DustParticleOptions(new Vector3f(1.0f, 0.12f, 0.10f), 2.0f);
        // Two red particles every half block along the part of the beam that is clear.
        for (double d = 0.5; d < len; d += 0.5) {
            Vec3 p = from.add(dir.scale(d));
            sl.sendParticles(red, p.x, p.y, p.z, 2, 0.08, 0.08, 0.08, 0);
        }
        sl.sendParticles(ModParticles.BLAST.get(), end.x, end.y, end.z, 1, 0, 0, 0, 0);

        // Damage everything the line passes through (himself and other Ultron bots excluded).
        AABB box = new AABB(from, end).inflate(1.2);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && !(e instanceof UltronBot) && e.isAlive())) {
            Vec3 c = e.position().add(0, e.getBbHeight() * 0.5, 0);
            double along = Mth.clamp(c.subtract(from).dot(dir), 0, len);
            if (from.add(dir.scale(along)).distanceTo(c) < 1.1 + e.getBbWidth() * 0.5) {
                // 18 damage as indirect magic, plus 4 seconds of fire.
                e.hurt(this.damageSources().indirectMagic(this, this), 18f);
                e.igniteForSeconds(4);
            }
        }
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.UNIBEAM.get(), SoundSource.HOSTILE, 2.0f, 0.6f);
        sl.playSound(null, end.x, end.y, end.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0f, 1.2f);
    }

    /**
     * Five rings of 8 times the ring number particles, radius 1 to 5 blocks: 120 particles in all.
     */
    private void slam(ServerLevel sl) {
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 2.0f, 0.5f);
        for (int ring = 1; ring <= 5; ring++) {
            for (int k = 0; k < 8 * ring; k++) {
                double a = 2 * Math.PI * k / (8 * ring);
                sl.sendParticles(ModParticles.ELECTRIC.get(), this.getX() + Math.cos(a) * ring, this.getY() + 0.1, this.getZ() + Math.sin(a) * ring, 1, 0, 0.05, 0, 0.02);
            }
        }
        // A box 5 blocks out and 2 up or down from his hitbox; there is no line-of-sight check, so
        // walls don't shield anyone.
        List<LivingEntity> hit = sl.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(5, 2, 5),
                e -> e != this && !(e instanceof UltronBot));
        for (LivingEntity e : hit) {
            Vec3 away = e.position().subtract(this.position());
            // Pushes victims 1.3 blocks per tick outward and 0.65 up. Anyone on his exact spot has
            // no outward direction and goes along +x.
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : away.normalize().scale(1.3);
            e.hurt(this.damageSources().mobAttack(this), 10f);
            e.setDeltaMovement(away.x, 0.65, away.z);
            e.hurtMarked = true;
        }
    }

    /**
     * Sentries are spaced evenly on a 3-block circle, with each angle shifted by a random 0 to 1
     * radian. If a sentry's spawn box collides there, it appears on Ultron's own position. A
     * failed create skips that sentry, so fewer than count may appear.
     */
    private void summon(ServerLevel sl, @Nullable LivingEntity target, int count) {
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.5f, 0.5f);
        for (int i = 0; i < count; i++) {
            UltronSentryEntity u = ModEntities.ULTRON_SENTRY.get().create(sl);
            if (u == null) continue;
            double a = 2 * Math.PI * i / count + random.nextDouble();
            double sx = this.getX() + Math.cos(a) * 3;
            double sz = this.getZ() + Math.sin(a) * 3;
            BlockPos at = BlockPos.containing(sx, this.getY(), sz);
            if (!sl.noCollision(u.getType().getSpawnAABB(sx, this.getY(), sz))) {
                sx = this.getX(); sz = this.getZ(); at = this.blockPosition();
            }
            // Y comes from the block position, so the sentry stands at the floor of its block
            // column.
            u.moveTo(sx, at.getY(), sz, random.nextFloat() * 360f, 0);
            u.finalizeSpawn(sl, sl.getCurrentDifficultyAt(at), MobSpawnType.MOB_SUMMONED, null);
            if (target != null) u.setTarget(target);
            sl.addFreshEntity(u);
            // Recorded for tickShield's guard check; every summon adds entries, and nothing
            // removes them.
            guards.add(u.getUUID());
            sl.sendParticles(ModParticles.ELECTRIC.get(), u.getX(), u.getY() + 1, u.getZ(), 20, 0.3, 0.8, 0.3, 0.1);
        }
    }

    // ----- client fx -----

    private void clientEffects() {
        // Runs on the client, using the synced counter.
        int t = beamCharge();
        if (t > 0) {
            // Red light gathers toward the chest while the beam charges.
            Vec3 c = chest();
            for (int i = 0; i < 3; i++) {
                double gx = (random.nextDouble() - 0.5) * 2.4;
                double gy = (random.nextDouble() - 0.5) * 2.4;
                double gz = (random.nextDouble() - 0.5) * 2.4;
                DustParticleOptions red = new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.1f), 1.2f);
                // Each speck starts up to 1.2 blocks out and moves back by 20% of its offset per
                // tick, so the glow draws inward.
                this.level().addParticle(red, c.x + gx, c.y + gy, c.z + gz, -gx * 0.2, -gy * 0.2, -gz * 0.2);
            }
        }
        // About one spark every 8 ticks while dormant.
        if (isDormant() && random.nextInt(8) == 0) {
            this.level().addParticle(ModParticles.ELECTRIC.get(),
                    this.getX() + (random.nextDouble() - 0.5), this.getY() + random.nextDouble() * 2, this.getZ() + (random.nextDouble() - 0.5), 0, 0, 0);
        }
    }

    // ----- damage and immunities -----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Friendly fire is refused before the wake check, so it never wakes him.
        if (UltronBot.friendlyFire(source)) return false;
        // Any other damage wakes a dormant Ultron and targets the attacker if it is living.
        if (!this.level().isClientSide && isDormant())
            wake(source.getEntity() instanceof LivingEntity le ? le : null);
        if (isShielded() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // The shield absorbs 80% of anything that doesn't bypass invulnerability.
            amount *= 0.2f;
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ModParticles.ELECTRIC.get(), this.getX(), this.getY() + 1.4, this.getZ(), 10, 0.6, 0.6, 0.6, 0.2);
                sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0f, 1.4f);
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        Holder<MobEffect> e = effect.getEffect();
        // Stops these effects from applying at all.
        if (e == MobEffects.POISON || e == MobEffects.WITHER || e == MobEffects.HUNGER || e == MobEffects.WEAKNESS)
            return false;
        return super.canBeAffected(effect);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false; // jets
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        // Refusing every dimension change keeps the fight and its boss bar in one level.
        return false;
    }

    // Persistent: never despawns.
    @Override protected boolean shouldDespawnInPeaceful() { return false; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public void die(DamageSource source) {
        // super.die runs first, so the normal death handling happens before the effects and
        // speech.
        super.die(source);
        if (this.level() instanceof ServerLevel sl) {
            UltronBot.say(this, "message.lorrira.ultron.death");
            sl.sendParticles(ModParticles.BLAST_BIG.get(), this.getX(), this.getY() + 1.2, this.getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ModParticles.ELECTRIC.get(), this.getX(), this.getY() + 1.2, this.getZ(), 60, 0.6, 1.0, 0.6, 0.4);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.POWER_DOWN.get(), SoundSource.HOSTILE, 2.0f, 0.6f);
        }
    }

    @Override @Nullable protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override @Nullable protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.IRON_GOLEM_STEP, 0.7f, 1.15f);
    }

    // ----- boss bar / save -----

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // Visibility is set for the whole bar each time a player starts tracking him, so the bar
        // stays hidden while he is dormant until wake shows it.
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
        bossEvent.setVisible(!isDormant());
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Timers, shield ticks, hovering and the guard list are not written, so they restart from
        // their starting values after a reload.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Dormant", isDormant());
        tag.putInt("Phase", phaseSeen);
        tag.putBoolean("SecondWave", secondWave);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setDormant(tag.getBoolean("Dormant"));
        // getInt gives 0 for a missing key, and max keeps the phase at least 1. A reload into a
        // later phase won't replay its transition.
        phaseSeen = Math.max(1, tag.getInt("Phase"));
        secondWave = tag.getBoolean("SecondWave");
        // Hovering, the shield and its guards are not saved, so a reloaded Ultron comes down
        // unshielded, as when the shield falls.
        land();
        // A custom name replaces the translated title on the boss bar.
        if (this.hasCustomName()) bossEvent.setName(this.getDisplayName());
    }
}
