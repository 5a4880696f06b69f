/*
 * Armor item that switches to a lorrira texture pair whenever the supplied predicate accepts the
 * living entity wearing it. Otherwise it falls back to the material's normal texture lookup.
 */
package com.lorrira.hero;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Armor whose wearer swaps to a second texture while {@link #inForm} returns true.
 *  The swap is purely visual. */
public class FormArmorItem extends ArmorItem {

    /**
     * Tested on every texture lookup, so the look follows the wearer's current state and nothing
     * is stored on the item.
     */
    private final Predicate<LivingEntity> inForm;
    private final ResourceLocation layer1;
    private final ResourceLocation layer2;

    public FormArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties,
            Predicate<LivingEntity> inForm, String form) {
        super(material, type, properties);
        this.inForm = inForm;
        // Built from form, so form "x" gives lorrira:textures/models/armor/x_layer_1.png, and
        // x_layer_2.png for the line below.
        this.layer1 = ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/" + form + "_layer_1.png");
        this.layer2 = ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/" + form + "_layer_2.png");
    }

    @Override
    public @Nullable ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
            ArmorMaterial.Layer layer, boolean innerModel) {
        // The inner model gets layer 2 and every other piece gets layer 1. Entities that are not
        // living never reach the predicate and always use the default texture.
        if (entity instanceof LivingEntity living && inForm.test(living))
            return innerModel ? layer2 : layer1;
        return super.getArmorTexture(stack, entity, slot, layer, innerModel);
    }
}
