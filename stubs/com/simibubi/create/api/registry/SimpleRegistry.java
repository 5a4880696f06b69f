// Stand-in for the rotation mod's SimpleRegistry (not the real mod): values registered per object, e.g. per block.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    private SimpleRegistry() {
    }

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K object, V value) {
        if (values.putIfAbsent(object, value) != null) {
            throw new IllegalArgumentException("Already registered: " + object);
        }
    }

    @Nullable
    public V get(K object) {
        return values.get(object);
    }
}
