/*
 * Serves as the mod's entry point: the loader builds this class with the mod event bus, and the
 * constructor attaches each listed deferred register to that bus so their entries are created when
 * the game's registry events fire. It also calls the gun and gun-part init methods, attaches
 * Create support only when that mod is present, queues the Wakanda region registration for common
 * setup, and registers the server config spec held by Destruction.
 */
package com.lorrira;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModArmorMaterials;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModBlockEntities;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModCreativeTabs;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModEffects;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModGunParts;
import com.lorrira.registry.ModGuns;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModMenus;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModRecipes;
import com.lorrira.registry.ModSounds;
import com.lorrira.wakanda.WakandaRegion;
import com.lorrira.worldgen.ModFeatures;
import com.lorrira.worldgen.ModStructures;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.LoggerFactory;

@Mod(LorriRa.MOD_ID)
public class LorriRa {

    /**
     * Also serves as the logger name used when Create support fails to start.
     */
    public static final String MOD_ID = "lorrira";

    public LorriRa(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModRecipes.TYPES.register(modEventBus);
        ModRecipes.SERIALIZERS.register(modEventBus);
        ModDataComponents.COMPONENTS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModStructures.STRUCTURE_TYPES.register(modEventBus);
        ModStructures.PIECE_TYPES.register(modEventBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        ModGuns.init();
        ModGunParts.init();
        ModItems.ITEMS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModAttachments.ATTACHMENTS.register(modEventBus);
        ModCreativeTabs.TABS.register(modEventBus);
        ModFeatures.FEATURES.register(modEventBus);
        ModParticles.PARTICLES.register(modEventBus);
        loadCreateCompat(modEventBus);
        // enqueueWork defers the region registration to the main thread, after the setup handlers
        // that may run in parallel have finished.
        modEventBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(WakandaRegion::register));
        // A SERVER config is loaded per world and synced to connected clients.
        modContainer.registerConfig(ModConfig.Type.SERVER, Destruction.SPEC);
    }

    /**
     * Brings in the optional Create support through reflection, so the rest of the mod never references a
     * Create class directly and still loads when Create is absent.
     */
    private static void loadCreateCompat(IEventBus modEventBus) {
        // Checking the mod list first keeps the reflective lookup from running at all when Create
        // is not installed.
        if (!ModList.get().isLoaded("create")) {
            return;
        }
        try {
            // getMethod finds only public methods, and invoke with a null receiver requires init
            // to be static and to take just the event bus.
            Class.forName("com.lorrira.compat.create.CreateCompat")
                    .getMethod("init", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ClassNotFoundException vanillaInstall) {
            // The compat class is not part of this build; there is nothing to load.
        } catch (ReflectiveOperationException | LinkageError brokenInstall) {
            // The compat layer failed to start; the rest of the mod carries on without it.
            LoggerFactory.getLogger(MOD_ID)
                    .error("LorriRa's Create support failed to load; the rotary machines are disabled",
                            brokenInstall);
        }
    }
}
