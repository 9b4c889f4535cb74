// Stand-in for Minecraft's LocalPlayer: only what More Aero Links calls.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
    }

    @Override public boolean isLocalPlayer() { return true; }

    @Override public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    // Tells the server (its ServerPlayer closes the same menu), then closes the screen
    @Override public void closeContainer() {
        ServerPlayer sp = MultiPlayerGameMode.serverPlayer(this);
        if (sp != null && sp.containerMenu != null && containerMenu != null && sp.containerMenu.containerId == containerMenu.containerId)
            sp.doCloseContainer();
        // Leaves containerMenu null in this stub, unlike Minecraft, where closing resets it to the
        // player's inventory menu.
        containerMenu = null;
        minecraft.setScreen(null);
    }
}
