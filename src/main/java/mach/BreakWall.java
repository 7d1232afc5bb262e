package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

/**
 * Each instance keeps its state in s: s[0] is the tile row, s[1] the tile column, s[3] the
 * animation frame and s[4] the mode. o holds the fixed parameters of its type.
 */
public class BreakWall extends GameObject {

  public final void act(Player2 p, int[] obj, int[] s) {
    int i = s[4];

    // Mode 0 clears the top and bottom tile rows of the span, s[1] and s[1] + obj[4] - 1, over
    // obj[5] rows starting at s[0].
    if (i == 0) {

      for (i = s[0]; i < s[0] + obj[5]; i++) {
        LevelMap.instance.setTile(i, s[1], (short) 0);
        LevelMap.instance.setTile(i, s[1] + obj[4] - 1, (short) 0);
      }

      if (isStomped(p, obj, s)) {
        s[4] = 3;
        return;
      }
    } else if (i == 1) {
      // Mode 1 refills the same cells with -1 after the break animation has finished.
      for (i = s[0]; i < s[0] + obj[5]; i++) {
        LevelMap.instance.setTile(i, s[1], (short) -1);
        LevelMap.instance.setTile(i, s[1] + obj[4] - 1, (short) -1);
      }

    } else if (i == 2) {
      // This uses the frame list after obj[2], but draw() plays mode 2 from obj[6]. The two lists
      // must have the same length or the mode change is out of step with the animation.
      if (s[3] > frameTable[obj[2] + 1].length - 1) {
        s[3] = 0;
        s[4] = 1;
      }
    } else if (i == 3) {

      // Mode 3 lasts a single act() call before mode 4 starts checking for the next stomp.
      s[4] = 4;

    } else if (i == 4) {

      if (isStomped(p, obj, s)) {
        s[4] = 2;
        s[3] = 0;
        // s[6] = 1 mirrors the mode-2 animation in draw(). It is never reset to 0 here.
        if (p.getFacing() == 1) s[6] = 1;
      }
    }
  }

  public final void draw(Graphics g, Image i, int[] obj, int[] s, int sx,
                         int sy) {
    int m = s[4];

    if (m == 0 || m == 4) {
      // The frame counter stays at 0 while the wall is idle, so each later animation starts from
      // its first frame.
      s[3] = 0;
      super.draw(g, i, obj, s, sx, sy);
    } else if (m == 1) {
      if (s[3] > frameTable[obj[7]].length - 1) {
        s[3] = 0;
      }

      GameUtil.drawSprites(i, g, frames[frameTable[obj[7]][s[3]]], parts,
          (s[1] << 4) + obj[0] - sx, (s[0] << 4) + obj[1] - sy, 0, false);
      s[3]++;

    } else if (m == 2) {
      boolean _flp = false;
      if (s[6] == 1) _flp = true;

      GameUtil.drawSprites(i, g, frames[frameTable[obj[6]][s[3]]], parts,
          (s[1] << 4) + obj[0] - sx, (s[0] << 4) + obj[1] - sy, 0, _flp);
      s[3]++;

    } else if (m == 3) {
      if (s[3] > frameTable[obj[2]].length - 1) {
        s[3] = 0;
      }

      GameUtil.drawSprites(i, g, frames[frameTable[obj[2]][s[3]]], parts,
          (s[1] << 4) + obj[0] - sx + 1, (s[0] << 4) + obj[1] - sy, 0, false);
      s[3]++;
    }
  }
}
