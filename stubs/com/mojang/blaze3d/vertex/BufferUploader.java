// Stand-in for Minecraft's BufferUploader (not the real game): accepts a mesh and uploads nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
