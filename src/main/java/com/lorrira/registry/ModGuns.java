/*
 * Registers the mod's cartridges, magazines, firearms and explosives with ModItems.ITEMS while the
 * class initializes, and routes each holder through tab() so it is appended to TAB and its path is
 * added to IDS. The factories cartridge, mag and gun build the item suppliers; gun also collects
 * each firearm holder in GUNS, and cartridge hands its holder back to its Calibre. Calling init()
 * loads the class, which runs every field initializer from top to bottom. isWeapon later answers
 * lookups against the collected paths.
 */
package com.lorrira.registry;

import com.lorrira.gun.Calibre;
import com.lorrira.gun.CartridgeItem;
import com.lorrira.gun.DetonatorItem;
import com.lorrira.gun.FragGrenadeItem;
import com.lorrira.gun.GunItem;
import com.lorrira.gun.GunSpec;
import com.lorrira.gun.MagazineItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Tool;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** Cartridges, magazines, firearms and explosives. Every item enters the creative tab. */
public final class ModGuns {

    /**
     * Filled in declaration order: cartridges, then magazines, firearms, the grenade and
     * detonator, then anything added later through addToTab. These collections must stay declared
     * above the item fields, because static initializers run in order and the first cartridge()
     * call would otherwise hit a null list.
     */
    public static final List<DeferredHolder<Item, ? extends Item>> TAB = new ArrayList<>();
    /**
     * Only gun() appends here, so it holds the firearm holders and no cartridge, magazine or
     * explosive.
     */
    public static final List<DeferredHolder<Item, GunItem>> GUNS = new ArrayList<>();
    /** Paths of every item passed through tab(); read by isWeapon. */
    private static final Set<String> IDS = new HashSet<>();

    // ---- Ammunition ----
    public static final DeferredItem<Item> CARTRIDGE_9MM = cartridge(Calibre.NINE_MM);
    /**
     * The registry path comes from the calibre's itemId rather than a literal, so changing that
     * value changes the item's path.
     */
    public static final DeferredItem<Item> CARTRIDGE_45_ACP = cartridge(Calibre.ACP_45);
    public static final DeferredItem<Item> CARTRIDGE_556_NATO = cartridge(Calibre.NATO_556);
    public static final DeferredItem<Item> CARTRIDGE_762X39 = cartridge(Calibre.SOVIET_762);
    public static final DeferredItem<Item> CARTRIDGE_762_NATO = cartridge(Calibre.NATO_762);
    public static final DeferredItem<Item> SHOTGUN_SHELL_12_GAUGE = cartridge(Calibre.GAUGE_12);
    public static final DeferredItem<Item> GRENADE_40MM = cartridge(Calibre.GRENADE_40);
    public static final DeferredItem<Item> CARTRIDGE_50_BMG = cartridge(Calibre.BMG_50);
    public static final DeferredItem<Item> CARTRIDGE_50_AE = cartridge(Calibre.AE_50);

    // ---- Magazines ----
    public static final DeferredHolder<Item, MagazineItem> GLOCK_MAGAZINE =
            mag("glock_magazine", "glock", 17, Calibre.NINE_MM);
    public static final DeferredHolder<Item, MagazineItem> BERETTA_MAGAZINE =
            mag("beretta_magazine", "beretta", 15, Calibre.NINE_MM);
    public static final DeferredHolder<Item, MagazineItem> M1911_MAGAZINE =
            mag("m1911_magazine", "m1911", 7, Calibre.ACP_45);
    public static final DeferredHolder<Item, MagazineItem> MP5_MAGAZINE =
            mag("mp5_magazine", "mp5", 30, Calibre.NINE_MM);
    /**
     * The second argument, "stanag", is a type string separate from the registry id, and five
     * firearm specs below list it, so changing it here means changing it in each of them.
     */
    public static final DeferredHolder<Item, MagazineItem> STANAG_MAGAZINE =
            mag("stanag_magazine", "stanag", 30, Calibre.NATO_556);
    public static final DeferredHolder<Item, MagazineItem> G36_MAGAZINE =
            mag("g36_magazine", "g36", 30, Calibre.NATO_556);
    public static final DeferredHolder<Item, MagazineItem> AK47_MAGAZINE =
            mag("ak47_magazine", "ak47", 30, Calibre.SOVIET_762);
    public static final DeferredHolder<Item, MagazineItem> MOSSBERG_MAGAZINE =
            mag("mossberg_590m_magazine", "mossberg_590m", 10, Calibre.GAUGE_12);
    /**
     * The type "m249_box" differs from the registry id "m249_ammo_box", and firearm specs refer to
     * the type string, not the id.
     */
    public static final DeferredHolder<Item, MagazineItem> M249_AMMO_BOX =
            mag("m249_ammo_box", "m249_box", 200, Calibre.NATO_556);
    public static final DeferredHolder<Item, MagazineItem> M60_AMMO_BOX =
            mag("m60_ammo_box", "m60_box", 100, Calibre.NATO_762);
    public static final DeferredHolder<Item, MagazineItem> MINIGUN_AMMO_BOX =
            mag("minigun_ammo_box", "minigun_box", 500, Calibre.NATO_762);
    public static final DeferredHolder<Item, MagazineItem> DESERT_EAGLE_MAGAZINE =
            mag("desert_eagle_magazine", "desert_eagle", 7, Calibre.AE_50);
    public static final DeferredHolder<Item, MagazineItem> BARRETT_MAGAZINE =
            mag("barrett_magazine", "barrett", 10, Calibre.BMG_50);

    // ---- Firearms ----
    public static final DeferredHolder<Item, GunItem> M1911A1 =
            gun(GunSpec.of("m1911a1", Calibre.ACP_45, GunSpec.Feed.MAGAZINE, List.of("m1911"),
                    7, 6f, 5, false, 30, 3.0f, 1.5f, 1, 2.2f));
    /**
     * Two specs can share a magazine type: both ACP_45 specs list "m1911".
     */
    public static final DeferredHolder<Item, GunItem> KIMBER_CUSTOM_II =
            gun(GunSpec.of("kimber_custom_ii", Calibre.ACP_45, GunSpec.Feed.MAGAZINE, List.of("m1911"),
                    7, 6f, 5, false, 28, 3.1f, 1.2f, 1, 2.0f));
    public static final DeferredHolder<Item, GunItem> GLOCK17 =
            gun(GunSpec.of("glock17", Calibre.NINE_MM, GunSpec.Feed.MAGAZINE, List.of("glock"),
                    17, 4.5f, 3, false, 26, 3.0f, 1.4f, 1, 1.4f));
    public static final DeferredHolder<Item, GunItem> GLOCK19 =
            gun(GunSpec.of("glock19", Calibre.NINE_MM, GunSpec.Feed.MAGAZINE, List.of("glock"),
                    17, 4.5f, 3, false, 24, 3.0f, 1.6f, 1, 1.5f));
    public static final DeferredHolder<Item, GunItem> BERETTA_92FS =
            gun(GunSpec.of("beretta_92fs", Calibre.NINE_MM, GunSpec.Feed.MAGAZINE, List.of("beretta"),
                    15, 4.5f, 3, false, 28, 3.0f, 1.4f, 1, 1.4f));
    public static final DeferredHolder<Item, GunItem> DESERT_EAGLE =
            gun(GunSpec.of("desert_eagle", Calibre.AE_50, GunSpec.Feed.MAGAZINE, List.of("desert_eagle"),
                    7, 9f, 7, false, 32, 3.3f, 1.8f, 1, 3.2f));
    public static final DeferredHolder<Item, GunItem> M16 =
            gun(GunSpec.of("m16", Calibre.NATO_556, GunSpec.Feed.MAGAZINE, List.of("stanag"),
                    30, 4.2f, 2, true, 50, 4.2f, 0.9f, 1, 1.0f));
    /**
     * with(Special.M203) marks the spec, but M203 is not one of the specials gun() maps to RARE,
     * so this item stays COMMON.
     */
    public static final DeferredHolder<Item, GunItem> M4A1 =
            gun(GunSpec.of("m4a1", Calibre.NATO_556, GunSpec.Feed.MAGAZINE, List.of("stanag"),
                    30, 3.8f, 2, true, 45, 4.0f, 1.2f, 1, 1.0f)
                    .with(GunSpec.Special.M203));
    public static final DeferredHolder<Item, GunItem> AK47 =
            gun(GunSpec.of("ak47", Calibre.SOVIET_762, GunSpec.Feed.MAGAZINE, List.of("ak47"),
                    30, 4.5f, 2, true, 50, 3.5f, 1.6f, 1, 1.3f));
    public static final DeferredHolder<Item, GunItem> HK416 =
            gun(GunSpec.of("hk416", Calibre.NATO_556, GunSpec.Feed.MAGAZINE, List.of("stanag"),
                    30, 4.0f, 2, true, 44, 4.1f, 1.0f, 1, 0.9f));
    public static final DeferredHolder<Item, GunItem> G36C =
            gun(GunSpec.of("g36c", Calibre.NATO_556, GunSpec.Feed.MAGAZINE, List.of("g36"),
                    30, 3.8f, 2, true, 42, 3.9f, 1.3f, 1, 1.0f));
    public static final DeferredHolder<Item, GunItem> SIG516 =
            gun(GunSpec.of("sig516", Calibre.NATO_556, GunSpec.Feed.MAGAZINE, List.of("stanag"),
                    30, 4.0f, 2, true, 46, 4.1f, 1.0f, 1, 0.9f));
    public static final DeferredHolder<Item, GunItem> MP5A3 =
            gun(GunSpec.of("mp5a3", Calibre.NINE_MM, GunSpec.Feed.MAGAZINE, List.of("mp5"),
                    30, 3.2f, 2, true, 38, 3.2f, 1.4f, 1, 0.7f));
    public static final DeferredHolder<Item, GunItem> MP5K =
            gun(GunSpec.of("mp5k", Calibre.NINE_MM, GunSpec.Feed.MAGAZINE, List.of("mp5"),
                    30, 3.0f, 1, true, 34, 3.0f, 2.0f, 1, 0.8f));
    /**
     * TUBE and DISPOSABLE feeds pass an empty type list, so no magazine type string matches them;
     * in this file only MAGAZINE specs name magazine types.
     */
    public static final DeferredHolder<Item, GunItem> REMINGTON_870 =
            gun(GunSpec.of("remington_870", Calibre.GAUGE_12, GunSpec.Feed.TUBE, List.of(),
                    5, 2.2f, 18, false, 10, 3.0f, 5.5f, 8, 4.0f));
    public static final DeferredHolder<Item, GunItem> MOSSBERG_590M =
            gun(GunSpec.of("mossberg_590m", Calibre.GAUGE_12, GunSpec.Feed.MAGAZINE, List.of("mossberg_590m"),
                    10, 2.2f, 16, false, 40, 3.0f, 5.5f, 8, 4.0f));
    public static final DeferredHolder<Item, GunItem> ITHACA_37 =
            gun(GunSpec.of("ithaca_37", Calibre.GAUGE_12, GunSpec.Feed.TUBE, List.of(),
                    5, 2.2f, 15, false, 10, 3.0f, 6.0f, 8, 4.0f));
    /**
     * Lists two types, so both the capacity-200 box type and the capacity-30 "stanag" type
     * registered above appear in its list.
     */
    public static final DeferredHolder<Item, GunItem> M249 =
            gun(GunSpec.of("m249", Calibre.NATO_556, GunSpec.Feed.MAGAZINE, List.of("m249_box", "stanag"),
                    200, 3.8f, 2, true, 90, 4.0f, 2.2f, 1, 0.8f));
    public static final DeferredHolder<Item, GunItem> M60E4 =
            gun(GunSpec.of("m60e4", Calibre.NATO_762, GunSpec.Feed.MAGAZINE, List.of("m60_box"),
                    100, 5.0f, 2, true, 90, 4.2f, 2.0f, 1, 1.1f));
    public static final DeferredHolder<Item, GunItem> MINIGUN =
            gun(GunSpec.of("minigun", Calibre.NATO_762, GunSpec.Feed.MAGAZINE, List.of("minigun_box"),
                    500, 3.5f, 1, true, 120, 4.2f, 3.0f, 1, 0.35f)
                    .with(GunSpec.Special.MINIGUN));
    public static final DeferredHolder<Item, GunItem> BARRETT_M82A1 =
            gun(GunSpec.of("barrett_m82a1", Calibre.BMG_50, GunSpec.Feed.MAGAZINE, List.of("barrett"),
                    10, 32f, 18, false, 70, 7.0f, 3.0f, 1, 7.5f)
                    .with(GunSpec.Special.SNIPER));
    /**
     * Uses GRENADE_40 with DISPOSABLE feed, and its ROCKET special makes it RARE, as MINIGUN and
     * SNIPER do above.
     */
    public static final DeferredHolder<Item, GunItem> AT4 =
            gun(GunSpec.of("at4", Calibre.GRENADE_40, GunSpec.Feed.DISPOSABLE, List.of(),
                    1, 20f, 20, false, 0, 2.2f, 0.5f, 1, 6.0f)
                    .with(GunSpec.Special.ROCKET));

    // ---- Grenades and explosives ----
    public static final DeferredItem<Item> FRAG_GRENADE = tab(ModItems.ITEMS.register("frag_grenade",
            () -> new FragGrenadeItem(new Item.Properties().stacksTo(16))));
    /**
     * Registered directly through ModItems.ITEMS rather than a factory, so neither the grenade nor
     * the detonator enters GUNS, but tab() still adds both to TAB and IDS; the grenade stacks to
     * 16, the detonator to 1.
     */
    public static final DeferredItem<Item> DETONATOR = tab(ModItems.ITEMS.register("c4_detonator",
            () -> new DetonatorItem(new Item.Properties().stacksTo(1))));

    // ---- Item factories ----
    private static DeferredItem<Item> cartridge(Calibre calibre) {
        // The holder exists as soon as register returns, while the supplier only runs when the
        // registry fires, so calibre.bind receives the holder before the item object is built.
        DeferredItem<Item> item = tab(ModItems.ITEMS.register(calibre.itemId,
                () -> new CartridgeItem(new Item.Properties(), calibre)));
        calibre.bind(item);
        return item;
    }

    /**
     * Type and capacity pass to MagazineItem as given; calibres can repeat, e.g. three magazines
     * use NINE_MM.
     */
    private static DeferredHolder<Item, MagazineItem> mag(String id, String type, int capacity, Calibre calibre) {
        return tab(ModItems.ITEMS.register(id, () -> new MagazineItem(new Item.Properties(), type, capacity, calibre)));
    }

    private static DeferredHolder<Item, GunItem> gun(GunSpec spec) {
        // Every firearm stacks to 1 and gets a tool component with no rules, default mining speed
        // 0 and 0 damage per block. Rarity is RARE only for the MINIGUN, ROCKET and SNIPER
        // specials; M203 or no special gives COMMON.
        DeferredHolder<Item, GunItem> holder = tab(ModItems.ITEMS.register(spec.id(),
                () -> new GunItem(new Item.Properties()
                        .stacksTo(1)
                        .rarity(spec.special() == GunSpec.Special.MINIGUN || spec.special() == GunSpec.Special.ROCKET
                                || spec.special() == GunSpec.Special.SNIPER ? Rarity.RARE : Rarity.COMMON)
                        .component(DataComponents.TOOL, new Tool(List.of(), 0f, 0)), spec)));
        // Appended after tab(), so GUNS holds the same firearm holders as TAB in the same relative
        // order.
        GUNS.add(holder);
        return holder;
    }

    /** Adds the holder to the creative tab and records its path as a weapon id. */
    static <T extends DeferredHolder<Item, ? extends Item>> T tab(T holder) {
        // A repeated path collapses in IDS, but TAB keeps every entry, so passing the same holder
        // twice lists it twice.
        TAB.add(holder);
        IDS.add(holder.getId().getPath());
        return holder;
    }

    /** Allows other registry classes to add items to the creative tab. */
    public static void addToTab(DeferredHolder<Item, ? extends Item> holder) {
        // Goes through tab(), so an item added this way also makes isWeapon return true for its
        // path.
        tab(holder);
    }

    /**
     * Compares paths only, without a namespace. True for any path recorded by tab(), which
     * includes cartridges, magazines and addToTab entries, and for three fixed paths not
     * registered here; e.g. "m4a1" and "stanag_magazine" both return true. Calling it loads this
     * class first, so this class's own items are always present, while addToTab entries appear
     * only once their caller has run.
     */
    public static boolean isWeapon(String path) {
        return IDS.contains(path) || path.equals("c4") || path.equals("claymore") || path.equals("battle_van");
    }

    /** Triggers the class initialization, which fills the collections above. */
    public static void init() {
    }

    private ModGuns() {
    }
}
