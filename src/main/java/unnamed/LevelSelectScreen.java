/*
 * Draws and runs a map-style level select screen. Each render call draws the background, animates
 * the newest unlocked entry, holds earlier entries on their final frames, pulses markers on the
 * unlocked entries, and draws the cursor with a banner and score. It then reads keys to move the
 * selection, start a level or leave. Progress lives in static fields (unlockedLevel,
 * selectedLevel, stageStep, levelCounters, unlockHoldFrames, unlockShown), which resetProgress and
 * advanceLevel also change, so it outlasts any one visit. All sprites come from three tables
 * loaded once: part data, frames, and sequences whose entries index frames.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen {
  
  /**
   * Loaded as banner1.png to banner10.png. Index selectedLevel-1 is the selected entry's banner,
   * and index 9 is drawn 42 pixels to its right for every entry that shows a banner.
   */
  private Image[] bannerImages = new Image[10];
  
  private Image spriteSheet = null;
  
  private Image backgroundImage = null;
  
  private Image numberImage = null; // PNG containing the digits for the level score overlay.
  
  /**
   * Part data from sl.pdat, passed with a frame to every drawSprites call.
   */
  private short[] spriteParts = null;
  
  /**
   * Frame definitions from sl.fdat, indexed by the values stored in sequences.
   */
  private short[][] frames = null;
  
  /**
   * Animation sequences from sl.mdat. Row 0 is the cursor, rows 1 and 3 the stage animation, row 2
   * the marker pulse, and rows 4 to 12 the unlock animations of entries 2 to 10.
   */
  private short[][] sequences = null;
  
  /**
   * Map entry under the cursor. The left and right keys keep it within 1..unlockedLevel.
   */
  public static int selectedLevel = 1;
  
  /**
   * Shared frame index into sequences[2]. It advances once per render call, so every marker drawn
   * in one call uses the same frame.
   */
  private int frameCounter = 0;
  
  /**
   * Step of the stage animation for the newest entry, in sequences[1] or, for entry 10,
   * sequences[3]. advanceLevel and resetProgress set it back to 0.
   */
  private static int stageStep = 0;
  
  /**
   * Index k is used by entry k+2 and clamped at the last index of sequences[k+4].
   */
  private static int[] levelCounters = new int[9]; // Holds the frame counter for each level object.
  
  /**
   * Index into sequences[0]; it wraps to 0 at that row's length, independently of the other
   * counters.
   */
  private int cursorFrame = 0;
  
  /**
   * Cursor position for the selected entry, set by the selectedLevel switch on each call.
   */
  private int selX = 0;
  
  private int selY = 0;
  
  private int bannerX = 0; // X position of the level banner; the score digits start 39 further right.
  
  private int bannerY = 0; // Y position of the level banner; the score digits sit 2 lower.
  
  public static int[] levelScores = new int[12]; // Values shown as digits beside each level's banner.
  
  public static final LevelSelectScreen instance = new LevelSelectScreen(); // Singleton instance.
  
  public static int unlockedLevel = 1; // The highest unlocked level index that the player can select.
  
  /**
   * Scratch position of the marker currently being drawn in the marker loop.
   */
  private int markerX = 0;
  
  private int markerY = 0;
  
  /**
   * Where the newest entry's stage animation is drawn; each unlock case sets it.
   */
  private int stageX = 0;
  
  private int stageY = 0;
  
  private static int unlockHoldFrames = 0; // Frames counted after an unlock animation finished; gates the stage animation.
  
  /**
   * Row i-1 is the spot for entry i+1 and matches the x,y that entry's unlock case uses, e.g. row
   * 0 (46,66) for entry 2.
   */
  private int[][] markerPositions = { { 46, 66 }, { 50, 43 }, { 95, 36 }, { 135, 64 }, { 143, 118 }, { 92, 104 }, { 54, 128 }, { 73, 153 }, { 103, 172 } }; // Positions of the finished level objects on the map.
  
  public static boolean[] unlockShown = new boolean[9]; // Whether each level has finished its unlock animation and taken the cursor.
  
  /**
   * Calls since the selection last changed. The banner appears only once this exceeds 3, so moving
   * the cursor hides the banner for three calls.
   */
  private int blinkCounter = 0;
  
  /**
   * True when the newest unlocked entry was started. advanceLevel raises unlockedLevel only while
   * this is true, so replaying an earlier entry unlocks nothing.
   */
  static boolean canAdvance;
  
  /**
   * Counts render calls. The marker restart timing reads it before its increment at the very end
   * of render.
   */
  private int tickCount = 0;
  
  /**
   * Loads every image and sprite table from resources and then resets progress. Because the only
   * instance is created in a static field, first use of the class does all the loading and resets
   * the static progress.
   */
  private LevelSelectScreen() {
    new Random();
    for (int i = 0; i < 10; i++)
      this.bannerImages[i] = GameUtil.loadImage("sl.pkg", new StringBuffer().append("banner").append(i + 1).append(".png").toString());
    this.spriteSheet = GameUtil.loadImage("sl.pkg", "sl.png");
    this.backgroundImage = GameUtil.loadImage("sl.pkg", "slbackground.png");
    this.spriteParts = GameUtil.readPicFile("/sl.pdat");
    this.frames = GameUtil.readFdatFile("/sl.fdat");
    this.sequences = GameUtil.readMdatFile("/sl.mdat");
    this.numberImage = GameUtil.loadImage("sl.pkg", "slnum.png");
    resetProgress();
  }
  
  /**
   * Called once per frame. Drawing happens first, with the origin translated, and key handling
   * comes after, so a selection change shows on the next call.
   */
  public final void render(Graphics graphics) {
    graphics.drawImage(this.backgroundImage, 0, 0, 20);
    // All map coordinates below are relative to (32,64). The matching translate(-32,-64) runs once
    // drawing is done.
    graphics.translate(32, 64);
    // Advances the shared marker pulse before the marker loop compares it with the length of
    // sequences[2].
    this.frameCounter++;
    // Only the newest unlocked entry animates. Its unlock animation advances one frame per call
    // and then holds on its last frame. After more than 3 further frames, the stage animation
    // steps forward. When that stage animation finishes, the cursor is moved to the entry once,
    // guarded by unlockShown.
    switch (unlockedLevel) {
      // Entry 1 has no unlock animation and shows frame sequences[1][3] at its stage spot.
      case 1:
        this.stageX = 51;
        this.stageY = 75;
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][3]], this.spriteParts, this.stageX, this.stageY, 0, false);
        break;
      case 2:
        this.stageX = 43;
        this.stageY = 47;
        levelCounters[0]++;
        // Example: if sequences[4] has 6 frames, the counter reaches 6 on call 6 and is clamped to
        // 5 while unlockHoldFrames becomes 1. Call 9 makes unlockHoldFrames 4, so stageStep
        // becomes 1 and the stage animation is first drawn. Keys are cleared on every call that
        // does not reach the end of sequences[1], which blocks input while the animations run.
        if (this.sequences[4].length <= levelCounters[0]) {
          levelCounters[0] = this.sequences[4].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            // Past the end, stageStep goes back to 3. The next call increments it again, so when
            // sequences[1] has exactly 4 frames it stays at 3 and keys are no longer cleared.
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[0]) {
                selectedLevel = unlockedLevel;
                unlockShown[0] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[4][levelCounters[0]]], this.spriteParts, 46, 66, 0, false);
        break;
      case 3:
        this.stageX = 87;
        this.stageY = 29;
        levelCounters[1]++;
        if (this.sequences[5].length <= levelCounters[1]) {
          levelCounters[1] = this.sequences[5].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[1]) {
                selectedLevel = unlockedLevel;
                unlockShown[1] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[5][levelCounters[1]]], this.spriteParts, 50, 43, 0, false);
        break;
      case 4:
        this.stageX = 130;
        this.stageY = 53;
        levelCounters[2]++;
        if (this.sequences[6].length <= levelCounters[2]) {
          levelCounters[2] = this.sequences[6].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[2]) {
                selectedLevel = unlockedLevel;
                unlockShown[2] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[6][levelCounters[2]]], this.spriteParts, 95, 36, 0, false);
        break;
      case 5:
        this.stageX = 155;
        this.stageY = 115;
        levelCounters[3]++;
        if (this.sequences[7].length <= levelCounters[3]) {
          levelCounters[3] = this.sequences[7].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[3]) {
                selectedLevel = unlockedLevel;
                unlockShown[3] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[7][levelCounters[3]]], this.spriteParts, 135, 64, 0, false);
        break;
      case 6:
        this.stageX = 105;
        this.stageY = 102;
        levelCounters[4]++;
        if (this.sequences[8].length <= levelCounters[4]) {
          levelCounters[4] = this.sequences[8].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[4]) {
                selectedLevel = unlockedLevel;
                unlockShown[4] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[8][levelCounters[4]]], this.spriteParts, 143, 118, 0, false);
        break;
      case 7:
        this.stageX = 51;
        this.stageY = 116;
        levelCounters[5]++;
        if (this.sequences[9].length <= levelCounters[5]) {
          levelCounters[5] = this.sequences[9].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[5]) {
                selectedLevel = unlockedLevel;
                unlockShown[5] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[9][levelCounters[5]]], this.spriteParts, 92, 104, 0, false);
        break;
      case 8:
        this.stageX = 66;
        this.stageY = 149;
        levelCounters[6]++;
        if (this.sequences[10].length <= levelCounters[6]) {
          levelCounters[6] = this.sequences[10].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[6]) {
                selectedLevel = unlockedLevel;
                unlockShown[6] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[10][levelCounters[6]]], this.spriteParts, 54, 128, 0, false);
        break;
      case 9:
        this.stageX = 112;
        this.stageY = 161;
        levelCounters[7]++;
        if (this.sequences[11].length <= levelCounters[7]) {
          levelCounters[7] = this.sequences[11].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            if (this.sequences[1].length <= stageStep) {
              stageStep = 3;
              if (!unlockShown[7]) {
                selectedLevel = unlockedLevel;
                unlockShown[7] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[1][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[11][levelCounters[7]]], this.spriteParts, 73, 153, 0, false);
        break;
      case 10:
        this.stageX = 60;
        this.stageY = 180;
        levelCounters[8]++;
        if (this.sequences[12].length <= levelCounters[8]) {
          levelCounters[8] = this.sequences[12].length - 1;
          if (++unlockHoldFrames > 3) {
            stageStep++;
            // Entry 10 uses sequences[3] and clamps to that row's last index rather than to 3, so
            // it holds on its final frame.
            if (this.sequences[3].length <= stageStep) {
              stageStep = this.sequences[3].length - 1;
              if (!unlockShown[8]) {
                selectedLevel = unlockedLevel;
                unlockShown[8] = true;
              }
            } else
              GameCanvas.clearKey();
            GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[3][stageStep]], this.spriteParts, this.stageX, this.stageY, 0, false);
          } else
            GameCanvas.clearKey();
        } else
          GameCanvas.clearKey();
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[12][levelCounters[8]]], this.spriteParts, 103, 172, 0, false);
        break;
      default:
        break;
    }
    // Levels unlocked earlier show the last frame of their animation.
    if (unlockedLevel > 1) {
      // Draws entries 2 through unlockedLevel-1. For example, with unlockedLevel 4, i runs 1 and 2
      // and draws the last frames of sequences[4] and sequences[5] at (46,66) and (50,43); entry 4
      // itself is animated by the switch above.
      for (int i = 1; i < unlockedLevel - 1; i++) {
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[i + 3][this.sequences[i + 3].length - 1]], this.spriteParts, this.markerPositions[i - 1][0], this.markerPositions[i - 1][1], 0, false);
      }
    }
    // Markers go on entries 1 through unlockedLevel-1, so the newest entry gets none.
    if (unlockedLevel != 1)
      for (int i = 1; i < unlockedLevel; i++) {
        if (this.sequences[2].length <= this.frameCounter) {
          // Restart the marker animation every 60 ticks, otherwise hold its last frame.
          boolean restart;
          // tickCount/3 % 20 is 0 for ticks 0-2, 60-62, 120-122 and so on. Once the pulse has run
          // out, it restarts only inside such a window; otherwise it holds its last frame.
          if (this.tickCount / 3 % 20 == 0) {
            restart = true;
          } else {
            if (this.tickCount >= Integer.MAX_VALUE) {
              this.tickCount = 0;
            }
            restart = false;
          }
          if (restart)
            this.frameCounter = 0;
          else
            this.frameCounter = this.sequences[2].length - 1;
        }
        // Position of entry i's marker, drawn with the shared frameCounter frame.
        switch (i) {
          case 1:
            this.markerX = 51;
            this.markerY = 74;
            break;
          case 2:
            this.markerX = 43;
            this.markerY = 48;
            break;
          case 3:
            this.markerX = 87;
            this.markerY = 30;
            break;
          case 4:
            this.markerX = 130;
            this.markerY = 53;
            break;
          case 5:
            this.markerX = 155;
            this.markerY = 116;
            break;
          case 6:
            this.markerX = 105;
            this.markerY = 103;
            break;
          case 7:
            this.markerX = 51;
            this.markerY = 117;
            break;
          case 8:
            this.markerX = 66;
            this.markerY = 150;
            break;
          case 9:
            this.markerX = 112;
            this.markerY = 162;
            break;
          case 10:
            this.markerX = 60;
            this.markerY = 180;
            break;
          default:
            break;
        }
        GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[2][this.frameCounter]], this.spriteParts, this.markerX, this.markerY, 0, false);
      }
    // The cursor loops through sequences[0] on every call.
    this.cursorFrame++;
    if (this.sequences[0].length <= this.cursorFrame)
      this.cursorFrame = 0;
    // Entry 10 sets no overlay position, but the overlay is skipped for it below, so the previous
    // bannerX and bannerY are left unused.
    switch (selectedLevel) {
      case 1:
        this.selX = 49;
        this.selY = 76;
        this.bannerX = 30;
        this.bannerY = 80;
        break;
      case 2:
        this.selX = 41;
        this.selY = 49;
        this.bannerX = 10;
        this.bannerY = 54;
        break;
      case 3:
        this.selX = 85;
        this.selY = 31;
        this.bannerX = 65;
        this.bannerY = 36;
        break;
      case 4:
        this.selX = 128;
        this.selY = 54;
        this.bannerX = 108;
        this.bannerY = 59;
        break;
      case 5:
        this.selX = 153;
        this.selY = 117;
        this.bannerX = 102;
        this.bannerY = 123;
        break;
      case 6:
        this.selX = 103;
        this.selY = 104;
        this.bannerX = 82;
        this.bannerY = 109;
        break;
      case 7:
        this.selX = 49;
        this.selY = 118;
        this.bannerX = 30;
        this.bannerY = 123;
        break;
      case 8:
        this.selX = 64;
        this.selY = 151;
        this.bannerX = 44;
        this.bannerY = 155;
        break;
      case 9:
        this.selX = 110;
        this.selY = 163;
        this.bannerX = 87;
        this.bannerY = 170;
        break;
      case 10:
        this.selX = 58;
        this.selY = 181;
        break;
      default:
        break;
    }
    // The cursor is drawn after the entries and markers, so it appears on top of them.
    GameUtil.drawSprites(this.spriteSheet, graphics, this.frames[this.sequences[0][this.cursorFrame]], this.spriteParts, this.selX, this.selY, 0, false);
    // Because of the &&, blinkCounter counts only while an entry other than 10 is selected. After
    // a move resets it to 0, the fourth call raises it to 4 and the banner returns.
    if (selectedLevel != 10 && ++this.blinkCounter > 3) {
      graphics.drawImage(this.bannerImages[selectedLevel - 1], this.bannerX, this.bannerY, 20);
      graphics.drawImage(this.bannerImages[9], this.bannerX + 42, this.bannerY, 20);
      // Score index by entry: 1→0, 2→1, 3→3, 4→5, and 5 to 9 → selectedLevel+1 (6 to 10).
      if (selectedLevel < 3) {
        drawScore(graphics, levelScores[selectedLevel - 1]);
      } else if (selectedLevel == 3) {
        drawScore(graphics, levelScores[3]);
      } else if (selectedLevel == 4) {
        drawScore(graphics, levelScores[5]);
      } else if (selectedLevel > 4) {
        drawScore(graphics, levelScores[selectedLevel + 1]);
      }
    }
    graphics.translate(-32, -64);
    // The selection stops at unlockedLevel. blinkCounter is reset only when the selection actually
    // moves, and clearing the key makes one press move one step.
    if (GameCanvas.isRightPressed()) {
      if (++selectedLevel > unlockedLevel)
        selectedLevel = unlockedLevel;
      else
        this.blinkCounter = 0;
      GameCanvas.clearKey();
    }
    // Same as the right key, with the lower limit at entry 1.
    if (GameCanvas.isLeftPressed()) {
      if (--selectedLevel < 1)
        selectedLevel = 1;
      else
        this.blinkCounter = 0;
      GameCanvas.clearKey();
    }
    // Select, or key code -6, starts the selected entry. canAdvance records whether that entry is
    // the newest unlocked one.
    if (GameCanvas.isSelectPressed() || GameCanvas.isKeyDown(-6)) {
      if (selectedLevel == unlockedLevel) {
        canAdvance = true;
      } else if (selectedLevel < unlockedLevel) {
        canAdvance = false;
      }
      // Map the selected map entry to the game's level number.
      GameCanvas.stage = selectedLevel;
      // Entry-to-stage mapping, e.g. 3→3, 4→5, 5→7, 9→11, 10→12.
      if (selectedLevel == 4) {
        GameCanvas.stage = 5;
      } else if (selectedLevel > 4) {
        GameCanvas.stage += 2;
      }
      // With a save present, entry 1 starts a fresh run with 0 runes, 0 energy and skill level 1,
      // and entry 10 starts level 12 with runes and energy cleared.
      if (GameCanvas.hasSave && selectedLevel == 1) {
        GameCanvas.stage = 1;
        levelScores[0] = 0;
        GameCanvas.player.runes = 0;
        GameCanvas.player.energy = 0;
        GameCanvas.player.skillLevel = 1;
      } else if (GameCanvas.hasSave && selectedLevel == 10) {
        GameCanvas.stage = 12;
        GameCanvas.player.runes = 0;
        GameCanvas.player.energy = 0;
      }
      // Other entries with a save restore runes, energy and skill level from the record saved when
      // the previous entry was finished instead.
      if (selectedLevel != 1 && GameCanvas.hasSave && selectedLevel != 10) {
        // The record is chosen by entry, at recordNames[selectedLevel-1].
        byte[] data = GameUtil.loadRecord(GameCanvas.recordNames[selectedLevel - 1]);
        // If the record is shorter than the reads below, DataInputStream throws EOFException,
        // which is caught here. Any player values not yet read keep their earlier values.
        try {
          // Skip the fields preceding the stored player values.
          (GameCanvas.inputStream = new DataInputStream(new ByteArrayInputStream(data))).readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          // Runes is the 22nd int, at byte offset 84, after the 21 discarded ints.
          GameCanvas.player.runes = GameCanvas.inputStream.readInt();
          if (selectedLevel == 10) {
            GameCanvas.player.runes = 0;
          }
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          GameCanvas.inputStream.readInt();
          // Energy is the 26th int (offset 100), after three more skipped ints. Skill level is the
          // single byte at offset 104.
          GameCanvas.player.energy = GameCanvas.inputStream.readInt();
          if (selectedLevel == 10) {
            GameCanvas.player.energy = 0;
          }
          GameCanvas.player.skillLevel = GameCanvas.inputStream.readByte();
        } catch (IOException e) {
        }
      }
      // Marks and keys are cleared before screen 2 is entered, so this press is not seen again
      // there.
      GameCanvas.clearMarks();
      GameCanvas.clearKey();
      GameCanvas.changeScreen(2);
    }
    // Key code -7 leaves to screen 5. Track 2 is restarted there when isSoundOn is set.
    if (GameCanvas.isKeyDown(-7)) {
      GameCanvas.leftToTitle = true;
      GameCanvas.changeScreen(5);
      if (GameCanvas.isSoundOn)
        SoundManager.instance.playTrack(2, true);
      GameCanvas.clearKey();
    }
    // Incremented once per call, after the marker timing has used the old value.
    this.tickCount++;
  }
  
  /**
   * Resets the unlock progress, cursor and animation counters to their starting state.
   * unlockShown and levelScores are not touched.
   */
  public static void resetProgress() {
    // Counts i from 8 down to 0 and zeroes all nine animation counters.
    int i = 9;
    while (--i >= 0) {
      levelCounters[i] = 0;
    }
    // With unlockedLevel at 1, render takes the static case 1 path, and the next successful
    // advanceLevel unlocks entry 2.
    unlockedLevel = 1;
    selectedLevel = 1;
    unlockHoldFrames = 0;
    stageStep = 0;
  }
  
  /**
   * Draws the value right-aligned at bannerX+39, using 5x7 digit glyphs laid out left to right in
   * numberImage, so digit d sits at x = d*5. For example, 47 draws glyph 4 (x 20) at +5 and glyph
   * 7 (x 35) at +10. A value of 100 or more shows its hundreds digit followed by two 0 glyphs.
   */
  private void drawScore(Graphics graphics, int value) {
    // Any value of 100 or more takes this path. For 250, glyph 2 (x 10) is drawn at +39 and glyph
    // 0 at +44 and +49.
    if (value / 100 != 0) {
      GameUtil.drawTransformed(graphics, this.numberImage, value / 100 * 5, 0, 5, 7, this.bannerX + 39, this.bannerY + 2, 0);
      GameUtil.drawTransformed(graphics, this.numberImage, 0, 0, 5, 7, this.bannerX + 39 + 5, this.bannerY + 2, 0);
      GameUtil.drawTransformed(graphics, this.numberImage, 0, 0, 5, 7, this.bannerX + 39 + 10, this.bannerY + 2, 0);
      return;
    }
    // The tens glyph is drawn only for values of 10 or more. A single digit such as 7 leaves the
    // +44 slot empty and draws glyph 7 (x 35) at +49.
    if (value / 10 != 0)
      GameUtil.drawTransformed(graphics, this.numberImage, value / 10 * 5, 0, 5, 7, this.bannerX + 39 + 5, this.bannerY + 2, 0);
    GameUtil.drawTransformed(graphics, this.numberImage, value % 10 * 5, 0, 5, 7, this.bannerX + 39 + 10, this.bannerY + 2, 0);
  }
  
  /**
   * Raises unlockedLevel by one only when it is below 10 and canAdvance is set. It also zeroes
   * unlockHoldFrames and stageStep so the new entry's unlock and stage animations play from the
   * start. unlockedLevel never goes past 10, and keys are cleared in every case.
   */
  public static void advanceLevel() {
    if (unlockedLevel != 10) {
      if (canAdvance) {
        unlockHoldFrames = 0;
        stageStep = 0;
        unlockedLevel++;
      }
      if (unlockedLevel > 9)
        unlockedLevel = 10;
    }
    GameCanvas.clearKey();
  }
}
