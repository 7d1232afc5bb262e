package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

public class Controlled extends GameObject {

  public final void act(Player2 p, int[] o, int[] s) {
    int i, j;
    switch (s[4]) {

      // Mode -2 plays o[6] forward when s[6] is not 1, ending in mode 1. It plays backward when
      // s[6] is 1, ending in mode 0. The value 1 means the object is currently on.
      case -2:

        if (s[6] == 1) {
          s[3]--;
          // The reverse pass stops at frame 1 and never draws frame 0.
          if (s[3] <= 0) {
            s[4] = 0;
            s[6] = 0;
            s[3] = 0;
            return;
          }
        } else {
          s[3]++;
          if (s[3] >= frameTable[o[6]].length) {
            s[4] = 1;
            s[6] = 1;
            s[3] = 0;
            return;
          }
        }
        break;
      case -1:

        if (s[6] == 1) {
          // Mode -1 sets the start frame for the transition, the last frame when reversing and 0
          // otherwise.
          s[3] = frameTable[o[6]].length - 1;
        } else {
          s[3] = 0;
        }

        s[4] = -2;
        break;

      case 0:

        s[3]++;
        for (i = s[0]; i < s[0] + o[5]; i++) {
          for (j = s[1]; j < s[1] + o[4]; j++) {

            // o[3] = 2 makes the object a solid block. Mode 0 clears the tiles one row above each
            // cell and mode 1 fills them with -1.
            if (o[3] == 2) {
              LevelMap.instance.setTile(i, j - 1, (short) 0);
              continue;
            }
            if (o[3] == 1) {
              // o[3] = 1 damages the player on overlap with the cell's own 16 x 16 tile.
              int[][] _hitbox = new int[2][2];
              _hitbox[0][0] = j << 4;
              _hitbox[0][1] = i << 4;
              int _sw = 16;
              int _sh = 16;

              int[][] _pb = p.getHitboxes();
              if (GameUtil.rectsOverlap(_hitbox[0][0], _hitbox[0][1], _sw, _sh,
                  _pb[0][0], _pb[0][1], _pb[1][0], _pb[1][1])) {
                p.onHit();
              }
            }
          }
        }
        break;
      case 1:

        s[3]++;
        for (i = s[0]; i < s[0] + o[5]; i++) {
          for (j = s[1]; j < s[1] + o[4]; j++) {

            if (o[3] == 2) {
              LevelMap.instance.setTile(i, j - 1, (short) -1);
            }
          }
        }
        break;
    }
  }

  public final void reset(int[] o, int[] s) {
    // The current mode is stored as the direction flag for a later -1/-2 transition: 1 means on,
    // and anything else plays forward.
    s[6] = s[4];
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {
    switch (s[4]) {

      case 0:
        if (s[3] >= frameTable[o[2]].length) {
          s[3] = 0;
        }
        GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]], parts,
            (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0, false);
        break;
      case 1:

        if (s[3] >= frameTable[o[7]].length) {
          s[3] = 0;
        }
        GameUtil.drawSprites(i, g, frames[frameTable[o[7]][s[3]]], parts,
            (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0, false);
        break;

      case -1:
        if (s[6] != 1) {
          GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]],
              parts, (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0,
              false);
        } else {
          GameUtil.drawSprites(i, g, frames[frameTable[o[7]][s[3]]],
              parts, (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0,
              false);
        }
        break;

      case -2:
        GameUtil.drawSprites(i, g, frames[frameTable[o[6]][s[3]]], parts,
            (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0, false);
        break;
    }
  }
}
