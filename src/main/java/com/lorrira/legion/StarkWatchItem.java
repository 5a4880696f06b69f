package com.lorrira.legion;

import net.minecraft.world.item.Item;

/**
 * Adds nothing to Item; worn in an accessory slot, it opens the Jarvis wheel and the Legion
 * commands (StarkWatchServer and ClientSuitEvents look for it there).
 */
public class StarkWatchItem extends Item {
    public StarkWatchItem(Properties properties) {
        super(properties);
    }
}
