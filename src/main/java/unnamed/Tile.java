/*
 * A piece of a 3×3 sliding puzzle that copies its own 40×40 column out of a shared sheet image. On
 * every draw it works out which board slot its centre falls in, writes that slot into the board's
 * per-piece slot array, works out which of its sides faces the board's empty slot, and marks
 * itself in place when that slot equals its own index. PuzzleScreen owns the slot array and the
 * empty-slot value, and the piece reads and writes them through static accessors that take the
 * board. The constructor must run loadImage before cropping, since that is where the sheet comes
 * from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Tile {
   /**
    * The piece number; it picks the sheet column, is the key into the board's slot array, and is
    * the slot that counts as correct.
    */
   int index;
   private int width;
   private int height;
   boolean inPlace;
   /**
    * Flags filled by computeOpenSides for the side facing the empty slot.
    */
   boolean[] openSides;
   private Image sheet;
   private Image tileImage;
   private Graphics tileGraphics;
   private final PuzzleScreen board;

   /**
    * openSides is allocated before loadImage because loadImage writes to it; loadImage also zeroes
    * index, so the real tileIndex is stored only after cropping.
    */
   Tile(PuzzleScreen board, int tileIndex) {
      this.board = board;
      this.index = 0;
      this.width = 40;
      this.height = 40;
      this.inPlace = false;
      this.openSides = new boolean[4];
      this.sheet = null;
      this.tileImage = null;
      this.tileGraphics = null;
      this.loadImage();
      // The piece keeps its own off-screen image so later draws copy only this 40×40 piece.
      this.tileImage = Image.createImage(this.width, this.height);
      this.tileGraphics = this.tileImage.getGraphics();
      // Drawing the sheet at -40 × tileIndex puts this piece's column at the origin; tile 2 draws
      // at -80.
      this.tileGraphics.drawImage(this.sheet, -this.width * tileIndex, 0, Graphics.TOP | Graphics.LEFT);
      this.index = tileIndex;
   }

   /**
    * Slots sit on a 42 px grid with exclusive bounds: columns from 57 to 97, 99 to 139 and 141 to
    * 181, rows from 60 to 100, 102 to 142 and 144 to 184, and slot = row × 3 + column. Drawn at
    * (80, 90), the centre is (100, 110), which gives slot 4. A centre in a gap, such as x 98,
    * matches nothing, so the recorded slot and openSides keep their previous values.
    */
   final void draw(Graphics g, int screenX, int screenY) {
      // the slot is chosen by the tile's centre point
      int centerX = screenX + this.width / 2;
      int centerY = screenY + this.height / 2;
      if (centerX < 97 && centerX > 57 && centerY > 60 && centerY < 100) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 0;
         this.computeOpenSides();
      } else if (centerX < 139 && centerX > 99 && centerY > 60 && centerY < 100) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 1;
         this.computeOpenSides();
      } else if (centerX < 181 && centerX > 141 && centerY > 60 && centerY < 100) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 2;
         this.computeOpenSides();
      } else if (centerX < 97 && centerX > 57 && centerY > 102 && centerY < 142) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 3;
         this.computeOpenSides();
      } else if (centerX < 139 && centerX > 99 && centerY > 102 && centerY < 142) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 4;
         this.computeOpenSides();
      } else if (centerX < 181 && centerX > 141 && centerY > 102 && centerY < 142) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 5;
         this.computeOpenSides();
      } else if (centerX < 97 && centerX > 57 && centerY > 144 && centerY < 184) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 6;
         this.computeOpenSides();
      } else if (centerX < 139 && centerX > 99 && centerY > 144 && centerY < 184) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 7;
         this.computeOpenSides();
      } else if (centerX < 181 && centerX > 141 && centerY > 144 && centerY < 184) {
         PuzzleScreen.getTileSlots(this.board)[this.index] = 8;
         this.computeOpenSides();
      }

      // Compares against the recorded slot even when this draw matched no slot, so the result then
      // rests on the earlier value.
      if (this.index == PuzzleScreen.getTileSlots(this.board)[this.index]) {
         this.inPlace = true;
      } else {
         this.inPlace = false;
      }

      // The piece is drawn at the given position whether or not it matched a slot.
      g.drawImage(this.tileImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * For the slot returned by getEmptySlot, a tile in an orthogonally neighbouring slot opens
    * the side facing it: 0 up, 1 down, 2 left, 3 right. With slot 4, a tile in slot 1 opens side
    * 1. Only that flag is set, and the others keep their earlier values. Tiles not next to that
    * slot get all sides cleared. A value outside 0 to 8 changes nothing.
    */
   private void computeOpenSides() {
      switch (PuzzleScreen.getEmptySlot(this.board)) {
         case 0:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 1:
                  openSides[2] = true;
                  return;
               case 3:
                  openSides[0] = true;
                  return;
            }

            // Also reached when the piece occupies the empty slot itself.
            this.clearSides();
            return;
         case 1:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 0:
                  openSides[3] = true;
                  return;
               case 2:
                  openSides[2] = true;
                  return;
               case 4:
                  openSides[0] = true;
                  return;
            }

            this.clearSides();
            return;
         case 2:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 1:
                  openSides[3] = true;
                  return;
               case 5:
                  openSides[0] = true;
                  return;
            }

            this.clearSides();
            return;
         case 3:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 0:
                  openSides[1] = true;
                  return;
               case 4:
                  openSides[2] = true;
                  return;
               case 6:
                  openSides[0] = true;
                  return;
            }

            this.clearSides();
            return;
         case 4:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 1:
                  openSides[1] = true;
                  return;
               case 3:
                  openSides[3] = true;
                  return;
               case 5:
                  openSides[2] = true;
                  return;
               case 7:
                  openSides[0] = true;
                  return;
            }

            this.clearSides();
            return;
         case 5:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 2:
                  openSides[1] = true;
                  return;
               case 4:
                  openSides[3] = true;
                  return;
               case 8:
                  openSides[0] = true;
                  return;
            }

            this.clearSides();
            return;
         case 6:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 3:
                  openSides[1] = true;
                  return;
               case 7:
                  openSides[2] = true;
                  return;
            }

            this.clearSides();
            return;
         case 7:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 4:
                  openSides[1] = true;
                  return;
               case 6:
                  openSides[3] = true;
                  return;
               case 8:
                  openSides[2] = true;
                  return;
            }

            this.clearSides();
            return;
         case 8:
            switch (PuzzleScreen.getTileSlots(this.board)[this.index]) {
               case 5:
                  openSides[1] = true;
                  return;
               case 7:
                  openSides[3] = true;
                  return;
            }

            this.clearSides();
      }
   }

   private void clearSides() {
      for(int i = 0; i < 4; ++i) {
         this.openSides[i] = false;
      }

   }

   /**
    * The sheet is read from the package only on the first call; the other fields are reset on
    * every call, so callers must set index afterwards.
    */
   private void loadImage() {
      if (this.sheet == null) {
         this.sheet = GameUtil.loadImage("p.pkg", "puzzleBlock.png");
      }

      this.index = 0;
      this.inPlace = false;

      for(int i = 0; i < 4; ++i) {
         this.openSides[i] = false;
      }

   }
}
