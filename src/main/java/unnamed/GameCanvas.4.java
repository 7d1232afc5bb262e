/*
 * Full-screen game canvas for a Nokia MIDlet that owns the frame loop, key state, the staged level
 * loader with its progress bar, save writing and a few overlay drawings. run() repaints roughly
 * every frameDelayMs milliseconds, and each paint is expected to dispatch on the static state
 * value to helpers such as updateStage, updateBoard and drawTransition. Key events only record one
 * current key, which the static is*Pressed queries read, so other classes poll input instead of
 * receiving events. Most progress lives in static fields shared with Player2, LevelMap,
 * LevelController and Monster, so the order of resets in updateStage matters to those classes.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
	public static boolean hasSave = false;
	/**
	 * Index 0 is written on every save; indexes 1 to 9 are also written for the selected level, as
	 * saveGame shows.
	 */
	public static final String[] recordNames = { "RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4", "RMSHW_5",
			"RMSHW_6", "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10" };
	private final Font font;
	private Thread gameThread = null;
	/**
	 * Target frame period in milliseconds used by run() to pad each frame with sleep.
	 */
	private short frameDelayMs = 90;
	public static int CANVAS_W;
	public static int CANVAS_H;
	/**
	 * Main screen selector; hideNotify, updateStage and drawTransition switch it, and setState
	 * lets other classes do the same.
	 */
	private static int state = 1;
	public static int stage = 0;
	public static int phase = 0;
	public static int chapter2 = 6;
	protected static int subState = 0;
	public static Monster[] items = null;
	public static MapView camera = null;
	public static Player2 player = null;
	private static int lineHeight;
	public static MIDlet midlet2;
	private static long frameInterval = 1000L;
	private long lastFrameTime = frameInterval;
	public static boolean isDrawLoad = false;
	private long m_previousTime;
	private static int currentKey = 0;
	private int counter;
	private int topOffset = 80;
	private Image alterImage = null;
	private short[] alterPositions;
	private short[][] alterFrames;
	private short[][] alterMaps;
	private Image overlayImage = null;
	private ByteArrayOutputStream byteBuffer = null;
	private DataOutputStream dataOut = null;
	private boolean isStega = false;
	private static int stageLoadState = 0;
	private static Image barFrame = null;
	private static Image titleImage = null;
	private Image[] bossImages = new Image[10];
	private Image bossIcon = null;
	private int bossImageIndex = 0;
	private int sectionImageIndex = 0;
	private int boardY = 80;
	private int section_x = 0;
	private int section_y = 0;
	private int counter2 = 0;
	private int counter3 = 0;
	private int introStep = 0;
	private int introTimer = 0;
	private int introFrame = 0;
	private int timer = 0;
	private int drawOffset = 0;
	public static boolean firstPieceShown = false;
	public static boolean secondPieceShown = false;
	private int barTop = 185;
	private int counter4 = 0;
	private int introPhase = 0;
	private int introDelay = 0;
	public static int gameState = 0;
	private static boolean display = false;
	private boolean overlayVisible = false;
	private Image iconImage = null;
	public static boolean isSoundOn;
	private int previousState;
	private int menuCursor;
	private int currentSpawnIndex;
	public static int currentLevel = 1;
	private int currentStage = 1;
	private static long lastSecond;
	private static int anchorY;
	private boolean isBossStage = false;
	private boolean isFireHeld = false;
	public static int pieceType;
	public static int[] savedStats = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private int introTick;
	private static int introCount;
	public static int itemCount;
	private int deathTimer;
	private int barTarget = -185;
	private boolean unlocked = false;
	/**
	 * Cleared to all false whenever a stage finishes loading.
	 */
	public static boolean[] isKeyPressed = new boolean[4];

	public final void run() {
		lastSecond = System.currentTimeMillis();
		// The loop keeps running only while gameThread still points at this thread, so stopLoop
		// ends it after the current frame without interrupting it.
		while (gameThread == Thread.currentThread()) {
			long startTime = System.currentTimeMillis();

			long currentTime = System.currentTimeMillis();
			// Counts whole seconds into anchorY only while state is 0 and gameState is 2; any
			// other state pauses the count because lastSecond is then left behind.
			if (state == 0 && gameState == 2 && currentTime - lastSecond > 1000L) {
				anchorY++;
				lastSecond = currentTime;
			}

			// serviceRepaints blocks until paint has run, so the measured time below includes
			// drawing.
			if (isShown()) {
				repaint();
				serviceRepaints();
			}

			this.m_previousTime = System.currentTimeMillis() - startTime;
			try {

				// Sleeps away the rest of the period: a 30 ms frame sleeps 60 ms with the 90 ms
				// default, while a frame of 90 ms or more only yields.
				if (this.m_previousTime < this.frameDelayMs) {
					Thread.sleep(this.frameDelayMs - this.m_previousTime);
				} else {
					Thread.yield();
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Starting twice is harmless because a second thread is made only when none is set.
	 */
	public final synchronized void startLoop() {
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
	}

	public final synchronized void stopLoop() {
		this.gameThread = null;
	}

	protected final void keyPressed(int keyCode) {

		// Key code -10 is dropped before currentKey is touched, so the previous key stays
		// recorded.
		if (keyCode == -10) {
			return;
		}

		// The raw code is stored first so soft keys and digits survive when no game action below
		// matches.
		currentKey = keyCode;

		if (display) {
			return;
		}

		// Directional and fire keys are rewritten to their MIDP game action values, so is*Pressed
		// can test either the action or the keypad digit.
		switch (getGameAction(keyCode)) {
			case 1: // UP
				currentKey = 1;
				break;

			case 5: // RIGHT
				currentKey = 5;
				break;

			case 2: // LEFT
				currentKey = 2;
				break;

			case 6: // DOWN
				currentKey = 6;
				break;

			case 8: // FIRE / SELECT
				currentKey = 8;
				break;
		}

	}

	/**
	 * Releasing any key clears the single recorded key, so only one key at a time is ever tracked.
	 */
	protected final void keyReleased(int keyCode) {
		currentKey = 0;
	}

	/**
	 * previousState is kept unless the current state is one of the six listed, so hiding again
	 * from those states does not overwrite the saved one.
	 */
	protected final void hideNotify() {
		if (state != 19 && state != 20 && state != 21 && state != 7 && state != 9 && state != 10) {
			this.previousState = state;
		}

		// Only these four states are switched to state 7 with the cursor at the top and the key
		// cleared; all sounds stop in every case.
		if (state == 0 || state == 18 || state == 3 || state == 23) {
			state = 7;
			this.menuCursor = 0;
			currentKey = 0;

		}
		SoundManager.instance.stopAll();
	}

	public static boolean isKeyDown(int key) {
		return currentKey == key;
	}

	/**
	 * Returns false whenever display is set, and keyPressed also skips its mapping in that case.
	 */
	public static boolean isUpPressed() {
		if(!display) {
			return(currentKey == 1 || currentKey == '2');
		}
		return false;
	}

	public static boolean isRightPressed() {
		if(!display) {
			return(currentKey == 5 || currentKey == '6');
		}
		return false;
	}

	public static boolean isLeftPressed() {
		if(!display) {
			return(currentKey == 2 || currentKey == '4');
		}
		return false;
	}

	public static boolean isDownPressed() {
		if(!display) {
			return(currentKey == 6 || currentKey == '8');
		}
		return false;
	}
	public static boolean isSelectPressed() {
		if(!display) {
			return(currentKey == 8 || currentKey == '5');
		}
		return false;
	}

	public static boolean isKey0Pressed() {
		if(!display) {
			return(currentKey == '0');
		}
		return false;
	}
	
	public static boolean isKey1Pressed() {
		if(!display) {
			return(currentKey == '1');
		}
		return false;
	}
	
	public static boolean isKey3Pressed() {
		if(!display) {
			return(currentKey == '3');
		}
		return false;
	}

	public static boolean isPoundPressed() {
		if(!display) {
			return(currentKey == '#');
		}
		return false;
	}
	/**
	 * Lets callers consume a key so a press held across several frames acts only once.
	 */
	public static void clearKey() {
		currentKey = 0;

	}

	public static void setState(int s) {
		state = s;
	}

	public static void setSelection(int s) {
		subState = s;
	}

	public static int getSelection() {
		return subState;
	}

	// -6 / -7 are the left and right soft keys
	private void updateBoard() {
		// Select, fire or the -6 soft key confirms; the -7 soft key leaves to state 5 and plays
		// track 2 in a loop when sound is on.
		if (isSelectPressed() || isKeyDown(-6)) {
			counter = 0;
			// Counts entries marked with a 1 in column 3 starting from -1: with entries 0 and 1
			// marked it ends at 1, and -1 means nothing is marked so nothing is respawned.
			int spawnCount = -1;
			for (int i = 0; i < spawnData[stage].length; i++) {
				if (spawnData[stage][i][3] == 1) {
					spawnCount++;
				}
			}
			if (spawnCount != -1) {
				EnemyLoader.instance.loadWave(stage);
				LevelController.instance.reset();

				// Per stage, sets the listed LevelMap rows to a count of 0 before respawning;
				// stages without a case keep their rows.
				switch (stage) {
					case 3:
						for (int i = 47; i <= 51; i++) LevelMap.setRowCount(i, 0);
						for (int i = 63; i <= 67; i++) LevelMap.setRowCount(i, 0);
						LevelMap.setRowCount(46, 0);
						break;
					case 4:
						for (int i = 71; i <= 77; i++) LevelMap.setRowCount(i, 0);
						LevelMap.setRowCount(1, 0);
						break;
					case 5:
						for (int i = 23; i <= 27; i++) LevelMap.setRowCount(i, 0);
						for (int i = 35; i <= 39; i++) LevelMap.setRowCount(i, 0);
						for (int i = 44; i <= 48; i++) LevelMap.setRowCount(i, 0);
						break;
					case 6:
						for (int i = 37; i <= 48; i++) LevelMap.setRowCount(i, 0);
						break;
					case 8:
						for (int i = 66; i <= 73; i++) LevelMap.setRowCount(i, 0);
						break;
					case 9:
						for (int i = 164; i <= 174; i++) LevelMap.setRowCount(i, 0);
						for (int i = 187; i <= 193; i++) LevelMap.setRowCount(i, 0);
						LevelMap.setRowCount(11, 0);
						break;
					case 11:
						LevelMap.setRowCount(8, 0);
						break;
				}

				camera.map.resetBounds();
				// Spawn columns 0 and 1 are tile coordinates shifted left by 4, so tile 5 becomes
				// pixel 80; column 4 is passed as a byte.
				player.spawn(
						(spawnData[stage][spawnCount][0] << 4),
						(spawnData[stage][spawnCount][1] << 4),
						(byte) spawnData[stage][spawnCount][4]
						);
				player.setAutoTurn(false);

				subState = 0;
			}
			currentKey = 0;
		} else if (isKeyDown(-7)) {
			counter = 0;
			state = 5;
			if (isSoundOn) {
				SoundManager.instance.playTrack(2, true);
			}
			currentKey = 0;
		}
		
	}

	/**
	 * Clears the column-3 mark on every spawn entry of every stage, which leaves updateBoard with
	 * nothing to respawn.
	 */
	public static void clearMarks() {
		for (int i = 0; i < spawnData.length; i++) {
			for (int j = 0; j < spawnData[i].length; j++) {
				spawnData[i][j][3] = 0;
			}
		}
	}

	/**
	 * Builds the rectangle as four corners in clockwise order and fills it through the device
	 * graphics, which take the colour as an argument instead of using g's current colour.
	 */
	public static void fillQuad(Graphics g, int x, int y, int w, int h, int color) {
		int[] xPoints = { x, x + w, x + w, x };
		int[] yPoints = { y, y, y + h, y + h };

		GameUtil.getDirectGraphics(g).fillPolygon(xPoints, 0, yPoints, 0, 4, color);
	}

	/**
	 * Each npc row holds a tile position in columns 0 and 1 and a sprite id in column 2; ids above
	 * 10 are always drawn there.
	 */
	private void drawSprites(Graphics g) {

		for (int i = 0; i < npcData[stage].length; i++) {

			if (npcData[stage][i][2] > 10) {
				drawTile(g, npcData[stage][i][2], (npcData[stage][i][0] << 4) - camera.map.x,
						(npcData[stage][i][1] << 4) - camera.map.y);

			} else {
				// Ids of 10 or less are drawn at the alternate tile in columns 3 and 4, and only
				// while the player's x and y plus 16 resolve to the row's own tile.
				if (GameUtil.toTile(player.getX()) == npcData[stage][i][0]
						&& GameUtil.toTile(player.getY() + 16) == npcData[stage][i][1]) {
					drawTile(g, npcData[stage][i][2], (npcData[stage][i][3] << 4) - camera.map.x,
							(npcData[stage][i][4] << 4) - camera.map.y);

				}
			}

		}
	}

	/**
	 * Maps a sprite id to an index into alterMaps: ids 1 to 9 keep their value, 10 to 14 become 0,
	 * 12, 15, 14 and 13, and any other id draws nothing.
	 */
	private void drawTile(Graphics g, int SpriteID, int x, int y) {
		int spriteIndex = -1;
		switch (SpriteID) {

			case 1:
				spriteIndex = SpriteID;
				break;
			case 2:
				spriteIndex = SpriteID;
				break;
			case 3:
				spriteIndex = SpriteID;
				break;
			case 4:
				spriteIndex = SpriteID;
				break;
			case 5:
				spriteIndex = SpriteID;
				break;
			case 6:
				spriteIndex = SpriteID;
				break;
			case 7:
				spriteIndex = SpriteID;
				break;
			case 8:
				spriteIndex = SpriteID;
				break;
			case 9:
				spriteIndex = SpriteID;
				break;

			case 10:
				spriteIndex = 0;
				break;
			case 11:
				spriteIndex = 12;
				break;
			case 12:
				spriteIndex = 15;
				break;
			case 13:
				spriteIndex = 14;
				break;
			case 14:
				spriteIndex = 13;
				break;

			default:
				break;
		}
		// The first entry of the mapped alterMaps row picks which frame of alterFrames is drawn
		// from alterImage at the given screen point.
		if (spriteIndex != -1) {
			GameUtil.drawSprites(alterImage, g, alterFrames[alterMaps[spriteIndex][0]], alterPositions, x, y, 0,
					false);
		}

	}

	/**
	 * Serialises stage, level, current stage, the twelve level scores, selected stats, score, jump
	 * power and speed level in a fixed order, so a reader must read ints and the final byte in
	 * exactly this order.
	 */
	private void saveGame() {
		try {
			byteBuffer = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteBuffer);

			dataOut.writeInt(GameCanvas.stage);
			dataOut.writeInt(GameCanvas.currentLevel);
			dataOut.writeInt(currentStage);

			dataOut.writeInt(LevelSelectScreen.levelScores[0]);
			dataOut.writeInt(LevelSelectScreen.levelScores[1]);
			dataOut.writeInt(LevelSelectScreen.levelScores[2]);
			dataOut.writeInt(LevelSelectScreen.levelScores[3]);
			dataOut.writeInt(LevelSelectScreen.levelScores[4]);
			dataOut.writeInt(LevelSelectScreen.levelScores[5]);
			dataOut.writeInt(LevelSelectScreen.levelScores[6]);
			dataOut.writeInt(LevelSelectScreen.levelScores[7]);
			dataOut.writeInt(LevelSelectScreen.levelScores[8]);
			dataOut.writeInt(LevelSelectScreen.levelScores[9]);
			dataOut.writeInt(LevelSelectScreen.levelScores[10]);
			dataOut.writeInt(LevelSelectScreen.levelScores[11]);

			dataOut.writeInt(GameCanvas.savedStats[0]);
			dataOut.writeInt(GameCanvas.savedStats[1]);
			dataOut.writeInt(GameCanvas.savedStats[2]);
			dataOut.writeInt(GameCanvas.savedStats[3]);
			dataOut.writeInt(GameCanvas.savedStats[4]);
			dataOut.writeInt(GameCanvas.savedStats[5]);
			dataOut.writeInt(player.score);
			dataOut.writeInt(GameCanvas.savedStats[8]);
			dataOut.writeInt(GameCanvas.savedStats[9]);
			dataOut.writeInt(GameCanvas.savedStats[10]);
			dataOut.writeInt(player.jumpPower);
			dataOut.writeByte(player.speedLevel);
			dataOut.flush();

			// The same bytes go to record 0 and, unless selectedLevel is 10, to that level's own
			// record name.
			GameUtil.saveRecord(recordNames[0], byteBuffer.toByteArray());
			if (LevelSelectScreen.selectedLevel != 10) {
				GameUtil.saveRecord(recordNames[LevelSelectScreen.selectedLevel], byteBuffer.toByteArray());
			}
			dataOut.close();
			byteBuffer.close();
		} catch (IOException e) {
		}
		GameCanvas.hasSave = true;
	}

	/**
	 * Called once per paint while loading: stageLoadState rises by one per call and heavy work is
	 * done only at 10, 20 and so on up to 90, so the bar keeps moving between steps.
	 */
	private void updateStage(Graphics g) {
		switch (stageLoadState) {
			case 10:
				camera.loadLevel(stage);
				break;

			case 20:
				LevelMap.instance.loadLevel(stage);
				break;

			case 30:
				LevelMap.instance.updateObjects();
				break;

			case 40:
				EnemyLoader.instance.loadWave(stage);
				break;

			case 50:
				// Stage 7 does not place the player; it initialises GameScene and sets subState 4
				// instead.
				switch (stage) {
					case 1:
						player.initialize(-15, 832, camera.map);
						break;
					case 2:
						player.initialize(-15, 800, camera.map);
						break;
					case 3:
						player.initialize(-15, 176, camera.map);
						break;
					case 4:
						player.initialize(16, 176, camera.map);
						break;
					case 5:
						player.initialize(-15, 592, camera.map);
						break;
					case 6:
						player.initialize(17, 592, camera.map);
						break;
					case 7:
						GameScene.instance.init();
						subState = 4;
						break;
					case 8:
						player.initialize(1408, 656, camera.map);
						break;
					case 9:
						player.initialize(-15, 800, camera.map);
						break;
					case 10:
						player.initialize(-15, 1216, camera.map);
						break;
					case 11:
						player.initialize(-15, 800, camera.map);
						break;
					case 12:
						player.initialize(784, 192, camera.map);
						break;
				}
				// Requests collection after placement because the earlier steps have loaded the
				// map and the wave.
				System.gc();
				break;

			case 60:
				switch (stage) {
					case 1:
						Player2.tick = 0;
						phase = 3;
						chapter2 = 6;
						break;
					case 2:
						Player2.tick = 0;
						phase = 3;
						chapter2 = 6;
						break;
					case 3:
						Player2.tick = 0;
						phase = 4;
						chapter2 = 6;
						break;
					case 4:
						phase = 4;
						chapter2 = 6;
						break;
					case 5:
						Player2.tick = 0;
						phase = 4;
						chapter2 = 6;
						break;
					case 6:
						phase = 4;
						chapter2 = 6;
						break;
					case 7:
						Player2.tick = 0;
						phase = 3;
						chapter2 = 6;
						break;
					case 8:
						Player2.tick = 0;
						phase = 4;
						chapter2 = 6;
						break;
					case 9:
						Player2.tick = 0;
						phase = 4;
						chapter2 = 6;
						break;
					case 10:
						Player2.tick = 0;
						phase = 4;
						chapter2 = 6;
						break;
					case 11:
						Player2.tick = 0;
						phase = 4;
						chapter2 = 6;
						break;
					case 12:
						Player2.tick = 0;
						phase = 0;
						chapter2 = 0;
						player.speedLevel = 1;
						break;
				}
				break;

			case 70:

				switch (stage) {
					case 1:
						bossImageIndex = 0;
						sectionImageIndex = 1;
						break;
					case 2:
						bossImageIndex = 1;
						sectionImageIndex = 2;
						break;
					case 3:
						sectionImageIndex = 3;
						bossImageIndex = 2;
						break;
					case 4:
						sectionImageIndex = 3;
						bossImageIndex = 2;
						break;
					case 5:
						sectionImageIndex = 4;
						bossImageIndex = 3;
						break;
					case 6:
						sectionImageIndex = 4;
						bossImageIndex = 3;
						break;
					case 7:
						sectionImageIndex = 5;
						bossImageIndex = 4;
						break;
					case 8:
						sectionImageIndex = 6;
						bossImageIndex = 5;
						break;
					case 9:
						sectionImageIndex = 7;
						bossImageIndex = 6;
						break;
					case 10:
						sectionImageIndex = 8;
						bossImageIndex = 7;
						break;
					case 11:
						sectionImageIndex = 9;
						bossImageIndex = 8;
						break;
					case 12:
						sectionImageIndex = 10;
						bossImageIndex = 9;
						break;
				}

				// Boss images are cached by index, so stages sharing an index, such as 3 and 4,
				// load the image only once.
				if (bossImages[bossImageIndex] == null) {
					bossImages[bossImageIndex] = GameUtil.loadImage("mc.pkg",
							"secion_" + sectionImageIndex + ".png");
				}

				if (bossIcon == null) {
					bossIcon = GameUtil.loadImage("mc.pkg", "screenboard.png");
				}

				// Resets every intro counter drawTransition reads, and gameState 0 makes the intro
				// start from the beginning.
				boardY = 80;
				section_x = 0;
				section_y = 0;
				counter2 = 0;
				counter3 = 0;
				introStep = 0;
				counter4 = 3;
				introTimer = 0;
				introFrame = 0;
				gameState = 0;
				introDelay = 0;
				introPhase = 0;
				barTop = 185;
				introTick = 0;
				introCount = 0;
				break;

			case 90:
				LevelController.instance.reset();
				break;
		}

		// Bar width follows the counter: with a title image 180 px wide, step 50 shows 50 * 180 /
		// 100 = 90 px through the clip.
		stageLoadState++;
		int progress = stageLoadState;
		g.setColor(0);
		g.fillRect(0, 0, CANVAS_W, CANVAS_H);

		// Draws the frame as a left half and a mirrored right half, each clipped to 98 px, so one
		// image serves both ends.
		g.setClip(17, 279, 98, 20);
		g.drawImage(barFrame, 17, 279, 20);

		g.setClip(115, 279, 98, 20);
		GameUtil.drawImageDirect(g, barFrame, 115, 279, 20, GameUtil.TRANS_MIRROR);

		int barWidth = (progress * titleImage.getWidth()) / 100;
		g.setClip(25, 288, barWidth, titleImage.getHeight());
		g.drawImage(titleImage, 25, 288, 20);
		g.setClip(0, 0, CANVAS_W, CANVAS_H);

		g.setColor(0xFFAA00);
		// Text is centred horizontally with its top four line heights above the bottom edge.
		g.drawString("读取中...", CANVAS_W >> 1, CANVAS_H - (lineHeight << 2), 17);
		// At 100 the loader finishes: it picks the next state, resets per-stage flags and
		// counters, and sets stageLoadState back to 0 for the next load.
		if (stageLoadState == 100) {
			if (stage == 7) {
				subState = 4;
				Monster.defeats = 0;
			} else {

				subState = 0;
			}

			player.setFacingLeft();

			if (stage == 12) {
				state = 0;
				counter4 = 0;
				gameState = 0;
				player.faceTo((byte) 1);
				lastFrameTime = frameInterval;
			} else {
				state = 3;
			}
			stageLoadState = 0;
			// Stages 4 and 6 override the state 3 chosen above and go straight to state 0 with
			// gameState 2, so the second counter starts running immediately.
			switch (stage) {
				case 4:
				case 6:
					gameState = 2;
					counter4 = 0;
					state = 0;
					break;

			}
			player.setWaiting(false);
			counter = 0;
			deathTimer = 0;
			barTop = 185;
			barTarget = 185;
			lastSecond = 0;
			anchorY = 0;
			currentSpawnIndex = 0;

			isDrawLoad = false;
			secondPieceShown = false;
			firstPieceShown = false;
			itemCount = 0;

			for (int l = 0; l < isKeyPressed.length; l++) {
				isKeyPressed[l] = false;
			}

			isStega = false;

			if (stage == 12) {
				isBossStage = true;
			} else {
				isBossStage = false;
			}

			if (stage == 7) {
				isFireHeld = true;
			} else {
				isFireHeld = false;
			}

			if (stage == 12) {
				Monster.defeats = 0;
			}
			if (stage == 1) {
				player.speedLevel = 1;
			}
			LevelController.toggleState = true;
			// Monster.defeats ends at 0 for every stage here, whatever the stage checks above did.
			Monster.defeats = 0;
			unlocked = false;
			System.gc();
		}
	}

	/**
	 * While gameState is 3 it shows the collected piece; otherwise it advances introTimer by 16
	 * per call and draws the top and bottom bars until the intro ends.
	 */
	private void drawTransition(Graphics g, int elapsed) {
		if (gameState == 3) {
			player.resetState(0);
			// Piece types 4 and 5 use slots 0 and 1 of lastPieces; calls 1 to 3 always draw it,
			// calls 4 to 17 draw it only when blinkOn agrees, and call 18 drops it and sets the
			// matching shown flag.
			if (pieceType == 4) {
				itemCount++;
				if (itemCount < 18) {
					if (itemCount >= 0 && itemCount <= 3) {
						LevelController.lastPieces[0].renderIdle(g);
						introTimer = 0;
					} else if (blinkOn(2, 2)) {
						LevelController.lastPieces[0].renderIdle(g);
					}
				} else {
					LevelController.lastPieces[0] = null;
					firstPieceShown = true;
				}
			} else if (pieceType == 5) {
				itemCount++;
				if (itemCount < 18) {
					if (itemCount >= 0 && itemCount <= 3) {
						LevelController.lastPieces[1].renderIdle(g);
						introTimer = 0;
					} else if (blinkOn(2, 2)) {
						LevelController.lastPieces[1].renderIdle(g);
					}
				} else {
					LevelController.lastPieces[1] = null;
					secondPieceShown = true;
				}
			}
		} else if (gameState != 3) {
			introTimer += 16;
		}
		for (int i = 0; i < 4; i++) {
			// Ends the intro when introTimer minus twice the icon height lands strictly inside the
			// 32 px past the canvas width: with height 40 and width 240, only introTimer 336 falls
			// between 320 and 352.
			if (-(bossIcon.getHeight() << 1) + introTimer > CANVAS_W
					&& -(bossIcon.getHeight() << 1) + introTimer < CANVAS_W + 32) {
				state = 0;
				gameState = 2;
				drawOffset = 0;
			} else {
				if (gameState == 2 || gameState == 3) {
					break;
				}
				timer++;
				// After 29 loop passes drawOffset grows by one per pass, up to four per call,
				// sliding the top bar up and the bottom bar down off screen.
				if (timer > 29) {
					drawOffset++;
				}
				
				g.setClip(0, 0, CANVAS_W, CANVAS_H);
				g.setColor(0x2C0001);
				g.fillRect(0, 0 - drawOffset, CANVAS_W, 47);
				g.setColor(0x571416);
				g.drawLine(0, 44 - drawOffset, CANVAS_W, 44 - drawOffset);
				g.drawLine(0, 46 - drawOffset, CANVAS_W, 46 - drawOffset);
				
				g.setColor(0x2C0001);
				g.fillRect(0, CANVAS_H - 32 + drawOffset, CANVAS_W, 32);
				g.setColor(0x571416);
				g.drawLine(0, CANVAS_H - 32 + drawOffset, CANVAS_W, CANVAS_H - 32 + drawOffset);
				g.drawLine(0, CANVAS_H - 32 + 2 + drawOffset, CANVAS_W, CANVAS_H - 32 + 2 + drawOffset);
			}
		}
	}

}
