/*
 * A hostile melee mob. Its goals make it swim, chase and strike, wander away from water and look
 * at players. It fights back first against whatever hurt it, and otherwise targets the nearest
 * player it can see. Damage that UltronBot.friendlyFire flags is refused before the normal hurt
 * handling runs.
 */
package com.lorrira.ultron;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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

/**
 * Ultron's drone soldier: guards his facility and, summoned in phase 2, holds up his shield while
 * it stands. Hostile to players; as an UltronBot it takes no damage from Ultron's bodies.
 */
public class UltronSentryEntity extends Monster implements UltronBot {

    public UltronSentryEntity(EntityType<? extends UltronSentryEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the standard monster attributes and raises them: 40 health, 6 attack damage,
        // 8 armor, and a 32-block range for finding targets.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 comes first, so it keeps swimming up in water even while it fights.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // It chases at 1.1 times its movement speed, and true keeps it on a target it can no
        // longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        // Strolling runs only when the higher-priority goals are idle, at 0.8 speed, and it avoids
        // water.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // A lower number wins, so striking back at an attacker comes before picking the nearest
        // player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true requires a line of sight to the player before it takes the player as a target.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Ultron's beam, slam and volleys pass over his own sentries.
        if (UltronBot.friendlyFire(source)) return false;
        // All other damage is handled as it is for any monster.
        return super.hurt(source, amount);
    }
}
