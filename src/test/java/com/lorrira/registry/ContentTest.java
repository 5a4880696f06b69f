/*
 * Checks the mod's content and data files against a running server: the creative tabs cover the
 * registered items, ores and storage blocks drop the right things when mined, every recipe and
 * loot table JSON under the classpath "data" folder loads, ores cook and storage blocks craft both
 * ways, and every experience-dropping ore is a target of some ore feature in world generation. The
 * smelting and world generation tests read the JSON themselves through the two json helpers, while
 * the loader test compares the raw files with what the server's recipe manager holds. material
 * maps a base name to its item, and craft runs a square crafting grid through the server's
 * recipes.
 */
package com.lorrira.registry;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrira.compat.create.CreateCompat;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

class ContentTest {
    /**
     * Recipe types that the loader test skips; the smelting test parses these files itself
     * instead.
     */
    private static final List<String> COOKING = List.of("minecraft:smelting", "minecraft:blasting");

    /** CORE-2: the nine tabs, in their order, hold every item the mod registers (save the hidden constructs). */
    @Test
    void core2_creativeTabsListEveryItem() {
        StandInGame.Session game = StandInGame.start("Core2");
        try {
            List<String> order = List.of("main", "machines", "weapons", "iron_man", "spider_man", "batman", "marvel",
                    "dc", "mobs");
            Set<Item> shown = new HashSet<>();
            for (String path : order) {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("lorrira", path));
                // Every one of the nine tabs must list at least one item; the failure message
                // names the tab.
                assertFalse(tab.getDisplayItems().isEmpty(), path);
                tab.getDisplayItems().forEach(stack -> shown.add(stack.getItem()));
            }
            // Spot checks that the Create compat rotary item sits in the machines tab and the M4A1
            // in the weapons tab.
            assertTrue(ModCreativeTabs.MACHINES.get().getDisplayItems().stream().anyMatch(s -> s.is(CreateCompat.ROTARY_ITEM.get())));
            assertTrue(ModCreativeTabs.WEAPONS.get().getDisplayItems().stream().anyMatch(s -> s.is(ModGuns.M4A1.get())));
            for (var item : ModItems.ITEMS.getEntries()) {
                // An item that no tab shows passes only if ModCreativeTabs.hidden accepts its
                // registry path.
                assertTrue(shown.contains(item.get()) || ModCreativeTabs.hidden(item.getId().getPath()), item.getId().toString());
            }
        } finally {
            game.stop();
        }
    }

    /** CORE-3: a pickaxe mines an ore into its raw material and experience and a storage block into itself; a bare hand gets nothing. */
    @Test
    void core3_mineOresAndMaterialBlocks() {
        StandInGame.Session game = StandInGame.start("Core3");
        try {
            ServerPlayer player = game.player();
            // The ore sits two blocks east of spawn and the storage block one block south of it,
            // both inside the box that dropped searches.
            BlockPos ore = game.level().getSharedSpawnPos().east(2);
            BlockPos block = ore.south();
            game.level().setBlock(ore, ModBlocks.TITANIUM_ORE.get().defaultBlockState(), Block.UPDATE_ALL);
            game.level().setBlock(block, ModBlocks.VIBRANIUM_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            assertTrue(player.gameMode.destroyBlock(ore));
            // Breaking the ore by hand must succeed yet leave no item entity at all.
            assertTrue(dropped(game).isEmpty());

            // The ore was removed by the bare-hand break, so it is placed again before mining with
            // the pickaxe.
            game.level().setBlock(ore, ModBlocks.TITANIUM_ORE.get().defaultBlockState(), Block.UPDATE_ALL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASGARDIAN_PICKAXE.get()));
            assertTrue(player.gameMode.destroyBlock(ore));
            assertTrue(player.gameMode.destroyBlock(block));
            List<Item> drops = dropped(game).stream().map(e -> e.getItem().getItem()).toList();
            assertTrue(drops.contains(ModItems.RAW_TITANIUM.get()), drops.toString());
            assertTrue(drops.contains(ModBlocks.VIBRANIUM_BLOCK.get().asItem()), drops.toString());
            // The pickaxe break must also leave at least one experience orb within two blocks of
            // the ore.
            assertFalse(game.level().getEntitiesOfClass(ExperienceOrb.class, new AABB(ore).inflate(2)).isEmpty());
        } finally {
            game.stop();
        }
    }

    /**
     * Item entities within 6 blocks in every direction of the world spawn block, which covers both
     * test blocks.
     */
    private static List<ItemEntity> dropped(StandInGame.Session game) {
        return game.level().getEntitiesOfClass(ItemEntity.class, new AABB(game.level().getSharedSpawnPos()).inflate(6));
    }

    /** Every recipe file is read through the serializer its type names, and every loot table file reads. */
    @Test
    void everyRecipeAndLootTableFileLoads() throws IOException {
        StandInGame.Session game = StandInGame.start("Reader");
        try {
            ClassPathResourceManager data = new ClassPathResourceManager("data");
            Map<ResourceLocation, Resource> recipes = data.listResources("recipe", id -> id.getPath().endsWith(".json"));
            assertFalse(recipes.isEmpty());
            for (Map.Entry<ResourceLocation, Resource> file : recipes.entrySet()) {
                String path = file.getKey().getPath();
                // The listed path still carries its folder and extension, so it is cut to the
                // recipe id: "recipe/" is 7 characters and ".json" is 5, turning "recipe/a/b.json"
                // into "a/b".
                ResourceLocation id = file.getKey().withPath(path.substring(7, path.length() - 5));
                try (Reader reader = file.getValue().openAsReader()) {
                    String type = JsonParser.parseReader(reader).getAsJsonObject().get("type").getAsString();
                    if (COOKING.contains(type)) continue; // the stand-in does not smelt: the ores test below reads these
                    // The server must hold a recipe under that id; otherwise the AssertionError
                    // names it.
                    RecipeHolder<?> holder = game.server().getRecipeManager().byKey(id).orElseThrow(() -> new AssertionError(id));
                    // The recipe's serializer must be the very instance registered under the
                    // file's "type", so a file read by another serializer fails.
                    assertSame(BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type)), holder.value().getSerializer(), id.toString());
                }
            }
            for (ResourceLocation file : data.listResources("loot_table", id -> id.getPath().endsWith(".json")).keySet()) {
                // "loot_table/" is 11 characters, so "loot_table/x.json" becomes the id "x".
                ResourceLocation id = file.withPath(file.getPath().substring(11, file.getPath().length() - 5));
                // Each file's table must not be the shared EMPTY table.
                assertNotSame(LootTable.EMPTY, LootTable.byKey(ResourceKey.create(Registries.LOOT_TABLE, id)), id.toString());
            }
        } finally {
            game.stop();
        }
    }

    /**
     * Each raw material and ore smelts and blasts (as the vanilla files read) into the ingot, gem or shard
     * of its name, and each storage block crafts from nine of its material and back.
     */
    @Test
    void oresSmeltIntoTheirMaterialAndStorageBlocksCraftBothWays() throws IOException {
        StandInGame.Session game = StandInGame.start("Smelter");
        try {
            Map<String, Map<Item, Item>> cooked = new HashMap<>();
            // Reads every recipe file and keeps only smelting and blasting ones, building a map
            // per type from input item to result item.
            for (Resource file : new ClassPathResourceManager("data").listResources("recipe", id -> true).values()) {
                JsonObject recipe = json(file);
                String type = recipe.get("type").getAsString();
                if (!COOKING.contains(type)) continue;
                Item result = ItemStack.STRICT_CODEC.parse(JsonOps.INSTANCE, recipe.get("result")).getOrThrow().getItem();
                // Each cooking recipe must have a positive cooking time and a positive experience
                // reward.
                assertTrue(recipe.get("cookingtime").getAsInt() > 0 && recipe.get("experience").getAsFloat() > 0);
                // An ingredient can match several items, and each of them is mapped to the same
                // result.
                for (ItemStack in : Ingredient.CODEC_NONEMPTY.parse(JsonOps.INSTANCE, recipe.get("ingredient")).getOrThrow().getItems()) {
                    cooked.computeIfAbsent(type, t -> new HashMap<>()).put(in.getItem(), result);
                }
            }
            for (var item : ModItems.ITEMS.getEntries()) {
                String name = item.getId().getPath();
                if (!name.startsWith("raw_") && !name.endsWith("_ore")) continue;
                // Strips the ore suffix and then one leading raw, deepslate or asgardian prefix,
                // so "raw_titanium" and "titanium_ore" both give "titanium".
                Item made = material(name.replaceFirst("_ore$", "").replaceFirst("^(raw|deepslate|asgardian)_", ""));
                // Names with no matching material item are skipped rather than failed.
                if (made == null) continue;
                // Both smelting and blasting must map the item to that exact material; a missing
                // type or entry gives null and fails.
                for (String type : COOKING) assertSame(made, cooked.getOrDefault(type, Map.of()).get(item.get()), type + " " + name);
            }
            for (var block : ModBlocks.BLOCKS.getEntries()) {
                String name = block.getId().getPath();
                // "_block" is 6 characters, so "vibranium_block" gives the base "vibranium";
                // blocks of other names get no unit and are skipped.
                Item unit = name.endsWith("_block") ? material(name.substring(0, name.length() - 6)) : null;
                if (unit == null) continue;
                // A full 3 by 3 grid of the unit must craft the block, and a single block in a 1
                // by 1 grid must give back exactly nine units.
                assertTrue(craft(game, 3, unit).is(block.get().asItem()), name);
                ItemStack back = craft(game, 1, block.get().asItem());
                assertTrue(back.is(unit) && back.getCount() == 9, name);
            }
        } finally {
            game.stop();
        }
    }

    /** The ingot, gem or shard named after the material, if the mod has one. */
    private static Item material(String base) {
        // Tries base_ingot, then the bare base, then base_shard, and returns the first lookup that
        // is not null, else null.
        for (String suffix : List.of("_ingot", "", "_shard")) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lorrira", base + suffix));
            if (item != null) return item;
        }
        return null;
    }

    /** What the crafting grid makes from a side x side square of the item. */
    private static ItemStack craft(StandInGame.Session game, int side, Item item) {
        // The grid is filled with side * side single-item stacks of the same item.
        CraftingInput grid = CraftingInput.of(side, side, Collections.nCopies(side * side, new ItemStack(item)));
        // Gives the assembled result of the first crafting recipe that matches, or an empty stack
        // when none does.
        return game.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, game.level())
                .map(r -> r.value().assemble(grid, game.level().registryAccess())).orElse(ItemStack.EMPTY);
    }

    /**
     * Every ore but the meteorite crater's two is a target of a vanilla ore feature whose placed feature a
     * biome modifier, or an Asgard biome's own list, puts in the underground ores step.
     */
    @Test
    void everyOreIsPlacedByAnOreFeature() throws IOException {
        StandInGame.Session game = StandInGame.start("Prospector");
        try {
            ClassPathResourceManager data = new ClassPathResourceManager("data");
            List<String> placed = new ArrayList<>();
            // Keeps only biome modifiers for the underground ores step; each one's "features" is
            // read as a single placed feature id.
            for (Resource file : data.listResources("neoforge/biome_modifier", id -> true).values()) {
                JsonObject modifier = json(file);
                if (modifier.get("step").getAsString().equals("underground_ores")) placed.add(modifier.get("features").getAsString());
            }
            for (String biome : List.of("crystal_reach", "bifrost_wilds")) {
                // Index 6 of a biome's feature lists is the seventh generation step, which in the
                // game's step order is underground ores.
                json(data, "worldgen/biome", "lorrira:" + biome).getAsJsonArray("features").get(6).getAsJsonArray()
                        .forEach(feature -> placed.add(feature.getAsString()));
            }
            Set<Block> targets = new HashSet<>();
            for (String id : placed) {
                // Follows each placed feature to its configured feature and requires that to be a
                // plain ore feature.
                JsonObject feature = json(data, "worldgen/configured_feature", json(data, "worldgen/placed_feature", id).get("feature").getAsString());
                assertEquals("minecraft:ore", feature.get("type").getAsString(), id);
                for (var target : feature.getAsJsonObject("config").getAsJsonArray("targets")) {
                    JsonObject rule = target.getAsJsonObject().getAsJsonObject("target");
                    // Each target's rule must name either a tag or a block the registry knows.
                    assertTrue(rule.has("tag") || BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(rule.get("block").getAsString())));
                    // The block that a target places comes from its state's "Name".
                    targets.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(
                            target.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString())));
                }
            }
            for (var block : ModBlocks.BLOCKS.getEntries()) {
                // Every experience-dropping block except the vibranium and radioactive ores must
                // be placed by one of the collected features.
                if (block.get() instanceof DropExperienceBlock && block.get() != ModBlocks.VIBRANIUM_ORE.get()
                        && block.get() != ModBlocks.RADIOACTIVE_ORE.get()) {
                    assertTrue(targets.contains(block.get()), block.getId().toString());
                }
            }
        } finally {
            game.stop();
        }
    }

    /**
     * Turns an id such as "lorrira:x" into folder/x.json in the same namespace; a missing file
     * throws an AssertionError naming the id.
     */
    private static JsonObject json(ClassPathResourceManager data, String folder, String id) throws IOException {
        ResourceLocation at = ResourceLocation.parse(id);
        return json(data.getResource(at.withPath(folder + "/" + at.getPath() + ".json")).orElseThrow(() -> new AssertionError(id)));
    }

    private static JsonObject json(Resource file) throws IOException {
        // The reader is closed by try-with-resources even when parsing fails.
        try (Reader reader = file.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
