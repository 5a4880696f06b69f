// Stand-in for Minecraft's Blocks (not the real game): the vanilla blocks the mod names, registered as "minecraft:<name>".
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import com.mojang.serialization.MapCodec;

/**
 * Registers a small set of the game's blocks under the default namespace, then binds a few block
 * tags in code. The game registers every block and loads its tags from data packs. Many blocks
 * that the game gives their own class are a plain Block here, or one of the nested classes below,
 * which add state properties but no behaviour of their own.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().noLootTable().air().replaceable()));
    public static final Block ACACIA_DOOR = register("acacia_door", new DoorBlock(BlockSetType.ACACIA, Properties.of().strength(3f, 3f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block ACACIA_FENCE = register("acacia_fence", new FenceBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block ACACIA_LOG = register("acacia_log", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block ACACIA_PLANKS = register("acacia_planks", new Block(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block ACACIA_SLAB = register("acacia_slab", new SlabBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block ALLIUM = register("allium", new Block(Properties.of().strength(0f, 0f).noCollission().sound(SoundType.GRASS)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Properties.of().strength(1.5f, 1.5f).requiresCorrectToolForDrops()));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new Facing6(Properties.of().strength(1.5f, 1.5f).noOcclusion().lightLevel(s -> 5).sound(SoundType.AMETHYST)));
    public static final Block ANVIL = register("anvil", new Facing(Properties.of().strength(5f, 1200f).requiresCorrectToolForDrops().sound(SoundType.ANVIL)));
    public static final Block AZALEA = register("azalea", new Block(Properties.of().strength(0f, 0f).noCollission().sound(SoundType.GRASS)));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(Properties.of().strength(0.2f, 0.2f).randomTicks().noOcclusion().ignitedByLava().sound(SoundType.GRASS)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1f, 3600000.8f).noLootTable().noOcclusion()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f, 3600000f).noLootTable()));
    public static final Block BELL = register("bell", new BellBlock(Properties.of().strength(5f, 5f).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.ANVIL)));
    public static final Block BIRCH_DOOR = register("birch_door", new DoorBlock(BlockSetType.BIRCH, Properties.of().strength(3f, 3f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BIRCH_FENCE = register("birch_fence", new FenceBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(Properties.of().strength(0.2f, 0.2f).randomTicks().noOcclusion().ignitedByLava().sound(SoundType.GRASS)));
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block BLACK_CONCRETE = register("black_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block BLACK_CONCRETE_POWDER = register("black_concrete_powder", new Block(Properties.of().strength(0.5f, 0.5f).sound(SoundType.SAND)));
    public static final Block BLAST_FURNACE = register("blast_furnace", new FacingLit(Properties.of().strength(3.5f, 3.5f).requiresCorrectToolForDrops().lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0)));
    public static final Block BLUE_BED = register("blue_bed", new BedBlock(DyeColor.BLUE, Properties.of().strength(0.2f, 0.2f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8f, 2.8f).friction(0.989f)));
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(Properties.of().strength(0.8f, 0.8f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of().strength(1.5f, 1.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Properties.of().strength(0.5f, 0.5f).requiresCorrectToolForDrops().lightLevel(s -> 1).noOcclusion()));
    public static final Block BRICKS = register("bricks", new Block(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block BRICK_SLAB = register("brick_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block BROWN_CARPET = register("brown_carpet", new Block(Properties.of().strength(0.1f, 0.1f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block CAKE = register("cake", new Block(Properties.of().strength(0.5f, 0.5f).noOcclusion()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().strength(0.75f, 0.75f).requiresCorrectToolForDrops()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1, Properties.of().strength(2f, 2f).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().strength(0.1f, 0.1f).noOcclusion().lightLevel(CandleBlock::lightLevel)));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Facing(Properties.of().strength(1f, 1f).sound(SoundType.WOOD)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().strength(2f, 2f).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(Properties.of().strength(5f, 6f).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.CHAIN)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD), () -> BlockEntityType.CHEST));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new Facing(Properties.of().strength(5f, 1200f).requiresCorrectToolForDrops().sound(SoundType.ANVIL)));
    /**
     * Only a facing here; the game's chiseled bookshelf also has six slot-occupied properties and
     * a block entity that holds the books.
     */
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Facing(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(Properties.of().strength(0.8f, 0.8f).requiresCorrectToolForDrops()));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5f, 0.5f)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().strength(3.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().strength(4f, 4f).requiresCorrectToolForDrops().noCollission()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of().strength(3f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block CORNFLOWER = register("cornflower", new Block(Properties.of().strength(0f, 0f).noCollission().sound(SoundType.GRASS)));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().strength(50f, 1200f).requiresCorrectToolForDrops().lightLevel(s -> 10)));
    public static final Block CUT_COPPER_SLAB = register("cut_copper_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(Properties.of().strength(0.8f, 0.8f).requiresCorrectToolForDrops()));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Facing(Properties.of().strength(5f, 1200f).requiresCorrectToolForDrops().sound(SoundType.ANVIL)));
    public static final Block DANDELION = register("dandelion", new Block(Properties.of().strength(0f, 0f).noCollission().sound(SoundType.GRASS)));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(BlockSetType.DARK_OAK, Properties.of().strength(3f, 3f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new FenceBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Properties.of().strength(3.5f, 6f).requiresCorrectToolForDrops()));
    /**
     * Strength 2 here, while the game copies deepslate bricks and gets 3.5; the deepslate tile
     * slab and both deepslate stairs below differ in the same way.
     */
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(Properties.of().strength(4.5f, 3f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(Properties.of().strength(4.5f, 3f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Properties.of().strength(3.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(Properties.of().strength(5f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().strength(3f, 3f).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f, 0.5f)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65f, 0.65f)));
    public static final Block END_ROD = register("end_rod", new Facing6(Properties.of().strength(0f, 0f).lightLevel(s -> 14).noOcclusion()));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of().strength(3f, 9f).requiresCorrectToolForDrops()));
    public static final Block EXPOSED_CUT_COPPER = register("exposed_cut_copper", new Block(Properties.of().strength(3f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    /**
     * Plain Block with no moisture property, unlike the game's farmland, which tracks moisture and
     * can be trampled back to dirt.
     */
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6f, 0.6f)));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15).noLootTable()));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(Properties.of().strength(0.2f, 0.2f).randomTicks().noOcclusion().ignitedByLava().sound(SoundType.GRASS)));
    public static final Block FROSTED_ICE = register("frosted_ice", new FrostedIceBlock(Properties.of().strength(0.5f, 0.5f).friction(0.98f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block FURNACE = register("furnace", new FacingLit(Properties.of().strength(3.5f, 3.5f).requiresCorrectToolForDrops().lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3f, 0.3f).lightLevel(s -> 15)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().strength(3f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block GRASS_BLOCK = register("grass_block", new GrassBlock(Properties.of().strength(0.6f, 0.6f).randomTicks().sound(SoundType.GRASS)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6f, 0.6f)));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block GRAY_STAINED_GLASS = register("gray_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block GREEN_BED = register("green_bed", new BedBlock(DyeColor.GREEN, Properties.of().strength(0.2f, 0.2f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block GREEN_CONCRETE = register("green_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block GRINDSTONE = register("grindstone", new FaceAttached(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops().sound(SoundType.STONE)));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(Properties.of().strength(0.5f, 0.5f).sound(SoundType.GRASS)));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5f, 0.5f).friction(0.98f).noOcclusion()));
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock(Properties.of().strength(5f, 6f).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().strength(5f, 5f).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().strength(3f, 3f).requiresCorrectToolForDrops()));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(BlockSetType.IRON, Properties.of().strength(5f, 5f).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL)));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new Facing(Properties.of().strength(1f, 1f).sound(SoundType.WOOD).lightLevel(s -> 15)));
    public static final Block JUKEBOX = register("jukebox", new Block(Properties.of().strength(2f, 6f)));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block LADDER = register("ladder", new LadderBlock(Properties.of().strength(0.4f, 0.4f).noOcclusion().sound(SoundType.WOOD)));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().strength(3.5f, 3.5f).requiresCorrectToolForDrops().lightLevel(s -> 15).noOcclusion().sound(SoundType.LANTERN)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().randomTicks().strength(100f).lightLevel(s -> 15).noLootTable().liquid()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new Block(Properties.of().strength(2f, 2f).requiresCorrectToolForDrops().noOcclusion().lightLevel(s -> 15)));
    /**
     * Only a facing here, without the has-book and powered properties of the game's lectern.
     */
    public static final Block LECTERN = register("lectern", new Facing(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().strength(0.5f, 0.5f).noCollission()));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().replaceable().strength(-1f, 3600000.8f).noLootTable().noOcclusion().lightLevel(s -> s.getValue(LightBlock.LEVEL))));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Facing6(Properties.of().strength(3f, 6f).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.COPPER)));
    public static final Block LIGHT_BLUE_CONCRETE = register("light_blue_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block LIGHT_GRAY_BED = register("light_gray_bed", new BedBlock(DyeColor.LIGHT_GRAY, Properties.of().strength(0.2f, 0.2f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block LIGHT_GRAY_CONCRETE_POWDER = register("light_gray_concrete_powder", new Block(Properties.of().strength(0.5f, 0.5f).sound(SoundType.SAND)));
    public static final Block LIME_STAINED_GLASS = register("lime_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block LIME_WOOL = register("lime_wool", new Block(Properties.of().strength(0.8f, 0.8f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block LOOM = register("loom", new Facing(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    /**
     * Plain Block, so its stepOn does nothing, whereas the game's magma block can hurt entities
     * that step on it.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5f, 0.5f).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1f, 0.1f)));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(Properties.of().strength(0.1f, 0.1f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(Properties.of().strength(50f, 1200f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().strength(3f, 3f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    /**
     * Plain Block with no powered property, unlike the game's pressure plate, which powers
     * redstone while pressed.
     */
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", new Block(Properties.of().strength(0.5f, 0.5f).noCollission().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block OAK_WOOD = register("oak_wood", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    /**
     * Same generic class as the piston below, so it has no powered property and faces up by
     * default, where the game's observer defaults to facing south.
     */
    public static final Block OBSERVER = register("observer", new Facing6(Properties.of().strength(3f, 3f).requiresCorrectToolForDrops()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50f, 1200f).requiresCorrectToolForDrops()));
    public static final Block ORANGE_STAINED_GLASS = register("orange_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(Properties.of().strength(1.25f, 4.2f).requiresCorrectToolForDrops()));
    public static final Block ORANGE_WOOL = register("orange_wool", new Block(Properties.of().strength(0.8f, 0.8f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(Properties.of().strength(0f, 0f).noCollission().sound(SoundType.GRASS)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5f, 0.5f).friction(0.98f)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of().strength(1f, 3f)));
    /**
     * Uses the generic six-way class, so it has no extended property and defaults to facing up,
     * whereas the game's piston tracks extension and defaults to facing north.
     */
    public static final Block PISTON = register("piston", new Facing6(Properties.of().strength(1.5f, 1.5f)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(0.5f, 0.5f)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Properties.of().strength(3.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block POTTED_CACTUS = register("potted_cactus", new Block(Properties.of().strength(0f, 0f).noOcclusion()));
    public static final Block POTTED_DEAD_BUSH = register("potted_dead_bush", new Block(Properties.of().strength(0f, 0f).noOcclusion()));
    public static final Block POTTED_FERN = register("potted_fern", new Block(Properties.of().strength(0f, 0f).noOcclusion()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25f, 0.25f).noCollission().sound(SoundType.SNOW)));
    public static final Block PURPLE_CARPET = register("purple_carpet", new Block(Properties.of().strength(0.1f, 0.1f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(Properties.of().strength(0.8f, 0.8f).requiresCorrectToolForDrops()));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(Properties.of().strength(0.8f, 0.8f).requiresCorrectToolForDrops()));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(Properties.of().strength(0.8f, 0.8f).requiresCorrectToolForDrops()));
    public static final Block QUARTZ_SLAB = register("quartz_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5f, 6f).requiresCorrectToolForDrops()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Lit(Properties.of().strength(0.3f, 0.3f).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 15 : 0).sound(SoundType.GLASS)));
    public static final Block RED_BED = register("red_bed", new BedBlock(DyeColor.RED, Properties.of().strength(0.2f, 0.2f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block RED_CARPET = register("red_carpet", new Block(Properties.of().strength(0.1f, 0.1f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block RED_CONCRETE = register("red_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block RED_SANDSTONE_SLAB = register("red_sandstone_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().strength(0.8f, 0.8f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().strength(0.5f, 0.5f)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f, 0.5f)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().strength(0.8f, 0.8f).requiresCorrectToolForDrops()));
    public static final Block SANDSTONE_SLAB = register("sandstone_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3f, 0.3f).lightLevel(s -> 15)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().strength(0f, 0f).replaceable().noCollission().ignitedByLava().sound(SoundType.GRASS)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(Properties.of().strength(1f, 1f).lightLevel(s -> 15)));
    public static final Block SLIME_BLOCK = register("slime_block", new SlimeBlock(Properties.of().strength(0f, 0f).friction(0.8f).noOcclusion().sound(SoundType.SLIME_BLOCK)));
    public static final Block SMALL_AMETHYST_BUD = register("small_amethyst_bud", new Facing6(Properties.of().strength(1.5f, 1.5f).noOcclusion().lightLevel(s -> 1).sound(SoundType.AMETHYST)));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(Properties.of().strength(2.5f, 2.5f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block SMOKER = register("smoker", new FacingLit(Properties.of().strength(3.5f, 3.5f).requiresCorrectToolForDrops().lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    /**
     * Plain Block without the game's layers property, so it has a single state and cannot stack
     * into thicker layers.
     */
    public static final Block SNOW = register("snow", new Block(Properties.of().strength(0.1f, 0.1f).requiresCorrectToolForDrops().replaceable().sound(SoundType.SNOW)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2f, 0.2f).requiresCorrectToolForDrops()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(Properties.of().strength(3.5f, 3.5f).requiresCorrectToolForDrops().lightLevel(s -> 10).noOcclusion().sound(SoundType.LANTERN)));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(BlockSetType.SPRUCE, Properties.of().strength(3f, 3f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of().strength(2f, 2f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block STONECUTTER = register("stonecutter", new Facing(Properties.of().strength(3.5f, 3.5f).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block TERRACOTTA = register("terracotta", new Block(Properties.of().strength(1.25f, 4.2f).requiresCorrectToolForDrops()));
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", new RotatedPillarBlock(Properties.of().strength(0.3f, 0.3f).lightLevel(s -> 15)));
    public static final Block VINE = register("vine", new Block(Properties.of().strength(0f, 0f).replaceable().noCollission().ignitedByLava().sound(SoundType.GRASS)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100f).noLootTable().liquid()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().strength(2f, 2f).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", new Block(Properties.of().strength(3f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block(Properties.of().strength(3f, 6f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(DyeColor.WHITE, Properties.of().strength(0.2f, 0.2f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(Properties.of().strength(1.25f, 4.2f).requiresCorrectToolForDrops()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().strength(0.8f, 0.8f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block YELLOW_BED = register("yellow_bed", new BedBlock(DyeColor.YELLOW, Properties.of().strength(0.2f, 0.2f).noOcclusion().ignitedByLava().sound(SoundType.WOOD)));
    public static final Block YELLOW_CARPET = register("yellow_carpet", new Block(Properties.of().strength(0.1f, 0.1f).ignitedByLava().sound(SoundType.WOOL)));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", new Block(Properties.of().strength(1.8f, 1.8f).requiresCorrectToolForDrops()));
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", new Block(Properties.of().strength(0.3f, 0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block ACACIA_STAIRS = register("acacia_stairs", new StairBlock(ACACIA_PLANKS.defaultBlockState(), Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block BRICK_STAIRS = register("brick_stairs", new StairBlock(BRICKS.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", new StairBlock(COBBLESTONE.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", new StairBlock(DEEPSLATE_BRICKS.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(DEEPSLATE_TILES.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", new StairBlock(POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    /**
     * Strength 2 and resistance 6 here, whereas the game copies the quartz block's properties and
     * gets 0.8 for both.
     */
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new StairBlock(QUARTZ_BLOCK.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    /**
     * Based on stone here; the game bases these stairs on red nether bricks.
     */
    public static final Block RED_NETHER_BRICK_STAIRS = register("red_nether_brick_stairs", new StairBlock(STONE.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    /**
     * Also based on stone here, where the game uses red sandstone.
     */
    public static final Block RED_SANDSTONE_STAIRS = register("red_sandstone_stairs", new StairBlock(STONE.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SANDSTONE_STAIRS = register("sandstone_stairs", new StairBlock(SANDSTONE.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(SPRUCE_PLANKS.defaultBlockState(), Properties.of().strength(2f, 3f).ignitedByLava().sound(SoundType.WOOD)));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(STONE_BRICKS.defaultBlockState(), Properties.of().strength(2f, 6f).requiresCorrectToolForDrops()));

    static {
        // Each tag is bound from a short list in code, whereas the game loads its tags from
        // data-pack files that list many more blocks.
        tag(BlockTags.LOGS, OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, OAK_WOOD);
        tag(BlockTags.LEAVES, BIRCH_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES);
        tag(BlockTags.WOOL, WHITE_WOOL, RED_WOOL, ORANGE_WOOL, LIME_WOOL, BLUE_WOOL);
        tag(BlockTags.ICE, ICE, PACKED_ICE, BLUE_ICE, FROSTED_ICE);
        tag(BlockTags.DIRT, DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, ROOTED_DIRT, MOSS_BLOCK);
        tag(BlockTags.CANDLES, CANDLE);
        tag(BlockTags.CLIMBABLE, LADDER, VINE);
        tag(BlockTags.FLOWER_POTS, POTTED_FERN, POTTED_DEAD_BUSH, POTTED_CACTUS);
        tag(BlockTags.IMPERMEABLE, GLASS, LIGHT_BLUE_STAINED_GLASS, ORANGE_STAINED_GLASS, LIME_STAINED_GLASS,
                YELLOW_STAINED_GLASS, RED_STAINED_GLASS, PURPLE_STAINED_GLASS, GRAY_STAINED_GLASS, BLUE_STAINED_GLASS);
        tag(BlockTags.MINEABLE_WITH_SHOVEL, DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, ROOTED_DIRT, SAND, GRAVEL, SNOW,
                SNOW_BLOCK, POWDER_SNOW, FARMLAND, DIRT_PATH, PACKED_MUD, LIGHT_GRAY_CONCRETE_POWDER,
                BLACK_CONCRETE_POWDER);
        tag(BlockTags.MINEABLE_WITH_HOE, BIRCH_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES, MOSS_BLOCK,
                MOSS_CARPET, HAY_BLOCK, SHROOMLIGHT);
        // Derives the axe and pickaxe tags from block properties instead of the game's explicit
        // lists. Wood sound gives axe; otherwise a correct-tool requirement gives pickaxe, with
        // snow, snow block and cobweb left out. So ice, packed ice, blue ice and the piston, which
        // the game lists as pickaxe blocks, get no tool tag here. Only blocks registered in the
        // default namespace by the time this class initialises are swept.
        List<Block> axe = new ArrayList<>();
        List<Block> pickaxe = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("minecraft")) continue;
            if (block.defaultBlockState().getSoundType() == SoundType.WOOD) axe.add(block);
            else if (block.defaultBlockState().requiresCorrectToolForDrops() && block != SNOW && block != SNOW_BLOCK
                    && block != COBWEB) pickaxe.add(block);
        }
        tag(BlockTags.MINEABLE_WITH_AXE, axe.toArray(Block[]::new));
        tag(BlockTags.MINEABLE_WITH_PICKAXE, pickaxe.toArray(Block[]::new));
        // These groups stand in for the game's needs-stone, needs-iron and needs-diamond tags,
        // which its incorrect-for tags include by reference. Here the incorrect-for tags get these
        // blocks directly, and the game's ores and other members of those tags are absent.
        Block[] needsStone = {IRON_ORE, DEEPSLATE_IRON_ORE, IRON_BLOCK, COPPER_BLOCK, WEATHERED_COPPER,
                WAXED_OXIDIZED_COPPER, EXPOSED_CUT_COPPER, CUT_COPPER_SLAB, LIGHTNING_ROD};
        Block[] needsIron = {DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, DIAMOND_BLOCK, GOLD_BLOCK};
        Block[] needsDiamond = {OBSIDIAN, CRYING_OBSIDIAN, NETHERITE_BLOCK};
        tag(BlockTags.INCORRECT_FOR_WOODEN_TOOL, concat(needsStone, needsIron, needsDiamond));
        tag(BlockTags.INCORRECT_FOR_GOLD_TOOL, concat(needsStone, needsIron, needsDiamond));
        tag(BlockTags.INCORRECT_FOR_STONE_TOOL, concat(needsIron, needsDiamond));
        tag(BlockTags.INCORRECT_FOR_IRON_TOOL, needsDiamond);
        tag(BlockTags.INCORRECT_FOR_DIAMOND_TOOL);
        tag(BlockTags.INCORRECT_FOR_NETHERITE_TOOL);
    }

    private Blocks() {
    }

    private static Block[] concat(Block[]... groups) {
        return Arrays.stream(groups).flatMap(Arrays::stream).toArray(Block[]::new);
    }

    /** Binds a vanilla block tag in code (tag files in the data may add to it). */
    private static void tag(TagKey<Block> tag, Block... members) {
        List<Holder<Block>> holders = new ArrayList<>();
        for (Block block : members) holders.add(block.builtInRegistryHolder());
        ((WritableRegistry<Block>) BuiltInRegistries.BLOCK).bindTag(tag, holders);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /** Furniture facing one of four sides (anvils, looms, lecterns, pumpkins...). */
    private static final class Facing extends HorizontalDirectionalBlock {
        Facing(Properties properties) {
            super(properties);
            // This class does not override getStateForPlacement, so placed blocks take this north
            // default, whereas the game's anvil, loom and pumpkin classes pick the facing from the
            // player's direction.
            registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH));
        }

        @Override
        protected MapCodec<Facing> codec() {
            return simpleCodec(Facing::new);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }
    }

    /** Furnaces: facing one of four sides, lit while burning. */
    private static final class FacingLit extends HorizontalDirectionalBlock {
        FacingLit(Properties properties) {
            super(properties);
            // Lit starts false as in the game's furnaces, but this class has no block entity or
            // tick logic to switch it while burning.
            registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH)
                    .setValue(BlockStateProperties.LIT, false));
        }

        @Override
        protected MapCodec<FacingLit> codec() {
            return simpleCodec(FacingLit::new);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, BlockStateProperties.LIT);
        }
    }

    /** Blocks facing any of six directions (pistons, observers, rods, amethyst buds). */
    private static final class Facing6 extends DirectionalBlock {
        Facing6(Properties properties) {
            super(properties);
            // The game's amethyst buds and lightning rod also carry a waterlogged property, and
            // its rods and buds face the clicked side when placed; this class has neither.
            registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.UP));
        }

        @Override
        protected MapCodec<Facing6> codec() {
            return simpleCodec(Facing6::new);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }
    }

    /** Blocks on a floor, wall or ceiling facing a side (the grindstone). */
    private static final class FaceAttached extends HorizontalDirectionalBlock {
        FaceAttached(Properties properties) {
            super(properties);
            // Wall and north match the game's grindstone default, but no placement override here
            // picks the face and facing from the click as the game's face-attached block does.
            registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH)
                    .setValue(BlockStateProperties.ATTACH_FACE,
                            net.minecraft.world.level.block.state.properties.AttachFace.WALL));
        }

        @Override
        protected MapCodec<FaceAttached> codec() {
            return simpleCodec(FaceAttached::new);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.ATTACH_FACE, FACING);
        }
    }

    /** Blocks that are lit or not (the redstone lamp). */
    private static final class Lit extends Block {
        Lit(Properties properties) {
            super(properties);
            // This class overrides no update hook, so nothing here turns LIT on from redstone
            // power as the game's redstone lamp does.
            registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.LIT, false));
        }

        @Override
        protected MapCodec<Lit> codec() {
            return simpleCodec(Lit::new);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.LIT);
        }
    }
}
