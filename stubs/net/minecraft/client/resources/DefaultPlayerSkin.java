// Stand-in for Minecraft's DefaultPlayerSkin (not the real game): the default skin each player gets without a custom one.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    /**
     * Only two skins here; the game picks among eighteen, so a given UUID may map differently.
     */
    private static final PlayerSkin[] SKINS = {
            skin("textures/entity/player/wide/steve.png", PlayerSkin.Model.WIDE),
            skin("textures/entity/player/slim/alex.png", PlayerSkin.Model.SLIM)
    };

    private static PlayerSkin skin(String texture, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(texture), null, null, null, model, true);
    }

    public static ResourceLocation getDefaultTexture() {
        return DEFAULT_TEXTURE;
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
