// Stand-in for Minecraft's TextureAtlas (not the real game): an atlas of named sprites, each given a whole-texture UV box.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // Any name gets a whole-texture sprite; the game gives its missing sprite for unknown
        // names.
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, n, 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
