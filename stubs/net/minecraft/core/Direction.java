// Stand-in for Minecraft's Direction: the six block faces, their axes and horizontal rotation.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, 0, -1, 0, -1),
    UP("up", Axis.Y, 0, 1, 0, -1),
    NORTH("north", Axis.Z, 0, 0, -1, 2),
    SOUTH("south", Axis.Z, 0, 0, 1, 0),
    WEST("west", Axis.X, -1, 0, 0, 1),
    EAST("east", Axis.X, 1, 0, 0, 3);


    private final String name;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(String name, Axis axis, int stepX, int stepY, int stepZ, int data2d) {
        this.name = name;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public Axis getAxis() { return axis; }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Vec3i getUnitVec3i() { return new Vec3i(stepX, stepY, stepZ); }

    /** 0 south, 1 west, 2 north, 3 east; -1 for up and down. */
    public int get2DDataValue() { return data2d; }

    public static Direction from2DDataValue(int value) {
        // floorMod sends negatives into 0..3, so -1 gives EAST; Minecraft takes the absolute value
        // of value % 4, so -1 gives WEST there. Values from 0 up agree.
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (data2d & 3) * 90.0F;
    }

    public static Direction fromYRot(double yaw) {
        return from2DDataValue((int) Math.floor(yaw / 90.0 + 0.5));
    }

    /** The direction closest to the vector (largest dot product). */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting at negative infinity, a zero vector picks DOWN, the first constant; Minecraft
        // starts at Float.MIN_VALUE, so a zero vector keeps NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public String getName() { return name; }

    @Override
    public String getSerializedName() { return name; }

    @Override
    public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");


        private final String name;

        Axis(String name) { this.name = name; }

        public boolean isHorizontal() { return this != Y; }

        public boolean isVertical() { return this == Y; }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public String getName() { return name; }

        @Override
        public String getSerializedName() { return name; }

        @Override
        public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }

        public Direction getRandomDirection(RandomSource random) {
            return faces[random.nextInt(faces.length)];
        }

        public boolean test(Direction d) {
            return Arrays.asList(faces).contains(d);
        }

        public Stream<Direction> stream() { return Arrays.stream(faces); }

        @Override
        public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
