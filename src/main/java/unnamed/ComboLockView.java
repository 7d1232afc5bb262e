/*
 * Runs a four-slot combination puzzle: init loads the images and light animation data, then rolls
 * four target digits of 1 to 4, and paint is called once per frame to read input, update state and
 * draw. Left and right move a cursor over four buttons. Select tests the cursor against the first
 * unlocked slot, so the slots must be entered in order. A match locks that slot and plays its
 * light-up; a miss plays a short failure animation and calls reset, which clears all progress.
 * Once every slot is locked and revealed, a timed completion sequence plays until isFinished
 * reports true. All state lives in fields that paint reads and changes, so init must run before
 * the first paint.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ComboLockView {

    private Image normalButton = null;
    private Image background = null;
    private Image choiceImage = null;
    private Image highlightImage = null;
    /**
     * Combination digits, each 1 to 4. Slot i matches when targets[i] equals selected + 1, because
     * selected counts buttons from 0.
     */
    private int[] targets = new int[4];
    /**
     * Set by a left or right press and cleared by the direction switch in the same paint, so it
     * marks only the paint on which the cursor is drawn between two buttons.
     */
    private boolean turning = false;
    /**
     * 0 before any move, 1 after a left press, 2 after a right press; the cursor drawing switch
     * reads it.
     */
    private int direction = 0;
    /**
     * Cleared on the paint that handles a move and set again on the next paint, so a held
     * direction key moves the cursor at most every other paint.
     */
    private boolean canTurn = true;
    private Image lightImage = null;
    /**
     * The parts, frames and sequences are loaded together in init; paint indexes all three and
     * assumes sequences has at least rows 1, 2 and 3.
     */
    private short[] lightParts;
    private short[][] frames;
    private short[][] sequences;
    private Image lightButtonImage = null;
    /**
     * Shared instance. Images and light data loaded by init stay with it, so later init calls only
     * reset the puzzle state.
     */
    public static final ComboLockView INSTANCE = new ComboLockView();
    private boolean finished = false;
    /**
     * Paints spent holding the last frame of sequences[3] in completion phase 16; finished turns
     * true once this passes 20.
     */
    private int holdCount = 0;
    /**
     * Step of the completion sequence, 0 to 16. Phases 0 to 15 last one paint each, and phase 16
     * plays until finished.
     */
    private int phase;
    private boolean showHighlight = true;
    private int frameIndex = 0;
    /**
     * Frame index into sequences[1], set to 0 by a select and clamped at the last entry. While it
     * sits at the end, every paint sets ready and may reveal locked slots.
     */
    private int lightTick = 0;
    /**
     * Frame of the failure animation taken from sequences[1]. It runs 1, 2, 3 and is held at 3 on
     * the paint that resets the lock.
     */
    private int animFrame = 0;
    /**
     * A locked slot becomes revealed once its light-up has reached the end of sequences[1]. Slot i
     * is drawn only after slot i - 1 is revealed.
     */
    private boolean[] revealed = new boolean[4];
    private boolean ready = false;
    private boolean animating = false;
    private int selected = 0;
    /**
     * True for each slot entered correctly. Slots lock strictly in index order because each test
     * requires all earlier slots to be locked.
     */
    private boolean[] locked = new boolean[4];
    /**
     * Marks the slot whose last test missed. It selects which failure animation plays and is
     * cleared when that animation ends.
     */
    private boolean[] failed = new boolean[4];
    /**
     * Blocks select around a cursor move, so a press is never tested against a button the cursor
     * is still travelling to.
     */
    private boolean canSelect = true;
    /**
     * Input delay after init or reset. While set, left and right are ignored; select is not gated
     * by it.
     */
    private boolean starting = false;
    private int startTicks = 0;
    private Random random = new Random();
    private int frameCount = 0;

    /**
     * Sends the player back to the first slot after a wrong digit: it clears every lock and reveal
     * and restarts the input delay. It keeps targets, so the same combination must be entered
     * again. Unlike init, it leaves phase, holdCount and the images alone.
     */
    private void reset() {
        this.starting = true;
        this.startTicks = 0;
        this.selected = 0;
        this.ready = false;
        for (int i = 0; i < 4; i++) {
            this.locked[i] = false;
            this.revealed[i] = false;
        }
    }

    /**
     * Must run before paint, because paint draws each of the six images and indexes the light data
     * loaded here. Each image is loaded only while still null, so calling init again reuses the
     * ones already loaded. The rest of init repeats what reset does, rolls a new combination and
     * rewinds the completion sequence.
     */
    public final void init() {
        if (this.normalButton == null) {
            this.normalButton = GameUtil.loadImage("gn.pkg", "GNumButton.png");
        }
        if (this.lightButtonImage == null) {
            this.lightButtonImage = GameUtil.loadImage("gn.pkg", "GNumButtonLight.png");
        }
        if (this.background == null) {
            this.background = GameUtil.loadImage("gn.pkg", "GNumBack.png");
        }
        if (this.choiceImage == null) {
            this.choiceImage = GameUtil.loadImage("gn.pkg", "GNumChoice.png");
        }
        if (this.highlightImage == null) {
            this.highlightImage = GameUtil.loadImage("gn.pkg", "GNumHighLight.png");
        }
        if (this.lightImage == null) {
            this.lightImage = GameUtil.loadImage("gn.pkg", "GNumLight.png");
        }
        // The three light data files are only loaded when the parts are missing, so they are read
        // once per instance.
        if (this.lightParts == null) {
            this.lightParts = GameUtil.readPicFile("/GNumLight.pdat");
            this.frames = GameUtil.readFdatFile("/GNumLight.fdat");
            this.sequences = GameUtil.readMdatFile("/GNumLight.mdat");
        }
        this.starting = true;
        this.startTicks = 0;
        this.selected = 0;
        this.ready = false;
        for (int i = 0; i < 4; i++) {
            this.locked[i] = false;
            this.revealed[i] = false;
            // randomIndex yields 0 to 3, so each target is 1 to 4, and the same digit may appear
            // in several slots.
            this.targets[i] = randomIndex(4) + 1;
        }
        // Clearing holdCount, finished and phase lets the completion sequence play again from its
        // start after a new init.
        this.holdCount = 0;
        this.finished = false;
        this.phase = 0;
        this.showHighlight = true;
    }

    /**
     * Each call advances the puzzle by one step, so it must be called once per frame. Order
     * matters: input is read first, then the cursor and button are drawn, then the idle or
     * completion light, failure and reveal animations, and slot highlights. The counters that
     * later calls depend on advance last.
     */
    public final void paint(Graphics g) {
        ComboLockView lock = this;
        // The second draw puts a mirrored copy of the background at half the screen width to fill
        // the right side.
        g.drawImage(lock.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        GameUtil.drawImageDirect(g, lock.background, GameCanvas.screenWidth / 2, 0, Graphics.TOP | Graphics.LEFT,
                GameUtil.TRANS_MIRROR);

        // The four lit buttons. Source strips start at x 0, 14, 35 and 57 and are drawn at x 34,
        // 83, 135 and 190, the same rectangles the selected button uses below.
        GameUtil.drawTransformed(g, lock.lightButtonImage,
                0, 0, 14, 25, 34, 172, 0);

        GameUtil.drawTransformed(g, lock.lightButtonImage,
                14, 0, 21, 25, 83, 172, 0);

        GameUtil.drawTransformed(g, lock.lightButtonImage,
                35, 0, 22, 25, 135, 172, 0);

        GameUtil.drawTransformed(g, lock.lightButtonImage,
                57, 0, 20, 25, 190, 172, 0);

        // One light window per slot at x 19 + 53i, one pixel further left for the last two: i = 2
        // gives 124 and i = 3 gives 177. These are the slot positions the animations and
        // highlights use.
        for (int i = 0; i < 4; i++) {
            if (i < 2) {
                GameUtil.drawTransformed(g, lock.lightImage,
                        0, 0, 44, 68, 19 + (i * 53), 61, 0);
            } else {
                GameUtil.drawTransformed(g, lock.lightImage,
                        0, 0, 44, 68, 18 + (i * 53), 61, 0);
            }
        }
        // A zero first target is the field default from before any roll. Rolled targets are never
        // zero, so this rolls them only when init has not done so.
        if (lock.targets[0] == 0) {
            for (int i = 0; i < 4; i++) {
                lock.targets[i] = lock.randomIndex(4) + 1;
            }
            lock.selected = 0;
        }
        // Breaking out of pressCheck ends the select cascade once a slot locks, so one press can
        // lock at most one slot.
        pressCheck:
        {
            // After the last slot locks, no further input is handled.
            if (!lock.locked[3]) {
                // Right and left moves are ignored while a result animates, during the start
                // delay, or while the hint is shown.
                if (GameCanvas.isRightPressed() && lock.canTurn && !lock.animating && !lock.starting && !LevelController.showHint) {
                    // Clearing canSelect here blocks select on this paint and the next one,
                    // because the direction switch sets it again only on the paint after the move.
                    // Right wraps from 3 to 0.
                    lock.canSelect = false;
                    if (lock.selected < 3) {
                        lock.selected++;
                    } else {
                        lock.selected = 0;
                    }
                    lock.direction = 2;
                    lock.turning = true;
                }
                // Left wraps from 0 to 3, mirroring the right-hand case.
                if (GameCanvas.isLeftPressed() && lock.canTurn && !lock.animating && !lock.starting && !LevelController.showHint) {
                    lock.canSelect = false;
                    if (lock.selected > 0) {
                        lock.selected--;
                    } else {
                        lock.selected = 3;
                    }
                    lock.direction = 1;
                    lock.turning = true;
                }
                // ready is set only when lightTick reaches the end of sequences[1], so a select
                // must wait for the previous light animation to finish. Resetting lightTick and
                // animFrame starts the animation for this press.
                if (GameCanvas.isSelectPressed() && lock.ready && !LevelController.showHint && lock.canSelect) {
                    lock.ready = false;
                    lock.animating = true;
                    lock.lightTick = 0;
                    lock.animFrame = 0;
                    // Only the first unlocked slot is tested: a match locks it, otherwise it is
                    // marked failed. Example: with targets 2, 4, 1, 3 and selected 1, slot 0 locks
                    // because 1 + 1 equals targets[0].
                    if (!lock.locked[0]) {
                        if (lock.targets[0] == lock.selected + 1 && !lock.locked[1] && !lock.locked[2] && !lock.locked[3]) {
                            lock.locked[0] = true;
                            lock.failed[0] = false;
                            break pressCheck;
                        }
                        lock.failed[0] = true;
                    }
                    // Each later test runs only when all earlier slots are locked. After a miss on
                    // an earlier slot this condition is false, so nothing else changes.
                    if (lock.locked[0] && !lock.locked[1]) {
                        if (lock.targets[1] == lock.selected + 1 && lock.locked[0] && !lock.locked[2] && !lock.locked[3]) {
                            lock.locked[1] = true;
                            lock.failed[1] = false;
                            break pressCheck;
                        }
                        lock.failed[1] = true;
                    }
                    if (lock.locked[0] && lock.locked[1] && !lock.locked[2]) {
                        if (lock.targets[2] == lock.selected + 1 && lock.locked[0] && lock.locked[1] && !lock.locked[3]) {
                            lock.locked[2] = true;
                            lock.failed[2] = false;
                            break pressCheck;
                        }
                        lock.failed[2] = true;
                    }
                    if (lock.locked[0] && lock.locked[1] && lock.locked[2] && !lock.locked[3]) {
                        if (lock.targets[3] == lock.selected + 1 && lock.locked[0] && lock.locked[1] && lock.locked[2]) {
                            lock.locked[3] = true;
                            lock.failed[3] = false;
                        } else {
                            lock.failed[3] = true;
                        }
                    }
                }
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Case 0 draws the cursor under the selected button at x 27 + 53 * selected, e.g. 133 for
        // button 2.
        switch (lock.direction) {
            case 0:

                g.drawImage(lock.choiceImage,
                        27 + 53 * lock.selected, 169, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:

                // On the paint of a left move, the cursor is drawn at 54 + 53 * selected, halfway
                // between the new button and the one to its right. After a wrap from 0 to 3, no
                // cursor is drawn for that paint.
                if (lock.turning) {
                    lock.turning = false;
                    lock.canTurn = false;

                    if (lock.selected != 3) {
                        g.drawImage(lock.choiceImage,
                                54 + 53 * lock.selected, 169, Graphics.TOP | Graphics.LEFT);
                    }
                    lock.canSelect = false;
                } else {
                    lock.canTurn = true;
                    g.drawImage(lock.choiceImage,
                            27 + 53 * lock.selected, 169, Graphics.TOP | Graphics.LEFT);
                    lock.canSelect = true;
                }
                break;
            case 2:

                if (lock.turning) {
                    lock.turning = false;
                    lock.canTurn = false;

                    // On a right move, 54 + 53 * (selected - 1) is halfway between the new button
                    // and the one to its left. A wrap from 3 to 0 draws no cursor for that paint.
                    if (lock.selected != 0) {
                        g.drawImage(lock.choiceImage,
                                54 + 53 * (lock.selected - 1), 169, Graphics.TOP | Graphics.LEFT);
                    }
                    lock.canSelect = false;
                } else {
                    lock.canTurn = true;
                    g.drawImage(lock.choiceImage,
                            27 + 53 * lock.selected, 169, Graphics.TOP | Graphics.LEFT);
                    lock.canSelect = true;
                }
                break;
        }
        // The selected button is drawn unlit over its lit copy only on blink frames, one paint in
        // 15, so it flickers.
        switch (lock.selected) {
            case 0:
                if (lock.isBlinkFrame(1, 15)) {
                    GameUtil.drawTransformed(g,
                            lock.normalButton,
                            0, 0, 14, 25, 34, 172, 0);
                }
                break;
            case 1:

                if (lock.isBlinkFrame(1, 15)) {
                    GameUtil.drawTransformed(g,
                            lock.normalButton,
                            14, 0, 21, 25, 83, 172, 0);
                }
                break;
            case 2:

                if (lock.isBlinkFrame(1, 15)) {
                    GameUtil.drawTransformed(g,
                            lock.normalButton,
                            35, 0, 22, 25, 135, 172, 0);
                }
                break;
            case 3:

                if (lock.isBlinkFrame(1, 15)) {
                    GameUtil.drawTransformed(g,
                            lock.normalButton,
                            57, 0, 20, 25, 190, 172, 0);
                }
                break;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // The completion sequence runs only after all four slots are locked and the last one is
        // revealed. Until then, the else branch draws the idle frame sequences[2][0].
        if (lock.locked[3] && lock.revealed[3]) {

            switch (lock.phase) {
                default:
                    break;
                // Phases 0 to 15 each last one paint and redraw frame sequences[2][0].
                // showHighlight is on for phases 0-1, 4-5 and 8-9 and off for the rest, so the
                // slot highlights blink three times.
                case 0:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = true;
                    lock.phase++;
                    break;
                case 1:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = true;
                    lock.phase++;
                    break;
                case 2:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    lock.phase++;
                    break;
                case 3:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    lock.phase++;
                    break;
                case 4:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = true;
                    lock.phase++;
                    break;
                case 5:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = true;
                    lock.phase++;
                    break;
                case 6:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    lock.phase++;
                    break;
                case 7:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    lock.phase++;
                    break;
                case 8:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = true;
                    lock.phase++;
                    break;
                case 9:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = true;
                    lock.phase++;
                    break;
                case 10:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    lock.phase++;
                    break;
                case 11:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    lock.phase++;
                    break;
                // From phase 12 onward, a green rectangle is drawn around the light, and it stays
                // through phase 16.
                case 12:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    g.setColor(0x10F300);
                    g.drawRect(75, 254, 90, 32);
                    lock.phase++;
                    break;
                case 13:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    g.setColor(0x10F300);
                    g.drawRect(75, 254, 90, 32);
                    lock.phase++;
                    break;
                case 14:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    g.setColor(0x10F300);
                    g.drawRect(75, 254, 90, 32);
                    lock.phase++;
                    break;
                case 15:

                    lock.frameIndex = 0;
                    lock.finished = false;
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[2][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    lock.showHighlight = false;
                    g.setColor(0x10F300);
                    g.drawRect(75, 254, 90, 32);
                    lock.phase++;
                    break;
                // Phase 15 left frameIndex at 0, so playback here starts at entry 1. At the end of
                // sequences[3] the last frame is held, and finished turns true on the 21st paint
                // past the end, when holdCount reaches 21.
                case 16:

                    lock.frameIndex++;

                    if (lock.sequences[3].length <= lock.frameIndex) {
                        lock.frameIndex = lock.sequences[3].length - 1;

                        if (++lock.holdCount > 20) {
                            lock.finished = true;
                        }
                    }
                    GameUtil.drawSprites(lock.lightImage, g,
                            lock.frames[lock.sequences[3][lock.frameIndex]],
                            lock.lightParts, 76, 262, 0, false);
                    g.setColor(0x10F300);
                    g.drawRect(75, 254, 90, 32);
                    break;
            }
        } else {
            // frameIndex and finished are cleared on every paint before completion, so isFinished
            // stays false until phase 16 sets it.
            lock.frameIndex = 0;
            lock.finished = false;
            GameUtil.drawSprites(lock.lightImage, g,
                    lock.frames[lock.sequences[2][lock.frameIndex]],
                    lock.lightParts, 76, 262, 0, false);
        }

        // Failure animation for slot 0. The select paint shows frame 1, then 2 and 3. On the
        // fourth paint lightTick has reached 3, so the frame is held at 3 and reset() clears every
        // lock. This needs sequences[1] to have at least four entries, since lightTick is clamped
        // at its last index.
        if (!lock.locked[0] && lock.failed[0] && lock.animating) {
            lock.animFrame++;

            if (lock.lightTick >= 3) {
                lock.animFrame = 3;
                lock.animating = false;
                lock.failed[0] = false;
                lock.reset();
            }
            GameUtil.drawSprites(lock.lightImage, g,
                    lock.frames[lock.sequences[1][lock.animFrame]],
                    lock.lightParts, 19, 61, 0, false);
        }

        // Slot 1's failure animation, drawn at x 72. It can only apply after slot 0 is locked.
        if (lock.locked[0] && !lock.locked[1] && lock.failed[1] && lock.animating) {
            lock.animFrame++;

            if (lock.lightTick >= 3) {
                lock.animFrame = 3;
                lock.animating = false;
                lock.failed[1] = false;
                lock.reset();
            }
            GameUtil.drawSprites(lock.lightImage, g,
                    lock.frames[lock.sequences[1][lock.animFrame]],
                    lock.lightParts, 72, 61, 0, false);
        }

        // Slot 2's version, drawn at x 124. Its test requires slot 1 locked, which implies slot 0
        // is locked too.
        if (lock.locked[1] && !lock.locked[2] && lock.failed[2] && lock.animating) {
            lock.animFrame++;

            if (lock.lightTick >= 3) {
                lock.animFrame = 3;
                lock.animating = false;
                lock.failed[2] = false;
                lock.reset();
            }
            GameUtil.drawSprites(lock.lightImage, g,
                    lock.frames[lock.sequences[1][lock.animFrame]],
                    lock.lightParts, 124, 61, 0, false);
        }

        // Slot 3's version, drawn at x 177. After its reset() the whole combination starts over
        // from slot 0.
        if (lock.locked[2] && !lock.locked[3] && lock.failed[3] && lock.animating) {
            lock.animFrame++;

            if (lock.lightTick >= 3) {
                lock.animFrame = 3;
                lock.animating = false;
                lock.failed[3] = false;
                lock.reset();
            }
            GameUtil.drawSprites(lock.lightImage, g,
                    lock.frames[lock.sequences[1][lock.animFrame]],
                    lock.lightParts, 177, 61, 0, false);
        }
        // lightTick advances once per paint. Clamped at the last entry of sequences[1], it makes
        // every later paint set ready and reveal locked slots in slot order.
        lock.lightTick++;

        if (lock.sequences[1].length <= lock.lightTick) {
            lock.lightTick = lock.sequences[1].length - 1;
            lock.ready = true;

            if (!lock.revealed[0] && lock.locked[0]) {
                lock.revealed[0] = true;
            }

            if (lock.revealed[0] && !lock.revealed[1] && lock.locked[1]) {
                lock.revealed[1] = true;
            }

            if (lock.revealed[0] && lock.revealed[1] && !lock.revealed[2] && lock.locked[2]) {
                lock.revealed[2] = true;
            }

            if (lock.revealed[0] && lock.revealed[1] && lock.revealed[2] && !lock.revealed[3] && lock.locked[3]) {
                lock.revealed[3] = true;
            }
        }

        // A locked but unrevealed slot plays its light-up from sequences[1][lightTick]; once
        // revealed, it keeps the last frame. Clearing animating here ends the select for a matched
        // digit, which plays no failure animation.
        if (lock.locked[0]) {

            if (!lock.revealed[0]) {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.lightTick]],
                        lock.lightParts, 19, 61, 0, false);
                lock.animating = false;
            } else {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.sequences[1].length - 1]],
                        lock.lightParts, 19, 61, 0, false);
            }
        }

        // Slot 1 is drawn only once slot 0 is revealed, so the light-ups play one after another.
        if (lock.locked[1] && lock.revealed[0]) {

            if (!lock.revealed[1]) {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.lightTick]],
                        lock.lightParts, 72, 61, 0, false);
                lock.animating = false;
            } else {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.sequences[1].length - 1]],
                        lock.lightParts, 72, 61, 0, false);
            }
        }

        if (lock.locked[2] && lock.revealed[1]) {

            if (!lock.revealed[2]) {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.lightTick]],
                        lock.lightParts, 124, 61, 0, false);
                lock.animating = false;
            } else {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.sequences[1].length - 1]],
                        lock.lightParts, 124, 61, 0, false);
            }
        }

        if (lock.locked[3] && lock.revealed[2]) {

            if (!lock.revealed[3]) {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.lightTick]],
                        lock.lightParts, 177, 61, 0, false);
                lock.animating = false;
            } else {
                GameUtil.drawSprites(lock.lightImage, g,
                        lock.frames[lock.sequences[1][lock.sequences[1].length - 1]],
                        lock.lightParts, 177, 61, 0, false);
            }
        }

        // Highlights mark the next slot to enter and stay on the previous slot until its reveal
        // finishes. For example, with slot 0 locked but unrevealed, the second test still
        // highlights x 19. After completion, all four conditions hold, so every slot is
        // highlighted while showHighlight blinks.
        if ((!lock.locked[0] || lock.locked[3] && lock.revealed[3]) && lock.showHighlight) {
            GameUtil.drawTransformed(g,
                    lock.highlightImage, 0, 0, 44, 68, 19, 61, 0);
        }

        if ((lock.locked[0] && !lock.locked[1] && !lock.locked[2] || lock.locked[3] && lock.revealed[3]) && lock.showHighlight) {

            if (lock.revealed[0]) {
                GameUtil.drawTransformed(g,
                        lock.highlightImage, 0, 0, 44, 68, 72, 61, 0);
            } else {
                GameUtil.drawTransformed(g,
                        lock.highlightImage, 0, 0, 44, 68, 19, 61, 0);
            }
        }

        if ((lock.locked[1] && !lock.locked[2] || lock.locked[3] && lock.revealed[3]) && lock.showHighlight) {

            if (lock.revealed[1]) {
                GameUtil.drawTransformed(g,
                        lock.highlightImage, 0, 0, 44, 68, 124, 61, 0);
            } else {
                GameUtil.drawTransformed(g,
                        lock.highlightImage, 0, 0, 44, 68, 72, 61, 0);
            }
        }

        // This test has no upper bound on locked slots, so while slot 3 is locked but unrevealed
        // it highlights x 177.
        if ((lock.locked[2] || lock.locked[3] && lock.revealed[3]) && lock.showHighlight) {

            if (lock.revealed[2]) {
                GameUtil.drawTransformed(g,
                        lock.highlightImage, 0, 0, 44, 68, 177, 61, 0);
            } else {
                GameUtil.drawTransformed(g,
                        lock.highlightImage, 0, 0, 44, 68, 124, 61, 0);
            }
        }

        // The start delay lasts three paints: startTicks goes 1, 2, 3 and starting clears at 3, so
        // left and right work from the fourth paint.
        if (lock.starting) {
            lock.startTicks++;

            if (lock.startTicks > 2) {
                lock.starting = false;
            }
        }
        // frameCount drives isBlinkFrame, so it must advance exactly once per paint.
        lock.frameCount++;
    }

    /**
     * finished is set only in completion phase 16 and cleared by init or by any paint before
     * completion.
     */
    public final boolean isFinished() {
        if (this.finished) {
            return true;
        }
        return false;
    }

    /**
     * Shifting left and then unsigned right clears the sign bit, so the remainder is non-negative
     * and the result is always 0 to 3.
     */
    private int randomIndex(int count) {
        return (this.random.nextInt() << 1 >>> 1) % 4;
    }

    /**
     * True when frameCount is a multiple of 15, on paints 0, 15, 30 and so on.
     */
    private boolean isBlinkFrame(int offset, int period) {
        if (this.frameCount % 15 == 0) {
            return true;
        } else if (this.frameCount >= Integer.MAX_VALUE) {
            this.frameCount = 0;
        }
        return false;
    }
}
