/*
 * Unlike Nokia's FullCanvas, which also declares key-code constants such as KEY_SOFTKEY1, this
 * stub declares none and only turns on full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, whose jar is not served: a MIDP 2.0 canvas in
 * full-screen mode, so the game draws on the whole 176x208 screen without a softkey area.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
