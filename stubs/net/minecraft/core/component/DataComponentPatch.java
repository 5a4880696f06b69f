// Stand-in for Minecraft's DataComponentPatch (not the real game): components set on or removed from a stack, vs. the item's defaults.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** A map "id" -> value for set components and "!id" -> {} for removed ones. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.map.entrySet()) {
                DataComponentType type = e.getKey();
                if (type.isTransient()) continue;
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) return DataResult.error(() -> "Unregistered component type " + type);
                if (e.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                } else {
                    DataResult<T> value = type.codec().encodeStart(ops, e.getValue().get());
                    if (value.isError()) return DataResult.error(() -> "Component " + id + ": " + value.error().get().message());
                    out.put(id.toString(), value.getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : entries.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    String name = removed ? e.getKey().substring(1) : e.getKey();
                    ResourceLocation id = ResourceLocation.tryParse(name);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null) return DataResult.error(() -> "Unknown component type " + name);
                    // A removal entry is accepted here even for a transient type, because the
                    // isTransient check only runs for set values; Minecraft's patch codec rejects
                    // any key naming a transient component, with or without the "!" prefix.
                    if (removed) {
                        map.put(type, Optional.empty());
                    } else {
                        if (type.isTransient()) return DataResult.error(() -> "Component " + name + " is not persistent");
                        DataResult<?> value = type.codec().parse(ops, e.getValue());
                        if (value.isError()) return DataResult.error(() -> "Component " + name + ": " + value.error().get().message());
                        map.put(type, Optional.of(value.getOrThrow()));
                    }
                }
                return DataResult.success(Pair.of(new DataComponentPatch(map), input));
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int added = VarInt.read(buf);
            int removed = VarInt.read(buf);
            Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
            for (int i = 0; i < added; i++) {
                DataComponentType<?> type = typeById(VarInt.read(buf));
                map.put(type, Optional.of(type.streamCodec().decode(buf)));
            }
            for (int i = 0; i < removed; i++) map.put(typeById(VarInt.read(buf)), Optional.empty());
            // Zero added and zero removed entries give a fresh empty patch here, where Minecraft's
            // stream codec returns EMPTY; the two still compare equal, since equals compares the
            // maps.
            return new DataComponentPatch(map);
        }

        @Override @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            int added = (int) patch.map.values().stream().filter(Optional::isPresent).count();
            VarInt.write(buf, added);
            VarInt.write(buf, patch.map.size() - added);
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                if (e.getValue().isEmpty()) continue;
                DataComponentType type = e.getKey();
                VarInt.write(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
                ((StreamCodec) type.streamCodec()).encode(buf, e.getValue().get());
            }
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                if (e.getValue().isEmpty()) VarInt.write(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
            }
        }
    };

    private static DataComponentType<?> typeById(int id) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(id);
        if (type == null) throw new IllegalStateException("Unknown component type id " + id);
        return type;
    }

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = Collections.unmodifiableMap(map);
    }

    public static Builder builder() { return new Builder(); }

    /** The change for this type: empty Optional = removed, null = unchanged. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return map.entrySet(); }
    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return "DataComponentPatch" + map; }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
