package com.lorrira.gun;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The C4 detonator. Right-click sets off every C4 charge within 16 blocks. */
public class DetonatorItem extends Item {

    private static final int RANGE = 16;

    public DetonatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.PLAYERS, 1f, 1.4f);
            BlockPos c = player.blockPosition();
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-RANGE, -RANGE, -RANGE), c.offset(RANGE, RANGE, RANGE))) {
                if (!level.getBlockState(p).is(ModBlocks.C4.get())) continue;
                // The charge goes first, so its blast is not stopped by its own block. Charges
                // resist explosions, so each one is set off here, not by its neighbour.
                level.removeBlock(p, false);
                level.explode(player, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 4.0f,
                        Destruction.blast(level, player));
            }
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
