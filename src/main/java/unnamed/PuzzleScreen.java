/*
 * Runs an eight-tile sliding puzzle on a 3 by 3 board and, once every tile reports inPlace, a
 * short success animation drawn with sprite digits. reset loads the background and the digit
 * sprite data and clears offsets, tile sides and animation counters, so it must run before draw,
 * which reads that data on every call. Each draw call is one frame: it advances any pending
 * slides, paints the tiles for the chosen layout, rechecks the solved state, plays the digit
 * animation, and last turns direction key presses into pendingMoves entries for the following
 * frames. Tile objects reach back into tileSlots and emptySlot through the static accessors, and
 * isFinished reports when the success animation has ended.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen
{
  /**
   * Pixel offsets of each tile's slide, added to its fixed cell position when it is drawn; reset
   * sets them all back to zero.
   */
  private int[] offsetX = new int[8];
  private int[] offsetY = new int[8];
  /**
   * Nine entries, one per board slot; updateEmptySlot sums the entries picked by the eight tiles'
   * index values.
   */
  private int[] tileSlots = new int[9];
  
  private Image background = null;
  
  private Tile[] tiles = new Tile[8];
  
  /**
   * 42 pixels per cell, which is exactly the two 21-pixel slide steps applied in draw.
   */
  private int cellWidth = 42;
  private int cellHeight = 42;
  private boolean solved = false;
  /**
   * Digit sprite image plus its part, frame and sequence tables, all passed to
   * GameUtil.drawSprites; sequence 2 is shown at its first frame until solved, and sequence 3 is
   * played once solved.
   */
  private Image digitImage = null;
  private short[] digitParts;
  private short[][] digitFrames;
  private short[][] digitSequences;
  private int frameIndex = 0;
  /**
   * Single shared instance created when the class loads; all the state below belongs to it.
   */
  public static final PuzzleScreen instance = new PuzzleScreen();
  /**
   * Stays -1 until the first draw calls updateEmptySlot.
   */
  private int emptySlot = -1;
  

  /**
   * Top-left pixel of the board; the cell at column c and row r starts at boardX + c*42, boardY +
   * r*42.
   */
  private int boardX = 58;
  private int boardY = 60;
  private int layout = 0;
  /**
   * Set true only by the final step of the success animation and read through isFinished; reset
   * and every unsolved frame clear it.
   */
  private boolean finished = false;
  /**
   * Counts frames spent holding the last frame of sequence 3; only reset sets it back to zero.
   */
  private int holdCount = 0;
  
  /**
   * Step of the success animation: steps 0 to 15 advance once per solved frame, and 16 is the
   * final step, where it stays.
   */
  private int animStep;
  

  /**
   * Phase of the current slide; a key press sets it to 0 and every pending entry checked in draw
   * advances it by one.
   */
  private int actionPhase = 0;
  

  /**
   * True when no slide is running, so a key press may start a new one; it starts out true.
   */
  private boolean ready = true;
  


  /**
   * Indexed [tile][direction], with directions 0 up, 1 down, 2 left, 3 right, matching Tile.openSides.
   * A true entry means a slide for that tile is still running.
   */
  private boolean[][] pendingMoves = new boolean[8][4];
  
  static
  {
    new Random();
  }
  
  /**
   * Draws one frame and moves all puzzle state on by one step; layout picks the arrangement drawn,
   * and only 0 and 1 place any tiles.
   */
  public final void draw(Graphics g, int layout)
  {
    this.layout = layout;
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    // The background covers the left half; the same image is drawn again mirrored from the middle
    // of the screen to fill the right half.
    GameUtil.drawImageDirect(g, background, GameCanvas.screenWidth / 2, 0, Graphics.TOP | Graphics.LEFT, GameUtil.TRANS_MIRROR);
    
    // Tiles are also created here in case they are still missing, though the images and digit data
    // still come only from reset.
    if (tiles[0] == null)
    {
      for (int i = 0; i < 8; i++) {
        tiles[i] = new Tile(this, i);
      }
    }
    // Recomputed every frame from tileSlots before any slide moves.
    updateEmptySlot();
    
    // Pending slides advance over several frames: 0, then two steps of 21 pixels each
    for (int i = 0; i < 8; i++)
    {
      if (pendingMoves[i][0])
      {
        // With one tile pending, phases 0 to 3 take four frames: no move, -21, -21 (one full
        // 42-pixel cell), then the flag clears and ready turns true. actionPhase is one counter
        // for all entries, so each pending entry checked in a frame uses up one phase.
        switch (actionPhase++)
        {

        case 0: 
          ready = false;
          offsetY[tiles[i].index] = offsetY[tiles[i].index];
          break;
        case 1: 
          ready = false;
          offsetY[tiles[i].index] -= 21;
          break;
        case 2: 
          ready = false;
          offsetY[tiles[i].index] -= 21;
          break;
        default: 
          ready = true;
          pendingMoves[i][0] = false;
          break;
        }
      }
      
      // Same four phases as the up slide, with offsetY growing by 21 twice to move the tile one
      // cell down.
      if (pendingMoves[i][1])
      {
        switch (actionPhase++)
        {

        case 0: 
          ready = false;
          offsetY[tiles[i].index] = offsetY[tiles[i].index];
          break;
        case 1: 
          ready = false;
          offsetY[tiles[i].index] += 21;
          break;
        case 2: 
          ready = false;
          offsetY[tiles[i].index] += 21;
          break;
        default: 
          ready = true;
          pendingMoves[i][1] = false;
          break;
        }
      }
      
      // Left slide: offsetX falls by 42 over phases 1 and 2.
      if (pendingMoves[i][2])
      {
        switch (actionPhase++)
        {

        case 0: 
          ready = false;
          offsetX[tiles[i].index] = offsetX[tiles[i].index];
          break;
        case 1: 
          ready = false;
          offsetX[tiles[i].index] -= 21;
          break;
        case 2: 
          ready = false;
          offsetX[tiles[i].index] -= 21;
          break;
        default: 
          ready = true;
          pendingMoves[i][2] = false;
          break;
        }
      }
      
      // Right slide: offsetX grows by 42, and the default branch clears the flag as in the other
      // three directions.
      if (pendingMoves[i][3])
      {
        switch (actionPhase++)
        {

        case 0: 
          ready = false;
          offsetX[tiles[i].index] = offsetX[tiles[i].index];
          break;
        case 1: 
          ready = false;
          offsetX[tiles[i].index] += 21;
          break;
        case 2: 
          ready = false;
          offsetX[tiles[i].index] += 21;
          break;
        default: 
          ready = true;
          pendingMoves[i][3] = false;
        }
      }
    }
    
    // Each layout is a starting arrangement. A tile's screen position is boardX/boardY plus its cell
    // times 42, plus its slide offset. For example, tile 4 in layout 0 is drawn at 58+84+offsetX[4].
    switch (layout) {
    case 0:
      tiles[0].draw(g, boardX + offsetX[0] + 0 * cellWidth, boardY + offsetY[0] + 0 * cellHeight);
      
      tiles[1].draw(g, boardX + offsetX[1] + 1 * cellWidth, boardY + offsetY[1] + 1 * cellHeight);
      
      tiles[2].draw(g, boardX + offsetX[2] + 2 * cellWidth, boardY + offsetY[2] + 0 * cellHeight);
      
      tiles[3].draw(g, boardX + offsetX[3] + 0 * cellWidth, boardY + offsetY[3] + 1 * cellHeight);
      
      tiles[4].draw(g, boardX + offsetX[4] + 2 * cellWidth, boardY + offsetY[4] + 1 * cellHeight);
      
      tiles[5].draw(g, boardX + offsetX[5] + 2 * cellWidth, boardY + offsetY[5] + 2 * cellHeight);
      
      tiles[6].draw(g, boardX + offsetX[6] + 0 * cellWidth, boardY + offsetY[6] + 2 * cellHeight);
      
      tiles[7].draw(g, boardX + offsetX[7] + 1 * cellWidth, boardY + offsetY[7] + 2 * cellHeight);
      break;
    
    // In both layouts the cell left uncovered at the start is column 1, row 0; layout 1 only
    // places the other tiles in different cells.
    case 1: 
      tiles[0].draw(g, boardX + offsetX[0] + 0 * cellWidth, boardY + offsetY[0] + 1 * cellHeight);
      
      tiles[1].draw(g, boardX + offsetX[1] + 0 * cellWidth, boardY + offsetY[1] + 0 * cellHeight);
      
      tiles[2].draw(g, boardX + offsetX[2] + 2 * cellWidth, boardY + offsetY[2] + 0 * cellHeight);
      
      tiles[3].draw(g, boardX + offsetX[3] + 1 * cellWidth, boardY + offsetY[3] + 1 * cellHeight);
      
      tiles[4].draw(g, boardX + offsetX[4] + 1 * cellWidth, boardY + offsetY[4] + 2 * cellHeight);
      
      tiles[5].draw(g, boardX + offsetX[5] + 2 * cellWidth, boardY + offsetY[5] + 1 * cellHeight);
      
      tiles[6].draw(g, boardX + offsetX[6] + 0 * cellWidth, boardY + offsetY[6] + 2 * cellHeight);
      
      tiles[7].draw(g, boardX + offsetX[7] + 2 * cellWidth, boardY + offsetY[7] + 2 * cellHeight);
      break;
    }
    
    // Rechecked every frame, so solved drops back to false as soon as any tile stops reporting
    // inPlace.
    if ((tiles[0].inPlace) && (tiles[1].inPlace) && (tiles[2].inPlace) && (tiles[3].inPlace) && (tiles[4].inPlace) && (tiles[5].inPlace) && (tiles[6].inPlace) && (tiles[7].inPlace))
    {


      solved = true;
    }
    else {
      solved = false;
    }
    


    if (solved)
    {
      // Steps 0 to 15 each show sequence 2 at its first frame and add one to animStep, so the
      // lead-in lasts 16 frames; the board outline is drawn on steps 0, 1, 4, 5, 8 and 9, so it
      // blinks, and steps 12 to 15 outline the digit area instead.
      switch (animStep)
      {

      case 0: 
        g.setColor(1110784);
        // Outline around the board area, whose tiles start at (58,60).
        g.drawRect(56, 58, 127, 127);
        
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 1: 
        g.setColor(1110784);
        g.drawRect(56, 58, 127, 127);
        
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 2: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 3: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 4: 
        g.setColor(1110784);
        g.drawRect(56, 58, 127, 127);
        
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 5: 
        g.setColor(1110784);
        g.drawRect(56, 58, 127, 127);
        
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 6: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 7: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 8: 
        g.setColor(1110784);
        g.drawRect(56, 58, 127, 127);
        
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 9: 
        g.setColor(1110784);
        g.drawRect(56, 58, 127, 127);
        
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 10: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 11: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        break;
      case 12: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        g.setColor(1110784);
        // From step 12 the outline moves to the digit area at (75,254), 90 by 32, around the
        // sprites drawn at (76,262).
        g.drawRect(75, 254, 90, 32);
        break;
      case 13: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        g.setColor(1110784);
        g.drawRect(75, 254, 90, 32);
        break;
      case 14: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        g.setColor(1110784);
        g.drawRect(75, 254, 90, 32);
        break;
      case 15: 
        frameIndex = 0;
        finished = false;
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
        
        animStep += 1;
        g.setColor(1110784);
        g.drawRect(75, 254, 90, 32);
        break;
      // Frame 16 plays digitSequences[3] one frame per call and then holds on the last frame. finished
      // becomes true after 11 more frames of holding.
      case 16: 
        // Example with a 5-entry sequence 3: frameIndex goes 1, 2, 3, 4 over four frames, then
        // each later frame clamps it back to 4 and adds one to holdCount; on the frame holdCount
        // reaches 11, finished turns true.
        frameIndex += 1;
        if (frameIndex >= digitSequences[3].length)
        {
          frameIndex = (digitSequences[3].length - 1);
          holdCount += 1;
          if (holdCount > 10)
          {
            finished = true;
          }
        }
        GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[3][frameIndex]], digitParts, 76, 262, 0, false);
        g.setColor(1110784);
        g.drawRect(75, 254, 90, 32);
      }
      
    }
    else
    {
      // While unsolved, the digits stay on the first frame of sequence 2 and finished stays false.
      frameIndex = 0;
      finished = false;
      GameUtil.drawSprites(digitImage, g, digitFrames[digitSequences[2][frameIndex]], digitParts, 76, 262, 0, false);
    }
    

    // Keys are read only while unsolved, so the board stops taking moves once solved.
    if (!solved)
    {
      // A new move is accepted only when no slide is in progress (ready) and the hint is hidden.
      // Resetting actionPhase to 0 starts a new two-step slide.
      if ((GameCanvas.isUpPressed()) && (ready) && (!LevelController.showHint))
      {
        actionPhase = 0;
        for (int i = 0; i < 8; i++)
        {
          // Only tiles whose openSides entry for this direction is true get a slide; in this class
          // openSides is only ever set to false, by reset.
          if (tiles[i].openSides[0]) {
            pendingMoves[i][0] = true;
          }
        }
      }
      
      if ((GameCanvas.isDownPressed()) && (ready) && (!LevelController.showHint))
      {
        actionPhase = 0;
        for (int i = 0; i < 8; i++)
        {
          if (tiles[i].openSides[1]) {
            pendingMoves[i][1] = true;
          }
        }
      }
      
      if ((GameCanvas.isLeftPressed()) && (ready) && (!LevelController.showHint))
      {
        actionPhase = 0;
        for (int i = 0; i < 8; i++)
        {
          if (tiles[i].openSides[2]) {
            pendingMoves[i][2] = true;
          }
        }
      }
      
      if ((GameCanvas.isRightPressed()) && (ready) && (!LevelController.showHint))
      {
        actionPhase = 0;
        for (int i = 0; i < 8; i++)
        {
          if (tiles[i].openSides[3]) {
            pendingMoves[i][3] = true;
          }
        }
      }
    }
  }
  
  /**
   * True once the success animation has held its last frame long enough; reset clears it.
   */
  public final boolean isFinished()
  {
    if (finished) return true;
    return false;
  }
  
  /**
   * Loads each image and the digit tables only the first time it runs, then restores the start
   * state: offsets zero, every openSides entry false, hold and animation counters zero.
   */
  public final void reset()
  {
    if (background == null)
    {
      background = GameUtil.loadImage("p.pkg", "puzzleBackGround.png");
    }
    if (digitImage == null)
    {
      digitImage = GameUtil.loadImage("gn.pkg", "GNumLight.png");
    }
    
    if (digitParts == null)
    {
      // The part, frame and sequence tables are loaded together, guarded by digitParts alone.
      digitParts = GameUtil.readPicFile("/GNumLight.pdat");
      digitFrames = GameUtil.readFdatFile("/GNumLight.fdat");
      digitSequences = GameUtil.readMdatFile("/GNumLight.mdat");
    }
    
    holdCount = 0;
    solved = false;
    finished = false;
    
    if (tiles[0] == null)
    {
      for (int i = 0; i < 8; i++) {
        tiles[i] = new Tile(this, i);
      }
    }
    
    for (int j = 0; j < 8; j++)
    {
      offsetX[j] = 0;
      offsetY[j] = 0;
      for (int k = 0; k < 4; k++) {
        tiles[j].openSides[k] = false;
      }
    }
    animStep = 0;
  }
  
  /**
   * targetSum is 0+1+...+8 = 36. Subtracting the slots of the eight tiles leaves the one slot not
   * covered.
   */
  private void updateEmptySlot()
  {
    int targetSum = 0;
    int currentSum = 0;
    
    for (int i = 0; i < 9; i++)
    {
      targetSum += i;
    }
    for (int j = 0; j < 8; j++)
    {
      currentSum += tileSlots[tiles[j].index];
    }
    
    // Example: if the tiles' slots are 0 to 8 without 4, currentSum is 32 and emptySlot becomes 36
    // - 32 = 4.
    emptySlot = (targetSum - currentSum);
  }
  
  // Accessors used by Tile
  static int[] getTileSlots(PuzzleScreen screen)
  {
    // Returns the array itself rather than a copy, so writes through it change what
    // updateEmptySlot sums on the next frame.
    return screen.tileSlots;
  }
  
  static int getEmptySlot(PuzzleScreen screen)
  {
    // Holds the value from the latest draw, or -1 before the first one.
    return screen.emptySlot;
  }
}
