// Stand-in for Minecraft's Stats (not the real game): the vanilla statistic types the mod awards.
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>(BuiltInRegistries.ITEM);

    private Stats() {
    }
}
