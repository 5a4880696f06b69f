package com.lorrira.villain;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A boss drop item that always glints and shows a two-line tooltip. */
public class BossRewardItem extends Item {

    private final String key;

    public BossRewardItem(Properties properties, String key) {
        super(properties);
        this.key = key;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The keys are "tooltip.lorrira.<key>" and "tooltip.lorrira.<key>.use". Both need
        // language entries, otherwise the raw key is shown.
        tooltip.add(Component.translatable("tooltip.lorrira." + key)
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable("tooltip.lorrira." + key + ".use")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Every stack glints, whether or not it is enchanted.
        return true;
    }
}
