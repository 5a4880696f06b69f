package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.suit.GunDroneEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** The suit's gun drone: a small hull with a barrel, turned to its heading; scarab drones wear their own skin. */
public class GunDroneRenderer extends EntityRenderer<GunDroneEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/gun_drone.png");
    private static final ResourceLocation SCARAB =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/gun_drone_scarab.png");
    private final ModelPart root;

    public GunDroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        // Box sizes are in pixels, 16 per block: the hull is a little under half a block wide,
        // like the entity's 0.4 box. The barrel points along -Z, the nose.
        mesh.getRoot().addOrReplaceChild("hull", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3F, -2F, -3F, 6F, 3F, 6F)
                .texOffs(0, 9).addBox(-0.5F, -0.5F, -7F, 1F, 1F, 4F),
                PartPose.ZERO);
        this.root = LayerDefinition.create(mesh, 32, 32).bakeRoot();
        this.shadowRadius = 0.15f;
    }

    @Override
    public void render(GunDroneEntity drone, float yaw, float pt, PoseStack ps, MultiBufferSource buffers, int light) {
        ps.pushPose();
        ps.translate(0F, 0.15F, 0F);
        ps.mulPose(Axis.YP.rotationDegrees(180F - Mth.rotLerp(pt, drone.yRotO, drone.getYRot())));
        // Model space is flipped relative to world space.
        ps.scale(-1F, -1F, 1F);
        root.render(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(drone))),
                light, OverlayTexture.NO_OVERLAY);
        ps.popPose();
        super.render(drone, yaw, pt, ps, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(GunDroneEntity drone) {
        return drone.scarab() ? SCARAB : TEXTURE;
    }
}
