// Stand-in for Minecraft's DimensionType (not the real game): the fixed traits of a dimension.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, -64, 384);

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }
}
