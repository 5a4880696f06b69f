// Stand-in for NeoForge's DeferredHolder (not the real loader): a holder bound to its registry entry once the registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** Called by the DeferredRegister once the entry is in its registry. */
    void bind(Holder.Reference<R> registered) {
        this.holder = registered;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // This stub binds only through bind, which DeferredRegister calls; NeoForge's holder also
        // looks its entry up in the registry on demand, so an entry added by other means is found
        // there but stays unbound here.
        if (holder == null) {
            throw new NullPointerException("Registry entry " + key.location() + " is not registered yet");
        }
        return (T) holder.value();
    }

    @Override
    public T value() {
        return get();
    }

    @Override
    public boolean isBound() {
        return holder != null && holder.isBound();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return holder == null ? Stream.empty() : holder.tags();
    }

    /** Equal to any registry holder of the same entry. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().get().equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
