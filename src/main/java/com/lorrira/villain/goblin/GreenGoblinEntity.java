/*
 * Runs the Green Goblin boss fight as a flying enemy that stays airborne, bombs its target on
 * timers, adds razor volleys below half health and periodically telegraphs and then performs a
 * dive attack. The fight method is a per-call state machine: a grounded check exits first, then a
 * dive warning phase, then an active dive, and otherwise normal hovering where the bomb, razor and
 * dive countdowns run. Every end of a dive sets groundedTicks to 60 and turns gravity back on. The
 * client side mirrors the airborne condition of isGliding to emit jet effects.
 */
package com.lorrira.villain.goblin;

import com.lorrira.fx.Jets;
import com.lorrira.registry.ModParticles;
import com.lorrira.villain.VillainBoss;
import com.lorrira.villain.WebGroundable;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Osborn levitates on his hoverboard and doesn't come down for anyone — except through the
 * web pilot's grapple, which "grounds" him ({@link WebGroundable}).
 */
public class GreenGoblinEntity extends VillainBoss implements WebGroundable {

    /**
     * Each countdown drops by one per fight call, so the first bomb comes after 40 calls and the
     * first dive after 120; razorTimer only starts counting once health is below half.
     */
    private int bombTimer = 40, diveTimer = 120, razorTimer = 60;
    private static final int DIVE_WARN = 15;
    /**
     * diveWarn counts DIVE_WARN calls of telegraph, then diving takes over with 30 calls of
     * flight; while either is above zero, busy() reports true.
     */
    private int diveWarn, diving;
    private boolean halfSaid;

    public GreenGoblinEntity(EntityType<? extends GreenGoblinEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN, ChatFormatting.GREEN);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 280.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int groundedTime() { return 80; }
    @Override protected boolean walks() { return false; }
    @Override protected boolean busy() { return diving > 0 || diveWarn > 0; }
    public boolean isGliding() { return !isDormant() && !onGround(); }

    @Override protected void onWake() {
        say("message.lorrira.green_goblin.wake");
        playSound(SoundEvents.WITCH_CELEBRATE, 2.0F, 0.6F);
    }

    @Override protected void idle(ServerLevel level) {
        if (!isGrounded()) setNoGravity(false);
    }

    @Override protected void fight(ServerLevel level, LivingEntity target) {
        // With 280 maximum health this turns true below 140 health, and it also shortens the bomb
        // and dive intervals.
        boolean half = healthFraction() < 0.5F;
        if (half && !halfSaid) { halfSaid = true; say("message.lorrira.green_goblin.half"); }
        // Returning before any countdown means all three timers stay frozen while he is grounded,
        // so an attack due at that moment fires once he is free.
        if (isGrounded()) return;   // the pilot is on him — the board and bombs are dark

        // During the warning he keeps hovering, with 0.15 and 0.0 as the last two arguments in
        // place of the usual 0.6 and 0.05.
        if (diveWarn > 0) {
            hoverAround(target, 7.0, 6.0, 0.15, 0.0);
            if (--diveWarn == 0) {
                diving = 30;
                // The dive aims at the target's eyes from his current position, and the unit
                // vector is scaled to a speed of 1.5.
                Vec3 dir = target.getEyePosition().subtract(position()).normalize();
                setDeltaMovement(dir.scale(1.5));
            }
            return;
        }
        if (diving > 0) {
            diving--;
            setNoGravity(true);
            // Flame trail on the dive run.
            level.sendParticles(ModParticles.FLAME.get(), getX(), getY(), getZ(), 2, 0.1, 0.1, 0.1, 0.01);
            // A squared distance under 3.0 means he is within about 1.73 blocks; a hit costs 10
            // damage and ends the dive at once.
            if (distanceToSqr(target) < 3.0) {
                target.hurt(damageSources().mobAttack(this), 10.0F);
                Vec3 push = target.position().subtract(position()).normalize();
                target.setDeltaMovement(push.x * 1.2, 0.5, push.z * 1.2);
                // Without hurtMarked the server-side knockback velocity set on the target would
                // not reach the client.
                target.hurtMarked = true;
                diving = 0;
            }
            // Whether the dive ended by a hit, by running out of calls, by landing or by hitting a
            // wall, this branch sets groundedTicks to 60 and restores gravity.
            if (diving == 0 || onGround() || horizontalCollision) {
                diving = 0;
                groundedTicks = 60;   // a hard landing knocks the air out of him
                setNoGravity(false);
                playSound(SoundEvents.IRON_GOLEM_DAMAGE, 1.0F, 1.5F);
            }
            return;
        }

        hoverAround(target, 8.0, 6.0, 0.6, 0.05);

        if (--bombTimer <= 0) {
            throwAt(level, target, 0, 1.0F, 3.0F);
            playSound(SoundEvents.WITCH_THROW, 1.5F, 0.8F);
            bombTimer = half ? 35 : 50;
        }
        // Because of the short-circuit, razorTimer is never touched above half health; without
        // line of sight it keeps dropping below zero, and the volley fires as soon as sight
        // returns.
        if (half && --razorTimer <= 0 && hasLineOfSight(target)) {
            // The loop throws three identical projectiles of type 1 at the target in the same
            // call.
            for (int i = -1; i <= 1; i++) throwAt(level, target, 1, 1.4F, 8.0F);
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5F, 1.4F);
            razorTimer = 45;
        }
        if (--diveTimer <= 0) {
            diveWarn = DIVE_WARN;
            diveTimer = half ? 90 : 140;
            playSound(SoundEvents.WITCH_CELEBRATE, 2.0F, 0.8F);   // telegraph the dive
        }
    }

    @Override protected void onTakeOff() {
        playSound(SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.2F, 0.7F);
        // Adding 0.8 to the current vertical velocity, rather than replacing it, keeps any
        // horizontal motion he already has.
        setDeltaMovement(getDeltaMovement().add(0, 0.8, 0));
    }

    // The board flickers while airborne.
    @Override protected void clientTick() {
        if (!isDormant() && !onGround()) Jets.ping(this, 0, 3, 0.9F);
    }

    @Override
    public void die(DamageSource source) {
        // The death message is sent only after the parent death handling has run.
        super.die(source);
        say("message.lorrira.green_goblin.death");
    }
}
