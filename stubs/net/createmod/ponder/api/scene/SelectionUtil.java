// Stand-in for Ponder's SelectionUtil: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public class SelectionUtil {
    public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
        return p -> p.getX() >= Math.min(x1, x2) && p.getX() <= Math.max(x1, x2) && p.getY() >= Math.min(y1, y2)
                && p.getY() <= Math.max(y1, y2) && p.getZ() >= Math.min(z1, z2) && p.getZ() <= Math.max(z1, z2);
    }

    public Selection position(BlockPos pos) { return pos::equals; }

    public Selection position(int x, int y, int z) { return position(new BlockPos(x, y, z)); }

    public Selection layer(int y) { return p -> p.getY() == y; }
}
