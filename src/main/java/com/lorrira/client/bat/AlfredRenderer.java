/*
 * Renders Alfred with the vanilla player model baked from the player layer, using one fixed skin
 * texture for every Alfred entity.
 */
package com.lorrira.client.bat;

import com.lorrira.bat.AlfredEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Alfred: the player model with his own skin. */
public class AlfredRenderer extends HumanoidMobRenderer<AlfredEntity, PlayerModel<AlfredEntity>> {
    private static final ResourceLocation SKIN =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/alfred.png");

    public AlfredRenderer(EntityRendererProvider.Context ctx) {
        // false builds the wide-arm player model, matching the wide PLAYER layer baked here; 0.5
        // is the shadow radius under Alfred.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(AlfredEntity entity) {
        return SKIN;
    }
}
