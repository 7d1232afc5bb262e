package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelController;
import unnamed.Player2;

public class Controll extends GameObject {

  public final void act(Player2 p, int[] o, int[] s) {

    switch (s[4]) {

      case 0:

        s[3]++;

        boolean bl = false;
        // o[3] selects the trigger. 0 means standing at the slot, 1 means a stomp, and 2 means
        // standing at the slot while pressing key 42.
        if (o[3] == 0) {
          bl = isAtSlot(p, o, s);
        } else if (o[3] == 1) {
          bl = isStomped(p, o, s);
        } else if ((o[3] == 2) && isAtSlot(p, o, s) && GameCanvas.isKeyDown(42)) {
          // The key press is consumed so one press switches the mode only once.
          GameCanvas.prepareFrame();
          bl = true;
        }

        if (bl) {
          // Triggers 0 and 1 work once by moving to mode 1. Trigger 2 stays in mode 0 and can
          // switch again.
          if (o[3] != 2) {
            s[4] = 1;
            s[3] = 0;
          }

          LevelController.instance.setMode(s[5]);
          return;
        }
        break;
    }
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {
    switch (s[4]) {

      case 0:
        if (s[3] >= frameTable[o[2]].length) {
          s[3] = 0;
        }

        boolean _f = false;
        int repIdx = o[0];

        if (s[6] == 1) {
          _f = true;
          // When mirrored, the x offset is reflected as 21 - o[0]. For example, o[0] = 5 is drawn
          // at offset 16.
          repIdx = -o[0] + 21;
        }

        GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]], parts,
            (s[1] << 4) + repIdx - sx, (s[0] << 4) + o[1] - sy, 0, _f);
        break;
      case 1:
        boolean _flip = false;

        if (s[6] == 1) {
          _flip = true;
          repIdx = -o[0] + 21;
        } else {
          repIdx = o[0];
        }

        // Mode 1 never advances or range-checks s[3]. It relies on act() having set s[3] to 0 on
        // entry.
        GameUtil.drawSprites(i, g, frames[frameTable[o[7]][s[3]]], parts,
            (s[1] << 4) + repIdx - sx, (s[0] << 4) + o[1] - sy, 0, _flip);
        break;
    }
  }
}
