package com.lorrira.legion;

import com.lorrira.nano.IronSpider;
import com.lorrira.network.StealthPayload;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stealth mode: while it is on, mobs barely see the wearer.
 *
 * <p>The state lives on the server (the visibility call below must see it) and is pushed to tracking
 * clients.
 */
@EventBusSubscriber(modid = "lorrira")
public final class Stealth {

    /**
     * Toggled flags; they only count while the worn suit still has stealth, per active().
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    public static boolean active(Player player) {
        // Iron Spider camouflage counts too
        SuitTier tier = SuitHelper.getWornTier(player);
        // Iron Spider camouflage makes the player active even without the toggle.
        boolean enabled = (tier != null && tier.hasStealth() && ACTIVE.contains(player.getUUID()))
                || ironCamo(player);
        return enabled && !player.isInWater(); // Water breaks the camouflage
    }

    /** Flip stealth mode. */
    public static void toggle(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasStealth()) return;

        // remove returns true when stealth was on, so that call is the switch-off.
        boolean off = ACTIVE.remove(player.getUUID());
        if (!off) ACTIVE.add(player.getUUID());

        // Tell tracking players too
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new StealthPayload(player.getUUID().toString(), off));

        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                off ? ModSounds.POWER_DOWN.get() : ModSounds.POWER_UP.get(),
                SoundSource.PLAYERS, 0.6f, 1.4f);
        player.displayClientMessage(Component.translatable(off
                ? "message.lorrira.stealth.off" : "message.lorrira.stealth.on"), true);
    }

    /**
     * Applies an on or off flag by UUID string; throws if the string is not a valid UUID.
     */
    public static void setOff(String uuid, boolean off) {
        UUID id = UUID.fromString(uuid);
        if (off) ACTIVE.remove(id);
        else ACTIVE.add(id);
    }

    /** Sync active stealth to whoever just started tracking the player. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Inactive stealth is sent too, so the watcher drops a state kept from an earlier tracking
        // period.
        if (!(event.getTarget() instanceof Player target)) return;
        if (event.getEntity() instanceof ServerPlayer watcher)
            PacketDistributor.sendToPlayer(watcher,
                    new StealthPayload(target.getUUID().toString(), !ACTIVE.contains(target.getUUID())));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs server-side every 10 ticks (half a second).
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) return;
        if (!ACTIVE.contains(player.getUUID())) return;

        SuitTier tier = SuitHelper.getWornTier(player);
        // Drops the flag once the suit loses stealth and tells the same clients that the toggle
        // reached.
        if (tier == null || !tier.hasStealth()) {
            // The suit this was for is gone — turn stealth off for everyone
            ACTIVE.remove(player.getUUID());
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new StealthPayload(player.getUUID().toString(), true));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A rejoining player always starts with stealth off.
        ACTIVE.remove(event.getEntity().getUUID());
    }

    /** The Iron Spider's camouflage mode. */
    public static boolean ironCamo(Player player) {
        return IronSpider.has(player, 8);
    }

    /** Whether the worn suit, or Iron Spider camouflage, can blend in. */
    public static boolean chameleon(Player player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        return (tier != null && tier.hasChameleon()) || ironCamo(player);
    }

    public static boolean blended(Player player) {
        if (!chameleon(player) || player.isInWater()) return false;
        double dx = player.getX() - player.xOld;
        double dz = player.getZ() - player.zOld;
        double dy = player.getY() - player.yOld;
        // Blended when moved less than 0.01 blocks since the last tick (squared below 0.0001) and
        // not swinging.
        return dx * dx + dy * dy + dz * dz < 0.0001 && !player.swinging;
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Motionless + chameleon = invisible to mobs; moving breaks the disguise
        if (active(player)) event.modifyVisibility(blended(player) ? 0.0 : 0.08);
    }

    private Stealth() {
    }
}
