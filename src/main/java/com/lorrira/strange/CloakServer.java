/*
 * Gives survival players flight while they wear the cloak and know a spell, and protects them from
 * falls. The per-tick handler decides whether the player qualifies, drains energy during actual
 * flight, and writes ability flags only when eligibility changes, using GRANTED to remember whom
 * it armed. The fall handler shortens every landing, and the lowest-priority damage handler
 * cancels one lethal fall hit per cooldown, recorded in RESCUE_READY as a game-time deadline.
 * Logout clears both collections, so a rejoining player is granted afresh and has a rescue ready.
 */
package com.lorrira.strange;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Cloak of Levitation — worn in the chest slot — lets a wearer who knows any spell fly, costing
 * sorcery energy while airborne. With too little energy left, flight is switched off. Doubles as a
 * saviour: once per cooldown a fall that would kill is cancelled and you drift down on slow-fall
 * instead. Creative and spectator players are never touched.
 */
@EventBusSubscriber(modid = "lorrira")
public final class CloakServer {
    private static final float FLY_SPEED = 0.06f;
    /**
     * At 20 ticks per second this drains 1.0 energy for each second spent flying.
     */
    private static final float DRAIN_PER_TICK = 0.05f;
    /**
     * 3600 ticks is three minutes at 20 ticks per second.
     */
    private static final int RESCUE_COOLDOWN = 3600;   // in game ticks

    /**
     * Holds the players this class has switched mayfly on for, so revoke only undoes flight the
     * cloak itself granted.
     */
    private static final Set<UUID> GRANTED = new HashSet<>();
    /**
     * A player with no entry reads as 0, so their first lethal fall is always rescued.
     */
    private static final Map<UUID, Long> RESCUE_READY = new HashMap<>();

    public static boolean wears(Player player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.CLOAK_OF_LEVITATION.get());
    }

    /**
     * The ServerPlayer test makes this false on the client, so the fall handler acts only
     * server-side.
     */
    private static boolean chosen(Player player) {
        return wears(player)
                && player instanceof ServerPlayer sp
                && StrangeServer.data(sp).knowsAny();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Creative and spectator players fail here, so their own flight is never granted or
        // revoked by the cloak.
        boolean survival = !player.isCreative() && !player.isSpectator();
        // Astral bodies don't get the cloak's flight.
        boolean can = survival && chosen(player) && !AstralProjection.isAstral(player);

        if (can && player.getAbilities().flying) {
            SorceryData data = StrangeServer.data(player);
            // For example, 0.52 energy is above the threshold and drains to 0.47, and on the next
            // tick flight is cut.
            if (data.energy() <= 0.5f) {
                player.getAbilities().flying = false;
                // Pushes the changed ability flags to the client, which would otherwise keep
                // flying.
                player.onUpdateAbilities();
                player.displayClientMessage(Component.translatable("message.lorrira.strange.no_energy"), true);
            } else {
                data.setEnergy(data.energy() - DRAIN_PER_TICK);
                if (player.tickCount % 3 == 0) {
                    player.serverLevel().sendParticles(ModParticles.MYSTIC.get(),
                            player.getX(), player.getY() + 1.2, player.getZ() - 0.0,
                            1, 0.3, 0.4, 0.3, 0.0);
                }
            }
        }

        // Ability flags are written only when the player first qualifies or has lost mayfly, not
        // every tick. Flying speed here is 0.06; revoke writes 0.05 back.
        if (can && (!GRANTED.contains(player.getUUID()) || !player.getAbilities().mayfly)) {
            // The mayfly test re-grants flight if something else cleared it while the player still
            // qualifies.
            GRANTED.add(player.getUUID());
            player.getAbilities().mayfly = true;
            player.getAbilities().setFlyingSpeed(FLY_SPEED);
            player.onUpdateAbilities();
        } else if (!can && GRANTED.remove(player.getUUID())) {
            // remove returns true only for a player this class had armed, so revoke runs once and
            // leaves everyone else alone.
            revoke(player);
        }
    }

    private static void revoke(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) return;
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        player.getAbilities().setFlyingSpeed(0.05f);
        player.onUpdateAbilities();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        GRANTED.remove(id);
        RESCUE_READY.remove(id);
    }

    /** The cloak softens every landing of its chosen wearer. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player && chosen(player)) {
            // For example, a 20-block fall is counted as 7 blocks.
            event.setDistance(event.getDistance() * 0.35f);
        }
    }

    /**
     * Running last means the lethality check sees the damage amount after other handlers have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!chosen(player) || !event.getSource().is(DamageTypeTags.IS_FALL)) return;
        // Only killing blows are rescued: with 10 health and 4 absorption, a 14 hit is cancelled
        // and a 13.9 hit goes through.
        if (event.getAmount() < player.getHealth() + player.getAbsorptionAmount()) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < RESCUE_READY.getOrDefault(player.getUUID(), 0L)) return;

        // The next rescue opens 3600 ticks from now.
        RESCUE_READY.put(player.getUUID(), now + RESCUE_COOLDOWN);
        event.setCanceled(true);
        player.fallDistance = 0;
        player.setDeltaMovement(0, 0, 0);
        // Forces the zeroed velocity to be sent to the client.
        player.hurtMarked = true;
        // 60 ticks of Slow Falling I, not ambient, with particles hidden and the icon shown.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false, true));
        level.sendParticles(ModParticles.MYSTIC.get(), player.getX(), player.getY(), player.getZ(),
                40, 0.5, 0.2, 0.5, 0.08);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.5f, 1.2f);
        player.displayClientMessage(Component.translatable("message.lorrira.cloak.saved"), true);
    }

    private CloakServer() {
    }
}
