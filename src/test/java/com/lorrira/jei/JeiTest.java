/*
 * Checks that the recipe viewer integration registers the hero maker and material fabricator
 * categories, with their recipes, catalyst items and slot layouts. Categories are found by uid in
 * the lorrira namespace through type. Each assertion reads what the viewer session, started inside
 * the game session, reports.
 */
package com.lorrira.jei;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.compat.create.CreateCompat;
import com.lorrira.fabricator.FabricatorRecipes;
import com.lorrira.menu.StationRecipe;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.neoforged.fml.loading.StandInJei;

class JeiTest {
    /**
     * Finds the registered category whose uid is lorrira:path and casts it to the caller's recipe
     * type; the cast is unchecked, so the caller must name the recipe class that category holds. A
     * missing category fails with an AssertionError carrying the uid.
     */
    @SuppressWarnings("unchecked")
    private static <T> RecipeType<T> type(StandInJei jei, String path) {
        ResourceLocation uid = ResourceLocation.fromNamespaceAndPath("lorrira", path);
        return (RecipeType<T>) jei.categories().keySet().stream().filter(t -> t.getUid().equals(uid)).findFirst()
                .orElseThrow(() -> new AssertionError(uid));
    }

    /** CORE-10: the viewer shows each station's recipes laid on its grid and the fabricator's list, with their machines. */
    @Test
    void core10_viewerShowsStationAndFabricatorRecipes() {
        StandInGame.Session game = StandInGame.start("Core10");
        try {
            StandInJei jei = StandInJei.start();
            RecipeType<StationRecipe> hero = type(jei, "hero_maker");
            // The hero maker category holds a single recipe, and its first catalyst is the hero
            // maker block's item.
            assertEquals(1, jei.recipes(hero).size());
            assertTrue(jei.catalysts(hero).get(0).is(ModBlocks.HERO_MAKER.get().asItem()));
            List<StandInJei.Slot> slots = jei.layout(hero, (StationRecipe) jei.recipes(hero).get(0));
            // That recipe lays out five input slots, and its output slot shows the shield.
            assertEquals(5, slots.stream().filter(s -> s.role() == RecipeIngredientRole.INPUT).count());
            StandInJei.Slot out = slots.stream().filter(s -> s.role() == RecipeIngredientRole.OUTPUT).findFirst().orElseThrow();
            assertTrue(out.stacks().get(0).is(ModItems.CAP_SHIELD.get()));

            RecipeType<FabricatorRecipes.Recipe> fabricator = type(jei, "material_fabricator");
            // Every fabricator recipe appears, and the rotary item from the Create compatibility
            // is among its catalysts.
            assertEquals(FabricatorRecipes.all().size(), jei.recipes(fabricator).size());
            assertTrue(jei.catalysts(fabricator).stream().anyMatch(s -> s.is(CreateCompat.ROTARY_ITEM.get())));
            FabricatorRecipes.Recipe circuit = FabricatorRecipes.all().stream()
                    .filter(r -> r.output() == ModItems.COMPUTER_CIRCUIT.get()).findFirst().orElseThrow();
            // The computer circuit recipe lays out five slots in total, inputs and outputs
            // together.
            assertEquals(5, jei.layout(fabricator, circuit).size());
        } finally {
            game.stop();
        }
    }
}
