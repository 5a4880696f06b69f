// Stand-in for Minecraft's WritableRegistry (not the real game): a registry that accepts new entries and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.List;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /** Sets the members of a tag (replacing earlier members). */
    void bindTag(TagKey<T> tag, List<Holder<T>> members);
}
