package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

public class FallStone extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    switch (spawnRow[4]) {
      case 0:

        // In mode 0, spawnRow[8] counts ticks until the next drop after objectRow[4] ticks. The drop starts at
        // the origin tile, with spawnRow[6] as y and spawnRow[7] as x in pixels.
        spawnRow[8]++;
        if (spawnRow[8] >= objectRow[4]) {
          spawnRow[8] = 0;
          spawnRow[4] = 1;
          spawnRow[6] = spawnRow[0] << 4;
          spawnRow[7] = spawnRow[1] << 4;
        }
        break;
      case 1:

        // The stone falls objectRow[5] pixels each tick. The 9×19 box is tested against a 16×48 player box
        // centred on x.
        spawnRow[6] += objectRow[5];

        if (GameUtil.rectsOverlap(spawnRow[7], spawnRow[6], 9, 19, player.getX() - 8,
            player.getLimitY(), 16, 48)) {
          spawnRow[4] = 0;
          spawnRow[6] = spawnRow[0] << 4;
          player.onHit();
          break;
        }

        // The tile under the bottom edge stops the stone. Out of bounds it resets at once,
        // otherwise it plays the objectRow[6] impact animation first.
        if (!LevelMap.instance.isFree(spawnRow[7], spawnRow[6] + 19)) {
          if (LevelMap.instance.isOutOfBounds(GameUtil.toTileIndex(spawnRow[7]),
              GameUtil.toTile(spawnRow[6] + 19))) {
            spawnRow[4] = 0;
            spawnRow[6] = spawnRow[0] << 4;
          } else {
            spawnRow[4] = 2;
          }
          break;
        }

        break;
      case 2:

        spawnRow[3]++;
        if (spawnRow[3] >= frameTable[objectRow[6]].length) {
          spawnRow[4] = 0;
          spawnRow[6] = spawnRow[0] << 4;
          spawnRow[3] = 0;
        }
        break;
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {
    switch (spawnRow[4]) {
      case 0:
        break;
      case 1:
        drawAt(g, img, objectRow[2], spawnRow[7], spawnRow[6], camX, camY, spawnRow);
        break;
      case 2:
        drawAt(g, img, objectRow[6], spawnRow[7], spawnRow[6], camX, camY, spawnRow);
        break;
    }
  }
}
