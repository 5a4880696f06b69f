/*
 * Blue Beetle's powers, dispatched by ability slot. The blade or cannon mode lives on the
 * chestplate's HERO_MODE component, so it persists with the item rather than in this class. The
 * shield state is shared across methods: ability adds the player to SHIELD on press, tick drains
 * energy while they stay in it, and release, empty energy or off removes them. onHurt reads SHIELD
 * to cancel frontal hits, and onDamaged keeps its own per-player cooldown in EMERGENCY_READY.
 */
package com.lorrira.hero.beetle;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.suit.GunDroneEntity;
import com.lorrira.suit.RepulsorBlastEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * <b>Blue Beetle</b>. The blade/cannon mode switch, the blade's lunge and the cannon's bolt,
 * the photon shield, the Gun Drone, and an emergency protocol at low health.
 */
@EventBusSubscriber(modid = "lorrira")
public class BeetlePowers implements HeroPowers {

    /**
     * These are the values stored in HERO_MODE; a missing component reads as 0, so a chestplate
     * starts in blade mode.
     */
    public static final int BLADE = 0, CANNON = 1;

    private static final ResourceLocation BLADE_DAMAGE = ResourceLocation.fromNamespaceAndPath("lorrira", "beetle_blade");

    /**
     * Any chest item without the component, including an empty slot, reports BLADE.
     */
    public static int mode(Player p) {
        return p.getItemBySlot(EquipmentSlot.CHEST).getOrDefault(ModDataComponents.HERO_MODE.get(), 0);
    }

    /**
     * This is read by onHurt without a hero check, so the entry must be cleared on release, on
     * empty energy and in off.
     */
    private static final Set<UUID> SHIELD = new HashSet<>();

    /**
     * Holds the game time at which the protocol may next fire. An absent entry defaults to 0, so
     * the first trigger always passes, and entries are never removed.
     */
    private static final java.util.Map<UUID, Long> EMERGENCY_READY = new java.util.HashMap<>();

    private static void setMode(ServerPlayer p, int mode) {
        var chest = p.getItemBySlot(EquipmentSlot.CHEST);
        // The early return keeps the sound from replaying when the mode is already set.
        if (chest.getOrDefault(ModDataComponents.HERO_MODE.get(), 0) == mode) return;
        chest.set(ModDataComponents.HERO_MODE.get(), mode);
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
                SoundSource.PLAYERS, 0.8F, mode == BLADE ? 1.6F : 1.2F);
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        switch (slot) {
            case 0 -> { // Blade mode lunges, cannon mode fires a bolt
                // Both modes share slot 0's cooldown and cost 20 energy; ready is checked before
                // spend, so a press during cooldown charges nothing.
                if (active && HeroServer.ready(player, 0)) {
                    if (mode(player) == BLADE) {
                        if (HeroServer.spend(player, 20)) {
                            lunge(level, player);
                            HeroServer.cooldown(player, 0, 20);
                        }
                    } else if (HeroServer.spend(player, 20)) {
                        Vec3 look = player.getLookAngle();
                        // The bolt starts 0.8 blocks along the look vector from the eyes, dropped
                        // 0.35 blocks.
                        Vec3 from = player.getEyePosition().add(look.scale(0.8)).subtract(0, 0.35, 0);
                        var bolt = new RepulsorBlastEntity(level, player, 14).mode(0).look(4);
                        bolt.setPos(from.x, from.y, from.z);
                        // The bolt moves 2.4 blocks per tick along the look direction.
                        bolt.setDeltaMovement(look.scale(2.4));
                        level.addFreshEntity(bolt);
                        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                                SoundEvents.SHULKER_SHOOT, SoundSource.PLAYERS, 1F, 0.6F);
                        HeroServer.cooldown(player, 0, 10);
                    }
                }
            }
            case 1 -> { // Photon Shield — live barrier while held
                // The shield goes up only above 10 energy; at tick's 0.80 per tick, 11 energy
                // holds it about 13 ticks. Repeated presses re-add into the set harmlessly.
                if (active && HeroServer.energy(player) > 10) {
                    SHIELD.add(id);
                    com.lorrira.hero.HeroBeams.set(player, 8);
                } else if (!active && SHIELD.remove(id)) com.lorrira.hero.HeroBeams.set(player, 0);
            }
            case 2 -> { // Gun Drone
                // A 600-tick cooldown is 30 seconds at 20 ticks per second.
                if (active && HeroServer.ready(player, 2) && HeroServer.spend(player, 150)) {
                    GunDroneEntity.launchFor(player, 2);
                    HeroServer.cooldown(player, 2, 600);
                }
            }
            case 5 -> { // Mode switch: blade / cannon
                if (!active) return;
                if (mode(player) == BLADE) {
                    setMode(player, CANNON);
                    player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.lorrira.beetle.cannon"), true);
                } else {
                    setMode(player, BLADE);
                    player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.lorrira.beetle.blade"), true);
                }
            }
        }
    }

    /** The blade lunge: a burst forward, and everything in front takes the cut. */
    private static void lunge(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // Pitch is dropped and 0.10 added as lift before normalizing. A flat look along x gives
        // about (0.995, 0.0995, 0), scaled to roughly 1.39 forward and 0.14 up.
        Vec3 dash = new Vec3(look.x, 0.10, look.z).normalize();
        player.setDeltaMovement(dash.scale(1.4));
        // Setting hurtMarked makes the server push the new velocity to the client.
        player.hurtMarked = true;
        // The box grows 4.5 blocks on every side, so reach is measured from the player's box edge.
        net.minecraft.world.phys.AABB reach = player.getBoundingBox().inflate(4.5);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, reach,
                e -> e != player && e.isAlive())) {
            Vec3 to = e.position().subtract(player.position());
            // The cone is about 60° either side of the look, pitch included, measured between feet
            // positions. Looking 70° down at a level target gives a dot near 0.34, so that target
            // is skipped.
            if (to.normalize().dot(look) < 0.5) continue;
            // Players are hit only when canHarmPlayer allows it, so the usual player-versus-player
            // rules apply.
            if (e instanceof Player other && !player.canHarmPlayer(other)) continue;
            e.hurt(player.damageSources().playerAttack(player), 12);
            // knockback pushes opposite the given direction, so negating the look sends the target
            // away along it.
            e.knockback(1.0, -look.x, -look.z);
            Vec3 c = e.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.8F);
    }

    @Override
    public void tick(ServerPlayer player) {
        UUID id = player.getUUID();
        // Blade mode: the arm blade adds damage to bare-handed hits.
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, BLADE_DAMAGE, 9,
                AttributeModifier.Operation.ADD_VALUE, mode(player) == BLADE && player.getMainHandItem().isEmpty());
        // The shield drains energy each tick and drops when it runs out.
        if (SHIELD.contains(id) && !HeroServer.spend(player, 0.80F)) {
            SHIELD.remove(id);
            com.lorrira.hero.HeroBeams.set(player, 0);
        }
    }


    @Override
    public void off(ServerPlayer player) {
        // The mode component and the emergency cooldown survive this, so the next activation
        // resumes in the same mode.
        HeroAttributes.remove(player, Attributes.ATTACK_DAMAGE, BLADE_DAMAGE);
        SHIELD.remove(player.getUUID());
        com.lorrira.hero.HeroBeams.set(player, 0);
    }

    /** Shield block: a frontal hit meets the photon wall instead of the Beetle. */
    @SubscribeEvent
    public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p) || !SHIELD.contains(p.getUUID())) return;
        // Damage that bypasses invulnerability always goes through the shield.
        if (event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        var pos = event.getSource().getSourcePosition();
        // Sources with no position cannot be judged for direction and are never blocked.
        if (pos == null) return;
        // A dot above 0.2 means the source is within about 78° of the look, measured from the
        // player's feet. A hit from directly behind gives -1 and lands.
        if (pos.subtract(p.position()).normalize().dot(p.getLookAngle()) > 0.2) {
            event.setCanceled(true);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SHIELD_BLOCK,
                    SoundSource.PLAYERS, 1F, 1.2F);
        }
    }

    /** Emergency protocol: at or below 30% health, a burst of absorption and resistance. */
    @SubscribeEvent
    public static void onDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !HeroServer.is(p, Hero.BLUE_BEETLE)) return;
        // The Post event sees health after the damage, so with 20 max health this fires at 6 or
        // below.
        if (p.getHealth() > p.getMaxHealth() * 0.30F) return;
        long now = p.serverLevel().getGameTime();
        if (now < EMERGENCY_READY.getOrDefault(p.getUUID(), 0L)) return;
        // 1200 ticks is 60 seconds at 20 ticks per second of game time.
        EMERGENCY_READY.put(p.getUUID(), now + 1200); // one-minute cooldown
        // Amplifier 3 gives Absorption IV and amplifier 1 gives Resistance II, both lasting 120
        // ticks, or 6 seconds.
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.ABSORPTION, 120, 3));
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 120, 1));
        p.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1, p.getZ(), 30, 0.5, 0.8, 0.5, 0.1);
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 1.2F, 0.6F);
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.lorrira.beetle.emergency"), true);
    }

}
