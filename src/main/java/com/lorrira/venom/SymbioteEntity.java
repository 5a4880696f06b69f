/*
 * A hostile mob that roams and hunts players, and also walks to a nearby monster or animal and
 * clings to it for LATCH_TICKS ticks before handing it to SymbioteHosts.possess, which discards
 * this entity. Its state lives in three synced ints (weakened countdown, latched entity id with -1
 * for none, latch age), so clients can read latchTarget and latchProgress. On the server, tick
 * runs the latch first and skips the weakened countdown and the loneliness timer while latched.
 * Bell rings call disrupt, and five close rings collapse it for 600 ticks, during which a
 * containment pod swaps it for a filled pod.
 */
package com.lorrira.venom;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The free-roaming symbiote: it hunts players and latches onto nearby mobs to
 * possess them. Counters:
 *  - fire: double damage.
 *  - vibration: bell rings stagger it; five rings in quick succession collapse
 *    it into a weakened state in which it can be sealed into a containment pod.
 */
public class SymbioteEntity extends Monster {
    /**
     * Remaining ticks of the weakened state; any value above zero counts as weakened, and tick
     * lowers it by one per server tick.
     */
    private static final EntityDataAccessor<Integer> WEAKENED =
            SynchedEntityData.defineId(SymbioteEntity.class, EntityDataSerializers.INT);
    /**
     * Entity id of the mob being climbed; -1 means no latch, and every check treats any value of 0
     * or more as a live latch.
     */
    private static final EntityDataAccessor<Integer> LATCH =
            SynchedEntityData.defineId(SymbioteEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks since the current latch began; it drives both the climb height and latchProgress.
     */
    private static final EntityDataAccessor<Integer> LATCH_AGE =
            SynchedEntityData.defineId(SymbioteEntity.class, EntityDataSerializers.INT);

    /** Ticks on a host before the lodging completes. */
    public static final int LATCH_TICKS = 44;
    /**
     * 600 ticks is thirty seconds at the standard 20 ticks per second.
     */
    private static final int WEAK_TICKS = 600;
    private static final int LONELY_TICKS = 3600;

    /**
     * Length of the current streak of close bell rings; disrupt restarts it at 1 after a gap of
     * more than 200 ticks, and recovery from weakness sets it to 0.
     */
    private int disrupt;
    /**
     * Game time of the previous ring; like disrupt, it is not written to save data.
     */
    private long lastRing;
    /**
     * Consecutive server ticks with no player within 32 blocks, saved under "Lonely".
     */
    private int lonely;

    public SymbioteEntity(EntityType<? extends SymbioteEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0).add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 4.0).add(Attributes.STEP_HEIGHT, 1.2);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so PossessGoal outranks melee, but PossessGoal itself refuses to run
        // while a target is set.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PossessGoal(this));
        goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.5F));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.3, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WEAKENED, 0);
        // Starting at -1 means a new symbiote is not latched.
        builder.define(LATCH, -1);
        builder.define(LATCH_AGE, 0);
    }

    public boolean weakened() {
        return this.entityData.get(WEAKENED) > 0;
    }

    /** The mob being climbed, if the latch is live. */
    public LivingEntity latchTarget() {
        int id = this.entityData.get(LATCH);
        if (id < 0) return null;
        // Returns null when the id no longer resolves to a living entity in this level, such as a
        // host that has been unloaded.
        return this.level().getEntity(id) instanceof LivingEntity l ? l : null;
    }

    /** 0..1 progress of the current latch. */
    public float latchProgress(float partialTick) {
        // Adds the partial tick for smooth rendering, then clamps; for example age 22 with
        // partialTick 0.5 gives 22.5 / 44, about 0.51.
        return this.entityData.get(LATCH) < 0 ? 0.0F
                : Math.min(1.0F, (this.entityData.get(LATCH_AGE) + partialTick) / (float) LATCH_TICKS);
    }

    /**
     * Called by PossessGoal.tick once in reach; resetting the age restarts progress even if a
     * previous latch was interrupted.
     */
    void startLatch(LivingEntity host) {
        this.entityData.set(LATCH, host.getId());
        this.entityData.set(LATCH_AGE, 0);
        this.getNavigation().stop();
        this.level().playSound(null, host.getX(), host.getY(), host.getZ(),
                SoundEvents.SLIME_JUMP, SoundSource.HOSTILE, 1.2F, 0.5F);
    }

    private void cancelLatch() {
        this.entityData.set(LATCH, -1);
        this.entityData.set(LATCH_AGE, 0);
    }

    private void tickLatch() {
        LivingEntity host = latchTarget();
        // Also cancels if the mob became a host in the meantime, for example through another
        // symbiote finishing first.
        if (host == null || !host.isAlive() || weakened() || SymbioteHosts.isHost(host)) {
            cancelLatch();
            return;
        }
        int age = this.entityData.get(LATCH_AGE) + 1;
        this.entityData.set(LATCH_AGE, age);
        // p runs from 1/44 on the first latch tick up to exactly 1 on the last.
        float p = age / (float) LATCH_TICKS;

        // Climb up the host, clinging there until the lodging completes.
        this.setPos(host.getX(), host.getY() + host.getBbHeight() * (0.15F + 0.6F * p), host.getZ());
        this.setDeltaMovement(Vec3.ZERO);
        // A 5-tick slowness at amplifier 9, re-applied every tick, keeps the host nearly frozen
        // for as long as the latch lasts.
        host.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 9, false, false));
        if (age % 3 == 0) { // the victim thrashes
            host.setYRot(host.getYRot() + (random.nextFloat() - 0.5F) * 70F);
            host.setYHeadRot(host.getYRot() + (random.nextFloat() - 0.5F) * 60F);
            host.push((random.nextDouble() - 0.5) * 0.15, 0.08, (random.nextDouble() - 0.5) * 0.15);
            // Marks the host so the pushed velocity is sent to clients.
            host.hurtMarked = true;
        }
        if (level() instanceof ServerLevel s && age % 4 == 0) {
            s.sendParticles(ModParticles.GOO.get(), host.getX(), host.getY() + host.getBbHeight() * p, host.getZ(),
                    4, host.getBbWidth() * 0.4, 0.2, host.getBbWidth() * 0.4, 0.03);
            s.playSound(null, host.getX(), host.getY(), host.getZ(), SoundEvents.SLIME_SQUISH_SMALL,
                    SoundSource.HOSTILE, 0.8F, 0.5F + p * 0.4F); // squelch as it settles in
        }
        if (age % 15 == 0) {
            host.playSound(SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, 0.6F, 0.6F); // cling sound
        }
        // Clears LATCH before possess, because possess discards this entity.
        if (age >= LATCH_TICKS) {
            cancelLatch();
            SymbioteHosts.possess(host, this);
        }
    }

    // ---- counters ----

    /** A bell rang nearby: stagger it. Five rings, each within 200 ticks of the
     *  previous one, collapse the symbiote for capture. */
    public void disrupt() {
        long now = level().getGameTime();
        // Example: rings at game times 1000 and 1150 give a count of 2; a next ring at 1400, 250
        // ticks later, starts over at 1.
        disrupt = now - lastRing > 200 ? 1 : disrupt + 1;
        lastRing = now;
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
        push(0, 0.35, 0);
        hurtMarked = true;
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ModParticles.GOO.get(), getX(), getY() + 0.3, getZ(), 15, 0.3, 0.2, 0.3, 0.05);
            s.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_HURT, SoundSource.HOSTILE, 0.8F, 1.8F);
        }
        // A ring during a latch knocks the symbiote off and bounces it upward instead of leaving
        // it clinging.
        if (entityData.get(LATCH) >= 0) { // ring it off the host
            cancelLatch();
            push(0, 0.5, 0);
        }
        // The weakened check keeps further rings from restarting the 600-tick timer while it is
        // already down.
        if (disrupt >= 5 && !weakened()) collapse();
    }

    /** Vibration-weak: drops where it stands until the timer expires or it's bagged. */
    public void collapse() {
        // Also called by SymbioteHosts.eject, so a symbiote driven out of a host lands already
        // weakened.
        this.entityData.set(WEAKENED, WEAK_TICKS);
        this.setTarget(null);
        this.getNavigation().stop();
        if (level() instanceof ServerLevel s) {
            s.playSound(null, getX(), getY(), getZ(), SoundEvents.SLIME_DEATH, SoundSource.HOSTILE, 1.2F, 0.4F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only add ambient goo particles; all state changes happen on the server.
        if (level().isClientSide) {
            if (tickCount % 4 == 0) {
                level().addParticle(ModParticles.GOO.get(),
                        getRandomX(0.4), getY() + 0.1, getRandomZ(0.4), 0, 0.01, 0);
            }
            return;
        }
        // While latched, the weakened countdown and the loneliness timer both pause.
        if (entityData.get(LATCH) >= 0) { // mid-lodging on a host
            tickLatch();
            return;
        }
        int weak = entityData.get(WEAKENED);
        if (weak > 0) {
            entityData.set(WEAKENED, weak - 1);
            getNavigation().stop();
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2)); // damp horizontal movement
            // On the last weakened tick the value drops to 0, so the ring streak must be rebuilt
            // from scratch.
            if (weak == 1) { // recovering: reset the ring count
                disrupt = 0;
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 0.6F, 1.9F);
            }
        }
        Player near = level().getNearestPlayer(this, 32);
        // Any player within 32 blocks resets the count to zero.
        lonely = near == null ? lonely + 1 : 0;
        // It dissolves on the 3601st lonely tick in a row.
        if (lonely > LONELY_TICKS) { // three minutes with no player nearby: it dissolves
            ((ServerLevel) level()).sendParticles(ModParticles.GOO.get(), getX(), getY(), getZ(), 30, 0.4, 0.1, 0.4, 0.02);
            discard();
        }
    }

    @Override
    public boolean isImmobile() {
        // Reporting immobile while weakened or latched stops the mob's own movement and steering.
        return super.isImmobile() || weakened() || entityData.get(LATCH) >= 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Example: a 4-point fire hit deals 8.
        if (source.is(DamageTypeTags.IS_FIRE)) amount *= 2.0F;
        // Only damage with a causing entity knocks it off mid-climb; fire, falling or drowning
        // without an attacker leave the latch in place.
        if (!level().isClientSide && entityData.get(LATCH) >= 0 && source.getEntity() != null) {
            cancelLatch(); // knocked off mid-climb
        }
        return super.hurt(source, amount);
    }

    // ---- capture ----

    /** Only a weakened symbiote can be sealed into a containment pod. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Items other than the containment pod get the default interaction.
        if (!held.is(ModItems.CONTAINMENT_POD.get())) return super.mobInteract(player, hand);
        if (!weakened()) {
            if (!level().isClientSide) {
                player.displayClientMessage(Component.translatable("message.lorrira.symbiote.too_strong"), true);
            }
            return InteractionResult.FAIL;
        }
        if (!level().isClientSide) {
            ItemStack pod = SymbiotePodItem.filled(level(), getRandom());
            held.shrink(1);
            // The filled pod replaces an emptied stack, otherwise goes into the inventory, and
            // falls at the player's feet if the inventory is full.
            if (held.isEmpty()) player.setItemInHand(hand, pod);
            else if (!player.getInventory().add(pod)) player.drop(pod, false);
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.BOTTLE_FILL_DRAGONBREATH,
                    SoundSource.PLAYERS, 1.0F, 0.6F);
            player.displayClientMessage(Component.translatable("message.lorrira.symbiote.contained"), true);
            discard();
        }
        // Both sides report success, but only the server consumes the pod and removes the
        // symbiote.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Possession targets: living monsters and animals that aren't bosses or hosts already. */
    static boolean hostable(LivingEntity e) {
        // Excludes other symbiotes, the two boss types, non-mobs, dead entities and current hosts,
        // and requires a monster or an animal.
        return e instanceof Mob
                && !(e instanceof SymbioteEntity)
                && !(e instanceof EnderDragon) && !(e instanceof WitherBoss)
                && (e instanceof Monster || e instanceof Animal)
                && e.isAlive() && !SymbioteHosts.isHost(e);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawned by distance; the loneliness timer in tick removes it instead.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Lonely", lonely);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        lonely = tag.getInt("Lonely");
    }

    /** Walk to the nearest hostable mob and latch on. Idle while weak, targeting or latched. */
    static final class PossessGoal extends Goal {
        private final SymbioteEntity s;
        private LivingEntity host;

        PossessGoal(SymbioteEntity s) {
            this.s = s;
            // Claims only the MOVE flag, so looking and targeting goals can still run.
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (s.weakened() || s.getTarget() != null || s.latchTarget() != null
                    || s.getRandom().nextInt(40) != 0) return false;
            host = s.level().getEntitiesOfClass(LivingEntity.class, s.getBoundingBox().inflate(12.0),
                    SymbioteEntity::hostable)
                    .stream().min(Comparator.comparingDouble(s::distanceToSqr)).orElse(null);
            return host != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Stops as soon as the host stops being hostable, for example when another symbiote
            // possesses it first.
            return host != null && host.isAlive() && !s.weakened() && s.getTarget() == null
                    && s.latchTarget() == null && hostable(host);
        }

        @Override
        public void tick() {
            // Re-paths every tick so it can follow a host that keeps moving.
            s.getNavigation().moveTo(host, 1.4);
            if (s.distanceTo(host) < 1.4) {
                s.startLatch(host);
                // Clearing the field makes canContinueToUse false, so the goal ends once the latch
                // starts.
                host = null; // the latch owns it now
            }
        }
    }
}
