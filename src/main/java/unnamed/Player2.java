/*
 * Drives the player character: prepareFrame runs a per-frame state machine that reads the keys,
 * moves the player against LevelMap tile tests and keeps the camera on it through followCamera,
 * and paint draws the animation sequence for the current state and then the HUD. Every transition
 * goes through setState, which runs exit work for the old state and entry work for the new one.
 * setX and setY keep anchorX and limitY in step with the position. Damage arrives through onHit,
 * takeHit and applyDamage, and pickups queued with addEffect spiral in during paint before
 * restoring hp or energy. loadImages and then initialize or spawn must run before the first paint
 * or prepareFrame, because both read the images, sequences and stage these set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Facing 1 means left and facing 2 means right throughout: walks and jumps call moveLeft when
 * facing is 1.
 */
public final class Player2 extends Sprite {
   /**
    * Runs the strike of state 14 and the special attack; its entities list collects the monsters
    * caught by the special attack.
    */
   public Arena arena;
   /**
    * State left by the last setState. States 2 and 28 read it to decide where to return, and paint
    * uses it to choose the state-2 sequence.
    */
   private int prevState;
   /**
    * When set, turning while crouched changes facing directly instead of going through faceTo.
    */
   private boolean autoTurn;
   /**
    * Set on entering the strike and cleared on walking or jumping; paint uses it to choose the
    * stance variants of the idle, crouch and hurt sequences.
    */
   private boolean fightStance;
   /**
    * Ranges from 0 to 324 in units where 108 is one full bar. Each energy pickup adds 3 and the
    * special attack spends 108.
    */
   public int energy;
   /**
    * Runs from 1 to 3; upgradeSkill raises it and the special attack passes it to the arena as
    * specialStage.
    */
   public byte skillLevel;
   /**
    * Shared by all instances and drawn as the first HUD digit.
    */
   public static int fragments;
   public int runes;
   private Image[] arrowImages;
   // each entry: {angle, radius, type, lastX, lastY, shrink}
   private static int[][] effects = new int[20][6];
   private Image shadowImage;
   /**
    * Always equal to x, because setX writes both. The rope and head-level collision tests use it.
    */
   private int anchorX;
   /**
    * Head line and top of the hitbox: y-48 when standing (setY), y-32 when crouching and y-10 in
    * flight.
    */
   private int limitY;
   /**
    * Height that the current fall is measured from; landing 114 or more below it in state 24 kills
    * the player.
    */
   private int lastY;
   private static Image bloodPanel;
   protected static Image hpBar;
   private static Image mpBar;
   private static Image skillBall;
   private static Image skillNum;
   /**
    * Per-frame slide steps. startSlide sets them to 16 and 8, and the slide ends once
    * slideDistance, the sum of the vertical steps, reaches slideLength.
    */
   private int slideStepX;
   private int slideStepY;
   private int slideLength;
   private int slideDistance;
   /**
    * Only the value 0 is tested: in state -100 it decides whether the hanging frame is drawn.
    */
   private int subState;
   /**
    * Set when a hit leaves the player with no hp. It blocks rope grabs, ledge grabs during a fall
    * and any further onHit handling, and it turns any landing into death.
    */
   private boolean locked;
   private int stepCount;
   /**
    * Set when the player drops from a ledge hang, so the fall does not grab the same ledge again;
    * leaving state 24 clears it.
    */
   private boolean letGoOfLedge;
   /**
    * Sideways pixels moved per falling frame in the facing direction: 8 after a jump that ran out
    * of floor, otherwise 0.
    */
   private int fallDrift;
   /**
    * Per-frame camera steps and the distances still to cover while approaching a ledge in state
    * 38.
    */
   private int cameraStepX;
   private int cameraStepY;
   private int remainX;
   private int remainY;
   /**
    * Makes climbing in state 11 draw sequence 12 instead of 11. A downward step sets it and
    * entering state 10 clears it.
    */
   private boolean climbingDown;
   /**
    * Animation used by push state 22. It starts at 22 and becomes 23 once pushStep or holdPush is
    * called.
    */
   private int pushSequence;
   private int riseSteps;
   /**
    * Jump step sizes, which updateJump rewrites on every jump frame: 12 and 8, or 0 and 0 in
    * gameMode 1.
    */
   private int stepX;
   private int stepY;
   /**
    * First rising frame of the jump: 2 for state 7 and 1 for state 43.
    */
   private int moveFrame;
   /**
    * Horizontal offset at which the sprite is drawn while pushing.
    */
   private int pushOffset;
   private int screenX;
   /**
    * Ledge column found by findLedge or derived from targetCol; entering state 25 turns it into x.
    */
   private int targetTile;
   /**
    * Tile at which tryHangFromLedge places the player for state 38.
    */
   private int targetCol;
   private int targetRow;
   /**
    * 9 or 8, depending on the height at which tryStepUp found the step; it sets how far the step
    * climb lifts the player.
    */
   private int stepLift;
   /**
    * Position within bounce's five-step offset cycle.
    */
   private int animStep;
   private static Image flightBg;
   private static Image flightNum;
   
   /**
    * Sets fields only. The images come from loadImages, and the position and stage come from
    * initialize or spawn.
    */
   public Player2() {
      super();
      this.arena = new Arena();
      this.autoTurn = false;
      this.fightStance = false;
      this.energy = 0;
      this.skillLevel = 1;
      this.runes = 0;
      this.arrowImages = new Image[2];
      this.shadowImage = null;
      this.anchorX = 0;
      this.limitY = 0;
      this.lastY = 0;
      this.slideStepX = 0;
      this.slideStepY = 0;
      this.slideLength = 0;
      this.slideDistance = 0;
      this.locked = false;
      this.stepCount = 0;
      this.letGoOfLedge = false;
      this.fallDrift = 0;
      this.cameraStepX = 0;
      this.cameraStepY = 0;
      this.remainX = 0;
      this.remainY = 0;
      this.climbingDown = false;
      this.pushSequence = 22;
      this.riseSteps = 0;
      this.stepX = 0;
      this.stepY = 0;
      this.moveFrame = 0;
      this.pushOffset = 0;
      this.screenX = 0;
      this.targetTile = 0;
      this.targetCol = 0;
      this.targetRow = 0;
      this.stepLift = 9;
      this.animStep = 0;
   }

   /**
    * Places the player at a level start. It stores the map as the shared stage, moves the camera
    * straight to its target with snapTo instead of scrolling, and starts in state 0 with full hp
    * of 300.
    */
   public final void initialize(int startX, int startY, TileMap map) {
      // On stage 12 the player starts facing left.
      if (12 == GameCanvas.stage) {
         this.faceTo((byte)1);
      }
      this.setX(startX);
      this.setY(startY);
      // lastY starts at the spawn height, so the first landing is measured from here.
      this.lastY = this.y;
      stage = map;
      // screenXTarget and screenYTarget put the player 59 pixels in from the side edge behind it
      // and 32 pixels above the bottom of the view.
      map.snapTo(this.screenXTarget(), this.screenYTarget());
      this.state = 0;
      this.prevState = 0;
      this.slideStepX = 0;
      this.slideStepY = 0;
      this.slideLength = 0;
      this.slideDistance = 0;
      this.maxHp = 300;
      this.hp = 300;
      this.autoTurn = false;
      this.locked = false;
      // The draw offsets must be refreshed after the snap, or the first paint uses the old screen
      // coordinates.
      this.updateScreenPos();
   }

   /**
    * Respawns on the current stage with the given facing. Unlike initialize, it keeps stage and
    * lastY, and it also drops the fight stance.
    */
   public final void spawn(int startX, int startY, byte facing) {
      this.facing = facing;
      this.setX(startX);
      this.setY(startY);
      stage.snapTo(this.screenXTarget(), this.screenYTarget());
      this.state = 0;
      this.prevState = 0;
      this.slideStepX = 0;
      this.slideStepY = 0;
      this.slideLength = 0;
      this.slideDistance = 0;
      this.maxHp = 300;
      this.hp = 300;
      this.updateScreenPos();
      this.fightStance = false;
      this.autoTurn = false;
      this.locked = false;
   }

   /**
    * Enters flight state 99 directly, bypassing setState, so no entry or exit work runs and the
    * animation frame is not reset. y is assigned without setY, so limitY can be set to y-10, which
    * gives the small flight hitbox.
    */
   public final void placeAt(int posX, int posY) {
      this.setX(posX);
      this.y = posY;
      this.limitY = this.y - 10;
      this.state = 99;
   }

   /**
    * Loads lazily: the sprite sheet, shadow and person data once per instance, guarded by image,
    * and the HUD images once for the class.
    */
   public final void loadImages(String imageName) {
      if (this.image == null) {
         this.image = GameUtil.loadImage("a.pkg", imageName);
         this.shadowImage = GameUtil.loadImage("a.pkg", "yingzi.png");
         this.parts = GameUtil.readPicFile("/person.pdat");
         this.frames = GameUtil.readFdatFile("/person.fdat");
         this.sequences = GameUtil.readMdatFile("/person.mdat");
      }

      // Index 0 is drawn for pickups of type 1 and index 1 for type 2.
      if (this.arrowImages[0] == null) {
         this.arrowImages[0] = GameUtil.loadImage("a.pkg", "rg.png");
         this.arrowImages[1] = GameUtil.loadImage("a.pkg", "lg.png");
      }

      if (bloodPanel == null) {
         bloodPanel = GameUtil.loadImage("a.pkg", "bloodpanels.png");
      }

      if (hpBar == null) {
         hpBar = GameUtil.loadImage("a.pkg", "hp.png");
      }

      if (mpBar == null) {
         mpBar = GameUtil.loadImage("a.pkg", "mp.png");
      }

      if (skillBall == null) {
         skillBall = GameUtil.loadImage("a.pkg", "skillsball.png");
      }

      if (skillNum == null) {
         skillNum = GameUtil.loadImage("a.pkg", "skillsnum.png");
      }

   }

   /**
    * Draws the HUD panel, with the hp and energy bars cut to length by clip rectangles, one ball
    * per full energy bar, and four digits taken from a strip of glyphs 11 pixels wide.
    */
   private static void drawBloodBar(Graphics graphics, int hp, int maxHp, int energy, int maxEnergy, int skillCount, int digit1, int digit2, int digit3, int digit4) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, bloodPanel.getHeight());
      graphics.drawImage(bloodPanel, 0, 0, Graphics.TOP | Graphics.LEFT);
      // The clip width scales with hp: hp 150 of 300 on a bar 100 pixels wide shows 50 pixels.
      // maxHp must not be 0.
      graphics.setClip(21, 8, hp * hpBar.getWidth() / maxHp, hpBar.getHeight());
      graphics.drawImage(hpBar, 21, 8, Graphics.TOP | Graphics.LEFT);
      // Callers pass energy already reduced modulo 108, so the bar shows progress toward the next
      // full bar: 54 shows half of it.
      graphics.setClip(21, 13, energy * mpBar.getWidth() / 108, mpBar.getHeight());
      graphics.drawImage(mpBar, 21, 13, Graphics.TOP | Graphics.LEFT);

      // The balls sit 27 pixels apart starting at x 29. Pickups cap energy at 324, which gives
      // three balls.
      for(int i = 0; i < skillCount; ++i) {
         graphics.setClip(29 + i * 27, 17, 16, 17);
         graphics.drawImage(skillBall, 29 + i * 27, 17, Graphics.TOP | Graphics.LEFT);
      }

      // Painting with exactly one full bar queues hint 8 and switches gameMode to 3 for as long as
      // hintsSeen[8] is 0.
      if (1 == skillCount && 0 == GameCanvas.hintsSeen[8]) {
         GameCanvas.setPendingEvent(8);
         GameCanvas.gameMode = 3;
      }

      // Each digit selects an 11-pixel column of skillNum: digit 3 starts at x 33.
      GameUtil.drawTransformed(graphics, skillNum, digit1 * 11, 0, 11, 11, 211, 5, 0);
      GameUtil.drawTransformed(graphics, skillNum, digit2 * 11, 0, 11, 11, 227, 5, 0);
      GameUtil.drawTransformed(graphics, skillNum, digit3 * 11, 0, 11, 11, 211, 23, 0);
      GameUtil.drawTransformed(graphics, skillNum, digit4 * 11, 0, 11, 11, 227, 23, 0);
      // Restores the full-screen clip so the drawing that follows is not cut to the last glyph.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Draws the sequence for the state that getCurrentState reports, then moves the pickup spirals
    * and draws the HUD. Pickup rewards are applied here, so they only pay out while paint runs.
    */
   public final void paint(Graphics graphics) {
      switch(this.getCurrentState()) {
      case -100:
         if (0 == this.subState) {
            this.drawFrame(graphics, 10);
         }
         break;
      case 0:
         this.drawIdle(graphics);
         break;
      case 2:
         // Uses sequences 17/18 after crouching, 2/3 otherwise, and the stance versions 19/20 and
         // 4/5. The first of each pair is for facing left.
         int sequence;
         if (!this.fightStance) {
            if (this.prevState == 15) {
               if (1 == this.facing) {
                  sequence = 17;
               } else {
                  sequence = 18;
               }
            } else if (1 == this.facing) {
               sequence = 2;
            } else {
               sequence = 3;
            }
         } else if (this.prevState == 15) {
            if (1 == this.facing) {
               sequence = 19;
            } else {
               sequence = 20;
            }
         } else if (1 == this.facing) {
            sequence = 4;
         } else {
            sequence = 5;
         }

         // States 10 and -100 with subState 0 override the stance and crouch variants above.
         if (this.prevState == 10 || -100 == this.prevState && this.subState == 0) {
            if (1 == this.facing) {
               sequence = 41;
            } else {
               sequence = 42;
            }
         }

         // Wraps the frame index so that a sequence shorter than the one just left never indexes
         // past its end.
         if (this.getFrameIndex() >= this.sequences[sequence].length) {
            this.resetFrame();
         }

         GameUtil.drawSprites(this.image, graphics, this.frames[this.sequences[sequence][this.getFrameIndex()]], this.parts, this.drawOffsetX, this.drawOffsetY, 0, false);
         break;
      case 6:
         this.drawWalk(graphics);
         break;
      case 7:
         this.drawFrame(graphics, 7);
         // The shadow appears from frame 9, the frame updateJump jumps to on landing.
         if (this.getFrameIndex() >= 9) {
            this.drawShadow(graphics);
         }
         break;
      case 8:
         this.drawFrame(graphics, 8);
         break;
      case 9:
         this.drawFrame(graphics, 9);
         break;
      case 10:
         this.drawFrame(graphics, 10);
         break;
      case 11:
         if (this.climbingDown) {
            this.drawFrame(graphics, 12);
         } else {
            this.drawFrame(graphics, 11);
         }
         break;
      case 12:
         this.drawFrame(graphics, 12);
         break;
      case 13:
         this.drawFrame(graphics, 13);
         break;
      case 14:
         this.drawShadow(graphics);
         this.arena.drawFight(graphics, this);
         break;
      case 15:
         this.drawShadow(graphics);
         if (this.fightStance) {
            this.drawFrame(graphics, 21);
         } else {
            this.drawFrame(graphics, 15);
         }
         break;
      case 16:
         this.drawShadow(graphics);
         this.drawFrame(graphics, 16);
         break;
      case 22:
         // Loops the push animation by restarting it once the frame index passes the end.
         if (this.getFrameIndex() >= this.sequences[this.pushSequence].length) {
            this.resetFrame();
         }

         switch(this.facing) {
         case 1:
            // Facing left draws the sprite mirrored, with the shadow 19 pixels to the right.
            // Facing right mirrors the shadow offset and draws the sprite unflipped.
            graphics.drawImage(this.shadowImage, this.drawOffsetX + 19, this.drawOffsetY - 4, Graphics.HCENTER | Graphics.VCENTER);
            GameUtil.drawSprites(this.image, graphics, this.frames[this.sequences[this.pushSequence][this.getFrameIndex()]], this.parts, this.drawOffsetX + this.pushOffset, this.drawOffsetY, 0, true);
            break;
         case 2:
            graphics.drawImage(this.shadowImage, this.drawOffsetX - 19, this.drawOffsetY - 4, Graphics.HCENTER | Graphics.VCENTER);
            GameUtil.drawSprites(this.image, graphics, this.frames[this.sequences[this.pushSequence][this.getFrameIndex()]], this.parts, this.drawOffsetX + this.pushOffset, this.drawOffsetY, 0, false);
         }
         break;
      case 24:
         this.drawFrame(graphics, 24);
         break;
      case 25:
         this.drawFrame(graphics, 25);
         break;
      case 26:
         this.drawShadow(graphics);
         this.drawFrame(graphics, 26);
         break;
      case 27:
         this.drawShadow(graphics);
         this.drawFrame(graphics, 27);
         break;
      case 28:
         this.drawShadow(graphics);
         if (!this.fightStance) {
            this.drawFrame(graphics, 28);
         } else {
            this.drawFrame(graphics, 29);
         }
         break;
      case 38:
         this.drawFrame(graphics, 38);
         break;
      case 43:
         this.drawFrame(graphics, 43);
         break;
      case 49:
         this.drawShadow(graphics);
         this.drawFrame(graphics, 49);
      }

      if (effects != null) {
         for(int i = 0; i < effects.length; ++i) {
            if (effects[i][2] > 0) {
               if (effects[i][1] > 9) {
                  // pickup still spiralling in towards the player
                  int[] effect = effects[i];
                  Image arrow = this.arrowImages[effects[i][2] - 1];

                  for(int part = 0; part < 2; ++part) {
                     // Draws two 5-pixel pieces, the second 15 degrees behind the first. The cos
                     // and sin values are multiplied by the radius and divided by 10000, placing
                     // the pieces radius pixels from a point 24 above the feet.
                     int pointX = GameUtil.cosOf(effect[0] - part * 15) * effect[1] / 10000 + this.drawOffsetX;
                     int pointY = GameUtil.sinOf(effect[0] - part * 15) * effect[1] / 10000 + this.drawOffsetY - 24;
                     GameUtil.drawClipped(0 + part * 5, 0, 5, 5, pointX, pointY, graphics, arrow, Graphics.TOP | Graphics.LEFT, 0);
                     effect[3] = pointX;
                     effect[4] = pointY;
                  }

                  // Advancing 30 per frame makes one full turn every 12 frames. A radius of 60
                  // shrinking by 10 is drawn for 6 frames (60 down to 10) and pays out on the
                  // seventh.
                  effect[0] += 30;
                  if (effect[0] >= 360) {
                     effect[0] = 0;
                  }

                  effect[1] -= effect[5];
               } else if (this.state != 49) {
                  // pickup reached the player: type 2 restores energy, type 1 restores hp
                  if (effects[i][2] == 2) {
                     // 36 pickups fill one bar of 108.
                     this.energy += 3;
                     if (this.energy >= 324) {
                        this.energy = 324;
                     }

                     if (0 == GameCanvas.hintsSeen[0]) {
                        GameCanvas.setPendingEvent(0);
                        GameCanvas.gameMode = 3;
                     }
                  } else if (effects[i][2] == 1) {
                     // hp is capped at its maximum, maxHp.
                     this.hp += 50;
                     if (this.hp >= this.maxHp) {
                        this.hp = this.maxHp;
                     }

                     if (0 == GameCanvas.hintsSeen[2]) {
                        GameCanvas.setPendingEvent(2);
                        GameCanvas.gameMode = 3;
                     }
                  }

                  // -1 frees the slot for addEffect, which takes any slot whose type is 0 or less.
                  effects[i][2] = -1;
               }
            }
         }
      }

      // Energy is shown as a partial bar (energy % 108) plus a count of full bars shown as
      // skill balls.
      drawBloodBar(graphics, this.hp, this.maxHp, this.energy % 108, 108, this.energy / 108, fragments, GameCanvas.maxFragments, this.runes, GameCanvas.maxRunes);
   }

   /**
    * Per-frame state machine keyed on state. Each branch
    * may call setState, which resets the frame and runs the exit and entry work before the branch
    * returns.
    */
   public final void prepareFrame() {
      switch(this.state) {
      case -100:
         // This method leaves state -100 alone, so the player stays in it until a caller sets
         // another state.
         return;
      case 0:
         this.advanceFrame();
         // A grab found by tryGrab starts the strike on solid ground, or a fall otherwise, and
         // skips the rest of this frame.
         if (this.arena.tryGrab(GameCanvas.activeMonsters, this)) {
            if (LevelMap.instance.isLandable(this.x, this.y)) {
               this.setState(14);
               break;
            }

            this.setState(24);
         } else {
            if (GameCanvas.isLeftPressed()) {
               // The first press only turns the player; walking starts when the key is held while
               // already facing that way. The step is taken before the floor check, so walking off
               // an edge starts a fall at once.
               if (1 == this.facing) {      
                  this.moveLeft(8);
                  if (!LevelMap.instance.isLandable(this.x, this.y)) {
                     this.setState(24);
                     break;
                  }

                  this.setState(6);
                  // Walking onto a ledge edge can turn the player around and start hanging from it
                  // through state 38.
                  this.tryHangFromLedge();
               } else {
                  this.facing = 1;
               }
            } else if (GameCanvas.isRightPressed()) {
               if (2 == this.facing) {      
                  this.moveRight(8);
                  if (!LevelMap.instance.isLandable(this.x, this.y)) {
                     this.setState(24);
                     break;
                  }

                  this.setState(6);
                  this.tryHangFromLedge();
               } else {
                  this.facing = 2;
               }
            } else if (GameCanvas.isSelectPressed()) {
               if (LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(14);
                  break;
               }

               this.setState(24);
               GameCanvas.clearKey();
            } else if (GameCanvas.isUpPressed()) {
               // Up climbs onto a ledge found 80 pixels above the feet, and otherwise jumps.
               if (this.findLedge(this.x, this.y)) {
                  this.setState(25);
               } else {
                  this.setState(7);
               }
            } else if (GameCanvas.isDownPressed()) {
               this.setState(15);
               GameCanvas.clearKey();
            } else if (GameCanvas.isKey1Pressed()) {
               // Keys 1 and 3 jump left or right, turning first if needed.
               this.turnAndAct((byte)1, false);
            } else if (GameCanvas.isKey3Pressed()) {
               this.turnAndAct((byte)2, false);
            } else if (GameCanvas.isKey0Pressed()) {
               // Guard is entered first; the floor check after it can replace it with a fall.
               this.setState(26);
               if (!LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(24);
                  break;
               }
            } else {
               if (!LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(24);
                  break;
               }

               this.followCamera(stage.cameraY);
            }

            // Branches that break after starting a fall or a strike skip this check and the
            // special attack. The walk, jump, crouch, guard and turn paths still reach it.
            if (this.hp <= 0) {
               this.setState(49);
               break;
            }

            // special attack: costs a full energy bar and catches monsters on the same row in front
            if (GameCanvas.isPoundPressed() && this.energy >= 108 && GameCanvas.gameMode != 0 && GameCanvas.gameMode != 1) {
               // Facing left, the range covers 115 pixels ahead and 59 behind: x 200 gives 85 to
               // 259. Facing right, the range is mirrored.
               int rangeStart;
               int rangeEnd;
               if (1 == this.facing) {
                  rangeStart = this.x - 115;
                  rangeEnd = this.x + 59;
               } else {
                  rangeEnd = this.x + 115;
                  rangeStart = this.x - 59;
               }

               for(int i = 0; i < GameCanvas.activeMonsters.length; ++i) {
                  // A monster is caught only on exactly the same y, and only while it is not done
                  // and not in state -22.
                  if (this.y == GameCanvas.activeMonsters[i].y && GameUtil.inRange(GameCanvas.activeMonsters[i].x, rangeStart, rangeEnd) && !GameCanvas.activeMonsters[i].isDone() && GameCanvas.activeMonsters[i].state != -22) {
                     this.arena.entities.addElement(GameCanvas.activeMonsters[i]);
                  }
               }

               // One full bar is spent. The current GameCanvas subState is saved in resumeSubState
               // before the switch to subState 1.
               this.energy -= 108;
               this.arena.specialStage = this.skillLevel;
               this.arena.initParticles();
               this.resetFrame();
               this.arena.resumeSubState = GameCanvas.getSubState();
               GameCanvas.setSubState(1);
               SoundManager.instance.playTrack(8, false);
            }

            // Keeps the camera at the floor position, with the player 32 pixels above the bottom
            // of the view.
            this.snapToFloor();
         }
         break;
      case 2:
         this.advanceFrame();
         // State 2 lasts one frame and then returns to the state before it; this call sets
         // prevState to 2.
         this.setState(this.prevState);
         this.followCamera(stage.cameraY);
         break;
      case 6: {
         this.advanceFrame();
         // Pressing the other direction only turns the player for that frame, and releasing both
         // keys stops the walk.
         byte previousFacing = this.facing;
         if (GameCanvas.isLeftPressed()) {
            this.facing = 1;
            if (this.facing == previousFacing) {
               if (!LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(24);
               } else if (this.tryStepUp(this.x, this.y)) {
                  this.setState(9);
               } else {
                  // In gameMode 1 the move is 0 pixels, which still recentres the camera but never
                  // moves the player.
                  if (GameCanvas.gameMode == 1) {
                     this.moveLeft(0);
                  } else {
                     this.moveLeft(8);
                  }

                  this.tryHangFromLedge();
                  ++this.stepCount;
               }
               break;
            }

            this.facing = 1;
         } else if (GameCanvas.isRightPressed()) {
            this.facing = 2;
            if (this.facing == previousFacing) {
               if (!LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(24);
               } else if (this.tryStepUp(this.x, this.y)) {
                  this.setState(9);
               } else {
                  if (GameCanvas.gameMode == 1) {
                     this.moveRight(0);
                  } else {
                     this.moveRight(8);
                  }

                  this.tryHangFromLedge();
                  ++this.stepCount;
               }
               break;
            }

            this.facing = 2;
         } else {
            this.setState(0);
         }
         break;
      }
      case 7:
         this.updateJump(7);
         break;
      case 8: {
         this.advanceFrame();
         int cameraY = stage.cameraY;
         // Climbing onto a ledge lifts the player 8 pixels per frame. The camera target rises by
         // the same amount, and on the last frame snapToFloor settles the camera.
         this.setY(this.y - 8);
         cameraY -= 8;
         if (this.getFrameIndex() == this.sequences[8].length - 1) {
            this.snapToFloor();
            this.setState(0);
         } else {
            this.followCamera(cameraY);
         }
         break;
      }
      case 9: {
         // Shift of 24 pixels toward the facing direction, applied when the step animation ends.
         int shift = 24;
         if (1 == this.facing) {
            shift = -24;
         }

         this.advanceFrame();
         if (this.getFrameIndex() >= this.sequences[9].length) {
            this.setX(this.x + shift);
            // Completes the door step, moving 24 pixels forward and up by stepLift × 4.
            this.setY(this.y - (this.stepLift << 2));
            this.setState(0);
            this.snapToFloor();
         } else {
            // Each frame the camera rises by stepLift, which is 9 or 8.
            this.followCamera(stage.cameraY - this.stepLift);
         }
         break;
      }
      case 10:
         this.advanceFrame();
         // On the rope, left or right flips the facing whichever way it was; clearKey limits this
         // to one flip per press.
         if (GameCanvas.isLeftPressed()) {
            if (1 == this.facing) {
               this.faceTo((byte)2);
            } else {
               this.faceTo((byte)1);
            }

            GameCanvas.clearKey();
         } else if (GameCanvas.isRightPressed()) {
            if (2 == this.facing) {
               this.faceTo((byte)1);
            } else {
               this.faceTo((byte)2);
            }

            GameCanvas.clearKey();
         } else if (GameCanvas.isUpPressed()) {
            this.setState(11);
            // Climbs only if the rope continues 8 pixels above the head line.
            if (this.touchesRope(this.anchorX, this.limitY - 8)) {
               this.moveUp(8);
            }
         } else if (GameCanvas.isDownPressed()) {
            this.setState(11);
            // Moving down needs rope 8 pixels below the head. Reaching landable ground ends the
            // climb in state 0, and no rope there means letting go into a fall.
            if (this.touchesRope(this.anchorX, this.limitY + 8)) {
               this.fallStep(8);
               if (LevelMap.instance.isLandable(this.anchorX, this.y)) {
                  this.setState(0);
                  return;
               }

               this.climbingDown = true;
            } else {
               this.setState(24);
            }
         } else if (GameCanvas.isKey1Pressed()) {
            this.turnAndAct((byte)1, true);
         } else if (GameCanvas.isKey3Pressed()) {
            this.turnAndAct((byte)2, true);
         } else {
            this.followCamera(stage.cameraY);
         }
         break;
      case 11:
         this.advanceFrame();
         // Holding up or down keeps climbing; releasing both returns to the rope hang of state 10.
         if (GameCanvas.isUpPressed()) {
            if (this.touchesRope(this.anchorX, this.limitY - 8)) {
               this.moveUp(8);
            }
         } else if (GameCanvas.isDownPressed()) {
            if (this.touchesRope(this.anchorX, this.limitY + 8)) {
               this.fallStep(12);
               if (LevelMap.instance.isLandable(this.anchorX, this.y)) {
                  this.setState(0);
                  GameCanvas.clearKey();
               } else {
                  this.climbingDown = true;
               }
            } else if (!LevelMap.instance.isLandable(this.anchorX, this.limitY + 8)) {
               this.setState(24);
            }
         } else {
            this.setState(10);
         }
         break;
      case 12:
         this.advanceFrame();
         // startSlide's steps move 16 pixels across and 8 down per frame, so a distance of 64 ends
         // after 8 frames and 128 pixels across.
         this.setX(this.x + this.slideStepX);
         this.setY(this.y + this.slideStepY);
         // The camera follows vertically only once the player is within 32 of the view edge. The
         // slide ends when the accumulated vertical travel reaches slideLength.
         if (stage.viewHeight - Math.abs(this.y - stage.cameraY) <= 32) {
            this.followCamera(stage.cameraY + this.slideStepY);
         } else {
            this.followCamera(stage.cameraY);
         }

         this.slideDistance += Math.abs(this.slideStepY);
         if (this.slideLength <= this.slideDistance) {
            this.setState(24);
         }
         break;
      case 13:
         // Runs the animation up to its second-to-last frame, calling moveLeft(0) or moveRight(0)
         // only to keep the camera on the player, then returns to state 0.
         if (this.getFrameIndex() < this.sequences[13].length - 1) {
            if (1 == this.facing) {
               this.moveLeft(0);
            } else {
               this.moveRight(0);
            }

            this.advanceFrame();
         } else {
            this.setState(0);
         }
         break;
      case 14:
         this.arena.updateFight(GameCanvas.activeMonsters, this);
         break;
      case 15:
         if (GameCanvas.isDownPressed()) {
            // Down drops over a ledge edge when tryHangFromLedge finds one, and otherwise starts a
            // crawl.
            if (this.tryHangFromLedge()) {
               return;
            }

            this.setState(16);
         } else if (GameCanvas.isUpPressed()) {
            // Standing up needs a free point 49 pixels above the feet, just past the 48-pixel
            // standing head line.
            if (LevelMap.instance.isFree(this.x, this.y - 49)) {
               this.setState(0);
            }

            GameCanvas.clearKey();
         } else if (GameCanvas.isSelectPressed()) {
            if (LevelMap.instance.isFree(this.x, this.y - 49)) {
               this.setState(14);
            }
         } else if (GameCanvas.isLeftPressed()) {
            // Pressing the other direction turns in place; pressing toward the current facing
            // starts a crawl.
            if (1 != this.facing) {
               if (!this.autoTurn) {
                  this.faceTo((byte)1);
               } else {
                  this.facing = 1;
               }
            } else {
               this.setState(16);
            }
         } else if (GameCanvas.isRightPressed()) {
            if (2 != this.facing) {
               if (!this.autoTurn) {
                  this.faceTo((byte)2);
               } else {
                  this.facing = 2;
               }
            } else {
               this.setState(16);
            }
         }

         // Runs after every branch except a ledge hang, so losing the floor always turns crouching
         // into a fall.
         if (!LevelMap.instance.isLandable(this.x, this.y)) {
            this.setState(24);
         }
         break;
      case 16:
         // The crawl moves 12 pixels per frame (0 in gameMode 1) until the second-to-last frame,
         // then goes back to the crouch of state 15.
         if (this.getFrameIndex() < this.sequences[16].length - 1) {
            if (!LevelMap.instance.isLandable(this.x, this.y)) {
               this.setState(24);
            } else {
               if (1 == this.facing) {
                  if (GameCanvas.gameMode == 1) {
                     this.moveLeft(0);
                  } else {
                     this.moveLeft(12);
                  }

                  this.tryHangFromLedge();
               } else {
                  if (GameCanvas.gameMode == 1) {
                     this.moveRight(0);
                  } else {
                     this.moveRight(12);
                  }

                  this.tryHangFromLedge();
               }

               this.advanceFrame();
            }
         } else {
            this.setState(15);
         }
         break;
      case 22:
      case 23:
         this.advanceFrame();
         break;
      case 24:
         // On landing, the fall is fatal if it covered 114 pixels or more since lastY or if the
         // player is locked; otherwise the landing animation plays out before state 0. Example:
         // falling from y 160 to 288 covers 128 and kills the player.
         if (LevelMap.instance.isLandable(this.x, this.y)) {
            this.advanceFrame();
            if (this.y - this.lastY < 114 && !this.locked) {
               if (this.getFrameIndex() >= this.sequences[24].length) {
                  this.setState(0);
               }
            } else {
               this.setState(49);
            }
         } else if (!this.findLedge(this.x, this.y) || this.letGoOfLedge || this.locked) {
            if (1 == this.facing) {
               this.moveLeft(this.fallDrift);
            } else {
               this.moveRight(this.fallDrift);
            }

            this.fallStep(16);
         } else {
            this.setState(25);
         }

         // A rope at the head while still alive catches the fall into state 10.
         if (this.touchesRope(this.anchorX, this.limitY) && this.hp > 0) {
            this.setState(10);
         }
         break;
      case 25:
         this.advanceFrame();
         // Down lets go: the fall starts 24 pixels back from the ledge, and letGoOfLedge stops an
         // immediate regrab. Up pulls the player up in state 8.
         if (GameCanvas.isDownPressed()) {
            this.setState(24);
            this.shiftX(-24);
            this.letGoOfLedge = true;
         } else if (GameCanvas.isUpPressed()) {
            this.setState(8);
         }

         this.snapToFloor();
         break;
      case 26:
         this.advanceFrame();
         // Guard lasts only while key 0 is held.
         if (!GameCanvas.isKey0Pressed()) {
            this.setState(0);
         }
         break;
      case 27:
         this.advanceFrame();
         // The block recoil plays once and returns to guard.
         if (this.getFrameIndex() == this.sequences[27].length - 1) {
            this.snapToFloor();
            this.setState(26);
         }
         break;
      case 28:
         this.advanceFrame();
         // Frame 1 knocks the player back 4 pixels, opposite to its facing. At the end the player
         // falls, crouches again if it was hurt while crouching or crawling, or stands.
         if (this.getFrameIndex() == 1) {
            if (1 == this.facing) {
               this.moveRight(4);
            } else {
               this.moveLeft(4);
            }
         } else if (this.getFrameIndex() >= this.sequences[28].length) {
            if (!LevelMap.instance.isLandable(this.x, this.y)) {
               this.setState(24);
            } else if (this.prevState != 15 && this.prevState != 16) {
               this.setState(0);
            } else {
               this.setState(15);
            }
         }
         break;
      case 38:
         this.advanceFrame();
         if (this.getFrameIndex() == this.sequences[38].length - 1) {
            this.setState(25);
         } else {
            // Counts the remaining camera distance down by the step size. Only cameraStepY moves
            // the view, because followCamera recomputes the horizontal camera position from x.
            this.remainX = Math.abs(this.remainX) - Math.abs(this.cameraStepX);
            this.remainY = Math.abs(this.remainY) - Math.abs(this.cameraStepY);
            if (this.remainX < 0) {
               this.remainX = 0;
               this.cameraStepX = 0;
            }

            if (this.remainY < 0) {
               this.remainY = 0;
               this.cameraStepY = 0;
            }

            // Once both distances are spent, the camera settles at the floor position.
            if (this.cameraStepX == 0 && this.cameraStepY == 0) {
               this.snapToFloor();
            } else {
               this.followCamera(stage.cameraY + this.cameraStepY);
            }
         }
         break;
      case 43:
         this.updateJump(43);
         break;
      case 49:
         this.updateExit();
      }

   }

   /**
    * Makes the same HUD call as the end of paint, for screens that draw the HUD without the
    * player.
    */
   public final void drawHud(Graphics graphics) {
      drawBloodBar(graphics, this.hp, this.maxHp, this.energy % 108, 108, this.energy / 108, fragments, GameCanvas.maxFragments, this.runes, GameCanvas.maxRunes);
   }

   public final int getLimitY() {
      return this.limitY;
   }

   /**
    * In the ground and crouch states, y is reported 16 pixels higher.
    */
   public final int getY() {
      // tryHangFromLedge tests edges at this value, so in these states it probes 16 pixels above
      // the feet.
      if (0 != this.state && 6 != this.state && 15 != this.state && 16 != this.state && 13 != this.state && 26 != this.state && 14 != this.state) {
         return this.y;
      } else {
         return this.y - 16;
      }
   }

   /**
    * False while hanging on a ledge, climbing onto or moving toward one, on a rope, or in state
    * -100.
    */
   public final boolean canAct() {
      return 25 != this.state && 38 != this.state && 8 != this.state && 10 != this.state && 11 != this.state && -100 != this.state;
   }

   public final boolean isDying() {
      return 49 == this.state;
   }

   public final boolean isCrouching() {
      return 16 == this.state || 15 == this.state;
   }

   /**
    * A point 8 pixels ahead of the player in its facing direction.
    */
   public final int getTargetX() {
      if (1 == this.facing) {
         return this.x - 8;
      } else {
         return this.x + 8;
      }
   }

   /**
    * Returns {{left, top}, {width, height}}. Standing gives 22 by 49 from the head line, crouching
    * 22 by 38 from 2 above the lowered head line, and flight 19 by 10. On a rope the box is 19 by
    * 27, to the right of x when facing is 1 and to the left when it is 2.
    */
   public final int[][] getHitboxes() {
      if (10 != this.state && 11 != this.state) {
         int[][] box;
         if (15 == this.state || 16 == this.state) {
            (box = new int[2][2])[0][0] = this.x - 11;
            box[0][1] = this.limitY - 2;
            box[1][0] = 22;
            box[1][1] = 38;
            return box;
         } else if (99 == this.state) {
            (box = new int[2][2])[0][0] = this.x - 9;
            box[0][1] = this.limitY - 2;
            box[1][0] = 19;
            box[1][1] = 10;
            return box;
         } else {
            (box = new int[2][2])[0][0] = this.x - 11;
            box[0][1] = this.limitY;
            box[1][0] = 22;
            box[1][1] = 49;
            return box;
         }
      } else {
         int[][] box = new int[2][2];
         if (1 == this.facing) {
            box[0][0] = this.x;
            box[1][0] = 19;
         } else {
            box[0][0] = this.x - 19;
            box[1][0] = 19;
         }

         box[0][1] = this.limitY;
         box[1][1] = 27;
         return box;
      }
   }

   /**
    * Spends all runes, raises skillLevel up to a cap of 3, then switches GameCanvas to subState
    * 12.
    */
   public final void upgradeSkill() {
      if (this.skillLevel != 3) {
         ++this.skillLevel;
      }

      this.runes = 0;
      GameCanvas.setSubState(12);
   }

   public final boolean isStriking() {
      return 14 == this.state;
   }

   public final boolean isWalking() {
      return 6 == this.state;
   }

   public final boolean isStandingOrCrouching() {
      return 0 == this.state || 6 == this.state || 15 == this.state || 16 == this.state;
   }

   public final boolean isFlying() {
      return 99 == this.state;
   }

   /**
    * Places the player at the start point and enters slide state 12, which moves it in fixed steps
    * until distance pixels have been covered vertically.
    */
   public final void startSlide(int startX, int startY, int endX, int endY, int distance) {
      this.slideLength = distance;
      this.slideDistance = 0;
      this.slideStepX = 16;
      this.slideStepY = 8;
      this.setX(startX);
      this.setY(startY);
      this.setState(12);
   }

   /**
    * Moves the player and camera to the rope point and enters state -100 with subState 0; there
    * prepareFrame does nothing and paint draws sequence 10.
    */
   public final void hangOnSwingRope(int newX, int newY, int extra) {
      this.setPosition(newX, newY);
      this.setState(-100);
      this.subState = 0;
   }

   /**
    * Handles a fatal hit. In flight it switches GameScene to state 2. Otherwise, unless the player
    * is dying or locked: in the jump, rope, fall, hurt or ledge-climb states, the player is
    * knocked back 16 pixels into state 28 (unless already hurt), with hp 0 and locked; in any
    * other state the player dies at once.
    */
   public final void onHit() {
      if (99 == this.state) {
         GameScene.instance.setState(2);
      } else if (49 != this.state && !this.locked) {
         if (10 != this.state && 7 != this.state && 28 != this.state && 11 != this.state && 43 != this.state && 24 != this.state) {
            if (8 == this.state) {
               if (28 != this.state) {
                  this.setState(28);
                  this.shiftX(-16);
               }

               this.hp = 0;
               this.locked = true;
            } else {
               this.setState(49);
            }
         } else {
            if (28 != this.state) {
               this.setState(28);
               this.shiftX(-16);
            }

            this.hp = 0;
            this.locked = true;
         }
      }
   }

   /**
    * Costs 50 hp per hit unless the player is already hurt or dying. At 0 hp or less the player is
    * locked and dies, falling first when not over landable ground. In flight it switches GameScene
    * to state 2 instead.
    */
   public final void takeHit(int damage) {
      if (99 == this.state) {
         GameScene.instance.setState(2);
      } else {
         if (28 != this.state && 49 != this.state) {
            this.hp -= 50;
            if (this.hp <= 0) {
               if (!LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(24);
               } else {
                  this.setState(49);
               }

               this.locked = true;
            } else {
               this.setState(28);
            }
         }

      }
   }

   /**
    * Ignored while the player is in block recoil, hurt, dying, hanging on a ledge or climbing onto
    * one. A fatal hit over a gap starts a fall rather than the death state.
    */
   public final void applyDamage(int damage, int direction) {
      if (27 != this.state && 28 != this.state && 49 != this.state && 25 != this.state && 8 != this.state) {
         // While guarding (state 26, key 0 held), a hit from the other direction is blocked and costs no hp.
         if (26 == this.state && this.facing != direction) {
            this.setState(27);
         } else {
            this.hp -= damage;
            if (this.hp <= 0) {
               if (!LevelMap.instance.isLandable(this.x, this.y)) {
                  this.setState(24);
               } else {
                  this.setState(49);
               }
            } else {
               this.setState(28);
            }

         }
      }
   }

   /**
    * Enters push state 22, with the sprite drawn offsetX pixels from the player's position.
    */
   public final void startPush(int offsetX) {
      this.pushOffset = offsetX;
      this.setState(22);
   }

   /**
    * Moves by deltaX with no collision test and switches to the second push sequence.
    */
   public final void pushStep(int deltaX) {
      this.pushSequence = 23;
      this.setX(this.x + deltaX);
      this.followCamera(stage.cameraY);
   }

   /**
    * Restarts sequence 23 from its first frame.
    */
   public final void holdPush() {
      this.pushSequence = 23;
      this.resetFrame();
   }

   public final void setAutoTurn(boolean autoTurn) {
      this.autoTurn = autoTurn;
   }

   /**
    * Places the camera so the player sits 59 pixels in from the edge behind it, leaving more view
    * ahead: x 300 facing right asks for camera x 241. The draw offsets are taken from wherever
    * scrollTo leaves the camera, raised by 5 pixels.
    */
   final void followCamera(int cameraY) {
      int cameraX;
      if (1 == this.facing) {
         cameraX = this.x + 59 - stage.viewWidth;
      } else {
         cameraX = this.x - 59;
      }

      stage.scrollTo(cameraX, cameraY);
      this.drawOffsetX = this.x - stage.cameraX;
      this.drawOffsetY = this.y - stage.cameraY - 5;
   }

   /**
    * Recomputes the draw offsets without moving the camera.
    */
   public final void updateScreenPos() {
      this.drawOffsetX = this.x - stage.cameraX;
      this.drawOffsetY = this.y - stage.cameraY - 5;
   }

   /**
    * Moves only when both the point 16 pixels above the feet and the head line are free at the new
    * x; the camera is refollowed either way.
    */
   private void moveRight(int distance) {
      if (LevelMap.instance.isFree(this.x + distance, this.y - 16) && LevelMap.instance.isFree(this.anchorX + distance, this.limitY)) {
         this.setX(this.x + distance);
      }

      this.followCamera(stage.cameraY);
   }

   /**
    * Every write to x in this class goes through here, so anchorX always matches x.
    */
   public final void setX(int newX) {
      this.x = newX;
      this.anchorX = newX;
   }

   /**
    * Mirror of moveRight, with the same two collision points tested to the left.
    */
   private void moveLeft(int distance) {
      if (LevelMap.instance.isFree(this.x - distance, this.y - 16) && LevelMap.instance.isFree(this.anchorX - distance, this.limitY)) {
         this.setX(this.x - distance);
      }

      this.followCamera(stage.cameraY);
   }

   /**
    * Moves the player up, since y decreases. The camera follows only while
    * the player is within 32 pixels of the view's bottom edge. Every successful step increments
    * riseSteps, which later sets the fall speed in updateJump.
    */
   private void moveUp(int distance) {
      int cameraY = stage.cameraY;
      if (LevelMap.instance.isFree(this.x, this.y - distance - 16) && LevelMap.instance.isFree(this.anchorX, this.limitY - distance)) {
         this.setY(this.y - distance);
         // The camera rises with the player while the player is at least 32 pixels above the
         // bottom of the view. In a view 200 high, a player 150 below the camera top raises it,
         // since 150 ≤ 168.
         if (this.y - cameraY <= stage.viewHeight - 32) {
            cameraY -= distance;
         }

         ++this.riseSteps;
      }

      this.followCamera(cameraY);
   }

   /**
    * limitY always follows y at 48 pixels above. The crouch states are the only exception, because
    * they overwrite it after this call.
    */
   private void setY(int newY) {
      this.y = newY;
      this.limitY = this.y - 48;
   }

   /**
    * Moves down only while the player is not on landable ground, so calling it on a floor just
    * recentres the camera. A head line at mapRows × 16 or lower means the player fell past the map
    * and dies.
    */
   private void fallStep(int distance) {
      int cameraY = stage.cameraY;
      if (!LevelMap.instance.isLandable(this.x, this.y)) {
         this.setY(this.y + distance);
         // The camera follows down once the player is within 32 pixels of the bottom of the view.
         if (this.y - cameraY >= stage.viewHeight - 32) {
            cameraY += distance;
         }
      }

      if (this.limitY >= stage.mapRows << 4) {
         this.setState(49);
      }

      this.followCamera(cameraY);
   }

   /**
    * Jumps in the given direction: state 7 from the ground, state 43 from a rope. A turn recentres
    * the camera before the jump starts.
    */
   private void turnAndAct(byte facing, boolean climbing) {
      if (facing != this.facing) {
         this.facing = facing;
         this.followCamera(stage.cameraY);
         if (!climbing) {
            this.setState(7);
         } else {
            this.setState(43);
         }
      } else if (climbing) {
         this.setState(43);
      } else {
         this.setState(7);
      }

   }

   /**
    * Plays the dying sequence and then pins it to its last frame. From then on, every call
    * requests subState 9 again, or sets stageOver on stage 12.
    */
   private void updateExit() {
      this.advanceFrame();
      if (this.getFrameIndex() >= this.sequences[49].length) {
         if (GameCanvas.stage != 12) {
            GameCanvas.setSubState(9);
         } else {
            GameCanvas.stageOver = true;
         }

         this.setFrameIndex(this.sequences[49].length - 1);
      }

   }

   /**
    * Shared jump for states 7 and 43. Frames moveFrame to moveFrame+3 rise. The next four frames
    * fall at riseSteps × stepY / 4, so more rise steps give a faster fall: for example 4 steps with
    * stepY 8 fall 8 per frame. In gameMode 1 the step sizes are zero.
    */
   private void updateJump(int sequence) {
      if (GameCanvas.gameMode == 1) {
         this.stepX = 0;
         this.stepY = 0;
      } else {
         this.stepX = 12;
         this.stepY = 8;
      }

      this.advanceFrame();
      int cameraY = stage.cameraY;
      if (this.getFrameIndex() >= this.moveFrame && this.getFrameIndex() < this.moveFrame + 4) {
         // rising part of the jump
         if (1 == this.facing) {
            this.moveLeft(this.stepX);
         } else {
            this.moveRight(this.stepX);
         }

         this.moveUp(this.stepY);
         if (this.findLedge(this.x, this.y)) {
            this.setState(25);
         }

         // Records the height reached on each rising frame.
         this.lastY = this.y;
      } else if (this.getFrameIndex() >= this.moveFrame + 4 && this.getFrameIndex() < this.moveFrame + 8) {
         // falling part of the jump
         if (1 == this.facing) {
            this.moveLeft(this.stepX);
         } else {
            this.moveRight(this.stepX);
         }

         // The fall mirrors the rise: four frames of riseSteps × stepY / 4 drop exactly the height
         // gained. Two rise steps with stepY 8 fall 4 per frame, 16 in total.
         this.fallStep(this.riseSteps * this.stepY / 4);
         if (this.findLedge(this.x, this.y)) {
            this.setState(25);
            return;
         }

         if (LevelMap.instance.isLandable(this.x, this.y)) {
            // Landing jumps to frame 9, which paint also uses to show the shadow.
            this.setFrameIndex(9);
            return;
         }

         // On the second-to-last fall frame, if the next drop would not reach landable ground, the
         // jump becomes an ordinary fall with 8 pixels of sideways drift.
         if (this.getFrameIndex() == this.moveFrame + 8 - 2 && !LevelMap.instance.isLandable(this.x, this.y + this.riseSteps * this.stepY / 4)) {
            this.setState(24);
            this.fallDrift = 8;
         }
      } else if (this.getFrameIndex() >= this.sequences[sequence].length) {
         this.setState(0);
      } else {
         this.followCamera(cameraY);
      }

      // Checked after every frame. A rope tile at the head (touchesRope) overrides the jump and
      // switches to state 10, unless the player is locked.
      if (this.touchesRope(this.anchorX, this.limitY)) {
         this.setState(10);
      }

   }

   private void drawShadow(Graphics graphics) {
      graphics.drawImage(this.shadowImage, this.drawOffsetX, this.drawOffsetY - 4, Graphics.HCENTER | Graphics.VCENTER);
   }

   private void drawIdle(Graphics graphics) {
      this.drawShadow(graphics);
      if (this.fightStance) {
         this.drawFrame(graphics, 0);
      } else {
         this.drawFrame(graphics, 1);
      }
   }

   private void drawWalk(Graphics graphics) {
      this.drawShadow(graphics);
      this.drawFrame(graphics, 6);
   }

   /**
    * Camera x that followCamera aims for, clamped: x 40 facing right gives -19, which is clamped
    * to 0.
    */
   private int screenXTarget() {
      if (1 == this.facing) {
         return clampCameraX(this.x + 59 - stage.viewWidth);
      } else {
         return clampCameraX(this.x - 59);
      }
   }

   /**
    * Keeps the camera x between 0 and the map width of mapCols × 16 pixels.
    */
   private static int clampCameraX(int cameraX) {
      if (cameraX < 0) {
         cameraX = 0;
      } else if (cameraX > stage.mapCols << 4) {
         cameraX = stage.mapCols << 4;
      }

      return cameraX;
   }

   /**
    * Camera y that places the player 32 pixels above the bottom of the view.
    */
   private int screenYTarget() {
      return this.y + 32 - stage.viewHeight;
   }

   /**
    * Looks 80 pixels above the feet, first one tile ahead and then at x. Facing left looks for a
    * ledge's right edge and facing right for its left edge. The column found goes into targetTile
    * for the state 25 entry.
    */
   private boolean findLedge(int posX, int posY) {
      if (1 == this.facing) {
         if (LevelMap.instance.isLedgeRightEdge(posX - 16, posY - 80)) {
            this.targetTile = GameUtil.toTile(posX - 16);
            return true;
         }

         if (LevelMap.instance.isLedgeRightEdge(posX, posY - 80)) {
            this.targetTile = GameUtil.toTile(posX);
            return true;
         }
      } else {
         if (LevelMap.instance.isLedgeLeftEdge(posX + 16, posY - 80)) {
            this.targetTile = GameUtil.toTile(posX + 16);
            return true;
         }

         if (LevelMap.instance.isLedgeLeftEdge(posX, posY - 80)) {
            this.targetTile = GameUtil.toTile(posX);
            return true;
         }
      }

      return false;
   }

   /**
    * At an edge below the point getY reports, turns the player to face back onto the ledge and
    * starts state 38. The target is one column over for a left edge and four rows below the
    * current row. Standing or walking while already facing toward the edge does not trigger it.
    */
   private boolean tryHangFromLedge() {
      if (LevelMap.instance.isLedgeLeftEdge(this.x, this.getY())) {
         if ((0 != this.state && 6 != this.state) || 2 != this.facing) {
            this.targetCol = GameUtil.toTile(this.x) + 1;
            this.targetRow = GameUtil.toTileIndex(this.y) + 4;
            this.facing = 2;
            this.setState(38);
            return true;
         }
      } else if (LevelMap.instance.isLedgeRightEdge(this.x, this.getY())) {
         if ((0 != this.state && 6 != this.state) || 1 != this.facing) {
            this.targetCol = GameUtil.toTile(this.x);
            this.targetRow = GameUtil.toTileIndex(this.y) + 4;
            this.facing = 1;
            this.setState(38);
            return true;
         }
      }

      return false;
   }

   private boolean tryStepUp(int posX, int posY) {
      int ahead = 8;
      if (1 == this.facing) {
         ahead = -8;
      }

      // Checks 64 above y and then one tile lower, and records the step lift in stepLift.
      if (LevelMap.instance.isStepUp(posX + ahead, posY - 64)) {
         this.stepLift = 9;
         return true;
      } else {
         if (LevelMap.instance.isStepUp(posX + ahead, posY - 64 + 16)) {
            this.stepLift = 8;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Every transition goes through here. The order matters: prevState is recorded first so the
    * exit switch can act on the state being left, and then the entry switch runs on the new one.
    * stepCount and riseSteps are always zeroed, and the animation restarts from frame 0.
    */
   private void setState(int state) {
      this.stepCount = 0;
      this.prevState = this.state;
      this.state = state;
      this.resetFrame();
      this.riseSteps = 0;
      switch(this.prevState) {
      case 14:
         // Leaving a strike clears the arena's hit, trigger and phase, so the next strike starts
         // fresh.
         this.arena.hit = false;
         this.arena.triggered = false;
         this.arena.phase = 0;
         break;
      case 16:
         this.limitY = this.y - 48;
         break;
      case 24:
         // Ending a fall clears the drop flag, the drift and the fall origin.
         this.letGoOfLedge = false;
         this.fallDrift = 0;
         this.lastY = 0;
         break;
      case 28:
         // Leaving the hurt state consumes any held key, so it does not act as soon as control
         // returns.
         GameCanvas.clearKey();
         break;
      case 38:
         // Turns the column chosen by tryHangFromLedge into targetTile. This makes the state 25
         // entry put x at targetCol × 16 for either facing, the same x that state 38 set.
         if (1 == this.facing) {
            this.targetTile = this.targetCol;
         } else {
            this.targetTile = this.targetCol - 1;
         }
      }

      switch(this.state) {
      case 0:
         // Snaps y to the tile grid: y 203 on landable ground becomes 192, and if only the point
         // 16 lower is landable, it becomes 208.
         if (LevelMap.instance.isLandable(this.x, this.y)) {
            this.setY(this.y / 16 << 4);
         } else if (LevelMap.instance.isLandable(this.x, this.y + 16)) {
            this.setY((this.y / 16 + 1) << 4);
         }

         this.lastY = this.y;
         break;
      case 6:
         this.fightStance = false;
         break;
      case 7:
         this.stepX = 12;
         this.stepY = 8;
         this.moveFrame = 2;
         this.fightStance = false;
         break;
      case 9: {
         // Landing spot after the door step. With stepLift 9 the lift is 36 + 16 pixels, and the
         // result is three tiles below that row, in pixels.
         int landY = (GameUtil.toTileIndex(this.y - ((this.stepLift << 2) + 16)) + 3) << 4;
         int landX;
         if (1 == this.facing) {
            // Facing left lands in the column right of the tile 8 pixels to the left; facing right
            // lands in the tile 8 pixels to the right. Both are converted to pixel x.
            landX = (GameUtil.toTile(this.x - 8) + 1) << 4;
         } else {
            landX = GameUtil.toTile(this.x + 8) << 4;
         }

         // The camera moves by the same vertical change, so the player keeps its height on screen.
         int deltaY = landY - this.y;
         this.setX(landX);
         this.setY(landY);
         this.followCamera(stage.cameraY + deltaY);
         break;
      }
      case 10:
         this.climbingDown = false;
         // Centres x on its tile column: x 37 becomes 40.
         this.setX((this.x / 16 << 4) + 8);
         this.lastY = this.y;
         break;
      case 14:
         this.fightStance = true;
         SoundManager.instance.playTrack(3, false);
         break;
      case 15:
      case 16:
         // Crouching, limitY sits 32 above y instead of the usual 48. Leaving state 16
         // restores the 48 offset.
         this.limitY = this.y - 32;
         break;
      case 24:
         // The fall starts from the tile row at or above y, which also becomes the origin for the
         // fatal-drop test.
         this.setY(this.y / 16 << 4);
         this.lastY = this.y;
         break;
      case 25: {
         // x moves to the left side of the ledge column when facing left, or to its right side
         // when facing right.
         if (1 == this.facing) {
            this.setX(this.targetTile << 4);
         } else {
            this.setX((this.targetTile << 4) + 16);
         }

         // Places y on the grid relative to the ledge row 80 pixels above: y 200 gives row 8 and y
         // 192. A y already on the grid, at row 5 or lower down, stays unchanged.
         int row = (this.y - 80) / 16 + 1;
         this.setY((row << 4) + 80 - 16);
         this.snapToFloor();
         this.lastY = this.y;
         break;
      }
      case 28:
         GameCanvas.clearKey();
         SoundManager.instance.playTrack(7, false);
         break;
      case 38: {
         // x and y jump to the target tile, and the camera then eases toward its target over the
         // sequence.
         this.setX(this.targetCol << 4);
         this.setY(this.targetRow << 4);
         this.remainX = this.screenXTarget() - stage.cameraX;
         this.remainY = this.screenYTarget() - stage.cameraY;
         // Example: remainX 90 over a 5-frame sequence gives 18 per frame, while remainX 20 gives
         // 4, which is raised to 9.
         int stepsX = this.remainX / this.sequences[38].length;
         int stepsY = this.remainY / this.sequences[38].length;
         // cameraStepX and cameraStepY are only ever 9 or more in magnitude. The state 38 update
         // zeroes them once the remaining distance goes negative.
         this.cameraStepX = stepsX > 9 ? stepsX : (stepsX > 0 ? 9 : -9);
         this.cameraStepY = stepsY > 9 ? stepsY : (stepsY > 0 ? 9 : -9);
         this.followCamera(stage.cameraY);
         this.lastY = this.y;
         break;
      }
      case 43:
         // moveFrame 1 makes the rope jump start rising one frame earlier than the ground jump.
         this.moveFrame = 1;
         this.stepX = 12;
         this.stepY = 4;
         break;
      case 49:
         // Entering the dying state always empties hp and clears lastY.
         this.hp = 0;
         this.lastY = 0;
         SoundManager.instance.playTrack(4, false);
      }

   }

   public final void goIdle() {
      this.setState(0);
   }

   public final void setFightStance(boolean fightStance) {
      this.fightStance = fightStance;
   }

   /**
    * A positive distance moves toward the facing direction and a negative one backs away; the
    * callers pass -24 and -16 to step back.
    */
   private void shiftX(int distance) {
      if (1 == this.facing) {
         this.setX(this.x - distance);
      } else {
         this.setX(this.x + distance);
      }

   }

   /**
    * True on a rope tile, and never while the player is locked.
    */
   private boolean touchesRope(int posX, int posY) {
      return LevelMap.instance.isRope(posX, posY) && !this.locked;
   }

   /**
    * Aims the camera so the player stands 32 pixels above the bottom of the view; going through
    * followCamera also refollows x.
    */
   public final void snapToFloor() {
      this.followCamera(this.y + 32 - stage.viewHeight);
   }

   /**
    * Shifts the camera by the same vertical change, so the player's height on screen stays put.
    */
   public final void setPosition(int newX, int newY) {
      int cameraY = stage.cameraY + newY - this.y;
      this.setX(newX);
      this.setY(newY);
      this.followCamera(cameraY);
   }

   public final void setCurrentX(int newX) {
      this.setX(newX);
   }

   public final int getFacing() {
      return this.facing;
   }

   /**
    * Also stores the camera x target for the new facing in screenX.
    */
   public final void faceTo(byte facing) {
      this.facing = facing;
      this.screenX = this.screenXTarget();
   }

   public final void jumpOffRope() {
      this.setState(43);
   }

   /**
    * Five calls offset drawOffsetY by +4, -8, +6, -3 and +1, which sum to 0, so the sprite jiggles
    * and ends where it started.
    */
   final void bounce() {
      if (0 == this.animStep) {
         this.drawOffsetY += 4;
         ++this.animStep;
      } else if (1 == this.animStep) {
         this.drawOffsetY -= 8;
         ++this.animStep;
      } else if (2 == this.animStep) {
         this.drawOffsetY += 6;
         ++this.animStep;
      } else if (3 == this.animStep) {
         this.drawOffsetY -= 3;
         ++this.animStep;
      } else {
         ++this.drawOffsetY;
         this.animStep = 0;
      }

   }

   /**
    * Pushes the player opposite to its facing. The walk, jump and crawl states replace the
    * distance with their own step size: 8, stepX and 12.
    */
   public final void moveBy(int distance) {
      switch(this.state) {
      case 6:
         distance = 8;
         break;
      case 7:
         distance = this.stepX;
         break;
      case 16:
         distance = 12;
         break;
      default:
         break;
      }

      if (1 == this.facing) {
         this.moveRight(distance);
      } else {
         this.moveLeft(distance);
      }

   }

   /**
    * Claims the first slot whose type is 0 or less; with all 20 in use the pickup is dropped. type
    * selects the reward and image (1 for hp, 2 for energy), radius the starting distance and
    * shrink the pixels closed per frame.
    */
   public static void addEffect(int angle, int radius, int type, int shrink) {
      for(int i = 0; i < effects.length; ++i) {
         if (effects[i][2] <= 0) {
            effects[i][0] = angle;
            effects[i][1] = radius;
            effects[i][2] = type;
            effects[i][5] = shrink;
            return;
         }
      }

   }

   /**
    * Resets the clip to the whole screen before drawing the walk frame.
    */
   public final void paintWalking(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.drawShadow(graphics);
      this.drawWalk(graphics);
   }

   public final void paintIdle(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.drawShadow(graphics);
      this.drawIdle(graphics);
   }

   /**
    * Loads its two images on first use and draws current and total as 11-pixel glyphs on either
    * side of a fixed glyph at offset 44.
    */
   public static void drawFlightHud(Graphics graphics, int current, int total) {
      if (flightBg == null) {
         flightBg = GameUtil.loadImage("a.pkg", "mapDflight.png");
      }

      if (flightNum == null) {
         flightNum = GameUtil.loadImage("a.pkg", "flightNum.png");
      }

      graphics.setClip(180, 4, 14, 11);
      graphics.drawImage(flightBg, 180, 4, Graphics.TOP | Graphics.LEFT);
      GameUtil.drawTransformed(graphics, flightNum, current * 11, 0, 11, 11, 194, 5, 0);
      GameUtil.drawTransformed(graphics, flightNum, 44, 0, 11, 11, 204, 5, 0);
      GameUtil.drawTransformed(graphics, flightNum, total * 11, 0, 11, 11, 216, 5, 0);
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   public final void setFacingRight() {
      this.facing = 2;
   }

   /**
    * Sets x only; the camera is not moved.
    */
   public final void moveToStart(int extra) {
      this.setX(1728);
   }

   public final void resetState(int extra) {
      this.setState(0);
   }

   /**
    * Keeps the dying sequence running and drawn, so the end checks in updateExit still fire.
    */
   public final void drawFrozen(Graphics graphics) {
      this.updateExit();
      this.drawFrame(graphics, 49);
   }

   public final void resetEnergy() {
      this.energy = 0;
   }

   public final int getState() {
      return this.state;
   }

}
