package com.lorrira.menu;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.lorrira.suit.SuitAbilities;
import com.lorrira.suit.SuitHelper;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;

/**
 * Shaped recipe for one of the station benches. The {@link #station} field selects the
 * {@link RecipeType} and {@link RecipeSerializer} the recipe reports.
 *
 * <p>The encoded shape is the same as {@link ShapedRecipe}; the station is not encoded
 * but comes from the serializer that reads the recipe.</p>
 */
public class StationRecipe extends ShapedRecipe {

    /**
     * These are kept here so the codec getters and write() can read them.
     */
    final Station station;
    final ShapedRecipePattern pattern;
    final ItemStack result;

    public StationRecipe(Station station, String group, CraftingBookCategory category,
                         ShapedRecipePattern pattern, ItemStack result, boolean showNotification) {
        super(group, category, pattern, result, showNotification);
        this.station = station;
        this.pattern = pattern;
        this.result = result;
    }

    /**
     * If the recipe produces a suit piece and an input holds one too, the output keeps
     * the first such input's components and wear, and is then unbolted.
     */
    @Override
    public ItemStack assemble(CraftingInput crafting, HolderLookup.Provider registries) {
        // Work on a copy so the recipe's stored result is never altered.
        ItemStack out = result.copy();
        for (int i = 0; i < crafting.size(); i++) {
            ItemStack old = crafting.getItem(i);
            // Only the first input that is a suit piece is used; the loop breaks after it.
            if (!SuitHelper.isSuitPiece(old)
                    || !SuitHelper.isSuitPiece(out)) {
                continue;
            }
            // The count is saved before the component copy and restored after it, so the output
            // keeps the recipe's count.
            int count = out.getCount();
            out.applyComponents(old.getComponentsPatch());
            out.setCount(count);
            // Both items must have durability. This also avoids dividing by a max damage of 0.
            if (old.getMaxDamage() > 0 && out.getMaxDamage() > 0) {
                // Same wear, scaled to the new item's durability bar.
                double fraction = (double) old.getDamageValue() / old.getMaxDamage();
                out.setDamageValue((int) Math.round(fraction * out.getMaxDamage()));
            }
            // Unbolting happens after the component copy, so copied state can't leave the output
            // bolted.
            SuitAbilities.unbolt(out);
            break;
        }
        return out;
    }

    /**
     * Marked special, which keeps it out of the vanilla recipe book.
     */
    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeType<?> getType() {
        return station.type();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return station.serializer();
    }

    /**
     * Serializer for one {@link Station}. {@link #codec()} reads recipe data files;
     * {@link #streamCodec()} is used over the network.
     */
    public static class Serializer implements RecipeSerializer<StationRecipe> {

        private final Station station;
        private final MapCodec<StationRecipe> codec;
        private final StreamCodec<RegistryFriendlyByteBuf, StationRecipe> streamCodec;

        public Serializer(Station station) {
            this.station = station;
            // A missing group defaults to "", category to MISC, and show_notification to true. The
            // pattern's fields sit at the top level of the recipe.
            this.codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::getGroup),
                            CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(ShapedRecipe::category),
                            ShapedRecipePattern.MAP_CODEC.forGetter(r -> r.pattern),
                            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                            Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(ShapedRecipe::showNotification))
                    .apply(instance, (group, category, pattern, result, showNotification)
                            -> new StationRecipe(station, group, category, pattern, result, showNotification)));

            this.streamCodec = StreamCodec.of(Serializer::write, this::read);
        }

        private static void write(RegistryFriendlyByteBuf buf, StationRecipe r) {
            // Order must mirror read().
            buf.writeUtf(r.getGroup());
            buf.writeEnum(r.category());
            ShapedRecipePattern.STREAM_CODEC.encode(buf, r.pattern);
            ItemStack.STREAM_CODEC.encode(buf, r.result);
            buf.writeBoolean(r.showNotification());
        }

        /**
         * The station isn't in the buffer. It comes from whichever serializer decodes the recipe.
         */
        private StationRecipe read(RegistryFriendlyByteBuf buf) {
            String group = buf.readUtf();
            CraftingBookCategory category = buf.readEnum(CraftingBookCategory.class);
            ShapedRecipePattern pattern = ShapedRecipePattern.STREAM_CODEC.decode(buf);
            ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
            boolean showNotification = buf.readBoolean();
            return new StationRecipe(station, group, category, pattern, result, showNotification);
        }

        @Override
        public MapCodec<StationRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, StationRecipe> streamCodec() {
            return streamCodec;
        }
    }
}
