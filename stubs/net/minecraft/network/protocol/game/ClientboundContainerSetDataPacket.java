// Stand-in for Minecraft's ClientboundContainerSetDataPacket (not the real game): one data value of the open menu changed on the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundContainerSetDataPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) {
        this.containerId = containerId;
        this.id = id;
        this.value = value;
    }

    public int getContainerId() { return containerId; }
    public int getId() { return id; }
    public int getValue() { return value; }

    @Override public void handle(ClientGamePacketListener listener) {
        listener.handleContainerSetData(this);
    }
}
