/*
 * Holds one shared tool tier: a netherite-level mining limit, 2800 uses, speed 9.5, attack bonus
 * 4.5 and enchantability 18, repaired with the steel ingot, which a supplier looks up lazily.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

/** Acero Asgardiano: nivel de minado del netherite, con más durabilidad. */
public final class AsgardianTier {

    public static final Tier TIER = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2800,
            9.5F,
            4.5F,
            18,
            () -> Ingredient.of(ModItems.ASGARDIAN_STEEL_INGOT.get()));

    private AsgardianTier() {
    }
}
