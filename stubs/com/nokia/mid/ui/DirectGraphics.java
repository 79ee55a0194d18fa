// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics (Nokia UI API), written for this project
// on top of MIDP 2.0. It is not Nokia's code: only what the game calls is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    /**
     * manipulation = optional FLIP_HORIZONTAL / FLIP_VERTICAL plus a counter-clockwise rotation of
     * 0, 90, 180 or 270 degrees; the flip is applied before the rotation. The anchor refers to the
     * manipulated image.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /**
     * Fills with the RGB part of argb (alpha 0 draws nothing, any other alpha draws opaque); the
     * Graphics colour is left as it was.
     */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb);

    /** Same colour rule as fillTriangle; the polygon is filled as a triangle fan from point 0. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb);

    /** The implementation returned by DirectUtils.getDirectGraphics. */
    final class Impl implements DirectGraphics {

        // Sprite transform for (mirror * 4 + clockwise quarter turns).
        private static final int[] TRANSFORMS = {
            Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_MIRROR_ROT270
        };

        private final Graphics g;

        Impl(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
            boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
            int ccw = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) % 360 / 90;
            // A vertical flip is a mirror plus a half turn; both flips together are a half turn.
            int mirror = (flipH != flipV) ? 1 : 0;
            int turns = (flipV ? 2 : 0) + (4 - ccw);
            int w = img.getWidth();
            int h = img.getHeight();
            // The anchor is resolved here against the turned size, and drawRegion gets TOP|LEFT:
            // MicroEmulator's drawRegion puts RIGHT/BOTTOM anchored images one pixel off.
            int tw = turns % 2 == 0 ? w : h;
            int th = turns % 2 == 0 ? h : w;
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= tw / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= tw;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= th / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= th;
            }
            g.drawRegion(img, 0, 0, w, h, TRANSFORMS[mirror * 4 + turns % 4], x, y,
                    Graphics.TOP | Graphics.LEFT);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
            if ((argb >>> 24) == 0) {
                return;
            }
            int old = g.getColor();
            // Nokia's DirectGraphics can blend partial alpha; this stub drops it.
            g.setColor(argb & 0xFFFFFF);
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
            g.setColor(old);
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                int nPoints, int argb) {
            // Matches Nokia's polygon fill for convex shapes only; concave ones can differ.
            for (int i = 1; i + 1 < nPoints; i++) {
                fillTriangle(xPoints[xOffset], yPoints[yOffset],
                        xPoints[xOffset + i], yPoints[yOffset + i],
                        xPoints[xOffset + i + 1], yPoints[yOffset + i + 1], argb);
            }
        }
    }
}
