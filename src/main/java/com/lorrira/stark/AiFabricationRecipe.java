/*
 * Describes an AI fabrication recipe that is loaded from data through CODEC and sent to clients
 * through STREAM_CODEC. matches always returns false, so vanilla crafting never picks it up, and
 * other code reads it through its accessors. The constructor stores immutable copies of the three
 * lists. The two durations are clamped only when read, so the codecs write back exactly what was
 * loaded.
 */
package com.lorrira.stark;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.lorrira.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * AI fabrication recipe: a result made from sized ingredients. Two times matter:
 *
 * <ul>
 *   <li>{@code time} — fabrication duration;
 *   <li>{@code research_time} — how long researching the recipe takes.
 * </ul>
 *
 * Research may also need other recipes ({@code requires}) and items ({@code research_cost});
 * {@code sample} tells whether a sample is needed. Never matched as a normal crafting recipe.
 */
public class AiFabricationRecipe implements Recipe<RecipeInput> {
    final ItemStack result;
    final List<SizedIngredient> ingredients;
    final int time;
    final int researchTime;
    final List<ResourceLocation> requires;
    final List<SizedIngredient> researchCost;
    final boolean sample;

    public AiFabricationRecipe(ItemStack result, List<SizedIngredient> ingredients, int time,
            int researchTime, List<ResourceLocation> requires, List<SizedIngredient> researchCost,
            boolean sample) {
        this.result = result;
        // List.copyOf makes an unmodifiable copy and throws NullPointerException on a null list or
        // element.
        this.ingredients = List.copyOf(ingredients);
        this.time = time;
        this.researchTime = researchTime;
        this.requires = List.copyOf(requires);
        this.researchCost = List.copyOf(researchCost);
        this.sample = sample;
    }

    public ItemStack result() { return result; }
    public List<SizedIngredient> ingredients() { return ingredients; }
    /**
     * Clamped to at least one tick, so 0 or -5 from data reads as 1. The codecs use the raw field
     * instead.
     */
    public int time() { return Math.max(1, time); }
    public int researchTime() { return Math.max(1, researchTime); }
    public List<ResourceLocation> requires() { return requires; }
    public List<SizedIngredient> researchCost() { return researchCost; }
    /** True when fabrication needs a sample. */
    public boolean needsSample() { return sample; }

    @Override public boolean matches(RecipeInput input, Level level) { return false; }
    /**
     * Hands out a copy so callers cannot change the stored result.
     */
    @Override public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public boolean canCraftInDimensions(int width, int height) { return true; }
    /**
     * Returns the stored stack itself, not a copy, so callers must not modify it.
     */
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    /**
     * Being special keeps it out of the vanilla recipe book.
     */
    @Override public boolean isSpecial() { return true; }
    @Override public RecipeSerializer<?> getSerializer() { return ModRecipes.AI_FABRICATION_SERIALIZER.get(); }
    @Override public RecipeType<?> getType() { return ModRecipes.AI_FABRICATION.get(); }

    public static class Serializer implements RecipeSerializer<AiFabricationRecipe> {
        /**
         * Only result and ingredients are required. time defaults to 100, research_time to 400,
         * requires and research_cost to empty lists, and sample to true.
         */
        private static final MapCodec<AiFabricationRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                SizedIngredient.FLAT_CODEC.listOf().fieldOf("ingredients").forGetter(r -> r.ingredients),
                Codec.INT.optionalFieldOf("time", 100).forGetter(r -> r.time),
                Codec.INT.optionalFieldOf("research_time", 400).forGetter(r -> r.researchTime),
                ResourceLocation.CODEC.listOf().optionalFieldOf("requires", List.of()).forGetter(r -> r.requires),
                SizedIngredient.FLAT_CODEC.listOf().optionalFieldOf("research_cost", List.of()).forGetter(r -> r.researchCost),
                Codec.BOOL.optionalFieldOf("sample", true).forGetter(r -> r.sample))
                .apply(i, AiFabricationRecipe::new));

        /**
         * The writer and the reader must handle the fields in the same order, because the buffer
         * has no field names.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, AiFabricationRecipe> STREAM_CODEC =
                StreamCodec.of(
                        (buf, r) -> {
                            ItemStack.STREAM_CODEC.encode(buf, r.result);
                            SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, r.ingredients);
                            // The raw, unclamped durations are written, so a client decodes the
                            // same values the server loaded.
                            buf.writeVarInt(r.time);
                            buf.writeVarInt(r.researchTime);
                            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, r.requires);
                            SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, r.researchCost);
                            buf.writeBoolean(r.sample);
                        },
                        buf -> new AiFabricationRecipe(
                                ItemStack.STREAM_CODEC.decode(buf),
                                SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                                buf.readVarInt(),
                                buf.readVarInt(),
                                ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                                SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                                buf.readBoolean()));

        @Override public MapCodec<AiFabricationRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, AiFabricationRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
