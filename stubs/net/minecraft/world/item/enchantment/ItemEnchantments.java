// Stand-in for Minecraft's ItemEnchantments (not the real game): the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    /** An enchantment by its id, looked up in the registries the ops carry. */
    private static final Codec<Holder<Enchantment>> HOLDER_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Holder<Enchantment> input, DynamicOps<T> ops, T prefix) {
            return input.unwrapKey()
                    .map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                    .orElseGet(() -> DataResult.error(() -> "Unregistered enchantment " + input));
        }

        @Override
        public <T> DataResult<Pair<Holder<Enchantment>, T>> decode(DynamicOps<T> ops, T input) {
            return ResourceLocation.CODEC.decode(ops, input).flatMap(pair -> {
                ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, pair.getFirst());
                if (!(ops instanceof RegistryOps<T> registryOps)) {
                    return DataResult.error(() -> "No registries to look up enchantment " + key.location());
                }
                Optional<HolderLookup.RegistryLookup<Enchantment>> lookup = registryOps.registries().lookup(Registries.ENCHANTMENT);
                Optional<Holder.Reference<Enchantment>> holder = lookup.flatMap(l -> l.get(key));
                return holder.<DataResult<Pair<Holder<Enchantment>, T>>>map(h -> DataResult.success(Pair.of(h, pair.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "Unknown enchantment " + key.location()));
            });
        }
    };

    /**
     * This stub takes any int as a level and does not read a bare level map; the game limits
     * levels to 0..255 and also accepts the map without the levels wrapper.
     */
    public static final Codec<ItemEnchantments> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(HOLDER_CODEC, Codec.INT).fieldOf("levels").forGetter(e -> e.levels),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(e -> e.showInTooltip))
            .apply(i, ItemEnchantments::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final Map<Holder<Enchantment>, Integer> levels;
    private final boolean showInTooltip;

    /**
     * This stub has no level check; the game's constructor throws IllegalArgumentException for a
     * level below 0 or above 255.
     */
    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels, boolean showInTooltip) {
        this.levels = Map.copyOf(levels);
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ItemEnchantments e && levels.equals(e.levels) && showInTooltip == e.showInTooltip;
    }

    @Override
    public int hashCode() {
        return levels.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    /** An editable copy; toImmutable() turns it back into a component value. */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments from) {
            levels.putAll(from.levels);
            showInTooltip = from.showInTooltip;
        }

        /** Raises the level to the given one if it is lower. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) levels.merge(enchantment, Math.min(level, 255), Math::max);
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            levels.keySet().removeIf(predicate);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(levels, showInTooltip);
        }
    }
}
