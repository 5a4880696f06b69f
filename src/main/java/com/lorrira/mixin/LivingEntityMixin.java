/*
 * Forces the swim animation amount to zero while SpiderVisuals reports that an entity is crawling
 * or still blending its crawl pose.
 */
package com.lorrira.mixin;

import com.lorrira.spider.SpiderVisuals;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @Inject(method = "getSwimAmount(F)F", at = @At("HEAD"), cancellable = true)
    private void lorrira$noSwimWhileCrawling(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Visual state is looked up by entity id; null means none is recorded, so the base method
        // computes the value as usual.
        SpiderVisuals.Visual v = SpiderVisuals.get(((LivingEntity) (Object) this).getId());
        if (v != null && (v.crawl || v.blend > 0f)) cir.setReturnValue(0f);
    }
}
