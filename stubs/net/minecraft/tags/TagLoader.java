// Stand-in for Minecraft's tag loading (not the real game): binds data/<ns>/tags/<registry>/*.json files to registry tags.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TagLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    private TagLoader() {}

    /** The folder of a registry's tags: "tags/block" for minecraft:block, "tags/<ns>/<path>" for other namespaces. */
    public static String getTagDir(ResourceLocation registry) {
        return registry.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                ? "tags/" + registry.getPath() : "tags/" + registry.getNamespace() + "/" + registry.getPath();
    }

    /** Loads the tag files of every registry of the access; members already bound in code are kept unless a file says "replace". */
    public static void loadTags(ResourceManager resources, RegistryAccess registries) {
        registries.registries().forEach(registry -> loadTags(resources, registry));
    }

    public static <T> void loadTags(ResourceManager resources, Registry<T> registry) {
        if (!(registry instanceof WritableRegistry<T> writable)) return;
        String dir = getTagDir(registry.key().location());
        Map<ResourceLocation, Resource> files = resources.listResources(dir, id -> id.getPath().endsWith(".json"));
        Map<ResourceLocation, JsonObject> definitions = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : files.entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                definitions.put(tagId, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                LOGGER.error("Couldn't read tag {} of {}: {}", tagId, registry.key().location(), e.toString());
            }
        }
        Map<ResourceLocation, List<Holder<T>>> resolved = new LinkedHashMap<>();
        for (ResourceLocation tagId : definitions.keySet()) {
            resolve(tagId, definitions, registry, resolved, new HashSet<>());
        }
        resolved.forEach((tagId, members) -> writable.bindTag(TagKey.create(registry.key(), tagId), members));
    }

    private static <T> List<Holder<T>> resolve(ResourceLocation tagId, Map<ResourceLocation, JsonObject> definitions, Registry<T> registry,
                                               Map<ResourceLocation, List<Holder<T>>> resolved, Set<ResourceLocation> visiting) {
        List<Holder<T>> done = resolved.get(tagId);
        if (done != null) return done;
        Set<Holder<T>> members = new LinkedHashSet<>();
        JsonObject definition = definitions.get(tagId);
        boolean replace = definition != null && definition.has("replace") && definition.get("replace").getAsBoolean();
        // Members already bound to the registry stay in the tag unless the file says "replace",
        // whereas the game's reload builds each tag from the loaded files alone.
        if (!replace) {
            registry.getTag(TagKey.create(registry.key(), tagId)).ifPresent(existing -> members.addAll(existing.contents()));
        }
        if (definition != null && visiting.add(tagId)) {
            JsonArray values = definition.has("values") ? definition.getAsJsonArray("values") : new JsonArray();
            for (JsonElement value : values) {
                // Object entries are read only for "id": "required" is ignored and an id missing
                // from the registry is skipped, whereas the game fails the whole tag when a
                // required entry is missing; NeoForge's "remove" list is not read either.
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (entry.startsWith("#")) {
                    members.addAll(resolve(ResourceLocation.parse(entry.substring(1)), definitions, registry, resolved, visiting));
                } else {
                    registry.getHolder(ResourceLocation.parse(entry)).ifPresent(members::add);
                }
            }
            visiting.remove(tagId);
        }
        List<Holder<T>> list = new ArrayList<>(members);
        resolved.put(tagId, list);
        return list;
    }
}
