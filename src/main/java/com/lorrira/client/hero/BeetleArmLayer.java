/*
 * Draws a blade or a cannon on the right arm of players playing Blue Beetle. render() skips
 * invisible players and other heroes, builds both parts on first use through bake(), then applies
 * the player model's right-arm transform to the pose stack and draws the part chosen by
 * BeetlePowers.mode: the blade for mode 0, the cannon for any other value. The two ModelPart
 * fields are static, so all layer instances share one baked copy of each part.
 */
package com.lorrira.client.hero;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.hero.beetle.BeetlePowers;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the Blue Beetle arm (blade / cannon) over the player's right arm,
 *  positioned/oriented via the player model's right-arm part so it follows
 *  the player animation. */
public class BeetleArmLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/blue_beetle_arm.png");

    /**
     * Both are null until bake() runs; they are built together, so blade being non-null implies
     * cannon is ready too.
     */
    private static ModelPart blade;
    private static ModelPart cannon;

    public BeetleArmLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    private static void bake() {
        // The guard makes bake() run its work once, on the first render that needs it, rather than
        // per frame.
        if (blade != null) return;
        MeshDefinition mb = new MeshDefinition();
        PartDefinition rb = mb.getRoot();
        // Blade (mode 0): crossguard, blade core and tip running down the arm.
        rb.addOrReplaceChild("blade", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.6f, 4.0f, -0.4f, 3.2f, 3.0f, 0.8f) // crossguard
                        .texOffs(0, 8).addBox(-1.6f, 7.0f, -0.25f, 1.2f, 9.0f, 0.5f) // blade core
                        .texOffs(8, 8).addBox(-1.3f, 16.0f, -0.15f, 0.6f, 1.5f, 0.3f), // tip
                PartPose.ZERO);
        // The 32×32 size must match the texture file, since texOffs positions are in texture
        // pixels on that sheet.
        blade = LayerDefinition.create(mb, 32, 32).bakeRoot().getChild("blade");

        MeshDefinition mc = new MeshDefinition();
        PartDefinition rc = mc.getRoot();
        // Cannon (other modes): emitter block + barrel.
        rc.addOrReplaceChild("cannon", CubeListBuilder.create()
                        .texOffs(0, 18).addBox(-3.6f, 3f, -2.6f, 5.2f, 7f, 5.2f)  // emitter shell
                        .texOffs(16, 0).addBox(-2.4f, 10f, -1.4f, 2.8f, 2f, 2.8f), // barrel
                PartPose.ZERO);
        cannon = LayerDefinition.create(mc, 32, 32).bakeRoot().getChild("cannon");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible players get no arm, so the part never floats on its own.
        if (player.isInvisible() || !HeroServer.is(player, Hero.BLUE_BEETLE)) return;
        bake();
        pose.pushPose();
        // Attach to the player model's right arm so the part follows its
        // translation and rotation.
        var arm = getParentModel().rightArm;
        // Box coordinates are in arm-local model units with y growing down from the shoulder
        // pivot, so the blade's y span of 4 to 17.5 reaches past the 12-unit arm.
        arm.translateAndRotate(pose);
        ModelPart part = BeetlePowers.mode(player) == 0 ? blade : cannon;
        // 0xFFFFFFFF is opaque white, drawing the texture with no tint.
        part.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Pops the push made before the arm transform, so later layers start from the player's
        // base pose.
        pose.popPose();
    }
}
