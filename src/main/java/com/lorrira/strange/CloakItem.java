/*
 * A chestplate built on the cloak armour material that always shows the enchantment glint and adds
 * three translated tooltip lines.
 */
package com.lorrira.strange;

import com.lorrira.registry.ModArmorMaterials;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The Cloak of Levitation — an always-enchanted-looking chestplate. */
public class CloakItem extends ArmorItem {

    public CloakItem(Properties properties) {
        // Always a chestplate of the cloak material; only the item properties come from the
        // caller.
        super(ModArmorMaterials.CLOAK, ArmorItem.Type.CHESTPLATE, properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Returns true even on an unenchanted stack, so the glint always shows.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The lines appear in the order added: a gold title, then the use and save lines in dark
        // gray.
        tooltip.add(Component.translatable("tooltip.lorrira.cloak")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.lorrira.cloak.use")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.lorrira.cloak.save")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
