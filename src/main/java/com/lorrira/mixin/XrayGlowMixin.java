package com.lorrira.mixin;

import com.lorrira.client.HulkbusterClient;
import com.lorrira.client.hero.HeroXray;
import com.lorrira.client.wolverine.WolverineSenses;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Outlines what the x-ray views pick out: Superman's X-ray, Wolverine's senses and the Hulkbuster's
 * x-ray make an entity appear glowing, in Superman's or the scent colour where that view gives one.
 */
@Mixin({Minecraft.class, Entity.class})
public abstract class XrayGlowMixin {

    /**
     * require = 0 because each handler's method is found in only one of the two targets.
     */
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true, require = 0)
    private void lorrira$xrayGlows(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (HeroXray.seen(entity) || WolverineSenses.scented(entity) || HulkbusterClient.xrayed(entity)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The Hulkbuster's x-ray has no colour of its own, so its outline keeps the entity's team colour.
     */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true, require = 0)
    private void lorrira$xrayColour(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        if (HeroXray.seen(self)) cir.setReturnValue(HeroXray.colour(self));
        else if (WolverineSenses.scented(self)) cir.setReturnValue(WolverineSenses.colour(self));
    }
}
