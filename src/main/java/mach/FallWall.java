package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

public class FallWall extends GameObject {

  public final void act(Player2 p, int[] o, int[] s) {
    switch (s[4]) {
      case 0:
        // The column stays cleared until mode 3, so the player can pass until the wall falls.
        clearWallColumn(o, s);

        // Mode 1 waits 5 ticks after the trigger, and mode 2 shakes for 5 ticks using s[7].
        if (isAtSlot(p, o, s) && p.isStandingOrCrouching()) {
          s[4] = 1;
          s[6] = 0;
          break;
        }

        break;
      case 1:

        clearWallColumn(o, s);
        s[6]++;
        if (s[6] >= 5) {
          s[4] = 2;
          s[3] = 0;
        }
        break;
      case 2:

        clearWallColumn(o, s);
        // s[7] is never reset, so a second trigger would skip the shake. That cannot happen,
        // because mode 4 is terminal.
        s[7]++;
        if (s[7] >= 5) {
          s[3] = 0;
          s[4] = 3;
          break;
        }

        s[3]++;
        if (s[3] >= frameTable[o[6]].length) {
          s[3] = 0;
        }
        break;
      case 3:

        fillWallColumn(o, s);
        s[3]++;
        if (s[3] >= frameTable[o[7]].length) {
          s[3] = 0;
          s[4] = 4;
        }
      // Mode 3 falls through into mode 4. fillWallColumn runs twice and has the same result.
      case 4:

        fillWallColumn(o, s);
        break;
    }
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {
    switch (s[4]) {

      case 0:
      case 1:
        drawFrame(g, i, o, s, sx, sy);
        break;

      case 2:
        GameUtil.drawSprites(i, g, frames[frameTable[o[6]][s[3]]], parts,
            (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0, false);
        break;

      case 3:
        GameUtil.drawSprites(i, g, frames[frameTable[o[7]][s[3]]], parts,
            (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0, false);
        break;
    }
  }

  private static void clearWallColumn(int[] o, int[] s) {
    for (int i = 0; i < o[4]; i++) {
      LevelMap.instance.setTile(s[0], s[1] + i, (short) 0);
    }
  }

  private static void fillWallColumn(int[] o, int[] s) {
    for (int i = 0; i < o[4]; i++) {
      LevelMap.instance.setTile(s[0], s[1] + i, (short) -1);
    }
  }

  protected final boolean isAtSlot(Player2 p, int[] obj, int[] s) {
    // The player's limit tile plus 3 must equal the wall row, and the player's column must be one
    // of the o[4] columns starting at s[1].
    int py = GameUtil.toTileIndex(p.getLimitY()) + 3;
    int px = GameUtil.toTile(p.getX());

    for (int i = 0; i < obj[4]; i++) {
      if ((py == s[0]) && (px == s[1] + i)) return true;
    }

    return false;
  }
}
