// Stand-in for Minecraft's LeapAtTargetGoal (not the real game): a goal that leaps at a nearby target from the ground.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;
    private LivingEntity target;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) return false;
        target = mob.getTarget();
        if (target == null) return false;
        double dist = mob.distanceToSqr(target);
        // This stub rolls one in five on every call, while the game rolls against
        // reducedTickDelay(5).
        return dist >= 4.0 && dist <= 16.0 && mob.onGround() && mob.getRandom().nextInt(5) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.onGround();
    }

    @Override
    public void start() {
        Vec3 motion = mob.getDeltaMovement();
        Vec3 toward = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
        if (toward.lengthSqr() > 1.0E-7) toward = toward.normalize().scale(0.4).add(motion.scale(0.2));
        mob.setDeltaMovement(toward.x, yd, toward.z);
    }
}
