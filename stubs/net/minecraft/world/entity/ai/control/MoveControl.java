// Stand-in for Minecraft's MoveControl (not the real game): steers a mob towards a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    /** Turns the mob to the wanted position and sets its forward speed; jumps up steps that block it. */
    public void tick() {
        // STRAFE and JUMPING get no handling here and only zero forward input; in the game
        // strafing sets forward and sideways speeds, and JUMPING waits for landing before going
        // back to WAIT.
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setYBodyRot(mob.getYRot());
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if ((dy > mob.getStepHeight() && horizontal < Math.max(1.0F, mob.getBbWidth())) || mob.horizontalCollision) {
            mob.setJumping(true);
        }
    }

    protected float rotlerp(float from, float to, float maxDelta) {
        float delta = Mth.clamp(Mth.wrapDegrees(to - from), -maxDelta, maxDelta);
        float result = from + delta;
        if (result < 0.0F) result += 360.0F;
        else if (result > 360.0F) result -= 360.0F;
        return result;
    }

    protected enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
