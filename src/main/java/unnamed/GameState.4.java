package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class GameState extends Canvas implements Runnable {
    public GameMIDlet midlet;
    public GameLogic state;
    public Graphics graphics;
    public Stage stage;
    public Renderer renderer;
    public Font font;
    public Inventory inventory;
    public Level level;
    private boolean active;
    private Image[] keyImages;
    private Image[] altFrameImages;
    private short[][] frameData;
    private short[][][] frameTable;
    public int screenMode;
    private Image[] effectImages;
    private Image background;
    private Image cursorImage;
    public int displayedBarValue;
    public Image exitImage;
    private Image[] iconImages;
    private Image[] buttonImages2;
    private Image[] panelImages;
    private Image[] effectImages2;
    private Image frameImage;
    private short[][] spriteRects;
    public Image mapImage;
    public Image storyBackground;
    public Image iconImage;
    private Image[] buttonImages3;
    private short[][] collisionData;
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
    public String[][][] dialogLines2;
    public String[][] descriptions;
    private static int sharedCounter;
    private static int sharedOffset;
    private Image[] extraImages;
    private Image[] overlayImages;

    // ===== Story Screen =====
    private void drawStory() {
        String[] stories = {"wap.share.example\u5206\u4eab-\u4e0a\u53e4\u65f6\u4ee3\uff0c\u795e\u4e0e\u5996\u66fe\u53d1\u751f\u4e00\u573a\u5927\u89c4\u6a21\u6218\u4e89\uff0c\u5728\u5996\u754c\u4e4b\u4e3b\u9ed1\u9f99\u738b\u5f3a\u5927\u7684\u90aa\u6076\u529b\u91cf\u4e0b\uff0c\u795e\u754c\u8282\u8282\u8d25\u9000\uff0c\u65e0\u5948\u4e4b\u4e0b\u4f5b\u7956\u53ea\u597d\u7528\u5f00\u5929\u521b\u4e16\u6cd5\u5b9d\u5c06\u5176\u5c01\u5370\u3002\u540e\u5386\u7ecf\u4e07\u5e74\u5c81\u6708\u8150\u8680\uff0c\u6cd5\u5b9d\u7684\u795e\u529b\u6e10\u6e10\u6563\u5f31\uff0c\u9ed1\u9f99\u738b\u4e5f\u518d\u4e00\u6b21\u7741\u5f00\u90aa\u6076\u7684\u53cc\u773c\uff0c\u7f16\u7ec7\u7740\u4ed6\u590d\u4ec7\u7684\u8ba1\u5212\u2026\u2026",
                "\u9ec4\u7709\u8001\u7956\u5229\u7528\u609f\u7a7a\u53bb\u8ffd\u6740\u767d\u9aa8\u7cbe\u7684\u673a\u4f1a\uff0c\u6307\u6325\u90e8\u961f\u5bf9\u5929\u754c\u53d1\u52a8\u4e86\u4e00\u6b21\u5927\u89c4\u6a21\u88ad\u51fb\u3002\u5728\u4f17\u5c06\u58eb\u7684\u6b8a\u6b7b\u62b5\u6297\u4e0b\uff0c\u5929\u5ead\u867d\u5e78\u5f97\u4fdd\u5168\uff0c\u4f46\u5374\u4e5f\u635f\u5931\u60e8\u91cd\u3002",
                "\u609f\u7a7a\u5929\u754c\u4e00\u5f79\u5f7b\u5e95\u51fb\u6e83\u4e86\u9ec4\u7709\u8001\u7956\u7684\u90e8\u961f\uff0c\u672c\u4ee5\u4e3a\u4e8b\u60c5\u8fd9\u6837\u5c31\u4f1a\u5b8c\u7ed3\uff0c\u9ec4\u7709\u5728\u4e34\u6b7b\u524d\u5374\u9053\u51fa\u4e86\u4e00\u4e2a\u66f4\u5927\u7684\u9634\u8c0b\u2026\u2026\u4e0e\u6b64\u540c\u65f6\uff0c\u5996\u754c\u4e4b\u738b\u9ed1\u9f99\u738b\u6b63\u5728\u5996\u754c\u6df1\u5904\u6700\u9ed1\u6697\u7684\u89d2\u843d\u5636\u53eb\u7740\uff0c\u6574\u4e2a\u5996\u754c\u90fd\u5728\u8fd9\u9707\u8033\u6b32\u804b\u7684\u58f0\u54cd\u4e2d\u5267\u70c8\u7684\u9707\u52a8\u3002"};
        renderer.drawImage(storyBackground, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        // This clip confines the scrolling story to the band y 44..231. It must be reset before
        // the prompt is drawn.
        graphics.setClip(0, 44, 240, 188);
        // The text starts at y=232, the bottom edge of the clip (44 + 188), and moves up as
        // scrollOffset grows. storyIndex is 1-based and must be 1..3. The drawn height is stored
        // in textHeight.
        state.textHeight = drawWrappedText(stories[state.storyIndex - 1], 10, 232 - state.scrollOffset, 220, 0xffffff);
        graphics.setClip(0, 0, 240, 320);
        if (state.showPrompt) {
            drawPrompt(0, 120, 290);
        }
    }

    // ===== Intro Screen =====
    private void drawIntro() {
        renderer.graphics.setColor(0xffffff);
        renderer.graphics.fillRect(0, 0, 240, 320);
        
        // With frameCounter 0 the clip width is 0, so nothing of the logo shows. Up to frame 13
        // the reveal grows 10 px per frame, to 130 px. Frames 14..23 show both images in full, and
        // from 24 only logoImages[2] centred.
        if (state.frameCounter == 0) {
            renderer.graphics.setClip(60, 165, state.frameCounter * 10, 20);
            renderer.drawImage(logoImages[1], 60, 165, 0, Graphics.TOP | Graphics.LEFT);
        } else if (state.frameCounter < 14) {
            renderer.graphics.setClip(60, 165, state.frameCounter * 10, 20);
            renderer.drawImage(logoImages[1], 60, 165, 0, Graphics.TOP | Graphics.LEFT);
        } else if (state.frameCounter < 24) {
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
        int imgW = fontImage.getWidth();
        int imgH = fontImage.getHeight();
        int startX = (240 - imgW) >> 1;
        int startY = (320 - imgH) >> 1;
        // Clip width is frameCounter * imgW / 10, so the image is fully shown at frameCounter 10.
        // For example, imgW 120 at frameCounter 5 shows 60 px.
        renderer.graphics.setClip(startX, startY, (state.frameCounter * 2 * imgW) / 20, imgH);
        renderer.drawImage(fontImage, startX, startY, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawExitConfirm() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xfffb99);
        // Text is anchored to the bottom corners at x=2 and x=238, so each label sits over its
        // soft key.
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
        // If loading fails the exception is ignored, and exitImage keeps its previous value.
        try {
            exitImage = Image.createImage("/logo/exit.png");
        } catch (Exception e) {
        }
    }

    public final void openUrl(String url) {
        // Input is released and the loop stopped before handing the request to the platform and
        // ending the MIDlet. Any exception is swallowed, so a failing step skips the ones after
        // it.
        try {
            state.ammo.release();
            stop();
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }

    // ===== HUD =====
    private void drawHud() {
        drawStatusIcon(8, 7);
        renderer.drawImage(effectImages[0], 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x251b14);
        // Both bars are 153 px wide starting at x=65, and the dark fill covers the empty part. For
        // example, currentHeight 50 of maxHeight 100 gives 76 px filled, so the dark rect starts
        // at x=141 and is 77 px wide. maxHeight must be nonzero.
        graphics.fillRect(65 + inventory.player.currentHeight * 153 / inventory.player.maxHeight, 18,
                153 - inventory.player.currentHeight * 153 / inventory.player.maxHeight, 9);
        // Same layout for the second bar, 27 px lower. pendingDamage is the divisor here and must
        // be nonzero.
        graphics.fillRect(65 + inventory.player.airTime * 153 / inventory.player.pendingDamage, 45,
                153 - inventory.player.airTime * 153 / inventory.player.pendingDamage, 9);
        
        // displayedBarValue trails the health bar. When health drops it shrinks by one pixel per
        // frame, and otherwise it snaps to the new width. The gap between the two is drawn in red
        // below as a damage trail.
        if (displayedBarValue > inventory.player.currentHeight * 153 / inventory.player.maxHeight) {
            displayedBarValue--;
        } else {
            displayedBarValue = inventory.player.currentHeight * 153 / inventory.player.maxHeight;
        }
        
        graphics.setColor(0xcf0000);
        // The red trail spans from the current fill edge to displayedBarValue. It is skipped once
        // currentHeight is zero or below.
        if (inventory.player.currentHeight > 0) {
            graphics.fillRect(65 + inventory.player.currentHeight * 153 / inventory.player.maxHeight, 18,
                    displayedBarValue - inventory.player.currentHeight * 153 / inventory.player.maxHeight, 9);
        }
        
        renderer.drawImage(effectImages[2], 67, 2, 0, Graphics.TOP | Graphics.LEFT);
        
        // In cell 13 both numbers are fixed at 999 rather than read from the player.
        if (state.cell == 13) {
            drawDigitsCentered(999, countDigits(999), 110, 8, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            drawDigitsCentered(999, countDigits(999), 170, 8, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
        } else {
            if (inventory.player.currentHeight > 0) {
                drawDigitsCentered(inventory.player.currentHeight, countDigits(inventory.player.currentHeight),
                        110, 8, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            } else {
                drawDigitsCentered(0, countDigits(0), 110, 8, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            }
            drawDigitsCentered(inventory.player.maxHeight, countDigits(inventory.player.maxHeight),
                    170, 8, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
        }
        
        // The 10x15 clip at x=150 and the strip drawn at x=50 expose the strip at offset 100,
        // which is cell index 10 with 10 px cells. That cell sits between the two numbers.
        renderer.graphics.setClip(150, 8, 10, 15);
        renderer.drawImage(effectImages[4], 50, 8, 0, Graphics.TOP | Graphics.LEFT);
        renderer.graphics.setClip(0, 0, 240, 320);
        
        // Unless slots[0] is 2 or the cell is 13, the second bar's numbers read 0 and 0.
        if (state.slots[0] != 2 && state.cell != 13) {
            renderer.drawImage(effectImages[3], 67, 30, 0, Graphics.TOP | Graphics.LEFT);
            drawDigitsCentered(0, countDigits(0), 110, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            drawDigitsCentered(0, countDigits(0), 150, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            renderer.graphics.setClip(150, 35, 10, 15);
            renderer.drawImage(effectImages[4], 50, 35, 0, Graphics.TOP | Graphics.LEFT);
            renderer.graphics.setClip(0, 0, 240, 320);
        } else {
            renderer.drawImage(effectImages[3], 67, 30, 0, Graphics.TOP | Graphics.LEFT);
            if (state.cell == 13) {
                drawDigitsCentered(999, countDigits(999), 110, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
                drawDigitsCentered(999, countDigits(999), 170, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            } else {
                if (inventory.player.airTime > 0) {
                    drawDigitsCentered(inventory.player.airTime, countDigits(inventory.player.airTime),
                            110, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawDigitsCentered(0, countDigits(0), 110, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
                }
                drawDigitsCentered(inventory.player.pendingDamage, countDigits(inventory.player.pendingDamage),
                        170, 35, 10, 15, effectImages[4], 4, Graphics.TOP | Graphics.LEFT);
            }
            renderer.graphics.setClip(150, 35, 10, 15);
            renderer.drawImage(effectImages[4], 50, 35, 0, Graphics.TOP | Graphics.LEFT);
            renderer.graphics.setClip(0, 0, 240, 320);
        }
        
        if (state.player.actionFlags[0]) {
            drawSlot(69, 63, 0);
        }
        if (state.player.actionFlags[1]) {
            drawSlot(95, 63, 1);
        }
        if (state.player.actionFlags[2]) {
            drawSlot(121, 63, 2);
        }
        if (state.player.actionFlags[3]) {
            drawSlot(147, 63, 3);
        }
        
        if (state.cell == 13) {
            // In cell 13 the counter shows a fixed 99.
            drawDigits(99, countDigits(99), 12, 71, 11, 12, effectImages[5], 2, Graphics.TOP | Graphics.LEFT);
        } else {
            drawDigits(inventory.player.effectId, countDigits(inventory.player.effectId), 12, 71, 11, 12, effectImages[5], 2, Graphics.TOP | Graphics.LEFT);
        }
        
        // Active slots (flags 1..3) are also drawn in a row above the player
        byte[] activeSlots = new byte[]{0, 0, 0};
        byte activeCount = 0;
        for (byte i = 0; i < activeSlots.length; i++) {
            if (state.player.actionFlags[i + 1]) {
                activeSlots[activeCount] = (byte)(i + 1);
                activeCount++;
            }
        }
        
        if (activeCount > 0) {
            int offsetX = 0;
            int baseX;
            // Slots are spaced 30 px apart, so baseX is half the row width (count * 15). This
            // centres the row on the player's screen x.
            if (activeCount == 1) {
                baseX = 15;
            } else if (activeCount == 2) {
                baseX = 30;
            } else {
                baseX = 45;
            }
            
            int rowY;
            // With surfaceType 0 the row sits 40 px above the player, and with any other value 55
            // px above.
            if (inventory.player.surfaceType == 0) {
                rowY = state.canvas.screenY(inventory.player.worldY) - 40;
            } else {
                rowY = state.canvas.screenY(inventory.player.worldY) - 55;
            }
            
            int rowX = state.canvas.screenX(inventory.player.worldX) - baseX;
            for (int i = 0; i < activeCount; i++) {
                drawSlot(rowX + i * 30, rowY, activeSlots[i]);
            }
        }
    }

    /**
     * effectImages[1] is a strip of 30 px wide cells. A 24x25 clip shows cell slotIndex, so for
     * slot 2 the strip is drawn at x - 60. The clip is reset to the full 240x320 screen
     * afterwards.
     */
    private void drawSlot(int x, int y, int slotIndex) {
        graphics.setClip(x, y, 24, 25);
        renderer.drawImage(effectImages[1], x - 30 * slotIndex, y, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    // ===== Loading Logos =====
    public final void loadLogos(int mode) {
        // Mode 1 fills the existing array, so logoImages must already hold at least five slots.
        // Any other mode drops every logo and the array itself, then asks for garbage collection.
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
        dialogLines2 = getStringTable();
        descriptions = buildStringTable();
        
        effectImages2 = new Image[1];
        effectImages2[0] = Assets.loadPackedImage("/interface/0.png", 7212);
        spriteRects = Assets.loadModules(22, 5, "/interface/0.mou");
        
        buttonImages3 = new Image[1];
        buttonImages3[0] = Assets.loadPackedImage("/interface/ico.png", 3602);
        collisionData = Assets.loadModules(21, 5, "/interface/ico.mou");
        
        mapImage = Assets.loadImage("/interface/map.png");
        iconImage = Assets.loadImage("/interface/mission.png");
        
        panelImages = new Image[2];
        panelImages[0] = Assets.loadImage("/interface/1.png");
        panelImages[1] = Assets.loadImage("/interface/2.png");
        
        // The portrait order here (olddon, goddess, er) differs from the order used for layerMasks
        // and animFrames below (goddess, olddon, er). The same index does not name the same
        // character in both.
        iconImages = new Image[3];
        iconImages[0] = Assets.loadImage("/interface/head_olddon.png");
        iconImages[1] = Assets.loadImage("/interface/head_goddess.png");
        iconImages[2] = Assets.loadImage("/interface/head_er.png");
        
        buttonImages2 = new Image[2];
        buttonImages2[0] = Assets.loadImage("/interface/img_dialog.png");
        buttonImages2[1] = Assets.loadImage("/interface/img_dialog1.png");
        
        // Each portrait keeps its module table in layerMasks and its single packed image in
        // animFrames under the same index.
        animFrames = new Image[3][1];
        layerMasks = new short[3][][];
        currentFrame = new short[3];
        frameCounter2 = new short[3];
        
        layerMasks[0] = Assets.loadModules(10, 5, "/interface/goddess.mou");
        animFrames[0][0] = Assets.loadPackedImage("/interface/goddess.png", 2652);
        layerMasks[1] = Assets.loadModules(10, 5, "/interface/olddon.mou");
        animFrames[1][0] = Assets.loadPackedImage("/interface/olddon.png", 2550);
        layerMasks[2] = Assets.loadModules(9, 5, "/interface/er.mou");
        animFrames[2][0] = Assets.loadPackedImage("/interface/er.png", 2829);
        
        effectImages3 = new Image[1];
        effectPalette = Assets.loadModules(15, 5, "/interface/phiz.mou");
        effectImages3[0] = Assets.loadPackedImage("/interface/phiz.png", 2916);
        
        effectImages = Assets.loadImageSeries("/state", 6);
        background = Assets.loadImage("/interface/load0.png");
        cursorImage = Assets.loadImage("/interface/load1.png");
        
        keyImages = new Image[1];
        keyImages[0] = Assets.loadImage("/interface/key0.png");
        altFrameImages = new Image[1];
        altFrameImages[0] = Assets.loadImage("/interface/key5.png");
        
        frameData = Assets.loadModules(4, 5, "/interface/key0.mou");
        frameTable = Assets.loadFrames(4, 4, "/interface/key0.fl", "/interface/key0.frm");
        
        frameImage = Assets.loadImage("/interface/moneyNumber.png");
        backImage = Assets.loadImage("/interface/back.png");
        buttonImages = Assets.loadImageSeries("/tishi", 15);
        // Garbage is collected after the bulk interface load and before the player's hit images
        // are loaded.
        Assets.collectGarbage();
        
        state.player.loadHitImages();
    }

    public final void loadMenuImages() {
        bossImages = Assets.loadImageSeries("/menu", 8);
        frameImages = Assets.loadImageSeries("/menustring", 6);
    }

    /**
     * Each array is checked for null first, so this can be called when nothing is loaded or called
     * more than once.
     */
    public final void unloadMenuImages() {
        int i;
        if (bossImages != null) {
            for (i = 0; i < bossImages.length; i++) {
                bossImages[i] = null;
            }
            bossImages = null;
        }
        if (frameImages != null) {
            for (i = 0; i < frameImages.length; i++) {
                frameImages[i] = null;
            }
            frameImages = null;
        }
        Assets.collectGarbage();
    }

    // ===== Menu Screens =====
    private void drawMenu() {
        renderer.drawImage(bossImages[0], 0, 0, 0, 0);
        
        // introFrame 1..3 steps the top piece into place, and from 4 it bobs. Frames 13..15 step
        // bossImages[2] across to the right. Past 15 the bottom pieces animate, and past 16 the
        // prompt shows when mode % 3 < 2, which is two frames in every three.
        if (state.introFrame == 1) {
            renderer.drawImage(bossImages[1], 101, 83, 0, 0);
        } else if (state.introFrame == 2) {
            renderer.drawImage(bossImages[1], 6, 25, 0, 0);
        } else if (state.introFrame == 3) {
            renderer.drawImage(bossImages[1], 0, 22, 0, 0);
        } else if (state.introFrame > 3) {
            animateTopFrame();
            if (state.introFrame > 12) {
                if (state.introFrame == 13) {
                    renderer.drawImage(bossImages[2], 82, 197, 0, Graphics.TOP | Graphics.RIGHT);
                } else if (state.introFrame == 14) {
                    renderer.drawImage(bossImages[2], 195, 197, 0, Graphics.TOP | Graphics.RIGHT);
                } else if (state.introFrame == 15) {
                    renderer.drawImage(bossImages[2], 237, 197, 0, Graphics.TOP | Graphics.RIGHT);
                } else if (state.introFrame > 15) {
                    animateBottomFrame();
                    if (state.introFrame > 16 && state.mode % 3 < 2) {
                        renderer.drawImage(bossImages[4], 120, 273, 0, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
        }
    }

    private void animateTopFrame() {
        int[] offsets = new int[]{0, 1, 2, 3, 2, 1};
        // score is used here only as the index into offsets and wraps 0..5, bobbing the image up
        // by 0..3 px. Each call advances it, so calling this twice in one frame doubles the speed.
        renderer.drawImage(bossImages[1], 0, 24 - offsets[score], 0, 0);
        if (score < offsets.length - 1) {
            score++;
        } else {
            score = 0;
        }
    }

    private void animateBottomFrame() {
        int[] offsets = new int[]{0, 1, 2, 1};
        // The two copies move in opposite directions by the same 0..2 px offset, cycling every
        // four calls.
        renderer.drawImage(bossImages[3], 7 - offsets[bottomAnimIndex], 178, 0, 0);
        renderer.drawImage(bossImages[2], 223, 197, 0, Graphics.TOP | Graphics.RIGHT);
        renderer.drawImage(bossImages[3], 192 + offsets[bottomAnimIndex], 234, 0, 0);
        if (bottomAnimIndex < offsets.length - 1) {
            bottomAnimIndex++;
        } else {
            bottomAnimIndex = 0;
        }
    }

    private void drawSelectMenu() {
        renderer.drawImage(bossImages[0], 0, 0, 0, 0);
        animateTopFrame();
        animateBottomFrame();
        renderer.drawImage(bossImages[5], 120, 305, 0, Graphics.HCENTER | Graphics.BOTTOM);
        // The mode % 2 term shifts each arrow by 1 px on alternate frames.
        renderer.drawImage(bossImages[6], 55 - state.mode % 2, 295, 0, Graphics.LEFT | Graphics.BOTTOM);
        renderer.drawImage(bossImages[7], 184 + state.mode % 2, 295, 0, Graphics.RIGHT | Graphics.BOTTOM);
        
        // Menu entries slide horizontally while switching
        graphics.setClip(75, 274, 90, 30);
        if (state.animating) {
            if (state.movingLeft) {
                // The slide offset is cursorDelay * 100 / frameCount, which goes from 0 to 100 as
                // cursorDelay reaches frameCount, so frameCount must be nonzero. With frameCount
                // 10 and cursorDelay 5 the offset is 50: this entry is at x=70 and the neighbour
                // at x=170.
                renderer.drawImage(frameImages[state.actionCode], 120 + state.cursorDelay * 100 / frameCount - 100, 274, 0, Graphics.HCENTER | Graphics.TOP);
                // With hintFlag 1 the neighbour wraps over all entries. Otherwise the modulus is
                // length - 1, so the last entry is left out of the cycle: with 6 entries, indexes
                // cycle 0..4.
                if (state.hintFlag == 1) {
                    renderer.drawImage(frameImages[(state.actionCode + 1 + frameImages.length) % frameImages.length], 120 + state.cursorDelay * 100 / frameCount, 274, 0, Graphics.HCENTER | Graphics.TOP);
                } else {
                    renderer.drawImage(frameImages[(state.actionCode + 1 + (frameImages.length - 1)) % (frameImages.length - 1)], 120 + state.cursorDelay * 100 / frameCount, 274, 0, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                renderer.drawImage(frameImages[state.actionCode], 120 - state.cursorDelay * 100 / frameCount + 100, 274, 0, Graphics.HCENTER | Graphics.TOP);
                if (state.hintFlag == 1) {
                    renderer.drawImage(frameImages[(state.actionCode - 1 + frameImages.length) % frameImages.length], 120 - state.cursorDelay * 100 / frameCount, 274, 0, Graphics.HCENTER | Graphics.TOP);
                } else {
                    renderer.drawImage(frameImages[(state.actionCode - 1 + (frameImages.length - 1)) % (frameImages.length - 1)], 120 - state.cursorDelay * 100 / frameCount, 274, 0, Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else {
            renderer.drawImage(frameImages[state.actionCode], 120, 274, 0, Graphics.HCENTER | Graphics.TOP);
        }
        
        graphics.setClip(0, 0, 240, 320);
        
        // While isPaused is set, the restart confirmation panel is drawn on top of the menu.
        if (state.isPaused) {
            drawPanel(128, 2, 80);
            drawColoredText("重新开始将会*清除旧的存档#确定重新开始吗？", 10, 138, 220, 0, 255, 0xff0000);
            drawText("确定", 20, 180);
            drawLabel("返回", 178, 180);
        }
    }
}
