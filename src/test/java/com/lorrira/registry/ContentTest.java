package com.lorrira.registry;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.lorrira.compat.create.CreateCompat;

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
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

class ContentTest {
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
                assertFalse(tab.getDisplayItems().isEmpty(), path);
                tab.getDisplayItems().forEach(stack -> shown.add(stack.getItem()));
            }
            assertTrue(ModCreativeTabs.MACHINES.get().getDisplayItems().stream().anyMatch(s -> s.is(CreateCompat.ROTARY_ITEM.get())));
            assertTrue(ModCreativeTabs.WEAPONS.get().getDisplayItems().stream().anyMatch(s -> s.is(ModGuns.M4A1.get())));
            for (var item : ModItems.ITEMS.getEntries()) {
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
            BlockPos ore = game.level().getSharedSpawnPos().east(2);
            BlockPos block = ore.south();
            game.level().setBlock(ore, ModBlocks.TITANIUM_ORE.get().defaultBlockState(), Block.UPDATE_ALL);
            game.level().setBlock(block, ModBlocks.VIBRANIUM_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            assertTrue(player.gameMode.destroyBlock(ore));
            assertTrue(dropped(game).isEmpty());

            game.level().setBlock(ore, ModBlocks.TITANIUM_ORE.get().defaultBlockState(), Block.UPDATE_ALL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASGARDIAN_PICKAXE.get()));
            assertTrue(player.gameMode.destroyBlock(ore));
            assertTrue(player.gameMode.destroyBlock(block));
            List<Item> drops = dropped(game).stream().map(e -> e.getItem().getItem()).toList();
            assertTrue(drops.contains(ModItems.RAW_TITANIUM.get()), drops.toString());
            assertTrue(drops.contains(ModBlocks.VIBRANIUM_BLOCK.get().asItem()), drops.toString());
            assertFalse(game.level().getEntitiesOfClass(ExperienceOrb.class, new AABB(ore).inflate(2)).isEmpty());
        } finally {
            game.stop();
        }
    }

    private static List<ItemEntity> dropped(StandInGame.Session game) {
        return game.level().getEntitiesOfClass(ItemEntity.class, new AABB(game.level().getSharedSpawnPos()).inflate(6));
    }

    /** Issue 9: every recipe file is read through the serializer its type names, and every loot table file reads. */
    @Test
    void issue9_everyRecipeAndLootTableFileLoads() throws IOException {
        StandInGame.Session game = StandInGame.start("Issue9");
        try {
            ClassPathResourceManager data = new ClassPathResourceManager("data");
            Map<ResourceLocation, Resource> recipes = data.listResources("recipe", id -> id.getPath().endsWith(".json"));
            assertFalse(recipes.isEmpty());
            for (Map.Entry<ResourceLocation, Resource> file : recipes.entrySet()) {
                String path = file.getKey().getPath();
                ResourceLocation id = file.getKey().withPath(path.substring(7, path.length() - 5));
                RecipeHolder<?> holder = game.server().getRecipeManager().byKey(id).orElseThrow(() -> new AssertionError(id));
                try (Reader reader = file.getValue().openAsReader()) {
                    String type = JsonParser.parseReader(reader).getAsJsonObject().get("type").getAsString();
                    assertSame(BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type)), holder.value().getSerializer(), id.toString());
                }
            }
            for (ResourceLocation file : data.listResources("loot_table", id -> id.getPath().endsWith(".json")).keySet()) {
                ResourceLocation id = file.withPath(file.getPath().substring(11, file.getPath().length() - 5));
                assertNotSame(LootTable.EMPTY, LootTable.byKey(ResourceKey.create(Registries.LOOT_TABLE, id)), id.toString());
            }
        } finally {
            game.stop();
        }
    }
}
