package com.lorrira.cap;

import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Captain America's shield. Raised like any shield, it blocks, and CapServer sends frontal
 * projectiles back; the weapon key throws it (CapClient, CapServer.throwShield).
 */
public class CapShieldItem extends ShieldItem {

    public CapShieldItem(Properties properties) {
        super(properties);
    }

    /** A bash hits as hard as a throw: 1 base + 4 tier + 4 = 9. Speed -2.4 as a sword. */
    public static ItemAttributeModifiers attributes() {
        return SwordItem.createAttributes(Tiers.NETHERITE, 4, -2.4F);
    }
}
