// Stand-in for Minecraft's EntityAnchorArgument (not the real game): which point of an entity (feet or eyes) to aim from.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
