/*
 * Client-side event subscriber that, when RegisterMenuScreensEvent fires, binds each menu type
 * from ModMenus to the screen constructor used to open it.
 */
package com.lorrira.client.screen;

import com.lorrira.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Registers menu screens on the client. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class ModScreens {

    /**
     * The private constructor blocks instantiation; the class exists only for its static handler.
     */
    private ModScreens() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each screen constructor takes (menu, inventory, title), which is the shape register
        // expects; seven menu-to-screen pairs are registered.
        event.register(ModMenus.SUIT_ASSEMBLER.get(), SuitAssemblerScreen::new);
        event.register(ModMenus.VACUUM_CHAMBER.get(), VacuumChamberScreen::new);
        event.register(ModMenus.FABRICATOR.get(), FabricatorScreen::new);
        event.register(ModMenus.STATION.get(), StationScreen::new);
        event.register(ModMenus.WEAPON_ASSEMBLER.get(), WeaponAssemblerScreen::new);
        event.register(ModMenus.PYM_WORKBENCH.get(), PymWorkbenchScreen::new);
        event.register(ModMenus.STARK_AI_FABRICATOR.get(), StarkFabricatorScreen::new);
    }
}
