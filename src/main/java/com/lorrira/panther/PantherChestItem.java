/*
 * A Panther chestplate whose behaviour switches on one test: whether the stack carries the
 * PANTHER_STORED data component. With the component, the stack acts as a necklace. Curios may
 * equip it, it shows a glint, and it takes its own name, texture and purple tooltip. Without it,
 * the stack is a plain chestplate with a grey tooltip. Every override here only reads the
 * component and never adds or removes it.
 */
package com.lorrira.panther;

import com.lorrira.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Le plastron Panther peut se compacter en collier, équipable comme accessoire Curios.
 * L'état est porté par le composant stocké dans l'item (ModDataComponents.PANTHER_STORED).
 */
public class PantherChestItem extends ArmorItem implements ICurioItem {

    public PantherChestItem(Holder<ArmorMaterial> material, Properties properties) {
        super(material, Type.CHESTPLATE, properties);
    }

    /** Forme collier = possède le composant de stockage. */
    public static boolean isNecklace(ItemStack stack) {
        // Presence alone decides the form and the stored contents are not inspected, so even a
        // component holding no items counts as a necklace.
        return stack.has(ModDataComponents.PANTHER_STORED.get());
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Curios only accepts the stack in its compacted form; a plain chestplate is refused.
        return isNecklace(stack);
    }

    @Override
    @Nullable
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity,
            EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        if (isNecklace(stack)) {
            return ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "textures/models/armor/black_panther_necklace.png");
        }
        // Returning null keeps the default texture lookup that comes from the armor material.
        return null;
    }

    @Override
    public Component getName(ItemStack stack) {
        return isNecklace(stack)
                ? Component.translatable("item.lorrira.panther_necklace")
                : super.getName(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return isNecklace(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        // The tooltip key and its colour are chosen by the same test, so a necklace always gets
        // the purple line and a chestplate the grey one.
        tooltip.add(Component.translatable(isNecklace(stack)
                        ? "tooltip.lorrira.panther_necklace"
                        : "tooltip.lorrira.panther_compact")
                .withStyle(isNecklace(stack) ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY));
    }
}
