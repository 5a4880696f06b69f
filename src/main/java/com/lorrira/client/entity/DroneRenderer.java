/*
 * Draws the refuel drone from a model that the constructor builds and bakes once: a body box with
 * four rotor blades as siblings under the root. Each frame, every rotor's yaw is set from the
 * entity's age. The pose stack is then lifted, turned to the interpolated heading and flipped into
 * model space, and the whole root is drawn in one cutout pass. Last, the base renderer adds its
 * own extras.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lorrira.legion.RefuelDroneEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** The refuel drone: a flat body with four spinning rotors at its corners. */
public class DroneRenderer extends EntityRenderer<RefuelDroneEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/refuel_drone.png");
    private final ModelPart root;
    private final ModelPart[] rotors = new ModelPart[4];

    public DroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        // 8 by 8 pixels is half a block, the entity's 0.5 width.
        r.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4F, -2F, -4F, 8F, 3F, 8F), PartPose.ZERO);
        // The corners work out as i=0 (4,4), i=1 (-4,4), i=2 (-4,-4) and i=3 (4,-4), so each blade
        // sits over one corner, half a pixel beyond the body's top face at y -2.
        for (int i = 0; i < 4; i++) {
            // Corners at (±4, ±4), i = 0..3 going round.
            float x = i == 0 || i == 3 ? 4F : -4F, z = i < 2 ? 4F : -4F;
            // Each blade is 6 pixels long, 1 wide and 0.3 thick, centred on its corner offset,
            // with its texture taken from row 11, just below the body's region.
            r.addOrReplaceChild("rotor" + i, CubeListBuilder.create()
                    .texOffs(0, 11).addBox(-3F, 0F, -0.5F, 6F, 0.3F, 1F),
                    PartPose.offset(x, -2.5F, z));
        }
        this.root = LayerDefinition.create(mesh, 32, 32).bakeRoot();
        // These names must match the ones given in the loop above, because getChild throws on a
        // name it does not know.
        for (int i = 0; i < 4; i++) rotors[i] = root.getChild("rotor" + i);
        this.shadowRadius = 0.2f;
    }

    @Override
    public void render(RefuelDroneEntity drone, float yaw, float pt, PoseStack ps, MultiBufferSource buffers, int light) {
        // Half a turn per tick, the rotors blur.
        float spin = (drone.tickCount + pt) * 0.5F * Mth.PI;
        for (ModelPart rotor : rotors) rotor.yRot = spin;
        ps.pushPose();
        ps.translate(0F, 0.2F, 0F);
        // 180 minus the interpolated yaw points the model's front along the entity's heading;
        // rotLerp blends across the ±180 wrap so the turn does not snap.
        ps.mulPose(Axis.YP.rotationDegrees(180F - Mth.rotLerp(pt, drone.yRotO, drone.getYRot())));
        // Model space is flipped relative to world space.
        ps.scale(-1F, -1F, 1F);
        // The no-cull type draws both sides of each face, so the thin rotor blades stay visible
        // from below.
        root.render(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
        // Popping before super.render keeps the lift, turn and flip from affecting whatever the
        // base renderer draws.
        ps.popPose();
        super.render(drone, yaw, pt, ps, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(RefuelDroneEntity drone) {
        return TEXTURE;
    }
}
