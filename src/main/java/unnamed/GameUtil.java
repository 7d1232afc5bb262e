/*
 * Static helpers shared by the game: clipped and transformed image drawing through Nokia's
 * DirectGraphics, table lookups of sine and cosine for the angles listed in angleKeys, saving and
 * loading a single RecordStore record, and readers for binary resources. The three sprite-data
 * readers each parse a short version, a plain or packed flag and a count from a DataInputStream.
 * readPackedResource pulls one named entry out of a PKG0 archive, and loadImage turns that entry
 * into an image. drawSprites walks a frame's four-value part records, turns their flag bits into a
 * DirectGraphics transform and hands each part to drawTransformed. drawTransformed clips to the
 * part and offsets the whole sheet so that only that region shows.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameUtil {

    private static final Random random = new Random();
    /**
     * angleKeys, sinTable and cosTable are parallel arrays: the index where an angle is found in
     * angleKeys selects the value in the other two, so all three must keep the same length and
     * order.
     */
    private static final int[] angleKeys = new int[]{0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 140, 150, 165, 180, 195, 210, 225, 240, 255, 270, 285, 300, 315, 330, 345, 360};
    private static final int[] sinTable = new int[]{0, 2588, 4999, 7071, 8660, 9659, 10000, 9659, 8660, 7071, 6427, 4999, 2588, 0, -2588, -5000, -7071, -8660, -9659, -10000, -9659, -8660, -7071, -5000, -2588, 0};
    private static final int[] cosTable = new int[]{10000, 9659, 8660, 7071, 5000, 2588, 0, -2588, -4999, -7071, -7660, -8660, -9659, -10000, -9659, -8660, -7071, -5000, -2588, 0, 2588, 5000, 7071, 8660, 9659, 10000};

    /**
     * Each resource reader compares the first short of its file with this value; a mismatch is
     * only printed, and parsing goes on.
     */
    private static short formatVersion = 100;
    private static DirectGraphics directGraphics = null;

    // Nokia DirectGraphics transform values
    public static int TRANS_NONE = 0;
    public static int TRANS_MIRROR = 8192;
    public static int TRANS_FLIP_V = 16384;
    private static int TRANS_ROT90 = 90;
    public static int TRANS_ROT180 = 180;
    private static int TRANS_ROT270 = 270;
    /**
     * Equals TRANS_MIRROR plus TRANS_ROT90 (8192 + 90).
     */
    private static int TRANS_MIRROR_ROT90 = 8282;
    /**
     * The OR of 90 and 16384 gives 16474; drawSprites and drawTransformed compare transforms
     * against these exact values, so changing one constant changes which branch matches.
     */
    private static int TRANS_FLIP_ROT90 = TRANS_ROT90 | TRANS_FLIP_V;

    private static final byte[] EMPTY_BYTES = new byte[0];

    private static Font font;

    /**
     * Both ends are inclusive, so inRange(5, 0, 5) is true.
     */
    public static boolean inRange(int x, int min, int max) {
        if (x >= min && x <= max) {
            return true;
        }
        return false;
    }

    static {
        // Gets the small plain system font once, when the class is first used, and measures one
        // character; the width it returns is discarded.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font.stringWidth("发");
    }

    public static final void drawImageDirect(Graphics g, Image img, int x, int y, int anchor, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(img, x, y, anchor, transform);
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return DirectUtils.getDirectGraphics(g);
    }

    /**
     * Sets the clip to the drawW by drawH box at drawX, drawY and draws the image shifted up and
     * left by offsetX, offsetY, so that point of the image lands on the box corner. It then
     * restores a full-screen clip; the anchor argument is ignored in favour of 20 (TOP | LEFT).
     */
    public static final void drawClipped(int offsetX, int offsetY, int drawW, int drawH, int drawX, int drawY, Graphics g, Image img, int anchor, int transform) {
        g.setClip(drawX, drawY, drawW, drawH);
        drawImageDirect(g, img, drawX - offsetX, drawY - offsetY, 20, transform);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Integer division by the 16-pixel tile size truncates toward zero, so pixel 47 gives tile 2
     * and pixel -1 gives 0.
     */
    public static final int toTile(int pixel) {
        return pixel / 16;
    }

    public static final int toTileIndex(int pixel) {
        return pixel / 16;
    }

    /**
     * nextInt can be negative and Java's % keeps the sign of the dividend, so the result lies from
     * -(bound - 1) to bound - 1; a bound of 0 throws ArithmeticException.
     */
    public static final int randomInt(int bound) {
        return random.nextInt() % bound;
    }

    /**
     * bounds[0] holds the lower x, y corner and bounds[1] the upper one, and points on either edge
     * count as inside.
     */
    public static final boolean withinBounds(int x, int y, int[][] bounds) {
        if (x >= bounds[0][0] && x <= bounds[1][0] && y >= bounds[0][1] && y <= bounds[1][1]) {
            return true;
        }
        return false;
    }

    /**
     * Edges that only touch count as overlapping: a at x 0 with width 10 and b at x 10 overlap,
     * because 0 + 10 >= 10.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (bx + bw >= ax && by + bh >= ay && ax + aw >= bx && ay + ah >= by) {
            return true;
        }
        return false;
    }

    /**
     * Finds the angle by linear search in angleKeys and returns the matching sinTable entry, where
     * 90 gives 10000. Negative angles get one wrap of 360 added, so -90 becomes 270 and returns
     * -10000; an angle that is not listed, such as 10 or -400, throws ArithmeticException.
     */
    public static int sinOf(int angleDeg) {
        if (angleDeg < 0) {
            angleDeg += 360;
        }
        int i;
        for (i = 0; i < angleKeys.length && angleKeys[i] != angleDeg; i++) {
        }
        if (i == angleKeys.length) {
            throw new ArithmeticException();
        }
        return sinTable[i];
    }

    /**
     * Same lookup as sinOf, but in cosTable: cosOf(-60) wraps to 300 and returns 5000.
     */
    public static int cosOf(int angleDeg) {
        if (angleDeg < 0) {
            angleDeg += 360;
        }
        int i;
        for (i = 0; i < angleKeys.length && angleKeys[i] != angleDeg; i++) {
        }
        if (i == angleKeys.length) {
            throw new ArithmeticException();
        }
        return cosTable[i];
    }

    /**
     * Opens the store, creating it if it is absent, and returns the bytes of record ID 1, the only
     * record saveRecord writes. An empty store or a RecordStoreException gives null, and the
     * finally block closes the store on every path, including the early return.
     */
    public static byte[] loadRecord(String storeName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            rs.getSize();
            if (rs.getNumRecords() < 1) {
                return null;
            }
            byte[] record = rs.getRecord(1);
            return record;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Keeps a single record: the first save adds it and later saves overwrite record 1 in place. A
     * null data array throws a NullPointerException, which is not caught here, though the finally
     * block still closes the store.
     */
    public static void saveRecord(String storeName, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Layout: a short version, a boolean plain, a short count n, then 4 * n values, read as signed
     * shorts when plain and as unsigned bytes from 0 to 255 otherwise. For n = 3 the result holds
     * 12 values. On any exception the stack trace is printed and the array built so far is
     * returned; it is empty if the failure came before allocation.
     */
    public static short[] readPicFile(String resourcePath) {
        short[] data = new short[0];
        // Reused: it holds the version first, then the entry count.
        int flag = 0;
        try {
            Object obj = new Object();

            InputStream is = obj.getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(is);
            if (((flag = dis.readShort()) != formatVersion)) {
                System.out.println("Util.readPicFile() error: wrong version!");
            }

            boolean plain = dis.readBoolean();
            flag = dis.readShort();
            data = new short[flag << 2];
            if (plain) {
                for (int i = 0; i < flag << 2; i++) {
                    data[i] = dis.readShort();
                }
            } else {
                for (int i = 0; i < flag << 2; i++) {
                    data[i] = (short) (dis.readByte() & 0xFF);
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Util.readPdatFile() exception!");
        }
        return data;
    }

    /**
     * Reads frames of part records: after the version, flag and frame count, each frame starts
     * with an unsigned byte p, the part count, followed by 4 * p values. On an exception only the
     * message is printed, and frames not yet reached stay null in the returned array.
     */
    public static short[][] readFdatFile(String resourcePath) {
        short[][] data = new short[0][0];
        int version;
        try {
            Object obj = new Object();

            InputStream is = obj.getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(is);

            if ((version = dis.readShort()) != formatVersion) {
                System.out.println("Util.readFdatFile() error: wrong version!");
            }

            boolean plain = dis.readBoolean();
            int frameCount = dis.readShort();
            data = new short[frameCount][];

            if (plain) {
                for (int frame = 0; frame < frameCount; frame++) {
                    int partCount = dis.readByte() & 0xFF;
                    data[frame] = new short[partCount << 2];
                    for (int comp = 0; comp < data[frame].length; comp++) {
                        data[frame][comp] = dis.readShort();
                    }
                }
            } else {
                for (int frame = 0; frame < frameCount; frame++) {
                    int partCount = dis.readByte() & 0xFF;
                    data[frame] = new short[partCount << 2];

                    // Packed mode reads four bytes per part: the first is unsigned and the other
                    // three keep their sign, so the bytes 0x05 0xFE 0x10 0x02 become 5, -2, 16 and
                    // 2.
                    for (int comp = 0; comp < data[frame].length; comp += 4) {
                        int v1 = dis.readByte();
                        int v2 = dis.readByte();
                        int v3 = dis.readByte();
                        int v4 = dis.readByte();
                        data[frame][comp] = (short) (v1 & 0xFF);
                        data[frame][comp + 1] = (short) v2;
                        data[frame][comp + 2] = (short) v3;
                        data[frame][comp + 3] = (short) v4;
                    }

                }
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("Util.readFdatFile() exception!");
        }
        return data;
    }

    /**
     * Same header as readFdatFile, but each frame's leading unsigned byte is the number of values
     * itself, not a part count, so a byte of 6 reads 6 values; packed values are unsigned bytes.
     */
    public static short[][] readMdatFile(String resourcePath) {
        short[][] data = new short[0][0];
        int version;
        try {
            Object obj = new Object();

            InputStream is = obj.getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(is);
            if ((version = dis.readShort()) != formatVersion) {
                System.out.println("Util.readMdatFile() error: wrong version!");
            }

            boolean plain = dis.readBoolean();
            int frameCount = dis.readShort();
            data = new short[frameCount][];

            if (plain) {
                for (int frame = 0; frame < frameCount; frame++) {
                    int count = dis.readByte() & 0xFF;
                    data[frame] = new short[count];
                    for (int i = 0; i < data[frame].length; i++) {
                        data[frame][i] = dis.readShort();
                    }
                }
            } else {
                for (int frame = 0; frame < frameCount; frame++) {
                    int count = dis.readByte() & 0xFF;
                    data[frame] = new short[count];
                    for (int i = 0; i < data[frame].length; i++) {
                        data[frame][i] = (short) (dis.readByte() & 0xFF);
                    }
                }
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("Util.readMdatFile() exception!");
        }
        return data;
    }

    /**
     * Draws one animation frame: each four-value group in frame holds a part index, flag bits, and
     * x and y offsets. The part index times 4 selects srcX, srcY, srcW and srcH in parts, and when
     * flipped is set the whole frame is mirrored around xOff.
     */
    public static void drawSprites(Image sheetImg, Graphics g, short[] frame, short[] parts, int xOff, int yOff, int layerDepth, boolean flipped) {
        int transOp = 0;
        for (int i = 0; i < frame.length; i += 4) {
            short trans = frame[i + 1];
            short pIdx = frame[i];
            // A set bit 0 hides the part.
            if ((trans & 0x1) != 0) {
                continue;
            }

            // Bits 1 and 2 give 0 to 3 quarter turns, and bit 3 adds 4 for the mirrored set, so
            // flags 0x0A (mirror plus one turn) give composite 5.
            int mirrorBit = (trans & 0x8) >> 3;
            int quarterTurns = (trans & 0x6) >> 1;
            int composite = (mirrorBit == 0) ? quarterTurns : (quarterTurns + ((mirrorBit + 1) << 1));

            if (composite == 8) {
                composite = 4;
            } else if (composite == 9) {
                composite = 5;
            }

            // Flipping swaps each transform with its mirrored partner: 0 and 4 exchange, 1 to 3
            // become 7 to 5, and 5 to 7 become 3 to 1, so composite 1 flipped becomes 7.
            if (flipped) {
                if (composite == 0 || composite == 4) {
                    composite = (4 - composite);
                } else {
                    composite = (8 - composite);
                }
            }

            int poolIdx = (short) (pIdx << 2);
            short srcX = parts[poolIdx];
            short srcY = parts[poolIdx + 1];
            short srcW = parts[poolIdx + 2];
            short srcH = parts[poolIdx + 3];

            // width along x after the transform, used when drawing mirrored
            int advanceW = srcW;
            // Composites 1, 3, 5 and 7 turn the part a quarter, so its width on screen is srcH.
            switch (composite) {
                case 0:
                    transOp = 0;
                    advanceW = srcW;
                    break;
                case 1:
                    transOp = TRANS_ROT90;
                    advanceW = srcH;
                    break;
                case 2:
                    transOp = TRANS_ROT180;
                    advanceW = srcW;
                    break;
                case 3:
                    transOp = TRANS_ROT270;
                    advanceW = srcH;
                    break;
                case 4:
                    transOp = TRANS_MIRROR;
                    advanceW = srcW;
                    break;
                case 5:
                    transOp = TRANS_FLIP_ROT90;
                    advanceW = srcH;
                    break;
                case 6:
                    transOp = TRANS_FLIP_V;
                    advanceW = srcW;
                    break;
                case 7:
                    transOp = TRANS_MIRROR_ROT90;
                    advanceW = srcH;
                    break;
            }

            // Flipped parts mirror their offset around xOff and shift left by the drawn width:
            // with xOff 100, offset 10 and width 20, the part covers 110 to 130 normally and 70 to
            // 90 when flipped.
            int finalX;
            if (!flipped) {
                finalX = xOff + frame[i + 2];
            } else {
                finalX = xOff - (frame[i + 2] + advanceW);
            }
            int finalY = yOff + frame[i + 3];

            drawTransformed(g, sheetImg, srcX, srcY, srcW, srcH, finalX, finalY, transOp);
        }
        // Resets the clip left by drawTransformed to a fixed 240 by 320 area.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws only the w by h region at srcX, srcY of img at dstX, dstY. The clip is set to the
     * destination box, with width and height swapped for the quarter-turn transforms, and the
     * whole image is drawn offset so that the region lands under the clip.
     */
    public static void drawTransformed(Graphics g, Image img, int srcX, int srcY, int w, int h, int dstX, int dstY, int transform) {
        if (transform == 0 || transform == TRANS_MIRROR || transform == TRANS_FLIP_V || transform == TRANS_ROT180) {
            g.setClip(dstX, dstY, w, h);
        } else {
            if (transform == TRANS_ROT90 || transform == TRANS_ROT270 || transform == TRANS_MIRROR_ROT90 || transform == TRANS_FLIP_ROT90) {
                g.setClip(dstX, dstY, h, w);
            }
        }

        int adjX = 0, adjY = 0;
        // With no transform the region's top-left corner is simply moved to the destination; 20 is
        // Graphics.TOP | Graphics.LEFT.
        if (transform == 0) {
            g.drawImage(img, dstX - srcX, dstY - srcY, 20);
            return;
        }

        // For the other transforms the whole sheet is transformed, so adjX, adjY give where the
        // region's corner ends up inside the transformed image. For TRANS_MIRROR, an image width
        // of 100 with srcX 10 and w 20 places the region at 100 - 10 - 20 = 70, so the sheet is
        // drawn at dstX - 70. A transform matching none of these leaves the clip unchanged and
        // both offsets at 0.
        directGraphics = DirectUtils.getDirectGraphics(g);
        if (transform == TRANS_MIRROR) {
            adjX = img.getWidth() - srcX - w;
            adjY = srcY;
        } else if (transform == TRANS_FLIP_V) {
            adjX = srcX;
            adjY = img.getHeight() - srcY - h;
        } else if (transform == TRANS_ROT90) {
            adjX = srcY;
            adjY = img.getWidth() - srcX - w;
        } else if (transform == TRANS_ROT180) {
            adjX = img.getWidth() - srcX - w;
            adjY = img.getHeight() - srcY - h;
        } else if (transform == TRANS_ROT270) {
            adjX = img.getHeight() - srcY - h;
            adjY = srcX;
        } else if (transform == TRANS_MIRROR_ROT90) {
            adjX = img.getHeight() - srcY - h;
            adjY = img.getWidth() - srcX - w;
        } else if (transform == TRANS_FLIP_ROT90) {
            adjX = srcY;
            adjY = srcX;
        }
        directGraphics.drawImage(img, dstX - adjX, dstY - adjY, 20, transform);
    }

    /**
     * Any RecordStoreException, including one for a store that does not exist, is ignored.
     */
    public static void deleteRecord(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Decodes the named package entry as an image; a missing entry or a bad package gives an empty
     * byte array, which is passed to createImage as it is.
     */
    public static final Image loadImage(String path, String file) {
        byte[] data = readPackedResource(path, file);
        Image img = Image.createImage(data, 0, data.length);
        return img;
    }

    /**
     * Package layout: a UTF header that must equal PKG0, an int entry count, a directory of UTF
     * name and int length pairs, then the entry bodies in directory order. The offset is the sum
     * of the lengths before the match, so for entries a 100, b 50 and c 30, asking for c skips 150
     * bytes and reads 30.
     */
    private static byte[] readPackedResource(String path, String file) {
        byte[] data = EMPTY_BYTES;
        DataInputStream dis = null;
        int offset = 0;
        int fileLength = -1;
        try {
            Object obj = new Object();

            InputStream is = obj.getClass().getResourceAsStream("/" + path);
            dis = new DataInputStream(is);

            String header = dis.readUTF();
            if (0 != header.compareTo("PKG0")) {
                return data;
            }
            int numFiles = dis.readInt();
            for (int i = 0; i < numFiles; i++) {
                String currentFile = dis.readUTF();
                int currentLength = dis.readInt();
                // With a duplicate name, the offset stops at the first copy while fileLength takes
                // the length of the last copy.
                if (file.compareTo(currentFile) == 0) {
                    fileLength = currentLength;
                }
                if (fileLength == -1) {
                    offset += currentLength;
                }
            }

            // A name that is not in the directory returns the empty array without reading any
            // bodies.
            if (fileLength == -1) {
                return data;
            }
            data = new byte[fileLength];
            dis.skip(offset);
            dis.readFully(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
