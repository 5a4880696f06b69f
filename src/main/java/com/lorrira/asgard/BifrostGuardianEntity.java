/*
 * Runs a boss fight on top of SorcererBossEntity through its fight hook, which receives the
 * current target. Each call counts down two timers, one for ground marks and one for lightning
 * fans; below half health both fire more often and harder. Marks wait in a list and age one step
 * per fight call until tickMarks makes them explode. A one-time summon of two einherjar is guarded
 * by a flag kept in the entity's save data. The marks and timers are not saved, so a reload
 * restarts them from their field defaults.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.strange.boss.SorcererBossEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Guardián del Bifrost: planta marcas de energía que estallan tras una pausa,
 * dispara abanicos de relámpagos y, a mitad de vida, invoca a dos einherjar.
 */
public class BifrostGuardianEntity extends SorcererBossEntity {

    /**
     * A pending blast: where it lands and how many fight calls remain. Records are immutable, so
     * each step replaces the entry.
     */
    private record Mark(Vec3 at, int ticks) {
    }

    private final List<Mark> marks = new ArrayList<>();
    /**
     * Countdowns measured in fight calls; these starting values delay the first fan by 50 calls
     * and the first marks by 90.
     */
    private int boltTimer = 50;
    private int markTimer = 90;
    /**
     * Set once at half health so the summon happens only once per guardian, and saved so a reload
     * does not repeat it.
     */
    private boolean summoned;

    public BifrostGuardianEntity(EntityType<? extends BifrostGuardianEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D);
    }

    @Override
    protected double preferredRange() {
        return 8.0D;
    }

    @Override
    protected double hoverHeight() {
        return 2.5D;
    }

    @Override
    protected void fight(LivingEntity target) {
        ServerLevel level = (ServerLevel) level();
        // With 260 max health, enraged means below 130.
        boolean enraged = getHealth() < getMaxHealth() * 0.5F;

        if (enraged && !summoned) {
            summoned = true;
            summonEinherjar(level, target);
        }

        // Marcas que estallan tras una pequeña pausa.
        tickMarks(level);
        // Calm, the guardian lays 2 marks every 110 calls; enraged, it lays 3 every 70. The first
        // mark lands under the target and the rest within 4 blocks of it on X and Z.
        if (--markTimer <= 0) {
            markTimer = enraged ? 70 : 110;
            int count = enraged ? 3 : 2;
            for (int i = 0; i < count; i++) {
                Vec3 at = i == 0 ? target.position()
                        : target.position().add((random.nextDouble() - 0.5) * 8, 0,
                        (random.nextDouble() - 0.5) * 8);
                // Each mark starts at 34. tickMarks already ran earlier in this call, so the ring
                // first shows on the next call and the mark bursts on the 34th call after this
                // one.
                marks.add(new Mark(groundAt(level, at), 34));
            }
            cast(25);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.HOSTILE, 1.4F, 1.5F);
        }

        // Abanico de relámpagos.
        if (--boltTimer <= 0) {
            int shots = enraged ? 5 : 3;
            for (int i = 0; i < shots; i++) {
                // Each bolt is offset by (i − (shots − 1)/2) × 8, which centres the fan: 3 shots
                // give −8, 0 and 8, and 5 shots give −16 to 16 in steps of 8. Damage is 7, or 8
                // when enraged.
                shootBolt(target, enraged ? 8.0F : 7.0F, i % 2 == 0 ? 1 : 0, 1.5F,
                        (i - (shots - 1) / 2.0F) * 8.0F);
            }
            cast(14);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDER_DRAGON_SHOOT,
                    SoundSource.HOSTILE, 1.0F, 1.3F);
            // The timer resets only after a volley, so calm fans come every 54 calls and enraged
            // ones every 36.
            boltTimer = enraged ? 36 : 54;
        }
    }

    /**
     * Finds the standing height under a point by walking down through at most 12 air blocks, then
     * returns the top face of the block where the walk stopped. Example: a target at y 70 above a
     * block at y 69 gives y 70. After 12 air blocks the walk stops in mid-air, and a point already
     * inside a block yields that block's top.
     */
    private Vec3 groundAt(ServerLevel level, Vec3 at) {
        BlockPos pos = BlockPos.containing(at);
        int steps = 0;
        while (steps < 12 && level.getBlockState(pos).isAir()) {
            pos = pos.below();
            steps++;
        }
        return new Vec3(at.x, pos.getY() + 1.0, at.z);
    }

    private void tickMarks(ServerLevel level) {
        // Walks the list backwards so that remove(i) only shifts entries already handled.
        for (int i = marks.size() - 1; i >= 0; i--) {
            Mark mark = marks.get(i);
            int left = mark.ticks() - 1;
            // Anillo pulsante en el suelo avisa de la explosión.
            double radius = 3.0;
            int points = 16;
            for (int k = 0; k < points; k++) {
                // Sixteen particles sit evenly spaced at radius 3. The angle drifts by 0.15 per
                // tick left, so the ring spins, and the particle type alternates with the parity
                // of the ticks left.
                double angle = (Math.PI * 2) * k / points + left * 0.15;
                level.sendParticles(left % 2 == 0 ? ModParticles.ENERGY.get() : ModParticles.ELECTRIC.get(),
                        mark.at().x + Math.cos(angle) * radius, mark.at().y + 0.1,
                        mark.at().z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
            }
            if (left > 0) {
                marks.set(i, new Mark(mark.at(), left));
                continue;
            }
            marks.remove(i);
            // Estallido.
            level.sendParticles(ModParticles.SPARK.get(), mark.at().x, mark.at().y + 1.0, mark.at().z,
                    60, 1.4, 1.6, 1.4, 0.2);
            level.sendParticles(ModParticles.ENERGY.get(), mark.at().x, mark.at().y + 4.0,
                    mark.at().z, 30, 0.2, 3.0, 0.2, 0.05);
            level.playSound(null, mark.at().x, mark.at().y, mark.at().z,
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 1.3F, 1.5F);
            // The damage box is a square 6 blocks wide, reaching 1 below and 4 above the mark, so
            // its corners reach past the radius-3 ring. The guardian, other sorcerer bosses and
            // einherjar are spared.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(mark.at().x - radius, mark.at().y - 1,
                            mark.at().z - radius, mark.at().x + radius, mark.at().y + 4, mark.at().z + radius),
                    other -> other != this && !(other instanceof SorcererBossEntity)
                            && !(other instanceof AsgardWarriorEntity))) {
                // Deals 9 indirect magic damage and adds 0.7 of upward speed; hurtMarked makes the
                // server send the new velocity to clients.
                entity.hurt(damageSources().indirectMagic(this, this), 9.0F);
                entity.setDeltaMovement(entity.getDeltaMovement().add(0, 0.7, 0));
                entity.hurtMarked = true;
            }
        }
    }

    private void summonEinherjar(ServerLevel level, LivingEntity target) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 1.5F, 0.8F);
        for (int i = 0; i < 2; i++) {
            // create can return null; that warrior is then skipped, so fewer than two may appear.
            AsgardWarriorEntity warrior = ModEntities.EINHERJAR.get().create(level);
            if (warrior == null) {
                continue;
            }
            // The two warriors are placed 2 blocks either side of the guardian on X. Each is
            // finalized, aimed at the guardian's target and only then added to the level.
            warrior.moveTo(getX() + (i == 0 ? 2 : -2), getY(), getZ(), random.nextFloat() * 360F, 0);
            warrior.finalizeSpawn(level, level.getCurrentDifficultyAt(blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            warrior.setTarget(target);
            level.addFreshEntity(warrior);
            level.sendParticles(ModParticles.ENERGY.get(), warrior.getX(), warrior.getY() + 1.0,
                    warrior.getZ(), 25, 0.3, 0.9, 0.3, 0.1);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the summon flag is saved.
        tag.putBoolean("Summoned", summoned);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        summoned = tag.getBoolean("Summoned");
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // On top of the base drops, the guardian gives 4–7 energy shards and 2–4 rune fragments.
        spawnAtLocation(new ItemStack(ModItems.BIFROST_ENERGY_SHARD.get(), 4 + random.nextInt(4)));
        spawnAtLocation(new ItemStack(ModItems.RUNE_FRAGMENT.get(), 2 + random.nextInt(3)));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AMETHYST_BLOCK_RESONATE;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ENDER_DRAGON_DEATH;
    }
}
