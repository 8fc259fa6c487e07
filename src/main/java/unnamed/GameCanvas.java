package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen canvas that also runs as a Runnable. Its drawing helpers share the one graphics
 * field and return the clip to the full 240x320 screen when they finish, and later drawing relies
 * on that reset.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public GameContext state;
    public Graphics graphics;
    public Cell player;
    public Effect renderer;
    public Font font;
    public Inventory inventory;
    private boolean paused;
    public int frameCounter;
    private Image background;

    private Image[] buttonImages2;

    private Image[] panelImages;

    /**
     * In the layout maths, column 3 of a row is used as the sprite's width and column 4 as its
     * height.
     */
    private short[][] spriteRects;
    public String[][] itemInfo;
    private Image[] images;

    /**
     * Draws the task goals. enemyOrder[0] selects the layout, and the entries after it hold the
     * task data. The live progress for each entry sits at the same index in state.itemTable.
     */
    private void drawTaskPanel() {
        if (state.enemyOrder == null || !state.player.loaded) {
            return;
        }
        switch (state.enemyOrder[0]) {
            case 0:
                // Type 0 entries come in triples: name group, name index, and required count. Each
                // row is 18 px below the last, so triple i=4 lands at y 118.
                for (int i = 1; i < state.enemyOrder.length; i+=3) {
                    player.drawText(state.player.targetNames[state.enemyOrder[i]][state.enemyOrder[i + 1]] + ":" + state.itemTable[i + 2] + "/" + state.enemyOrder[i + 2], 10, 100 + (i - 1) / 3 * 18, 0x14, 0xffffff, 0xff);
                }
                if (state.player.stageType == 1 && state.confirmed && state.cellIndex == 0) {
                    player.drawText("请到嫦娥处交任务", 10, 120, 0x14, 0xffffff, 0xff0000);
                }
                if (state.confirmed && state.advanced) {
                    drawPanel(70, 2, 80);
                    graphics.setColor(0);
                    // With item 87 and bonus2 == 8, only the title is shown, lowered to y 85.
                    // Otherwise the title moves up to y 75 to leave room for the purchase hint at
                    // y 95.
                    if (state.player.party.hasItem(87) && state.bonus2 == 8) {
                        graphics.drawString("任务已完成", 120, 85, 0x11);
                    } else {
                        graphics.drawString("任务已完成", 120, 75, 0x11);
                        if (!state.player.party.hasItem(87)) {
                            drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                        }
                    }
                    if (state.bonus2 == 8) {
                        graphics.setColor(0);
                        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the confirm and
                        // cancel labels sit in the two bottom corners.
                        graphics.drawString("确定", 5, 150, 36);
                    }
                }
                break;
            case 1:
                // Type 1 entries come in pairs: item id (a row of itemInfo) and required count.
                for (int i = 1; i < state.enemyOrder.length; i+=2) {
                    player.drawText(itemInfo[state.enemyOrder[i]][0] + ":" + state.itemTable[i + 1] + "/" + state.enemyOrder[i + 1], 10, 100 + (i - 1) / 2 * 18, 0x14, 0xffffff, 0xff);
                }
                if (state.confirmed && state.advanced) {
                    drawPanel(70, 2, 80);
                    graphics.setColor(0);
                    if (state.player.party.hasItem(87) && state.bonus2 == 8) {
                        graphics.drawString("任务已完成", 120, 85, 0x11);
                    } else {
                        graphics.drawString("任务已完成", 120, 75, 0x11);
                        if (!state.player.party.hasItem(87)) {
                            drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                        }
                    }
                    if (state.bonus2 == 8) {
                        graphics.setColor(0);
                        graphics.drawString("确定", 5, 150, 36);
                    }
                }
                break;
            case 2:
                // Type 2 entries come in triples. A positive third value means the player must
                // hold position, and the target in itemTable is in tenths of a second: 150 is
                // shown as 15 seconds.
                for (int i = 1; i < state.enemyOrder.length; i+=3) {
                    if (state.enemyOrder[i + 2] > 0) {
                        if (!state.confirmed) {
                            player.drawText("到达指定地点坚持" + (state.itemTable[i + 2] / 10) + "秒", 10, 100 + (i - 1) / 2 * 18, 0x14, 0xffffff, 0xff);
                        } else {
                            player.drawText("目的达成", 10, 100 + (i - 1) / 2 * 18, 0x14, 0xffffff, 0xff0000);
                            if (state.advanced) {
                                drawPanel(70, 2, 80);
                                graphics.setColor(0);
                                if (state.player.party.hasItem(87) && state.bonus2 == 8) {
                                    graphics.drawString("任务已完成", 120, 85, 0x11);
                                } else {
                                    graphics.drawString("任务已完成", 120, 75, 0x11);
                                    if (!state.player.party.hasItem(87)) {
                                        drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                                    }
                                }
                                if (state.bonus2 == 8) {
                                    graphics.setColor(0);
                                    graphics.drawString("确定", 5, 150, 36);
                                }
                            }
                        }
                    } else if (!state.confirmed) {
                        player.drawText("到达目标地点", 10, 100 + (i - 1) / 2 * 18, 0x14, 0xffffff, 0xff);
                    } else {
                        player.drawText("成功到达目标地点", 10, 100 + (i - 1) / 2 * 18, 0x14, 0xffffff, 0xff0000);
                        if (state.advanced) {
                            drawPanel(70, 2, 80);
                            graphics.setColor(0);
                            if (state.player.party.hasItem(87) && state.bonus2 == 8) {
                                graphics.drawString("任务已完成", 120, 85, 0x11);
                            } else {
                                graphics.drawString("任务已完成", 120, 75, 0x11);
                                if (!state.player.party.hasItem(87)) {
                                    drawColoredText("*筋斗云#已用完请去购买", 20, 95, 200, 0, 0xff, 0xff0000);
                                }
                            }
                            if (state.bonus2 == 8) {
                                graphics.setColor(0);
                                graphics.drawString("确定", 5, 150, 36);
                            }
                        }
                    }
                }
                break;
        }
        // This prompt is drawn after the task switch, so it paints over any completion panel drawn
        // above.
        if (state.bonusReady && state.chargeLevel2 >= 80 && state.bonus2 == 8 && !state.board.levelBounds) {
            drawPanel(70, 2, 80);
            graphics.setColor(0);
            graphics.drawString("是否用筋斗云回城", 120, 75, 0x11);
            graphics.drawString("确定", 5, 150, 36);
            graphics.drawString("取消", 235, 150, 40);
        }
    }
    /**
     * Counts decimal digits: 305 gives 3. Zero gives 0, which drawDigits treats as a single glyph.
     * Negative values count the same as their absolute value.
     */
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
            // With digits == 0 the strip is drawn unshifted, so the first glyph shows.
            graphics.setClip(clipX + (maxDigits - digits) / 2 * width, clipY, width, color);
            renderer.drawImage(digitImage, 0 + clipX + (maxDigits - digits) / 2 * width, clipY, 0, align);
        } else {
            for (int i = 0; i < digits; i++) {
                int placeValue = pow(10, digits - i);
                // Strips the leading digits that are already drawn. For 305 with digits 3, the
                // passes see 305, 5 and 5, and draw 305/100=3, 5/10=0 and 5/1=5.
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
        // Restores the full-screen clip. Without it, every later draw would be confined to the
        // last digit cell.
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

    /**
     * Integer power by repeated multiplication. Any exponent of 0 or below gives 1, and 10^10 or
     * higher overflows int.
     */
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
        // Anchor 17 is TOP|HCENTER, so the frame is centred on the 240 px screen.
        renderer.drawImage(buttonImages2[1], 120, y, 0, 17);
    }
    /**
     * Draws the item list, its scrollbar, the scrolling description, and the popup for
     * state.action. state.coins is the highlighted row, state.energy the selected item index, and
     * state.offset the scroll in rows.
     */
    private void drawEquipPanel() {
        // List area covers y 42..180. Rows are 35 px apart and shifted by offset*35. Only rows
        // whose top lies inside that band are drawn.
        graphics.setClip(0, 42, 240, 138);
        // Minus binds tighter than >>, so this is (32-h)/2, which centres the cursor in the 32 px
        // row.
        renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 42 + state.coins * 35 + (32 - spriteRects[21][4] >> 1));
        renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 42, 42 + state.coins * 35 + 8);
        if (state.player.party.memberCount > 0) {
            for (int i = 0; i < state.player.party.memberCount; i++) {
                if (58 + 35 * i + state.offset * 35 >= 42 && 58 + 35 * i + state.offset * 35 <= 180) {
                    drawCharacter((byte) state.player.party.memberIds[i], 58, 58 + 35 * i + state.offset * 35);
                    graphics.setColor(colorOf(itemInfo[state.player.party.memberIds[i]][1]));
                    graphics.drawString(itemInfo[state.player.party.memberIds[i]][0], 81, 42 + 32 * (i + 1) + 3 * i + state.offset * 35 - 7, 36);
                    graphics.setColor(0);
                    graphics.drawString("" + state.player.party.memberLevels[i] + "", 190, 42 + 32 * (i + 1) + 3 * i + state.offset * 35 - 7, 40);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 205, 35);
        renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 205, 190);
        graphics.setColor(0x67331F);
        graphics.fillRect(212, 45, 1, 135);
        graphics.fillRect(214, 45, 2, 135);
        // The track is 135 px starting at y 45. This branch also covers an empty list, which keeps
        // the division by memberCount below from running with 0 items.
        if (state.energy == 0 && state.player.party.memberCount != 1) {
            graphics.fillRect(211, 47, 6, 6);
            graphics.drawRect(209, 45, 9, 10);
        } else {
            // Thumb position is (energy+1)*(135/count) + 135%count - 10. With 5 items and energy 2
            // that is 3*27-10=71, so y 118. The last item lands at 125, putting the thumb's box at
            // the track end.
            graphics.fillRect(211, 47 + (state.energy + 1) * (135 / state.player.party.memberCount) + 135 % state.player.party.memberCount - 10, 6, 6);
            graphics.drawRect(209, 45 + (state.energy + 1) * (135 / state.player.party.memberCount) + 135 % state.player.party.memberCount - 10, 9, 10);
        }
        // Shows the item count against the capacity of memberIds.
        graphics.drawString("" + state.player.party.memberCount + "/" + state.player.party.memberIds.length + "", 120, 198, 33);
        graphics.setClip(20, 215, 200, 65);
        int textLines;
        // Ids up to 54 also show their six stats, in the same column order as the comparison panel
        // in action 5.
        if (state.player.party.memberIds[state.energy] <= 54) {
            textLines = drawColoredText(itemInfo[state.player.party.memberIds[state.energy]][2] + "攻:" + state.enemyStats[state.player.party.memberIds[state.energy]][0] + "," + "防:" + state.enemyStats[state.player.party.memberIds[state.energy]][1] + "," + "敏:" + state.enemyStats[state.player.party.memberIds[state.energy]][2] + "," + "命:" + state.enemyStats[state.player.party.memberIds[state.energy]][3] + "," + "怒:" + state.enemyStats[state.player.party.memberIds[state.energy]][4] + "," + "积:" + state.enemyStats[state.player.party.memberIds[state.energy]][5] + "", 20, 280 - state.idleTimer, 200, 0, 0xff, 0xff0000);
        } else {
            textLines = drawColoredText(itemInfo[state.player.party.memberIds[state.energy]][2], 20, 280 - state.idleTimer, 200, 0, 0xff, 0xff0000);
        }

        // The description scrolls up one px per frame inside the 65 px clip. It wraps once it has
        // fully left the top, so 3 lines take 119 frames.
        if (state.idleTimer < textLines * 18 + 65) {
            state.idleTimer++;
        } else {
            state.idleTimer = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        // Draws the popup for the current action on top of the list.
        switch (state.action) {
            case 1:
                drawPanelFrame(106);
                String[] menuText = {"使用", "装备", "丢弃"};
                graphics.setColor(0);
                if (state.cursorMode == 1) {
                    graphics.drawString(menuText[0], 45 + spriteRects[21][3], 121, 0);
                    graphics.drawString(menuText[2], 45 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10), 121, 0);
                    // Menu options are 36+w+10 px apart, and the cursor moves one option per step
                    // of enemyDef.
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 40 + (36 + spriteRects[21][3] + 10) * state.enemyDef, 121);
                    break;
                }
                if (state.cursorMode == 2) {
                    graphics.drawString(menuText[2], 25 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10) * state.enemyDef, 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 20 + (36 + spriteRects[21][3] + 10) * state.enemyDef, 121);
                    break;
                }
                if (state.cursorMode == 3) {
                    graphics.drawString(menuText[0], 45 + spriteRects[21][3], 121, 0);
                    graphics.drawString(menuText[2], 45 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10), 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 40 + (36 + spriteRects[21][3] + 10) * state.enemyDef, 121);
                    break;
                }
                if (state.cursorMode == 4) {
                    graphics.drawString(menuText[1], 45 + spriteRects[21][3], 121, 0);
                    graphics.drawString(menuText[2], 45 + spriteRects[21][3] + (36 + spriteRects[21][3] + 10), 121, 0);
                    renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 40 + (36 + spriteRects[21][3] + 10) * state.enemyDef, 121);
                    break;
                }
                if (state.cursorMode == 5) {
                    graphics.drawString("此武器已装备", 120, 121, 0x11);
                    break;
                }
                if (state.cursorMode == 6) {
                    graphics.drawString("此武器已装备", 120, 121, 0x11);
                    break;
                }
                break;
            case 2:
                drawPanelFrame(106);
                graphics.setColor(0);
                if (state.player.party.memberIds[state.energy] == 87) {
                    graphics.drawString("筋斗云已使用", 120, 121, 0x11);
                    break;
                }
                graphics.drawString(itemInfo[state.player.party.memberIds[state.energy]][0] + "已使用", 120, 113, 0x11);
                graphics.drawString("生命  " + state.player.hero.hp + "/" + inventory.stats.maxHp, 120, 133, 0x11);
                break;
            case 3:
                drawPanel(106, 2, 70);
                graphics.setColor(0);
                graphics.drawString("现有:" + inventory.itemCounts.countOf(state.player.party.memberIds[state.energy]) + "个", 150, 134, 40);
                graphics.drawString(itemInfo[state.player.party.memberIds[state.energy]][0], 150, 161, 40);
                // A two-digit quantity starts 4 px further left to stay roughly aligned.
                if (state.hitCount + 1 < 10) {
                    graphics.drawString("" + (state.hitCount + 1) + "", 174, 157, 36);
                } else {
                    graphics.drawString("" + (state.hitCount + 1) + "", 170, 157, 36);
                }
                drawCharacter((byte) state.player.party.memberIds[state.energy], 36, 150);
                renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 170, 137 - spriteRects[19][4]);
                renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 170, 159 + spriteRects[19][4]);
                break;
            case 4:
                drawPanelFrame(106);
                graphics.setColor(0);
                graphics.drawString("丢弃成功", 120, 121, 0x11);
                break;
            case 5:
                // These labels index enemyStats columns 0..5 in order, so their order must follow
                // that table.
                String[] attributeText = {"攻击:", "防御:", "敏捷:", "生命:", "怒气:", "积攒:"};
                drawPanel(20, 2, 220);
                graphics.setColor(0);
                graphics.drawString("是否把" + itemInfo[state.currentId][0], 120, 30, 0x11);
                graphics.drawString("替换为" + itemInfo[state.player.party.memberIds[state.energy]][0], 120, 50, 0x11);
                graphics.setColor(0x4E004);
                graphics.drawString("当前", 20, 80, 0x14);
                graphics.setColor(0);
                for (int i = 0; i < attributeText.length; i++) {
                    graphics.drawString(attributeText[i] + state.enemyStats[state.currentId][i], 20, 100 + 20 * i, 0x14);
                }
                graphics.setColor(0xFF0000);
                graphics.drawString("替换后", 155, 80, 0x14);
                graphics.setColor(0);
                for (int i = 0; i < attributeText.length; i++) {
                    graphics.drawString(attributeText[i], 155, 100 + 20 * i, 0x14);
                }
                for (int i = 0; i < attributeText.length; i++) {
                    if (state.enemyStats[state.player.party.memberIds[state.energy]][i] > state.enemyStats[state.currentId][i]) {
                        graphics.setColor(0x4E004);
                        // Green marks a gain and red a loss. The arrow bobs 0..2 px with
                        // idleTimer.
                        drawArrow(228, 104 + 20 * i - state.idleTimer % 3, 0);
                    } else if (state.enemyStats[state.player.party.memberIds[state.energy]][i] < state.enemyStats[state.currentId][i]) {
                        graphics.setColor(0xFF0000);
                        drawArrow(228, 102 + 20 * i + state.idleTimer % 3, 1);
                    } else {
                        graphics.setColor(0);
                    }
                    // Values start just past the width of two full-width characters, after the
                    // label column.
                    graphics.drawString("" + state.enemyStats[state.player.party.memberIds[state.energy]][i] + "", 155 + 2 * font.stringWidth("我") + 5, 100 + 20 * i, 0x14);
                }
                if (state.cursorMode != 0) {
                    drawPanelFrame(106);
                }
                switch (state.cursorMode) {
                    case 1:
                        graphics.setColor(0);
                        graphics.drawString("当前等级不足", 120, 121, 0x11);
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.drawString(itemInfo[state.player.party.memberIds[state.energy]][0] + "已装备", 120, 121, 0x11);
                        break;
                }
        }
    }
}
