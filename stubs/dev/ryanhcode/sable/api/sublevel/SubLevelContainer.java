// Stand-in for Sable's SubLevelContainer: only what More Aero Links calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

// One per level. On a client level it holds the ClientSubLevels mirrored from the server's container.
public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    protected final Level level;
    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
    protected final Map<Integer, LevelPlot> plots = new HashMap<>();

    protected SubLevelContainer(Level level) { this.level = level; }

    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        return level == null ? null : CONTAINERS.computeIfAbsent(level, SubLevelContainer::new);
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return level == null ? null : (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, l -> new ServerSubLevelContainer((ServerLevel) l));
    }

    public Level getLevel() { return level; }

    public boolean inBounds(BlockPos pos) { return LevelPlot.indexOf(pos.getX() >> 4, pos.getZ() >> 4) >= 0; }

    public LevelPlot getPlot(ChunkPos pos) {
        LevelPlot plot = plots.get(LevelPlot.indexOf(pos.x, pos.z));
        return plot == null || plot.getSubLevel() == null || plot.getSubLevel().isRemoved() ? null : plot;
    }

    public SubLevel getSubLevel(UUID id) { return id == null ? null : subLevels.get(id); }

    public Iterable<? extends SubLevel> getAllSubLevels() { return List.copyOf(subLevels.values()); }

    // Client mirror of a server sub-level: same id, same plot.
    public ClientSubLevel mirror(UUID id, int plotIndex, BoundingBox3ic box, Pose3dc pose) {
        if (subLevels.get(id) instanceof ClientSubLevel existing) {
            existing.getPlot().setBoundingBox(box);
            return existing;
        }
        LevelPlot plot = new LevelPlot(level, plotIndex, box);
        ClientSubLevel sub = new ClientSubLevel(level, id, plot);
        sub.logicalPose().set(pose);
        sub.updateLastPose();
        plots.put(plotIndex, plot);
        subLevels.put(id, sub);
        return sub;
    }

    public void removeMirror(UUID id) {
        SubLevel sub = subLevels.remove(id);
        if (sub == null) return;
        sub.markRemoved();
        plots.remove(sub.getPlot().getIndex());
    }
}
