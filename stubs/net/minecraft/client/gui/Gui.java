// Stand-in for Minecraft's Gui: only what More Aero Links calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessageString;

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessageString = message; }

    // The action-bar line now shown
    public Component getOverlayMessage() { return overlayMessageString; }
    public ChatComponent getChat() { return chat; }
}
