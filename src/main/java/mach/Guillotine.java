package mach;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

public class Guillotine extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    spawnRow[3]++;
    if (spawnRow[3] > frameTable[objectRow[2]].length - 1) {
      spawnRow[3] = 0;
    }

    // At frame objectRow[6] the blade is fully down, and its length resets to objectRow[5] tiles in pixels.
    if (spawnRow[3] == objectRow[6]) {
      spawnRow[5] = objectRow[5] << 4;
      int[][] bladeHitbox = new int[2][2];
      // Because + binds tighter than <<, this is (spawnRow[1] - 1) * 16, one tile left of the origin.
      int offset = spawnRow[1] - 1 << 4;
      if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
        // On stage 1 or 2, frame list 12 shifts the box 7 pixels right.
        if (objectRow[2] == 12) {
          offset += 7;
        }
      }
      bladeHitbox[0][0] = offset + objectRow[0];
      bladeHitbox[0][1] = spawnRow[0] << 4;
      bladeHitbox[1][0] = objectRow[4];
      bladeHitbox[1][1] = spawnRow[5] - 16;

      int[][] playerHitbox = player.getHitboxes();
      if (GameUtil.rectsOverlap(bladeHitbox[0][0], bladeHitbox[0][1],
          bladeHitbox[1][0], bladeHitbox[1][1], playerHitbox[0][0],
          playerHitbox[0][1], playerHitbox[1][0], playerHitbox[1][1])) {
        player.onHit();
      }

    } else {
      // After frame objectRow[7] the blade shortens by 3 pixels a tick. The box height spawnRow[5] - 16 can
      // become negative.
      if (spawnRow[3] > objectRow[7]) {
        spawnRow[5] -= 3;
      }

      int[][] bladeHitbox = new int[2][2];
      int offset = spawnRow[1] - 1 << 4;
      if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
        if (objectRow[2] == 12) {
          offset += 7;
        }
      }

      bladeHitbox[0][0] = offset + objectRow[0];
      bladeHitbox[0][1] = spawnRow[0] << 4;
      bladeHitbox[1][0] = objectRow[4];
      bladeHitbox[1][1] = spawnRow[5] - 16;

      int[][] playerHitbox = player.getHitboxes();
      if (GameUtil.rectsOverlap(bladeHitbox[0][0], bladeHitbox[0][1],
          bladeHitbox[1][0], bladeHitbox[1][1], playerHitbox[0][0],
          playerHitbox[0][1], playerHitbox[1][0], playerHitbox[1][1])) {
        // When the blade is not striking, touching it only calls moveBy(0) instead of a hit.
        player.moveBy(0);
      }
    }
  }
}
