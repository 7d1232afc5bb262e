package mach;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

public class Guillotine extends GameObject {

  public final void act(Player2 p, int[] o, int[] s) {
    s[3]++;
    if (s[3] > frameTable[o[2]].length - 1) {
      s[3] = 0;
    }

    // At frame o[6] the blade is fully down, and its length resets to o[5] tiles in pixels.
    if (s[3] == o[6]) {
      s[5] = o[5] << 4;
      int[][] connerHitbox = new int[2][2];
      // Because + binds tighter than <<, this is (s[1] - 1) * 16, one tile left of the origin.
      int offset = s[1] - 1 << 4;
      if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
        // On stage 1 or 2, frame list 12 shifts the box 7 pixels right.
        if (o[2] == 12) {
          offset += 7;
        }
      }
      connerHitbox[0][0] = offset + o[0];
      connerHitbox[0][1] = s[0] << 4;
      connerHitbox[1][0] = o[4];
      connerHitbox[1][1] = s[5] - 16;

      int[][] playerHitbox = p.getHitboxes();
      if (GameUtil.rectsOverlap(connerHitbox[0][0], connerHitbox[0][1],
          connerHitbox[1][0], connerHitbox[1][1], playerHitbox[0][0],
          playerHitbox[0][1], playerHitbox[1][0], playerHitbox[1][1])) {
        p.onHit();
      }

    } else {
      // After frame o[7] the blade shortens by 3 pixels a tick. The box height s[5] - 16 can
      // become negative.
      if (s[3] > o[7]) {
        s[5] -= 3;
      }

      int[][] connerHitbox = new int[2][2];
      int offset = s[1] - 1 << 4;
      if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
        if (o[2] == 12) {
          offset += 7;
        }
      }

      connerHitbox[0][0] = offset + o[0];
      connerHitbox[0][1] = s[0] << 4;
      connerHitbox[1][0] = o[4];
      connerHitbox[1][1] = s[5] - 16;

      int[][] playerHitbox = p.getHitboxes();
      if (GameUtil.rectsOverlap(connerHitbox[0][0], connerHitbox[0][1],
          connerHitbox[1][0], connerHitbox[1][1], playerHitbox[0][0],
          playerHitbox[0][1], playerHitbox[1][0], playerHitbox[1][1])) {
        // When the blade is not striking, touching it only calls moveBy(0) instead of a hit.
        p.moveBy(0);
      }
    }
  }
}
