/*
 * A server-side boss mob whose customServerAiStep drives the whole fight each tick. It updates the
 * boss bar, handles sleeping and waking, and advances pending Bifrost lines, rune zones, mist and
 * the blink-stab combo. It then either holds a stagger, continues the final burst or hallucination
 * charge, or picks a random ready ability for the current health phase. Each ability sets its own
 * cooldown, and all share the global cooldown gcd. The hurt override feeds damage back into this
 * state: it wakes him, interrupts channels, and sometimes blinks him behind the attacker. Clones
 * come from spawnClone and are removed by vanishFakes, matched by owner UUID and mode.
 */
package com.lorrira.loki;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.strange.EldritchBoltEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Loki boss. Health decides the phase:
 *
 * <pre>
 *   PHASE 1   always     : eldritch blast · blink-stab dash · decoy
 *   PHASE 2   below 67 % : + clone army · hallucination (mist, fakes and a charge)
 *   PHASE 3   below 34 % : + Bifrost lines · phantom blades · shattering zones
 * </pre>
 *
 * While the hallucination charge builds, enough damage to Loki interrupts it and staggers him.
 * Below 18 % health he channels a final burst once; any hit interrupts it.
 * A sleeping Loki wakes when his target comes within 24 blocks or when he is hurt.
 */
public class LokiBossEntity extends Monster {

    /**
     * One entry per randomly chosen ability; customServerAiStep fills a pool with the entries
     * whose cooldowns and phase allow them and switches on a uniform pick.
     */
    private enum Ability {
        BLAST, DASH, DECOY, CLONES, HALLUCINATION, BIFROST, BLADES, SHATTER
    }

    // ===== particles =====

    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.25f), 1.4f);
    /**
     * Dust colours for tickMist (MIST), the Bifrost telegraph in tickStrikes (MARK), the zone
     * rings in tickZones (RIFT) and chargeRings (GOLD); the float after the colour vector is the
     * dust size. These RIFT dust options are distinct from ModParticles.RIFT, which the teleports
     * use.
     */
    private static final DustParticleOptions MIST = new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.4f), 2.2f);
    private static final DustParticleOptions MARK = new DustParticleOptions(new Vector3f(1.0f, 0.25f, 0.2f), 1.4f);
    private static final DustParticleOptions RIFT = new DustParticleOptions(new Vector3f(0.6f, 0.2f, 1.0f), 1.6f);

    /**
     * Progress is set from the health fraction every AI step. Players join it on wake, or when
     * they start seeing an awake Loki, and leave when they stop seeing him. NOTCHED_10 draws the
     * bar in ten segments.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.lorrira.loki_boss"),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /** Bifrost lines waiting to detonate. */
    private static final class Strike {
        /**
         * Both ends lie 15 blocks either side of the target's position at cast time, so the line
         * is 30 blocks long and its length is never zero.
         */
        final Vec3 start;
        final Vec3 end;
        /**
         * Telegraph countdown, decremented after each check in tickStrikes. Starting at 50, the
         * line shows marks for 50 calls and detonates on the 51st, when the check sees 0.
         */
        int ticks;

        Strike(Vec3 start, Vec3 end, int ticks) {
            this.start = start;
            this.end = end;
            this.ticks = ticks;
        }
    }

    /**
     * Kept only in memory: addAdditionalSaveData writes none of these, and die clears the list.
     */
    private final List<Strike> strikes = new ArrayList<>();

    /** Ground runes for the shattering-energy ability. */
    private static final class Zone {
        final Vec3 pos;
        /**
         * Ticks of ring telegraph before the zone becomes active.
         */
        int delay;
        /**
         * Active ticks after the delay; the zone is removed once this has counted down past zero.
         */
        int life;

        Zone(Vec3 pos, int delay, int life) {
            this.pos = pos;
            this.delay = delay;
            this.life = life;
        }
    }

    /**
     * Like strikes, zones are not saved and are cleared in die.
     */
    private final List<Zone> zones = new ArrayList<>();

    /**
     * Highest phase already announced. It starts at 1 so phase 1 never triggers the tell, and it
     * is saved so a reload does not replay announcements.
     */
    private int phaseSeen = 1;
    /**
     * Global cooldown between ability picks. It is decremented only when the AI step gets past the
     * stagger, channel and target checks, so the initial 60 delays the first ability by at least
     * 60 such ticks.
     */
    private int gcd = 60;
    /**
     * Per-ability cooldowns in ticks; these are the starting values. Each counts down by one in
     * the same step as gcd and is reset by its ability method.
     */
    private int blastCd = 20;
    private int dashCd = 60;
    private int decoyCd = 120;
    private int cloneCd = 100;
    private int hallucCd = 260;
    private int bifrostCd = 60;
    private int bladesCd = 120;
    private int shatterCd = 200;

    /** Blink-strike combo: stabs remaining and ticks until the next one. */
    private int stabTimer;
    /**
     * The combo advances only while a target exists; stab sets this to 0 early if the target is
     * dead or out of reach.
     */
    private int stabsLeft;

    /**
     * Mist duration set to 180 by hallucination and consumed by tickMist. It outlasts the 100-tick
     * charge, so the mist lingers after the burst or interrupt.
     */
    private int hallucTicks;

    /** Hallucination charge: deal enough damage before this runs out to interrupt it. */
    private int chargeTicks;

    /**
     * Damage taken since the current charge began, reset to 0 at each start; reaching 18 calls
     * interruptCharge.
     */
    private float chargeDamage;

    /** Final burst countdown: any hit before it bursts interrupts it. */
    private int finalTicks;

    /**
     * Set as soon as the final burst starts, whether it completes or is interrupted. It is saved,
     * so the burst can happen at most once per entity.
     */
    private boolean finalDone;

    /** While staggered he is open: hits land for more. */
    private int stagger;

    /**
     * tickCount before which non-forced lines are dropped; every line that is sent pushes it 100
     * ticks ahead.
     */
    private int nextSpeech;
    /**
     * True by default so a normally spawned Loki fights at once; only sleep clears it.
     */
    private boolean awake = true;

    /**
     * UUID of the latest decoy; decoyAlive looks it up to keep a second decoy from spawning while
     * the first still exists.
     */
    @Nullable
    private UUID decoyId;

    /**
     * setPersistenceRequired, together with removeWhenFarAway returning false, keeps the boss from
     * despawning.
     */
    public LokiBossEntity(EntityType<? extends LokiBossEntity> type, Level level) {
        super(type, level);
        this.xpReward = 300;
        this.setPersistenceRequired();
    }

    /**
     * With 450 max health, phase 2 starts below 301.5, phase 3 below 153, the doubled Bifrost and
     * seven-zone shatter below 112.5, and the final burst below 81.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 450.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    /**
     * Lower numbers take priority. Only the stroll is gated by awake; the melee goal idles while
     * asleep because the AI step clears the target.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        // Anonymous subclass so a sleeping Loki never wanders away from his home spot.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D) {
            @Override
            public boolean canUse() {
                return awake && super.canUse();
            }
        });
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Hurt-by targeting outranks the nearest-player goal, so an attacker becomes the target
        // even when another player is closer.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Computed from current health on every call rather than stored. For example, 300/450 ≈ 0.667
     * gives phase 2, and 150/450 ≈ 0.333 gives phase 3.
     */
    private int phase() {
        float frac = this.getHealth() / this.getMaxHealth();
        if (frac < 0.34f) return 3;
        if (frac < 0.67f) return 2;
        return 1;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Fills the main hand and all four armour slots with the Loki set, replacing anything
        // already there.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LOKI_DAGGER.get()));
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.LOKI_HELMET.get()));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.LOKI_CHESTPLATE.get()));
        this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.LOKI_LEGGINGS.get()));
        this.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.LOKI_BOOTS.get()));
    }

    // Loki never drops what he wears.
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Called explicitly after super, so every spawn that runs finalizeSpawn gets the full set.
        populateDefaultEquipmentSlots(this.random, difficulty);
        // Zero drop chance covers every slot, the off-hand included; the dagger can still drop
        // from dropCustomDeathLoot at 60 %.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setDropChance(slot, 0.0f);
        }
        return data;
    }

    // ===== sleep / wake =====

    /** Asleep until a target gets close, and kept near his home meanwhile. */
    public void sleep(BlockPos home) {
        awake = false;
        // Restricts movement to 14 blocks around home; wake clears the restriction.
        this.restrictTo(home, 14);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        // The home position is written only while asleep with a restriction.
        // readAdditionalSaveData needs HomeX too, so a sleeping flag without a home loads awake.
        nbt.putBoolean("SleepingInSanctum", !awake);
        nbt.putBoolean("FinalDone", finalDone);
        nbt.putInt("PhaseSeen", phaseSeen);
        if (!awake && this.hasRestriction()) {
            BlockPos home = this.getRestrictCenter();
            nbt.putInt("HomeX", home.getX());
            nbt.putInt("HomeY", home.getY());
            nbt.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        finalDone = nbt.getBoolean("FinalDone");
        // getInt yields 0 for a missing key; the clamp keeps the phase-tell comparison starting
        // from phase 1.
        phaseSeen = Math.max(1, nbt.getInt("PhaseSeen"));
        // Loki stays awake, the field default, unless both the flag and HomeX are present.
        if (nbt.getBoolean("SleepingInSanctum") && nbt.contains("HomeX")) {
            this.sleep(new BlockPos(nbt.getInt("HomeX"), nbt.getInt("HomeY"), nbt.getInt("HomeZ")));
        }
    }

    /**
     * Called from the AI step when the target comes near and from hurt when he is asleep.
     */
    private void wake(ServerLevel level) {
        awake = true;
        this.clearRestriction();
        // Players within 100 blocks are added to the bar directly, since startSeenByPlayer skipped
        // them while he slept.
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(this) < 100.0D * 100.0D) {
                bossEvent.addPlayer(player);
            }
        }
        say("intro", 2, true);
    }

    /**
     * Builds the translation key loki.say.<key>.<n> with n drawn from 1 to variants; say("blast",
     * 3, false) picks one of blast.1, blast.2 or blast.3. Forced lines ignore the speech cooldown
     * but still restart it.
     */
    private void say(String key, int variants, boolean force) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        if (!force && this.tickCount < nextSpeech) {
            return;
        }
        nextSpeech = this.tickCount + 100;
        Component line = Component.literal("<")
                .append(Component.translatable("entity.lorrira.loki_boss").withStyle(ChatFormatting.GREEN))
                .append("> ")
                .append(Component.translatable("loki.say." + key + "." + (1 + random.nextInt(variants)))
                        .withStyle(ChatFormatting.ITALIC));
        for (ServerPlayer player : level.players()) {
            // Broadcast to players within 80 blocks.
            if (player.distanceToSqr(this) < 80.0D * 80.0D) {
                player.sendSystemMessage(line);
            }
        }
    }

    // ===== per-tick orchestration =====

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Updated before the level check, so the bar tracks health every step.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity target = this.getTarget();

        // A sleeping Loki does nothing else this tick: no cooldowns, strikes or abilities.
        if (!awake) {
            if (target != null && this.distanceToSqr(target) < 24.0D * 24.0D) {
                wake(level);
            } else {
                if (target != null) {
                    // Dropping the target keeps the melee goal from chasing someone still outside
                    // the 24-block wake range.
                    this.setTarget(null);
                }
                return;
            }
        } else if (this.tickCount == 1) {
            say("intro", 2, true);
        }

        // These effect tickers run before the stagger and channel checks, so lines, runes and mist
        // keep going while he is staggered or channelling.
        tickStrikes(level);
        tickZones(level);
        tickMist(level);

        // dash sets stabsLeft to 2 and stabTimer to 6, so the first stab lands 6 ticks after the
        // blink and the second 7 ticks later. The timer only counts down while a target exists,
        // because of the short-circuit.
        if (stabsLeft > 0 && target != null && --stabTimer <= 0) {
            stab(level, target);
            stabsLeft--;
            stabTimer = 7;
        }

        // Staggered: movement stops and the step ends here, so channels, phase tells, cooldowns
        // and ability picks all wait.
        if (stagger > 0) {
            stagger--;
            this.getNavigation().stop();
            if (this.tickCount % 3 == 0) {
                level.sendParticles(ModParticles.SPARK.get(), this.getX(), this.getY() + 2.1, this.getZ(),
                        3, 0.3, 0.1, 0.3, 0.05);
            }
            return;
        }

        // The final burst is checked before the charge. Both can only be started after these
        // returns, so the two channels never overlap.
        if (finalTicks > 0) {
            tickFinal(level);
            return;
        }
        if (chargeTicks > 0) {
            tickCharge(level);
            return;
        }

        // Without a target, cooldowns and gcd stay frozen.
        if (target == null) {
            return;
        }

        // Entering a new phase: punctuate it with a dramatic tell.
        int phase = phase();
        // The tell uses up this tick and sets gcd to 40. Dropping straight from phase 1 to phase 3
        // sets phaseSeen to 3 and plays only the phase3 line.
        if (phase > phaseSeen) {
            phaseSeen = phase;
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.HOSTILE, 2.0f, 0.6f);
            level.sendParticles(ModParticles.GLIMMER.get(), this.getX(), this.getY() + 1.0, this.getZ(),
                    40, 0.6, 1.0, 0.6, 0.2);
            say(phase == 2 ? "phase2" : "phase3", 1, true);
            gcd = 40;
            return;
        }

        // The final burst: started once, when health first drops low enough.
        if (!finalDone && this.getHealth() < this.getMaxHealth() * 0.18f) {
            startFinal(level, target);
            return;
        }

        // Clamped at 0; a ready ability stays ready until it is picked.
        blastCd = Math.max(0, blastCd - 1);
        dashCd = Math.max(0, dashCd - 1);
        decoyCd = Math.max(0, decoyCd - 1);
        cloneCd = Math.max(0, cloneCd - 1);
        hallucCd = Math.max(0, hallucCd - 1);
        bifrostCd = Math.max(0, bifrostCd - 1);
        bladesCd = Math.max(0, bladesCd - 1);
        shatterCd = Math.max(0, shatterCd - 1);

        // gcd keeps falling during the stab combo, so the next ability can be picked on the first
        // free tick after the combo ends.
        if (--gcd > 0 || stabsLeft > 0) {
            return;
        }

        double dist = this.distanceTo(target);
        List<Ability> pool = new ArrayList<>();

        // Blast only at range: more than 5 blocks from the target.
        if (blastCd == 0 && dist > 5.0D) pool.add(Ability.BLAST);
        if (dashCd == 0) pool.add(Ability.DASH);
        // A decoy is offered only while no earlier decoy is still in the level.
        if (decoyCd == 0 && !decoyAlive(level)) pool.add(Ability.DECOY);
        if (phase >= 2) {
            if (cloneCd == 0) pool.add(Ability.CLONES);
            if (hallucCd == 0) pool.add(Ability.HALLUCINATION);
        }
        if (phase >= 3) {
            if (bifrostCd == 0) pool.add(Ability.BIFROST);
            if (bladesCd == 0) pool.add(Ability.BLADES);
            if (shatterCd == 0) pool.add(Ability.SHATTER);
        }
        if (pool.isEmpty()) {
            return;
        }

        // Uniform choice. In phase 1, with the target 3 blocks away and dash and decoy ready, each
        // has a 50 % chance.
        Ability pick = pool.get(random.nextInt(pool.size()));
        switch (pick) {
            case BLAST -> blast(level, target, phase);
            case DASH -> dash(level, target);
            case DECOY -> decoy(level, target);
            case CLONES -> cloneArmy(level, target);
            case HALLUCINATION -> hallucination(level, target);
            case BIFROST -> bifrost(level, target);
            case BLADES -> blades(level, target);
            case SHATTER -> shatter(level, target);
        }
        // Set after every pick, even when dash found no spot. In that case dashCd stays 0, so dash
        // remains in the pool.
        gcd = phase == 1 ? 50 : phase == 2 ? 40 : 30;
    }

    // ===== phase 1 abilities =====

    private void blast(ServerLevel level, LivingEntity target, int phase) {
        // Shots start 1.7 blocks above his feet and aim at the target's eyes.
        Vec3 origin = this.position().add(0.0D, 1.7D, 0.0D);
        Vec3 dir = target.getEyePosition().subtract(origin).normalize();
        int count = phase >= 3 ? 3 : 1;
        for (int i = 0; i < count; i++) {
            // Rotates the aim around the vertical axis. With count 3, offsets are -10, 0 and +10
            // degrees; with count 1, 0.
            Vec3 spread = dir.yRot((float) Math.toRadians((i - (count - 1) / 2.0f) * 10.0f));
            level.addFreshEntity(new EldritchBoltEntity(level, this, origin, spread,
                    1.5f, 7.0f, 0.2f, 3));
        }
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE, 1.4f, 1.3f);
        this.swing(InteractionHand.MAIN_HAND);
        // Phase 3 fires three bolts and recharges faster.
        blastCd = phase >= 3 ? 70 : 100;
        say("blast", 3, false);
    }

    /** He does not run at you. He blips straight to your back and drives daggers in. */
    private void dash(ServerLevel level, LivingEntity target) {
        // If no free spot exists, nothing happens and no cooldown is set.
        if (!teleportBehind(level, target)) {
            return;
        }
        stabsLeft = 2;
        stabTimer = 6;
        dashCd = 140;
        say("dash", 3, false);
    }

    /**
     * Tries spots 1.9 blocks behind the target's horizontal facing, rotated by 0, 40, -40, 80, -80
     * and 140 degrees, and takes the first where his bounding box fits at the target's height. It
     * returns false if none fits.
     */
    private boolean teleportBehind(ServerLevel level, LivingEntity target) {
        Vec3 look = target.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        if (flat.lengthSqr() < 1.0E-4D) {
            // Looking straight up or down leaves almost no horizontal facing, so +Z is used
            // instead of normalising a near-zero vector.
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            flat = flat.normalize();
        }
        Vec3 old = this.position();
        for (double angle : new double[] {0.0D, 40.0D, -40.0D, 80.0D, -80.0D, 140.0D}) {
            // Subtracting puts the spot behind; a target facing +Z gets a spot 1.9 blocks toward
            // -Z.
            Vec3 spot = target.position().subtract(flat.yRot((float) Math.toRadians(angle)).scale(1.9D));
            // Collision is tested with his own box shifted to the candidate, with the feet at the
            // target's y.
            if (!level.noCollision(this, this.getBoundingBox().move(spot.x - this.getX(),
                    target.getY() - this.getY(), spot.z - this.getZ()))) {
                continue;
            }
            level.sendParticles(ModParticles.RIFT.get(), old.x, old.y + 1.0, old.z, 30, 0.3, 0.8, 0.3, 0.5);
            this.teleportTo(spot.x, target.getY(), spot.z);
            this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            level.sendParticles(ModParticles.RIFT.get(), spot.x, target.getY() + 1.0, spot.z, 30, 0.3, 0.8, 0.3, 0.5);
            level.playSound(null, spot.x, target.getY(), spot.z, SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.HOSTILE, 1.4f, 1.5f);
            return true;
        }
        return false;
    }

    private void stab(ServerLevel level, LivingEntity target) {
        // Beyond 20 squared blocks, about 4.47 blocks, or with a dead target, the whole remaining
        // combo is cancelled.
        if (!target.isAlive() || this.distanceToSqr(target) > 20.0D) {
            stabsLeft = 0;
            return;
        }
        this.swing(InteractionHand.MAIN_HAND);
        // Damage grows with phase: 7.5, 9 or 10.5.
        target.hurt(this.damageSources().mobAttack(this), 6.0f + phase() * 1.5f);
        level.sendParticles(ModParticles.SPARK.get(), target.getX(), target.getY() + 1.0, target.getZ(),
                10, 0.3, 0.4, 0.3, 0.3);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 1.5f);
    }

    private boolean decoyAlive(ServerLevel level) {
        // getEntity returns null once the decoy is gone from the level, freeing the decoy slot.
        return decoyId != null && level.getEntity(decoyId) != null;
    }

    // ===== clones =====

    /**
     * A clone wearing copies of Loki's equipment. It faces {@code anchor}, and a mode 2 clone
     * also targets it.
     */
    private LokiCloneEntity spawnClone(ServerLevel level, Vec3 at, @Nullable LivingEntity anchor,
                                       int mode, int duration) {
        // If creation returns null, nothing spawns and null is returned; both decoy and cloneArmy
        // tolerate this.
        LokiCloneEntity clone = ModEntities.LOKI_CLONE.get().create(level);
        if (clone == null) {
            return null;
        }
        // Starts with Loki's yaw; lookAt below turns it toward the anchor when one is given.
        clone.moveTo(at.x, at.y, at.z, this.getYRot(), 0.0f);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Each clone gets copies of Loki's stacks with zero drop chance, so it looks identical
            // and drops nothing.
            clone.setItemSlot(slot, this.getItemBySlot(slot).copy());
            clone.setDropChance(slot, 0.0f);
        }
        clone.setup(this, mode, duration);
        if (anchor != null) {
            clone.lookAt(EntityAnchorArgument.Anchor.EYES, anchor.getEyePosition());
            if (mode == 2) {
                clone.setTarget(anchor);
            }
        }
        level.addFreshEntity(clone);
        level.sendParticles(ModParticles.GLIMMER.get(), at.x, at.y + 1.0, at.z, 14, 0.3, 0.8, 0.3, 0.1);
        return clone;
    }

    private void decoy(ServerLevel level, LivingEntity target) {
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // Placed 2.5 blocks from Loki at a random angle, without a collision check.
        Vec3 spot = this.position().add(Math.cos(angle) * 2.5D, 0.0D, Math.sin(angle) * 2.5D);
        LokiCloneEntity clone = spawnClone(level, spot, target, 1, 280);
        if (clone != null) {
            decoyId = clone.getUUID();
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.5f, 1.0f);
        }
        // Cooldown applies even if the clone failed to spawn.
        decoyCd = 320;
        say("decoy", 2, false);
    }

    /**
     * Steps inward along the angle, and up to three blocks up, until the spot is free;
     * falls back to the target's own position.
     */
    private Vec3 ringSpot(ServerLevel level, LivingEntity around, double angle, double radius) {
        for (double r = radius; r >= 3.0D; r -= 1.5D) {
            double x = around.getX() + Math.cos(angle) * r;
            double z = around.getZ() + Math.sin(angle) * r;
            for (int dy = 0; dy <= 3; dy++) {
                Vec3 p = new Vec3(x, around.getY() + dy, z);
                if (level.noCollision(this, this.getBoundingBox().move(p.x - this.getX(),
                        p.y - this.getY(), p.z - this.getZ()))) {
                    return p;
                }
            }
        }
        return around.position();
    }

    private void cloneArmy(ServerLevel level, LivingEntity target) {
        // Three to five clones plus Loki fill four to six evenly spaced slots; with four slots
        // they stand 90 degrees apart.
        int count = 3 + random.nextInt(3);
        int total = count + 1;
        // Random slot for the real Loki, so his place in the ring varies each cast.
        int real = random.nextInt(total);
        double start = random.nextDouble() * Math.PI * 2.0D;
        for (int i = 0; i < total; i++) {
            Vec3 spot = ringSpot(level, target, start + Math.PI * 2.0D * i / total, 7.5D);
            if (i == real) {
                // The real one steps through the rift to where the false twins stand.
                level.sendParticles(ModParticles.RIFT.get(), this.getX(), this.getY() + 1.0, this.getZ(),
                        30, 0.3, 0.8, 0.3, 0.5);
                this.teleportTo(spot.x, spot.y, spot.z);
                this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            } else {
                // Mode 2 clones are given the player as target, per spawnClone.
                spawnClone(level, spot, target, 2, 400);
            }
        }
        // Played after the loop, so it comes from Loki's new position.
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 2.0f, 0.8f);
        cloneCd = 500;
        say("clone", 2, false);
    }

    // ===== hallucination =====

    private void hallucination(ServerLevel level, LivingEntity target) {
        // Mist lasts 180 ticks, the same as the clone duration passed below.
        hallucTicks = 180;
        double start = random.nextDouble() * Math.PI * 2.0D;
        for (int i = 0; i < 5; i++) {
            Vec3 spot = ringSpot(level, target, start + Math.PI * 2.0D * i / 5.0D, 8.0D);
            // Five slots 72 degrees apart at radius 8. The first three are mode 3, which
            // chargeRings also circles as charge sources; the last two are mode 2 and target the
            // player.
            spawnClone(level, spot, target, i < 3 ? 3 : 2, 180);
        }
        // A 100-tick charge; 18 damage before it ends interrupts it via hurt.
        chargeTicks = 100;
        chargeDamage = 0.0f;
        hallucCd = 900;
        say("halluc", 2, true);
    }

    /** Green mist around Loki, plus darkness and fake sounds for nearby players. */
    private void tickMist(ServerLevel level) {
        // Runs even while staggered, since it is ticked before the stagger check.
        if (hallucTicks <= 0) {
            return;
        }
        hallucTicks--;
        if (this.tickCount % 2 == 0) {
            for (int i = 0; i < 18; i++) {
                // Eighteen dust points every other tick, scattered up to 16 blocks either way
                // horizontally and 3 up.
                level.sendParticles(MIST,
                        this.getX() + (random.nextDouble() - 0.5D) * 32.0D,
                        this.getY() + random.nextDouble() * 3.0D,
                        this.getZ() + (random.nextDouble() - 0.5D) * 32.0D,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        for (ServerPlayer player : level.players()) {
            // Only survival and adventure players within 24 blocks are affected.
            if (player.distanceToSqr(this) > 24.0D * 24.0D || player.isCreative() || player.isSpectator()) {
                continue;
            }
            if (this.tickCount % 40 == 0) {
                // Reapplied every 40 ticks for 70, so darkness stays on without gaps while the
                // mist lasts.
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false, false));
            }
            if (this.tickCount % 35 == 0) {
                SoundEvent[] whispers = {
                        SoundEvents.CREEPER_PRIMED, SoundEvents.ENDERMAN_TELEPORT,
                        SoundEvents.ZOMBIE_AMBIENT, SoundEvents.ILLUSIONER_MIRROR_MOVE
                };
                // Every 35 ticks a random one of the four sounds plays up to 5 blocks from each
                // affected player.
                level.playSound(null, player.getX() + (random.nextDouble() - 0.5D) * 10.0D, player.getY(),
                        player.getZ() + (random.nextDouble() - 0.5D) * 10.0D,
                        whispers[random.nextInt(whispers.length)], SoundSource.HOSTILE,
                        1.2f, 0.9f + random.nextFloat() * 0.4f);
            }
        }
    }

    /** Gold rings rising around Loki and each of his mode 3 clones, with an optional spark above him. */
    private void chargeRings(ServerLevel level, double radius, boolean spark) {
        // Sources are Loki plus every mode 3 clone he owns within 48 blocks, so fakes look like
        // they are channelling too.
        List<Vec3> sources = new ArrayList<>();
        sources.add(this.position());
        for (LokiCloneEntity clone : level.getEntitiesOfClass(LokiCloneEntity.class,
                this.getBoundingBox().inflate(48.0D), c -> c.mode() == 3
                        && this.getUUID().equals(c.ownerId()))) {
            sources.add(clone.position());
        }
        for (Vec3 source : sources) {
            for (int i = 0; i < 10; i++) {
                // Ten points per ring, rotated 0.2 radians per tick.
                double a = Math.PI * 2.0D * i / 10.0D + this.tickCount * 0.2D;
                level.sendParticles(GOLD,
                        source.x + Math.cos(a) * radius,
                        source.y + 0.2D + (this.tickCount % 8) * 0.25D,
                        source.z + Math.sin(a) * radius,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        if (spark && this.tickCount % 6 == 0) {
            level.sendParticles(ModParticles.ENERGY.get(), this.getX(), this.getY() + 2.3, this.getZ(),
                    1, 0.05, 0.05, 0.05, 0.01);
        }
    }

    private void tickCharge(ServerLevel level) {
        this.getNavigation().stop();
        chargeTicks--;
        // Radius shrinks as the charge runs: 5.75 on the first tick, when chargeTicks is 99, down
        // to 0.8 at 0.
        chargeRings(level, 0.8D + 5.0D * chargeTicks / 100.0D, true);
        // Sounds at 80, 60, 40 and 20 ticks left, with pitch rising from 0.8 to 1.4.
        if (chargeTicks % 20 == 0 && chargeTicks > 0) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.HOSTILE, 1.5f, 0.6f + (100 - chargeTicks) * 0.01f);
        }
        if (chargeTicks == 0) {
            // Completion hits everything in range for 12 damage, then removes the fakes.
            burst(level, 13.0D, 12.0f, 1.4D);
            vanishFakes(level);
            say("charge", 1, true);
        }
    }

    /** Enough damage during the charge breaks it and leaves him staggered. */
    private void interruptCharge(ServerLevel level) {
        // Zeroing the counter means tickCharge never reaches the burst; the 60-tick stagger
        // follows.
        chargeTicks = 0;
        stagger = 60;
        vanishFakes(level);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SHIELD_BREAK,
                SoundSource.HOSTILE, 1.5f, 0.7f);
        say("interrupted", 2, true);
    }

    private void burst(ServerLevel level, double radius, float damage, double knock) {
        level.sendParticles(ModParticles.BLAST_BIG.get(), this.getX(), this.getY() + 1.0, this.getZ(),
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ModParticles.GLIMMER.get(), this.getX(), this.getY() + 1.0, this.getZ(),
                80, radius * 0.4D, 1.0D, radius * 0.4D, 0.3D);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.HOSTILE, 3.0f, 0.9f);
        // The box is a square radius wide and 3 blocks tall each way, not a circle. Loki and all
        // clones are excluded.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(radius, 3.0D, radius),
                e -> e != this && !(e instanceof LokiCloneEntity))) {
            entity.hurt(this.damageSources().indirectMagic(this, this), damage);
            Vec3 away = entity.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
            // An entity straight above or below has no horizontal offset, so it is pushed toward
            // +X.
            if (away.lengthSqr() < 1.0E-4D) {
                away = new Vec3(1.0D, 0.0D, 0.0D);
            }
            away = away.normalize();
            // Replaces the entity's motion rather than adding to it: horizontal push of knock,
            // upward 0.7.
            entity.setDeltaMovement(away.x * knock, 0.7D, away.z * knock);
            // Flags the change so the new motion is sent to clients.
            entity.hurtMarked = true;
        }
    }

    private void vanishFakes(ServerLevel level) {
        // Removes every clone he owns within 80 blocks whose mode is not 0; mode 0 clones are left
        // alone.
        for (LokiCloneEntity clone : level.getEntitiesOfClass(LokiCloneEntity.class,
                this.getBoundingBox().inflate(80.0D),
                c -> this.getUUID().equals(c.ownerId()) && c.mode() != 0)) {
            clone.vanish(level);
        }
    }

    // ===== phase 3 abilities =====

    private void bifrost(ServerLevel level, LivingEntity target) {
        int count = this.getHealth() < this.getMaxHealth() * 0.25f ? 2 : 1;
        // A half-circle of angles is enough because each line extends both ways from the target.
        double base = random.nextDouble() * Math.PI;
        for (int i = 0; i < count; i++) {
            Vec3 dir = new Vec3(Math.cos(base + i * Math.PI / 2.0D), 0.0D,
                    Math.sin(base + i * Math.PI / 2.0D));
            Vec3 centre = target.position();
            strikes.add(new Strike(centre.subtract(dir.scale(15.0D)), centre.add(dir.scale(15.0D)), 50));
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0f, 1.5f);
        bifrostCd = 280;
        say("bifrost", 2, false);
    }

    private void tickStrikes(ServerLevel level) {
        // Iterating backwards lets remove(i) drop detonated strikes without skipping the next one.
        for (int i = strikes.size() - 1; i >= 0; i--) {
            Strike strike = strikes.get(i);
            Vec3 line = strike.end.subtract(strike.start);
            double len = line.length();
            Vec3 dir = line.scale(1.0D / len);
            if (strike.ticks-- > 0) {
                // Marks about every 1.5 blocks, roughly 21 points along 30 blocks, drawn on
                // alternate ticks.
                if (strike.ticks % 2 == 0) {
                    for (double d = 0.0D; d <= len; d += 1.5D) {
                        Vec3 p = strike.start.add(dir.scale(d));
                        level.sendParticles(MARK, p.x, p.y + 0.15D, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    }
                }
                continue;
            }
            for (double d = 0.0D; d <= len; d += 1.5D) {
                Vec3 p = strike.start.add(dir.scale(d));
                for (int h = 0; h < 8; h++) {
                    level.sendParticles(ModParticles.ENERGY.get(), p.x, p.y + h * 0.8D, p.z,
                            1, 0.1D, 0.0D, 0.1D, 0.0D);
                }
            }
            Vec3 mid = strike.start.add(dir.scale(len / 2.0D));
            level.playSound(null, mid.x, mid.y, mid.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.HOSTILE, 3.0f, 1.2f);
            // A broad box prefilter; the exact test below projects each entity onto the segment.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(strike.start, strike.end).inflate(3.0D, 5.0D, 3.0D),
                    e -> e != this && !(e instanceof LokiCloneEntity))) {
                Vec3 rel = entity.position().subtract(strike.start);
                // Clamping the projection to the segment makes entities past either end measure
                // from the nearest endpoint.
                double along = Math.max(0.0D, Math.min(len, rel.dot(dir)));
                Vec3 near = strike.start.add(dir.scale(along));
                double dx = entity.getX() - near.x;
                double dz = entity.getZ() - near.z;
                // Hits within 2 blocks horizontally of the line and under 5 blocks vertically from
                // its start height. Hit entities take 16 damage, and 0.9 is added to their upward
                // motion.
                if (dx * dx + dz * dz <= 4.0D && Math.abs(entity.getY() - strike.start.y) < 5.0D) {
                    entity.hurt(this.damageSources().indirectMagic(this, this), 16.0f);
                    entity.setDeltaMovement(entity.getDeltaMovement().add(0.0D, 0.9D, 0.0D));
                    entity.hurtMarked = true;
                }
            }
            strikes.remove(i);
        }
    }

    private void blades(ServerLevel level, LivingEntity target) {
        int count = 6;
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2.0D * i / count;
            // The first hover argument rises by 6 per dagger, from 30 to 60, so each of the six
            // gets a different value.
            MagicDaggerEntity dagger = new MagicDaggerEntity(level, this)
                    .damage(5.0f).hover(30 + i * 6, target, 1.15f);
            // Spaced 60 degrees apart on a 2.2-block circle, alternating between 2.4 and 2.9
            // blocks up.
            dagger.setPos(this.getX() + Math.cos(a) * 2.2D, this.getY() + 2.4D + (i % 2) * 0.5D,
                    this.getZ() + Math.sin(a) * 2.2D);
            level.addFreshEntity(dagger);
        }
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.HOSTILE, 1.5f, 1.2f);
        bladesCd = 300;
        say("blades", 2, false);
    }

    /** Violet runes under you: step out, or be slowed and dazed where you stood. */
    private void shatter(ServerLevel level, LivingEntity target) {
        int count = this.getHealth() < this.getMaxHealth() * 0.25f ? 7 : 5;
        // The first rune sits exactly where the target stands and arms after 35 ticks.
        zones.add(new Zone(target.position(), 35, 120));
        for (int i = 1; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2.0D;
            double r = 3.0D + random.nextDouble() * 7.0D;
            // The others land 3 to 10 blocks away via ringSpot, but at the target's own height,
            // discarding ringSpot's vertical step. The i * 3 delay arms them in sequence.
            Vec3 spot = ringSpot(level, target, a, r);
            zones.add(new Zone(new Vec3(spot.x, target.getY(), spot.z), 35 + i * 3, 120));
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 3.0f, 0.5f);
        shatterCd = 420;
        say("shatter", 2, false);
    }

    private void tickZones(ServerLevel level) {
        // Backwards iteration, as in tickStrikes, so removal is safe.
        for (int i = zones.size() - 1; i >= 0; i--) {
            Zone zone = zones.get(i);
            if (zone.delay > 0) {
                zone.delay--;
                // Fourteen dust points on a 3.2-block ring, every other tick while arming.
                if (zone.delay % 2 == 0) {
                    for (int k = 0; k < 14; k++) {
                        double a = Math.PI * 2.0D * k / 14.0D;
                        level.sendParticles(RIFT, zone.pos.x + Math.cos(a) * 3.2D, zone.pos.y + 0.1D,
                                zone.pos.z + Math.sin(a) * 3.2D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    }
                }
                continue;
            }
            // Starting at 120, the zone is active for 120 calls, seeing life values 119 down to 0,
            // and is removed on the next call.
            if (zone.life-- <= 0) {
                zones.remove(i);
                continue;
            }
            if (zone.life % 3 == 0) {
                level.sendParticles(ModParticles.RIFT.get(),
                        zone.pos.x + (random.nextDouble() - 0.5D) * 6.0D,
                        zone.pos.y + 0.1D,
                        zone.pos.z + (random.nextDouble() - 0.5D) * 6.0D,
                        2, 0.0D, 0.5D, 0.0D, 0.05D);
                level.sendParticles(RIFT,
                        zone.pos.x + (random.nextDouble() - 0.5D) * 6.0D,
                        zone.pos.y + 0.3D + random.nextDouble() * 2.0D,
                        zone.pos.z + (random.nextDouble() - 0.5D) * 6.0D,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            // Pulses at life 110, 100, down to 0: twelve pulses. Each hits for 3 damage, with
            // Slowness II for 40 ticks and nausea for 60.
            if (zone.life % 10 == 0) {
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(zone.pos, zone.pos).inflate(3.2D, 3.0D, 3.2D),
                        e -> e != this && !(e instanceof LokiCloneEntity))) {
                    double dx = entity.getX() - zone.pos.x;
                    double dz = entity.getZ() - zone.pos.z;
                    // The box is square, so this keeps only entities within a 3.2-block horizontal
                    // circle.
                    if (dx * dx + dz * dz <= 3.2D * 3.2D) {
                        entity.hurt(this.damageSources().indirectMagic(this, this), 3.0f);
                        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                        entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0));
                    }
                }
            }
        }
    }

    // ===== final burst: the endgame =====

    private void startFinal(ServerLevel level, LivingEntity target) {
        // Marked done before anything else, so neither an interrupt nor a reload can start it
        // again.
        finalDone = true;
        finalTicks = 200;
        // False twins ring the target; the real Loki takes one of the spots.
        int count = 5;
        int total = count + 1;
        // Six slots 60 degrees apart at radius 9. Every clone is mode 3 and gets gold rings like
        // Loki, so the player must find the real one.
        int real = random.nextInt(total);
        double start = random.nextDouble() * Math.PI * 2.0D;
        for (int i = 0; i < total; i++) {
            Vec3 spot = ringSpot(level, target, start + Math.PI * 2.0D * i / total, 9.0D);
            if (i == real) {
                level.sendParticles(ModParticles.RIFT.get(), this.getX(), this.getY() + 1.0, this.getZ(),
                        40, 0.3, 0.8, 0.3, 0.5);
                this.teleportTo(spot.x, spot.y, spot.z);
                this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            } else {
                spawnClone(level, spot, target, 3, 220);
            }
        }
        say("final", 2, true);
    }

    private void tickFinal(ServerLevel level) {
        this.getNavigation().stop();
        finalTicks--;
        if (this.tickCount % 2 == 0) {
            // Radius shrinks from about 8 to 1 over the 200 ticks, drawn every other tick.
            chargeRings(level, 1.0D + 7.0D * finalTicks / 200.0D, true);
        }
        // Sounds at 175, 150, down to 25 ticks left, with pitch rising from 0.6 to 1.2.
        if (finalTicks % 25 == 0 && finalTicks > 0) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.HOSTILE, 2.0f, 0.5f + (200 - finalTicks) * 0.004f);
        }
        if (finalTicks == 0) {
            // Completion: 16-block reach, 18 damage and knock 2.0, then darkness for nearby
            // players. He is staggered for 40 ticks afterwards, against 100 when interrupted.
            burst(level, 16.0D, 18.0f, 2.0D);
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(this) < 24.0D * 24.0D) {
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
                }
            }
            vanishFakes(level);
            stagger = 40;
        }
    }

    private void interruptFinal(ServerLevel level) {
        finalTicks = 0;
        stagger = 100;
        vanishFakes(level);
        level.sendParticles(ModParticles.BLAST.get(), this.getX(), this.getY() + 1.0, this.getZ(),
                3, 0.5, 0.5, 0.5, 0.0);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SHIELD_BREAK,
                SoundSource.HOSTILE, 2.0f, 0.5f);
        say("final_interrupted", 1, true);
    }

    // ===== reactions =====

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The client side keeps default handling; reactions run only on the server.
        if (this.level().isClientSide) {
            return super.hurt(source, amount);
        }
        if (stagger > 0) {
            // Scaled before super.hurt, so any later reduction works on the larger amount; an
            // incoming 12 becomes 18.
            amount *= 1.5f;
        }
        // Reactions below run only when the hit lands.
        boolean hit = super.hurt(source, amount);
        if (hit && this.level() instanceof ServerLevel level) {
            if (!awake) {
                wake(level);
            }
            // During the final burst any landed hit interrupts it, however small.
            if (finalTicks > 0) {
                interruptFinal(level);
            } else if (chargeTicks > 0) {
                // Adds the incoming amount, so two hits of 9 reach the 18 threshold.
                chargeDamage += amount;
                if (chargeDamage >= 18.0f) {
                    interruptCharge(level);
                }
            } else if (stagger <= 0 && stabsLeft == 0 && phase() >= 2
                    && source.getEntity() instanceof LivingEntity attacker
                    && random.nextFloat() < 0.12f) {
                teleportBehind(level, attacker);
            }
            // A 20 % chance, and as a non-forced line it still respects the speech cooldown.
            if (random.nextFloat() < 0.2f) {
                say("hurt", 3, false);
            }
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        // Clears fakes and pending lines and runes before super.die, so nothing lingers once he
        // dies.
        if (this.level() instanceof ServerLevel level) {
            say("death", 2, true);
            vanishFakes(level);
            strikes.clear();
            zones.clear();
        }
        super.die(source);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Counts come from nextInt(n), which ranges 0 to n-1: 5–6 cores, 4–8 threads, 1–2 horns,
        // 2–4 ingots and 6–12 gold.
        this.spawnAtLocation(new ItemStack(ModItems.ILLUSION_CORE.get(), 5 + random.nextInt(2)));
        this.spawnAtLocation(new ItemStack(ModItems.SEIDR_THREAD.get(), 4 + random.nextInt(5)));
        this.spawnAtLocation(new ItemStack(ModItems.TRICKSTER_HORN.get(), 1 + random.nextInt(2)));
        this.spawnAtLocation(new ItemStack(ModItems.ASGARDIAN_STEEL_INGOT.get(), 2 + random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(Items.GOLD_INGOT, 6 + random.nextInt(7)));
        // A 60 % chance of the dagger, the only gear that can drop, since finalizeSpawn zeroes
        // every slot's drop chance.
        if (random.nextFloat() < 0.6f) {
            this.spawnAtLocation(new ItemStack(ModItems.LOKI_DAGGER.get()));
        }
    }

    // ===== boss bar =====

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // A sleeping Loki shows no bar; wake adds nearby players instead.
        if (awake) {
            bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    /**
     * Together with the two overrides below, keeps him from despawning at distance, from changing
     * dimension, or from being removed in peaceful.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }
}
