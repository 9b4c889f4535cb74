// Stand-in for Simulated's ServerLevelRopeManager: only what More Aero Links calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public class ServerLevelRopeManager {
    private static final Map<ServerLevel, ServerLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final ServerLevel level;
    private final List<ServerRopeStrand> strands = new ArrayList<>();

    private ServerLevelRopeManager(ServerLevel level) { this.level = level; }

    public static ServerLevelRopeManager getOrCreate(ServerLevel level) { return MANAGERS.computeIfAbsent(level, ServerLevelRopeManager::new); }

    public Collection<ServerRopeStrand> getAllStrands() { return List.copyOf(strands); }

    // Host action: a rope between two holders, simulated by the level's physics system.
    public ServerRopeStrand addStrand(RopeAttachment start, RopeAttachment end) {
        ServerRopeStrand strand = new ServerRopeStrand(level, start, end);
        strands.add(strand);
        SubLevelContainer.getContainer(level).physicsSystem().addObject(strand);
        return strand;
    }

    public void removeStrand(ServerRopeStrand strand) {
        strands.remove(strand);
        strand.deactivate();
        SubLevelContainer.getContainer(level).physicsSystem().removeObject(strand);
    }
}
