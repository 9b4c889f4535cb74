// Stand-in for Sable's DimensionPhysicsData: only what More Aero Links calls.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    public static final Vector3dc DEFAULT_GRAVITY = new Vector3d(0, -9.81, 0);
    private static final Map<ResourceKey<Level>, Vector3dc> GRAVITY = new HashMap<>();

    public static Vector3dc getGravity(Level level) { return GRAVITY.getOrDefault(level.dimension(), DEFAULT_GRAVITY); }

    public static void setGravity(ResourceKey<Level> dimension, Vector3dc gravity) { GRAVITY.put(dimension, new Vector3d(gravity)); }

    private DimensionPhysicsData() {}
}
