/*
 * Runs the whole game from paint(). Each call clears the screen and then branches on
 * currentScreen, so the menus, story pages, loading screen, results and the in-game view all share
 * one place for both drawing and logic. Input is read inside paint: each screen checks keys, moves
 * to another screen, then clears the keys. In-game, subState picks an update step and a matching
 * draw step. gameMode then picks how the player, enemies and message boxes are treated. The static
 * fields (stage, gameMode, player, enemies, camera, pendingEvent, coins and the flags) are state
 * that other classes read and write.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * FullCanvas, from the Nokia UI API, gives paint the whole display and passes soft keys through as
 * key codes. For that reason the screens draw their own left and right soft-key icons.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * On the title screen this decides whether menu entry 1 is drawn in the normal colours or the
     * greyed colours.
     */
    public static boolean hasSave = false;

    /**
     * Eleven record names, indexed 0 to 10.
     */
    public static final String[] recordNames = {
        "RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4",
        "RMSHW_5", "RMSHW_6", "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10"
    };

    /**
     * Set on the Graphics at the start of every paint. Its height sets the vertical placement of
     * the bottom-of-screen prompts, for example three font heights above the bottom edge.
     */
    private final Font font;
    private Thread gameThread = null;
    private short frameDelayMs = 90;

    /**
     * The full-screen clears use these on every frame. screenWidth >> 1 is the horizontal centre
     * used by most centred text.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Chooses the branch of the top-level switch in paint. It starts at 1, so the first frame
     * draws the level select screen. The stage exits of stages 3 and 5 set it to 2 directly; other
     * moves go through changeScreen.
     */
    private static int currentScreen = 1;
    /**
     * Index into spawnData, and into storyTexts as stage - 1, so story screen 3 needs stage of at
     * least 1. The exit checks and the player Y snapping both branch on it.
     */
    public static int stage = 0;
    public static int chapter2 = 6;

    /**
     * Selects both the update step and the draw step inside in-game screen 0. Values 4, 9 and 12
     * have only a draw step, so no player or enemy update runs on those frames.
     */
    protected static int subState = 0;

    /**
     * The whole array is walked without a null check in gameMode 2 and 3 and in the last level-up
     * step, so it must be filled before those run. Dead entries are skipped, not removed.
     */
    public static Monster[] enemies = null;
    public static Monster[] items = null;
    /**
     * Supplies both the background draw and the TileMap whose camera position and view size are
     * used for enemy culling.
     */
    public static MapView camera = null;
    public static Player2 player = null;

    /**
     * Line spacing given to drawWrappedText. It also sets the height of the countdown box
     * (lineHeight + 5).
     */
    private static int lineHeight;

    public static MIDlet midlet2;

    /**
     * Reset value of the level-10 countdown. lastFrameTime drops by one per frame and is divided
     * by 10 for display, so 1000 shows as 100 seconds, that is "1:40".
     */
    private static long frameInterval = 1000L;
    /**
     * Countdown units left on the timed level. It only moves while gameMode is 2.
     */
    private long lastFrameTime = frameInterval;
    /**
     * Set when the countdown runs out or when the stage-12 exit is reached. On the timed level,
     * when it is set and finished is not, the results screen 22 opens.
     */
    public static boolean loadDone = false;
    private long lastTime;
    /**
     * Step of the subState 9 sequence. It goes 0 to 4 and then stays at 4, which keeps the prompt
     * on screen.
     */
    private int counter;
    /**
     * cursorX2, cursorWidth and cursorHeight are added to the fixed box values of the scroll pages
     * 19 to 21.
     */
    private int cursorX2 = 10;
    private int cursorWidth = 90;
    private int cursorHeight = 80;

    /**
     * The level-up animation draws itemImage at the centre, levelUpImage1 as the six orbiting
     * sparks, and boardImage on top of the sparks in its later steps.
     */
    private Image levelUpImage1 = null;
    private Image itemImage = null;
    private Image boardImage = null;
    /**
     * Frame counter of the subState 12 animation. Each range of values is one phase, and the value
     * 27 waits for a key.
     */
    private int animStep = 0;
    /**
     * In the level-up animation this counts the degrees turned during the phase at fixed radius,
     * and ends that phase at 360.
     */
    private int cameraX = 0;
    /**
     * In the level-up animation this is the shared orbit angle in degrees. It is kept in 0..359 by
     * the % 360 steps.
     */
    private int cameraY = 0;
    /**
     * Distance of the sparks from the centre, in pixels. It shrinks from 200 by 10 per frame and
     * then stays at 29.
     */
    private int orbitRadius = 0;
    /**
     * Added to every spark angle, so with cameraY at 30 the first spark sits at 15 degrees.
     */
    private int angleOffset = -15;
    /**
     * Set only by the stage-12 exit. It keeps a later countdown expiry from opening the results
     * screen.
     */
    private boolean finished = false;
    private static Image titleImage = null;
    private Image backgroundImage = null;

    /**
     * In gameMode 3, the hints for pendingEvent 4 and 5 show only while one of dialogOpen and
     * battleMode is set. Other events always show.
     */
    public static boolean dialogOpen = false;
    public static boolean battleMode = false;
    /**
     * hintTexts2 and scrollIndex are reset by the screen 9 menu before one of the scroll pages
     * opens.
     */
    private String[] hintTexts2 = null;
    private int scrollIndex = 0;
    /**
     * Reset to 185 on every title-screen frame.
     */
    private int barTop = 185;
    /**
     * Play mode within screen 0. 0 draws the current state with drawBackground set. 1 snaps the
     * player Y and runs updatePlaying. 2 is normal play with enemies updating. 3 freezes the
     * player and shows hintTexts[pendingEvent].
     */
    public static int gameMode = 0;
    /**
     * Set true in gameMode 0 and false in gameMode 2 and in subState 4, on every frame those
     * branches draw.
     */
    private static boolean drawBackground = false;
    /**
     * Set by the exits of stages 4 and 6, cleared by the stage-5 exit. Screen 1 consumes it and
     * calls LevelSelectScreen.advanceLevel() once.
     */
    private boolean confirmed = false;
    private Image backIcon = null;
    private Image frameImage = null;
    private Image arrowImage = null;
    /**
     * Title animation data. The rows of levelData list indices into mbCFrames. Row 0 is played
     * once, row 1 is then looped, and frameOffsets is passed with every frame.
     */
    private short[] frameOffsets;
    private short[][] mbCFrames;
    private short[][] levelData;
    /**
     * Position in levelData[0]. Once it reaches the row length it is pinned at the last index, and
     * frameCount steps through levelData[1] instead.
     */
    private int frameIndex2;
    /**
     * Title menu entry being shown. Entry 1 is coloured by hasSave, and entry 3 is drawn in red.
     */
    private int menuIndex;
    /**
     * Highlighted entry of the three-entry menu on screen 9. It wraps in both directions and stays
     * in 0..2.
     */
    private int menuChoice;
    private int frameCount;
    /**
     * Fifth argument of drawWrappedText on the scroll pages. The title screen and screen 9 reset
     * it to 64.
     */
    private int maxSpeed = 64;
    /**
     * canScrollDown and canScrollUp decide whether the down arrow (y 267) and the up arrow (y 52)
     * are drawn on the scroll pages.
     */
    private boolean canScrollDown;
    private boolean canScrollUp;
    /**
     * Both are cleared at the start of each scroll-page frame, before handleScrollInput, so they
     * are only true on frames where that call sets them. When true, the second arrow cell is drawn
     * over the first.
     */
    private boolean downBlink;
    private boolean isDialogShown;
    private int cursorPos;
    public static boolean isSoundOn;
    /**
     * Stores the answer to the sound prompt: 0 when sound was turned on, 1 when it was turned off.
     */
    private static int choice;
    /**
     * When it is 5, backing out of screen 9 returns to the title screen 5 and restarts the music.
     * Otherwise it goes to screen 7.
     */
    private int menuGroup;
    /**
     * Time units used on the timed level, plus one. It is passed to drawResults.
     */
    private static int anchorY;
    /**
     * Frame counter that goes up once per frame on screen 14 and while the stage 6 and 10 event
     * transition is drawn.
     */
    private int blinkCount = 0;

    private static Image badgeImage = null;
    private static Image arrowImage2 = null;

    /**
     * Index into hintTexts for the message box shown in gameMode 3. Values 4 and 5 also start the
     * stage 6 and 10 transition.
     */
    public static int pendingEvent;
    /**
     * Set to 2 by every stage exit that switches to gameMode 1.
     */
    public static int coins;

    /**
     * Draws the current frame and also advances the game, because updates and input handling
     * happen inside the screen branches. Each call draws exactly one frame, so any per-frame
     * counter in here counts paint calls.
     */
    protected final void paint(Graphics g) {
        // Clearing to black first means screens that draw nothing (such as 16) show a black screen
        // and no leftovers from the last frame.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        switch (currentScreen) {
            case 0:
            {
                // Update pass of the in-game screen. It runs before the draw pass below, so each
                // frame shows the positions computed in that same call.
                switch (subState) {
                    case 0:
                    {
                        // In gameMode 3 the player is not updated, so the player stays still while
                        // a hint is on screen.
                        if (gameMode != 3) {
                            player.update();
                        }
                        // Each spawnData row is read as {tile column, bottom tile row, height in
                        // rows, flag}. The player has to be in that column with a pixel Y between
                        // (row - height) << 4 and row << 4. Minus binds tighter than <<, so for
                        // row 20 and height 3 the range is 272..320. A hit sets the flag to 1, and
                        // nothing here clears it.
                        for (int i = 0; i < spawnData[stage].length; i++) {
                            if (GameUtil.toTile(player.getX()) == spawnData[stage][i][0]
                                    && GameUtil.inRange(player.getY(), spawnData[stage][i][1] - spawnData[stage][i][2] << 4, spawnData[stage][i][1] << 4)) {
                                spawnData[stage][i][3] = 1;
                            }
                        }
                        // Skipped in gameMode 1 and 3, so the map does not act on the player while
                        // the exit snap or a hint is in progress.
                        if (gameMode != 3 && gameMode != 1) {
                            LevelMap.instance.updatePlayer(player);
                        }
                        // Only gameMode 2 updates enemies, and dead enemies are skipped.
                        if (gameMode == 2 && gameMode != 3) {
                            for (int i = 0; i < enemies.length; i++) {
                                if (!enemies[i].isDead()) {
                                    enemies[i].update(player);
                                }
                            }
                        }
                        // Called on every subState 0 frame in every gameMode, after the player and
                        // enemies have moved.
                        LevelController.instance.onPointer(player);
                        // stage exits: the player has to stand on the given tile row within the column range
                        switch (stage) {
                            // Most exits do the same three things: they switch to gameMode 1, set
                            // coins to 2 and play track 0 once with no loop. On the next draw,
                            // gameMode 1 snaps the player's Y for this stage.
                            case 1:
                                if (GameUtil.toTileIndex(player.getY()) == 23 && GameUtil.toTile(player.getX()) >= 84 && GameUtil.toTile(player.getX()) <= 90) {
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 2:
                                if (GameUtil.toTileIndex(player.getY()) == 49 && GameUtil.toTile(player.getX()) <= 64 && GameUtil.toTile(player.getX()) >= 59) {
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            // Stages 3 and 5 do not go through gameMode 1. When the player is in
                            // state 0 on the exit tiles, they move straight to the next stage and
                            // the loading screen 2.
                            case 3:
                                if (GameUtil.toTileIndex(player.getY()) == 35 && GameUtil.toTile(player.getX()) >= 65 && GameUtil.toTile(player.getX()) <= 68
                                        && player.getState() == 0) {
                                    stage = 4;
                                    currentScreen = 2;
                                }
                                break;
                            // Stages 4 and 6 also set confirmed, so the level select screen
                            // advances its level the next time it is drawn.
                            case 4:
                                if (GameUtil.toTileIndex(player.getY()) == 40 && GameUtil.toTile(player.getX()) >= 71 && GameUtil.toTile(player.getX()) <= 76) {
                                    gameMode = 1;
                                    coins = 2;
                                    confirmed = true;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 5:
                                if (GameUtil.toTileIndex(player.getY()) == 13 && GameUtil.toTile(player.getX()) >= 52 && GameUtil.toTile(player.getX()) <= 58
                                        && player.getState() == 0) {
                                    stage = 6;
                                    // Clears confirmed so that no level advance from an earlier
                                    // exit is still pending when stage 6 starts.
                                    confirmed = false;
                                    currentScreen = 2;
                                }
                                break;
                            case 6:
                                if (GameUtil.toTileIndex(player.getY()) == 13 && GameUtil.toTile(player.getX()) >= 74 && GameUtil.toTile(player.getX()) <= 76) {
                                    gameMode = 1;
                                    coins = 2;
                                    confirmed = true;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 8:
                                if (GameUtil.toTileIndex(player.getY()) == 40 && GameUtil.toTile(player.getX()) >= 0 && GameUtil.toTile(player.getX()) <= 3) {
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            // Stage 9 also places the player at X 1728, which is column 108 (1728
                            // / 16), inside the exit range 104..109.
                            case 9:
                                if (GameUtil.toTileIndex(player.getY()) == 16 && GameUtil.toTile(player.getX()) >= 104 && GameUtil.toTile(player.getX()) <= 109) {
                                    player.setX(1728);
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 10:
                                if (GameUtil.toTileIndex(player.getY()) == 75 && GameUtil.toTile(player.getX()) >= 64 && GameUtil.toTile(player.getX()) <= 65) {
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 11:
                                if (GameUtil.toTileIndex(player.getY()) == 19 && GameUtil.toTile(player.getX()) >= 94 && GameUtil.toTile(player.getX()) <= 98) {
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            // Stage 12 is the only exit that sets loadDone and finished. It has no
                            // Y snap in gameMode 1, so the player's Y is left unchanged.
                            case 12:
                                if (GameUtil.toTileIndex(player.getY()) == 22 && GameUtil.toTile(player.getX()) >= 50 && GameUtil.toTile(player.getX()) <= 54) {
                                    gameMode = 1;
                                    coins = 2;
                                    SoundManager.instance.playTrack(0, false);
                                    loadDone = true;
                                    finished = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // subState 1 hands the frame to the player's brain, which runs its transition
                    // on the player.
                    case 1:
                        player.brain.updateTransition(player);
                        break;
                    // refresh() runs before the controller update. In gameMode 3 the controller
                    // does not update.
                    case 2:
                        refresh();
                        if (gameMode != 3) {
                            LevelController.instance.update();
                        }
                        break;
                    default:
                        break;
                }

                // Draw pass. Things drawn later cover things drawn earlier: the map, then map
                // objects, sprites and enemies, then the mode-specific layer, and the back button
                // last.
                switch (subState) {
                    case 0:
                    {
                        camera.draw(g);
                        // Map objects are hidden in gameMode 1.
                        if (gameMode != 1) {
                            LevelMap.instance.drawObjects(g, camera.getMap());
                        }
                        drawSprites(g);
                        TileMap map = camera.getMap();
                        if (gameMode == 2 || gameMode == 3) {
                            // Enemies are culled to an area wider than the view. It reaches a
                            // quarter screen width to the left, a third to the right and a quarter
                            // height above and below. With camera X 100, screen and view width
                            // 240, the X range is 40..420.
                            for (int i = 0; i < enemies.length; i++) {
                                if (!enemies[i].isDead()
                                        && GameUtil.inRange(enemies[i].getX(), map.getCameraX() - screenWidth / 4, map.getCameraX() + map.getViewWidth() + screenWidth / 3)
                                        && GameUtil.inRange(enemies[i].getY(), map.getCameraY() - screenHeight / 4, map.getCameraY() + map.getViewHeight() + screenHeight / 4)) {
                                    enemies[i].draw(g);
                                }
                            }
                        }
                        switch (gameMode) {
                            case 0:
                                drawBackground = true;
                                drawCurrentState(g);
                                break;
                            case 1:
                                // Snaps the player's Y to one tile below the exit row checked
                                // above, at 16 pixels per tile. For stage 1 the row is 23, giving
                                // 24 * 16 = 384, and for stage 10 the row is 75, giving 76 * 16 =
                                // 1216. Stage 12 and other stages keep their Y.
                                switch (stage) {
                                    case 1:
                                        player.setPosition(player.getX(), 384);
                                        break;
                                    case 2:
                                        player.setPosition(player.getX(), 800);
                                        break;
                                    case 3:
                                        player.setPosition(player.getX(), 576);
                                        break;
                                    case 4:
                                        player.setPosition(player.getX(), 656);
                                        break;
                                    case 5:
                                        player.setPosition(player.getX(), 224);
                                        break;
                                    case 6:
                                        player.setPosition(player.getX(), 224);
                                        break;
                                    case 8:
                                        player.setPosition(player.getX(), 656);
                                        break;
                                    case 9:
                                        player.setPosition(player.getX(), 272);
                                        break;
                                    case 10:
                                        player.setPosition(player.getX(), 1216);
                                        break;
                                    case 11:
                                        player.setPosition(player.getX(), 320);
                                        break;
                                    default:
                                        break;
                                }
                                updatePlaying(g);
                                break;
                            // Effects are drawn over the player only while the player is dying.
                            // The overlay comes after, so it stays on top of both.
                            case 2:
                                drawBackground = false;
                                player.draw(g);
                                if (player.isDying()) {
                                    LevelMap.instance.drawEffects(g, camera.getMap());
                                }
                                player.drawOverlay(g);
                                break;
                            // Here the overlay is drawn before the player, the opposite of
                            // gameMode 2, and the message box covers both.
                            case 3:
                                player.drawOverlay(g);
                                player.draw(g);
                                if ((pendingEvent == 4) || (pendingEvent == 5)) {
                                    if ((dialogOpen) || (battleMode)) {
                                        drawMessageBox(g, hintTexts[pendingEvent]);
                                    }
                                } else {
                                    drawMessageBox(g, hintTexts[pendingEvent]);
                                }
                                break;
                            default:
                                break;
                        }
                        // && binds tighter than ||, so this is (stage 6 and event 4) or (stage 10
                        // and event 5 and gameMode not 1). The gameMode check applies only to the
                        // stage-10 case.
                        if (stage == 6 && pendingEvent == 4 || stage == 10 && pendingEvent == 5 && gameMode != 1) {
                            blinkCount++;
                            drawTransition(g, 4);
                        }
                        drawBackButton(g);
                        break;
                    }
                    // Black background under whatever the brain renders for the transition.
                    case 1:
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        player.brain.render(g, player);
                        drawBackButton(g);
                        break;
                    // The controller draws the whole frame. Its hint box appears only in gameMode
                    // 3 while LevelController.messageVisible is set.
                    case 2:
                        LevelController.instance.draw(g);
                        if (gameMode == 3 && LevelController.messageVisible) {
                            drawMessageBox(g, hintTexts[pendingEvent]);
                        }
                        drawBackButton(g);
                        break;
                    // subState 4 has no update step above, so GameScene does all its own drawing
                    // here, selected by gameMode.
                    case 4:
                        drawBackground = false;
                        switch (gameMode) {
                            case 0:
                                GameScene.instance.drawIntro(g);
                                drawCurrentState(g);
                                break;
                            case 1:
                                camera.draw(g);
                                LevelMap.instance.drawObjects(g, camera.getMap());
                                updatePlaying(g);
                                break;
                            case 2:
                                drawBackground = false;
                                GameScene.instance.paint(g);
                                break;
                            default:
                                break;
                        }
                        drawBackButton(g);
                        break;
                    // The scene is drawn frozen under the sequence on every frame. Steps 1 and 3
                    // add a dark layer, step 2 blacks out the scene, and steps 3 and 4 show the
                    // prompt text.
                    case 9:
                    {
                        camera.draw(g);
                        LevelMap.instance.drawObjects(g, camera.getMap());
                        drawSprites(g);
                        player.drawFrozen(g);
                        LevelMap.instance.drawEffects(g, camera.getMap());
                        // darken the frozen scene step by step, then show the prompt
                        switch (counter) {
                            case 0:
                                counter++;
                                refresh();
                                break;
                            case 1:
                                // -2013265920 is 0x88000000 as a 32-bit ARGB value.
                                fillAlphaRect(g, 0, 0, screenWidth, screenHeight, -2013265920);
                                counter++;
                                refresh();
                                break;
                            case 2:
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                counter++;
                                refresh();
                                break;
                            case 3:
                                drawLogo(g);
                                drawWrappedText(42, 0, screenWidth, screenHeight, 105, 10, lineHeight, dialogTexts[33], g);
                                g.setColor(16579764);
                                // Anchor 17 is HCENTER | TOP, so the line is centred and its top
                                // sits three font heights above the bottom edge.
                                g.drawString(dialogTexts[34], screenWidth >> 1, screenHeight - font.getHeight() * 3, 17);
                                drawLeftIcon(g, 4, screenHeight - 21);
                                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                                fillAlphaRect(g, 0, 0, screenWidth, screenHeight, -2013265920);
                                counter++;
                                // From step 3 the sequence calls holdFrame instead of refresh.
                                // Step 4 repeats without changing counter, so the prompt stays
                                // until counter is changed elsewhere.
                                holdFrame();
                                break;
                            case 4:
                                drawLogo(g);
                                drawWrappedText(42, 0, screenWidth, screenHeight, 105, 10, lineHeight, dialogTexts[33], g);
                                g.setColor(16579764);
                                g.drawString(dialogTexts[34], screenWidth >> 1, screenHeight - font.getHeight() * 3, 17);
                                drawLeftIcon(g, 4, screenHeight - 21);
                                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                                holdFrame();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 12:
                    {
                        // level-up animation: six sparks orbit the badge centred at (90, 90)
                        g.translate(32, 64);
                        g.setColor(0);
                        // Because of the translate, the fill starts at (-32, -64) to cover the
                        // real screen from its corner. Anchor 3 on the images below is HCENTER |
                        // VCENTER, so (90, 90) is their centre, which is (122, 154) on screen.
                        g.fillRect(-32, -64, screenWidth, screenHeight);
                        // Step 0 flashes white for one frame. Step 1 shows the item under the dark
                        // layer.
                        if (animStep == 0) {
                            g.setColor(16777215);
                            g.fillRect(-32, -64, screenWidth, screenHeight);
                            animStep++;
                        } else if (animStep == 1) {
                            g.drawImage(itemImage, 90, 90, 3);
                            fillAlphaRect(g, 0, 0, screenWidth, screenHeight, -2013265920);
                            animStep++;
                        } else if (animStep == 2) {
                            g.drawImage(itemImage, 90, 90, 3);
                            // Uses the Nokia DirectGraphics polygon call with an ARGB colour
                            // around the screen rectangle. It also sets the start angle (30) and
                            // radius (200) for the spiral.
                            GameUtil.getDirectGraphics(g)
                                    .drawPolygon(new int[]{0, screenWidth, screenWidth, 0}, 0, new int[]{0, 0, screenHeight, screenHeight}, 0, 4,
                                    -2013265920);
                            animStep++;
                            cameraY = 30;
                            orbitRadius = 200;
                        } else if (animStep == 3) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                // Turns degrees into a fixed-point radian value as deg * PI / 180.
                                // With cameraY 30, spark i = 1 and offset -15 this is 75 degrees.
                                // The radius multiplies the fixed cosine before toInt, so the
                                // result is in whole pixels.
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            cameraY += 15;
                            if (cameraY >= 360) {
                                cameraY %= 360;
                            }
                            // The spiral shrinks by 10 per frame and ends when the radius equals
                            // exactly 30: 200 - 10 * 17 = 30, so it takes 17 frames. The start
                            // value and the step must keep 30 reachable, or this phase never ends.
                            orbitRadius -= 10;
                            if (orbitRadius == 30) {
                                orbitRadius = 29;
                                animStep++;
                            }
                        } else if (animStep == 4) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            // At radius 29 the sparks turn one more full circle. cameraX adds 15
                            // per frame and ends the phase at 360, after 24 frames.
                            cameraY += 15;
                            cameraX += 15;
                            if (cameraY >= 360) {
                                cameraY %= 360;
                            }
                            if (cameraX == 360) {
                                animStep++;
                                cameraX = 0;
                            }
                        } else if (animStep <= 10) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            animStep++;
                        } else if (animStep <= 22) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            // Boards appear one spark at a time. Index (i - 10) / 2 makes each new
                            // board take two frames: at step 11, i = 10 and 11 both give spark 0.
                            // At step 22, i = 22 gives index 6, which is 360 degrees on, the same
                            // place as spark 0.
                            for (int i = 10; i <= animStep; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + (i - 10) / 2 * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            animStep++;
                        } else if (animStep <= 26) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            animStep++;
                        } else if (animStep == 27) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            // The four nested fills, each one pixel smaller on every side, make a
                            // bordered panel from (17, 93). The badge is drawn at its top-left and
                            // again through drawImageDirect at its bottom-right.
                            g.setColor(0);
                            g.fillRect(17, 93, 143, 60);
                            g.setColor(8796931);
                            g.fillRect(18, 94, 141, 58);
                            g.setColor(14460251);
                            g.fillRect(19, 95, 139, 56);
                            g.setColor(3543300);
                            g.fillRect(20, 96, 137, 54);
                            g.drawImage(badgeImage, 18, 94, 20);
                            GameUtil.drawImageDirect(g, badgeImage, 147, 139, 20, 24576);
                            g.drawImage(arrowImage2, 81, 143, 20);
                            g.setColor(15322225);
                            // Subtracting 32 and 64 cancels the translate, so the text is placed
                            // from the real screen centre. Anchor 65 is HCENTER | BASELINE.
                            g.drawString("雷暴技能升级!", (screenWidth >> 1) - 32, (screenHeight >> 1) + 25 - 64, 65);
                            // The animation stops at step 27 until select is pressed.
                            if (isSelectPressed()) {
                                animStep++;
                                clearKeys();
                            }
                        } else if (animStep <= 38) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            // After the key, the sparks spin at 15 degrees per frame for steps 28
                            // to 38 and then at 30 degrees per frame for steps 39 to 53.
                            cameraY += 15;
                            if (cameraY >= 360) {
                                cameraY %= 360;
                            }
                            animStep++;
                        } else if (animStep <= 53) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            cameraY += 30;
                            if (cameraY >= 360) {
                                cameraY %= 360;
                            }
                            animStep++;
                        } else if (animStep == 54) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(cameraY + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            cameraY += 30;
                            if (cameraY >= 360) {
                                cameraY %= 360;
                            }
                            // The offsets (-32, -64) cancel the translate, so the dark layer
                            // covers the whole screen.
                            fillAlphaRect(g, -32, -64, screenWidth, screenHeight, -2013265920);
                            animStep++;
                        } else if (animStep == 55) {
                            // Last step: it redraws the game scene under a dark layer and resets
                            // animStep, angle and radius, so the next level-up starts again from
                            // the white flash.
                            camera.draw(g);
                            LevelMap.instance.drawObjects(g, camera.getMap());
                            for (int i = 0; i < enemies.length; i++) {
                                if (!enemies[i].isDead()) {
                                    enemies[i].draw(g);
                                }
                            }
                            player.draw(g);
                            fillAlphaRect(g, -32, -64, screenWidth, screenHeight, -2013265920);
                            animStep = 0;
                            cameraY = 30;
                            orbitRadius = 200;
                            setSelection(0);
                        }
                        // Undoes the translate from the start of this branch, so the back button
                        // and the countdown below use normal screen coordinates.
                        g.translate(-32, -64);
                        drawBackButton(g);
                        break;
                    }
                    default:
                        break;
                }

                // countdown shown on the timed level
                switch (LevelSelectScreen.selectedLevel) {
                    case 10:
                    {
                        // seconds - seconds / 60 * 60 is seconds mod 60, padded to two digits.
                        // With lastFrameTime 65, seconds is 6 and the text is "0:06". With 1000 it
                        // is "1:40".
                        long seconds = lastFrameTime / 10L;
                        String secText = seconds - seconds / 60L * 60L < 10L
                                ? new StringBuffer().append("0").append(seconds - seconds / 60L * 60L).toString()
                                : new StringBuffer().append("").append(seconds - seconds / 60L * 60L).toString();
                        // Resets the clip to the full screen, because branches drawn earlier may
                        // leave it narrowed and the timer box would be cut.
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(6553600);
                        g.fillRect(0, 57, 35, lineHeight + 5);
                        drawOutlinedText(g, new StringBuffer().append(seconds / 60L).append(":").append(secText).toString(), 2,
                                59, 20);
                        if (gameMode == 2) {
                            lastFrameTime -= 1L;
                        }
                        // Expiry is checked in every gameMode. The counter is reset to
                        // frameInterval at the same time loadDone is set, so the results jump
                        // happens on this frame unless finished is set.
                        if (lastFrameTime <= 0L) {
                            lastFrameTime = frameInterval;
                            loadDone = true;
                        }
                        if (loadDone && !finished) {
                            changeScreen(22);
                        }
                        // Stores the elapsed units plus one: with lastFrameTime 975, (1000 - 975)
                        // / 10 = 2 and anchorY becomes 3. When fewer than 10 units have elapsed,
                        // including right after a reset, anchorY keeps its old value.
                        if ((frameInterval - lastFrameTime) / 10L != 0L) {
                            anchorY = (int) ((frameInterval - lastFrameTime) / 10L) + 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 1:
                // Consumes the advance requested by the exits of stages 4 and 6 exactly once,
                // before the list is drawn, so the new level shows on this frame.
                if (confirmed) {
                    LevelSelectScreen.advanceLevel();
                    confirmed = false;
                }
                LevelSelectScreen.instance.draw(g);
                drawLeftIcon(g, 4, screenHeight - 21);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                return;
            case 2:
                drawLoading(g);
                return;
            // Story page for the current stage. stage 1 uses storyTexts[0].
            case 3:
                drawLogo(g);
                drawStory(g, storyTexts[stage - 1], 0);
                drawBackButton(g);
                drawBlink(g, 89, 290);
                return;
            case 4:
                StartupScreen.drawSplash(g);
                return;
            case 5:
            {
                // These are reset on every title frame, so the scroll pages always open with
                // maxSpeed 64 and barTop 185.
                barTop = 185;
                maxSpeed = 64;
                cursorPos = 0;
                drawScrollingBackground(g);
                int textY = screenHeight - 38;
                String text = menuItems[menuIndex];
                if (menuIndex != 1) {
                    // Four copies offset by one pixel in the dark colour, then the main colour on
                    // top, give the text an outline. Anchor 17 centres it horizontally.
                    g.setColor(3541251);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(16776131);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // the continue entry is greyed out when there is no save
                if (hasSave && menuIndex == 1) {
                    g.setColor(3541251);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(16776131);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else if (!hasSave && menuIndex == 1) {
                    g.setColor(3673100);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(14853017);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // Entry 3 is also drawn by the first block, because it is not 1. This second pass
                // draws over it with a red fill.
                if (menuIndex == 3) {
                    g.setColor(3673100);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(16711680);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                int centerX = screenWidth >> 1;
                int frameY = screenHeight - 29;
                // play the intro frames once, then loop the idle frames
                frameIndex2++;
                if (levelData[0].length <= frameIndex2) {
                    frameIndex2 = levelData[0].length - 1;
                    frameCount++;
                    if (frameCount >= levelData[1].length) {
                        frameCount = 0;
                    }
                    GameUtil.drawFrame(frameImage, g, mbCFrames[levelData[1][frameCount]], frameOffsets, centerX, frameY, 0, false);
                } else {
                    GameUtil.drawFrame(frameImage, g, mbCFrames[levelData[0][frameIndex2]], frameOffsets, centerX, frameY, 0, false);
                }
                cursorPos = 0;
                // Input is handled after drawing, so a menu change shows on the next frame.
                handleTitleInput();
                return;
            }
            case 7:
                drawStatusScreen(g);
                return;
            case 8:
                StartupScreen.drawExit(g);
                return;
            case 9:
            {
                drawLogo(g);
                // The chosen entry is drawn with drawHighlightText and the other two with
                // drawShadowText, 25 pixels apart around the screen centre.
                switch (menuChoice) {
                    case 0:
                        drawHighlightText(g, dialogTexts[6], screenWidth >> 1, (screenHeight >> 1) - 25, 65);
                        drawShadowText(g, dialogTexts[7], screenWidth >> 1, screenHeight >> 1, 65);
                        drawShadowText(g, dialogTexts[8], screenWidth >> 1, (screenHeight >> 1) + 25, 65);
                        break;
                    case 1:
                        drawShadowText(g, dialogTexts[6], screenWidth >> 1, (screenHeight >> 1) - 25, 65);
                        drawHighlightText(g, dialogTexts[7], screenWidth >> 1, screenHeight >> 1, 65);
                        drawShadowText(g, dialogTexts[8], screenWidth >> 1, (screenHeight >> 1) + 25, 65);
                        break;
                    case 2:
                        drawShadowText(g, dialogTexts[6], screenWidth >> 1, (screenHeight >> 1) - 25, 65);
                        drawShadowText(g, dialogTexts[7], screenWidth >> 1, screenHeight >> 1, 65);
                        drawHighlightText(g, dialogTexts[8], screenWidth >> 1, (screenHeight >> 1) + 25, 65);
                        break;
                    default:
                        break;
                }
                drawLeftIcon(g, 4, screenHeight - 21);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                // Resets the scroll state on every frame this menu is shown, so whichever page 19
                // to 21 opens next starts unscrolled.
                maxSpeed = 64;
                canScrollDown = true;
                canScrollUp = false;
                hintTexts2 = null;
                scrollIndex = 0;
                // -7: right soft key (back)
                if (isKeyDown(-7)) {
                    // Setting frameIndex2 to the length of row 1 makes the title skip its intro
                    // whenever that length is at least the length of row 0.
                    frameIndex2 = levelData[1].length;
                    if (menuGroup == 5) {
                        changeScreen(5);
                        if (isSoundOn) {
                            SoundManager.instance.playTrack(2, true);
                        }
                    } else {
                        changeScreen(7);
                    }
                    clearKeys();
                    // This break leaves the top-level switch and ends paint, just like a return,
                    // so only one input is acted on per frame.
                    break;
                }
                if (isUpPressed()) {
                    menuChoice--;
                    if (menuChoice < 0) {
                        menuChoice = 2;
                    }
                    clearKeys();
                    break;
                }
                if (isDownPressed()) {
                    menuChoice++;
                    if (menuChoice > 2) {
                        menuChoice = 0;
                    }
                    clearKeys();
                    break;
                }
                // -6: left soft key (confirm)
                if (isSelectPressed() || isKeyDown(-6)) {
                    // Entries 0, 1 and 2 open pages 19, 20 and 21, whose titles are the same
                    // dialogTexts[6..8] shown in this menu.
                    switch (menuChoice) {
                        case 0:
                            changeScreen(19);
                            break;
                        case 1:
                            changeScreen(20);
                            break;
                        case 2:
                            changeScreen(21);
                            break;
                        default:
                            break;
                    }
                    clearKeys();
                }
                return;
            }
            case 10:
                drawSettingsScreen(g);
                return;
            case 11:
                drawHelpPage(g);
                return;
            case 13:
            {
                // sound prompt: left soft key or select turns sound on, right soft key turns it off
                if (!isKeyDown(-6) && !isSelectPressed()) {
                    if (isKeyDown(-7)) {
                        choice = 1;
                        isSoundOn = false;
                        changeScreen(14);
                        clearKeys();
                    }
                } else {
                    choice = 0;
                    isSoundOn = true;
                    changeScreen(14);
                    clearKeys();
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawString(dialogTexts[26], screenWidth >> 1, screenHeight >> 1, 65);
                // Soft-key labels at the bottom corners with anchor 20 (TOP | LEFT). The right one
                // is moved left by its character width so it ends at the screen edge.
                g.drawString("是", 0, screenHeight - font.getHeight(), 20);
                g.drawString("否", screenWidth - font.charWidth('否'), screenHeight - font.getHeight(), 20);
                return;
            }
            case 14:
            {
                // This runs on every frame that screen 14 is shown, not only on the first one.
                if (isSoundOn) {
                    SoundManager.instance.playTrack(2, true);
                } else {
                    SoundManager.disableSound(false);
                }
                drawScrollingBackground(g);
                blinkCount++;
                // Draws the outlined prompt only on the frames where isBlinkOn(5, 2) is true,
                // using the blinkCount increased just above.
                if (isBlinkOn(5, 2)) {
                    g.setColor(3541251);
                    g.drawString(dialogTexts[24], (screenWidth >> 1) - 1, screenHeight - 38, 17);
                    g.drawString(dialogTexts[24], (screenWidth >> 1) + 1, screenHeight - 38, 17);
                    g.drawString(dialogTexts[24], screenWidth >> 1, screenHeight - 38 - 1, 17);
                    g.drawString(dialogTexts[24], screenWidth >> 1, screenHeight - 38 + 1, 17);
                    g.setColor(16775117);
                    g.drawString(dialogTexts[24], screenWidth >> 1, screenHeight - 38, 17);
                }
                // Select returns to the title screen 5.
                if (isSelectPressed()) {
                    changeScreen(5);
                    clearKeys();
                }
                return;
            }
            // Nothing is drawn, so the screen stays at the black clear from the top of paint.
            case 16:
                return;
            case 17:
            {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(6553600);
                g.drawString(dialogTexts[25], (screenWidth >> 1) - 1, screenHeight - font.getHeight() * 3, 17);
                g.drawString(dialogTexts[25], (screenWidth >> 1) + 1, screenHeight - font.getHeight() * 3, 17);
                g.drawString(dialogTexts[25], screenWidth >> 1, screenHeight - font.getHeight() * 3 - 1, 17);
                g.drawString(dialogTexts[25], screenWidth >> 1, screenHeight - font.getHeight() * 3 + 1, 17);
                g.setColor(16579764);
                g.drawString(dialogTexts[25], screenWidth >> 1, screenHeight - font.getHeight() * 3, 17);
                drawLeftIcon(g, 4, screenHeight - 21);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                // Input is handled after the prompt and icons are drawn.
                handleResetInput();
                return;
            }
            case 18:
            {
                drawLogo(g);
                // Fixed story page storyTexts[11], drawn with mode 1, not the stage-based page of
                // screen 3.
                drawStory(g, storyTexts[11], 1);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawBlink(g, 89, 290);
                drawBackButton(g);
                return;
            }
            case 19:
            {
                downBlink = false;
                isDialogShown = false;
                handleScrollInput();
                drawLogo(g);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                drawHighlightText(g, dialogTexts[6], screenWidth >> 1, 33, 17);
                if (canScrollDown) {
                    // Draws the down arrow from the 11x9 cell at the left of arrowImage, mirrored,
                    // at y 267, and adds the cell at x 11 when the flag is set. The x position is
                    // the centre, minus a quarter of the image width, minus 1.
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20, GameUtil.TRANS_MIRROR);
                    if (isDialogShown) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20,
                                GameUtil.TRANS_MIRROR);
                    }
                }
                if (canScrollUp) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    if (downBlink) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    }
                }
                // With the default cursor fields these arguments come to 42, 64, 199 and 198.
                // Changing cursorX2, cursorWidth or cursorHeight moves or resizes the text box on
                // all three pages.
                drawWrappedText(32 + cursorX2, 64, 109 + cursorWidth, 120 + cursorHeight - 2, maxSpeed, 9, lineHeight, dialogTexts[27], g);
                return;
            }
            case 20:
            {
                downBlink = false;
                isDialogShown = false;
                // Same layout as page 19, with the second menu title and dialogTexts[28].
                handleScrollInput();
                drawLogo(g);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                drawHighlightText(g, dialogTexts[7], screenWidth >> 1, 33, 17);
                if (canScrollDown) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20, GameUtil.TRANS_MIRROR);
                    if (isDialogShown) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20,
                                GameUtil.TRANS_MIRROR);
                    }
                }
                if (canScrollUp) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    if (downBlink) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    }
                }
                drawWrappedText(32 + cursorX2, 64, 109 + cursorWidth, 120 + cursorHeight - 2, maxSpeed, 9, lineHeight, dialogTexts[28], g);
                return;
            }
            case 21:
            {
                downBlink = false;
                isDialogShown = false;
                // Same layout as page 19, with the third menu title and dialogTexts[29].
                handleScrollInput();
                drawLogo(g);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                drawHighlightText(g, dialogTexts[8], screenWidth >> 1, 33, 17);
                if (canScrollDown) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20, GameUtil.TRANS_MIRROR);
                    if (isDialogShown) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20,
                                GameUtil.TRANS_MIRROR);
                    }
                }
                if (canScrollUp) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    if (downBlink) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    }
                }
                drawWrappedText(32 + cursorX2, 64, 109 + cursorWidth, 120 + cursorHeight - 2, maxSpeed, 9, lineHeight, dialogTexts[29], g);
                return;
            }
            case 22:
                // The progress index is (chapter - 1) * 6 + section, so chapter 2, section 3 gives
                // 9. anchorY supplies the time from the timed level.
                drawResults(g, Monster.killCount, Player2.score, (player.chapter - 1) * 6 + player.section, anchorY, isNewRecord());
                return;
            case 23:
                drawExtraScreen(g);
                // Ends with break rather than return. Either way paint finishes after this screen.
                break;
            default:
                break;
        }
    }
}
