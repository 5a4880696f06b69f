package com.lorrira.ultron;

import net.minecraft.world.item.Item;

/**
 * Adds nothing to Item; behavior comes entirely from the properties it is registered with.
 */
public class AiCoreItem extends Item {
    public AiCoreItem(Properties properties) {
        super(properties);
    }
}
