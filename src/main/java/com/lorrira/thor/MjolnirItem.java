package com.lorrira.thor;

import com.lorrira.asgard.AsgardianTier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * Mjolnir. Right-click in the main hand takes a worthy wielder into hammer flight, and again
 * lands him (ThorServer.toggleFlight). The lightning charge rides on the stack.
 */
public class MjolnirItem extends Item {

    public MjolnirItem(Properties properties) {
        super(properties);
    }

    /**
     * A swing hits as hard as a throw: 1 base + 4.5 Uru tier + 6.5 = 12. Speed -3.0 gives one
     * heavy swing per second, like an axe.
     */
    public static ItemAttributeModifiers attributes() {
        return AxeItem.createAttributes(AsgardianTier.TIER, 6.5F, -3.0F);
    }

    /** Charged by Summon Lightning; a missing tag or flag reads as uncharged. */
    public static boolean isCharged(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean("Charged");
    }

    public static void setCharged(ItemStack stack, boolean charged) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean("Charged", charged));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the worthy lift it, and only from the main hand, where the flight keeps it.
        if (hand != InteractionHand.MAIN_HAND || !ThorSuit.isWorthy(player)) return InteractionResultHolder.fail(stack);
        if (player instanceof ServerPlayer sp) ThorServer.toggleFlight(sp);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
