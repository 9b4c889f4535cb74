// Stand-in for Minecraft's Rotation: only what More Aero Links calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this) { case CLOCKWISE_90 -> d.getClockWise(); case CLOCKWISE_180 -> d.getOpposite(); case COUNTERCLOCKWISE_90 -> d.getCounterClockWise(); default -> d; };
    }
    public int rotate(int value, int count) {
        return switch (this) { case CLOCKWISE_90 -> (value + count / 4) % count; case CLOCKWISE_180 -> (value + count / 2) % count; case COUNTERCLOCKWISE_90 -> (value + count * 3 / 4) % count; default -> value; };
    }
}
