package com.lorrira.gun;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A round of one calibre. Magazines load it from the inventory; its tooltip names the calibre. */
public class CartridgeItem extends Item {

    private final Calibre calibre;

    public CartridgeItem(Properties properties, Calibre calibre) {
        super(properties);
        this.calibre = calibre;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Same line as on magazines and guns, so a round can be matched to them.
        tooltip.add(Component.translatable("tooltip.lorrira.gun.calibre",
                Component.translatable("calibre.lorrira." + calibre.itemId)).withStyle(ChatFormatting.DARK_GRAY));
    }
}
