// Stand-in for Minecraft's RegistryAccess (not the real game): the set of registries a level or server sees.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    Stream<Registry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /**
     * The registries are only copied into a new map, and each stays writable; Minecraft's freeze
     * also freezes every registry it holds.
     */
    default Frozen freeze() {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        registries().forEach(r -> map.put(r.key(), r));
        return new ImmutableRegistryAccess(map);
    }

    /** Every registry inside a registry of registries (e.g. BuiltInRegistries.REGISTRY). */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        registries.forEach(r -> map.put(r.key(), r));
        return new ImmutableRegistryAccess(map);
    }

    interface Frozen extends RegistryAccess {}

    final class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        public ImmutableRegistryAccess(java.util.List<? extends Registry<?>> registries) {
            Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
            registries.forEach(r -> map.put(r.key(), r));
            this.registries = Map.copyOf(map);
        }

        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        @Override public Stream<Registry<?>> registries() { return registries.values().stream(); }

        @Override public Frozen freeze() { return this; }
    }
}
