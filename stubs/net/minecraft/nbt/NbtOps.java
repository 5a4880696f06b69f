// Stand-in for Minecraft's NbtOps (not the real game): DynamicOps over NBT tags, so codecs read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    /** Any tag, carried over into whatever format a codec writes. */
    static final Codec<Tag> TAG_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Tag input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(INSTANCE.convertTo(ops, input));
        }

        @Override public <T> DataResult<Pair<Tag, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(ops.convertTo(INSTANCE, input), input));
        }
    };

    private NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override public Tag createNumeric(Number value) {
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Every element of a mixed list is wrapped under the empty key, compounds included, while the
     * game leaves a plain compound bare. Lists of bytes, ints or longs also stay ListTags here,
     * while the game builds array tags for them.
     */
    @Override public Tag createList(Stream<Tag> elements) {
        List<Tag> items = elements.toList();
        ListTag list = new ListTag();
        boolean mixed = items.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag t : items) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                list.add(wrapper);
            } else {
                list.add(t);
            }
        }
        return list;
    }

    @Override public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach((k, v) -> { if (v != EndTag.INSTANCE) tag.put(k, v); });
        return tag;
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream().map(t ->
                    t instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : t));
        }
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Map<String, Tag>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            Map<String, Tag> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(key, c.get(key));
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a compound tag: " + input);
    }

    @Override public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        if (input == null || input instanceof EndTag) return outOps.empty();
        if (input instanceof StringTag s) return outOps.createString(s.getAsString());
        if (input instanceof ByteTag b) return outOps.createByte(b.getAsByte());
        if (input instanceof NumericTag n) return outOps.createNumeric(n.getAsNumber());
        if (input instanceof CompoundTag c) {
            Map<String, U> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(key, convertTo(outOps, c.get(key)));
            return outOps.createMap(map);
        }
        return outOps.createList(getStream(input).getOrThrow().map(t -> convertTo(outOps, t)));
    }

    @Override public String toString() { return "NBT"; }
}
