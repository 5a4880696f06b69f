// Stand-in for Minecraft's ClientboundSetCarriedItemPacket (not the real game): tells the client which hotbar slot is selected.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    public int getSlot() { return slot; }

    @Override public void handle(ClientGamePacketListener listener) {
        listener.handleSetCarriedItem(this);
    }
}
