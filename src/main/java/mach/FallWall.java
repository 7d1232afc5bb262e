package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

public class FallWall extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    switch (spawnRow[4]) {
      case 0:
        // The floor row stays solid until mode 3, so the player can stand on it until it falls.
        makeFloorSolid(objectRow, spawnRow);

        // Mode 1 waits 5 ticks after the trigger, and mode 2 shakes for 5 ticks using spawnRow[7].
        if (isAtSlot(player, objectRow, spawnRow) && player.isStandingOrCrouching()) {
          spawnRow[4] = 1;
          spawnRow[6] = 0;
          break;
        }

        break;
      case 1:

        makeFloorSolid(objectRow, spawnRow);
        spawnRow[6]++;
        if (spawnRow[6] >= 5) {
          spawnRow[4] = 2;
          spawnRow[3] = 0;
        }
        break;
      case 2:

        makeFloorSolid(objectRow, spawnRow);
        // spawnRow[7] is never reset, so a second trigger would skip the shake. That cannot happen,
        // because mode 4 is terminal.
        spawnRow[7]++;
        if (spawnRow[7] >= 5) {
          spawnRow[3] = 0;
          spawnRow[4] = 3;
          break;
        }

        spawnRow[3]++;
        if (spawnRow[3] >= frameTable[objectRow[6]].length) {
          spawnRow[3] = 0;
        }
        break;
      case 3:

        dropFloor(objectRow, spawnRow);
        spawnRow[3]++;
        if (spawnRow[3] >= frameTable[objectRow[7]].length) {
          spawnRow[3] = 0;
          spawnRow[4] = 4;
        }
      // Mode 3 falls through into mode 4. dropFloor runs twice and has the same result.
      case 4:

        dropFloor(objectRow, spawnRow);
        break;
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {
    switch (spawnRow[4]) {

      case 0:
      case 1:
        drawFrame(g, img, objectRow, spawnRow, camX, camY);
        break;

      case 2:
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[6]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
        break;

      case 3:
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[7]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
        break;
    }
  }

  private static void makeFloorSolid(int[] objectRow, int[] spawnRow) {
    for (int i = 0; i < objectRow[4]; i++) {
      LevelMap.instance.setTile(spawnRow[0], spawnRow[1] + i, (short) 0);
    }
  }

  private static void dropFloor(int[] objectRow, int[] spawnRow) {
    for (int i = 0; i < objectRow[4]; i++) {
      LevelMap.instance.setTile(spawnRow[0], spawnRow[1] + i, (short) -1);
    }
  }

  protected final boolean isAtSlot(Player2 player, int[] objectRow, int[] spawnRow) {
    // The player's limit tile plus 3 must equal the wall row, and the player's column must be one
    // of the objectRow[4] columns starting at spawnRow[1].
    int py = GameUtil.toTileIndex(player.getLimitY()) + 3;
    int px = GameUtil.toTile(player.getX());

    for (int i = 0; i < objectRow[4]; i++) {
      if ((py == spawnRow[0]) && (px == spawnRow[1] + i)) return true;
    }

    return false;
  }
}
