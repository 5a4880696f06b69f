package com.lorrira.client.spider;

import com.lorrira.spider.SpiderVisuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Third-person pose for the spider animations: the visual-only {@link SpiderVisuals} state drives
 * limb overrides on the vanilla humanoid model.
 *
 * <ul>
 *   <li>crawl blend → limbs splay (arms up, legs out) and the head tilts;</li>
 *   <li>web attached → the right arm points toward the anchor point.</li>
 * </ul>
 */
public final class SpiderPose {

    private SpiderPose() {}

    /**
     * Only players with a SpiderVisuals entry are posed; other entities keep the model untouched.
     */
    public static void apply(HumanoidModel<?> model, LivingEntity entity, float limbSwing, float ageInTicks) {
        if (!(entity instanceof Player player)) {
            return;
        }
        SpiderVisuals.Visual visual = SpiderVisuals.get(player.getId());
        if (visual == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // First person hides the body; skip the pose entirely.
        if (player == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        // Blend is clamped so the lerps below never overshoot the target or reverse past the
        // vanilla pose.
        float blend = Mth.clamp(visual.blend, 0.0F, 1.0F);
        if (blend > 0.0F) {
            // Driven by limbSwing, so the crawl splay moves in step with walking.
            float cycle = limbSwing * 0.9F;
            float swing = Mth.sin(cycle) * 0.55F;
            set(model.rightArm, blend, -2.5F + swing, 0.0F, 0.45F);
            set(model.leftArm, blend, -2.5F - swing, 0.0F, -0.45F);
            set(model.rightLeg, blend, -0.9F - swing * 0.8F, 0.25F, 0.55F);
            set(model.leftLeg, blend, -0.9F + swing * 0.8F, -0.25F, -0.55F);
            set(model.head, blend, -0.75F, 0.0F, 0.0F);
            // The hat part follows the head, or it would stay in the unposed position.
            model.hat.copyFrom(model.head);
            // Crawl pose wins; web aiming is skipped while any crawl blend is active.
            return;
        }
        // Not while an attack swing is playing, so the swing animation is left alone.
        if (visual.web && model.attackTime <= 0.0F) {
            // Web attached: point the right arm at the anchor.
            float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(false);
            float yaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot) * Mth.DEG_TO_RAD;
            // Body-frame axes from the interpolated body yaw: at yaw 0 forward is +Z and right is
            // -X.
            Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
            Vec3 forward = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
            // Approximate right shoulder: 1.38 blocks up and 0.33 to the body's right.
            Vec3 shoulder = player.getPosition(partialTick).add(0, 1.38, 0)
                    .add(right.scale(0.33));
            Vec3 dir = visual.anchor.subtract(shoulder);
            // An anchor almost at the shoulder gives no usable direction, so the pose is left as
            // is.
            if (dir.lengthSqr() < 1.0e-4) {
                return;
            }
            dir = dir.normalize();
            // Decompose into the body frame: pitch from forward/up, roll from right.
            double dotRight = dir.dot(right);
            double dotUp = dir.y;
            double dotForward = dir.dot(forward);
            // Zero when the anchor is straight below. Straight ahead gives -pi/2, raising the arm
            // forward.
            model.rightArm.xRot = (float) Math.atan2(-dotForward, -dotUp);
            model.rightArm.yRot = 0.0F;
            // The clamp keeps rounding from pushing asin outside its domain. The 0.8 factor damps
            // the sideways lean.
            model.rightArm.zRot = (float) (Math.asin(Mth.clamp(dotRight, -1.0, 1.0)) * 0.8);
        }
    }

    private static void set(ModelPart part, float blend,
                            float x, float y, float z) {
        // Blend 0 keeps the existing rotation and blend 1 uses the target fully.
        part.xRot = Mth.lerp(blend, part.xRot, x);
        part.yRot = Mth.lerp(blend, part.yRot, y);
        part.zRot = Mth.lerp(blend, part.zRot, z);
    }
}
