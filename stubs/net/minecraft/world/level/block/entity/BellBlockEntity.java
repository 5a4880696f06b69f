// Stand-in for Minecraft's BellBlockEntity (not the real game): a bell that shakes for a while after it is rung.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BellBlockEntity extends BlockEntity {
    private static final int DURATION = 50;
    public int ticks;
    public boolean shaking;
    @Nullable
    public Direction clickDirection;

    public BellBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityType.BELL, pos, blockState);
    }

    public void onHit(Direction direction) {
        clickDirection = direction;
        ticks = 0;
        shaking = true;
    }

    /**
     * Minecraft's tick also finds nearby raiders and makes them glow; this stub only ends the
     * shake.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        if (bell.shaking && ++bell.ticks >= DURATION) {
            bell.shaking = false;
            bell.ticks = 0;
        }
    }
}
