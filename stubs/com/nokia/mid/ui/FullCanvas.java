/*
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves com.nokia.mid.ui): a MIDP Canvas
 * that takes the whole display, so the soft keys reach keyPressed as key codes (-6, -7).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
