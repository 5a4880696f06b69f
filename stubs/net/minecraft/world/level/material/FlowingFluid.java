// Stand-in for Minecraft's FlowingFluid (not the real game): water or lava, as source or flowing (no flow simulation).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final float explosionResistance;
    private final Supplier<Block> block;
    FlowingFluid other;

    FlowingFluid(boolean source, float explosionResistance, Supplier<Block> block) {
        this.source = source;
        this.explosionResistance = explosionResistance;
        this.block = block;
    }

    public FlowingFluid getSource() {
        return source ? this : other;
    }

    public FlowingFluid getFlowing() {
        return source ? other : this;
    }

    /**
     * Both state factories ignore falling, which Minecraft stores as a FALLING property of the
     * returned state.
     */
    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState();
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(getFlowing(), amount);
    }

    @Override
    public boolean isSource() {
        return source;
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == this || fluid == other;
    }

    @Override
    public float getExplosionResistance() {
        return explosionResistance;
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        // Falling is not tracked, so the legacy level is never raised by 8 as Minecraft does for
        // falling states.
        int level = state.isSource() ? 0 : Math.max(1, 8 - state.getAmount());
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }
}
