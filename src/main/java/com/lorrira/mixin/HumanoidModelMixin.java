/*
 * After the model's own setupAnim has finished, the TAIL hook passes the model and entity through
 * a fixed chain of client pose helpers. Each helper sees the limb rotations left by the base
 * animation and by the helpers before it. Reordering the calls can therefore change which pose
 * shows where two helpers touch the same parts.
 */
package com.lorrira.mixin;

import com.lorrira.client.FlightPoseClient;
import com.lorrira.client.LaserPose;
import com.lorrira.client.SkinUnderArmor;
import com.lorrira.client.bat.ZiplineClient;
import com.lorrira.client.deepsea.HammerheadClient;
import com.lorrira.client.entity.HulkbusterModel;
import com.lorrira.client.hero.HeroPoses;
import com.lorrira.client.spider.SpiderPose;
import com.lorrira.client.venom.VenomPowersFx;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin<T extends LivingEntity> {

    /**
     * Injecting at TAIL lets these helpers adjust a finished base pose; at HEAD, the base
     * animation's own assignments would run afterwards and replace them.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void lorrira$flightPose(T entity, float limbSwing, float limbSwingAmount,
                                       float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if ((Object) this instanceof HulkbusterModel) return; // The Hulkbuster model gets none of these poses.
        // The cast through Object is needed because the mixin class is not a HumanoidModel subtype
        // at compile time, though at runtime this is the model itself.
        FlightPoseClient.apply((HumanoidModel) (Object) this, entity, ageInTicks);
        SpiderPose.apply((HumanoidModel) (Object) this, entity, limbSwing, ageInTicks);
        ZiplineClient.apply((HumanoidModel) (Object) this, entity, ageInTicks);
        LaserPose.apply((HumanoidModel) (Object) this, entity);
        HammerheadClient.pose((HumanoidModel) (Object) this, entity, ageInTicks);
        VenomPowersFx.pose((HumanoidModel) (Object) this, entity, ageInTicks);
        HeroPoses.apply((HumanoidModel) (Object) this, entity, ageInTicks);
        SkinUnderArmor.apply((HumanoidModel) (Object) this, entity);
    }
}
