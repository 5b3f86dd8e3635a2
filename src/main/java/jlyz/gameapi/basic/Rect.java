/*
 * Immutable rectangle made of a Point and a Dimension, kept as given. Panel reads both to place,
 * clip and size its text.
 */
package jlyz.gameapi.basic;

/**
 * A screen area: its top-left point and its size.
 */
public final class Rect {
    private final Point position;
    private final Dimension size;

    public Rect(Point position, Dimension size) {
        this.position = position;
        this.size = size;
    }

    public final Point getPosition() {
        return position;
    }

    public final Dimension getSize() {
        return size;
    }
}
