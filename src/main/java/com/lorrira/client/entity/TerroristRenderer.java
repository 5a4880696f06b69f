/*
 * Draws terrorist mobs with the player body mesh, posed by TerroristModel, and picks one of two
 * skins for each entity from its leader flag.
 */
package com.lorrira.client.entity;

import com.lorrira.entity.TerroristEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TerroristRenderer extends HumanoidMobRenderer<TerroristEntity, TerroristModel> {

    private static final ResourceLocation GUARD =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/terrorist_guard.png");
    private static final ResourceLocation LEADER =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/terrorist_leader.png");

    public TerroristRenderer(EntityRendererProvider.Context ctx) {
        // Bakes the vanilla PLAYER layer, so the mesh matches a player's; 0.5 is the shadow
        // radius.
        super(ctx, new TerroristModel(ctx.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(TerroristEntity entity) {
        return entity.isLeader() ? LEADER : GUARD;
    }
}
