// Stand-in for the recipe viewer's runtime (not the real viewer): runs the mod's @JeiPlugin classes and keeps their categories, recipes and catalysts.
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class StandInJei {
    /** One slot a category laid out: its role, position and the stacks it shows. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
    }

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Finds and runs the plugins, as the viewer does when the player joins a world (recipes are known then). */
    public static StandInJei start() {
        StandInJei jei = new StandInJei();
        // Plugins are sought only in the mod's own package, whereas the recipe viewer finds
        // @JeiPlugin classes in every loaded mod.
        for (String name : StandInClassPath.classNames(StandInLoader.MOD_PACKAGE)) {
            try {
                Class<?> type = Class.forName(name, false, StandInJei.class.getClassLoader());
                if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                    jei.plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IllegalStateException("Could not start recipe viewer plugin " + name, e);
            }
        }
        // Only three registration hooks run, each over every plugin before the next begins; the
        // recipe viewer also calls others, such as registerItemSubtypes, registerGuiHandlers and
        // onRuntimeAvailable.
        for (IModPlugin plugin : jei.plugins) {
            // An exception thrown by a plugin leaves start() here, whereas the recipe viewer
            // catches and logs errors from a plugin and carries on.
            plugin.registerCategories(jei.new Categories());
        }
        for (IModPlugin plugin : jei.plugins) {
            plugin.registerRecipes(jei.new Recipes());
        }
        for (IModPlugin plugin : jei.plugins) {
            plugin.registerRecipeCatalysts((catalyst, types) -> {
                for (RecipeType<?> type : types) {
                    jei.catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(catalyst);
                }
            });
        }
        return jei;
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> categories() {
        return Collections.unmodifiableMap(categories);
    }

    public List<Object> recipes(RecipeType<?> type) {
        return Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return Collections.unmodifiableList(catalysts.getOrDefault(type, List.of()));
    }

    /** Lays out one recipe of a category, as the viewer does before showing it. */
    @SuppressWarnings("unchecked")
    public <T> List<Slot> layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
                    slot.stacks().addAll(List.of(ingredient.getItems()));
                    return this;
                }

                @Override
                public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                    slot.stacks().add(stack);
                    return this;
                }
            };
        };
        category.setRecipe(builder, recipe, new IFocusGroup() {
        });
        return slots;
    }

    private final class Categories implements IRecipeCategoryRegistration {
        @Override
        public void addRecipeCategories(IRecipeCategory<?>... added) {
            for (IRecipeCategory<?> category : added) {
                if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                    throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
                }
            }
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return () -> GUI_HELPER;
        }
    }

    private final class Recipes implements IRecipeRegistration {
        @Override
        public <T> void addRecipes(RecipeType<T> type, List<T> added) {
            if (!categories.containsKey(type)) {
                throw new IllegalArgumentException("No recipe category for " + type.getUid());
            }
            recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
        }
    }

    private static final IGuiHelper GUI_HELPER = new IGuiHelper() {
        @Override
        public IDrawable createDrawableItemStack(ItemStack stack) {
            return new IDrawable() {
                @Override
                public int getWidth() {
                    return 16;
                }

                @Override
                public int getHeight() {
                    return 16;
                }

                @Override
                public void draw(GuiGraphics graphics, int x, int y) {
                    graphics.renderItem(stack, x, y);
                }
            };
        }

        @Override
        public IDrawableBuilder drawableBuilder(ResourceLocation texture, int u, int v, int width, int height) {
            return new IDrawableBuilder() {
                private int textureWidth = 256;
                private int textureHeight = 256;

                @Override
                public IDrawableBuilder setTextureSize(int w, int h) {
                    textureWidth = w;
                    textureHeight = h;
                    return this;
                }

                @Override
                public IDrawable build() {
                    int texW = textureWidth;
                    int texH = textureHeight;
                    return new IDrawable() {
                        @Override
                        public int getWidth() {
                            return width;
                        }

                        @Override
                        public int getHeight() {
                            return height;
                        }

                        @Override
                        public void draw(GuiGraphics graphics, int x, int y) {
                            graphics.blit(texture, x, y, (float) u, (float) v, width, height, texW, texH);
                        }
                    };
                }
            };
        }
    };
}
