// Stand-in for Minecraft's DoubleBlockHalf: only what More Aero Links calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER(Direction.DOWN), LOWER(Direction.UP);

    private final Direction toOther;
    DoubleBlockHalf(Direction toOther) { this.toOther = toOther; }
    @Override public String getSerializedName() { return this == UPPER ? "upper" : "lower"; }
    @Override public String toString() { return getSerializedName(); }
}
