/*
 * Places a charge block that carries a C4BlockEntity and, on the server, writes the placing
 * entity's UUID into it; DetonatorItem later compares that UUID with the player who uses the
 * detonator.
 */
package com.lorrira.gun;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A C4 charge: it remembers who planted it and waits for the detonator. */
public class C4Block extends Block implements EntityBlock {
    public C4Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new C4BlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Ownership is recorded only on the server and only when a placer is known; a charge
        // placed with no placer keeps a null owner, and DetonatorItem then never matches it. The
        // instanceof check also skips the step if no C4BlockEntity is at this position.
        if (!level.isClientSide && placer != null && level.getBlockEntity(pos) instanceof C4BlockEntity c4) {
            c4.setOwner(placer.getUUID());
        }
    }
}
