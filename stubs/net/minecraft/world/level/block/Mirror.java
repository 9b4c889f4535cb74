// Stand-in for Minecraft's Mirror: only what More Aero Links calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X) return d.getOpposite();
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) return d.getOpposite();
        return d;
    }
    public Rotation getRotation(Direction d) {
        Direction.Axis a = d.getAxis();
        return (this == FRONT_BACK && a == Direction.Axis.X) || (this == LEFT_RIGHT && a == Direction.Axis.Z) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
