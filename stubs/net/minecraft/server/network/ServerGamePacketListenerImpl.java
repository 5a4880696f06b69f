// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real game): one player's connection on the server.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Ticks the player has spent off the ground without being allowed to fly (the vanilla flight-kick counter). */
    private int aboveGroundTickCount;
    private final StandInClientSync clientSync;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
        this.clientSync = new StandInClientSync(player);
    }

    /** Takes the movement the player's client made since the last tick (start of a server tick). */
    public void handleClientMovement() {
        clientSync.clientToServer();
    }

    /** A block in the player's level changed; its client receives it. */
    public void blockChanged(BlockPos pos) {
        clientSync.blockChanged(pos);
    }

    /** End of a server tick: counts the airborne ticks and sends the client what changed. */
    public void tick() {
        if (player.onGround() || player.getAbilities().mayfly || player.isPassenger()) {
            aboveGroundTickCount = 0;
        } else {
            aboveGroundTickCount++;
        }
        clientSync.serverToClient();
    }

    /** Sends a game packet to this player's client, handled there at its next tick. */
    public void send(Packet<?> packet) {
        NetworkRegistry.sendPacketToClient(player, packet);
    }

    /** Moves the player; the client takes the new position and rotation. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        aboveGroundTickCount = 0;
        NetworkRegistry.teleportClient(player, x, y, z, yRot, xRot);
    }
}
