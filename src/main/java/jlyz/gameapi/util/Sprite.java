/*
 * Holds one Image for drawing; Panel takes its background and next icon from these.
 */
package jlyz.gameapi.util;

import javax.microedition.lcdui.Image;

/**
 * An image the game draws, whole or clipped to one frame.
 */
public final class Sprite {
    private final Image image;

    public Sprite(Image image) {
        this.image = image;
    }

    public final Image getImage() {
        return image;
    }
}
