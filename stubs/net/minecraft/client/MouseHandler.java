// Stand-in for Minecraft's MouseHandler (not the real game): the cursor position and button presses the window reports, handed to the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The window reports the cursor at (x, y) in window pixels. */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** The window reports a button press (action 1) or release (0): the open screen takes a press, else the key mappings. */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean down = action == 1;
        if (minecraft.screen != null) {
            if (down) minecraft.screen.mouseClicked(guiX(), guiY(), button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, down);
        if (down) KeyMapping.click(key);
    }

    /** The cursor in the GUI's scaled coordinates, as screens take it. */
    public double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
    }

    public double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
    }
}
