// Stand-in for Minecraft's Potion (not the real game): a registered potion kind, known by its name.
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Potion[" + name + "]";
    }
}
