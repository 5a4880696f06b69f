// Stand-in for Minecraft's ItemInHandRenderer (not the real game): posts the first person hand and arm events; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.fml.loading.StandInMixins;
import net.neoforged.neoforge.common.NeoForge;

public class ItemInHandRenderer {
    private static final StandInMixins.Hook RENDER_HANDS = StandInMixins.hook(ItemInHandRenderer.class,
            "renderHandsWithItems", "(FLcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;"
                    + "Lnet/minecraft/client/player/LocalPlayer;I)V");
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                     LocalPlayer player, int packedLight) {
        if (RENDER_HANDS.head(this, partialTick, poseStack, buffer, player, packedLight).isCancelled()) return;
        float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        float swing = player.getAttackAnim(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (hand == InteractionHand.OFF_HAND && stack.isEmpty()) continue;
            float handSwing = hand == player.swingingArm ? swing : 0.0F;
            // Equip progress is always 0 here, where the game passes each hand's equip animation.
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffer, packedLight, partialTick, pitch,
                    handSwing, 0.0F, stack)).isCanceled()) {
                continue;
            }
            poseStack.pushPose();
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            if (stack.isEmpty()) {
                // The game draws the bare arm only for a visible player; this stub posts the arm
                // event even for an invisible one.
                NeoForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffer, packedLight, player, arm));
            } else {
                ItemDisplayContext context = arm == HumanoidArm.RIGHT
                        ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
                minecraft.getItemRenderer().renderStatic(stack, context, packedLight,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, poseStack, buffer, player.level(),
                        player.getId());
            }
            poseStack.popPose();
        }
        buffer.endBatch();
        RENDER_HANDS.tail(this, partialTick, poseStack, buffer, player, packedLight);
    }
}
