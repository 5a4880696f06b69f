/*
 * On use, the server plays a click and scans every block position within RANGE of the player on
 * each axis, setting off each C4BlockEntity whose owner is the player's UUID. On the client the
 * method only reports success.
 */
package com.lorrira.gun;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The C4 detonator. Right-click sets off every charge the player planted within 16 blocks. */
public class DetonatorItem extends Item {

    private static final int RANGE = 16;

    public DetonatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level instanceof ServerLevel server) {
            server.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.PLAYERS, 1f, 1.4f);
            BlockPos c = player.blockPosition();
            // Both corners are included, so each use checks 33 × 33 × 33 = 35,937 positions.
            // betweenClosed reuses one mutable BlockPos for the whole walk.
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-RANGE, -RANGE, -RANGE), c.offset(RANGE, RANGE, RANGE))) {
                // The comparison starts from the player's UUID, so a charge with a null owner just
                // fails to match.
                if (server.getBlockEntity(p) instanceof C4BlockEntity c4 && player.getUUID().equals(c4.owner())) {
                    c4.detonate(server);
                }
            }
        }
        // The detonator is not used up, and the call reports success even when no charge was
        // found.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
