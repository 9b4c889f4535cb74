// Stand-in for Minecraft's ChatComponent: only what More Aero Links calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> allMessages = new ArrayList<>();

    public void addMessage(Component message) { allMessages.add(0, message); }

    // Newest first, as the chat keeps them
}
