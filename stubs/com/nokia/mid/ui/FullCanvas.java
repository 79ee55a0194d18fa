// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (Nokia UI API), written for this project on
// top of MIDP 2.0. It is not Nokia's code: only what the game calls is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen. On a Nokia phone the soft keys of a FullCanvas reach
 * keyPressed as raw codes -6 (left) and -7 (right); MIDP full-screen mode gives the same here.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // addCommand works here; Nokia's throws.
        setFullScreenMode(true);
    }
}
