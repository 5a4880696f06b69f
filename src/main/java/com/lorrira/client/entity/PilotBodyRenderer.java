package com.lorrira.client.entity;

import com.lorrira.legion.PilotBodyEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the pilot's body wearing the owner's player skin.
 *
 * <p>{@link ClientPacketListener#getPlayerInfo} supplies the client-cached
 * {@link PlayerInfo} for the owner, whose skin texture is drawn with the stock
 * {@link PlayerModel}. When no info is available, {@link DefaultPlayerSkin} is
 * the fallback.
 */
public class PilotBodyRenderer extends HumanoidMobRenderer<PilotBodyEntity, PlayerModel<PilotBodyEntity>> {
    public PilotBodyRenderer(EntityRendererProvider.Context context) {
        // Classic (non-slim) arms.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(PilotBodyEntity entity) {
        UUID owner = entity.ownerUuid();
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // No owner, no connection, or an owner absent from the client's player list all fall back
        // to the default skin.
        PlayerInfo info = owner != null && connection != null ? connection.getPlayerInfo(owner) : null;
        // The skin is looked up on every call, so it switches over once the owner's info arrives.
        return info != null ? info.getSkin().texture() : DefaultPlayerSkin.getDefaultTexture();
    }
}
