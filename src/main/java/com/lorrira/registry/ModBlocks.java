/*
 * Declares every block in the "lorrira" namespace as a static DeferredBlock field, and each field
 * registers itself with BLOCKS while the class initialises. Fields built through register also
 * queue a matching BlockItem in ModItems.ITEMS under the same name. Fields built directly on
 * BLOCKS get no item, so they exist only as placed or internal blocks. Most properties start from
 * a full copy of a vanilla block and then override strength, light or drops. The two machine
 * helpers wrap register with a shared iron-block property template.
 */
package com.lorrira.registry;

import com.lorrira.block.BatComputerBlock;
import com.lorrira.block.BatComputerPartBlock;
import com.lorrira.block.BifrostBlock;
import com.lorrira.block.BifrostPortalBlock;
import com.lorrira.block.GammaWorkbenchBlock;
import com.lorrira.block.MachineBlock;
import com.lorrira.block.PymWorkbenchBlock;
import com.lorrira.block.StationBlock;
import com.lorrira.block.SuitAssemblerBlock;
import com.lorrira.block.VacuumChamberBlock;
import com.lorrira.block.WeaponAssemblerBlock;
import com.lorrira.menu.Station;
import com.lorrira.spider.tech.WebTechBenchBlock;
import com.lorrira.stark.StarkFabricatorBlock;
import com.lorrira.strange.altar.SanctumAltarBlock;

import java.util.function.Supplier;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All Lorrira blocks. Blocks registered through {@code register} also get a
 * {@link BlockItem} registered alongside them; blocks registered directly on
 * {@link #BLOCKS} have no item.
 */
public final class ModBlocks {

    /**
     * Every static field below registers into this at class initialisation, so this class must be
     * loaded before the block registry event fires. NeoForge rejects entries added after that
     * event. The same "lorrira" namespace is used for the items in ModItems.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("lorrira");

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModBlocks() {}

    /**
     * Registers the block, then an item with the same name whose supplier calls block.get() only
     * when the item registry is built. NeoForge fills the block registry before the item registry,
     * so the block already exists by then. Calling block.get() outside the lambda would fail,
     * because the block is not yet created at class load. The returned handle is the block, not
     * the item.
     */
    private static DeferredBlock<Block> register(String name, Supplier<Block> factory) {
        DeferredBlock<Block> block = BLOCKS.register(name, factory);
        ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    // --- Materials & ores ---------------------------------------------------
    public static final DeferredBlock<Block> TITANIUM_ORE = register("titanium_ore",
            () -> new DropExperienceBlock(UniformInt.of(1, 3), BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE).strength(3.5F, 3.0F)));
    /**
     * Starts from a full copy of deepslate iron ore and overrides only hardness (4.5) and blast
     * resistance (3.0). UniformInt.of(1, 3) is inclusive, so mining it gives 1, 2 or 3 experience.
     */
    public static final DeferredBlock<Block> DEEPSLATE_TITANIUM_ORE = register("deepslate_titanium_ore",
            () -> new DropExperienceBlock(UniformInt.of(1, 3), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE).strength(4.5F, 3.0F)));

    /**
     * Copies deepslate diamond ore but raises hardness to 6.0 and resistance to 8.0. The
     * experience drop is 4 to 8 inclusive.
     */
    public static final DeferredBlock<Block> VIBRANIUM_ORE = register("vibranium_ore",
            () -> new DropExperienceBlock(UniformInt.of(4, 8), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE).strength(6.0F, 8.0F)));
    /**
     * The light lambda ignores its state argument, so every state of this ore emits level 4.
     */
    public static final DeferredBlock<Block> RADIOACTIVE_ORE = register("radioactive_ore",
            () -> new DropExperienceBlock(UniformInt.of(2, 5), BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE).strength(4.0F, 4.0F).lightLevel(s -> 4)));
    /**
     * Like vibranium ore but slightly softer (5.0/6.0) and glowing at a constant level 5. It drops
     * 3 to 6 experience.
     */
    public static final DeferredBlock<Block> QUANTUM_CRYSTAL_ORE = register("quantum_crystal_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 6), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE).strength(5.0F, 6.0F).lightLevel(s -> 5)));
    // Ores (registered as items too via register()).
    public static final DeferredBlock<Block> ALUMINIUM_ORE = register("aluminium_ore",
            () -> new DropExperienceBlock(UniformInt.of(0, 2), BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE).strength(3.0F, 3.0F)));
    /**
     * UniformInt.of(0, 2) includes zero, so mining an aluminium ore can give no experience at all.
     */
    public static final DeferredBlock<Block> DEEPSLATE_ALUMINIUM_ORE = register("deepslate_aluminium_ore",
            () -> new DropExperienceBlock(UniformInt.of(0, 2), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE).strength(4.5F, 3.0F)));
    /**
     * Uses the iron-ore copy with hardness and resistance both raised to 4.0. It drops 2 to 5
     * experience.
     */
    public static final DeferredBlock<Block> PALLADIUM_ORE = register("palladium_ore",
            () -> new DropExperienceBlock(UniformInt.of(2, 5), BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE).strength(4.0F, 4.0F)));
    /**
     * Keeps the deepslate variant harder than the stone one (5.0 vs 4.0) while sharing the same
     * experience range.
     */
    public static final DeferredBlock<Block> DEEPSLATE_PALLADIUM_ORE = register("deepslate_palladium_ore",
            () -> new DropExperienceBlock(UniformInt.of(2, 5), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE).strength(5.0F, 4.0F)));
    /**
     * Has no strength override, so hardness and resistance come entirely from the diamond-ore
     * copy.
     */
    public static final DeferredBlock<Block> SAPPHIRE_ORE = register("sapphire_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_ORE)));
    public static final DeferredBlock<Block> DEEPSLATE_SAPPHIRE_ORE = register("deepslate_sapphire_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE)));
    public static final DeferredBlock<Block> RUBY_ORE = register("ruby_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_ORE)));
    public static final DeferredBlock<Block> DEEPSLATE_RUBY_ORE = register("deepslate_ruby_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE)));
    /**
     * Copies end stone, while ASGARDIAN_URU_ORE below copies stone with the same strength
     * override. The two therefore differ only in the other copied properties, such as sound.
     */
    public static final DeferredBlock<Block> URU_ORE = register("uru_ore",
            () -> new DropExperienceBlock(UniformInt.of(4, 8), BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE).strength(6.0F, 9.0F)));
    public static final DeferredBlock<Block> ASGARDIAN_URU_ORE = register("asgardian_uru_ore",
            () -> new DropExperienceBlock(UniformInt.of(4, 8), BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).strength(6.0F, 9.0F)));
    public static final DeferredBlock<Block> TITANIUM_BLOCK = register("titanium_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(6.0F, 8.0F)));
    public static final DeferredBlock<Block> STEEL_BLOCK = register("steel_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(5.0F, 7.0F)));
    /**
     * A resistance of 400 far exceeds its hardness of 9, so it is slow to mine but very hard to
     * blow up.
     */
    public static final DeferredBlock<Block> VIBRANIUM_BLOCK = register("vibranium_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(9.0F, 400.0F)));
    /**
     * Registered straight on BLOCKS, so no item is created, and noLootTable makes it drop nothing
     * when broken. Glass copy with amethyst sound and a constant light level of 12.
     */
    public static final DeferredBlock<Block> LANTERN_CONSTRUCT = BLOCKS.register("lantern_construct",
            () -> new com.lorrira.hero.lantern.ConstructBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                    .noLootTable().lightLevel(s -> 12).sound(SoundType.AMETHYST).strength(1.5F, 6.0F)));
    /**
     * Also itemless and lootless, so it can only appear where code places it. Its behaviour comes
     * from the slime block copy and its own class.
     */
    public static final DeferredBlock<Block> ELASTIC_BARRIER = BLOCKS.register("elastic_barrier",
            () -> new com.lorrira.hero.fantastic.ElasticBarrierBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SLIME_BLOCK).noLootTable()));

    /**
     * Netherite copy with hardness raised to 50 and resistance kept at 1200.
     */
    public static final DeferredBlock<Block> ADAMANTIUM_BLOCK = register("adamantium_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK).strength(50.0F, 1200.0F)));
    public static final DeferredBlock<Block> RADIOACTIVE_BLOCK = register("radioactive_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(5.0F, 6.0F).lightLevel(s -> 7)));
    public static final DeferredBlock<Block> ALUMINIUM_BLOCK = register("aluminium_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(4.0F, 6.0F)));
    public static final DeferredBlock<Block> SAPPHIRE_BLOCK = register("sapphire_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_BLOCK)));
    public static final DeferredBlock<Block> RUBY_BLOCK = register("ruby_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_BLOCK)));
    public static final DeferredBlock<Block> URU_BLOCK = register("uru_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)));

    // --- Strange ------------------------------------------------------------
    public static final DeferredBlock<Block> SANCTUM_ALTAR = register("sanctum_altar",
            () -> new SanctumAltarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                    .strength(8.0F, 1200.0F).noOcclusion().lightLevel(s -> 8)));
    /**
     * A hardness of -1 makes the block unbreakable by players in survival, and 3600000 resistance
     * is the bedrock value, so explosions cannot remove it either. noLootTable leaves nothing
     * behind if it is removed some other way.
     */
    public static final DeferredBlock<Block> MIRROR_TILE = register("mirror_tile",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_BLOCK)
                    .strength(-1.0F, 3600000.0F).lightLevel(s -> 6).noLootTable()));

    // --- Asgard -------------------------------------------------------------
    public static final DeferredBlock<Block> BIFROST_BLOCK = register("bifrost_block",
            () -> new BifrostBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_BLOCK)
                    .strength(5.0F, 12.0F).lightLevel(s -> 10).requiresCorrectToolForDrops()));
    /**
     * Itemless portal built from default properties rather than a copy. noCollission lets entities
     * walk into it, strength -1 makes it unbreakable, and PushReaction.BLOCK stops pistons from
     * moving it. The light level of 15 is the maximum.
     */
    public static final DeferredBlock<Block> BIFROST_PORTAL = BLOCKS.register("bifrost_portal",
            () -> new BifrostPortalBlock(BlockBehaviour.Properties.of().noCollission().strength(-1.0F).noLootTable().lightLevel(s -> 15).pushReaction(PushReaction.BLOCK)));
    /**
     * Drops 3 to 7 experience and glows at a constant level 4 on top of the deepslate-diamond
     * copy.
     */
    public static final DeferredBlock<Block> ASGARDIAN_ORE = register("asgardian_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE).strength(6.0F, 8.0F).lightLevel(s -> 4)));
    public static final DeferredBlock<Block> ASGARDIAN_STONE = register("asgardian_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).strength(2.5F, 6.0F)));
    /**
     * Stone-brick copy whose sound is swapped to metal; all other copied properties stay.
     */
    public static final DeferredBlock<Block> GOLDEN_BRICKS = register("golden_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS).strength(3.0F, 8.0F).sound(SoundType.METAL)));

    // --- Workstations -------------------------------------------------------
    public static final DeferredBlock<Block> VACUUM_CHAMBER = register("high_temperature_vacuum_chamber",
            () -> new VacuumChamberBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(4.0F, 6.0F)
                    .lightLevel(s -> s.getValue(VacuumChamberBlock.LIT) ? 12 : 0)));

    /**
     * The registry name differs from the field name, so data files must use
     * "material_fabricator_energy". Light follows the block's LIT state: a state with LIT true
     * emits 8, any other emits 0.
     */
    public static final DeferredBlock<Block> ENERGY_FABRICATOR = register("material_fabricator_energy",
            () -> new com.lorrira.fabricator.EnergyFabricatorBlock(BlockBehaviour.Properties
                    .ofFullCopy(Blocks.IRON_BLOCK).strength(4.0F, 6.0F)
                    .lightLevel(s -> s.getValue(com.lorrira.fabricator.EnergyFabricatorBlock.LIT) ? 8 : 0)));


    /**
     * Same LIT-driven pattern as the vacuum chamber and energy fabricator, but glowing at 10 when
     * lit.
     */
    public static final DeferredBlock<Block> PYM_WORKBENCH = register("pym_workbench",
            () -> new PymWorkbenchBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(4.0F, 6.0F)
                    .lightLevel(s -> s.getValue(PymWorkbenchBlock.LIT) ? 10 : 0)));

    /**
     * Unlike the other workbenches, the light level is a constant 5 and does not depend on block
     * state.
     */
    public static final DeferredBlock<Block> GAMMA_WORKBENCH = register("gamma_workbench",
            () -> new GammaWorkbenchBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5.0F, 8.0F)
                    .lightLevel(s -> 5)));

    /**
     * Uses the shared StationBlock class. The Station constant passed last is the only argument
     * that separates it from the other StationBlock registrations here.
     */
    public static final DeferredBlock<Block> AMMO_FABRICATOR = register("ammo_fabricator",
            () -> new StationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(5.0F, 8.0F), Station.AMMO_FABRICATOR));
    /**
     * Iron copy with strength 5.0/8.0 and no light override.
     */
    public static final DeferredBlock<Block> WEAPON_ASSEMBLER = register("weapon_assembler",
            () -> new WeaponAssemblerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5.0F, 8.0F)));
    /**
     * Hero maker, villain maker and mutant table use identical properties (5.0/8.0, no occlusion,
     * light 7). They differ only in registry name and Station constant, so a property change
     * usually belongs on all three.
     */
    public static final DeferredBlock<Block> HERO_MAKER = register("hero_maker",
            () -> new StationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5.0F, 8.0F).noOcclusion().lightLevel(s -> 7), Station.HERO_MAKER));
    public static final DeferredBlock<Block> VILLAIN_MAKER = register("villain_maker",
            () -> new StationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5.0F, 8.0F).noOcclusion().lightLevel(s -> 7), Station.VILLAIN_MAKER));
    public static final DeferredBlock<Block> MUTANT_TABLE = register("mutant_table",
            () -> new StationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5.0F, 8.0F).noOcclusion().lightLevel(s -> 7), Station.MUTANT_TABLE));
    /**
     * noOcclusion keeps the block from hiding neighbouring faces, which lets a non-cube model
     * render without gaps.
     */
    public static final DeferredBlock<Block> BAT_COMPUTER = register("bat_computer",
            () -> new BatComputerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(4.0F, 6.0F).noOcclusion().lightLevel(s -> 6)));
    /**
     * Itemless and lootless, so this block can only appear where code places it, and breaking it
     * yields no drop of its own.
     */
    public static final DeferredBlock<Block> BAT_COMPUTER_PART = BLOCKS.register("bat_computer_part",
            () -> new BatComputerPartBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(4.0F, 6.0F).noOcclusion().noLootTable()));

    // --- Stark Industries + tech stations -----------------------------------
    public static final DeferredBlock<Block> IRON_MAN_SMITH_TABLE = register("iron_man_smith_table",
            () -> new StationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5.0F, 8.0F).noOcclusion().lightLevel(s -> 5),
                    Station.STARK_TABLE));
    /**
     * One of the strongest stations at hardness 6.0, resistance 10.0, with light 8.
     */
    public static final DeferredBlock<Block> IRON_MAN_SUIT_ASSEMBLER = register("iron_man_suit_assembler",
            () -> new SuitAssemblerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(6.0F, 10.0F).noOcclusion().lightLevel(s -> 8)));
    /**
     * Same hardness as the suit assembler but higher resistance (12.0) and light 9.
     */
    public static final DeferredBlock<Block> STARK_AI_FABRICATOR = register("stark_ai_fabricator",
            () -> new StarkFabricatorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(6.0F, 12.0F).noOcclusion().lightLevel(s -> 9)));
    /**
     * The softest tech station at hardness 3.5, with constant light 6.
     */
    public static final DeferredBlock<Block> WEB_TECH_BENCH = register("web_tech_bench",
            () -> new WebTechBenchBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(3.5F, 6.0F).noOcclusion().lightLevel(s -> 6)));

    /**
     * Starts from default properties. The 0.5 hardness makes it quick to break by hand, while the
     * 1200 resistance keeps nearby blasts from destroying it.
     */
    public static final DeferredBlock<Block> C4 = register("c4",
            () -> new com.lorrira.gun.C4Block(BlockBehaviour.Properties.of()
                    .strength(0.5F, 1200.0F).sound(SoundType.SLIME_BLOCK).noOcclusion()));
    /**
     * A resistance of 1.0 means even a small explosion can remove it.
     */
    public static final DeferredBlock<Block> CLAYMORE = register("claymore",
            () -> new com.lorrira.gun.ClaymoreBlock(BlockBehaviour.Properties.of()
                    .strength(0.8F, 1.0F).sound(SoundType.METAL).noOcclusion()));
    /**
     * Itemless block whose light depends on its PART property: a state whose part is VanPart.LIGHT
     * emits 13, and every other part emits 0.
     */
    public static final DeferredBlock<Block> BATTLE_VAN_PART = BLOCKS.register("battle_van_part",
            () -> new com.lorrira.punisher.VanBlock(BlockBehaviour.Properties.of()
                    .strength(4.0F, 8.0F).sound(SoundType.METAL).noOcclusion()
                    .lightLevel(s -> s.getValue(com.lorrira.punisher.VanBlock.PART)
                            == com.lorrira.punisher.VanPart.LIGHT ? 13 : 0)));

    /**
     * Iron copy with strength 3.0/6.0, no occlusion and constant light 7.
     */
    public static final DeferredBlock<Block> SUIT_DISPLAY = register("suit_display",
            () -> new com.lorrira.block.SuitDisplayBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(3.0F, 6.0F).noOcclusion().lightLevel(s -> 7)));
    /**
     * Among the softest blocks here at 2.0/4.0, with a dim constant light of 3.
     */
    public static final DeferredBlock<Block> TABLET_STAND = register("tablet_stand",
            () -> new com.lorrira.block.TabletStandBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(2.0F, 4.0F).noOcclusion().lightLevel(s -> 3)));
    /**
     * randomTicks turns on the random tick callbacks that the block class receives. Obsidian-level
     * strength (8.0/1200) keeps it hard to remove.
     */
    public static final DeferredBlock<Block> SYMBIOTE_METEORITE = register("symbiote_meteorite",
            () -> new com.lorrira.venom.SymbioteMeteoriteBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                    .strength(8.0F, 1200.0F).randomTicks()));

    /**
     * Itemless and lootless. isValidSpawn always returns false, so no mob can spawn on top of it.
     * The trailing GrowthBlock flag is false here and true only for SPORE_LIGHT.
     */
    public static final DeferredBlock<Block> GROOT_BARK = BLOCKS.register("groot_bark",
            () -> new com.lorrira.groot.GrowthBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_WOOD)
                    .strength(2.0F, 6.0F).noLootTable()
                    .isValidSpawn((s, g, p, e) -> false), false));
    /**
     * Ice copy made lootless and non-occluding, with the same no-spawn rule and a false flag.
     */
    public static final DeferredBlock<Block> FROST_SHELL = BLOCKS.register("frost_shell",
            () -> new com.lorrira.groot.GrowthBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.ICE)
                    .strength(0.6F, 1.0F).noOcclusion().noLootTable()
                    .isValidSpawn((s, g, p, e) -> false), false));
    /**
     * Built from default properties: no collision, breaks instantly, and replaceable lets a placed
     * block take its spot. It emits level 14 light and drops nothing.
     */
    public static final DeferredBlock<Block> SPORE_LIGHT = BLOCKS.register("spore_light",
            () -> new com.lorrira.groot.GrowthBlock(BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion().instabreak().replaceable()
                    .noLootTable().lightLevel(s -> 14), true));

    /**
     * Shortcut that builds a plain MachineBlock through the general overload below.
     */
    private static DeferredBlock<Block> machine(String name, int light, float hardness,
                                                float resistance) {
        return machine(name, light, hardness, resistance, MachineBlock::new);
    }

    /**
     * The light argument is captured by the lambda, so every state of the block emits that same
     * level. For example, machine("x", 9, 5.0F, 8.0F, f) gives an iron copy with hardness 5,
     * resistance 8, no occlusion and light 9. Because it goes through register, the block also
     * gets an item.
     */
    private static DeferredBlock<Block> machine(String name, int light, float hardness,
                                                float resistance,
                                                java.util.function.Function<BlockBehaviour.Properties,
                                                        Block> factory) {
        return register(name, () -> factory.apply(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                .strength(hardness, resistance).noOcclusion().lightLevel(s -> light)));
    }


}
