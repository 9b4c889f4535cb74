// Stand-in for Minecraft's MinecraftServer: only what More Aero Links calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// An in-process server: the overworld exists from the start; tickServer posts the tick events and ticks every level.
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData = new HashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        createLevel(Level.OVERWORLD);
    }

    public ServerLevel createLevel(ResourceKey<Level> key) {
        ServerLevel level = new ServerLevel(this, key, savedData.computeIfAbsent(key, k -> new HashMap<>()));
        levels.put(key, level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return level;
    }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    /**
     * Runs the task at once on the calling thread; Minecraft's server queues it for its own thread
     * unless the caller is already on it.
     */
    public void execute(Runnable task) { task.run(); }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
    public void saveEverything() { for (ServerLevel level : getAllLevels()) level.save(); }
    public void stopServer() {
        running = false;
        for (var p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
        saveEverything();
        for (ServerLevel level : getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
