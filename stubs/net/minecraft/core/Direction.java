// Stand-in for the Minecraft/Forge host (stubs/): the six block faces; horizontal ones have a 2D index and a yaw.
package net.minecraft.core;

import java.util.Locale;
import javax.annotation.Nullable;

public enum Direction {
    DOWN(-1, 0, -1, 0),
    UP(-1, 0, 1, 0),
    NORTH(2, 0, 0, -1),
    SOUTH(0, 0, 0, 1),
    WEST(1, -1, 0, 0),
    EAST(3, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    /** Horizontal index (south 0, west 1, north 2, east 3), -1 for up/down. */
    private final int data2d;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data2d, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** toYRot: yaw in degrees (south 0, west 90, north 180, east 270); 0 for up/down. */
    public float m_122435_() {
        // Up and down give 0 here; Minecraft's toYRot has no such check, so for them -1 & 3 = 3
        // and it returns 270.
        return data2d < 0 ? 0.0F : (float) ((data2d & 3) * 90);
    }

    public int get2DDataValue() {
        return data2d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public boolean isHorizontal() {
        return data2d >= 0;
    }

    /** getOpposite. */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Clockwise seen from above (north -> east -> south -> west). */
    public Direction getClockWise() {
        // Up and down return themselves here, as in getCounterClockWise; Minecraft throws
        // IllegalStateException for both.
        return isHorizontal() ? from2DDataValue(data2d + 1) : this;
    }

    public Direction getCounterClockWise() {
        return isHorizontal() ? from2DDataValue(data2d + 3) : this;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.floorMod(value, 4)];
    }

    /** The horizontal direction a yaw (degrees) faces. */
    public static Direction fromYRot(double yaw) {
        return from2DDataValue((int) Math.floor(yaw / 90.0 + 0.5) & 3);
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        if (name == null) return null;
        for (Direction direction : values()) {
            if (direction.getName().equals(name.toLowerCase(Locale.ROOT))) return direction;
        }
        return null;
    }

    public static Direction[] horizontals() {
        return BY_2D.clone();
    }

    @Override
    public String toString() {
        return getName();
    }
}
