// Stand-in for Minecraft's RecipeManager (not the real game): the recipes read from data/<ns>/recipe/*.json, looked up by type and input.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private static final String FOLDER = "recipe";

    private final HolderLookup.Provider registries;
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = Map.of();

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /**
     * Reads every recipe file of the data packs through its serializer's codec; a broken file is logged and skipped.
     * Files of a vanilla kind the stand-in has no serializer for (it does not smelt) are skipped quietly.
     */
    public void load(ResourceManager resources) {
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Resource> file : resources.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = file.getKey().withPath(path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                ResourceLocation type = ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString());
                if (type.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                        && !BuiltInRegistries.RECIPE_SERIALIZER.containsKey(type)) continue;
                fromJson(id, json, registries).ifPresent(loaded::add);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        }
        replaceRecipes(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    public static Optional<RecipeHolder<?>> fromJson(ResourceLocation id, JsonElement json, HolderLookup.Provider registries) {
        // A partial result is kept here with its error logged, where Minecraft throws on any codec
        // error so the file is skipped.
        return Recipe.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), json)
                .resultOrPartial(error -> LOGGER.error("Parsing error loading recipe {}: {}", id, error))
                .map(recipe -> new RecipeHolder<>(id, recipe));
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> names = new LinkedHashMap<>();
        Map<RecipeType<?>, List<RecipeHolder<?>>> types = new IdentityHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            if (names.putIfAbsent(holder.id(), holder) != null) {
                throw new IllegalStateException("Duplicate recipe " + holder.id());
            }
            types.computeIfAbsent(holder.value().getType(), t -> new ArrayList<>()).add(holder);
        }
        this.byName = Collections.unmodifiableMap(names);
        this.byType = types;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<?>> list = byType.getOrDefault(type, List.of());
        return List.copyOf((List<RecipeHolder<T>>) (List<?>) list);
    }

    /** The first recipe of the type (in file order) that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<T> holder : this.<I, T>getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }
}
