/*
 * Runs a lightning boss whose client tick only emits ambient particles, while the server side
 * handles waking, timed attacks and the boss bar. Each server AI step first advances queued
 * strikes and any active surge, then, if a live target exists, counts down four independent attack
 * timers whose reset values shrink below a quarter of health. Strikes are queued with a future
 * tick and resolved later, and the surge runs as a charge countdown followed by a growing ring
 * radius. Dormancy is a synced, saved flag that freezes horizontal motion, counts as immobile and
 * hides the boss bar.
 */
package com.lorrira.villain.electro;

import com.lorrira.registry.ModParticles;
import com.lorrira.suit.RepulsorBlastEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * ELECTRO — a lightning boss. Melee plus four ranged scripts:
 *
 * <ol>
 *   <li><b>Strikes</b> — a telegraph ring on the target's floor, then a visual-only bolt and a
 *       9-damage hit around it. No fire or block damage.</li>
 *   <li><b>Orbs</b> — a spread of electric projectiles at range, with line of sight.</li>
 *   <li><b>Blink</b> — a short zap onto a clear spot near the target.</li>
 *   <li><b>Surge</b> (below half health) — a charging wind-up, then an expanding ground ring
 *       that damages and slows.</li>
 * </ol>
 * Dormant until a player comes near or it is hurt. When wet it takes more damage and strikes
 * less often; lightning does not hurt it, and being struck heals it.
 */
public class ElectroEntity extends Monster {

    /**
     * Synced to clients so the client-side tick can lower its particle rate while dormant.
     */
    private static final EntityDataAccessor<Boolean> DORMANT =
            SynchedEntityData.defineId(ElectroEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Wake radius in blocks, polled only every 10 ticks while dormant.
     */
    private static final double WAKE_RANGE = 16.0;
    /**
     * Also sets the surge wind-up, which is this minus 4, giving 16 ticks.
     */
    private static final int STRIKE_DELAY = 20; // telegraph before the bolt lands

    /**
     * Players join as they start tracking the entity, and visibility follows dormancy, so a
     * dormant boss shows no bar.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.lorrira.electro"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * fireTick is an absolute tickCount value, not a remaining delay.
     */
    private record Strike(Vec3 at, int fireTick) {}

    /**
     * Pending telegraphed strikes, which can overlap if the strike timer fires again before
     * earlier ones land.
     */
    private final List<Strike> strikes = new ArrayList<>();
    /**
     * Initial countdowns in AI steps before each attack's first use; they only tick down while a
     * live target exists.
     */
    private int strikeTimer = 40;
    private int orbTimer = 60;
    private int blinkTimer = 120;
    private int surgeTimer = 80;
    /**
     * Above zero means the surge is winding up; melee, blink and new surges are all held off until
     * it reaches zero.
     */
    private int surgeCharge;
    /**
     * Negative means no wave is travelling; otherwise it is the current ring radius in blocks.
     */
    private double surgeRadius = -1;
    /**
     * Fixed when the wave fires, so the ring stays put if the boss moves afterwards.
     */
    private Vec3 surgeCenter = Vec3.ZERO;
    /**
     * Entities already hit by the current wave, cleared each time a wave fires so each is hit at
     * most once per wave.
     */
    private final Set<UUID> surgeHit = new HashSet<>();
    /**
     * Persisted so the half-health line is not repeated after a reload.
     */
    private boolean halfSaid;

    public ElectroEntity(EntityType<? extends ElectroEntity> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        // Keeps the boss from being despawned like an ordinary monster.
        this.setPersistenceRequired();
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to awake; only setDormant(true) or a saved Dormant tag makes it dormant.
        builder.define(DORMANT, false);
    }

    public boolean isDormant() { return entityData.get(DORMANT); }
    public void setDormant(boolean dormant) { entityData.set(DORMANT, dormant); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Melee is suppressed while the surge charges, so it stands still during the wind-up.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true) {
            @Override
            public boolean canUse() {
                return surgeCharge == 0 && super.canUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation has priority over picking the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /* -- tempo ---------------------------------------------------------------------------- */

    private float healthFraction() { return getHealth() / getMaxHealth(); }
    /**
     * Being wet raises damage taken by half and stretches the strike interval from 60 to 90 ticks.
     */
    private boolean wet() { return isInWaterRainOrBubble(); }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isDormant();
    }

    @Override
    public void tick() {
        super.tick();
        // Client side: a 1-in-6 chance per tick of a particle while dormant, 1-in-2 while awake;
        // no server logic runs here.
        if (level().isClientSide) {
            if (random.nextInt(isDormant() ? 6 : 2) == 0) {
                level().addParticle(ModParticles.ELECTRIC.get(),
                        getRandomX(0.6), getRandomY(), getRandomZ(0.6), 0, 0.05, 0);
            }
            return;
        }
        if (isDormant()) {
            // Zeroing horizontal motion keeps a dormant boss standing still while still letting it
            // fall.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            if (tickCount % 10 == 0) {
                Player near = level().getNearestPlayer(getX(), getY(), getZ(), WAKE_RANGE,
                        EntitySelector.NO_CREATIVE_OR_SPECTATOR);
                if (near != null) wake(near);
            }
        }
    }

    private void wake(@Nullable LivingEntity target) {
        // The guard makes repeated calls harmless, so both the proximity check and hurt can call
        // this freely.
        if (!isDormant()) return;
        setDormant(false);
        bossEvent.setVisible(true);
        if (target != null) setTarget(target);
        if (level() instanceof ServerLevel level) {
            visualBolt(level, position());
            level.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.5f, 1.6f);
        }
        say("message.lorrira.electro.wake");
    }

    private void say(String key) {
        if (!(level() instanceof ServerLevel level)) return;
        Component line = Component.translatable("entity.lorrira.electro")
                .withStyle(ChatFormatting.AQUA)
                .append(Component.literal(": ").withStyle(ChatFormatting.AQUA))
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Compares squared distance, so the range is 48 blocks (2304 squared).
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(this) < 48 * 48) p.sendSystemMessage(line);
    }

    /* -- combat AI (server) --------------------------------------------------------------- */

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Updated before the target check so the bar tracks health even without a target.
        bossEvent.setProgress(healthFraction());
        if (!(level() instanceof ServerLevel level)) return;

        // Runs before the target check so queued strikes and a travelling wave still resolve after
        // the target dies or is lost.
        tickStrikes(level);
        tickSurge(level);

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;

        float hp = healthFraction();
        // Below a quarter health the timers reset to their base divided by 1.6, truncated: strikes
        // 60 to 37, orbs 55 to 34, blink 140 to 87, surge 150 to 93; wet and enraged strikes give
        // 90 / 1.6 = 56.
        boolean enraged = hp < 0.25f;
        if (hp < 0.5f && !halfSaid) { halfSaid = true; say("message.lorrira.electro.half"); }
        double speed = enraged ? 1.6 : 1.0;
        boolean sees = hasLineOfSight(target);

        // Every timer is pre-decremented each step, so a base of 60 means a strike every 60 steps.
        if (--strikeTimer <= 0) {
            strike(level, target);
            strikeTimer = (int) ((wet() ? 90 : 60) / speed);
        }
        // The decrement is evaluated first, so the orb timer keeps falling while there is no line
        // of sight or the target is within 3 blocks (squared 9), and fires as soon as both
        // conditions hold.
        if (--orbTimer <= 0 && sees && distanceToSqr(target) > 9.0) {
            orbs(level, target, enraged ? 4 : 3);
            orbTimer = (int) (55 / speed);
        }
        // The timer still runs during a wind-up, so a blink fires right after the charge ends if
        // it came due meanwhile.
        if (--blinkTimer <= 0 && surgeCharge == 0) {
            blink(level, target);
            blinkTimer = (int) (140 / speed);
        }
        // The surge timer only counts down below half health with no wave or charge active;
        // onGround is checked last, so a due surge waits for landing.
        if (hp < 0.5f && surgeRadius < 0 && surgeCharge == 0 && --surgeTimer <= 0 && onGround()) {
            surgeCharge = STRIKE_DELAY - 4; // ~0.8s wind-up
            surgeTimer = (int) (150 / speed);
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.5f, 1.8f);
        }
    }

    private void strike(ServerLevel level, LivingEntity target) {
        // snap to the ground under the target
        Vec3 at = target.position();
        // MOTION_BLOCKING height is the first Y above the top motion-blocking block in that
        // column.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(at.x), Mth.floor(at.z));
        // Snaps only if the ground is no more than 0.5 above and less than 6 below the target;
        // e.g. a target jumping at y 70 over ground 68 gets a strike at 68, while a target under a
        // roof at 80 keeps its own Y.
        if (ground <= at.y + 0.5 && ground > at.y - 6) at = new Vec3(at.x, ground, at.z);
        strikes.add(new Strike(at, tickCount + STRIKE_DELAY));
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.BEEHIVE_WORK, SoundSource.HOSTILE, 1.2f, 2.0f); // crackle telegraph
    }

    private void tickStrikes(ServerLevel level) {
        // Iterates backwards so remove(i) does not skip the next entry.
        for (int i = strikes.size() - 1; i >= 0; i--) {
            Strike s = strikes.get(i);
            if (tickCount < s.fireTick()) {
                // Every other tick, a 12-point ring of particles, radius 1.6, marks where the
                // strike will land.
                if (tickCount % 2 == 0) for (int k = 0; k < 12; k++) {
                    double a = Math.PI * 2 * k / 12.0;
                    level.sendParticles(ModParticles.ELECTRIC.get(), s.at.x + Math.cos(a) * 1.6,
                            s.at.y + 0.1, s.at.z + Math.sin(a) * 1.6, 1, 0, 0, 0, 0);
                }
            } else {
                strikes.remove(i);
                visualBolt(level, s.at);
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(s.at, s.at).inflate(1.6, 3, 1.6), other -> other != this && other.isAlive())) {
                    e.hurt(damageSources().indirectMagic(this, this), 9);
                }
            }
        }
    }

    private void visualBolt(ServerLevel level, Vec3 at) {
        // create can return null, in which case no bolt appears.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(at.x, at.y, at.z);
            bolt.setVisualOnly(true); // no fire, no block damage
            level.addFreshEntity(bolt);
        }
    }

    private void orbs(ServerLevel level, LivingEntity target, int count) {
        // Fires from 80 percent of the boss's height toward the target's eyes.
        Vec3 from = position().add(0, getBbHeight() * 0.8, 0);
        Vec3 aim = target.getEyePosition().subtract(from).normalize();
        for (int i = 0; i < count; i++) {
            // Spreads the orbs 9 degrees apart around the aim line about the vertical axis: 3 orbs
            // give -9, 0 and 9 degrees; 4 give -13.5, -4.5, 4.5 and 13.5.
            Vec3 dir = aim.yRot((float) Math.toRadians((i - (count - 1) / 2.0f) * 9));
            RepulsorBlastEntity orb = new RepulsorBlastEntity(level, this, 5.0f);
            // Each orb starts one block out along its own direction and moves one block per tick.
            orb.setPos(from.x + dir.x, from.y + dir.y, from.z + dir.z);
            orb.setDeltaMovement(dir.scale(1.0));
            level.addFreshEntity(orb);
        }
        swing(InteractionHand.MAIN_HAND);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 0.8f, 1.7f);
    }

    private void blink(ServerLevel level, LivingEntity target) {
        // Up to 8 random tries at 6 to 9 blocks from the target; if all fail the boss stays put,
        // yet the caller still resets the blink timer.
        for (int attempt = 0; attempt < 8; attempt++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = 6 + random.nextDouble() * 3;
            double x = target.getX() + Math.cos(a) * r;
            double z = target.getZ() + Math.sin(a) * r;
            // find standing room near target height (shallow drops allowed)
            BlockPos top = BlockPos.containing(x, target.getY() + 3, z);
            // Scans seven feet heights from 3 above to 3 below the target's Y; a spot needs a
            // solid block beneath and room for the boss's bounding box there.
            for (int dy = 0; dy < 7; dy++) {
                BlockPos feet = top.below(dy);
                if (level.getBlockState(feet.below()).isSolid() && level.noCollision(this,
                        getBoundingBox().move(x - getX(), (feet.getY()) - getY(), z - getZ()))) {
                    // Bolts at both the departure and arrival points.
                    visualBolt(level, position());
                    teleportTo(x, feet.getY(), z);
                    visualBolt(level, position());
                    return;
                }
            }
        }
    }

    private void tickSurge(ServerLevel level) {
        // While charging the boss is held in place and sparks each tick; the wave begins only on
        // the tick the charge reaches zero.
        if (surgeCharge > 0) {
            surgeCharge--;
            setDeltaMovement(0, getDeltaMovement().y, 0);
            level.sendParticles(ModParticles.ELECTRIC.get(), getX(), getY() + 1, getZ(),
                    8, 0.4, 0.8, 0.4, 0.2);
            if (surgeCharge == 0) { // fire
                surgeRadius = 0.5;
                surgeCenter = position();
                surgeHit.clear();
                level.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 1.2f, 1.6f);
            }
            // Returning here keeps the wave from also expanding on the tick it fires.
            return;
        }
        if (surgeRadius < 0) return;
        // Grows 0.45 blocks per tick from 0.5, so it passes 16 and ends after 35 ticks (0.5 + 35 ×
        // 0.45 = 16.25).
        surgeRadius += 0.45;
        // ring of arcs at the shockwave front
        int points = (int) (surgeRadius * 6);
        for (int k = 0; k < points; k++) {
            double a = Math.PI * 2 * k / points;
            level.sendParticles(ModParticles.ELECTRIC.get(), surgeCenter.x + Math.cos(a) * surgeRadius,
                    surgeCenter.y + 0.15, surgeCenter.z + Math.sin(a) * surgeRadius, 1, 0, 0.05, 0, 0);
        }
        // hit grounded targets crossing the front edge
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(surgeCenter, surgeCenter).inflate(surgeRadius + 1, 2, surgeRadius + 1),
                other -> other != this && other.isAlive())) {
            // Horizontal distance only, since the center is measured at the entity's own Y.
            double d = Math.sqrt(e.distanceToSqr(surgeCenter.x, e.getY(), surgeCenter.z));
            boolean grounded = e.onGround() && Math.abs(e.getY() - surgeCenter.y) < 1.5;
            // Hits only on-ground entities within 1.5 blocks of the center's height and within 0.7
            // of the ring edge, so jumping over the front avoids it; surgeHit.add returns false
            // for repeats.
            if (grounded && Math.abs(d - surgeRadius) < 0.7 && surgeHit.add(e.getUUID())) {
                e.hurt(damageSources().indirectMagic(this, this), 8);
                // Amplifier 3 is Slowness IV, for 40 ticks.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
            }
        }
        // Resetting to -1 ends the wave and lets a new surge begin.
        if (surgeRadius > 16) surgeRadius = -1;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.IS_LIGHTNING)) return false; // immune to lightning
        // Ignores its own orbs so the fan cannot damage the boss that fired it.
        if (source.getDirectEntity() instanceof RepulsorBlastEntity blast && blast.getOwner() == this)
            return false;
        if (!level().isClientSide && isDormant()) {
            // Any hit wakes it, and a living attacker becomes the target.
            wake(source.getEntity() instanceof LivingEntity living ? living : null);
        }
        // Applied after waking, e.g. a 10-damage hit while wet becomes 15.
        if (wet()) amount *= 1.5f;
        return super.hurt(source, amount);
    }

    /** Being struck by lightning heals it. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        // Same signature as Entity.thunderHit, so this replaces the default bolt reaction and,
        // without calling super, applies only the flat 10 heal.
        heal(10);
    }

    @Override
    public void die(DamageSource source) {
        // The base death handling runs first, then the farewell line, particle burst and bolt.
        super.die(source);
        if (level() instanceof ServerLevel level) {
            say("message.lorrira.electro.death");
            level.sendParticles(ModParticles.ELECTRIC.get(), getX(), getY() + 1, getZ(),
                    80, 0.6, 1.0, 0.6, 0.5);
            visualBolt(level, position());
        }
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }

    /* -- boss bar + persistence ----------------------------------------------------------- */

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
        // Reapplied on every new viewer so visibility matches the current dormancy.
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
        // Only dormancy and halfSaid are saved; timers, queued strikes and surge state restart
        // from their field defaults on load.
        tag.putBoolean("Dormant", isDormant());
        tag.putBoolean("HalfSaid", halfSaid);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setDormant(tag.getBoolean("Dormant"));
        halfSaid = tag.getBoolean("HalfSaid");
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public boolean canChangeDimensions(Level from, Level to) { return false; }

    /**
     * Stays in the world when difficulty is peaceful.
     */
    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }
}
