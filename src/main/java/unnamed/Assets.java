package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers: resource loading, the save store, random numbers, overlap tests and memory.
 *
 * Resource formats. Every number is big-endian (DataInputStream); "short" is a signed 16-bit value.
 * - Images (loadImage, loadPackedImage): a PNG file. loadImageSeries(prefix, n) reads
 *   prefix + i + ".png" for i = 0..n-1. loadPackedImage's size is the file's length in bytes.
 * - Module table, .mou (loadModules(n, cols, path)): n rows of cols shorts, row after row, with no
 *   header. Rows are {imageIdx, x, y, w, h}.
 * - Frames, .fl + .frm (loadFrames(n, cols, fl, frm)): .fl holds n unsigned bytes, the row count of
 *   each frame; .frm holds the rows of every frame in order, cols shorts each.
 * - Nested table, .thumb (loadTable(path)), read as short[][][][]: an unsigned byte count of
 *   entries, then for each entry an unsigned byte count of sub-entries, for each of those an
 *   unsigned byte count of rows, and for each row an unsigned byte count of values followed by
 *   that many shorts.
 * Resources are read through GameState.openResource, which answers null before activation; a
 * resource that cannot be read gives a null image, and a table keeps what was read before the
 * failure.
 *
 * Save store: one value per record id, each record holding exactly one value. byte and boolean
 * are 1 byte, int is 4 bytes, int[] is its ints back to back, byte[] is its bytes as they are.
 */
public final class Assets {
    private static final Random random = new Random();
    private static RecordStore store;

    private static InputStream open(String path) {
        return GameState.openResource(Assets.class, path);
    }

    public static Image loadImage(String path) {
        try {
            InputStream in = open(path);
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (Exception e) {
            return null;
        }
    }

    public static Image[] loadImageSeries(String prefix, int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = loadImage(prefix + i + ".png");
        }
        return images;
    }

    /**
     * Reads the whole file into a buffer of the given size, growing it if the file is longer, and
     * decodes the image from the bytes read.
     */
    public static Image loadPackedImage(String path, int size) {
        try {
            InputStream in = open(path);
            byte[] data = new byte[size > 0 ? size : 1024];
            int length = 0;
            int n;
            while ((n = in.read(data, length, data.length - length)) > 0) {
                length += n;
                if (length == data.length) {
                    byte[] bigger = new byte[data.length * 2];
                    System.arraycopy(data, 0, bigger, 0, length);
                    data = bigger;
                }
            }
            in.close();
            return Image.createImage(data, 0, length);
        } catch (Exception e) {
            return null;
        }
    }

    public static short[][] loadModules(int count, int columns, String path) {
        short[][] table = new short[count][columns];
        try {
            DataInputStream in = new DataInputStream(open(path));
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < columns; j++) {
                    table[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return table;
    }

    public static short[][][] loadFrames(int count, int columns, String rowsPath, String framesPath) {
        short[][][] frames = new short[count][][];
        try {
            DataInputStream rows = new DataInputStream(open(rowsPath));
            DataInputStream in = new DataInputStream(open(framesPath));
            for (int i = 0; i < count; i++) {
                frames[i] = new short[rows.readUnsignedByte()][columns];
                for (int j = 0; j < frames[i].length; j++) {
                    for (int k = 0; k < columns; k++) {
                        frames[i][j][k] = in.readShort();
                    }
                }
            }
            rows.close();
            in.close();
        } catch (Exception e) {
        }
        return frames;
    }

    public static short[][][][] loadTable(String path) {
        short[][][][] table = null;
        try {
            DataInputStream in = new DataInputStream(open(path));
            table = new short[in.readUnsignedByte()][][][];
            for (int i = 0; i < table.length; i++) {
                table[i] = new short[in.readUnsignedByte()][][];
                for (int j = 0; j < table[i].length; j++) {
                    table[i][j] = new short[in.readUnsignedByte()][];
                    for (int k = 0; k < table[i][j].length; k++) {
                        table[i][j][k] = new short[in.readUnsignedByte()];
                        for (int m = 0; m < table[i][j][k].length; m++) {
                            table[i][j][k][m] = in.readShort();
                        }
                    }
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return table;
    }

    /**
     * Opens the record store, creating it if needed. A new store gets one empty record for each id
     * from 1 to records, and the answer is then 1; an existing store answers 0.
     */
    public static int openStore(String name, int records) {
        int created = 0;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < records; i++) {
                    store.addRecord(null, 0, 0);
                }
                created = 1;
            }
        } catch (Exception e) {
        }
        return created;
    }

    /**
     * Closes the store opened by openStore.
     */
    public static void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        store = null;
    }

    private static DataInputStream record(int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
    }

    private static void setRecord(int id, ByteArrayOutputStream bytes) {
        try {
            byte[] data = bytes.toByteArray();
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    public static byte readByte(int id) {
        try {
            return record(id).readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean readBoolean(int id) {
        try {
            return record(id).readBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    public static int readInt(int id) {
        try {
            return record(id).readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int[] readInts(int id, int count) {
        int[] values = new int[count];
        try {
            DataInputStream in = record(id);
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * The length comes from the record.
     */
    public static byte[] readBytes(int id) {
        try {
            byte[] data = store.getRecord(id);
            return data != null ? data : new byte[0];
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static void writeByte(int value, int id) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(value);
        setRecord(id, bytes);
    }

    public static void writeBoolean(boolean value, int id) {
        writeByte(value ? 1 : 0, id);
    }

    public static void writeInt(int value, int id) {
        writeInts(new int[]{value}, id, 1);
    }

    public static void writeInts(int[] values, int id, int count) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < count; i++) {
                out.writeInt(values[i]);
            }
        } catch (Exception e) {
        }
        setRecord(id, bytes);
    }

    public static void writeBytes(byte[] values, int id) {
        try {
            store.setRecord(id, values, 0, values.length);
        } catch (Exception e) {
        }
    }

    /**
     * A number from 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * A number from low to high, both included.
     */
    public static int randomRange(int low, int high) {
        return low + randomInt(high - low + 1);
    }

    /**
     * Rectangles given by left, top, right and bottom edges; touching edges do not overlap.
     */
    public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        return left1 < right2 && left2 < right1 && top1 < bottom2 && top2 < bottom1;
    }

    /**
     * Boxes given by left, top, right, bottom and a depth range (near, far): they overlap when the
     * rectangles overlap and the depth ranges overlap.
     */
    public static boolean boxesOverlap(int left1, int top1, int right1, int bottom1, int near1, int far1, int left2, int top2, int right2, int bottom2, int near2, int far2) {
        return rectsOverlap(left1, top1, right1, bottom1, left2, top2, right2, bottom2) && near1 < far2 && near2 < far1;
    }

    /**
     * Callers drop their references to images and tables first; this reclaims the memory.
     */
    public static void collectGarbage() {
        System.gc();
    }
}
