// Stand-in for JEI's IFocusGroup (not the real recipe viewer): the ingredients the viewer is looking up recipes for.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
