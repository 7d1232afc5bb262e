/*
 * Draws several screens of a full-screen Nokia canvas game and moves the game's shared static
 * state between them. A stat tally reveals its rows over time, then advances the level and saves.
 * A scrolling message box marks an event as seen, and a playing phase charges a counter and then
 * steps to the next stage. A flame-like effect is drawn at the foot of the screen. The methods
 * pass results through static fields such as currentScreen, stage, gameMode, scrollY, savedStats
 * and the LevelSelectScreen fields rather than return values, so each call both paints and changes
 * state; they are called once per frame, their timers count frames, and resetGame restores the
 * shared state for a new game.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends the Nokia FullCanvas, so painting covers the whole display; the methods below are
 * per-frame helpers that read and write the fields that follow.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean isRunning = false;
    private short frameDelayMs = 90;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Screen to show next; the methods here set it to 1, 2, 22 or 23 when a tally or stage ends.
     */
    private static int currentScreen = 1;
    /**
     * Advanced from 1 up to 12 by updatePlaying; drawResultScreen writes levelScores[stage - 2],
     * so it must be at least 2 whenever the tally is drawn.
     */
    public static int stage = 0;
    /**
     * Divisor in computePercent, so it must be nonzero unless the selected level is 10.
     */
    public static int phase = 0;
    public static int chapter2 = 6;
    protected static int subState = 0;
    public static Player2 player = null;
    /**
     * Tally rows sit lineHeight + lineHeight apart, so this is half the row pitch.
     */
    private static int lineHeight;
    public static MIDlet midlet2;
    private long lastFrameTime = this.frameInterval;
    /**
     * Cleared to 0 after every press that the tally or message box handles.
     */
    private static int actionCooldown = 0;
    private Image backgroundImage = null;
    /**
     * Set to 2 when a message box has scrolled its last line out of view.
     */
    public static int gameMode = 0;
    private static boolean drawBackground = false;
    private boolean confirmed = false;
    private Image dialogBox = null;
    /**
     * Frame counter for the tally: it grows by one per drawResultScreen call, one more row appears
     * every 10 calls, and 40 or more shows all five rows.
     */
    private int subMenuIndex;
    public static int currentLevel = 1;
    private int currentStage = 1;
    /**
     * With isBossStage set the tally prints ××× for the second, third and fifth values; with
     * isFireHeld set it does so for the first and third values.
     */
    private boolean isBossStage = false;
    private boolean isFireHeld = false;
    private int blinkCount = 0;
    private static Image badgeImage = null;
    private static Image arrowImage2 = null;
    /**
     * Scroll offset of the message text; at 52 the first line lands at y 157, the top of the text
     * clip.
     */
    private static int scrollY = 52;
    /**
     * Index into savedStats that drawMessageBox marks when its message finishes, so it must stay
     * in 0..11.
     */
    public static int pendingEvent;
    /**
     * One flag per message event, set to 1 once that message has been scrolled through and cleared
     * by resetGame.
     */
    public static int[] savedStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int coins;
    /**
     * Charged by 16 per playing frame and held at 162.
     */
    private int energy;
    /**
     * Counts playing frames spent at full energy; more than 15 moves to the next stage.
     */
    private static int lastKey;
    /**
     * Once the effect is built, holds the screen width in cells; stageLevel then holds the 63
     * visible effect rows.
     */
    private int stageCount = 1;
    private int stageLevel = 1;
    /**
     * ARGB pixels handed to drawRGB, one per visible effect cell.
     */
    private int[] mapIndexes = null;
    /**
     * 126-entry colour palette for the effect, indexed by heat; null until the first
     * drawWaterEffect call builds everything.
     */
    private int[] mapOffsets = null;
    /**
     * Random heat rows, 0..125 each, from which two rows are fed in per step.
     */
    private byte[] heatSource;
    /**
     * Heat grid of width × 65 cells: 63 visible rows plus two feed rows at the bottom.
     */
    private byte[] heatBuffer;
    /**
     * Row of heatSource fed in next, cycling 0..62.
     */
    private int cooldown = 0;
    public static boolean extendedSave = false;
    /**
     * Four direction-key flags; drawMessageBox reads them when a message ends during subState 2.
     */
    public static boolean[] keysDown = new boolean[4];
    private boolean completed = false;

    /**
     * Draws the end-of-level tally, one more row every 10 frames, and on a press either shows all
     * rows at once or leaves the screen. It stores score as the level score, picks the next
     * screen, advances currentLevel and saves the game.
     */
    private void drawResultScreen(Graphics graphics, int firstStat, int secondStat, int thirdStat, int fourthStat, int score) {
        ++this.subMenuIndex;
        drawLogo(graphics);
        this.drawLeftIcon(graphics, 4, screenHeight - 21);
        drawHighlightText(graphics, dialogTexts[32], 86, 50, 20);
        // The five branches differ only in how many rows are drawn: 1 row below 10 frames, 2 below
        // 20, 3 below 30, 4 below 40, then all 5.
        if (this.subMenuIndex < 10) {
            if (this.isFireHeld) {
                // Rows start at y 100 (60 + 40); anchor 20 is TOP|LEFT for labels at x 30, and
                // anchor 24 is TOP|RIGHT for values ending 39 pixels from the right edge.
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }
        } else if (this.subMenuIndex >= 10 && this.subMenuIndex < 20) {
            if (this.isFireHeld) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            // Row y is 100 + 2·lineHeight × row; with lineHeight 10 the five rows sit at 100, 120,
            // 140, 160 and 180.
            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            }
        } else if (this.subMenuIndex >= 20 && this.subMenuIndex < 30) {
            if (this.isFireHeld) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
                // Shift binds more loosely than +, so this is (2·lineHeight) << 1, four
                // lineHeights below the first row, which is the third row.
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
                if (this.isFireHeld) {
                    drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                    drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
                } else {
                    drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                    drawOutlinedText(graphics, thirdStat + dialogTexts[19], screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
                }
            }
        } else if (this.subMenuIndex >= 30 && this.subMenuIndex < 40) {
            if (this.isFireHeld) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else if (this.isFireHeld) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, thirdStat + dialogTexts[19], screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            }

            // The fourth value has no hiding flag and is always printed once its row is shown.
            drawOutlinedText(graphics, dialogTexts[20], 30, 60 + (lineHeight + lineHeight) * 3 + 40, 20);
            drawOutlinedText(graphics, fourthStat + dialogTexts[21], screenWidth - 39, 60 + (lineHeight + lineHeight) * 3 + 40, 24);
        } else if (this.subMenuIndex >= 40) {
            if (this.isFireHeld) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else if (this.isFireHeld) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, thirdStat + dialogTexts[19], screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            }

            drawOutlinedText(graphics, dialogTexts[20], 30, 60 + (lineHeight + lineHeight) * 3 + 40, 20);
            drawOutlinedText(graphics, fourthStat + dialogTexts[21], screenWidth - 39, 60 + (lineHeight + lineHeight) * 3 + 40, 24);
            // The score row is the last one and appears only once subMenuIndex reaches 40.
            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[22], 30, 60 + (lineHeight + lineHeight) * 4 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) * 4 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[22], 30, 60 + (lineHeight + lineHeight) * 4 + 40, 20);
                drawOutlinedText(graphics, score + dialogTexts[23], screenWidth - 39, 60 + (lineHeight + lineHeight) * 4 + 40, 24);
            }
        }

        // Runs on every frame, not only on exit, so the stored score always matches the one on
        // screen; stage 2 writes levelScores[0].
        LevelSelectScreen.levelScores[stage - 2] = score;
        // Key code -6 acts like select. The first press while rows are still appearing jumps to
        // the full tally, and a press after that leaves the tally.
        if (isSelectPressed() || isKeyDown(-6)) {
            if (this.subMenuIndex < 40) {
                this.subMenuIndex = 40;
            } else {
                if (this.subMenuIndex >= 40) {
                    // Selected level 9 without completion goes to screen 23; every other case
                    // returns to screen 1.
                    if (!this.completed && LevelSelectScreen.selectedLevel == 9) {
                        currentScreen = 23;
                    } else if (this.completed || LevelSelectScreen.selectedLevel == 10) {
                        currentScreen = 1;
                    } else if (!this.completed && LevelSelectScreen.selectedLevel < 9) {
                        currentScreen = 1;
                    }

                    actionCooldown = 0;
                }

                // When advancing is allowed, currentLevel steps up by one and stops at 10, and
                // currentStage takes the unlocked level. A currentLevel outside 1..10 is left as
                // it is.
                if (LevelSelectScreen.canAdvance) {
                    switch (currentLevel) {
                        case 1:
                            currentLevel = 2;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 2:
                            currentLevel = 3;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 3:
                            currentLevel = 4;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 4:
                            currentLevel = 5;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 5:
                            currentLevel = 6;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 6:
                            currentLevel = 7;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 7:
                            currentLevel = 8;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 8:
                            currentLevel = 9;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        // Finishing level 9 also unlocks level 10 before it is copied into
                        // currentStage.
                        case 9:
                            LevelSelectScreen.unlockedLevel = 10;
                            currentLevel = 10;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 10:
                            currentLevel = 10;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                    }
                } else {
                    // Without an advance, both counters fall back to the highest unlocked level.
                    currentLevel = LevelSelectScreen.unlockedLevel;
                    this.currentStage = LevelSelectScreen.unlockedLevel;
                }

                // Saves after every exit except when currentLevel is 11.
                if (currentLevel != 11) {
                    this.saveGame();
                }
            }

            actionCooldown = 0;
        }

    }

    /**
     * Draws the text four times, offset by one pixel left, right, up and down in dark red, then
     * once in pale yellow on top, giving a one-pixel outline.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setColor(0x640000);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(0xfcfcb4);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Level 10 always counts as 100; otherwise integer division truncates, e.g. progressCount 7
     * and phase 12 give 700 / 12 = 58.
     */
    private static int computePercent() {
        return LevelSelectScreen.selectedLevel == 10 ? 100 : Player2.progressCount * 100 / phase;
    }

    /**
     * Returns true while blinkCount / period is even: with period 5, counts 0–4 are on, 5–9 off,
     * and so on. period must be nonzero, and blinkCount is not advanced here.
     */
    private boolean blinkOn(int period, int extra) {
        if (this.blinkCount / period % 2 == 0) {
            return true;
        } else {
            if (this.blinkCount >= Integer.MAX_VALUE) {
                this.blinkCount = 0;
            }

            return false;
        }
    }

    /**
     * Draws a framed box and shows text nine characters per line through a 163×50 window, two
     * 25-pixel lines at a time. Each select press scrolls up 50 pixels. When the last line has
     * left the window, it marks savedStats[pendingEvent], resets the scroll and sets gameMode to
     * 2.
     */
    public static void drawMessageBox(Graphics graphics, String text) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        // The frame is a black rectangle with three coloured fills nested inside it, each one
        // pixel smaller on every side.
        graphics.fillRect(29, 100 + 38, 183, 80);
        graphics.setColor(8796931);
        graphics.fillRect(30, 100 + 39, 181, 78);
        graphics.setColor(14460251);
        graphics.fillRect(31, 100 + 40, 179, 76);
        graphics.setColor(3543300);
        graphics.fillRect(32, 100 + 41, 177, 74);
        graphics.drawImage(badgeImage, 30, 100 + 39, 20);
        GameUtil.drawImageDirect(graphics, badgeImage, 229 - 30, 276 - 72, 20, 24576);
        graphics.drawImage(arrowImage2, 113, 100 + 108, 20);
        // With scrollY at its starting 52 the first line sits at y 157, the top edge of the clip
        // below.
        int textY = scrollY + 100 + 5;
        byte textX = 41;
        byte lineSpacing = 25;
        byte anchor = 20;
        byte charsPerLine = 9;
        // Clips the text to y 157..206, so only lines whose y falls in that band are visible.
        graphics.setClip(textX, 157, 163, 50);
        int length = text.length();
        // Rounds up: 20 characters give 3 lines of 9, 9 and 2.
        int lineCount = length / charsPerLine;
        if (length % charsPerLine != 0) {
            ++lineCount;
        }

        for (int line = 0; line < lineCount; ++line) {
            // A short last line is drawn with the remaining characters only; when the length is an
            // exact multiple of 9, the last line takes the normal path.
            if (text.length() < (line + 1) * charsPerLine) {
                graphics.setColor(15322225);
                graphics.drawString(text.substring(line * charsPerLine, text.length()), textX, textY + lineSpacing * line, anchor);
                break;
            }

            graphics.setColor(15322225);
            graphics.drawString(text.substring(line * charsPerLine, (line + 1) * charsPerLine), textX, textY + lineSpacing * line, anchor);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // the message is done once its last line has scrolled above the text area
        if (textY + lineSpacing * (lineCount - 1) < 157) {
            // The finish check runs before this frame's press is applied, so the press that
            // scrolls the last line away takes effect on the next call.
            savedStats[pendingEvent] = 1;
            scrollY = 52;
            if (subState == 2) {
                // Hides the level HUD if any direction key is still held as a message closes
                // during subState 2.
                if (keysDown[0] || keysDown[1] || keysDown[2] || keysDown[3]) {
                    LevelController.showHud = false;
                }
            }

            gameMode = 2;
        }

        if (isSelectPressed()) {
            scrollY -= 50;
            actionCooldown = 0;
        }

    }

    /**
     * Chooses which savedStats entry the next finished message box marks.
     */
    public static void setSelectedIndex(int index) {
        pendingEvent = index;
    }

    /**
     * Runs only while coins is 2. It paints the playing scene and charges energy by 16 per frame
     * up to 162, then counts 16 more frames at full energy before moving stage on by one.
     */
    private void updatePlaying(Graphics graphics) {
        switch (coins) {
            case 2:
                drawBackground = true;
                if (stage != 7) {
                    player.drawHud(graphics);
                }

                // Stage 7 draws the GameScene animation in place of the player's back layer; the
                // HUD is skipped too.
                if (stage != 7) {
                    player.paintBack(graphics);
                } else {
                    GameScene.instance.drawAnimation(graphics);
                }

                // Starting from 0, energy reaches 160 after 10 calls and is capped at 162 on the
                // 11th; lastKey then passes 15 on the 16th capped call if it started at 0.
                this.energy += 16;
                if (this.energy > 162) {
                    this.energy = 162;
                    ++lastKey;
                    if (lastKey > 15) {
                        actionCooldown = 0;
                        // Stages 1–11 advance by one and set confirmed. The step into stages 4 and
                        // 6 goes to screen 2, every other step to screen 22, and stage 12 only
                        // switches to screen 22. Neither energy nor lastKey is cleared here.
                        switch (stage) {
                            case 1:
                                stage = 2;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 2:
                                stage = 3;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 3:
                                stage = 4;
                                this.confirmed = true;
                                currentScreen = 2;
                                drawBackground = false;
                                break;
                            case 4:
                                stage = 5;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 5:
                                stage = 6;
                                this.confirmed = true;
                                currentScreen = 2;
                                drawBackground = false;
                                break;
                            case 6:
                                stage = 7;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 7:
                                stage = 8;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 8:
                                stage = 9;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 9:
                                stage = 10;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 10:
                                stage = 11;
                                this.confirmed = true;
                                currentScreen = 22;
                                drawBackground = false;
                                break;
                            case 11:
                                stage = 12;
                                this.confirmed = true;
                                drawBackground = false;
                                currentScreen = 22;
                                break;
                            case 12:
                                currentScreen = 22;
                                drawBackground = false;
                        }
                    }
                }

                drawHeaderFooter(graphics);
        }

    }

    /**
     * Clears cleared-level flags, message flags and level scores, resets the player and level
     * counters, and restores the message scroll, ready for a fresh game. player must already be
     * set, since its methods are called here.
     */
    private static void resetGame() {
        int index = LevelSelectScreen.levelCleared.length;

        while (--index >= 0) {
            LevelSelectScreen.levelCleared[index] = false;
        }

        index = savedStats.length;

        while (--index >= 0) {
            savedStats[index] = 0;
        }

        index = LevelSelectScreen.levelScores.length;

        while (--index >= 0) {
            LevelSelectScreen.levelScores[index] = 0;
        }

        player.resetEnergy();
        player.setFacingLeft();
        LevelSelectScreen.unlockedLevel = 1;
        LevelSelectScreen.selectedLevel = 1;
        scrollY = 52;
        LevelSelectScreen.resetProgress();
        extendedSave = false;
        lastKey = 0;
        currentLevel = 1;
    }

    /**
     * Draws a flame-like strip 63 pixels high across the bottom of the screen. The first call only
     * builds the palette, random source and heat grid and runs 25 warm-up steps so the flames have
     * already risen. Every later call advances the grid one step and maps each heat byte through
     * the palette to an ARGB pixel.
     */
    private void drawWaterEffect(Graphics graphics) {
        if (this.mapOffsets == null) {
            // first call: build the palette and the random heat source, then warm up the buffer
            this.stageCount = screenWidth;
            this.stageLevel = 63;
            this.mapOffsets = new int[this.stageLevel << 1];
            this.heatSource = new byte[(this.stageLevel + 2) * this.stageCount];
            this.heatBuffer = new byte[(this.stageLevel + 2) * this.stageCount];
            int paletteSize = this.stageLevel << 1;
            Random random = new Random(System.currentTimeMillis());
            int sourceSize = this.stageCount * this.stageLevel;

            int i;
            for (i = 0; i < sourceSize; ++i) {
                // nextInt() % 126 lies in -125..125, so its absolute value is 0..125: a valid
                // palette index that also fits in a signed byte.
                this.heatSource[i] = (byte) Math.abs(random.nextInt() % paletteSize);
            }

            // The palette runs black to red over entries 0..30, then red to yellow over 31..62,
            // and the last band fills 63..125.
            i = this.stageLevel << 1;
            int middle = this.stageLevel;
            int quarter = this.stageLevel >> 1;
            fillGradient(this.mapOffsets, 0, quarter, 0, 220, 0, 0, 0, 0);
            fillGradient(this.mapOffsets, quarter, middle, 220, 220, 0, 220, 0, 0);
            fillGradient(this.mapOffsets, middle, i, 220, 220, 220, 220, 128, 255);
            // Sized for all 65 grid rows, though only the first 63 are filled and drawn.
            this.mapIndexes = new int[this.stageCount * (this.stageLevel + 2)];

            // Warm-up: each step lets heat rise one more row, so 25 steps show flames on the first
            // drawn frame.
            for (i = 0; i < 25; ++i) {
                this.stepHeat();
            }
        } else {
            this.stepHeat();
            int pixel = 0;

            for (int row = 0; row < this.stageLevel; ++row) {
                for (int column = 0; column < this.stageCount; ++column) {
                    // Heat is never negative and at most 125, so it always indexes inside the
                    // 126-entry palette.
                    this.mapIndexes[pixel] = this.mapOffsets[this.heatBuffer[pixel]];
                    ++pixel;
                }
            }

            // Draws from the top of the pixel array with scan length equal to the width, placing
            // the 63 rows flush with the bottom edge.
            graphics.drawRGB(this.mapIndexes, 0, this.stageCount, 0, screenHeight - this.stageLevel, this.stageCount, this.stageLevel, false);
        }

    }

    // Feeds two fresh rows of random heat at the bottom and lets each cell cool towards the average of its neighbours below.
    private void stepHeat() {
        // Cycles 0..62, so each step feeds different random rows from heatSource.
        this.cooldown = (this.cooldown + 1) % this.stageLevel;
        int bottom = this.stageCount * this.stageLevel;
        int sourceOffset = this.cooldown * this.stageCount;
        // Copies two rows starting at row cooldown into grid rows 63 and 64; heatSource has 65
        // rows, so cooldown 62 still stays in bounds.
        System.arraycopy(this.heatSource, sourceOffset, this.heatBuffer, bottom, this.stageCount << 1);

        // Updates rows 1 to 62 from the top down. Each cell reads only rows below it, which this
        // pass has not yet touched, so it uses the previous step's values. Row 0 is never written
        // and stays at heat 0.
        for (int cell = this.stageCount; cell < bottom; ++cell) {
            int heat = this.heatBuffer[cell + (this.stageCount << 1)];
            // At column 0 the left read lands on the last cell of the previous row, and at the
            // last column the right read lands on the first cell of the next row.
            int left = this.heatBuffer[cell - 1 + this.stageCount];
            int below = this.heatBuffer[cell + this.stageCount];
            int right = this.heatBuffer[cell + 1 + this.stageCount];
            heat += left + below + right;
            // Averages the four cells and cools by one: 100, 80, 90 and 110 sum to 380, and 380 >>
            // 2 = 95, stored as 94. Heat fades as it rises and never drops below 0.
            heat >>= 2;
            this.heatBuffer[cell] = heat > 0 ? (byte) (heat - 1) : 0;
        }

    }

    /**
     * Fills palette entries from..to-1 with opaque colours interpolated from the start components;
     * the alpha byte is 255, so drawRGB shows them fully opaque.
     */
    private static void fillGradient(int[] palette, int from, int to, int startRed, int endRed, int startGreen, int endGreen, int startBlue, int endBlue) {
        int count = to - from;
        int redRange = 220 - startRed;
        int greenRange = endGreen - startGreen;
        int blueRange = startBlue - endBlue;

        for (int i = 0; i < count; ++i) {
            // In the first band (from 0, to 31, startRed 0), entry 15 gets red 15 × 220 / 31 = 106
            // with integer division.
            int red = startRed + i * redRange / count;
            int green = startGreen + i * greenRange / count;
            int blue = startBlue + i * blueRange / count;
            palette[from + i] = 255 << 24 | red << 16 | green << 8 | blue;
        }

    }
}
