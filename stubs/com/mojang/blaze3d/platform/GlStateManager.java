// Stand-in for Minecraft's GlStateManager (not the real game): GL state calls are accepted and do nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor { DST_COLOR, SRC_ALPHA, ONE, ZERO }

    public enum DestFactor { ZERO, ONE, ONE_MINUS_SRC_ALPHA }

    public static void _glBindFramebuffer(int target, int frameBuffer) {
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {
    }
}
