// Stand-in for Minecraft's HurtByTargetGoal (not the real game): targets whoever last hurt the mob, optionally alerting allies.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;
    @Nullable
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) if (ignored.isAssignableFrom(attacker.getClass())) return false;
        // Unlike the game, a player attacker is not refused under the universalAnger rule, and the
        // second check here accepts more attackers.
        return canAttack(attacker) || attacker.isAlive() && mob.canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcementTypes) {
        this.alertSameType = true;
        this.toIgnoreAlert = reinforcementTypes;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    /** Gives the same target to idle mobs of the same class nearby (the listed classes are skipped). */
    protected void alertOthers() {
        double range = getFollowDistance();
        LivingEntity attacker = mob.getLastHurtByMob();
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range))) {
            // The game also skips tamed mobs whose owner differs from this mob's owner.
            if (other == mob || other.getTarget() != null || attacker == null || other.isAlliedTo(attacker)) continue;
            boolean skip = false;
            if (toIgnoreAlert != null) {
                for (Class<?> type : toIgnoreAlert) if (other.getClass() == type) skip = true;
            }
            if (!skip) other.setTarget(attacker);
        }
    }
}
