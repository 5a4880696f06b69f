/*
 * Acts as an invisible extra block of a multi-block computer. Each part stores its facing and an
 * index into BatComputerBlock.PARTS, and corePos uses these to work back to the master block's
 * position. Clicking a part opens the computer for that master on the server. Removing a part,
 * whether a player breaks it or something else removes it, also destroys the master.
 * Middle-clicking a part gives the master's item.
 */
package com.lorrira.block;

import com.mojang.serialization.MapCodec;
import com.lorrira.bat.BatServer;
import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BatComputerPartBlock extends HorizontalDirectionalBlock {
    /**
     * Rebuilds the block from its properties alone, which is all simpleCodec passes, since the
     * constructor takes nothing else.
     */
    public static final MapCodec<BatComputerPartBlock> CODEC = simpleCodec(BatComputerPartBlock::new);
    /** Indice della parte in {@link BatComputerBlock#PARTS}. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 4);

    public BatComputerPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to facing north and part index 0 until a state carrying the real values is set.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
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
    protected RenderShape getRenderShape(BlockState state) {
        // The part draws no model of its own at its position.
        return RenderShape.INVISIBLE;
    }

    /** Posizione del master per una parte, a partire dall'offset colonna/riga della parte nello stato. */
    public static BlockPos corePos(BlockState state, BlockPos pos) {
        // The PARTS entry gives the part's column and row offset from the master, and corePos
        // undoes it by stepping that many columns counter-clockwise and that many rows down. For
        // example, facing north with an entry of {1, 2}: clockwise is east, so relative(east, -1)
        // moves one block west and below(2) moves two blocks down.
        int[] rc = BatComputerBlock.PARTS[state.getValue(PART)];
        // colonna (+ = in senso orario rispetto al facing), riga (+ = su)
        return pos.relative(state.getValue(FACING).getClockWise(), -rc[0]).below(rc[1]);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        BlockPos core = corePos(state, pos);
        // The master must still be a BAT_COMPUTER block before the menu opens, so a part whose
        // master is gone does nothing. Success is still returned on both sides, so the hand swings
        // either way.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockState(core).is(ModBlocks.BAT_COMPUTER.get())) {
            BatServer.open(sp, core);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos core = corePos(state, pos);
        // destroyBlock drops the master's item only for non-creative players.
        if (!level.isClientSide && level.getBlockState(core).is(ModBlocks.BAT_COMPUTER.get())) {
            // Demolendo una parte si rompe anche il master.
            level.destroyBlock(core, !player.isCreative(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skips state-only changes such as a new FACING or PART value, so only replacement by a
        // different block counts as removal.
        if (!state.is(newState.getBlock())) {
            BlockPos core = corePos(state, pos);
            // Once playerWillDestroy has broken the master, that position is no longer
            // BAT_COMPUTER, so this check stops the master being destroyed and dropped a second
            // time.
            if (level.getBlockState(core).is(ModBlocks.BAT_COMPUTER.get())) {
                level.destroyBlock(core, true); // abbattuta altrimenti (pistoni, esplosioni…)
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    // Il middle-click restituisce l'oggetto del master.
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(ModBlocks.BAT_COMPUTER.get());
    }
}
