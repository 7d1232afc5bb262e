package mach;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelController;
import unnamed.Player2;

public class Controll extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {

    switch (spawnRow[4]) {

      case 0:

        spawnRow[3]++;

        boolean triggered = false;
        // objectRow[3] selects the trigger. 0 means standing at the slot, 1 means a strike, and 2 means
        // standing at the slot while pressing the star key.
        if (objectRow[3] == 0) {
          triggered = isAtSlot(player, objectRow, spawnRow);
        } else if (objectRow[3] == 1) {
          triggered = isStruck(player, objectRow, spawnRow);
        } else if ((objectRow[3] == 2) && isAtSlot(player, objectRow, spawnRow) && GameCanvas.isKeyDown(Canvas.KEY_STAR)) {
          // The key press is consumed so one press switches the mode only once.
          GameCanvas.clearKey();
          triggered = true;
        }

        if (triggered) {
          // Triggers 0 and 1 work once by moving to mode 1. Trigger 2 stays in mode 0 and can
          // switch again.
          if (objectRow[3] != 2) {
            spawnRow[4] = 1;
            spawnRow[3] = 0;
          }

          LevelController.instance.setMode(spawnRow[5]);
          return;
        }
        break;
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {
    switch (spawnRow[4]) {

      case 0:
        if (spawnRow[3] >= frameTable[objectRow[2]].length) {
          spawnRow[3] = 0;
        }

        boolean flip = false;
        int offsetX = objectRow[0];

        if (spawnRow[6] == 1) {
          flip = true;
          // When mirrored, the x offset is reflected as 21 - objectRow[0]. For example, objectRow[0] = 5 is drawn
          // at offset 16.
          offsetX = -objectRow[0] + 21;
        }

        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + offsetX - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, flip);
        break;
      case 1:
        boolean flipped = false;

        if (spawnRow[6] == 1) {
          flipped = true;
          offsetX = -objectRow[0] + 21;
        } else {
          offsetX = objectRow[0];
        }

        // Mode 1 never advances or range-checks spawnRow[3]. It relies on act() having set spawnRow[3] to 0 on
        // entry.
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[7]][spawnRow[3]]], parts,
            (spawnRow[1] << 4) + offsetX - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, flipped);
        break;
    }
  }
}
