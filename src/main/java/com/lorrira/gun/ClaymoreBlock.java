/*
 * Defines a mine block that faces one of the four horizontal directions, taken from the placer's
 * look and stored as the FACING state property. It carries a ClaymoreBlockEntity: on the server,
 * the ticker passes each tick to serverTick, and placement records the placer's UUID through
 * setOwner. The codec rebuilds the block from its properties alone.
 */
package com.lorrira.gun;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * A claymore mine. It faces the way its planter looks, so its fan points away from them, and the
 * planter is its owner, whom it never fires at.
 */
public class ClaymoreBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * simpleCodec fits because the constructor takes nothing but Properties.
     */
    public static final MapCodec<ClaymoreBlock> CODEC = simpleCodec(ClaymoreBlock::new);

    public ClaymoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default state; getStateForPlacement replaces it when a player places
        // the block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and in
        // getStateForPlacement fail, because the state would have no such property.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection reduces the placer's look to one of the four horizontal
        // directions; a player looking east places a mine with FACING set to EAST.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ClaymoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returning null on the client means no ticker runs there, so all of the mine's per-tick
        // work happens on the server. The instanceof check skips any block entity of another type.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof ClaymoreBlockEntity claymore) claymore.serverTick();
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only on the server and only when a placer is known; otherwise setOwner
        // is never called.
        if (!level.isClientSide && placer != null
                && level.getBlockEntity(pos) instanceof ClaymoreBlockEntity claymore) {
            claymore.setOwner(placer.getUUID());
        }
    }
}
