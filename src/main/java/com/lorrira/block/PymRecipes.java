package com.lorrira.block;

import com.lorrira.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Catena di fusione Pym:
 * <pre>
 *   step 1 (con Arc Reactor) : Quantum Crystal              → 2× Pym Crystal Dust
 *   step 2 (con Arc Reactor) : Pym Crystal Dust + Refined Redstone → Unstable Pym Extract
 *   step 3 (con Arc Reactor) : Unstable Pym Extract + Palladium Core → 2× Pym Particles
 * </pre>
 */
public final class PymRecipes {
    private PymRecipes() {}

    /** Un passo: a (+ b opzionale) → out × outCount, in {@code ticks}. */
    public record Step(Item a, @Nullable Item b, Item out, int outCount, int ticks) {
        public boolean matches(ItemStack inA, ItemStack inB) {
            return inA.is(a) && (b == null || inB.is(b));
        }
    }

    /**
     * Builds a new list on each call. find returns the first match, so order matters: step 1
     * ignores B.
     */
    public static List<Step> steps() {
        return List.of(
                new Step(ModItems.QUANTUM_CRYSTAL.get(), null, ModItems.PYM_CRYSTAL_DUST.get(), 2, 160),
                new Step(ModItems.PYM_CRYSTAL_DUST.get(), ModItems.REFINED_REDSTONE.get(),
                        ModItems.UNSTABLE_PYM_EXTRACT.get(), 1, 240),
                new Step(ModItems.UNSTABLE_PYM_EXTRACT.get(), ModItems.PALLADIUM_CORE.get(),
                        ModItems.PYM_PARTICLES.get(), 2, 400));
    }

    /** Restituisce il passo applicabile per {@code (a, b)} se soddisfatto, altrimenti null. */
    @Nullable
    public static Step find(ItemStack a, ItemStack b) {
        // An empty A never matches. B may be empty only for a step whose b is null.
        if (a.isEmpty()) return null;
        for (Step s : steps()) if (s.matches(a, b)) return s;
        return null;
    }

    public static boolean isInput(ItemStack stack) {
        for (Step s : steps()) {
            // Accepts an item that is A or B of any step, whichever slot it is meant for.
            if (stack.is(s.a()) || (s.b() != null && stack.is(s.b()))) return true;
        }
        return false;
    }

    /** Velocità (vtick/tick) per un dato tipo di Arc Reactor. 0 = nessun Arc Reactor valido. */
    public static int speedOf(ItemStack reactor) {
        // Example: step 3 has total 4000 vtick. At speed 20 that takes 200 ticks, and at speed 10
        // it takes the listed 400.
        if (reactor.is(ModItems.ADVANCED_ARC_REACTOR.get())) return 20;
        if (reactor.is(ModItems.MINIATURE_ARC_REACTOR.get())) return 15;
        if (reactor.is(ModItems.PROTOTYPE_ARC_REACTOR.get())) return 10;
        return 0;
    }
}
