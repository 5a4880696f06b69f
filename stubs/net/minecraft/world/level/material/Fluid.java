// Stand-in for Minecraft's Fluid (not the real game): a fluid type with its states.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final Holder.Reference<Fluid> builtInRegistryHolder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    private FluidState defaultState;

    protected Fluid() {
    }

    public FluidState defaultFluidState() {
        // Every non-source fluid, empty included, gets amount 7 here; in Minecraft the empty
        // fluid's amount is 0.
        if (defaultState == null) defaultState = new FluidState(this, isSource() ? 8 : 7);
        return defaultState;
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public abstract boolean isSource();

    public abstract float getExplosionResistance();

    public abstract BlockState createLegacyBlock(FluidState state);

    public boolean isSame(Fluid other) {
        return other == this;
    }
}
