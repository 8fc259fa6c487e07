package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Game screen: a MIDP Canvas that is also the Runnable for gameThread, and the owner of the static
 * tables for maps, sprite layouts and text. All field initializers below run before the
 * constructor body, so every table already exists when GameContext receives this. Fields with no
 * initializer, such as images, buttonImages3, inventory and audio, are still null at that point.
 */
public final class GameState extends Canvas implements Runnable {

    /**
     * Assigned first in the constructor, so GameContext can already reach midlet through this when
     * it is built.
     */
    public GameMIDlet   midlet;
    /**
     * Built in the constructor from this and player. The shortcut fields are copied from it
     * afterwards, so they depend on it being non-null.
     */
    public GameContext  state;
    /**
     * Created during field initialization so the same instance is ready to hand to GameContext.
     * Assigning a new Camera here later does not change the reference GameContext was given.
     */
    public Camera       player = new Camera();
    public SpriteRenderer renderer = new SpriteRenderer();
    /**
     * In MIDP, 32 is FACE_MONOSPACE, 0 is STYLE_PLAIN and 8 is SIZE_SMALL. A device may substitute
     * its nearest font, so measure text widths from this object rather than assuming them.
     */
    public Font         font = Font.getFont(32, 0, 8);

    // shortcut references into the game context
    public Party        inventory;
    /**
     * inventory and audio are copies of state.party and state.display, taken once in the
     * constructor. Both stay null while the GameContext constructor runs. If GameContext later
     * points party or display at other objects, these fields keep the old ones.
     */
    public Display      audio;

    private boolean paused;

    public int  tileWidth  = 20;
    public int  frameCounter = 20;
    /**
     * Fixed at four zeroed bytes, so valid indexes are 0 to 3. Anything that keeps this array sees
     * writes made through the field, because arrays are shared by reference.
     */
    public byte[] flags           = new byte[]{0, 0, 0, 0};
    public byte[] recordBuffer    = new byte[]{0, 0, 0, 0};

    /**
     * This holds 51 values between 0 and 32. They rise from 0 to 20, alternate 19/20 three times,
     * rise again from 21 to 32, then swing 31, 30, 29 and back up to 32 twice. Any array indexed
     * by these values needs at least 33 entries.
     */
    private byte[] compressed = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            19, 20, 19, 20, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 31, 30, 29, 30, 31, 32, 31, 30, 29,
            30, 31, 32};

    private Image[] images;

    // map names (indexed by level)
    public String[] mapNames = {
        "\u5929\u754c", "\u9ed1\u677e\u6797", "\u4e09\u6e05\u89c2", "\u8346\u68d8\u5cad",
        "\u82b1\u679c\u5c71", "\u7fe0\u4e91\u5c71", "\u5e73\u9876\u5c71", "\u65e0\u5e95\u6d1e",
        "\u706b\u7130\u5c71", "\u4e94\u5e84\u89c2", "\u767d\u9aa8\u6d1e", "\u76d8\u4e1d\u6d1e",
        "\u5c0f\u96f7\u97f3\u5bfa"
    };

    /**
     * This has 14 entries with values 0 to 11, and 8 and 11 each appear twice, so neighbouring
     * positions can share a value. Every value is below 13, the length of mapNames, so
     * mapNames[mapSequence[i]] stays in range. A value of 13 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] mapSequence = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 10, 11, 11};

    public int  scrollOffset = 60;

    /**
     * Seven lines of text with '*' and '#' characters embedded in them. These markers reach
     * whatever draws the lines, so an edit to the wording must keep them next to the same words.
     */
    private String[]   dialogueLines = {
        "\u5ae6\u5a25\uff1a\u5927\u5723,\u6211\u73b0\u5728\u7ba1\u7406\u5929\u5ead\u7684\u4e00\u4e9b\u95f2\u6742\u4e8b\u7269,\u6709\u5f88\u591a\u4eba\u90fd\u6307\u660e\u8981\u627e\u4f60\u5e2e\u5fd9\u5462~\u60a8\u53ef\u5f97\u5e2e\u5e2e\u6211\u554a.",
        "*2,8\u952e#\u9009\u62e9,*5\u952e#\u786e\u5b9a",
        "\u6309*5\u62166\u952e#\u67e5\u770b*\u4efb\u52a1\u5956\u52b1",
        "\u5ae6\u5a25\uff1a\u5927\u5723\u8bb0\u5f97\u5b8c\u6210\u4efb\u52a1\u540e\u518d\u6765\u8ddf\u6211\u8bf4\u4e00\u4e0b,\u6211\u597d\u53bb\u548c\u59d4\u6258\u4eba\u4ea4\u5f85~",
        "0\u952e\u67e5\u770b*\u5c0f\u5730\u56fe#,\u5305\u62ec*\u4efb\u52a1\u76ee\u6807#\u7684\u4f4d\u7f6e",
        "\u609f\u7a7a\uff1a\u5929\u754c\u7684\u51fa\u53e3\u5c31\u5728*\u5de6\u8fb9#\uff0c\u53bb\u770b\u770b\u5148~",
        "\u6211\u7684\u4efb\u52a1\u76ee\u6807\u662f*\u9ed1\u677e\u6797"
    };

    /**
     * There are 20 groups here, each holding 12 to 31 parts of four shorts. x runs from 0 to 252
     * and y from -18 to 289. Shorts are signed, so the -18 in group 7 is stored as written. Many
     * parts come in pairs such as {8,0,0,0} and {8,2,240,0}, or {7,0,120,281} and {7,2,120,281}.
     * In each pair the first value matches and the second differs, so moving one edge of a layout
     * means moving its partner too. Groups 1 and 18, 5 and 11, and 6 and 8 hold identical data but
     * are separate arrays, so an edit to one does not carry over to its twin.
     */
    private short[][][] backgroundFrames = new short[][][]{
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {18, 0, 9, 27}, {18, 0, 69, 27}, {18, 0, 129, 27}, {18, 0, 189, 27},
            {7, 0, 120, 280}, {17, 0, 0, 128}, {7, 2, 120, 280}, {17, 2, 240, 180},
            {17, 2, 240, 80}, {17, 2, 240, 26}, {1, 0, 9, 27}, {1, 3, 231, 280},
            {9, 0, 61, 76}, {9, 0, 61, 119}, {9, 0, 61, 163}, {9, 0, 61, 207},
            {16, 0, 12, 282}, {12, 0, 166, 282}, {2, 0, 72, 287}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {9, 0, 61, 44}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {9, 0, 61, 44},
            {4, 0, 193, 235}, {5, 0, 41, 128}, {19, 5, 112, 135}, {19, 5, 132, 135},
            {19, 5, 153, 135}, {19, 5, 173, 135}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {18, 0, 9, 27}, {18, 0, 69, 27}, {18, 0, 129, 27}, {18, 0, 189, 27},
            {7, 0, 120, 280}, {17, 0, 0, 128}, {7, 2, 120, 280}, {17, 2, 240, 179},
            {17, 2, 240, 78}, {17, 2, 240, 27}, {1, 0, 9, 27}, {1, 3, 231, 280},
            {9, 0, 61, 76}, {9, 0, 61, 119}, {9, 0, 61, 163}, {9, 0, 61, 207},
            {16, 0, 12, 282}, {12, 0, 166, 282}, {2, 0, 72, 287},
            {19, 0, 111, 54}, {19, 1, 110, 256}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 81}, {17, 2, 240, 26}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {6, 0, 9, 27}, {6, 0, 41, 27}, {6, 0, 73, 27}, {6, 0, 105, 27},
            {6, 0, 136, 27}, {6, 0, 168, 27}, {6, 0, 199, 27},
            {0, 0, 201, 42}, {4, 0, 194, 240}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {4, 0, 193, 241}, {3, 0, 9, 197}, {3, 0, 68, 197}, {3, 0, 131, 197},
            {3, 0, 168, 197}, {16, 0, 13, 283}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 81}, {17, 2, 240, 26}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {6, 0, 9, 27}, {6, 0, 41, 27}, {6, 0, 73, 27}, {6, 0, 105, 27},
            {6, 0, 136, 27}, {6, 0, 168, 27}, {6, 0, 199, 27},
            {0, 0, 201, 42}, {4, 0, 194, 240}, {3, 0, 9, 197}, {16, 0, 12, 283},
            {3, 0, 69, 197}, {3, 0, 132, 197}, {3, 0, 167, 197}
        },
        {
            {18, 5, 252, - 18}, {18, 5, 252, 42}, {8, 0, 0, 0}, {8, 2, 240, 0},
            {17, 0, 0, 27}, {17, 0, 0, 180}, {7, 0, 120, 281}, {17, 0, 0, 128},
            {7, 2, 120, 281}, {17, 2, 240, 180}, {17, 2, 240, 81}, {17, 2, 240, 26},
            {12, 0, 166, 283}, {2, 0, 72, 288}, {4, 0, 194, 240}, {3, 0, 8, 99},
            {3, 0, 58, 99}, {3, 0, 115, 99}, {3, 0, 167, 99}, {13, 0, 12, 283}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 81}, {17, 2, 240, 26}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {6, 0, 9, 27}, {6, 0, 41, 27}, {6, 0, 73, 27}, {6, 0, 105, 27},
            {6, 0, 136, 27}, {6, 0, 168, 27}, {6, 0, 199, 27},
            {0, 0, 201, 42}, {4, 0, 194, 240}, {3, 0, 9, 197}, {16, 0, 12, 283},
            {3, 0, 69, 197}, {3, 0, 132, 197}, {3, 0, 167, 197}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {18, 0, 9, 27}, {18, 0, 69, 27}, {18, 0, 129, 27}, {18, 0, 189, 27},
            {7, 0, 120, 280}, {17, 0, 0, 128}, {7, 2, 120, 280}, {17, 2, 240, 180},
            {17, 2, 240, 80}, {17, 2, 240, 26}, {1, 0, 9, 27}, {1, 3, 231, 280},
            {9, 0, 61, 119}, {9, 0, 61, 163}, {16, 0, 12, 282}, {12, 0, 166, 282},
            {2, 0, 72, 287}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {15, 0, 12, 283}, {4, 0, 194, 244}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {4, 0, 193, 241}, {3, 0, 9, 197}, {3, 0, 68, 197}, {3, 0, 131, 197},
            {3, 0, 168, 197}, {16, 0, 13, 283}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {18, 0, 9, 27}, {18, 0, 69, 27}, {18, 0, 129, 27}, {18, 0, 189, 27},
            {7, 0, 120, 280}, {17, 0, 0, 128}, {7, 2, 120, 280}, {17, 2, 240, 180},
            {17, 2, 240, 80}, {17, 2, 240, 26}, {1, 0, 9, 27}, {1, 3, 231, 280},
            {16, 0, 12, 282}, {12, 0, 166, 282}, {2, 0, 72, 287}
        },
        {
            {18, 0, 9, 15}, {18, 0, 69, 15}, {18, 0, 129, 15}, {18, 0, 189, 15},
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 81}, {17, 2, 240, 26}, {12, 0, 166, 283}, {2, 0, 72, 288},
            {6, 0, 9, 27}, {6, 0, 41, 27}, {6, 0, 73, 27}, {6, 0, 105, 27},
            {6, 0, 136, 27}, {6, 0, 168, 27}, {6, 0, 199, 27},
            {0, 0, 201, 42}, {9, 0, 58, 150}, {9, 0, 57, 196},
            {1, 0, 9, 93}, {1, 3, 231, 281}, {16, 0, 13, 283}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {6, 0, 200, 27}, {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281},
            {17, 2, 240, 180}, {17, 2, 240, 79}, {17, 2, 240, 27},
            {12, 0, 166, 283}, {2, 0, 72, 288}, {4, 0, 194, 237}, {6, 0, 9, 27},
            {6, 0, 41, 27}, {6, 0, 73, 27}, {6, 0, 105, 27}, {6, 0, 137, 27},
            {6, 0, 169, 27}, {0, 0, 201, 42}, {16, 0, 12, 283},
            {11, 0, 91, 30}, {14, 0, 103, 60}
        },
        {
            {18, 0, 9, 16}, {18, 0, 69, 16}, {18, 0, 129, 16}, {18, 0, 189, 16},
            {8, 0, 0, 1}, {8, 2, 240, 1}, {17, 0, 0, 28}, {17, 0, 0, 181},
            {7, 0, 120, 282}, {17, 0, 0, 129}, {7, 2, 120, 282}, {17, 2, 240, 181},
            {17, 2, 240, 82}, {17, 2, 240, 27}, {12, 0, 166, 284}, {2, 0, 72, 289},
            {6, 0, 9, 28}, {6, 0, 41, 28}, {6, 0, 73, 28}, {6, 0, 105, 28},
            {6, 0, 136, 28}, {6, 0, 168, 28}, {6, 0, 199, 28},
            {0, 0, 201, 43}, {9, 0, 64, 153}, {9, 0, 64, 192},
            {1, 0, 9, 94}, {1, 3, 231, 282}, {16, 0, 13, 284},
            {9, 0, 64, 113}, {9, 0, 64, 231}
        },
        {
            {18, 0, 9, 15}, {18, 0, 69, 15}, {18, 0, 129, 15}, {18, 0, 189, 15},
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 81}, {17, 2, 240, 26}, {1, 0, 9, 27}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {16, 0, 12, 283}
        },
        {
            {8, 0, 0, 0}, {8, 2, 240, 0}, {17, 0, 0, 27}, {17, 0, 0, 180},
            {7, 0, 120, 281}, {17, 0, 0, 128}, {7, 2, 120, 281}, {17, 2, 240, 180},
            {17, 2, 240, 79}, {17, 2, 240, 27}, {12, 0, 166, 283}, {9, 0, 61, 44}
        },
        {
            {18, 0, 9, 16}, {18, 0, 69, 16}, {18, 0, 129, 16}, {18, 0, 189, 16},
            {8, 0, 0, 1}, {8, 2, 240, 1}, {17, 0, 0, 28}, {17, 0, 0, 181},
            {7, 0, 120, 282}, {17, 0, 0, 129}, {7, 2, 120, 282}, {17, 2, 240, 181},
            {17, 2, 240, 82}, {17, 2, 240, 27}, {12, 0, 166, 284}, {2, 0, 72, 289},
            {6, 0, 9, 28}, {6, 0, 41, 28}, {6, 0, 73, 28}, {6, 0, 105, 28},
            {6, 0, 136, 28}, {6, 0, 168, 28}, {6, 0, 199, 28},
            {0, 0, 201, 43}, {9, 0, 58, 122}, {9, 0, 57, 174},
            {1, 0, 9, 94}, {1, 3, 231, 282}, {16, 0, 13, 284},
            {9, 0, 57, 226}
        }
    };
    /**
     * Three rows of 16, 6 and 12 values, whose largest entries are 4, 5 and 6. Each maximum is one
     * less than the frame count of the animData group with the same index (5, 6 and 7 frames). If
     * a row steps through that group's frames, a larger value needs a new frame there, or the
     * lookup throws.
     */
    private short[][]   comboSequences = {
        {0, 1, 2, 1, 0, 3, 4, 3, 0, 3, 4, 3, 0, 3, 4, 3},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5, 0, 5, 4, 6, 4, 5}
    };
    /**
     * This holds 22 poses, each a list of four-short parts. Pose 0 has a single part; the others
     * have three or four. From pose 1 on, poses come in pairs that differ in their x offsets.
     * Where a part's second value is 2, its x sits on the opposite side: the last part uses -6
     * with 2 and 6 with 0. Keep both members of a pair in step when adjusting one.
     */
    private short[][][] attackMap = {
        {{2, 0, -13, -29}},
        {{7, 0, -38, -45}, {0, 2, -5, -38}, {14, 2, -6, -15}},
        {{7, 0, -10, -44}, {0, 0, 4, -37}, {14, 0, 6, -14}},
        {{7, 0, -37, -44}, {3, 2, -8, -33}, {1, 0, -19, -36}, {14, 2, -6, -14}},
        {{7, 0, -10, -44}, {3, 0, 12, -33}, {1, 0, 10, -36}, {14, 0, 6, -14}},
        {{7, 0, -10, -44}, {8, 0, 10, -40}, {14, 0, 6, -14}},
        {{7, 0, -38, -44}, {8, 0, -18, -40}, {14, 2, -6, -14}},
        {{7, 0, -38, -44}, {4, 2, -4, -36}, {14, 2, -6, -14}},
        {{7, 0, -11, -44}, {4, 0, 3, -36}, {14, 0, 6, -14}},
        {{7, 0, -38, -44}, {5, 2, -3, -37}, {14, 2, -6, -14}},
        {{7, 0, -11, -44}, {5, 0, 3, -37}, {14, 0, 6, -14}},
        {{7, 0, -38, -44}, {6, 2, -5, -34}, {14, 2, -6, -14}},
        {{7, 0, -11, -44}, {6, 0, 5, -34}, {14, 0, 6, -14}},
        {{7, 0, -38, -44}, {9, 0, -23, -39}, {14, 2, -6, -14}},
        {{7, 0, -10, -44}, {9, 0, 4, -39}, {14, 0, 6, -14}},
        {{7, 0, -39, -44}, {11, 0, -22, -35}, {14, 2, -7, -14}},
        {{7, 0, -10, -44}, {11, 0, 6, -35}, {14, 0, 6, -14}},
        {{7, 0, -38, -44}, {10, 0, -20, -34}, {14, 2, -6, -14}},
        {{7, 0, -11, -44}, {10, 0, 7, -34}, {14, 0, 6, -14}},
        {{7, 0, -38, -44}, {12, 0, -22, -40}, {14, 2, -6, -14}},
        {{7, 0, -9, -44}, {12, 0, 6, -40}, {14, 0, 6, -14}},
        {{7, 0, -9, -44}, {13, 0, 6, -40}, {14, 0, 6, -14}}
    };
    /**
     * Thirteen x,y pairs, the same count as mapNames, with x between 35 and 184 and y between 24
     * and 289. If both arrays are indexed by the same level number, they must grow together.
     */
    private short[][] actorPositions = {
        {54, 24}, {168, 64}, {156, 117}, {45, 158}, {35, 89},
        {84, 96}, {109, 161}, {182, 174}, {184, 240}, {90, 209},
        {125, 271}, {39, 235}, {64, 289}
    };
    /**
     * This has 16 entries. Entries 1 to 12 all begin with the part {0,0,-44,-50} and add one or
     * two parts near x -26, y -42. Entries 0 and 13 to 15 follow no shared base, and the last
     * three are single parts.
     */
    private short[][][] actorFrames = {
        {{0, 0, 20, -16}, {5, 0, 40, -9}, {11, 0, 80, -9}},
        {{0, 0, -44, -50}, {14, 0, -25, -42}},
        {{0, 0, -44, -50}, {13, 0, -25, -43}},
        {{0, 0, -44, -50}, {17, 0, -25, -42}},
        {{0, 0, -44, -50}, {6, 0, -25, -43}, {15, 0, 9, -42}},
        {{0, 0, -44, -50}, {15, 0, 9, -42}, {16, 0, -26, -42}},
        {{0, 0, -44, -50}, {18, 0, -26, -42}},
        {{0, 0, -44, -50}, {7, 0, -25, -42}},
        {{0, 0, -44, -50}, {12, 0, -26, -43}, {15, 0, 11, -42}},
        {{0, 0, -44, -50}, {3, 0, -26, -42}, {19, 0, 10, -41}},
        {{0, 0, -44, -50}, {9, 0, -25, -42}},
        {{0, 0, -44, -50}, {10, 0, -25, -42}},
        {{0, 0, -44, -50}, {8, 0, -35, -42}, {4, 0, 18, -42}},
        {{20, 0, -12, -13}},
        {{2, 0, -12, -13}},
        {{1, 0, -9, -9}}
    };

    // image collections
    private Image[] buttonImages3;
    /**
     * Five slots, all null until something fills them, because object arrays start with null
     * elements. Drawing code must fill a slot or skip it.
     */
    public  Image[] logoImages = new Image[5];

    // animation data: [group][frame] = sprite parts
    public int   frameCount   = 8;
    /**
     * Three groups of 5, 6 and 7 frames, each frame a list of four-short parts. The second value
     * ranges from 0 to 7 in group 0 and is always 0 in groups 1 and 2. Group 1 moves its first
     * part's y through -127, -128, -129, -129, -128, -127, which is a one-pixel bob built into the
     * data.
     */
    public short[][][][] animData = {
        {
            {{8, 0, -17, -47}, {0, 0, -28, -98}, {3, 6, -27, -6}, {1, 3, 43, -7}},
            {{8, 0, -17, -47}, {0, 0, -28, -98}, {6, 7, -15, -6}, {5, 4, 21, -23}, {9, 6, -10, -65}},
            {{8, 0, -17, -47}, {0, 0, -28, -98}, {2, 6, -27, -6}, {7, 0, 21, -23}, {4, 0, -10, -72}},
            {{8, 0, -17, -47}, {0, 0, -28, -98}, {6, 7, -15, -6}, {5, 4, 21, -23}},
            {{8, 0, -17, -47}, {0, 0, -28, -98}, {2, 6, -27, -6}, {7, 0, 21, -23}}
        },
        {
            {{5, 0, -39, -127}, {8, 0, 27, -92}, {3, 0, -23, -91}, {9, 0, 11, -115}},
            {{5, 0, -39, -128}, {1, 0, -22, -92}, {4, 0, 10, -116}, {7, 0, 27, -88}},
            {{5, 0, -39, -129}, {1, 0, -22, -93}, {4, 0, 10, -117}, {7, 0, 27, -89}},
            {{5, 0, -39, -129}, {8, 0, 27, -94}, {3, 0, -23, -93}, {9, 0, 11, -117}},
            {{5, 0, -39, -128}, {0, 0, 27, -93}, {6, 0, 10, -116}, {2, 0, -23, -92}},
            {{5, 0, -39, -127}, {0, 0, 27, -92}, {6, 0, 10, -115}, {2, 0, -23, -91}}
        },
        {
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {2, 0, -20, -93}},
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {0, 0, -5, -77}, {1, 0, -20, -93}},
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {3, 0, -20, -93}, {8, 0, -5, -77}},
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {0, 0, -5, -77}, {6, 0, -20, -93}},
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {3, 0, -20, -93}},
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {1, 0, -20, -93}},
            {{5, 0, -30, -100}, {4, 0, -35, -129}, {6, 0, -20, -93}}
        }
    };
    /**
     * A four-step cycle that goes up to 2 and back to 0. Index it with a counter modulo 4, because
     * any index outside 0 to 3 throws.
     */
    public byte[]  bobOffsets    = {1, 2, 1, 0};

    // ── Help pages ────────────────────────────────────────────────────────
    public String[][] dialogLines = {
        { "\u6309\u952e\u4ecb\u7ecd:| | 2,4,6,8\u952e\uff1a\u4e3b\u89d2\u79fb\u52a8| | 5\u952e\uff1a\u666e\u901a\u653b\u51fb(\u6309\u7740\u4e0d\u653e\u53ef\u8fde\u7eed\u653b\u51fb)",
            " 9\u952e\uff1a\u53d1\u52a8\u53d8\u8eab(\u9700\u8981\u6012\u6c14\u9ad8\u4e8e30)| | 1,3\u952e\uff1a\u53d1\u52a8\u5fc5\u6740\u6280,\u53ea\u6709\u5728\u53d8\u8eab\u540e\u624d\u80fd\u4f7f\u7528",
            " 7\u952e\uff1a\u5feb\u901f\u4f7f\u7528\u6062\u590d\u9053\u5177| | 0\u952e\uff1a\u5f00\u5173\u5c0f\u5730\u56fe| |" }, {
            "\u6545\u4e8b\u4ecb\u7ecd:| | \u4e0a\u53e4\u65f6\u4ee3,\u795e\u4e0e\u5996\u66fe\u53d1\u751f\u4e00\u573a\u5927\u89c4\u6a21\u6218\u4e89,\u6700\u540e,\u6218\u6597\u4ee5\u5982\u6765\u4f5b\u7956\u7528\u5f00\u5929\u521b\u4e16\u4e4b\u6cd5\u5b9d\u5c06\u9b54\u754c\u4e4b\u4e3b\u9ed1\u9f99\u738b\u5c01\u5370\u800c\u544a\u7ec8\u3002\u540e\u5386\u7ecf\u4e07\u5e74\u5c81\u6708\u8150\u8680,\u6cd5\u5b9d\u7684\u795e\u529b\u6e10\u6e10\u6563",
            "\u5f31,\u9ed1\u9f99\u738b\u4e5f\u518d\u4e00\u6b21\u7741\u5f00\u90aa\u6076\u7684\u53cc\u773c,\u7f16\u7ec7\u7740\u4ed6\u590d\u4ec7\u7684\u8ba1\u5212.| | \u4e3a\u4ec0\u4e48\u6614\u65e5\u964d\u670d\u7684\u5996\u602a\u4f1a\u518d\u6b21\u51fa\u73b0?\u4e3a\u4ec0\u4e48\u9ec4\u7709\u8001\u4f5b\u8981\u653b\u6253\u5929\u5ead?\u4e3a\u4ec0\u4e48\u5143\u59cb\u5929\u5c0a\u4f1a\u95ed\u5173\u4fee\u70bc?\u4e3a\u4ec0\u4e48\u609f\u7a7a\u8981\u4e49",
            "\u65e0\u53cd\u987e\u7684\u4fdd\u536b\u5929\u5ead?| | \u8fd9\u4e00\u5207\u7684\u771f\u76f8\u90fd\u5b8c\u5168\u51fa\u4e4e\u9884\u6599\u2026\u2026" }, {
            "\u5c5e\u6027\u4ecb\u7ecd:| | \u7b49\u7ea7\uff1a\u4e3b\u89d2\u5f53\u524d\u7684\u7b49\u7ea7| | \u751f\u547d\uff1a\u4e3b\u89d2\u53ef\u4ee5\u627f\u53d7\u7684\u4f24\u5bb3\u7684\u603b\u6570\u3002\u5f53\u751f\u547d\u53d8\u4e3a0\u540e,\u4e3b\u89d2\u6b7b\u4ea1\u3002",
            " \u6012\u6c14\uff1a\u5f53\u6012\u6c14\u8d85\u8fc730\u540e\u4e3b\u89d2\u53ef\u4ee5\u53d8\u8eab\u6210\u5de8\u733f\u3002\u6012\u6c14\u53ef\u4ee5\u901a\u8fc7\u653b\u51fb\u654c\u4eba\u79ef\u6512,\u53d8\u8eab\u6d88\u801710\u70b9\u6012\u6c14,\u53d1\u52a8\u5fc5\u6740\u6280\u4e5f\u4f1a\u6d88\u8017\u4e00\u5b9a\u7684\u6012\u6c14\u3002| | \u653b\u51fb\uff1a\u4e3b\u89d2\u5bf9\u654c\u4eba\u7684\u4f24\u5bb3\u80fd\u529b\u3002",
            " \u9632\u5fa1\uff1a\u4e3b\u89d2\u51cf\u5c11\u4f24\u5bb3\u7684\u80fd\u529b\u3002| | \u654f\u6377\uff1a\u53d1\u52a8\u66b4\u51fb\u7684\u51e0\u7387\uff0c\u4ee5\u767e\u5206\u6570\u8ba1\u7b97\u3002" }, {
            "\u72b6\u6001\u4ecb\u7ecd:| | \u6bd2\uff1a\u6301\u7eed10\u79d2,\u6bcf\u4e24\u79d2\u949f\u751f\u547d\u51cf\u5c11\u3002| | \u4e71\uff1a\u6301\u7eed10\u79d2,\u65b9\u5411\u4e0a\u4e0b\u5de6\u53f3\u5b8c\u5168\u76f8\u53cd\u3002",
            " \u51cf\uff1a\u6301\u7eed10\u79d2,\u4e3b\u89d2\u7684\u79fb\u52a8\u901f\u5ea6\u53d8\u4e3a\u539f\u6765\u7684\u4e00\u534a\u3002(\u653b\u51fb\u901f\u5ea6\u4e0d\u53d8)| | \u6655\uff1a4\u79d2\u5185\u4e3b\u89d2\u4e0d\u80fd\u884c\u52a8\u3002" }
    };
    public byte dialogState      = 8;

    // ── Hint strings ──────────────────────────────────────────────────────
    private String[] craftingTips = {
        "\u6b66\u5668\u53ef\u5206\u89e3\u6210\u70bc\u5236\u6240\u9700\u7684\u6750\u6599\u3002",
        "\u8db3\u591f\u7684\u6750\u6599\u80fd\u70bc\u5236\u66f4\u597d\u7684\u6b66\u5668\u3002",
        "\u6218\u9b42\u53ef\u4ee5\u7528\u6765\u5b66\u4e60\u548c\u5347\u7ea7\u6280\u80fd\u3002"
    };
    /**
     * This has 17 entries and ends with an empty string. That is the same count as descriptions2
     * and as the values in codeGrid (2+4+5+5+1 = 17). The '*' and '#' markers here follow the same
     * rule as in dialogueLines.
     */
    public String[] dropHints = {
        "\u767d\u7389\u4f69\u53ef\u4ee5\u5728*\u5973\u50e7#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u706b\u7075\u4e1d\u53ef\u4ee5\u5728*\u706b\u8718\u86db#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u7075\u7f8a\u5492\u7b26\u53ef\u4ee5\u5728*\u7f8a\u56fd\u5e08#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u72fc\u6bdb\u53ef\u4ee5\u5728*\u72fc\u602a#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u6c34\u7075\u4e1d\u53ef\u4ee5\u5728*\u6c34\u8718\u86db#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u90aa\u5ff5\u7985\u73e0\u53ef\u4ee5\u5728*\u9ec4\u7709\u8001\u7956?#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u7fe0\u661f\u77f3\u53ef\u4ee5\u5728*\u9752\u6728\u602a#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u5929\u9e7f\u5492\u7b26\u53ef\u4ee5\u5728*\u9e7f\u56fd\u5e08#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u7ea2\u83b2\u77f3\u53ef\u4ee5\u5728*\u8d64\u77f3\u602a#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u767d\u94f6\u4e1d\u53ef\u4ee5\u5728*\u8718\u86db\u7cbe#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u731b\u864e\u5492\u7b26\u53ef\u4ee5\u5728*\u864e\u56fd\u5e08#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u9ec4\u7389\u4f69\u53ef\u4ee5\u5728*\u5343\u5e74\u5973\u5996#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u91d1\u7075\u4e1d\u53ef\u4ee5\u5728*\u91d1\u8718\u86db#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u9a87\u5934\u9aa8\u53ef\u4ee5\u5728*\u767d\u9aa8\u7cbe#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u9ec4\u6f84\u77f3\u53ef\u4ee5\u5728*\u9ec4\u571f\u602a#\u8eab\u4e0a\u83b7\u5f97\u3002",
        "\u5996\u517d\u7075\u7b26\u5728*\u7f8a\u9e7f\u864e#\u4e09\u4e2a\u56fd\u5e08\u8eab\u4e0a\u90fd\u53ef\u4ee5\u83b7\u5f97\u3002",
        ""
    };
    /**
     * Five rows of 2, 4, 5, 5 and 1 values that ascend overall from 11 to 54. They are bytes, so
     * values above 127 would not fit. Read as indexes into itemInfo (94 entries, 0 to 93), every
     * value lands on an entry whose grade string is "2", "3" or "4", with one row per weapon name.
     * For example, 54 is the only entry graded "4". itemInfo[0] is an empty array and itemInfo[88]
     * holds only a name. Code that reads the grade at [1] or the description at [2] must check the
     * length first. The grade is stored as text, so it needs Integer.parseInt before any
     * comparison.
     */
    public byte[][] codeGrid = {
        { 11, 13 }, { 20, 22, 25, 26 }, { 33, 34, 36, 37, 38 },
        { 46, 48, 49, 51, 53 }, { 54 }
    };
    /**
     * This has 17 entries, one for each codeGrid value counted row by row. If they are paired in
     * that order, the last entry belongs to 54.
     */
    private String[] descriptions2 = {
        "\u66b4\u51fb\u7387\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u6012\u6c14\u79ef\u6512\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u66b4\u51fb\u7387\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u9632\u5fa1\u529b\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u6012\u6c14\u79ef\u6512\u3001\u9632\u5fa1\u529b\u3001\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u66b4\u51fb\u7387\u3001\u9632\u5fa1\u529b\u3001\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u66b4\u51fb\u7387\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u6012\u6c14\u79ef\u6512\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u9632\u5fa1\u529b\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u9632\u5fa1\u529b\u3001\u6012\u6c14\u79ef\u6512\u3001\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u66b4\u51fb\u7387\u3001\u6012\u6c14\u79ef\u6512\u3001\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u66b4\u51fb\u7387\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u6012\u6c14\u79ef\u6512\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u9632\u5fa1\u529b\u548c\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u9632\u5fa1\u529b\u3001\u6012\u6c14\u79ef\u6512\u3001\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u66b4\u51fb\u7387\u3001\u6012\u6c14\u79ef\u6512\u3001\u653b\u51fb\u529b\u5927\u5e45\u589e\u52a0\u3002",
        "\u540c\u5929\u5730\u5171\u751f\u5171\u706d\u4e4b\u795e\u5668\uff0c\u62e5\u6709\u6bc1\u706d\u4e00\u5207\u7684\u529b\u91cf"
    };

    // ── Thread ────────────────────────────────────────────────────────────
    public Thread  gameThread    = null;
    public boolean hidden        = false;

    // ── Item table ────────────────────────────────────────────────────────
    // Format: { name, grade, description }
    public String[][] itemInfo = {
        {},
        {"\u91d1\u7b8d\u68d2", "0", "#\u666e\u901a\u7684\u91d1\u7b8d\u68d2."},
        {"\u91d1\u7b8d\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*3|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*3"},
        {"\u91d1\u7b8d\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*3|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*3"},
        {"\u91d1\u7b8d\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*3|&\u654f\u6377#\u589e\u52a0*10"},
        {"\u964d\u9b54\u68d2", "0", "#\u9700\u8981&\u7b49\u7ea7*10|\u666e\u901a\u7684\u964d\u9b54\u68d2."},
        {"\u964d\u9b54\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*13|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*8."},
        {"\u964d\u9b54\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*13|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*2."},
        {"\u964d\u9b54\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*13|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*3."},
        {"\u964d\u9b54\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*13|&\u654f\u6377#\u589e\u52a0*10."},
        {"\u964d\u9b54\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*15|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*5;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*2."},
        {"\u964d\u9b54\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*15|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u654f\u6377#\u589e\u52a0*20."},
        {"\u964d\u9b54\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*15|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*2;&\u654f\u6377#\u589e\u52a0*20."},
        {"\u964d\u9b54\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*15|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*2."},
        {"\u6597\u6218\u5723\u68d2", "0", "#\u9700\u8981&\u7b49\u7ea7*20|\u666e\u901a\u7684\u6597\u6218\u5723\u68d2."},
        {"\u6597\u6218\u5723\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*23|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*8."},
        {"\u6597\u6218\u5723\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*23|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*3."},
        {"\u6597\u6218\u5723\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*23|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*5."},
        {"\u6597\u6218\u5723\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*23|&\u654f\u6377#\u589e\u52a0*10."},
        {"\u6597\u6218\u5723\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*25|&\u654f\u6377#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*3."},
        {"\u6597\u6218\u5723\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*25|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*10;&\u654f\u6377#\u589e\u52a0*20."},
        {"\u6597\u6218\u5723\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*25|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*3;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10."},
        {"\u6597\u6218\u5723\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*25|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*10;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10."},
        {"\u6597\u6218\u5723\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*25|&\u654f\u6377#\u589e\u52a0*20;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10."},
        {"\u6597\u6218\u5723\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*27|&\u654f\u6377#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*3;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u6597\u6218\u5723\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*27|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*3;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u6597\u6218\u5723\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*27|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u654f\u6377#\u589e\u52a0*25;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "0", "#\u9700\u8981&\u7b49\u7ea7*30|\u666e\u901a\u7684\u5929\u7f61\u91ca\u5384\u68d2."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*33|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*8."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*33|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*4."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*33|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*33|&\u654f\u6377#\u589e\u52a0*20."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*35|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*4."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*35|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*10;&\u654f\u6377#\u589e\u52a0*20."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*35|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*10;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*4."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*35|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*4;&\u654f\u6377#\u589e\u52a0*20."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*35|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*10;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10"},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*37|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*;4&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*37|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*4;&\u654f\u6377#\u589e\u52a0*30."},
        {"\u5929\u7f61\u91ca\u5384\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*37|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*4;&\u654f\u6377#\u589e\u52a0*30;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "0", "#\u9700\u8981&\u7b49\u7ea7*40|&\u666e\u901a\u7684\u9f50\u5929\u5982\u610f\u68d2."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*43|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*10."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*43|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*43|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "1", "#\u9700\u8981&\u7b49\u7ea7*43|&\u654f\u6377#\u589e\u52a0*25."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*45|&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*10;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*45|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u654f\u6377#\u589e\u52a0*25."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*45|&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5;&\u654f\u6377#\u589e\u52a0*25."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*45|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*45|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "2", "#\u9700\u8981&\u7b49\u7ea7*45|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*20;&\u654f\u6377#\u589e\u52a0*25."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*47|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*30;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*47|&\u654f\u6377#\u589e\u52a0*25;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "3", "#\u9700\u8981&\u7b49\u7ea7*47|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*30;&\u654f\u6377#\u589e\u52a0*25;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5."},
        {"\u9f50\u5929\u5982\u610f\u68d2", "4", "#\u9700\u8981&\u7b49\u7ea7*50|&\u9020\u6210\u7684\u4f24\u5bb3#\u589e\u52a0*40;&\u654f\u6377#\u589e\u52a0*30;&\u6012\u6c14\u79ef\u6512#\u589e\u52a0*5;&\u53d7\u5230\u7684\u4f24\u5bb3#\u51cf\u5c11*15."},
        {"\u5996\u602a\u4e4b\u9b42", "0", "\u666e\u901a\u5996\u602a\u7684\u9b42\u9b44,\u5f88\u5bb9\u6613\u5c31\u5316\u4e3a\u865a\u65e0."},
        {"\u6076\u7075\u4e4b\u9b42", "0", "\u6076\u7075\u7684\u9b42\u9b44,\u91cc\u9762\u7684\u51f6\u6740\u4e4b\u6c14\u4f1a\u4f7f\u4eba\u53d8\u5f97\u66b4\u8e81."},
        {"\u731b\u9b3c\u4e4b\u9b42", "0", "\u5389\u9b3c\u7684\u9b42\u9b44,\u5f3a\u5927\u7684\u6028\u5ff5\u4f1a\u7f20\u7740\u4eba\u4e0d\u653e."},
        {"\u5730\u715e\u4e4b\u9b42", "0", "\u5730\u715e\u661f\u7684\u9b42\u9b44,\u9738\u706d\u4e4b\u6c14\u4f7f\u4eba\u75af\u72c2."},
        {"\u5929\u9b54\u4e4b\u9b42", "0", "\u5929\u9b54\u7684\u9b42\u9b44,\u8fd4\u749e\u5f52\u771f,\u5f3a\u5927\u4f46\u4e0d\u542b\u5996\u6c14."},
        {"\u5996\u517d\u7075\u7b26", "0", "*\u7f8a\u9e7f\u864e\u4e09\u4eba#\u6210\u7cbe\u65f6\u6240\u4ea7\u751f\u7684\u7075\u7b26,\u5996\u529b\u4e0d\u9ad8,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u731b\u864e\u5492\u7b26", "0", "\u8574\u542b\u4e86*\u864e\u529b\u5927\u4ed9#\u90e8\u5206\u5996\u529b\u7684\u7b26\u5492,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u7075\u7f8a\u5492\u7b26", "0", "\u8574\u542b\u4e86*\u7f8a\u529b\u5927\u4ed9#\u90e8\u5206\u5996\u529b\u7684\u7b26\u5492,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u5929\u9e7f\u5492\u7b26", "0", "\u8574\u542b\u4e86*\u9e7f\u529b\u5927\u4ed9#\u90e8\u5206\u5996\u529b\u7684\u7b26\u5492,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u9a87\u5934\u9aa8", "0", "*\u767d\u9aa8\u7cbe#\u9aa8\u9abc\u7684\u4e00\u90e8\u5206,\u5996\u6c14\u56db\u6ea2,\u975e\u5e38\u5371\u9669,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u767d\u94f6\u4e1d", "0", "*\u8718\u86db\u7cbe#\u7a81\u51fa\u7684\u4e1d\u7ebf,\u97e7\u6027\u5f88\u9ad8,\u88ab\u7f20\u4e0a\u4e86\u5c31\u5f88\u96be\u6323\u8131,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u90aa\u5ff5\u7985\u73e0", "0", "*\u9ec4\u7709\u8001\u7956?(\u5047\u9ec4\u7709)#\u6389\u843d\u7684\u7269\u54c1\u6697\u85cf\u5f3a\u5927\u7684\u5996\u529b,\u5f88\u795e\u79d8\u7684\u7269\u54c1,\u70bc\u5236\u6b66\u5668\u65f6\u80fd\u591f\u7528\u5230."},
        {"\u9ec4\u91d1\u9cde", "0", "#\u53ef\u4ee5\u5356\u5f97\u5f88\u9ad8\u7684\u4ef7\u94b1!\u771f\u6b63\u7684*\u9ec4\u7709\u8001\u7956#\u7684\u91d1\u9ec4\u8272\u9cde\u7247\u3002"},
        {"\u5c0f\u5996\u89d2", "0", "*\u5c0f\u5996\u602a#\u7684\u7284\u89d2,\u53c8\u8f6f\u53c8\u9762."},
        {"\u5f2f\u66f2\u7684\u89d2", "0", "*\u72ec\u89d2\u602a#\u7684\u7284\u89d2,\u4e0d\u575a\u786c\u4f46\u5f88\u67d4\u97e7."},
        {"\u575a\u786c\u7684\u89d2", "0", "*\u591a\u89d2\u602a#\u7684\u7284\u89d2,\u786c\u5ea6\u5f88\u9ad8."},
        {"\u72fc\u6bdb", "0", "*\u72fc\u602a#\u7684\u6bdb\u76ae,\u53c8\u8f7b\u53c8\u8f6f,\u53ef\u4ee5\u7528\u6765\u505a\u8863\u670d."},
        {"\u539a\u72fc\u6bdb", "0", "*\u82cd\u72fc\u602a#\u7684\u6bdb,\u62ff\u6765\u505a\u6bdb\u7b14\u662f\u6700\u5408\u9002\u4e0d\u8fc7\u7684\u4e86."},
        {"\u8c6a\u521a\u6bdb", "0", "*\u91d1\u521a\u72fc#\u7684\u6bdb,\u5f88\u7ec6\u4f46\u5f88\u575a\u786c,\u5929\u5175\u5929\u5c06\u7684\u76d4\u7532\u90fd\u6321\u4e0d\u4f4f."},
        {"\u767d\u7389\u4f69", "0", "*\u5973\u50e7#\u5e38\u7528\u7684\u9970\u54c1."},
        {"\u78a7\u7389\u4f69", "0", "*\u5996\u5973\u50e7#\u5e38\u7528\u6765\u5f70\u663e\u81ea\u5df1\u7684\u59a9\u5a9a."},
        {"\u9ec4\u7389\u4f69", "0", "*\u5343\u5e74\u5973\u5996#\u7528\u6765\u5f53\u9970\u54c1\u548c\u50a8\u5b58\u5996\u529b\u7528\u7684\u7389\u4f69."},
        {"\u7fe0\u661f\u77f3", "0", "*\u9752\u6728\u602a#\u975e\u5e38\u559c\u6b22\u7684\u77f3\u5934,\u5929\u5916\u98de\u6765\u7684\u795e\u79d8\u7ed3\u6676."},
        {"\u7ea2\u83b2\u77f3", "0", "*\u8d64\u77f3\u602a#\u4fee\u884c\u7684\u7cbe\u534e,\u6563\u53d1\u7740\u9ad8\u6e29\u7684\u7ea2\u8272\u7ed3\u6676."},
        {"\u9ec4\u6f84\u77f3", "0", "*\u9ec4\u571f\u602a#\u7684\u5185\u4e39,\u6563\u53d1\u7740\u5149\u8292,\u7ed9\u4eba\u539a\u91cd\u7a33\u5b9a\u7684\u611f\u89c9."},
        {"\u571f\u7075\u4e1d", "0", "*\u571f\u8718\u86db#\u5410\u7684\u4e1d,\u97e7\u6027\u5f88\u5f3a,\u800c\u4e14\u5f88\u8f7b."},
        {"\u706b\u7075\u4e1d", "0", "*\u706b\u8718\u86db#\u5410\u7684\u4e1d,\u8010\u9ad8\u6e29,\u672c\u8eab\u8fd8\u80fd\u6563\u53d1\u70ed\u6c14."},
        {"\u6c34\u7075\u4e1d", "0", "*\u6c34\u8718\u86db#\u5410\u7684\u4e1d,\u9047\u6c34\u5219\u5316,\u6709\u5267\u6bd2,\u5341\u5206\u5371\u9669."},
        {"\u6728\u7075\u4e1d", "0", "*\u6728\u8718\u86db#\u5410\u7684\u4e1d,\u5373\u4f7f\u662f\u9f50\u5929\u5927\u5723\u4e5f\u5f88\u96be\u6323\u65ad\u7684\u4e1d\u7ebf."},
        {"\u91d1\u7075\u4e1d", "0", "*\u91d1\u8718\u86db#\u5410\u7684\u4e1d,\u6700\u540d\u8d35\u548c\u7a00\u6709\u7684\u8718\u86db\u4e1d."},
        {"\u87e0\u6843", "0", "\u751f\u547d\u6062\u590d*20%|#\u4e5d\u5343\u5e74\u4e00\u5f00\u82b1,\u4e5d\u5343\u5e74\u4e00\u7ed3\u679c,\u4e5d\u5343\u5e74\u65b9\u6210\u719f\u7684\u6781\u54c1\u4ed9\u679c."},
        {"\u4eba\u53c2\u679c", "0", "\u751f\u547d\u6062\u590d*50%|#\u4e07\u5bff\u5c71\u4e94\u5e84\u89c2\u7684\u7279\u4ea7,\u4e07\u5e74\u53ea\u751f\u957f\u4e09\u5341\u4e2a,\u73cd\u8d35\u5f02\u5e38."},
        {"\u7b4b\u6597\u4e91", "0", "*\u8fd4\u56de\u5929\u5ead|#\u4e00\u4e2a\u7b4b\u6597\u5c31\u662f\u5341\u4e07\u516b\u5343\u91cc,\u6709\u4e86\u5b83,\u60f3\u53bb\u54ea\u90fd\u53ef\u4ee5."},
        {"\u5143\u5b9d"},
        {"\u4e91\u77f3", "0", "\u795e\u754c\u51fa\u4ea7\u7684\u4e00\u79cd\u666e\u901a\u77f3\u5934."},
        {"\u7384\u94c1\u77f3", "0", "\u575a\u786c\u5ea6\u6781\u9ad8\u7684\u4e00\u79cd\u77f3\u5934,\u53ef\u4ee5\u505a\u51fa\u975e\u5e38\u575a\u56fa\u7684\u6b66\u5668."},
        {"\u4e7e\u5764\u94dc\u77f3", "0", "\u5bcc\u542b\u795e\u529b\u7684\u4e00\u79cd\u6697\u9ec4\u8272\u77f3\u5934,\u505a\u51fa\u7684\u6b66\u5668\u4e5f\u4f1a\u6709\u76f8\u5e94\u7684\u795e\u529b."},
        {"\u6df7\u5143\u94f6\u77f3", "0", "\u5973\u5a32\u8865\u5929\u77f3\u6240\u7528\u7684\u795e\u77f3\u3002\u7531\u4e8e\u5f3a\u5927\u7684\u795e\u529b\u800c\u91ca\u653e\u51fa\u8000\u773c\u7684\u94f6\u5149,\u7528\u5b83\u505a\u51fa\u7684\u6b66\u5668\u80fd\u8ba9\u65e5\u6708\u4e5f\u663e\u5f97\u9eef\u7136\u65e0\u5149."},
        {"\u7d2b\u91d1\u795e\u77f3", "0", "\u76d8\u53e4\u5f00\u5929\u8f9f\u5730\u540e\u51dd\u7ed3\u800c\u6210\u7684\u77f3\u5934,\u6c79\u6d8c\u7684\u795e\u529b\u5c06\u5929\u7a7a\u67d3\u6210\u7d2b\u8272.\u62ff\u5b83\u505a\u51fa\u7684\u6b66\u5668,\u7edd\u5bf9\u62e5\u6709\u6bc1\u5929\u706d\u5730\u7684\u795e\u529b."}
    };

    // ── Skill descriptions: [skill][level] ───────────────────────────────
    private String[][] skillDescriptions = {
        { "\u53d8\u8eab\u4e3a\u707c\u70ed\u7684\u706b\u7403\u5411\u524d\u51b2\u51fb\u3002\u9020\u6210\u7684\u4f24\u5bb3\u975e\u5e38\u53ef\u89c2\uff0c\u4e5f\u662f\u6062\u590d\u6012\u6c14\u7684\u597d\u65b9\u6cd5\u3002",
            "\u6d88\u8017\u6012\u6c1410.|\u53d8\u8eab\u4e3a\u707c\u70ed\u7684\u706b\u7403\u5411\u524d\u51b2\u51fb\u3002\u9020\u6210\u7684\u4f24\u5bb3\u975e\u5e38\u53ef\u89c2\uff0c\u4e5f\u662f\u6062\u590d\u6012\u6c14\u7684\u597d\u65b9\u6cd5\u3002",
            "\u6d88\u8017\u6012\u6c1415.|\u53d8\u8eab\u4e3a\u707c\u70ed\u7684\u706b\u7403\u5411\u524d\u51b2\u51fb\u3002\u9020\u6210\u7684\u4f24\u5bb3\u975e\u5e38\u53ef\u89c2\uff0c\u4e5f\u662f\u6062\u590d\u6012\u6c14\u7684\u597d\u65b9\u6cd5\u3002",
            "\u7b49\u7ea7\u5df2\u6ee1,\u6d88\u8017\u6012\u6c1420.|\u53d8\u8eab\u4e3a\u707c\u70ed\u7684\u706b\u7403\u5411\u524d\u51b2\u51fb\u3002\u9020\u6210\u7684\u4f24\u5bb3\u975e\u5e38\u53ef\u89c2\uff0c\u4e5f\u662f\u6062\u590d\u6012\u6c14\u7684\u597d\u65b9\u6cd5\u3002" },
        { "\u4ece\u5929\u800c\u964d\u5927\u91cf\u7684\u795e\u706b\u3002\u53ef\u4ee5\u7ed9\u5168\u90e8\u654c\u4eba\u9020\u6210\u60ca\u4eba\u7684\u4f24\u5bb3\u3002",
            "\u6d88\u8017\u6012\u6c1430.|\u4ece\u5929\u800c\u964d\u5927\u91cf\u7684\u795e\u706b\u3002\u53ef\u4ee5\u7ed9\u5168\u90e8\u654c\u4eba\u9020\u6210\u60ca\u4eba\u7684\u4f24\u5bb3\u3002",
            "\u6d88\u8017\u6012\u6c1440.|\u4ece\u5929\u800c\u964d\u5927\u91cf\u7684\u795e\u706b\u3002\u53ef\u4ee5\u7ed9\u5168\u90e8\u654c\u4eba\u9020\u6210\u60ca\u4eba\u7684\u4f24\u5bb3\u3002",
            "\u7b49\u7ea7\u5df2\u6ee1,\u6d88\u8017\u6012\u6c1450.|\u4ece\u5929\u800c\u964d\u5927\u91cf\u7684\u795e\u706b\u3002\u53ef\u4ee5\u7ed9\u5168\u90e8\u654c\u4eba\u9020\u6210\u60ca\u4eba\u7684\u4f24\u5bb3\u3002" }
    };

    // ── Constructor ───────────────────────────────────────────────────────
    public GameState(GameMIDlet midlet) {
        // Set before GameContext is built, so its constructor can reach the MIDlet through this.
        this.midlet = midlet;
        // GameContext receives this while construction is still running. At this point
        // loadResources and initGame have not run and inventory and audio are still null, so its
        // constructor must not rely on them.
        state = new GameContext(this, player);
        // This must follow the line above: state is null until then, so moving these copies
        // earlier would throw NullPointerException.
        inventory = state.party;
        audio = state.display;
        // Resources load before initGame runs. Keep this order if initGame uses anything
        // loadResources sets up.
        loadResources();
        initGame();
    }
}
