/*
 * Declares the mod's container menu types in one deferred register under the "lorrira" namespace.
 * SUIT_ASSEMBLER, STATION and WEAPON_ASSEMBLER are built with IMenuTypeExtension.create, whose
 * menu constructors also receive a buffer of extra data sent when the menu opens. The other four
 * use a plain MenuType built from window id and player inventory alone, enabled under the default
 * feature flags.
 */
package com.lorrira.registry;

import com.lorrira.menu.FabricatorMenu;
import com.lorrira.menu.PymWorkbenchMenu;
import com.lorrira.menu.StationMenu;
import com.lorrira.menu.SuitAssemblerMenu;
import com.lorrira.menu.VacuumChamberMenu;
import com.lorrira.menu.WeaponAssemblerMenu;
import com.lorrira.stark.StarkFabricatorMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Container menus. */
public final class ModMenus {

    /**
     * Same "lorrira" namespace as the particle and recipe registers.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "lorrira");

    /**
     * Because the client builds this menu from the buffer, the server must open it with extra data
     * written in the form the SuitAssemblerMenu constructor reads.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SuitAssemblerMenu>> SUIT_ASSEMBLER =
            MENUS.register("suit_assembler",
                    () -> IMenuTypeExtension.create(SuitAssemblerMenu::new));

    /**
     * Built from window id and inventory only, so no opening data reaches this menu's constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<VacuumChamberMenu>> VACUUM_CHAMBER =
            MENUS.register("vacuum_chamber", () -> new MenuType<>(VacuumChamberMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<FabricatorMenu>> FABRICATOR =
            MENUS.register("fabricator", () -> new MenuType<>(FabricatorMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<PymWorkbenchMenu>> PYM_WORKBENCH =
            MENUS.register("pym_workbench", () -> new MenuType<>(PymWorkbenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Generic station menu; opened with extra data from the server. */
    public static final DeferredHolder<MenuType<?>, MenuType<StationMenu>> STATION =
            MENUS.register("station", () -> IMenuTypeExtension.create(StationMenu::new));

    /**
     * The only menu type here whose class comes from the stark package; it is built the same plain
     * way as the three above.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<StarkFabricatorMenu>> STARK_AI_FABRICATOR =
            MENUS.register("stark_ai_fabricator", () -> new MenuType<>(StarkFabricatorMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<WeaponAssemblerMenu>> WEAPON_ASSEMBLER =
            MENUS.register("weapon_assembler", () -> IMenuTypeExtension.create(WeaponAssemblerMenu::new));

    private ModMenus() {
    }
}
