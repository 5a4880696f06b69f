// Stand-in for Minecraft's MeshData (not the real game): a built mesh's mode, format and vertex count.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
}
