// Stand-in for Sable's ClientSubLevel: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ClientSubLevel extends SubLevel {
    private final Pose3d renderPose = new Pose3d();
    private final Vector3d latestNetworkedVelocity = new Vector3d(), latestNetworkedAngularVelocity = new Vector3d();
    private final SubLevelInterpolator interpolator = new SubLevelInterpolator();

    public ClientSubLevel(Level level, UUID id, LevelPlot plot) { super(level, id, plot); }

    public SubLevelInterpolator getInterpolator() { return interpolator; }

    public Pose3dc renderPose(float partialTick) { return renderPose.lerp(lastPose, logicalPose, partialTick); }

    public void forceUpdateBounds() { plot.updateBounds(); }

    // A snapshot from the server: the latest pose becomes the logical pose, the previous one the last pose.
    public void receive(int tick, Pose3dc pose, Vector3dc velocity, Vector3dc angularVelocity) {
        interpolator.receiveSnapshot(tick, pose);
        updateLastPose();
        logicalPose.set(interpolator.advance());
        latestNetworkedVelocity.set(velocity);
        latestNetworkedAngularVelocity.set(angularVelocity);
        forceUpdateGlobalBounds();
    }
}
