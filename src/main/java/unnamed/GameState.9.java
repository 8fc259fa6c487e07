package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {

   public GameScreen state;
   public Graphics graphics;
   public Camera player;
   public SpriteRenderer renderer;
   public Font font;
   public Party inventory;
   private boolean paused;
   public int frameCounter;
   private Image background;
   private Image[] iconImages;
   private Image[] effectImages2;
   private Image[] panelImages;
   private Image frameImage;
   private short[][] spriteRects;
   private String[] craftingTips;
   public byte groupCount;
   public String[] dropHints;
   public byte[][] codeGrid;
   private String[] descriptions2;
   public String[][][] dialogLines2;
   public String[][] itemInfo;
   private String[][] nameTable;
   private Image[] images;

   // Paints the disassemble, forge and skill-upgrade screens and their result dialogs.
   private void paintForgeScreen() {
      // Screens 30 and 31 fill their own dark background, and screen 10 chooses its background per
      // branch, so only the other screens get the shared backdrop here.
      if (state.commandCode != 30 && state.commandCode != 31 && state.commandCode != 10) {
         graphics.setColor(16775366);
         graphics.fillRect(0, 0, 240, 320);
         drawBackground(state.commandCode);graphics.setColor(0);
      }
      int unusedX = 0;
      int unusedY = 0;
      int unusedLine = 0;
      int unusedColumn = 0;
      int unusedIndex = 0;
      switch(state.commandCode) {
         case 5:
            // Sub-state 0, 1 or 6 shows the forge list from codeGrid, and every other value shows
            // the disassemble list from candidates, so its dialog cases 3 to 5 can only appear
            // here.
            if (state.damageDealt >= 2 && state.damageDealt != 6) {


               // Subtraction binds tighter than the shift, so this is (240 - width) / 2 and
               // centres the frame. The top piece moves up by 1 pixel on odd frames while the
               // flipped bottom piece moves down, so the two pulse apart.
               renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 240 - spriteRects[19][3]  >> 1, 30 - (state.mode % 2));
               renderer.drawTransformed(panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 240 - spriteRects[19][3] >> 1, 195 + state.mode % 2);
               unusedX = 0;
               unusedY = 0;
               graphics.setClip(0, 43, 240, 138);
               // The list viewport is 138 pixels from y 43, with rows 35 apart (32-pixel icon plus
               // 3 gap). The pointer is centred in its 32-pixel row, e.g. height 20 on row 2 gives
               // 43 + 70 + 6 = 119.
               renderer.drawTransformed(panelImages[0], spriteRects[21][1],  spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 43 + state.cursorY * 35 + (32 - spriteRects[21][4] >> 1));
               renderer.drawTransformed(panelImages[0], spriteRects[20][1],  spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 42, 43 + state.cursorY * 35 + 8);

               for(int index = 0; index < state.canAct; ++index) {
                  // Rows are skipped when their icon centre, 59 + 35 * (index + offset), falls
                  // outside 43..181. For example, offset -1 hides index 0 (y 24) and shows index 1
                  // (y 59).
                  if (59 + 35 * index + state.offset * 35 >= 43 && 59 + 35 * index + state.offset * 35 <= 43 + 138) {
                     this.drawCharacter((byte)state.candidates[index], 58, 59 + 35 * index + state.offset * 35);
                     graphics.setColor(colorOf(itemInfo[state.candidates[index]][1]));
                     // This baseline simplifies to 68 + 35 * (index + offset), so the name's
                     // bottom-left sits 9 pixels below the icon centre. Anchor 36 is BOTTOM|LEFT,
                     // and the count below uses 40, BOTTOM|RIGHT.
                     this.graphics.drawString(this.itemInfo[state.candidates[index]][0], 81, 43 + 32 * (index + 1) + 3 * index + state.offset * 35 - 7, 36);
                     this.graphics.setColor(0);
                     graphics.drawString("" + this.inventory.hud.countOf(state.candidates[index]), 190, 43 + 32 * (index + 1) + 3 * index + state.offset * 35 - 7, 40);
                  }
               }

               graphics.setClip(0, 0, 240, 320);
               unusedLine = 0;
               unusedColumn = 0;
               unusedIndex = 0;
               // The list row is picked by cursorX while the highlight above uses cursorY. The
               // equipped icon appears only when currentId matches the candidate at cursorX.
               if (state.currentId == state.candidates[state.cursorX]) {
                  renderer.drawImage(state.player.hud.equippedIcon, 15, 215, 0, 20);
               }

               graphics.setClip(20, 215, 200, 65);
               // The description scrolls inside a 65-pixel clip. It starts at y 280, the clip's
               // bottom edge, and rises one pixel per frame. It restarts once idleTimer passes
               // lineCount * 18 + 65, e.g. 3 lines wrap after 119 frames.
               int lineCount = drawColoredText(itemInfo[state.candidates[state.cursorX]][2], 20, 280 - state.idleTimer, 200, 0, 255, 16711680);
               if (state.idleTimer < lineCount * 18 + 65) {
                  ++state.idleTimer;
               } else {
                  state.idleTimer = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               switch(state.damageDealt) {
                  case 3:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     // The same sub-state shows one of two messages, depending on whether the
                     // bag's slot array is shorter than 40.
                     if (this.inventory.hud.slots.length < 40) {
                        this.graphics.drawString("您的背包空间不足", 120, 121, 17);
                     } else {
                        this.graphics.drawString("背包有３个以上", 120, 113, 17);
                        this.graphics.drawString("空格才能分解", 120, 133, 17);
                     }
                     break;
                  case 4:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("是否分解" + this.itemInfo[state.candidates[state.cursorX]][0] + "?", 120, 121, 17);
                     break;
                  case 5:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     this.graphics.drawString("请先卸下武器", 120, 121, 17);
               }

            } else {


               renderer.drawTransformed(this.panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 0, 240 - spriteRects[19][3] >> 1, 30 - (state.mode % 2));
               renderer.drawTransformed(this.panelImages[0], spriteRects[19][1], spriteRects[19][2], spriteRects[19][3], spriteRects[19][4], 1, 240 - spriteRects[19][3] >> 1, 195 + state.mode % 2);
               unusedX = 0;
               unusedY = 0;
               graphics.setClip(0, 43, 240, 138);
               renderer.drawTransformed(panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 12, 43 + state.cursorY * 35 + (32 - spriteRects[21][4] >> 1));
               renderer.drawTransformed(panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 42, 43 + state.cursorY * 35 + 8);
               byte entry = 0;

               // Groups 0 to groupCount inclusive are shown, and entry numbers them as one
               // continuous list across groups. It uses the same row geometry as the disassemble
               // list, but tests visibility on the text baseline instead of the icon centre.
               for(byte group = 0; group < this.groupCount + 1; ++group) {
                  for(byte slot = 0; slot < this.codeGrid[group].length; ++slot) {
                     if (43 + 32 * (entry + 1) + 3 * entry + state.offset * 35 - 7 >= 43 && 43 + 32 * (entry + 1) + 3 * entry + state.offset * 35 - 7 <= 43 + 138) {
                        this.drawCharacter(this.codeGrid[group][slot], 58, 59 + 35 * entry + state.offset * 35);
                        graphics.setColor(colorOf(itemInfo[this.codeGrid[group][slot]][1]));
                        this.graphics.drawString(this.itemInfo[this.codeGrid[group][slot]][0], 81, 43 + 32 * (entry + 1) + 3 * entry + state.offset * 35 - 7, 36);
                     }

                     ++entry;
                  }
               }

               graphics.setClip(0, 0, 240, 320);
               unusedLine = 0;
               // descriptions2 is indexed by cursorX here, not by the item id of the highlighted
               // row.
               drawColoredText(descriptions2[state.cursorX], 20, 215, 200, 0, 255, 16711680);
               switch(state.damageDealt) {
                  case 1:
                     String[] labels = new String[]{"攻击:", "防御:", "敏捷:", "生命:", "怒气:", "积攒:"};
                     drawPanel(20, 2, 220);
                     graphics.setColor(0);
                     this.graphics.drawString("是否炼制" + this.itemInfo[state.effect][0], 120, 30, 17);
                     // Column 8 of enemyStats is compared with the player's level to colour the
                     // requirement line. Columns 0 to 5 line up with the six labels below.
                     if (this.inventory.player.level >= state.enemyStats[state.effect][8]) {
                        graphics.setColor(318468);
                     } else {
                        graphics.setColor(16711680);
                     }

                     this.graphics.drawString("装备等级" + this.state.enemyStats[state.effect][8] + "", 120, 50, 17);
                     graphics.setColor(0);
                     this.graphics.drawString("当前", 20, 80, 20);

                     for(int i = 0; i < labels.length; ++i) {
                        this.graphics.drawString(labels[i] + state.enemyStats[state.currentId][i], 20, 100 + 20 * i, 20);
                     }

                     graphics.setColor(0);
                     this.graphics.drawString("炼制后", 155, 80, 20);

                     int stat;
                     for(stat = 0; stat < labels.length; ++stat) {
                        this.graphics.drawString(labels[stat], 155, 100 + 20 * stat, 20);
                     }

                     for(stat = 0; stat < labels.length; ++stat) {
                        // Each stat of the target item (effect) is compared with the current one
                        // (currentId). A gain gets an arrow bobbing upward over a 3-frame cycle, a
                        // loss one bobbing downward, and equal values are drawn in black with no
                        // arrow.
                        if (state.enemyStats[state.effect][stat] > state.enemyStats[state.currentId][stat]) {
                           graphics.setColor(318468);
                           drawArrow(228, 104 + 20 * stat - state.mode % 3, 0);
                        } else if (state.enemyStats[state.effect][stat] < state.enemyStats[state.currentId][stat]) {
                           graphics.setColor(16711680);
                           drawArrow(228, 102 + 20 * stat + state.mode % 3, 1);
                        } else {
                           graphics.setColor(0);
                        }

                        // Values start two glyph widths plus 5 pixels right of x 155, so they
                        // clear the labels drawn at 155.
                        graphics.drawString("" + state.enemyStats[state.effect][stat], 155 + 2 * this.font.stringWidth("我") + 5, 100 + 20 * stat, 20);
                     }
                     break;
                  case 6:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     // The message names the first item of the last group,
                     // codeGrid[groupCount][0].
                     this.graphics.drawString("" + this.itemInfo[this.codeGrid[this.groupCount][0]][0] + "开启", 120, 121, 17);
               }

            }
            break;
         case 8:
            this.renderer.drawImage(this.effectImages2[1], 10, 29, 0, 20);
            this.graphics.drawString("变身后可以发动", 62, 29, 0);
            this.graphics.drawString("超强的技能!", 62, 49, 0);
            renderer.drawTransformed(this.panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 22, 120 + state.cursorX * 30);
            renderer.drawTransformed(this.panelImages[0], spriteRects[20][1], spriteRects[20][2], spriteRects[20][3], spriteRects[20][4], 0, 45, 120 + state.cursorX * 30);

            int row;
            // Rows are 30 pixels apart, matching the cursor drawn at 120 + cursorX * 30. A skill
            // level of 0 shows the not-learned text instead of a number.
            for(row = 0; row < this.dialogLines2[2].length; ++row) {
               graphics.setColor(0);
               this.graphics.drawString(this.dialogLines2[2][row][0], 53, 119 + row * 30, 0);
               if (state.player.skillLevels[row] == 0) {
                  graphics.setColor(16711680);
                  this.graphics.drawString("未学会", 180, 119 + row * 30, 24);
               } else {
                  this.graphics.drawString("" + state.player.skillLevels[row], 130, 119 + row * 30, 20);
                  this.graphics.drawString("级", 180, 119 + row * 30, 24);
               }
            }

            unusedLine = 0;
            unusedColumn = 0;
            unusedIndex = 0;
            graphics.setClip(20, 215, 200, 65);
            // The description comes from nameTable[skill][current level], so it changes as the
            // skill levels up. It scrolls the same way as the item description.
            int skillLines = drawColoredText(this.nameTable[state.cursorX][this.inventory.skillLevels[state.cursorX]], 20, 280 - state.idleTimer, 200, 0, 255, 16711680);
            if (state.idleTimer < skillLines * 18 + 65) {
               ++state.idleTimer;
            } else {
               state.idleTimer = 0;
            }

            graphics.setClip(0, 0, 240, 320);
            switch(state.damageDealt) {
               case 1:
                  drawPanelFrame(106);
                  graphics.setColor(0);
                  this.graphics.drawString("此技能已达最高级", 120, 121, 17);
            }
            break;
         case 10:
            // Sub-states below 5 show the weapon-forge materials. Higher ones reuse this screen
            // code for skill-upgrade materials, with background 5.
            if (state.damageDealt < 5) {
               graphics.setColor(16775366);
               graphics.fillRect(0, 0, 240, 320);
               drawBackground(state.commandCode);
               graphics.setColor(0);
               graphics.drawString("炼制材料", 120, 32, 17);

               // dropTable holds pairs: an even index is an item id and the following odd index
               // its required count. row >> 1 is the pair number, e.g. row 4 draws at y 70 + 74 =
               // 144.
               for(row = 0; row < state.dropTable.length; row += 2) {
                  graphics.setColor(0);
                  graphics.drawString(this.itemInfo[state.dropTable[row]][0], 15, 70 + 37 * (row >> 1), 20);
                  this.drawCharacter((byte)state.dropTable[row], 105, 80 + 37 * (row >> 1));
                  graphics.drawString("" + state.dropTable[row + 1], 185, 70 + 37 * (row >> 1), 20);
                  graphics.drawString("/", 175, 70 + 37 * (row >> 1), 17);
                  // Id 88 is checked against state.gold instead of the bag count. In both cases
                  // the owned amount is coloured by whether it meets the requirement.
                  if (state.dropTable[row] == 88) {
                     if (state.gold >= state.dropTable[row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        this.graphics.setColor(16711680);
                     }

                     graphics.drawString("" + state.gold, 165, 70 + 37 * (row >> 1), 24);
                  } else {
                     if (this.inventory.hud.countOf(state.dropTable[row]) >= state.dropTable[row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        graphics.setColor(16711680);
                     }

                     graphics.drawString("" + this.inventory.hud.countOf(state.dropTable[row]), 165, 70 + 37 * (row >> 1), 24);
                  }
               }

               drawColoredText(this.dropHints[state.cursorX], 15, 220, 210, 0, 255, 16711680);
               switch(state.damageDealt) {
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

                     // Only non-zero commandLog entries are listed, and shown packs them into
                     // consecutive 21-pixel lines.
                     for(byte slot = 0; slot < state.commandLog.length; ++slot) {
                        if (state.commandLog[slot] != 0) {
                           this.graphics.drawString(this.itemInfo[state.commandLog[slot]][0], 120, 50 + shown * 21, 17);
                           ++shown;
                        }
                     }
                     break;
                  case 3:
                     drawPanelFrame(106);
                     graphics.setColor(0);
                     if (this.inventory.hud.slots.length < 40) {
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
               drawBackground(5);graphics.setColor(0);
               graphics.drawString("升级技能所需材料", 120, 32, 17);

               // recipes[skill][current level] uses the same id/count pair layout as dropTable,
               // with id 88 again read from gold.
               for(row = 0; row < state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]].length; row += 2) {
                  graphics.setColor(0);
                  graphics.drawString(this.itemInfo[state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row]][0], 30, 73 + 37 * (row >> 1), 20);
                  this.drawCharacter((byte)state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row], 120, 80 + 37 * (row >> 1));
                  graphics.drawString("" + state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row + 1], 197, 73 + 37 * (row >> 1), 20);
                  graphics.drawString("/", 187, 73 + 37 * (row >> 1), 17);
                  if (state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row] == 88) {
                     if (state.gold >= state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        graphics.setColor(16711680);
                     }

                     graphics.drawString("" + this.state.gold, 177, 73 + 37 * (row >> 1), 24);
                  } else {
                     if (this.inventory.hud.countOf(state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row]) >= state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row + 1]) {
                        graphics.setColor(319492);
                     } else {
                        graphics.setColor(16711680);
                     }

                     graphics.drawString("" + this.inventory.hud.countOf(state.recipes[state.cursorX][this.inventory.skillLevels[state.cursorX]][row]), 177, 73 + 37 * (row >> 1), 24);
                  }
               }

               unusedLine = 0;
               unusedColumn = 0;
               unusedIndex = 0;
               graphics.setClip(20, 215, 200, 65);
               int lineCount = drawColoredText(this.state.dialogText[state.cursorX][this.inventory.skillLevels[state.cursorX]], 20, 280 - state.idleTimer, 200, 0, 255, 16711680);
               if (state.idleTimer < lineCount * 18 + 65) {
                  ++state.idleTimer;
               } else {
                  state.idleTimer = 0;
               }

               graphics.setClip(0, 0, 240, 320);
               switch(state.damageDealt) {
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
                     // The success message differs on whether the skill's level is 0 or not.
                     if (this.inventory.skillLevels[state.cursorX] == 0) {
                        this.graphics.drawString(this.dialogLines2[2][state.cursorX][0] + "已学会", 120, 121, 17);
                     } else {
                        this.graphics.drawString(this.dialogLines2[2][state.cursorX][0] + "升级成功", 120, 121, 17);
                     }
               }

            }
            break;
         case 19:
            this.renderer.drawImage(this.iconImages[2], 10, 32, 0, 20);
            drawColoredText(this.craftingTips[state.cursorX], 50, 30, 175, 0, 255, 16711680);
            // The three entries are 52 pixels apart, and the pointer uses the same spacing from
            // cursorX.
            String[] menuLabels = new String[]{"分解武器", "炼制武器", "技  能"};

            for(int i = 0; i < menuLabels.length; ++i) {
               this.graphics.drawString(menuLabels[i], 120, 126 + i * 52, 17);
            }

            renderer.drawTransformed(this.panelImages[0], spriteRects[21][1], spriteRects[21][2], spriteRects[21][3], spriteRects[21][4], 0, 30, 126 + state.cursorX * 52);
            if (state.damageDealt != 0) {
               drawPanelFrame(106);
               graphics.setColor(0);
               this.graphics.drawString("完成主线任务一开启", 120, 121, 17);
            }
            break;
         case 30:
            graphics.setColor(1449006);
            graphics.fillRect(0, 0, 240, 320);
            drawSmithFrames(120, 190);
            // The result dialog appears only in sub-states 0 and 6, on top of the animation.
            if (state.damageDealt == 0 || state.damageDealt == 6) {
               drawPanelFrame(106);
               graphics.setColor(0);
               this.graphics.drawString("" + this.itemInfo[state.effect][0] + "已炼制成功", 120, 121, 17);
            }
            break;
         case 31:
            graphics.setColor(1449006);
            graphics.fillRect(0, 0, 240, 320);
            if (state.damageDealt == 0) {
               // Before the breakdown starts, the item blinks: odd frames cover it with a 32x32
               // square centred on (120, 160), i.e. 104 = 120 - 16.
               if (state.mode % 2 == 0) {
                  drawCharacter((byte)state.candidates[state.cursorX], 120, 160);
               } else {
                  graphics.setColor(16777215);
                  graphics.fillRect(104, 144, 32, 32);
               }
            } else {
               drawAnalyzeFrames(120, 160);
               if (state.damageDealt == 2) {
                  drawPanel(50, 2, 200);
                  graphics.setColor(0);
                  this.graphics.drawString("分解" + this.itemInfo[state.candidates[state.cursorX]][0] + "得到材料", 120, 55, 17);byte shown = 0;

                  // A slotIndex of -1 marks an empty result, and shown keeps the listed materials
                  // on consecutive 37-pixel rows. Each count comes from actionCounts at the same
                  // slot index.
                  for(byte slot = 0; slot < state.slotIndex.length; ++slot) {
                     if (state.slotIndex[slot] != -1) {
                        this.graphics.drawString(this.itemInfo[state.slotIndex[slot]][0], 20, 95 + 37 * shown, 20);
                        drawCharacter(state.slotIndex[slot], 130, 100 + 37 * shown);
                        graphics.drawString("" + state.actionCounts[slot], 220, 95 + 37 * shown, 24);
                        ++shown;
                     }
                  }

                  graphics.setColor(0);
                  this.graphics.drawString("确定", 5, 250, 36);
                  // The hint is drawn on 3 of every 4 frames, so it flashes.
                  if (state.mode % 4 < 3) {
                     player.drawBorderedString("用材料可炼制更强武器", 120, 315, 33, 16777215, 255);
                  }
               }
            }
      }

      // The gold counter is drawn on every screen except the two full-screen animations, 30 and
      // 31.
      if (state.commandCode != 30 && state.commandCode != 31) {
         this.drawDigits(state.gold, countDigits(state.gold), 95, 290, 10, 15, frameImage, 6, 20);
      }

   }
}
