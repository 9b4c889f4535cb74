// Stand-in for Minecraft's Direction: only what More Aero Links calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int opposite, data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int opposite, int data2d, String name, AxisDirection ad, Axis axis, int x, int y, int z) {
        this.opposite = opposite; this.data2d = data2d; this.name = name; this.axisDirection = ad; this.axis = axis; this.normal = new Vec3i(x, y, z);
    }

    public int get2DDataValue() { return data2d; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Direction getOpposite() { return values()[opposite]; }
    public Axis getAxis() { return axis; }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    @Override public String toString() { return name; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getNormal() { return normal; }
    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }
    public float toYRot() { return (data2d & 3) * 90f; }

    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }
    public Direction getClockWise(Axis a) {
        return switch (a) {
            case Y -> this.axis == Axis.Y ? this : getClockWise();
            case X -> switch (this) { case NORTH -> DOWN; case DOWN -> SOUTH; case SOUTH -> UP; case UP -> NORTH; default -> this; };
            case Z -> switch (this) { case EAST -> DOWN; case DOWN -> WEST; case WEST -> UP; case UP -> EAST; default -> this; };
        };
    }
    public Direction getCounterClockWise(Axis a) { Direction d = getClockWise(a); return d == this ? d : d.getOpposite(); }

    public Quaternionf getRotation() {
        float h = (float) Math.PI / 2;
        return switch (this) {
            case DOWN -> new Quaternionf().rotationX((float) Math.PI);
            case UP -> new Quaternionf();
            case NORTH -> new Quaternionf().rotationXYZ(h, 0, (float) Math.PI);
            case SOUTH -> new Quaternionf().rotationX(h);
            case WEST -> new Quaternionf().rotationXYZ(h, 0, h);
            case EAST -> new Quaternionf().rotationXYZ(h, 0, -h);
        };
    }

    public static Direction from2DDataValue(int v) { return BY_2D[Math.abs(v % 4)]; }
    public static Direction fromYRot(double rot) { return from2DDataValue((int) Math.floor(rot / 90.0 + 0.5) & 3); }
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }
    public static Direction fromAxisAndDirection(Axis axis, AxisDirection ad) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == ad) return d;
        throw new IllegalArgumentException("No such direction: " + axis + " " + ad);
    }
    public static Direction get(AxisDirection ad, Axis axis) { return fromAxisAndDirection(axis, ad); }
    public static Direction getNearest(double x, double y, double z) { return getNearest((float) x, (float) y, (float) z); }
    public static Direction getNearest(float x, float y, float z) {
        Direction best = NORTH; float max = Float.MIN_VALUE;
        for (Direction d : values()) {
            float dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > max) { max = dot; best = d; }
        }
        return best;
    }
    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }
    public static Stream<Direction> stream() { return Stream.of(values()); }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        @Override public String toString() { return name; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        public static Axis byName(String n) { for (Axis a : values()) if (a.name.equals(n)) return a; return null; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int getStep() { return step; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        public Stream<Direction> stream() { return Arrays.stream(faces); }
    }
}
