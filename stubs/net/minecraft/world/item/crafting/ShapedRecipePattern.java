// Stand-in for Minecraft's ShapedRecipePattern (not the real game): a shaped recipe's grid of ingredients and how it matches.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    /** The "key" (symbol to ingredient) and "pattern" (rows of symbols) fields as written in a recipe file. */
    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
        private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(
                s -> s.length() == 1 && !s.equals(" ")
                        ? DataResult.success(s.charAt(0))
                        : DataResult.error(() -> "Invalid key entry: '" + s + "' is an invalid symbol (must be 1 character, not ' ')"),
                String::valueOf);
        public static final MapCodec<Data> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern))
                .apply(i, Data::new));
    }

    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = Data.MAP_CODEC.flatXmap(
            ShapedRecipePattern::unpack,
            pattern -> pattern.data.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Cannot encode unpacked recipe")));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.of(
            (buf, pattern) -> {
                buf.writeVarInt(pattern.width);
                buf.writeVarInt(pattern.height);
                for (Ingredient ingredient : pattern.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            },
            buf -> {
                int width = buf.readVarInt();
                int height = buf.readVarInt();
                NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int i = 0; i < ingredients.size(); i++) ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipePattern(width, height, ingredients, Optional.empty());
            });

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Optional<Data> data;
    private final int ingredientCount;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        this.ingredientCount = (int) ingredients.stream().filter(ing -> !ing.isEmpty()).count();
        boolean mirrorEqual = true;
        for (int y = 0; y < height && mirrorEqual; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) {
                    mirrorEqual = false;
                    break;
                }
            }
        }
        this.symmetrical = mirrorEqual;
    }

    /** Cuts away blank edge rows and columns and turns the symbols into a row-by-row ingredient list. */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty() || rows.size() > 3) return DataResult.error(() -> "Invalid pattern: between 1 and 3 rows are allowed");
        int rowLength = rows.get(0).length();
        for (String row : rows) {
            if (row.length() != rowLength) return DataResult.error(() -> "Invalid pattern: each row must be the same width");
            if (row.isEmpty() || row.length() > 3) return DataResult.error(() -> "Invalid pattern: between 1 and 3 columns are allowed");
        }
        Map<Character, Ingredient> key = new HashMap<>(data.key());
        Set<Character> unused = new HashSet<>(key.keySet());
        int left = rowLength, right = -1, top = rows.size(), bottom = -1;
        for (int y = 0; y < rows.size(); y++) {
            String row = rows.get(y);
            for (int x = 0; x < row.length(); x++) {
                char symbol = row.charAt(x);
                if (symbol == ' ') continue;
                if (!key.containsKey(symbol)) {
                    return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it's not defined in the key");
                }
                unused.remove(symbol);
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        if (right < 0) return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
        int width = right - left + 1;
        int height = bottom - top + 1;
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = rows.get(top + y);
            for (int x = 0; x < width; x++) {
                char symbol = row.charAt(left + x);
                ingredients.set(x + y * width, symbol == ' ' ? Ingredient.EMPTY : key.get(symbol));
            }
        }
        return DataResult.success(new ShapedRecipePattern(width, height, ingredients, Optional.of(data)));
    }

    /** The trimmed grid must have the pattern's size and fit it as written or mirrored left to right. */
    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        if (input.width() != width || input.height() != height) return false;
        if (matches(input, false)) return true;
        return !symmetrical && matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ingredient.isEmpty() ? !stack.isEmpty() : !ingredient.test(stack)) return false;
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }
}
