/*
 * Draws every screen of the game on a 240 by 320 MIDP canvas and runs the thread that drives it.
 * An instance built from a GameMIDlet creates the GameScreen that holds all game state and loads
 * the interface images. Its loop then runs about ten times a second: GameScreen updates, a
 * blocking repaint follows, and paint dispatches through renderScreen on screenState, then on
 * pageCode and sub-step fields inside each screen. An instance built from a plain MIDlet only
 * shows a splash: it decrypts the packed /_bb resource with RC4 under a SHA-1-derived key, checks
 * its SHA-1 trailer, and takes twenty integers and an image from the payload. Its thread counts
 * out the splash time, raises the static activationLevel and asks the MIDlet to restart, and
 * nowMillis, openResource and currentDisplayable return nothing useful before that point. The
 * two-line typing box keeps static state that loadText fills, drawTypingBox reveals and
 * advanceText pages through on key 5.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

/**
 * One canvas serves both roles: its fields hold the decoded images, sprite tables and fixed text
 * the screens need, plus the splash-time crypto and timing state. Most drawing helpers write
 * through the graphics field, so they only work while paint is running.
 */
public final class GameState extends Canvas implements Runnable {

    // 全局主类
    public GameMIDlet midlet;

    /**
     * Holds nearly every value the draw methods read (screenState, pageCode, cursors, scroll
     * offsets, task data). run calls its update, tickFade and tickFrame once per frame before
     * repainting.
     */
    public GameScreen screenLogic;

    // 绘图对象
    public Graphics graphics;
    /**
     * Created during field initialization so the same instance is ready to hand to GameScreen.
     * Assigning a new Camera here later does not change the reference GameScreen was given.
     */
    public Camera       camera = new Camera();
    /**
     * paint gives it the frame's Graphics each time and renderScreen links it to camera, so it
     * only draws into the current frame after that hand-over.
     */
    public SpriteRenderer renderer = new SpriteRenderer();
    /**
     * A device may substitute its nearest font, so measure text widths from this object rather
     * than assuming them.
     */
    public Font         font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Copied from screenLogic.player in the constructor. Both names appear in the draw code and
     * refer to the same object, unless GameScreen later replaces its player.
     */
    public Party heroParty;

    /**
     * Copied from screenLogic.board in the constructor, so it is the board the draw code also
     * reaches as screenLogic.board, until GameScreen replaces it.
     */
    public Board sceneBoard;

    /**
     * Set by stop and tested at the top of each game-loop pass, so the loop finishes its current
     * frame before it ends and destroyApp runs.
     */
    private boolean stopRequested;

    /**
     * Image sheet for prompt kind 0 in drawKeyPrompt. Kind 5 uses keyPrompt5Images with the same
     * module and frame tables, so the two sheets must share one cell layout.
     */
    private Image[] keyPromptImages;

    /**
     * Sheet for prompt kind 5, addressed through keyPromptModules exactly like keyPromptImages, so
     * its cells must sit at the same coordinates.
     */
    private Image[] keyPrompt5Images;

    /**
     * Four rectangles of five values each from key0.mou; drawSprite reads a five-value row as
     * image index, x, y, width and height.
     */
    private short[][] keyPromptModules;

    /**
     * Frames loaded from key0.fl and key0.frm. drawKeyPrompt picks one with frameCycle % 4, so
     * fewer than four frames would throw, and it reads the parts from index 2 onward as {module,
     * transform, dx, dy}.
     */
    private short[][][] keyPromptFrames;

    /**
     * Transition tile size in pixels. With 20 by 20 the wipe covers 240 / 20 + 1 = 13 columns and
     * 320 / 20 + 1 = 17 rows, and a tile is fully black once its half-size reaches 10.
     */
    public int  tileWidth  = 20;
    public int  tileHeight = 20;

    public int transitionStepX;

    public int transitionStepY;
    public byte[] hintBlinking           = new byte[]{0, 0, 0, 0};
    public byte[] hintBlinkTicks    = new byte[]{0, 0, 0, 0};

    private Image[] hudImages;

    private Image loadingBarImage;

    private Image loadingCursorImage;

    public int displayedBarValue;

    public Image exitImage;

    private Image[] portraitImages;

    private Image[] dialogBoxImages;

    private Image[] formIcons;

    private Image[] panelImages;

    private Image moneyDigitsImage;

    private short[][] spriteRects;

    private short[][][] pageLayouts = new short[][][]{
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

    public Image mapImage;

    public Image backgroundImage;

    public Image missionImage;
    private short[][] placePositions = {
        {54, 24}, {168, 64}, {156, 117}, {45, 158}, {35, 89},
        {84, 96}, {109, 161}, {182, 174}, {184, 240}, {90, 209},
        {125, 271}, {39, 235}, {64, 289}
    };

    private Image[] iconSheetImages;

    private short[][] iconModules;
    private short[][][] placeFrames = {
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
    public  Image[] logoImages = new Image[5];

    public Image logo3Image;

    public Image[] hintImages;

    public Image backImage;

    private Image[] titleMenuImages;

    public Image[] titleMenuLabels;

    public int topBobIndex;

    public int bottomAnimIndex;

    // animation data: [group][frame] = sprite parts
    public int   menuSlideFrames   = 8;

    private Image[][] npcImages;

    private short[][][] npcModules;

    private short[] npcPoses;

    private short[] npcSequenceSteps;

    private Image[] emoteImages;

    private short[][] emoteModules;
    public short[][][][] npcFrames = {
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
     * Three rows of 16, 6 and 12 values, whose largest entries are 4, 5 and 6. Each maximum is one
     * less than the frame count of the npcFrames group with the same index (5, 6 and 7 frames). If
     * a row steps through that group's frames, a larger value needs a new frame there, or the
     * lookup throws.
     */
    private short[][]   npcSequences = {
        {0, 1, 2, 1, 0, 3, 4, 3, 0, 3, 4, 3, 0, 3, 4, 3},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5, 0, 5, 4, 6, 4, 5}
    };
    private short[][][] emoteFrames = {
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
    public byte[]  bobOffsets    = {1, 2, 1, 0};

    public byte worldMapScroll;

    public byte helpTopic;

    public byte helpTopicPage;

    // ── Help pages ────────────────────────────────────────────────────────
    public String[][] helpTexts = {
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

    public int textLineCount;
    public byte listRowCount      = 8;

    // ── Hint strings ──────────────────────────────────────────────────────
    private String[] craftingTips = {
        "\u6b66\u5668\u53ef\u5206\u89e3\u6210\u70bc\u5236\u6240\u9700\u7684\u6750\u6599\u3002",
        "\u8db3\u591f\u7684\u6750\u6599\u80fd\u70bc\u5236\u66f4\u597d\u7684\u6b66\u5668\u3002",
        "\u6218\u9b42\u53ef\u4ee5\u7528\u6765\u5b66\u4e60\u548c\u5347\u7ea7\u6280\u80fd\u3002"
    };

    public byte forgeTier;

    public byte forgeWeaponCount;
    /**
     * This has 17 entries and ends with an empty string. That is the same count as forgeWeaponEffects
     * and as the values in forgeWeapons (2+4+5+5+1 = 17). The '*' and '#' markers here follow the same
     * rule as in tutorialLines.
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
    public byte[][] forgeWeapons = {
        { 11, 13 }, { 20, 22, 25, 26 }, { 33, 34, 36, 37, 38 },
        { 46, 48, 49, 51, 53 }, { 54 }
    };
    /**
     * This has 17 entries, one for each forgeWeapons value counted row by row. If they are paired in
     * that order, the last entry belongs to 54.
     */
    private String[] forgeWeaponEffects = {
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

    public String[][][] taskTitles;

    public String[][] taskDescriptions;

    // map names (indexed by level)
    public String[] mapNames = {
        "\u5929\u754c", "\u9ed1\u677e\u6797", "\u4e09\u6e05\u89c2", "\u8346\u68d8\u5cad",
        "\u82b1\u679c\u5c71", "\u7fe0\u4e91\u5c71", "\u5e73\u9876\u5c71", "\u65e0\u5e95\u6d1e",
        "\u706b\u7130\u5c71", "\u4e94\u5e84\u89c2", "\u767d\u9aa8\u6d1e", "\u76d8\u4e1d\u6d1e",
        "\u5c0f\u96f7\u97f3\u5bfa"
    };

    public boolean flashing;

    public byte flashPhase;

    public byte keyState;

    public int tickerTick;

    public static final String[] gameTips;

    public byte tickerTipIndex;

    public byte loadingTipIndex;

    public boolean slowMotion;

    public int lastKeyCode;

    // ── Thread ────────────────────────────────────────────────────────────
    public Thread  gameThread    = null;
    public boolean hidden        = false;

    public int fadeTimer;
    public boolean fading;
    public int fadeDuration;
    public boolean transitioning;
    public byte setting;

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

    private static byte textBoxLayout;

    private static boolean textBoxStarted;

    private static char[] textBoxChars;

    private static int textPageEnd;

    private static int textPageStart;

    private static int[] textReveal;

    public static boolean awaitingTextClose;

    private Image[] analyzeImages;

    private short[][] analyzeModules;

    private short[][][] analyzeFrames;

    /**
     * This has 14 entries with values 0 to 11, and 8 and 11 each appear twice, so neighbouring
     * positions can share a value. Every value is below 13, the length of mapNames, so
     * mapNames[analyzeSequence[i]] stays in range. A value of 13 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] analyzeSequence = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 10, 11, 11};

    public byte analyzeStep;

    private Image[] smithImages;

    private short[][] smithRects;

    private short[][][] smithFrames;

    private byte[] smithSequence = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            19, 20, 19, 20, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 31, 30, 29, 30, 31, 32, 31, 30, 29,
            30, 31, 32};

    private byte smithStep;

    private String[]   tutorialLines = {
        "\u5ae6\u5a25\uff1a\u5927\u5723,\u6211\u73b0\u5728\u7ba1\u7406\u5929\u5ead\u7684\u4e00\u4e9b\u95f2\u6742\u4e8b\u7269,\u6709\u5f88\u591a\u4eba\u90fd\u6307\u660e\u8981\u627e\u4f60\u5e2e\u5fd9\u5462~\u60a8\u53ef\u5f97\u5e2e\u5e2e\u6211\u554a.",
        "*2,8\u952e#\u9009\u62e9,*5\u952e#\u786e\u5b9a",
        "\u6309*5\u62166\u952e#\u67e5\u770b*\u4efb\u52a1\u5956\u52b1",
        "\u5ae6\u5a25\uff1a\u5927\u5723\u8bb0\u5f97\u5b8c\u6210\u4efb\u52a1\u540e\u518d\u6765\u8ddf\u6211\u8bf4\u4e00\u4e0b,\u6211\u597d\u53bb\u548c\u59d4\u6258\u4eba\u4ea4\u5f85~",
        "0\u952e\u67e5\u770b*\u5c0f\u5730\u56fe#,\u5305\u62ec*\u4efb\u52a1\u76ee\u6807#\u7684\u4f4d\u7f6e",
        "\u609f\u7a7a\uff1a\u5929\u754c\u7684\u51fa\u53e3\u5c31\u5728*\u5de6\u8fb9#\uff0c\u53bb\u770b\u770b\u5148~",
        "\u6211\u7684\u4efb\u52a1\u76ee\u6807\u662f*\u9ed1\u677e\u6797"
    };

    public int footerLineCount;

    public int footerPage;

    public int  dialogBoxHeight = 60;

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

    private final byte[] buffer256 = new byte[256];

    private int bufHead;

    private int bufTail;

    private int sha1H0;

    private int sha1H1;

    private int sha1H2;

    private int sha1H3;

    private int sha1H4;

    private long sha1BitCount;

    private int blockIndex;

    private byte[] blockBuffer;

    private int[] blockOffsets;

    private static int activationLevel;

    // 预设的固定数值
    private static int checkValue0 = 19526;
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
        data = new byte[3213];
        activationLevel = 0;
        gameTips = new String[]{"\u7ecf\u5e38\u6536\u62fe\u6574\u7406\u80cc\u5305\uff0c\u5728\u80cc\u5305\u6ee1\u7684\u65f6\u5019\u624d\u4e0d\u4f1a\u624b\u5fd9\u811a\u4e71\u3002",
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
        textBoxLayout = 0;
        textBoxStarted = false;
        textPageEnd = 0;
        textPageStart = 0;
        textReveal = new int[3];
        awaitingTextClose = false;
        Object anchor = null;
        byte[] tmp = new byte[3213];
        // 读取资源 /_bb 到 data，读取失败时忽略
        try {
            java.io.InputStream is = "".getClass().getResourceAsStream("/_bb");
            is.read(data);
            is.close();
        } catch (Exception err) {}
    }

    // ── Constructor ───────────────────────────────────────────────────────
    public GameState(GameMIDlet midlet) {
        // Set before GameScreen is built, so its constructor can reach the MIDlet through this.
        this.midlet = midlet;
        // GameScreen receives this while construction is still running. At this point
        // loadImages and startThread have not run and heroParty and sceneBoard are still null, so its
        // constructor must not rely on them.
        screenLogic = new GameScreen(this, camera);
        heroParty = screenLogic.player;
        sceneBoard = screenLogic.board;
        // The game's images load before its thread starts.
        loadImages();
        startThread();
    }

    // Draws the parts of the current frame set, starting at entry 2; kind selects the image set
    public final void drawKeyPrompt(int promptKind, int x, int promptY) {
        for (int i = 2; i < keyPromptFrames[screenLogic.frameCycle % 4].length; i++)
            if (promptKind == 0)
                drawSprite(camera, keyPromptFrames[screenLogic.frameCycle % 4][i][0], keyPromptFrames[screenLogic.frameCycle % 4][i][1], x, keyPromptFrames[screenLogic.frameCycle % 4][i][2], promptY + keyPromptFrames[screenLogic.frameCycle % 4][i][3], true, keyPromptImages, true, keyPromptModules);
            else if (promptKind == 5)
                drawSprite(camera, keyPromptFrames[screenLogic.frameCycle % 4][i][0], keyPromptFrames[screenLogic.frameCycle % 4][i][1], x, keyPromptFrames[screenLogic.frameCycle % 4][i][2], promptY + keyPromptFrames[screenLogic.frameCycle % 4][i][3], true, keyPrompt5Images, true, keyPromptModules);
    }

    public final void updateTransition()
    {
        // transitionKind 1 is the outgoing transition and 2 the incoming one, as renderScreen draws them.
        // Both run while transitionStepX goes from 0 to 12.
        if (screenLogic.transitionKind == 1)
        {
            if (transitionStepX == 12)
            {
                screenLogic.player.player.currentAction = 0;
                screenLogic.player.player.updateState();
            }
        } else
        if (screenLogic.transitionKind == 2)
        {
            if (transitionStepX == 0)
            {
                if (screenLogic.shaking)
                {
                    screenLogic.backStack.push(screenLogic.pageCode);
                    screenLogic.board.reset();
                    screenLogic.pageCode = 12;
                    screenLogic.setState((byte)7);
                }
                screenLogic.player.player.currentAction = 0;
                screenLogic.player.player.updateState();
            }
        }
        // transitionStepY advances with transitionStepX and drives the vertical half-size in
        // drawTransition.
        transitionStepX++;
        transitionStepY++;
        // Reached on the 13th call, after transitionStepX has taken the values 0 to 12.
        if (transitionStepX > 12)
        {
            if (screenLogic.transitionKind == 1)
            {
                if (!screenLogic.cloudOffered || screenLogic.cloudPromptDelay < 80)
                {
                    // The script value at scriptIndex chooses what follows the transition. -1 and
                    // -100 lead to state 10 with different loadRoute values, and anything else
                    // leads to state 9. The value after it is the transition kind read by
                    // transitionIn and transitionOut.
                    if (sceneBoard.sceneAreas[screenLogic.areaIndex][0][sceneBoard.exitOffset] == -1)
                    {
                        screenLogic.loadRoute = 1;
                        sceneBoard.inTransition = false;
                        heroParty.frozen = false;
                        screenLogic.setState((byte)10);
                        return;
                    }
                    if (sceneBoard.sceneAreas[screenLogic.areaIndex][0][sceneBoard.exitOffset] == -100)
                    {
                        screenLogic.mapCursor = 14;
                        screenLogic.areaIndex = 0;
                        screenLogic.loadRoute = 2;
                        sceneBoard.inTransition = false;
                        heroParty.frozen = false;
                        screenLogic.setState((byte)10);
                    } else
                    {
                        heroParty.frozen = false;
                        screenLogic.setState((byte)9);
                    }
                    return;
                }
                if (screenLogic.cloudOffered && screenLogic.cloudPromptDelay >= 80)
                {
                    screenLogic.loadRoute = 6;
                    sceneBoard.inTransition = false;
                    heroParty.frozen = false;
                    screenLogic.setState((byte)10);
                    return;
                }
            } else
            if (screenLogic.transitionKind == 2)
            {
                // Only the incoming transition resets transitionKind and both counters here.
                screenLogic.transitionKind = 0;
                transitionStepX = 0;
                transitionStepY = 0;
                sceneBoard.inTransition = false;
                heroParty.frozen = false;
                if (screenLogic.placeId == 13 && screenLogic.areaIndex == 2)
                    screenLogic.setHint((byte)4);
                return;
            }
            if (screenLogic.transitionKind == 3)
            {
                screenLogic.loadRoute = 7;
                sceneBoard.inTransition = false;
                heroParty.frozen = false;
                screenLogic.setState((byte)10);
            }
        }
    }

    private void transitionIn()
    {
        // The kind is the script entry after scriptIndex, taken from row screenLogic.depth, while
        // transitionOut reads row screenLogic.areaIndex.
        drawTransition(true, sceneBoard.sceneAreas[screenLogic.depth][0][sceneBoard.exitOffset + 1]);
    }

    private void transitionOut()
    {
        drawTransition(false, sceneBoard.sceneAreas[screenLogic.areaIndex][0][sceneBoard.exitOffset + 1]);
    }

    private void drawTransition(boolean forward, int kind)
    {
        if (forward)
        {
            if (kind != 2)
            {
                // The screen is 240 by 320. The extra column and row cover a remainder when the
                // size does not divide evenly; a tileWidth of 24 gives 11 columns. tileWidth and
                // tileHeight must be nonzero or the divisions throw.
                for (int col = 0; col < 240 / tileWidth + 1; col++)
                {
                    for (int row = 0; row < 320 / tileHeight + 1; row++)
                        switch (kind)
                        {
                        case 0:
                            fillTile(col * tileWidth, row * tileHeight, tileWidth, tileHeight, tileWidth / 2 - transitionStepX + col, tileHeight / 2 - transitionStepY + col);
                            break;

                        case 1:
                            fillTile(240 - (col + 1) * tileWidth, 320 - (row + 1) * tileHeight , tileWidth, tileHeight, tileWidth / 2 - transitionStepX + col, tileHeight / 2 - transitionStepY + col);
                            break;

                        default:
                            break;
                        }
                }
            } else
            {
                for (int col = 0; col < 320 / tileHeight + 1; col++)
                {
                    for (int row = 0; row < 240 / tileWidth + 1; row++)
                    {
                        fillTile(row * tileWidth, col * tileHeight, tileWidth, tileHeight, tileWidth / 2 - transitionStepX + col, tileHeight / 2 - transitionStepY + col);
                    }
                }
            }
        } else
        if (kind != 2)
        {
            for (int col = 0; col < 240 / tileWidth + 1; col++)
            {
                for (int row = 0; row < 320 / tileHeight + 1; row++)
                    switch (kind)
                    {
                    default:
                        break;

                    case 0:
                        fillTile(col * tileWidth, row * tileHeight, tileWidth, tileHeight, transitionStepX + col, transitionStepY + col);
                        break;

                    case 1:
                        fillTile(240 - (col + 1) * tileWidth, 320 - (row + 1) * tileHeight, tileWidth, tileHeight, transitionStepX + col, transitionStepY + col);
                        break;
                    }
            }
        } else
        {
            for (int col = 0; col < 320 / tileHeight + 1; col++)
            {
                for (int row = 0; row < 240 / tileWidth + 1; row++)
                    fillTile(240 - (row + 1) * tileWidth, 320 - (col + 1) * tileHeight, tileWidth, tileHeight, transitionStepX + col, transitionStepY + col);

            }

        }
    }

    // Fills a tile black, or only a centred rectangle of half-size dx by dy when it fits inside the tile
    private void fillTile(int x, int y, int width, int height, int dx, int dy)
    {
        graphics.setColor(0);
        if (dx * 2 < width && dy * 2 < height)
            graphics.fillRect(x + (width >> 1) - dx, y + (height >> 1) - dy, dx * 2, dy * 2);
        else
            graphics.fillRect(x, y, width, height);
    }

    public final void paint(Graphics graphics)
    {
        if (activationLevel < 1)
        {
            // Decodes one pending string per frame while the splash image is shown
            if (retryCount < 20) {
                hashStrings[retryCount] = xorDecode(hashStrings[retryCount]);
                retryCount++;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            if (cachedImage != null) {
                graphics.drawImage(cachedImage, getWidth() / 2, getHeight() / 2, 3);
            }

            return;
        }
        this.graphics = graphics;
        renderer.graphics = this.graphics;
        this.graphics.setFont(font);
        clearScreen();
        renderScreen();
    }

    private void renderScreen()
    {
        // SpriteRenderer and viewport are linked both ways each frame before any screen draws.
        camera.renderer = renderer;
        renderer.viewport = camera;
        // screenState selects the screen. Values not listed draw nothing but the pause overlay.
        switch (screenLogic.screenState)
        {
        case 0:
            drawTitleMenu();
            break;

        case 1:
            drawTownNpcs();
            heroParty.drawTown(camera);
            drawHud();
            drawTaskPanel();
            if (heroParty.popupType != 0)
                drawItemMessage();
            drawActiveTargets();
            if (screenLogic.npcPromptOpen)
            {
                if (screenLogic.tutorialMode == 1)
                {
                    drawTutorialFooter();
                } else
                {
                    drawNpcDialog();
                }
            }
            if (screenLogic.screenState != 11)
                screenLogic.player.drawLevelUp();
            if (sceneBoard.inTransition)
            {
                if (screenLogic.transitionKind == 1)
                {
                    transitionOut();
                } else
                if (screenLogic.transitionKind == 2)
                    transitionIn();
            }
            if (screenLogic.finished && !sceneBoard.inTransition) {
                drawPanel(89, 2, 30);
                graphics.setColor(0);
                graphics.drawString("游戏已保存", 120, 97, 17);
            }

            if (screenLogic.bonusGiven && !sceneBoard.inTransition)
            {
                drawPanel(89, 2, 45);
                drawKeyPrompt(0, 120, 90);
                graphics.setColor(0);
                if (screenLogic.player.player.unitLevel >= 10) {
                    graphics.drawString("等级9以上死亡", 120, 95, 17);
                    graphics.drawString("当前元宝减少300", 120, 115, 17);
                } else {
                    graphics.drawString("等级10以下死亡", 120, 95, 17);
                    graphics.drawString("当前元宝不会减少", 120, 115, 17);
                }
            }

            if (screenLogic.blinking && !sceneBoard.inTransition) {
                drawPanel(89, 2, 45);
                graphics.setColor(0);
                graphics.drawString("主线任务开启", 120, 95, 17);
                graphics.drawString("请到太白金星处查看", 120, 115, 17);
            }
            drawStatusPanel();
            break;

        case 2:
            drawQuestNpcScreen();
            break;

        case 3:
            if (screenLogic.tutorialMode == 1)
            {
                drawTutorialStageScreen();
                break;
            }
            drawStageNpcScreen();
            break;

        case 4:
            paintForgeScreen();
            break;

        case 5:
            if (screenLogic.tutorialDone == 0)
                drawTutorialWorldMap(worldMapScroll);
            else
                drawWorldMap(worldMapScroll);
            if (screenLogic.mapPopup)
            {
                drawPanel(60, 2, 45);
                graphics.setColor(0);
                // screenLogic.frames holds indices into mapNames. One line is drawn per entry, 21 pixels
                // apart from y 65.
                for (int i2 = 0; i2 < screenLogic.frames.length; i2++)
                    graphics.drawString(new StringBuffer().append(mapNames[screenLogic.frames[i2]]).append("  \u5df2\u5f00\u542f").toString(), 120, 65 + 21 * i2, 17);

            }
            break;

        case 6:
            drawSystemMenu();
            break;

        case 7:
            drawGameMenu();
            break;

        case 8:
            sceneBoard.render(renderer);
            drawFlash();
            heroParty.drawBattle(camera);
            drawTicker(gameTips[tickerTipIndex], 4, 0, 63, 16777215, 255, 240);
            drawHud();
            screenLogic.player.drawEffects(renderer);
            drawTaskPanel();
            if (screenLogic.screenState != 11)
                screenLogic.player.drawLevelUp();
            if (heroParty.popupType != 0)
                drawItemMessage();
            if (!sceneBoard.inTransition && screenLogic.attacking && (!screenLogic.taskComplete || screenLogic.hasAliveUnit()))
            {
                drawPanel(89, 2, 50);
                graphics.setColor(0);
                if (screenLogic.player.taskAccepted && screenLogic.player.questStage == 0 && screenLogic.taskIndex == 0)
                {
                    graphics.drawString("\u5b8c\u6210\u4efb\u52a1\u573a\u666f\u624d\u80fd\u89e3\u9664\u5c01\u9501", 120, 97, 17);
                } else
                {
                    graphics.drawString("\u6740\u6b7b\u5934\u76ee\u573a\u666f\u624d\u80fd\u89e3\u9664\u5c01\u9501", 120, 97, 17);
                }
                graphics.drawString("\u4f7f\u7528\u7b4b\u6597\u4e91\u53ef\u8fd4\u56de\u5929\u5ead", 120, 115, 17);
            }
            if (!sceneBoard.inTransition && screenLogic.charging)
            {
                drawPanel(89, 2, 30);
                graphics.setColor(0);
                graphics.drawString("\u60a8\u6682\u65f6\u65e0\u6cd5\u53d8\u8eab", 120, 97, 17);
            }
            if (screenLogic.player.evolvePrompt)
            {
                drawPanel(89, 2, 50);
                graphics.setColor(0);
                graphics.drawString("\u662f\u5426\u53d8\u8eab\uff1f", 120, 97, 17);
                drawText("\u786e\u5b9a", 20, 120);
                drawLabel("\u8fd4\u56de", 200, 120);
            }
            if (screenLogic.player.tipState == 1)
            {
                drawPanel(52, 2, 100);
                graphics.setColor(0);
                drawColoredText("\u5de8\u733f\u72b6\u6001\u65e0\u6cd5\u51fb\u7834\u9ab7\u9ac5\u76fe\uff0c\u53ef\u4ee5*\u5148\u7528\u5c0f\u7334\u6253\u7834\u9ab7\u9ac5\u76fe#\uff0c\u7136\u540e\u518d\u53d8\u8eab\u8fdb\u884c\u6700\u6709\u6548\u7684\u6253\u51fb\u3002",
                        10, 65, 220, 0, 255, 16711680);
                if (screenLogic.player.tipTimer >= 5)
                    drawKeyPrompt(0, 120, 50);
            }
            if (sceneBoard.inTransition)
            {
                if (screenLogic.transitionKind == 1)
                {
                    transitionOut();
                } else
                if (screenLogic.transitionKind == 2)
                {
                    transitionIn();
                } else
                if (screenLogic.transitionKind == 3)
                {
                    // transitionKind 3 always uses outgoing kind 1 instead of a script entry.
                    drawTransition(false, 1);
                }
            } else
            if (screenLogic.cloudOffered && screenLogic.busy && screenLogic.cloudPromptDelay >= 80)
            {
                sceneBoard.exitOffset = 0;
                transitionOut();
            }
            if (screenLogic.player.confirmVisible)
            {
                drawPanel(40, 2, 155);
                // tipTexts is indexed from unitType 2, so unitType must be at least 2 while
                // the confirmation is shown.
                drawColoredText(heroParty.tipTexts[heroParty.actors[heroParty.selectedIndex].unitType - 2], 10, 55, 220, 0, 255, 16711680);
                drawText("\u786e\u5b9a", 20, 165);
                drawLabel("\u8fd4\u56de", 200, 165);
            }
            drawStatusPanel();
            break;

        case 9:
            drawLoadingBarWithTip(10);
            break;

        case 10:
            // loadRoute picks the argument. 0, 6, 7, 10 and 11 use 20; 1, 3 and 4 use 10; 2 and 5
            // use 50; 12 uses 30. Other values draw nothing.
            if (screenLogic.loadRoute == 0)
            {
                drawLoadingBarWithTip(20);
            } else
            if (screenLogic.loadRoute == 1 || screenLogic.loadRoute == 3 || screenLogic.loadRoute == 4)
                drawLoadingBarWithTip(10);
            else
            if (screenLogic.loadRoute == 2 || screenLogic.loadRoute == 5)
            {
                drawLoadingBarWithTip(50);
            } else
            {
                if (screenLogic.loadRoute == 6 || screenLogic.loadRoute == 7)
                {
                    drawLoadingBarWithTip(20);
                    break;
                }
                if (screenLogic.loadRoute == 10 || screenLogic.loadRoute == 11)
                {
                    drawLoadingBarWithTip(20);
                } else
                {
                    if (screenLogic.loadRoute == 12)
                        drawLoadingBarWithTip(30);
                }
            }
            break;

        case 11:
            sceneBoard.render(renderer);
            if (Party.overlayShown)
                drawEmote(Party.overlayId, Party.overlayX, Party.overlayY);
            screenLogic.player.drawBattle(camera);
            drawTypingBox(renderer);
            break;

        case 12:
            drawIntro();
            break;

        case 13:
            drawZoomImage();
            break;

        case 14:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16776089);
            graphics.drawString("是否开启音乐？", 120, 140, 17);
            graphics.drawString("建议关闭音乐增加游戏速度", 120, 160, 17);
            graphics.drawString("是", 10, 310, 36);
            graphics.drawString("否", 230, 310, 40);
            break;

        case 15:
            drawLoadingBar(20);
            break;

        case 16:
            drawStory();
            break;

        case 17:
            drawPauseScreen();
            break;

        case 21:
            drawTitleAnimation();
            break;

        case 23:
            drawExitConfirm();
            break;

        case 24:
            drawExitAd();
            break;

        default:
            break;
        }
        if (hidden)
        {
            drawPanel(1, 2, 315);
            graphics.setColor(0);
            graphics.drawString("暂停", 120, 160, 17);
            drawLabel("返回", 200, 295);
        }
    }

    private void drawStatusPanel()
    {
        if (screenLogic.tutorialMode == 0 && screenLogic.hintState > 6 && !screenLogic.board.inTransition)
        {
            String s[] = {
                "\u6012\u6c14\u8d85\u8fc730\u624d\u80fd\u53d8\u8eab", "\u53f3\u8f6f\u952e\u88c5\u5907\u6b66\u5668", "\u4e8c\u90ce\u795e\u53ef\u5206\u89e3\u6b66\u5668", "\u4e8c\u90ce\u795e\u5904\u53ef\u5347\u7ea7\u6280\u80fd"
            };
            // s is indexed by hintState - 7, so hintState must be 7 to 10 here. The hint is
            // skipped when mode % 4 is 3.
            if (screenLogic.frameCycle % 4 < 3)
                camera.drawText(s[screenLogic.hintState - 7], 120, 284, 33, 0xffffff, 255);
        }
        drawSoftKeys();
    }

    // Draws the four soft-key buttons; a pressed button blinks for 56 frames
    private void drawSoftKeys()
    {
        if (screenLogic.npcPromptOpen)
        {
            return;
        }
        if (sceneBoard.inTransition)
            return;

        int i4 = 0;

        if (heroParty.itemManager.hasItem(86)) {
            i4 = 2;
        } else if (heroParty.itemManager.hasItem(85)) {
            i4 = 4;
        }

        if (hintBlinking[0] == 1)
        {
            if (hintBlinkTicks[0] % 4 == 0)
                renderer.drawImage(hintImages[i4], 15, 320, 0, 33);
            else
                renderer.drawImage(hintImages[i4 + 1], 15, 320, 0, 33);
            hintBlinkTicks[0]++;
            if (hintBlinkTicks[0] >= 56)
            {
                hintBlinking[0] = 0;
                hintBlinkTicks[0] = 0;
            }
        } else
        {
            hintBlinking[0] = 0;
            hintBlinkTicks[0] = 0;
            renderer.drawImage(hintImages[i4], 15, 320, 0, 33);
        }
        int k2;
        if (heroParty.player.unitType == 1)
            k2 = 8;
        else
            k2 = 6;
        if (hintBlinking[1] == 1 && screenLogic.screenState == 8)
        {
            if (hintBlinkTicks[1] % 4 == 0)
                renderer.drawImage(hintImages[k2], 45, 320, 0, 33);
            else
                renderer.drawImage(hintImages[k2 + 1], 45, 320, 0, 33);
            hintBlinkTicks[1]++;
            if (hintBlinkTicks[1] >= 56)
            {
                // After 56 frames the counter restarts, but the flag clears only when mana is
                // below maxMana. Otherwise the blink repeats.
                if (heroParty.player.mana < heroParty.player.maxMana)
                {
                    hintBlinking[1] = 0;
                }
                hintBlinkTicks[1] = 0;
            }
        } else
        {
            if (screenLogic.slots[0] == 2) {
                renderer.drawImage(hintImages[k2], 45, 320, 0, 33);
                if (screenLogic.screenState == 1)
                    renderer.drawImage(hintImages[14], 45, 303, 0, 33);
            } else {
                renderer.drawImage(hintImages[0], 45, 320, 0, 33);
                renderer.drawImage(hintImages[14], 45, 303, 0, 33);
            }

            hintBlinking[1] = 0;
            hintBlinkTicks[1] = 0;
        }
        // The third and fourth buttons blink only when unitType is 1.
        if (heroParty.player.unitType == 1 && hintBlinking[2] == 1 &&
                (screenLogic.placeId == 13 && screenLogic.areaIndex == 2 || (heroParty.skillLevels[0] > 0))) {
            if (hintBlinkTicks[2] % 4 == 0)
                renderer.drawImage(hintImages[10], 195, 320, 0, 33);
            else
                renderer.drawImage(hintImages[11], 195, 320, 0, 33);
            hintBlinkTicks[2]++;
            if (hintBlinkTicks[2] >= 56)
            {
                hintBlinking[2] = 0;
                hintBlinkTicks[2] = 0;
            }
        } else
        {
            if (heroParty.skillLevels[0] > 0) {
                renderer.drawImage(hintImages[10], 195, 320, 0, 33);
                if ((screenLogic.screenState == 1))
                    renderer.drawImage(hintImages[14], 195, 303, 0, 33);
            } else if (screenLogic.placeId == 13 && screenLogic.areaIndex == 2) {
                renderer.drawImage(hintImages[10], 195, 320, 0, 33);
            } else {
                renderer.drawImage(hintImages[0], 195, 320, 0, 33);
                renderer.drawImage(hintImages[14], 195, 303, 0, 33);
            }

            hintBlinking[2] = 0;
            hintBlinkTicks[2] = 0;
        }
        if (heroParty.player.unitType == 1 && hintBlinking[3] == 1 &&
                (screenLogic.placeId == 13 && screenLogic.areaIndex == 2 || (heroParty.skillLevels[1] > 0))) {
            if (hintBlinkTicks[3] % 4 == 0)
                renderer.drawImage(hintImages[12], 225, 320, 0, 33);
            else
                renderer.drawImage(hintImages[13], 225, 320, 0, 33);
            hintBlinkTicks[3]++;
            if (hintBlinkTicks[3] < 56) {
                return;
            }
        } else
        {
            if (heroParty.skillLevels[1] > 0) {
                renderer.drawImage(hintImages[12], 225, 320, 0, 33);
                if ((screenLogic.screenState == 1))
                    renderer.drawImage(hintImages[14], 225, 303, 0, 33);
            } else if (screenLogic.placeId == 13 && screenLogic.areaIndex == 2) {
                renderer.drawImage(hintImages[12], 225, 320, 0, 33);
            } else {
                renderer.drawImage(hintImages[0], 225, 320, 0, 33);
                renderer.drawImage(hintImages[14], 225, 303, 0, 33);
            }
        }
        hintBlinking[3] = 0;
        hintBlinkTicks[3] = 0;
    }

    private void drawItemMessage()
    {
        drawPanel(70, 2, 75);
        graphics.setColor(0);
        // Any other nonzero popupType shows the panel with only the back label.
        switch (heroParty.popupType)
        {
        case 1:
            graphics.drawString("\u6062\u590d\u7269\u54c1\u5df2\u7528\u5b8c,\u8bf7\u53bb\u8d2d\u4e70\u3002", 120, 85, 17);
            break;

        case 2:
            graphics.drawString("\u8bf7\u5230\u4e8c\u90ce\u795e\u5904\u5b66\u4e60\u6b64\u6280\u80fd", 120, 85, 17);
            break;
        default:
            break;
        }
        drawLabel("\u8fd4\u56de", 200, 125);
    }

    // ===== Story Screen =====
    private void drawStory() {
        String[] stories = {"wap.share.example\u5206\u4eab-\u4e0a\u53e4\u65f6\u4ee3\uff0c\u795e\u4e0e\u5996\u66fe\u53d1\u751f\u4e00\u573a\u5927\u89c4\u6a21\u6218\u4e89\uff0c\u5728\u5996\u754c\u4e4b\u4e3b\u9ed1\u9f99\u738b\u5f3a\u5927\u7684\u90aa\u6076\u529b\u91cf\u4e0b\uff0c\u795e\u754c\u8282\u8282\u8d25\u9000\uff0c\u65e0\u5948\u4e4b\u4e0b\u4f5b\u7956\u53ea\u597d\u7528\u5f00\u5929\u521b\u4e16\u6cd5\u5b9d\u5c06\u5176\u5c01\u5370\u3002\u540e\u5386\u7ecf\u4e07\u5e74\u5c81\u6708\u8150\u8680\uff0c\u6cd5\u5b9d\u7684\u795e\u529b\u6e10\u6e10\u6563\u5f31\uff0c\u9ed1\u9f99\u738b\u4e5f\u518d\u4e00\u6b21\u7741\u5f00\u90aa\u6076\u7684\u53cc\u773c\uff0c\u7f16\u7ec7\u7740\u4ed6\u590d\u4ec7\u7684\u8ba1\u5212\u2026\u2026",
                "\u9ec4\u7709\u8001\u7956\u5229\u7528\u609f\u7a7a\u53bb\u8ffd\u6740\u767d\u9aa8\u7cbe\u7684\u673a\u4f1a\uff0c\u6307\u6325\u90e8\u961f\u5bf9\u5929\u754c\u53d1\u52a8\u4e86\u4e00\u6b21\u5927\u89c4\u6a21\u88ad\u51fb\u3002\u5728\u4f17\u5c06\u58eb\u7684\u6b8a\u6b7b\u62b5\u6297\u4e0b\uff0c\u5929\u5ead\u867d\u5e78\u5f97\u4fdd\u5168\uff0c\u4f46\u5374\u4e5f\u635f\u5931\u60e8\u91cd\u3002",
                "\u609f\u7a7a\u5929\u754c\u4e00\u5f79\u5f7b\u5e95\u51fb\u6e83\u4e86\u9ec4\u7709\u8001\u7956\u7684\u90e8\u961f\uff0c\u672c\u4ee5\u4e3a\u4e8b\u60c5\u8fd9\u6837\u5c31\u4f1a\u5b8c\u7ed3\uff0c\u9ec4\u7709\u5728\u4e34\u6b7b\u524d\u5374\u9053\u51fa\u4e86\u4e00\u4e2a\u66f4\u5927\u7684\u9634\u8c0b\u2026\u2026\u4e0e\u6b64\u540c\u65f6\uff0c\u5996\u754c\u4e4b\u738b\u9ed1\u9f99\u738b\u6b63\u5728\u5996\u754c\u6df1\u5904\u6700\u9ed1\u6697\u7684\u89d2\u843d\u5636\u53eb\u7740\uff0c\u6574\u4e2a\u5996\u754c\u90fd\u5728\u8fd9\u9707\u8033\u6b32\u804b\u7684\u58f0\u54cd\u4e2d\u5267\u70c8\u7684\u9707\u52a8\u3002"};
        renderer.drawImage(backgroundImage, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 44, 240, 188);
        // The text starts at y=232, the bottom edge of the clip (44 + 188), and moves up as
        // dialogBoxHeight grows. storyIndex is 1-based and must be 1..3. The drawn height is stored
        // in textLineCount.
        screenLogic.barLimit = drawWrappedText(stories[screenLogic.storyId - 1], 10, 232 - screenLogic.barProgress, 220, 0xffffff);
        graphics.setClip(0, 0, 240, 320);
        if (screenLogic.barDone) {
            drawKeyPrompt(0, 120, 290);
        }
    }

    // ===== Intro Screen =====
    private void drawIntro() {
        renderer.graphics.setColor(0xffffff);
        renderer.graphics.fillRect(0, 0, 240, 320);
        
        if (screenLogic.frameCounter == 0) {
            renderer.graphics.setClip(60, 165, screenLogic.frameCounter * 10, 20);
            renderer.drawImage(logoImages[1], 60, 165, 0, Graphics.TOP | Graphics.LEFT);
        } else if (screenLogic.frameCounter < 14) {
            renderer.graphics.setClip(60, 165, screenLogic.frameCounter * 10, 20);
            renderer.drawImage(logoImages[1], 60, 165, 0, Graphics.TOP | Graphics.LEFT);
        } else if (screenLogic.frameCounter < 24) {
            renderer.drawImage(logoImages[0], 59, 90, 0, Graphics.TOP | Graphics.LEFT);
            renderer.drawImage(logoImages[1], 60, 165, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            renderer.drawImage(logoImages[2], 120, 160, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // Reveals the centered image from left to right as the frame counter grows
    private void drawZoomImage() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int imgW = logo3Image.getWidth();
        int imgH = logo3Image.getHeight();
        int startX = (240 - imgW) >> 1;
        int startY = (320 - imgH) >> 1;
        renderer.graphics.setClip(startX, startY, (screenLogic.frameCounter * 2 * imgW) / 20, imgH);
        renderer.drawImage(logo3Image, startX, startY, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawExitConfirm() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xfffb99);
        graphics.drawString("确定退出？", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString("否", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("是", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void drawExitAd() {
        graphics.drawImage(exitImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(0xfffb99);
        graphics.drawString("更多精彩游戏", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString("尽在游戏频道", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString("wap.games.example", 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString("确定", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("退出", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final void loadExitImage() {
        try {
            exitImage = Image.createImage("/logo/exit.png");
        } catch (Exception e) {
        }
    }

    public final void openUrl(String url) {
        try {
            screenLogic.musicPlayer.close();
            stop();
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }

    // ===== HUD =====
    private void drawHud() {
        drawFormIcon(8, 7);
        renderer.drawImage(hudImages[0], 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x251b14);
        // Both bars are 153 px wide starting at x=65, and the dark fill covers the empty part. For
        // example, hitPoints 50 of maxHitPoints 100 gives 76 px filled, so the dark rect starts
        // at x=141 and is 77 px wide. maxHitPoints must be nonzero.
        graphics.fillRect(65 + heroParty.player.hitPoints * 153 / heroParty.player.maxHitPoints, 18,
                153 - heroParty.player.hitPoints * 153 / heroParty.player.maxHitPoints, 9);
        // Same layout for the second bar, 27 px lower. maxMana is the divisor here and must
        // be nonzero.
        graphics.fillRect(65 + heroParty.player.mana * 153 / heroParty.player.maxMana, 45,
                153 - heroParty.player.mana * 153 / heroParty.player.maxMana, 9);
        
        if (displayedBarValue > heroParty.player.hitPoints * 153 / heroParty.player.maxHitPoints) {
            displayedBarValue--;
        } else {
            displayedBarValue = heroParty.player.hitPoints * 153 / heroParty.player.maxHitPoints;
        }
        
        graphics.setColor(0xcf0000);
        // The red trail spans from the current fill edge to displayedBarValue. It is skipped once
        // hitPoints is zero or below.
        if (heroParty.player.hitPoints > 0) {
            graphics.fillRect(65 + heroParty.player.hitPoints * 153 / heroParty.player.maxHitPoints, 18,
                    displayedBarValue - heroParty.player.hitPoints * 153 / heroParty.player.maxHitPoints, 9);
        }
        
        renderer.drawImage(hudImages[2], 67, 2, 0, Graphics.TOP | Graphics.LEFT);
        
        if (screenLogic.placeId == 13) {
            drawDigitsCentered(999, countDigits(999), 110, 8, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            drawDigitsCentered(999, countDigits(999), 170, 8, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
        } else {
            if (heroParty.player.hitPoints > 0) {
                drawDigitsCentered(heroParty.player.hitPoints, countDigits(heroParty.player.hitPoints),
                        110, 8, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            } else {
                drawDigitsCentered(0, countDigits(0), 110, 8, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            }
            drawDigitsCentered(heroParty.player.maxHitPoints, countDigits(heroParty.player.maxHitPoints),
                    170, 8, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
        }
        
        renderer.graphics.setClip(150, 8, 10, 15);
        renderer.drawImage(hudImages[4], 50, 8, 0, Graphics.TOP | Graphics.LEFT);
        renderer.graphics.setClip(0, 0, 240, 320);
        
        if (screenLogic.slots[0] != 2 && screenLogic.placeId != 13) {
            renderer.drawImage(hudImages[3], 67, 30, 0, Graphics.TOP | Graphics.LEFT);
            drawDigitsCentered(0, countDigits(0), 110, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            drawDigitsCentered(0, countDigits(0), 170, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            renderer.graphics.setClip(150, 35, 10, 15);
            renderer.drawImage(hudImages[4], 50, 35, 0, Graphics.TOP | Graphics.LEFT);
            renderer.graphics.setClip(0, 0, 240, 320);
        } else {
            renderer.drawImage(hudImages[3], 67, 30, 0, Graphics.TOP | Graphics.LEFT);
            if (screenLogic.placeId == 13) {
                drawDigitsCentered(999, countDigits(999), 110, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
                drawDigitsCentered(999, countDigits(999), 170, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            } else {
                if (heroParty.player.mana > 0) {
                    drawDigitsCentered(heroParty.player.mana, countDigits(heroParty.player.mana),
                            110, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawDigitsCentered(0, countDigits(0), 110, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
                }
                drawDigitsCentered(heroParty.player.maxMana, countDigits(heroParty.player.maxMana),
                        170, 35, 10, 15, hudImages[4], 4, Graphics.TOP | Graphics.LEFT);
            }
            renderer.graphics.setClip(150, 35, 10, 15);
            renderer.drawImage(hudImages[4], 50, 35, 0, Graphics.TOP | Graphics.LEFT);
            renderer.graphics.setClip(0, 0, 240, 320);
        }
        
        if (screenLogic.player.hudSlotFlags[0]) {
            drawSlot(69, 63, 0);
        }
        if (screenLogic.player.hudSlotFlags[1]) {
            drawSlot(95, 63, 1);
        }
        if (screenLogic.player.hudSlotFlags[2]) {
            drawSlot(121, 63, 2);
        }
        if (screenLogic.player.hudSlotFlags[3]) {
            drawSlot(147, 63, 3);
        }
        
        if (screenLogic.placeId == 13) {
            drawDigits(99, countDigits(99), 12, 71, 11, 12, hudImages[5], 2, Graphics.TOP | Graphics.LEFT);
        } else {
            drawDigits(heroParty.player.unitLevel, countDigits(heroParty.player.unitLevel), 12, 71, 11, 12, hudImages[5], 2, Graphics.TOP | Graphics.LEFT);
        }
        
        // Active slots (flags 1..3) are also drawn in a row above the player
        byte[] activeSlots = new byte[]{0, 0, 0};
        byte activeCount = 0;
        for (byte i = 0; i < activeSlots.length; i++) {
            if (screenLogic.player.hudSlotFlags[i + 1]) {
                activeSlots[activeCount] = (byte)(i + 1);
                activeCount++;
            }
        }
        
        if (activeCount > 0) {
            int offsetX = 0;
            int baseX;
            if (activeCount == 1) {
                baseX = 15;
            } else if (activeCount == 2) {
                baseX = 30;
            } else {
                baseX = 45;
            }
            
            int rowY;
            // With unitType 0 the row sits 40 px above the player, and with any other value 55
            // px above.
            if (heroParty.player.unitType == 0) {
                rowY = screenLogic.camera.toScreenY(heroParty.player.screenY) - 40;
            } else {
                rowY = screenLogic.camera.toScreenY(heroParty.player.screenY) - 55;
            }
            
            int rowX = screenLogic.camera.toScreenX(heroParty.player.posX) - baseX;
            for (int i = 0; i < activeCount; i++) {
                drawSlot(rowX + i * 30, rowY, activeSlots[i]);
            }
        }
    }

    /**
     * hudImages[1] is a strip of 30 px wide cells. A 24x25 clip shows cell slotIndex, so for
     * slot 2 the strip is drawn at x - 60. The clip is reset to the full 240x320 screen
     * afterwards.
     */
    private void drawSlot(int x, int y, int slotIndex) {
        graphics.setClip(x, y, 24, 25);
        renderer.drawImage(hudImages[1], x - 30 * slotIndex, y, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    // ===== Loading Logos =====
    public final void loadLogos(int mode) {
        if (mode == 1) {
            for (int i = 0; i < 5; i++) {
                logoImages[i] = Assets.loadImage("/logo" + i + ".png");
            }
        } else {
            for (int i = 0; i < 5; i++) {
                logoImages[i] = null;
            }
            logoImages = null;
            Assets.collectGarbage();
        }
    }

    // ===== Image Loading =====
    private void loadImages() {
        taskTitles = buildTaskTitles();
        taskDescriptions = buildTaskDescriptions();
        
        panelImages = new Image[1];
        panelImages[0] = Assets.loadPackedImage("/interface/0.png", 7212);
        spriteRects = Assets.loadModules(22, 5, "/interface/0.mou");
        
        iconSheetImages = new Image[1];
        iconSheetImages[0] = Assets.loadPackedImage("/interface/ico.png", 3602);
        iconModules = Assets.loadModules(21, 5, "/interface/ico.mou");
        
        mapImage = Assets.loadImage("/interface/map.png");
        missionImage = Assets.loadImage("/interface/mission.png");
        
        formIcons = new Image[2];
        formIcons[0] = Assets.loadImage("/interface/1.png");
        formIcons[1] = Assets.loadImage("/interface/2.png");
        
        // The portrait order here (olddon, goddess, er) differs from the order used for npcModules
        // and npcImages below (goddess, olddon, er). The same index does not name the same
        // character in both.
        portraitImages = new Image[3];
        portraitImages[0] = Assets.loadImage("/interface/head_olddon.png");
        portraitImages[1] = Assets.loadImage("/interface/head_goddess.png");
        portraitImages[2] = Assets.loadImage("/interface/head_er.png");
        
        dialogBoxImages = new Image[2];
        dialogBoxImages[0] = Assets.loadImage("/interface/img_dialog.png");
        dialogBoxImages[1] = Assets.loadImage("/interface/img_dialog1.png");
        
        // Each portrait keeps its module table in npcModules and its single packed image in
        // npcImages under the same index.
        npcImages = new Image[3][1];
        npcModules = new short[3][][];
        npcPoses = new short[3];
        npcSequenceSteps = new short[3];
        
        npcModules[0] = Assets.loadModules(10, 5, "/interface/goddess.mou");
        npcImages[0][0] = Assets.loadPackedImage("/interface/goddess.png", 2652);
        npcModules[1] = Assets.loadModules(10, 5, "/interface/olddon.mou");
        npcImages[1][0] = Assets.loadPackedImage("/interface/olddon.png", 2550);
        npcModules[2] = Assets.loadModules(9, 5, "/interface/er.mou");
        npcImages[2][0] = Assets.loadPackedImage("/interface/er.png", 2829);
        
        emoteImages = new Image[1];
        emoteModules = Assets.loadModules(15, 5, "/interface/phiz.mou");
        emoteImages[0] = Assets.loadPackedImage("/interface/phiz.png", 2916);
        
        hudImages = Assets.loadImageSeries("/state", 6);
        loadingBarImage = Assets.loadImage("/interface/load0.png");
        loadingCursorImage = Assets.loadImage("/interface/load1.png");
        
        keyPromptImages = new Image[1];
        keyPromptImages[0] = Assets.loadImage("/interface/key0.png");
        keyPrompt5Images = new Image[1];
        keyPrompt5Images[0] = Assets.loadImage("/interface/key5.png");
        
        keyPromptModules = Assets.loadModules(4, 5, "/interface/key0.mou");
        keyPromptFrames = Assets.loadFrames(4, 4, "/interface/key0.fl", "/interface/key0.frm");
        
        moneyDigitsImage = Assets.loadImage("/interface/moneyNumber.png");
        backImage = Assets.loadImage("/interface/back.png");
        hintImages = Assets.loadImageSeries("/tishi", 15);
        Assets.collectGarbage();
        
        screenLogic.player.loadHeroSprites();
    }

    public final void loadMenuImages() {
        titleMenuImages = Assets.loadImageSeries("/menu", 8);
        titleMenuLabels = Assets.loadImageSeries("/menustring", 6);
    }

    public final void unloadMenuImages() {
        int i;
        if (titleMenuImages != null) {
            for (i = 0; i < titleMenuImages.length; i++) {
                titleMenuImages[i] = null;
            }
            titleMenuImages = null;
        }
        if (titleMenuLabels != null) {
            for (i = 0; i < titleMenuLabels.length; i++) {
                titleMenuLabels[i] = null;
            }
            titleMenuLabels = null;
        }
        Assets.collectGarbage();
    }

    // ===== Menu Screens =====
    private void drawTitleAnimation() {
        renderer.drawImage(titleMenuImages[0], 0, 0, 0, 0);
        
        // introFrame 1..3 steps the top piece into place, and from 4 it bobs. Frames 13..15 step
        // titleMenuImages[2] across to the right. Past 15 the bottom pieces animate, and past 16 the
        // prompt shows when mode % 3 < 2, which is two frames in every three.
        if (screenLogic.introFrame == 1) {
            renderer.drawImage(titleMenuImages[1], 101, 83, 0, 0);
        } else if (screenLogic.introFrame == 2) {
            renderer.drawImage(titleMenuImages[1], 6, 25, 0, 0);
        } else if (screenLogic.introFrame == 3) {
            renderer.drawImage(titleMenuImages[1], 0, 22, 0, 0);
        } else if (screenLogic.introFrame > 3) {
            animateTopFrame();
            if (screenLogic.introFrame > 12) {
                if (screenLogic.introFrame == 13) {
                    renderer.drawImage(titleMenuImages[2], 82, 197, 0, Graphics.TOP | Graphics.RIGHT);
                } else if (screenLogic.introFrame == 14) {
                    renderer.drawImage(titleMenuImages[2], 195, 197, 0, Graphics.TOP | Graphics.RIGHT);
                } else if (screenLogic.introFrame == 15) {
                    renderer.drawImage(titleMenuImages[2], 237, 197, 0, Graphics.TOP | Graphics.RIGHT);
                } else if (screenLogic.introFrame > 15) {
                    animateBottomFrame();
                    if (screenLogic.introFrame > 16 && screenLogic.frameCycle % 3 < 2) {
                        renderer.drawImage(titleMenuImages[4], 120, 273, 0, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
        }
    }

    private void animateTopFrame() {
        int[] offsets = new int[]{0, 1, 2, 3, 2, 1};
        renderer.drawImage(titleMenuImages[1], 0, 24 - offsets[topBobIndex], 0, 0);
        if (topBobIndex < offsets.length - 1) {
            topBobIndex++;
        } else {
            topBobIndex = 0;
        }
    }

    private void animateBottomFrame() {
        int[] offsets = new int[]{0, 1, 2, 1};
        renderer.drawImage(titleMenuImages[3], 7 - offsets[bottomAnimIndex], 178, 0, 0);
        renderer.drawImage(titleMenuImages[2], 223, 197, 0, Graphics.TOP | Graphics.RIGHT);
        renderer.drawImage(titleMenuImages[3], 192 + offsets[bottomAnimIndex], 234, 0, 0);
        if (bottomAnimIndex < offsets.length - 1) {
            bottomAnimIndex++;
        } else {
            bottomAnimIndex = 0;
        }
    }

    private void drawTitleMenu() {
        renderer.drawImage(titleMenuImages[0], 0, 0, 0, 0);
        animateTopFrame();
        animateBottomFrame();
        renderer.drawImage(titleMenuImages[5], 120, 305, 0, Graphics.HCENTER | Graphics.BOTTOM);
        renderer.drawImage(titleMenuImages[6], 55 - screenLogic.frameCycle % 2, 295, 0, Graphics.LEFT | Graphics.BOTTOM);
        renderer.drawImage(titleMenuImages[7], 184 + screenLogic.frameCycle % 2, 295, 0, Graphics.RIGHT | Graphics.BOTTOM);
        
        // Menu entries slide horizontally while switching
        graphics.setClip(75, 274, 90, 30);
        if (screenLogic.animating) {
            if (screenLogic.movingLeft) {
                // The slide offset is cursorDelay * 100 / menuSlideFrames, which goes from 0 to 100 as
                // cursorDelay reaches menuSlideFrames, so menuSlideFrames must be nonzero. With menuSlideFrames
                // 10 and cursorDelay 5 the offset is 50: this entry is at x=70 and the neighbour
                // at x=170.
                renderer.drawImage(titleMenuLabels[screenLogic.titleIndex], 120 + screenLogic.cursorDelay * 100 / menuSlideFrames - 100, 274, 0, Graphics.HCENTER | Graphics.TOP);
                // With saveExists 1 the neighbour wraps over all entries. Otherwise the modulus is
                // length - 1, so the last entry is left out of the cycle: with 6 entries, indexes
                // cycle 0..4.
                if (screenLogic.saveExists == 1) {
                    renderer.drawImage(titleMenuLabels[(screenLogic.titleIndex + 1 + titleMenuLabels.length) % titleMenuLabels.length], 120 + screenLogic.cursorDelay * 100 / menuSlideFrames, 274, 0, Graphics.HCENTER | Graphics.TOP);
                } else {
                    renderer.drawImage(titleMenuLabels[(screenLogic.titleIndex + 1 + (titleMenuLabels.length - 1)) % (titleMenuLabels.length - 1)], 120 + screenLogic.cursorDelay * 100 / menuSlideFrames, 274, 0, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                renderer.drawImage(titleMenuLabels[screenLogic.titleIndex], 120 - screenLogic.cursorDelay * 100 / menuSlideFrames + 100, 274, 0, Graphics.HCENTER | Graphics.TOP);
                if (screenLogic.saveExists == 1) {
                    renderer.drawImage(titleMenuLabels[(screenLogic.titleIndex - 1 + titleMenuLabels.length) % titleMenuLabels.length], 120 - screenLogic.cursorDelay * 100 / menuSlideFrames, 274, 0, Graphics.HCENTER | Graphics.TOP);
                } else {
                    renderer.drawImage(titleMenuLabels[(screenLogic.titleIndex - 1 + (titleMenuLabels.length - 1)) % (titleMenuLabels.length - 1)], 120 - screenLogic.cursorDelay * 100 / menuSlideFrames, 274, 0, Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else {
            renderer.drawImage(titleMenuLabels[screenLogic.titleIndex], 120, 274, 0, Graphics.HCENTER | Graphics.TOP);
        }
        
        graphics.setClip(0, 0, 240, 320);
        
        // While overwritePrompt is set, the restart confirmation panel is drawn on top of the menu.
        if (screenLogic.overwritePrompt) {
            drawPanel(128, 2, 80);
            drawColoredText("重新开始将会*清除旧的存档#确定重新开始吗？", 10, 138, 220, 0, 255, 0xff0000);
            drawText("确定", 20, 180);
            drawLabel("返回", 178, 180);
        }
    }

    /**
     * Text top is 320 - dialogBoxHeight + 7, so dialogBoxHeight has to match the box drawn at the bottom
     * edge. npcPromptId values outside 0 to 5 draw only the empty box.
     */
    private void drawNpcDialog()
    {
        renderer.drawImage(dialogBoxImages[0], 120, 320, 0, 33);
        graphics.setColor(0x000000);
        switch ( screenLogic.npcPromptId )
        {
        case 0:
            renderer.drawImage(portraitImages[1], 7, 312, 0, 36);
            drawWrappedText("最近神仙们事情很多,麻烦大圣了~", 48, 320 - dialogBoxHeight + 7, 188, 0);
            break;
        case 1:
            renderer.drawImage(portraitImages[0], 7, 312, 0, 36);
            drawWrappedText("大圣啊,这次天庭就靠你了!", 48, 320 - dialogBoxHeight + 7, 188, 0);
            break;
        case 2:
            renderer.drawImage(portraitImages[0], 7, 312, 0, 36);
            drawWrappedText("大圣，这里可以买卖物品!", 48, 320 - dialogBoxHeight + 7, 188, 0);
            break;
        case 3:
            renderer.drawImage(portraitImages[2], 7, 312, 0, 36);
            drawWrappedText("这里能分解、炼制武器和升级技能!", 48,
                     320 - dialogBoxHeight + 7, 188, 0);
            break;
        case 4:
            renderer.drawImage(portraitImages[1], 7, 312, 0, 36);
            drawColoredText("大圣,有麻烦了,去找*太白金星#打听一下吧~", 48,
                     320 - dialogBoxHeight + 7, 188, 0, 255,
                     16711680);
            break;
        case 5:
            renderer.drawImage(portraitImages[1], 7, 312, 0, 36);
            drawColoredText("还是先把这个委托完成了吧!", 48, 320 - dialogBoxHeight + 7, 188, 0,
                     255, 16711680);
            break;
        }
    }

    private void drawTownNpcs()
    {
        sceneBoard.render(renderer);
        for ( int layer = 0; layer < npcImages.length; layer++ )
        {
            drawNpc(layer);
        }
    }

    private void drawActiveTargets()
    {
        boolean anyActive = false;
        for ( int i = 0; i < screenLogic.npcInReach.length; i++ )
        {
            if ( screenLogic.npcInReach[i] )
            {
                if ( heroParty.player.unitType == 0 )
                {
                    drawEmote(0, heroParty.player.posX,
                             heroParty.player.screenY - 50);
                }
                else if ( heroParty.player.unitType == 1 )
                {
                    drawEmote(0, heroParty.player.posX,
                             heroParty.player.screenY - 100);
                }
                anyActive = true;
            }
        }
        if ( !anyActive )
        {
            screenLogic.npcPromptOpen = false;
        }
    }

    /**
     * Only sides 0 and 1 have marker spots, at (270, 130) and (145, 155); any other value draws
     * nothing. The current side shows sprite 20 once confirmed and sprite 21 before that. Any
     * other side shows sprite 5 only while its sideStates entry is 1. bobOffsets needs at least
     * four entries, because it is indexed by frameCycle % 4.
     */
    private void drawNpcMarker(int i)
    {
        if ( screenLogic.player.taskAccepted )
        {
            if ( screenLogic.player.currentSide == i )
            {
                if ( screenLogic.taskComplete )
                {
                    if ( i == 0 )
                    {
                        drawEmote(20, 270,
                                 130 - bobOffsets[screenLogic.frameCycle % 4]);
                        return;
                    }
                    else if ( i == 1 )
                    {
                        drawEmote(20, 145,
                                 155 - bobOffsets[screenLogic.frameCycle % 4]);
                        return;
                    }
                }
                else if ( i == 0 )
                {
                    drawEmote(21, 270,
                             130 - bobOffsets[screenLogic.frameCycle % 4]);
                    return;
                }
                else if ( i == 1 )
                {
                    drawEmote(21, 145,
                             155 - bobOffsets[screenLogic.frameCycle % 4]);
                    return;
                }

            }
            else if ( screenLogic.choiceFlags[i] == 1 )
            {
                if ( i == 0 )
                {
                    drawEmote(5, 270,
                             130 - bobOffsets[screenLogic.frameCycle % 4]);
                    return;
                }
                else if ( i == 1 )
                {
                    drawEmote(5, 145,
                             155 - bobOffsets[screenLogic.frameCycle % 4]);
                    return;
                }
            }

        }
        else if ( screenLogic.choiceFlags[i] == 1 )
        {
            if ( i == 0 )
            {
                drawEmote(5, 270,
                         130 - bobOffsets[screenLogic.frameCycle % 4]);
                return;
            }
            else if ( i == 1 )
            {
                drawEmote(5, 145,
                         155 - bobOffsets[screenLogic.frameCycle % 4]);
                return;
            }
        }
    }

    /**
     * Layer n sits at x = 150 + 120 * n, so layer 0 is at 150 and layer 1 at 270. Sprite y is 235
     * plus each entry's fourth value. npcPoses[layer] must be a valid index into
     * npcFrames[layer].
     */
    private void drawNpc(int layer)
    {
        for ( int j = 0; j < npcFrames[layer][npcPoses[layer]].length; j++ )
        {
            drawSprite(camera, npcFrames[layer][npcPoses[layer]][j][0],
                     npcFrames[layer][npcPoses[layer]][j][1],
                     150 + 120 * layer,
                     npcFrames[layer][npcPoses[layer]][j][2],
                     235 + npcFrames[layer][npcPoses[layer]][j][3],
                     true, npcImages[layer], false,
                     npcModules[layer]);
        }
        drawNpcMarker(layer);
    }

    public final void advanceNpcPose(int i)
    {
        if ( npcSequenceSteps[i] < npcSequences[i].length )
        {
            npcPoses[i] = npcSequences[i][npcSequenceSteps[i]];
            npcSequenceSteps[i]++;
            return;
        }
        npcSequenceSteps[i] = 0;
    }

    public final void drawEmote(int id, int posX, int posY)
    {
        for ( int i = 0; i < emoteFrames[id].length; i++ )
        {
            drawSprite(camera, emoteFrames[id][i][0],
                     emoteFrames[id][i][1],
                     posX, emoteFrames[id][i][2],
                     posY + emoteFrames[id][i][3],
                     true, emoteImages, false, emoteModules);
        }

    }

    /**
     * Every y has scrollY subtracted, so the whole map shifts up as scrollY grows. Rows 13 to 15
     * of placeFrames are shared markers, while rows from 0 upward belong to single locations. The
     * two only stay distinct while locationCount is at most 13.
     */
    private void drawWorldMap(int scrollY)
    {
        renderer.drawImage(mapImage, 0, 0 - scrollY, 0, 0);
        for ( int i = 0; i < screenLogic.unlockedPlaces; i++ )
        {
            if ( screenLogic.mapCursor != i )
            {
                // Columns 1 to 4 of a iconModules row feed the region arguments; column 0 is not
                // read here.
                renderer
                       .drawTransformed(iconSheetImages[0],
                                iconModules[placeFrames[15][0][0]][1],
                                iconModules[placeFrames[15][0][0]][2],
                                iconModules[placeFrames[15][0][0]][3],
                                iconModules[placeFrames[15][0][0]][4],
                                0, placePositions[i][0]
                                      + placeFrames[15][0][2],
                                placePositions[i][1]
                                      + placeFrames[15][0][3]
                                      - scrollY);
                // Quest icons appear only over unselected locations, only during battle and only
                // before confirmation. They are nudged 1 pixel down while frameCycle % 4 < 2,
                // which gives two frames down and two up.
                if ( screenLogic.player.taskAccepted )
                {
                    for ( int m = 0; m < screenLogic.board.targetAreas.length; m++ )
                    {
                        if ( screenLogic.board.targetAreas[m][0] == i )
                        {
                            if ( !screenLogic.taskComplete )
                            {
                                screenLogic.board
                                       .drawMarker(
                                                renderer,
                                                placePositions[screenLogic.board.targetAreas[m][0]][0]
                                                         + placeFrames[15][0][2]
                                                         + 15,
                                                placePositions[screenLogic.board.targetAreas[m][0]][1]
                                                         + placeFrames[15][0][3]
                                                         + (screenLogic.frameCycle % 4 < 2 ? 1
                                                                 : 0)
                                                         - scrollY,
                                                Graphics.BOTTOM
                                                         | Graphics.HCENTER);
                            }
                        }
                    }
                }
            }
            else
            {
                if ( i != 0 )
                {
                    renderer
                           .drawTransformed(iconSheetImages[0],
                                    iconModules[placeFrames[14][0][0]][1],
                                    iconModules[placeFrames[14][0][0]][2],
                                    iconModules[placeFrames[14][0][0]][3],
                                    iconModules[placeFrames[14][0][0]][4],
                                    0, placePositions[i][0]
                                          + placeFrames[14][0][2],
                                    placePositions[i][1]
                                          + placeFrames[14][0][3]
                                          - scrollY);
                }
                else
                {
                    renderer
                           .drawTransformed(iconSheetImages[0],
                                    iconModules[placeFrames[13][0][0]][1],
                                    iconModules[placeFrames[13][0][0]][2],
                                    iconModules[placeFrames[13][0][0]][3],
                                    iconModules[placeFrames[13][0][0]][4],
                                    0, placePositions[i][0]
                                          + placeFrames[13][0][2],
                                    placePositions[i][1]
                                          + placeFrames[13][0][3]
                                          - scrollY);
                }
                for ( int n = 0; n < placeFrames[i].length; n++ )
                {
                    renderer
                           .drawTransformed(iconSheetImages[0],
                                    iconModules[placeFrames[i][n][0]][1],
                                    iconModules[placeFrames[i][n][0]][2],
                                    iconModules[placeFrames[i][n][0]][3],
                                    iconModules[placeFrames[i][n][0]][4],
                                    0, placePositions[i][0]
                                          + placeFrames[i][n][2],
                                    placePositions[i][1]
                                          + placeFrames[i][n][3]
                                          - (screenLogic.frameCycle % 4 < 2 ? 1
                                                  : 0) - scrollY);
                }
            }
        }

        graphics.setColor(0x000000);
        renderer.drawImage(dialogBoxImages[0], 120, 320, 0, 33);
        graphics.drawString("２、８键移动", 120, 320 - dialogBoxHeight + 7, 17);
        graphics.drawString("５键进入", 120, 320 - dialogBoxHeight + 18 + 7, 17);
    }

    private void drawPageLayout(int i)
    {
        for ( int k = 0; k < pageLayouts[i].length; k++ )
        {
            drawSprite(camera, pageLayouts[i][k][0],
                     pageLayouts[i][k][1], 0,
                     pageLayouts[i][k][2], pageLayouts[i][k][3],
                     true, panelImages, true, spriteRects);
        }
    }

    private void drawPauseScreen()
    {
        drawPanel(1, 2, 315);
        graphics.setColor(0x000000);
        graphics.drawString("暂停", 120, 160, 17);
        drawLabel("返回", 200, 295);
    }

    private void drawSystemMenu()
    {
        graphics.setColor(16775366);
        graphics.fillRect(0, 0, 240, 320);
        if ( screenLogic.pageCode == 1 )
        {
            graphics.setColor(12414773);
            graphics.fillRect(8, 0, 13, 320);
            graphics.fillRect(219, 0, 13, 320);
        }
        drawPageLayout(screenLogic.pageCode);
        graphics.setColor(0x000000);
        switch ( screenLogic.pageCode )
        {
        case 0:
            String item[] =
                          {
                    "继续游戏", "游戏帮助", "游戏设置",
                    "回主菜单"
                          };
            for ( int k = 0; k < item.length; k++ )
            {
                graphics.drawString(item[k], 120, 78 + k * 22 * 2, 17);
            }
            // draw selector for menu
            renderer.drawTransformed(panelImages[0],
                     spriteRects[21][1], spriteRects[21][2],
                     spriteRects[21][3], spriteRects[21][4], 0, 30,
                     78 + screenLogic.questCursor * 22 * 2);
            drawDigits(screenLogic.gold,
                     countDigits(screenLogic.gold), 95, 290,
                     10, 15, moneyDigitsImage, 6, 20);
            break;
        case 1:
            graphics.drawString("游戏帮助", 120, 46, 17);
            drawColoredText(helpTexts[helpTopic][helpTopicPage], 25, 85, 190, 0, 255,
                     16711680);
            graphics.setColor(16711680);
            renderer.drawTransformed(panelImages[0],
                     spriteRects[19][1], spriteRects[19][2], spriteRects[19][3],
                     spriteRects[19][4], 4, 10 + screenLogic.frameCycle % 2, 160);
            renderer.drawTransformed(panelImages[0],
                     spriteRects[19][1], spriteRects[19][2], spriteRects[19][3],
                     spriteRects[19][4], 7, 230 - screenLogic.frameCycle % 2, 178);
            graphics.drawString("２／８移动，４／６翻页", 120, 280, 33);
            break;
        case 2:
            graphics.drawString("游戏设置", 120, 46, 17);
            graphics.setColor(16775366);
            // Covers the part of the bar beyond the current level. Board 1 masks x 119 to 178
            // (width 60), and level 4 gives width 0. Levels above 4 give a negative width, for
            // which fillRect draws nothing.
            graphics.fillRect(99 + screenLogic.musicPlayer.volume * 20,
                     134,
                     (4 - screenLogic.musicPlayer.volume) * 20,
                     20);
            break;
        case 18:
            String item2[] =
                           {
                    "GAMES.EXAMPLE",
                    "示例游戏公司",
                    "明日在线 今日再现",
                    "北京客服：",
                    "010-00000000",
                    "help@",
                    "company.example",
                    "内容提供：示例工作室"
                           };
            for ( int k = 0; k < item2.length; k++ )
            {
                graphics.drawString(item2[k], 120, 75 + k * 25,
                         17);
            }
            graphics.drawString("关  于", 120, 46, 17);
            break;
        }
    }

    private void drawGameMenu() {

        graphics.setColor(0xfff8c6);
        graphics.fillRect(0, 0, 240, 320);

        drawPageLayout(screenLogic.pageCode);

        graphics.setColor(0);
        switch (screenLogic.pageCode) {
            default:
                break;

            case 3: // 主菜单
                String[] menuItems = {"任   务", "人物状态", "物   品", "武器装备", "紧急商店", "查看地图"};
                for (int menuIndex = 0; menuIndex < 4; menuIndex++) {
                    graphics.drawString(menuItems[menuIndex + screenLogic.gameMenuIndex - screenLogic.bonus], 120, 80 + (menuIndex * 44), 17);
                }
                renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 26, 80 + screenLogic.bonus * 44);
                if (screenLogic.menuStep != 0) {
                    drawPanelFrame(0x6a);
                    graphics.setColor(0);
                    graphics.drawString("没有接受任务", 120, 121, 17);
                }
                break;

            case 4: // 人物信息;
                drawFormIcon(10, 29);
                if (screenLogic.player.player.unitType == 0) {
                    graphics.drawString("我就是曾经大闹天宫", 62, 29, 0);
                    graphics.drawString("的孙悟空！", 62, 49, 0);
                } else if (screenLogic.player.player.unitType == 1) {
                    graphics.drawString("嗷！！天上地下", 62, 29, 0);
                    graphics.drawString("谁敢与我匹敌！", 62, 49, 0);
                }
                String[] statNames = {
                        "等级", "生命", "怒气", "攻击", "防御", "敏捷", "装备", "经验"};
                for (int statIndex = 0; statIndex < statNames.length; statIndex++) {
                    graphics.drawString(statNames[statIndex], 30, 100 + statIndex * 20, 0);
                }
                graphics.drawString("" + screenLogic.player.stats[0] + "", 135, 100, 0);
                graphics.drawString(screenLogic.player.player.hitPoints + "/" + heroParty.stats[5], 135, 120, 0);
                graphics.drawString(screenLogic.player.player.mana + "/" + heroParty.stats[6], 135, 140, 0);
                if (screenLogic.player.player.unitType == 0) {
                    graphics.drawString(screenLogic.player.stats[2] + "", 135, 160, 0);
                } else {
                    graphics.drawString((screenLogic.player.stats[2] + screenLogic.player.stats[2] * 3 / 10) + "", 135, 160, 0);
                }
                graphics.drawString(screenLogic.player.stats[3] + "", 135, 180, 0);
                graphics.drawString(screenLogic.player.stats[4] + "", 135, 200, 0);
                graphics.setColor(colorOf(itemInfo[screenLogic.equippedCard][1]));
                graphics.drawString(itemInfo[screenLogic.equippedCard][0], 135, 220, 0);
                graphics.setColor(0);
                graphics.drawString("" + screenLogic.player.stats[1] + "" + "/" + (4 * screenLogic.player.stats[0] * screenLogic.player.stats[0] + 7 * screenLogic.player.stats[0] + 52), 135, 240, 0);
                //经验:下一等级;
                break;

            case 5: // 装备;
                drawEquipPanel();
                break;

            case 7: // 属性对比;
                drawCompare();
                break;

            case 10: // 任务;
                switch (screenLogic.pageTab) {
                    case 0: // 任务介绍;
                        // Task text is clipped to y 30..260 and shifted by scrollY. The height
                        // returned by drawColoredText is kept in textLineCount for later frames.
                        graphics.setClip(0, 30, 240, 230);
                        textLineCount = drawColoredText(taskDescriptions[screenLogic.player.activeSlot][screenLogic.taskIndex], 16, 30 + screenLogic.textScroll, 208, 0, 0xff, 0xff0000);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xff0000);
                        graphics.drawString("２／８滚动，４／６翻页", 120, 280, 33);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 7, 230 - screenLogic.frameCycle % 2, 178);
                        break;
                    case 1: // 任务奖励;
                        graphics.setColor(0);
                        graphics.drawString("任务奖励", 120, 32, 17);
                        graphics.drawString("经验+" + screenLogic.taskRewards[1][screenLogic.taskIndex][2] + "", 0 + 94, 38 - 5 + 44, 0);
                        renderer.drawTransformed(panelImages[0], spriteRects[2][1], spriteRects[2][2], spriteRects[2][3], spriteRects[2][4], 0, 0 + 60, 130 - spriteRects[2][4]);
                        graphics.drawString("元宝 " + screenLogic.taskRewards[1][screenLogic.taskIndex][1] + "", 0 + 94, 112, 0);
                        if (screenLogic.taskRewards[1][screenLogic.taskIndex].length > 3) {
                            // 其余为 物品id、数量 成对排列
                            byte rewardRow = 2;
                            for (int entry = 3; entry < screenLogic.taskRewards[1][screenLogic.taskIndex].length; entry++) {
                                drawItemIcon((byte) screenLogic.taskRewards[1][screenLogic.taskIndex][entry], 0 + 76, 86 + 35 * rewardRow);
                                graphics.drawString(itemInfo[screenLogic.taskRewards[1][screenLogic.taskIndex][entry]][0] + "*" + "" + screenLogic.taskRewards[1][screenLogic.taskIndex][entry + 1] + "", 0 + 94, 77 + 35 * rewardRow, 0);
                                entry++;
                                rewardRow++;
                            }
                        }
                        graphics.setColor(0xff0000);
                        graphics.drawString("４／６翻页", 120, 280, 33);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 4, 10 + screenLogic.frameCycle % 2, 160);
                        break;

                    default:
                        break;
                }
                switch (screenLogic.menuStep) {
                    case 0: // 总界面:
                        renderer.drawImage(backImage, 12, 283, 0, 20);
                        break;
                    case 1: // 是否放弃任务;
                        drawPanelFrame(0x6a);
                        graphics.setColor(0);
                        graphics.drawString("是否放弃当前任务", 120, 121, 17);
                        renderer.drawTransformed(panelImages[0], spriteRects[16][1], spriteRects[16][2], spriteRects[16][3], spriteRects[16][4], 0, 12, 283);
                        break;
                    case 2: // 放弃成功;
                        drawPanelFrame(0x6a);
                        graphics.setColor(0);
                        graphics.drawString("已经放弃当前任务", 120, 121, 17);
                        renderer.drawTransformed(panelImages[0], spriteRects[16][1], spriteRects[16][2], spriteRects[16][3], spriteRects[16][4], 0, 12, 283);
                        break;

                    case 3: // 无法放弃;
                        drawPanelFrame(0x6a);
                        graphics.setColor(0);
                        graphics.drawString("此任务不能放弃", 120, 121, 17);
                        renderer.drawTransformed(panelImages[0], spriteRects[16][1], spriteRects[16][2], spriteRects[16][3], spriteRects[16][4], 0, 12, 283);
                        break;
                }
                break;
            case 11: // 商店：0购买，1出售;
                switch (screenLogic.actionType) {
                    case 0:
                        int listIndex;
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 0 + 111, 28 - screenLogic.frameCycle % 2);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 0 + 111, 195 + screenLogic.frameCycle % 2);
                        graphics.setClip(0, 42, 240, 138);
                        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 0 + 42 + screenLogic.coins * 35 + (32 - spriteRects[21][4] >> 1));
                        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 0 + 42, 42 + screenLogic.coins * 35 + 8);
                        for (listIndex = 0; listIndex < screenLogic.player.itemManager.itemPrices.length; listIndex++) {
                            drawItemIcon((byte) screenLogic.player.itemManager.itemPrices[listIndex][0], 58, 58 + 35 * listIndex + screenLogic.listScroll * 35);
                            graphics.setColor(colorOf(itemInfo[screenLogic.player.itemManager.itemPrices[listIndex][0]][1]));
                            graphics.drawString(itemInfo[screenLogic.player.itemManager.itemPrices[listIndex][0]][0], 58 + 18, 42 + 32 * (listIndex + 1) + 3 * listIndex + screenLogic.listScroll * 35 - 7, 36);
                            drawItemIcon((byte) 88, 117 + 58, 58 + listIndex * 35 + screenLogic.listScroll * 35);
                            graphics.setColor(0);
                            graphics.drawString("" + screenLogic.player.itemManager.itemPrices[listIndex][1] + "", 225, 42 + 32 * (listIndex + 1) + 3 * listIndex + screenLogic.listScroll * 35 - 7, 40);
                        }

                        graphics.setClip(0, 0, 240, 320);
                        drawPageLayout(screenLogic.pageCode);
                        graphics.setClip(20, 215, 200, 65);

                        // 物品描述自下而上滚动
                        int lines;
                        // Only ids up to 54 have a row in cardStats. Higher ids show their
                        // description text only.
                        if (screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0] <= 54) {
                            // 带属性的物品
                            lines = drawColoredText(
                                    itemInfo[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][2] + "攻:" +
                                            screenLogic.cardStats[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][0] + "," +
                                            "防:" + screenLogic.cardStats[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][1] + "," +
                                            "敏:" + screenLogic.cardStats[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][2] + "," +
                                            "命:" + screenLogic.cardStats[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][3] + "," +
                                            "怒:" + screenLogic.cardStats[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][4] + "," +
                                            "积:" + screenLogic.cardStats[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][5] + "",
                                    20, 280 - screenLogic.descScroll, 200, 0, 255, 0xFF0000
                            );
                        } else {
                            // 只有物品描述
                            lines = drawColoredText(
                                    itemInfo[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][2],
                                    20, 280 - screenLogic.descScroll, 200, 0, 255, 0xFF0000
                            );
                        }

                        // 如果还没完全显示完就继续上滚，否则重新开始
                        if (screenLogic.descScroll < lines * 18 + 65) {
                            screenLogic.descScroll++;
                        } else {
                            screenLogic.descScroll = 0;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        if (screenLogic.screenStep == 1) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            if (heroParty.itemManager.itemIds.length < 40) {
                                graphics.drawString("您的背包空间不足", 120, 121, 17);
                            } else {
                                graphics.drawString("您的背包已满", 120, 113, 17);
                                graphics.drawString("请先整理一下", 120, 133, 17);
                            }
                        } else if (screenLogic.screenStep == 2) {
                            drawPanel(106, 2, 70);
                            graphics.setColor(0);
                            // quantity is zero-based, so the amount bought is quantity + 1. With
                            // quantity 2 and a unit price of 15, the total shown is 45. The unit
                            // price is read from heroParty.itemManager.itemPrices, not from the shop list.
                            graphics.drawString("共需元宝:" + (screenLogic.buyCount + 1) * heroParty.itemManager.itemPrices[screenLogic.listCursor][1], 150, 134, 40);
                            graphics.drawString(itemInfo[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][0], 150, 161, 40);
                            if (screenLogic.buyCount + 1 < 10) {
                                graphics.drawString("" + (screenLogic.buyCount + 1) + "", 150 + 24, 140 + 17, 36);
                            } else {
                                graphics.drawString("" + (screenLogic.buyCount + 1) + "", 150 + 20, 140 + 17, 36);
                            }
                            drawItemIcon((byte) screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0], 36, 150);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 150 + 20, 103 + 34 - spriteRects[19][4]);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 150 + 20, 125 + 34 + spriteRects[19][4]);
                        } else if (screenLogic.screenStep == 3) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("购买成功", 120, 113, 17);
                            graphics.drawString("共有" + itemInfo[screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]][0] + ":" + heroParty.itemManager.getItemCount(screenLogic.player.itemManager.itemPrices[screenLogic.listCursor][0]) + "", 120, 133, 17);
                        } else if (screenLogic.screenStep == 4) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("元宝不足", 120, 113, 17);
                            graphics.drawString("再去虐点妖怪吧!", 120, 133, 17);
                        } else if (screenLogic.screenStep == 9) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("物品数量已满", 120, 121, 17);
                        }
                        break;
                    case 1:
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 0 + 111, 28 - screenLogic.frameCycle % 2);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 0 + 111, 195 + screenLogic.frameCycle % 2);
                        graphics.setClip(0, 42, 240, 138);
                        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 0 + 42 + screenLogic.coins * 35 + (32 - spriteRects[21][4] >> 1));
                        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 0 + 42, 42 + screenLogic.coins * 35 + 8);
                        if (screenLogic.player.itemManager.itemCount > 0) {
                            for (listIndex = 0; listIndex < screenLogic.player.itemManager.itemCount; listIndex++) {
                                // 只画可见区域内的行
                                if ((58 + 35 * listIndex + screenLogic.listScroll * 35) < 42 || (58 + 35 * listIndex + screenLogic.listScroll * 35) > 180) {
                                    continue;
                                }
                                drawItemIcon((byte) screenLogic.player.itemManager.itemIds[listIndex], 58, 58 + 35 * listIndex + screenLogic.listScroll * 35);
                                graphics.setColor(colorOf(itemInfo[screenLogic.player.itemManager.itemIds[listIndex]][1]));
                                graphics.drawString(itemInfo[screenLogic.player.itemManager.itemIds[listIndex]][0], 58 + 18, 42 + 32 * (listIndex + 1) + 3 * listIndex + screenLogic.listScroll * 35 - 7, 36);
                                drawItemIcon((byte) 88, 58 + 117, 58 + listIndex * 35 + screenLogic.listScroll * 35);
                                graphics.setColor(0);
                                graphics.drawString("" + screenLogic.player.itemManager.itemValues[screenLogic.player.itemManager.itemIds[listIndex]][1] + "", 225, 42 + 32 * (listIndex + 1) + 3 * listIndex + screenLogic.listScroll * 35 - 7, 40);
                            }
                        }
                        graphics.setClip(0, 0, 240, 320);
                        // 已装备的物品加标记
                        if (screenLogic.equippedCard == screenLogic.player.itemManager.itemIds[screenLogic.listCursor]) {
                            renderer.drawImage(screenLogic.player.itemManager.equippedMark, 15, 215, 0, 20);
                        }
                        drawPageLayout(screenLogic.pageCode);

                        graphics.setClip(20, 215, 200, 65);
                        if (screenLogic.player.itemManager.itemIds[screenLogic.listCursor] <= 54) {
                            // 带属性的物品
                            lines = drawColoredText(
                                    itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][2] + "攻:" +
                                            screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0] + "," +
                                            "防:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][1] + "," +
                                            "敏:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][2] + "," +
                                            "命:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][3] + "," +
                                            "怒:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][4] + "," +
                                            "积:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][5] + "",
                                    20, 280 - screenLogic.descScroll, 200, 0, 255, 0xFF0000
                            );
                        } else {
                            // 只有物品描述
                            lines = drawColoredText(
                                    itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][2],
                                    20, 280 - screenLogic.descScroll, 200, 0, 255, 0xFF0000
                            );
                        }

                        // 如果还没完全显示完就继续上滚，否则重新开始
                        if (screenLogic.descScroll < lines * 18 + 65) {
                            screenLogic.descScroll++;
                        } else {
                            screenLogic.descScroll = 0;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        if (screenLogic.screenStep == 6)//出售dialog
                        {

                            drawPanel(106, 2, 70);
                            graphics.setColor(0);
                            graphics.drawString("现有:" + heroParty.itemManager.getItemCount(screenLogic.player.itemManager.itemIds[screenLogic.listCursor]) + "个", 150, 134, 40);
                            graphics.drawString(itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0], 150, 161, 40);
                            if (screenLogic.buyCount < 10) {
                                graphics.drawString("" + (screenLogic.buyCount + 1) + "", 150 + 24, 140 + 17, 36);
                            } else {
                                graphics.drawString("" + (screenLogic.buyCount + 1) + "", 150 + 20, 140 + 17, 36);
                            }
                            drawItemIcon((byte) screenLogic.player.itemManager.itemIds[screenLogic.listCursor], 36, 150);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 150 + 20, 103 + 34 - spriteRects[19][4]);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 150 + 20, 125 + 34 + spriteRects[19][4]);
                        } else if (screenLogic.screenStep == 7) {

                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("出售成功", 120, 113, 17);
                            graphics.drawString("共获得元宝:" + (heroParty.itemManager.itemValues[heroParty.itemManager.itemIds[screenLogic.listCursor]][1] * (screenLogic.buyCount + 1)), 120, 133, 17);
                        } else if (screenLogic.screenStep == 8) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("请先卸下武器", 120, 121, 17);
                        }
                        break;
                }
                break;
            case 12://地图显示;
                graphics.setClip(0 + 9, 26 + 0, 216 + 5, 221 + 9);
                screenLogic.board.drawMap(renderer);
                graphics.setClip(0, 0, 240, 320);
                screenLogic.board.drawOverlay(renderer);
                graphics.setColor(0);
                renderer.drawImage(sceneBoard.mapIcons[0 + 4], 13 + 5, 190 + 5, 0, 20);
                graphics.drawString("当前位置", 45 + 5, 195 + 5, 20);

                renderer.drawImage(sceneBoard.mapIcons[0 + 8], 118 + 5, 190 + 5, 0, 20);
                graphics.drawString("任务目标", 150 + 5, 195 + 5, 20);

                renderer.drawImage(sceneBoard.mapIcons[0 + 9], 17 + 5, 223 + 5, 0, 20);
                graphics.drawString("封印宝箱场景", 45 + 5, 224 + 5, 20);

                graphics.drawString("2 4 6 8移动,0键退出", 120, 275, 33);
                break;

            case 13://紧急购买

                graphics.setColor(0xfff8c6);
                graphics.fillRect(0, 0, 240, 320);
                drawPageLayout(screenLogic.pageCode);
                graphics.setColor(0);
                String[] emergencyItems = {"购    买", "出    售"};
                renderer.drawImage(portraitImages[0], 10, 31, 0, 20);
                graphics.drawString("战斗中要合理的", 57, 31, 0);
                graphics.drawString("使用紧急商店。", 57, 51, 0);
                for (int menuIndex = 0; menuIndex < emergencyItems.length; menuIndex++) {
                    graphics.drawString(emergencyItems[menuIndex], 120, 80 + 72 + (menuIndex * 45), 17);
                }
                renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 30, 72 + 82 + screenLogic.npcChoice * 45);
                break;
        }
        drawDigits(screenLogic.gold, (countDigits(screenLogic.gold)), 95, 290, 10, 15, moneyDigitsImage, 6, 20);
    }


    /**
     * Paints one frame for the screen chosen by screenLogic.pageCode on a 240x320 canvas. First it
     * clears the whole screen to one colour. Any clip narrowed for a scrolling region is set back
     * to the full screen before the panels are drawn over it.
     */
    private void drawQuestNpcScreen() {
        this.graphics.setColor(16775366);
        this.graphics.fillRect(0, 0, 240, 320);
        this.graphics.setColor(0);
        switch (this.screenLogic.pageCode) {
            case 10: {
                drawPageLayout(this.screenLogic.pageCode);
                this.graphics.setColor(0);
                if (this.screenLogic.npcChoice == 0) {
                    switch (this.screenLogic.pageTab) {
                        case 0: {
                            // The scrolled description, shifted by screenLogic.listScroll, is clipped to y
                            // 30..260 so it cannot cover the header or the hint line. The
                            // full-screen clip is restored straight after.
                            this.graphics.setClip(0, 30, 240, 230);
                            // The returned line height is kept in textLineCount.
                            this.textLineCount = drawColoredText(this.taskDescriptions[this.screenLogic.player.selectedLevel][this.screenLogic.questIndex], 16, 30 + this.screenLogic.listScroll, 208, 0, 255, 16711680);
                            this.graphics.setClip(0, 0, 240, 320);
                            this.graphics.setColor(16711680);
                            this.graphics.drawString("２／８滚动，４／６翻页", 120, 280, 33);
                            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7, 230 - this.screenLogic.frameCycle % 2, 178);
                            break;
                        }
                        case 1: {
                            this.graphics.setColor(0);
                            this.graphics.drawString("任务奖励", 120, 32, 17);
                            this.graphics.drawString(new StringBuffer().append("经验  ").append(this.screenLogic.taskRewards[0][this.screenLogic.questIndex][2]).append("").toString(), 94, 77, 0);
                            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - this.spriteRects[2][4]);
                            this.graphics.drawString(new StringBuffer().append("元宝  ").append(this.screenLogic.taskRewards[0][this.screenLogic.questIndex][1]).append("").toString(), 94, 112, 0);
                            this.graphics.setColor(16711680);
                            this.graphics.drawString("４／６翻页", 120, 280, 33);
                            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.screenLogic.frameCycle % 2, 160);
                            break;
                        }
                    }
                    // Result panels are drawn after the page, so they cover it. Each shows one
                    // message for the current screenStep.
                    if (this.screenLogic.screenStep == 1) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("任务接受成功", 120, 121, 17);
                        break;
                    } else if (this.screenLogic.screenStep == 4) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("是否放弃身上任务", 120, 113, 17);
                        this.graphics.drawString("并且接受这个任务", 120, 133, 17);
                        break;
                    } else if (this.screenLogic.screenStep == 5) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("元宝不足", 120, 121, 17);
                        break;
                    }
                } else if (this.screenLogic.npcChoice == 3) {
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[16][1], this.spriteRects[16][2], this.spriteRects[16][3], this.spriteRects[16][4], 0, 12, 283);
                    this.graphics.setColor(0);
                    this.graphics.drawString("任务奖励", 120, 32, 17);
                    this.graphics.drawString(new StringBuffer().append("经验  ").append(this.screenLogic.taskRewards[0][this.screenLogic.taskIndex][2]).append("").toString(), 94, 77, 0);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - this.spriteRects[2][4]);
                    this.graphics.drawString(new StringBuffer().append("元宝  ").append(this.screenLogic.taskRewards[0][this.screenLogic.taskIndex][1]).append("").toString(), 94, 112, 0);
                    if (this.screenLogic.screenStep == 2) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("任务完成", 120, 113, 17);
                        this.graphics.drawString("已获得任务奖励", 120, 133, 17);
                        break;
                    }
                }
                break;
            }
            case 11: {
                if (this.screenLogic.actionType == 0) {
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 111, 28 - this.screenLogic.frameCycle % 2);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 111, 195 + this.screenLogic.frameCycle % 2);
                    this.graphics.setClip(0, 42, 240, 138);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 12, 42 + (this.screenLogic.coins * 35) + ((32 - this.spriteRects[21][4]) >> 1));
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 42, 42 + (this.screenLogic.coins * 35) + 8);
                    // only rows inside the visible list area are drawn
                    for (int i = 0; i < this.heroParty.itemManager.itemPrices.length; i++) {
                        if (58 + (35 * i) + (this.screenLogic.listScroll * 35) >= 42 && 58 + (35 * i) + (this.screenLogic.listScroll * 35) <= 180) {
                            drawItemIcon((byte) this.screenLogic.player.itemManager.itemPrices[i][0], 58, 58 + (35 * i) + (this.screenLogic.listScroll * 35));
                            this.graphics.setColor(colorOf(this.itemInfo[this.screenLogic.player.itemManager.itemPrices[i][0]][1]));
                            this.graphics.drawString(this.itemInfo[this.screenLogic.player.itemManager.itemPrices[i][0]][0], 76, 42 + (32 * (i + 1)) + (3 * i) + (this.screenLogic.listScroll * 35) - 7, 36);
                            drawItemIcon((byte) 88, 175, 58 + (35 * i) + (this.screenLogic.listScroll * 35));
                            this.graphics.setColor(0);
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.player.itemManager.itemPrices[i][1]).append("").toString(), 225, 42 + (32 * (i + 1)) + (3 * i) + (this.screenLogic.listScroll * 35) - 7, 40);
                        }
                    }
                    // The clip is reset before drawPageLayout. The background is drawn after the
                    // list, so it lies on top of the list rows.
                    this.graphics.setClip(0, 0, 240, 320);
                    drawPageLayout(this.screenLogic.pageCode);
                    int i = 0;
                    this.graphics.setClip(10, 215, 220, 65);
                    String[] strArr = {"攻", "防", "敏", "命", "怒", "积"};
                    this.graphics.setColor(0);
                    int lineCount;
                    if (this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0] <= 54) {
                        int rows = drawColoredText(this.itemInfo[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][2], 20, 280 - this.screenLogic.descScroll, 200, 0, 255, 16711680);
                        for (int s = 0; s < 3; s++) {
                            this.graphics.setColor(0);
                            this.graphics.drawString(strArr[s], 20 + (s * 72), (280 - this.screenLogic.descScroll) + (rows * 19), 0);
                            // Each stat is compared with the same stat of equippedCard. Higher gets
                            // one colour and arrow 0, lower gets red and arrow 1, equal gets black
                            // with no arrow.
                            if (this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][s] > this.screenLogic.cardStats[this.screenLogic.equippedCard][s]) {
                                this.graphics.setColor(319492);
                                drawArrow(10 + (s * 72) + 72, ((280 - this.screenLogic.descScroll) + (rows * 19)) + 3, 0);
                            } else if (this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][s] < this.screenLogic.cardStats[this.screenLogic.equippedCard][s]) {
                                this.graphics.setColor(16711680);
                                drawArrow(10 + (s * 72) + 72, ((280 - this.screenLogic.descScroll) + (rows * 19)) + 3, 1);
                            } else {
                                this.graphics.setColor(0);
                            }
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][s]).toString(), 10 + (s * 72) + 36, (280 - this.screenLogic.descScroll) + (rows * 19), 0);
                        }
                        for (int s = 3; s < 6; s++) {
                            this.graphics.setColor(0);
                            this.graphics.drawString(strArr[s], 20 + ((s - 3) * 72), (280 - this.screenLogic.descScroll) + ((rows + 1) * 19), 0);
                            if (this.screenLogic.cardStats[this.heroParty.itemManager.itemPrices[this.screenLogic.listCursor][0]][s] > this.screenLogic.cardStats[this.screenLogic.equippedCard][s]) {
                                this.graphics.setColor(319492);
                                drawArrow(10 + ((s - 3) * 72) + 72, ((280 - this.screenLogic.descScroll) + ((rows + 1) * 19)) + 3, 0);
                            } else if (this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][s] < this.screenLogic.cardStats[this.screenLogic.equippedCard][s]) {
                                this.graphics.setColor(16711680);
                                drawArrow(10 + ((s - 3) * 72) + 72, ((280 - this.screenLogic.descScroll) + ((rows + 1) * 19)) + 3, 1);
                            } else {
                                this.graphics.setColor(0);
                            }
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][s]).toString(), 10 + ((s - 3) * 72) + 36, (280 - this.screenLogic.descScroll) + ((rows + 1) * 19), 0);
                        }
                        lineCount = rows + 2;
                    } else {
                        lineCount = drawColoredText(this.itemInfo[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][2], 20, 280 - this.screenLogic.descScroll, 200, 0, 255, 16711680);
                    }
                    // scroll the description upwards and restart once it has passed
                    if (this.screenLogic.descScroll < (lineCount * 18) + 65) {
                        this.screenLogic.descScroll++;
                    } else {
                        this.screenLogic.descScroll = 0;
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    if (this.screenLogic.screenStep == 1) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        if (this.heroParty.itemManager.itemIds.length < 40) {
                            this.graphics.drawString("您的背包空间不足", 120, 121, 17);
                            break;
                        } else {
                            this.graphics.drawString("您的背包已满", 120, 113, 17);
                            this.graphics.drawString("请先整理一下", 120, 133, 17);
                            break;
                        }
                    } else if (this.screenLogic.screenStep == 2) {
                        drawPanel(106, 2, 70);
                        this.graphics.setColor(0);
                        // buyCount is zero-based, so 0 shows and charges for one unit. For
                        // example, buyCount 2 at unit price 30 shows 90.
                        this.graphics.drawString(new StringBuffer().append("共需元宝:").append((this.screenLogic.buyCount + 1) * this.heroParty.itemManager.itemPrices[this.screenLogic.listCursor][1]).toString(), 150, 134, 40);
                        this.graphics.drawString(this.itemInfo[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][0], 150, 161, 40);
                        if (this.screenLogic.buyCount + 1 < 10) {
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.buyCount + 1).append("").toString(), 174, 157, 36);
                        } else {
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.buyCount + 1).append("").toString(), 170, 157, 36);
                        }
                        drawItemIcon((byte) this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0], 47, 150);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 170, 137 - this.spriteRects[19][4]);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 170, 159 + this.spriteRects[19][4]);
                        break;
                    } else if (this.screenLogic.screenStep == 3) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("购买成功", 120, 113, 17);
                        this.graphics.drawString(new StringBuffer().append("共有").append(this.itemInfo[this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0]][0]).append(":").append(this.heroParty.itemManager.getItemCount(this.screenLogic.player.itemManager.itemPrices[this.screenLogic.listCursor][0])).toString(), 120, 133, 17);
                        break;
                    } else if (this.screenLogic.screenStep == 4) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("元宝不足", 120, 113, 17);
                        this.graphics.drawString("再去虐点妖怪吧!", 120, 133, 17);
                        break;
                    } else if (this.screenLogic.screenStep == 9) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("物品数量已满", 120, 121, 17);
                        break;
                    }
                } else if (this.screenLogic.actionType == 1) {
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 111, 28 - this.screenLogic.frameCycle % 2);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 111, 195 + this.screenLogic.frameCycle % 2);
                    this.graphics.setClip(0, 42, 240, 138);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 12, 42 + (this.screenLogic.coins * 35) + ((32 - this.spriteRects[21][4]) >> 1));
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 42, 42 + (this.screenLogic.coins * 35) + 8);
                    if (this.screenLogic.player.itemManager.itemCount > 0) {
                        for (int i = 0; i < this.screenLogic.player.itemManager.itemCount; i++) {
                            if (58 + (35 * i) + (this.screenLogic.listScroll * 35) >= 42 && 58 + (35 * i) + (this.screenLogic.listScroll * 35) <= 180) {
                                drawItemIcon((byte) this.screenLogic.player.itemManager.itemIds[i], 58, 58 + (35 * i) + (this.screenLogic.listScroll * 35));
                                this.graphics.setColor(colorOf(this.itemInfo[this.screenLogic.player.itemManager.itemIds[i]][1]));
                                this.graphics.drawString(this.itemInfo[this.screenLogic.player.itemManager.itemIds[i]][0], 76, 42 + (32 * (i + 1)) + (3 * i) + (this.screenLogic.listScroll * 35) - 7, 36);
                                drawItemIcon((byte) 88, 175, 58 + (35 * i) + (this.screenLogic.listScroll * 35));
                                this.graphics.setColor(0);
                                this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.player.itemManager.itemValues[this.screenLogic.player.itemManager.itemIds[i]][1]).append("").toString(), 225, 42 + (32 * (i + 1)) + (3 * i) + (this.screenLogic.listScroll * 35) - 7, 40);
                            }
                        }
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    int i = 0;
                    // The icon at 15,215 appears only when the selected entry's id equals
                    // equippedCard.
                    if (this.screenLogic.equippedCard == this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]) {
                        this.renderer.drawImage(this.screenLogic.player.itemManager.equippedMark, 15, 215, 0, 20);
                    }
                    drawPageLayout(this.screenLogic.pageCode);
                    this.graphics.setClip(20, 215, 200, 65);
                    int rows;
                    if (this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor] <= 54) {
                        rows = drawColoredText(new StringBuffer().append(this.itemInfo[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][2]).append("攻:").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][0]).append(",").append("防:").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][1]).append(",").append("敏:").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][2]).append(",").append("命:").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][3]).append(",").append("怒:").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][4]).append(",").append("积:").append(this.screenLogic.cardStats[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][5]).append("").toString(), 20, 280 - this.screenLogic.descScroll, 200, 0, 255, 16711680);
                    } else {
                        rows = drawColoredText(this.itemInfo[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][2], 20, 280 - this.screenLogic.descScroll, 200, 0, 255, 16711680);
                    }
                    if (this.screenLogic.descScroll < (rows * 18) + 65) {
                        this.screenLogic.descScroll++;
                    } else {
                        this.screenLogic.descScroll = 0;
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    if (this.screenLogic.screenStep == 6) {
                        drawPanel(106, 2, 70);
                        this.graphics.setColor(0);
                        this.graphics.drawString(new StringBuffer().append("现有:").append(this.heroParty.itemManager.getItemCount(this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor])).append("个").toString(), 150, 139, 40);
                        this.graphics.drawString(this.itemInfo[this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor]][0], 150, 161, 40);
                        if (this.screenLogic.buyCount + 1 < 10) {
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.buyCount + 1).append("").toString(), 174, 157, 36);
                        } else {
                            this.graphics.drawString(new StringBuffer().append("").append(this.screenLogic.buyCount + 1).append("").toString(), 170, 157, 36);
                        }
                        drawItemIcon((byte) this.screenLogic.player.itemManager.itemIds[this.screenLogic.listCursor], 47, 150);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 170, 137 - this.spriteRects[19][4]);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 170, 159 + this.spriteRects[19][4]);
                        break;
                    } else if (this.screenLogic.screenStep == 7) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("出售成功", 120, 113, 17);
                        // The sell total is the item's stats column 1 times buyCount + 1, the same
                        // count shown when choosing the quantity.
                        this.graphics.drawString(new StringBuffer().append("共获得元宝:").append(this.heroParty.itemManager.itemValues[this.heroParty.itemManager.itemIds[this.screenLogic.listCursor]][1] * (this.screenLogic.buyCount + 1)).toString(), 120, 133, 17);
                        break;
                    } else if (this.screenLogic.screenStep == 8) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("请先卸下武器", 120, 121, 17);
                        break;
                    }
                }
                break;
            }
            case 13: {
                drawPageLayout(this.screenLogic.pageCode);
                this.renderer.drawImage(this.portraitImages[0], 10, 31, 0, 20);
                if (this.screenLogic.npcChoice == 0) {
                    this.graphics.drawString("看看吧，肯定有你", 57, 31, 0);
                    this.graphics.drawString("需要的东西。", 57, 51, 0);
                } else {
                    this.graphics.drawString("用不着的东西", 57, 31, 0);
                    this.graphics.drawString("可以换成元宝哦！", 57, 51, 0);
                }
                String[] labels = {"购    买", "出    售"};
                for (int i = 0; i < labels.length; i++) {
                    this.graphics.drawString(labels[i], 120, 152 + (i * 45), 17);
                }
                // The cursor follows npcChoice. Rows are 45 pixels apart, starting 2 pixels below
                // the first label.
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 30, 154 + (this.screenLogic.npcChoice * 45));
                break;
            }
            case 14: {
                drawPageLayout(this.screenLogic.pageCode);
                this.renderer.drawImage(this.portraitImages[0], 10, 31, 0, 20);
                this.graphics.setColor(16503953);
                // The highlight's right edge stays at x 168 while its left edge steps by 13.
                // questCursor 0 gives x 116, width 52; 1 gives x 129, width 39; 2 gives x 142,
                // width 26.
                if (this.screenLogic.questCursor <= 1) {
                    this.graphics.fillRect(103 + (13 * (this.screenLogic.questCursor + 1)), 60, 13 * (4 - this.screenLogic.questCursor), 13);
                } else {
                    this.graphics.fillRect(103 + (13 * ((this.screenLogic.questCursor >> 1) + 2)), 60, 13 * (3 - (this.screenLogic.questCursor >> 1)), 13);
                }
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 40, 100 + (22 * this.screenLogic.lapCount));
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 65, 100 + (22 * this.screenLogic.lapCount));
                // listRowCount is the number of list rows shown. The entry index is i2 + questCursor
                // - lapCount, so the highlighted row lapCount stays on entry questCursor.
                for (int i2 = 0; i2 < this.listRowCount; i2++) {
                    if (this.screenLogic.slots[i2 + this.screenLogic.questCursor - this.screenLogic.lapCount] == 2) {
                        this.graphics.setColor(32768);
                    } else if (this.screenLogic.slots[i2 + this.screenLogic.questCursor - this.screenLogic.lapCount] == 1) {
                        this.graphics.setColor(0);
                    } else {
                        this.graphics.setColor(16711680);
                    }
                    if (i2 + this.screenLogic.questCursor - this.screenLogic.lapCount > this.screenLogic.firstOpenFlag()) {
                        break;
                    }
                    this.graphics.drawString(this.taskTitles[this.screenLogic.player.selectedLevel][i2 + this.screenLogic.questCursor - this.screenLogic.lapCount][0], 70, 100 + (i2 * 22), 0);
                }
                // screenStep 0 means no message. Other values draw the frame, but only 1 and 2 put
                // text in it.
                if (this.screenLogic.screenStep != 0) {
                    drawPanelFrame(106);
                    this.graphics.setColor(0);
                    switch (this.screenLogic.screenStep) {
                        case 1: {
                            this.graphics.drawString("做完支线任务才能开启", 120, 121, 17);
                            break;
                        }
                        case 2: {
                            this.graphics.drawString("主线任务已完成", 120, 121, 17);
                            break;
                        }
                    }
                }
                break;
            }
            case 15: {
                String[] labels = {"接受任务", "购    买", "出    售", "完成任务"};
                drawPageLayout(this.screenLogic.pageCode);
                this.renderer.drawImage(this.portraitImages[0], 10, 31, 0, 20);
                // npcChoice doubles as the highlighted menu row, so rows 1 and 2 show the buy and
                // sell greetings. Rows 0 and 3 fall through to the task messages, which depend on
                // confirmed, canAct and activeSlot (the running task).
                if (this.screenLogic.npcChoice == 1) {
                    this.graphics.drawString("看看吧，肯定有你", 57, 31, 0);
                    this.graphics.drawString("需要的东西。", 57, 51, 0);
                } else if (this.screenLogic.npcChoice == 2) {
                    this.graphics.drawString("用不着的东西", 57, 31, 0);
                    this.graphics.drawString("可以换成元宝哦！", 57, 51, 0);
                } else if (this.screenLogic.taskComplete) {
                    if (this.screenLogic.player.activeSlot == 0) {
                        this.graphics.drawString("不愧是大圣,", 57, 31, 0);
                        this.graphics.drawString("快领取奖励吧!", 57, 51, 0);
                    } else {
                        this.graphics.drawString("这…只有大圣出马", 57, 31, 0);
                        this.graphics.drawString("才能摆平的.", 57, 51, 0);
                    }
                } else if (this.screenLogic.player.taskAccepted && this.screenLogic.player.activeSlot == 0) {
                    this.graphics.drawString("大圣要快呀,", 57, 31, 0);
                    this.graphics.drawString("我们只能靠你了。", 57, 51, 0);
                } else {
                    this.graphics.drawString("这…只有大圣出马", 57, 31, 0);
                    this.graphics.drawString("才能摆平的.", 57, 51, 0);
                }
                for (int i = 0; i < labels.length; i++) {
                    this.graphics.drawString(labels[i], 120, 116 + (40 * i), 17);
                }
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 30, 116 + (this.screenLogic.npcChoice * 40));
                switch (this.screenLogic.screenStep) {
                    case 2: {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("任务未完成", 120, 121, 17);
                        break;
                    }
                    case 3: {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("当前没有任务", 120, 121, 17);
                        break;
                    }
                    case 4: {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        // An activeSlot outside 0..2 leaves this panel empty.
                        if (this.screenLogic.player.activeSlot == 0) {
                            this.graphics.drawString("主线任务只能交给太上老君", 120, 121, 17);
                        } else if (this.screenLogic.player.activeSlot == 1) {
                            this.graphics.drawString("支线任务只能交给嫦娥", 120, 121, 17);
                        } else if (this.screenLogic.player.activeSlot == 2) {
                            this.graphics.drawString("技能任务只能交给二郎神", 120, 121, 17);
                        }
                        break;
                    }
                }
            }
        }
        drawDigits(this.screenLogic.gold, countDigits(this.screenLogic.gold), 95, 290, 10, 15, this.moneyDigitsImage, 6, 20);
    }  //文本框高度
    
    // 画箭头：direction 为 0 时朝上，为 1 时朝下
    private void drawArrow(int x, int y, int direction) {
        if (direction == 0) {
            this.graphics.drawLine(x, y, x, y + 10);
            this.graphics.drawLine(x, y, x - 2, y + 2);
            this.graphics.drawLine(x, y, x + 2, y + 2);
        } else if (direction == 1) {
            this.graphics.drawLine(x, y, x, y + 10);
            this.graphics.drawLine(x - 2, y + 8, x, y + 10);
            this.graphics.drawLine(x + 2, y + 8, x, y + 10);
        }

    }

    /**
     * Paints the pages for pageCode 10, 13 and 14. Other codes get only the background and the
     * counter.
     */
    private void drawStageNpcScreen() {
      this.graphics.setColor(16775366);   //背景色
        this.graphics.fillRect(0, 0, 240,320);  //填充背景
        drawPageLayout(this.screenLogic.pageCode);
        this.graphics.setColor(0);    //黑色
        switch (this.screenLogic.pageCode) {
            case 10:
                if (this.screenLogic.focus == 0) {
                    switch(screenLogic.pageTab){
                        case 0:
                            graphics.setClip(0,30,240,230);
                            // The height returned by drawColoredText is kept in textLineCount.
                            textLineCount = drawColoredText(taskDescriptions[screenLogic.player.selectedLevel][screenLogic.questIndex], 16, 30+screenLogic.textScroll, 0xd0, 0, 255, 0xff0000);
                            graphics.setClip(0,0,240,320);
                            graphics.setColor(0xff0000);
                            graphics.drawString("２／８滚动，４／６翻页", 120, 280, Graphics.HCENTER|Graphics.BOTTOM);
                            renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7,  230-screenLogic.frameCycle % 2, 178);
                            break;
                        case 1:
                            this.graphics.setColor(0);
                            this.graphics.drawString("任务奖励", 120, 32, 17);
                            int i = 0;
                            byte yindex=0;
                            // In an taskRewards[1] row, index 1 is gold, index 2 is experience and
                            // the reward pairs start at index 3.
                            this.graphics.drawString("经验  " + this.screenLogic.taskRewards[1][screenLogic.questIndex][2] + "", 94, 77 + yindex * 35, 0);
                            renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - spriteRects[2][4]);
                            this.graphics.drawString("元宝  " + this.screenLogic.taskRewards[1][screenLogic.questIndex][1] + "", 94, 112 + yindex * 35, 0);
                            if (this.screenLogic.taskRewards[1][screenLogic.questIndex].length > 3) {
                                // 奖励物品按 (物品编号, 数量) 成对存放
                                for(yindex=2,i=3; i < this.screenLogic.taskRewards[1][screenLogic.questIndex].length; ++yindex,i+=2) {
                                    drawItemIcon((byte)this.screenLogic.taskRewards[1][screenLogic.questIndex][i], 76, 86 + yindex * 35);
                                    this.graphics.drawString(this.itemInfo[screenLogic.taskRewards[1][screenLogic.questIndex][i]][0] + "*" + "" + this.screenLogic.taskRewards[1][screenLogic.questIndex][i+1] + "", 94, 77 + yindex * 35, 0);

                                }
                            }
                            this.graphics.setColor(0xff0000);
                            this.graphics.drawString("４／６翻页", 120, 280, Graphics.HCENTER|Graphics.BOTTOM);
                            renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.screenLogic.frameCycle % 2, 160);
                            break;
                    }
                    if (this.screenLogic.gridMessage == 1) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("任务接受成功", 120, 121, 17);
                    } else if (this.screenLogic.gridMessage == 4) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("是否放弃身上任务", 120, 113, 17);
                        this.graphics.drawString("并且接受这个任务", 120, 133, 17);
                    } else if (this.screenLogic.gridMessage == 5) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("元宝不足", 120, 121, 17);
                    }
                } else if (this.screenLogic.focus == 1) {
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[16][1], this.spriteRects[16][2], this.spriteRects[16][3], this.spriteRects[16][4], 0, 12, 283);
                    this.graphics.setColor(0);
                    this.graphics.drawString("任务奖励", 120, 32, 17);
                    int i = 0;
                    byte yindex=0;
                    this.graphics.drawString("经验  " + this.screenLogic.taskRewards[1][screenLogic.taskIndex][2] + "", 94, 77 + yindex * 35, 0);
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - spriteRects[2][4]);
                    this.graphics.drawString("元宝  " + this.screenLogic.taskRewards[1][screenLogic.taskIndex][1] + "", 94, 112 + yindex * 35, 0);
                    if (this.screenLogic.taskRewards[1][screenLogic.taskIndex].length > 3) {
                        // 奖励物品按 (物品编号, 数量) 成对存放
                        for(yindex=2,i=3; i < this.screenLogic.taskRewards[1][screenLogic.taskIndex].length; ++yindex,i+=2) {
                            drawItemIcon((byte)this.screenLogic.taskRewards[1][screenLogic.taskIndex][i], 76, 86 + yindex * 35);
                            this.graphics.drawString(this.itemInfo[screenLogic.taskRewards[1][screenLogic.taskIndex][i]][0] + "*" + "" + this.screenLogic.taskRewards[1][screenLogic.taskIndex][i+1] + "", 94, 77 + yindex * 35, 0);

                        }
                    }

                    if (this.screenLogic.gridMessage != 0) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        switch (this.screenLogic.gridMessage) {
                            case 2:
                                this.graphics.drawString("任务完成", 120, 113, 17);
                                this.graphics.drawString("已获得任务奖励", 120, 133, 17);
                                break;
                            case 3:
                                if (this.heroParty.itemManager.itemIds.length < 40) {
                                    this.graphics.drawString("您的背包空间不足", 120, 121, 17);
                                } else {
                                    this.graphics.drawString("您的背包已满", 120, 113, 17);
                                    this.graphics.drawString("请先整理一下", 120, 133, 17);
                                }
                        }
                    }
                }
                break;
            case 13:
                renderer.drawImage(this.portraitImages[1], 10, 31, 0, 20);
                if (this.screenLogic.taskComplete) {
                    if (this.screenLogic.player.activeSlot == 1) {
                        this.graphics.drawString("大圣真厉害啊,", 57, 31, 0);
                        this.graphics.drawString("快领取奖励吧!", 57, 51, 0);
                    } else {
                        this.graphics.drawString("事情太多了,", 57, 31, 0);
                        this.graphics.drawString("大圣帮帮我吧！", 57, 51, 0);
                    }
                } else if (this.screenLogic.player.taskAccepted && this.screenLogic.player.activeSlot == 1) {
                    this.graphics.drawString("麻烦大圣了,", 57, 31, 0);
                    this.graphics.drawString("完成后要告诉我!", 57, 51, 0);
                } else {
                    this.graphics.drawString("事情太多了,", 57, 31, 0);
                    this.graphics.drawString("大圣帮帮我吧！", 57, 51, 0);
                }

                String[] options = new String[]{"接受任务","完成任务"};

                for(int i = 0; i < options.length; ++i) {
                    this.graphics.drawString(options[i], 120, 155 + i * 45, 17);
                }

                // The cursor y is 154 + gridCursor * 45, one pixel above option row
                // gridCursor, which sits at 155 + i * 45.
                renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 30, 154 + this.screenLogic.gridCursor * 45);
                if (this.screenLogic.gridMessage != 0) {
                    drawPanelFrame(106);
                    this.graphics.setColor(0);
                    switch (this.screenLogic.gridMessage) {
                        case 2:
                            this.graphics.drawString("任务未完成", 120, 121, 17);
                            break;
                        case 3:
                            this.graphics.drawString("当前没有任务", 120, 121, 17);
                            break;
                        case 4:
                            if (this.screenLogic.player.activeSlot == 0) {
                                this.graphics.drawString("主线任务只能交给太上老君", 120, 121, 17);
                            } else if (this.screenLogic.player.activeSlot == 1) {
                                this.graphics.drawString("支线任务只能交给嫦娥", 120, 121, 17);
                            } else if (this.screenLogic.player.activeSlot == 2) {
                                this.graphics.drawString("技能任务只能交给二郎神", 120, 121, 17);
                            }
                    }
                }
                break;
            case 14:
                renderer.drawImage(this.portraitImages[1], 10, 31, 0, 20);
                this.graphics.setColor(16503953);
                this.graphics.fillRect(103 + 13 * (this.screenLogic.gridRow + 1), 60, 13 * (4 - this.screenLogic.gridRow), 13);
                int i = 0;
                // The cursor y is 100 + gridCursor * 22 - 1, one pixel above list row
                // gridCursor. So gridCursor is the highlighted on-screen row, not the list
                // index.
                renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 40, 100 + this.screenLogic.gridCursor * 22 - 1);
                renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 65, 100 + this.screenLogic.gridCursor * 22 - 1);
                // At most listRowCount rows are drawn per page.
                for(i = 0; i < this.listRowCount; ++i) {
                    // The row index is levelBounds[combo][0] plus the page offset (gridColumn -
                    // gridCursor) plus i. A cell value of 2 is drawn green, 1 black, and
                    // anything else red.
                    if (this.screenLogic.cells[this.screenLogic.levelBounds[this.screenLogic.gridRow][0] + i + this.screenLogic.gridColumn - this.screenLogic.gridCursor] == 2) {
                        this.graphics.setColor(32768);
                    } else if (this.screenLogic.cells[this.screenLogic.levelBounds[this.screenLogic.gridRow][0] + i + this.screenLogic.gridColumn - this.screenLogic.gridCursor] == 1) {
                        this.graphics.setColor(0);
                    } else {
                        this.graphics.setColor(16711680);
                    }

                    this.graphics.drawString(this.taskTitles[screenLogic.player.selectedLevel][this.screenLogic.gridRow][i + this.screenLogic.gridColumn - this.screenLogic.gridCursor], 70, 100 + i * 22, 0);
                    if (i == this.taskTitles[screenLogic.player.selectedLevel][this.screenLogic.gridRow].length - 1) {
                        break;
                    }
                }

                if (this.screenLogic.gridRow > 0) {
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.screenLogic.frameCycle % 2, 160);
                }

                if (this.screenLogic.gridRow < this.screenLogic.selectedRow) {
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7, 230 - this.screenLogic.frameCycle % 2, 178);
                }

                if (this.screenLogic.gridMessage != 0) {
                    drawPanelFrame(106);
                    this.graphics.setColor(0);
                    switch (this.screenLogic.gridMessage) {
                        case 1:
                            // Only for questIndex 4, 10, 15, 19, 23, 27, 31 and 35 does the message
                            // refer to the task above. Every other id gets the main-task message.
                            if (this.screenLogic.questIndex != 4 && this.screenLogic.questIndex != 10 && this.screenLogic.questIndex != 15 && this.screenLogic.questIndex != 19 && this.screenLogic.questIndex != 23 && this.screenLogic.questIndex != 27 && this.screenLogic.questIndex != 31 && this.screenLogic.questIndex != 35) {
                                this.graphics.drawString("做完主线任务才能开启", 120, 121, 17);
                            } else {
                                this.graphics.drawString("做完上面任务才能开启", 120, 121, 17);
                            }
                    }
                }
        }

        drawDigits(this.screenLogic.gold, countDigits(this.screenLogic.gold), 95, 290, 10, 15, this.moneyDigitsImage, 6, 20);

    }

   // Paints the disassemble, forge and skill-upgrade screens and their result dialogs.
   private void paintForgeScreen() {
      if (screenLogic.pageCode != 30 && screenLogic.pageCode != 31 && screenLogic.pageCode != 10) {
         graphics.setColor(16775366);
         graphics.fillRect(0, 0, 240, 320);
         drawPageLayout(screenLogic.pageCode);graphics.setColor(0);
      }
      switch(screenLogic.pageCode) {
         case 5:
            // Sub-state 0, 1 or 6 shows the forge list from forgeWeapons, and every other value shows
            // the disassemble list from candidates, so its dialog cases 3 to 5 can only appear
            // here.
            if (screenLogic.forgeStep >= 2 && screenLogic.forgeStep != 6) {


               renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 240 - spriteRects[19][3]  >> 1, 30 - (screenLogic.frameCycle % 2));
               renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 240 - spriteRects[19][3] >> 1, 195 + screenLogic.frameCycle % 2);
               graphics.setClip(0, 43, 240, 138);
               renderer.drawTransformed(panelImages[0], spriteRects[21][1],  spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 43 + screenLogic.cursorY * 35 + (32 - spriteRects[21][4] >> 1));
               renderer.drawTransformed(panelImages[0], spriteRects[20][1],  spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 42, 43 + screenLogic.cursorY * 35 + 8);

               for(int index = 0; index < screenLogic.canAct; ++index) {
                  if (59 + 35 * index + screenLogic.listScroll * 35 >= 43 && 59 + 35 * index + screenLogic.listScroll * 35 <= 43 + 138) {
                     this.drawItemIcon((byte)screenLogic.cardList[index], 58, 59 + 35 * index + screenLogic.listScroll * 35);
                     graphics.setColor(colorOf(itemInfo[screenLogic.cardList[index]][1]));
                     this.graphics.drawString(this.itemInfo[screenLogic.cardList[index]][0], 81, 43 + 32 * (index + 1) + 3 * index + screenLogic.listScroll * 35 - 7, 36);
                     this.graphics.setColor(0);
                     graphics.drawString("" + this.heroParty.itemManager.getItemCount(screenLogic.cardList[index]), 190, 43 + 32 * (index + 1) + 3 * index + screenLogic.listScroll * 35 - 7, 40);
                  }
               }

               graphics.setClip(0, 0, 240, 320);
               // The list row is picked by forgeIndex while the highlight above uses cursorY. The
               // equipped icon appears only when equippedCard matches the candidate at forgeIndex.
               if (screenLogic.equippedCard == screenLogic.cardList[screenLogic.forgeIndex]) {
                  renderer.drawImage(screenLogic.player.itemManager.equippedMark, 15, 215, 0, 20);
               }

               graphics.setClip(20, 215, 200, 65);
               int lineCount = drawColoredText(itemInfo[screenLogic.cardList[screenLogic.forgeIndex]][2], 20, 280 - screenLogic.descScroll, 200, 0, 255, 16711680);
               if (screenLogic.descScroll < lineCount * 18 + 65) {
                  ++screenLogic.descScroll;
               } else {
                  screenLogic.descScroll = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               switch(screenLogic.forgeStep) {
                  case 3:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     if (this.heroParty.itemManager.itemIds.length < 40) {
                        this.graphics.drawString("您的背包空间不足", 120, 121, 17);
                     } else {
                        this.graphics.drawString("背包有３个以上", 120, 113, 17);
                        this.graphics.drawString("空格才能分解", 120, 133, 17);
                     }
                     break;
                  case 4:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("是否分解" + this.itemInfo[screenLogic.cardList[screenLogic.forgeIndex]][0] + "?", 120, 121, 17);
                     break;
                  case 5:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("请先卸下武器", 120, 121, 17);
               }

            } else {


               renderer.drawTransformed(this.panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 240 - spriteRects[19][3] >> 1, 30 - (screenLogic.frameCycle % 2));
               renderer.drawTransformed(this.panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 240 - spriteRects[19][3] >> 1, 195 + screenLogic.frameCycle % 2);
               graphics.setClip(0, 43, 240, 138);
               renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 43 + screenLogic.cursorY * 35 + (32 - spriteRects[21][4] >> 1));
               renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 42, 43 + screenLogic.cursorY * 35 + 8);
               byte entry = 0;

               // Groups 0 to forgeTier inclusive are shown, and entry numbers them as one
               // continuous list across groups. It uses the same row geometry as the disassemble
               // list, but tests visibility on the text baseline instead of the icon centre.
               for(byte group = 0; group < this.forgeTier + 1; ++group) {
                  for(byte slot = 0; slot < this.forgeWeapons[group].length; ++slot) {
                     if (43 + 32 * (entry + 1) + 3 * entry + screenLogic.listScroll * 35 - 7 >= 43 && 43 + 32 * (entry + 1) + 3 * entry + screenLogic.listScroll * 35 - 7 <= 43 + 138) {
                        this.drawItemIcon(this.forgeWeapons[group][slot], 58, 59 + 35 * entry + screenLogic.listScroll * 35);
                        graphics.setColor(colorOf(itemInfo[this.forgeWeapons[group][slot]][1]));
                        this.graphics.drawString(this.itemInfo[this.forgeWeapons[group][slot]][0], 81, 43 + 32 * (entry + 1) + 3 * entry + screenLogic.listScroll * 35 - 7, 36);
                     }

                     ++entry;
                  }
               }

               graphics.setClip(0, 0, 240, 320);
               // forgeWeaponEffects is indexed by forgeIndex here, not by the item id of the highlighted
               // row.
               drawColoredText(forgeWeaponEffects[screenLogic.forgeIndex], 20, 215, 200, 0, 255, 16711680);
               switch(screenLogic.forgeStep) {
                  case 1:
                     String[] labels = new String[]{"攻击:", "防御:", "敏捷:", "生命:", "怒气:", "积攒:"};
                     drawPanel(20, 2, 220);
                     graphics.setColor(0);
                     this.graphics.drawString("是否炼制" + this.itemInfo[screenLogic.effect][0], 120, 30, 17);
                     // Column 8 of cardStats is compared with the player's level to colour the
                     // requirement line. Columns 0 to 5 line up with the six labels below.
                     if (this.heroParty.stats[0] >= screenLogic.cardStats[screenLogic.effect][8]) {
                        graphics.setColor(318468);
                     } else {
                        graphics.setColor(16711680);
                     }

                     this.graphics.drawString("装备等级" + this.screenLogic.cardStats[screenLogic.effect][8] + "", 120, 50, 17);
                     graphics.setColor(0);
                     this.graphics.drawString("当前", 20, 80, 20);

                     for(int i = 0; i < labels.length; ++i) {
                        this.graphics.drawString(labels[i] + screenLogic.cardStats[screenLogic.equippedCard][i], 20, 100 + 20 * i, 20);
                     }

                     graphics.setColor(0);
                     this.graphics.drawString("炼制后", 155, 80, 20);

                     int stat;
                     for(stat = 0; stat < labels.length; ++stat) {
                        this.graphics.drawString(labels[stat], 155, 100 + 20 * stat, 20);
                     }

                     for(stat = 0; stat < labels.length; ++stat) {
                        // Each stat of the target item (effect) is compared with the current one
                        // (equippedCard). A gain gets an arrow bobbing upward over a 3-frame cycle, a
                        // loss one bobbing downward, and equal values are drawn in black with no
                        // arrow.
                        if (screenLogic.cardStats[screenLogic.effect][stat] > screenLogic.cardStats[screenLogic.equippedCard][stat]) {
                           graphics.setColor(318468);
                           drawArrow(228, 104 + 20 * stat - screenLogic.frameCycle % 3, 0);
                        } else if (screenLogic.cardStats[screenLogic.effect][stat] < screenLogic.cardStats[screenLogic.equippedCard][stat]) {
                           graphics.setColor(16711680);
                           drawArrow(228, 102 + 20 * stat + screenLogic.frameCycle % 3, 1);
                        } else {
                           graphics.setColor(0);
                        }

                        graphics.drawString("" + screenLogic.cardStats[screenLogic.effect][stat], 155 + 2 * this.font.stringWidth("我") + 5, 100 + 20 * stat, 20);
                     }
                     break;
                  case 6:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     // The message names the first item of the last group,
                     // forgeWeapons[forgeTier][0].
                     this.graphics.drawString("" + this.itemInfo[this.forgeWeapons[this.forgeTier][0]][0] + "开启", 120, 121, 17);
               }

            }
            break;
         case 8:
            this.renderer.drawImage(this.formIcons[1], 10, 29, 0, 20);
            this.graphics.drawString("变身后可以发动", 62, 29, 0);
            this.graphics.drawString("超强的技能!", 62, 49, 0);
            renderer.drawTransformed(this.panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 22, 120 + screenLogic.forgeIndex * 30);
            renderer.drawTransformed(this.panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 45, 120 + screenLogic.forgeIndex * 30);

            int row;
            // Rows are 30 pixels apart, matching the cursor drawn at 120 + forgeIndex * 30. A skill
            // level of 0 shows the not-learned text instead of a number.
            for(row = 0; row < this.taskTitles[2].length; ++row) {
               graphics.setColor(0);
               this.graphics.drawString(this.taskTitles[2][row][0], 53, 119 + row * 30, 0);
               if (screenLogic.player.skillLevels[row] == 0) {
                  graphics.setColor(16711680);
                  this.graphics.drawString("未学会", 180, 119 + row * 30, 24);
               } else {
                  this.graphics.drawString("" + screenLogic.player.skillLevels[row], 130, 119 + row * 30, 20);
                  this.graphics.drawString("级", 180, 119 + row * 30, 24);
               }
            }

            graphics.setClip(20, 215, 200, 65);
            // The description comes from skillDescriptions[skill][current level], so it changes as the
            // skill levels up. It scrolls the same way as the item description.
            int skillLines = drawColoredText(this.skillDescriptions[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]], 20, 280 - screenLogic.descScroll, 200, 0, 255, 16711680);
            if (screenLogic.descScroll < skillLines * 18 + 65) {
               ++screenLogic.descScroll;
            } else {
               screenLogic.descScroll = 0;
            }

            graphics.setClip(0, 0, 240, 320);
            switch(screenLogic.forgeStep) {
               case 1:
                  drawPanelFrame(106);
                  graphics.setColor(0);
                  this.graphics.drawString("此技能已达最高级", 120, 121, 17);
            }
            break;
         case 10:
            if (screenLogic.forgeStep < 5) {
               graphics.setColor(16775366);
               graphics.fillRect(0, 0, 240, 320);
               drawPageLayout(screenLogic.pageCode);
               graphics.setColor(0);
               graphics.drawString("炼制材料", 120, 32, 17);

               // forgeCost holds pairs: an even index is an item id and the following odd index
               // its required count. row >> 1 is the pair number, e.g. row 4 draws at y 70 + 74 =
               // 144.
               for(row = 0; row < screenLogic.forgeCost.length; row += 2) {
                  graphics.setColor(0);
                  graphics.drawString(this.itemInfo[screenLogic.forgeCost[row]][0], 15, 70 + 37 * (row >> 1), 20);
                  this.drawItemIcon((byte)screenLogic.forgeCost[row], 105, 80 + 37 * (row >> 1));
                  graphics.drawString("" + screenLogic.forgeCost[row + 1], 185, 70 + 37 * (row >> 1), 20);
                  graphics.drawString("/", 175, 70 + 37 * (row >> 1), 17);
                  // Id 88 is checked against screenLogic.gold instead of the bag count. In both cases
                  // the owned amount is coloured by whether it meets the requirement.
                  if (screenLogic.forgeCost[row] == 88) {
                     if (screenLogic.gold >= screenLogic.forgeCost[row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        this.graphics.setColor(16711680);
                     }

                     graphics.drawString("" + screenLogic.gold, 165, 70 + 37 * (row >> 1), 24);
                  } else {
                     if (this.heroParty.itemManager.getItemCount(screenLogic.forgeCost[row]) >= screenLogic.forgeCost[row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        graphics.setColor(16711680);
                     }

                     graphics.drawString("" + this.heroParty.itemManager.getItemCount(screenLogic.forgeCost[row]), 165, 70 + 37 * (row >> 1), 24);
                  }
               }

               drawColoredText(this.dropHints[screenLogic.forgeIndex], 15, 220, 210, 0, 255, 16711680);
               switch(screenLogic.forgeStep) {
                  case 1:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("是否炼制武器?", 120, 121, 17);
                     break;
                  case 2:
                     drawPanel(20, 2, 110);
                     graphics.setColor(0);
                     this.graphics.drawString("以下材料不足", 120, 25, 17);
                     int shown = 0;
                     graphics.setColor(16711680);

                     for(byte slot = 0; slot < screenLogic.commandLog.length; ++slot) {
                        if (screenLogic.commandLog[slot] != 0) {
                           this.graphics.drawString(this.itemInfo[screenLogic.commandLog[slot]][0], 120, 50 + shown * 21, 17);
                           ++shown;
                        }
                     }
                     break;
                  case 3:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     if (this.heroParty.itemManager.itemIds.length < 40) {
                        this.graphics.drawString("您的背包空间不足", 120, 121, 17);
                     } else {
                        this.graphics.drawString("您的背包已满", 120, 113, 17);
                        this.graphics.drawString("请先整理一下", 120, 133, 17);
                     }
                     break;
                  case 4:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("炼制的元宝不足", 120, 121, 17);
               }

               renderer.drawTransformed(this.panelImages[0], spriteRects[16][1], spriteRects[16][2], spriteRects[16][3], spriteRects[16][4], 0, 12, 283);
            } else {
               graphics.setColor(16775366);
               graphics.fillRect(0, 0, 240, 320);
               drawPageLayout(5);graphics.setColor(0);
               graphics.drawString("升级技能所需材料", 120, 32, 17);

               // recipes[skill][current level] uses the same id/count pair layout as forgeCost,
               // with id 88 again read from gold.
               for(row = 0; row < screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]].length; row += 2) {
                  graphics.setColor(0);
                  graphics.drawString(this.itemInfo[screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row]][0], 30, 73 + 37 * (row >> 1), 20);
                  this.drawItemIcon((byte)screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row], 120, 80 + 37 * (row >> 1));
                  graphics.drawString("" + screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row + 1], 197, 73 + 37 * (row >> 1), 20);
                  graphics.drawString("/", 187, 73 + 37 * (row >> 1), 17);
                  if (screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row] == 88) {
                     if (screenLogic.gold >= screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        graphics.setColor(16711680);
                     }

                     graphics.drawString("" + this.screenLogic.gold, 177, 73 + 37 * (row >> 1), 24);
                  } else {
                     if (this.heroParty.itemManager.getItemCount(screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row]) >= screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        graphics.setColor(16711680);
                     }

                     graphics.drawString("" + this.heroParty.itemManager.getItemCount(screenLogic.skillCosts[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]][row]), 177, 73 + 37 * (row >> 1), 24);
                  }
               }

               graphics.setClip(20, 215, 200, 65);
               int lineCount = drawColoredText(this.screenLogic.dialogText[screenLogic.forgeIndex][this.heroParty.skillLevels[screenLogic.forgeIndex]], 20, 280 - screenLogic.descScroll, 200, 0, 255, 16711680);
               if (screenLogic.descScroll < lineCount * 18 + 65) {
                  ++screenLogic.descScroll;
               } else {
                  screenLogic.descScroll = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               switch(screenLogic.forgeStep) {
                  case 6:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("升级此技能的材料不足", 120, 121, 17);
                     break;
                  case 7:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("升级此技能的元宝不足", 120, 121, 17);
                     break;
                  case 8:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     if (this.heroParty.skillLevels[screenLogic.forgeIndex] == 0) {
                        this.graphics.drawString(this.taskTitles[2][screenLogic.forgeIndex][0] + "已学会", 120, 121, 17);
                     } else {
                        this.graphics.drawString(this.taskTitles[2][screenLogic.forgeIndex][0] + "升级成功", 120, 121, 17);
                     }
               }

            }
            break;
         case 19:
            this.renderer.drawImage(this.portraitImages[2], 10, 32, 0, 20);
            drawColoredText(this.craftingTips[screenLogic.forgeIndex], 50, 30, 175, 0, 255, 16711680);
            // The three entries are 52 pixels apart, and the pointer uses the same spacing from
            // forgeIndex.
            String[] menuLabels = new String[]{"分解武器", "炼制武器", "技  能"};

            for(int i = 0; i < menuLabels.length; ++i) {
               this.graphics.drawString(menuLabels[i], 120, 126 + i * 52, 17);
            }

            renderer.drawTransformed(this.panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 30, 126 + screenLogic.forgeIndex * 52);
            if (screenLogic.forgeStep != 0) {
               drawPanelFrame(106);
               graphics.setColor(0);
               this.graphics.drawString("完成主线任务一开启", 120, 121, 17);
            }
            break;
         case 30:
            graphics.setColor(1449006);
            graphics.fillRect(0, 0, 240, 320);
            drawSmithFrames(120, 190);
            if (screenLogic.forgeStep == 0 || screenLogic.forgeStep == 6) {
               drawPanelFrame(106);
               graphics.setColor(0);
               this.graphics.drawString("" + this.itemInfo[screenLogic.effect][0] + "已炼制成功", 120, 121, 17);
            }
            break;
         case 31:
            graphics.setColor(1449006);
            graphics.fillRect(0, 0, 240, 320);
            if (screenLogic.forgeStep == 0) {
               if (screenLogic.frameCycle % 2 == 0) {
                  drawItemIcon((byte)screenLogic.cardList[screenLogic.forgeIndex], 120, 160);
               } else {
                  graphics.setColor(16777215);
                  graphics.fillRect(104, 144, 32, 32);
               }
            } else {
               drawAnalyzeFrames(120, 160);
               if (screenLogic.forgeStep == 2) {
                  drawPanel(50, 2, 200);
                  graphics.setColor(0);
                  this.graphics.drawString("分解" + this.itemInfo[screenLogic.cardList[screenLogic.forgeIndex]][0] + "得到材料", 120, 55, 17);byte shown = 0;

                  for(byte slot = 0; slot < screenLogic.slotIndex.length; ++slot) {
                     if (screenLogic.slotIndex[slot] != -1) {
                        this.graphics.drawString(this.itemInfo[screenLogic.slotIndex[slot]][0], 20, 95 + 37 * shown, 20);
                        drawItemIcon(screenLogic.slotIndex[slot], 130, 100 + 37 * shown);
                        graphics.drawString("" + screenLogic.actionCounts[slot], 220, 95 + 37 * shown, 24);
                        ++shown;
                     }
                  }

                  graphics.setColor(0);
                  this.graphics.drawString("确定", 5, 250, 36);
                  if (screenLogic.frameCycle % 4 < 3) {
                     camera.drawText("用材料可炼制更强武器", 120, 315, 33, 16777215, 255);
                  }
               }
            }
      }

      if (screenLogic.pageCode != 30 && screenLogic.pageCode != 31) {
         this.drawDigits(screenLogic.gold, countDigits(screenLogic.gold), 95, 290, 10, 15, moneyDigitsImage, 6, 20);
      }

   }
	

	// Returns the cell at the given position when the grid is read row by row, or -1 if out of range
	public final byte forgeWeaponAt(byte index)
	{
		byte i = 0;
		
		for(byte row = 0; row < this.forgeWeapons.length; row++)
		{
			for(byte col = 0; col < this.forgeWeapons[row].length; col++)
			{
				if(index == i)
				{
					return this.forgeWeapons[row][col];
				}
				
				i++;
			}
		}
		
		return -1;
	}
	
    /**
     * Task descriptions by [group][index]: group 0 main tasks, group 1 side tasks (all chapters in
     * order), group 2 skills. Built from the task titles and the skill descriptions.
     */
    private String[][] buildTaskDescriptions() {
        String[][][] titles = buildTaskTitles();
        String[][] table = new String[titles.length][];
        for (int g = 0; g < titles.length; g++) {
            int n = 0;
            for (int r = 0; r < titles[g].length; r++) n += titles[g][r].length;
            table[g] = new String[n];
            n = 0;
            for (int r = 0; r < titles[g].length; r++) {
                for (int k = 0; k < titles[g][r].length; k++) {
                    table[g][n] = g == 2 && n < skillDescriptions.length ? skillDescriptions[n][0] : "*" + titles[g][r][k] + "#";
                    n++;
                }
            }
        }
        return table;
    }

	private static String[][][] buildTaskTitles()
	{
		return new String[][][]{
			{
				{"赤色岚战"},//8个
				{"炼狱者之怒"},
				{"黄色的威胁"},
				{"灵鹿的狙击"},
				{"空中恶魔登场"},
				{"白骨女王降临"},
				{"逆袭!三重阻挠"},
				{"终极强者"}
			},
			{
				{"援助土地", "老猪的修行", "机敏的老猪", "以德报怨", "兼职药师"},
				{"破阵子", "八戒灭火", "仙翁与仙鹤", "猴入狼群", "粉红诱惑", "客串人墙"},
				{"先下手为强", "以德报德", "义兄的请托", "求助的仙翁", "阴魂不散", "狼来了", "在烈火中", "傀儡", "救场如救火"},
				{"驱猴再打狼", "愤怒的哪吒", "逐鹿", "八戒归来", "狼毛成针", "大小二圣", "除恶务尽", "崩山碎石"},
				{"顺藤摸瓜", "又打白骨精", "批发捆仙锁", "敌踪初现", "灭绝黄土怪", "生死时速", "千里追脏", "车轮战"}
			},
			{
				{"烈焰冲击"},
				{"天火绝杀"}
			}
		};
	}

    /**
     * Draws a character sprite at the given position.
     * If id < 89, draws the composed sprite from the HUD frame data; otherwise draws a single
     * sprite from analyzeImages/analyzeModules.
     */
    private void drawItemIcon(byte id, int x, int y) {
        // Ids below 89 draw a composed figure from entry 2 on, with each part raised by half of
        // entry 2's y offset. Larger ids use a single analyzeModules rect, where id 89 maps to row 3.
        if (id < 89) {
            for (int i = 2; i < screenLogic.player.itemManager.frameData[id].length; ++i) {
                renderer.drawTransformed(screenLogic.player.itemManager.itemImages[screenLogic.player.itemManager.itemModules[screenLogic.player.itemManager.frameData[id][i][0]][0]], screenLogic.player.itemManager.itemModules[screenLogic.player.itemManager.frameData[id][i][0]][1], screenLogic.player.itemManager.itemModules[screenLogic.player.itemManager.frameData[id][i][0]][2], screenLogic.player.itemManager.itemModules[screenLogic.player.itemManager.frameData[id][i][0]][3], screenLogic.player.itemManager.itemModules[screenLogic.player.itemManager.frameData[id][i][0]][4], 0, x + screenLogic.player.itemManager.frameData[id][i][2], y + screenLogic.player.itemManager.frameData[id][i][3] - (screenLogic.player.itemManager.frameData[id][2][3] >> 1));
            }
            return;
        }

        renderer.drawTransformed(analyzeImages[0], analyzeModules[id - 86][1], analyzeModules[id - 86][2], analyzeModules[id - 86][3], analyzeModules[id - 86][4], 0, x - (analyzeModules[id - 86][3] >> 1), y - (analyzeModules[id - 86][4] >> 1));
    }

    /**
     * Draws the equipment comparison UI.
     * Shows current item vs new item, stat differences with arrows, scrolling description text.
     */
    private void drawCompare() {
        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 20, 30 + screenLogic.coins * 20);
        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 47, 30 + screenLogic.coins * 20 - 1);

        if (screenLogic.cardIndex > 0) {
            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 191, 27);
        }
        drawItemIcon((byte) screenLogic.cardList[screenLogic.cardIndex], 200, 60);
        if (screenLogic.cardIndex < screenLogic.canAct - 1) {
            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 191, 92);
        }
        if (screenLogic.equippedCard == screenLogic.cardList[screenLogic.cardIndex]) {
            renderer.drawImage(screenLogic.player.itemManager.equippedMark, 230, 160, 0, 24);
        }

        graphics.setClip(0, 30, 240, 60);
        if (screenLogic.canAct > 0) {
            for (int stats = 0; stats < screenLogic.canAct; stats++) {
                // Only rows with y in [30, 90) are drawn, which is three 20 px rows matching the
                // clip above. dialogBoxHeight shifts which rows those are.
                if ((30 + (stats + screenLogic.listScroll) * 20 >= 30) && (30 + (stats + screenLogic.listScroll) * 20 < 90)) {
                    graphics.setColor(colorOf(itemInfo[screenLogic.cardList[stats]][1]));
                    graphics.drawString(itemInfo[screenLogic.cardList[stats]][0], 55, 30 + (stats + screenLogic.listScroll) * 20, 20);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        String[] stats = new String[]{"攻", "防", "敏", "命", "怒", "积"};

        for (int stats_i = 0; stats_i < 3; stats_i++) {
            graphics.setColor(0x000000);
            graphics.drawString(stats[stats_i], 15 + stats_i * 72, 120, 0);
            if (screenLogic.cardStats[screenLogic.cardList[screenLogic.cardIndex]][stats_i] > screenLogic.cardStats[screenLogic.equippedCard][stats_i]) {
                graphics.setColor(0x04E004);
                drawArrow(10 + stats_i * 72 + 72, 125 - screenLogic.descScroll % 3, 0);
            } else if (screenLogic.cardStats[screenLogic.cardList[screenLogic.cardIndex]][stats_i] < screenLogic.cardStats[screenLogic.equippedCard][stats_i]) {
                graphics.setColor(0xFF0000);
                drawArrow(10 + stats_i * 72 + 72, 124 + screenLogic.descScroll % 3, 1);
            } else {
                graphics.setColor(0x000000);
            }
            graphics.drawString(screenLogic.cardStats[screenLogic.cardList[screenLogic.cardIndex]][stats_i] + "", 5 + stats_i * 72 + 36, 122, 0);
        }
        for (int stats_i = 3; stats_i < 6; stats_i++) {
            graphics.setColor(0x000000);
            graphics.drawString(stats[stats_i], 15 + (stats_i - 3) * 72, 140, 0);
            if (screenLogic.cardStats[screenLogic.cardList[screenLogic.cardIndex]][stats_i] > screenLogic.cardStats[screenLogic.equippedCard][stats_i]) {
                graphics.setColor(0x04E004);
                drawArrow(10 + (stats_i - 3) * 72 + 72, 145 - screenLogic.descScroll % 3, 0);
            } else if (screenLogic.cardStats[screenLogic.cardList[screenLogic.cardIndex]][stats_i] < screenLogic.cardStats[screenLogic.equippedCard][stats_i]) {
                graphics.setColor(0xFF0000);
                drawArrow(10 + (stats_i - 3) * 72 + 72, 144 + screenLogic.descScroll % 3, 1);
            } else {
                graphics.setColor(0x000000);
            }
            graphics.drawString(screenLogic.cardStats[screenLogic.cardList[screenLogic.cardIndex]][stats_i] + "", 5 + (stats_i - 3) * 72 + 36, 142, 0);
        }

        graphics.setClip(20, 215, 200, 65);
        int txtNum = drawColoredText(itemInfo[screenLogic.cardList[screenLogic.cardIndex]][2], 20, 280 - screenLogic.descScroll, 200, 0x000000, 0x0000FF, 0xFF0000);
        if (screenLogic.descScroll < txtNum * 18 + 65) {
            screenLogic.descScroll++;
        } else {
            screenLogic.descScroll = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        switch (screenLogic.animTotal) {
            case 1: {
                drawPanelFrame(20);
                graphics.setColor(0x000000);
                graphics.drawString("是否把" + itemInfo[screenLogic.equippedCard][0], 120, 27, 17);
                graphics.drawString("替换为" + itemInfo[screenLogic.cardList[screenLogic.cardIndex]][0], 120, 47, 17);
                return;
            }
            case 2: {
                drawPanelFrame(20);
                graphics.setColor(0x000000);
                graphics.drawString(itemInfo[screenLogic.cardList[screenLogic.cardIndex]][0] + "已装备", 120, 35, 17);
                return;
            }
            case 3: {
                drawPanelFrame(20);
                graphics.setColor(0x000000);
                graphics.drawString("当前等级不足", 120, 35, 17);
            }
        }
    }

    /**
     * Parses color code string into RGB value.
     * "0"=black, "1"=green, "2"=blue, "3"=purple, "4"=orange, "5"=red.
     */
    private static int colorOf(String s) {
        int color = 0x000000;
        if (s.equals("0")) {
            color = 0x000000;
        } else if (s.equals("1")) {
            color = 0x65D86D;
        } else if (s.equals("2")) {
            color = 0x3DB4EB;
        } else if (s.equals("3")) {
            color = 0xB25FF9;
        } else if (s.equals("4")) {
            color = 0xF9A12F;
        } else if (s.equals("5")) {
            color = 0xEA314B;
        }
        return color;
    }


    /**
     * Draws one of two status icons depending on the player's surface type,
     * positioned at the given screen coordinates.
     */
    private void drawFormIcon(int x, int y) {
        if (screenLogic.player.player.unitType == 0) {
            renderer.drawImage(formIcons[0], x, y, 0, 20);
        } else {
            renderer.drawImage(formIcons[1], x, y, 0, 20);
        }
    }


    /**
     * Draws a full-screen color flash effect (white/red alternating).
     * Only renders when {@link #flashing} is true.
     */
    private void drawFlash() {
        if (flashing) {
            // The parity of flashPhase picks white or red. The fill covers the whole 240x320
            // screen and everything drawn before it.
            if (flashPhase % 2 == 0) {
                graphics.setColor(0xFFFFFF);
            } else {
                graphics.setColor(0xFF0000);
            }
            graphics.fillRect(0, 0, 240, 320);
        }
    }


    /**
     * Draws black text at the specified position.
     * Uses top-left anchor for text alignment.
     */
    private void drawText(String text, int x, int y) {
        graphics.setColor(0x000000);
        graphics.drawString(text, x, y, 0);
    }


    /**
     * Draws a black label at the specified position.
     * Uses top-left anchor for text alignment.
     */
    private void drawLabel(String label, int x, int y) {
        graphics.setColor(0x000000);
        graphics.drawString(label, x, y, 0);
    }

    /**
     * Draws text that wraps at the specified width.
     * Automatically breaks text into multiple lines.
     */
    private int drawWrappedText(String text, int x, int y, int width, int color) {
        graphics.setColor(color);
        int textLength = text.length();
        int charsPerRow = width / 18;        // 每行可容纳的最大字符数
        int lastRow = textLength / charsPerRow; // 所需的总行数(向下取整)
        for (int textRowIndex = 0; textRowIndex <= lastRow; textRowIndex++) {
            int rowChars = textRowIndex == lastRow ? textLength % charsPerRow : charsPerRow;
            if (rowChars != 0) {
                graphics.drawSubstring(text, textRowIndex * charsPerRow, rowChars, x + width % 18 / 2, y + textRowIndex * 18, 20);
            }
        }
        return lastRow + 1;
    }

    /**
     * Draws text with special control characters for color and formatting.
     * 
     * Control characters (embedded directly in text string):
     * - '#' (0x23): Switch to the base color
     * - '&' (0x26): Switch to the secondary color
     * - '*' (0x2A): Switch to the accent color
     * - '|' (0x7C): Continue on the next line
     * 
     * Example: "Normal text &Blue text *Red text"
     * 
     * Note: These characters are NOT rendered; they only control color and position.
     * 
     * @param text Text containing control characters
     * @param x X position
     * @param y Y position  
     * @param width Available width
     * @param color Base text color
     * @param colorAmp Secondary color for & sections
     * @param colorStar Accent color for * sections
     * @return Number of lines drawn
     */
    private int drawColoredText(String text, int x, int y, int width, int color, int colorAmp, int colorStar) {
        // Line wrapping: Calculate max characters per line (18px per character width)
        int maxCharsPerLine = width / 18;
        // Centering offset: Remaining pixels after full characters
        int xOffset = width % 18 / 2;
        StringBuffer buffer = new StringBuffer(text);
        int lineNum = 0;
        try {
            int offset = 0;
            int totalChars = 0;
            graphics.setColor(color);

            while (totalChars < buffer.length()) {
                char currentChar = buffer.charAt(totalChars);

                if (currentChar == 35) { // '#'
                    // 切换到主文本颜色
                    graphics.setColor(color);
                    // Note: offset-- means don't count this char in position calculation
                    offset--;
                } else if (currentChar == 38) { // '&'
                    // 切换到次要颜色
                    graphics.setColor(colorAmp);
                    // Note: offset-- means don't count this char in position calculation
                    offset--;
                } else if (currentChar == 42) { // '*'
                    // 切换到第三颜色
                    graphics.setColor(colorStar);
                    // Note: offset-- means don't count this char in position calculation
                    offset--;
                } else if (currentChar == 124) { // '|'
                    // 换行符 - 调整偏移以对齐到下一行开头
                    if ((totalChars + offset) % maxCharsPerLine != 0) {
                        offset += maxCharsPerLine - (totalChars + offset) % maxCharsPerLine - 1;
                    } else {
                        // Already at line start, just skip the | character
                        offset--;
                    }
                } else {
                    lineNum = (offset + totalChars) / maxCharsPerLine;
                    graphics.drawChar(currentChar, x + xOffset + (offset + totalChars) % maxCharsPerLine * 18, y + 19 * ((offset + totalChars) / maxCharsPerLine), 20);
                }
                ++totalChars;
            }
        } catch (Exception exception) {
        }
        return lineNum + 1;
    }

    /**
     * Scrolls text leftwards based on tickerTick; equal colors draw plain text,
     * different colors use the player's two-color text drawing.
     * When tickerTick is 0, picks a new random line index different from tickerTipIndex.
     */
    private void drawTicker(String label, int speed, int x, int y, int colorA, int colorB, int offset) {
        if (tickerTick >0) {
            // The label is drawn while its shift of tickerTick*speed, minus its own width at 18 px
            // per character, stays under the 240 px screen width.
            if(tickerTick *speed -label.length() *18 <240) {
                if (colorA==colorB) {
                    graphics.setColor(colorA);
                    graphics.drawString(label, x+offset - tickerTick *speed, y, 20);
                }else{
                    camera.drawText(label, x+offset - tickerTick *speed, y, 20,colorA,colorB);
                }
            }
        }else{
            // At tick 0, this tries up to gameTips.length draws for an index other than tickerTipIndex.
            // If every draw repeats it, tickerTipIndex is unchanged, so with a single name it never
            // changes.
            for (byte i = 0; i < gameTips.length; i++) {
                int tipPick=Assets.randomInt(gameTips.length);
                if (tipPick!=tickerTipIndex) {
                    tickerTipIndex =(byte) tipPick;
                    break;
                }
            }
        }
    }

    /**
     * Draws a sprite with transformations (rotation/flip).
     * Handles culling for non-fixed sprites based on visibility.
     * 
     * @param camera Camera used for culling, screen conversion and rendering
     * @param spriteIndex Index into the sprite table
     * @param transform Transform to apply
     * @param x X position
     * @param offsetX Horizontal offset added to (or, when not flipX, subtracted from) x
     * @param y Y position
     * @param flipX If true, keep the transform and add the offset; otherwise mirror both
     * @param images Image array to draw from
     * @param fixed If true, skip culling and draw at the given coordinates
     * @param table Sprite data array
     */
    public static void drawSprite(Camera camera, short spriteIndex, short transform, int x, short offsetX, int y, boolean flipX, Image[] images, boolean fixed, short[][] table) {
        short imageIndex = 0;
        short srcX;
        short srcY;
        short width;
        short height;
        
        // Check if sprite data contains image index (5 elements) or is simple rect (4 elements)
        if (table[spriteIndex].length == 5) {
            // Format: [imageIndex, x, y, width, height]
            imageIndex = table[spriteIndex][0];
            srcX = table[spriteIndex][1];
            srcY = table[spriteIndex][2];
            width = table[spriteIndex][3];
            height = table[spriteIndex][4];
        } else {
            // Format: [x, y, width, height]
            srcX = table[spriteIndex][0];
            srcY = table[spriteIndex][1];
            width = table[spriteIndex][2];
            height = table[spriteIndex][3];
        }
        
        if (fixed) {
            // Fixed sprites always render
            camera.renderer.drawTransformed(images[imageIndex], srcX, srcY, width, height, transform, x + offsetX, y);
            return;
        }
        
        // Non-fixed sprites only render if visible on screen
        if (flipX) {
            if (camera.isVisible(x + offsetX, y, width, height, transform)) {
                camera.renderer.drawTransformed(images[imageIndex], srcX, srcY, width, height, transform, camera.toScreenX(x + offsetX), camera.toScreenY(y));
                return;
            }
        } else {
            // Visibility check with mirrored transform
            if (transform < 4) {
                if (camera.isVisible(x - offsetX, y, width, height, transform ^ 2)) {
                    camera.renderer.drawTransformed(images[imageIndex], srcX, srcY, width, height, transform ^ 2, camera.toScreenX(x - offsetX), camera.toScreenY(y));
                    return;
                }
            } else if (camera.isVisible(x - offsetX, y, width, height, transform ^ 1)) {
                camera.renderer.drawTransformed(images[imageIndex], srcX, srcY, width, height, transform ^ 1, camera.toScreenX(x - offsetX), camera.toScreenY(y));
            }
        }
    }


    /**
     * Draws a loading progress bar at the bottom of the screen.
     * Shows percentage complete based on current loading state.
     */
    private void drawLoadingBar(int totalMaps) {
        // Progress comes from the state's frame counter; 0 is empty, totalMaps is a full bar.
        drawPageLayout(16);
        int mapProgress = screenLogic.frameCounter * 100 / totalMaps;
        graphics.setClip((240 - loadingBarImage.getWidth()) / 2 + 1, 57 + 200, loadingBarImage.getWidth() - 2, 7);
        renderer.drawImage(loadingCursorImage, (240 - loadingBarImage.getWidth()) / 2 + 9 + mapProgress * loadingCursorImage.getWidth() / 100, 59 + 200, 0, 24);
        graphics.setClip(0, 0, 240, 320);
        renderer.drawImage(loadingBarImage, (240 - loadingBarImage.getWidth()) / 2, 52 + 200, 0, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("数据读取" + mapProgress + "%", 120, 300, 33);
    }

    /**
     * Draws loading progress bar with a text line.
     * Shows the selected text line and percentage complete.
     */
    private void drawLoadingBarWithTip(int totalItems) {
        // Progress comes from the state's frame counter; 0 is empty, totalItems is a full bar.
        drawPageLayout(16);
        int itemProgress = screenLogic.frameCounter * 100 / totalItems;
        drawColoredText(gameTips[loadingTipIndex], 21, 96, 200, 0x000000, 0x0000FF, 0xFF0000);
        drawColoredText(gameTips[loadingTipIndex], 20, 95, 200, 0xFFFFFF, 0x0000FF, 0xFF0000);
        graphics.setClip((240 - loadingBarImage.getWidth()) / 2 + 1, 57 + 200, loadingBarImage.getWidth() - 2, 7);
        renderer.drawImage(loadingCursorImage, (240 - loadingBarImage.getWidth()) / 2 + 9 + itemProgress * loadingCursorImage.getWidth() / 100, 59 + 200, 0, 24);
        graphics.setClip(0, 0, 240, 320);
        renderer.drawImage(loadingBarImage, (240 - loadingBarImage.getWidth()) / 2, 52 + 200, 0, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("数据读取" + itemProgress + "%", 120, 300, 33);
    }

    /**
     * Main thread body.
     * 
     * If activationLevel < 1: renders timed frames while shown until the end time is reached,
     * then activates and restarts.
     * 
     * Otherwise runs the game loop at about 10 FPS (100ms per frame) until stopped:
     * 1. Updates game state
     * 2. Repaints
     * 3. Increments the animation tick
     * 4. Sleeps to maintain frame rate
     * 
     * When slowMotion is set and screenState==8 each frame sleeps 300ms instead.
     * Exceptions are printed; the MIDlet is destroyed when the loop ends.
     */
    public final void run() {
        if (activationLevel < 1) {
            while (elapsed < endTime) {
                if (this.isShown()) {
                    long off = System.currentTimeMillis();
                    prepareCanvas();

                    repaint();
                    serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - off);
                    if (frameTime < cursorPos) {
                        try {
                            Thread.sleep(cursorPos - frameTime);
                        } catch (final Exception exception) {
                        }
                        elapsed += cursorPos;
                    } else {
                        elapsed += cursorPos;
                    }
                }
            }
            activate();
            try {
                restartGame();
            } catch (final Exception exception) {
            }
            return;
        }else {
            try {
                while (!stopRequested) {
                    long off = nowMillis();
                    screenLogic.update();
                    screenLogic.tickFade();
                    if(!hidden) {
                        screenLogic.tickFrame();
                    }
                    repaint();
                    serviceRepaints();
                    // tickerTick only advances while shown and while actionTimers is false. It wraps
                    // at 600, which restarts the scrolling text.
                    if(!hidden&&!screenLogic.board.inTransition){
                        tickerTick++;//浮动时相
                        if(tickerTick >=600){
                            tickerTick =0;
                        }
                    }
                    long off_9 = nowMillis();
                    if (slowMotion && screenLogic.screenState == 8)
                        Thread.sleep(300);
                    else //each frame up 100ms
                    if (off_9 - off < 100L)
                        Thread.sleep(100L - (off_9 - off));
                }
            } catch (final Exception exception) {
                exception.printStackTrace();
            }
            midlet.destroyApp(true);
        }

    }

    /**
     * Handles key press events.
     * 
     * Key 53 while screenState==11 advances the text box.
     * The key code is stored and passed on to KeyState.
     * 
     * @param keyCode Key code that was pressed
     */
    public final void keyPressed(int keyCode) {
        // '5' advances text only in text-box state 11.
        if (keyCode == KEY_NUM5 && screenLogic.screenState == 11) {
            advanceText();

        }
        lastKeyCode=keyCode;
        KeyState.onKeyPress(keyCode);
    }

    public final void keyReleased(int keyCode) {
        KeyState.onKeyRelease(keyCode);
    }

    /**
     * Clears the screen to black.
     */
    private void clearScreen() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Initializes and starts the game loop thread with low priority.
     */
    private void startThread() {
        gameThread = new Thread(this);
        gameThread.setPriority(Thread.MIN_PRIORITY);
        gameThread.start();
    }

    /**
     * Requests the game loop to end.
     */
    public final void stop() {
        stopRequested = true;
    }

    public final void hideNotify() {
        if (activationLevel == 1) {
            ++activationLevel;
        } else {
            hidden = true;
            keyReleased(lastKeyCode);
        }
    }

    public final void showNotify() {
    }

    /**
     * Loads text content to display in the two-line text box UI.
     * 
     * @param text Text to display
     * @param layoutType Layout type (-10 places the box higher and shows both lines at once)
     */
    public static void loadText(String text, byte layoutType) {
        textBoxChars = new char[text.length()];
        System.arraycopy(text.toCharArray(), 0, textBoxChars, 0, textBoxChars.length);
        textBoxStarted = true;
        textBoxLayout = layoutType;
        textReveal[0] = 0;
        textReveal[1] = 0;
        if (textBoxLayout == -10) {
            textReveal[0] = 2;
        }
    }

    /**
     * Draws a full-width panel band: light strips of the given height above and below
     * a filled body of the given height, with two dark lines.
     * 
     * @param y Top of the band
     * @param height Height of the top and bottom strips
     * @param gap Height of the body
     */
    public final void drawPanel(int y, int height, int gap) {
        graphics.setColor(16777089);
        graphics.fillRect(0, y, 240, height);
        graphics.fillRect(0, y + height+gap, 240, height);
        graphics.setColor(15393479);
        graphics.fillRect(0, y + height, 240, gap);
        graphics.setColor(7496020);
        graphics.fillRect(0, y + height, 240, 1);
        graphics.fillRect(0, y + 1+gap, 240, 1);
    }

    /**
     * Draws the text box and reveals its lines by shrinking a cover rectangle.
     */
    private void drawTypingBox(SpriteRenderer spriteRenderer) {
        if (textBoxChars != null) {
            int height = 285;
            if (textBoxLayout == -10) {
                drawPanel(128, 2,60);
                drawKeyPrompt(5, 120, 192);
                height = 155;
            } else {
                drawPanel(256, 2,60);
                drawKeyPrompt(5, 120, 256);
            }
            graphics.setClip(0, 0, 240, 320);

            textPageEnd = drawCharsWrapped(graphics, 18, height - 1, textBoxChars, textPageStart, 2, 204, 0, 36);
            graphics.setColor(15393479);

            for (int i = 0; i < 2; i++) {
                if (i > textReveal[0]) {
                    spriteRenderer.graphics.fillRect(18, height - 22 + i * 22, 204, 23);
                } else if (i == textReveal[0]) {
                    graphics.fillRect(18 + textReveal[1], height - 22 + i * 22, 204 - textReveal[1], 23);
                    if (textReveal[1] < 204) {
                        textReveal[1] += 18;
                    } else {
                        textReveal[0]++;
                        textReveal[1] = 0;
                    }
                }
            }
        }
    }

    /**
     * Advances the text box.
     * First press reveals the whole page, the next press loads the next page,
     * or closes the box when all text was shown.
     */
    private static void advanceText() {
        if (!textBoxStarted) {
            return;
        }
        if (textBoxChars != null) {
            if (textReveal[0] < 2) {
                // Skip to full page display
                textReveal[0] = 2;
                textReveal[1] = 0;
                return;
            }
            if (textPageEnd < textBoxChars.length) {
                // Load next page
                textReveal[0] = 0;
                textReveal[1] = 0;
                textPageStart = textPageEnd;
                return;
            }
            // Close the text box entirely
            textReveal[0] = 0;
            textReveal[1] = 0;
            textBoxChars = null;
            textPageEnd = 0;
            textPageStart = 0;
            if (awaitingTextClose) {
                awaitingTextClose = false;
                Halter.onTextClosed();
            }
        }
    }

    /**
     * Draws character buffer in a wrapped text area, displaying up to maxLines lines.
     * 
     * @param graphics Graphics context
     * @param x X position
     * @param y Y position
     * @param chars Character array to display
     * @param start Starting character index
     * @param maxLines Maximum number of lines to display
     * @param maxWidth Maximum width for text wrapping
     * @param color Text color
     * @param anchor Text anchor
     * @return Ending character index
     */
    private int drawCharsWrapped(Graphics graphics, int x, int y, char[] chars, int start, int maxLines, int maxWidth, int color, int anchor) {
        graphics.setColor(color);
        graphics.setFont(font);
        int length = chars.length;
        int line = 0;

        outer:
        while (line < maxLines) {
            int count = 1;

            while (start < length) {
                if (font.charsWidth(chars, start, count) >= maxWidth) {
                    graphics.drawChars(chars, start, count - 1, x, y + line * 22, anchor);
                    start += count - 1;
                    ++line;
                    continue outer;
                }

                if (start + count >= length) {
                    graphics.drawChars(chars, start, count, x, y + line * 22, anchor);
                    // Returns the index just past the text when everything fit. Otherwise the
                    // first undrawn index is returned, and advanceText stores it in textPageStart to
                    // start the next page.
                    return start + count;
                }
                ++count;
            }
            return start;
        }
        return start;
    }

    /**
     * Loads the sprite table, frames and image for the analyze animation.
     */
    public final void loadAnalyzeAssets() {
        analyzeModules = Assets.loadModules(8, 5, "/analyze/0.mou");
        analyzeFrames = Assets.loadFrames(12, 4, "/analyze/0.fl","/analyze/0.frm");
        analyzeImages = new Image[]{
                Assets.loadImage("/analyze/0.png")
        };
    }

    /**
     * Draws the current analyze animation frame and advances it.
     * When the last frame was drawn, sets the state's phase to 2.
     * 
     * @param x X position
     * @param y Y position
     */
    private void drawAnalyzeFrames(int x, int y) {
        for (int i = 2; i < (analyzeFrames[analyzeSequence[analyzeStep]].length-2)/3* screenLogic.countFilledSlots() +2; i++) {
            drawSprite(
                    camera,  // camera/draw context
                    (short)(analyzeFrames[analyzeSequence[analyzeStep]][i][0] > 2 ? 3+GameScreen.decodeSlot(screenLogic.slotIndex[(i-2)/9]):analyzeFrames[analyzeSequence[analyzeStep]][i][0]),        // sprite index
                    analyzeFrames[analyzeSequence[analyzeStep]][i][1],        // transform
                    x,                                  // x position
                    analyzeFrames[analyzeSequence[analyzeStep]][i][2],               // x offset
                    y + analyzeFrames[analyzeSequence[analyzeStep]][i][3],                           // y position
                    true,                               // flipX
                    analyzeImages,             // sprite images
                    true,                               // fixed
                    analyzeModules                    // sprite table
            );


        }
        // The frame index stops at the last frame, so later calls keep drawing that frame while
        // forgeStep marks the end.
        if (analyzeStep < ((analyzeSequence.length-1))) {
            analyzeStep ++;
        } else {
            screenLogic.forgeStep =2;
        }
    }

    public final void loadSmithAssets(){
        smithRects = Assets.loadModules(9, 5, "/smithing/0.mou");
        smithFrames = Assets.loadFrames(33, 4, "/smithing/0.fl","/smithing/0.frm");
        smithImages = new Image[2];
        smithImages[0] = Assets.loadImage("/smithing/0.png");
    }

    public final void setSmithIcon(byte i) {
        // Replaces image slot 1, which smithing rects with image index 1 draw. Resetting smithStep
        // restarts the animation.
        smithImages[1] = heroParty.cardImages[GameScreen.levelIndex(i)][0];
        smithStep = 0;
    }

    /**
     * Draws the current smithing animation frame and advances it.
     * When the last frame was drawn, sets the state's phase to 6 or 0.
     */
    private void drawSmithFrames(int x, int y) {
        for (int i = 2; i < smithFrames[smithSequence[smithStep]].length; i++) {
            drawSprite(
                    camera,  // camera/draw context
                    smithFrames[smithSequence[smithStep]][i][0],        // sprite index
                    smithFrames[smithSequence[smithStep]][i][1],        // transform
                    x,                                  // x position
                    smithFrames[smithSequence[smithStep]][i][2],               // x offset
                    y + smithFrames[smithSequence[smithStep]][i][3],                           // y position
                    true,                               // flipX
                    smithImages,             // sprite images
                    true,                               // fixed
                    smithRects                    // sprite table
            );


        }
        if (smithStep < ((smithSequence.length-1))) {
            smithStep ++;
        } else if(screenLogic.player.itemManager.matched) {
            screenLogic.forgeStep = 6;
        }else {
            screenLogic.forgeStep = 0;
        }
    }

   private void drawTutorialFooter() {
      this.graphics.setColor(0);
      switch(this.screenLogic.tutorialStep) {
      case 0:
      case 3:
      case 5:
         this.renderer.drawImage(this.dialogBoxImages[0], 120, 320, 0, 33);
         // The clip limits text to a 37-pixel band. Each footerPage step scrolls two 19-pixel
         // lines, so footerPage 1 shifts the text up 38 pixels.
         this.graphics.setClip(0, 320 - this.dialogBoxHeight + 10, 240, 37);
         this.footerLineCount = this.drawColoredText(this.tutorialLines[this.screenLogic.tutorialStep], 10, 320 - this.dialogBoxHeight + 10 - this.footerPage * 2 * 19, 220, 0, 255, 16711680);
         this.graphics.setClip(0, 0, 240, 320);
         this.drawKeyPrompt(5, 120, 320 - this.dialogBoxHeight);
         break;
      case 4:
         this.renderer.drawImage(this.dialogBoxImages[1], 120, 160, 0, 33);
         this.graphics.setClip(0, 160 - this.dialogBoxHeight + 10, 240, 37);
         this.footerLineCount = this.drawColoredText(this.tutorialLines[this.screenLogic.tutorialStep], 20, 160 - this.dialogBoxHeight + 10 - this.footerPage * 2 * 19, 200, 0, 255, 16711680);
         this.graphics.setClip(0, 0, 240, 320);
         this.drawKeyPrompt(0, 120, 160 - this.dialogBoxHeight);
         break;
      default:
         break;
      }

      this.graphics.setClip(0, 0, 240, 320);
   }

   private void drawTutorialWorldMap(int offsetY) {
      switch(this.screenLogic.tutorialStep) {
      case 6:
         this.renderer.drawImage(this.mapImage, 0, 0 - offsetY, 0, 0);

         int part;
         for(int actor = 0; actor < this.screenLogic.unlockedPlaces; ++actor) {
            if (this.screenLogic.mapCursor != actor) {
               this.renderer.drawTransformed(this.iconSheetImages[0], this.iconModules[this.placeFrames[15][0][0]][1], this.iconModules[this.placeFrames[15][0][0]][2], this.iconModules[this.placeFrames[15][0][0]][3], this.iconModules[this.placeFrames[15][0][0]][4], 0, this.placePositions[actor][0] + this.placeFrames[15][0][2], this.placePositions[actor][1] + this.placeFrames[15][0][3] - offsetY);
               if (this.screenLogic.player.taskAccepted) {
                  part = 0;

                  while(true) {
                     if (part >= this.screenLogic.board.targetAreas.length) {
                        break;
                     }

                     if (this.screenLogic.board.targetAreas[part][0] == actor && !this.screenLogic.taskComplete) {
                        this.screenLogic.board.drawMarker(this.renderer, this.placePositions[this.screenLogic.board.targetAreas[part][0]][0] + this.placeFrames[15][0][2] + 15, this.placePositions[this.screenLogic.board.targetAreas[part][0]][1] + this.placeFrames[15][0][3] + (this.screenLogic.frameCycle % 4 < 2 ? 1 : 0) - offsetY, 33);
                     }

                     ++part;
                  }
               }
            } else {
               if (actor != 0) {
                  this.renderer.drawTransformed(this.iconSheetImages[0], this.iconModules[this.placeFrames[14][0][0]][1], this.iconModules[this.placeFrames[14][0][0]][2], this.iconModules[this.placeFrames[14][0][0]][3], this.iconModules[this.placeFrames[14][0][0]][4], 0, this.placePositions[actor][0] + this.placeFrames[14][0][2], this.placePositions[actor][1] + this.placeFrames[14][0][3] - offsetY);
               } else {
                  this.renderer.drawTransformed(this.iconSheetImages[0], this.iconModules[this.placeFrames[13][0][0]][1], this.iconModules[this.placeFrames[13][0][0]][2], this.iconModules[this.placeFrames[13][0][0]][3], this.iconModules[this.placeFrames[13][0][0]][4], 0, this.placePositions[actor][0] + this.placeFrames[13][0][2], this.placePositions[actor][1] + this.placeFrames[13][0][3] - offsetY);
               }

               part = 0;

               while(true) {
                  if (part >= this.placeFrames[actor].length) {
                     break;
                  }

                  this.renderer.drawTransformed(this.iconSheetImages[0], this.iconModules[this.placeFrames[actor][part][0]][1], this.iconModules[this.placeFrames[actor][part][0]][2], this.iconModules[this.placeFrames[actor][part][0]][3], this.iconModules[this.placeFrames[actor][part][0]][4], 0, this.placePositions[actor][0] + this.placeFrames[actor][part][2], this.placePositions[actor][1] + this.placeFrames[actor][part][3] - (this.screenLogic.frameCycle % 4 < 2 ? 1 : 0) - offsetY);
                  ++part;
               }
            }
         }

         this.graphics.setColor(0);
         this.renderer.drawImage(this.dialogBoxImages[0], 120, 320, 0, 33);
         this.graphics.drawString("２、８键移动", 120, 320 - this.dialogBoxHeight + 7, 17);
         this.graphics.drawString("５键进入", 120, 320 - this.dialogBoxHeight + 18 + 7, 17);
         if (this.screenLogic.tutorialSubStep != 0) {
            this.renderer.drawImage(this.dialogBoxImages[0], 120, 160, 0, 33);
            this.drawColoredText(this.tutorialLines[this.screenLogic.tutorialStep], 20, 160 - this.dialogBoxHeight + 10 - this.footerPage * 2 * 19, 220, 0, 255, 16711680);
         }
         break;
      default:
         break;
      }

   }

   private void drawTutorialStageScreen() {
      switch(this.screenLogic.tutorialStep) {
      case 1:
         this.graphics.setColor(16775366);
         this.graphics.fillRect(0, 0, 240, 320);
         this.drawPageLayout(14);
         this.graphics.setColor(0);
         this.renderer.drawImage(this.portraitImages[1], 10, 31, 0, 20);
         this.graphics.setColor(16503953);
         this.graphics.fillRect(103 + 13 * (this.screenLogic.gridRow + 1), 60, 13 * (4 - this.screenLogic.gridRow), 13);
         this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 40, 100 + this.screenLogic.gridCursor * 22 - 1);
         this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 65, 100 + this.screenLogic.gridCursor * 22 - 1);

         for(int line = 0; line < this.listRowCount; ++line) {
            // Camera value 2 draws green, 1 draws black, and anything else draws red.
            if (this.screenLogic.cells[this.screenLogic.levelBounds[this.screenLogic.gridRow][0] + line + this.screenLogic.gridColumn - this.screenLogic.gridCursor] == 2) {
               this.graphics.setColor(32768);
            } else if (this.screenLogic.cells[this.screenLogic.levelBounds[this.screenLogic.gridRow][0] + line + this.screenLogic.gridColumn - this.screenLogic.gridCursor] == 1) {
               this.graphics.setColor(0);
            } else {
               this.graphics.setColor(16711680);
            }

            this.graphics.drawString(this.taskTitles[this.screenLogic.player.selectedLevel][this.screenLogic.gridRow][line + this.screenLogic.gridColumn - this.screenLogic.gridCursor], 70, 100 + line * 22, 0);
            // The list stops after the last option even if listRowCount allows more lines.
            if (line == this.taskTitles[this.screenLogic.player.selectedLevel][this.screenLogic.gridRow].length - 1) {
               break;
            }
         }

         if (this.screenLogic.tutorialSubStep != 0) {
            this.graphics.setColor(0);
            switch(this.screenLogic.tutorialSubStep) {
            case 1:
               this.renderer.drawImage(this.dialogBoxImages[1], 120, 160, 0, 33);
               this.drawColoredText(this.tutorialLines[this.screenLogic.tutorialStep], 20, 160 - this.dialogBoxHeight + 10 - this.footerPage * 2 * 19, 220, 0, 255, 16711680);
               break;
            case 2:
               this.drawPanelFrame(106);
               this.graphics.setColor(0);
               this.graphics.drawString("请接受任务援助土地", 120, 121, 17);
               break;
            default:
               break;
            }
         }
         break;
      case 2:
         this.graphics.setColor(16775366);
         this.graphics.fillRect(0, 0, 240, 320);
         this.drawPageLayout(10);
         this.graphics.setColor(0);
         switch(this.screenLogic.pageTab) {
         case 0:
            this.graphics.setClip(0, 30, 240, 230);
            this.textLineCount = this.drawColoredText(this.taskDescriptions[this.screenLogic.player.selectedLevel][this.screenLogic.questIndex], 16, 30 + this.screenLogic.textScroll, 208, 0, 255, 16711680);
            this.graphics.setClip(0, 0, 240, 320);
            this.graphics.setColor(16711680);
            this.graphics.drawString("２／８滚动，４／６翻页", 120, 280, 33);
            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7, 230 - this.screenLogic.frameCycle % 2, 178);
            break;
         case 1:
            this.graphics.setColor(0);
            this.graphics.drawString("任务奖励", 120, 32, 17);
            int rewardOffset = 0;
            this.graphics.drawString("经验  " + this.screenLogic.taskRewards[1][this.screenLogic.questIndex][2] + "", 94, 77, 0);
            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - this.spriteRects[2][4]);
            this.graphics.drawString("元宝  " + this.screenLogic.taskRewards[1][this.screenLogic.questIndex][1] + "", 94, 112, 0);
            if (this.screenLogic.taskRewards[1][this.screenLogic.questIndex].length > 3) {
               byte row = 2;

               // remaining entries come in pairs: item id, then amount
               for(int entry = 3; entry < this.screenLogic.taskRewards[1][this.screenLogic.questIndex].length; ++entry) {
                  this.drawItemIcon((byte)this.screenLogic.taskRewards[1][this.screenLogic.questIndex][entry], 76, 86 + 35 * row);
                  this.graphics.drawString(this.itemInfo[this.screenLogic.taskRewards[1][this.screenLogic.questIndex][entry]][0] + "*" + "" + this.screenLogic.taskRewards[1][this.screenLogic.questIndex][entry + 1] + "", 94, 77 + 35 * row, 0);
                  ++entry;
                  ++row;
               }
            }

            this.graphics.setColor(16711680);
            this.graphics.drawString("４／６翻页", 120, 280, 33);
            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.screenLogic.frameCycle % 2, 160);
            break;
         default:
            break;
         }

         if (this.screenLogic.tutorialSubStep != 0) {
            this.graphics.setColor(0);
            switch(this.screenLogic.tutorialSubStep) {
            case 1:
               this.renderer.drawImage(this.dialogBoxImages[1], 120, 160, 0, 33);
               this.drawColoredText(this.tutorialLines[this.screenLogic.tutorialStep], 20, 160 - this.dialogBoxHeight + 10 - this.footerPage * 2 * 19, 220, 0, 255, 16711680);
               break;
            case 2:
               this.drawPanelFrame(106);
               this.graphics.setColor(0);
               this.graphics.drawString("按5键开始任务", 120, 121, 17);
               break;
            case 3:
               this.drawPanelFrame(106);
               this.graphics.setColor(0);
               this.graphics.drawString("任务接受成功", 120, 121, 17);
               break;
            default:
               break;
            }
         }
         break;
      default:
         break;
      }

      this.drawDigits(this.screenLogic.gold, countDigits(this.screenLogic.gold), 95, 290, 10, 15, this.moneyDigitsImage, 6, 20);
   }

   // RC4 key schedule
   private void rc4Init(byte[] key) {
      for(int i = 0; i < 256; ++i) {
         this.buffer256[i] = (byte)i;
      }

      int j = 0;

      for(int i = 0; i < 256; ++i) {
         j = j + this.buffer256[i] + key[i % key.length] & 255;
         byte swap = this.buffer256[i];
         this.buffer256[i] = this.buffer256[j];
         this.buffer256[j] = swap;
      }

      this.bufHead = 0;
      this.bufTail = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int length = bytes.length;

         while(length > 0) {
            --length;
            hash = hash * 147 ^ bytes[length];
         }

         return hash;
      } catch (Exception ex) {
         return hash;
      }
   }

   public static long nowMillis() {
      // The time, resource and displayable accessors return 0 or null until activate has raised
      // activationLevel to at least 1.
      return activationLevel >= 1 ? System.currentTimeMillis() : 0L;
   }

   public static InputStream openResource(Class type, String name) {
      if (activationLevel >= 1) {
         if (type != null) {
            return type.getResourceAsStream(name);
         } else {
            if (!name.startsWith("/")) {
               name = "/" + name;
            }

            return "".getClass().getResourceAsStream(name);
         }
      } else {
         return null;
      }
   }

   private String xorDecode(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int mask = 0;

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] - 1 ^ mask++);
      }

      return new String(chars);
   }

   private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      int i = this.bufHead;
      int j = this.bufTail;

      for(int n = 0; n < length; ++n) {
         i = i + 1 & 255;
         j = j + this.buffer256[i] & 255;
         byte swap = this.buffer256[i];
         this.buffer256[i] = this.buffer256[j];
         this.buffer256[j] = swap;
         output[outputOffset + n] = (byte)(input[inputOffset + n] ^ this.buffer256[this.buffer256[i] + this.buffer256[j] & 255]);
      }

      this.bufHead = i;
      this.bufTail = j;
   }

   private final void sha1Reset() {
      this.sha1H0 = 1732584193;
      this.sha1H1 = -271733879;
      this.sha1H2 = -1732584194;
      this.sha1H3 = 271733878;
      this.sha1H4 = 0;
      this.sha1BitCount = 0L;
      this.blockIndex = 0;
      this.sha1H4 = -1009589776;
      this.blockBuffer = new byte[64];
      this.blockOffsets = new int[80];
   }

   private static void writeIntBE(byte[] target, int offset, int value) {
      target[offset] = (byte)(value >>> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   // SHA-1 compression of one 64-byte block
   private void sha1Block(byte[] input, int offset) {
      int[] words = this.blockOffsets;
      int index = 0;

      while(index < 16) {
         words[index] = input[offset] << 24 | (input[offset + 1] & 255) << 16 | (input[offset + 2] & 255) << 8 | input[offset + 3] & 255;
         ++index;
         offset += 4;
      }

      for(int t = 16; t < 80; ++t) {
         int mixed = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
         words[t] = mixed << 1 | mixed >>> 31;
      }

      int a = this.sha1H0;
      int b = this.sha1H1;
      int c = this.sha1H2;
      int d = this.sha1H3;
      int e = this.sha1H4;

      int round;
      int temp;
      for(round = 0; round < 20; ++round) {
         temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      while(round < 40) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      while(round < 60) {
         temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      while(round < 80) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      this.sha1H0 += a;
      this.sha1H1 += b;
      this.sha1H2 += c;
      this.sha1H3 += d;
      this.sha1H4 += e;
      this.sha1BitCount += 512L;
   }

   private final void sha1Finish(byte[] output, int offset) {
      byte[] buffer = this.blockBuffer;
      if (buffer != null) {
         int position = this.blockIndex;
         long bitLength = this.sha1BitCount + (position << 3);
         buffer[position++] = -128;
         if (position > 56) {
            while(position < 64) {
               buffer[position++] = 0;
            }

            this.sha1Block(buffer, 0);
            position = 0;
         }

         while(position < 56) {
            buffer[position++] = 0;
         }

         writeIntBE(buffer, 56, (int)(bitLength >> 32));
         writeIntBE(buffer, 60, (int)bitLength);
         this.sha1Block(buffer, 0);
         this.blockBuffer = null;
         this.blockOffsets = null;
      }

      writeIntBE(output, offset, this.sha1H0);
      writeIntBE(output, offset + 4, this.sha1H1);
      writeIntBE(output, offset + 8, this.sha1H2);
      writeIntBE(output, offset + 12, this.sha1H3);
      writeIntBE(output, offset + 16, this.sha1H4);
   }

   private final byte[] sha1Digest() {
      byte[] digest = new byte[20];
      this.sha1Finish(digest, 0);
      return digest;
   }

   private final void sha1Update(byte[] input, int offset, int length) {
      if (this.blockIndex > 0) {
         int free = 64 - this.blockIndex;
         if (length >= free) {
            System.arraycopy(input, offset, this.blockBuffer, this.blockIndex, free);
            this.sha1Block(this.blockBuffer, 0);
            this.blockIndex = 0;
            offset += free;
            length -= free;
         }
      }

      while(length >= 64) {
         this.sha1Block(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.blockBuffer, this.blockIndex, length);
      this.blockIndex += length;
   }

   public static Displayable currentDisplayable() {
      return Display.getDisplay(appMidlet).getCurrent() == null ? null : (activationLevel < 1 ? null : Display.getDisplay(appMidlet).getCurrent());
   }

   private void activate() {
      ++activationLevel;
   }

   private static int readIntBE(byte[] source, int offset) {
      return (source[offset] & 255) << 24 | (source[offset + 1] & 255) << 16 | (source[offset + 2] & 255) << 8 | source[offset + 3] & 255;
   }

   // decrypts a packed blob with RC4 and checks its SHA-1 trailer
   private byte[] decryptData(byte[] key, byte[] packed) {
      int length = packed.length;
      if (length >= 36 && packed[0] == this.magicByte) {
         this.sha1Reset();
         this.sha1Update(packed, 1, 7);
         this.sha1Update(key, 0, key.length);
         this.rc4Init(this.sha1Digest());
         byte[] plain = new byte[length - 8];
         this.rc4Crypt(packed, 8, plain, 0, length - 8);
         this.sha1Reset();
         this.sha1Update(packed, 0, 8);
         this.sha1Update(plain, 0, length - 28);
         byte[] digest = this.sha1Digest();

         for(int i = 0; i < 20; ++i) {
            if (digest[i] != plain[length - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readIntBE(plain, 0);
         int marker = readIntBE(plain, 4);
         byte[] result = new byte[size];
         if (marker != -1) {
            throw new IllegalArgumentException();
         } else {
            System.arraycopy(plain, 8, result, 0, length - 36);
            return result;
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] loadPackedData() {
      try {
         byte[] key = new byte[16];
         System.arraycopy(this.xorDecode("b85;82@6").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.xorDecode("f3711b7e").getBytes(), 0, key, 8, 8);
         return this.decryptData(key, data);
      } catch (Exception ex) {
         return null;
      }
   }

   private void loadResources() {
      try {
         data = this.loadPackedData();
         int offset = 0;

         for(int i = 0; i < hashStrings.length; ++i) {
            // The first hashStrings.length big-endian ints of the payload become decimal
            // strings. Image bytes start at offset 80, so at most 20 ints fit ahead of them.
            hashStrings[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
            offset += 4;
         }

         this.cachedImage = Image.createImage(data, 80, data.length - 80);
         data = null;
         if (this.cachedImage == null) {
            appMidlet.notifyDestroyed();
         }
      } catch (Exception ex) {
         data = null;
         appMidlet.notifyDestroyed();
      }

   }

   private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
      g.setColor(0);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(16777215);
      g.drawString(text, x, y, 20);
   }

   public void restartGame() throws Exception {
      ((GameMIDlet)appMidlet).beginRestart();
      ((GameMIDlet)appMidlet).finishRestart();
   }

   private void prepareCanvas() {
   }

   public GameState(MIDlet midlet, int variant) {
      this.cursorPos = 64;
      this.endTime = 2048L;
      elapsed = 0L;
      appMidlet = midlet;
      this.loadResources();
      Display.getDisplay(appMidlet).setCurrent(this);
   }

   public void startThread2() {
      (new Thread(this)).start();
   }

   /**
    * This returns true on a mismatch. It needs loadResources to have filled hashStrings, and
    * elapsed is zeroed by the constructor.
    */
   public static boolean checkIntegrity2() {
      return checkValue2 != hashString(hashStrings[2]) - elapsed;
   }

   public static boolean checkIntegrity11() {
      return checkValue11 != hashString(hashStrings[11]) - elapsed;
   }

   public static boolean checkIntegrity0() {
      return checkValue0 != hashString(hashStrings[0]) - elapsed;
   }

    /**
     * Draws the task goals. taskGoal[0] selects the layout, and the entries after it hold the
     * task data. The live progress for each entry sits at the same index in screenLogic.taskProgress.
     */
    private void drawTaskPanel() {
        if (screenLogic.taskGoal == null || !screenLogic.player.loaded) {
            return;
        }
        switch (screenLogic.taskGoal[0]) {
            case 0:
                for (int i = 1; i < screenLogic.taskGoal.length; i+=3) {
                    camera.drawText(screenLogic.player.targetNames[screenLogic.taskGoal[i]][screenLogic.taskGoal[i + 1]] + ":" + screenLogic.taskProgress[i + 2] + "/" + screenLogic.taskGoal[i + 2], 10, 100 + (i - 1) / 3 * 18, 0x14, 0xffffff, 0xff);
                }
                if (screenLogic.player.stageType == 1 && screenLogic.taskComplete && screenLogic.taskIndex == 0) {
                    camera.drawText("请到嫦娥处交任务", 10, 120, 0x14, 0xffffff, 0xff0000);
                }
                if (screenLogic.taskComplete && screenLogic.advanced) {
                    drawPanel(70, 2, 80);
                    graphics.setColor(0);
                    // With item 87 and screenState == 8, only the title is shown, lowered to y 85.
                    // Otherwise the title moves up to y 75 to leave room for the purchase hint at
                    // y 95.
                    if (screenLogic.player.itemManager.hasItem(87) && screenLogic.screenState == 8) {
                        graphics.drawString("任务已完成", 120, 85, 0x11);
                    } else {
                        graphics.drawString("任务已完成", 120, 75, 0x11);
                        if (!screenLogic.player.itemManager.hasItem(87)) {
                            drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                        }
                    }
                    if (screenLogic.screenState == 8) {
                        graphics.setColor(0);
                        graphics.drawString("确定", 5, 150, 36);
                    }
                }
                break;
            case 1:
                for (int i = 1; i < screenLogic.taskGoal.length; i+=2) {
                    camera.drawText(itemInfo[screenLogic.taskGoal[i]][0] + ":" + screenLogic.taskProgress[i + 1] + "/" + screenLogic.taskGoal[i + 1], 10, 100 + (i - 1) / 2 * 18, 0x14, 0xffffff, 0xff);
                }
                if (screenLogic.taskComplete && screenLogic.advanced) {
                    drawPanel(70, 2, 80);
                    graphics.setColor(0);
                    if (screenLogic.player.itemManager.hasItem(87) && screenLogic.screenState == 8) {
                        graphics.drawString("任务已完成", 120, 85, 0x11);
                    } else {
                        graphics.drawString("任务已完成", 120, 75, 0x11);
                        if (!screenLogic.player.itemManager.hasItem(87)) {
                            drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                        }
                    }
                    if (screenLogic.screenState == 8) {
                        graphics.setColor(0);
                        graphics.drawString("确定", 5, 150, 36);
                    }
                }
                break;
            case 2:
                // Type 2 entries come in triples. A positive third value means the player must
                // hold position, and the target in taskProgress is in tenths of a second: 150 is
                // shown as 15 seconds.
                for (int i = 1; i < screenLogic.taskGoal.length; i+=3) {
                    if (screenLogic.taskGoal[i + 2] > 0) {
                        if (!screenLogic.taskComplete) {
                            camera.drawText("到达指定地点坚持" + (screenLogic.taskProgress[i + 2] / 10) + "秒", 10, 100 + (i - 1) / 3 * 18, 0x14, 0xffffff, 0xff);
                        } else {
                            camera.drawText("目的达成", 10, 100 + (i - 1) / 3 * 18, 0x14, 0xffffff, 0xff0000);
                            if (screenLogic.advanced) {
                                drawPanel(70, 2, 80);
                                graphics.setColor(0);
                                if (screenLogic.player.itemManager.hasItem(87) && screenLogic.screenState == 8) {
                                    graphics.drawString("任务已完成", 120, 85, 0x11);
                                } else {
                                    graphics.drawString("任务已完成", 120, 75, 0x11);
                                    if (!screenLogic.player.itemManager.hasItem(87)) {
                                        drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                                    }
                                }
                                if (screenLogic.screenState == 8) {
                                    graphics.setColor(0);
                                    graphics.drawString("确定", 5, 150, 36);
                                }
                            }
                        }
                    } else if (!screenLogic.taskComplete) {
                        camera.drawText("到达目标地点", 10, 100 + (i - 1) / 3 * 18, 0x14, 0xffffff, 0xff);
                    } else {
                        camera.drawText("成功到达目标地点", 10, 100 + (i - 1) / 3 * 18, 0x14, 0xffffff, 0xff0000);
                        if (screenLogic.advanced) {
                            drawPanel(70, 2, 80);
                            graphics.setColor(0);
                            if (screenLogic.player.itemManager.hasItem(87) && screenLogic.screenState == 8) {
                                graphics.drawString("任务已完成", 120, 85, 0x11);
                            } else {
                                graphics.drawString("任务已完成", 120, 75, 0x11);
                                if (!screenLogic.player.itemManager.hasItem(87)) {
                                    drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                                }
                            }
                            if (screenLogic.screenState == 8) {
                                graphics.setColor(0);
                                graphics.drawString("确定", 5, 150, 36);
                            }
                        }
                    }
                }
                break;
        }
        if (screenLogic.cloudOffered && screenLogic.cloudPromptDelay >= 80 && screenLogic.screenState == 8 && !screenLogic.busy) {
            drawPanel(70, 2, 80);
            graphics.setColor(0);
            graphics.drawString("是否用筋斗云回城", 120, 75, 0x11);
            graphics.drawString("确定", 5, 150, 36);
            graphics.drawString("取消", 235, 150, 40);
        }
    }
    public static int countDigits(int value) {
        int count = 0;
        while (value != 0) {
            value /= 10;
            count++;
        }
        return count;
    }

    // 逐位裁剪数字图片并绘制
    private void drawDigits(int value, int digits, int clipX, int clipY, int width, int color, Image digitImage, int maxDigits, int align) {
        if (digits == 0) {
            graphics.setClip(clipX + (maxDigits - digits) / 2 * width, clipY, width, color);
            renderer.drawImage(digitImage, 0 + clipX + (maxDigits - digits) / 2 * width, clipY, 0, align);
        } else {
            for (int i = 0; i < digits; i++) {
                int placeValue = pow(10, digits - i);
                value %= placeValue;
                if (digits - 1 != 0) {
                    graphics.setClip(clipX + (width + 1) * i + (maxDigits - digits) / 2 * width, clipY, width, color);
                    renderer.drawImage(digitImage, 0 - width * (value / pow(10, (digits - i) - 1)) + clipX + (width + 1) * i + (maxDigits - digits) / 2 * width, clipY, 0, align);
                } else {
                    graphics.setClip(clipX + (width + 1) * i + maxDigits / 2 * width, clipY, width, color);
                    renderer.drawImage(digitImage, 0 - width * (value / pow(10, (digits - i) - 1)) + clipX + (width + 1) * i + maxDigits / 2 * width, clipY, 0, align);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawDigitsCentered(int value, int digits, int clipX, int clipY, int width, int color, Image digitImage, int maxDigits, int align) {
        if (digits == 0) {
            graphics.setClip(clipX + (maxDigits - digits) / 2 * width, clipY, width, color);
            renderer.drawImage(digitImage, 0 + clipX + (maxDigits - digits) / 2 * width, clipY, 0, align);
        } else {
            for (int i = 0; i < digits; i++) {
                int placeValue = pow(10, digits - i);
                value %= placeValue;
                if (digits - 1 != 0) {
                    graphics.setClip(clipX + (width + 1) * i + (maxDigits - digits) / 2 * width, clipY, width, color);
                    renderer.drawImage(digitImage, 0 - width * (value / pow(10, (digits - i) - 1)) + clipX + (width + 1) * i + (maxDigits - digits) / 2 * width, clipY, 0, align);
                } else {
                    graphics.setClip(clipX + maxDigits / 2 * width, clipY, width, color);
                    renderer.drawImage(digitImage, 0 - width * (value / pow(10, (digits - i) - 1)) + clipX + (width + 1) * i + maxDigits / 2 * width, clipY, 0, align);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static int pow(int base, int exp) {
        int result = 1;
        if (exp != 0) {
            if (exp >= 1) {
                for (int i = 0; i < exp; i++) {
                    result *= base;
                }
            }
        } else {
            return 1;
        }
        return result;
    }
    private void drawPanelFrame(int y) {
        renderer.drawImage(dialogBoxImages[1], 120, y, 0, 17);
    }
    /**
     * Draws the item list, its scrollbar, the scrolling description, and the popup for
     * screenLogic.itemStep. screenLogic.coins is the highlighted row, screenLogic.listCursor the selected item index, and
     * screenLogic.listScroll the scroll in rows.
     */
    private void drawEquipPanel() {
        graphics.setClip(0, 42, 240, 138);
        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 42 + screenLogic.coins * 35 + (32 - spriteRects[21][4] >> 1));
        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 42, 42 + screenLogic.coins * 35 + 8);
        if (screenLogic.player.itemManager.itemCount > 0) {
            for (int i = 0; i < screenLogic.player.itemManager.itemCount; i++) {
                if (58 + 35 * i + screenLogic.listScroll * 35 >= 42 && 58 + 35 * i + screenLogic.listScroll * 35 <= 180) {
                    drawItemIcon((byte) screenLogic.player.itemManager.itemIds[i], 58, 58 + 35 * i + screenLogic.listScroll * 35);
                    graphics.setColor(colorOf(itemInfo[screenLogic.player.itemManager.itemIds[i]][1]));
                    graphics.drawString(itemInfo[screenLogic.player.itemManager.itemIds[i]][0], 81, 42 + 32 * (i + 1) + 3 * i + screenLogic.listScroll * 35 - 7, 36);
                    graphics.setColor(0);
                    graphics.drawString("" + screenLogic.player.itemManager.itemCounts[i] + "", 190, 42 + 32 * (i + 1) + 3 * i + screenLogic.listScroll * 35 - 7, 40);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 205, 35);
        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 205, 190);
        graphics.setColor(0x67331F);
        graphics.fillRect(212, 45, 1, 135);
        graphics.fillRect(214, 45, 2, 135);
        if (screenLogic.listCursor == 0 && screenLogic.player.itemManager.itemCount != 1) {
            graphics.fillRect(211, 47, 6, 6);
            graphics.drawRect(209, 45, 9, 10);
        } else {
            graphics.fillRect(211, 47 + (screenLogic.listCursor + 1) * (135 / screenLogic.player.itemManager.itemCount) + 135 % screenLogic.player.itemManager.itemCount - 10, 6, 6);
            graphics.drawRect(209, 45 + (screenLogic.listCursor + 1) * (135 / screenLogic.player.itemManager.itemCount) + 135 % screenLogic.player.itemManager.itemCount - 10, 9, 10);
        }
        graphics.drawString("" + screenLogic.player.itemManager.itemCount + "/" + screenLogic.player.itemManager.itemIds.length + "", 120, 198, 33);
        graphics.setClip(20, 215, 200, 65);
        int textLines;
        if (screenLogic.player.itemManager.itemIds[screenLogic.listCursor] <= 54) {
            textLines = drawColoredText(itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][2] + "攻:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0] + "," + "防:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][1] + "," + "敏:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][2] + "," + "命:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][3] + "," + "怒:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][4] + "," + "积:" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][5] + "", 20, 280 - screenLogic.descScroll, 200, 0, 0xff, 0xff0000);
        } else {
            textLines = drawColoredText(itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][2], 20, 280 - screenLogic.descScroll, 200, 0, 0xff, 0xff0000);
        }

        if (screenLogic.descScroll < textLines * 18 + 65) {
            screenLogic.descScroll++;
        } else {
            screenLogic.descScroll = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        // Draws the popup for the current step (itemStep) on top of the list.
        switch (screenLogic.itemStep) {
            case 1:
                drawPanelFrame(106);
                String[] menuText = {"使用", "装备", "丢弃"};
                graphics.setColor(0);
                if (screenLogic.cursorMode == 1) {
                    graphics.drawString(menuText[0], 45 + spriteRects[21][3], 121, 0);
                    graphics.drawString(menuText[2], 45 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10), 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 40 + (36 + spriteRects[21][3] + 10) * screenLogic.enemyDef, 121);
                    break;
                }
                if (screenLogic.cursorMode == 2) {
                    graphics.drawString(menuText[2], 25 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10) * screenLogic.enemyDef, 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 20 + (36 + spriteRects[21][3] + 10) * screenLogic.enemyDef, 121);
                    break;
                }
                if (screenLogic.cursorMode == 3) {
                    graphics.drawString(menuText[0], 45 + spriteRects[21][3], 121, 0);
                    graphics.drawString(menuText[2], 45 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10), 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 40 + (36 + spriteRects[21][3] + 10) * screenLogic.enemyDef, 121);
                    break;
                }
                if (screenLogic.cursorMode == 4) {
                    graphics.drawString(menuText[1], 45 + spriteRects[21][3], 121, 0);
                    graphics.drawString(menuText[2], 45 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10), 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 40 + (36 + spriteRects[21][3] + 10) * screenLogic.enemyDef, 121);
                    break;
                }
                if (screenLogic.cursorMode == 5) {
                    graphics.drawString("此武器已装备", 120, 121, 0x11);
                    break;
                }
                if (screenLogic.cursorMode == 6) {
                    graphics.drawString("此武器已装备", 120, 121, 0x11);
                    break;
                }
                break;
            case 2:
                drawPanelFrame(106);
                graphics.setColor(0);
                if (screenLogic.player.itemManager.itemIds[screenLogic.listCursor] == 87) {
                    graphics.drawString("筋斗云已使用", 120, 121, 0x11);
                    break;
                }
                graphics.drawString(itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0] + "已使用", 120, 113, 0x11);
                graphics.drawString("生命  " + screenLogic.player.player.hitPoints + "/" + heroParty.stats[5], 120, 133, 0x11);
                break;
            case 3:
                drawPanel(106, 2, 70);
                graphics.setColor(0);
                graphics.drawString("现有:" + heroParty.itemManager.getItemCount(screenLogic.player.itemManager.itemIds[screenLogic.listCursor]) + "个", 150, 134, 40);
                graphics.drawString(itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0], 150, 161, 40);
                if (screenLogic.buyCount + 1 < 10) {
                    graphics.drawString("" + (screenLogic.buyCount + 1) + "", 174, 157, 36);
                } else {
                    graphics.drawString("" + (screenLogic.buyCount + 1) + "", 170, 157, 36);
                }
                drawItemIcon((byte) screenLogic.player.itemManager.itemIds[screenLogic.listCursor], 36, 150);
                renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 170, 137 - spriteRects[19][4]);
                renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 170, 159 + spriteRects[19][4]);
                break;
            case 4:
                drawPanelFrame(106);
                graphics.setColor(0);
                graphics.drawString("丢弃成功", 120, 121, 0x11);
                break;
            case 5:
                // These labels index cardStats columns 0..5 in order, so their order must follow
                // that table.
                String[] attributeText = {"攻击:", "防御:", "敏捷:", "生命:", "怒气:", "积攒:"};
                drawPanel(20, 2, 220);
                graphics.setColor(0);
                graphics.drawString("是否把" + itemInfo[screenLogic.equippedCard][0], 120, 30, 0x11);
                graphics.drawString("替换为" + itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0], 120, 50, 0x11);
                graphics.setColor(0x4E004);
                graphics.drawString("当前", 20, 80, 0x14);
                graphics.setColor(0);
                for (int i = 0; i < attributeText.length; i++) {
                    graphics.drawString(attributeText[i] + screenLogic.cardStats[screenLogic.equippedCard][i], 20, 100 + 20 * i, 0x14);
                }
                graphics.setColor(0xFF0000);
                graphics.drawString("替换后", 155, 80, 0x14);
                graphics.setColor(0);
                for (int i = 0; i < attributeText.length; i++) {
                    graphics.drawString(attributeText[i], 155, 100 + 20 * i, 0x14);
                }
                for (int i = 0; i < attributeText.length; i++) {
                    if (screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][i] > screenLogic.cardStats[screenLogic.equippedCard][i]) {
                        graphics.setColor(0x4E004);
                        drawArrow(228, 104 + 20 * i - screenLogic.descScroll % 3, 0);
                    } else if (screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][i] < screenLogic.cardStats[screenLogic.equippedCard][i]) {
                        graphics.setColor(0xFF0000);
                        drawArrow(228, 102 + 20 * i + screenLogic.descScroll % 3, 1);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString("" + screenLogic.cardStats[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][i] + "", 155 + 2 * font.stringWidth("我") + 5, 100 + 20 * i, 0x14);
                }
                if (screenLogic.cursorMode != 0) {
                    drawPanelFrame(106);
                }
                switch (screenLogic.cursorMode) {
                    case 1:
                        graphics.setColor(0);
                        graphics.drawString("当前等级不足", 120, 121, 0x11);
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.drawString(itemInfo[screenLogic.player.itemManager.itemIds[screenLogic.listCursor]][0] + "已装备", 120, 121, 0x11);
                        break;
                }
        }
    }
}
