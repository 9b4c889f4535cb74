// Stand-in for Sable's Sable (HELPER): only what More Aero Links calls.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public final class Sable {
    public static final Sable HELPER = new Sable();

    private Sable() {}

    private static SubLevel at(Level level, double x, double z) {
        var container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(Mth.floor(x) >> 4, Mth.floor(z) >> 4));
        return plot == null ? null : plot.getSubLevel();
    }

    // A point inside a plot, carried out to where its sub-level is in the world.
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel sub = at(level, pos.x, pos.z);
        return sub == null ? pos : sub.logicalPose().transformPosition(pos);
    }

    public Vector3d projectOutOfSubLevel(Level level, Vector3d pos) {
        SubLevel sub = at(level, pos.x, pos.z);
        return sub == null ? pos : sub.logicalPose().transformPosition(pos);
    }

    public SubLevel getContaining(Entity entity) { return at(entity.level(), entity.getX(), entity.getZ()); }

    // The sub-level the entity rides on (its vehicle's) or stands on (a plot block just under its feet).
    public SubLevel getTrackingOrVehicleSubLevel(Entity entity) {
        Entity vehicle = entity.getVehicle();
        SubLevel sub = vehicle == null ? null : getContaining(vehicle);
        if (sub != null) return sub;
        var container = SubLevelContainer.getContainer(entity.level());
        if (container == null) return null;
        for (SubLevel s : container.getAllSubLevels()) {
            if (s.isRemoved() || !s.boundingBox().inflate(0.5).contains(entity.position())) continue;
            Vector3d feet = s.logicalPose().transformPositionInverse(new Vector3d(entity.getX(), entity.getY() - 0.2, entity.getZ()));
            BlockPos below = BlockPos.containing(feet.x, feet.y, feet.z);
            if (!entity.level().getBlockState(below).isAir()) return s;
        }
        return null;
    }
}
