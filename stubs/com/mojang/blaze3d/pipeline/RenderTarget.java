// Stand-in for Minecraft's RenderTarget (not the real game): a frame buffer's size and ids; nothing is drawn.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextId = 1;

    public int width;
    public int height;
    public int frameBufferId;
    public final boolean useDepth;
    private int colorTextureId;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        this.frameBufferId = nextId++;
        this.colorTextureId = nextId++;
    }

    public void destroyBuffers() {
        frameBufferId = -1;
        colorTextureId = -1;
    }

    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}
