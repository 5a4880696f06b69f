// Stand-in for Minecraft's CrossbowItem (not the real game): a ranged weapon kind mobs and the mod recognise.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
