/*
 * Runs a side-scrolling flight segment as a per-frame state machine driven by paint: state 0
 * redraws and picks the next state, 1 wipes the screen open and brings the sprite in, 3 applies
 * hold-to-climb physics and scrolls the map, 2 plays the crash animation and respawns at a warp
 * zone, and 5 hands control back to GameCanvas. setState clears the motion accumulators on
 * entering the crash state. init takes the sprite data from EnemyLoader, loads level 7 and places
 * the sprite at startTile, and the shared instance runs it when the class loads. Positions are
 * pixels, and tile values become pixels through << 4, that is × 16.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
	private int velocity = 0;
	private int fall = 0;
	private int climb = 0;
	private int climbStep = 0;
	private int fallStep = 0;
	private int savedClimb = 0;
	private int savedFall = 0;
	private static int posX = 0;
	private int posY = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Selects the paint branch: 0 restart, 1 fly in after a crash, 2 crash, 3 flying, 5 end.
	 */
	private static int state;
	private Image spriteImage = null;
	private short[] parts;
	private short[][] frames;
	private short[][] sequences;
	private int stateTimer = 0;

	public static final GameScene instance = new GameScene();
	/**
	 * Tile coordinates; (0, 12) becomes pixel (0, 192) in init.
	 */
	private int[] startTile = new int[] { 0, 12 };
	// x range start, x range end, respawn tile x, respawn tile y
	private int[][] warpZones = new int[][] { { 0, 73, 3, 11 },
			{ 74, 146, 84, 9 }, { 147, 219, 146, 14 } };
	private boolean crashed = false;
	private int animFrame = 0, seqIndex = 0, loopCount = 0;
	private boolean finished = false;
	private int wipeProgress = 20;
	private boolean transitionDone = false;
	private boolean wipeDone = false;
	public static boolean introOver = false;
	private int frameCount = 0;

	private GameScene() {
		init();
	}

	/**
	 * Entering state 2 zeroes every climb and fall accumulator, so the first flying frame after
	 * respawn starts from rest; stateTimer is zeroed too for the 30-frame pause in state 1.
	 */
	final void setState(int newState) {
		if (newState == 2) {
			stateTimer = 0;
			fall = 0;
			savedFall = 0;
			savedClimb = 0;
			climb = 0;
			climbStep = 0;
			fallStep = 0;
		}
		state = newState;
	}

	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			// Clearing the crash animation and wipe fields here lets the next crash and wipe start
			// from their first frame.
			resetFlags();
			GameCanvas.mapView.draw(g);
			LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
			drawAnimation(g);
			Player2.drawFlightHud(g, Player2.fragments, GameCanvas.maxFragments);
			// Only a crash sets crashed, so the first pass goes straight to flying.
			if (crashed) {
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				setState(1);
			} else {
				setState(3);
			}
			break;
		case 1:
			transitionDone = false;
			GameCanvas.mapView.draw(g);
			LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
			Player2.drawFlightHud(g, Player2.fragments, GameCanvas.maxFragments);
			if (wipeDone) {
				// The sprite moves 2 px per frame only while posX is 45 or less; beyond that
				// stateTimer counts frames and the 31st switches to flying, skipping the sprite
				// draw on that frame through the break.
				if (posX > 45) {
					stateTimer++;
					if (stateTimer > 30) {
						setState(3);
						break;
					}
					drawAnimation(g);
				} else {
					posX += 2;
					drawAnimation(g);
				}
			} else {
				drawWipe(g, 1);
			}
			break;
		case 3:
			resetFlags();
			// Holding lowers climb by 1 per frame until velocity drops below -4. Releasing raises
			// fall by 1 per frame until velocity exceeds 11. Each branch restores the other's
			// last value through savedClimb and savedFall. For example, with climb -3 and savedFall
			// 5, one held frame makes climb -4 and velocity 1.
			if (GameCanvas.isSelectPressed()) {
				climbStep = -1;
				if (velocity < -4)
					climbStep = 0;
				else {
					climbStep = -1;
				}
				climb += climbStep;
				savedClimb = climb;
				fallStep = 0;
				fall = savedFall;
			} else if (!GameCanvas.isSelectPressed()) {
				fallStep = 1;
				if (velocity > 11)
					fallStep = 0;
				else {
					climbStep = 1;
				}
				fall += fallStep;
				climb = savedClimb;
				climbStep = 0;
				savedFall = fall;
			}

			velocity = fall + climb;

			// Horizontal speed is a fixed 4 px per frame.
			posX += 4;
			posY += velocity;
			// The camera follows vertically only while posY is more than half a screen below the
			// top and above the map's bottom (mapRows × 16 px). With mapRows 20 and screenHeight
			// 208 that band is 104 to 216 px; at exactly either edge no branch runs and the
			// previous scroll values stay.
			if (posY < GameCanvas.screenHeight / 2) {
				scrollX = 4;
				scrollY = 0;
			} else if ((posY > GameCanvas.screenHeight / 2)
					&& (posY < (GameCanvas.mapView.map.mapRows << 4) - GameCanvas.screenHeight
							/ 2)) {
				scrollX = 4;
				scrollY = velocity;
			} else if (posY > (GameCanvas.mapView.map.mapRows << 4) - GameCanvas.screenHeight / 2) {
				scrollX = 4;
				scrollY = 0;
			}

			GameCanvas.player.placeAt(posX, posY);
			LevelMap.instance.updatePlayer(GameCanvas.player);
			GameCanvas.mapView.scrollBy(scrollX, scrollY);
			GameCanvas.mapView.draw(g);
			LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
			drawAnimation(g);
			Player2.drawFlightHud(g, Player2.fragments, GameCanvas.maxFragments);
			// The collision check below still runs on this frame and can replace state 5 with
			// state 2.
			if (posX > 3488) {
				setState(5);
			}

			// The probe point is 5 px behind and 5 px below the sprite position; any non-free tile
			// there counts as a crash.
			if (!LevelMap.instance.isFree(posX - 5, posY + 5)) {
				setState(2);
			}
			break;
		case 2:
			// Setting crashed makes the next state 0 pass black out the screen and go to state 1
			// instead of straight to flying.
			crashed = true;
			wipeDone = false;
			GameCanvas.mapView.draw(g);
			LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
			// crash animation: hold the last frame, then mark it finished
			seqIndex++;
			if (seqIndex >= sequences[1].length) {
				seqIndex = sequences[1].length - 1;
				if (++loopCount > 5) {
					finished = true;
				}
			}
			GameUtil.drawSprites(spriteImage, g, frames[sequences[1][seqIndex]],
					parts, posX - GameCanvas.mapView.map.cameraX, posY
							- GameCanvas.mapView.map.cameraY, 0, false);
			Player2.drawFlightHud(g, Player2.fragments, GameCanvas.maxFragments);
			if (finished) {
				drawWipe(g, 0);
				if (transitionDone) {
					// Each zone's tile range is scaled to pixels; posX 1500 lies in tiles 74 to
					// 146 (1184 to 2336 px), so the sprite respawns at (1344, 144).
					for (int i = 0; i < warpZones.length; i++) {
						if (posX >= warpZones[i][0] << 4
								&& posX <= warpZones[i][1] << 4) {
							posX = warpZones[i][2] << 4;
							posY = warpZones[i][3] << 4;
						}
					}

					// Places the camera so the sprite sits 45 px right of and 100 px below its
					// origin, the same offset init uses.
					GameCanvas.mapView.map.snapTo(posX - 45, posY - 100);
					setState(0);
				}
			}
			break;
		case 5:
			// Nothing leaves state 5 here, so these calls repeat on every frame this state is
			// painted.
			GameCanvas.mapView.draw(g);
			LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
			drawAnimation(g);
			GameCanvas.gameMode = 1;
			GameCanvas.exitState = 2;
			SoundManager.instance.playTrack(0, false);
		}

		frameCount += 1;
	}

	public final void drawAnimation(Graphics g) {
		// Sequence 0 loops: the frame counter wraps to 0 after its last entry.
		if (++animFrame >= sequences[0].length) {
			animFrame = 0;
		}
		GameUtil.drawSprites(spriteImage, g, frames[sequences[0][animFrame]],
				parts, posX - GameCanvas.mapView.map.cameraX, posY
						- GameCanvas.mapView.map.cameraY, 0, false);
	}

	private void resetFlags() {
		finished = false;
		seqIndex = 0;
		loopCount = 0;
		wipeProgress = 20;
		transitionDone = false;
		wipeDone = false;
	}

	/**
	 * Draws one strip per 16 px column. Mode 0 widens the strips as wipeProgress falls, covering
	 * the screen; mode 1 narrows them, uncovering it, with the leftmost strips widest. With 15
	 * columns, strip 0 in mode 0 is 12 px wide at progress 19 and 41 px at -10.
	 */
	private void drawWipe(Graphics g, int wipeMode) {
		g.setColor(0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// wipeProgress runs from 20 down to -10 over 30 calls and then stops. Only the call that
		// reaches -10 sets transitionDone and wipeDone.
		if (wipeProgress > -10) {
			wipeProgress--;
			if (wipeProgress == -10) {
				transitionDone = true;
				wipeDone = true;
			}
		}

		switch (wipeMode) {
		case 0:
			for (int i = 0; i < GameCanvas.screenWidth / 16; i++) {
				g.fillRect(i << 4, 0, 16 - wipeProgress + GameCanvas.screenWidth / 16
						- i, GameCanvas.screenHeight);
			}
			break;
		case 1:
			for (int i = 0; i < GameCanvas.screenWidth / 16; i++) {
				g.fillRect(i << 4, 0, wipeProgress + GameCanvas.screenWidth / 16 - i,
						GameCanvas.screenHeight);
			}
			break;
		}
	}

	public final void init() {
		// Sprite data is fetched only when absent, so a later init call keeps what is already
		// held.
		if (spriteImage == null) {
			spriteImage = EnemyLoader.flyImage;

		}
		if (parts == null) {
			parts = EnemyLoader.flyParts;
			frames = EnemyLoader.flyFrames;
			sequences = EnemyLoader.flySequences;
		}

		velocity = 0;
		stateTimer = 0;
		posX = startTile[0] << 4;
		posY = startTile[1] << 4;
		GameCanvas.mapView.loadLevel(7);
		GameCanvas.mapView.map.snapTo(posX - 45, posY - 100);
		crashed = false;
		state = 0;
		introOver = false;
	}

	/**
	 * Moves the sprite 2 px per frame with no physics until posX reaches 45, then raises introOver
	 * for the caller.
	 */
	public final void drawIntro(Graphics g) {
		if (posX < 45)
			posX += 2;
		else {
			introOver = true;
		}

		GameCanvas.mapView.draw(g);
		LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);

		drawAnimation(g);
	}
}
