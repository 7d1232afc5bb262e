/*
 * A strikeable container that, once opened, fires up to two events stored in its spawn row. act()
 * only starts the opening. draw() plays the objectRow[6] list to its end, then marks the object
 * spent and runs applyEvent on spawnRow[6] and on the saved spawnRow[7]. An event either does
 * nothing, adds effects through Player2, appends a new monster to GameCanvas.activeMonsters, or
 * turns the object back into one that waits for a strike.
 */
package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.EnemyLoader;
import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Monster;
import unnamed.Player2;

public class Case extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    // Mode 0 waits for a strike, mode 2 plays the opening animation in draw(), and mode 1 is spent.
    switch (spawnRow[4]) {

      case 0:
        if (isStruck(player, objectRow, spawnRow)) {
          // act() has no case for mode 2, so the opening only advances while draw() is being
          // called.
          spawnRow[4] = 2;
        }
        break;
      case 1:
        break;
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {
    switch (spawnRow[4]) {

      case 0:
        // A closed case draws its idle frame through the inherited drawFrame.
        drawFrame(g, img, objectRow, spawnRow, camX, camY);
        break;
      case 1:
        break;
      case 2:
        // The open animation plays once. draw() then switches to mode 1 and fires both events spawnRow[6]
        // and spawnRow[7]; spawnRow[7] is read first, as a reset by spawnRow[6] zeroes it.
        if (spawnRow[3] < frameTable[objectRow[6]].length) {
          GameUtil.drawSprites(img, g, frames[frameTable[objectRow[6]][spawnRow[3]]], parts,
              (spawnRow[1] << 4) + objectRow[0] - camX, (spawnRow[0] << 4) + objectRow[1] - camY, 0, false);

          spawnRow[3]++;
        } else {
          spawnRow[3] = 0;
          spawnRow[4] = 1;
          int second = spawnRow[7];
          applyEvent(spawnRow[6], spawnRow);
          applyEvent(second, spawnRow);
        }
        break;
    }
  }

  /**
   * Values 0 to 6 and 9 are passed on to EnemyLoader as the monster kind, 7 and 8 pick a set of
   * effects, -1 does nothing, and any other value re-arms the object.
   */
  private static void applyEvent(int eventType, int[] spawnRow) {
    switch (eventType) {
      case -1:
        break;
      case 7:

        Player2.addEffect(0, 22, 1, 2);
        Player2.addEffect(-15, 25, 1, 2);
        Player2.addEffect(-90, 20, 1, 2);
        Player2.addEffect(-15, 25, 1, 4);
        Player2.addEffect(-90, 20, 1, 4);
        Player2.addEffect(-15, 25, 1, 1);
        break;
      case 8:

        Player2.addEffect(0, 30, 2, 2);
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 9:

        // The monster appears at the object's column and one tile below its row, in pixels; row 3
        // and column 5 give (80, 64).
        Monster spawned = EnemyLoader.instance.create(spawnRow[1] << 4, (spawnRow[0] + 1) << 4, eventType, 99);
        // The list grows by one through a full copy, so earlier monsters keep their order and the
        // new one goes last.
        Monster[] newList = new Monster[GameCanvas.activeMonsters.length + 1];
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
          newList[i] = GameCanvas.activeMonsters[i];
        }
        newList[newList.length - 1] = spawned;
        GameCanvas.activeMonsters = newList;
        break;

      default:
        // Any value outside -1 to 9 is kept in spawnRow[2], and the object goes back to waiting
        // for a strike with both event slots at 0.
        spawnRow[2] = eventType;
        spawnRow[4] = 0;
        spawnRow[6] = 0;
        spawnRow[7] = 0;
        break;
    }
  }
}
