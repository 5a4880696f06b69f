package com.lorrira.mixin;

import com.lorrira.hero.vision.VisionPowers;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets a phasing Vision pass through blocks: each tick, after the player's tick has set noPhysics
 * (spectators only) and before he moves, phasing turns it on, on the server and his own client.
 */
@Mixin(LivingEntity.class)
public abstract class VisionPhasingMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void lorrira$phaseThroughBlocks(CallbackInfo ci) {
        if ((Object) this instanceof Player p && VisionPowers.phasing(p)) {
            p.noPhysics = true;
        }
    }
}
