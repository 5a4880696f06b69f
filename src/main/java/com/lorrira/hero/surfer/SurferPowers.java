/*
 * Runs a five-slot power set for a player, with all per-player state held in static collections
 * keyed by UUID and shared by every caller. ability turns key presses into actions: it fires
 * bolts, toggles absorption, starts the force field, starts or releases the beam charge, and
 * summons the surfboard. tick then advances that state for the player, covering beam charge
 * counting, the afterglow countdown, absorption sparks and the field's shove. onHurt reads the
 * same ABSORB and FIELD_UNTIL state to cancel or convert incoming damage, and off clears a
 * player's entries. The beam needs a press to create a CHARGE entry, ticks to grow it, and a
 * release to fire it.
 */
package com.lorrira.hero.surfer;

import com.lorrira.combat.Destruction;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.suit.RepulsorBlastEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Silver Surfer's cosmic power set.
 * Slot 0 Power Blast, 1 Power Absorption, 2 Force Field, 3 Power Beam, 4 Surfboard.
 */
@EventBusSubscriber(modid = "lorrira")
public class SurferPowers implements HeroPowers {

    /**
     * Length of the force field in game ticks, added to the current game time to get the expiry
     * stored in FIELD_UNTIL.
     */
    public static final int FIELD_TICKS = 100;

    /**
     * Fixed modifier id, so tick can reapply the same attack bonus each time and off can remove
     * exactly that modifier.
     */
    private static final ResourceLocation STRENGTH = ResourceLocation.fromNamespaceAndPath("lorrira",
            "surfer_strength");
    private static final Set<UUID> ABSORB = new HashSet<>();
    /**
     * Holds an absolute game time, not a countdown, and entries are not removed when they lapse:
     * shielded just compares against the clock.
     */
    private static final Map<UUID, Long> FIELD_UNTIL = new HashMap<>();
    /**
     * Having an entry means the player is charging the beam; the value is the number of ticks
     * charged so far.
     */
    private static final Map<UUID, Integer> CHARGE = new HashMap<>();
    /**
     * Ticks left of the beam afterglow that release starts.
     */
    private static final Map<UUID, Integer> BURST = new HashMap<>();

    /**
     * With no entry this returns false. Example: a field started at game time 1000 stores 1100, so
     * it is active from tick 1000 through 1099.
     */
    public static boolean shielded(Player player) {
        Long until = FIELD_UNTIL.get(player.getUUID());
        return until != null && player.level().getGameTime() < until;
    }

    @Override
    public void ability(ServerPlayer player, int ability, boolean held) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        // Slots 1 and 3 act on both press (held true) and release (held false); slots 0, 2 and 4
        // act only when held is true.
        switch (ability) {
            case 0 -> { // Power Blast — cosmic energy bolt through the shared repulsor projectile.
                // The && chain short-circuits, so energy is spent only when the slot is off
                // cooldown, and the cooldown starts only after a successful spend.
                if (held && HeroServer.ready(player, 0) && HeroServer.spend(player, 15)) {
                    Vec3 look = player.getLookAngle();
                    // Spawns the bolt 0.8 blocks ahead of the eyes and 0.35 lower, so it leaves
                    // near the hand instead of inside the head.
                    Vec3 origin = player.getEyePosition().add(look.scale(0.8)).subtract(0, 0.35, 0);
                    RepulsorBlastEntity shot = new RepulsorBlastEntity(level, player, 12f).mode(0).look(2);
                    shot.setPos(origin.x, origin.y, origin.z);
                    shot.setDeltaMovement(look.scale(2.4));
                    level.addFreshEntity(shot);
                    level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                            SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.9f, 1.6f);
                    HeroServer.cooldown(player, 0, 8);
                }
            }
            case 1 -> { // Power Absorption — toggle
                if (held) ABSORB.add(id); else ABSORB.remove(id);
            }
            case 2 -> { // Force Field — knockback bubble for a few seconds (server reads shielded())
                if (held && HeroServer.ready(player, 2) && HeroServer.spend(player, 150)) {
                    FIELD_UNTIL.put(id, level.getGameTime() + FIELD_TICKS);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.5f);
                    HeroServer.cooldown(player, 2, 600);
                }
            }
            case 3 -> { // Power Beam — hold to charge a devastating beam; release to unleash
                if (held && HeroServer.ready(player, 3)) {
                    // A new press restarts the charge at 0. A release with no entry, such as one
                    // that comes after a press that was not ready, does nothing.
                    CHARGE.put(id, 0);
                } else if (!held && CHARGE.containsKey(id)) {
                    release(level, player, CHARGE.remove(id));
                }
            }
            case 4 -> { if (held) board(level, player); } // Surfboard
        }
    }

    private static void board(ServerLevel level, ServerPlayer player) {
        // Using the slot while already riding a board dismounts and removes it, so the slot works
        // as an on/off switch.
        if (player.getVehicle() instanceof SurfboardEntity sb) {
            player.stopRiding();
            sb.discard();
            return;
        }
        // Recall stranded boards first
        for (SurfboardEntity old : level.getEntitiesOfClass(SurfboardEntity.class,
                player.getBoundingBox().inflate(64),
                e -> player.getUUID().equals(e.owner()))) {
            // Removes this player's earlier boards within 64 blocks before spawning a new one;
            // boards farther away are not touched.
            old.discard();
        }
        SurfboardEntity board = new SurfboardEntity(level, player);
        level.addFreshEntity(board);
        player.startRiding(board, true);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY(), player.getZ(),
                30, 0.8, 0.1, 0.8, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.2f);
    }

    private static void release(ServerLevel level, ServerPlayer player, int charge) {
        // The charge caps at 40 ticks. Example: 20 ticks gives a ratio of 0.5, which costs 130
        // energy and deals 25 damage in a 3.5 radius, with a 2.5-power explosion.
        float ratio = Math.min(1f, charge / 40f);
        // Charges under 4 ticks fizzle at no cost. A failed spend also returns before the cooldown
        // is set.
        if (ratio < 0.1f || !HeroServer.spend(player, 60 + 140 * ratio)) return; // too weak or not enough energy
        HitResult trace = HeroBeams.trace(player, 64);
        Vec3 hit = trace.getLocation();
        float damage = 10 + 30 * ratio;
        double fan = 2.5 + 2.0 * ratio;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(hit, hit).inflate(fan), e -> e != player && e.isAlive())) {
            // Clearing invulnerableTime lets the hit land even on a target that was damaged just
            // before.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().indirectMagic(player, player), damage);
            // The knockback points horizontally away from the impact point and grows with the
            // charge. A target exactly at the hit point normalizes to a zero vector and gets only
            // the upward 0.4.
            Vec3 push = target.position().subtract(hit).normalize().scale(0.5 + 1.5 * ratio);
            target.setDeltaMovement(target.getDeltaMovement().add(push.x, 0.4, push.z));
            // Setting hurtMarked makes the server send the changed velocity to clients.
            target.hurtMarked = true;
        }
        // Blocks are broken only when Destruction allows it for this player; otherwise the
        // explosion only deals damage and effects.
        level.explode(player, hit.x, hit.y, hit.z, 1.5f + 2f * ratio,
                Destruction.allowed(level, player) ? Level.ExplosionInteraction.TNT
                        : Level.ExplosionInteraction.NONE);
        level.sendParticles(ParticleTypes.END_ROD, hit.x, hit.y, hit.z, 60, 1.5, 1.5, 1.5, 0.3);
        // Beam state 4 lasts while BURST counts down from 8; tick resets the state to 0 when the
        // count ends.
        HeroBeams.set(player, 4);
        BURST.put(player.getUUID(), 8);
        HeroServer.cooldown(player, 3, 200);
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        // Space-faring body
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, STRENGTH, 6, AttributeModifier.Operation.ADD_VALUE, true);
        player.setAirSupply(player.getMaxAirSupply());

        // Power Beam charging
        if (CHARGE.containsKey(id)) {
            // merge adds 1, so the first tick after a press stores 1.
            int c = CHARGE.merge(id, 1, Integer::sum);
            Vec3 hand = player.getEyePosition().add(player.getLookAngle().scale(0.7)).subtract(0, 0.4, 0);
            // The particle count grows with the charge, for example 2 + 35/10 = 5 at 35 ticks.
            level.sendParticles(ParticleTypes.END_ROD, hand.x, hand.y, hand.z, 2 + c / 10, 0.3, 0.3, 0.3, 0.02);
            // Chimes at 10, 20, 30 and 40 ticks with pitch rising from 0.85 to 1.6, and stays
            // silent once fully charged.
            if (c % 10 == 0 && c <= 40) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 1f, 0.6f + (c / 40f));
            }
        }
        // Beam-release afterglow fades
        Integer burst = BURST.get(id);
        if (burst != null) {
            // A value of 1 or less ends the glow and resets the beam state; otherwise it
            // decrements, so 8 lasts about eight calls.
            if (burst <= 1) { BURST.remove(id); HeroBeams.set(player, 0); } else BURST.put(id, burst - 1);
        }

        // Power Absorption: faint cosmic sparks drawn from the surroundings
        if (ABSORB.contains(id) && player.tickCount % 4 == 0) {
            // A count of 0 makes the offset arguments act as the particle's motion. Each spark
            // starts within 3 blocks sideways and up to 3 blocks up, then drifts toward a point 1
            // block above the feet at 12% of the gap.
            for (int i = 0; i < 4; i++) {
                Vec3 src = player.position().add((player.getRandom().nextDouble() - 0.5) * 6,
                        player.getRandom().nextDouble() * 3, (player.getRandom().nextDouble() - 0.5) * 6);
                Vec3 v = player.position().add(0, 1, 0).subtract(src).scale(0.12);
                level.sendParticles(ParticleTypes.END_ROD, src.x, src.y, src.z, 0, v.x, v.y, v.z, 1.0);
            }
        }

        // Force Field: celestial bubble that shoves nearby things away
        if (shielded(player)) {
            if (player.tickCount % 2 == 0) {
                for (int i = 0; i < 10; i++) {
                    double theta = player.getRandom().nextDouble() * Math.PI * 2;
                    // acos of a uniform value in [-1, 1] spreads points evenly over a sphere of
                    // radius 1.6, centered 1 block above the feet.
                    double phi = Math.acos(player.getRandom().nextDouble() * 2 - 1);
                    double r = 1.6;
                    level.sendParticles(ParticleTypes.END_ROD,
                            player.getX() + Math.sin(phi) * Math.cos(theta) * r,
                            player.getY() + 1 + Math.cos(phi) * r,
                            player.getZ() + Math.sin(phi) * Math.sin(theta) * r, 1, 0, 0, 0, 0);
                }
            }
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(2), e -> e != player)) {
                // This replaces the entity's velocity instead of adding to it, so nearby entities
                // get a fixed 0.6 outward and 0.25 upward shove on every call while the field
                // lasts.
                Vec3 push = near.position().subtract(player.position()).normalize().scale(0.6);
                near.setDeltaMovement(push.x, 0.25, push.z);
                near.hurtMarked = true;
            }
        }
    }

    @Override
    public void off(ServerPlayer player) {
        HeroAttributes.remove(player, Attributes.ATTACK_DAMAGE, STRENGTH);
        ABSORB.remove(player.getUUID());
        CHARGE.remove(player.getUUID());
        FIELD_UNTIL.remove(player.getUUID());
        if (player.getVehicle() instanceof SurfboardEntity sb) {
            player.stopRiding();
            sb.discard();
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Only players currently playing this hero are affected.
        if (!(event.getEntity() instanceof ServerPlayer player) || !HeroServer.is(player, Hero.SILVER_SURFER)) return;
        DamageSource src = event.getSource();
        // Damage that bypasses invulnerability is never blocked, not even by the field.
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // The field cancels every other blow before the immunity and absorption checks run.
        if (shielded(player)) { event.setCanceled(true); return; } // force field eats real blows
        // The form cannot burn, fall, drown, or freeze
        if (src.is(DamageTypeTags.IS_FIRE) || src.is(DamageTypeTags.IS_FALL)
                || src.is(DamageTypeTags.IS_DROWNING) || src.is(DamageTypeTags.IS_FREEZING)) {
            event.setCanceled(true);
            return;
        }
        // With absorption on, the listed damage types become energy at six times the amount, for
        // example 5 damage gives 30 energy, and the hit is cancelled.
        if (ABSORB.contains(player.getUUID()) && (src.is(DamageTypeTags.IS_EXPLOSION)
                || src.is(DamageTypeTags.IS_LIGHTNING) || src.is(DamageTypeTags.IS_PROJECTILE)
                || src.is(DamageTypeTags.WITCH_RESISTANT_TO))) { // magic proxies
            HeroServer.addEnergy(player, event.getAmount() * 6f, Hero.SILVER_SURFER);
            event.setCanceled(true);
            player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1,
                    player.getZ(), 12, 0.4, 0.6, 0.4, 0.05);
        }
    }
}
