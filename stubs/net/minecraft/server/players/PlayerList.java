// Stand-in for Minecraft's PlayerList: only what More Aero Links calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != null) player.doCloseContainer();
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }
    // After death (keepAllPlayerData false) or on leaving the End (true): a new player object takes the old one's place.
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.serverLevel().removeEntity(old);
        // Beds and respawn anchors are ignored, so after death it is always the overworld's shared
        // spawn, and no respawn event is posted, unlike NeoForge.
        ServerLevel level = keepAllPlayerData ? old.serverLevel() : server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getUUID(), old.getScoreboardName());
        fresh.setId(old.getId());
        fresh.restoreFrom(old, keepAllPlayerData);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepAllPlayerData));
        old.remove(Entity.RemovalReason.DISCARDED);
        fresh.moveTo(keepAllPlayerData ? old.position() : level.getSharedSpawnPos().getBottomCenter());
        players.add(fresh);
        level.addFreshEntity(fresh);
        return fresh;
    }
}
