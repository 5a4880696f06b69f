// Stand-in for Minecraft's VertexSorting (not the real game): how translucent vertices are ordered.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = position -> -position.z();
    VertexSorting DISTANCE_TO_ORIGIN = position -> position.lengthSquared();

    float sortKey(Vector3f position);
}
