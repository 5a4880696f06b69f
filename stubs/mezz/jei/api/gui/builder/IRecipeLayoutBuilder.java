// Stand-in for JEI's IRecipeLayoutBuilder (not the real recipe viewer): a category adds a recipe's slots here.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
