// Stand-in for Minecraft's WorldBorder: only what More Aero Links calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    public double getSize() { return size; }
    /**
     * Stores the size only; Minecraft's setSize also replaces the border extent and notifies the
     * border's listeners.
     */
    public void setSize(double s) { size = s; }
    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }
    public boolean isWithinBounds(double x, double z) { return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ(); }
    public boolean isWithinBounds(BlockPos p) { return p.getX() + 1 > getMinX() && p.getX() < getMaxX() && p.getZ() + 1 > getMinZ() && p.getZ() < getMaxZ(); }
    public boolean isWithinBounds(ChunkPos c) { return isWithinBounds(c.getMinBlockX(), c.getMinBlockZ()) && isWithinBounds(c.getMaxBlockX(), c.getMaxBlockZ()); }
    public boolean isWithinBounds(AABB b) { return b.maxX > getMinX() && b.minX < getMaxX() && b.maxZ > getMinZ() && b.minZ < getMaxZ(); }
}
