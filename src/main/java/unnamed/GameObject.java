package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameObject {
    protected static short[] parts;
    protected static short[][] frames;
    protected static short[][] frameTable;

    /**
     * LevelMap passes the object type's data row and the spawn row.
     */
    public abstract void act(Player2 player, int[] objectRow, int[] spawnRow);

    public void draw(Graphics g, Image image, int[] objectRow, int[] spawnRow, int x, int y) {
	drawFrame(g, image, objectRow, spawnRow, x, y);
    }

    public void reset(int[] objectRow, int[] spawnRow) {
    }

    protected static void drawFrame(Graphics g, Image image, int[] objectRow, int[] spawnRow, int x, int y) {
	// Column 3 of the spawn row picks the frame in this type's row of frameTable. Tile coordinates
	// are shifted by 4 into pixels, the object row supplies pixel offsets, and the view origin is
	// subtracted.
	GameUtil.drawSprites(image, g, frames[frameTable[objectRow[2]][spawnRow[3]]], parts, (spawnRow[1] << 4) + objectRow[0] - x, (spawnRow[0] << 4) + objectRow[1] - y, 0, false);
    }

    protected static void drawAt(Graphics g, Image image, int row, int baseX, int baseY, int offX, int offY, int[] spawnRow) {
	GameUtil.drawSprites(image, g, frames[frameTable[row][spawnRow[3]]], parts, baseX - offX, baseY - offY, 0, false);
    }

    /**
     * True when the player strikes (state 14) on frame 2, its first strike frame, on the tile row
     * just above the object's bottom edge, and within 0 to 3 tiles in the facing direction.
     */
    protected static boolean isStruck(Player2 player, int[] objectRow, int[] spawnRow) {
	if(player.isStriking() && player.getFrameIndex() == 2) {
	    if(GameUtil.toTileIndex(player.getY()) == spawnRow[0] + objectRow[5] - 1) {
		int distance;
		if(player.getFacing() == 1) {
		    distance = GameUtil.toTile(player.getX()) - spawnRow[1];
		    if(distance <= 3 && distance >= 0) {
			return true;
		    }
		} else if(player.getFacing() == 2) {
		    distance = spawnRow[1] - GameUtil.toTile(player.getX());
		    if(distance <= 3 && distance >= 0) {
			return true;
		    }
		}
	    }

	    return false;
	} else {
	    return false;
	}
    }

    protected boolean isAtSlot(Player2 player, int[] objectRow, int[] spawnRow) {
	// The 2 moves the limit row down to the ground row that is compared with the spawn row.
	int ground = GameUtil.toTileIndex(player.getLimitY()) + 2;
	int targetX = GameUtil.toTile(player.getTargetX());

	// Matches when targetX lies within objectRow[4] tiles to the right of the spawn column.
	for(int i = 0; i < objectRow[4]; ++i) {
	    if(ground == spawnRow[0] && targetX == spawnRow[1] + i) {
		return true;
	    }
	}

	return false;
    }

    /**
     * LevelMap compares this fully qualified name when reusing instances; overriding it breaks
     * sharing.
     */
    public String toString() {
	return this.getClass().getName();
    }
}
