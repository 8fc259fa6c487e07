package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class GameState extends Canvas implements Runnable {

    public GameMIDlet midlet;
    public GameScreen state;
    public Graphics graphics;
    public Camera player;
    public SpriteRenderer renderer;
    public Font font;
    public Party inventory;
    public AudioManager audio;
    private boolean paused;
    private short[][] frameData;
    public int frameCounter;
    private Image background;
    private Image cursorImage;
    private Image[] effectImages2;
    private Image[] panelImages;
    private short[][] spriteRects;
    private Image[] buttonImages3;
    public boolean flashing;
    public byte dialogKind;
    public int animTick;
    public static final String[] itemNames;
    public byte lastKey;
    public byte npcIndex;
    public boolean needRedraw;
    public int animTimer;
    public Thread gameThread;
    public boolean hidden;
    public String[][] itemInfo;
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
    private int cursorPos;
    private long endTime;
    private static long elapsed;
    private byte magicByte = 2;
    private int idleTimer;
    private int bufHead;
    private int offset;
    private static int activationLevel;

    /**
     * Draws a character sprite at the given position.
     * If id < 89, draws the composed sprite from the HUD frame data; otherwise draws a single
     * sprite from mapImages/enemyData.
     */
    private void drawCharacter(byte id, int x, int y) {
        // Ids below 89 draw a composed figure from entry 2 on, with each part raised by half of
        // entry 2's y offset. Larger ids use a single enemyData rect, where id 89 maps to row 3.
        if (id < 89) {
            for (int i = 2; i < state.player.hud.cardImages[id].length; ++i) {
                renderer.drawTransformed(state.player.hud.monsterImages[state.player.hud.effectImages[state.player.hud.cardImages[id][i][0]][0]], state.player.hud.effectImages[state.player.hud.cardImages[id][i][0]][1], state.player.hud.effectImages[state.player.hud.cardImages[id][i][0]][2], state.player.hud.effectImages[state.player.hud.cardImages[id][i][0]][3], state.player.hud.effectImages[state.player.hud.cardImages[id][i][0]][4], 0, x + state.player.hud.cardImages[id][i][2], y + state.player.hud.cardImages[id][i][3] - (state.player.hud.cardImages[id][2][3] >> 1));
            }
            return;
        }

        renderer.drawTransformed(mapImages[0], enemyData[id - 86][1], enemyData[id - 86][2], enemyData[id - 86][3], enemyData[id - 86][4], 0, x - (enemyData[id - 86][3] >> 1), y - (enemyData[id - 86][4] >> 1));
    }

    /**
     * Draws the equipment comparison UI.
     * Shows current item vs new item, stat differences with arrows, scrolling description text.
     */
    private void drawCompare() {
        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 20, 30 + state.coins * 20);
        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 47, 30 + state.coins * 20 - 1);

        if (state.index2 > 0) {
            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 191, 27);
        }
        // Candidate ids must stay within 0 to 127 to pass the byte cast unchanged.
        drawCharacter((byte) state.candidates[state.index2], 200, 60);
        if (state.index2 < state.canAct - 1) {
            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 191, 92);
        }
        // The equipped marker appears only when the shown candidate is the current item.
        if (state.currentId == state.candidates[state.index2]) {
            renderer.drawImage(state.player.hud.frameData, 230, 160, 0, 24);
        }

        graphics.setClip(0, 30, 240, 60);
        if (state.canAct > 0) {
            for (int stats = 0; stats < state.canAct; stats++) {
                // Only rows with y in [30, 90) are drawn, which is three 20 px rows matching the
                // clip above. scrollOffset shifts which rows those are.
                if ((30 + (stats + state.scrollOffset) * 20 >= 30) && (30 + (stats + state.scrollOffset) * 20 < 90)) {
                    graphics.setColor(colorOf(itemInfo[state.candidates[stats]][1]));
                    graphics.drawString(itemInfo[state.candidates[stats]][0], 55, 30 + (stats + state.scrollOffset) * 20, 20);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        String[] stats = new String[]{"攻", "防", "敏", "命", "怒", "积"};

        for (int stats_i = 0; stats_i < 3; stats_i++) {
            graphics.setColor(0x000000);
            graphics.drawString(stats[stats_i], 15 + stats_i * 72, 120, 0);
            // A green up arrow shows when the candidate beats the current item and a red down
            // arrow when it is worse. idleTimer % 3 bobs the arrow by up to 2 px.
            if (state.enemyStats[state.candidates[state.index2]][stats_i] > state.enemyStats[state.currentId][stats_i]) {
                graphics.setColor(0x04E004);
                drawArrow(10 + stats_i * 72 + 72, 125 - state.idleTimer % 3, 0);
            } else if (state.enemyStats[state.candidates[state.index2]][stats_i] < state.enemyStats[state.currentId][stats_i]) {
                graphics.setColor(0xFF0000);
                drawArrow(10 + stats_i * 72 + 72, 124 + state.idleTimer % 3, 1);
            } else {
                graphics.setColor(0x000000);
            }
            graphics.drawString(state.enemyStats[state.candidates[state.index2]][stats_i] + "", 5 + stats_i * 72 + 36, 122, 0);
        }
        for (int stats_i = 3; stats_i < 6; stats_i++) {
            graphics.setColor(0x000000);
            graphics.drawString(stats[stats_i], 15 + (stats_i - 3) * 72, 140, 0);
            if (state.enemyStats[state.candidates[state.index2]][stats_i] > state.enemyStats[state.currentId][stats_i]) {
                graphics.setColor(0x04E004);
                drawArrow(10 + (stats_i - 3) * 72 + 72, 145 - state.idleTimer % 3, 0);
            } else if (state.enemyStats[state.candidates[state.index2]][stats_i] < state.enemyStats[state.currentId][stats_i]) {
                graphics.setColor(0xFF0000);
                drawArrow(10 + (stats_i - 3) * 72 + 72, 144 + state.idleTimer % 3, 1);
            } else {
                graphics.setColor(0x000000);
            }
            graphics.drawString(state.enemyStats[state.candidates[state.index2]][stats_i] + "", 5 + (stats_i - 3) * 72 + 36, 142, 0);
        }

        graphics.setClip(20, 215, 200, 65);
        // The description scrolls up from y 280 as idleTimer grows, inside the 65 px clip. After
        // lines*18+65 ticks it restarts; for example, 3 lines reset at 119.
        int txtNum = drawColoredText(itemInfo[state.candidates[state.index2]][2], 20, 280 - state.idleTimer, 200, 0x000000, 0x0000FF, 0xFF0000);
        if (state.idleTimer < txtNum * 18 + 65) {
            state.idleTimer++;
        } else {
            state.idleTimer = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        // animTotal values 1 to 3 overlay the replace question, the equipped notice or the level
        // message. Other values draw no overlay.
        switch (state.animTotal) {
            case 1: {
                drawPanelFrame(20);
                graphics.setColor(0x000000);
                graphics.drawString("是否把" + itemInfo[state.currentId][0], 120, 27, 17);
                graphics.drawString("替换为" + itemInfo[state.candidates[state.index2]][0], 120, 47, 17);
                return;
            }
            case 2: {
                drawPanelFrame(20);
                graphics.setColor(0x000000);
                graphics.drawString(itemInfo[state.candidates[state.index2]][0] + "已装备", 120, 35, 17);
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
        // Unknown codes fall back to black, and a null code throws.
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
    private void drawStatusIcon(int x, int y) {
        if (state.player.player.surfaceType == 0) {
            renderer.drawImage(effectImages2[0], x, y, 0, 20);
        } else {
            renderer.drawImage(effectImages2[1], x, y, 0, 20);
        }
    }


    /**
     * Draws a full-screen color flash effect (white/red alternating).
     * Only renders when {@link #flashing} is true.
     */
    private void drawFlash() {
        if (flashing) {
            // The parity of dialogKind picks white or red. The fill covers the whole 240x320
            // screen and everything drawn before it.
            if (dialogKind % 2 == 0) {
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
        int width_i = text.length();
        int width_j = width / 18;        // 每行可容纳的最大字符数
        int width_k = width_i / width_j; // 所需的总行数(向下取整)
        // Example: width 200 gives 11 characters per row, and 25 characters give width_k 2, so the
        // rows hold 11, 11 and 3. A length that is an exact multiple leaves the last row empty.
        // That row is skipped, but the return value still counts it.
        for (int width_l = 0; width_l <= width_k; width_l++) {
            int width_i_0_ = width_l == width_k ? width_i % width_j : width_j;
            if (width_i_0_ != 0) {
                graphics.drawSubstring(text, width_l * width_j, width_i_0_, x + width % 18 / 2, y + width_l * 18, 20);
            }
        }
        return width_k + 1;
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
        // Any exception ends drawing and returns the rows counted so far. That includes division
        // by zero, which happens when width is below 18.
        try {
            int offset = 0;
            int totalChars = 0;
            graphics.setColor(color);

            while (totalChars < buffer.length()) {
                char currentChar = buffer.charAt(totalChars);

                // Control characters are not drawn and take no cell. The offset-- cancels the
                // ++totalChars below, so the position (offset + totalChars) stays where it was.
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
                        // A '|' pads the position to the start of the next row, and the -1 makes
                        // up for the ++totalChars below. With 11 columns at position 5, offset
                        // grows by 5, so the next character lands at 11, the first cell of row 1.
                        offset += maxCharsPerLine - (totalChars + offset) % maxCharsPerLine - 1;
                    } else {
                        // Already at line start, just skip the | character
                        offset--;
                    }
                } else {
                    // Only drawn characters set lineNum, so the return value counts rows up to the
                    // last visible character and ignores trailing control codes.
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
     * Scrolls text leftwards based on animTick; equal colors draw plain text,
     * different colors use the player's two-color text drawing.
     * When animTick is 0, picks a new random line index different from lastKey.
     */
    private void scrollText(String label, int speed, int x, int y, int colorA, int colorB, int offset) {
        if (animTick >0) {
            // The label is drawn while its shift of animTick*speed, minus its own width at 18 px
            // per character, stays under the 240 px screen width.
            if(animTick *speed -label.length() *18 <240) {
                if (colorA==colorB) {
                    graphics.setColor(colorA);
                    graphics.drawString(label, x+offset - animTick *speed, y, 20);
                }else{
                    player.drawFadedText(label, x+offset - animTick *speed, y, 20,colorA,colorB);
                }
            }
        }else{
            // At tick 0, this tries up to itemNames.length draws for an index other than lastKey.
            // If every draw repeats it, lastKey is unchanged, so with a single name it never
            // changes.
            for (byte i = 0; i < itemNames.length; i++) {
                int labels=Assets.random(itemNames.length);
                if (labels!=lastKey) {
                    lastKey =(byte) labels;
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
        
        // Fixed sprites are drawn at the given position with no culling and no camera conversion.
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
        drawBackground(16);
        // totalMaps must be non-zero. Example: frameCounter 3 of 12 gives 25, which moves the
        // cursor by a quarter of its width.
        int mapProgress = state.frameCounter * 100 / totalMaps;
        // The cursor is clipped to the 7 px strip inside the bar. The clip is reset before the bar
        // frame is drawn so the frame is not cut.
        graphics.setClip((240 - background.getWidth()) / 2 + 1, 57 + 200, background.getWidth() - 2, 7);
        renderer.drawImage(cursorImage, (240 - background.getWidth()) / 2 + 9 + mapProgress * cursorImage.getWidth() / 100, 59 + 200, 0, 24);
        graphics.setClip(0, 0, 240, 320);
        renderer.drawImage(background, (240 - background.getWidth()) / 2, 52 + 200, 0, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("数据读取" + mapProgress + "%", 120, 300, 33);
    }

    /**
     * Draws loading progress bar with a text line.
     * Shows the selected text line and percentage complete.
     */
    private void drawLoadingBarWithName(int totalItems) {
        // Progress comes from the state's frame counter; 0 is empty, totalItems is a full bar.
        drawBackground(16);
        // totalItems must be non-zero; the progress maps to cursor and percentage as in
        // drawLoadingBar.
        int itemProgress = state.frameCounter * 100 / totalItems;
        // The text is drawn first in black one pixel down and right, then in white on top, to give
        // a shadow.
        drawColoredText(itemNames[npcIndex], 21, 96, 200, 0x000000, 0x0000FF, 0xFF0000);
        drawColoredText(itemNames[npcIndex], 20, 95, 200, 0xFFFFFF, 0x0000FF, 0xFF0000);
        graphics.setClip((240 - background.getWidth()) / 2 + 1, 57 + 200, background.getWidth() - 2, 7);
        renderer.drawImage(cursorImage, (240 - background.getWidth()) / 2 + 9 + itemProgress * cursorImage.getWidth() / 100, 59 + 200, 0, 24);
        graphics.setClip(0, 0, 240, 320);
        renderer.drawImage(background, (240 - background.getWidth()) / 2, 52 + 200, 0, 20);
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
     * When needRedraw is set and bonus2==8 each frame sleeps 300ms instead.
     * Exceptions are printed; the MIDlet is destroyed when the loop ends.
     */
    public final void run() {
        if (activationLevel < 1) {
            // elapsed only grows while the canvas is shown, so hidden time does not count toward
            // endTime. Each shown frame adds cursorPos, even when it took longer than that.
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
            // When the time is used up the game is activated and restarted. A failed restart is
            // ignored and the thread ends.
            activate();
            try {
                restartGame();
            } catch (final Exception exception) {
            }
            return;
        }else {
            try {
                // The loop runs until stop() sets paused. An exception also ends it, and both
                // paths destroy the MIDlet.
                while (!paused) {
                    long off = nowMillis();
                    state.update();
                    state.update2();
                    // While hidden, the updates still run but tickFrame is skipped.
                    if(!hidden) {
                        state.tickFrame();
                    }
                    repaint();
                    serviceRepaints();
                    // animTick only advances while shown and while actionTimers is false. It wraps
                    // at 600, which restarts the scrolling text.
                    if(!hidden&&!state.board.actionTimers){
                        animTick++;//浮动时相
                        if(animTick >=600){
                            animTick =0;
                        }
                    }
                    long off_9 = nowMillis();
                    // The frame budget is 100 ms: a frame that took 30 ms sleeps for 70 ms, and
                    // one that took over 100 ms does not sleep.
                    if (needRedraw && state.bonus2 == 8)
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
     * Key 53 while bonus2==11 advances the text box.
     * The key code is stored and passed on to KeyState.
     * 
     * @param keyCode Key code that was pressed
     */
    public final void keyPressed(int keyCode) {
        // 53 is the key code for '5' (Canvas.KEY_NUM5). It advances text only in text-box state
        // 11.
        if (keyCode == 53 && state.bonus2 == 11) {
            advanceText();

        }
        // Keeps the last key so hideNotify can send its release.
        animTimer=keyCode;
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
        // 1 is Thread.MIN_PRIORITY.
        gameThread.setPriority(1);
        gameThread.start();
    }

    /**
     * Requests the game loop to end.
     */
    public final void stop() {
        paused = true;
    }

    private static long nowMillis() {
        return now();
    }

    public final void hideNotify() {
        // The first hide at activation level 1 only raises the level. Later hides mark the canvas
        // hidden and release the last key so KeyState does not keep it held. hidden is not cleared
        // again anywhere in this class.
        if (activationLevel == 1) {
            ++activationLevel;
        } else {
            hidden = true;
            keyReleased(animTimer);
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
        // Replaces any open text and restarts the reveal from the first row of the first page.
        charTable = new char[text.length()];
        System.arraycopy(text.toCharArray(), 0, charTable, 0, charTable.length);
        initialized = true;
        layout = layoutType;
        timers[0] = 0;
        timers[1] = 0;
        // Layout -10 starts with both rows uncovered, so that box shows its page at once.
        if (layout == -10) {
            timers[0] = 2;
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
        // Draws light strips above and below, the body between them, and two dark 1 px lines.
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
        if (charTable != null) {
            // This is the text bottom: 285 for the lower box and 155 when layout is -10. Text is
            // anchored bottom-left (36) one pixel above it.
            int height = 285;
            if (layout == -10) {
                drawPanel(128, 2,60);
                drawCharacterFrame(5, 120, 192);
                height = 155;
            } else {
                drawPanel(256, 2,60);
                drawCharacterFrame(5, 120, 256);
            }
            graphics.setClip(0, 0, 240, 320);

            // advanceText uses the end index returned here to choose between loading the next page
            // and closing the box.
            loadProgress = drawCharsWrapped(graphics, 18, height - 1, charTable, loadStep, 2, 204, 0, 36);
            graphics.setColor(15393479);

            for (int i = 0; i < 2; i++) {
                // timers[0] is the row being revealed and timers[1] is how many pixels of it are
                // uncovered. Rows after it stay fully covered. The current row's cover shrinks by
                // 18 px per frame until timers[1] reaches 204, and then the next row begins. Once
                // timers[0] is 2 nothing is covered, which advanceText reads as the page being
                // complete.
                if (i > timers[0]) {
                    spriteRenderer.graphics.fillRect(18, height - 22 + i * 22, 204, 23);
                } else if (i == timers[0]) {
                    graphics.fillRect(18 + timers[1], height - 22 + i * 22, 204 - timers[1], 23);
                    if (timers[1] < 204) {
                        timers[1] += 18;
                    } else {
                        int q = timers[0] + 1;
                        timers[0] = q;
                        timers[1] = 0;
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
        if (!initialized) {
            return;
        }
        if (charTable != null) {
            // Each key press takes one step: finish revealing the current page, then load the next
            // page from where the last draw stopped, then close the box.
            if (timers[0] < 2) {
                // Skip to full page display
                timers[0] = 2;
                timers[1] = 0;
                return;
            }
            if (loadProgress < charTable.length) {
                // Load next page
                timers[0] = 0;
                timers[1] = 0;
                loadStep = loadProgress;
                return;
            }
            // Close the text box entirely
            timers[0] = 0;
            timers[1] = 0;
            charTable = null;
            loadProgress = 0;
            loadStep = 0;
            // The flag is cleared before the callback, so it fires once per time the flag is set.
            if (debugMode) {
                debugMode = false;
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
                // The run grows until it reaches maxWidth, then all but its last character are
                // drawn so the row fits. The next row starts 22 px lower at the first undrawn
                // character.
                if (font.charsWidth(chars, start, count) >= maxWidth) {
                    graphics.drawChars(chars, start, count - 1, x, y + line * 22, anchor);
                    // A single character wider than maxWidth draws nothing and leaves start
                    // unchanged; it only uses up a line.
                    start += count - 1;
                    ++line;
                    continue outer;
                }

                if (start + count >= length) {
                    graphics.drawChars(chars, start, count, x, y + line * 22, anchor);
                    // Returns the index just past the text when everything fit. Otherwise the
                    // first undrawn index is returned, and advanceText stores it in loadStep to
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
        enemyData = Assets.loadRects(8, 5, "/analyze/0.mou");
        mapFrames = Assets.loadFrames(12, 4, "/analyze/0.fl","/analyze/0.frm");
        mapImages = new Image[]{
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
        // Parts start at entry 2, and each part is [sprite, transform, x offset, y offset]. The
        // part count scales with the filled slots: a frame of 29 entries gives 9 parts per slot,
        // so 2 filled slots draw entries 2 to 19.
        for (int i = 2; i < (mapFrames[mapSequence[direction]].length-2)/3* state.countFilledSlots() +2; i++) {
            // Part sprites above 2 are replaced by 3 plus the decoded slot, and every 9 parts move
            // on to the next entry of slotIndex. Both flags are true, so coordinates are screen
            // coordinates with no culling.
            drawSprite(
                    player,  // camera/draw context
                    (short)(mapFrames[mapSequence[direction]][i][0] > 2 ? 3+GameScreen.decodeSlot(state.slotIndex[(i-2)/9]):mapFrames[mapSequence[direction]][i][0]),        // sprite index
                    mapFrames[mapSequence[direction]][i][1],        // transform
                    x,                                  // x position
                    mapFrames[mapSequence[direction]][i][2],               // x offset
                    y + mapFrames[mapSequence[direction]][i][3],                           // y position
                    true,                               // flipX
                    mapImages,             // sprite images
                    true,                               // fixed
                    enemyData                    // sprite table
            );


        }
        // The frame index stops at the last frame, so later calls keep drawing that frame while
        // damageDealt marks the end.
        if (direction < ((mapSequence.length-1))) {
            direction ++;
        } else {
            state.damageDealt =2;
        }
    }

    public final void loadSmithAssets(){
        smithRects = Assets.loadRects(9, 5, "/smithing/0.mou");
        smithFrames = Assets.loadFrames(33, 4, "/smithing/0.fl","/smithing/0.frm");
        images = new Image[2];
        images[0] = Assets.loadImage("/smithing/0.png");
    }

    public final void setSmithIcon(byte i) {
        // Replaces image slot 1, which smithing rects with image index 1 draw. Resetting phase
        // restarts the animation.
        images[1] = inventory.cardImages[GameScreen.levelIndex((short) i)][0];
        phase = 0;
    }

    /**
     * Draws the current smithing animation frame and advances it.
     * When the last frame was drawn, sets the state's phase to 6 or 0.
     */
    private void drawSmithFrames(int x, int y) {
        for (int i = 2; i < smithFrames[compressed[phase]].length; i++) {
            drawSprite(
                    player,  // camera/draw context
                    smithFrames[compressed[phase]][i][0],        // sprite index
                    smithFrames[compressed[phase]][i][1],        // transform
                    x,                                  // x position
                    smithFrames[compressed[phase]][i][2],               // x offset
                    y + smithFrames[compressed[phase]][i][3],                           // y position
                    true,                               // flipX
                    images,             // sprite images
                    true,                               // fixed
                    smithRects                    // sprite table
            );


        }
        // The phase stays on the last frame. The end value is 6 when hud.needsRedraw is set and 0
        // otherwise.
        if (phase < ((compressed.length-1))) {
            phase ++;
        } else if(state.player.hud.needsRedraw) {
            state.damageDealt = 6;
        }else {
            state.damageDealt = 0;
        }
    }
}
