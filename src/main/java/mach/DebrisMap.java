package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

public class DebrisMap extends GameObject {

  public final void act(Player2 p, int[] o, int[] s) {
    switch (s[4]) {
      case 0:
        // The pickup starts only when the player is within one column and the tile below the
        // player's limit y (32 pixels down) lies in the object's row span.
        int ix = GameUtil.toTile(p.getX());
        if (ix < s[1] - 1 || ix > s[1] + 1
            || !GameUtil.inRange(GameUtil.toTile(p.getLimitY() + 32), s[0], s[0] + o[5])) {
          break;
        }
        s[4] = 1;
        s[7] = 0;
        s[6] = 0;
        break;
      case 1:
        // The debris rises 10 pixels per tick until it is 60 pixels up. draw() subtracts s[7] from
        // the y position.
        if (s[7] < 60) {
          s[7] += 10;
        }
        break;
      case 2:
        switch (o[6]) {

          default:
            break;

          case 0:
            // o[6] = 0 raises the shared fragment count, capped at phase. The first pickup also
            // marks entry 1 and shows its hint box.
            int newTick = ++Player2.fragments;
            if (newTick > GameCanvas.phase) {
              Player2.fragments = GameCanvas.phase;
            }

            if (GameCanvas.savedStats[1] == 0) {
              GameCanvas.markDone(1);
              GameCanvas.gameMode = 3;
            }
            // Mode 3 has no case, so each reward is given once.
            s[4]++;
            break;

          case 1:
            p.runes++;
            if (p.runes >= GameCanvas.chapter2) {
              p.upgradeSkill();
            }

            if (GameCanvas.savedStats[3] == 0) {
              GameCanvas.markDone(3);
              GameCanvas.gameMode = 3;
            }
            s[4]++;
            break;
        }
        break;
    }
  }

  public final void draw(Graphics g, Image i, int[] o, int[] s, int sx, int sy) {
    int px = s[1] << 4;
    int py = (s[0] << 4) - s[7];
    switch (s[4]) {
      case 0:
        GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]], parts,
            px - sx, py - sy, 0, false);
        break;
      case 1:
        // After the rise ends, s[6] counts draw calls up to 8. The sprite shows on counts 1–2 and
        // 4–5, and count 6 triggers the reward. Draw, not act, moves the object to mode 2.
        if (s[7] >= 60) {
          if (s[6] < 8) {
            s[6]++;
          }

          // blink a few frames before the debris is collected
          switch (s[6]) {
            case 0:
            case 3:
            default:
              break;
            case 1:
            case 2:
              GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]],
                  parts, px - sx, py - sy, 0, false);
              break;
            case 4:
            case 5:
              GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]],
                  parts, px - sx, py - sy, 0, false);
              break;
            case 6:
              s[4] = 2;
              break;
          }

        } else {
          GameUtil.drawSprites(i, g, frames[frameTable[o[2]][s[3]]], parts,
              px - sx, py - sy, 0, false);
        }
        break;
      case 2:
        break;
    }
  }
}
