// Stand-in for Minecraft's MaceItem (not the real game): the mace weapon kind.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
