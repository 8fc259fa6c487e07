package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas drawing routines. Each one draws through painter, spriteRenderer or graphics, so these
 * must be set before any routine runs.
 */
public final class GameState extends Canvas implements Runnable
{

    public Game           game;
    public Graphics       graphics;
    public SpriteRenderer spriteRenderer;
    public Painter        painter;
    public World          world;
    public Audio          audio;
    private boolean       running;
    private Image[]       spriteImages;
    public int            mode;
    private Image[]       npcPortraits;
    private Image[]       dialogBoxImages;
    private Image[]       menuImages;
    private Image         digitImage;
    private short[][]     menuFrames;
    private short[][][]   menuLayouts;
    public Image          mapImage;
    private short[][]     locationPositions;
    private Image[]       mapImages;
    private short[][]     mapFrames;
    private short[][][]   mapSprites;
    private Image[][]     layerImages;
    private short[][][]   layerFrames;
    private short[]       layerAnimations;
    private short[]       layerSteps;
    private Image[]       effectImages;
    private short[][]     effectFrames;
    public short[][][][]  layerSprites;
    private short[][]     layerSequences;
    private short[][][]   effectSprites;
    // vertical bobbing offset per frame
    public byte[]         bobOffsets;
    public byte           helpTopic;
    public byte           helpPage;
    public String[][]     helpTexts;
    private Image[]       uiImages;
    public int            dialogHeight;

    /**
     * Text top is 320 - dialogHeight + 7, so dialogHeight has to match the box drawn at the bottom
     * edge. action2 values outside 0 to 5 draw only the empty box.
     */
    private void drawNpcDialog()
    {
        painter.drawImage(dialogBoxImages[0], 120, 320, 0, 33);
        graphics.setColor(0x000000);
        switch ( game.action2 )
        {
        case 0:
            painter.drawImage(npcPortraits[1], 7, 312, 0, 36);
            drawWrappedText("最近神仙们事情很多,麻烦大圣了~", 48, 320 - dialogHeight + 7, 188, 0);
            break;
        case 1:
            painter.drawImage(npcPortraits[0], 7, 312, 0, 36);
            drawWrappedText("大圣啊,这次天庭就靠你了!", 48, 320 - dialogHeight + 7, 188, 0);
            break;
        case 2:
            painter.drawImage(npcPortraits[0], 7, 312, 0, 36);
            drawWrappedText("大圣，这里可以买卖物品!", 48, 320 - dialogHeight + 7, 188, 0);
            break;
        case 3:
            painter.drawImage(npcPortraits[2], 7, 312, 0, 36);
            drawWrappedText("这里能分解、炼制武器和升级技能!", 48,
                     320 - dialogHeight + 7, 188, 0);
            break;
        case 4:
            painter.drawImage(npcPortraits[1], 7, 312, 0, 36);
            // The last two arguments are 0x0000FF and 0xFF0000.
            drawColoredText("大圣,有麻烦了,去找*太白金星#打听一下吧~", 48,
                     320 - dialogHeight + 7, 188, 0, 255,
                     16711680);
            break;
        case 5:
            painter.drawImage(npcPortraits[1], 7, 312, 0, 36);
            drawColoredText("还是先把这个委托完成了吧!", 48, 320 - dialogHeight + 7, 188, 0,
                     255, 16711680);
            break;
        }
    }

    /**
     * The call order sets the stacking: audio's drawing goes first, then the layers, then the
     * marker and the player on top.
     */
    private void renderItems()
    {
        audio.draw(painter);
        for ( int layer = 0; layer < layerImages.length; layer++ )
        {
            drawLayer(layer);
        }
        // Runs after the layers are drawn and before the marker and player. Whatever it changes
        // therefore shows on the marker and player this frame, but on the layers only next frame.
        world.update();
        world.drawMarker(world.player.markerBase - world.player.markerOffset,
                 world.player.markerX, world.player.markerFlags,
                 world.player.markerY);
        world.player.draw(spriteRenderer);
    }

    /**
     * Draws effect 0 once per active target, all at the same spot. That spot is 50 pixels above
     * the player for sizeType 0, 100 for sizeType 1, and nothing is drawn for other sizes.
     * targetsShown is only ever cleared here, and only when no target is active.
     */
    private void drawActiveTargets()
    {
        boolean l = false;
        for ( int i = 0; i < game.activeTargets.length; i++ )
        {
            if ( game.activeTargets[i] )
            {
                if ( world.player.sizeType == 0 )
                {
                    drawSprites(0, world.player.x,
                             world.player.y - 50);
                }
                else if ( world.player.sizeType == 1 )
                {
                    drawSprites(0, world.player.x,
                             world.player.y - 100);
                }
                l = true;
            }
        }
        if ( !l )
        {
            game.targetsShown = false;
        }
    }

    /**
     * Only sides 0 and 1 have marker spots, at (270, 130) and (145, 155); any other value draws
     * nothing. The current side shows sprite 20 once confirmed and sprite 21 before that. Any
     * other side shows sprite 5 only while its sideStates entry is 1. bobOffsets needs at least
     * four entries, because it is indexed by frameCount % 4.
     */
    private void drawTurnMarker(int i)
    {
        if ( game.battle.active )
        {
            if ( game.battle.currentSide == i )
            {
                if ( game.confirmed )
                {
                    if ( i == 0 )
                    {
                        drawSprites(20, 270,
                                 130 - bobOffsets[game.frameCount % 4]);
                        return;
                    }
                    else if ( i == 1 )
                    {
                        drawSprites(20, 145,
                                 155 - bobOffsets[game.frameCount % 4]);
                        return;
                    }
                }
                else if ( i == 0 )
                {
                    drawSprites(21, 270,
                             130 - bobOffsets[game.frameCount % 4]);
                    return;
                }
                else if ( i == 1 )
                {
                    drawSprites(21, 145,
                             155 - bobOffsets[game.frameCount % 4]);
                    return;
                }

            }
            else if ( game.sideStates[i] == 1 )
            {
                if ( i == 0 )
                {
                    drawSprites(5, 270,
                             130 - bobOffsets[game.frameCount % 4]);
                    return;
                }
                else if ( i == 1 )
                {
                    drawSprites(5, 145,
                             155 - bobOffsets[game.frameCount % 4]);
                    return;
                }
            }

        }
        else if ( game.sideStates[i] == 1 )
        {
            if ( i == 0 )
            {
                drawSprites(5, 270,
                         130 - bobOffsets[game.frameCount % 4]);
                return;
            }
            else if ( i == 1 )
            {
                drawSprites(5, 145,
                         155 - bobOffsets[game.frameCount % 4]);
                return;
            }
        }
    }

    /**
     * Layer n sits at x = 150 + 120 * n, so layer 0 is at 150 and layer 1 at 270. Sprite y is 235
     * plus each entry's fourth value. layerAnimations[layer] must be a valid index into
     * layerSprites[layer].
     */
    private void drawLayer(int layer)
    {
        // For every layer except 1, the marker is drawn before the sprites, so it lies beneath
        // them.
        if ( layer != 1 )
        {
            world.drawMarker(27, 150 + 120 * layer, 0, 236);
        }
        for ( int j = 0; j < layerSprites[layer][layerAnimations[layer]].length; j++ )
        {
            drawSprite(spriteRenderer, layerSprites[layer][layerAnimations[layer]][j][0],
                     layerSprites[layer][layerAnimations[layer]][j][1],
                     150 + 120 * layer,
                     layerSprites[layer][layerAnimations[layer]][j][2],
                     235 + layerSprites[layer][layerAnimations[layer]][j][3],
                     true, layerImages[layer], false,
                     layerFrames[layer]);
            // Layer 1 draws its marker after each sprite instead, keyed on the first entry's
            // fourth value. A value of 10 gives 80 + 10 + 105 = 195.
            if ( layer == 1 )
            {
                world.drawMarker(
                         80 + (layerSprites[layer][layerAnimations[layer]][0][3] + 105),
                         270, 0, 236);
            }
        }
        // Drawn last so the turn marker stays on top of the layer.
        drawTurnMarker(layer);
    }

    /**
     * Steps layer i through its sequence, one entry per call. Once the step passes the end, that
     * call only resets the step and keeps the last animation. A sequence {3, 4} therefore shows 3,
     * 4, 4, then 3 again, so n entries take n + 1 calls per cycle.
     */
    public final void advanceFrame(int i)
    {
        if ( layerSteps[i] < layerSequences[i].length )
        {
            layerAnimations[i] = layerSequences[i][layerSteps[i]];
            layerSteps[i]++;
            return;
        }
        layerSteps[i] = 0;
    }

    public final void drawSprites(int id, int posX, int posY)
    {
        for ( int i = 0; i < effectSprites[id].length; i++ )
        {
            drawSprite(spriteRenderer, effectSprites[id][i][0],
                     effectSprites[id][i][1],
                     posX, effectSprites[id][i][2],
                     posY + effectSprites[id][i][3],
                     true, effectImages, false, effectFrames);
        }

    }

    /**
     * Every y has scrollY subtracted, so the whole map shifts up as scrollY grows. Rows 13 to 15
     * of mapSprites are shared markers, while rows from 0 upward belong to single locations. The
     * two only stay distinct while locationCount is at most 13.
     */
    private void drawBattleField(int scrollY)
    {
        painter.drawImage(mapImage, 0, 0 - scrollY, 0, 0);
        for ( int i = 0; i < game.locationCount; i++ )
        {
            if ( game.selectedLocation != i )
            {
                // Columns 1 to 4 of a mapFrames row feed the region arguments; column 0 is not
                // read here.
                painter
                       .drawRegion(mapImages[0],
                                mapFrames[mapSprites[15][0][0]][1],
                                mapFrames[mapSprites[15][0][0]][2],
                                mapFrames[mapSprites[15][0][0]][3],
                                mapFrames[mapSprites[15][0][0]][4],
                                0, locationPositions[i][0]
                                      + mapSprites[15][0][2],
                                locationPositions[i][1]
                                      + mapSprites[15][0][3]
                                      - scrollY);
                // Quest icons appear only over unselected locations, only during battle and only
                // before confirmation. They are nudged 1 pixel down while frameCount % 4 < 2,
                // which gives two frames down and two up.
                if ( game.battle.active )
                {
                    for ( int m = 0; m < game.quests.entries.length; m++ )
                    {
                        if ( game.quests.entries[m][0] == i )
                        {
                            if ( !game.confirmed )
                            {
                                game.quests
                                       .drawIcon(
                                                painter,
                                                locationPositions[game.quests.entries[m][0]][0]
                                                         + mapSprites[15][0][2]
                                                         + 15,
                                                locationPositions[game.quests.entries[m][0]][1]
                                                         + mapSprites[15][0][3]
                                                         + (game.frameCount % 4 < 2 ? 1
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
                // When selected, location 0 uses marker row 13 and every other location uses row
                // 14.
                if ( i != 0 )
                {
                    painter
                           .drawRegion(mapImages[0],
                                    mapFrames[mapSprites[14][0][0]][1],
                                    mapFrames[mapSprites[14][0][0]][2],
                                    mapFrames[mapSprites[14][0][0]][3],
                                    mapFrames[mapSprites[14][0][0]][4],
                                    0, locationPositions[i][0]
                                          + mapSprites[14][0][2],
                                    locationPositions[i][1]
                                          + mapSprites[14][0][3]
                                          - scrollY);
                }
                else
                {
                    painter
                           .drawRegion(mapImages[0],
                                    mapFrames[mapSprites[13][0][0]][1],
                                    mapFrames[mapSprites[13][0][0]][2],
                                    mapFrames[mapSprites[13][0][0]][3],
                                    mapFrames[mapSprites[13][0][0]][4],
                                    0, locationPositions[i][0]
                                          + mapSprites[13][0][2],
                                    locationPositions[i][1]
                                          + mapSprites[13][0][3]
                                          - scrollY);
                }
                // The selected location's own sprites bob 1 pixel up on the same frames that the
                // quest icons move down.
                for ( int n = 0; n < mapSprites[i].length; n++ )
                {
                    painter
                           .drawRegion(mapImages[0],
                                    mapFrames[mapSprites[i][n][0]][1],
                                    mapFrames[mapSprites[i][n][0]][2],
                                    mapFrames[mapSprites[i][n][0]][3],
                                    mapFrames[mapSprites[i][n][0]][4],
                                    0, locationPositions[i][0]
                                          + mapSprites[i][n][2],
                                    locationPositions[i][1]
                                          + mapSprites[i][n][3]
                                          - (game.frameCount % 4 < 2 ? 1
                                                  : 0) - scrollY);
                }
            }
        }

        graphics.setColor(0x000000);
        painter.drawImage(dialogBoxImages[0], 120, 320, 0, 33);
        // Anchor 17 is TOP | HCENTER. The lines start 7 pixels below the dialog top and are 18
        // pixels apart.
        graphics.drawString("２、８键移动", 120, 320 - dialogHeight + 7, 17);
        graphics.drawString("５键进入", 120, 320 - dialogHeight + 18 + 7, 17);
    }

    private void drawBackground(int i)
    {
        for ( int k = 0; k < menuLayouts[i].length; k++ )
        {
            drawSprite(spriteRenderer, menuLayouts[i][k][0],
                     menuLayouts[i][k][1], 0,
                     menuLayouts[i][k][2], menuLayouts[i][k][3],
                     true, menuImages, true, menuFrames);
        }
    }

    private void drawPauseScreen()
    {
        drawPanel(1, 2, 315);
        graphics.setColor(0x000000);
        graphics.drawString("暂停", 120, 160, 17);
        drawLabel("返回", 200, 295);
    }

    private void drawMenuScreen()
    {
        graphics.setColor(16775366);
        graphics.fillRect(0, 0, 240, 320);
        // Page 1 adds two 13-pixel side stripes, at x 8 to 20 and x 219 to 231.
        if ( game.menuPage == 1 )
        {
            graphics.setColor(12414773);
            graphics.fillRect(8, 0, 13, 320);
            graphics.fillRect(219, 0, 13, 320);
        }
        drawBackground(game.menuPage);
        graphics.setColor(0x000000);
        switch ( game.menuPage )
        {
        case 0:
            String item[] =
                          {
                    "继续游戏", "游戏帮助", "游戏设置",
                    "回主菜单"
                          };
            for ( int k = 0; k < item.length; k++ )
            {
                // Items are 44 pixels apart (22 * 2). The selector uses the same formula, so
                // menuIndex must stay within 0 to 3 to land on an item.
                graphics.drawString(item[k], 120, 78 + k * 22 * 2, 17);
            }
            // draw selector for menu
            painter.drawRegion(menuImages[0],
                     menuFrames[21][1], menuFrames[21][2],
                     menuFrames[21][3], menuFrames[21][4], 0, 30,
                     78 + game.menuIndex * 22 * 2);
            drawDigits(game.money,
                     countDigits(game.money), 95, 290,
                     10, 15, digitImage, 6, 20);
            break;
        case 1:
            graphics.drawString("游戏帮助", 120, 46, 17);
            drawColoredText(helpTexts[helpTopic][helpPage], 25, 85, 190, 0, 255,
                     16711680);
            graphics.setColor(16711680);
            // The two arrows shift by 1 pixel on alternate frames, in opposite directions.
            painter.drawRegion(menuImages[0],
                     menuFrames[19][1], menuFrames[19][2], menuFrames[19][3],
                     menuFrames[19][4], 4, 10 + game.frameCount % 2, 160);
            painter.drawRegion(menuImages[0],
                     menuFrames[19][1], menuFrames[19][2], menuFrames[19][3],
                     menuFrames[19][4], 7, 230 - game.frameCount % 2, 178);
            graphics.drawString("２／８移动，４／６翻页", 120, 280, 33);
            break;
        case 2:
            graphics.drawString("游戏设置", 120, 46, 17);
            graphics.setColor(16775366);
            // Covers the part of the bar beyond the current level. Level 1 masks x 119 to 178
            // (width 60), and level 4 gives width 0. Levels above 4 give a negative width, for
            // which fillRect draws nothing.
            graphics.fillRect(99 + game.settings.level * 20,
                     134,
                     (4 - game.settings.level) * 20,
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


}
