/*
 * Defines the bolt item that ShazamPowers looks for before the transformation. It always renders
 * with the enchantment glint and adds two translated tooltip lines.
 */
package com.lorrira.hero.shazam;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ShazamBoltItem extends Item {

    public ShazamBoltItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.lorrira.shazam_bolt").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.lorrira.shazam_bolt.use").withStyle(ChatFormatting.GRAY));
    }
}
