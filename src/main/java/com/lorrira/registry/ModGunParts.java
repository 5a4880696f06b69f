/*
 * Registers the gun component items. Each id in the four arrays becomes a GunPartItem in
 * ModItems.ITEMS that carries its part type and id, is recorded in PARTS, and is passed to
 * ModGuns.addToTab. All of this runs in the static initializer, once, when the class is first
 * loaded; an init() call is enough to load it.
 */
package com.lorrira.registry;

import com.lorrira.gun.GunPartItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Generic gun components (barrels, frames, actions, triggers), registered as items
 * and added to the weapons tab.
 */
public final class ModGunParts {

    /**
     * A LinkedHashMap keeps registration order: barrels, then frames, actions and triggers. It is
     * declared above the static block because static initializers run in text order; if it were
     * moved below, part() would find PARTS null.
     */
    public static final Map<String, DeferredItem<Item>> PARTS = new LinkedHashMap<>();

    /**
     * The id becomes the item's registry path, so it must be unique across all four arrays and
     * every other ModItems entry. The supplier captures id and type and builds the GunPartItem
     * only when the registry asks for it.
     */
    private static void part(String id, GunPartItem.Type type) {
        DeferredItem<Item> item = ModItems.ITEMS.register(id,
                () -> new GunPartItem(new Item.Properties(), type, id));
        PARTS.put(id, item);
        ModGuns.addToTab(item);
    }

    private static final String[] BARRELS = {
            "m1911a1_barrel", "kimber_custom_ii_barrel",
            "glock17_barrel", "glock19_barrel", "beretta_92fs_barrel",
            "m16_barrel", "m4a1_barrel", "ak47_barrel", "hk416_barrel",
            "g36c_barrel", "sig516_barrel",
            "mp5a3_barrel", "mp5k_barrel",
            "remington_870_barrel", "mossberg_590m_barrel", "ithaca_37_barrel",
            "m249_barrel", "m60e4_barrel", "minigun_barrel",
            "at4_barrel", "barrett_m82a1_barrel", "desert_eagle_barrel",
    };

    private static final String[] FRAMES = {
            "glock_frame", "m1911_frame", "beretta_frame", "ar15_receiver",
            "hk416_receiver", "ak_receiver", "g36_receiver", "mp5_receiver",
            "remington_receiver", "mossberg_receiver", "ithaca_receiver",
            "m249_receiver", "m60_receiver", "minigun_housing", "at4_tube",
            "barrett_receiver", "desert_eagle_frame",
    };

    private static final String[] ACTIONS = {
            "glock17_slide", "glock19_slide", "m1911_slide", "kimber_slide", "beretta_slide",
            "m16_bolt_carrier", "m4a1_bolt_carrier", "hk416_bolt_carrier", "sig516_bolt_carrier",
            "ak47_bolt_carrier", "g36_bolt",
            "mp5_bolt", "m249_bolt", "m60_bolt",
            "remington_action", "mossberg_action", "ithaca_action",
            "minigun_rotor", "at4_firing_pin", "barrett_bolt", "desert_eagle_slide",
    };

    private static final String[] TRIGGERS = {
            "pistol_trigger", "m1911_trigger", "rifle_trigger", "smg_trigger",
            "shotgun_trigger", "mg_trigger", "minigun_trigger", "launcher_trigger",
    };

    static {
        // The arrays are declared above this block for the same text-order reason as PARTS. For
        // example, "m4a1_barrel" is registered with type BARREL and stored under that key. init()
        // only loads the class, so it must be called while ModItems.ITEMS still accepts entries.
        for (String id : BARRELS)  part(id, GunPartItem.Type.BARREL);
        for (String id : FRAMES)   part(id, GunPartItem.Type.FRAME);
        for (String id : ACTIONS)  part(id, GunPartItem.Type.ACTION);
        for (String id : TRIGGERS) part(id, GunPartItem.Type.TRIGGER);
    }

    /** Touch to trigger registration. */
    public static void init() {}

    private ModGunParts() {}
}
