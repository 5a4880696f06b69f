/*
 * Two hooks bracket first-person hand rendering on the same PoseStack. The HEAD hook pushes a pose
 * and scales it for small players, and the RETURN hook pops that pose, so the two must stay
 * paired.
 */
package com.lorrira.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shrinks the rendered first-person hands when the player is below scale 1
 * (clamped to 1/16), wrapping renderHandsWithItems in a push/pop. require=0
 * keeps the game intact if the render signature differs.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), require = 0)
    private void lorrira$shrinkHandsStart(float partialTicks, PoseStack poseStack,
                                             MultiBufferSource.BufferSource bufferSource,
                                             LocalPlayer player, int packedLight, CallbackInfo ci) {
        float s = player.getScale();
        // The push happens at every scale, including 1 and above, so the pop in the RETURN hook
        // always has a matching push.
        poseStack.pushPose();
        if (s < 1.0F) {
            // Example: scale 0.5 draws the hands at half size, while scale 0.01 is raised to
            // 0.0625 so the hands stay visible.
            float c = Math.max(0.0625F, s);
            poseStack.scale(c, c, c);
        }
    }

    @Inject(method = "renderHandsWithItems", at = @At("RETURN"), require = 0)
    private void lorrira$shrinkHandsEnd(float partialTicks, PoseStack poseStack,
                                           MultiBufferSource.BufferSource bufferSource,
                                           LocalPlayer player, int packedLight, CallbackInfo ci) {
        poseStack.popPose();
    }
}
