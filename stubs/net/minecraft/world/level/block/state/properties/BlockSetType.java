// Stand-in for Minecraft's BlockSetType (not the real game): the material set of doors/trapdoors/buttons (can a hand open it).
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType SPRUCE = new BlockSetType("spruce", true);
    public static final BlockSetType BIRCH = new BlockSetType("birch", true);
    public static final BlockSetType ACACIA = new BlockSetType("acacia", true);
    public static final BlockSetType DARK_OAK = new BlockSetType("dark_oak", true);
}
