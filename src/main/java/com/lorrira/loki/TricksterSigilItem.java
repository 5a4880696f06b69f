package com.lorrira.loki;

import net.minecraft.world.item.Item;

/**
 * Adds nothing to Item; behavior comes entirely from the properties it is registered with.
 */
public class TricksterSigilItem extends Item {
    public TricksterSigilItem(Properties properties) {
        super(properties);
    }
}
