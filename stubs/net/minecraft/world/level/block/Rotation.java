// Stand-in for Minecraft's Rotation: quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        return switch (this) {
            case NONE -> direction;
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
        };
    }

    /** Rotates one of {@code count} evenly spaced horizontal positions (e.g. 16 for signs). */
    public int rotate(int value, int count) {
        return switch (this) {
            case NONE -> value;
            case CLOCKWISE_90 -> (value + count / 4) % count;
            case CLOCKWISE_180 -> (value + count / 2) % count;
            case COUNTERCLOCKWISE_90 -> (value + count * 3 / 4) % count;
        };
    }
}
