/*
 * Defines the mod's nine creative tabs and decides which registered items each one shows. Every
 * tab is registered through TABS under a fixed name, and each withTabsBefore call names the
 * previous tab, giving the chain main, machines, weapons, iron_man, spider_man, batman, marvel,
 * dc, mobs. Seven tabs filter ModItems.ITEMS through category(), which maps an item's registry
 * path to one Category by first match. The Iron Man and Spider-Man tabs list their items by hand,
 * so for those items category() only keeps them out of the filtered tabs.
 */
package com.lorrira.registry;

import com.lorrira.suit.SuitTier;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Creative tabs. */
public final class ModCreativeTabs {

    /**
     * Each tab's builder supplier passed to TABS.register runs later, when the registry is
     * populated, so the builders and their icon and displayItems lambdas are not evaluated when
     * this class loads.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lorrira");

    /** Item paths kept out of every tab. */
    private static final Set<String> HIDDEN_ITEMS = Set.of();

    /**
     * Returns true for any path listed in HIDDEN_ITEMS or starting with "construct_". category()
     * tests this before any other rule, so such items get HIDDEN and no filtered tab shows them;
     * the two hand-listed tabs never consult it.
     */
    public static boolean hidden(String path) {
        return HIDDEN_ITEMS.contains(path) || path.startsWith("construct_");
    }

    /**
     * Paths that category() classes as Iron Man although they have no Iron Man prefix. That only
     * keeps them out of the filtered tabs; the Iron Man tab shows an item only if it also has its
     * own output.accept call there.
     */
    private static final Set<String> IRON_MAN_EXTRA = Set.of(
            "colantotte_bracelets", "stark_watch", "stark_tablet", "veronica_uplink",
            "ultron_ai_core", "nano_housing");

    /**
     * Tested after MATERIALS and weapons but before every franchise rule, so an entry here wins
     * over a prefix or name match: "bat_computer" is caught here before the Batman rule is
     * reached, and "gamma_workbench" and "mutant_table" are caught before the Marvel rule.
     */
    private static final Set<String> MACHINE_ITEMS = Set.of(
            "hero_maker", "villain_maker", "mutant_table", "tablet_stand", "gamma_workbench",
            "pym_workbench", "iron_man_smith_table", "iron_man_suit_assembler", "bat_computer",
            "high_temperature_vacuum_chamber", "material_fabricator_energy",
            "material_fabricator_rotary", "suit_display", "stark_ai_fabricator", "web_tech_bench",
            "ammo_fabricator", "weapon_assembler");

    /**
     * Tested right after spawn eggs, so these paths land in MAIN even when a later franchise rule
     * names them: "uru_ingot" never reaches the Marvel check, "velocity_cell" never reaches the DC
     * check, and "batman_power_cell" never reaches the Batman check.
     */
    private static final Set<String> MATERIALS = Set.of(
            "uru_ingot", "asgardian_steel_ingot", "asgardian_ore_chunk", "asgardian_ore", "asgardian_uru_ore",
            "adamantium_ingot", "adamantium_block", "bifrost_crystal", "bifrost_energy_shard", "rune_fragment",
            "vibranium_weave", "seidr_thread", "verdant_cloth", "illusion_core", "pym_crystal_dust",
            "pym_particles", "mirror_shard", "cosmic_ray_fragment", "x_gene", "conductive_weave",
            "velocity_cell", "batman_carbon_weave", "batman_myomer_fiber", "batman_power_cell",
            "batman_stealth_lining", "batman_jet_servo", "batman_emblem_plate", "batman_neural_link",
            "nanite_cluster", "nano_arc_reactor", "nanotech_schematic",
            "high_strength_steel_ingot", "chrome_lined_steel_ingot", "polymer_component");

    /**
     * Exact paths for the Batman tab, used alongside the "batman_" prefix rule; an entry that an
     * earlier rule already matches, such as "bat_computer", never gets this far.
     */
    private static final Set<String> BATMAN_ITEMS = Set.of(
            "bat_computer", "batarang", "explosive_batarang", "shock_batarang", "smoke_pellet");

    private ModCreativeTabs() {}

    /**
     * HIDDEN has no tab of its own. category() can return IRON_MAN and SPIDER_MAN, but no
     * displayItems filter compares against them, because those two tabs are hand-listed.
     */
    private enum Category { HIDDEN, MAIN, MACHINES, IRON_MAN, SPIDER_MAN, BATMAN, DC, MARVEL, MOBS, WEAPONS }

    /**
     * Shows every item for which category() returns MAIN: the MATERIALS set plus any path that no
     * other rule matches. The lambda walks ITEMS.getEntries() each time the tab's contents are
     * built, so items appear in the order that collection yields them.
     */
    public static final Supplier<CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.main"))
                    .icon(() -> new ItemStack(ModItems.VIBRANIUM_INGOT.get()))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.MAIN) output.accept(h.get());
                    }))
                    .build());

    /**
     * The icon is a supplier, so ModBlocks.HERO_MAKER is only resolved when the tab is drawn, not
     * when the tab is registered.
     */
    public static final Supplier<CreativeModeTab> MACHINES = TABS.register("machines",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.machines"))
                    .icon(() -> new ItemStack(ModBlocks.HERO_MAKER.get()))
                    .withTabsBefore(id("main"))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.MACHINES) output.accept(h.get());
                    }))
                    .build());

    /**
     * Membership comes from ModGuns.isWeapon, which category() consults before the machine rule
     * and every franchise rule.
     */
    public static final Supplier<CreativeModeTab> WEAPONS = TABS.register("weapons",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.weapons"))
                    .icon(() -> new ItemStack(ModGuns.M4A1.get()))
                    .withTabsBefore(id("machines"))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.WEAPONS) output.accept(h.get());
                    }))
                    .build());

    /**
     * Hand-built: no call to category() decides what appears here. Pieces of each visible SuitTier
     * come first, in enum order, then the base suits, then the fixed extras.
     */
    public static final Supplier<CreativeModeTab> IRON_MAN = TABS.register("iron_man",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.iron_man"))
                    .icon(() -> new ItemStack(ModItems.suitPiece(SuitTier.MARK_3, ArmorItem.Type.HELMET)))
                    .withTabsBefore(id("weapons"))
                    .displayItems((params, output) -> {
                        // The hidden check sits inside the piece loop, so a hidden tier adds
                        // nothing and a visible tier adds its four pieces in head-to-feet order;
                        // for example, two visible tiers give eight stacks before the base suits.
                        for (SuitTier tier : SuitTier.values())
                            for (ArmorItem.Type t : new ArmorItem.Type[]{ArmorItem.Type.HELMET,
                                    ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS})
                                if (!tier.hidden()) output.accept(ModItems.suitPiece(tier, t));
                        // base Iron Man armour pieces (always shown)
                        ModItems.BASE_SUITS.values().forEach(m -> m.values().forEach(h -> output.accept(h.get())));
                        // materials & gear also shown here
                        output.accept(ModItems.CARBON_FIBRE_PLATE.get());
                        output.accept(ModItems.PATRIOT_ENAMEL_KIT.get());
                        output.accept(ModItems.SHOULDER_MINIGUN.get());
                        ModItems.SUIT_MODULES.values().forEach(h -> output.accept(h.get()));
                        output.accept(ModItems.MARK_5_SUITCASE.get());
                        output.accept(ModItems.COLANTOTTE_BRACELETS.get());
                        output.accept(ModItems.STARK_WATCH.get());
                        output.accept(ModItems.STARK_TABLET.get());
                        output.accept(ModItems.VERONICA.get());
                        output.accept(ModItems.ULTRON_AI_CORE.get());
                        output.accept(ModItems.NANO_HOUSING.get());
                    })
                    .build());

    /**
     * Explicit list. The base suit is listed first, then the Iron Spider pieces, each in
     * head-to-feet order, then the components that category() classes as Spider-Man.
     */
    public static final Supplier<CreativeModeTab> SPIDER_MAN = TABS.register("spider_man",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.spider_man"))
                    .icon(() -> new ItemStack(ModItems.SPIDER_SUIT_HELMET.get()))
                    .withTabsBefore(id("iron_man"))
                    .displayItems((params, output) -> {
                        // base Spider-Man suit then the Iron Spider variant
                        output.accept(ModItems.SPIDER_SUIT_HELMET.get());
                        output.accept(ModItems.SPIDER_SUIT_CHESTPLATE.get());
                        output.accept(ModItems.SPIDER_SUIT_LEGGINGS.get());
                        output.accept(ModItems.SPIDER_SUIT_BOOTS.get());
                        output.accept(ModItems.IRON_SPIDER_HELMET.get());
                        output.accept(ModItems.IRON_SPIDER_CHESTPLATE.get());
                        output.accept(ModItems.IRON_SPIDER_LEGGINGS.get());
                        output.accept(ModItems.IRON_SPIDER_BOOTS.get());
                        // the villain drops classed as Spider-Man
                        output.accept(ModItems.CONDUCTIVE_ENERGY_COMPONENT.get());
                        output.accept(ModItems.GOBLIN_GLIDER_STABILISER.get());
                        output.accept(ModItems.MECHANICAL_CONTROL_CORE.get());
                        output.accept(ModItems.FLIGHT_SYSTEM_COMPONENT.get());
                        output.accept(ModItems.ILLUSION_TECH_COMPONENT.get());
                    })
                    .build());

    /**
     * Shows BATMAN_ITEMS and "batman_" paths that got past the earlier checks. The batman_ names
     * listed in MATERIALS stop at that check, so they show in the main tab instead.
     */
    public static final Supplier<CreativeModeTab> BATMAN = TABS.register("batman",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.batman"))
                    .icon(() -> new ItemStack(ModBlocks.BAT_COMPUTER.get()))
                    .withTabsBefore(id("spider_man"))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.BATMAN) output.accept(h.get());
                    }))
                    .build());

    /**
     * Marvel sits after Batman in the tab chain even though category() tests the Marvel rule
     * before the Batman rule; tab order and rule order are independent.
     */
    public static final Supplier<CreativeModeTab> MARVEL = TABS.register("marvel",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.marvel"))
                    .icon(() -> new ItemStack(ModItems.CAP_SHIELD.get()))
                    .withTabsBefore(id("batman"))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.MARVEL) output.accept(h.get());
                    }))
                    .build());

    public static final Supplier<CreativeModeTab> DC = TABS.register("dc",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.dc"))
                    .icon(() -> new ItemStack(ModItems.FLASH_CHESTPLATE.get()))
                    .withTabsBefore(id("marvel"))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.DC) output.accept(h.get());
                    }))
                    .build());

    /**
     * Only spawn eggs reach MOBS, through the "_spawn_egg" test near the top of category().
     */
    public static final Supplier<CreativeModeTab> MOBS = TABS.register("mobs",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorrira.mobs"))
                    .icon(() -> new ItemStack(ModItems.TERRORIST_SPAWN_EGG.get()))
                    .withTabsBefore(id("dc"))
                    .displayItems((params, output) -> ModItems.ITEMS.getEntries().forEach(h -> {
                        if (category(h.getId()) == Category.MOBS) output.accept(h.get());
                    }))
                    .build());

    // ---- categorisation ----

    private static Category category(ResourceLocation id) {
        // Rules are tried top to bottom and the first match wins, so moving a check changes where
        // items go. Example: "pym_workbench" stops at MACHINE_ITEMS and "pym_crystal_dust" stops
        // at MATERIALS, so neither reaches the Marvel test p.contains("pym_").
        String p = id.getPath();
        if (hidden(p)) return Category.HIDDEN;
        if (p.endsWith("_spawn_egg")) return Category.MOBS;
        if (MATERIALS.contains(p)) return Category.MAIN;
        // Because this check comes before the machine and franchise checks, an id that
        // ModGuns.isWeapon accepts goes to the weapons tab even if it also starts with a hero
        // prefix.
        if (ModGuns.isWeapon(p)) return Category.WEAPONS;
        if (MACHINE_ITEMS.contains(p)) return Category.MACHINES;

        // --- Iron Man ---
        if (p.startsWith("mark_") || p.startsWith("iron_man_base_")
                || p.startsWith("iron_patriot_") || p.equals("patriot_enamel_kit")
                || p.equals("shoulder_minigun")
                || IRON_MAN_EXTRA.contains(p)
                || ModItems.SUIT_MODULE_IDS.contains(p)
                || p.equals("carbon_fibre_plate"))
            return Category.IRON_MAN;

        // --- Spider-Man ---
        if (p.startsWith("spider_suit_") || p.startsWith("iron_spider_")
                || p.equals("conductive_energy_component") || p.equals("goblin_glider_stabiliser")
                || p.equals("mechanical_control_core") || p.equals("flight_system_component")
                || p.equals("illusion_tech_component"))
            return Category.SPIDER_MAN;

        // --- DC ---
        if (p.startsWith("flash_") || p.equals("velocity_cell") || p.equals("conductive_weave")
                || p.startsWith("green_arrow_") || p.endsWith("_arrow")
                || p.startsWith("superman_") || p.startsWith("shazam_")
                || p.startsWith("green_lantern_") || p.startsWith("blue_beetle_")
                || p.startsWith("construct_"))
            return Category.DC;

        // --- Marvel ---
        if (p.startsWith("captain_america_") || p.startsWith("thor_") || p.equals("mjolnir")
                || p.equals("uru_ingot") || p.equals("asgardian_steel_ingot") || p.equals("bifrost_crystal")
                || p.startsWith("bruce_banner_") || p.equals("gamma_serum")
                || p.startsWith("sorcerer_") || p.equals("mystic_tome") || p.equals("ancient_spellbook")
                || p.equals("sling_ring") || p.equals("cloak_of_levitation") || p.equals("mirror_shard")
                || p.equals("sanctum_relic") || p.equals("dark_sigil")
                || p.equals("eye_of_agamotto") || p.equals("vishanti_tome") || p.equals("sanctum_altar")
                || p.startsWith("ant_man_") || p.contains("pym_") || p.equals("gamma_workbench")
                || p.startsWith("bifrost_") || p.startsWith("asgardian_") || p.startsWith("rune_")
                || p.equals("golden_bricks")
                || p.startsWith("loki_") || p.startsWith("venom_") || p.startsWith("symbiote_")
                || p.equals("containment_pod")
                || p.equals("seidr_thread") || p.equals("verdant_cloth") || p.startsWith("trickster_")
                || p.equals("illusion_core")
                || p.startsWith("black_panther_") || p.equals("vibranium_weave")
                || p.startsWith("punisher_") || p.startsWith("deadpool_") || p.startsWith("wolverine_")
                || p.startsWith("quicksilver_") || p.startsWith("storm_") || p.startsWith("silver_surfer_")
                || p.startsWith("magneto_") || p.startsWith("vision_")
                || p.startsWith("wasp_") || p.startsWith("moon_knight_") || p.startsWith("mister_fantastic_")
                || p.equals("crescent_dart") || p.startsWith("human_torch_") || p.startsWith("the_thing_")
                || p.startsWith("invisible_woman_")
                || p.startsWith("beast_") || p.equals("cosmic_ray_fragment") || p.equals("x_gene")
                || p.equals("mutant_table"))
            return Category.MARVEL;

        // --- Batman ---
        if (BATMAN_ITEMS.contains(p) || p.startsWith("batman_"))
            return Category.BATMAN;
        if (p.endsWith("_spawn_egg"))
            return Category.MOBS;
        // Fallback: any path no rule matched, such as a new item with an unlisted prefix, shows in
        // the main tab instead of disappearing from every tab.
        return Category.MAIN;
    }

    /**
     * Builds "lorrira:<path>". The path must match a name registered in TABS for withTabsBefore
     * to find the tab.
     */
    private static net.minecraft.resources.ResourceLocation id(String path) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lorrira", path);
    }
}
