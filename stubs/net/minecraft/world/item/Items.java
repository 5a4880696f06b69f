// Stand-in for Minecraft's Items (not the real game): the vanilla items the mod names, registered under minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * The game's air item is an AirItem tied to the air block; here it is a plain item with no
     * block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ANVIL = register("anvil", new BlockItem(Blocks.ANVIL, new Item.Properties()));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(new FoodProperties(3, 0.3F))));
    public static final Item BLACK_DYE = register("black_dye", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties(5, 0.6F))));
    /**
     * The game's bucket and water bucket are BucketItems that pick up and place fluid; here both
     * are plain items that do neither.
     */
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CAKE = register("cake", new BlockItem(Blocks.CAKE, new Item.Properties().stacksTo(1)));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties().food(new FoodProperties(2, 0.3F))));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item COBWEB = register("cobweb", new BlockItem(Blocks.COBWEB, new Item.Properties()));
    public static final Item COCOA_BEANS = register("cocoa_beans", new Item(new Item.Properties()));
    public static final Item COD = register("cod", new Item(new Item.Properties().food(new FoodProperties(2, 0.1F))));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new FoodProperties(8, 0.8F))));
    public static final Item COOKED_COD = register("cooked_cod", new Item(new Item.Properties().food(new FoodProperties(5, 0.6F))));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item(new Item.Properties().food(new FoodProperties(6, 0.8F))));
    public static final Item COOKIE = register("cookie", new Item(new Item.Properties().food(new FoodProperties(2, 0.1F))));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", new ArmorItem(ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(7))));
    public static final Item GOLDEN_HELMET = register("golden_helmet", new ArmorItem(ArmorMaterials.GOLD, ArmorItem.Type.HELMET, new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(7))));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    /**
     * The game's honey bottle is a drinkable food item; here it has no food and cannot be drunk.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().craftRemainder(GLASS_BOTTLE).stacksTo(16)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item JACK_O_LANTERN = register("jack_o_lantern", new BlockItem(Blocks.JACK_O_LANTERN, new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item LIME_DYE = register("lime_dye", new Item(new Item.Properties()));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties().food(new FoodProperties(2, 0.3F))));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties().food(new FoodProperties(3, 0.3F))));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item(new Item.Properties().food(new FoodProperties(8, 0.3F))));
    public static final Item RABBIT = register("rabbit", new Item(new Item.Properties().food(new FoodProperties(3, 0.3F))));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new FoodProperties(4, 0.1F))));
    public static final Item SALMON = register("salmon", new Item(new Item.Properties().food(new FoodProperties(2, 0.1F))));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    /**
     * The game's string and tripwire hook place tripwire blocks; here both are plain items.
     */
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().rarity(Rarity.EPIC).durability(250)));
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));

    static {
        // The log blocks' items, in the logs item tag as the game copies it from the block tag.
        java.util.List<net.minecraft.core.Holder<Item>> logs = new java.util.ArrayList<>();
        // The game's logs tag also holds other woods' logs, stripped logs and wood blocks; here it
        // has only these six.
        for (net.minecraft.world.level.block.Block log : new net.minecraft.world.level.block.Block[]{Blocks.OAK_LOG,
                Blocks.SPRUCE_LOG, Blocks.BIRCH_LOG, Blocks.JUNGLE_LOG, Blocks.ACACIA_LOG, Blocks.DARK_OAK_LOG}) {
            logs.add(register(BuiltInRegistries.BLOCK.getKey(log).getPath(), new BlockItem(log, new Item.Properties()))
                    .builtInRegistryHolder());
        }
        ((net.minecraft.core.WritableRegistry<Item>) BuiltInRegistries.ITEM).bindTag(net.minecraft.tags.ItemTags.LOGS, logs);
        // The meats among these items (fish are not meat), in the meat tag.
        ((net.minecraft.core.WritableRegistry<Item>) BuiltInRegistries.ITEM).bindTag(net.minecraft.tags.ItemTags.MEAT,
                java.util.stream.Stream.of(BEEF, CHICKEN, COOKED_BEEF, MUTTON, PORKCHOP, RABBIT, ROTTEN_FLESH)
                        .<net.minecraft.core.Holder<Item>>map(Item::builtInRegistryHolder).toList());
        // Items the mod names only by id (research costs, crafting results, icons).
        for (String name : new String[]{"amethyst_shard", "black_wool", "book", "chorus_fruit", "clock", "ender_eye",
                "feather", "fire_charge", "fishing_rod", "glowstone_dust", "gunpowder", "lead", "netherite_scrap", "sugar"}) {
            // These are plain items without the game's behaviour; for example, its fishing rod has
            // durability and its black wool places a block.
            register(name, new Item(new Item.Properties()));
        }
        for (net.minecraft.world.level.block.Block block : new net.minecraft.world.level.block.Block[]{Blocks.BELL,
                Blocks.CHAIN, Blocks.LIGHTNING_ROD, Blocks.PISTON}) {
            register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
        }
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
