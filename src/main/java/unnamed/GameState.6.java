package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas also runs as a Runnable. All layout uses a fixed 240x320 area.
 */
public final class GameState extends Canvas implements Runnable {

    public GameLogic game;
    public Graphics graphics;
    public Player player;
    public Renderer renderer;
    public Font font;
    public Inventory inventory;
    public Board board;
    public int frameCounter;

    private Image background;
    private Image[] iconImages;
    private Image[] panelImages;
    private Image frameImage;

    //显示
    private short[][] spriteRects;
    public Image backImage;
    public int textHeight;
    public String[][] descriptions;   //任务描述
    public String[][] itemInfo;       //物品：名称0，颜色1，描述2
    private Image[] images;

    /**
     * The screen is painted back to front: fill, background for screenId, then the screen's own
     * content, then the gold counter. Anchors follow the standard Graphics values: 17 is
     * HCENTER|TOP, 33 is HCENTER|BOTTOM, 20 is TOP|LEFT, 40 is BOTTOM|RIGHT, and 0 is treated as
     * TOP|LEFT.
     */
    private void drawCurrentScreen() {

        graphics.setColor(0xfff8c6);
        graphics.fillRect(0, 0, 240, 320);

        drawBackground(game.screenId);

        graphics.setColor(0);
        switch (game.screenId) {
            default:
                break;

            case 3: // 主菜单
                String[] menuItems = {"任   务", "人物状态", "物   品", "武器装备", "紧急商店", "查看地图"};
                for (int menuIndex = 0; menuIndex < 4; menuIndex++) {
                    // This shows four of the six entries, starting at scroll - cursor, so that
                    // difference must stay within 0..2. For example, scroll 5 and cursor 3 show
                    // entries 2 to 5, with the highlight on the fourth visible row at y = 80 + 3 *
                    // 44.
                    graphics.drawString(menuItems[menuIndex + game.scroll - game.cursor], 120, 80 + (menuIndex * 44), 17);
                }
                renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 26, 80 + game.cursor * 44);
                // On the main menu, any non-zero taskState covers the menu with the no-task box.
                if (game.taskState != 0) {
                    drawPanelFrame(0x6a);
                    graphics.setColor(0);
                    graphics.drawString("没有接受任务", 120, 121, 17);
                }
                break;

            case 4: // 人物信息;
                drawStatusIcon(10, 29);
                if (game.player.hero.chapter == 0) {
                    graphics.drawString("我就是曾经大闹天宫", 62, 29, 0);
                    graphics.drawString("的孙悟空！", 62, 49, 0);
                } else if (game.player.hero.chapter == 1) {
                    graphics.drawString("嗷！！天上地下", 62, 29, 0);
                    graphics.drawString("谁敢与我匹敌！", 62, 49, 0);
                }
                String[] statNames = {
                        "等级", "生命", "怒气", "攻击", "防御", "敏捷", "装备", "经验"};
                for (int statIndex = 0; statIndex < statNames.length; statIndex++) {
                    graphics.drawString(statNames[statIndex], 30, 100 + statIndex * 20, 0);
                }
                graphics.drawString("" + game.player.hero.level + "", 135, 100, 0);
                graphics.drawString(game.player.hero.hp + "/" + inventory.stats.maxHp, 135, 120, 0);
                graphics.drawString(game.player.hero.rage + "/" + inventory.stats.maxRage, 135, 140, 0);
                if (game.player.hero.chapter == 0) {
                    graphics.drawString(game.player.hero.attack + "", 135, 160, 0);
                } else {
                    // For any chapter other than 0, the shown attack gains 30%, rounded down by
                    // integer division. An attack of 47 shows 47 + 141 / 10 = 61.
                    graphics.drawString((game.player.hero.attack + game.player.hero.attack * 3 / 10) + "", 135, 160, 0);
                }
                graphics.drawString(game.player.hero.defense + "", 135, 180, 0);
                graphics.drawString(game.player.hero.agility + "", 135, 200, 0);
                // Column 1 of itemInfo holds a colour string that colorOf turns into an RGB value.
                // Column 0 holds the name.
                graphics.setColor(colorOf(itemInfo[game.currentId][1]));
                graphics.drawString(itemInfo[game.currentId][0], 135, 220, 0);
                graphics.setColor(0);
                // The experience needed for the next level is 4L² + 7L + 52. At level 3 that is 36
                // + 21 + 52 = 109.
                graphics.drawString("" + game.player.hero.exp + "" + "/" + (4 * game.player.hero.level * game.player.hero.level + 7 * game.player.hero.level + 52), 135, 240, 0);
                //经验:下一等级;
                break;

            case 5: // 装备;
                drawEquipPanel();
                break;

            case 7: // 属性对比;
                drawCompare();
                break;

            case 10: // 任务;
                switch (game.subMode) {
                    case 0: // 任务介绍;
                        // Task text is clipped to y 30..260 and shifted by scrollY. The height
                        // returned by drawColoredText is kept in textHeight for later frames.
                        graphics.setClip(0, 30, 240, 230);
                        textHeight = drawColoredText(descriptions[game.player.taskGroup][game.itemIndex], 16, 30 + game.scrollY, 208, 0, 0xff, 0xff0000);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xff0000);
                        graphics.drawString("２／８滚动，４／６翻页", 120, 280, 33);
                        // tick % 2 makes the arrow move by one pixel on alternate ticks, which
                        // reads as a blink.
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 7, 230 - game.tick % 2, 178);
                        break;
                    case 1: // 任务奖励;
                        graphics.setColor(0);
                        graphics.drawString("任务奖励", 120, 32, 17);
                        int baseX = 0;
                        int baseY = 0;
                        // Index 1 of a reward row is the gold amount and index 2 is the
                        // experience.
                        graphics.drawString("经验+" + game.dialogTable[1][game.itemIndex][2] + "", 0 + 94, 38 - 5 + 44, 0);
                        renderer.drawTransformed(panelImages[0], spriteRects[2][1], spriteRects[2][2], spriteRects[2][3], spriteRects[2][4], 0, 0 + 60, 130 - spriteRects[2][4]);
                        graphics.drawString("元宝 " + game.dialogTable[1][game.itemIndex][1] + "", 0 + 94, 112, 0);
                        if (game.dialogTable[1][game.itemIndex].length > 3) {
                            // 其余为 物品id、数量 成对排列
                            byte rewardRow = 2;
                            // After the exp value at index 2, the row holds (item id, count)
                            // pairs. The loop steps entry once here and once more in the body, so
                            // the row length must be odd for entry + 1 to exist. rewardRow starts
                            // at 2, so the first pair is drawn at y = 86 + 70 = 156.
                            for (int entry = 3; entry < game.dialogTable[1][game.itemIndex].length; entry++) {
                                // Item ids are cast to byte here, so they must stay below 128 to
                                // stay non-negative.
                                drawCharacterFrame((byte) game.dialogTable[1][game.itemIndex][entry], 0 + 76, 86 + 35 * rewardRow);
                                graphics.drawString(itemInfo[game.dialogTable[1][game.itemIndex][entry]][0] + "*" + "" + game.dialogTable[1][game.itemIndex][entry + 1] + "", 0 + 94, 77 + 35 * rewardRow, 0);
                                entry++;
                                rewardRow++;
                            }
                        }
                        graphics.setColor(0xff0000);
                        graphics.drawString("４／６翻页", 120, 280, 33);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 4, 10 + game.tick % 2, 160);
                        break;

                    default:
                        break;
                }
                switch (game.taskState) {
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
                switch (game.confirmFlag) {
                    case 0:
                        int listIndex,
                                spare = 0;
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 0 + 111, 28 - game.tick % 2);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 0 + 111, 195 + game.tick % 2);
                        graphics.setClip(0, 42, 240, 138);
                        // The expression parses as (32 - h) >> 1, since subtraction binds tighter
                        // than a shift. It centres the highlight in a 32-pixel row: a height of 20
                        // gives an offset of 6. Rows are 35 pixels apart, starting at y = 42.
                        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 0 + 42 + game.row * 35 + (32 - spriteRects[21][4] >> 1));
                        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 0 + 42, 42 + game.row * 35 + 8);
                        for (listIndex = 0; listIndex < game.player.list.table.length; listIndex++) {
                            drawCharacterFrame((byte) game.player.list.table[listIndex][0], 58, 58 + 35 * listIndex + game.rowOffset * 35);
                            graphics.setColor(colorOf(itemInfo[game.player.list.table[listIndex][0]][1]));
                            // The baseline is 42 + 32(i + 1) + 3i - 7, which is 67 + 35i, plus 35
                            // per rowOffset step. Anchor 36 is BOTTOM|LEFT, so the name sits on
                            // the bottom edge of the icon drawn at 58 + 35i.
                            graphics.drawString(itemInfo[game.player.list.table[listIndex][0]][0], 58 + 18, 42 + 32 * (listIndex + 1) + 3 * listIndex + game.rowOffset * 35 - 7, 36);
                            drawCharacterFrame((byte) 88, 117 + 58, 58 + listIndex * 35 + game.rowOffset * 35);
                            graphics.setColor(0);
                            graphics.drawString("" + game.player.list.table[listIndex][1] + "", 225, 42 + 32 * (listIndex + 1) + 3 * listIndex + game.rowOffset * 35 - 7, 40);
                        }

                        graphics.setClip(0, 0, 240, 320);
                        // The background is drawn again at full clip, after the list, so its frame
                        // covers the list rows. The description box below is then clipped to
                        // 20..220 by 215..280.
                        drawBackground(game.screenId);
                        spare = 0;
                        graphics.setClip(20, 215, 200, 65);

                        // 物品描述自下而上滚动
                        int lines;
                        // Only ids up to 54 have a row in enemyStats. Higher ids show their
                        // description text only.
                        if (game.player.list.table[game.selected][0] <= 54) {
                            // 带属性的物品
                            lines = game.text.wrapText(
                                    itemInfo[game.player.list.table[game.selected][0]][2] + "攻:" +
                                            game.enemyStats[game.player.list.table[game.selected][0]][0] + "," +
                                            "防:" + game.enemyStats[game.player.list.table[game.selected][0]][1] + "," +
                                            "敏:" + game.enemyStats[game.player.list.table[game.selected][0]][2] + "," +
                                            "命:" + game.enemyStats[game.player.list.table[game.selected][0]][3] + "," +
                                            "怒:" + game.enemyStats[game.player.list.table[game.selected][0]][4] + "," +
                                            "积:" + game.enemyStats[game.player.list.table[game.selected][0]][5] + "",
                                    20, 280 - game.textScroll, 200, 0, 255, 0xFF0000
                            );
                        } else {
                            // 只有物品描述
                            lines = game.text.wrapText(
                                    itemInfo[game.player.list.table[game.selected][0]][2],
                                    20, 280 - game.textScroll, 200, 0, 255, 0xFF0000
                            );
                        }

                        // 如果还没完全显示完就继续上滚，否则重新开始
                        if (game.textScroll < lines * 18 + 65) {
                            // Painting advances the scroll by one pixel per frame, so the frame
                            // rate sets the scroll speed. The text starts at y = 280 and restarts
                            // once it has moved its own height (18 px per line) plus the 65-pixel
                            // window. Three lines take 54 + 65 = 119 frames.
                            game.textScroll++;
                        } else {
                            game.textScroll = 0;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        if (game.actionResult == 1) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            // The message depends only on the bag having fewer than 40 ids slots,
                            // not on how many are in use.
                            if (inventory.bag.ids.length < 40) {
                                graphics.drawString("您的背包空间不足", 120, 121, 17);
                            } else {
                                graphics.drawString("您的背包已满", 120, 113, 17);
                                graphics.drawString("请先整理一下", 120, 133, 17);
                            }
                        } else if (game.actionResult == 2) {
                            drawPanel(106, 2, 70);
                            graphics.setColor(0);
                            // quantity is zero-based, so the amount bought is quantity + 1. With
                            // quantity 2 and a unit price of 15, the total shown is 45. The unit
                            // price is read from inventory.bag.table, not from the shop list.
                            graphics.drawString("共需元宝:" + (game.quantity + 1) * inventory.bag.table[game.selected][1], 150, 134, 40);
                            graphics.drawString(itemInfo[game.player.list.table[game.selected][0]][0], 150, 161, 40);
                            // A one-digit count is drawn 4 pixels further right than a two-digit
                            // one, so the number stays centred over the same spot.
                            if (game.quantity + 1 < 10) {
                                graphics.drawString("" + (game.quantity + 1) + "", 150 + 24, 140 + 17, 36);
                            } else {
                                graphics.drawString("" + (game.quantity + 1) + "", 150 + 20, 140 + 17, 36);
                            }
                            drawCharacterFrame((byte) game.player.list.table[game.selected][0], 36, 150);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 150 + 20, 103 + 34 - spriteRects[19][4]);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 150 + 20, 125 + 34 + spriteRects[19][4]);
                        } else if (game.actionResult == 3) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("购买成功", 120, 113, 17);
                            graphics.drawString("共有" + itemInfo[game.player.list.table[game.selected][0]][0] + ":" + inventory.bag.countOf(game.player.list.table[game.selected][0]) + "", 120, 133, 17);
                        } else if (game.actionResult == 4) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("元宝不足", 120, 113, 17);
                            graphics.drawString("再去虐点妖怪吧!", 120, 133, 17);
                        } else if (game.actionResult == 9) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("物品数量已满", 120, 121, 17);
                        }
                        break;
                    case 1:
                        spare = 0;
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 0 + 111, 28 - game.tick % 2);
                        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 0 + 111, 195 + game.tick % 2);
                        graphics.setClip(0, 42, 240, 138);
                        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 0 + 42 + game.row * 35 + (32 - spriteRects[21][4] >> 1));
                        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 0 + 42, 42 + game.row * 35 + 8);
                        if (game.player.list.count > 0) {
                            for (listIndex = 0; listIndex < game.player.list.count; listIndex++) {
                                // 只画可见区域内的行
                                if ((58 + 35 * listIndex + game.rowOffset * 35) < 42 || (58 + 35 * listIndex + game.rowOffset * 35) > 180) {
                                    continue;
                                }
                                drawCharacterFrame((byte) game.player.list.ids[listIndex], 58, 58 + 35 * listIndex + game.rowOffset * 35);
                                graphics.setColor(colorOf(itemInfo[game.player.list.ids[listIndex]][1]));
                                graphics.drawString(itemInfo[game.player.list.ids[listIndex]][0], 58 + 18, 42 + 32 * (listIndex + 1) + 3 * listIndex + game.rowOffset * 35 - 7, 36);
                                drawCharacterFrame((byte) 88, 58 + 117, 58 + listIndex * 35 + game.rowOffset * 35);
                                graphics.setColor(0);
                                // Column 1 of counts is indexed by item id, not by list position.
                                graphics.drawString("" + game.player.list.counts[game.player.list.ids[listIndex]][1] + "", 225, 42 + 32 * (listIndex + 1) + 3 * listIndex + game.rowOffset * 35 - 7, 40);
                            }
                        }
                        graphics.setClip(0, 0, 240, 320);
                        // 已装备的物品加标记
                        if (game.currentId == game.player.list.ids[game.selected]) {
                            renderer.drawImage(game.player.list.equippedIcon, 15, 215, 0, 20);
                        }
                        drawBackground(game.screenId);

                        spare = 0;
                        graphics.setClip(20, 215, 200, 65);
                        if (game.player.list.ids[game.selected] <= 54) {
                            // 带属性的物品
                            lines = game.text.wrapText(
                                    itemInfo[game.player.list.ids[game.selected]][2] + "攻:" +
                                            game.enemyStats[game.player.list.ids[game.selected]][0] + "," +
                                            "防:" + game.enemyStats[game.player.list.ids[game.selected]][1] + "," +
                                            "敏:" + game.enemyStats[game.player.list.ids[game.selected]][2] + "," +
                                            "命:" + game.enemyStats[game.player.list.ids[game.selected]][3] + "," +
                                            "怒:" + game.enemyStats[game.player.list.ids[game.selected]][4] + "," +
                                            "积:" + game.enemyStats[game.player.list.ids[game.selected]][5] + "",
                                    20, 280 - game.textScroll, 200, 0, 255, 0xFF0000
                            );
                        } else {
                            // 只有物品描述
                            lines = game.text.wrapText(
                                    itemInfo[game.player.list.ids[game.selected]][2],
                                    20, 280 - game.textScroll, 200, 0, 255, 0xFF0000
                            );
                        }

                        // 如果还没完全显示完就继续上滚，否则重新开始
                        if (game.textScroll < lines * 18 + 65) {
                            game.textScroll++;
                        } else {
                            game.textScroll = 0;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        if (game.actionResult == 6)//出售dialog
                        {

                            drawPanel(106, 2, 70);
                            graphics.setColor(0);
                            graphics.drawString("现有:" + inventory.bag.countOf(game.player.list.ids[game.selected]) + "个", 150, 134, 40);
                            graphics.drawString(itemInfo[game.player.list.ids[game.selected]][0], 150, 161, 40);
                            if (game.quantity < 10) {
                                graphics.drawString("" + (game.quantity + 1) + "", 150 + 24, 140 + 17, 36);
                            } else {
                                graphics.drawString("" + (game.quantity + 1) + "", 150 + 20, 140 + 17, 36);
                            }
                            drawCharacterFrame((byte) game.player.list.ids[game.selected], 36, 150);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 150 + 20, 103 + 34 - spriteRects[19][4]);
                            renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 150 + 20, 125 + 34 + spriteRects[19][4]);
                        } else if (game.actionResult == 7) {

                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("出售成功", 120, 113, 17);
                            // The sale total is the unit value (column 1 of counts, indexed by
                            // item id) times quantity + 1.
                            graphics.drawString("共获得元宝:" + (inventory.bag.counts[inventory.bag.ids[game.selected]][1] * (game.quantity + 1)), 120, 133, 17);
                        } else if (game.actionResult == 8) {
                            drawPanelFrame(106);
                            graphics.setColor(0);
                            graphics.drawString("请先卸下武器", 120, 121, 17);
                        }
                        break;
                }
                break;
            case 12://地图显示;
                // The map is clipped to its frame while it draws. The clip is then reset so the
                // overlay and legend can draw outside it.
                graphics.setClip(0 + 9, 26 + 0, 216 + 5, 221 + 9);
                game.scene.drawMap(renderer);
                graphics.setClip(0, 0, 240, 320);
                game.scene.drawOverlay(renderer);
                graphics.setColor(0);
                renderer.drawImage(board.sprites[0 + 4], 13 + 5, 190 + 5, 0, 20);
                graphics.drawString("当前位置", 45 + 5, 195 + 5, 20);

                renderer.drawImage(board.sprites[0 + 8], 118 + 5, 190 + 5, 0, 20);
                graphics.drawString("任务目标", 150 + 5, 195 + 5, 20);

                renderer.drawImage(board.sprites[0 + 9], 17 + 5, 223 + 5, 0, 20);
                graphics.drawString("封印宝箱场景", 45 + 5, 224 + 5, 20);

                graphics.drawString("2 4 6 8移动,0键退出", 120, 275, 33);
                break;

            case 13://紧急购买

                graphics.setColor(0xfff8c6);
                graphics.fillRect(0, 0, 240, 320);
                drawBackground(game.screenId);
                graphics.setColor(0);
                String[] emergencyItems = {"购    买", "出    售"};
                renderer.drawImage(iconImages[0], 10, 31, 0, 20);
                graphics.drawString("战斗中要合理的", 57, 31, 0);
                graphics.drawString("使用紧急商店。", 57, 51, 0);
                for (int menuIndex = 0; menuIndex < emergencyItems.length; menuIndex++) {
                    graphics.drawString(emergencyItems[menuIndex], 120, 80 + 72 + (menuIndex * 45), 17);
                }
                renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 30, 72 + 82 + game.shopCursor * 45);
                break;
        }
        // The gold counter is drawn after the switch, so it appears on every screen on top of
        // everything else.
        drawDigits(game.gold, (countDigits(game.gold)), 95, 290, 10, 15, frameImage, 6, 20);
    }

}
