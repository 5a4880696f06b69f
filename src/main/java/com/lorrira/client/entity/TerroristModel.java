package com.lorrira.client.entity;

import com.lorrira.entity.TerroristEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Firearm pose: while aiming, both arms use vanilla's CROSSBOW_HOLD pose so the
 * weapon reads as held two-handed; otherwise the right arm holds the item and the
 * left arm hangs free.
 */
public class TerroristModel extends PlayerModel<TerroristEntity> {

    /**
     * false selects the wide-arm, non-slim player arm geometry.
     */
    public TerroristModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void prepareMobModel(TerroristEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
        if (entity.isAiming()) {
            this.rightArmPose = ArmPose.CROSSBOW_HOLD;
            this.leftArmPose = ArmPose.CROSSBOW_HOLD;
        } else {
            this.rightArmPose = ArmPose.ITEM;
            this.leftArmPose = ArmPose.EMPTY;
        }
        // Poses are set before the super call on every frame: the renderer shares one model across
        // all terrorists, so each branch must assign both arms.
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }
}
