// Stand-in for Minecraft's ContainerListener (not the real game): told when a simple container changes.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
