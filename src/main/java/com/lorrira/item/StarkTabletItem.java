package com.lorrira.item;

import com.lorrira.client.StarkTabletScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The STARK tablet. Right-click opens the suit database; the server has nothing to do. */
public class StarkTabletItem extends Item {

    public StarkTabletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The screen class is only reached on the client side, so a server never loads it.
        if (level.isClientSide) StarkTabletScreen.open();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
