// Stand-in for Ponder's VectorUtil: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class VectorUtil {
    public Vec3 centerOf(BlockPos pos) { return Vec3.atCenterOf(pos); }

    public Vec3 centerOf(int x, int y, int z) { return centerOf(new BlockPos(x, y, z)); }
}
