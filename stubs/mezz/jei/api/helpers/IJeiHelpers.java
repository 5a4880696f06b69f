// Stand-in for JEI's IJeiHelpers (not the real recipe viewer): the helpers handed to plugins.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
