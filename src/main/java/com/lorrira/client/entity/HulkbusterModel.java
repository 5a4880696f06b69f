/*
 * Defines and animates a heavy armored humanoid model for living entities. createLayer builds the
 * part tree on a 256x256 texture: a head pivot holding a hinged dome, a plated torso, arms with an
 * elbow-jointed forearm and pauldron, and one-piece plated legs. bake turns that tree into a
 * model. Callers set the public animation fields before each setupAnim call, which then runs in
 * order: the vanilla pose, fixed pivots, breathing, then (when piloted) the gait, the air pose and
 * the arsenal holds, each added to or lerped over the one before. The static hullScale and
 * hullPoint turn model-space points such as the nozzle arrays into world positions.
 */
package com.lorrira.client.entity;

import com.lorrira.legion.HulkbusterEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Humanoid model of the Hulkbuster armor with its own walk, flight and arsenal poses.
 */
public class HulkbusterModel<T extends LivingEntity> extends HumanoidModel<T> {

    /** Scale of the hull relative to its base size. */
    public static final float FIT = 0.738f;
    /**
     * Resting forearm bend in radians, applied as a negative xRot on both forearms each frame; the
     * air pose lerps toward its own elbow value instead.
     */
    public static final float ELBOW = 0.10f;
    /** Hip pivot y in model space. */
    public static final float HIP_Y = 1;
    /** Head pivot y in model space. */
    public static final float HEAD_Y = -9;
    /** Shoulder pivot offsets. */
    public static final float ARM_X = 9.5f, ARM_Y = -10.5f;
    /**
     * Hip pivot x offset: the right leg sits at -LEG_X and the left at +LEG_X, and setupAnim
     * rewrites both after the vanilla pose runs.
     */
    public static final float LEG_X = 4.2f;
    /** Dome opened angle (rad, subtracted off x). */
    public static final float DOME_OPEN = 1.75f;

    /** Back thruster nozzle positions in model pixels (x, y, z). */
    public static final float[][] BACK_NOZZLES = {{-3, 0, 8.5f}, {3, 0, 8.5f}};
    /** Heel thruster positions in model pixels (x, y, z), one per leg. */
    public static final float[][] HEEL_NOZZLES = {{-4.2f, 23.5f, 5}, {4.2f, 23.5f, 5}};

    /** Render scale of the hull for the given entity. */
    public static double hullScale(Entity e) {
        // The hull entity ignores its own getScale: standalone gives 1.88 * 0.738 ≈ 1.387,
        // otherwise 2.05 * 0.738 ≈ 1.513.
        if (e instanceof HulkbusterEntity h) return (h.standalone() ? 1.88 : 2.05) * FIT;
        // Other living entities scale FIT by getScale, and a non-living entity gets plain FIT,
        // 0.738.
        return (e instanceof LivingEntity le ? le.getScale() : 1f) * FIT;
    }

    /** World position of a model-space point (in pixels) on the hull, given its position, yaw and scale. */
    public static Vec3 hullPoint(Vec3 flightPivot, double yaw, double scale, float[] nearPx) {
        // Pixels become blocks by dividing by 16 and multiplying by scale; x and z are negated to
        // flip model axes into entity-relative right and forward.
        double mx = -nearPx[0] / 16.0 * scale;
        double mz = -nearPx[2] / 16.0 * scale;
        // Model y grows downward, so height above the pivot in unscaled blocks is 1.501 minus
        // y/16: a back nozzle (y 0) gives 1.501 and a heel nozzle (y 23.5) gives about 0.032.
        double model = 1.501 - nearPx[1] / 16.0;
        double right = mx, fwd = mz, up = model * scale;
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        // Rotates right/forward by yaw in radians. At yaw 0 with scale 1, the back nozzle {-3, 0,
        // 8.5} gives x = pivot.x - 0.1875, y = pivot.y + 1.501 and z = pivot.z - 0.53125.
        return new Vec3(flightPivot.x + right * -cos + fwd * -sin, flightPivot.y + up,
                flightPivot.z + right * -sin + fwd * cos);
    }

    /** Animation inputs set before setupAnim. */
    public float domeOpen, stridePhase, stride, air, rise;
    /**
     * Picks the air branch: true blends toward the cruise pose by cruise, false uses rise (clamped
     * to -1..1) for a jump-up or falling pose; stridePhase counts gait cycles, and air 0..1 fades
     * the gait out and the air pose in. These inputs, like cruise, lean and the arsenal fields,
     * only take effect when piloted is true.
     */
    public boolean flying;
    /** 0..1 blend toward the cruise flight pose. */
    public float cruise;
    /** Body lean in radians. */
    public float leanRad;
    /** 0..1 arsenal overrides: each blends the arm pose toward its hold. */
    public float clamp, guard;
    /** Hammer swing progress 0..HAMMER_END; below 0 is inactive. */
    public float hammer = -1;
    /** 0..1 blend of the right arm's throw pose. */
    public float toss;
    /** End of the hammer swing cycle. */
    private static final float HAMMER_END = 6.5f;
    /** True while piloted: vanilla limb swing is replaced by the stride animation. */
    public boolean piloted;

    /**
     * HumanoidModel looks up head, hat, body, both arms and both legs in root, and setupAnim also
     * needs a dome child under head and a forearm child under each arm, all of which createLayer
     * supplies.
     */
    public HulkbusterModel(ModelPart root) {
        super(root);
    }

    /**
     * Builds and bakes a fresh mesh on every call, so each returned model owns its own part tree.
     */
    public static <T extends LivingEntity> HulkbusterModel<T> bake() {
        return new HulkbusterModel<>(createLayer().bakeRoot());
    }

    /**
     * Coordinates are in pixels with y growing downward; arms and legs hang from root, not from
     * body, so setupAnim must move them with the torso itself.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();

        // Head: an empty pivot carrying the dome
        PartDefinition head = r.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0, -9, 0));
        // The dome's boxes span z -6..0 from its pivot, which sits on their rear face, so a
        // negative xRot swings the front up about the back edge.
        PartDefinition dome = head.addOrReplaceChild("dome", CubeListBuilder.create()
                .texOffs(26, 31).addBox(-3, -6, -6, 6, 6, 6)
                .texOffs(130, 63).addBox(-2.5f, -6.6f, -5.5f, 5, 1, 5)
                .texOffs(244, 11).addBox(-1.5f, -7.2f, -4.5f, 3, 1, 3)
                // face plate
                .texOffs(227, 68).addBox(-2.5f, -5.5f, -6.6f, 5, 4, 1), PartPose.offset(0, 1, 3));
        // dome side plates
        dome.addOrReplaceChild("left_dome_side", CubeListBuilder.create().mirror()
                .texOffs(241, 50).addBox(0, 0, -2.5f, 1, 5, 5), PartPose.offsetAndRotation(3, -6, -3, 0, 0, -0.3f));
        // Right side plate mirrors the left one: pivot x and zRot swap sign, and the box extends
        // toward -x.
        dome.addOrReplaceChild("right_dome_side", CubeListBuilder.create()
                .texOffs(243, 40).addBox(-1, 0, -2.5f, 1, 5, 5), PartPose.offsetAndRotation(-3, -6, -3, 0, 0, 0.3f));

        // Torso
        PartDefinition body = r.addOrReplaceChild("body", CubeListBuilder.create()
                // neck plate
                .texOffs(108, 63).addBox(-3, -10.6f, -2.5f, 6, 1, 5)
                // chest barrel
                .texOffs(0, 0).addBox(-7, -10, -5, 14, 8, 10)
                // sternum keel
                .texOffs(78, 43).addBox(-3, -9.5f, -8, 6, 7, 3)
                // shoulder caps
                .texOffs(0, 43).addBox(-7.5f, -12, -4.5f, 4, 2, 9).texOffs(150, 63).addBox(-3.5f, -12, 1.5f, 7, 3, 3)
                // reactor
                .texOffs(96, 43).addBox(-1, -9.5f, -8.5f, 2, 4, 1).texOffs(247, 60).addBox(-1.5f, -5.5f, -8.6f, 3, 3, 1)
                .texOffs(117, 53).addBox(-6, -2, -4, 12, 2, 8)
                .texOffs(0, 62).addBox(-6.6f, -4, -2.5f, 1, 3, 5).texOffs(157, 53).addBox(-5, 0, -4.2f, 10, 2, 8)
                .texOffs(76, 69).addBox(-3, -0.2f, -4.8f, 6, 2, 1).texOffs(205, 62).addBox(-2.5f, 2, -4, 5, 3, 3)
                .texOffs(0, 54).addBox(-5, 2, -3, 10, 2, 6)
                .texOffs(0, 31).addBox(-5, -10, 4.5f, 10, 9, 3).texOffs(213, 53).addBox(-4.5f, -9, 7.5f, 3, 7, 2)
                .texOffs(26, 69).addBox(-4.5f, -2, 7.5f, 3, 2, 2)
                .mirror(true).texOffs(0, 43).addBox(3.5f, -12, -4.5f, 4, 2, 9)
                .texOffs(0, 62).addBox(5.6f, -4, -2.5f, 1, 3, 5)
                .texOffs(213, 53).addBox(1.5f, -9, 7.5f, 3, 7, 2).texOffs(26, 69).addBox(1.5f, -2, 7.5f, 3, 2, 2),
                PartPose.ZERO);
        // chest ramp plate over the sternum
        body.addOrReplaceChild("chest_ramp", CubeListBuilder.create()
                .texOffs(223, 53).addBox(-3, -1, 0, 6, 4, 2.5f),
                PartPose.offsetAndRotation(0, -10.1f, -8.2f, 0.18f, 0, 0));
        // pectoral plates
        body.addOrReplaceChild("left_pec", CubeListBuilder.create().mirror()
                .texOffs(98, 54).addBox(0, 0, 0, 6, 6, 2), PartPose.offsetAndRotation(2.6f, -9.6f, -8.2f, 0.14f, -0.38f, 0));
        // rib plates along the chest sides
        body.addOrReplaceChild("left_rib_plate", CubeListBuilder.create().mirror()
                .texOffs(88, 30).addBox(0, 0, -1, 1.2f, 7, 6), PartPose.offsetAndRotation(7, -9.5f, -4.5f, 0, 0.26f, 0));
        // Mirror of the left pectoral: the box grows toward -x and the yaw is flipped.
        body.addOrReplaceChild("right_pec", CubeListBuilder.create()
                .texOffs(56, 54).addBox(-6, 0, 0, 6, 6, 2), PartPose.offsetAndRotation(-2.6f, -9.6f, -8.2f, 0.14f, 0.38f, 0));
        body.addOrReplaceChild("right_rib_plate", CubeListBuilder.create()
                .texOffs(228, 29).addBox(-1.2f, 0, -1, 1.2f, 7, 6), PartPose.offsetAndRotation(-7, -9.5f, -4.5f, 0, -0.26f, 0));
        // Empty hat part required by HumanoidModel
        r.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Right arm
        PartDefinition rArm = r.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(78, 53).addBox(-2.5f, 4.5f, -2.5f, 5, 4, 5), PartPose.offset(-ARM_X, ARM_Y, 0));
        // The forearm pivots 8 px below the shoulder, at the lower edge of the upper-arm box (y
        // 4.5..8.5), so its xRot bends at the elbow.
        rArm.addOrReplaceChild("forearm", CubeListBuilder.create()
                // forearm gauntlet
                .texOffs(56, 62).addBox(-2.5f, -1, -2.5f, 5, 2, 5)
                .texOffs(96, 62).addBox(-2.5f, 1.5f, -4.5f, 5, 6, 1)
                .texOffs(148, 0).addBox(-3, 1, -3.5f, 6, 8, 7)
                .texOffs(103, 30).addBox(-5, 2, -2.5f, 2, 7, 5).texOffs(12, 62).addBox(-2.5f, 9, -3, 5, 1, 6)
                .texOffs(26, 43).addBox(-3, 9.5f, -3.5f, 6, 4, 7).texOffs(239, 68).addBox(-3, 10, -4.2f, 6, 3, 1)
                .texOffs(182, 63).addBox(2.5f, 10, -2, 2, 3, 3), PartPose.offset(0, 8, 0));
        // shoulder pauldron with flank and mantle plates
        PartDefinition rPauldron = rArm.addOrReplaceChild("pauldron", CubeListBuilder.create()
                .texOffs(120, 16).addBox(-3.3f, -0.5f, -4, 5.6f, 5, 8), PartPose.ZERO);
        // Flank and mantle hang off the pauldron, which sits at the shoulder pivot, so they follow
        // every arm rotation while keeping their fixed tilts.
        rPauldron.addOrReplaceChild("right_flank", CubeListBuilder.create()
                .texOffs(200, 0).addBox(-1.6f, 0, -4.2f, 2.2f, 6, 8.4f),
                PartPose.offsetAndRotation(-3.3f, -0.7f, 0, 0, 0, 0.14f));
        rPauldron.addOrReplaceChild("right_mantle", CubeListBuilder.create()
                .texOffs(117, 42).addBox(-6.5f, -1.6f, -4.6f, 6.5f, 1.6f, 9.2f),
                PartPose.offsetAndRotation(1.9f, -1.9f, 0, 0, 0, -0.45f));
        // Left arm mirrors the right one at +ARM_X, with its own texture areas.
        PartDefinition lArm = r.addOrReplaceChild("left_arm", CubeListBuilder.create().mirror()
                .texOffs(193, 53).addBox(-2.5f, 4.5f, -2.5f, 5, 4, 5), PartPose.offset(ARM_X, ARM_Y, 0));
        // Mirror of the right forearm, with the side fin moved to +x and the knuckle block to -x.
        lArm.addOrReplaceChild("forearm", CubeListBuilder.create().mirror()
                .texOffs(76, 62).addBox(-2.5f, -1, -2.5f, 5, 2, 5)
                .texOffs(193, 62).addBox(-2.5f, 1.5f, -4.5f, 5, 6, 1)
                .texOffs(174, 0).addBox(-3, 1, -3.5f, 6, 8, 7)
                .texOffs(103, 42).addBox(3, 2, -2.5f, 2, 7, 5).texOffs(34, 62).addBox(-2.5f, 9, -3, 5, 1, 6)
                .texOffs(52, 43).addBox(-3, 9.5f, -3.5f, 6, 4, 7).texOffs(12, 69).addBox(-3, 10, -4.2f, 6, 3, 1)
                .texOffs(217, 68).addBox(-4.5f, 10, -2, 2, 3, 3), PartPose.offset(0, 8, 0));
        // Mirrored pauldron, shifted 1 px toward +x to match the other side.
        PartDefinition lPauldron = lArm.addOrReplaceChild("pauldron", CubeListBuilder.create().mirror()
                .texOffs(200, 29).addBox(-2.3f, -0.5f, -4, 5.6f, 5, 8), PartPose.ZERO);
        // Flank and mantle tilts are the negatives of the right-hand ones.
        lPauldron.addOrReplaceChild("left_flank", CubeListBuilder.create().mirror()
                .texOffs(222, 0).addBox(-0.6f, 0, -4.2f, 2.2f, 6, 8.4f),
                PartPose.offsetAndRotation(3.3f, -0.7f, 0, 0, 0, -0.14f));
        lPauldron.addOrReplaceChild("left_mantle", CubeListBuilder.create().mirror()
                .texOffs(149, 42).addBox(0, -1.6f, -4.6f, 6.5f, 1.6f, 9.2f),
                PartPose.offsetAndRotation(-1.9f, -1.9f, 0, 0, 0, 0.45f));

        // Legs, pivoting at the hip
        PartDefinition rLeg = r.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(32, 54).addBox(-2.8f, 0, -3, 6, 2, 6).texOffs(88, 0).addBox(-3.3f, 1, -4, 7, 8, 8)
                .texOffs(244, 0).addBox(-4.1f, 2, -2.5f, 1, 6, 5)
                .texOffs(170, 63).addBox(-2.3f, 2, -4.6f, 5, 5, 1)
                .texOffs(181, 42).addBox(-2.8f, 9, -4.5f, 6, 2, 9)
                .texOffs(224, 15).addBox(-3.3f, 11, -4.5f, 7, 5, 9)
                .texOffs(148, 15).addBox(-4.3f, 16, -5, 9, 4, 10)
                .texOffs(96, 48).addBox(3, 14, -2, 1, 2, 2).texOffs(120, 29).addBox(-4.3f, 20, -6.5f, 9, 2, 11)
                .texOffs(36, 69).addBox(-4.3f, 20.5f, -7.5f, 9, 2, 1).texOffs(0, 18).addBox(-4.8f, 22, -7.5f, 10, 1, 12)
                .texOffs(247, 64).addBox(-1.5f, 20.5f, 4.5f, 3, 2, 1), PartPose.offset(-LEG_X, HIP_Y, 0));
        // Shin plates are children of the single-piece leg, so they swing with the whole leg; the
        // legs have no knee joint.
        rLeg.addOrReplaceChild("right_shin_flank", CubeListBuilder.create()
                .texOffs(48, 0).addBox(-1.3f, 0, -4, 2, 8.5f, 8),
                PartPose.offsetAndRotation(-3.1f, 11.4f, 0, 0, 0, 0.12f));
        rLeg.addOrReplaceChild("right_shin_front", CubeListBuilder.create()
                .texOffs(50, 31).addBox(-3, 0, -1.2f, 6, 8.5f, 2.6f),
                PartPose.offsetAndRotation(0, 11.4f, -4.5f, -0.16f, 0, 0));
        // Left leg mirrors the right one at +LEG_X; the vent block moves to the inner -x side.
        PartDefinition lLeg = r.addOrReplaceChild("left_leg", CubeListBuilder.create().mirror()
                .texOffs(223, 60).addBox(-3.2f, 0, -3, 6, 2, 6).texOffs(118, 0).addBox(-3.7f, 1, -4, 7, 8, 8)
                .texOffs(243, 29).addBox(3.1f, 2, -2.5f, 1, 6, 5)
                .texOffs(205, 68).addBox(-2.7f, 2, -4.6f, 5, 5, 1)
                .texOffs(211, 42).addBox(-3.2f, 9, -4.5f, 6, 2, 9)
                .texOffs(88, 16).addBox(-3.7f, 11, -4.5f, 7, 5, 9)
                .texOffs(186, 15).addBox(-4.7f, 16, -5, 9, 4, 10)
                .texOffs(72, 54).addBox(-4, 14, -2, 1, 2, 2).texOffs(160, 29).addBox(-4.7f, 20, -6.5f, 9, 2, 11)
                .texOffs(56, 69).addBox(-4.7f, 20.5f, -7.5f, 9, 2, 1).texOffs(44, 18).addBox(-5.2f, 22, -7.5f, 10, 1, 12)
                .texOffs(90, 69).addBox(-1.5f, 20.5f, 4.5f, 3, 2, 1), PartPose.offset(LEG_X, HIP_Y, 0));
        // Flank tilt is the negative of the right shin's.
        lLeg.addOrReplaceChild("left_shin_flank", CubeListBuilder.create().mirror()
                .texOffs(68, 0).addBox(-0.7f, 0, -4, 2, 8.5f, 8),
                PartPose.offsetAndRotation(3.1f, 11.4f, 0, 0, 0, -0.12f));
        lLeg.addOrReplaceChild("left_shin_front", CubeListBuilder.create().mirror()
                .texOffs(68, 31).addBox(-3, 0, -1.2f, 6, 8.5f, 2.6f),
                PartPose.offsetAndRotation(0, 11.4f, -4.5f, -0.16f, 0, 0));

        // The texture size must match the texOffs used above, which reach up to 247 on each axis.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Overrides the vanilla head-look rotations so the head follows the torso, and copies the
     * whole head pose to the empty hat so they stay together.
     */
    private void lockHead() {
        head.xRot = body.xRot;
        head.yRot = body.yRot;
        head.zRot = body.zRot;
        hat.copyFrom(head);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // vanilla limb swing is suppressed while piloted
        super.setupAnim(entity, piloted ? 0 : limbSwing, piloted ? 0 : limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Replaces the vanilla leg height with the hip pivot, so the gait's -= and += below start
        // from the same base each frame.
        rightLeg.y = HIP_Y;
        leftLeg.y = HIP_Y;
        // reset the leg pivots
        rightLeg.x = -LEG_X;
        leftLeg.x = LEG_X;
        rightLeg.z = 0;
        leftLeg.z = 0;
        head.y = HEAD_Y;
        // Vanilla sets body.yRot during a swing; placing the shoulders on a circle of radius ARM_X
        // keeps them attached to the twisted torso. At yaw 0 the right pivot is (-9.5, 0); at yaw
        // 0.1 it is about (-9.45, 0.95).
        float yaw = body.yRot;
        rightArm.x = -Mth.cos(yaw) * ARM_X;
        rightArm.z = Mth.sin(yaw) * ARM_X;
        leftArm.x = Mth.cos(yaw) * ARM_X;
        leftArm.z = -Mth.sin(yaw) * ARM_X;
        // shoulder height
        rightArm.y = ARM_Y;
        leftArm.y = ARM_Y;
        // dome swings open with domeOpen
        head.getChild("dome").xRot = -DOME_OPEN * domeOpen;
        // Head is synced here after the dome is set; breathing and later layers change body.xRot
        // again, so it is synced once more before returning.
        lockHead();
        // flare the arms out
        rightArm.zRot += 0.16f;
        // Flare is added to the vanilla zRot with mirrored signs on each side.
        leftArm.zRot -= 0.16f;
        // elbows slightly bent
        ModelPart rFore = rightArm.getChild("forearm"), lFore = leftArm.getChild("forearm");
        // Forearms are assigned outright because the vanilla pose never touches them; without this
        // reset, the -= steps for the punch and gait would pile up from frame to frame.
        rFore.xRot = -ELBOW;
        lFore.xRot = -ELBOW;
        rFore.zRot = -0.08f;
        lFore.zRot = 0.08f;
        // idle breathing
        float breathe = Mth.sin(ageInTicks * 0.07f);
        body.xRot += breathe * 0.012f;
        rightArm.zRot += breathe * 0.015f;
        leftArm.zRot -= breathe * 0.015f;

        // Unpiloted models keep the vanilla limb swing plus breathing; lockHead is called again
        // because breathing has moved body.xRot.
        if (!piloted) {  // unpiloted: keep vanilla's walk cycle
            lockHead();
            return;
        }

        // Maps the swinging hand to a physical side: the main hand uses the main arm, the off hand
        // uses the opposite one.
        HumanoidArm strikeSide = entity.swingingArm == InteractionHand.MAIN_HAND
                ? entity.getMainArm() : entity.getMainArm().getOpposite();
        // striking stays null unless a swing is in progress; the air pose and toss skip that arm,
        // but guard, clamp and hammer still override it.
        ModelPart striking = attackTime > 0 ? getArm(strikeSide) : null;
        // punch: bend the striking forearm
        if (attackTime > 0) {
            ModelPart core = striking == rightArm ? rFore : lFore;
            // attackTime runs 0..1, so the extra bend peaks at 0.9 rad halfway through the swing.
            core.xRot -= Mth.sin(attackTime * Mth.PI) * 0.9f;
        }

        // gait, faded out as air ramps up
        float g = 1 - air;
        // stridePhase is measured in cycles: 0.25 gives c = π/2, legs level (cos 0) and the right
        // foot lifted by 1.3 * stride px.
        float c = stridePhase * Mth.TWO_PI;
        // At phase 0, stride 1 and air 0, swing is 1: the right leg gets +0.62 rad, the left
        // -0.62, and the arms counter-swing by 0.42 rad.
        float swing = Mth.cos(c) * stride * g;
        rightLeg.xRot += 0.62f * swing;
        leftLeg.xRot -= 0.62f * swing;
        float swing2 = 0.42f * swing;
        rightArm.xRot -= swing2;
        leftArm.xRot += swing2;
        // Negative xRot moves an arm forward, so each forearm bends only in the half of the cycle
        // where its arm swings forward.
        rFore.xRot -= Math.max(0, swing2) * 0.8f;  // re-crook the forearm reaching forward
        lFore.xRot -= Math.max(0, -swing2) * 0.8f;
        rightLeg.y -= Math.max(0, Mth.sin(c)) * stride * g * 1.3f;  // passing step lifts just off the floor
        leftLeg.y -= Math.max(0, -Mth.sin(c)) * stride * g * 1.3f;
        float bob = Math.abs(Mth.cos(c)) * 0.9f * stride * g;  // torso rides with the feet's passing
        // Positive y moves down, so the torso sinks by up to 0.9 * stride px when the legs are
        // fully apart. Head and arms are root siblings, so they get the same offset.
        body.y += bob;
        head.y += bob;
        rightArm.y += bob;
        leftArm.y += bob;
        // step-driven torso twist plus a slight roll to the swing side (fades with g)
        float twist = Mth.cos(c) * 0.06f * stride * g;
        // Arms do not inherit body rotation, so the twist is added to them directly.
        body.yRot += twist;
        rightArm.yRot += twist;
        leftArm.yRot += twist;
        // Roll follows sin(c), peaking when one foot is lifted.
        body.zRot += Mth.sin(c) * 0.035f * stride * g;

        // air pose, blended in by air; a punching arm keeps its swing
        if (air > 0.01f) {
            // Slow drift with a period of about 57 ticks, added to the hover arm and leg angles.
            float airDrift = Mth.sin(ageInTicks * 0.11f);
            float armP, armR, legL, legR, elbow;
            // At cruise 0 the arms sit at xRot -0.12 plus drift and zRot 0.5; at cruise 1 they sit
            // at 0.38 and 0.16, with the legs trailing back by 0.34 and 0.34.
            if (flying) {  // flying: blend toward the cruise pose
                armP = Mth.lerp(cruise, -0.12f + airDrift * 0.03f, 0.38f);  // upper arms forward, not an open V
                armR = Mth.lerp(cruise, 0.5f, 0.16f);
                legL = 0.08f + cruise * 0.26f + airDrift * 0.05f * (1 - cruise);
                legR = 0.04f + cruise * 0.3f - airDrift * 0.05f * (1 - cruise);
                elbow = 0.25f;
            } else {
                // rise is split so only one side acts: rise 1 gives arms 0.55/0.25, legs -0.5/0.3
                // and elbow 0.35; rise -1 gives arms -0.2/0.8, legs -0.06/0.06 and elbow 0.15.
                float up = Mth.clamp(rise, 0, 1), down = Mth.clamp(-rise, 0, 1);
                armP = Mth.lerp(down, 0.4f + up * 0.15f, -0.2f);
                armR = Mth.lerp(down, 0.25f, 0.8f);
                legL = Mth.lerp(down, -0.5f, -0.06f);
                legR = Mth.lerp(down, 0.3f, 0.06f);
                elbow = Mth.lerp(down, 0.35f, 0.15f);
            }
            // Lerps from the gait pose by air, so air 0.5 lands halfway; the left arm uses -armR
            // to mirror the spread.
            if (striking != rightArm) {
                rightArm.xRot = Mth.lerp(air, rightArm.xRot, armP);
                rightArm.zRot = Mth.lerp(air, rightArm.zRot, armR);
                rFore.xRot = Mth.lerp(air, rFore.xRot, -elbow);
            }
            if (striking != leftArm) {
                leftArm.xRot = Mth.lerp(air, leftArm.xRot, armP);
                leftArm.zRot = Mth.lerp(air, leftArm.zRot, -armR);
                lFore.xRot = Mth.lerp(air, lFore.xRot, -elbow);
            }
            // Legs blend into the air pose even while an arm is punching.
            rightLeg.xRot = Mth.lerp(air, rightLeg.xRot, legL);
            leftLeg.xRot = Mth.lerp(air, leftLeg.xRot, legR);
        }

        // arsenal poses go last so they override everything
        arsenalPoses(rFore, lFore, striking);
        // Final sync, since the arsenal holds can lean body.xRot.
        lockHead();
    }

    /** Arsenal arm poses: guard hold, palm clamps, alternating hammer blows, and the toss throw. */
    private void arsenalPoses(ModelPart rFore, ModelPart lFore, ModelPart striking) {
        // Order is guard, clamp, hammer, toss: each lerps from the result of the ones before, so a
        // later hold at weight 1 fully replaces an earlier one.
        if (guard > 0) {
            // arm-guard: both forearms up across the chest
            rightArm.xRot = Mth.lerp(guard, rightArm.xRot, -1.15f);
            rightArm.yRot = Mth.lerp(guard, rightArm.yRot, -0.55f);
            rightArm.zRot = Mth.lerp(guard, rightArm.zRot, 0.1f);
            leftArm.xRot = Mth.lerp(guard, leftArm.xRot, -1.15f);
            leftArm.yRot = Mth.lerp(guard, leftArm.yRot, 0.55f);
            leftArm.zRot = Mth.lerp(guard, leftArm.zRot, -0.1f);
            rFore.xRot = Mth.lerp(guard, rFore.xRot, -1.05f);
            lFore.xRot = Mth.lerp(guard, lFore.xRot, -0.95f);
            // Lean is added on top of breathing rather than lerped.
            body.xRot += 0.08f * guard;
        }
        if (clamp > 0) {
            // heavy palm clamps: arms square forward, palms in
            for (ModelPart arm : new ModelPart[]{rightArm, leftArm}) {
                // Opposite yRot signs turn both palms inward.
                float in = arm == rightArm ? -0.32f : 0.32f;
                arm.xRot = Mth.lerp(clamp, arm.xRot, -1.3f);
                arm.yRot = Mth.lerp(clamp, arm.yRot, in);
                arm.zRot = Mth.lerp(clamp, arm.zRot, 0);
            }
            rFore.xRot = Mth.lerp(clamp, rFore.xRot, -0.3f);
            lFore.xRot = Mth.lerp(clamp, lFore.xRot, -0.3f);
            rFore.zRot = Mth.lerp(clamp, rFore.zRot, 0.25f);
            lFore.zRot = Mth.lerp(clamp, lFore.zRot, -0.25f);
        }
        if (hammer >= 0) {
            // alternating blows, one arm per whole step of hammer, eased in and out over the cycle
            int cyc = (int) hammer;
            // The fractional part drives one arch per cycle: 2.3 gives sin(0.3π) ≈ 0.81.
            float swing = Mth.sin(Mth.clamp(hammer - cyc, 0, 1) * Mth.PI);
            // Weight ramps up over the first third of a unit and down over the last third before
            // HAMMER_END: hammer 0.1 and 6.4 both give 0.3, and values past 6.5 give 0.
            float amt = Mth.clamp(Math.min(hammer * 3, (HAMMER_END - hammer) * 3), 0, 1);
            for (ModelPart arm : new ModelPart[]{rightArm, leftArm}) {
                // Parsed as (arm == rightArm) == (cyc is even): the right arm strikes on even
                // cycles and the left on odd ones.
                boolean on = arm == rightArm == (cyc % 2 == 0);
                // The striking arm rises by up to 0.12 rad at mid-blow, while its forearm
                // straightens from -0.55 to 0; the resting arm keeps -0.6.
                arm.xRot = Mth.lerp(amt, arm.xRot, -1.35f + (on ? -0.12f * swing : 0));
                arm.yRot = Mth.lerp(amt, arm.yRot, arm == rightArm ? -0.15f : 0.15f);
                arm.zRot = Mth.lerp(amt, arm.zRot, 0);
                ModelPart fore = arm == rightArm ? rFore : lFore;
                fore.xRot = Mth.lerp(amt, fore.xRot, on ? -0.55f * (1 - swing) : -0.6f);
            }
            body.xRot += 0.06f * amt;  // lean into the blow
        }
        // Only the right arm throws, and it is left alone while it is the punching arm.
        if (toss > 0 && striking != rightArm) {
            // right arm thrown forward
            rightArm.xRot = Mth.lerp(toss, rightArm.xRot, -2.4f);
            rightArm.zRot = Mth.lerp(toss, rightArm.zRot, 0.1f);
            rFore.xRot = Mth.lerp(toss, rFore.xRot, -0.4f);
        }
    }
}
