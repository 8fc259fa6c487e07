package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable
{
    public GameScreen state;
    public Graphics graphics;
    public Camera player;
    public SpriteRenderer renderer;
    public Font font;
    public Party inventory;
    public SceneScript scene;
    private boolean initialized;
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
    private Image[] iconImages;
    private Image[] effectImages;
    private Image[] panelImages;
    private Image[] bossImages;
    private short[][] collisionData;
    public Image backImage;
    private Image[] mapSpriteImages;
    private short[][] spriteRects;
    public Image[] buttonImages;
    public Image overlayImage;
    private Image[] npcImages;
    private Image[][] animImages;
    private short[][] animRects;
    public byte mode;
    public byte dialogKind;
    public String[] mapNames;
    public byte armorType;
    public static final String[] sceneTitles;
    public byte sceneIndex;
    public byte keyLayoutMode;
    public boolean hidden;
    public int levelUpCount;
    private static int loadProgress;
    private static int loadStep;
    private Image[] enemyImages;
    private short[][] enemyData;
    private Image[] itemImages;
    private short[][] itemRects;
    private String[] dialogueLines;
    private static String[] encodedStrings;
    private int retryCount = 0;
    private Image cachedImage;
    private long lastTime;
    private static int activationLevel;

    // Draws the parts of the current frame set, starting at entry 2; kind selects the image set
    public final void drawFrameParts(int i_, int x, int y_) {
        // mode is reduced modulo 4 to pick one of four frame sets. Entries 0 and 1 of a set are
        // skipped, and each later entry needs at least four values. A kind other than 0 or 5 draws
        // nothing.
        for (int i = 2; i < frameTable[state.mode % 4].length; i++)
            if (i_ == 0)
                drawSprite(player, frameTable[state.mode % 4][i][0], frameTable[state.mode % 4][i][1], x, frameTable[state.mode % 4][i][2], y_ + frameTable[state.mode % 4][i][3], true, frameImages2, true, frameData);
            else if (i_ == 5)
                drawSprite(player, frameTable[state.mode % 4][i][0], frameTable[state.mode % 4][i][1], x, frameTable[state.mode % 4][i][2], y_ + frameTable[state.mode % 4][i][3], true, altFrameImages, true, frameData);
    }

    public final void updateTransition()
    {
        // frames2 1 is the outgoing transition and 2 the incoming one, as renderScreen draws them.
        // Both run while frameCounter3 goes from 0 to 12.
        if (state.frames2 == 1)
        {
            if (frameCounter3 == 12)
            {
                state.player.player.currentAction = 0;
                state.player.player.updateState();
            }
        } else
        if (state.frames2 == 2)
        {
            // Work for the incoming transition happens on its first tick, before the counter
            // advances.
            if (frameCounter3 == 0)
            {
                if (state.shaking)
                {
                    state.audio.playSound(state.commandCode);
                    state.board.reset();
                    state.commandCode = 12;
                    state.setState((byte)7);
                }
                state.player.player.currentAction = 0;
                state.player.player.updateState();
            }
        }
        // elapsedTicks advances with frameCounter3 and drives the vertical half-size in
        // drawTransition.
        frameCounter3++;
        elapsedTicks++;
        // Reached on the 13th call, after frameCounter3 has taken the values 0 to 12.
        if (frameCounter3 > 12)
        {
            if (state.frames2 == 1)
            {
                if (!state.bonusReady || state.chargeLevel2 < 80)
                {
                    // The script value at scriptIndex chooses what follows the transition. -1 and
                    // -100 lead to state 10 with different animFrame2 values, and anything else
                    // leads to state 9. The value after it is the transition kind read by
                    // transitionIn and transitionOut.
                    if (scene.script[state.action][0][scene.scriptIndex] == -1)
                    {
                        state.animFrame2 = 1;
                        scene.overlayActive = false;
                        inventory.frozen = false;
                        state.setState((byte)10);
                        return;
                    }
                    if (scene.script[state.action][0][scene.scriptIndex] == -100)
                    {
                        state.cursor2 = 14;
                        state.action = 0;
                        state.animFrame2 = 2;
                        scene.overlayActive = false;
                        inventory.frozen = false;
                        state.setState((byte)10);
                    } else
                    {
                        inventory.frozen = false;
                        state.setState((byte)9);
                    }
                    return;
                }
                // This is the exact complement of the test above, so it always holds when reached.
                if (state.bonusReady && state.chargeLevel2 >= 80)
                {
                    state.animFrame2 = 6;
                    scene.overlayActive = false;
                    inventory.frozen = false;
                    state.setState((byte)10);
                    return;
                }
            } else
            if (state.frames2 == 2)
            {
                // Only the incoming transition resets frames2 and both counters here.
                state.frames2 = 0;
                frameCounter3 = 0;
                elapsedTicks = 0;
                scene.overlayActive = false;
                inventory.frozen = false;
                if (state.cell == 13 && state.action == 2)
                    state.setStage((byte)4);
                return;
            }
            if (state.frames2 == 3)
            {
                state.animFrame2 = 7;
                scene.overlayActive = false;
                inventory.frozen = false;
                state.setState((byte)10);
            }
        }
    }

    private void transitionIn()
    {
        // The kind is the script entry after scriptIndex, taken from row state.depth, while
        // transitionOut reads row state.action.
        drawTransition(true, scene.script[state.depth][0][scene.scriptIndex + 1]);
    }

    private void transitionOut()
    {
        drawTransition(false, scene.script[state.action][0][scene.scriptIndex + 1]);
    }

    private void drawTransition(boolean forward, int kind)
    {
        if (forward)
        {
            if (kind != 2)
            {
                // The screen is 240 by 320. The extra column and row cover a remainder when the
                // size does not divide evenly; a tileWidth of 24 gives 11 columns. tileWidth and
                // frameCounter must be nonzero or the divisions throw.
                for (int col = 0; col < 240 / tileWidth + 1; col++)
                {
                    for (int row = 0; row < 320 / frameCounter + 1; row++)
                        switch (kind)
                        {
                        case 0:
                            // The half-size starts at half the tile and shrinks by one per tick,
                            // so each black tile opens up. Adding col makes later columns lag
                            // behind. dy also uses col, not row.
                            fillTile(col * tileWidth, row * frameCounter, tileWidth, frameCounter, tileWidth / 2 - frameCounter3 + col, frameCounter / 2 - elapsedTicks + col);
                            break;

                        case 1:
                            // Same as kind 0 but mirrored, counting tiles from the bottom-right
                            // corner.
                            fillTile(240 - (col + 1) * tileWidth, 320 - (row + 1) * frameCounter , tileWidth, frameCounter, tileWidth / 2 - frameCounter3 + col, frameCounter / 2 - elapsedTicks + col);
                            break;

                        default:
                            break;
                        }
                }
            } else
            {
                // Kind 2 walks rows in the outer loop, so the stagger term runs per row instead of
                // per column.
                for (int col = 0; col < 320 / frameCounter + 1; col++)
                {
                    for (int row = 0; row < 240 / tileWidth + 1; row++)
                    {
                        fillTile(row * tileWidth, col * frameCounter, tileWidth, frameCounter, tileWidth / 2 - frameCounter3 + col, frameCounter / 2 - elapsedTicks + col);
                    }
                }
            }
        } else
        if (kind != 2)
        {
            for (int col = 0; col < 240 / tileWidth + 1; col++)
            {
                for (int row = 0; row < 320 / frameCounter + 1; row++)
                    switch (kind)
                    {
                    default:
                        break;

                    case 0:
                        // The half-size grows from col, so tiles close in from a centred point
                        // until the tile is full. With tileWidth 24 and col 0, a counter of 0
                        // draws nothing, 6 draws a 12-wide square, and 12 fills the tile.
                        fillTile(col * tileWidth, row * frameCounter, tileWidth, frameCounter, frameCounter3 + col, elapsedTicks + col);
                        break;

                    case 1:
                        fillTile(240 - (col + 1) * tileWidth, 320 - (row + 1) * frameCounter, tileWidth, frameCounter, frameCounter3 + col, elapsedTicks + col);
                        break;
                    }
            }
        } else
        {
            for (int col = 0; col < 320 / frameCounter + 1; col++)
            {
                // Mirrored from the bottom-right and staggered per row, as in the incoming kind 2.
                for (int row = 0; row < 240 / tileWidth + 1; row++)
                    fillTile(240 - (row + 1) * tileWidth, 320 - (col + 1) * frameCounter, tileWidth, frameCounter, frameCounter3 + col, elapsedTicks + col);

            }

        }
    }

    // Fills a tile black, or only a centred rectangle of half-size dx by dy when it fits inside the tile
    private void fillTile(int x, int y, int width, int height, int dx, int dy)
    {
        graphics.setColor(0);
        // Both half-sizes must fit, or the whole tile is filled. With width 24, dx 8 draws a
        // 16-wide centred rectangle and dx 12 fills all 24. A half-size of zero or below that
        // passes the test gives fillRect a size of zero or less, and fillRect then draws nothing,
        // leaving the tile clear.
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
                encodedStrings[retryCount] = xorDecode(encodedStrings[retryCount]);
                retryCount++;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            if (cachedImage != null) {
                // Anchor 3 (HCENTER | VCENTER) centres the image on the screen.
                graphics.drawImage(cachedImage, getWidth() / 2, getHeight() / 2, 3);
            }

            return;
        }
        // The Graphics passed to paint is handed to the renderer on every call, before any
        // drawing.
        this.graphics = graphics;
        renderer.graphics = this.graphics;
        this.graphics.setFont(font);
        clearScreen();
        renderScreen();
    }

    private void renderScreen()
    {
        // Renderer and viewport are linked both ways each frame before any screen draws.
        player.renderer = renderer;
        renderer.viewport = player;
        // bonus2 selects the screen. Values not listed draw nothing but the pause overlay.
        switch (state.bonus2)
        {
        case 0:
            drawIntro();
            break;

        case 1:
            renderWorld();
            inventory.drawTown(player);
            drawHud();
            drawTaskPanel();
            if (inventory.pendingAction != 0)
                drawItemMessage();
            drawActiveTargets();
            if (state.autoPlay)
            {
                if (state.counter == 1)
                {
                    drawFooterPanel();
                } else
                {
                    drawNpcDialog();
                }
            }
            if (state.bonus2 != 11)
                state.player.drawLevelUp();
            // The transition is drawn over the screen, and the message panels below are skipped
            // while it runs.
            if (scene.overlayActive)
            {
                if (state.frames2 == 1)
                {
                    transitionOut();
                } else
                if (state.frames2 == 2)
                    transitionIn();
            }
            if (state.finished && !scene.overlayActive) {
                drawPanel(89, 2, 30);
                graphics.setColor(0);
                // Anchor 17 (HCENTER | TOP) centres the text on x 120, half the 240-wide screen.
                graphics.drawString("游戏已保存", 120, 97, 17);
            }

            if (state.bonusGiven && !scene.overlayActive)
            {
                drawPanel(89, 2, 45);
                drawFrameParts(0, 120, 90);
                graphics.setColor(0);
                if (state.player.player.effectId >= 10) {
                    graphics.drawString("等级9以上死亡", 120, 95, 17);
                    graphics.drawString("当前元宝减少300", 120, 115, 17);
                } else {
                    graphics.drawString("等级10以下死亡", 120, 95, 17);
                    graphics.drawString("当前元宝不会减少", 120, 115, 17);
                }
            }

            if (state.blinking && !scene.overlayActive) {
                drawPanel(89, 2, 45);
                graphics.setColor(0);
                graphics.drawString("主线任务开启", 120, 95, 17);
                graphics.drawString("请到太白金星处查看", 120, 115, 17);
            }
            drawStatusPanel();
            break;

        case 2:
            paintScreen();
            break;

        case 3:
            if (state.counter == 1)
            {
                drawPageScreen();
                break;
            }
            paintScreen2();
            break;

        case 4:
            paintScreen3();
            break;

        case 5:
            if (state.extra == 0)
                drawTownScene(mode);
            else
                drawBattleField(mode);
            if (state.paused)
            {
                drawPanel(60, 2, 45);
                graphics.setColor(0);
                // state.frames holds indices into mapNames. One line is drawn per entry, 21 pixels
                // apart from y 65.
                for (int i2 = 0; i2 < state.frames.length; i2++)
                    graphics.drawString(new StringBuffer().append(mapNames[state.frames[i2]]).append("  \u5df2\u5f00\u542f").toString(), 120, 65 + 21 * i2, 17);

            }
            break;

        case 6:
            drawMenuScreen();
            break;

        case 7:
            drawCurrentScreen();
            break;

        case 8:
            scene.render(renderer);
            drawBattleBackground();
            inventory.drawBattle(player);
            drawTitle(sceneTitles[sceneIndex], 4, 0, 63, 16777215, 255, 240);
            drawHud();
            state.player.drawEffects(renderer);
            drawTaskPanel();
            if (state.bonus2 != 11)
                state.player.drawLevelUp();
            if (inventory.pendingAction != 0)
                drawItemMessage();
            if (!scene.overlayActive && state.areaLocked && (!state.taskDone || !state.bossKilled))
            {
                drawPanel(89, 2, 50);
                graphics.setColor(0);
                if (state.player.questMode && state.player.questStage == 0 && state.taskCount == 0)
                {
                    graphics.drawString("\u5b8c\u6210\u4efb\u52a1\u573a\u666f\u624d\u80fd\u89e3\u9664\u5c01\u9501", 120, 97, 17);
                } else
                {
                    graphics.drawString("\u6740\u6b7b\u5934\u76ee\u573a\u666f\u624d\u80fd\u89e3\u9664\u5c01\u9501", 120, 97, 17);
                }
                graphics.drawString("\u4f7f\u7528\u7b4b\u6597\u4e91\u53ef\u8fd4\u56de\u5929\u5ead", 120, 115, 17);
            }
            if (!scene.overlayActive && state.transformBlocked)
            {
                drawPanel(89, 2, 30);
                graphics.setColor(0);
                graphics.drawString("\u60a8\u6682\u65f6\u65e0\u6cd5\u53d8\u8eab", 120, 97, 17);
            }
            if (state.player.tipState == 1)
            {
                drawPanel(52, 2, 100);
                graphics.setColor(0);
                drawColoredText("\u5de8\u733f\u72b6\u6001\u65e0\u6cd5\u51fb\u7834\u9ab7\u9ac5\u76fe\uff0c\u53ef\u4ee5*\u5148\u7528\u5c0f\u7334\u6253\u7834\u9ab7\u9ac5\u76fe#\uff0c\u7136\u540e\u518d\u53d8\u8eab\u8fdb\u884c\u6700\u6709\u6548\u7684\u6253\u51fb\u3002",
                        10, 65, 220, 0, 255, 16711680);
                if (state.player.tipTimer >= 5)
                    drawFrameParts(0, 120, 50);
            }
            if (scene.overlayActive)
            {
                if (state.frames2 == 1)
                {
                    transitionOut();
                } else
                if (state.frames2 == 2)
                {
                    transitionIn();
                } else
                if (state.frames2 == 3)
                {
                    // frames2 3 always uses outgoing kind 1 instead of a script entry.
                    drawTransition(false, 1);
                }
            } else
            if (state.bonusReady && state.bonusPending && state.chargeLevel2 >= 80)
            {
                scene.scriptIndex = 0;
                transitionOut();
            }
            if (state.player.confirmVisible)
            {
                drawPanel(40, 2, 155);
                // tipTexts is indexed from surfaceType 2, so surfaceType must be at least 2 while
                // the confirmation is shown.
                drawColoredText(inventory.tipTexts[inventory.units[inventory.selectedUnit].surfaceType - 2], 10, 55, 220, 0, 255, 16711680);
                drawText("\u786e\u5b9a", 20, 165);
                drawLabel("\u8fd4\u56de", 200, 165);
            }
            drawStatusPanel();
            break;

        case 9:
            drawTransitionScreen(10);
            break;

        case 10:
            // animFrame2 picks the argument. 0, 6, 7, 10 and 11 use 20; 1, 3 and 4 use 10; 2 and 5
            // use 50; 12 uses 30. Other values draw nothing.
            if (state.animFrame2 == 0)
            {
                drawTransitionScreen(20);
            } else
            if (state.animFrame2 == 1 || state.animFrame2 == 3 || state.animFrame2 == 4)
                drawTransitionScreen(10);
            else
            if (state.animFrame2 == 2 || state.animFrame2 == 5)
            {
                drawTransitionScreen(50);
            } else
            {
                if (state.animFrame2 == 6 || state.animFrame2 == 7)
                {
                    drawTransitionScreen(20);
                    break;
                }
                if (state.animFrame2 == 10 || state.animFrame2 == 11)
                {
                    drawTransitionScreen(20);
                } else
                {
                    if (state.animFrame2 == 12)
                        drawTransitionScreen(30);
                }
            }
            break;

        case 11:
            scene.render(renderer);
            if (Party.isLocked)
                drawSprites(Party.currentSave, Party.scrollX, Party.scrollY);
            state.player.renderActors(player);
            drawTypingBox(renderer);
            break;

        case 12:
            drawStartScreen();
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
            // Anchors 36 (LEFT | BOTTOM) and 40 (RIGHT | BOTTOM) place the labels in the bottom
            // corners.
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
            drawMenu();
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
        // Drawn last, so the pause panel covers whichever screen was painted.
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
        if (state.counter == 0 && state.currentState > 6 && !state.board.locked)
        {
            String s[] = {
                "\u6012\u6c14\u8d85\u8fc730\u624d\u80fd\u53d8\u8eab", "\u53f3\u8f6f\u952e\u88c5\u5907\u6b66\u5668", "\u4e8c\u90ce\u795e\u53ef\u5206\u89e3\u6b66\u5668", "\u4e8c\u90ce\u795e\u5904\u53ef\u5347\u7ea7\u6280\u80fd"
            };
            // s is indexed by currentState - 7, so currentState must be 7 to 10 here. The hint is
            // skipped when mode % 4 is 3.
            if (state.mode % 4 < 3)
                player.drawText(s[state.currentState - 7], 120, 284, 33, 0xffffff, 255);
        }
        drawSoftKeys();
    }

    // Draws the four soft-key buttons; a pressed button blinks for 56 frames
    private void drawSoftKeys()
    {
        // Returning before the counters are touched leaves a blink paused, so it resumes
        // afterwards.
        if (state.autoPlay)
        {
            return;
        }
        if (scene.overlayActive)
            return;

        int i4 = 0;

        // Item 86 takes priority over 85. The chosen index and the one after it are the two blink
        // images of the first button.
        if (inventory.hud.hasItem(86)) {
            i4 = 2;
        } else if (inventory.hud.hasItem(85)) {
            i4 = 4;
        }

        if (flags[0] == 1)
        {
            // The base image shows one frame in four and the next image the other three. The
            // counter is a byte, and 56 stays within its range.
            if (recordBuffer[0] % 4 == 0)
                renderer.drawImage(buttonImages[i4], 15, 320, 0, 33);
            else
                renderer.drawImage(buttonImages[i4 + 1], 15, 320, 0, 33);
            recordBuffer[0]++;
            if (recordBuffer[0] >= 56)
            {
                flags[0] = 0;
                recordBuffer[0] = 0;
            }
        } else
        {
            flags[0] = 0;
            recordBuffer[0] = 0;
            renderer.drawImage(buttonImages[i4], 15, 320, 0, 33);
        }
        int k2;
        if (inventory.player.surfaceType == 1)
            k2 = 8;
        else
            k2 = 6;
        // This button blinks only on screen 8. Elsewhere its flag and counter are cleared.
        if (flags[1] == 1 && state.bonus2 == 8)
        {
            if (recordBuffer[1] % 4 == 0)
                renderer.drawImage(buttonImages[k2], 45, 320, 0, 33);
            else
                renderer.drawImage(buttonImages[k2 + 1], 45, 320, 0, 33);
            recordBuffer[1]++;
            if (recordBuffer[1] >= 56)
            {
                // After 56 frames the counter restarts, but the flag clears only when airTime is
                // below pendingDamage. Otherwise the blink repeats.
                if (inventory.player.airTime < inventory.player.pendingDamage)
                {
                    flags[1] = 0;
                }
                recordBuffer[1] = 0;
            }
        } else
        {
            if (state.slots[0] == 2) {
                renderer.drawImage(buttonImages[k2], 45, 320, 0, 33);
                if (state.bonus2 == 1)
                    renderer.drawImage(buttonImages[14], 45, 303, 0, 33);
            } else {
                renderer.drawImage(buttonImages[0], 45, 320, 0, 33);
                renderer.drawImage(buttonImages[14], 45, 303, 0, 33);
            }

            flags[1] = 0;
            recordBuffer[1] = 0;
        }
        // The third and fourth buttons blink only when surfaceType is 1.
        if (inventory.player.surfaceType == 1 && flags[2] == 1 &&
                (state.cell == 13 && state.action == 2 || (inventory.skillLevels[0] > 0))) {
            if (recordBuffer[2] % 4 == 0)
                renderer.drawImage(buttonImages[10], 195, 320, 0, 33);
            else
                renderer.drawImage(buttonImages[11], 195, 320, 0, 33);
            recordBuffer[2]++;
            if (recordBuffer[2] >= 56)
            {
                flags[2] = 0;
                recordBuffer[2] = 0;
            }
        } else
        {
            if (inventory.skillLevels[0] > 0) {
                renderer.drawImage(buttonImages[10], 195, 320, 0, 33);
                if ((state.bonus2 == 1))
                    renderer.drawImage(buttonImages[14], 195, 303, 0, 33);
            } else if (state.cell == 13 && state.action == 2) {
                renderer.drawImage(buttonImages[10], 195, 320, 0, 33);
            } else {
                renderer.drawImage(buttonImages[0], 195, 320, 0, 33);
                renderer.drawImage(buttonImages[14], 195, 303, 0, 33);
            }

            flags[2] = 0;
            recordBuffer[2] = 0;
        }
        if (inventory.player.surfaceType == 1 && flags[3] == 1 &&
                (state.cell == 13 || (inventory.skillLevels[1] > 0))) {
            if (recordBuffer[3] % 4 == 0)
                renderer.drawImage(buttonImages[12], 225, 320, 0, 33);
            else
                renderer.drawImage(buttonImages[13], 225, 320, 0, 33);
            recordBuffer[3]++;
            // Returning early skips the reset at the end, which runs only after 56 frames or when
            // the button is idle.
            if (recordBuffer[3] < 56) {
                return;
            }
        } else
        {
            if (inventory.skillLevels[1] > 0) {
                renderer.drawImage(buttonImages[12], 225, 320, 0, 33);
                if ((state.bonus2 == 1))
                    renderer.drawImage(buttonImages[14], 225, 303, 0, 33);
            } else if (state.cell == 13 && state.action == 2) {
                renderer.drawImage(buttonImages[12], 225, 320, 0, 33);
            } else {
                renderer.drawImage(buttonImages[0], 225, 320, 0, 33);
                renderer.drawImage(buttonImages[14], 225, 303, 0, 33);
            }
        }
        flags[3] = 0;
        recordBuffer[3] = 0;
    }

    private void drawItemMessage()
    {
        drawPanel(70, 2, 75);
        graphics.setColor(0);
        // Any other nonzero pendingAction shows the panel with only the back label.
        switch (inventory.pendingAction)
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
}
