/*
 * Immutable width and height pair, which Rect combines with a Point to give Panel its screen area.
 */
package jlyz.gameapi.basic;

/**
 * A width and height in pixels.
 */
public final class Dimension {
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
