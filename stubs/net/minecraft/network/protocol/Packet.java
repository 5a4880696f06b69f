// Stand-in for Minecraft's Packet (not the real game): a message handed to a listener of its side.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
