/*
 * Per-player state for the Beyond suit is kept in static, in-memory UUID-keyed collections and
 * advanced once per server player tick. Each tick first makes the suit's attribute modifiers match
 * whether the Beyond suit is worn. For wearers, the tick then spends a shared energy pool on the
 * jet and cloak, recharges it when both are idle, clamps it to 0–100 and issues spoken warnings.
 * The toggle and setJet methods record what the player asked for, and the tick decides what
 * actually runs. Incoming damage is scaled and stamps a cloak-break deadline. Logout clears every
 * entry.
 */
package com.lorrira.bat;

import com.lorrira.network.JetPayload;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitAbilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Beyond's server brain: cloak, assault blades and the jet boost over a shared
 * energy reserve, with the suit's boosts applied as attribute modifiers.
 */
@EventBusSubscriber(modid = "lorrira")
public final class BeyondServer {

    /**
     * A player with no stored entry reads as this full value, so first use and re-equipping start
     * at 100.
     */
    private static final float MAX_ENERGY = 100f;
    /**
     * Energy spent per jetting tick: a full pool gives 200 ticks of boost when the cloak is off.
     */
    private static final float JET_DRAIN = 0.5f;

    private static final ResourceLocation SPEED_ID = id("beyond_speed");
    private static final ResourceLocation JUMP_ID = id("beyond_jump");
    private static final ResourceLocation STRENGTH_ID = id("beyond_strength");
    private static final ResourceLocation FALL_ID = id("beyond_fall");
    private static final ResourceLocation KB_ID = id("beyond_kb");
    private static final ResourceLocation BLADE_ID = id("beyond_blades");

    private static final Map<UUID, Float> ENERGY = new HashMap<>();
    /**
     * Holds the player's request; CLOAKED holds whether the cloak is actually on this tick.
     */
    private static final Set<UUID> CLOAK_WANTED = new HashSet<>();
    private static final Set<UUID> CLOAKED = new HashSet<>();
    private static final Set<UUID> BLADES = new HashSet<>();
    private static final Set<UUID> JETTING = new HashSet<>();
    private static final Set<UUID> WORN = new HashSet<>();
    /**
     * Game time until which the cloak stays down, set by noteAttack.
     */
    private static final Map<UUID, Long> CLOAK_BROKEN_UNTIL = new HashMap<>();
    /**
     * Game time before which no further warning is spoken; low power and low health share it.
     */
    private static final Map<UUID, Long> NEXT_TALK = new HashMap<>();

    /** ticks of visibility forced by an attack */
    private static final int CLOAK_BREAK_TICKS = 70;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", path);
    }

    public static int energy(Player player) {
        // Rounded for display; 99.6 reports as 100.
        return Math.round(ENERGY.getOrDefault(player.getUUID(), MAX_ENERGY));
    }

    public static boolean isCloaked(Player player) {
        return CLOAKED.contains(player.getUUID());
    }

    public static boolean bladesOut(Player player) {
        return BLADES.contains(player.getUUID());
    }

    /** Any attack in or out uncloaks the wearer for a beat. */
    public static void noteAttack(ServerPlayer player) {
        // An attack at game time 1000 keeps the cloak down until 1070, since the tick checks now <
        // until.
        CLOAK_BROKEN_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + CLOAK_BREAK_TICKS);
    }

    public static void toggleCloak(ServerPlayer player) {
        if (!BatSuit.isBeyond(player)) return;
        UUID id = player.getUUID();
        // A successful remove means the cloak was wanted, so this call turns it off; turning on
        // only records the wish, which the tick honours when energy and the break timer allow.
        if (CLOAK_WANTED.remove(id)) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.cloak_off"), true);
        } else {
            CLOAK_WANTED.add(id);
            player.displayClientMessage(Component.translatable("message.lorrira.bat.cloak_on"), true);
        }
    }

    public static void toggleBlades(ServerPlayer player) {
        if (!BatSuit.isBeyond(player)) return;
        UUID id = player.getUUID();
        boolean out = !BLADES.contains(id);
        // Blades change at once here, but the damage modifier follows on the next tick.
        if (out) BLADES.add(id); else BLADES.remove(id);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, out ? 1.8f : 1.2f);
        player.displayClientMessage(Component.translatable(out
                ? "message.lorrira.bat.blades_out" : "message.lorrira.bat.blades_in"), true);
    }

    /** Sends the thruster flame packet to everyone tracking the pilot, every other tick. */
    private static void jetFlames(ServerLevel level, ServerPlayer pilot) {
        double yaw = Math.toRadians(pilot.getYRot());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);

        // Packets go out only on even ticks to halve the traffic per pilot.
        if (pilot.tickCount % 2 == 0) {
            PacketDistributor.sendToPlayersTrackingEntity(pilot,
                    new JetPayload(pilot.getId(), 3, 1),
                    new CustomPacketPayload[0]);
        }
    }

    public static void setJet(ServerPlayer player, boolean on) {
        UUID id = player.getUUID();
        // Starting needs more than 2 energy and being airborne, whereas the tick only stops the
        // jet at 0: a pilot at 1.5 cannot start but can keep going. Any request that fails these
        // checks also stops an active jet.
        if (on && BatSuit.isBeyond(player) && ENERGY.getOrDefault(id, MAX_ENERGY) > 2f && !player.onGround()) {
            // The add result gates the sound, so repeated start requests play it once.
            if (JETTING.add(id)) {
                player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.THRUSTER.get(), SoundSource.PLAYERS, 0.7f, 1.1f);
            }
        } else if (JETTING.remove(id)) {
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.VENT.get(), SoundSource.PLAYERS, 0.4f, 1.4f);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        boolean beyond = BatSuit.isBeyond(player);

        // Runs for every player every tick so the boosts are removed as soon as the suit comes
        // off. Movement speed and jump gain 25% of the total, and attack damage gets +7, plus +3
        // with blades under a separate id.
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, beyond);
        modifier(player, Attributes.JUMP_STRENGTH, JUMP_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, beyond);
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH_ID, 7.0, AttributeModifier.Operation.ADD_VALUE, beyond);
        modifier(player, Attributes.SAFE_FALL_DISTANCE, FALL_ID, 6.0, AttributeModifier.Operation.ADD_VALUE, beyond);
        modifier(player, Attributes.KNOCKBACK_RESISTANCE, KB_ID, 0.3, AttributeModifier.Operation.ADD_VALUE, beyond);
        modifier(player, Attributes.ATTACK_DAMAGE, BLADE_ID, 3.0, AttributeModifier.Operation.ADD_VALUE,
                beyond && BLADES.contains(id));

        if (BatSuit.isWearing(player) && player.tickCount % 5 == 0) {
            BatGadgets.sync(player, false);
        }

        // Cleanup runs only when the player was marked worn or still has a system active; energy
        // is dropped every tick, so a re-equipped suit starts full.
        if (!beyond) {
            if (WORN.remove(id) || CLOAKED.contains(id) || JETTING.contains(id)) {
                CLOAKED.remove(id);
                JETTING.remove(id);
                CLOAK_WANTED.remove(id);
                BLADES.remove(id);
                if (player.hasEffect(MobEffects.INVISIBILITY)) player.removeEffect(MobEffects.INVISIBILITY);
            }
            ENERGY.remove(id);
            return;
        }

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        float energy = ENERGY.getOrDefault(id, MAX_ENERGY);

        // True only on the first tick after putting the suit on, so the greeting repeats on each
        // re-equip.
        if (WORN.add(id)) {
            alfred(player, "alfred.beyond.online");
        }

        // jet burns energy while boosting, tops up while resting
        boolean jetting = JETTING.contains(id);
        if (jetting) {
            // The jet stops on empty energy, ground contact, water or spectator mode.
            if (energy <= 0 || player.onGround() || player.isInWater() || player.isSpectator()) {
                JETTING.remove(id);
                jetting = false;
            } else {
                energy -= JET_DRAIN;
                // no fall distance builds up while boosting
                player.fallDistance = 0f;
                SuitAbilities.keepLegal(player);
                jetFlames(level, player);
                if (player.tickCount % 8 == 0) {
                    // Passing the player as the first argument leaves them out of this broadcast.
                    level.playSound(player, player.getX(), player.getY(), player.getZ(),
                            ModSounds.THRUSTER.get(), SoundSource.PLAYERS, 0.45f, 1.3f);
                }
            }
        }

        // cloak — stays down for a moment after any attack
        boolean broken = now < CLOAK_BROKEN_UNTIL.getOrDefault(id, 0L);
        // Energy is tested after the jet drain but before the cloak drain, so it can dip below
        // zero here; the clamp below brings it back to 0.
        boolean cloak = CLOAK_WANTED.contains(id) && energy > 0 && !broken;
        if (cloak) {
            double speed = player.getDeltaMovement().horizontalDistanceSqr();
            // Horizontal speed squared above 0.006 (about 0.077 blocks per tick) costs 0.45 a
            // tick; standing or creeping costs 0.1. Running both systems burns 0.95 a tick.
            energy -= speed > 0.006 ? 0.45f : 0.1f;
            // A 25-tick invisibility with no particles or icon, refreshed every tick, so it lapses
            // shortly after the cloak stops being renewed.
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 25, 0, false, false, false));
            if (player.tickCount % 10 == 0) {
                // mobs out of arm's reach that the wearer hasn't hit lose their target
                for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(24),
                        m -> m.getTarget() == player)) {
                    // Mobs within 3 blocks, or ones the wearer has hurt, keep their target.
                    if (mob.distanceTo(player) > 3 && mob.getLastHurtByMob() != player) {
                        mob.setTarget(null);
                    }
                }
            }
            CLOAKED.add(id);
        } else if (CLOAKED.remove(id)) {
            // Explicit removal so the player becomes visible at once rather than waiting out the
            // 25 ticks.
            player.removeEffect(MobEffects.INVISIBILITY);
            if (energy <= 0) alfred(player, "alfred.beyond.cloak_dry");
        }
        // An emptied pool cancels the request, so the player must toggle the cloak on again.
        if (energy <= 0) CLOAK_WANTED.remove(id);

        // recharge — faster on the ground; active systems stop it
        if (!jetting && !cloak) {
            // From empty, standing recharge takes 334 ticks to reach full; in the air it takes
            // 1000.
            energy += player.onGround() ? 0.3f : 0.1f;
        }
        energy = Math.max(0, Math.min(MAX_ENERGY, energy));
        ENERGY.put(id, energy);

        if (player.tickCount % 20 == 0) {
            // Checked once a second; low power wins over low health, and either message silences
            // both for 600 ticks.
            if (energy < 15 && now >= NEXT_TALK.getOrDefault(id, 0L)) {
                alfred(player, "alfred.beyond.low_power");
                NEXT_TALK.put(id, now + 600);
            } else if (player.getHealth() < player.getMaxHealth() * 0.3f && now >= NEXT_TALK.getOrDefault(id, 0L)) {
                alfred(player, "alfred.beyond.low_health");
                NEXT_TALK.put(id, now + 600);
            }
        }
    }

    private static void alfred(ServerPlayer player, String key) {
        // Sent to chat rather than the action bar, prefixed with the speaker's translated name.
        player.displayClientMessage(Component.translatable("alfred.name").append(": ")
                .append(Component.translatable(key)), false);
    }

    /** Adds or removes a transient attribute modifier so it matches {@code on}. */
    private static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation, boolean on) {
        AttributeInstance instance = player.getAttribute(attribute);
        // Players lacking the attribute are skipped.
        if (instance == null) return;
        boolean has = instance.hasModifier(id);
        // The has-check keeps the per-tick call idempotent, since adding a modifier whose id is
        // already present throws. Transient modifiers are not saved, so the tick restores them
        // after a reload.
        if (on && !has) {
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        } else if (!on && has) {
            instance.removeModifier(id);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && BatSuit.isBeyond(player)) {
            // Wearers take 80% of damage unless the source bypasses invulnerability; the cloak
            // breaks either way.
            if (!event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                event.setAmount(event.getAmount() * 0.8f);
            }
            noteAttack(player);
        }
        // A Beyond attacker breaks their own cloak whatever they hit.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && BatSuit.isBeyond(attacker)) {
            noteAttack(attacker);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing all eight collections means a rejoining player starts with full energy and
        // every system off.
        UUID id = event.getEntity().getUUID();
        ENERGY.remove(id);
        CLOAK_WANTED.remove(id);
        CLOAKED.remove(id);
        BLADES.remove(id);
        JETTING.remove(id);
        WORN.remove(id);
        CLOAK_BROKEN_UNTIL.remove(id);
        NEXT_TALK.remove(id);
    }

    private BeyondServer() {}
}
