/*
 * Scrolls and draws a 16-pixel tile map for the current level. The constructor loads four layer
 * images from lm.pkg and creates a TileMap the size of the screen; loadLevel picks a layer image
 * and a map file for a level number and hands them to the map. scrollBy moves the map's camera
 * within the map bounds. draw renders the view by reusing the previous frame: after one full
 * render it shifts the old image by the camera movement and repaints only the column and row
 * strips that came into view, keeping snapX, snapY as the camera at the last draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {

    public TileMap map = null;
    /**
     * Holds the start time during draw and, once draw ends, how many milliseconds it took.
     */
    private long lastDrawTime = 0;
    private Image[] layerImages = new Image[4];
    private String layerFile, mapFile;
    /**
     * Per-level value that loadLevel copies into the map's lastTransparentTile.
     */
    private int lastTransparentTile;

    /**
     * The layer images are loaded first; the map starts at the screen size taken from GameCanvas.
     */
    public MapView() {
        loadLayers();
        if (map == null) {
            map = new TileMap(GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * Numbers outside 1..12 match no case and keep the previous level's files and lastTransparentTile.
     */
    public final void loadLevel(int levelNum) {
        switch (levelNum) {
            case 1: layerFile = "layer1.png"; mapFile = "map1.dat"; lastTransparentTile = 42; break;
            case 2: layerFile = "layer1.png"; mapFile = "map2.dat"; lastTransparentTile = 42; break;
            case 3: layerFile = "layer2.png"; mapFile = "map3-1.dat"; lastTransparentTile = 0; break;
            case 4: layerFile = "layer2.png"; mapFile = "map3-2.dat"; lastTransparentTile = 0; break;
            case 5: layerFile = "layer3.png"; mapFile = "map4-1.dat"; lastTransparentTile = 20; break;
            case 6: layerFile = "layer3.png"; mapFile = "map4-2.dat"; lastTransparentTile = 20; break;
            case 7: layerFile = "layer4.png"; mapFile = "map5.dat"; lastTransparentTile = 25; break;
            case 8: layerFile = "layer3.png"; mapFile = "map6.dat"; lastTransparentTile = 20; break;
            case 9: layerFile = "layer2.png"; mapFile = "map7.dat"; lastTransparentTile = 0; break;
            case 10: layerFile = "layer4.png"; mapFile = "map8.dat"; lastTransparentTile = 25; break;
            case 11: layerFile = "layer4.png"; mapFile = "map9.dat"; lastTransparentTile = 25; break;
            case 12: layerFile = "layer3.png"; mapFile = "map10.dat"; lastTransparentTile = 20; break;
        }

        // The per-level value is passed on to the map.
        map.lastTransparentTile = lastTransparentTile;

        // The layer image is chosen by the first digit found in the file name, checking 1 to 4 in
        // turn, so layer3.png maps to layerImages[2], the order in which loadLayers filled them.
        Image layer = null;
        String layerName = layerFile;
        layer = (layerName.indexOf("1") != -1) ? layerImages[0] :
                (layerName.indexOf("2") != -1) ? layerImages[1] :
                (layerName.indexOf("3") != -1) ? layerImages[2] :
                (layerName.indexOf("4") != -1) ? layerImages[3] : null;

        map.loadMap("/" + mapFile, layer);
    }

    public final void draw(Graphics g) {
        lastDrawTime = System.currentTimeMillis();

        TileMap tm = map;

        // Visible tile span, with maxColumn exclusive and rounded up for a partly shown tile:
        // cameraX 20 and viewWidth 240 give minColumn 1 and maxColumn 17, and subTileX 4 places
        // column 1 at screen x -4.
        int tileWidth = 16;
        int minColumn = tm.cameraX / tileWidth;
        int maxColumn = (tm.cameraX + tm.viewWidth) / tileWidth;
        if ((tm.cameraX + tm.viewWidth) % tileWidth != 0) maxColumn++;
        
        int minRow = tm.cameraY / 16;
        int maxRow = (tm.cameraY + tm.viewHeight) / 16;
        if ((tm.cameraY + tm.viewHeight) % 16 != 0) maxRow++;
        
        int subTileX = tm.cameraX % tileWidth;
        int subTileY = tm.cameraY % 16;

        // The first draw after buffersFilled is cleared paints every visible non-zero tile of
        // every layer into both buffers.
        if (!tm.buffersFilled) {
            for (int layer = 0; layer < tm.tiles.length; layer++)
                for (int col = minColumn; col < maxColumn; col++)
                    for (int row = minRow; row < maxRow; row++) {
                        short tileID;
                        if ((tileID = tm.tiles[layer][row][col]) != 0) {
                            int screenX = (col - minColumn << 4) - subTileX;
                            int screenY = (row - minRow << 4) - subTileY;
                            tm.drawTile(tm.bufferGraphics, screenX, screenY, tileID);
                            tm.drawTile(tm.backGraphics, screenX, screenY, tileID);
                        }
                    }
            tm.buffersFilled = true;
            g.drawImage(tm.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // dx, dy are how far the content must shift since the last draw; a positive dx means
            // the camera moved left.
            int dx = tm.snapX - tm.cameraX;
            int dy = tm.snapY - tm.cameraY;

            Graphics bg = tm.backGraphics;

            System.currentTimeMillis();

            tm.backGraphics.drawImage(tm.bufferImage, dx, dy, Graphics.TOP | Graphics.LEFT);

            System.currentTimeMillis();


            // Camera moving right by 8 from snapX 20 with viewWidth 240 gives colStart 260 / 16 =
            // 16 and colEnd 17, drawn at screen x (16 - 1) * 16 - 12 = 228. With dx 0 both bounds
            // stay 0 and no column is drawn.
            int colStart = 0, colEnd = 0, screenBaseX = 0;
            if (dx > 0) {
                screenBaseX = -subTileX;
                colStart = minColumn;
                colEnd = tm.snapX / tileWidth + 1;
            } else if (dx < 0) {
                colStart = (tm.snapX + tm.viewWidth) / tileWidth;
                colEnd = maxColumn;
                screenBaseX = (colStart - minColumn << 4) - subTileX;
            }

            for (int layer = 0; layer < tm.tiles.length; layer++)
                for (int col = colStart; col < colEnd; col++)
                    for (int row = minRow; row < maxRow; row++) {
                        short tileID;
                        // Tiles in the exposed strips are drawn only where isUncovered allows.
                        if ((tileID = tm.tiles[layer][row][col]) != 0 && tm.isUncovered(layer, row, col)) {
                            tm.drawTile(bg, screenBaseX + (col - colStart << 4), (row - minRow << 4) - subTileY, tileID);
                        }
                    }

            // Rows follow the same rule; tileWidth serves as the row height because tiles are 16
            // pixels square.
            int rowStart = 0, rowEnd = 0, screenBaseY = 0;
            if (dy > 0) {
                screenBaseY = -subTileY;
                rowStart = minRow;
                rowEnd = tm.snapY / tileWidth + 1;
            } else if (dy < 0) {
                rowStart = (tm.snapY + tm.viewHeight) / tileWidth;
                rowEnd = maxRow;
                screenBaseY = (rowStart - minRow << 4) - subTileY;
            }

            for (int layer = 0; layer < tm.tiles.length; layer++)
                for (int col = minColumn; col < maxColumn; col++)
                    for (int row = rowStart; row < rowEnd; row++) {
                        short tileID;
                        if ((tileID = tm.tiles[layer][row][col]) != 0 && tm.isUncovered(layer, row, col)) {
                            tm.drawTile(bg, (col - minColumn << 4) - subTileX, screenBaseY + (row - rowStart << 4), tileID);
                        }
                    }

            // Recording the camera here makes the next draw shift by only the movement since this
            // one; the repaired back buffer is then drawn through bufferGraphics.
            tm.snapX = tm.cameraX;
            tm.snapY = tm.cameraY;
            tm.bufferGraphics.drawImage(tm.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(tm.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        lastDrawTime = System.currentTimeMillis() - lastDrawTime;
    }

    public final TileMap getMap() {
        return map;
    }

    /**
     * Clamps the camera between 0 and the map size in pixels minus the view: with 40 columns and
     * viewWidth 240, x stops at 640 - 240 = 400, so 390 plus 20 becomes 400.
     */
    public final void scrollBy(int deltaX, int deltaY) {
        int newCamX = map.cameraX + deltaX;
        int newCamY = map.cameraY + deltaY;

        // clamp camera to map bounds
        TileMap tm = this.map;
        int clampedX = newCamX;
        int clampedY = newCamY;
        if (clampedX < 0) clampedX = 0;
        else if (clampedX + tm.viewWidth > tm.mapCols << 4) clampedX = (tm.mapCols << 4) - tm.viewWidth;
        if (clampedY < 0) clampedY = 0;
        else if (clampedY + tm.viewHeight > tm.mapRows << 4) clampedY = (tm.mapRows << 4) - tm.viewHeight;

        if (tm.cameraX != clampedX) tm.cameraX = clampedX;
        if (tm.cameraY != clampedY) tm.cameraY = clampedY;
    }

    /**
     * Loads layer1.png to layer4.png from lm.pkg into indices 0 to 3.
     */
    private void loadLayers() {
        for (int layer = 0; layer < layerImages.length; layer++) {
            layerImages[layer] = GameUtil.loadImage("lm.pkg", "layer" + (layer + 1) + ".png");
        }
    }
}
