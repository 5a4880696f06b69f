// Stand-in for Minecraft's Shapes (not the real game): makes and combines block shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x0 > x1 || y0 > y1 || z0 > z1) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(new AABB(x0, y0, z0, x1, y1, z1));
    }

    /**
     * A zero-thickness box stays a non-empty one-box shape here; the game's create gives the empty
     * shape instead.
     */
    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

    public static VoxelShape create(double x0, double y0, double z0, double x1, double y1, double z1) {
        return create(new AABB(x0, y0, z0, x1, y1, z1));
    }

}
