// Stand-in for Minecraft's FireBlock (not the real game): fire that ages and burns out unless it sits on something flammable.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FireBlock extends BaseFireBlock {
    public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties, 1.0f);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends FireBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This stub stores only AGE. Minecraft's fire also has NORTH, EAST, SOUTH, WEST and UP
        // flags.
        builder.add(AGE);
    }

    boolean canSurviveAt(LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return true;
        return hasFlammableNeighbour(level, pos);
    }

    private static boolean hasFlammableNeighbour(LevelReader level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (level.getBlockState(n).isFlammable(level, n, d.getOpposite())) return true;
        }
        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return canSurviveAt(level, pos);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) level.scheduleTick(pos, this, 30 + level.random.nextInt(10));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        boolean fuel = hasFlammableNeighbour(level, pos);
        if (!canSurviveAt(level, pos) || level.isRaining() && level.isRainingAt(pos)
                || !fuel && age > 3 && random.nextInt(4) == 0 || age == 15 && random.nextInt(4) == 0) {
            level.removeBlock(pos, false);
            return;
        }
        // Nothing spreads or burns here, and this stub does not check the fire-tick game rule. In
        // Minecraft, a tick may set nearby flammable blocks alight or destroy them, and that game
        // rule governs it.
        level.setBlock(pos, state.setValue(AGE, Math.min(15, age + random.nextInt(3) / 2)), Block.UPDATE_NONE);
        level.scheduleTick(pos, this, 30 + random.nextInt(10));
    }
}
