/*
 * Block half of the energy fabricator. It has a LIT state that its EnergyFabricatorBlockEntity
 * switches, a ticker that drives serverTick only on the server, and an empty-hand click that opens
 * the entity as a menu. It also has a removal hook that drops the entity's core() container. The
 * block keeps no state beyond LIT; the work and the stored items live in the entity.
 */
package com.lorrira.fabricator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The Energy Material Fabricator: turns materials into components on stored energy. */
public class EnergyFabricatorBlock extends Block implements EntityBlock {
    /** Set by the block entity while a step runs; ModBlocks reads it for the light level. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public EnergyFabricatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed fabricators start unlit; this only works because createBlockStateDefinition
        // declares LIT, since setValue throws for a property the state does not have.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The game calls this once for each placed or loaded fabricator, giving every position its
        // own entity.
        return new EnergyFabricatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the server works the fabricator; clients follow through the menu data and LIT.
        return level.isClientSide ? null : (l, p, s, be) -> {
            // The pattern check skips any other block entity type the generic ticker might be
            // handed.
            if (be instanceof EnergyFabricatorBlockEntity fabricator) fabricator.serverTick();
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Any MenuProvider entity at the position is opened, and only on the server; the client
        // reports success without doing anything.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MenuProvider menu) {
            player.openMenu(menu);
        }
        // The click counts as a success on both sides, even when no menu opened, so it does not
        // fall through to other handling.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not when LIT changes.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof EnergyFabricatorBlockEntity fabricator) {
            // Only the items in core() are dropped, while the entity still exists; super.onRemove
            // below then removes the entity, so the order matters.
            Containers.dropContents(level, pos, fabricator.core());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
