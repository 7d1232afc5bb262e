package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

public class FireTurn extends GameObject {

  /**
   * There are 25 entries, so the index 24 (360°) is the same as index 0 and that angle is held for
   * two ticks.
   */
  private static final int[] angles =
      {0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165,
          180, 195, 210, 225, 240, 255, 270, 285, 300, 315, 330, 345, 360};

  // sine and cosine per 15-degree step, scaled by 10000
  private static final int[] sinTable =
      {0, 2588, 4999, 7071, 8660, 9659, 10000,
          9659, 8660, 7071, 4999, 2588, 0, -2588, -5000, -7071,
          -8660, -9659, -10000, -9659, -8660, -7071, -5000,
          -2588, 0};

  private static final int[] cosTable =
      {10000, 9659, 8660, 7071, 5000, 2588, 0, -2588,
          -4999, -7071, -8660, -9659, -10000, -9659, -8660, -7071,
          -5000, -2588, 0, 2588, 5000, 7071, 8660, 9659, 10000};

  public final void act(Player2 p, int[] o, int[] s) {
    int max = s[5];
    int[][] hb = p.getHitboxes();

    // The hitbox's width and height are changed into the far corner. That is the form withinBounds
    // is given.
    hb[1][0] = hb[0][0] + hb[1][0];
    hb[1][1] = hb[0][1] + hb[1][1];

    int px = (s[1] << 4) + o[0];
    int py = (s[0] << 4) + o[1];

    int dist = 0;

    for (int i = 0; i < max; i++) {
      if (GameUtil.withinBounds(px, py, hb)) {
        p.takeHit(50);
        break;
      }

      // The step grows each segment, so segments spread farther apart along the arm. With o[6] =
      // 1, the steps are 2, 4, 6 and so on.
      dist += o[6] + 1;

      // The table values are scaled by 10000. For example, sin 30° = 4999 with dist 10 gives an
      // offset of 4.
      int sOffset = (sinTable[s[3]] * dist) / 10000;
      int cOffset = (cosTable[s[3]] * dist) / 10000;

      px += sOffset;
      py += cOffset;
    }

    // The arm turns one 15-degree step each tick and wraps back to index 0.
    s[3]++;
    if (s[3] >= angles.length) {
      s[3] = 0;
    }
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {

    int px = (s[1] << 4) + o[0];
    int py = (s[0] << 4) + o[1];

    GameUtil.drawSprites(i, g, frames[frameTable[o[2]][0]], parts, px - sx,
        py - sy, 0, false);

    int draw_max = s[5];

    // Draw spacing starts at 7 and grows by 1 per segment, unlike act(), so the drawn chain and
    // the hit points can differ.
    int dist = 6;

    int animIndex = s[6];

    for (int seg = 0; seg < draw_max; seg++) {
      dist++;

      int sOffset = (sinTable[s[3]] * dist) / 10000;
      int cOffset = (cosTable[s[3]] * dist) / 10000;

      px += sOffset;
      py += cOffset;

      // s[6] is stored as the animation frame after the last segment, so the next frame continues
      // from there.
      animIndex++;
      if (animIndex >= frameTable[o[7]].length) {
        animIndex = 0;
      }

      s[6] = animIndex;
      GameUtil.drawSprites(i, g, frames[frameTable[o[7]][animIndex]],
          parts, px - sx, py - sy, 0, false);
    }
  }
}
