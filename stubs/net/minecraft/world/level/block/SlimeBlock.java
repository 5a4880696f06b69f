// Stand-in for Minecraft's SlimeBlock (not the real game): a bouncy block; falls on it do no damage unless sneaking.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SlimeBlock extends Block {
    public static final MapCodec<SlimeBlock> CODEC = simpleCodec(SlimeBlock::new);

    public SlimeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SlimeBlock> codec() {
        return CODEC;
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        if (entity.isSuppressingBounce()) {
            super.fallOn(level, state, pos, entity, fallDistance);
        } else {
            entity.causeFallDamage(fallDistance, 0.0f, level.damageSources().fall());
        }
    }

    /** Landing entities bounce back up with their falling speed (a sneaking one just stops). */
    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        Vec3 motion = entity.getDeltaMovement();
        // Minecraft bounces non-living entities at 0.8 of their speed and leaves upward motion
        // alone; this stub reverses any downward speed in full and zeroes upward speed.
        if (entity.isSuppressingBounce() || motion.y >= 0) {
            entity.setDeltaMovement(motion.x, 0.0, motion.z);
        } else {
            entity.setDeltaMovement(motion.x, -motion.y, motion.z);
        }
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        double dy = Math.abs(entity.getDeltaMovement().y);
        if (dy < 0.1 && !entity.isSteppingCarefully()) {
            double slow = 0.4 + dy * 0.2;
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(slow, 1.0, slow));
        }
    }
}
