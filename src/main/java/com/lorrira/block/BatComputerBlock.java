package com.lorrira.block;

import com.mojang.serialization.MapCodec;
import com.lorrira.bat.BatServer;
import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Bat-Computer's master block. Placing it raises a three-wide, two-high console of
 * {@link BatComputerPartBlock}s around it; using it, or any part, opens the research tree.
 */
public class BatComputerBlock extends MachineBlock {
    public static final MapCodec<BatComputerBlock> CODEC = simpleCodec(BatComputerBlock::new);
    /**
     * One {column, row} offset from the master per part index: column + is clockwise of the
     * facing, row + is up. The master is the bottom middle of the console.
     */
    public static final int[][] PARTS = {{-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};

    public BatComputerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    private static BlockPos partPos(BlockPos core, Direction facing, int part) {
        return core.relative(facing.getClockWise(), PARTS[part][0]).above(PARTS[part][1]);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        Level level = context.getLevel();
        // The whole console must fit, or nothing is placed.
        for (int i = 0; i < PARTS.length; i++) {
            BlockPos p = partPos(context.getClickedPos(), state.getValue(FACING), i);
            if (!level.isInWorldBounds(p) || !level.getBlockState(p).canBeReplaced()) return null;
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        Direction facing = state.getValue(FACING);
        for (int i = 0; i < PARTS.length; i++) {
            level.setBlock(partPos(pos, facing, i), ModBlocks.BAT_COMPUTER_PART.get().defaultBlockState()
                    .setValue(FACING, facing).setValue(BatComputerPartBlock.PART, i), Block.UPDATE_ALL);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            BatServer.open(sp, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the master itself goes: its own parts go with it. By then the master is no
        // longer a Bat-Computer, so the parts' own onRemove does not break it again.
        if (!state.is(newState.getBlock())) {
            for (int i = 0; i < PARTS.length; i++) {
                BlockPos p = partPos(pos, state.getValue(FACING), i);
                BlockState part = level.getBlockState(p);
                if (part.is(ModBlocks.BAT_COMPUTER_PART.get()) && BatComputerPartBlock.corePos(part, p).equals(pos)) {
                    level.removeBlock(p, false);
                }
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
