// Stand-in for Minecraft's Enchantment (not the real game): a data-driven enchantment's name and level range.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/** Read from data/<ns>/enchantment/<name>.json; the effect and cost fields there are not modelled. */
public record Enchantment(Component description, int maxLevel, int weight) {
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            Codec.INT.optionalFieldOf("max_level", 1).forGetter(Enchantment::maxLevel),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(Enchantment::weight))
            .apply(i, Enchantment::new));
}
