// Stand-in for JEI's IDrawable (not the real recipe viewer): something of a size drawn at a point.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics graphics, int xOffset, int yOffset);

    default void draw(GuiGraphics graphics) {
        draw(graphics, 0, 0);
    }
}
