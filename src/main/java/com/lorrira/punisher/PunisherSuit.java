/*
 * Gives a player in the full set a second wind: when a server player wearing the vest, trousers
 * and boots would die, onDeath cancels the death, leaves them at one health with short resistance
 * and regeneration, and starts a cooldown. Each player's ready time is kept in a static map keyed
 * by UUID and compared against the server level's game time.
 */
package com.lorrira.punisher;

import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Full-suit second wind: survive a death once per cooldown. */
@EventBusSubscriber(modid = "lorrira")
public final class PunisherSuit {

    /**
     * 20 × 60 × 3 = 3600 ticks, three minutes at twenty ticks per second.
     */
    private static final int SECOND_WIND_COOLDOWN = 20 * 60 * 3;

    /** Game time at which each player's second wind is next available. */
    private static final Map<UUID, Long> SECOND_WIND = new HashMap<>();

    /** Wearing the vest, trousers and boots of the set. */
    public static boolean isWearing(Player player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.PUNISHER_VEST.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.PUNISHER_TROUSERS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.PUNISHER_BOOTS.get());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Non-players and client-side entities are ignored, as is anyone missing a piece of the
        // set.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isWearing(player)) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        Long ready = SECOND_WIND.get(player.getUUID());
        // No entry means the second wind was never used; when now equals the ready time it fires
        // again.
        if (ready != null && now < ready) {
            return;
        }
        // The next ready time is recorded before the death is cancelled.
        SECOND_WIND.put(player.getUUID(), now + SECOND_WIND_COOLDOWN);

        event.setCanceled(true);
        // Cancelling stops the death but does not restore health, so it is set here.
        player.setHealth(1.0F);
        // 100 ticks is five seconds; amplifier 1 is level II.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        player.serverLevel().sendParticles(ParticleTypes.ANGRY_VILLAGER,
                player.getX(), player.getY() + 1.8, player.getZ(), 5, 0.3, 0.2, 0.3, 0);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_BREATH, SoundSource.PLAYERS, 1.5F, 0.6F);
        player.displayClientMessage(Component.translatable("message.lorrira.punisher.second_wind"), true);
    }

    private PunisherSuit() {
    }
}
