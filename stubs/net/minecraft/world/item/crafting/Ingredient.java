// Stand-in for Minecraft's Ingredient (not the real game): a test for recipe inputs by item or item tag.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One accepted item ("item") or every item of a tag ("tag"). */
    public record Value(Optional<Item> item, Optional<TagKey<Item>> tag) {
        static final MapCodec<Value> MAP_CODEC = RecordCodecBuilder.<Value>mapCodec(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item").forGetter(Value::item),
                TagKey.codec(Registries.ITEM).optionalFieldOf("tag").forGetter(Value::tag))
                .apply(i, Value::new))
                .validate(v -> v.item().isPresent() != v.tag().isPresent()
                        ? DataResult.success(v) : DataResult.error(() -> "An ingredient entry needs exactly one of 'item' or 'tag'"));

        boolean test(ItemStack stack) {
            return item.map(stack::is).orElseGet(() -> stack.is(tag.get()));
        }

        List<ItemStack> stacks() {
            if (item.isPresent()) return List.of(new ItemStack(item.get()));
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag.get())) out.add(new ItemStack(holder));
            return out;
        }
    }

    public static final MapCodec<Ingredient> MAP_CODEC_NONEMPTY = Value.MAP_CODEC.xmap(
            v -> new Ingredient(List.of(v)), ing -> ing.values.get(0));
    /** One entry as an object, or several as a list; may be an empty list. */
    public static final Codec<Ingredient> CODEC = Codec.withAlternative(
            Value.MAP_CODEC.codec().listOf().xmap(Ingredient::new, ing -> ing.values),
            MAP_CODEC_NONEMPTY.codec());
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(
            ing -> ing.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ing));
    /**
     * Tag entries are sent as tags in this stub, whereas Minecraft's stream codec sends the
     * resolved item stacks instead.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final List<Value> values;
    @Nullable
    private ItemStack[] itemStacks;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(ItemLike... items) {
        // Items are not filtered here, so air gives an entry, while Minecraft turns the items into
        // stacks first and drops empty ones, so air is left out.
        return new Ingredient(Arrays.stream(items).map(i -> new Value(Optional.of(i.asItem()), Optional.empty())).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        return new Ingredient(stacks.filter(s -> !s.isEmpty()).map(s -> new Value(Optional.of(s.getItem()), Optional.empty())).toList());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new Value(Optional.empty(), Optional.of(tag))));
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.isEmpty();
        for (Value value : values) {
            if (value.test(stack)) return true;
        }
        return false;
    }

    /** Every item this ingredient accepts, one stack each (tags read when first asked). */
    public ItemStack[] getItems() {
        if (itemStacks == null) {
            itemStacks = values.stream().flatMap(v -> v.stacks().stream()).distinct().toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof Ingredient ing && values.equals(ing.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
