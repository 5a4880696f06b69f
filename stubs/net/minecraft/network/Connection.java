// Stand-in for Minecraft's Connection (not the real game): the network link a packet came through; in one process it carries nothing.
package net.minecraft.network;

public class Connection {
}
