package com.lorrira.hero.beast;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * <b>Beast</b>. The kit: strength and agility, a <b>leap</b> from the ground or off a wall,
 * <b>keen senses</b> (night vision), toggleable <b>claws</b>, a steady regeneration, immunity to
 * freezing, poison, nausea and hunger, and melee hits taken are reduced by a quarter.
 */
@EventBusSubscriber(modid = "lorrira")
public class BeastPowers implements HeroPowers {

    private static final ResourceLocation STRENGTH = id("strength"), SPEED = id("speed"),
            SPRINT = id("sprint"), JUMP = id("jump"), FALL = id("fall"),
            KNOCKBACK = id("knockback"), CLAWS = id("claws");

    private static ResourceLocation id(String s) { return ResourceLocation.fromNamespaceAndPath("lorrira", "beast_" + s); }

    /** Players with keen senses on; cleared when the powers switch off. */
    private static final Set<java.util.UUID> SENSES = new HashSet<>();

    /** Whether the player climbs like the Beast. */
    public static boolean climbs(Player p) { return HeroServer.is(p, Hero.BEAST); }

    /** Do the claws show? They are out when the Beast chestplate's toggle is set. */
    public static boolean clawsOut(LivingEntity e) {
        var chest = e.getItemBySlot(EquipmentSlot.CHEST);
        return chest.is(com.lorrira.registry.ModItems.heroPiece(Hero.BEAST, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE))
                && Boolean.TRUE.equals(chest.get(com.lorrira.registry.ModDataComponents.HERO_TOGGLE.get()));
    }

    @Override
    public boolean canFly(ServerPlayer player) { return false; }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        if (!active || !HeroServer.ready(player, slot)) return;
        ServerLevel level = player.serverLevel();
        switch (slot) {
            case 0 -> { // Feral Leap — only from the ground or off a wall
                // In midair away from a wall nothing happens and no cooldown starts.
                if (!player.onGround() && !player.horizontalCollision) return;
                Vec3 look = player.getLookAngle();
                // Only the horizontal part of the gaze sets the direction, so the forward push is
                // 1.6 at any pitch. Looking up adds lift: at look.y 0.5 the upward speed is 0.75 +
                // 0.25 = 1.0. Looking down never drops it below 0.75.
                Vec3 leap = new Vec3(look.x, 0, look.z).normalize();
                player.setDeltaMovement(leap.x * 1.6, 0.75 + Math.max(0, look.y) * 0.5, leap.z * 1.6);
                // Marks the velocity to be sent to the client; without it the player's own client
                // would not see the leap.
                player.hurtMarked = true;
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.CAT_HISS, SoundSource.PLAYERS, 0.8F, 0.7F);
                HeroServer.cooldown(player, 0, 30);
            }
            case 4 -> { // Keen Senses toggle
                // remove returns whether the player was in the set, so one call both reads and
                // clears the old state.
                boolean on = !SENSES.remove(player.getUUID());
                if (on) SENSES.add(player.getUUID());
                else player.removeEffect(MobEffects.NIGHT_VISION);
            }
            case 5 -> { // Claws — out or in
                var chest = player.getItemBySlot(EquipmentSlot.CHEST);
                // The claw state lives on the chestplate item, so it travels with the item.
                // Removing the component is enough to retract, as clawsOut counts only an explicit
                // true.
                boolean out = !clawsOut(player);
                if (out) chest.set(com.lorrira.registry.ModDataComponents.HERO_TOGGLE.get(), true);
                else chest.remove(com.lorrira.registry.ModDataComponents.HERO_TOGGLE.get());
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        out ? SoundEvents.CAT_HISS : SoundEvents.CAT_PURR, SoundSource.PLAYERS, 0.7F, out ? 1.0F : 0.8F);
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        out ? "message.lorrira.beast.claws_out" : "message.lorrira.beast.claws_in"), true);
                HeroServer.cooldown(player, 5, 10);
            }
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        // Strength and agility always; the claw bonus only bare-handed with the claws out.
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, STRENGTH, 8.0, AttributeModifier.Operation.ADD_VALUE, true);
        HeroAttributes.set(player, Attributes.MOVEMENT_SPEED, SPEED, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, true);
        HeroAttributes.set(player, Attributes.MOVEMENT_SPEED, SPRINT, 0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, player.isSprinting());
        HeroAttributes.set(player, Attributes.JUMP_STRENGTH, JUMP, 0.25, AttributeModifier.Operation.ADD_VALUE, true);
        HeroAttributes.set(player, Attributes.SAFE_FALL_DISTANCE, FALL, 9.0, AttributeModifier.Operation.ADD_VALUE, true);
        HeroAttributes.set(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE, true);
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, CLAWS, 5.0, AttributeModifier.Operation.ADD_VALUE,
                clawsOut(player) && player.getMainHandItem().isEmpty());

        // A predator's body keeps itself fed and whole — gentle natural regeneration.
        if (player.tickCount % 40 == 0 && player.getFoodData().getSaturationLevel() < 1) player.getFoodData().eat(1, 0.5F);
        // Half a heart every 60 ticks; the positive-health check keeps a dead player from being
        // healed.
        if (player.tickCount % 60 == 0 && player.getHealth() < player.getMaxHealth() && player.getHealth() > 0) player.heal(1);
        // Each dose lasts 400 ticks and is renewed every 100, so it never falls to the 200-tick
        // flicker point while senses stay on. It is ambient, with no particles and no icon.
        if (SENSES.contains(player.getUUID()) && player.tickCount % 100 == 0)
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false, false));
        if (player.horizontalCollision) player.resetFallDistance(); // claws on walls, always
    }

    @Override
    public void off(ServerPlayer player) {
        // Every modifier id set in tick must be removed here, or it stays on the player after the
        // powers end.
        for (var r : new ResourceLocation[] { STRENGTH, CLAWS })
            HeroAttributes.remove(player, Attributes.ATTACK_DAMAGE, r);
        HeroAttributes.remove(player, Attributes.MOVEMENT_SPEED, SPEED);
        HeroAttributes.remove(player, Attributes.MOVEMENT_SPEED, SPRINT);
        HeroAttributes.remove(player, Attributes.JUMP_STRENGTH, JUMP);
        HeroAttributes.remove(player, Attributes.SAFE_FALL_DISTANCE, FALL);
        HeroAttributes.remove(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK);
        // Night vision is stripped only if senses were on, so a potion's night vision survives
        // when the powers switch off with senses already off.
        if (SENSES.remove(player.getUUID())) player.removeEffect(MobEffects.NIGHT_VISION);
    }

    /** Freezing is cancelled; hits dealt directly by the attacker (melee) are cut by a quarter. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !HeroServer.is(p, Hero.BEAST)) return;
        var src = event.getSource();
        if (src.is(net.minecraft.tags.DamageTypeTags.IS_FREEZING)) {
            // Immune to cold.
            event.setCanceled(true);
            // Cancelling the damage does not thaw the player; resetting the frozen ticks keeps the
            // freeze from building up.
            p.setTicksFrozen(0);
            return;
        }
        // Melee means the attacker dealt the hit itself. Projectiles have a different direct
        // entity, and fall, fire or cold have no attacker, so none of those are reduced.
        if (src.getEntity() == null || src.getDirectEntity() != src.getEntity()) return; // not a melee hit
        event.setAmount(event.getAmount() * 0.75F);
    }

    /** Animal immunities: no poison, nausea or hunger. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player p) || !HeroServer.is(p, Hero.BEAST)) return;
        var effect = event.getEffectInstance().getEffect().value();
        if (effect == MobEffects.POISON.value() || effect == MobEffects.CONFUSION.value()
                || effect == MobEffects.HUNGER.value())
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }
}
