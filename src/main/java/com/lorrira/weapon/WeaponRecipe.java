/*
 * Weapon assembly recipe that checks each of the four parts in a WeaponInput against its own
 * ingredient and returns a copy of a stored result. Serializer reads and writes the same five
 * fields in two ways: a map codec for recipe JSON and a stream codec for network sync. The stream
 * codec writes and reads the fields in a fixed order. getSerializer and getType look up ModRecipes
 * entries, so recipes can only report them once those are registered.
 */
package com.lorrira.weapon;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.lorrira.registry.ModRecipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Weapon assembly recipe: matches when each part of the {@link WeaponInput} fits the ingredient for its role
 * (barrel, frame, action, trigger) and yields a copy of the result stack.
 */
public class WeaponRecipe implements Recipe<WeaponInput> {

    /**
     * Package-private so the Serializer getters can read them. Each part is stored with its count;
     * matches tests only the ingredient part.
     */
    final SizedIngredient barrel;
    final SizedIngredient frame;
    final SizedIngredient action;
    final SizedIngredient trigger;
    final ItemStack result;

    public WeaponRecipe(SizedIngredient barrel, SizedIngredient frame, SizedIngredient action,
                        SizedIngredient trigger, ItemStack result) {
        this.barrel = barrel;
        this.frame = frame;
        this.action = action;
        this.trigger = trigger;
        this.result = result;
    }

    @Override
    public boolean matches(WeaponInput input, Level level) {
        // Short-circuits at the first role that fails, so all four must pass. An empty part passes
        // only if that role's ingredient accepts an empty stack.
        return barrel.ingredient().test(input.barrel())
                && frame.ingredient().test(input.frame())
                && action.ingredient().test(input.action())
                && trigger.ingredient().test(input.trigger());
    }

    @Override
    public ItemStack assemble(WeaponInput input, HolderLookup.Provider registries) {
        // A copy, so changes to the crafted stack never reach the stored result that later crafts
        // reuse.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // The input is four named parts rather than a grid, so any size is accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself, not a copy, so callers must not modify it.
        return result;
    }

    @Override
    public boolean isSpecial() {
        // Marks the recipe as special, which keeps vanilla recipe book handling from listing it.
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.WEAPON_ASSEMBLY_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.WEAPON_ASSEMBLY.get();
    }

    /** Codec and stream codec for weapon assembly recipes. */
    public static class Serializer implements RecipeSerializer<WeaponRecipe> {

        /**
         * JSON uses the keys barrel, frame, action, trigger and result. FLAT_CODEC reads each
         * ingredient's fields and count inline, and STRICT_CODEC validates the result stack.
         */
        private static final MapCodec<WeaponRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                SizedIngredient.FLAT_CODEC.fieldOf("barrel").forGetter(r -> r.barrel),
                SizedIngredient.FLAT_CODEC.fieldOf("frame").forGetter(r -> r.frame),
                SizedIngredient.FLAT_CODEC.fieldOf("action").forGetter(r -> r.action),
                SizedIngredient.FLAT_CODEC.fieldOf("trigger").forGetter(r -> r.trigger),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result)
        ).apply(i, WeaponRecipe::new));

        /**
         * Decoding reads values in the order they were written: barrel, frame, action, trigger,
         * then result. Reordering either side without the other gives parts to the wrong roles or
         * corrupts the buffer.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, WeaponRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    SizedIngredient.STREAM_CODEC.encode(buf, r.barrel);
                    SizedIngredient.STREAM_CODEC.encode(buf, r.frame);
                    SizedIngredient.STREAM_CODEC.encode(buf, r.action);
                    SizedIngredient.STREAM_CODEC.encode(buf, r.trigger);
                    ItemStack.STREAM_CODEC.encode(buf, r.result);
                },
                buf -> new WeaponRecipe(
                        SizedIngredient.STREAM_CODEC.decode(buf),
                        SizedIngredient.STREAM_CODEC.decode(buf),
                        SizedIngredient.STREAM_CODEC.decode(buf),
                        SizedIngredient.STREAM_CODEC.decode(buf),
                        ItemStack.STREAM_CODEC.decode(buf))
        );

        @Override
        public MapCodec<WeaponRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, WeaponRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
