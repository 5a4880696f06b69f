// Stand-in for NeoForge's PacketDistributor (not the real loader): sends payloads between the client and the integrated server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.sendToServer(more);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToPlayer(player, payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.sendToPlayer(player, more);
        }
    }

    /** To every player that has the entity in view, not the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        send(entity, false, payload, payloads);
    }

    /** To every player that has the entity in view, and to the entity when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        send(entity, true, payload, payloads);
    }

    private static void send(Entity entity, boolean self, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level().isClientSide || entity.getServer() == null) {
            throw new IllegalStateException("Only the server sends to tracking players");
        }
        for (ServerPlayer player : entity.getServer().getPlayerList().getPlayers()) {
            boolean isSelf = player == entity;
            if (isSelf ? self : tracks(player, entity)) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** A player tracks an entity in its level within the entity type's tracking range (in chunks). */
    private static boolean tracks(ServerPlayer player, Entity entity) {
        if (player.level() != entity.level()) {
            return false;
        }
        double range = entity.getType().clientTrackingRange() * 16.0;
        double dx = player.getX() - entity.getX();
        double dz = player.getZ() - entity.getZ();
        return dx * dx + dz * dz <= range * range;
    }
}
