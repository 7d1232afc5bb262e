/*
 * A switchable block or hazard over an area objectRow[4] tiles wide and objectRow[5] tiles high,
 * with mode 0 as off, mode 1 as on, and modes -1 then -2 as the switch between them. reset()
 * copies the current mode into spawnRow[6]. Mode -1 uses that value to pick the start frame of the
 * objectRow[6] transition, and mode -2 plays that transition toward the other state. While in mode
 * 0 or 1, each tick rewrites map tiles or tests player contact, depending on objectRow[3].
 */
package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelMap;
import unnamed.Player2;

public class Controlled extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    int i, j;
    switch (spawnRow[4]) {

      // Mode -2 plays objectRow[6] forward when spawnRow[6] is not 1, ending in mode 1. It plays backward when
      // spawnRow[6] is 1, ending in mode 0. The value 1 means the object is currently on.
      case -2:

        if (spawnRow[6] == 1) {
          // Playing back from the last frame, a 4-frame list shows 3, 2 and 1, and reaching 0
          // returns the object to off.
          spawnRow[3]--;
          if (spawnRow[3] <= 0) {
            spawnRow[4] = 0;
            spawnRow[6] = 0;
            spawnRow[3] = 0;
            return;
          }
        } else {
          spawnRow[3]++;
          // Forward from 0, a 4-frame list shows 1, 2 and 3, and the count reaching 4 turns the
          // object on.
          if (spawnRow[3] >= frameTable[objectRow[6]].length) {
            spawnRow[4] = 1;
            spawnRow[6] = 1;
            spawnRow[3] = 0;
            return;
          }
        }
        break;
      case -1:

        if (spawnRow[6] == 1) {
          // Starting on the last frame lets the backward play mirror the forward one.
          spawnRow[3] = frameTable[objectRow[6]].length - 1;
        } else {
          spawnRow[3] = 0;
        }

        spawnRow[4] = -2;
        break;

      case 0:

        spawnRow[3]++;
        // Rows run from spawnRow[0] for objectRow[5] tiles, and columns run from spawnRow[1] for
        // objectRow[4] tiles.
        for (i = spawnRow[0]; i < spawnRow[0] + objectRow[5]; i++) {
          for (j = spawnRow[1]; j < spawnRow[1] + objectRow[4]; j++) {

            // objectRow[3] = 2 makes the object a solid block. Mode 0 makes the tile left of each
            // cell solid (0) and mode 1 frees it (-1).
            if (objectRow[3] == 2) {
              // With objectRow[4] = 3 and spawnRow[1] = 10, columns 9, 10 and 11 of each row
              // become solid.
              LevelMap.instance.setTile(i, j - 1, (short) 0);
              continue;
            }
            if (objectRow[3] == 1) {
              // objectRow[3] = 1 damages the player on overlap with the cell's own 16 x 16 tile.
              int[][] cellHitbox = new int[2][2];
              cellHitbox[0][0] = j << 4;
              cellHitbox[0][1] = i << 4;

              int[][] playerHitbox = player.getHitboxes();
              // The player box is passed as a position in row 0 and a size in row 1.
              if (GameUtil.rectsOverlap(cellHitbox[0][0], cellHitbox[0][1], 16, 16,
                  playerHitbox[0][0], playerHitbox[0][1], playerHitbox[1][0], playerHitbox[1][1])) {
                // onHit runs once for each overlapping cell within the same tick.
                player.onHit();
              }
            }
          }
        }
        break;
      case 1:

        // When on, type 1 does no damage, and type 2 frees the same tiles that mode 0 made solid.
        spawnRow[3]++;
        for (i = spawnRow[0]; i < spawnRow[0] + objectRow[5]; i++) {
          for (j = spawnRow[1]; j < spawnRow[1] + objectRow[4]; j++) {

            if (objectRow[3] == 2) {
              LevelMap.instance.setTile(i, j - 1, (short) -1);
            }
          }
        }
        break;
    }
  }

  public final void reset(int[] objectRow, int[] spawnRow) {
    // Mode -1 reads this copy as the state being left.
    spawnRow[6] = spawnRow[4];
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {
    switch (spawnRow[4]) {

      case 0:
        // The frame index wraps here because act() keeps raising spawnRow[3] without a bound.
        if (spawnRow[3] >= frameTable[objectRow[2]].length) {
          spawnRow[3] = 0;
        }
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
        break;
      case 1:

        if (spawnRow[3] >= frameTable[objectRow[7]].length) {
          spawnRow[3] = 0;
        }
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[7]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
        break;

      case -1:
        // Mode -1 draws the state being left, using the off list unless spawnRow[6] is 1.
        if (spawnRow[6] != 1) {
          GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]],
              parts, (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0,
              false);
        } else {
          GameUtil.drawSprites(img, g, frames[frameTable[objectRow[7]][spawnRow[3]]],
              parts, (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0,
              false);
        }
        break;

      case -2:
        // No range check is made here; act() keeps spawnRow[3] inside the objectRow[6] list for as
        // long as this mode lasts.
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[6]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);
        break;
    }
  }
}
