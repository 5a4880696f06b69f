// Stand-in for Minecraft's MoveTowardsRestrictionGoal (not the real game): walks back into the mob's restriction area.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.hasRestriction() && !mob.isWithinRestriction();
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        BlockPos center = mob.getRestrictCenter();
        // The game's goal walks to a random spot towards the center, not to the center block
        // itself.
        mob.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, speedModifier);
    }
}
