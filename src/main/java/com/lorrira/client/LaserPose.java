package com.lorrira.client;

import com.lorrira.suit.LaserSweepEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Pose for a player channelling a {@link LaserSweepEntity}: the body turns with
 * the sweep and both arms are raised out to the sides.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class LaserPose {

    /** Turns the body to the sweep's yaw, offset by 90 degrees. Client-local. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRender(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        LaserSweepEntity laser = LaserSweepEntity.active(player);
        if (laser == null) return;
        // Both previous and current yaw are set, so interpolation cannot blend in last frame's
        // body rotation.
        float yaw = laser.yawAt(laser.tickCount + event.getPartialTick()) - 90F;
        player.yBodyRot = yaw;
        player.yBodyRotO = yaw;
    }

    /**
     * Overrides the arm rotations the model already holds, so it must run after the pose is set.
     * Non-players and players without an active sweep are left untouched.
     */
    public static void apply(HumanoidModel<?> model, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        LaserSweepEntity laser = LaserSweepEntity.active(player);
        if (laser == null) return;
        // setupAnim receives no partial tick of its own, so read the frame's
        // delta from the timer.
        float t = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // At 0 the existing pose is kept; at 1 the arms are straight out.
        float amount = raise(laser, t);
        // Both arms blended toward straight out to the sides (zRot of +-PI/2).
        model.rightArm.xRot = Mth.lerp(amount, model.rightArm.xRot, 0F);
        model.leftArm.xRot = Mth.lerp(amount, model.leftArm.xRot, 0F);
        model.rightArm.yRot = Mth.lerp(amount, model.rightArm.yRot, 0F);
        model.leftArm.yRot = Mth.lerp(amount, model.leftArm.yRot, 0F);
        model.rightArm.zRot = Mth.lerp(amount, model.rightArm.zRot, (float) (Math.PI / 2));
        model.leftArm.zRot = Mth.lerp(amount, model.leftArm.zRot, (float) (-Math.PI / 2));
    }

    /**
     * Arm raise 0..1: up over the sweep's first 2 ticks and down over the 3 ticks
     * before tick 32.
     */
    private static float raise(LaserSweepEntity laser, float partialTick) {
        float age = laser.tickCount + partialTick;
        // For example, age 1 gives 0.5 and age 30.5 gives 0.5 through the fall. The arms are fully
        // raised from tick 2 to 29 and down from tick 32 on.
        float rise = age / 2F;
        float fall = (32F - age) / 3F;
        return Mth.clamp(Math.min(rise, fall), 0F, 1F);
    }

    private LaserPose() {}
}
