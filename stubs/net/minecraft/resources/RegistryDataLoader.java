// Stand-in for Minecraft's RegistryDataLoader (not the real game): builds the data-driven registries from data/<ns>/<registry>/*.json.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class RegistryDataLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RegistryDataLoader() {}

    /** A data-driven registry and the codec of its entries. */
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {}

    /** The folder of a registry's entries: "enchantment" for minecraft:enchantment, "<ns>/<path>" for other namespaces. */
    public static String registryDirPath(ResourceLocation registry) {
        return registry.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
    }

    /**
     * Makes one registry per entry of data and fills it from the class-path files; the result holds these registries and
     * those of base. Files that fail to decode are logged and skipped.
     */
    public static RegistryAccess.Frozen load(ResourceManager resources, RegistryAccess base, List<RegistryData<?>> data) {
        List<MappedRegistry<?>> created = new ArrayList<>();
        Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>();
        base.registries().forEach(r -> all.put(r.key(), r));
        for (RegistryData<?> entry : data) {
            MappedRegistry<?> registry = new MappedRegistry<>(entry.key());
            created.add(registry);
            all.put(registry.key(), registry);
        }
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(all);
        // The filled registries are neither frozen nor validated here, whereas the game freezes
        // them and throws when any file failed to load.
        for (int i = 0; i < data.size(); i++) fill(resources, access, data.get(i), created.get(i));
        return access;
    }

    @SuppressWarnings("unchecked")
    private static <T> void fill(ResourceManager resources, RegistryAccess context, RegistryData<T> data, MappedRegistry<?> target) {
        MappedRegistry<T> registry = (MappedRegistry<T>) target;
        String dir = registryDirPath(data.key().location());
        RegistryOps<JsonElement> ops = context.createSerializationContext(JsonOps.INSTANCE);
        for (Map.Entry<ResourceLocation, Resource> file : resources.listResources(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                DataResult<T> result = data.elementCodec().parse(ops, JsonParser.parseReader(reader));
                // A partial result is still registered here, while the game logs each failure and
                // then ends the load with an exception.
                Optional<T> value = result.resultOrPartial(error -> LOGGER.error("Couldn't parse {} {}: {}", data.key().location(), id, error));
                value.ifPresent(v -> registry.register(ResourceKey.create(data.key(), id), v));
            } catch (Exception e) {
                LOGGER.error("Couldn't read {} {}: {}", data.key().location(), id, e.toString());
            }
        }
    }
}
