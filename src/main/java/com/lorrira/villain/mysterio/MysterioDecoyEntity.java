package com.lorrira.villain.mysterio;

import com.lorrira.registry.ModParticles;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * One of Mysterio's illusions: his double, closing in on the target he gives it. It does no harm,
 * a single hit pops it, and it fades when Mysterio is gone. Owners are not saved, so decoys left
 * from an earlier session fade at once.
 */
public class MysterioDecoyEntity extends Monster {

    @Nullable private UUID owner;

    public MysterioDecoyEntity(EntityType<? extends MysterioDecoyEntity> type, Level level) {
        super(type, level);
    }

    /** Speed as Mysterio's own, so the double keeps pace with him. */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16f));
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    /** An illusion's swing lands nothing. */
    @Override
    public boolean doHurtTarget(Entity target) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source)) return false;
        pop(source.getEntity());
        return true;
    }

    /** The illusion bursts into glimmer; {@code by} is whoever broke it, null when Mysterio fell. */
    public void pop(@Nullable Entity by) {
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ModParticles.GLIMMER.get(), getX(), getY() + 1.0, getZ(), 20, 0.3, 0.8, 0.3, 0.05);
            playSound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 1.4F);
        }
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        // Once a second: no living Mysterio behind it, no illusion.
        if (level() instanceof ServerLevel level && tickCount % 20 == 0
                && !(owner != null && level.getEntity(owner) instanceof MysterioEntity m && m.isAlive())) {
            pop(null);
        }
    }
}
