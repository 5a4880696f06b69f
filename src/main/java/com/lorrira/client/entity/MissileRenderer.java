/*
 * Draws any entity as a small finned missile that points along its recent movement and rolls about
 * that axis. The constructor builds and bakes the model once. render then derives a direction each
 * frame, turns the pose stack toward it, and spins the model about its length.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Draws its projectiles as a small spinning missile pointed along its motion. */
public class MissileRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lorrira", "textures/entity/missile.png");
    private final ModelPart root;

    public MissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        // The body is a 2 by 2 by 8 box along Z, topped by two smaller boxes that step out toward
        // negative Z to form the nose.
        r.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1F, -1F, -4F, 2F, 2F, 8F)
                .texOffs(0, 10).addBox(-0.75F, -0.75F, -5.5F, 1.5F, 1.5F, 1.5F)
                .texOffs(0, 14).addBox(-0.35F, -0.35F, -6.2F, 0.7F, 0.7F, 0.7F),
                PartPose.ZERO);
        // Each of the four fins is the same box rotated a further quarter turn about the long
        // axis.
        for (int i = 0; i < 4; i++) {
            r.addOrReplaceChild("fin" + i, CubeListBuilder.create()
                    .texOffs(20, 0).addBox(-0.15F, 0.8F, 1.5F, 0.3F, 1.6F, 2.5F),
                    PartPose.rotation(0F, 0F, i * (float) (Math.PI / 2D)));
        }
        this.root = LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }

    @Override
    public void render(T e, float yaw, float pt, PoseStack ps, MultiBufferSource buffers, int light) {
        // The heading comes from the last tick's displacement, then from the delta movement, and
        // finally straight up, so normalize never gets a near-zero vector.
        Vec3 v = new Vec3(e.getX() - e.xo, e.getY() - e.yo, e.getZ() - e.zo);
        if (v.lengthSqr() < 1.0E-6D) v = e.getDeltaMovement();
        if (v.lengthSqr() < 1.0E-6D) v = new Vec3(0D, 1D, 0D);
        Vec3 d = v.normalize();
        ps.pushPose();
        // Yaw from atan2 and pitch from the arcsine of the vertical part aim the model's nose
        // toward negative Z along d. The clamp keeps rounding error inside the domain of asin.
        ps.mulPose(Axis.YP.rotation((float) Math.atan2(-d.x, -d.z)));
        ps.mulPose(Axis.XP.rotation((float) Math.asin(Mth.clamp(d.y, -1D, 1D))));
        // Rolls 18 degrees per tick, one full turn every 20 ticks.
        ps.mulPose(Axis.ZP.rotationDegrees((e.tickCount + pt) * 18F));
        // Model space is flipped relative to world space.
        ps.scale(-1F, -1F, 1F);
        root.render(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                light, OverlayTexture.NO_OVERLAY);
        ps.popPose();
        super.render(e, yaw, pt, ps, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T e) {
        return TEXTURE;
    }
}
