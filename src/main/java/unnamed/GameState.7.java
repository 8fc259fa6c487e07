package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {

    public GameContext state;
    public Graphics graphics;

    public Camera player;

    public SpriteRenderer renderer;

    public Party inventory;

    private boolean paused;

    private Image background;
    private Image[] iconImages;
    private Image[] panelImages;
    private Image frameImage;
    private short[][] spriteRects;

    public int textHeight;

    public byte dialogState;

    public String[][][] dialogLines2;
    public String[][] descriptions;
    public String[][] itemInfo;

    private Image[] images;


    /**
     * Paints one frame for the screen chosen by state.commandCode on a 240x320 canvas. First it
     * clears the whole screen to one colour. Any clip narrowed for a scrolling region is set back
     * to the full screen before the panels are drawn over it.
     */
    private void paintScreen() {
        this.graphics.setColor(16775366);
        this.graphics.fillRect(0, 0, 240, 320);
        this.graphics.setColor(0);
        // Codes other than 10, 11, 13, 14 and 15 draw only the cleared screen and the gold
        // counter.
        switch (this.state.commandCode) {
            case 10: {
                drawBackground(this.state.commandCode);
                this.graphics.setColor(0);
                if (this.state.hitRate == 0) {
                    switch (this.state.chargeLevel) {
                        case 0: {
                            // The scrolled description, shifted by state.offset, is clipped to y
                            // 30..260 so it cannot cover the header or the hint line. The
                            // full-screen clip is restored straight after.
                            this.graphics.setClip(0, 30, 240, 230);
                            // The returned line height is kept in textHeight.
                            this.textHeight = drawColoredText(this.descriptions[this.state.player.barProgress][this.state.bgmId], 16, 30 + this.state.offset, 208, 0, 255, 16711680);
                            this.graphics.setClip(0, 0, 240, 320);
                            this.graphics.setColor(16711680);
                            this.graphics.drawString("２／８滚动，４／６翻页", 120, 280, 33);
                            // mode % 2 moves the arrow one pixel every other value of mode, which
                            // makes it blink in place. The same offset is used on the other arrows
                            // on this screen.
                            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7, 230 - this.state.mode % 2, 178);
                            break;
                        }
                        case 1: {
                            this.graphics.setColor(0);
                            this.graphics.drawString("任务奖励", 120, 32, 17);
                            int spare;
                            // The reward page reads column 2 of the row as the experience value
                            // and column 1 as the 元宝 value.
                            this.graphics.drawString(new StringBuffer().append("经验  ").append(this.state.enemyTable[0][this.state.bgmId][2]).append("").toString(), 94, 77, 0);
                            // The icon is placed with its bottom edge at y 130 whatever its
                            // height.
                            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - this.spriteRects[2][4]);
                            this.graphics.drawString(new StringBuffer().append("元宝  ").append(this.state.enemyTable[0][this.state.bgmId][1]).append("").toString(), 94, 112, 0);
                            this.graphics.setColor(16711680);
                            this.graphics.drawString("４／６翻页", 120, 280, 33);
                            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.state.mode % 2, 160);
                            break;
                        }
                    }
                    // Result panels are drawn after the page, so they cover it. Each shows one
                    // message for the current actionStep.
                    if (this.state.actionStep == 1) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("任务接受成功", 120, 121, 17);
                        break;
                    } else if (this.state.actionStep == 4) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("是否放弃身上任务", 120, 113, 17);
                        this.graphics.drawString("并且接受这个任务", 120, 133, 17);
                        break;
                    } else if (this.state.actionStep == 5) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("元宝不足", 120, 121, 17);
                        break;
                    }
                } else if (this.state.hitRate == 3) {
                    // Anchor values follow the MIDP Graphics constants used throughout: 17 is
                    // HCENTER|TOP, 33 is HCENTER|BOTTOM, 40 is RIGHT|BOTTOM, 20 is TOP|LEFT, and 0
                    // means the default top-left.
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[16][1], this.spriteRects[16][2], this.spriteRects[16][3], this.spriteRects[16][4], 0, 12, 283);
                    this.graphics.setColor(0);
                    this.graphics.drawString("任务奖励", 120, 32, 17);
                    int spare;
                    this.graphics.drawString(new StringBuffer().append("经验  ").append(this.state.enemyTable[0][this.state.cellIndex][2]).append("").toString(), 94, 77, 0);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - this.spriteRects[2][4]);
                    this.graphics.drawString(new StringBuffer().append("元宝  ").append(this.state.enemyTable[0][this.state.cellIndex][1]).append("").toString(), 94, 112, 0);
                    if (this.state.actionStep == 2) {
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
                // actionType 0 lists the pairs table (id, price) for buying. actionType 1 lists
                // the ids table for selling.
                if (this.state.actionType == 0) {
                    int spare;
                    int spare2;
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 111, 28 - this.state.mode % 2);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 111, 195 + this.state.mode % 2);
                    // The clip keeps list rows inside y 42..180. A row whose top passes the test
                    // above can still be cut at the bottom edge.
                    this.graphics.setClip(0, 42, 240, 138);
                    // ((32 - h) >> 1) centres a sprite of height h in a 32-pixel row. For example,
                    // h 20 gives an offset of 6. coins selects the cursor row, 35 pixels apart,
                    // the same as the list rows.
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 12, 42 + (this.state.coins * 35) + ((32 - this.spriteRects[21][4]) >> 1));
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 42, 42 + (this.state.coins * 35) + 8);
                    // only rows inside the visible list area are drawn
                    for (int i = 0; i < this.inventory.hud.pairs.length; i++) {
                        // A row is drawn only if its top lies between 42 and 180. With scrollRow
                        // 0, rows 0 to 3 land at y 58, 93, 128 and 163, and row 4 (198) is
                        // skipped. Each step of scrollRow moves the list by one 35-pixel row.
                        if (58 + (35 * i) + (this.state.scrollRow * 35) >= 42 && 58 + (35 * i) + (this.state.scrollRow * 35) <= 180) {
                            drawCharacter((byte) this.state.player.data.pairs[i][0], 58, 58 + (35 * i) + (this.state.scrollRow * 35));
                            this.graphics.setColor(colorOf(this.itemInfo[this.state.player.data.pairs[i][0]][1]));
                            // This baseline works out to 67 + 35*i + 35*scrollRow, 9 pixels below
                            // the icon row it belongs to. Anchor 36 is LEFT|BOTTOM.
                            this.graphics.drawString(this.itemInfo[this.state.player.data.pairs[i][0]][0], 76, 42 + (32 * (i + 1)) + (3 * i) + (this.state.scrollRow * 35) - 7, 36);
                            drawCharacter((byte) 88, 175, 58 + (35 * i) + (this.state.scrollRow * 35));
                            this.graphics.setColor(0);
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.player.data.pairs[i][1]).append("").toString(), 225, 42 + (32 * (i + 1)) + (3 * i) + (this.state.scrollRow * 35) - 7, 40);
                        }
                    }
                    // The clip is reset before drawBackground. The background is drawn after the
                    // list, so it lies on top of the list rows.
                    this.graphics.setClip(0, 0, 240, 320);
                    drawBackground(this.state.commandCode);
                    int i = 0;
                    // The description scrolls inside this box. Text outside 215..280 is clipped
                    // rather than wrapped out of view.
                    this.graphics.setClip(10, 215, 220, 65);
                    String[] strArr = {"攻", "防", "敏", "命", "怒", "积"};
                    this.graphics.setColor(0);
                    int pad1;
                    int pad2;
                    int lineCount;
                    // Only ids up to 54 get the six stat rows under the description. Higher ids
                    // show the description alone, so lineCount is just its line count.
                    if (this.state.player.data.pairs[this.state.energy][0] <= 54) {
                        int rows = this.state.gameState.drawColoredText(this.itemInfo[this.state.player.data.pairs[this.state.energy][0]][2], 20, 280 - this.state.idleTimer, 200, 0, 255, 16711680);
                        for (int s = 0; s < 3; s++) {
                            this.graphics.setColor(0);
                            this.graphics.drawString(strArr[s], 20 + (s * 72), (280 - this.state.idleTimer) + (rows * 19), 0);
                            // Each stat is compared with the same stat of currentId. Higher gets
                            // one colour and arrow 0, lower gets red and arrow 1, equal gets black
                            // with no arrow.
                            if (this.state.enemyStats[this.state.player.data.pairs[this.state.energy][0]][s] > this.state.enemyStats[this.state.currentId][s]) {
                                this.graphics.setColor(319492);
                                drawArrow(10 + (s * 72) + 72, ((280 - this.state.idleTimer) + (rows * 19)) + 3, 0);
                            } else if (this.state.enemyStats[this.state.player.data.pairs[this.state.energy][0]][s] < this.state.enemyStats[this.state.currentId][s]) {
                                this.graphics.setColor(16711680);
                                drawArrow(10 + (s * 72) + 72, ((280 - this.state.idleTimer) + (rows * 19)) + 3, 1);
                            } else {
                                this.graphics.setColor(0);
                            }
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.enemyStats[this.state.player.data.pairs[this.state.energy][0]][s]).toString(), 10 + (s * 72) + 36, (280 - this.state.idleTimer) + (rows * 19), 0);
                        }
                        for (int s = 3; s < 6; s++) {
                            this.graphics.setColor(0);
                            this.graphics.drawString(strArr[s], 20 + ((s - 3) * 72), (280 - this.state.idleTimer) + ((rows + 1) * 19), 0);
                            if (this.state.enemyStats[this.inventory.hud.pairs[this.state.energy][0]][s] > this.state.enemyStats[this.state.currentId][s]) {
                                this.graphics.setColor(319492);
                                drawArrow(10 + ((s - 3) * 72) + 72, ((280 - this.state.idleTimer) + ((rows + 1) * 19)) + 3, 0);
                            } else if (this.state.enemyStats[this.state.player.data.pairs[this.state.energy][0]][s] < this.state.enemyStats[this.state.currentId][s]) {
                                this.graphics.setColor(16711680);
                                drawArrow(10 + ((s - 3) * 72) + 72, ((280 - this.state.idleTimer) + ((rows + 1) * 19)) + 3, 1);
                            } else {
                                this.graphics.setColor(0);
                            }
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.enemyStats[this.state.player.data.pairs[this.state.energy][0]][s]).toString(), 10 + ((s - 3) * 72) + 36, (280 - this.state.idleTimer) + ((rows + 1) * 19), 0);
                        }
                        // The two stat rows add 2 to the line count, so the reset point covers
                        // them too.
                        lineCount = rows + 2;
                    } else {
                        lineCount = this.state.gameState.drawColoredText(this.itemInfo[this.state.player.data.pairs[this.state.energy][0]][2], 20, 280 - this.state.idleTimer, 200, 0, 255, 16711680);
                    }
                    // scroll the description upwards and restart once it has passed
                    if (this.state.idleTimer < (lineCount * 18) + 65) {
                        this.state.idleTimer++;
                    } else {
                        this.state.idleTimer = 0;
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    if (this.state.actionStep == 1) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        if (this.inventory.hud.ids.length < 40) {
                            this.graphics.drawString("您的背包空间不足", 120, 121, 17);
                            break;
                        } else {
                            this.graphics.drawString("您的背包已满", 120, 113, 17);
                            this.graphics.drawString("请先整理一下", 120, 133, 17);
                            break;
                        }
                    } else if (this.state.actionStep == 2) {
                        drawSizedPanel(106, 2, 70);
                        this.graphics.setColor(0);
                        // hitCount is zero-based, so 0 shows and charges for one unit. For
                        // example, hitCount 2 at unit price 30 shows 90.
                        this.graphics.drawString(new StringBuffer().append("共需元宝:").append((this.state.hitCount + 1) * this.inventory.hud.pairs[this.state.energy][1]).toString(), 150, 134, 40);
                        this.graphics.drawString(this.itemInfo[this.state.player.data.pairs[this.state.energy][0]][0], 150, 161, 40);
                        // The quantity is left-anchored. Two-digit values start 4 pixels further
                        // left to stay roughly centred between the up and down arrows at x 170.
                        if (this.state.hitCount + 1 < 10) {
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.hitCount + 1).append("").toString(), 174, 157, 36);
                        } else {
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.hitCount + 1).append("").toString(), 170, 157, 36);
                        }
                        drawCharacter((byte) this.state.player.data.pairs[this.state.energy][0], 47, 150);
                        // The two arrows frame the quantity. One sits its own height above y 137,
                        // the other its own height below y 159.
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 170, 137 - this.spriteRects[19][4]);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 170, 159 + this.spriteRects[19][4]);
                        break;
                    } else if (this.state.actionStep == 3) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("购买成功", 120, 113, 17);
                        this.graphics.drawString(new StringBuffer().append("共有").append(this.itemInfo[this.state.player.data.pairs[this.state.energy][0]][0]).append(":").append(this.inventory.hud.countOf(this.state.player.data.pairs[this.state.energy][0])).toString(), 120, 133, 17);
                        break;
                    } else if (this.state.actionStep == 4) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("元宝不足", 120, 113, 17);
                        this.graphics.drawString("再去虐点妖怪吧!", 120, 133, 17);
                        break;
                    } else if (this.state.actionStep == 9) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("物品数量已满", 120, 121, 17);
                        break;
                    }
                } else if (this.state.actionType == 1) {
                    int spare;
                    int spare2;
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 111, 28 - this.state.mode % 2);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 111, 195 + this.state.mode % 2);
                    this.graphics.setClip(0, 42, 240, 138);
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 12, 42 + (this.state.coins * 35) + ((32 - this.spriteRects[21][4]) >> 1));
                    this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 42, 42 + (this.state.coins * 35) + 8);
                    // The sell list shows entries only up to data.count, not the full length of
                    // the ids array.
                    if (this.state.player.data.count > 0) {
                        for (int i = 0; i < this.state.player.data.count; i++) {
                            if (58 + (35 * i) + (this.state.scrollRow * 35) >= 42 && 58 + (35 * i) + (this.state.scrollRow * 35) <= 180) {
                                drawCharacter((byte) this.state.player.data.ids[i], 58, 58 + (35 * i) + (this.state.scrollRow * 35));
                                this.graphics.setColor(colorOf(this.itemInfo[this.state.player.data.ids[i]][1]));
                                this.graphics.drawString(this.itemInfo[this.state.player.data.ids[i]][0], 76, 42 + (32 * (i + 1)) + (3 * i) + (this.state.scrollRow * 35) - 7, 36);
                                drawCharacter((byte) 88, 175, 58 + (35 * i) + (this.state.scrollRow * 35));
                                this.graphics.setColor(0);
                                this.graphics.drawString(new StringBuffer().append("").append(this.state.player.data.stats[this.state.player.data.ids[i]][1]).append("").toString(), 225, 42 + (32 * (i + 1)) + (3 * i) + (this.state.scrollRow * 35) - 7, 40);
                            }
                        }
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    int i = 0;
                    // The icon at 15,215 appears only when the selected entry's id equals
                    // currentId.
                    if (this.state.currentId == this.state.player.data.ids[this.state.energy]) {
                        this.renderer.drawImage(this.state.player.data.icon, 15, 215, 0, 20);
                    }
                    drawBackground(this.state.commandCode);
                    this.graphics.setClip(20, 215, 200, 65);
                    int pad1;
                    int rows;
                    if (this.state.player.data.ids[this.state.energy] <= 54) {
                        // The six stats are added to the description string here instead of being
                        // drawn as rows. All of it wraps inside one drawColoredText call.
                        rows = this.state.gameState.drawColoredText(new StringBuffer().append(this.itemInfo[this.state.player.data.ids[this.state.energy]][2]).append("攻:").append(this.state.enemyStats[this.state.player.data.ids[this.state.energy]][0]).append(",").append("防:").append(this.state.enemyStats[this.state.player.data.ids[this.state.energy]][1]).append(",").append("敏:").append(this.state.enemyStats[this.state.player.data.ids[this.state.energy]][2]).append(",").append("命:").append(this.state.enemyStats[this.state.player.data.ids[this.state.energy]][3]).append(",").append("怒:").append(this.state.enemyStats[this.state.player.data.ids[this.state.energy]][4]).append(",").append("积:").append(this.state.enemyStats[this.state.player.data.ids[this.state.energy]][5]).append("").toString(), 20, 280 - this.state.idleTimer, 200, 0, 255, 16711680);
                    } else {
                        rows = this.state.gameState.drawColoredText(this.itemInfo[this.state.player.data.ids[this.state.energy]][2], 20, 280 - this.state.idleTimer, 200, 0, 255, 16711680);
                    }
                    if (this.state.idleTimer < (rows * 18) + 65) {
                        this.state.idleTimer++;
                    } else {
                        this.state.idleTimer = 0;
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    if (this.state.actionStep == 6) {
                        drawSizedPanel(106, 2, 70);
                        this.graphics.setColor(0);
                        // The count shown here is the stack already held, not the amount being
                        // sold.
                        this.graphics.drawString(new StringBuffer().append("现有:").append(this.inventory.hud.countOf(this.state.player.data.ids[this.state.energy])).append("个").toString(), 150, 139, 40);
                        this.graphics.drawString(this.itemInfo[this.state.player.data.ids[this.state.energy]][0], 150, 161, 40);
                        if (this.state.hitCount + 1 < 10) {
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.hitCount + 1).append("").toString(), 174, 157, 36);
                        } else {
                            this.graphics.drawString(new StringBuffer().append("").append(this.state.hitCount + 1).append("").toString(), 170, 157, 36);
                        }
                        drawCharacter((byte) this.state.player.data.ids[this.state.energy], 47, 150);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 0, 170, 137 - this.spriteRects[19][4]);
                        this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 1, 170, 159 + this.spriteRects[19][4]);
                        break;
                    } else if (this.state.actionStep == 7) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("出售成功", 120, 113, 17);
                        // The sell total is the item's stats column 1 times hitCount + 1, the same
                        // count shown when choosing the quantity.
                        this.graphics.drawString(new StringBuffer().append("共获得元宝:").append(this.inventory.hud.stats[this.inventory.hud.ids[this.state.energy]][1] * (this.state.hitCount + 1)).toString(), 120, 133, 17);
                        break;
                    } else if (this.state.actionStep == 8) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("请先卸下武器", 120, 121, 17);
                        break;
                    }
                }
                break;
            }
            case 13: {
                drawBackground(this.state.commandCode);
                this.renderer.drawImage(this.iconImages[0], 10, 31, 0, 20);
                if (this.state.hitRate == 0) {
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
                // The cursor follows hitRate. Rows are 45 pixels apart, starting 2 pixels below
                // the first label.
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 30, 154 + (this.state.hitRate * 45));
                break;
            }
            case 14: {
                int spare;
                drawBackground(this.state.commandCode);
                this.renderer.drawImage(this.iconImages[0], 10, 31, 0, 20);
                this.graphics.setColor(16503953);
                // The highlight's right edge stays at x 168 while its left edge steps by 13.
                // focusIndex 0 gives x 116, width 52; 1 gives x 129, width 39; 2 gives x 142,
                // width 26.
                if (this.state.focusIndex <= 1) {
                    this.graphics.fillRect(103 + (13 * (this.state.focusIndex + 1)), 60, 13 * (4 - this.state.focusIndex), 13);
                } else {
                    this.graphics.fillRect(103 + (13 * ((this.state.focusIndex >> 1) + 2)), 60, 13 * (3 - (this.state.focusIndex >> 1)), 13);
                }
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 40, 100 + (22 * this.state.lapCount));
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 65, 100 + (22 * this.state.lapCount));
                // dialogState is the number of list rows shown. The entry index is i2 + focusIndex
                // - lapCount, so the highlighted row lapCount stays on entry focusIndex.
                for (int i2 = 0; i2 < this.dialogState; i2++) {
                    // The slot value picks the text colour: 2, 1 or anything else each get their
                    // own colour, with red (0xFF0000) for the rest.
                    if (this.state.slots[i2 + this.state.focusIndex - this.state.lapCount] == 2) {
                        this.graphics.setColor(32768);
                    } else if (this.state.slots[i2 + this.state.focusIndex - this.state.lapCount] == 1) {
                        this.graphics.setColor(0);
                    } else {
                        this.graphics.setColor(16711680);
                    }
                    // Entries past firstOpenFlag() end the list. The colour for that entry is set,
                    // but nothing is drawn with it.
                    if (i2 + this.state.focusIndex - this.state.lapCount > this.state.firstOpenFlag()) {
                        break;
                    }
                    this.graphics.drawString(this.dialogLines2[this.state.player.barProgress][i2 + this.state.focusIndex - this.state.lapCount][0], 70, 100 + (i2 * 22), 0);
                }
                // actionStep 0 means no message. Other values draw the frame, but only 1 and 2 put
                // text in it.
                if (this.state.actionStep != 0) {
                    drawPanelFrame(106);
                    this.graphics.setColor(0);
                    switch (this.state.actionStep) {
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
                drawBackground(this.state.commandCode);
                this.renderer.drawImage(this.iconImages[0], 10, 31, 0, 20);
                // hitRate doubles as the highlighted menu row, so rows 1 and 2 show the buy and
                // sell greetings. Rows 0 and 3 fall through to the task messages, which depend on
                // confirmed, canAct and tier.
                if (this.state.hitRate == 1) {
                    this.graphics.drawString("看看吧，肯定有你", 57, 31, 0);
                    this.graphics.drawString("需要的东西。", 57, 51, 0);
                } else if (this.state.hitRate == 2) {
                    this.graphics.drawString("用不着的东西", 57, 31, 0);
                    this.graphics.drawString("可以换成元宝哦！", 57, 51, 0);
                } else if (this.state.confirmed) {
                    if (this.state.player.tier == 0) {
                        this.graphics.drawString("不愧是大圣,", 57, 31, 0);
                        this.graphics.drawString("快领取奖励吧!", 57, 51, 0);
                    } else {
                        this.graphics.drawString("这…只有大圣出马", 57, 31, 0);
                        this.graphics.drawString("才能摆平的.", 57, 51, 0);
                    }
                } else if (this.state.player.canAct && this.state.player.tier == 0) {
                    this.graphics.drawString("大圣要快呀,", 57, 31, 0);
                    this.graphics.drawString("我们只能靠你了。", 57, 51, 0);
                } else {
                    this.graphics.drawString("这…只有大圣出马", 57, 31, 0);
                    this.graphics.drawString("才能摆平的.", 57, 51, 0);
                }
                for (int i = 0; i < labels.length; i++) {
                    this.graphics.drawString(labels[i], 120, 116 + (40 * i), 17);
                }
                // The cursor uses the same 40-pixel spacing as the four labels.
                this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 30, 116 + (this.state.hitRate * 40));
                switch (this.state.actionStep) {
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
                        // A tier outside 0..2 leaves this panel empty.
                        if (this.state.player.tier == 0) {
                            this.graphics.drawString("主线任务只能交给太上老君", 120, 121, 17);
                        } else if (this.state.player.tier == 1) {
                            this.graphics.drawString("支线任务只能交给嫦娥", 120, 121, 17);
                        } else if (this.state.player.tier == 2) {
                            this.graphics.drawString("技能任务只能交给二郎神", 120, 121, 17);
                        }
                        break;
                    }
                }
            }
        }
        // Every break inside the switch leaves only the switch, not the method, so the gold
        // counter is always drawn last, on top of any panel, on every screen. countDigits supplies
        // its width.
        drawDigits(this.state.gold, countDigits(this.state.gold), 95, 290, 10, 15, this.frameImage, 6, 20);
    }


}
