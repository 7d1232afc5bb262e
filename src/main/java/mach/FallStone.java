package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

public class FallStone extends GameObject {

  public final void act(Player2 p, int[] o, int[] s) {
    switch (s[4]) {
      case 0:

        // In mode 0, s[8] counts ticks until the next drop after o[4] ticks. The drop starts at
        // the origin tile, with s[6] as y and s[7] as x in pixels.
        s[8]++;
        if (s[8] >= o[4]) {
          s[8] = 0;
          s[4] = 1;
          s[6] = s[0] << 4;
          s[7] = s[1] << 4;
        }
        break;
      case 1:

        // The stone falls o[5] pixels each tick. The 9×19 box is tested against a 16×48 player box
        // centred on x.
        s[6] += o[5];

        if (GameUtil.rectsOverlap(s[7], s[6], 9, 19, p.getX() - 8,
            p.getLimitY(), 16, 48)) {
          s[4] = 0;
          s[6] = s[0] << 4;
          p.onHit();
          break;
        }

        // The tile under the bottom edge stops the stone. Out of bounds it resets at once,
        // otherwise it plays the o[6] impact animation first.
        if (!LevelMap.instance.isFree(s[7], s[6] + 19)) {
          if (LevelMap.instance.isOutOfBounds(GameUtil.toTileIndex(s[7]),
              GameUtil.toTile(s[6] + 19))) {
            s[4] = 0;
            s[6] = s[0] << 4;
          } else {
            s[4] = 2;
          }
          break;
        }

        break;
      case 2:

        s[3]++;
        if (s[3] >= frameTable[o[6]].length) {
          s[4] = 0;
          s[6] = s[0] << 4;
          s[3] = 0;
        }
        break;
    }
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {
    switch (s[4]) {
      case 0:
        break;
      case 1:
        drawAt(g, i, o[2], s[7], s[6], sx, sy, s);
        break;
      case 2:
        drawAt(g, i, o[6], s[7], s[6], sx, sy, s);
        break;
    }
  }
}
