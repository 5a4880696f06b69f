// Stand-in for the rotation mod's BlockStressValues (not the real mod): how much stress each kinetic block puts on its network.
package com.simibubi.create.api.stress;

import java.util.function.DoubleSupplier;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.world.level.block.Block;

public final class BlockStressValues {
    /** Stress impact per block, per RPM. */
    public static final SimpleRegistry<Block, DoubleSupplier> IMPACTS = SimpleRegistry.create();

    private BlockStressValues() {
    }
}
