// Stand-in for Minecraft's LightTexture (not the real game): packed block and sky light values.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

}
