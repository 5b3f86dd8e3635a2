/*
 * Static helper that turns a failed image load into a null result instead of an exception.
 */
package jlyz.gameapi.util;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images from the jar.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Returns the image at path, such as "/menu.png", or null when the jar has none.
     */
    public static final Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // The IOException covers a missing or unreadable resource, so callers must check for
            // null.
            return null;
        }
    }
}
