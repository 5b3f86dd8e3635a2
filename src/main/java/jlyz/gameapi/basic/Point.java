/*
 * Immutable x and y pair, used both as absolute positions and as offsets inside a Rect.
 */
package jlyz.gameapi.basic;

/**
 * A screen position in pixels.
 */
public final class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }
}
