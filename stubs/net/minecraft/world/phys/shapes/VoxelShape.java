// Stand-in for Minecraft's VoxelShape: only what More Aero Links calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }
    public double min(Direction.Axis a) { return isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(a); }
    public double max(Direction.Axis a) { return isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(a); }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList()); }
    /**
     * Unlike Minecraft, this stub returns no null for a near-zero-length ray and tests the start
     * point itself, not one nudged slightly along the ray.
     */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 local = from.subtract(pos.getX(), pos.getY(), pos.getZ());
        for (AABB b : boxes) if (b.contains(local)) return new BlockHitResult(from, Direction.getNearest(to.subtract(from)).getOpposite(), pos, true);
        return AABB.clip(boxes, from, to, pos);
    }
}
