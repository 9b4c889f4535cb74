// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what More Aero Links calls.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

// The player's connection: a teleport moves the server player and its client twin.
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; player.connection = this; }

    public MinecraftServer getServer() { return server; }
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        Player client = player.client();
        if (client != null) { client.moveTo(x, y, z, yRot, xRot); client.setDeltaMovement(0, 0, 0); }
    }
}
