/*
 * Implements Quicksilver's powers from per-player state in two static maps keyed by UUID:
 * SLOW_UNTIL holds the game time a slowdown field ends, and FLURRY holds a locked target id and
 * the strikes left. ability() starts either one after cooldown and cost checks. tick() keeps the
 * speed and step modifiers in line with sprinting, runs the field and the flurry strikes, and
 * releases stalled projectiles once the field lapses, while off() undoes all of it. Stalled
 * projectiles are marked in their persistent data so each is slowed once and restored once. The
 * static impact handler cancels projectile hits on the player while the field is up or, by chance,
 * while sprinting.
 */
package com.lorrira.hero.quicksilver;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Quicksilver. Permanent extra speed (more speed and step height while sprinting),
 * a slowdown field that stalls nearby projectiles and foes, a melee flurry,
 * and dodging of incoming projectiles.
 */
@EventBusSubscriber(modid = "lorrira")
public class QuicksilverPowers implements HeroPowers {

    public static final int SLOW_TICKS = 120;          // 6s slowdown field
    public static final int SLOW_COOLDOWN = 400;       // cooldown of the slowdown field
    private static final ResourceLocation SPRINT = ResourceLocation.fromNamespaceAndPath("lorrira",
            "quicksilver_sprint");
    private static final ResourceLocation STEP = ResourceLocation.fromNamespaceAndPath("lorrira",
            "quicksilver_step");
    private static final ResourceLocation BASE = ResourceLocation.fromNamespaceAndPath("lorrira",
            "quicksilver_base");
    /**
     * Persistent-data key marking a projectile whose speed the field has cut.
     */
    private static final String SLOWED = "lorrira_qs_slowed";

    /**
     * Game time at which each player's field ends; an entry left past that time marks a field that
     * tick() has not yet released.
     */
    private static final Map<UUID, Long> SLOW_UNTIL = new HashMap<>();

    /**
     * True only while an entry exists and the current game time is before its end.
     */
    public static boolean slowing(Player p) {
        Long until = SLOW_UNTIL.get(p.getUUID());
        return until != null && p.level().getGameTime() < until;
    }

    /** Adds or removes one transient modifier. */
    private static void modifier(Player p,
                                 Holder<Attribute> attr,
                                 ResourceLocation id, double amount,
                                 AttributeModifier.Operation op, boolean on) {
        AttributeInstance a = p.getAttribute(attr);
        // Entities without the attribute are skipped.
        if (a == null) return;
        // The hasModifier checks make repeated per-tick calls idempotent: the modifier is added
        // once and removed once, and amount and op matter only when adding.
        if (on && !a.hasModifier(id)) {
            a.addTransientModifier(new AttributeModifier(id, amount, op));
        } else if (!on && a.hasModifier(id)) {
            a.removeModifier(id);
        }
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean pressed) {
        if (!pressed) return;
        ServerLevel level = (ServerLevel) player.level();

        // The cooldown is checked before spending, so a press during cooldown costs nothing; the
        // field lasts SLOW_TICKS from now.
        if (slot == 0 && HeroServer.ready(player, 0) && HeroServer.spend(player, 150)) {
            SLOW_UNTIL.put(player.getUUID(), level.getGameTime() + SLOW_TICKS);
            HeroServer.cooldown(player, 0, SLOW_COOLDOWN);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 0.5f);
            return;
        }

        // Flurry (ability 1): lock the nearest living target in reach; the
        // flurry itself runs in tick().
        if (slot == 1 && HeroServer.ready(player, 1) && HeroServer.spend(player, 40)) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            // Searches 4.5 blocks along the look vector inside the player's box swept that far and
            // grown by 1; the last argument is the squared reach, 20.25.
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye,
                    eye.add(look.scale(4.5)),
                    player.getBoundingBox().expandTowards(look.scale(4.5)).inflate(1.0),
                    e -> e instanceof LivingEntity le && le.isAlive(), 4.5 * 4.5);
            if (hit != null) {
                // Starts with 10 strikes; a new lock replaces any earlier entry.
                FLURRY.put(player.getUUID(), new int[] { hit.getEntity().getId(), 10 });
                HeroServer.cooldown(player, 1, 160);
            }
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        boolean sprint = player.isSprinting();
        // Base +25% is always on, and while sprinting the +180% stacks multiplicatively: 1.25 *
        // 2.8 = 3.5 times normal speed.
        modifier(player, Attributes.MOVEMENT_SPEED, BASE, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, true);
        modifier(player, Attributes.MOVEMENT_SPEED, SPRINT, 1.8, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, sprint);
        // Adds 0.65 to step height only while sprinting.
        modifier(player, Attributes.STEP_HEIGHT, STEP, 0.65, AttributeModifier.Operation.ADD_VALUE, sprint);

        ServerLevel level = (ServerLevel) player.level();

        // Sprinting resets the fall distance; running over water costs energy.
        if (sprint) {
            player.fallDistance = 0f;
            // Samples the block 0.2 below the feet, which is the water when running on its
            // surface.
            BlockPos below = BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ());
            if (level.getFluidState(below).is(FluidTags.WATER) && !player.isUnderWater()) {
                // Charged 1.5 per tick; the result of the spend is not checked here.
                HeroServer.spend(player, 1.5f);
            }
        }

        // Slowdown field: stall other projectiles near us and slow nearby creatures.
        if (slowing(player)) {
            for (Projectile p : level.getEntitiesOfClass(Projectile.class,
                    player.getBoundingBox().inflate(16.0))) {
                // The player's own projectiles keep their speed.
                if (p.getOwner() == player) continue;
                var data = p.getPersistentData();
                // The flag makes each projectile drop to 15% speed only once, not again on every
                // tick it stays in range.
                if (!data.getBoolean(SLOWED)) {
                    data.putBoolean(SLOWED, true);
                    p.setDeltaMovement(p.getDeltaMovement().scale(0.15));
                    p.setNoGravity(true);
                    // Forces the new velocity to be sent to clients.
                    p.hurtMarked = true;
                }
            }
            // Every 10 ticks, 15-tick effects overlap by 5, so Slowness (amplifier 5) and Mining
            // Fatigue (amplifier 4) stay on every other creature within 16 blocks while the field
            // lasts.
            if (player.tickCount % 10 == 0) {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(16.0), e -> e != player)) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 5, false, false));
                    e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 15, 4, false, false));
                }
            }
        } else if (SLOW_UNTIL.remove(player.getUUID()) != null) {
            // Field just expired: release the slowed projectiles at their old speed.
            release(player);
            // Runs once per field: the remove above clears the entry, so later ticks skip this
            // branch.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.6f);
        }

        // Flurry strikes: every other tick, hit the locked target (within range) with
        // one alternating swing until the chain runs out.
        int[] f = FLURRY.get(player.getUUID());
        // Strikes only on even ticks, so a full flurry of 10 takes about 20 ticks.
        if (f != null && player.tickCount % 2 == 0) {
            Entity t = level.getEntity(f[0]);
            if (t instanceof LivingEntity target && target.isAlive()
                    && target.distanceTo(player) <= 5.0 && --f[1] >= 0) {
                // Clears the hurt cooldown so strikes two ticks apart all register.
                target.invulnerableTime = 0;
                target.hurt(player.damageSources().playerAttack(player), 2.5f);
                // Even counts swing the main hand, odd counts the off hand.
                player.swing(f[1] % 2 == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
                Vec3 c = target.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.CRIT,
                        c.x, c.y, c.z, 4, 0.3, 0.3, 0.3, 0.2);
                level.playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_ATTACK_WEAK,
                        SoundSource.PLAYERS, 0.6f, 1.6f);
                // f[1] reaches 0 on the tenth strike.
                if (f[1] == 0) {
                    // The last strike knocks the target back.
                    target.knockback(2.0, player.getX() - target.getX(), player.getZ() - target.getZ());
                    target.hurtMarked = true;
                }
            } else {
                // Removing the entry ends the flurry; ability 1 has to lock a target again.
                FLURRY.remove(player.getUUID());
            }
        }
    }

    /** Locked flurry targets: entity id + remaining strikes. */
    private static final Map<UUID, int[]> FLURRY = new HashMap<>();

    @Override
    public void off(ServerPlayer player) {
        // Amount and operation are ignored when removing, so placeholder values are passed.
        modifier(player, Attributes.MOVEMENT_SPEED, BASE, 0, AttributeModifier.Operation.ADD_VALUE, false);
        modifier(player, Attributes.MOVEMENT_SPEED, SPRINT, 0, AttributeModifier.Operation.ADD_VALUE, false);
        modifier(player, Attributes.STEP_HEIGHT, STEP, 0, AttributeModifier.Operation.ADD_VALUE, false);
        // The remove both ends the field and reports whether one was active.
        if (SLOW_UNTIL.remove(player.getUUID()) != null) {
            // Release the slowed projectiles at their old speed, as when the field expires.
            release(player);
        }
        FLURRY.remove(player.getUUID());
    }

    /** Gives every slowed projectile near the player its gravity and old speed back. */
    private static void release(ServerPlayer player) {
        // Searches 32 blocks, twice the field's reach, so it also finds marked projectiles the
        // player has moved away from.
        for (Projectile p : player.level().getEntitiesOfClass(Projectile.class,
                player.getBoundingBox().inflate(32.0))) {
            var data = p.getPersistentData();
            if (data.getBoolean(SLOWED)) {
                data.remove(SLOWED);
                p.setNoGravity(false);
                // Undoes the 0.15 cut: a speed of 3 stalled to 0.45 returns to 3.
                p.setDeltaMovement(p.getDeltaMovement().scale(1.0 / 0.15));
                p.hurtMarked = true;
            }
        }
    }

    /** Dodges projectiles whenever the field is up, and 60% of the time
        while sprinting. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        // Only entity hits on a server-side player matter.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof ServerPlayer player)) return;
        if (!HeroServer.is(player, Hero.QUICKSILVER)) return;
        boolean dodge = slowing(player)
                || (player.isSprinting() && player.getRandom().nextFloat() < 0.6f);
        if (!dodge) return;
        // Cancelling the event stops the projectile from applying its hit.
        event.setCanceled(true);
        // Crossing the look vector with straight up gives a horizontal sideways direction, scaled
        // to 0.6 left or right at random.
        Vec3 side = player.getLookAngle().cross(new Vec3(0, 1, 0)).normalize()
                .scale(player.getRandom().nextBoolean() ? 0.6 : -0.6);
        // Adds the sidestep and a small 0.05 lift to the current motion, and hurtMarked pushes it
        // to the client.
        player.setDeltaMovement(player.getDeltaMovement().add(side.x, 0.05, side.z));
        player.hurtMarked = true;
        player.serverLevel().sendParticles(ParticleTypes.CLOUD,
                player.getX(), player.getY() + 1, player.getZ(), 6, 0.2, 0.4, 0.2, 0.02);
    }
}
