// Stand-in for Minecraft's ArmorStand (not the real game): a stand that wears equipment and holds poses.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public long lastHit;
    /**
     * These are plain fields in this stub, whereas the game keeps the arm and base plate flags and
     * the poses in synched entity data so clients see them.
     */
    private boolean showArms;
    private boolean noBasePlate;
    private Rotations headPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations bodyPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations leftArmPose = new Rotations(-10.0F, 0.0F, -10.0F);
    private Rotations rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);
    private Rotations leftLegPose = new Rotations(-1.0F, 0.0F, -1.0F);
    private Rotations rightLegPose = new Rotations(1.0F, 0.0F, 1.0F);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public void setShowArms(boolean showArms) {
        this.showArms = showArms;
    }

    public void setNoBasePlate(boolean noBasePlate) {
        this.noBasePlate = noBasePlate;
    }

    public void setHeadPose(Rotations pose) {
        this.headPose = pose;
    }

    public void setBodyPose(Rotations pose) {
        this.bodyPose = pose;
    }

    public void setLeftArmPose(Rotations pose) {
        this.leftArmPose = pose;
    }

    public void setRightArmPose(Rotations pose) {
        this.rightArmPose = pose;
    }

    public void setLeftLegPose(Rotations pose) {
        this.leftLegPose = pose;
    }

    public void setRightLegPose(Rotations pose) {
        this.rightLegPose = pose;
    }

    @Override
    public boolean isPushable() {
        return false;
    }
}
