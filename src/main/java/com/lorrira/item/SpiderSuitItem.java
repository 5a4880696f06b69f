/*
 * An armor piece that only passes its material, slot type and properties to ArmorItem, adding
 * nothing of its own.
 */
package com.lorrira.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

public class SpiderSuitItem extends ArmorItem {
    public SpiderSuitItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }
}
