/*
 * Runs remote-pilot sessions. toggle leaves a PilotBodyEntity at the player's spot, records the
 * start in ACTIVE and launches him upward; stop removes the record, discards the body and
 * teleports him back. While a session exists, each player tick checks that the suit still allows
 * it and keeps the start chunk loaded, and incoming damage is cancelled and turned into armor
 * wear. Damage that bypasses invulnerability, or a logout, ends the session. The body checks
 * isBodyOf every second and calls stop when struck, so ACTIVE is the one record both sides read.
 */
package com.lorrira.legion;

import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Remote pilot mode: the player leaves a {@link PilotBodyEntity} behind and flies off. While the
 * session lasts, incoming damage wears the armor instead of the player; when it ends, the player is
 * returned to where the session started.
 */
@EventBusSubscriber(modid = "lorrira")
public final class RemotePilot {

    /**
     * Which body belongs to the player and where to send him back: body UUID, start dimension,
     * position and yaw.
     */
    private record Session(UUID body, ResourceKey<Level> dimension, Vec3 pos, float yaw) {}

    /**
     * At most one session per player UUID; nothing here writes it to disk.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    /**
     * Ticket that lapses 100 ticks after its last renewal; onPlayerTick renews it every 20, so it
     * expires soon after a session ends.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create("lorrira_remote_pilot",
            Comparator.comparingLong(ChunkPos::toLong), 100);

    public static boolean isRemote(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * False both with no session and when the session names another body; the body then discards
     * itself.
     */
    static boolean isBodyOf(UUID owner, UUID body) {
        Session s = ACTIVE.get(owner);
        return s != null && s.body.equals(body);
    }

    /**
     * A second call ends the session with the "back" message, not "cut".
     */
    public static void toggle(ServerPlayer player) {
        if (isRemote(player)) {
            stop(player, false);
            return;
        }
        SuitTier tier = SuitHelper.getWornTier(player);
        // Needs a worn tier with remote pilot, and a player who is neither riding nor spectating.
        if (tier == null || !tier.hasRemotePilot() || player.isPassenger() || player.isSpectator()) return;

        ServerLevel level = player.serverLevel();
        PilotBodyEntity body = new PilotBodyEntity(level, player);
        level.addFreshEntity(body);
        // Start position and yaw are taken before the launch velocity is applied, so stop returns
        // him to this ground spot.
        ACTIVE.put(player.getUUID(),
                new Session(body.getUUID(), level.dimension(), player.position(), player.getYRot()));

        // The kick-off: launch upward with a blast
        player.setDeltaMovement(0, 0.9, 0);
        // Marks the motion so the new velocity is sent to his client.
        player.hurtMarked = true;
        level.sendParticles(ModParticles.DUST.get(), player.getX(), player.getY(), player.getZ(),
                20, 0.4, 0.1, 0.4, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ASSEMBLER_SERVO.get(), SoundSource.PLAYERS, 1f, 1.2f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ROCKET.get(), SoundSource.PLAYERS, 0.8f, 1.1f);
        player.displayClientMessage(Component.translatable("message.lorrira.remote.out"), true);
    }

    /**
     * cut only picks the message: true when the body is struck or unblockable damage arrives.
     */
    public static void stop(ServerPlayer player, boolean cut) {
        // Removing first makes repeated calls no-ops, e.g. a logout after the session has already
        // ended.
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        ServerLevel world = player.server.getLevel(s.dimension);
        // Falls back to the overworld if the start dimension is not available.
        if (world == null) world = player.server.overworld();

        Entity body = world.getEntity(s.body);
        if (body != null) body.discard();

        player.teleportTo(world, s.pos.x, s.pos.y, s.pos.z, s.yaw, 0f);
        // Clearing fall distance and velocity keeps the flight's height and momentum from hurting
        // him after the teleport.
        player.fallDistance = 0;
        player.setDeltaMovement(Vec3.ZERO);
        world.playSound(null, s.pos.x, s.pos.y, s.pos.z,
                ModSounds.CLANK.get(), SoundSource.PLAYERS, 1f, 0.9f);
        world.playSound(null, s.pos.x, s.pos.y, s.pos.z,
                ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        player.displayClientMessage(Component.translatable(
                cut ? "message.lorrira.remote.cut" : "message.lorrira.remote.back"), true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;

        SuitTier tier = SuitHelper.getWornTier(player);
        // Taking off the suit, switching to a tier without the feature, or dying ends the session.
        if (tier == null || !tier.hasRemotePilot() || !player.isAlive()) {
            stop(player, false);
            return;
        }

        // Keep the body's chunk loaded so the body keeps ticking
        ServerLevel world = player.server.getLevel(s.dimension);
        if (world != null && player.tickCount % 20 == 0) {
            // Radius 2 around the chunk of the start position, renewed each second, well inside
            // the ticket's 100-tick lifetime.
            ChunkPos chunk = new ChunkPos(BlockPos.containing(s.pos));
            world.getChunkSource().addRegionTicket(TICKET, chunk, 2, chunk);
        }
    }

    /**
     * HIGH priority so the cancel happens before normal-priority handlers act.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isRemote(player)) return;

        // Such damage is not turned into wear; the session is cut instead, and he is teleported
        // back to the start.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Void, kill commands and the like end the session
            event.setCanceled(true);
            stop(player, true);
            return;
        }
        // The armor takes the wear instead of the player
        event.setCanceled(true);
        // Half the damage, rounded, at least 1: 7 damage gives 4, 1 gives round(0.5) = 1, and 0.4
        // gives max(1, 0) = 1.
        int wear = Math.max(1, Math.round(event.getAmount() / 2));
        // Each non-empty armor piece takes the full wear, not a share.
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack piece = player.getItemBySlot(slot);
            if (!piece.isEmpty()) piece.hurtAndBreak(wear, player, slot);
        }
        player.serverLevel().sendParticles(ModParticles.ELECTRIC.get(),
                player.getX(), player.getY() + 1, player.getZ(), 6, 0.3, 0.5, 0.3, 0.1);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends him back to the start and removes the body when he logs out.
            stop(player, false);
        }
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private RemotePilot() {}
}
