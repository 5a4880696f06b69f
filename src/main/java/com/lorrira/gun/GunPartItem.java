/*
 * An item for one gun component, tagged with one of four part types and a part id, stacking to 16.
 * Both values feed translation keys for its two tooltip lines, the type's description and what the
 * part fits.
 */
package com.lorrira.gun;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Модульная часть оружия: ствол, рама, автоматика, спусковая система. */
public class GunPartItem extends Item {
    /**
     * Each id becomes part of the tooltip key "tooltip.lorrira.gun_part.<id>".
     */
    public enum Type {
        BARREL("barrel"), FRAME("frame"), ACTION("action"), TRIGGER("trigger");
        private final String id;
        Type(String id) { this.id = id; }
        /**
         * Renaming an id changes the tooltip key it builds.
         */
        public String id() { return id; }
    }

    private final Type type;
    private final String partId;

    public GunPartItem(Properties properties, Type type, String partId) {
        // The 16-item stack limit is applied here, replacing any limit the caller set.
        super(properties.stacksTo(16));
        this.type = type;
        this.partId = partId;
    }

    public Type type() { return type; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.lorrira.gun_part." + type.id())
            .withStyle(ChatFormatting.GRAY));
        // Every partId needs a matching "tooltip.lorrira.gun_part.fits.<partId>" translation.
        tooltip.add(Component.translatable("tooltip.lorrira.gun_part.fits." + partId)
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
