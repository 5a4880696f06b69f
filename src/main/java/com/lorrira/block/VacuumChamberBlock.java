/*
 * Pairs a block that carries a LIT state with a VacuumChamberBlockEntity. The block creates that
 * entity, gives it a ticker that runs only on the server, and sends player clicks to it. A flint
 * and steel click calls the entity's light method on the server, plays the sound and wears the
 * tool. An empty-hand click opens the entity as a menu. When the block is replaced by a different
 * block, the entity's container contents are dropped before the superclass removes the entity.
 */
package com.lorrira.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

/** The High-Temperature Vacuum Chamber: lit with a flint and steel, it bakes logs into carbon. */
public class VacuumChamberBlock extends Block implements EntityBlock {
    /** Set by the block entity while it has heat; ModBlocks reads it for the light level. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * A newly placed chamber starts unlit; LIT can only be given a value here because
     * createBlockStateDefinition declares it.
     */
    public VacuumChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this, the setValue(LIT, false) call in the constructor would throw, because the
        // property would not be part of this block's state definition.
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The game calls this once for each placed or loaded chamber, so every chamber position
        // gets its own entity.
        return new VacuumChamberBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the server works the chamber; clients follow through the menu data and LIT.
        return level.isClientSide ? null : (l, p, s, be) -> {
            // The ticker is generic over the entity type, so this check skips anything at the
            // position that is not a chamber entity.
            if (be instanceof VacuumChamberBlockEntity chamber) chamber.serverTick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A flint and steel lights the chamber; any other item falls through to opening it.
        if (!stack.is(Items.FLINT_AND_STEEL)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Lighting happens only on the server and only when a chamber entity is really there; the
        // client does nothing beyond reporting success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof VacuumChamberBlockEntity chamber) {
            chamber.light();
            level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
            if (!player.getAbilities().instabuild) {
                // Creative players keep the tool undamaged; otherwise it loses one point of
                // durability, and the stack breaks when none is left.
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
        }
        // The click is reported as a success even when no chamber entity was found, so the flint
        // and steel never falls through to the empty-hand path.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The block entity supplies the menu; if the entity is missing or is not a MenuProvider,
        // the click still succeeds but opens nothing.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MenuProvider menu) {
            player.openMenu(menu);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not when LIT changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container chamber) {
            // The items are dropped while the entity still exists; super.onRemove below removes
            // the entity, so swapping these two steps would lose the contents.
            Containers.dropContents(level, pos, chamber);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
