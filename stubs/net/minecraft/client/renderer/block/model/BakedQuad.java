// Stand-in for Minecraft's BakedQuad (not the real game): one baked model face with its sprite and tint.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BakedQuad {
    private final TextureAtlasSprite sprite;
    private final int tintIndex;

    public BakedQuad(TextureAtlasSprite sprite, int tintIndex) {
        this.sprite = sprite;
        this.tintIndex = tintIndex;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }

    public int getTintIndex() {
        return tintIndex;
    }

}
