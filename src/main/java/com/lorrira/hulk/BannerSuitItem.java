/*
 * Decides how a Banner suit armor piece looks from two things: a boolean attunement data component
 * on the stack, and whether the wearer is in Hulk form. getArmorTexture switches to the Hulk
 * textures whenever Hulk.isHulk finds the form's scale modifier on the wearer. The glint, the name
 * suffix and the tooltip line all read the same attuned check.
 */
package com.lorrira.hulk;

import com.lorrira.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * One piece of the Banner suit. An attuned piece glints, carries a suffixed
 * name and a tooltip line; while the wearer is in Hulk form the suit uses the
 * Hulk armor texture.
 */
public class BannerSuitItem extends ArmorItem {

    public BannerSuitItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public @Nullable ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                                      ArmorMaterial.Layer layer, boolean inner) {
        if (entity instanceof LivingEntity living && Hulk.isHulk(living)) {
            // The inner layer maps to hulk_layer_2 and the outer layer to hulk_layer_1, so legs
            // use the second texture and the other slots the first.
            return ResourceLocation.fromNamespaceAndPath("lorrira",
                    "textures/models/armor/hulk_layer_" + (inner ? 2 : 1) + ".png");
        }
        return null; // fall back to the default per-slot textures
    }

    private static boolean attuned(ItemStack stack) {
        // Boolean.TRUE.equals makes an absent component (null) count as not attuned, the same as
        // an explicit false.
        return Boolean.TRUE.equals(stack.get(ModDataComponents.HULK_ATTUNED.get()));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return attuned(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        Component base = super.getName(stack);
        // The base name is passed as the translation argument, so the suffix key can place the
        // normal name inside its own text.
        return attuned(stack)
                ? Component.translatable("item.lorrira.banner_hulk_suffix", base)
                : base;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (attuned(stack)) {
            // Unattuned pieces add nothing, so their tooltip is left unchanged.
            tooltip.add(Component.translatable("tooltip.lorrira.banner_hulk")
                    .withStyle(ChatFormatting.GREEN));
        }
    }
}
