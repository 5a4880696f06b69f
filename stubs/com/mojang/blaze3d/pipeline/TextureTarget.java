// Stand-in for Minecraft's TextureTarget (not the real game): an off-screen frame buffer; nothing is drawn.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        resize(width, height, clearError);
    }
}
