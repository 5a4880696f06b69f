/*
 * Decides when Asgard's warriors turn on a player, and updates that standing from server events.
 * Each player's persistent data holds two times, both in level game ticks. One is the arrival
 * tick, set on entering the Asgard dimension or logging in there. The other is the outlaw expiry
 * tick, pushed forward when the player strikes a peaceful warrior. hostileTo reads both on every
 * call, and onHurt also sets nearby peaceful warriors' targets directly.
 */
package com.lorrira.asgard;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Hostilidad de los einherjar: al llegar a Asgard hay un rato de gracia, los
 * guardias solo atacan a proscritos, y golpear a un einherjar pacífico
 * convierte al jugador en proscrito.
 */
@EventBusSubscriber(modid = "lorrira")
public final class AsgardWelcome {

    private static final String ARRIVED = "lorrira_asgard_arrived";
    private static final String OUTLAW = "lorrira_asgard_outlaw";
    /**
     * 1200 ticks, one minute at 20 ticks per second, counted from the stored arrival tick.
     */
    private static final long GRACE = 20 * 60;
    /**
     * 12000 ticks, ten minutes; stored as an absolute expiry tick, not as a countdown.
     */
    private static final long OUTLAW_TICKS = 20L * 600L;

    public static boolean isOutlaw(Player player) {
        // A player never flagged reads 0, which is not above any non-negative game time, so they
        // count as no outlaw.
        return player.getPersistentData().getLong(OUTLAW) > player.level().getGameTime();
    }

    /** ¿Este einherjar ataca a este jugador? */
    public static boolean hostileTo(AsgardWarriorEntity warrior, Player player) {
        if (player.isCreative() || player.isSpectator()) {
            return false;
        }
        if (isOutlaw(player)) {
            return true;
        }
        if (warrior.isGuard()
                || player.getPersistentData().getLong(ARRIVED) + GRACE > player.level().getGameTime()) {
            return false;
        }
        // Level 2 always attacks and level 1 only within 6 blocks; 0 or any other value never
        // does.
        return switch (warrior.aggression()) {
            case 2 -> true;
            case 1 -> warrior.distanceTo(player) < 6;
            default -> false;
        };
    }

    @SubscribeEvent
    public static void onArrive(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getTo().equals(Asgard.DIMENSION) && event.getEntity() instanceof ServerPlayer player) {
            player.getPersistentData().putLong(ARRIVED, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Logging in while already in Asgard restarts the grace period, just as arriving through a
        // dimension change does.
        if (event.getEntity() instanceof ServerPlayer player && Asgard.isAsgard(player.level())) {
            player.getPersistentData().putLong(ARRIVED, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Only hits on warriors with aggression 0 or below count; striking an already hostile
        // warrior has no outlaw effect.
        if (!(event.getEntity() instanceof AsgardWarriorEntity victim) || victim.aggression() > 0) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }
        boolean was = isOutlaw(player);
        // Each qualifying hit restarts the full ten minutes from now rather than adding to the
        // time left.
        player.getPersistentData().putLong(OUTLAW, player.level().getGameTime() + OUTLAW_TICKS);
        // The warning shows only when the player was not already an outlaw, so repeated hits don't
        // repeat it.
        if (!was) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.asgard.outlaw")
                            .withStyle(ChatFormatting.RED),
                    true);
        }
        // Los einherjar pacíficos cercanos se vuelven contra el agresor.
        for (AsgardWarriorEntity warrior : player.level().getEntitiesOfClass(
                AsgardWarriorEntity.class, new AABB(player.blockPosition()).inflate(40),
                other -> other.isAlive() && other.aggression() == 0 && other != victim)) {
            // The search box is the player's block inflated by 40, a cube 81 blocks wide rather
            // than a sphere; the struck warrior is left out.
            warrior.setTarget(player);
        }
    }

    private AsgardWelcome() {
    }
}
