/*
 * Declares every item of the mod through the single DeferredRegister ITEMS. Each public field is a
 * holder that stays empty until the platform's item registry event runs the supplier given to it.
 * Plain items go through registerSimpleItem. Items with behaviour or extra settings pass a lambda
 * that builds the item later, and private helpers at the end give each armour family its material,
 * durability multiplier, rarity and fire resistance. Static blocks loop over enums and string
 * lists to register whole sets and keep them in lookup maps keyed by colour, hero, slot, kind or
 * tier. The public heroPiece and suitPiece accessors read those maps and unwrap the holder, so
 * they only return an item once registration has filled it.
 */
package com.lorrira.registry;

import com.lorrira.asgard.AsgardianTier;
import com.lorrira.bat.BatarangItem;
import com.lorrira.cap.CapShieldItem;
import com.lorrira.deadpool.DeadpoolKatanaItem;
import com.lorrira.groot.GrootItems;
import com.lorrira.hero.FormArmorItem;
import com.lorrira.hero.Hero;
import com.lorrira.hero.arrow.GreenArrowBowItem;
import com.lorrira.hero.arrow.TrickArrowItem;
import com.lorrira.hero.lantern.ConstructTools;
import com.lorrira.hero.shazam.ShazamBoltItem;
import com.lorrira.hero.sue.SuePowers;
import com.lorrira.hero.thing.ThingPowers;
import com.lorrira.hero.torch.TorchPowers;
import com.lorrira.hulk.BannerSuitItem;
import com.lorrira.hulk.GammaSerumItem;
import com.lorrira.item.ColantotteBraceletsItem;
import com.lorrira.item.SpiderSuitItem;
import com.lorrira.item.StarkTabletItem;
import com.lorrira.item.SuitArmorItem;
import com.lorrira.item.SuitcaseItem;
import com.lorrira.legion.StarkWatchItem;
import com.lorrira.legion.VeronicaBeaconItem;
import com.lorrira.loki.TricksterSigilItem;
import com.lorrira.nano.IronSpiderSuitItem;
import com.lorrira.nano.NanoHousingItem;
import com.lorrira.panther.PantherChestItem;
import com.lorrira.punisher.BattleVanItem;
import com.lorrira.strange.CloakItem;
import com.lorrira.strange.EyeOfAgamottoItem;
import com.lorrira.strange.SlingRingItem;
import com.lorrira.strange.Spell;
import com.lorrira.strange.SpellbookItem;
import com.lorrira.suit.SuitTier;
import com.lorrira.thor.MjolnirItem;
import com.lorrira.ultron.AiCoreItem;
import com.lorrira.venom.SymbiotePodItem;
import com.lorrira.venom.VenomSuitItem;
import com.lorrira.villain.BossRewardItem;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The LorriRa item registry. */
public final class ModItems {
    /**
     * ITEMS must stay the first static field. Static initializers run top to bottom and every
     * later field and static block calls ITEMS, so moving it lower would make those calls hit a
     * null register while the class loads. Every name registered below is placed under the
     * "lorrira" namespace, e.g. "lorrira:raw_titanium".
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("lorrira");

    /**
     * The string is the registry path, not the field name, so a field can be renamed freely but
     * changing the string changes the item's id. Every path passed to ITEMS must be unique,
     * because DeferredRegister rejects a second registration under the same name.
     */
    public static final DeferredItem<Item> RAW_TITANIUM =
            ITEMS.registerSimpleItem("raw_titanium");
    public static final DeferredItem<Item> TITANIUM_INGOT =
            ITEMS.registerSimpleItem("titanium_ingot");

    /**
     * Default Item.Properties means a stack size of 64, COMMON rarity and no fire resistance;
     * every registerSimpleItem call below without a second argument gets exactly that.
     */
    public static final DeferredItem<Item> RAW_VIBRANIUM =
            ITEMS.registerSimpleItem("raw_vibranium");
    public static final DeferredItem<Item> VIBRANIUM_INGOT =
            ITEMS.registerSimpleItem("vibranium_ingot");

    // --- Materials ---

    public static final DeferredItem<Item> STEEL_INGOT = ITEMS.registerSimpleItem("steel_ingot");
    public static final DeferredItem<Item> RADIOACTIVE_SHARD = ITEMS.registerSimpleItem("radioactive_shard");
    public static final DeferredItem<Item> SAPPHIRE = ITEMS.registerSimpleItem("sapphire");
    public static final DeferredItem<Item> RUBY = ITEMS.registerSimpleItem("ruby");
    /**
     * The paths spell "aluminium" throughout, so any lookup by id must use that spelling.
     */
    public static final DeferredItem<Item> RAW_ALUMINIUM = ITEMS.registerSimpleItem("raw_aluminium");
    public static final DeferredItem<Item> ALUMINIUM_INGOT = ITEMS.registerSimpleItem("aluminium_ingot");
    public static final DeferredItem<Item> RAW_PALLADIUM = ITEMS.registerSimpleItem("raw_palladium");
    public static final DeferredItem<Item> PALLADIUM_INGOT = ITEMS.registerSimpleItem("palladium_ingot");
    public static final DeferredItem<Item> HIGH_STRENGTH_STEEL_INGOT =
            ITEMS.registerSimpleItem("high_strength_steel_ingot");
    public static final DeferredItem<Item> CHROME_LINED_STEEL_INGOT =
            ITEMS.registerSimpleItem("chrome_lined_steel_ingot");
    public static final DeferredItem<Item> POLYMER_COMPONENT =
            ITEMS.registerSimpleItem("polymer_component");
    public static final DeferredItem<Item> REFINED_IRON =
            ITEMS.registerSimpleItem("refined_iron");
    public static final DeferredItem<Item> CARBON = ITEMS.registerSimpleItem("carbon");
    public static final DeferredItem<Item> REFINED_REDSTONE =
            ITEMS.registerSimpleItem("refined_redstone");
    public static final DeferredItem<Item> SILICON_WAFER =
            ITEMS.registerSimpleItem("silicon_wafer");
    public static final DeferredItem<Item> RAW_LATEX = ITEMS.registerSimpleItem("raw_latex");
    public static final DeferredItem<Item> RUBBER = ITEMS.registerSimpleItem("rubber");

    // --- Suit components ---

    public static final DeferredItem<Item> IRON_PLATE = ITEMS.registerSimpleItem("iron_plate");
    public static final DeferredItem<Item> GOLD_PLATE = ITEMS.registerSimpleItem("gold_plate");
    public static final DeferredItem<Item> STEEL_PLATE = ITEMS.registerSimpleItem("steel_plate");
    public static final DeferredItem<Item> ALUMINIUM_PLATE = ITEMS.registerSimpleItem("aluminium_plate");
    public static final DeferredItem<Item> TITANIUM_PLATE = ITEMS.registerSimpleItem("titanium_plate");
    /**
     * fireResistant lets a dropped stack of this plate survive fire and lava, which none of the
     * other plates in this group do.
     */
    public static final DeferredItem<Item> TITANIUM_ALLOY_PLATE =
            ITEMS.registerSimpleItem("titanium_alloy_plate", new Item.Properties().fireResistant());
    public static final DeferredItem<Item> LIGHTWEIGHT_ALLOY_PLATE =
            ITEMS.registerSimpleItem("lightweight_alloy_plate");
    public static final DeferredItem<Item> STEEL_ROD = ITEMS.registerSimpleItem("steel_rod");
    public static final DeferredItem<Item> REFINED_IRON_ROD =
            ITEMS.registerSimpleItem("refined_iron_rod");
    public static final DeferredItem<Item> IRON_GEAR = ITEMS.registerSimpleItem("iron_gear");
    public static final DeferredItem<Item> COPPER_WIRE = ITEMS.registerSimpleItem("copper_wire");
    public static final DeferredItem<Item> GOLD_WIRING = ITEMS.registerSimpleItem("gold_wiring");
    public static final DeferredItem<Item> RUBBER_SEALS = ITEMS.registerSimpleItem("rubber_seals");
    public static final DeferredItem<Item> HEAT_SINK = ITEMS.registerSimpleItem("heat_sink");
    public static final DeferredItem<Item> PRISM = ITEMS.registerSimpleItem("prism");
    public static final DeferredItem<Item> IGNITION_MODULE = ITEMS.registerSimpleItem("ignition_module");
    public static final DeferredItem<Item> HYDRAULIC_ACTUATOR = ITEMS.registerSimpleItem("hydraulic_actuator");
    public static final DeferredItem<Item> FLIGHT_STABILISER = ITEMS.registerSimpleItem("flight_stabiliser");
    public static final DeferredItem<Item> PALLADIUM_CORE = ITEMS.registerSimpleItem("palladium_core");
    public static final DeferredItem<Item> COMPUTER_CIRCUIT =
            ITEMS.registerSimpleItem("computer_circuit");

    public static final DeferredItem<Item> REINFORCED_SERVO_MOTOR =
            ITEMS.registerSimpleItem("reinforced_servo_motor");
    public static final DeferredItem<Item> REPULSOR_EMITTER =
            ITEMS.registerSimpleItem("repulsor_emitter");
    public static final DeferredItem<Item> ROCKET_COMPONENT =
            ITEMS.registerSimpleItem("rocket_component");

    /**
     * Rarity only changes the colour of the item's name, so UNCOMMON sets these control units
     * apart visually without changing how they stack or behave.
     */
    public static final DeferredItem<Item> FLIGHT_CONTROL_COMPUTER = ITEMS.registerSimpleItem(
            "flight_control_computer", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> DEPLOYMENT_CONTROL_UNIT = ITEMS.registerSimpleItem(
            "deployment_control_unit", new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * The three arc reactor grades all cap stacks at 16 and climb from UNCOMMON through RARE to
     * EPIC; only the advanced grade below also resists fire.
     */
    public static final DeferredItem<Item> PROTOTYPE_ARC_REACTOR = ITEMS.registerSimpleItem(
            "prototype_arc_reactor", new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> MINIATURE_ARC_REACTOR = ITEMS.registerSimpleItem(
            "miniature_arc_reactor", new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
    public static final DeferredItem<Item> ADVANCED_ARC_REACTOR = ITEMS.registerSimpleItem(
            "advanced_arc_reactor", new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)
                    .fireResistant());
    public static final DeferredItem<Item> ADVANCED_REPULSOR_EMITTER = ITEMS.registerSimpleItem(
            "advanced_repulsor_emitter", new Item.Properties().rarity(Rarity.RARE));

    /**
     * DeferredSpawnEggItem takes the ModEntities holder rather than the resolved entity type, so
     * the entity need not exist yet when this supplier runs. The two hex ints are the egg's base
     * and spot colours.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> TERRORIST_SPAWN_EGG =
            ITEMS.register("terrorist_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.TERRORIST,
                            0x4A4234, 0xA82020, new Item.Properties()));

    // --- Spider suit ---
    public static final DeferredHolder<Item, SpiderSuitItem> SPIDER_SUIT_HELMET =
            spiderPiece("spider_suit_helmet", ArmorItem.Type.HELMET);
    /**
     * spiderPiece is declared near the end of the class; calling a static method before its
     * textual position is legal, and the SpiderSuitItem itself is only built when the register
     * event runs the lambda inside it.
     */
    public static final DeferredHolder<Item, SpiderSuitItem> SPIDER_SUIT_CHESTPLATE =
            spiderPiece("spider_suit_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, SpiderSuitItem> SPIDER_SUIT_LEGGINGS =
            spiderPiece("spider_suit_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, SpiderSuitItem> SPIDER_SUIT_BOOTS =
            spiderPiece("spider_suit_boots", ArmorItem.Type.BOOTS);
    /**
     * The undyed fabric is registered on its own, outside the colour loop below, so its path
     * carries no colour prefix.
     */
    public static final DeferredItem<Item> REINFORCED_FABRIC =
            ITEMS.registerSimpleItem("reinforced_fabric");

    /** One reinforced fabric per dye colour. */
    public static final Map<DyeColor, DeferredItem<Item>> DYED_FABRIC =
            new EnumMap<>(DyeColor.class);
    static {
        // This loop runs after DYED_FABRIC's initializer because static fields and blocks execute
        // in textual order; moved above the field, it would write into a null map. Each colour's
        // getName supplies the prefix, so DyeColor.RED yields "red_reinforced_fabric", and the
        // EnumMap iterates in DyeColor's declaration order whatever order entries were added in.
        for (var c : DyeColor.values()) {
            DYED_FABRIC.put(c, ITEMS.registerSimpleItem(c.getName() + "_reinforced_fabric"));
        }
    }
    public static final DeferredItem<Item> WEB_SHOOTER =
            ITEMS.registerSimpleItem("web_shooter");

    // --- Superhero roster ---

    // Captain America — suit and shield.
    public static final DeferredHolder<Item, ArmorItem> CAP_HELMET =
            capPiece("captain_america_helmet", ArmorItem.Type.HELMET);
    /**
     * capPiece builds a plain ArmorItem from CAPTAIN_AMERICA with multiplier 25; with the
     * chestplate's base of 16 that gives 16 × 25 = 400 durability.
     */
    public static final DeferredHolder<Item, ArmorItem> CAP_CHESTPLATE =
            capPiece("captain_america_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> CAP_LEGGINGS =
            capPiece("captain_america_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> CAP_BOOTS =
            capPiece("captain_america_boots", ArmorItem.Type.BOOTS);
    /**
     * stacksTo(1) keeps the shield unstackable, and CapShieldItem.attributes() supplies its
     * attribute modifiers. Because the Properties are built inside the lambda, that call also
     * waits until registration instead of running when this class loads.
     */
    public static final DeferredHolder<Item, CapShieldItem> CAP_SHIELD =
            ITEMS.register("captain_america_shield", () -> new CapShieldItem(new Item.Properties()
                    .stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                    .attributes(CapShieldItem.attributes())));

    // Thor — Uru armour, Mjolnir, Bifrost crystal.
    public static final DeferredItem<Item> RAW_URU =
            ITEMS.registerSimpleItem("raw_uru", new Item.Properties().fireResistant());
    /**
     * Both Uru materials resist fire; the ingot adds UNCOMMON rarity on top of what raw_uru has.
     */
    public static final DeferredItem<Item> URU_INGOT =
            ITEMS.registerSimpleItem("uru_ingot", new Item.Properties().fireResistant()
                    .rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> ASGARDIAN_STEEL_INGOT =
            ITEMS.registerSimpleItem("asgardian_steel_ingot");
    /**
     * Forcing ENCHANTMENT_GLINT_OVERRIDE to true makes the crystal shimmer as if enchanted while
     * carrying no enchantment.
     */
    public static final DeferredItem<Item> BIFROST_CRYSTAL = ITEMS.registerSimpleItem(
            "bifrost_crystal", new Item.Properties().rarity(Rarity.RARE)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final DeferredHolder<Item, ArmorItem> THOR_HELMET =
            thorPiece("thor_helmet", ArmorItem.Type.HELMET);
    /**
     * thorPiece uses multiplier 37 with fire resistance, so this chestplate gets 16 × 37 = 592
     * durability.
     */
    public static final DeferredHolder<Item, ArmorItem> THOR_CHESTPLATE =
            thorPiece("thor_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> THOR_LEGGINGS =
            thorPiece("thor_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> THOR_BOOTS =
            thorPiece("thor_boots", ArmorItem.Type.BOOTS);
    /**
     * As with CAP_SHIELD, MjolnirItem.attributes() is evaluated inside the supplier, so its
     * modifier set is created together with the item rather than at class load.
     */
    public static final DeferredHolder<Item, MjolnirItem> MJOLNIR =
            ITEMS.register("mjolnir", () -> new MjolnirItem(new Item.Properties()
                    .stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                    .attributes(MjolnirItem.attributes())));

    /**
     * BIFROST_ENERGY_SHARD has the same rarity and forced glint as BIFROST_CRYSTAL; in this file
     * only the path tells the two apart.
     */
    public static final DeferredItem<Item> BIFROST_ENERGY_SHARD = ITEMS.registerSimpleItem(
            "bifrost_energy_shard", new Item.Properties().rarity(Rarity.RARE)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));

    // Batman — suit components.
    public static final DeferredItem<Item> BATMAN_CARBON_WEAVE =
            ITEMS.registerSimpleItem("batman_carbon_weave", new Item.Properties().rarity(Rarity.COMMON));
    /**
     * The component chain from BATMAN_CARBON_WEAVE to BATMAN_NEURAL_LINK steps up from COMMON to
     * EPIC rarity; this only tints names and leaves every stack at the default size.
     */
    public static final DeferredItem<Item> BATMAN_MYOMER_FIBER =
            ITEMS.registerSimpleItem("batman_myomer_fiber", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> BATMAN_POWER_CELL =
            ITEMS.registerSimpleItem("batman_power_cell", new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> BATMAN_STEALTH_LINING =
            ITEMS.registerSimpleItem("batman_stealth_lining", new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> BATMAN_JET_SERVO =
            ITEMS.registerSimpleItem("batman_jet_servo", new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> BATMAN_EMBLEM_PLATE =
            ITEMS.registerSimpleItem("batman_emblem_plate", new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> BATMAN_NEURAL_LINK =
            ITEMS.registerSimpleItem("batman_neural_link", new Item.Properties().rarity(Rarity.EPIC));
    public static final DeferredItem<Item> RUNE_FRAGMENT =
            ITEMS.registerSimpleItem("rune_fragment", new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * durability(16) gives the core a damage bar of 16 uses and also limits it to one per stack.
     * It is the only registerSimpleItem entry here that has durability, and it always glints
     * through the forced override.
     */
    public static final DeferredItem<Item> RUNE_CORE =
            ITEMS.registerSimpleItem("rune_core", new Item.Properties().durability(16)
                    .rarity(Rarity.EPIC).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final DeferredItem<Item> ASGARDIAN_ORE_CHUNK =
            ITEMS.registerSimpleItem("asgardian_ore_chunk");

    /**
     * SwordItem.createAttributes adds 3 to the tier's own damage bonus and applies -2.4 to the
     * base attack speed of 4, leaving 1.6 swings per second.
     */
    public static final DeferredItem<Item> ASGARDIAN_SWORD =
            ITEMS.register("asgardian_sword",
                    () -> new SwordItem(AsgardianTier.TIER,
                            new Item.Properties().fireResistant().rarity(Rarity.EPIC)
                                    .attributes(SwordItem.createAttributes(
                                            AsgardianTier.TIER, 3, -2.4F))));
    /**
     * The axe adds 5.0 damage and a -3.0 speed modifier, so it swings at 4 - 3.0 = 1.0 per second,
     * slower and harder-hitting than the sword above.
     */
    public static final DeferredItem<Item> ASGARDIAN_AXE =
            ITEMS.register("asgardian_axe",
                    () -> new AxeItem(AsgardianTier.TIER,
                            new Item.Properties().fireResistant().rarity(Rarity.EPIC)
                                    .attributes(AxeItem.createAttributes(
                                            AsgardianTier.TIER, 5.0F, -3.0F))));
    /**
     * The pickaxe adds 1.0 damage and -2.8 speed, leaving 1.2 swings per second. All three tools
     * take mining speed, uses and base damage bonus from the shared AsgardianTier.TIER.
     */
    public static final DeferredItem<Item> ASGARDIAN_PICKAXE =
            ITEMS.register("asgardian_pickaxe",
                    () -> new PickaxeItem(AsgardianTier.TIER,
                            new Item.Properties().fireResistant().rarity(Rarity.EPIC)
                                    .attributes(PickaxeItem.createAttributes(
                                            AsgardianTier.TIER, 1.0F, -2.8F))));
    public static final DeferredHolder<Item, ArmorItem> ASGARDIAN_HELMET =
            asgardianPiece("asgardian_helmet", ArmorItem.Type.HELMET);
    /**
     * asgardianPiece uses multiplier 42 with fire resistance and RARE, so a chestplate reaches 16
     * × 42 = 672 durability; only the venom pieces use a larger multiplier.
     */
    public static final DeferredHolder<Item, ArmorItem> ASGARDIAN_CHESTPLATE =
            asgardianPiece("asgardian_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> ASGARDIAN_LEGGINGS =
            asgardianPiece("asgardian_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> ASGARDIAN_BOOTS =
            asgardianPiece("asgardian_boots", ArmorItem.Type.BOOTS);

    /**
     * Every spawn egg below wraps a ModEntities holder exactly as TERRORIST_SPAWN_EGG does; only
     * the entity and the two colour ints change.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CITIZEN_SPAWN_EGG =
            ITEMS.register("citizen_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.CITIZEN,
                            0x273652, 0xC68E5E, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> EINHERJAR_SPAWN_EGG =
            ITEMS.register("einherjar_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.EINHERJAR,
                            0xD9B44A, 0xE8E4D8, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BERSERKER_SPAWN_EGG =
            ITEMS.register("berserker_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.BERSERKER,
                            0x7A2E1E, 0xD9B44A, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CORRUPTED_ASGARDIAN_SPAWN_EGG =
            ITEMS.register("corrupted_asgardian_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.CORRUPTED_ASGARDIAN,
                            0x2A1B3D, 0x7DFF9A, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BIFROST_GUARDIAN_SPAWN_EGG =
            ITEMS.register("bifrost_guardian_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.BIFROST_GUARDIAN,
                            0xF5D76E, 0x8F5CFF, new Item.Properties()));
    /**
     * AiCoreItem is stored in a DeferredItem<Item> rather than a typed holder, so callers receive
     * a plain Item and must cast to reach AiCoreItem's own methods.
     */
    public static final DeferredItem<Item> ULTRON_AI_CORE =
            ITEMS.register("ultron_ai_core", () -> new AiCoreItem(new Item.Properties()
                    .stacksTo(16).fireResistant().rarity(Rarity.EPIC)));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ULTRON_SPAWN_EGG =
            ITEMS.register("ultron_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.ULTRON, 0xA8ADB4, 0xD01818, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ULTRON_SENTRY_SPAWN_EGG =
            ITEMS.register("ultron_sentry_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.ULTRON_SENTRY, 0x5A5F66, 0xD01818, new Item.Properties()));
    /**
     * In every BossRewardItem registration in this file the second constructor argument repeats
     * the registry path, and each stacks to 16 with EPIC rarity.
     */
    public static final DeferredItem<Item> CONDUCTIVE_ENERGY_COMPONENT =
            ITEMS.register("conductive_energy_component", () -> new BossRewardItem(
                    new Item.Properties().stacksTo(16).fireResistant().rarity(Rarity.EPIC),
                    "conductive_energy_component"));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ELECTRO_SPAWN_EGG =
            ITEMS.register("electro_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.ELECTRO, 0x1E5FD0, 0xF2E14C, new Item.Properties()));
    /**
     * The nanite cluster and nano arc reactor are both EPIC and fire resistant; only the reactor
     * caps its stack at 16.
     */
    public static final DeferredItem<Item> NANITE_CLUSTER = ITEMS.registerSimpleItem(
            "nanite_cluster", new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    public static final DeferredItem<Item> NANO_ARC_REACTOR = ITEMS.registerSimpleItem(
            "nano_arc_reactor", new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)
                    .fireResistant());
    public static final DeferredItem<Item> NANOTECH_SCHEMATIC = ITEMS.register(
            "nanotech_schematic", () -> new BossRewardItem(
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC),
                    "nanotech_schematic"));
    /**
     * NANO_HOUSING is unstackable and fire resistant; everything else about it comes from
     * NanoHousingItem.
     */
    public static final DeferredItem<Item> NANO_HOUSING = ITEMS.register(
            "nano_housing", () -> new NanoHousingItem(new Item.Properties().stacksTo(1)
                    .fireResistant().rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, IronSpiderSuitItem> IRON_SPIDER_HELMET =
            ironSpiderPiece("iron_spider_helmet", ArmorItem.Type.HELMET);
    /**
     * ironSpiderPiece pairs multiplier 40 with fire resistance and EPIC, so the helmet gets 11 ×
     * 40 = 440 durability.
     */
    public static final DeferredHolder<Item, IronSpiderSuitItem> IRON_SPIDER_CHESTPLATE =
            ironSpiderPiece("iron_spider_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, IronSpiderSuitItem> IRON_SPIDER_LEGGINGS =
            ironSpiderPiece("iron_spider_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, IronSpiderSuitItem> IRON_SPIDER_BOOTS =
            ironSpiderPiece("iron_spider_boots", ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> GOBLIN_GLIDER_STABILISER = ITEMS.register(
            "goblin_glider_stabiliser", () -> new BossRewardItem(
                    new Item.Properties().stacksTo(16).fireResistant().rarity(Rarity.EPIC),
                    "goblin_glider_stabiliser"));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> GREEN_GOBLIN_SPAWN_EGG =
            ITEMS.register("green_goblin_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.GREEN_GOBLIN, 0x2E7D32, 0x7B1FA2, new Item.Properties()));
    public static final DeferredItem<Item> MECHANICAL_CONTROL_CORE = ITEMS.register(
            "mechanical_control_core", () -> new BossRewardItem(
                    new Item.Properties().stacksTo(16).fireResistant().rarity(Rarity.EPIC),
                    "mechanical_control_core"));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> DOCTOR_OCTOPUS_SPAWN_EGG =
            ITEMS.register("doctor_octopus_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.DOCTOR_OCTOPUS, 0x4E5B31, 0xC0A040, new Item.Properties()));
    public static final DeferredItem<Item> FLIGHT_SYSTEM_COMPONENT = ITEMS.register(
            "flight_system_component", () -> new BossRewardItem(
                    new Item.Properties().stacksTo(16).fireResistant().rarity(Rarity.EPIC),
                    "flight_system_component"));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> VULTURE_SPAWN_EGG =
            ITEMS.register("vulture_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.VULTURE, 0x2F4F2F, 0x9E9E9E, new Item.Properties()));
    public static final DeferredItem<Item> ILLUSION_TECH_COMPONENT = ITEMS.register(
            "illusion_tech_component", () -> new BossRewardItem(
                    new Item.Properties().stacksTo(16).fireResistant().rarity(Rarity.EPIC),
                    "illusion_tech_component"));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> MYSTERIO_SPAWN_EGG =
            ITEMS.register("mysterio_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.MYSTERIO, 0x388E3C, 0x6A1B9A, new Item.Properties()));
    /**
     * The holder keeps the BattleVanItem type, so callers can use its methods without casting,
     * unlike the DeferredItem<Item> fields.
     */
    public static final DeferredHolder<Item, BattleVanItem> BATTLE_VAN = ITEMS.register(
            "battle_van", () -> new BattleVanItem(new Item.Properties().stacksTo(1)
                    .rarity(Rarity.RARE)));

    /**
     * The four punisher pieces are written out inline instead of through a helper, each with
     * multiplier 30 and default rarity; the boots, base 13, get 13 × 30 = 390 durability.
     */
    public static final DeferredHolder<Item, ArmorItem> PUNISHER_HELMET = ITEMS.register(
            "punisher_helmet", () -> new ArmorItem(ModArmorMaterials.PUNISHER, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(30))));
    public static final DeferredHolder<Item, ArmorItem> PUNISHER_VEST = ITEMS.register(
            "punisher_vest", () -> new ArmorItem(ModArmorMaterials.PUNISHER, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(30))));
    public static final DeferredHolder<Item, ArmorItem> PUNISHER_TROUSERS = ITEMS.register(
            "punisher_trousers", () -> new ArmorItem(ModArmorMaterials.PUNISHER, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(30))));
    public static final DeferredHolder<Item, ArmorItem> PUNISHER_BOOTS = ITEMS.register(
            "punisher_boots", () -> new ArmorItem(ModArmorMaterials.PUNISHER, ArmorItem.Type.BOOTS,
                    new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(30))));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> HOLLOW_KING_SPAWN_EGG =
            ITEMS.register("hollow_king_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.HOLLOW_KING, 0x1B1426, 0xD9B44A, new Item.Properties()));

    /**
     * bannerPiece uses 15, the lowest armour multiplier in the file, so the glasses last only 11 ×
     * 15 = 165 uses.
     */
    public static final DeferredHolder<Item, BannerSuitItem> BANNER_GLASSES =
            bannerPiece("bruce_banner_glasses", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, BannerSuitItem> BANNER_LAB_COAT =
            bannerPiece("bruce_banner_lab_coat", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, BannerSuitItem> BANNER_TROUSERS =
            bannerPiece("bruce_banner_trousers", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, BannerSuitItem> BANNER_SHOES =
            bannerPiece("bruce_banner_shoes", ArmorItem.Type.BOOTS);
    /**
     * GammaSerumItem stacks to 16 with UNCOMMON rarity; its effect lives in that class.
     */
    public static final DeferredHolder<Item, GammaSerumItem> GAMMA_SERUM =
            ITEMS.register("gamma_serum", () -> new GammaSerumItem(
                    new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> VIBRANIUM_NUGGET =
            ITEMS.registerSimpleItem("vibranium_nugget");
    public static final DeferredItem<Item> VIBRANIUM_WEAVE =
            ITEMS.registerSimpleItem("vibranium_weave");

    /**
     * pantherPiece covers three of the four slots; the chestplate is registered inline below
     * because it uses PantherChestItem instead of ArmorItem.
     */
    public static final DeferredHolder<Item, ArmorItem> PANTHER_HELMET =
            pantherPiece("black_panther_helmet", ArmorItem.Type.HELMET);
    /**
     * PantherChestItem takes no slot argument, yet the durability still uses the chestplate base
     * with pantherPiece's multiplier 38, giving 16 × 38 = 608, and the same RARE rarity, matching
     * the other three pieces.
     */
    public static final DeferredHolder<Item, ArmorItem> PANTHER_CHESTPLATE = ITEMS.register(
            "black_panther_chestplate", () -> new PantherChestItem(ModArmorMaterials.BLACK_PANTHER,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(38))
                            .rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, ArmorItem> PANTHER_LEGGINGS =
            pantherPiece("black_panther_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> PANTHER_BOOTS =
            pantherPiece("black_panther_boots", ArmorItem.Type.BOOTS);

    /**
     * batmanPiece uses multiplier 34 and RARE, so the cowl gets 11 × 34 = 374 durability.
     */
    public static final DeferredHolder<Item, ArmorItem> BATMAN_COWL =
            batmanPiece("batman_cowl", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> BATMAN_CHESTPLATE =
            batmanPiece("batman_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> BATMAN_LEGGINGS =
            batmanPiece("batman_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> BATMAN_BOOTS =
            batmanPiece("batman_boots", ArmorItem.Type.BOOTS);
    /**
     * The four throwables share BatarangItem and a stack limit of 16; they differ here only in
     * path and in the Kind value passed last.
     */
    public static final DeferredHolder<Item, BatarangItem> BATARANG =
            ITEMS.register("batarang", () -> new BatarangItem(
                    new Item.Properties().stacksTo(16), BatarangItem.Kind.BATARANG));
    public static final DeferredHolder<Item, BatarangItem> EXPLOSIVE_BATARANG =
            ITEMS.register("explosive_batarang", () -> new BatarangItem(
                    new Item.Properties().stacksTo(16),
                    BatarangItem.Kind.EXPLOSIVE));
    public static final DeferredHolder<Item, BatarangItem> SHOCK_BATARANG =
            ITEMS.register("shock_batarang", () -> new BatarangItem(
                    new Item.Properties().stacksTo(16), BatarangItem.Kind.SHOCK));
    public static final DeferredHolder<Item, BatarangItem> SMOKE_PELLET =
            ITEMS.register("smoke_pellet", () -> new BatarangItem(
                    new Item.Properties().stacksTo(16), BatarangItem.Kind.SMOKE));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ALFRED_SPAWN_EGG =
            ITEMS.register("alfred_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.ALFRED, 0x1A1A1E, 0xE8E8EC, new Item.Properties()));

    public static final DeferredItem<Item> SEIDR_THREAD = ITEMS.registerSimpleItem(
            "seidr_thread", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> VERDANT_CLOTH = ITEMS.registerSimpleItem(
            "verdant_cloth", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> TRICKSTER_HORN = ITEMS.registerSimpleItem(
            "trickster_horn", new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> ILLUSION_CORE = ITEMS.registerSimpleItem(
            "illusion_core", new Item.Properties().rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    /**
     * The sigil is unstackable and always glints through the same override the crystal items use.
     */
    public static final DeferredHolder<Item, TricksterSigilItem> TRICKSTER_SIGIL =
            ITEMS.register("trickster_sigil", () -> new TricksterSigilItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * LOKI_DAGGER reuses AsgardianTier.TIER but adds only 1 damage with a -1.6 speed modifier,
     * giving 4 - 1.6 = 2.4 swings per second, faster than ASGARDIAN_SWORD's 1.6.
     */
    public static final DeferredItem<Item> LOKI_DAGGER = ITEMS.register("loki_dagger",
            () -> new SwordItem(AsgardianTier.TIER,
                    new Item.Properties().fireResistant().rarity(Rarity.EPIC)
                            .attributes(SwordItem.createAttributes(
                                    AsgardianTier.TIER, 1, -1.6F))));
    /**
     * lokiPiece uses multiplier 30 with EPIC rarity and, unlike the Thor and Asgardian sets, no
     * fire resistance.
     */
    public static final DeferredHolder<Item, ArmorItem> LOKI_HELMET =
            lokiPiece("loki_helmet", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> LOKI_CHESTPLATE =
            lokiPiece("loki_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> LOKI_LEGGINGS =
            lokiPiece("loki_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> LOKI_BOOTS =
            lokiPiece("loki_boots", ArmorItem.Type.BOOTS);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> LOKI_BOSS_SPAWN_EGG =
            ITEMS.register("loki_boss_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.LOKI_BOSS, 0x1F7A3C, 0xD9B44A, new Item.Properties()));

    public static final DeferredItem<Item> CONDUCTIVE_WEAVE = ITEMS.registerSimpleItem(
            "conductive_weave", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> VELOCITY_CELL = ITEMS.registerSimpleItem(
            "velocity_cell", new Item.Properties().rarity(Rarity.RARE));

    /**
     * flashPiece uses multiplier 28, so these leggings, base 15, get 15 × 28 = 420 durability.
     */
    public static final DeferredHolder<Item, ArmorItem> FLASH_HELMET =
            flashPiece("flash_helmet", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> FLASH_CHESTPLATE =
            flashPiece("flash_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> FLASH_LEGGINGS =
            flashPiece("flash_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> FLASH_BOOTS =
            flashPiece("flash_boots", ArmorItem.Type.BOOTS);

    /**
     * heroPiece receives ModArmorMaterials.DEADPOOL as an argument, so that holder is read right
     * here while ModItems initialises, not later inside the supplier; it must already be set by
     * then. Helpers such as thorPiece read their material only when the lambda runs.
     */
    public static final DeferredHolder<Item, ArmorItem> DEADPOOL_MASK =
            heroPiece("deadpool_mask", ModArmorMaterials.DEADPOOL, ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> DEADPOOL_SUIT =
            heroPiece("deadpool_suit", ModArmorMaterials.DEADPOOL, ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> DEADPOOL_TROUSERS =
            heroPiece("deadpool_trousers", ModArmorMaterials.DEADPOOL, ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> DEADPOOL_BOOTS =
            heroPiece("deadpool_boots", ModArmorMaterials.DEADPOOL, ArmorItem.Type.BOOTS);
    /**
     * DeadpoolKatanaItem gets only a rarity here; no attributes or stack limit are set in this
     * file.
     */
    public static final DeferredHolder<Item, DeadpoolKatanaItem> DEADPOOL_KATANA =
            ITEMS.register("deadpool_katana", () -> new DeadpoolKatanaItem(
                    new Item.Properties().rarity(Rarity.RARE)));

    public static final DeferredItem<Item> ADAMANTIUM_INGOT = ITEMS.registerSimpleItem(
            "adamantium_ingot", new Item.Properties().rarity(Rarity.RARE).fireResistant());

    /**
     * Same early material read as the DEADPOOL pieces, here with ModArmorMaterials.WOLVERINE, and
     * the same multiplier 30 and RARE.
     */
    public static final DeferredHolder<Item, ArmorItem> WOLVERINE_COWL =
            heroPiece("wolverine_cowl", ModArmorMaterials.WOLVERINE, ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> WOLVERINE_SUIT =
            heroPiece("wolverine_suit", ModArmorMaterials.WOLVERINE, ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> WOLVERINE_TROUSERS =
            heroPiece("wolverine_trousers", ModArmorMaterials.WOLVERINE, ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> WOLVERINE_BOOTS =
            heroPiece("wolverine_boots", ModArmorMaterials.WOLVERINE, ArmorItem.Type.BOOTS);

    /**
     * durability(1200) gives the bow 1200 uses and also limits it to a stack of one.
     */
    public static final DeferredHolder<Item, GreenArrowBowItem> GREEN_ARROW_BOW =
            ITEMS.register("green_arrow_bow", () -> new GreenArrowBowItem(
                    new Item.Properties().durability(1200).rarity(Rarity.RARE)));
    /**
     * The four trick arrows share TrickArrowItem and default properties; they differ here only in
     * path and in the integer passed after the properties.
     */
    public static final DeferredHolder<Item, TrickArrowItem> EXPLOSIVE_ARROW =
            ITEMS.register("explosive_arrow",
                    () -> new TrickArrowItem(new Item.Properties(), 1));
    public static final DeferredHolder<Item, TrickArrowItem> ELECTRIC_ARROW =
            ITEMS.register("electric_arrow",
                    () -> new TrickArrowItem(new Item.Properties(), 2));
    public static final DeferredHolder<Item, TrickArrowItem> SMOKE_ARROW =
            ITEMS.register("smoke_arrow",
                    () -> new TrickArrowItem(new Item.Properties(), 3));
    public static final DeferredHolder<Item, TrickArrowItem> GRAPPLE_ARROW =
            ITEMS.register("grapple_arrow",
                    () -> new TrickArrowItem(new Item.Properties(), 4));
    public static final DeferredHolder<Item, ShazamBoltItem> SHAZAM_BOLT =
            ITEMS.register("shazam_bolt", () -> new ShazamBoltItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Each construct tool calls construct() for its own Properties object instead of sharing one,
     * because Properties is a mutable builder and each supplier runs separately at registration.
     */
    public static final DeferredHolder<Item, Item> CONSTRUCT_SWORD =
            ITEMS.register("construct_sword", () -> new ConstructTools.Sword(construct()));
    public static final DeferredHolder<Item, Item> CONSTRUCT_PICKAXE =
            ITEMS.register("construct_pickaxe", () -> new ConstructTools.Pick(construct()));
    public static final DeferredHolder<Item, Item> CONSTRUCT_AXE =
            ITEMS.register("construct_axe", () -> new ConstructTools.Axe(construct()));
    public static final DeferredHolder<Item, Item> CONSTRUCT_SHOVEL =
            ITEMS.register("construct_shovel", () -> new ConstructTools.Shovel(construct()));
    public static final DeferredHolder<Item, Item> CONSTRUCT_HOE =
            ITEMS.register("construct_hoe", () -> new ConstructTools.Hoe(construct()));
    public static final DeferredHolder<Item, Item> CONSTRUCT_SHEARS =
            ITEMS.register("construct_shears", () -> new ConstructTools.Shears(construct()));

    /**
     * CRESCENT_DART caps at 32, between the 16 used by most limited stacks here and the default
     * 64.
     */
    public static final DeferredItem<Item> CRESCENT_DART = ITEMS.registerSimpleItem(
            "crescent_dart", new Item.Properties().stacksTo(32));

    /**
     * Sets the UNBREAKABLE component so the construct tools never lose durability;
     * Unbreakable(false) hides the "Unbreakable" line from the tooltip. A method rather than a
     * shared constant, so each caller gets a fresh builder.
     */
    private static Item.Properties construct() {
        return new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE,
                        new Unbreakable(false));
    }

    /** hero → piece → item. */
    public static final Map<Hero, Map<ArmorItem.Type, DeferredHolder<Item, ArmorItem>>> HERO_SUITS =
            new EnumMap<>(Hero.class);

    static {
        // Runs after HERO_SUITS is initialised, for the same textual-order reason as the
        // DYED_FABRIC block. Every Hero gets exactly four pieces whose paths are h.id, an
        // underscore and the slot name, so a hero with id "x" would get "x_helmet",
        // "x_chestplate", "x_leggings" and "x_boots".
        for (Hero h : Hero.values()) {
            // A fresh EnumMap per hero; reusing one map would leave every hero pointing at the
            // last hero's pieces.
            var pieces = new EnumMap<ArmorItem.Type, DeferredHolder<Item, ArmorItem>>(ArmorItem.Type.class);
            // The four slots are listed explicitly rather than taken from ArmorItem.Type.values(),
            // which also contains BODY, the animal armour slot.
            for (var t : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
                // Three cases: INVISIBLE_WOMAN gets a FormArmorItem with SuePowers::invisible and
                // form id "invisible_woman_clear"; HUMAN_TORCH and THING get a FormArmorItem whose
                // fire resistance, power and form id are picked by a second test on h; every other
                // hero falls to the plain heroPiece helper. All branches use multiplier 30 and
                // RARE, but only the last reads its material from HEROES at class load.
                pieces.put(t, h == Hero.INVISIBLE_WOMAN
                        ? ITEMS.register(h.id + "_" + t.getName(), () -> new FormArmorItem(
                                ModArmorMaterials.HEROES.get(h), t,
                                new Item.Properties().durability(t.getDurability(30)).rarity(Rarity.RARE),
                                SuePowers::invisible, "invisible_woman_clear"))
                        : (h == Hero.HUMAN_TORCH || h == Hero.THING)
                                ? ITEMS.register(h.id + "_" + t.getName(), () -> new FormArmorItem(
                                        ModArmorMaterials.HEROES.get(h), t,
                                        h == Hero.HUMAN_TORCH
                                        ? new Item.Properties().durability(t.getDurability(30)).rarity(Rarity.RARE).fireResistant()
                                        : new Item.Properties().durability(t.getDurability(30)).rarity(Rarity.RARE),
                                        h == Hero.HUMAN_TORCH
                                        ? TorchPowers::flamed
                                        : ThingPowers::rock,
                                        h == Hero.HUMAN_TORCH ? "human_torch_flame" : "the_thing_rock"))
                : heroPiece(h.id + "_" + t.getName(), ModArmorMaterials.HEROES.get(h), t));
            }
            // The slot map is stored under its hero only after all four slots are filled, so
            // HERO_SUITS never holds a partial suit.
            HERO_SUITS.put(h, pieces);
        }
    }

    /**
     * Unwraps the registered item for a hero and slot. For the four armour slots both lookups
     * always succeed because the block above fills every Hero; passing BODY gets null from the
     * inner map and a NullPointerException. Calling before registration fails inside the holder's
     * get().
     */
    public static Item heroPiece(Hero h, ArmorItem.Type t) {
        return HERO_SUITS.get(h).get(t).get();
    }

    public static final DeferredHolder<Item, ArmorItem> BEYOND_COWL =
            beyondPiece("batman_beyond_cowl", ArmorItem.Type.HELMET);
    /**
     * beyondPiece uses multiplier 40 with EPIC and fire resistance, so this chestplate gets 16 ×
     * 40 = 640 durability.
     */
    public static final DeferredHolder<Item, ArmorItem> BEYOND_CHESTPLATE =
            beyondPiece("batman_beyond_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> BEYOND_LEGGINGS =
            beyondPiece("batman_beyond_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> BEYOND_BOOTS =
            beyondPiece("batman_beyond_boots", ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> QUANTUM_CRYSTAL = ITEMS.registerSimpleItem(
            "quantum_crystal", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredItem<Item> PYM_CRYSTAL_DUST =
            ITEMS.registerSimpleItem("pym_crystal_dust");
    /**
     * The Pym items climb from default rarity to UNCOMMON to RARE, and the last two stack to 16
     * instead of 64.
     */
    public static final DeferredItem<Item> UNSTABLE_PYM_EXTRACT = ITEMS.registerSimpleItem(
            "unstable_pym_extract", new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> PYM_PARTICLES = ITEMS.registerSimpleItem(
            "pym_particles", new Item.Properties().stacksTo(16).rarity(Rarity.RARE));

    /**
     * antPiece sets the same multiplier 30 and RARE as heroPiece, but reads
     * ModArmorMaterials.ANT_MAN lazily inside the lambda instead of taking it as an argument.
     */
    public static final DeferredHolder<Item, ArmorItem> ANT_MAN_HELMET =
            antPiece("ant_man_helmet", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> ANT_MAN_CHESTPLATE =
            antPiece("ant_man_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> ANT_MAN_LEGGINGS =
            antPiece("ant_man_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> ANT_MAN_BOOTS =
            antPiece("ant_man_boots", ArmorItem.Type.BOOTS);

    /**
     * SpellbookItem takes its spells as trailing arguments: this tome holds ELDRITCH_BOLTS and
     * MYSTIC_WHIP, ANCIENT_SPELLBOOK two others, and VISHANTI_TOME below a single one.
     */
    public static final DeferredHolder<Item, SpellbookItem> MYSTIC_TOME =
            ITEMS.register("mystic_tome", () -> new SpellbookItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                    Spell.ELDRITCH_BOLTS, Spell.MYSTIC_WHIP));
    public static final DeferredHolder<Item, SpellbookItem> ANCIENT_SPELLBOOK =
            ITEMS.register("ancient_spellbook", () -> new SpellbookItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                    Spell.MYSTIC_SHIELD, Spell.CRIMSON_BANDS));
    public static final DeferredHolder<Item, SlingRingItem> SLING_RING =
            ITEMS.register("sling_ring", () -> new SlingRingItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * sorcererPiece uses multiplier 20 and default rarity, so the hood gets 11 × 20 = 220
     * durability.
     */
    public static final DeferredHolder<Item, ArmorItem> SORCERER_HOOD =
            sorcererPiece("sorcerer_hood", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> SORCERER_TUNIC =
            sorcererPiece("sorcerer_tunic", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> SORCERER_TROUSERS =
            sorcererPiece("sorcerer_trousers", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> SORCERER_BOOTS =
            sorcererPiece("sorcerer_boots", ArmorItem.Type.BOOTS);
    /**
     * CloakItem takes no slot argument; its durability uses the chestplate base with multiplier
     * 40, 16 × 40 = 640, the same as an ironSpiderPiece chestplate.
     */
    public static final DeferredHolder<Item, ArmorItem> CLOAK_OF_LEVITATION = ITEMS.register(
            "cloak_of_levitation", () -> new CloakItem(
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(40))
                            .rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<Item> MIRROR_SHARD = ITEMS.registerSimpleItem(
            "mirror_shard", new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
    public static final DeferredItem<Item> COSMIC_RAY_FRAGMENT = ITEMS.registerSimpleItem(
            "cosmic_ray_fragment", new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
    public static final DeferredItem<Item> X_GENE = ITEMS.registerSimpleItem(
            "x_gene", new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
    public static final DeferredItem<Item> SANCTUM_RELIC = ITEMS.registerSimpleItem(
            "sanctum_relic", new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
    /**
     * DARK_SIGIL is the only registerSimpleItem entry in the file limited to one per stack.
     */
    public static final DeferredItem<Item> DARK_SIGIL = ITEMS.registerSimpleItem(
            "dark_sigil", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    public static final DeferredHolder<Item, EyeOfAgamottoItem> EYE_OF_AGAMOTTO =
            ITEMS.register("eye_of_agamotto", () -> new EyeOfAgamottoItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    public static final DeferredHolder<Item, SpellbookItem> VISHANTI_TOME =
            ITEMS.register("vishanti_tome", () -> new SpellbookItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant(),
                    Spell.MYSTIC_BARRAGE));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> MYSTICAL_GUARDIAN_SPAWN_EGG =
            ITEMS.register("mystical_guardian_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.MYSTICAL_GUARDIAN, 0x3A2A10, 0xFFB030, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> MIRROR_WRAITH_SPAWN_EGG =
            ITEMS.register("mirror_wraith_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.MIRROR_WRAITH, 0x2A1A44, 0xC090FF, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> DORMAMMU_SPAWN_EGG =
            ITEMS.register("dormammu_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.DORMAMMU, 0x120808, 0xFF4010, new Item.Properties()));

    /**
     * The watch, uplink and suitcase are all unstackable and fire resistant; only VERONICA adds
     * EPIC rarity, and its field name differs from its path "veronica_uplink".
     */
    public static final DeferredHolder<Item, StarkWatchItem> STARK_WATCH =
            ITEMS.register("stark_watch", () -> new StarkWatchItem(
                    new Item.Properties().stacksTo(1).fireResistant()));
    public static final DeferredHolder<Item, VeronicaBeaconItem> VERONICA =
            ITEMS.register("veronica_uplink", () -> new VeronicaBeaconItem(
                    new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));
    public static final DeferredHolder<Item, SuitcaseItem> MARK_5_SUITCASE =
            ITEMS.register("mark_5_suitcase", () -> new SuitcaseItem(
                    new Item.Properties().stacksTo(1).fireResistant()));

    public static final DeferredHolder<Item, ColantotteBraceletsItem>
            COLANTOTTE_BRACELETS = ITEMS.register("colantotte_bracelets",
                    () -> new ColantotteBraceletsItem(
                            new Item.Properties().stacksTo(1).fireResistant()));
    /**
     * Passing new Item.Properties() behaves the same as the one-argument registerSimpleItem used
     * for most materials.
     */
    public static final DeferredItem<Item> CARBON_FIBRE_PLATE =
            ITEMS.registerSimpleItem("carbon_fibre_plate", new Item.Properties());
    public static final DeferredHolder<Item, StarkTabletItem> STARK_TABLET =
            ITEMS.register("stark_tablet", () -> new StarkTabletItem(
                    new Item.Properties().stacksTo(1)));

    /**
     * The containment pod is a plain item stacking to 16, while SYMBIOTE_POD below is a separate,
     * unstackable SymbiotePodItem.
     */
    public static final DeferredItem<Item> CONTAINMENT_POD =
            ITEMS.registerSimpleItem("containment_pod", new Item.Properties().stacksTo(16));
    public static final DeferredHolder<Item, SymbiotePodItem> SYMBIOTE_POD =
            ITEMS.register("symbiote_pod", () -> new SymbiotePodItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> SYMBIOTE_SPAWN_EGG =
            ITEMS.register("symbiote_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.SYMBIOTE, 0x0A0A0C, 0xF2F2F2, new Item.Properties()));

    /**
     * Both Groot items use GrootItems.Seed and differ in rarity and in the boolean passed last:
     * false for the seed, true for the twig.
     */
    public static final DeferredHolder<Item, GrootItems.Seed> FLORA_COLOSSUS_SEED =
            ITEMS.register("flora_colossus_seed",
                    () -> new GrootItems.Seed(
                            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), false));
    public static final DeferredHolder<Item, GrootItems.Seed> GROOT_TWIG =
            ITEMS.register("groot_twig",
                    () -> new GrootItems.Seed(
                            new Item.Properties().stacksTo(1).rarity(Rarity.RARE), true));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> GROOT_SPAWN_EGG =
            ITEMS.register("groot_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.GROOT, 0x6B4A2E, 0x6E9A34, new Item.Properties()));

    /**
     * Filled by the next block with one entry per armour slot, and as an EnumMap it iterates in
     * slot order.
     */
    public static final Map<ArmorItem.Type, DeferredHolder<Item, VenomSuitItem>>
            VENOM_PIECES = new EnumMap<>(ArmorItem.Type.class);

    static {
        // Same explicit four-slot array as the HERO_SUITS block, producing paths venom_helmet,
        // venom_chestplate, venom_leggings and venom_boots.
        for (var t : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
            // Multiplier 45 is the largest in the file, so the venom chestplate gets 16 × 45 = 720
            // durability. ModArmorMaterials.VENOM is read only when the supplier runs.
            VENOM_PIECES.put(t, ITEMS.register("venom_" + t.getName(),
                    () -> new VenomSuitItem(
                            ModArmorMaterials.VENOM, t,
                            new Item.Properties().durability(t.getDurability(45)).rarity(Rarity.EPIC))));
        }
    }

    public static final DeferredItem<Item> PATRIOT_ENAMEL_KIT =
            ITEMS.registerSimpleItem("patriot_enamel_kit", new Item.Properties());
    public static final DeferredItem<Item> SHOULDER_MINIGUN =
            ITEMS.registerSimpleItem("shoulder_minigun", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * List.of gives an immutable list that rejects null elements but not duplicates; a repeated id
     * would reach ITEMS twice and fail registration. This order is the iteration order of
     * SUIT_MODULES.
     */
    public static final List<String> SUIT_MODULE_IDS = List.of(
            "shoulder_gun_pod", "refuel_link", "high_altitude_regulator", "stealth_plating",
            "chameleon_panel", "force_field_emitter",
            "jackhammer_arm", "heat_shield_plating", "radiation_lining", "deep_sea_seals",
            "space_seals", "forearm_blade", "pulse_cannon",
            "flare_pod", "heavy_lift_servo", "hydraulic_claw",
            "sonic_emitter", "hypervelocity_thruster",
            "modular_link_core", "prehensile_actuator",
            "friday_core", "remote_uplink", "drone_bay", "venom_canister",
            "wrist_cannon", "hulkbuster_plating", "hulkbuster_limb_assembly",
            "hulkbuster_mk44_frame", "hulkbuster_mk48_frame");
    /**
     * A LinkedHashMap rather than a HashMap, so iterating the modules follows the order of
     * SUIT_MODULE_IDS.
     */
    public static final Map<String, DeferredItem<Item>> SUIT_MODULES = new LinkedHashMap<>();

    static {
        // Each id serves as both the registry path and the map key, and every module gets UNCOMMON
        // rarity. The block must stay below the two fields it reads and fills.
        for (String id : SUIT_MODULE_IDS) {
            SUIT_MODULES.put(id, ITEMS.registerSimpleItem(id, new Item.Properties().rarity(Rarity.UNCOMMON)));
        }
    }

    /**
     * Each kind string becomes part of paths like "iron_man_base_standard_helmet" and is also
     * passed to ModArmorMaterials.base.
     */
    public static final List<String> BASE_KINDS = List.of("heavy", "standard", "light");
    /**
     * Keyed first by kind, in BASE_KINDS order, then by armour slot.
     */
    public static final Map<String, Map<ArmorItem.Type, DeferredHolder<Item, ArmorItem>>> BASE_SUITS = new LinkedHashMap<>();

    static {
        var types = new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
        for (String kind : BASE_KINDS) {
            var pieces = new EnumMap<ArmorItem.Type, DeferredHolder<Item, ArmorItem>>(ArmorItem.Type.class);
            for (var t : types) {
                // "heavy" uses multiplier 30 and every other kind 22: a heavy chestplate gets 16 ×
                // 30 = 480, a light one 16 × 22 = 352. The test is an exact string match, so any
                // other spelling lands in the 22 case.
                pieces.put(t, ITEMS.register("iron_man_base_" + kind + "_" + t.getName(),
                        () -> new ArmorItem(ModArmorMaterials.base(kind), t,
                                new Item.Properties().durability(t.getDurability(kind.equals("heavy") ? 30 : 22)))));
            }
            BASE_SUITS.put(kind, pieces);
        }
    }

    /** One armour piece per suit tier and slot, for tiers that have armour items. */
    public static final Map<SuitTier, Map<ArmorItem.Type,
            DeferredHolder<Item, SuitArmorItem>>> SUIT_PIECES = new EnumMap<>(SuitTier.class);

    static {
        var types = new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
        // Every SuitTier is visited, but pieces are registered only for tiers whose
        // hasArmorItems() is true, so SUIT_PIECES has no key for the rest.
        for (SuitTier tier : SuitTier.values()) {
            if (!tier.hasArmorItems()) continue;
            var pieces = new EnumMap<ArmorItem.Type, DeferredHolder<Item, SuitArmorItem>>(ArmorItem.Type.class);
            for (var t : types) {
                // The path is the tier's id plus the slot name; durability multiplier and material
                // both come from the tier and are read when the supplier runs.
                pieces.put(t, ITEMS.register(tier.id() + "_" + t.getName(), () -> {
                    // Properties methods mutate the same builder and return it, which is why the
                    // component call below can ignore its return value and still affect props.
                    var props = new Item.Properties()
                            .durability(t.getDurability(tier.durabilityMultiplier()))
                            .fireResistant();
                    // Mark 1 pieces never show the enchantment glint.
                    if (tier == SuitTier.MARK_1)
                        props.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
                    return new SuitArmorItem(tier, ModArmorMaterials.material(tier),
                            t, props);
                }));
            }
            SUIT_PIECES.put(tier, pieces);
        }
    }

    /**
     * Precondition: tier.hasArmorItems() must be true, otherwise SUIT_PIECES.get returns null and
     * this throws a NullPointerException. Like heroPiece(Hero, ArmorItem.Type), it only returns an
     * item after registration has run.
     */
    public static Item suitPiece(SuitTier tier, ArmorItem.Type t) {
        return SUIT_PIECES.get(tier).get(t).get();
    }

    /**
     * Thor pieces: multiplier 37, fire resistant, default rarity; THOR is read when the supplier
     * runs.
     */
    private static DeferredHolder<Item, ArmorItem> thorPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.THOR, type,
                new Item.Properties().durability(type.getDurability(37)).fireResistant()));
    }

    /**
     * Asgardian pieces: multiplier 42, fire resistant and RARE.
     */
    private static DeferredHolder<Item, ArmorItem> asgardianPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.ASGARDIAN, type,
                new Item.Properties().durability(type.getDurability(42)).fireResistant().rarity(Rarity.RARE)));
    }

    /**
     * Returns the BannerSuitItem type so the banner fields keep the subclass without a cast;
     * multiplier 15 and default rarity.
     */
    private static DeferredHolder<Item, BannerSuitItem> bannerPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new BannerSuitItem(
                ModArmorMaterials.BRUCE_BANNER, type,
                new Item.Properties().durability(type.getDurability(15))));
    }

    /**
     * Shared by three panther slots; the inline chestplate above repeats these values by hand, so
     * a change here must be copied there to keep the set alike.
     */
    private static DeferredHolder<Item, ArmorItem> pantherPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.BLACK_PANTHER, type,
                new Item.Properties().durability(type.getDurability(38)).rarity(Rarity.RARE)));
    }

    /**
     * Batman pieces: multiplier 34 and RARE, with no fire resistance.
     */
    private static DeferredHolder<Item, ArmorItem> batmanPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.BATMAN, type,
                new Item.Properties().durability(type.getDurability(34)).rarity(Rarity.RARE)));
    }

    /**
     * Loki pieces: multiplier 30 and EPIC.
     */
    private static DeferredHolder<Item, ArmorItem> lokiPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.LOKI, type,
                new Item.Properties().durability(type.getDurability(30)).rarity(Rarity.EPIC)));
    }

    /**
     * Flash pieces: multiplier 28 and RARE.
     */
    private static DeferredHolder<Item, ArmorItem> flashPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.FLASH, type,
                new Item.Properties().durability(type.getDurability(28)).rarity(Rarity.RARE)));
    }

    /**
     * The one helper that takes its material as a parameter, used for DEADPOOL, WOLVERINE and the
     * plain HERO_SUITS entries; its name overloads the public heroPiece(Hero, ArmorItem.Type)
     * accessor, which only reads the map.
     */
    private static DeferredHolder<Item, ArmorItem> heroPiece(String name,
            Holder<ArmorMaterial> material, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(material, type,
                new Item.Properties().durability(type.getDurability(30)).rarity(Rarity.RARE)));
    }

    /**
     * Ant pieces: multiplier 30 and RARE, material read lazily.
     */
    private static DeferredHolder<Item, ArmorItem> antPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.ANT_MAN, type,
                new Item.Properties().durability(type.getDurability(30)).rarity(Rarity.RARE)));
    }

    /**
     * Batman beyond pieces: multiplier 40, EPIC and fire resistant.
     */
    private static DeferredHolder<Item, ArmorItem> beyondPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.BATMAN_BEYOND,
                type, new Item.Properties().durability(type.getDurability(40)).rarity(Rarity.EPIC).fireResistant()));
    }

    /**
     * Sorcerer pieces: multiplier 20 and default rarity.
     */
    private static DeferredHolder<Item, ArmorItem> sorcererPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.SORCERER,
                type, new Item.Properties().durability(type.getDurability(20))));
    }

    /**
     * Cap pieces: multiplier 25 and default rarity.
     */
    private static DeferredHolder<Item, ArmorItem> capPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.CAPTAIN_AMERICA, type,
                new Item.Properties().durability(type.getDurability(25))));
    }

    /**
     * Returns the IronSpiderSuitItem type; multiplier 40, fire resistant and EPIC.
     */
    private static DeferredHolder<Item, IronSpiderSuitItem> ironSpiderPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new IronSpiderSuitItem(
                ModArmorMaterials.IRON_SPIDER, type,
                new Item.Properties().durability(type.getDurability(40)).fireResistant().rarity(Rarity.EPIC)));
    }

    /**
     * Returns the SpiderSuitItem type; multiplier 18, the second lowest after bannerPiece's 15, so
     * the boots get 13 × 18 = 234 durability.
     */
    private static DeferredHolder<Item, SpiderSuitItem> spiderPiece(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new SpiderSuitItem(ModArmorMaterials.SPIDER_SUIT,
                type, new Item.Properties().durability(type.getDurability(18))));
    }

    /**
     * Private so the class cannot be instantiated; it only holds static registrations.
     */
    private ModItems() {}
}
