// Stand-in for Minecraft's ClientboundOpenScreenPacket (not the real game): tells the client to open a menu's screen, with the menu's extra data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public class ClientboundOpenScreenPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final MenuType<?> type;
    private final Component title;
    private final byte[] extraData;

    public ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, byte[] extraData) {
        this.containerId = containerId;
        this.type = type;
        this.title = title;
        this.extraData = extraData;
    }

    public int getContainerId() { return containerId; }

    public MenuType<?> getType() { return type; }

    public Component getTitle() { return title; }

    /** What the server wrote for the menu (NeoForge's openMenu extra data), read by the client's menu factory. */
    public byte[] getExtraData() { return extraData; }

    @Override public void handle(ClientGamePacketListener listener) {
        listener.handleOpenScreen(this);
    }
}
