/*
 * Keeps the current level's object definitions, tile flags and spawn list in one shared instance,
 * loaded from resource files chosen by level id. loadLevel fills objectData with one row per
 * object type, tileFlags and spawnTable, creates a GameObject for each type row, and replaces
 * GameObject's static frame data. Each frame, updatePlayer and the draw methods walk spawnTable in
 * order and pass each spawn row, with its type's data row, to that type's object. Because several
 * spawns share one object, per-spawn state lives in the spawn row. The tile queries turn pixel
 * coordinates into a cell and test its flag. loadLevel must run before any method that reads the
 * tables, since they start null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mach.Zone;

public final class LevelMap {
    /**
     * One row per object type, read from the base file and passed on as objectRow; drawFrame reads
     * columns 0 and 1 as pixel offsets and column 2 as the frameTable row.
     */
    private int[][] objectData = null;
    /**
     * Indexed [tileRow][tileColumn]; the queries below test the values 0, 46, 47, 48 and 49.
     */
    private short[][] tileFlags = null;
    /**
     * Parallel to objectData. Entries 0 and 1 stay null, and one instance fills every entry whose
     * type name repeats.
     */
    private GameObject[] objects = null;
    /**
     * Each row is 9 ints: column 0 tile row, 1 tile column, 2 object type index, 3 frame index, 4
     * mode. Tile coordinates are shifted left by 4 to get pixels, so row 5, column 10 is drawn at
     * y 80, x 160.
     */
    private int[][] spawnTable = null;
    private Image currentSheet = null;
    /**
     * Indexed by sheetGroup, then by object type row; the rows hold 23 to 28 names. "" and "Zone"
     * map to Zone.instance; any other name is a class in package mach.
     */
    private static final String[][] objectTypes = {
        {
            "", "", "Zone", "Zone", "Zone", "Case", "BreakWall", "Push", "TurnFloorKnife", "UpOut", "UpOut", "Controlled", "Guillotine", "Guillotine", "Guillotine", "Guillotine", "Zone", "Zone", "StaticLine", "Zone", "Zone", "DebrisMap", "DebrisMap"
        },
        {
            "", "", "Zone", "SlideLine", "UpOut", "Case", "InOut", "Push", "Zone", "UpOut", "UpOut", "Controlled", "Controll", "Controll", "Guillotine", "Guillotine", "Controlled", "Controlled", "StaticLine", "Zone", "SwayLine", "Zone", "FallStone", "FallWall", "FireTurn", "DebrisMap", "DebrisMap", "Controlled"
        },
        {
            "", "", "FallStone", "FallWall", "Zone", "Case", "OutWall", "Push", "BreakWall", "UpOut", "InOut", "Controlled", "Controll", "Controll", "TurnFloorKnife", "FireTurn", "StaticLine", "Zone", "Zone", "Zone", "DebrisMap", "DebrisMap", "Controll", "Controlled"
        },
        {
            "", "", "Zone", "SlideLine", "UpOut", "Case", "FireTurn", "Push", "Zone", "InOut", "InOut", "FallWall", "Controll", "Controll", "Guillotine", "Guillotine", "Controlled", "Controlled", "StaticLine", "Zone", "SwayLine", "Zone", "FallStone", "DebrisMap", "DebrisMap", "Controlled"
        }
    };
    /**
     * Filled once by the constructor; loadLevel only picks one of them.
     */
    private Image[] sheets = new Image[3];
    private String sheetName;
    private String baseName;
    private String scriptName;
    private String flagsName;
    private int sheetGroup;
    public static final LevelMap instance = new LevelMap();
    /**
     * Holds the start time while drawObjects runs and the elapsed milliseconds once it returns.
     */
    private long lastDrawMillis = 0L;

    private LevelMap() {
	this.loadSheets();
    }

    private void loadSheets() {
	for(int i = 0; i < sheets.length; ++i) {
	    sheets[i] = GameUtil.loadImage("mb.pkg", (new StringBuffer()).append("jg").append(i + 1).append(".png").toString());
	}

    }

    /**
     * Ids 1 to 12 set the names. Any other id keeps the previous names, so the last level's files
     * are read again.
     */
    public final void loadLevel(int id) {
	try {
	    switch(id) {
	    case 1:
		this.sheetGroup = 0;
		this.sheetName = "jg1";
		this.baseName = "jgbase1";
		this.scriptName = "js1";
		this.flagsName = "jg1";
		break;
	    case 2:
		this.sheetGroup = 0;
		this.sheetName = "jg1";
		this.baseName = "jgbase1";
		this.scriptName = "js2";
		this.flagsName = "jg2";
		break;
	    case 3:
		this.sheetGroup = 1;
		this.sheetName = "jg2";
		this.baseName = "jgbase2";
		this.scriptName = "js3-1";
		this.flagsName = "jg3-1";
		break;
	    case 4:
		this.sheetGroup = 1;
		this.sheetName = "jg2";
		this.baseName = "jgbase2";
		this.scriptName = "js3-2";
		this.flagsName = "jg3-2";
		break;
	    case 5:
		this.sheetGroup = 2;
		this.sheetName = "jg3";
		this.baseName = "jgbase3";
		this.scriptName = "js4-1";
		this.flagsName = "jg4-1";
		break;
	    case 6:
		this.sheetGroup = 2;
		this.sheetName = "jg3";
		this.baseName = "jgbase3";
		this.scriptName = "js4-2";
		this.flagsName = "jg4-2";
		break;
	    case 7:
		this.sheetGroup = 3;
		this.sheetName = "jg2";
		this.baseName = "jgbase4";
		this.scriptName = "js5";
		this.flagsName = "jg5";
		break;
	    case 8:
		this.sheetGroup = 2;
		this.sheetName = "jg3";
		this.baseName = "jgbase3";
		this.scriptName = "js6";
		this.flagsName = "jg6";
		break;
	    case 9:
		this.sheetGroup = 1;
		this.sheetName = "jg2";
		this.baseName = "jgbase2";
		this.scriptName = "js7";
		this.flagsName = "jg7";
		break;
	    case 10:
		this.sheetGroup = 3;
		this.sheetName = "jg2";
		this.baseName = "jgbase4";
		this.scriptName = "js8";
		this.flagsName = "jg8";
		break;
	    case 11:
		this.sheetGroup = 3;
		this.sheetName = "jg2";
		this.baseName = "jgbase4";
		this.scriptName = "js9";
		this.flagsName = "jg9";
		break;
	    case 12:
		this.sheetGroup = 2;
		this.sheetName = "jg3";
		this.baseName = "jgbase3";
		this.scriptName = "js10";
		this.flagsName = "jg10";
	    }

	    // The sheet follows sheetName, not sheetGroup: group 3 also draws from the jg2 sheet.
	    if("jg1".equals(this.sheetName)) {
		this.currentSheet = this.sheets[0];
	    } else if("jg2".equals(this.sheetName)) {
		this.currentSheet = this.sheets[1];
	    } else if("jg3".equals(this.sheetName)) {
		this.currentSheet = this.sheets[2];
	    } else {
		this.currentSheet = null;
	    }

	    InputStream in = this.getClass().getResourceAsStream((new StringBuffer()).append("/").append(this.baseName).append(".dat").toString());
	    DataInputStream dis = new DataInputStream(in);
	    // Dropping the old arrays first lets them be collected while the new ones are allocated.
	    this.objectData = null;
	    this.objects = null;
	    // Dimension expressions are evaluated left to right, so the first int is the row count and
	    // the second the column count; the values then follow row by row.
	    this.objectData = new int[dis.readInt()][dis.readInt()];
	    this.objects = new GameObject[this.objectData.length];

	    int x;
	    for(int i = 0; i < this.objectData.length; ++i) {
		for(x = 0; x < this.objectData[i].length; ++x) {
		    this.objectData[i][x] = dis.readInt();
		}

		// rows 0 and 1 carry no object type
		if(i != 0 && i != 1) {
		    // The row index must lie inside this group's name row, or
		    // ArrayIndexOutOfBoundsException is thrown, which the IOException handler does not
		    // catch.
		    this.objects[i] = this.createObject(objectTypes[this.sheetGroup][i]);
		}
	    }

	    dis.close();
	    in = this.getClass().getResourceAsStream((new StringBuffer()).append("/").append(this.flagsName).append(".dat").toString());
	    dis = new DataInputStream(in);
	    this.tileFlags = null;
	    this.tileFlags = new short[dis.readInt()][dis.readInt()];
	    // The third header int is read and discarded.
	    dis.readInt();

	    int j;
	    for(x = 0; x < this.tileFlags.length; ++x) {
		for(j = 0; j < this.tileFlags[x].length; ++j) {
		    // The low byte is ignored. For example, 0x2F00 has high byte 47 and becomes 46, a left
		    // ledge edge, and a high byte of 0 gives -1, so file flags range from -1 to 254.
		    short value = dis.readShort();
		    // the tile flag is the high byte minus one
		    this.tileFlags[x][j] = (short)((value >>> 8 & 255) - 1);
		}
	    }

	    dis.close();
	    in = this.getClass().getResourceAsStream((new StringBuffer()).append("/").append(this.scriptName).append(".dat").toString());
	    dis = new DataInputStream(in);
	    this.spawnTable = null;
	    // Rows are always 9 wide. The header column count j must not exceed 9, and any columns
	    // beyond j stay 0.
	    this.spawnTable = new int[dis.readInt()][9];
	    j = dis.readInt();

	    for(x = 0; x < this.spawnTable.length; ++x) {
		for(int c = 0; c < j; ++c) {
		    this.spawnTable[x][c] = dis.readInt();
		}
	    }

	    dis.close();
	    // These are static fields read by every GameObject, so each load replaces the frame data
	    // for all of them.
	    GameObject.frames = GameUtil.readFdatFile((new StringBuffer()).append("/").append(this.sheetName).append(".fdat").toString());
	    GameObject.frameTable = GameUtil.readMdatFile((new StringBuffer()).append("/").append(this.sheetName).append(".mdat").toString());
	    GameObject.parts = GameUtil.readPicFile((new StringBuffer()).append("/").append(this.sheetName).append(".pdat").toString());
	    System.gc();
	} catch (IOException e) {
	    // An IOException leaves some fields from this level and some from the previous one,
	    // because each field is replaced as its file is read.
	    e.printStackTrace();
	}

    }

    /**
     * A shared object is reset once for each of its spawn rows, each time with that row.
     */
    public final void resetObjects() {
	for(int i = 0; i < this.spawnTable.length; ++i) {
	    int[] currentSpawn = this.spawnTable[i];
	    if(this.objects[currentSpawn[2]] != null) {
		this.objects[currentSpawn[2]].reset(this.objectData[currentSpawn[2]], currentSpawn);
	    }
	}

    }

    public final void updatePlayer(Player2 player) {
	for(int i = 0; i < this.spawnTable.length; ++i) {
	    if(this.objects[this.spawnTable[i][2]] != null) {
		this.objects[this.spawnTable[i][2]].act(player, this.objectData[this.spawnTable[i][2]], this.spawnTable[i]);
	    }
	}

    }

    /**
     * Any nonzero flag, including -1 and the ledge and rope flags, counts as free; cells outside
     * the map count as blocked.
     */
    public final boolean isFree(int x, int y) {
	int tileX = GameUtil.toTileIndex(x);
	int tileY = GameUtil.toTile(y);
	if(this.isOutOfBounds(tileX, tileY)) {
	    return false;
	} else if(this.tileFlags[tileY][tileX] == 0) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Needs flag 0 and a y at or below the top pixel of the computed tile row.
     */
    public final boolean isLandable(int x, int y) {
	int tileX = GameUtil.toTileIndex(x);
	int tileY = GameUtil.toTile(y);
	if(this.isOutOfBounds(tileX, tileY)) {
	    return false;
	} else if(this.tileFlags[tileY][tileX] == 0 && y >= tileY << 4) {
	    return true;
	} else {
	    return false;
	}
    }

    public final boolean isLedgeLeftEdge(int x, int y) {
	int tileX = GameUtil.toTileIndex(x);
	int tileY = GameUtil.toTile(y);
	if(this.isOutOfBounds(tileX, tileY)) {
	    return false;
	} else if(this.tileFlags[tileY][tileX] == 46) {
	    return true;
	} else {
	    return false;
	}
    }

    public final boolean isLedgeRightEdge(int x, int y) {
	int tileX = GameUtil.toTileIndex(x);
	int tileY = GameUtil.toTile(y);
	if(this.isOutOfBounds(tileX, tileY)) {
	    return false;
	} else if(this.tileFlags[tileY][tileX] == 49) {
	    return true;
	} else {
	    return false;
	}
    }

    public final boolean isStepUp(int x, int y) {
	int tileX = GameUtil.toTileIndex(x);
	int tileY = GameUtil.toTile(y);
	if(this.isOutOfBounds(tileX, tileY)) {
	    return false;
	} else if(this.tileFlags[tileY][tileX] == 48) {
	    return true;
	} else {
	    return false;
	}
    }

    public final boolean isRope(int x, int y) {
	int tileX = GameUtil.toTileIndex(x);
	int tileY = GameUtil.toTile(y);
	if(this.isOutOfBounds(tileX, tileY)) {
	    return false;
	} else if(Math.abs(this.tileFlags[tileY][tileX]) == 47) {
	    return true;
	} else {
	    return false;
	}
    }

    public final void drawObjects(Graphics g, TileMap map) {
	this.lastDrawMillis = System.currentTimeMillis();

	for(int i = 0; i < this.spawnTable.length; ++i) {
	    // The visible window has a margin of a quarter screen on the left and top and a third of a
	    // screen on the right. With a screen width of 240, x must lie from cameraX-60 to
	    // cameraX+viewWidth+80.
	    if(GameUtil.inRange(this.spawnTable[i][1] << 4, map.cameraX - GameCanvas.screenWidth / 4, map.cameraX + map.viewWidth + GameCanvas.screenWidth / 3) && GameUtil.inRange(this.spawnTable[i][0] << 4, map.cameraY - GameCanvas.screenHeight / 4, map.cameraY + map.viewHeight + GameCanvas.screenHeight / 4)) {
		// Each object starts from the full-screen clip, whatever clip an earlier draw left behind.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// On stage 9, object types 2 and 21 are not drawn.
		if(this.objects[this.spawnTable[i][2]] != null && (GameCanvas.stage != 9 || this.spawnTable[i][2] != 21 && this.spawnTable[i][2] != 2)) {
		    this.objects[this.spawnTable[i][2]].draw(g, this.currentSheet, this.objectData[this.spawnTable[i][2]], this.spawnTable[i], map.cameraX, map.cameraY);
		}
	    }
	}

	this.lastDrawMillis = System.currentTimeMillis() - this.lastDrawMillis;
    }

    public final void drawEffects(Graphics g, TileMap map) {
	for(int i = 0; i < this.spawnTable.length; ++i) {
	    if(GameUtil.inRange(this.spawnTable[i][1] << 4, map.cameraX - GameCanvas.screenWidth / 4, map.cameraX + map.viewWidth + GameCanvas.screenWidth / 3) && GameUtil.inRange(this.spawnTable[i][0] << 4, map.cameraY - GameCanvas.screenHeight / 4, map.cameraY + map.viewHeight + GameCanvas.screenHeight / 4)) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// && binds tighter than ||, so type 12 draws only on stages 1 and 2, while types 14 and 16
		// draw on every stage. There is no null check here; these rows get objects at load when
		// objectData has that many rows. drawObjects draws the same spawns too, so they are
		// painted twice when both methods run.
		if((GameCanvas.stage == 1 || GameCanvas.stage == 2) && this.spawnTable[i][2] == 12 || this.spawnTable[i][2] == 14 || this.spawnTable[i][2] == 16) {
		    this.objects[this.spawnTable[i][2]].draw(g, this.currentSheet, this.objectData[this.spawnTable[i][2]], this.spawnTable[i], map.cameraX, map.cameraY);
		}
	    }
	}

    }

    /**
     * Setting the mode, column 4, also resets column 3, the frame index that drawFrame reads.
     */
    public static void setObjectMode(int rowIndex, int mode) {
	// rowIndex indexes spawnTable, not objectData.
	instance.spawnTable[rowIndex][4] = mode;
	instance.spawnTable[rowIndex][3] = 0;
    }

    public static int getObjectMode(int rowIndex) {
	return instance.spawnTable[rowIndex][4];
    }

    /**
     * tileY is checked first, so tileFlags[tileY] is indexed only when the row exists.
     */
    public final boolean isOutOfBounds(int tileX, int tileY) {
	if(tileY < this.tileFlags.length && tileY >= 0 && tileX < this.tileFlags[tileY].length && tileX >= 0) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * There is no bounds check, and the change lasts until the next loadLevel reloads the flags.
     */
    public final void setTile(int row, int col, short tile) {
	this.tileFlags[row][col] = tile;
    }

    /**
     * Reuses an existing object by matching its class name. On an empty name, "Zone" or a
     * reflection failure, Zone.instance is returned. newInstance needs an accessible no-argument
     * constructor.
     */
    private GameObject createObject(String type) {
	for(int i = 0; i < this.objects.length; ++i) {
	    if(this.objects[i] != null && this.objects[i].toString().equals((new StringBuffer()).append("mach.").append(type).toString())) {
		return this.objects[i];
	    }
	}

	if(!"".equals(type) && !"Zone".equals(type)) {
	    try {
		return (GameObject)Class.forName((new StringBuffer()).append("mach.").append(type).toString()).newInstance();
	    } catch (ClassNotFoundException e) {
		e.printStackTrace();
	    } catch (InstantiationException e) {
		e.printStackTrace();
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    }

	    return Zone.instance;
	} else {
	    return Zone.instance;
	}
    }
}
