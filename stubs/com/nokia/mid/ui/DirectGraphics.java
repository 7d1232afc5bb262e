/*
 * Stand-in for the Nokia UI API's DirectGraphics (no registry serves com.nokia.mid.ui), with the
 * members the game calls. Images are drawn with MIDP's Graphics.drawRegion: a manipulation is a
 * counter-clockwise rotation (0, 90, 180, 270) applied first, then the flips. Polygons take an
 * ARGB colour and are drawn as an ARGB image over the clip, so the alpha is honoured.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    /** MIDP transforms by where the x and y unit vectors go: index (e1 code) * 4 + (e2 code). */
    private static final int[] TRANSFORMS = new int[16];
    /** Unit vector codes: 0 (1,0), 1 (0,1), 2 (-1,0), 3 (0,-1). */
    private static final int[] VX = {1, 0, -1, 0};
    private static final int[] VY = {0, 1, 0, -1};

    static {
        TRANSFORMS[0 * 4 + 1] = Sprite.TRANS_NONE;
        TRANSFORMS[1 * 4 + 2] = Sprite.TRANS_ROT90;
        TRANSFORMS[2 * 4 + 3] = Sprite.TRANS_ROT180;
        TRANSFORMS[3 * 4 + 0] = Sprite.TRANS_ROT270;
        TRANSFORMS[2 * 4 + 1] = Sprite.TRANS_MIRROR;
        TRANSFORMS[3 * 4 + 2] = Sprite.TRANS_MIRROR_ROT90;
        TRANSFORMS[0 * 4 + 3] = Sprite.TRANS_MIRROR_ROT180;
        TRANSFORMS[1 * 4 + 0] = Sprite.TRANS_MIRROR_ROT270;
    }

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y, anchor);
    }

    /** The MIDP Sprite transform that is the same as a Nokia manipulation. */
    static int toTransform(int manipulation) {
        int turns = ((manipulation & 0x0FFF) / 90) % 4;
        // A counter-clockwise quarter turn on screen (y down) takes (x, y) to (y, -x): code c to c + 3.
        int e1 = (0 + 3 * turns) % 4;
        int e2 = (1 + 3 * turns) % 4;
        if ((manipulation & FLIP_HORIZONTAL) != 0) {
            e1 = flip(e1, true);
            e2 = flip(e2, true);
        }
        if ((manipulation & FLIP_VERTICAL) != 0) {
            e1 = flip(e1, false);
            e2 = flip(e2, false);
        }
        return TRANSFORMS[e1 * 4 + e2];
    }

    private static int flip(int code, boolean horizontal) {
        if (horizontal ? VX[code] != 0 : VY[code] != 0) {
            return (code + 2) % 4;
        }
        return code;
    }

    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        draw(xs, xOffset, ys, yOffset, n, argb, true);
    }

    public void drawPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        draw(xs, xOffset, ys, yOffset, n, argb, false);
    }

    /** Rasterises the polygon over the clip into ARGB pixels and draws them as one image. */
    private void draw(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb, boolean fill) {
        if ((argb >>> 24) == 0 || n < 2) {
            return;
        }
        int x0 = g.getClipX(), y0 = g.getClipY();
        int w = g.getClipWidth(), h = g.getClipHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] rgb = new int[w * h];
        if (fill) {
            for (int row = 0; row < h; row++) {
                double py = y0 + row + 0.5;
                for (int col = 0; col < w; col++) {
                    if (inside(xs, xOffset, ys, yOffset, n, x0 + col + 0.5, py)) {
                        rgb[row * w + col] = argb;
                    }
                }
            }
        } else {
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                line(rgb, x0, y0, w, h, xs[xOffset + i], ys[yOffset + i], xs[xOffset + j], ys[yOffset + j], argb);
            }
        }
        g.drawImage(Image.createRGBImage(rgb, w, h, true), x0, y0, Graphics.TOP | Graphics.LEFT);
    }

    private static boolean inside(int[] xs, int xo, int[] ys, int yo, int n, double px, double py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[xo + i], yi = ys[yo + i], xj = xs[xo + j], yj = ys[yo + j];
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    private static void line(int[] rgb, int x0, int y0, int w, int h, int ax, int ay, int bx, int by, int argb) {
        int steps = Math.max(Math.abs(bx - ax), Math.abs(by - ay));
        for (int s = 0; s <= steps; s++) {
            int x = steps == 0 ? ax : ax + (bx - ax) * s / steps;
            int y = steps == 0 ? ay : ay + (by - ay) * s / steps;
            if (x >= x0 && x < x0 + w && y >= y0 && y < y0 + h) {
                rgb[(y - y0) * w + (x - x0)] = argb;
            }
        }
    }
}
