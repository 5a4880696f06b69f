// Stand-in for Minecraft's Tiers (not the real game): the vanilla tool materials.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.SimpleTier;

public enum Tiers implements Tier {
    /**
     * The game repairs wooden tools with any planks and stone ones with any item in the stone tool
     * materials tag; here only sticks and cobblestone match.
     */
    WOOD(BlockTags.INCORRECT_FOR_WOODEN_TOOL, 59, 2.0F, 0.0F, 15, () -> Ingredient.of(Items.STICK)),
    STONE(BlockTags.INCORRECT_FOR_STONE_TOOL, 131, 4.0F, 1.0F, 5, () -> Ingredient.of(Items.COBBLESTONE)),
    IRON(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F, 2.0F, 14, () -> Ingredient.of(Items.IRON_INGOT)),
    DIAMOND(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1561, 8.0F, 3.0F, 10, () -> Ingredient.of(Items.DIAMOND)),
    GOLD(BlockTags.INCORRECT_FOR_GOLD_TOOL, 32, 12.0F, 0.0F, 22, () -> Ingredient.of(Items.GOLD_INGOT)),
    NETHERITE(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0F, 4.0F, 15, () -> Ingredient.of(Items.NETHERITE_INGOT));

    /** Each tier keeps its values in a NeoForge SimpleTier and answers from it. */
    private final SimpleTier values;

    Tiers(TagKey<Block> incorrectBlocksForDrops, int uses, float speed, float damage, int enchantmentValue, Supplier<Ingredient> repairIngredient) {
        this.values = new SimpleTier(incorrectBlocksForDrops, uses, speed, damage, enchantmentValue, repairIngredient);
    }

    @Override
    public int getUses() {
        return values.getUses();
    }

    @Override
    public float getSpeed() {
        return values.getSpeed();
    }

    @Override
    public float getAttackDamageBonus() {
        return values.getAttackDamageBonus();
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return values.getIncorrectBlocksForDrops();
    }

    @Override
    public int getEnchantmentValue() {
        return values.getEnchantmentValue();
    }

    @Override
    public Ingredient getRepairIngredient() {
        return values.getRepairIngredient();
    }
}
