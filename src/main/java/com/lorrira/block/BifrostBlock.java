/*
 * Lets a Bifrost arch block light its portal when used with the Rune Core or Mjolnir. It asks
 * BifrostPortalShape for a portal frame starting at each of the six neighbouring positions and
 * activates the first one found. Activation, sounds, particles and Rune Core wear happen only on
 * the server.
 */
package com.lorrira.block;

import com.lorrira.asgard.BifrostPortalShape;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Un blocco dell'arcata della Bifrost: clic con la Rune Core (consuma 1 durabilità) o col Mjolnir
 * (a costo zero). Attiva l'arcata e accende il portale.
 */
public class BifrostBlock extends Block {
    public BifrostBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        boolean core = stack.is(ModItems.RUNE_CORE.get());
        boolean hammer = stack.is(ModItems.MJOLNIR.get());
        // Any other item falls through to the block's normal interaction.
        if (!core && !hammer) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        BifrostPortalShape shape = null;
        // Neighbours are tried in Direction.values() order: down, up, north, south, west, east.
        // The first non-null shape wins, so a block touching two frames lights the earlier one.
        for (Direction d : Direction.values()) {
            shape = BifrostPortalShape.find(level, pos.relative(d));
            if (shape != null) break;
        }
        // With no frame next to the block, the click is not consumed.
        if (shape == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        if (!level.isClientSide) {
            shape.activate(level);
            // The cast relies on the isClientSide check just above.
            ServerLevel sl = (ServerLevel) level;
            sl.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.4f, 0.6f);
            sl.playSound(null, pos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 0.6f, 1.6f);
            // Sends 40 energy particles centred half a block in and one block above the clicked
            // block's base, spread 0.8, 1.2 and 0.8 on x, y and z.
            sl.sendParticles(ModParticles.ENERGY.get(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    40, 0.8, 1.2, 0.8, 0.1);
            // Solo la Rune Core viene danneggiata; il Mjolnir non perde durabilità.
            if (core && !player.getAbilities().instabuild) {
                // Creative players (instabuild) cause no wear. getSlotForHand makes a breaking
                // Rune Core be reported on the hand that held it.
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
        }
        // The client gets SUCCESS so the arm swings, and the server gets CONSUME.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
