package com.lorrira.item;

import com.lorrira.nano.NanoDeploy;
import com.lorrira.suit.SuitTier;
import com.lorrira.suit.VisorState;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A piece of armor belonging to a suit tier.
 *
 * Nanotech tiers animate: while the NanoDeploy timer is running, the layer
 * texture is read from {@code _deploy_<frame>.png} frames. Helmets of every tier
 * but Mark 1 show {@code _open_<stage>.png} while the visor is opening. Otherwise
 * the material's layer texture is used.
 */
public class SuitArmorItem extends ArmorItem {
    private final SuitTier tier;

    public SuitArmorItem(SuitTier tier, Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
        this.tier = tier;
    }

    public SuitTier tier() {
        return tier;
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean inner) {
        // Deploy frames win over visor stages, and frame 0 means no deployment is running. Inner
        // selects layer 2, outer layer 1.
        if (tier.isNanotech()) {
            int frame = NanoDeploy.frame(entity);
            if (frame > 0) {
                return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/"
                        + tier.id() + "_layer_" + (inner ? 2 : 1) + "_deploy_" + frame + ".png");
            }
        }
        // Only the helmet's outer layer animates, and never for Mark 1. Stage 0 means a closed
        // visor.
        if (slot == EquipmentSlot.HEAD && !inner && tier != SuitTier.MARK_1) {
            int stage = VisorState.stage(entity);
            if (stage > 0) {
                return ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/"
                        + tier.id() + "_layer_1_open_" + stage + ".png");
            }
        }
        // Fallback when nothing is animating.
        return layer.texture(inner);
    }
}
