/*
 * A rotating fire arm made of spawnRow[5] points spread out from a hub, with spawnRow[3] as the
 * current 15-degree angle step. act() walks the points, takes 50 from the player at the first
 * point inside the player box, then advances the angle. draw() shows the hub and a sprite at each
 * point, animating the points through the objectRow[7] list.
 */
package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

public class FireTurn extends GameObject {

  /**
   * Only the length, 25, is used, for wrapping. Entries 0 and 24 give the same sine and cosine, so
   * that direction holds for two ticks.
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

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    int segments = spawnRow[5];
    int[][] playerHitbox = player.getHitboxes();

    // Row 1 becomes the far corner, so withinBounds gets two corners instead of a position and a
    // size.
    playerHitbox[1][0] = playerHitbox[0][0] + playerHitbox[1][0];
    playerHitbox[1][1] = playerHitbox[0][1] + playerHitbox[1][1];

    int px = (spawnRow[1] << 4) + objectRow[0];
    int py = (spawnRow[0] << 4) + objectRow[1];

    int dist = 0;

    for (int i = 0; i < segments; i++) {
      // The hub is tested before the first step, and the break limits the player to one hit per
      // tick.
      if (GameUtil.withinBounds(px, py, playerHitbox)) {
        player.takeHit(50);
        break;
      }

      // The step grows each segment, so segments spread farther apart along the arm. With objectRow[6] =
      // 1, the steps are 2, 4, 6 and so on.
      dist += objectRow[6] + 1;

      // Division truncates; at step 1 (15 degrees) with dist 2 this gives dx 0 and dy 1.
      int dx = (sinTable[spawnRow[3]] * dist) / 10000;
      int dy = (cosTable[spawnRow[3]] * dist) / 10000;

      px += dx;
      py += dy;
    }

    spawnRow[3]++;
    if (spawnRow[3] >= angles.length) {
      spawnRow[3] = 0;
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {

    int px = (spawnRow[1] << 4) + objectRow[0];
    int py = (spawnRow[0] << 4) + objectRow[1];

    GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][0]], parts, px - camX,
        py - camY, 0, false);

    int segments = spawnRow[5];

    // Draw steps grow 7, 8, 9, so three segments sit about 7, 15 and 24 pixels from the hub along
    // the angle.
    int dist = 6;

    int animIndex = spawnRow[6];

    for (int seg = 0; seg < segments; seg++) {
      dist++;

      int dx = (sinTable[spawnRow[3]] * dist) / 10000;
      int dy = (cosTable[spawnRow[3]] * dist) / 10000;

      px += dx;
      py += dy;

      // spawnRow[6] is stored as the animation frame after the last segment, so the next frame continues
      // from there.
      animIndex++;
      if (animIndex >= frameTable[objectRow[7]].length) {
        animIndex = 0;
      }

      spawnRow[6] = animIndex;
      GameUtil.drawSprites(img, g, frames[frameTable[objectRow[7]][animIndex]],
          parts, px - camX, py - camY, 0, false);
    }
  }
}
