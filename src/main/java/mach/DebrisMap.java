package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

public class DebrisMap extends GameObject {

  public final void act(Player2 player, int[] objectRow, int[] spawnRow) {
    switch (spawnRow[4]) {
      case 0:
        // The pickup starts only when the player is within one column and the tile below the
        // player's limit y (32 pixels down) lies in the object's row span.
        int playerX = GameUtil.toTile(player.getX());
        if (playerX < spawnRow[1] - 1 || playerX > spawnRow[1] + 1
            || !GameUtil.inRange(GameUtil.toTile(player.getLimitY() + 32), spawnRow[0], spawnRow[0] + objectRow[5])) {
          break;
        }
        spawnRow[4] = 1;
        spawnRow[7] = 0;
        spawnRow[6] = 0;
        break;
      case 1:
        // The debris rises 10 pixels per tick until it is 60 pixels up. draw() subtracts spawnRow[7] from
        // the y position.
        if (spawnRow[7] < 60) {
          spawnRow[7] += 10;
        }
        break;
      case 2:
        switch (objectRow[6]) {

          default:
            break;

          case 0:
            // objectRow[6] = 0 raises the shared fragment count, capped at maxFragments. The first pickup also
            // marks entry 1 and shows its hint box.
            int newFragments = ++Player2.fragments;
            if (newFragments > GameCanvas.maxFragments) {
              Player2.fragments = GameCanvas.maxFragments;
            }

            if (GameCanvas.hintsSeen[1] == 0) {
              GameCanvas.setPendingEvent(1);
              GameCanvas.gameMode = 3;
            }
            // Mode 3 has no case, so each reward is given once.
            spawnRow[4]++;
            break;

          case 1:
            player.runes++;
            if (player.runes >= GameCanvas.maxRunes) {
              player.upgradeSkill();
            }

            if (GameCanvas.hintsSeen[3] == 0) {
              GameCanvas.setPendingEvent(3);
              GameCanvas.gameMode = 3;
            }
            spawnRow[4]++;
            break;
        }
        break;
    }
  }

  public final void draw(Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY) {
    int px = spawnRow[1] << 4;
    int py = (spawnRow[0] << 4) - spawnRow[7];
    switch (spawnRow[4]) {
      case 0:
        GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]], parts,
            px - camX, py - camY, 0, false);
        break;
      case 1:
        // After the rise ends, spawnRow[6] counts draw calls up to 8. The sprite shows on counts 1–2 and
        // 4–5, and count 6 triggers the reward. Draw, not act, moves the object to mode 2.
        if (spawnRow[7] >= 60) {
          if (spawnRow[6] < 8) {
            spawnRow[6]++;
          }

          // blink a few frames before the debris is collected
          switch (spawnRow[6]) {
            case 0:
            case 3:
            default:
              break;
            case 1:
            case 2:
              GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]],
                  parts, px - camX, py - camY, 0, false);
              break;
            case 4:
            case 5:
              GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]],
                  parts, px - camX, py - camY, 0, false);
              break;
            case 6:
              spawnRow[4] = 2;
              break;
          }

        } else {
          GameUtil.drawSprites(img, g, frames[frameTable[objectRow[2]][spawnRow[3]]], parts,
              px - camX, py - camY, 0, false);
        }
        break;
      case 2:
        break;
    }
  }
}
