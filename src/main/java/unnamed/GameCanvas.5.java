/*
 * Drives a full-screen game canvas whose static fields hold shared game state: the current screen,
 * stage, level, sound flag and save data, which other screen classes read and set. The drawing
 * helpers paint several things: a text block that scrolls upward, a staged stage intro (the player
 * slides in, a wave-distorted image settles, then a transition runs), a layered parallax backdrop,
 * and a dark header and footer band drawn over the other screens. The menu and reset-prompt
 * handlers move a wrapping cursor and switch currentScreen. They also either restore a game from
 * record-store bytes or delete every save record, and every handled action ends by zeroing
 * actionCooldown.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia FullCanvas covering the whole display; most state is static, which lets static helpers
 * such as drawHeaderFooter and other classes reach it without an instance.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

   public static boolean hasSave = false;
   /**
    * Eleven save record names; the reset prompt deletes all of them, while continuing a game reads
    * only the first.
    */
   public static final String[] recordNames = {"RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4", "RMSHW_5", "RMSHW_6",
         "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10"};
   private final Font font;
   private Thread gameThread = null;
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Screen id; the handlers here set it to 1, 5, 8, 9, 10, 11, 17 or 18, and drawWrappedText sets
    * it to the caller's nextScreen.
    */
   private static int currentScreen = 1;
   public static int stage = 0;
   public static int chapter2 = 6;
   public static Player2 player = null;
   private static int fontHeight;
   private static int actionCooldown = 0;
   private Image boardImage = null;
   private static int loadStep = 0;
   /**
    * Ten image slots chosen by frameIndex for the intro image in drawCurrentState phase 1.
    */
   private Image[] fadeFrames = new Image[10];
   private Image backgroundImage = null;
   private int frameIndex = 0;
   /**
    * Horizontal wave amplitude in pixels for the intro image, stepped 80, 50, 20, 0 by dragState;
    * at 0 the image is drawn without distortion.
    */
   private int fadeAlpha = 80;
   private int cursorX = 0;
   private int cursorY = 0;
   /**
    * attack accumulates the wave phase over rows and frames; defense holds the current row's
    * horizontal shift.
    */
   private int attack = 0;
   private int defense = 0;
   private int dragState = 0;
   private int fadeHoldTicks = 0;
   private String[] hintTexts2 = null;
   private int scrollIndex = 0;
   /**
    * Scroll position for drawWrappedText; each call subtracts 2 first, so the first line starts at
    * 183 + 78 = 261.
    */
   private int barTop = 185;
   /**
    * Intro phase for drawCurrentState: 0 slides the player in, 1 shows the wavy image, 2 runs the
    * transition.
    */
   private int animPhase = 0;
   /**
    * Player x during the slide-in, advanced by maxSkill each frame until it reaches 32.
    */
   private int chapter = 0;
   private int maxSkill = 8;
   private int introDone = 0;
   public static int gameMode = 0;
   private static boolean drawBackground = false;
   private boolean confirmed = false;
   private Image backIcon = null;
   private short[][] levelData;
   private int frameIndex2;
   private int menuIndex;
   private int menuChoice;
   private Image cloudAImage = null;
   private Image cloudBImage = null;
   private Image cloudCImage = null;
   private Image cloudDImage = null;
   private Image personAImage = null;
   private Image footerImage = null;
   private Image blinkLeftImage = null;
   private Image blinkRightImage = null;
   /**
    * Each pair is two independent x offsets for one backdrop layer, and each offset draws two
    * copies side by side.
    */
   private int[] boundsA = new int[]{0, 348};
   private int[] boundsB = new int[]{0, 348};
   private int[] boundsC = new int[]{0, 348};
   private int[] boundsD = new int[]{0, 348};
   private Random random = new Random();
   public static DataInputStream inputStream = null;
   public static boolean isSoundOn;
   private int menuGroup;
   public static int currentLevel = 1;
   private int blinkCount = 0;
   public static int pendingEvent;
   /**
    * Twelve stat slots; a restored save fills indexes 0-5 and 8-10 only.
    */
   public static int[] savedStats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static boolean extendedSave = false;
   private Image blinkImage = null;
   /**
    * Name of a separate record whose first boolean loads into completed.
    */
   private String saveFileKey = "RMSHW_F";
   private static DataInputStream dataInput = null;
   private boolean hasFlagSave = false;
   private boolean completed = false;

   // Scrolls the text upwards in lines of ten characters, shading the lines near the bottom edge.
   private void drawWrappedText(Graphics graphics, String text, int nextScreen) {
      int lineHeight = this.font.getHeight();
      // The block moves up 2 pixels per call, so the scroll speed depends on calling this once per
      // frame.
      this.barTop -= 2;
      int top = this.barTop + 78;
      int lineLength = 10;
      graphics.setClip(35, 45, 215, 231);
      int length = text.length();
      // Ceiling division; for example, 25 characters gives 2 + 1 = 3 lines, and 20 characters
      // gives exactly 2.
      int lineCount = length / lineLength + (length % lineLength != 0?1:0);

      for(int line = 0; line < lineCount; ++line) {
         // A full ten-character line takes this branch; a shorter tail takes the else branch,
         // which draws it and then stops the loop.
         if(text.length() >= (line + 1) * lineLength) {
            // The shade depends on the line's y. With a line height of 16, y above 260 gets the
            // first colour, 245 to 260 the second, and 244 or less the third.
            if(top + lineHeight * line > 276 - lineHeight) {
               graphics.setColor(2555904);
            } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
               graphics.setColor(4128768);
            } else if(top + lineHeight * line < 277 - lineHeight * 2) {
               graphics.setColor(6553600);
            }

            // Four copies offset by one pixel left, right, down and up form an outline; the face
            // colour is drawn over them afterwards.
            graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 36, top + lineHeight * line, 20);
            graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 34, top + lineHeight * line, 20);
            graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 35, top + lineHeight * line + 1, 20);
            graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 35, top + lineHeight * line - 1, 20);
            if(top + lineHeight * line > 276 - lineHeight) {
               graphics.setColor(6510655);
            } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
               graphics.setColor(10391912);
            } else if(top + lineHeight * line < 277 - lineHeight * 2) {
               graphics.setColor(16579764);
            }

            graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 35, top + lineHeight * line, 20);
         } else {
            if(top + lineHeight * line > 276 - lineHeight) {
               graphics.setColor(2555904);
            } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
               graphics.setColor(4128768);
            } else if(top + lineHeight * line < 277 - lineHeight * 2) {
               graphics.setColor(6553600);
            }

            graphics.drawString(text.substring(line * lineLength, text.length()), 36, top + lineHeight * line, 20);
            graphics.drawString(text.substring(line * lineLength, text.length()), 34, top + lineHeight * line, 20);
            graphics.drawString(text.substring(line * lineLength, text.length()), 35, top + lineHeight * line + 1, 20);
            graphics.drawString(text.substring(line * lineLength, text.length()), 35, top + lineHeight * line - 1, 20);
            if(top + lineHeight * line > 276 - lineHeight) {
               graphics.setColor(6510655);
            } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
               graphics.setColor(10391912);
            } else if(top + lineHeight * line < 277 - lineHeight * 2) {
               graphics.setColor(16579764);
            }

            graphics.drawString(text.substring(line * lineLength, text.length()), 35, top + lineHeight * line, 20);
            break;
         }
      }

      // Restores the full-screen clip so later drawing is not confined to the text window.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // The scroll ends once the last line's top is above 45 minus one line height, which puts it
      // past the top of the clip.
      if(top + lineHeight * lineCount < 45 - lineHeight) {
         gameMode = 0;
         this.animPhase = 0;
         currentScreen = nextScreen;
      }

      // Key code 35 (MIDP KEY_POUND) skips the scroll; it also clears hintTexts2, scrollIndex and
      // the cooldown.
      if(isKeyDown(35)) {
         gameMode = 0;
         this.animPhase = 0;
         currentScreen = nextScreen;
         this.hintTexts2 = null;
         this.scrollIndex = 0;
         actionCooldown = 0;
      }

   }

   private void drawCurrentState(Graphics graphics) {
      switch(this.animPhase) {
      case 0:
         drawBackground = true;
         drawHeaderFooter(graphics);
         // Stages 1-3, 5 and 9-11 slide the player from 0 in steps of maxSkill (8, 16, 24, 32) and
         // mark the slide done on the frame after reaching 32. Stages 4, 6, 8 and 12 skip the
         // slide. Stage 7 waits for GameScene.introOver and goes straight to phase 1.
         switch(stage) {
         case 1:
            if(this.chapter < 32) {
               this.chapter += this.maxSkill;
               this.introDone = 0;
            } else {
               this.introDone = 1;
            }
            break;
         case 2:
         case 3:
            if(this.chapter < 32) {
               this.chapter += this.maxSkill;
               this.introDone = 0;
            } else {
               this.introDone = 1;
            }
            break;
         case 4:
            this.introDone = 1;
            break;
         case 5:
            if(this.chapter < 32) {
               this.chapter += this.maxSkill;
               this.introDone = 0;
            } else {
               this.introDone = 1;
            }
            break;
         case 6:
            this.introDone = 1;
            break;
         case 7:
            if(GameScene.introOver) {
               this.animPhase = 1;
            }
            break;
         case 8:
            this.introDone = 1;
            break;
         case 9:
         case 10:
         case 11:
            if(this.chapter < 32) {
               this.chapter += this.maxSkill;
               this.introDone = 0;
            } else {
               this.introDone = 1;
            }
            break;
         case 12:
            this.introDone = 1;
         }

         // A sliding player is drawn from the front at the new x. Once the slide is done, the
         // player is drawn from the back and phase 1 starts with the next call.
         switch(this.introDone) {
         case 0:
            player.setX(this.chapter);
            if(stage != 7) {
               player.paintFront(graphics);
            }
            break;
         case 1:
            if(stage != 7) {
               player.paintBack(graphics);
            }

            this.animPhase = 1;
         }
         break;
      case 1:
         drawBackground = true;
         // Centring uses the size stored by the previous call, because cursorX and cursorY are
         // refreshed only after this line.
         int left = screenWidth / 2 - this.cursorX / 2;
         int top = screenHeight / 2 - this.cursorY / 2;
         this.cursorX = this.fadeFrames[this.frameIndex].getWidth();
         this.cursorY = this.fadeFrames[this.frameIndex].getHeight();

         // The switch tests the value before the increment. Values 1 to 4 set the amplitude, and
         // value 5 writes 5 back, so the counter stays at 5 and the amplitude stays at 0.
         switch(this.dragState++) {
         case 1:
            this.fadeAlpha = 80;
            break;
         case 2:
            this.fadeAlpha = 50;
            break;
         case 3:
            this.fadeAlpha = 20;
            break;
         case 4:
            this.fadeAlpha = 0;
            break;
         case 5:
            this.dragState = 5;
            break;
         default:
            break;
         }

         if(this.fadeAlpha < 0) {
            this.fadeAlpha = 0;
         }

         // With the amplitude at 0, fadeHoldTicks counts still frames. Most stages show the image
         // on ticks 1-9 and move to phase 2 at tick 10. Stage 7 shows the image on ticks 1-9,
         // dialogTexts[30] on ticks 11-29, and moves to phase 2 from tick 32.
         if(this.fadeAlpha == 0) {
            ++this.fadeHoldTicks;
            if(stage != 7) {
               if(this.fadeHoldTicks < 10) {
                  graphics.drawImage(this.fadeFrames[this.frameIndex], left, top, 20);
               } else {
                  this.animPhase = 2;
               }
            } else if(this.fadeHoldTicks < 10) {
               graphics.drawImage(this.fadeFrames[this.frameIndex], left, top, 20);
            } else if(this.fadeHoldTicks > 10 && this.fadeHoldTicks < 30) {
               drawOutlinedText(graphics, dialogTexts[30], screenWidth >> 1, 173 - fontHeight - 5, 17);
            } else if(this.fadeHoldTicks > 31) {
               this.animPhase = 2;
            }
         } else {
            // Draws the frame one row at a time, shifting each row along a sine wave.
            for(int row = 0; row < this.cursorY; ++row) {
               this.attack += 13;
               // Shift = amplitude * sin(((row + attack) * 2 % 360) degrees), with degrees
               // converted by * PI / 180. For example, amplitude 80 at an angle of 90 gives 80
               // pixels.
               this.defense = FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(this.fadeAlpha), FixedMath.sin(FixedMath.div(FixedMath.mul(FixedMath.toFixed((row + this.attack << 1) % 360), FixedMath.PI), FixedMath.toFixed(180)))));
               // The clip is one row high, so each drawImage call shows only that row of the
               // shifted image.
               graphics.setClip(left + this.defense, top + row, this.cursorX, 1);
               graphics.drawImage(this.fadeFrames[this.frameIndex], left + this.defense, top, 20);
            }
         }

         drawHeaderFooter(graphics);
         if(stage != 7) {
            player.paintBack(graphics);
         }
         break;
      case 2:
         // The background flag turns off only when gameMode is 3 and pendingEvent is above 3.
         if(gameMode == 3 && pendingEvent > 3) {
            drawBackground = false;
         } else {
            drawBackground = true;
         }

         if(stage != 7) {
            player.drawHud(graphics);
         }

         this.drawTransition(graphics, 4);
         if(stage != 7) {
            player.paintBack(graphics);
         }
      }

   }

   /**
    * MIDP calls this when the canvas becomes visible again. With sound on, track 2 restarts in
    * three cases: menuGroup 5 off screen 18; menuGroup 11 on one of the listed screens; or screen
    * 14.
    */
   protected final void showNotify() {
      if(isSoundOn && (this.menuGroup == 5 && currentScreen != 18 || this.menuGroup == 11 && currentScreen != 18 && this.menuGroup != 23 && (currentScreen == 5 || currentScreen == 14 || currentScreen == 19 || currentScreen == 20 || currentScreen == 21 || currentScreen == 11 || currentScreen == 9 || currentScreen == 10) || currentScreen == 14)) {
         SoundManager.instance.playTrack(2, true);
      }

   }

   private void drawLeftIcon(Graphics graphics, int x, int y) {
      // The left icon always uses the fixed x of 4, and its source offset is 0 where the right
      // icon uses 21.
      GameUtil.drawClipped(0, 0, 21, 17, 4, y, graphics, this.backIcon, 20, 0);
   }

   private void drawRightIcon(Graphics graphics, int x, int y) {
      GameUtil.drawClipped(21, 0, 21, 17, x, y, graphics, this.backIcon, 20, 0);
   }

   private void drawBlink(Graphics graphics, int x, int y) {
      // Counts each call in blinkCount and draws blinkImage at a fixed position.
      ++this.blinkCount;
      graphics.drawImage(this.blinkImage, 89, 290, 20);
   }

   private void drawScrollingBackground(Graphics graphics) {
      // (-width) << 1 equals -2 * width. With a width of 120, layer A's offsets climb from -240
      // and wrap back once they reach 240.
      if(this.boundsA[0] >= this.cloudAImage.getWidth() << 1) {
         this.boundsA[0] = -this.cloudAImage.getWidth() << 1;
      }

      if(this.boundsA[1] >= this.cloudAImage.getWidth() << 1) {
         this.boundsA[1] = -this.cloudAImage.getWidth() << 1;
      }

      // Layers A, B and C move right by 3, 2 and 1 pixels per frame; layer D moves left by 1 and
      // re-enters at screenWidth.
      this.boundsA[0] += 3;
      this.boundsA[1] += 3;
      graphics.drawImage(this.cloudAImage, this.boundsA[0] + 0, 0, 20);
      graphics.drawImage(this.cloudAImage, this.boundsA[0] + this.cloudAImage.getWidth(), 0, 20);
      graphics.drawImage(this.cloudAImage, this.boundsA[1] + 0, 0, 20);
      graphics.drawImage(this.cloudAImage, this.boundsA[1] + this.cloudAImage.getWidth(), 0, 20);
      if(this.boundsB[0] >= this.cloudBImage.getWidth() << 1) {
         this.boundsB[0] = -this.cloudBImage.getWidth() << 1;
      }

      if(this.boundsB[1] >= this.cloudBImage.getWidth() << 1) {
         this.boundsB[1] = -this.cloudBImage.getWidth() << 1;
      }

      this.boundsB[0] += 2;
      this.boundsB[1] += 2;
      // Each layer is drawn below the one before it, at y equal to the sum of the heights of the
      // layers above.
      graphics.drawImage(this.cloudBImage, this.boundsB[0] + 0, this.cloudAImage.getHeight(), 20);
      graphics.drawImage(this.cloudBImage, this.boundsB[0] + this.cloudBImage.getWidth(), this.cloudAImage.getHeight(), 20);
      graphics.drawImage(this.cloudBImage, this.boundsB[1] + 0, this.cloudAImage.getHeight(), 20);
      graphics.drawImage(this.cloudBImage, this.boundsB[1] + this.cloudBImage.getWidth(), this.cloudAImage.getHeight(), 20);
      if(this.boundsC[0] >= this.cloudCImage.getWidth() << 1) {
         this.boundsC[0] = -this.cloudCImage.getWidth() << 1;
      }

      if(this.boundsC[1] >= this.cloudCImage.getWidth() << 1) {
         this.boundsC[1] = -this.cloudCImage.getWidth() << 1;
      }

      ++this.boundsC[0];
      ++this.boundsC[1];
      graphics.drawImage(this.cloudCImage, this.boundsC[0] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
      graphics.drawImage(this.cloudCImage, this.boundsC[0] + this.cloudCImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
      graphics.drawImage(this.cloudCImage, this.boundsC[1] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
      graphics.drawImage(this.cloudCImage, this.boundsC[1] + this.cloudCImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
      if(this.boundsD[0] <= -this.cloudDImage.getWidth() << 1) {
         this.boundsD[0] = screenWidth;
      }

      if(this.boundsD[1] <= -this.cloudDImage.getWidth() << 1) {
         this.boundsD[1] = screenWidth;
      }

      --this.boundsD[0];
      --this.boundsD[1];
      graphics.drawImage(this.cloudDImage, this.boundsD[0] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
      graphics.drawImage(this.cloudDImage, this.boundsD[0] + this.cloudDImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
      graphics.drawImage(this.cloudDImage, this.boundsD[1] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
      graphics.drawImage(this.cloudDImage, this.boundsD[1] + this.cloudDImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
      graphics.drawImage(this.personAImage, 0, 23, 20);
      // Anchor 36 (BOTTOM | LEFT) rests the footer on the bottom edge.
      graphics.drawImage(this.footerImage, 0, screenHeight, 36);
      // Shifting left then unsigned right clears the sign bit, so the remainder is never negative
      // and the blink shows on about 1 frame in 50.
      if((this.random.nextInt() << 1 >>> 1) % 50 == 25) {
         graphics.drawImage(this.blinkLeftImage, 0, 213, 20);
         graphics.drawImage(this.blinkRightImage, 43, 213, 20);
      }

   }

   private void handleMenuInput() {
      // Seven entries, 0-6; moving past either end wraps to the other.
      if(isLeftPressed()) {
         --this.menuIndex;
         if(this.menuIndex < 0) {
            this.menuIndex = 6;
         }

         actionCooldown = 0;
      } else if(isDownPressed()) {
         ++this.menuIndex;
         if(this.menuIndex > 6) {
            this.menuIndex = 0;
         }

         actionCooldown = 0;
      }

      // Accepts either the select action or raw key code -6.
      if(isSelectPressed() || isKeyDown(-6)) {
         switch(this.menuIndex) {
         case 0:
            SoundManager.instance.stopTrack(2);
            // With a save present, a new game goes to screen 17; otherwise it goes directly to
            // screen 18.
            if(hasSave) {
               currentScreen = 17;
            } else {
               currentScreen = 18;
            }

            resetGame();
            break;
         case 1:
            if(hasSave) {
               clearMarks();
               SoundManager.instance.stopTrack(2);
               // Read order: stage, unlocked level, selected level, 12 level scores, stats 0-5,
               // player.offset, stats 8-10, jumpCharge, then a speedLevel byte. Any writer must
               // use the same order.
               byte[] saveBytes = GameUtil.loadRecord(recordNames[0]);

               // Restores the saved game from the first record.
               try {
                  if(this.hasFlagSave) {
                     byte[] flagBytes = GameUtil.loadRecord(this.saveFileKey);
                     dataInput = new DataInputStream(new ByteArrayInputStream(flagBytes));
                     this.completed = dataInput.readBoolean();
                  }

                  inputStream = new DataInputStream(new ByteArrayInputStream(saveBytes));
                  stage = inputStream.readInt();
                  LevelSelectScreen.unlockedLevel = inputStream.readInt();
                  currentLevel = LevelSelectScreen.unlockedLevel;
                  // An unlocked level of 10 forces stage 12.
                  if(LevelSelectScreen.unlockedLevel == 10) {
                     stage = 12;
                  }

                  // In extended saves, the stored selected level is read only to keep the stream
                  // aligned; it is replaced by the unlocked level, or by 9 when that is 10.
                  // Otherwise the stored value stays unless it is 10, which maps to the unlocked
                  // level minus 1.
                  if(extendedSave) {
                     LevelSelectScreen.selectedLevel = inputStream.readInt();
                     LevelSelectScreen.selectedLevel = LevelSelectScreen.unlockedLevel;
                     if(LevelSelectScreen.unlockedLevel == 10) {
                        LevelSelectScreen.selectedLevel = LevelSelectScreen.unlockedLevel - 1;
                     }
                  } else {
                     LevelSelectScreen.selectedLevel = inputStream.readInt();
                     if(LevelSelectScreen.selectedLevel == 10) {
                        LevelSelectScreen.selectedLevel = LevelSelectScreen.unlockedLevel - 1;
                     }
                  }

                  LevelSelectScreen.levelScores[0] = inputStream.readInt();
                  LevelSelectScreen.levelScores[1] = inputStream.readInt();
                  LevelSelectScreen.levelScores[2] = inputStream.readInt();
                  LevelSelectScreen.levelScores[3] = inputStream.readInt();
                  LevelSelectScreen.levelScores[4] = inputStream.readInt();
                  LevelSelectScreen.levelScores[5] = inputStream.readInt();
                  LevelSelectScreen.levelScores[6] = inputStream.readInt();
                  LevelSelectScreen.levelScores[7] = inputStream.readInt();
                  LevelSelectScreen.levelScores[8] = inputStream.readInt();
                  LevelSelectScreen.levelScores[9] = inputStream.readInt();
                  LevelSelectScreen.levelScores[10] = inputStream.readInt();
                  LevelSelectScreen.levelScores[11] = inputStream.readInt();
                  savedStats[0] = inputStream.readInt();
                  savedStats[1] = inputStream.readInt();
                  savedStats[2] = inputStream.readInt();
                  savedStats[3] = inputStream.readInt();
                  savedStats[4] = inputStream.readInt();
                  savedStats[5] = inputStream.readInt();
                  player.offset = inputStream.readInt();
                  savedStats[8] = inputStream.readInt();
                  savedStats[9] = inputStream.readInt();
                  savedStats[10] = inputStream.readInt();
                  player.jumpCharge = inputStream.readInt();
                  player.speedLevel = inputStream.readByte();
               } catch (IOException e) {
               }

               // The screen changes and the load restarts even if the read failed.
               currentScreen = 1;
               loadStep = 0;
            }
            break;
         case 2:
            this.menuGroup = 5;
            currentScreen = 9;
            this.menuChoice = 0;
            break;
         case 3:
            StartupScreen.openWebsite();
            break;
         case 4:
            this.menuGroup = 5;
            currentScreen = 10;
            break;
         case 5:
            this.menuGroup = 5;
            currentScreen = 11;
            break;
         case 6:
            currentScreen = 8;
            StartupScreen.enter(0, 5);
         }

         actionCooldown = 0;
      }

   }

   private void handleResetInput() {
      // Confirming resets the game, deletes every save slot and the flag record, clears both save
      // flags and jumpCharge, then goes to screen 18.
      if(isSelectPressed() || isKeyDown(-6)) {
         currentScreen = 18;
         resetGame();

         for(int i = 0; i < recordNames.length; ++i) {
            GameUtil.deleteRecord(recordNames[i]);
         }

         GameUtil.deleteRecord(this.saveFileKey);
         this.hasFlagSave = false;
         hasSave = false;
         player.jumpCharge = 0;
         actionCooldown = 0;
      }

      // Key code -7 backs out to screen 5 with the cursor on entry 0, sets frameIndex2 to the
      // length of levelData[1], and restarts track 2 when sound is on.
      if(isKeyDown(-7)) {
         this.menuIndex = 0;
         this.frameIndex2 = this.levelData[1].length;
         currentScreen = 5;
         if(isSoundOn) {
            SoundManager.instance.playTrack(2, true);
         }

         actionCooldown = 0;
      }

   }

   private static void drawShadowText(Graphics graphics, String text, int x, int y, int anchor) {
      // The outline colour is drawn at four one-pixel offsets and the face on top, always with
      // anchor 65 (BASELINE | HCENTER).
      graphics.setColor(3673100);
      graphics.drawString(text, x - 1, y, 65);
      graphics.drawString(text, x + 1, y, 65);
      graphics.drawString(text, x, y - 1, 65);
      graphics.drawString(text, x, y + 1, 65);
      graphics.setColor(14853017);
      graphics.drawString(text, x, y, 65);
   }

   private static void drawHighlightText(Graphics graphics, String text, int x, int y, int anchor) {
      // The outline comes first, then an extra copy one pixel left in a second colour. The face
      // drawn last leaves that copy visible as a one-pixel left edge.
      graphics.setColor(13790020);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(16777215);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.setColor(16775117);
      graphics.drawString(text, x, y, anchor);
   }

   private static void drawHeaderFooter(Graphics graphics) {
      // Resets the clip first so a clip set by an earlier caller cannot crop the bands.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(2883585);
      // The top band is 47 pixels high with rules at y 44 and 46; the bottom band is 32 pixels
      // high with rules at its top edge and 2 pixels below.
      graphics.fillRect(0, 0, screenWidth, 47);
      graphics.setColor(5706774);
      graphics.drawLine(0, 44, screenWidth, 44);
      graphics.drawLine(0, 46, screenWidth, 46);
      graphics.setColor(2883585);
      graphics.fillRect(0, screenHeight - 32, screenWidth, 32);
      graphics.setColor(5706774);
      graphics.drawLine(0, screenHeight - 32, screenWidth, screenHeight - 32);
      graphics.drawLine(0, screenHeight - 32 + 2, screenWidth, screenHeight - 32 + 2);
   }
}
