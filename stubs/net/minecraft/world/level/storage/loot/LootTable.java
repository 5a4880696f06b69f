// Stand-in for Minecraft's LootTable (not the real game): item pools read from data/<ns>/loot_table/<path>.json on the class path.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private static final Map<ResourceKey<LootTable>, LootTable> LOADED = new HashMap<>();

    private final List<Pool> pools;

    private record Entry(Item item, int weight, int minCount, int maxCount) {
    }

    private record Pool(int minRolls, int maxRolls, List<Entry> entries) {
    }

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** The table with this id, read once from the class path (EMPTY when there is no such file). */
    public static synchronized LootTable byKey(ResourceKey<LootTable> key) {
        // Tables are read from the class path and kept for the life of the process; Minecraft gets
        // them from server registries loaded from data packs, which can be reloaded.
        return LOADED.computeIfAbsent(key, k -> load(k.location()));
    }

    private static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return EMPTY;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<Pool> pools = new ArrayList<>();
            if (json.has("pools")) {
                for (JsonElement p : json.getAsJsonArray("pools")) pools.add(parsePool(p.getAsJsonObject()));
            }
            return new LootTable(pools);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read loot table " + id, e);
        }
    }

    private static Pool parsePool(JsonObject pool) {
        int[] rolls = range(pool.get("rolls"));
        List<Entry> entries = new ArrayList<>();
        for (JsonElement e : pool.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
            int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            Item item = Items.AIR;
            // Only entries whose type ends in item yield an item; tag, nested-table and other
            // entry types become air and drop nothing, and conditions, quality and bonus rolls are
            // ignored, unlike Minecraft.
            if (type.endsWith("item")) {
                item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
            }
            int[] count = {1, 1};
            if (entry.has("functions")) {
                for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject function = f.getAsJsonObject();
                    // Only set_count is applied; every other item function is skipped.
                    if (function.get("function").getAsString().endsWith("set_count")) {
                        count = range(function.get("count"));
                    }
                }
            }
            entries.add(new Entry(item, weight, count[0], count[1]));
        }
        return new Pool(rolls[0], rolls[1], entries);
    }

    /** A number provider: a constant, or {"type": "uniform"/"constant", min/max/value}. */
    private static int[] range(JsonElement value) {
        if (value == null) return new int[]{1, 1};
        if (value.isJsonPrimitive()) {
            int v = (int) value.getAsFloat();
            return new int[]{v, v};
        }
        JsonObject o = value.getAsJsonObject();
        if (o.has("value")) {
            int v = (int) o.get("value").getAsFloat();
            return new int[]{v, v};
        }
        return new int[]{(int) o.get("min").getAsFloat(), (int) o.get("max").getAsFloat()};
    }

    /** Rolls every pool: each roll picks one entry by weight. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            int totalWeight = pool.entries().stream().mapToInt(Entry::weight).sum();
            if (totalWeight <= 0) continue;
            int rolls = pool.minRolls() + random.nextInt(pool.maxRolls() - pool.minRolls() + 1);
            for (int r = 0; r < rolls; r++) {
                int pick = random.nextInt(totalWeight);
                for (Entry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick >= 0) continue;
                    int count = entry.minCount() + random.nextInt(entry.maxCount() - entry.minCount() + 1);
                    if (entry.item() != Items.AIR && count > 0) out.add(new ItemStack(entry.item(), count));
                    break;
                }
            }
        }
        return out;
    }

    /** Puts the rolled items into random empty slots of the container. */
    public void fill(Container container, RandomSource random) {
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) free.add(i);
        }
        // Each stack goes whole into one random empty slot, and the rest are dropped once slots
        // run out; Minecraft also splits stacks across free slots.
        for (ItemStack stack : getRandomItems(random)) {
            if (free.isEmpty()) return;
            container.setItem(free.remove(random.nextInt(free.size())), stack);
        }
    }
}
