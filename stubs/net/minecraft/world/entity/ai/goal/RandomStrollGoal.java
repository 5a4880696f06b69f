// Stand-in for Minecraft's RandomStrollGoal (not the real game): a goal that wanders to random nearby spots.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.getRandom().nextInt(interval) != 0) return false;
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        return true;
    }

    /** A random spot up to 10 blocks away, kept within the mob's restriction when it has one. */
    @Nullable
    protected Vec3 getPosition() {
        for (int attempt = 0; attempt < 10; attempt++) {
            // Spots here keep the mob's own height and are checked only against the restriction;
            // the game also picks spots up to 7 blocks higher or lower and rejects ones that are
            // unstable or penalised for pathing.
            double x = mob.getX() + mob.getRandom().nextInt(21) - 10;
            double z = mob.getZ() + mob.getRandom().nextInt(21) - 10;
            if (mob.isWithinRestriction(net.minecraft.core.BlockPos.containing(x, mob.getY(), z))) {
                return new Vec3(x, mob.getY(), z);
            }
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
