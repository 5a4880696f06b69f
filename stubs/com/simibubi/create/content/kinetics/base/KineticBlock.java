// Stand-in for the rotation mod's KineticBlock (not the real mod): base of blocks that take part in a rotation network.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.Block;

public abstract class KineticBlock extends Block implements IRotate {
    public KineticBlock(Properties properties) {
        super(properties);
    }
}
