/*
 * Scales combat damage and runs a periodic defence pulse for players whose worn suit tier has
 * Friday and is not shorted. Each hit a pilot takes from a living entity raises a per-player count
 * for that entity type, up to MAX_LEARN. Each counted hit trims later damage from that type by 5%
 * and raises the pilot's own damage against it by 5%. Every 40 ticks onTick strips harmful effects
 * and hurts small hostile mobs or bees touching the pilot.
 */
package com.lorrira.suit;

import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lorrira")
public final class Friday {

    /** Cap on how many times a single attacker kind can be learned per pilot. */
    private static final int MAX_LEARN = 12;
    /**
     * Maps a player UUID to entity-type id to hit count in 0..MAX_LEARN. All mobs of one type
     * share a count, the counts live only in memory, and forget clears a player's counts.
     */
    private static final Map<UUID, Map<ResourceLocation, Integer>> PROFILES = new HashMap<>();

    private static boolean active(Player player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        return tier != null && tier.hasFriday() && !SuitAbilities.suitShorted(player, tier);
    }

    private static ResourceLocation key(LivingEntity e) {
        return EntityType.getKey(e.getType());
    }

    private static int learned(Player player, LivingEntity e) {
        Map<ResourceLocation, Integer> m = PROFILES.get(player.getUUID());
        return m == null ? 0 : m.getOrDefault(key(e), 0);
    }

    /** Counter-learning + mapping: profile learned threats vs. sharpen offense. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && active(player)
                && event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker != player) {
            // The reduction uses the count from before this hit, so the first hit from a type is
            // taken in full. For example, the fourth hit from a type sees n = 3 and takes 85%, and
            // n = 12 gives the 60% floor.
            int n = learned(player, attacker);
            // -5% per learned occurrence, capped at 60%
            event.setAmount(event.getAmount() * (1.0F - 0.05F * n));
            Map<ResourceLocation, Integer> m = PROFILES.computeIfAbsent(
                    player.getUUID(), u -> new HashMap<>());
            int next = Math.min(MAX_LEARN, n + 1);
            m.put(key(attacker), next);
            // Only the hit that lifts the count from 11 to 12 shows the mapped message; later hits
            // leave it at 12 and stay silent.
            if (next == MAX_LEARN && n < MAX_LEARN) {
                player.displayClientMessage(Component.translatable(
                        "message.lorrira.friday.mapped", attacker.getType().getDescription()), true);
            }
        }
        // This check is independent of the block above, so when one active pilot hits another,
        // both scalings multiply onto the same amount.
        if (event.getSource().getEntity() instanceof ServerPlayer player && active(player)
                && event.getEntity() != player) {
            // Threat mapping: hits on a learned kind hit harder (+5%/learn, cap 60%)
            int n = learned(player, event.getEntity());
            // Counts grow only from being hit, so a type the pilot has only attacked gets no
            // bonus; at n = 12 the damage is scaled by 1.6.
            event.setAmount(event.getAmount() * (1.0F + 0.05F * n));
        }
    }

    /** Every 40 ticks: clears harmful effects and knocks back small hostile mobs or bees nearby. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0
                || !active(player)) {
            return;
        }
        boolean flushed = false;
        // Copies the effects to an array first so that removeEffect does not change the collection
        // being iterated.
        for (MobEffectInstance effect : player.getActiveEffects().toArray(new MobEffectInstance[0])) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
                flushed = true;
            }
        }
        ServerLevel level = player.serverLevel();
        // Takes only non-player Enemy or Bee entities narrower than 0.7 and shorter than 0.9 that
        // overlap the pilot's box grown by 0.8.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(0.8), c -> c.getBbWidth() < 0.7F
                        && c.getBbHeight() < 0.9F && !(c instanceof Player)
                        && (c instanceof Enemy || c instanceof Bee))) {
            // knockback receives the vector from the mob toward the pilot and applies it in
            // reverse, which pushes the mob away.
            e.knockback(1.5, player.getX() - e.getX(), player.getZ() - e.getZ());
            e.hurt(level.damageSources().playerAttack(player), 4.0F);
            // Makes sure the new velocity is sent to clients.
            e.hurtMarked = true;
            flushed = true;
        }
        // Particles and the message appear only when an effect was removed or a mob was hit.
        if (flushed) {
            level.sendParticles(ModParticles.ELECTRIC.get(), player.getX(), player.getY() + 1.0,
                    player.getZ(), 12, 0.4, 0.6, 0.4, 0.1);
            player.displayClientMessage(
                    Component.translatable("message.lorrira.friday.flush"), true);
        }
    }

    public static void forget(UUID id) {
        PROFILES.remove(id);
    }

    private Friday() {}
}
