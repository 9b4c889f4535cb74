// Stand-in for Sable's client sub-level interpolator: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import java.util.TreeMap;

public class SubLevelInterpolator {
    public final TreeMap<Integer, Pose3d> buffer = new TreeMap<>();
    private final Pose3d interpolated = new Pose3d();

    public void receiveSnapshot(int tick, Pose3dc pose) { buffer.put(tick, new Pose3d(pose)); }

    public Pose3dc getInterpolatedPose() { return interpolated; }

    public Pose3dc advance() {
        if (!buffer.isEmpty()) {
            interpolated.set(buffer.lastEntry().getValue());
            buffer.headMap(buffer.lastKey()).clear();
        }
        return interpolated;
    }
}
