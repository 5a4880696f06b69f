// Stand-in for Minecraft's Frustum (not the real game): the view volume; without a real projection nothing is culled.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class Frustum {
    public Frustum(Matrix4f modelView, Matrix4f projection) {
    }

    public boolean isVisible(AABB box) {
        return true;
    }
}
