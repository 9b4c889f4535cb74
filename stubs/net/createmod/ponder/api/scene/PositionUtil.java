// Stand-in for Ponder's PositionUtil: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public class PositionUtil {
    public BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }
}
