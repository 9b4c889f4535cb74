// Stand-in for NeoForge's ServerLifecycleHooks: only what More Aero Links calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /**
     * Only stores the server; NeoForge also posts ServerAboutToStartEvent.
     */
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }

    public static void handleServerStopped(MinecraftServer server) { if (currentServer == server) currentServer = null; }
}
