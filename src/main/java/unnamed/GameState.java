package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

/**
 * The game screen. It draws as an LCDUI Canvas and runs as a Runnable. Nearly all game state lives
 * in its fields. The static block below runs once per class load, so the static fields are shared
 * by every instance.
 */
public final class GameState extends Canvas implements Runnable {

    // 全局主类
    public GameMIDlet midlet;

    public GameScreen state;

    // 绘图对象
    public Graphics graphics;

    public Camera player;

    public SpriteRenderer renderer;

    public Font font;

    public Party inventory;

    public Display audio;

    private boolean paused;

    private Image[] frameImages2;

    private Image[] altFrameImages;

    private short[][] frameData;

    private short[][][] frameTable;

    public int tileWidth;

    public int frameCounter;

    public int frameCounter3;

    public int elapsedTicks;

    public byte[] flags;

    public byte[] recordBuffer;

    private Image[] effectImages;

    private Image background;

    private Image cursorImage;

    public int displayedBarValue;

    public Image exitImage;

    private Image[] iconImages;

    private Image[] buttonImages2;

    private Image[] effectImages2;

    private Image[] panelImages;

    private Image frameImage;

    private short[][] spriteRects;

    private short[][][] backgroundFrames;

    public Image mapImage;

    public Image backgroundImage;

    public Image iconImage;

    private short[][] actorPositions;

    private Image[] buttonImages3;

    private short[][] collisionData;

    private short[][][] actorFrames;

    public Image[] logoImages;

    public Image fontImage;

    public Image[] buttonImages;

    public Image backImage;

    private Image[] bossImages;

    public Image[] frameImages;

    public int score;

    public int bottomAnimIndex;

    public int frameCount;

    private Image[][] animFrames;

    private short[][][] layerMasks;

    private short[] currentFrame;

    private short[] frameCounter2;

    private Image[] effectImages3;

    private short[][] effectPalette;

    public short[][][][] animData;

    private short[][] comboSequences;

    private short[][][] attackMap;

    public byte[] bobOffsets;

    public byte mode;

    public byte helpPage;

    public byte helpLine;

    public String[][] dialogLines;

    public int textHeight;

    public byte dialogState;

    private String[] craftingTips;

    public byte groupCount;

    public byte armorType;

    public String[] dropHints;

    public byte[][] codeGrid;

    private String[] descriptions2;

    public String[][][] dialogLines2;

    public String[][] descriptions;

    public String[] mapNames;

    public boolean flashing;

    public byte dialogKind;

    public byte keyState;

    public int animTick;

    /**
     * This is assigned only in the static block, with 17 entries (indexes 0 to 16). Because it is
     * final, the array reference cannot be replaced, but its elements can still be written.
     */
    public static final String[] itemNames;

    public byte lastKey;

    public byte npcIndex;

    public boolean needRedraw;

    public int animTimer;

    public Thread gameThread;

    public boolean hidden;

    public int fadeTimer;

    public String[][] itemInfo;

    private String[][] nameTable;

    private static byte layout;

    private static boolean initialized;

    private static char[] charTable;

    private static int loadProgress;

    private static int loadStep;

    private static int[] timers;

    public static boolean debugMode;

    private Image[] mapImages;

    private short[][] enemyData;

    private short[][][] mapFrames;

    private byte[] mapSequence;

    public byte direction;

    private Image[] images;

    private short[][] smithRects;

    private short[][][] smithFrames;

    private byte[] compressed;

    private byte phase;

    private String[] dialogueLines;

    public int hitCount;

    public int killCount;

    public int scrollOffset;

    /**
     * All 20 slots start as null until something fills them.
     */
    private static String[] hashStrings = new String[20];

    // 资源 /_bb 的原始内容
    private static byte[] data;

    private int retryCount = 0;

    private int cursorPos;

    private long endTime;

    private static long elapsed;

    private static MIDlet appMidlet;

    private Image cachedImage;

    private byte magicByte = 2;

    /**
     * This buffer has a fixed length of 256, and the reference is final. Positions kept beside it
     * must stay within 0 to 255.
     */
    private final byte[] buffer256 = new byte[256];

    private int bufHead;

    private int bufTail;

    private int bufCount;

    private int readPos;

    private int sha1H2;

    private int bitPos;

    private int byteCount;

    private long byteCount2;

    private int blockIndex;

    private byte[] blockBuffer;

    private int[] blockOffsets;

    private static int activationLevel;

    // 预设的固定数值
    private static int checkValue0 = 19526;
    /**
     * Int and long fields alternate, and several values repeat across them: 2 and 5, 4 and 18, 8
     * and 13, 9 and 16. Each long value also fits in an int.
     */
    private static long checkValue1 = 1333439271;
    private static int checkValue2 = -380046988;
    private static long checkValue3 = -1867857405;
    private static int checkValue4 = -39796443;
    private static long checkValue5 = -380046988;
    private static int checkValue6 = 1181748058;
    private static long checkValue7 = 333655046;
    private static int checkValue8 = -106482985;
    private static long checkValue9 = -1480140048;
    private static int checkValue10 = 1319798952;
    private static long checkValue11 = 995417835;
    private static int checkValue12 = -136150828;
    private static long checkValue13 = -106482985;
    private static int checkValue14 = 1402502940;
    private static long checkValue15 = 1610905478;
    private static int checkValue16 = -1480140048;
    private static long checkValue17 = 987902690;
    private static int checkValue18 = -39796443;
    private static long checkValue19 = -779149751;

    static {
        // This fixes the size of /_bb that can be held. A larger resource is cut off after 3213
        // bytes.
        data = new byte[3213];
        activationLevel = 0;
        itemNames = new String[]{"\u7ecf\u5e38\u6536\u62fe\u6574\u7406\u80cc\u5305\uff0c\u5728\u80cc\u5305\u6ee1\u7684\u65f6\u5019\u624d\u4e0d\u4f1a\u624b\u5fd9\u811a\u4e71\u3002",
                "\u6536\u96c6\u4efb\u52a1\u7684\u6750\u6599\u53ef\u4ee5\u76f4\u63a5\u5230\u592a\u767d\u91d1\u661f\u90a3\u91cc\u8d2d\u4e70\u3002",
                "\u6253\u5f00\u5b9d\u7bb1\uff0c\u6253\u8d25\u51fa\u73b0\u7684\u5b88\u62a4\u8005\uff0c\u5c31\u4f1a\u83b7\u5f97\u66f4\u5f3a\u7684\u6b66\u5668\uff01",
                "\u5996\u602a\u4e4b\u9b42\u4e4b\u7c7b\u7684\u6218\u9b42\u662f\u5347\u7ea7\u6280\u80fd\u7684\u5fc5\u987b\u54c1\uff0c\u6700\u597d\u4e0d\u8981\u4e22\u5f03\u3002",
                "\u7ecf\u9a8c\u4e0d\u4ec5\u53ef\u4ee5\u9760\u6740\u6b7b\u654c\u4eba\u83b7\u5f97\uff0c\u505a\u4efb\u52a1\u4e5f\u662f\u4e0d\u9519\u7684\u65b9\u6cd5~",
                "\u53d8\u8eab\u540e\u53ef\u4ee5\u7ed9\u9752\u6728\u602a\u8fd9\u6837\u7684\u5927\u4e2a\u5934\u513f\u5996\u602a\u9020\u6210\u5de8\u5927\u7684\u4f24\u5bb3\uff01",
                "\u5996\u517d\u5492\u7b26\u5728\u7f8a\u9e7f\u864e\u4e09\u4e2a\u5996\u602a\u8eab\u4e0a\u90fd\u80fd\u62ff\u5230\u3002",
                "\u5728\u88ab\u5c01\u9501\u7684\u573a\u666f\u91cc\uff0c\u4e5f\u53ef\u4ee5\u4f7f\u7528\u7b4b\u6597\u4e91\u8fd4\u56de\u5929\u5ead\u3002",
                "\u8fd4\u56de\u5929\u5ead\u53ef\u4ee5\u53cd\u590d\u5f00\u542f\u5730\u56fe\u4e2d\u7684\u5b9d\u7bb1\u3002",
                "\u6700\u5f3a\u7684\u6280\u80fd\u5929\u706b\u7edd\u6740\uff0c\u53ef\u4ee5\u5bf9\u6240\u6709\u654c\u4eba\u9020\u6210\u5de8\u5927\u7684\u4f24\u5bb3\u3002",
                "\u6012\u6c14\u8fbe\u523030\u624d\u80fd\u53d8\u8eab\uff0c\u4f7f\u7528\u6280\u80fd\u4e5f\u8017\u8d39\u6012\u6c14\u3002",
                "\u88c5\u5907\u4e0a\u201c\u79ef\u201d\u5c5e\u6027\u9ad8\u7684\u6b66\u5668\uff0c\u6012\u6c14\u5f88\u5bb9\u6613\u5c31\u80fd\u6062\u590d\u3002",
                "\u76d8\u4e1d\u6d1e\u662f\u4e00\u4e2a\u5de8\u5927\u7684\u8ff7\u5bab\uff0c\u591a\u67e5\u770b\u5c0f\u5730\u56fe\u624d\u4e0d\u4f1a\u8ff7\u8def\u3002",
                "\u4e0d\u7528\u7684\u6b66\u5668\u53ef\u4ee5\u5728\u4e8c\u90ce\u795e\u5904\u5206\u89e3\u6210\u7a00\u6709\u7684\u77ff\u77f3.",
                "\u83b7\u5f97\u8db3\u591f\u7684\u6750\u6599\u540e\uff0c\u5728\u4e8c\u90ce\u795e\u5904\u53ef\u4ee5\u5347\u7ea7\u6280\u80fd.",
                "\u6b66\u5668\u7684\u5c5e\u6027\u201c\u79ef\u201d\u5f71\u54cd\u6012\u6c14\u79ef\u6512\u7684\u901f\u5ea6.",
                "\u7528\u8db3\u591f\u7684\u77ff\u77f3\u53ef\u4ee5\u4e8c\u90ce\u795e\u5904\u6253\u9020\u8d85\u5f3a\u7684\u6b66\u5668."};
        // These static values are set once at class load. Creating a new GameState does not reset
        // them.
        layout = 0;
        initialized = false;
        loadProgress = 0;
        loadStep = 0;
        // This always holds three counters, starting at zero.
        timers = new int[3];
        debugMode = false;
        Object anchor = null;
        byte[] tmp = new byte[3213];
        // 读取资源 /_bb 到 data，读取失败时忽略
        try {
            // A missing resource makes getResourceAsStream return null, and the call on it throws.
            // The empty catch swallows that and any read error, so data keeps its default bytes.
            // Nothing here reports the failure. If read throws, close is skipped.
            java.io.InputStream is = "".getClass().getResourceAsStream("/_bb");
            // A single read fills at most data.length (3213) bytes and may return fewer. The count
            // is not checked, so any bytes not filled stay at their default value.
            is.read(data);
            is.close();
        } catch (Exception err) {}
    }
}
