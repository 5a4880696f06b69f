/*
 * Runs a hostile boss whose server loop splits between a dormant wait and an active fight. A
 * dormant boss stands still and hides its boss bar. Every 10 ticks it looks for a nearby player,
 * and that player or any damage calls wake, which shows the bar, sets the target and runs onWake.
 * Once awake, each server AI step updates the bar, counts down any web grounding and then hands
 * control to idle or to the subclass's fight. Subclasses tune behaviour through the hooks walks,
 * busy, wakeRange, clientTick, onWake, idle and onTakeOff, while knockOutOfAir ties web hits to
 * the grounding timer that both walking and damage read.
 */
package com.lorrira.villain;

import com.lorrira.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the villain bosses: a boss bar, a dormant state that wakes on approaching
 * players or damage, and flight that can be broken by webs, leaving the boss grounded.
 */
public abstract class VillainBoss extends Monster {

    /**
     * Synced to clients so isImmobile and client code see the same dormant flag as the server; it
     * defaults to awake, so only code that calls setDormant(true), such as VillainPiece.spawnBoss,
     * starts a boss asleep.
     */
    private static final EntityDataAccessor<Boolean> DORMANT =
            SynchedEntityData.defineId(VillainBoss.class, EntityDataSerializers.BOOLEAN);

    /**
     * Progress is refreshed from healthFraction each server AI step, and players are added and
     * removed as they start and stop tracking the entity.
     */
    protected final ServerBossEvent bossEvent;
    private final ChatFormatting nameColor;

    /** Ticks during which web-strapped boss is grounded and vulnerable. */
    protected int groundedTicks;

    protected VillainBoss(EntityType<? extends VillainBoss> type, Level level,
                          BossEvent.BossBarColor bar, ChatFormatting nameColor) {
        super(type, level);
        // The bar is titled with the entity type's translated name and drawn in ten notches.
        this.bossEvent = new ServerBossEvent(Component.translatable(type.getDescriptionId()),
                bar, BossEvent.BossBarOverlay.NOTCHED_10);
        this.nameColor = nameColor;
        this.xpReward = 250;
        // Together with removeWhenFarAway and shouldDespawnInPeaceful below, this keeps a boss in
        // the world once spawned.
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DORMANT, false);
    }

    public boolean isDormant() {
        return entityData.get(DORMANT);
    }

    public void setDormant(boolean dormant) {
        entityData.set(DORMANT, dormant);
    }

    /** Whether this boss walks; floating bosses return false and only walk while grounded. */
    protected boolean walks() {
        return true;
    }

    /** Distance at which a dormant boss wakes to approaching players. */
    protected double wakeRange() {
        return 16;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Both movement goals are wrapped so they run only while canWalkNow holds; a dormant or
        // busy boss, or a non-walking boss outside grounding, still targets and looks around but
        // does not chase or wander.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true) {
            @Override
            public boolean canUse() {
                return canWalkNow() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                // Checking again here stops a chase already in progress when the boss falls
                // asleep, starts a special or takes off again.
                return canWalkNow() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                return canWalkNow() && super.canUse();
            }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation outranks the nearest-player pick, so whoever hit the boss becomes its
        // target.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    protected boolean canWalkNow() {
        // Example: an awake, idle floating boss (walks false) walks only while groundedTicks > 0,
        // that is, from a web hit until onTakeOff.
        return !isDormant() && !busy() && (walks() || groundedTicks > 0);
    }

    /** True while a boss must hold still for a long special. */
    protected boolean busy() {
        return false;
    }

    @Override
    protected boolean isImmobile() {
        // Counting a dormant boss as immobile lets the base mob code suppress its own movement
        // while it sleeps.
        return super.isImmobile() || isDormant();
    }

    // -------------------------------------------------------------- lifecycle

    @Override
    public void tick() {
        super.tick();

        // The client copy runs only visual effects; dormancy, waking and targeting are decided on
        // the server.
        if (level().isClientSide) {
            clientTick();
            return;
        }

        if (isDormant()) {
            // Horizontal motion is zeroed each tick while vertical motion is kept, so a sleeping
            // boss can still fall but cannot drift.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            // The player search runs on every 10th tick, and the selector means creative and
            // spectator players never wake it.
            if (tickCount % 10 == 0) {
                Player near = level().getNearestPlayer(getX(), getY(), getZ(), wakeRange(),
                        EntitySelector.NO_CREATIVE_OR_SPECTATOR);
                if (near != null) {
                    wake(near);
                }
            }
        }
    }

    /** Effects that must be spawned client-side. */
    protected void clientTick() {
    }

    /** Wake the boss and pull it into the fight. */
    protected void wake(@Nullable LivingEntity target) {
        // Waking only from the dormant state means damage and proximity can both call wake, yet
        // onWake runs once per dormant period.
        if (!isDormant()) {
            return;
        }
        setDormant(false);
        bossEvent.setVisible(true);
        // A null target, as from damage without a living attacker, still wakes the boss; the
        // target goals then pick one.
        if (target != null) {
            setTarget(target);
        }
        onWake();
    }

    /** Boss-specific reaction to waking up. */
    protected void onWake() {
    }

    /** Speak a boss line to players within earshot. */
    public void say(String messageKey) {
        // Lines are sent only from the server; a client-side call does nothing.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The line reads as the boss's translated name and a colon in its name colour, followed by
        // the message in grey italics.
        Component line = Component.translatable(getType().getDescriptionId())
                .withStyle(nameColor)
                .append(Component.literal(": ").withStyle(nameColor))
                .append(Component.translatable(messageKey)
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        for (ServerPlayer player : serverLevel.players()) {
            // Squared distance under 48 * 48 = 2304, so only players in this level closer than 48
            // blocks receive the line.
            if (player.distanceToSqr(this) < 48 * 48) {
                player.sendSystemMessage(line);
            }
        }
    }

    protected float healthFraction() {
        // For a living boss this lies between 0 and 1, e.g. 150 health of 300 gives 0.5, which
        // feeds the boss bar directly.
        return getHealth() / getMaxHealth();
    }

    // ----------------------------------------------------------- server loop

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Updating the bar before anything else keeps it in step with health on every step,
        // including idle ones.
        bossEvent.setProgress(healthFraction());

        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Gravity is switched back on at every grounded step, and smoke puffs appear every 4th
        // tick.
        if (groundedTicks > 0) {
            groundedTicks--;
            setNoGravity(false);
            if (tickCount % 4 == 0) {
                serverLevel.sendParticles(ModParticles.SMOKE.get(), getX(), getY() + 1.2, getZ(),
                        3, 0.3, 0.3, 0.3, 0.01);
            }
            // Example: knockOutOfAir(60) gives 60 steps on the ground, and onTakeOff runs on the
            // step that brings the counter to 0.
            if (groundedTicks == 0) {
                onTakeOff();
            }
        }

        LivingEntity target = getTarget();
        // A missing or dead target sends the boss to idle for this step, so fight can assume a
        // live target.
        if (target == null || !target.isAlive()) {
            idle(serverLevel);
            return;
        }

        fight(serverLevel, target);
    }

    /** The boss-specific fight logic. */
    protected abstract void fight(ServerLevel level, LivingEntity target);

    /** When not engaged. */
    protected void idle(ServerLevel level) {
    }

    /** Grounding has run out. */
    protected void onTakeOff() {
    }

    // ---------------------------------------------------------------- combat

    /** Float in an orbit around the target at the given radius and height. */
    protected void hoverAround(LivingEntity target, double radius, double height, double speed, double spin) {
        setNoGravity(true);
        // The orbit angle grows with tickCount, e.g. spin 0.05 completes a circle in about 126
        // ticks; radius and height offset the orbit point from the target's feet.
        double angle = tickCount * spin;
        Vec3 goal = target.position().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
        // The boss moves a tenth of the way to its orbit point each tick, capped at speed: 20
        // blocks away gives a step of 2, clamped to 0.5 when speed is 0.5.
        Vec3 delta = goal.subtract(position()).scale(0.1);
        if (delta.length() > speed) {
            delta = delta.normalize().scale(speed);
        }
        setDeltaMovement(delta);
        // Clearing fall distance and stopping navigation keeps hovering from building up fall
        // distance or competing with the pathfinder.
        fallDistance = 0;
        getNavigation().stop();
        getLookControl().setLookAt(target, 30, 30);
    }

    /** Throw a signature projectile of {@code kind} at {@code target}. */
    protected void throwAt(ServerLevel level, LivingEntity target, int kind, float speed, float spread) {
        VillainProjectile shot = new VillainProjectile(level, this, kind);
        // Shots leave from 80% of the boss's height and aim at the middle of the target's height.
        shot.setPos(getX(), getY() + getBbHeight() * 0.8, getZ());
        Vec3 delta = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(shot.position());
        // Razors and illusions fly without gravity and get no lift; other kinds aim higher by 0.12
        // per block of horizontal distance, e.g. 10 blocks adds 1.2 to the vertical aim to offset
        // their drop.
        double arc = kind == VillainProjectile.RAZOR || kind == VillainProjectile.ILLUSION
                ? 0 : Math.sqrt(delta.x * delta.x + delta.z * delta.z) * 0.12;
        shot.shoot(delta.x, delta.y + arc, delta.z, speed, spread);
        level.addFreshEntity(shot);
    }

    /** A web hit this boss: if it can be grounded and isn't already, drop it for {@code ticks}. */
    public void knockOutOfAir(int ticks) {
        // Only bosses implementing WebGroundable can be grounded, and a hit while already grounded
        // is ignored, so durations never stack or refresh.
        if (groundedTicks > 0 || !(this instanceof WebGroundable)) {
            return;
        }
        groundedTicks = ticks;
        setNoGravity(false);
        // Horizontal speed drops to 20% and vertical speed becomes a 0.6 downward push, pulling
        // the boss out of the air at once.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 0, 0.2).add(0, -0.6, 0));
        // The key ends with the entity type's registry path, so each groundable boss needs its own
        // language entry.
        say("message.lorrira.villain.grounded."
                + BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath());
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, getX(), getY(), getZ(), SoundEvents.COBWEB_PLACE,
                    SoundSource.HOSTILE, 1.5f, 0.6f);
        }
    }

    public boolean isGrounded() {
        return groundedTicks > 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Checked first, so self-inflicted damage neither wakes a dormant boss nor gets the
        // grounded multiplier.
        if (source.getEntity() == this) {
            return false; // immune to its own attacks
        }
        if (!level().isClientSide && isDormant()) {
            // Any other hit wakes a dormant boss before damage is applied, and a living attacker
            // becomes the target.
            wake(source.getEntity() instanceof LivingEntity living ? living : null);
        }
        // Grounded bosses take amplified damage.
        if (groundedTicks > 0) {
            // Example: an 8-damage hit on a grounded boss is passed on as 14, before the base
            // class applies armour.
            amount *= 1.75f;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false; // bosses take no fall damage
    }

    // ----------------------------------------------------------------- misc

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
        // Visibility applies to the whole bar, so a dormant boss hides it from every tracking
        // player until wake shows it.
        bossEvent.setVisible(!isDormant());
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saving the flag lets a boss that was still asleep when unloaded stay asleep after
        // reloading.
        tag.putBoolean("Dormant", isDormant());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key reads as false, so such a boss loads awake.
        setDormant(tag.getBoolean("Dormant"));
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level current, Level target) {
        // Bosses never change dimension, for example through portals.
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }
}
