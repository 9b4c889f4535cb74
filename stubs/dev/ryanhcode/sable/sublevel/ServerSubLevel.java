// Stand-in for Sable's ServerSubLevel: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel implements PhysicsPipelineBody {
    public final Vector3d latestLinearVelocity = new Vector3d(), latestAngularVelocity = new Vector3d();
    private final MassTracker massTracker = new MassTracker(this);
    private final Map<ForceGroup, QueuedForceGroup> queued = new LinkedHashMap<>();

    public ServerSubLevel(ServerLevel level, UUID id, LevelPlot plot) { super(level, id, plot); }

    @Override public ServerLevel getLevel() { return (ServerLevel) super.getLevel(); }

    public MassTracker getMassTracker() { return massTracker; }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return queued.computeIfAbsent(group, g -> new QueuedForceGroup(this, g));
    }

    public Map<ForceGroup, QueuedForceGroup> getQueuedForceGroups() { return queued; }
}
