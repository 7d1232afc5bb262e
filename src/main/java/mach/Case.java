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

  public final void act(Player2 p, int[] o, int[] s) {
    // Mode 0 waits for a stomp, mode 2 plays the opening animation in draw(), and mode 1 is spent.
    switch (s[4]) {

      case 0:
        if (isStomped(p, o, s)) {
          s[4] = 2;
        }
        break;
      case 1:
        break;
    }
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {
    switch (s[4]) {

      case 0:
        drawFrame(g, i, o, s, sx, sy);
        break;
      case 1:
        break;
      case 2:
        // The open animation plays once. draw() then switches to mode 1 and fires both events s[6]
        // and s[7]; s[7] is read first, as a reset by s[6] zeroes it.
        if (s[3] < frameTable[o[6]].length) {
          GameUtil.drawSprites(i, g, frames[frameTable[o[6]][s[3]]], parts,
              (s[1] << 4) + o[0] - sx, (s[0] << 4) + o[1] - sy, 0, false);

          s[3]++;
        } else {
          s[3] = 0;
          s[4] = 1;
          int second = s[7];
          applyEvent(s[6], s);
          applyEvent(second, s);
        }
        break;
    }
  }

  /**
   * Event -1 does nothing and 7 and 8 add effects. Types 0 to 6 and 9 spawn a monster one tile
   * below the case. Any other value resets this case to idle with that value as its new frame
   * list.
   */
  private static void applyEvent(int eventType, int[] s) {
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

        Monster spawned = EnemyLoader.instance.create(s[1] << 4, (s[0] + 1) << 4, eventType, 99);
        // The enemy array is fixed in size, so every spawn copies it into an array one element
        // longer.
        Monster[] newList = new Monster[GameCanvas.activeMonsters.length + 1];
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
          newList[i] = GameCanvas.activeMonsters[i];
        }
        newList[newList.length - 1] = spawned;
        GameCanvas.activeMonsters = newList;
        break;

      default:
        s[2] = eventType;
        s[4] = 0;
        s[6] = 0;
        s[7] = 0;
        break;
    }
  }
}
