package com.lorrira.venom;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * One armor piece of the symbiote suit; it adds no behavior beyond a plain armor item.
 */
public class VenomSuitItem extends ArmorItem {

    /**
     * Material, slot type and properties go straight to ArmorItem, and nothing else is stored.
     */
    public VenomSuitItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }
}
