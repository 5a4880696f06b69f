/*
 * A Create kinetic block that turns about the vertical axis, so shafts connect only through its
 * top and bottom faces. Its block entity comes from the type that CreateCompat registers. An
 * empty-hand click opens that entity as a menu. When the block is replaced by another block, the
 * items in the entity's core() container are dropped on the ground.
 */
package com.lorrira.compat.create;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Rotary Material Fabricator: driven by a vertical shaft through its top and bottom. */
public class RotaryFabricatorBlock extends KineticBlock implements IBE<RotaryFabricatorBlockEntity> {
    public RotaryFabricatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The same axis is returned for every state, so the block has no orientation of its own to
        // rotate.
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the up and down faces report a shaft; all four side faces refuse connections.
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public Class<RotaryFabricatorBlockEntity> getBlockEntityClass() {
        return RotaryFabricatorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RotaryFabricatorBlockEntity> getBlockEntityType() {
        // The registry entry is read through get() at call time, so it must already be registered
        // by the time an entity is asked for.
        return CreateCompat.ROTARY_BLOCK_ENTITY.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RotaryFabricatorBlockEntity fabricator) {
            // The block entity itself serves as the menu provider; the open only happens on the
            // server.
            player.openMenu(fabricator);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Checking for a different block keeps the contents in place when only the state changes
        // at this position.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof RotaryFabricatorBlockEntity fabricator) {
            // Only the items in core() are dropped, and this happens before super.onRemove removes
            // the entity they live in.
            Containers.dropContents(level, pos, fabricator.core());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
