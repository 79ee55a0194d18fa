// Stand-in for Nokia's com.nokia.mid.ui.DirectUtils (Nokia UI API), written for this project on
// top of MIDP 2.0. It is not Nokia's code: only what the game calls is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private DirectUtils() {
    }

    /** Wraps a MIDP Graphics; the wrapper draws through it. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics.Impl(g);
    }
}
