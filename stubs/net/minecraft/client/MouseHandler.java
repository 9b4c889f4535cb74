// Stand-in for Minecraft's MouseHandler: only what More Aero Links calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Turns mouse callbacks into screen events in GUI units, or into key mapping presses when no
 * screen is open.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    private double guiX() {
        Window w = minecraft.getWindow();
        return xpos * w.getGuiScaledWidth() / w.getWidth();
    }

    private double guiY() {
        Window w = minecraft.getWindow();
        return ypos * w.getGuiScaledHeight() / w.getHeight();
    }

    // GLFW mouse button callback: action 1 press, 0 release
    public void onPress(long window, int button, int action, int modifiers) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers)).isCanceled()) return;
        boolean press = action == 1;
        if (minecraft.screen != null) {
            if (press) {
                activeButton = button;
                minecraft.screen.mouseClicked(guiX(), guiY(), button);
            } else {
                activeButton = -1;
                minecraft.screen.mouseReleased(guiX(), guiY(), button);
            }
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, press);
            if (press) KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    public void onMove(long window, double x, double y) {
        double oldX = guiX();
        double oldY = guiY();
        xpos = x;
        ypos = y;
        if (minecraft.screen != null && activeButton != -1)
            minecraft.screen.mouseDragged(guiX(), guiY(), activeButton, guiX() - oldX, guiY() - oldY);
    }

    /**
     * With no screen open, scrolling does nothing here; Minecraft would change the selected hotbar
     * slot.
     */
    public void onScroll(long window, double xOffset, double yOffset) { if (minecraft.screen != null) minecraft.screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset); }
}
