package com.lorrira.client.venom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Venom's head: a skull cube with teeth, two tilted eye plates, a hinged lower
 * jaw with its own teeth, and a tongue on a jaw-child so it moves with the mouth
 * and separately extends out in front.
 *
 * Pure geometry at render time.
 */
public final class VenomHeadModel {

    private final ModelPart root;
    private final ModelPart jaw;
    private final ModelPart tongue;

    public VenomHeadModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();

        // Skull: a main cube + a head bump on top. Face is at -Z.
        CubeListBuilder skull = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4, -7, -10, 8, 7, 10)   // skull body
                .texOffs(0, 0).addBox(-3, -8, -7, 6, 1, 6);    // little head bump
        // A row of teeth hanging from the front bottom edge of the skull.
        for (int i = 0; i < 7; i++) {
            // Seven teeth span x from -3.2 to about 3.22.
            float x = -3.2f + i * 1.07f;
            // Teeth 1 and 5 are 1.8 long, the rest 1.3.
            float len = 1.0f + (i == 1 || i == 5 ? 0.8f : 0.3f);   // a couple canines
            // At z -9.7 the teeth sit just inside the skull's front face at -10.
            skull.texOffs(40, 8).addBox(x - 0.3f, 0.0f, -9.7f, 0.6f, len, 0.6f);
        }
        // ...and a few hanging along both sides of the skull's bottom edge.
        for (int i = 0; i < 4; i++) {
            float z = -8.5f + i * 1.3f;
            skull.texOffs(40, 8).addBox(-3.6f, 0.0f, z, 0.6f, 1.1f, 0.6f);   // left row
            skull.texOffs(40, 8).addBox( 3.0f, 0.0f, z, 0.6f, 1.1f, 0.6f);   // right row
        }
        r.addOrReplaceChild("skull", skull, PartPose.ZERO);

        // Eye plates on the face, tilted towards each other.
        r.addOrReplaceChild("left_eye", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-1.7f, -1.1f, -0.3f, 3.4f, 2.2f, 0.6f),
                PartPose.offsetAndRotation(-2.1f, -5.0f, -10.1f, 0.0f, 0.0f, 0.42f));
        // Mirrors the left eye, with the opposite roll.
        r.addOrReplaceChild("right_eye", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-1.7f, -1.1f, -0.3f, 3.4f, 2.2f, 0.6f),
                PartPose.offsetAndRotation(2.1f, -5.0f, -10.1f, 0.0f, 0.0f, -0.42f));

        // Lower jaw with a front tooth row + a fringe along its sides. Child of
        // the root so it hinges; the tongue hangs off it and tracks the gape.
        CubeListBuilder jawCubes = CubeListBuilder.create()
                .texOffs(0, 17).addBox(-3.6f, 0, -8.5f, 7.2f, 2.5f, 8.5f);   // jaw body
        for (int i = 0; i < 6; i++) {
            float x = -2.9f + i * 1.16f;
            // Negative y makes these teeth stand up from the jaw's top face at y 0.
            jawCubes.texOffs(40, 8).addBox(x - 0.3f, -1.2f, -8.3f, 0.6f, 1.2f, 0.6f);
        }
        // Side fringes standing up from the jaw line.
        for (int i = 0; i < 3; i++) {
            float z = -7.2f + i * 1.4f;
            jawCubes.texOffs(40, 8).addBox(-3.3f, -1.0f, z, 0.6f, 1.0f, 0.6f);   // left
            jawCubes.texOffs(40, 8).addBox( 2.7f, -1.0f, z, 0.6f, 1.0f, 0.6f);   // right
        }
        // The z -1 offset puts the hinge at the jaw body's back edge, so rotation opens the front.
        PartDefinition jawDef = r.addOrReplaceChild("jaw",
                jawCubes, PartPose.offset(0, 0.0f, -1.0f));

        // Tongue: a thin strip pivoting at its base, pointing out of the mouth
        // along -Z.
        jawDef.addOrReplaceChild("tongue",
                CubeListBuilder.create().texOffs(40, 16).addBox(-1.0f, -0.4f, -9.0f, 2.0f, 0.8f, 9.0f),
                PartPose.offset(0, -0.2f, -1.0f));

        root = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        // These names must match the ones given to addOrReplaceChild above.
        jaw = root.getChild("jaw");
        tongue = jaw.getChild("tongue");
    }

    /**
     * @param openAmount jaw rotation in radians.
     * @param extend     0 = tongue retracted, 1 = tongue shot fully out.
     * @param ageTicks   time for the tongue sway.
     */
    public void render(PoseStack ps, VertexConsumer vc, int light,
                       float openAmount, float extend, float ageTicks) {
        // Baked parts keep their pose between calls, so jaw and tongue are set on every render.
        jaw.xRot = openAmount;

        // Tongue reaches out as it extends, with a sway that grows with extension.
        tongue.z = -1.0f - extend * 5.5f;
        // Retracted it tilts by -0.1 rad; fully out it swings between 0.0 and 0.3 rad.
        tongue.xRot = -0.1f + extend * (0.25f + 0.15f * (float) Math.sin(ageTicks * 0.7f));
        // Side sway is zero when retracted and reaches ±0.2 rad at full extension.
        tongue.yRot = extend * 0.2f * (float) Math.sin(ageTicks * 0.45f);
        tongue.visible = extend > 0.02f;   // hidden when (almost) fully retracted

        root.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
    }
}
