// Stand-in for Minecraft's KeyboardHandler: only what More Aero Links calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Feeds key input to the open screen or to key mappings, posting no key event, unlike NeoForge's
 * handler.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    // GLFW key callback: action 1 press, 2 repeat, 0 release
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != 0);
        InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
        if (minecraft.screen != null) {
            if (action != 0) minecraft.screen.keyPressed(key, scanCode, modifiers);
            else minecraft.screen.keyReleased(key, scanCode, modifiers);
        } else if (action == 0) {
            KeyMapping.set(mapped, false);
        } else {
            KeyMapping.set(mapped, true);
            KeyMapping.click(mapped);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) { if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) minecraft.screen.charTyped((char) codePoint, modifiers); }
}
