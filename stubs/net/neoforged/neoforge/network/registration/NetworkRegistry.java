// Stand-in for NeoForge's NetworkRegistry (not the real loader): payload registrations and the in-process packet queues between client and integrated server.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.Nullable;

public final class NetworkRegistry {
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    /** One encoded payload on its way: the bytes, and the server player that sent it. */
    private record Packet(Registration<?> registration, RegistryFriendlyByteBuf bytes, ServerPlayer player) {
    }

    /** Something the client sent (a payload or a game action), handled at the server's next tick with its sender. */
    private record ServerDelivery(ServerPlayer sender, Consumer<ServerPlayer> action) {
    }

    /** Something the server sent to one player's client, applied to the client player at the client's next tick. */
    private record ClientDelivery(ServerPlayer target, Consumer<Player> action) {
    }

    private static final Map<Direction, Map<ResourceLocation, Registration<?>>> REGISTRATIONS = Map.of(
            Direction.TO_SERVER, new HashMap<>(), Direction.TO_CLIENT, new HashMap<>());
    private static final Deque<ServerDelivery> TO_SERVER = new ArrayDeque<>();
    private static final Deque<ClientDelivery> TO_CLIENT = new ArrayDeque<>();
    @Nullable
    private static MinecraftServer server;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
            String version) {
        Map<ResourceLocation, Registration<?>> map = REGISTRATIONS.get(direction);
        if (map.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is registered twice for " + direction);
        }
        map.put(type.id(), new Registration<>(type, codec, handler, version));
    }

    public static int registrationCount(Direction direction) {
        return REGISTRATIONS.get(direction).size();
    }

    /** The integrated server the client is connected to (null when none runs). */
    public static void setServer(@Nullable MinecraftServer running) {
        server = running;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    @Nullable
    public static MinecraftServer server() {
        return server;
    }

    /** Encodes the payload as the client player and queues it for the server's next tick. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (server == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: not connected");
        }
        ServerPlayer sender = clientOnServer();
        Packet packet = encode(Direction.TO_SERVER, payload, sender, server.registryAccess());
        TO_SERVER.add(new ServerDelivery(sender, player -> handle(packet, player)));
    }

    /** Queues a game action of the client's player (the client's game packets) for the server's next tick. */
    public static void sendActionToServer(Consumer<ServerPlayer> action) {
        TO_SERVER.add(new ServerDelivery(clientOnServer(), action));
    }

    /** The server's player of the client's player. */
    private static ServerPlayer clientOnServer() {
        Player client = Minecraft.getInstance().player;
        if (server == null || client == null) {
            throw new IllegalStateException("Cannot send to the server: not connected");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(client.getUUID());
        if (sender == null) {
            throw new IllegalStateException("The client's player is not on the server");
        }
        return sender;
    }

    /** Encodes the payload and queues it for the client when that player is the one the client plays. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Packet packet = encode(Direction.TO_CLIENT, payload, player, player.server.registryAccess());
        toClient(player, client -> handle(packet, client));
    }

    /** Queues a game packet for the player's client, handled there by the client's packet listener. */
    @SuppressWarnings("unchecked")
    public static void sendPacketToClient(ServerPlayer player, net.minecraft.network.protocol.Packet<?> packet) {
        toClient(player, client -> ((net.minecraft.network.protocol.Packet<ClientGamePacketListener>) packet)
                .handle(Minecraft.getInstance().getConnection()));
    }

    /** Queues a position change of the player's own client player (the server moved the player). */
    public static void teleportClient(ServerPlayer player, double x, double y, double z, float yRot, float xRot) {
        toClient(player, client -> client.moveTo(x, y, z, yRot, xRot));
    }

    /** Queues the action when the target is the player the client plays; other players have no client here. */
    private static void toClient(ServerPlayer target, Consumer<Player> action) {
        Player client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(target.getUUID())) {
            TO_CLIENT.add(new ClientDelivery(target, action));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Packet encode(Direction direction, CustomPacketPayload payload,
            ServerPlayer player, RegistryAccess access) {
        Registration<T> registration = (Registration<T>) REGISTRATIONS.get(direction).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + direction);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        registration.codec().encode(buf, (T) payload);
        return new Packet(registration, buf, player);
    }

    /** Decodes and handles every queued server-bound payload, with its sender; run at the start of a server tick. */
    public static int deliverToServer() {
        int handled = 0;
        while (!TO_SERVER.isEmpty()) {
            ServerDelivery delivery = TO_SERVER.poll();
            ServerPlayer sender = delivery.sender();
            if (sender.server.getPlayerList().getPlayer(sender.getUUID()) != sender) {
                continue;
            }
            delivery.action().accept(sender);
            handled++;
        }
        return handled;
    }

    /** Applies everything the server sent to the client, with the client's player; run at the start of a client tick. */
    public static int deliverToClient() {
        int handled = 0;
        while (!TO_CLIENT.isEmpty()) {
            ClientDelivery delivery = TO_CLIENT.poll();
            Player client = Minecraft.getInstance().player;
            if (client == null || !client.getUUID().equals(delivery.target().getUUID())) {
                continue;
            }
            delivery.action().accept(client);
            handled++;
        }
        return handled;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Packet packet, Player receiver) {
        Registration<T> registration = (Registration<T>) packet.registration();
        T payload = registration.codec().decode(packet.bytes());
        registration.handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
