/*
 * Registers the rotary fabricator's block-entity renderer on the client, using Create's kinetic
 * renderer to draw the moving part as a spinning shaft.
 */
package com.lorrira.compat.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only half of the compat: renders the rotary fabricator's spinning part as a vertical shaft.
 */
final class CreateCompatClient {
    static void init(IEventBus modBus) {
        modBus.addListener(CreateCompatClient::registerRenderers);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // ShaftOnly::new serves as the provider, so one renderer is built from the context the
        // event supplies.
        event.registerBlockEntityRenderer(CreateCompat.ROTARY_BLOCK_ENTITY.get(), ShaftOnly::new);
    }

    static final class ShaftOnly extends KineticBlockEntityRenderer<RotaryFabricatorBlockEntity> {
        ShaftOnly(BlockEntityRendererProvider.Context context) {
            super(context);
        }

        /**
         * Always returns a Y-axis shaft, whatever state the block entity holds, so the rotating
         * part is drawn vertically.
         */
        @Override
        protected BlockState getRenderedBlockState(RotaryFabricatorBlockEntity be) {
            return shaft(Direction.Axis.Y);
        }
    }

    private CreateCompatClient() {
    }
}
