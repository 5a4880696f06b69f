/*
 * Registers JEI recipe views for every station bench and for the energy fabricator. A static block
 * builds one RecipeType per Station constant, and the same TYPES map is read again when
 * categories, recipes and catalysts are registered, so all three stages resolve a station to the
 * same type. Fabricator recipes come from FabricatorRecipes.all(), while station recipes are read
 * from the client level's recipe manager, so they are added only when a client level exists. Each
 * category's setRecipe lays slots on an 18-pixel grid over a background cropped from a 256×256
 * texture, and draw paints that background.
 */
package com.lorrira.jei;

import com.lorrira.fabricator.FabricatorRecipes;
import com.lorrira.menu.Station;
import com.lorrira.menu.StationRecipe;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * JEI integration: one category per station bench (shaped grid recipe) + the
 * energy fabricator. The plugin class is discovered automatically via
 * the {@link JeiPlugin} annotation.
 */
@JeiPlugin
public class LorriRaJei implements IModPlugin {

    /**
     * Filled once in the static block below, so a lookup for any Station constant finds a type; an
     * EnumMap keeps one entry per constant.
     */
    private static final Map<Station, RecipeType<StationRecipe>> TYPES = new EnumMap<>(Station.class);
    private static final RecipeType<FabricatorRecipes.Recipe> FABRICATOR_TYPE =
            RecipeType.create("lorrira", "material_fabricator", FabricatorRecipes.Recipe.class);

    static {
        for (Station station : Station.values()) {
            // The type id is the lorrira namespace plus the lowercased constant name, so a
            // constant BENCH would map to lorrira:bench. The same lowercased name also selects the
            // category's texture file.
            TYPES.put(station, RecipeType.create("lorrira", station.name().toLowerCase(), StationRecipe.class));
        }
    }

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One GUI helper is shared by every category to build icons and backgrounds.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        for (Station station : Station.values()) {
            registration.addRecipeCategories(new StationCategory(gui, station));
        }
        // The fabricator has its own type, FABRICATOR_TYPE, kept outside the TYPES map.
        registration.addRecipeCategories(new FabricatorCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Fabricator recipes need no level, so they are registered before the level check and
        // appear even when station recipes cannot be read.
        registration.addRecipes(FABRICATOR_TYPE, FabricatorRecipes.all());
        // Station recipes live in the data-driven recipe manager (client mirror).
        ClientLevel level = Minecraft.getInstance().level;
        // With no client level there is no recipe manager to read, and the station categories are
        // left without recipes.
        if (level == null) return;
        for (Station station : Station.values()) {
            // getAllRecipesFor yields holders, and value() unwraps each holder to the
            // StationRecipe that JEI is given.
            List<StationRecipe> recipes = level.getRecipeManager()
                    .getAllRecipesFor(station.type()).stream().map(h -> h.value()).toList();
            registration.addRecipes(TYPES.get(station), recipes);
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (Station station : Station.values()) {
            // The station's block, as an item stack, is shown as the catalyst for that station's
            // recipes.
            registration.addRecipeCatalyst(new net.minecraft.world.item.ItemStack(station.block()), TYPES.get(station));
        }
        registration.addRecipeCatalyst(
                new net.minecraft.world.item.ItemStack(com.lorrira.registry.ModBlocks.ENERGY_FABRICATOR.get()),
                FABRICATOR_TYPE);
        // The built-in item registry returns AIR for an unknown id, which the check below uses to
        // add this catalyst only when that item is registered.
        net.minecraft.world.item.Item rotary = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("lorrira", "material_fabricator_rotary"));
        if (rotary != net.minecraft.world.item.Items.AIR) {
            registration.addRecipeCatalyst(new net.minecraft.world.item.ItemStack(rotary), FABRICATOR_TYPE);
        }
    }

    /** One category per station bench. */
    private static final class StationCategory implements IRecipeCategory<StationRecipe> {
        private final Station station;
        private final IDrawable icon;
        private final IDrawable background;

        StationCategory(IGuiHelper gui, Station station) {
            this.station = station;
            this.icon = gui.createDrawableItemStack(new net.minecraft.world.item.ItemStack(station.block()));
            // Crops a 124×62 region starting at (26,14) from the station's texture, matching the
            // size that getWidth and getHeight report.
            this.background = gui.drawableBuilder(ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "textures/gui/" + station.name().toLowerCase() + ".png"), 26, 14, 124, 62)
                    .setTextureSize(256, 256).build();
        }

        @Override public RecipeType<StationRecipe> getRecipeType() { return TYPES.get(station); }
        @Override public Component getTitle() { return station.title(); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 124; }
        @Override public int getHeight() { return 62; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, StationRecipe recipe, IFocusGroup focuses) {
            // The recipe's grid width turns a flat ingredient index into a column and a row.
            int width = recipe.getWidth();
            List<Ingredient> ingredients = recipe.getIngredients();
            for (int i = 0; i < ingredients.size(); i++) {
                Ingredient ingredient = ingredients.get(i);
                // A skipped empty ingredient still uses up its index, so the ingredients after it
                // keep their grid positions.
                if (ingredient.isEmpty()) continue;
                // Column is i % width and row is i / width, 18 pixels apart. With width 3, index 5
                // gives column 2 and row 1, so the slot sits at (40,21).
                builder.addSlot(RecipeIngredientRole.INPUT, 4 + (i % width) * 18, 3 + (i / width) * 18)
                        .addIngredients(ingredient);
            }
            // The result needs registry access from the level, so the output slot is added only
            // while a client level exists.
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 98, 21)
                        .addItemStack(recipe.getResultItem(level.registryAccess()));
            }
        }

        @Override
        public void draw(StationRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            background.draw(graphics);
        }
    }

    /** The energy fabricator's recipes. */
    private static final class FabricatorCategory implements IRecipeCategory<FabricatorRecipes.Recipe> {
        private final IDrawable icon;
        private final IDrawable background;

        FabricatorCategory(IGuiHelper gui) {
            this.icon = gui.createDrawableItemStack(
                    new net.minecraft.world.item.ItemStack(com.lorrira.registry.ModBlocks.ENERGY_FABRICATOR.get()));
            // Crops a 102×40 region at (35,22), matching getWidth and getHeight.
            this.background = gui.drawableBuilder(ResourceLocation.fromNamespaceAndPath(
                    "lorrira", "textures/gui/fabricator.png"), 35, 22, 102, 40).setTextureSize(256, 256).build();
        }

        @Override public RecipeType<FabricatorRecipes.Recipe> getRecipeType() { return FABRICATOR_TYPE; }
        @Override public Component getTitle() { return Component.translatable("jei.lorrira.material_fabricator"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 102; }
        @Override public int getHeight() { return 40; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, FabricatorRecipes.Recipe recipe, IFocusGroup focuses) {
            for (int i = 0; i < recipe.inputs().size(); i++) {
                FabricatorRecipes.Input input = recipe.inputs().get(i);
                // Inputs fill a two-column grid, so index 3 lands at column 1, row 1, which is
                // (21,21). Each slot shows the item at its required count.
                builder.addSlot(RecipeIngredientRole.INPUT, 3 + (i % 2) * 18, 3 + (i / 2) * 18)
                        .addItemStack(new net.minecraft.world.item.ItemStack(input.item(), input.count()));
            }
            builder.addSlot(RecipeIngredientRole.OUTPUT, 81, 13).addItemStack(recipe.result());
        }

        @Override
        public void draw(FabricatorRecipes.Recipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            background.draw(graphics);
            // Ticks are divided by 20, the number of game ticks in a second, so 150 ticks displays
            // as 7.5.
            Component time = Component.translatable("jei.lorrira.material_fabricator.time",
                    String.format("%.1f", recipe.ticks() / 20f));
            // The text is centred on x=45 by subtracting half its pixel width, and it is drawn
            // opaque without a shadow.
            graphics.drawString(Minecraft.getInstance().font, time,
                    45 - Minecraft.getInstance().font.width(time) / 2, 31, 0xFFF3D99E, false);
        }
    }
}
