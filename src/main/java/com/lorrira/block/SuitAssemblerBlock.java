package com.lorrira.block;

import com.mojang.serialization.MapCodec;
import com.lorrira.menu.SuitAssemblerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Iron Man Suit Assembler. A suit piece in hand hangs on its rack; an empty hand opens the
 * panel; a rising redstone signal suits up the nearest free player; breaking it drops the racks.
 */
public class SuitAssemblerBlock extends MachineBlock implements EntityBlock {
    public static final MapCodec<SuitAssemblerBlock> CODEC = simpleCodec(SuitAssemblerBlock::new);
    /** True while a suit hangs on the racks; the block entity keeps it in step. */
    public static final BooleanProperty LOADED = BooleanProperty.create("loaded");

    public SuitAssemblerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LOADED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LOADED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SuitAssemblerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The fitting and storing sequences run on the server; clients get them through the
        // block entity's update packets.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof SuitAssemblerBlockEntity assembler) assembler.serverTick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a piece with a free rack is taken; anything else falls through to the panel.
        if (!(level.getBlockEntity(pos) instanceof SuitAssemblerBlockEntity be) || !be.accepts(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) be.hangUp(stack, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The client menu reads the pos from the buffer to find the block entity.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new SuitAssemblerMenu(id, inv, pos), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        // The block entity reacts to the rising edge only.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SuitAssemblerBlockEntity be) {
            be.onRedstone(level.hasNeighborSignal(pos));
        }
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not when LOADED changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SuitAssemblerBlockEntity be) {
            be.dropContents();
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
