/*
 * Checks that the mod loads: every register listed here holds at least one entry and each entry
 * resolves, the networking class is among the loader's event subscribers, each mod entity type has
 * a renderer, and the game then runs twenty ticks. The session is started before the try, so it is
 * stopped even when a check fails.
 */
package com.lorrira;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.network.ModNetworking;
import com.lorrira.registry.*;
import com.lorrira.worldgen.ModFeatures;
import com.lorrira.worldgen.ModStructures;

import net.minecraft.server.StandInGame;
import net.neoforged.neoforge.registries.DeferredRegister;

/** CORE-1: the loader constructs LorriRa, fills every register, wires the subscribers and runs the set-up. */
class LoadingTest {
    @Test
    void core1_modLoadsRegistersEverythingAndTicks() {
        StandInGame.Session game = StandInGame.start("Loader");
        try {
            // Only the seventeen registers in this list are checked; a register left out of it is
            // never tested here.
            List<DeferredRegister<?>> registers = List.of(ModBlocks.BLOCKS, ModBlockEntities.BLOCK_ENTITIES,
                    ModSounds.SOUNDS, ModMenus.MENUS, ModRecipes.TYPES, ModRecipes.SERIALIZERS,
                    ModDataComponents.COMPONENTS, ModEntities.ENTITIES, ModStructures.STRUCTURE_TYPES,
                    ModStructures.PIECE_TYPES, ModArmorMaterials.ARMOR_MATERIALS, ModItems.ITEMS, ModEffects.EFFECTS,
                    ModAttachments.ATTACHMENTS, ModCreativeTabs.TABS, ModFeatures.FEATURES, ModParticles.PARTICLES);
            for (DeferredRegister<?> register : registers) {
                assertFalse(register.getEntries().isEmpty());
                // Each holder is resolved with get(), and its id is the assertion message, so a
                // null entry names itself in the failure.
                register.getEntries().forEach(holder -> assertNotNull(holder.get(), holder.getId().toString()));
            }
            assertTrue(game.loader().subscribers().contains(ModNetworking.class));
            var renderers = game.minecraft().getEntityRenderDispatcher().getRenderers();
            // The renderer map is keyed by entity type; the message names the registered type that
            // has no renderer.
            ModEntities.ENTITIES.getEntries().forEach(type ->
                    assertTrue(renderers.containsKey(type.get()), "no renderer for " + type.getId()));

            // The twenty ticks run only after every registration check has passed, so an exception
            // thrown while ticking fails the test on its own.
            game.tick(20);
        } finally {
            game.stop();
        }
    }
}
