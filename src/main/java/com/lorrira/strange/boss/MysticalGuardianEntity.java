/*
 * Runs a hovering boss that follows the base sorcerer loop, which calls fight on each server AI
 * step while it has a live target. In fight, a ward timer alternates with a cooldown, a one-time
 * vex summon fires once health drops below half, and an attack timer switches between a
 * close-range repel burst and a fan of bolts. While the ward is up, hurt rejects damage whose
 * direct entity is a projectile; other hits that land can make it teleport near a directly
 * attacking entity. Only the summoned flag is saved, so a reloaded enraged guardian does not
 * summon again, while the timers restart from their initial values.
 */
package com.lorrira.strange.boss;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Mystical Guardian — a sorcerer boss that projects a protective ward
 * absorbing projectiles, repels nearby attackers, and summons vexes once enraged.
 */
public class MysticalGuardianEntity extends SorcererBossEntity {

    /**
     * Decremented once per fight call, so the first volley or repel comes on the 40th call with a
     * target.
     */
    private int attackTimer = 40;
    /**
     * Remaining ward duration in fight calls; any positive value means projectiles are absorbed.
     */
    private int wardTicks;
    /**
     * Counts down only while the ward is down, so the first ward rises on the 160th call.
     */
    private int wardCooldown = 160;
    /**
     * Set the moment rage begins, so the vex summon happens once per guardian, including across
     * saves.
     */
    private boolean summoned;

    public MysticalGuardianEntity(EntityType<? extends MysticalGuardianEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.xpReward = 120;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Summoned", summoned);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        summoned = tag.getBoolean("Summoned");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D);
    }

    public boolean isWarded() {
        return this.wardTicks > 0;
    }

    @Override
    protected double preferredRange() {
        return 7.0D;
    }

    @Override
    protected double hoverHeight() {
        return 2.0D;
    }

    @Override
    protected void fight(LivingEntity target) {
        ServerLevel level = (ServerLevel) this.level();
        // With 220 max health this is true below 110.
        boolean enraged = this.getHealth() < this.getMaxHealth() * 0.5F;

        if (this.wardTicks > 0) {
            this.wardTicks--;
            // Particles every fourth tick, in front of the guardian at chest height, for as long
            // as the ward lasts.
            if (this.tickCount % 4 == 0) {
                Vec3 front = this.position().add(0, 1.4, 0).add(this.getLookAngle().scale(1.2));
                level.sendParticles(ModParticles.RUNE.get(), front.x, front.y, front.z, 6, 0.6, 0.6, 0.6, 0.2);
            }
        } else if (--this.wardCooldown <= 0) {
            this.wardTicks = 60;
            this.wardCooldown = enraged ? 160 : 240;
            this.cast(20);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.SPELL_SHIELD.get(), SoundSource.HOSTILE, 1.2F, 0.8F);
        }

        if (enraged && !this.summoned) {
            this.summoned = true;
            this.summonWardens(level, target);
        }

        // The attack timer keeps running whether or not the ward is up.
        if (--this.attackTimer > 0) {
            return;
        }
        double dist = this.distanceTo(target);
        // Targets within 4 blocks are pushed away instead of shot, with a shorter 30-tick wait.
        if (dist < 4.0D) {
            this.repel(level);
            this.attackTimer = 30;
        } else {
            int shots = enraged ? 5 : 3;
            for (int i = 0; i < shots; i++) {
                // Spread centres the fan on the aim line, e.g. 3 shots give -7, 0 and 7 degrees,
                // and 5 shots give -14 to 14 in 7-degree steps.
                this.shootBolt(target, enraged ? 7.0F : 6.0F, 0, 1.4F, (i - (shots - 1) / 2F) * 7.0F);
            }
            this.cast(15);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.SPELL_BOLT.get(), SoundSource.HOSTILE, 1.2F, 0.8F);
            this.attackTimer = enraged ? 30 : 45;
        }
    }

    private void repel(ServerLevel level) {
        this.cast(12);
        level.sendParticles(ModParticles.MYSTIC.get(), this.getX(), this.getY() + 1, this.getZ(), 50, 2.0, 0.6, 2.0, 0.1);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.4F, 0.7F);
        // Hits every living entity within 5 blocks of the bounding box except itself, any sorcerer
        // boss and any vex, including vexes it did not summon.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(5.0),
                e -> e != this && !(e instanceof SorcererBossEntity) && !(e instanceof Vex))) {
            // The direction is the full 3D one, so a victim above or below gets less than 1.6 of
            // horizontal push; the vertical part is replaced by a fixed 0.6 lift.
            Vec3 away = e.position().subtract(this.position()).normalize().scale(1.6);
            e.hurt(this.damageSources().indirectMagic(this, this), 5.0F);
            e.setDeltaMovement(away.x, 0.6D, away.z);
            // Marking the entity makes the server send the new velocity to clients, which players
            // need to actually be knocked back.
            e.hurtMarked = true;
        }
    }

    private void summonWardens(ServerLevel level, LivingEntity target) {
        this.cast(30);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5F, 0.8F);
        for (int i = 0; i < 2; i++) {
            // A null result just skips that vex, so fewer than two may appear.
            Vex vex = EntityType.VEX.create(level);
            if (vex != null) {
                // The two vexes appear 1.5 blocks east and west of the guardian, one block up.
                vex.moveTo(this.getX() + (i == 0 ? 1.5 : -1.5), this.getY() + 1, this.getZ(), 0, 0);
                vex.finalizeSpawn(level, level.getCurrentDifficultyAt(this.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                // Vexes with a limited life start taking damage once 600 ticks run out.
                vex.setLimitedLife(600);
                vex.setOwner(this);
                vex.setTarget(target);
                level.addFreshEntity(vex);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The ward absorbs projectiles.
        if (this.wardTicks > 0 && source.getDirectEntity() instanceof Projectile) {
            // The blocked-hit sound only plays on the server side.
            if (this.level() instanceof ServerLevel level) {
                level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.HOSTILE, 1.0F, 1.4F);
            }
            // Returning false means the absorbed projectile deals no damage and triggers no hurt
            // reaction.
            return false;
        }
        boolean hurt = super.hurt(source, amount);
        // Only damage whose direct and causing entity are the same, such as a melee hit, can
        // trigger the blink, with a 25% chance per landed hit, placing the guardian 6 blocks from
        // the attacker.
        if (hurt && !this.level().isClientSide && source.getDirectEntity() == source.getEntity()
                && source.getEntity() instanceof LivingEntity attacker && this.random.nextFloat() < 0.25F) {
            this.blinkNear(attacker, 6.0D);
        }
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Both items drop on every death, on top of whatever the base loot yields.
        this.spawnAtLocation(new ItemStack(ModItems.CLOAK_OF_LEVITATION.get()));
        this.spawnAtLocation(new ItemStack(ModItems.MIRROR_SHARD.get()));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.EVOKER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.EVOKER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.EVOKER_DEATH;
    }
}
