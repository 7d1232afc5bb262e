/*
 * Holds a layered map of 16-pixel tiles read from a resource, the camera over it, and offscreen
 * images sized to the view. loadMap fills tiles and sets the horizontal camera limits. scrollTo
 * eases the camera toward a target and clamps it, while snapTo jumps straight there, records the
 * spot in snapX/snapY and clears buffersFilled. drawTile decodes a tile's index and transform and
 * draws it from the tileset, caching one transformed tile in a 16x16 image. isUncovered checks
 * whether the layer above hides a cell. The scroll, snap and tile methods read mapRows, mapCols
 * and tiles, so loadMap must run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  
  public int mapRows;
  
  public int mapCols;
  
  /**
   * Indexed [layer][row][col]. Each short holds tile index+1 in its high byte and a transform code
   * in the high nibble of its low byte; 0 is an empty cell.
   */
  short[][][] tiles;
  
  public final int viewWidth;
  
  public final int viewHeight;
  
  Image bufferImage;
  
  Image backBuffer;
  
  private Image rotationBuffer;
  
  private Graphics rotationGraphics;
  
  Graphics bufferGraphics;
  
  Graphics backGraphics;
  
  boolean buffersFilled;
  
  private Image tilesetImage;
  
  private int tilesetWidth;
  
  public int cameraX;
  
  public int cameraY;
  
  int snapX;
  
  int snapY;
  
  /**
   * Tiles with an index at or below this value never count as covering in isUncovered, and
   * drawTile draws them straight from the tileset even when they are transformed.
   */
  int lastTransparentTile;
  
  /**
   * Nibble codes 1 to 5 that drawTile maps to flip and rotation values.
   */
  private int codeFlipH;
  
  private int codeFlipV;
  
  private int codeRot90;
  
  private int codeRot180;
  
  private int codeRot270;
  
  /**
   * Horizontal pixel range the view must stay inside. mapCols<<4 is the map width, e.g. 40 columns
   * give 640.
   */
  private int clampMinX;
  
  private int clampMaxX;
  
  /**
   * Index of the tile currently copied into rotationBuffer, so repeated transformed draws of the
   * same tile skip the copy.
   */
  private int lastTile;
  
  public int shakeStep;
  
  /**
   * Creates two view-sized images, a 16x16 rotation image and their Graphics objects. The map
   * stays empty until loadMap runs.
   */
  public TileMap(int width, int height) {
    this.mapRows = 0;
    this.mapCols = 0;
    this.tiles = null;
    this.bufferImage = null;
    this.backBuffer = null;
    this.rotationBuffer = null;
    this.rotationGraphics = null;
    this.bufferGraphics = null;
    this.backGraphics = null;
    this.buffersFilled = false;
    this.cameraX = 0;
    this.cameraY = 0;
    this.snapX = 0;
    this.snapY = 0;
    this.lastTransparentTile = 0;
    this.codeFlipH = 1;
    this.codeFlipV = 2;
    this.codeRot90 = 3;
    this.codeRot180 = 4;
    this.codeRot270 = 5;
    this.clampMinX = 0;
    this.clampMaxX = 0;
    this.lastTile = 0;
    this.shakeStep = 0;
    this.rotationBuffer = Image.createImage(16, 16);
    this.bufferImage = Image.createImage(width, height);
    this.backBuffer = Image.createImage(width, height);
    this.viewWidth = width;
    this.viewHeight = height;
    this.rotationGraphics = this.rotationBuffer.getGraphics();
    this.bufferGraphics = this.bufferImage.getGraphics();
    this.backGraphics = this.backBuffer.getGraphics();
  }
  
  /**
   * Stream layout: int rows, int cols, int layer count, then layers×rows×cols shorts in row-major
   * order. On an IOException the trace is printed and the map may be only partly filled.
   */
  public final void loadMap(String path, Image tileset) {
    try {
      InputStream resourceAsStream = "".getClass().getResourceAsStream(path);
      DataInputStream stream = new DataInputStream(resourceAsStream);
      this.mapRows = stream.readInt();
      this.mapCols = stream.readInt();
      this.clampMinX = 0;
      this.clampMaxX = this.mapCols << 4;
      this.tiles = new short[stream.readInt()][this.mapRows][this.mapCols];
      for (int layer = 0; layer < this.tiles.length; layer++) {
        for (int row = 0; row < this.mapRows; row++) {
          for (int col = 0; col < this.mapCols; col++)
            this.tiles[layer][row][col] = stream.readShort();
        }
      } 
      this.tilesetImage = tileset;
      this.tilesetWidth = tileset.getWidth();
      tileset.getHeight();
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
  
  public final void setBounds(int minX, int maxX) {
    this.clampMinX = minX;
    this.clampMaxX = maxX;
  }
  
  public final void resetBounds() {
    this.clampMinX = 0;
    this.clampMaxX = this.mapCols << 4;
  }
  
  /**
   * Horizontal easing: a gap over 100 moves 16 pixels, over 50 moves 12, over 14 moves 9, and
   * anything smaller snaps. Example: cameraX 200 with x 80 has a gap of 120 and moves to 184. The
   * vertical position snaps at once, and both axes are then clamped.
   */
  public final void scrollTo(int x, int y) {
    if (this.cameraX != x)
      if (this.cameraX - x > 100) {
        this.cameraX -= 16;
      } else if (this.cameraX - x > 50) {
        this.cameraX -= 12;
      } else if (this.cameraX - x > 14) {
        this.cameraX -= 9;
      } else if (x - this.cameraX > 100) {
        this.cameraX += 16;
      } else if (x - this.cameraX > 50) {
        this.cameraX += 12;
      } else if (x - this.cameraX > 14) {
        this.cameraX += 9;
      } else {
        this.cameraX = x;
      }  
    if (this.cameraY != y)
      this.cameraY = y; 
    if (this.cameraX < this.clampMinX) {
      this.cameraX = this.clampMinX;
    } else if (this.cameraX + this.viewWidth > this.clampMaxX) {
      this.cameraX = this.clampMaxX - this.viewWidth;
    } 
    if (this.cameraY < 0) {
      this.cameraY = 0;
    } else if (y + this.viewHeight > (this.mapRows << 4)) {
      this.cameraY = (this.mapRows << 4) - this.viewHeight;
    } 
  }
  
  /**
   * Clamps to the whole map, not to clampMinX/clampMaxX. For example, with 20 columns (320 pixels)
   * and a 176-pixel view, x 300 becomes 144.
   */
  public final void snapTo(int x, int y) {
    if (x < 0) {
      x = 0;
    } else if (x + this.viewWidth > (this.mapCols << 4)) {
      x = (this.mapCols << 4) - this.viewWidth;
    } 
    if (y < 0) {
      y = 0;
    } else if (y + this.viewHeight > (this.mapRows << 4)) {
      y = (this.mapRows << 4) - this.viewHeight;
    } 
    this.cameraX = x;
    this.snapX = x;
    this.cameraY = y;
    this.snapY = y;
    this.buffersFilled = false;
  }
  
  /**
   * Returns false only when the layer above has a non-empty tile whose index is greater than
   * lastTransparentTile.
   */
  boolean isUncovered(int layer, int row, int col) {
    if (layer + 1 >= this.tiles.length) {
      return true;
    }
    short tile = this.tiles[layer + 1][row][col];
    int tileIndex = (tile >>> 8 & 0xFF) - 1;
    if (tile != 0 && tileIndex > this.lastTransparentTile) {
      return false;
    } 
    return true;
  }
  
  /**
   * Example: tile 0x0512 has index 4 and nibble 1, which gives a horizontal flip. With a
   * 64-pixel-wide tileset (4 columns), the source is (0,16). The low nibble is ignored. A nibble
   * from 6 to 15 is passed on unchanged as the transform.
   */
  void drawTile(Graphics graphics, int x, int y, short tile) {
    // The low byte's high nibble selects the flip or rotation applied to the tile.
    int transform;
    if ((transform = (tile & 0xFF) >>> 4) == this.codeFlipH) {
      transform = DirectGraphics.FLIP_HORIZONTAL;
    } else if (transform == this.codeFlipV) {
      transform = DirectGraphics.FLIP_VERTICAL;
    } else if (transform == this.codeRot90) {
      transform = 90;
    } else if (transform == this.codeRot180) {
      transform = 180;
    } else if (transform == this.codeRot270) {
      transform = 270;
    } else if (transform == 0) {
      transform = 0;
    } 
    int tileIndex = (tile >>> 8 & 0xFF) - 1;
    // Transformed tiles above lastTransparentTile are first copied into rotationBuffer and
    // drawn from there. The clip is then reset to the full view, so any earlier clip is not kept.
    if (tileIndex > this.lastTransparentTile && transform != 0) {
      if (this.lastTile != tileIndex) {
        int columns = this.tilesetWidth / 16;
        // The tileset is drawn offset so that the wanted tile lands at the buffer's origin.
        this.rotationGraphics.drawImage(this.tilesetImage, -16 * (tileIndex % columns), -16 * (tileIndex / columns), Graphics.TOP | Graphics.LEFT);
        this.lastTile = tileIndex;
      } 
      graphics.setClip(x, y, 16, 16);
      GameUtil.drawImageDirect(graphics, this.rotationBuffer, x, y, Graphics.TOP | Graphics.LEFT, transform);
      graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
      return;
    } 
    int columns = this.tilesetWidth / 16;
    GameUtil.drawClipped((tileIndex % columns) << 4, (tileIndex / columns) << 4, 16, 16, x, y, graphics, this.tilesetImage, Graphics.TOP | Graphics.LEFT, transform);
  }
  
  public final int getCameraX() {
    return this.cameraX;
  }
  
  public final int getCameraY() {
    return this.cameraY;
  }
  
  public final int getViewWidth() {
    return this.viewWidth;
  }
  
  public final int getViewHeight() {
    return this.viewHeight;
  }
}
