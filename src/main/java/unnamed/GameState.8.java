package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布类
public final class GameState extends Canvas implements Runnable
{
    public GameContext state;  // 游戏上下文

    public Graphics graphics;              // 绘图对象
    public  Cell  player;                      // 玩家实例
    public Effect  renderer;                         // 图形对象
    public  Player2  inventory;                  // 物品栏和背包实例

    private boolean playing;

    public int        frameCounter;

    private Image[] iconImages;//文字图标
    private Image[] panelImages;
    private Image frameImage;//数字图片
    private Image background;//背景图片

    private short[][] spriteRects;//图片裁剪

    public String[][][]  dialogLines2;         // 任务列表文本
    public String[][]  descriptions;           // 描述文本

    public String[][]  itemInfo;               // 物品信息

    public byte            dialogState;        // 显示行数

    private Image[] extraImages;

    public  int textHeight;  //文本框高度
    
    // 画箭头：direction 为 0 时朝上，为 1 时朝下
    private void drawArrow(int x, int y, int direction) {
        // The shaft is 10 pixels long and the head spans 2 pixels on each side. Direction values
        // other than 0 and 1 draw nothing.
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
     * Paints the pages for commandCode 10, 13 and 14. Other codes get only the background and the
     * counter.
     */
    private void paintScreen2() {
      this.graphics.setColor(16775366);   //背景色
        // The fill covers a fixed 240 x 320 screen.
        this.graphics.fillRect(0, 0, 240,320);  //填充背景
        drawBackground(this.state.commandCode);
        this.graphics.setColor(0);    //黑色
        switch (this.state.commandCode) {
            case 10:
                if (this.state.focus == 0) {
                    switch(state.chargeLevel){
                        case 0:
                            graphics.setClip(0,30,240,230);
                            // The height returned by drawColoredText is kept in textHeight.
                            textHeight = drawColoredText(descriptions[state.hero.barProgress][state.bgmId], 16, 30+state.money, 0xd0, 0, 255, 0xff0000);
                            graphics.setClip(0,0,240,320);
                            graphics.setColor(0xff0000);
                            graphics.drawString("２／８滚动，４／６翻页", 120, 280, Graphics.HCENTER|Graphics.BOTTOM);
                            renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7,  230-state.mode % 2, 178);
                            break;
                        case 1:
                            this.graphics.setColor(0);
                            // Anchor 17 is HCENTER | TOP, so text is centred on x 120.
                            this.graphics.drawString("任务奖励", 120, 32, 17);
                            int i = 0;
                            byte yindex=0;
                            // In an enemyTable[1] row, index 1 is gold, index 2 is experience and
                            // the reward pairs start at index 3.
                            this.graphics.drawString("经验  " + this.state.enemyTable[1][state.bgmId][2] + "", 94, 77 + yindex * 35, 0);
                            renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - spriteRects[2][4]);
                            this.graphics.drawString("元宝  " + this.state.enemyTable[1][state.bgmId][1] + "", 94, 112 + yindex * 35, 0);
                            if (this.state.enemyTable[1][state.bgmId].length > 3) {
                                // 奖励物品按 (物品编号, 数量) 成对存放
                                for(yindex=2,i=3; i < this.state.enemyTable[1][state.bgmId].length; ++yindex,i+=2) {
                                    drawCharacter((byte)this.state.enemyTable[1][state.bgmId][i], 76, 86 + yindex * 35);
                                    this.graphics.drawString(this.itemInfo[state.enemyTable[1][state.bgmId][i]][0] + "*" + "" + this.state.enemyTable[1][state.bgmId][i+1] + "", 94, 77 + yindex * 35, 0);

                                }
                            }
                            this.graphics.setColor(0xff0000);
                            this.graphics.drawString("４／６翻页", 120, 280, Graphics.HCENTER|Graphics.BOTTOM);
                            renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.state.mode % 2, 160);
                            break;
                    }
                    // The mark popups are drawn after the page so they overlay it. Here 1 means
                    // accepted, 4 asks to replace the current task, and 5 means not enough gold.
                    if (this.state.mark == 1) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("任务接受成功", 120, 121, 17);
                    } else if (this.state.mark == 4) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("是否放弃身上任务", 120, 113, 17);
                        this.graphics.drawString("并且接受这个任务", 120, 133, 17);
                    } else if (this.state.mark == 5) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        this.graphics.drawString("元宝不足", 120, 121, 17);
                    }
                } else if (this.state.focus == 1) {
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[16][1], this.spriteRects[16][2], this.spriteRects[16][3], this.spriteRects[16][4], 0, 12, 283);
                    this.graphics.setColor(0);
                    this.graphics.drawString("任务奖励", 120, 32, 17);
                    int i = 0;
                    byte yindex=0;
                    this.graphics.drawString("经验  " + this.state.enemyTable[1][state.cellIndex][2] + "", 94, 77 + yindex * 35, 0);
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - spriteRects[2][4]);
                    this.graphics.drawString("元宝  " + this.state.enemyTable[1][state.cellIndex][1] + "", 94, 112 + yindex * 35, 0);
                    if (this.state.enemyTable[1][state.cellIndex].length > 3) {
                        // 奖励物品按 (物品编号, 数量) 成对存放
                        for(yindex=2,i=3; i < this.state.enemyTable[1][state.cellIndex].length; ++yindex,i+=2) {
                            drawCharacter((byte)this.state.enemyTable[1][state.cellIndex][i], 76, 86 + yindex * 35);
                            this.graphics.drawString(this.itemInfo[state.enemyTable[1][state.cellIndex][i]][0] + "*" + "" + this.state.enemyTable[1][state.cellIndex][i+1] + "", 94, 77 + yindex * 35, 0);

                        }
                    }

                    if (this.state.mark != 0) {
                        drawPanelFrame(106);
                        this.graphics.setColor(0);
                        switch (this.state.mark) {
                            case 2:
                                this.graphics.drawString("任务完成", 120, 113, 17);
                                this.graphics.drawString("已获得任务奖励", 120, 133, 17);
                                break;
                            case 3:
                                // A bag with fewer than 40 slots shows the lack-of-space message.
                                // Otherwise it shows the bag-full message.
                                if (this.inventory.bag.slots.length < 40) {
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
                renderer.drawImage(this.iconImages[1], 10, 31, 0, 20);
                if (this.state.confirmed) {
                    if (this.state.hero.active == 1) {
                        this.graphics.drawString("大圣真厉害啊,", 57, 31, 0);
                        this.graphics.drawString("快领取奖励吧!", 57, 51, 0);
                    } else {
                        this.graphics.drawString("事情太多了,", 57, 31, 0);
                        this.graphics.drawString("大圣帮帮我吧！", 57, 51, 0);
                    }
                } else if (this.state.hero.canAct && this.state.hero.active == 1) {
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

                // The cursor y is 154 + branchOption * 45, one pixel above option row
                // branchOption, which sits at 155 + i * 45.
                renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 30, 154 + this.state.branchOption * 45);
                if (this.state.mark != 0) {
                    drawPanelFrame(106);
                    this.graphics.setColor(0);
                    switch (this.state.mark) {
                        case 2:
                            this.graphics.drawString("任务未完成", 120, 121, 17);
                            break;
                        case 3:
                            this.graphics.drawString("当前没有任务", 120, 121, 17);
                            break;
                        case 4:
                            // Only active values 0, 1 and 2 produce a message. Any other value
                            // leaves the popup frame empty.
                            if (this.state.hero.active == 0) {
                                this.graphics.drawString("主线任务只能交给太上老君", 120, 121, 17);
                            } else if (this.state.hero.active == 1) {
                                this.graphics.drawString("支线任务只能交给嫦娥", 120, 121, 17);
                            } else if (this.state.hero.active == 2) {
                                this.graphics.drawString("技能任务只能交给二郎神", 120, 121, 17);
                            }
                    }
                }
                break;
            case 14:
                renderer.drawImage(this.iconImages[1], 10, 31, 0, 20);
                this.graphics.setColor(16503953);
                // The right edge is always 103 + 13 * 5 = 168. For example, combo 0 fills x 116
                // with width 52, and combo 3 fills x 155 with width 13. Combo 4 gives width 0, so
                // nothing is filled.
                this.graphics.fillRect(103 + 13 * (this.state.combo + 1), 60, 13 * (4 - this.state.combo), 13);
                int i = 0;
                // The cursor y is 100 + branchOption * 22 - 1, one pixel above list row
                // branchOption. So branchOption is the highlighted on-screen row, not the list
                // index.
                renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 40, 100 + this.state.branchOption * 22 - 1);
                renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 65, 100 + this.state.branchOption * 22 - 1);
                // At most dialogState rows are drawn per page.
                for(i = 0; i < this.dialogState; ++i) {
                    // The row index is levelBounds[combo][0] plus the page offset (blinkStep -
                    // branchOption) plus i. A cell value of 2 is drawn green, 1 black, and
                    // anything else red.
                    if (this.state.cells[this.state.levelBounds[this.state.combo][0] + i + this.state.blinkStep - this.state.branchOption] == 2) {
                        this.graphics.setColor(32768);
                    } else if (this.state.cells[this.state.levelBounds[this.state.combo][0] + i + this.state.blinkStep - this.state.branchOption] == 1) {
                        this.graphics.setColor(0);
                    } else {
                        this.graphics.setColor(16711680);
                    }

                    this.graphics.drawString(this.dialogLines2[inventory.chapter][this.state.combo][i + this.state.blinkStep - this.state.branchOption], 70, 100 + i * 22, 0);
                    if (i == this.dialogLines2[state.hero.barProgress][this.state.combo].length - 1) {
                        break;
                    }
                }

                // The page arrows appear only when a previous page (combo > 0) or a next page
                // (combo < comboLimit) exists. mode % 2 shifts each arrow by one pixel so it bobs
                // between frames.
                if (this.state.combo > 0) {
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.state.mode % 2, 160);
                }

                if (this.state.combo < this.state.comboLimit) {
                    renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7, 230 - this.state.mode % 2, 178);
                }

                if (this.state.mark != 0) {
                    drawPanelFrame(106);
                    this.graphics.setColor(0);
                    switch (this.state.mark) {
                        case 1:
                            // Only for bgmId 4, 10, 15, 19, 23, 27, 31 and 35 does the message
                            // refer to the task above. Every other id gets the main-task message.
                            if (this.state.bgmId != 4 && this.state.bgmId != 10 && this.state.bgmId != 15 && this.state.bgmId != 19 && this.state.bgmId != 23 && this.state.bgmId != 27 && this.state.bgmId != 31 && this.state.bgmId != 35) {
                                this.graphics.drawString("做完主线任务才能开启", 120, 121, 17);
                            } else {
                                this.graphics.drawString("做完上面任务才能开启", 120, 121, 17);
                            }
                    }
                }
        }

        // The counter is drawn last, so it sits on top of every page and popup.
        drawDigits(this.state.counterValue, countDigits(this.state.counterValue), 95, 290, 10, 15, this.frameImage, 6, 20);

    }

}
