package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

/**
 * Each instance keeps its state in spawnRow: spawnRow[0] is the tile row, spawnRow[1] the tile column, spawnRow[3] the
 * animation frame and spawnRow[4] the mode. objectRow holds the fixed parameters of its type.
 */
public class BreakWall extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    int i = spawnRow[4];

    // Mode 0 makes the left and right tile columns of the span, spawnRow[1] and spawnRow[1] + objectRow[4] - 1,
    // solid (0) over objectRow[5] rows starting at spawnRow[0].
    if (i == 0) {

      for (i = spawnRow[0]; i < spawnRow[0] + objectRow[5]; i++) {
        LevelMap.instance.setTile(i, spawnRow[1], (short) 0);
        LevelMap.instance.setTile(i, spawnRow[1] + objectRow[4] - 1, (short) 0);
      }

      if (isStruck(player, objectRow, spawnRow)) {
        spawnRow[4] = 3;
        return;
      }
    } else if (i == 1) {
      // Mode 1 opens the same cells (-1, free) after the break animation has finished.
      for (i = spawnRow[0]; i < spawnRow[0] + objectRow[5]; i++) {
        LevelMap.instance.setTile(i, spawnRow[1], (short) -1);
        LevelMap.instance.setTile(i, spawnRow[1] + objectRow[4] - 1, (short) -1);
      }

    } else if (i == 2) {
      // This uses the frame list after objectRow[2], but draw() plays mode 2 from objectRow[6]. The two lists
      // must have the same length or the mode change is out of step with the animation.
      if (spawnRow[3] > frameTable[objectRow[2] + 1].length - 1) {
        spawnRow[3] = 0;
        spawnRow[4] = 1;
      }
    } else if (i == 3) {

      // Mode 3 lasts a single act() call before mode 4 starts checking for the next strike.
      spawnRow[4] = 4;

    } else if (i == 4) {

      if (isStruck(player, objectRow, spawnRow)) {
        spawnRow[4] = 2;
        spawnRow[3] = 0;
        // spawnRow[6] = 1 mirrors the mode-2 animation in draw(). It is never reset to 0 here.
        if (player.getFacing() == 1) spawnRow[6] = 1;
      }
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX,
                         int camY) {
    int mode = spawnRow[4];

    if (mode == 0 || mode == 4) {
      // The frame counter stays at 0 while the wall is idle, so each later animation starts from
      // its first frame.
      spawnRow[3] = 0;
      super.draw(g, img, objectRow, spawnRow, camX, camY);
    } else if (mode == 1) {
      if (spawnRow[3] > frameTable[objectRow[7]].length - 1) {
        spawnRow[3] = 0;
      }

      GameUtil.drawSprites(img, g, frames[frameTable[objectRow[7]][spawnRow[3]]], parts,
          (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
      spawnRow[3]++;

    } else if (mode == 2) {
      boolean flip = false;
      if (spawnRow[6] == 1) flip = true;

      GameUtil.drawSprites(img, g, frames[frameTable[objectRow[6]][spawnRow[3]]], parts,
          (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, flip);
      spawnRow[3]++;

    } else if (mode == 3) {
      if (spawnRow[3] > frameTable[objectRow[2]].length - 1) {
        spawnRow[3] = 0;
      }

      GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]], parts,
          (spawnRow[1] << 4) + objectRow[0] - camX + 1, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
      spawnRow[3]++;
    }
  }
}
