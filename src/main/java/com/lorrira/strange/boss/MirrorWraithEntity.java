/*
 * Runs the Mirror Wraith boss, whose fight timers fire bolt volleys, split it into short-lived
 * one-health clones and, below half health, fold space to drag the target toward it. Clones are
 * MirrorWraithEntity instances with the clone flag set, and they point back at their original by
 * UUID. On the server, each clone breaks after 300 ticks, when any hit lands, or when a check
 * every 20 ticks can no longer find its original alive. Clones show no boss bar and drop no loot
 * or experience; only the original's death reaches MirrorDimension.
 */
package com.lorrira.strange.boss;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.strange.MirrorDimension;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Mirror Wraith boss fight.
 *
 * <ul>
 *   <li>Periodically splits into three one-hit clones around the target and may
 *       swap places with one of them at random.</li>
 *   <li>Fires fanned bolt volleys; clones fire single weak bolts.</li>
 *   <li>Below half health it folds space, lifting the target and pulling it
 *       toward itself.</li>
 * </ul>
 */
public class MirrorWraithEntity extends SorcererBossEntity {

    /**
     * Clones reuse this timer for their single bolts.
     */
    private int attackTimer = 40;
    private int splitTimer = 200;
    private int foldTimer = 160;
    private boolean clone;
    /**
     * Set only on clones by split; it is not saved.
     */
    @Nullable
    private UUID original;

    public MirrorWraithEntity(EntityType<? extends MirrorWraithEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 6.0);
    }

    public boolean isClone() {
        return clone;
    }

    @Override
    protected boolean hasBossBar() {
        return !clone;
    }

    @Override
    protected double preferredRange() {
        // Clones hover closer than the original.
        return clone ? 6.0 : 8.0;
    }

    @Override
    protected double hoverHeight() {
        return 1.5;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Clones break after 300 ticks or once their original is gone.
        if (clone && level() instanceof ServerLevel level
                && (tickCount > 300 || (tickCount % 20 == 0
                && (original == null || !(level.getEntity(original) instanceof MirrorWraithEntity w) || !w.isAlive())))) {
            shatter(level);
        }
    }

    @Override
    protected void fight(LivingEntity target) {
        ServerLevel level = (ServerLevel) level();
        // A clone fires one weak bolt every 50 to 79 ticks and takes no other action.
        if (clone) {
            if (--attackTimer <= 0) {
                shootBolt(target, 2.0F, 1, 1.3F, 0.0F);
                cast(10);
                attackTimer = 50 + random.nextInt(30);
            }
            return;
        }

        // With 260 max health, the wraith is enraged below 130 health.
        boolean enraged = getHealth() < getMaxHealth() * 0.5F;

        if (--splitTimer <= 0) {
            split(level, target);
            splitTimer = enraged ? 220 : 300;
        }

        // Because of short-circuit evaluation, foldTimer only counts down once enraged, so the
        // first fold comes 160 calls after rage begins.
        if (enraged && --foldTimer <= 0) {
            fold(level, target);
            foldTimer = 200;
        }

        if (--attackTimer <= 0) {
            int shots = enraged ? 4 : 3;
            for (int i = 0; i < shots; i++) {
                // The spread here uses 9 per step: 3 shots give -9, 0 and 9, and 4 shots give
                // -13.5, -4.5, 4.5 and 13.5.
                shootBolt(target, enraged ? 8.0F : 6.5F, 1, 1.5F, (i - (shots - 1) / 2.0F) * 9.0F);
            }
            cast(15);
            level.playSound(null, getX(), getY(), getZ(), ModSounds.SPELL_MIRROR.get(),
                    SoundSource.HOSTILE, 0.8F, 1.5F);
            attackTimer = enraged ? 28 : 40;
        }
    }

    private void split(ServerLevel level, LivingEntity target) {
        cast(20);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.HOSTILE, 1.5F, 0.9F);
        Vec3 here = position();
        Vec3 swap = here;
        // One of four outcomes: swap with one of the three clones, or stay put.
        int pick = random.nextInt(4);
        for (int i = 0; i < 3; i++) {
            MirrorWraithEntity copy = ModEntities.MIRROR_WRAITH.get().create(level);
            if (copy == null) continue;
            // Each clone is placed at i times 120 degrees plus up to one random radian, 7 blocks
            // from the target and hoverHeight above it.
            double a = (i / 3.0) * Math.PI * 2 + random.nextDouble();
            Vec3 at = target.position().add(Math.cos(a) * 7.0, hoverHeight(), Math.sin(a) * 7.0);
            copy.clone = true;
            copy.original = getUUID();
            copy.moveTo(at.x, at.y, at.z, getYRot(), 0.0F);
            copy.setHealth(1.0F);
            copy.setTarget(target);
            level.addFreshEntity(copy);
            level.sendParticles(ModParticles.RIFT.get(), at.x, at.y + 1.0, at.z,
                    25, 0.3, 0.8, 0.3, 0.05);
            // On a swap, the chosen clone takes the wraith's old spot and the wraith moves to
            // where that clone would have stood; if that create call returned null, no swap
            // happens.
            if (i == pick) {
                swap = at;
                copy.teleportTo(here.x, here.y, here.z);
            }
        }
        teleportTo(swap.x, swap.y, swap.z);
    }

    private void fold(ServerLevel level, LivingEntity target) {
        cast(30);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.SPELL_MIRROR.get(),
                SoundSource.HOSTILE, 1.5F, 0.6F);
        target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 1), this);
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0), this);
        // The target is pulled horizontally toward the wraith at 1.2 and lifted at 0.4, while
        // levitation and nausea are applied.
        Vec3 pull = position().subtract(target.position()).normalize().scale(1.2);
        target.setDeltaMovement(pull.x, 0.4, pull.z);
        target.hurtMarked = true;
    }

    private void shatter(ServerLevel level) {
        level.sendParticles(ModParticles.RIFT.get(), getX(), getY() + 1.0, getZ(),
                30, 0.3, 0.8, 0.3, 0.1);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GLASS_BREAK,
                SoundSource.HOSTILE, 1.0F, 1.3F);
        // discard removes the clone without a death, so die, loot and experience never run for it.
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the server, any hit that the clone is not immune to breaks it, whatever the amount,
        // and is reported as having landed.
        if (clone && !level().isClientSide && !isInvulnerableTo(source)) {
            // Any hit breaks a reflection.
            shatter((ServerLevel) level());
            return true;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Only the original reports its defeat.
        if (!clone && level() instanceof ServerLevel level) {
            MirrorDimension.wraithDefeated(level, this);
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        return !clone;
    }

    @Override
    protected int getBaseExperienceReward() {
        return clone ? 0 : super.getBaseExperienceReward();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The flag is saved so that a clone loaded from disk can be recognised and discarded at
        // once, instead of returning as a full wraith with no original.
        tag.putBoolean("Clone", clone);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        clone = tag.getBoolean("Clone");
        if (clone) {
            discard();
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Clones make no ambient sound; hurt and death sounds are shared with the original.
        return clone ? null : SoundEvents.ILLUSIONER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ILLUSIONER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ILLUSIONER_DEATH;
    }
}
