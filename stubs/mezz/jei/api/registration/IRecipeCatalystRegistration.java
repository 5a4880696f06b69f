// Stand-in for JEI's IRecipeCatalystRegistration (not the real recipe viewer): plugins name the blocks/items that craft a category.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes);
}
