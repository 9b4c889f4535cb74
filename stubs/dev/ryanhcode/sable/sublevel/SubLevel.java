// Stand-in for Sable's SubLevel: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class SubLevel {
    private final UUID id;
    private final Level level;
    protected final LevelPlot plot;
    protected final Pose3d logicalPose = new Pose3d(), lastPose = new Pose3d();
    private AABB bounds;
    private boolean removed;

    protected SubLevel(Level level, UUID id, LevelPlot plot) {
        this.level = level; this.id = id; this.plot = plot;
        plot.bind(this);
    }

    public UUID getUniqueId() { return id; }

    public Level getLevel() { return level; }

    public LevelPlot getPlot() { return plot; }

    public Pose3d logicalPose() { return logicalPose; }

    public Pose3d lastPose() { return lastPose; }

    public boolean isRemoved() { return removed; }

    public void markRemoved() { removed = true; }

    public void updateLastPose() { lastPose.set(logicalPose); }

    public void forceUpdateGlobalBounds() {
        var b = plot.getBoundingBox();
        AABB out = null;
        for (int x : new int[]{b.minX(), b.maxX() + 1}) for (int y : new int[]{b.minY(), b.maxY() + 1}) for (int z : new int[]{b.minZ(), b.maxZ() + 1}) {
            Vec3 p = logicalPose.transformPosition(new Vec3(x, y, z));
            AABB one = new AABB(p, p);
            out = out == null ? one : out.minmax(one);
        }
        bounds = out;
    }

    public AABB boundingBox() {
        if (bounds == null) forceUpdateGlobalBounds();
        return bounds;
    }
}
