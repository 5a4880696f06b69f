// Stand-in for Minecraft's Fluids (not the real game): the empty, water and lava fluids, registered as "minecraft:<name>".
package net.minecraft.world.level.material;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.tags.FluidTags;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        public boolean isSource() {
            return false;
        }

        @Override
        public float getExplosionResistance() {
            return 0;
        }

        @Override
        public BlockState createLegacyBlock(FluidState state) {
            return Blocks.AIR.defaultBlockState();
        }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false, 100f, () -> Blocks.WATER));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(true, 100f, () -> Blocks.WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false, 100f, () -> Blocks.LAVA));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(true, 100f, () -> Blocks.LAVA));

    static {
        WATER.other = FLOWING_WATER;
        FLOWING_WATER.other = WATER;
        LAVA.other = FLOWING_LAVA;
        FLOWING_LAVA.other = LAVA;
        // The water and lava tags are bound in code here; Minecraft loads fluid tags from data
        // packs.
        WritableRegistry<Fluid> registry = (WritableRegistry<Fluid>) BuiltInRegistries.FLUID;
        registry.bindTag(FluidTags.WATER, List.of(WATER.builtInRegistryHolder(), FLOWING_WATER.builtInRegistryHolder()));
        registry.bindTag(FluidTags.LAVA, List.of(LAVA.builtInRegistryHolder(), FLOWING_LAVA.builtInRegistryHolder()));
    }

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
