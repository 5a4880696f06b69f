package com.lorrira.mixin;

import com.lorrira.hero.beast.BeastPowers;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets Beast climb walls: while horizontally colliding, the wall counts as
 * "climbable", so walking into it climbs upward.
 */
@Mixin(LivingEntity.class)
public abstract class BeastClimbMixin {
    /**
     * require = 0 lets the game load if onClimbable cannot be found; Beast then simply loses wall
     * climbing.
     */
    @Inject(method = "onClimbable", at = @At("HEAD"), cancellable = true, require = 0)
    private void lorrira$beastClimb(CallbackInfoReturnable<Boolean> cir) {
        // Spectators are excluded. The climb lasts only while the player is pushed against a wall.
        if ((Object) this instanceof Player p && !p.isSpectator()
                && p.horizontalCollision && BeastPowers.climbs(p)) {
            cir.setReturnValue(true);
        }
    }
}
