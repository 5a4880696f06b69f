// Stand-in for Minecraft's PathNavigation (not the real game): moves a mob straight at its target (no path finding).
package net.minecraft.world.entity.ai.navigation;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 targetPos;
    @Nullable
    private Entity targetEntity;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * This always returns true in this stub, like the entity overload below, while the game's
     * moveTo returns false when no path to the spot or entity can be built.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        if (entity.level() != mob.level()) return false;
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public boolean isDone() {
        return targetPos == null;
    }

    public void stop() {
        this.targetPos = null;
        this.targetEntity = null;
    }

    /** Steers the move control at the target each tick; done once the mob stands at it. */
    public void tick() {
        if (targetPos == null) return;
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            targetPos = targetEntity.position();
        }
        double dx = targetPos.x - mob.getX();
        double dz = targetPos.z - mob.getZ();
        double reach = Math.max(mob.getBbWidth() * 0.5 + 0.25, 0.5)
                + (targetEntity != null ? targetEntity.getBbWidth() * 0.5 : 0.0);
        if (dx * dx + dz * dz <= reach * reach && Math.abs(targetPos.y - mob.getY()) < 1.5) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(targetPos.x, targetPos.y, targetPos.z, speedModifier);
    }
}
