package com.lorrira.punisher;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block of the Battle Van, placed only by {@link BattleVan}. A LOCKER part opens its locker;
 * breaking any part tears the whole van down into the van item.
 */
public class VanBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<VanBlock> CODEC = simpleCodec(VanBlock::new);
    public static final EnumProperty<VanPart> PART = EnumProperty.create("part", VanPart.class);

    public VanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, VanPart.HULL));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VanBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (state.getValue(PART) != VanPart.LOCKER) return InteractionResult.PASS;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof VanBlockEntity locker) {
            player.openMenu(locker);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Any part leaving takes the rest of the van with it; the parts BattleVan removes itself
        // come back here while it is already tearing down, and it ignores those.
        if (!level.isClientSide && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof VanBlockEntity be) {
            BattleVan.tearDown(level, be.anchor(), Direction.from2DDataValue(be.facing()), pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
