// Stand-in for the rotation mod's KineticBlockEntityRenderer (not the real mod): draws a kinetic block's turning part (here: nothing).
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntityRenderer<T extends KineticBlockEntity> implements BlockEntityRenderer<T> {
    /** The rotation mod's plain shaft, whose model is drawn turning along its axis. */
    private static final RotatedPillarBlock SHAFT = new RotatedPillarBlock(BlockBehaviour.Properties.of());

    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        // Picks the model that would turn; the stand-in renderer draws nothing.
        getRenderedBlockState(blockEntity);
    }

    protected BlockState getRenderedBlockState(T blockEntity) {
        return blockEntity.getBlockState();
    }

    protected static BlockState shaft(Direction.Axis axis) {
        return SHAFT.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }
}
