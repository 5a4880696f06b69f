/*
 * Defines the fixed list of fabricator recipes. Each recipe has item-and-count inputs, an output
 * item and count, and a work time in ticks. all builds the list once, on its first call, and
 * returns the same unmodifiable list afterwards. Its index order is what FabricatorCore's selected
 * index refers to, and it is also the order in which FabricatorCore searches for the first
 * runnable recipe. isInput answers whether any recipe uses a given item.
 */
package com.lorrira.fabricator;

import com.lorrira.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Production recipes for the energy fabricator. Some recipes consume the
 * output of others.
 */
public final class FabricatorRecipes {
    /** One input line: an item and how many are consumed per craft. */
    public record Input(Item item, int count) {
        /**
         * Compares the item type only; stack count and components are ignored, and the caller
         * checks the count.
         */
        public boolean matches(ItemStack stack) {
            return stack.is(item);
        }
    }

    /**
     * One Fabricator recipe. ticks is per-batch work time.
     */
    public record Recipe(List<Input> inputs, Item output, int outputCount, int ticks) {
        /**
         * Returns a new stack on each call, so the output slot never shares an instance with the
         * recipe.
         */
        public ItemStack result() {
            return new ItemStack(output, outputCount);
        }
    }

    private static Input in(Item item, int count) {
        return new Input(item, count);
    }

    /**
     * List.of gives an unmodifiable input list and rejects null entries.
     */
    private static Recipe recipe(Item out, int outCount, int ticks, Input... inputs) {
        return new Recipe(List.of(inputs), out, outCount, ticks);
    }

    /** The full production set, in display order. */
    public static synchronized List<Recipe> all() {
        // The list is built lazily under the class lock, so the ModItems .get() calls run only
        // when all() is first used, and only one thread builds the list.
        if (recipes == null) {
            List<Recipe> list = new ArrayList<>();
            // ── Plates (3 → 1 plate) ──
            list.add(recipe(ModItems.IRON_PLATE.get(), 1, 60, in(Items.IRON_INGOT, 3)));
            list.add(recipe(ModItems.GOLD_PLATE.get(), 1, 60, in(Items.GOLD_INGOT, 3)));
            list.add(recipe(ModItems.STEEL_PLATE.get(), 1, 80, in(ModItems.STEEL_INGOT.get(), 3)));
            list.add(recipe(ModItems.ALUMINIUM_PLATE.get(), 1, 60, in(ModItems.ALUMINIUM_INGOT.get(), 3)));
            list.add(recipe(ModItems.TITANIUM_PLATE.get(), 1, 100, in(ModItems.TITANIUM_INGOT.get(), 3)));
            // Consumes the aluminium plates made by the recipe above, so those plates also pass
            // isInput and can be placed in input slots.
            list.add(recipe(ModItems.LIGHTWEIGHT_ALLOY_PLATE.get(), 1, 100, in(ModItems.ALUMINIUM_PLATE.get(), 3)));
            // ── Rods (2 → 1 rod) ──
            list.add(recipe(ModItems.STEEL_ROD.get(), 1, 40, in(ModItems.STEEL_INGOT.get(), 2)));
            list.add(recipe(ModItems.REFINED_IRON_ROD.get(), 1, 40, in(ModItems.REFINED_IRON.get(), 2)));
            // ── Common components ──
            list.add(recipe(ModItems.IRON_GEAR.get(), 1, 60, in(Items.IRON_INGOT, 5)));
            list.add(recipe(ModItems.HEAT_SINK.get(), 1, 80, in(Items.COPPER_INGOT, 6)));
            list.add(recipe(ModItems.RUBBER_SEALS.get(), 1, 60, in(ModItems.RUBBER.get(), 4)));
            list.add(recipe(ModItems.COPPER_WIRE.get(), 1, 40, in(Items.COPPER_INGOT, 3)));
            // ── Mid-tier ──
            list.add(recipe(ModItems.GOLD_WIRING.get(), 1, 60,
                    in(Items.GOLD_NUGGET, 3), in(Items.REDSTONE, 3)));
            // With four distinct input items and only four input slots, this recipe runs only when
            // each slot holds a different one of its inputs.
            list.add(recipe(ModItems.COMPUTER_CIRCUIT.get(), 1, 160,
                    in(ModItems.GOLD_PLATE.get(), 3), in(ModItems.REFINED_REDSTONE.get(), 2),
                    in(ModItems.SILICON_WAFER.get(), 1), in(Items.COPPER_INGOT, 2)));
            // ── Fabrics ──
            list.add(recipe(ModItems.REINFORCED_FABRIC.get(), 1, 60,
                    in(Items.STRING, 3), in(Items.IRON_NUGGET, 3)));
            // Produces 2 per batch, so hasRoom needs two free places in a non-empty output stack.
            list.add(recipe(ModItems.CONDUCTIVE_WEAVE.get(), 2, 140,
                    in(Items.COPPER_INGOT, 4), in(Items.STRING, 2), in(Items.REDSTONE, 2), in(Items.GOLD_INGOT, 1)));
            list.add(recipe(ModItems.BATMAN_CARBON_WEAVE.get(), 2, 140,
                    in(Items.CHARCOAL, 4), in(Items.STRING, 4), in(Items.PHANTOM_MEMBRANE, 1)));
            // copyOf makes the stored list unmodifiable, so callers cannot alter the shared recipe
            // set.
            recipes = List.copyOf(list);
        }
        return recipes;
    }

    /** Whether any recipe consumes this item — drives slot validity in {@link FabricatorCore}. */
    public static boolean isInput(ItemStack stack) {
        // Scans every input line of every recipe on each call; FabricatorCore's slot insertion
        // checks rely on it.
        for (Recipe recipe : all()) {
            for (Input input : recipe.inputs()) {
                if (input.matches(stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null until the first all() call, and written only inside that synchronized method.
     */
    private static List<Recipe> recipes;

    private FabricatorRecipes() {
    }
}
