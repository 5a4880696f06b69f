// Stand-in for JEI's IRecipeSlotsView (not the real recipe viewer): the laid-out slots of one shown recipe.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
