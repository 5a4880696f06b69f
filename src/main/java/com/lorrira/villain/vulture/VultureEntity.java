/*
 * Drives a flying boss whose fight method runs a small state machine. The phases are carrying a
 * grabbed target, a swoop warning and the swoop dive; otherwise he hovers while three countdowns
 * fire scrap drops, blade volleys and the next swoop warning. The phase fields are checked in that
 * order and each active phase returns early, so at most one phase runs per call and the countdowns
 * pause meanwhile. Being grounded stops fight before any phase or countdown. Dropping below half
 * health shortens two countdowns and turns on the blade volley.
 */
package com.lorrira.villain.vulture;

import com.lorrira.registry.ModParticles;
import com.lorrira.villain.VillainBoss;
import com.lorrira.villain.VillainProjectile;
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
 * The Vulture: a flying boss. He drops scrap on the target from above,
 * telegraphs swoops that grab and lift the target, and below half health
 * also throws volleys of blades. Can be grounded by webs.
 */
public class VultureEntity extends VillainBoss implements WebGroundable {

    /**
     * Each countdown is decremented once per fight call outside the phases. The first scrap drop
     * comes after 40 calls and the first swoop warning after 120; the blade countdown only runs
     * below half health.
     */
    private int scrapTimer = 40;
    private int swoopTimer = 120;
    private int bladeTimer = 70;
    /**
     * Phase counters: swoopWarn times the telegraph, swooping the dive and carry the lift. carried
     * holds the entity being lifted and is cleared when carry reaches 0.
     */
    private int swoopWarn;
    private int swooping;
    private int carry;
    private LivingEntity carried;
    /**
     * Makes the half-health line play only once.
     */
    private boolean halfSaid;

    public VultureEntity(EntityType<? extends VultureEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE, ChatFormatting.DARK_GREEN);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 240.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ARMOR, 7.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    public int groundedTime() {
        return 100;
    }

    @Override
    protected boolean walks() {
        return false;
    }

    @Override
    protected boolean busy() {
        return swoopWarn > 0 || swooping > 0 || carry > 0;
    }

    public boolean wingsOut() {
        return !isDormant() && !onGround();
    }

    @Override
    protected void onWake() {
        say("message.lorrira.vulture.wake");
        playSound(SoundEvents.PHANTOM_AMBIENT, 2.0F, 0.6F);
        setDeltaMovement(0, 0.9, 0);
    }

    @Override
    protected void idle(ServerLevel level) {
        // Swoop and carry turn gravity off. This turns it back on outside fight, unless he is
        // grounded.
        if (!isGrounded()) {
            setNoGravity(false);
        }
    }

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        boolean half = healthFraction() < 0.5F;
        if (half && !halfSaid) {
            halfSaid = true;
            say("message.lorrira.vulture.half");
        }
        // Returns before every phase and countdown, so all timers keep their values while he is
        // grounded.
        if (isGrounded()) {
            return;
        }

        // Carrying the target: rise and pull them along, then let go.
        if (carry > 0) {
            setNoGravity(true);
            setDeltaMovement(0, 0.45, 0);
            if (carried != null && carried.isAlive()) {
                // Pulls the carried entity toward a point 1.6 blocks below him, covering 0.6 of
                // the gap each call. Setting hurtMarked makes the server send that velocity to the
                // client, which a player needs for the pull to take effect.
                carried.setDeltaMovement(position().add(0, -1.6, 0).subtract(carried.position()).scale(0.6));
                carried.hurtMarked = true;
            }
            // The lift lasts 25 calls, rising at 0.45 each call, and then the grip is released.
            if (--carry == 0) {
                carried = null;
                playSound(SoundEvents.PHANTOM_FLAP, 2.0F, 0.6F);
            }
            return;
        }
        // Telegraphed swoop.
        if (swoopWarn > 0) {
            hoverAround(target, 9, 10, 0.2, 0);
            if (--swoopWarn == 0) {
                swooping = 40;
            }
            return;
        }
        if (swooping > 0) {
            swooping--;
            setNoGravity(true);
            Vec3 dir = target.getEyePosition().subtract(position()).normalize();
            setDeltaMovement(dir.scale(1.3));
            getLookControl().setLookAt(target, 60, 60);
            // A squared distance under 3.5 means within about 1.87 blocks. On a hit he deals 9
            // damage, starts a 25-call carry and ends the dive; otherwise the dive stops at a wall
            // or when its 40 calls run out.
            if (distanceToSqr(target) < 3.5) {
                target.hurt(damageSources().mobAttack(this), 9.0F);
                carried = target;
                carry = 25;
                swooping = 0;
                playSound(SoundEvents.PHANTOM_BITE, 2.0F, 0.6F);
            } else if (horizontalCollision || swooping == 0) {
                swooping = 0;
            }
            return;
        }

        // Station-keep at altitude; below half health, close in shortly before a blade volley.
        if (half && bladeTimer < 40) {
            hoverAround(target, 6, 3, 0.7, 0.07);
        } else {
            hoverAround(target, 9, 10, 0.6, 0.04);
        }

        // Scrap drop above the target's predicted position.
        if (--scrapTimer <= 0) {
            VillainProjectile scrap = new VillainProjectile(level, this, 3);
            // Leads the target by six times its current velocity. For example, a target moving 0.2
            // per tick on x gets scrap 1.2 blocks ahead, spawned half a block below his own height
            // and falling at 0.2.
            Vec3 above = target.position().add(target.getDeltaMovement().scale(6));
            scrap.setPos(above.x, getY() - 0.5, above.z);
            scrap.setDeltaMovement(0, -0.2, 0);
            level.addFreshEntity(scrap);
            playSound(SoundEvents.ANVIL_PLACE, 0.8F, 1.6F);
            // Below half health, drops come every 35 calls instead of every 50.
            scrapTimer = half ? 35 : 50;
        }
        // Below half health: volley of three blades.
        if (half && --bladeTimer <= 0) {
            for (int i = 0; i < 3; i++) {
                throwAt(level, target, 1, 1.5F, 10);
            }
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5F, 0.8F);
            bladeTimer = 80;
        }
        // Telegraph the swoop.
        if (--swoopTimer <= 0) {
            // Starts an 18-call warning, which takes over from the next call on. The next warning
            // is 100 calls away below half health, 140 otherwise.
            swoopWarn = 18;
            swoopTimer = half ? 100 : 140;
            playSound(SoundEvents.PHANTOM_SWOOP, 3.0F, 0.6F);
        }
    }

    @Override
    protected void onTakeOff() {
        // A wing-flap kick launches him back into the air.
        playSound(SoundEvents.PHANTOM_FLAP, 2.0F, 0.7F);
        // Adds 1.0 upward to whatever velocity he already has.
        setDeltaMovement(getDeltaMovement().add(0, 1.0, 0));
    }

    @Override
    protected void clientTick() {
        // While he is awake and airborne, one call in three on average emits a particle a block
        // above his feet, drifting downward.
        if (!isDormant() && !onGround() && random.nextInt(3) == 0) {
            level().addParticle(ModParticles.DUST.get(),
                    getX(), getY() + 1.0, getZ(), 0, -0.05, 0);
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        say("message.lorrira.vulture.death");
    }
}
