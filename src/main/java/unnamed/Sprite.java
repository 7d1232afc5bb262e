package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Base sprite class — handles animation playback and frame rendering
* for game characters. */
public class Sprite {

	protected int x = 0;
	protected int y = 0;
	protected int state;
	/**
	 * Position in world coordinates; drawOffsetX and drawOffsetY hold the screen position.
	 */
	public final int getX() {
		return this.x;
	}

	/** Screen position at which the current frame is drawn. */
	protected int drawOffsetX = 0;
	protected int drawOffsetY = 0;

	public int maxHp;
	public int hp;

	public int getY() {
		return this.y;
	}

	public final int getHp() {
		return this.hp;
	}

	/**
	 * Returns the maximum hit points of the player or monster.
	 */
	public final int getMaxHp() {
		return this.maxHp;
	}

	protected final int getCurrentState() {
		return this.state;
	}

	/** Facing used by drawFrame: 1 left, drawn mirrored, or 2 right. */
	protected byte facing = 2;
	/** Tile map shared by all sprites, set by the first initialize call. */
	protected static TileMap stage;
	protected Image image = null;

	/** Current frame within the playing animation sequence. */
	protected int frameIndex;
	protected short[] parts;
	/**
	 * Only the first sprite's tile map is stored as the shared stage; maps passed later are
	 * ignored while stage is set.
	 */
	public void initialize(int x, int y, TileMap tileMap) {
		this.x = x;
		this.y = y;
		if(stage == null) {
			stage = tileMap;
		}

	}

	/** Renders the current frame of the given animation sequence, wrapping to its first frame at the end. */
	protected final void drawFrame(Graphics g, int seq) {
		// Wraps the counter in place, so drawing can change frameIndex, and the logic reading it
		// later sees the reset value.
		if(this.frameIndex >= this.sequences[seq].length) {
			this.frameIndex = 0;
		}

		switch (this.facing) {
			case 1:
				GameUtil.drawSprites(this.image, g, this.frames[this.sequences[seq][this.frameIndex]], this.parts, this.drawOffsetX, this.drawOffsetY, 0, true);
				break;
			case 2:
				GameUtil.drawSprites(this.image, g, this.frames[this.sequences[seq][this.frameIndex]], this.parts, this.drawOffsetX, this.drawOffsetY, 0, false);
				break;
			default:
				break;
		}

	}

	protected short[][] frames;
	/** Animation sequences: frame indices into frames. */
	protected short[][] sequences;
	/** Restarts the animation at its first frame. */
	protected final void resetFrame() {
		this.frameIndex = 0;
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	/** Advances the animation frame counter. */
	protected final void advanceFrame() {
		++this.frameIndex;
	}

	protected final void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}
}
