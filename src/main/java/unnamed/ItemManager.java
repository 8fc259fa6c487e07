/*
 * Turns a defeated unit into ground loot and moves that loot into the inventory. dropLoot takes
 * one drop per table row through pickDrop, which compares a roll from Assets.randomInt(500)
 * against running weights plus any task bonus. Each drop goes into a free row of
 * partyModel.droppedItems through spawnItem, and one goldAmount is rolled per kill. updateItems
 * runs per frame: airborne drops arc and slide until they land, and landed ones count down and can
 * become the single pickup target. That target then becomes gold or an inventory entry through
 * addItem or addItemCount. load must run first, because frameData and dropTables are set only
 * there.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds the player's inventory as parallel id and count arrays, the drop tables, and the motion
 * and pickup of dropped items stored in partyModel.droppedItems.
 */
public final class ItemManager {
    private Party partyModel;
    private GameScreen gameScreen;
    /**
     * Scratch bounds of the last row passed to updateBounds or touchesHero; each call overwrites
     * them, and margin is reset to 10 every time.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int margin;
    /**
     * Parallel to itemCounts, 30 slots each; only indices below itemCount are live, and addItem
     * appends at itemCount.
     */
    public int[] itemIds;
    public int[] itemCounts;
    public int itemCount;
    private int[] goldRanges;
    /**
     * One shared value: each dropLoot overwrites it, so picked-up gold is worth the latest roll,
     * not the roll of the kill that dropped it.
     */
    public int goldAmount;
    /**
     * Set by addItem: true only when that call raised forgeTier.
     */
    public boolean matched;
    public short[][] itemPrices;
    public short[][] specialPrices;
    public short[][] itemValues;
    public Image[] itemImages;
    public Image equippedMark;
    public short[][] itemModules;
    public short[][][] frameData;
    private short[][][][] dropTables;

    public ItemManager(Party partyModel, GameScreen gameScreen) {
        // Starting at 1 makes entry 0, holding id 0 with count 0, a live entry from the start.
        this.itemCount = 1;
        this.itemIds = new int[30];
        this.itemCounts = new int[30];
        // Read as (min, max) pairs by rollGold; the 28 pairs match the 28 entries of groupSizes.
        this.goldRanges = new int[]{1, 5, 6, 12, 13, 22, 40, 60, 2, 6, 8, 14, 26, 42, 70, 100, 10, 16, 17, 25, 26, 34, 50, 80, 12, 18, 20, 46, 47, 52, 50, 80, 2, 7, 8, 14, 15, 27, 28, 38, 42, 48, 50, 80, 70, 120, 90, 140, 40, 100, 60, 120, 100, 140, 120, 180};
        this.itemPrices = new short[][]{{85, 60}, {86, 100}, {87, 150}, {68, 30}, {69, 50}, {70, 120}, {80, 30}, {81, 50}, {82, 130}, {83, 180}, {84, 250}, {74, 30}, {75, 50}, {76, 200}, {71, 50}, {72, 130}, {73, 180}, {77, 130}, {78, 200}, {79, 250}, {55, 60}, {56, 80}, {57, 150}, {58, 220}, {59, 300}, {89, 20}, {90, 30}, {91, 100}, {92, 200}, {93, 500}, {60, 300}, {62, 400}, {63, 500}, {61, 600}, {66, 450}, {65, 550}, {64, 700}};
        this.specialPrices = new short[][]{{85, 80}, {86, 150}, {87, 150}};
        // Row n holds {n, value} for ids 1 to 93, so an id indexes its own row; row 0 is empty.
        this.itemValues = new short[][]{new short[0], {1, 4}, {2, 8}, {3, 8}, {4, 8}, {5, 15}, {6, 30}, {7, 30}, {8, 30}, {9, 30}, {10, 45}, {11, 45}, {12, 45}, {13, 45}, {14, 25}, {15, 45}, {16, 45}, {17, 45}, {18, 45}, {19, 68}, {20, 68}, {21, 68}, {22, 68}, {23, 68}, {24, 90}, {25, 90}, {26, 90}, {27, 30}, {28, 70}, {29, 70}, {30, 70}, {31, 70}, {32, 100}, {33, 100}, {34, 100}, {35, 100}, {36, 100}, {37, 140}, {38, 140}, {39, 140}, {40, 70}, {41, 150}, {42, 150}, {43, 150}, {44, 150}, {45, 220}, {46, 220}, {47, 220}, {48, 220}, {49, 220}, {50, 220}, {51, 300}, {52, 300}, {53, 300}, {54, 500}, {55, 20}, {56, 40}, {57, 80}, {58, 120}, {59, 200}, {60, 40}, {61, 120}, {62, 60}, {63, 80}, {64, 150}, {65, 110}, {66, 70}, {67, 1000}, {68, 10}, {69, 30}, {70, 50}, {71, 35}, {72, 60}, {73, 90}, {74, 10}, {75, 30}, {76, 100}, {77, 80}, {78, 110}, {79, 150}, {80, 10}, {81, 30}, {82, 60}, {83, 110}, {84, 150}, {85, 20}, {86, 40}, {87, 10}, {88, 0}, {89, 10}, {90, 15}, {91, 20}, {92, 25}, {93, 30}};
        this.partyModel = partyModel;
        this.gameScreen = gameScreen;
    }

    public final void load() {
        this.loadAssets();
        this.initDropTables();
    }

    /**
     * Maps enemyType - 2 to a group and unitRank to a row inside it, then reads that row's (min,
     * max) pair. groupSizes repeats the row counts of the dropTables groups, so unitRank must stay
     * below its group's size. Example: enemyType 4 and unitRank 1 give offset 4 + 4 = 8 and index
     * (8 + 1) * 2 = 18, so the range is 17 to 25.
     */
    private int rollGold(byte enemyType, byte unitRank) {
        int offset = 0;
        int[] groupSizes = new int[]{4, 4, 4, 4, 5, 1, 1, 1, 1, 1, 1, 1};

        for (int i = 0; i < enemyType - 2; ++i) {
            offset += groupSizes[i];
        }

        int index = (offset + unitRank) << 1;
        return Assets.randomRange(this.goldRanges[index], this.goldRanges[index + 1]);
    }

    // Each table row is a list of (weight, item id) pairs; the weights of a row add up to 500.
    private void initDropTables() {
        // Indexed [unitType - 2][variant][row]. Row 0 of every table is {500, 88}, so each kill
        // yields item 88 whenever the roll is below 500. A pair with id 0 spawns nothing that
        // stays in droppedItems (see spawnItem).
        this.dropTables = new short[][][][]{{{{500, 88}, {80, 68, 420, 0}, {30, 1, 20, 4, 20, 3, 430, 0}, {70, 55, 430, 0}}, {{500, 88}, {80, 69, 420, 0}, {30, 5, 20, 9, 20, 8, 430, 0}, {20, 55, 50, 56, 430, 0}}, {{500, 88}, {80, 70, 420, 0}, {30, 14, 20, 17, 20, 18, 430, 0}, {30, 56, 40, 57, 430, 0}}, {{500, 88}, {240, 85, 160, 86, 100, 87}, {60, 85, 30, 86, 35, 87, 375, 0}, {250, 10, 250, 12}, {200, 56, 300, 57}}}, {{{500, 88}, {80, 74, 420, 0}, {40, 1, 40, 4, 420, 0}, {70, 55, 430, 0}}, {{500, 88}, {80, 75, 420, 0}, {40, 5, 15, 9, 25, 7, 420, 0}, {70, 56, 430, 0}}, {{500, 88}, {80, 76, 420, 0}, {40, 27, 15, 31, 25, 29, 420, 0}, {40, 57, 30, 58, 430, 0}}, {{500, 88}, {240, 85, 160, 86, 100, 87}, {60, 85, 30, 86, 35, 87, 375, 0}, {200, 32, 200, 35, 100, 39}, {300, 57, 200, 58}}}, {{{500, 88}, {80, 71, 420, 0}, {40, 5, 25, 9, 15, 7, 420, 0}, {70, 56, 430, 0}}, {{500, 88}, {80, 72, 420, 0}, {40, 14, 25, 18, 15, 16, 420, 0}, {70, 57, 430, 0}}, {{500, 88}, {80, 73, 420, 0}, {40, 27, 25, 31, 15, 29, 420, 0}, {70, 58, 430, 0}}, {{500, 88}, {240, 85, 160, 86, 100, 87}, {60, 85, 30, 86, 35, 87, 375, 0}, {140, 21, 140, 19, 140, 23, 80, 24}, {200, 57, 300, 58}}}, {{{500, 88}, {80, 77, 420, 0}, {40, 14, 25, 15, 15, 17, 420, 0}, {70, 57, 430, 0}}, {{500, 88}, {80, 78, 420, 0}, {40, 27, 25, 28, 15, 30, 420, 0}, {70, 58, 430, 0}}, {{500, 88}, {70, 79, 430, 0}, {40, 40, 25, 42, 15, 41, 420, 0}, {30, 58, 20, 59, 450, 0}}, {{500, 88}, {240, 85, 160, 86, 100, 87}, {60, 85, 30, 86, 35, 87, 375, 0}, {140, 45, 140, 47, 140, 50, 80, 52}, {300, 58, 200, 59}}}, {{{500, 88}, {80, 80, 420, 0}, {40, 1, 25, 3, 15, 2, 420, 0}, {70, 55, 430, 0}}, {{500, 88}, {80, 81, 420, 0}, {40, 5, 25, 8, 15, 6, 420, 0}, {70, 56, 430, 0}}, {{500, 88}, {80, 82, 420, 0}, {40, 14, 25, 17, 15, 15, 420, 0}, {70, 57, 430, 0}}, {{500, 88}, {80, 83, 420, 0}, {40, 27, 25, 30, 15, 28, 420, 0}, {70, 58, 430, 0}}, {{500, 88}, {70, 84, 430, 0}, {40, 40, 15, 43, 25, 44, 420, 0}, {20, 58, 30, 59, 450, 0}}}, {{{500, 88}, {240, 85, 160, 86, 100, 87}, {100, 60, 150, 62, 250, 0}, {150, 62, 100, 60, 250, 0}, {50, 6, 50, 7, 50, 8, 50, 9, 40, 10, 40, 12, 220, 0}, {300, 56, 200, 57}}}, {{{500, 88}, {240, 85, 160, 86, 100, 87}, {100, 60, 150, 63, 250, 0}, {150, 63, 100, 60, 250, 0}, {50, 15, 50, 16, 50, 23, 50, 21, 50, 24, 250, 0}, {300, 57, 200, 58}}}, {{{500, 88}, {300, 85, 200, 86}, {100, 85, 50, 86, 350, 0}, {150, 61, 100, 60, 250, 0}, {80, 42, 80, 43, 80, 44, 80, 41, 180, 0}, {300, 58, 200, 59}}}, {{{500, 88}, {240, 85, 160, 86, 100, 87}, {40, 85, 10, 86, 30, 87, 200, 66, 220, 0}, {40, 85, 10, 86, 30, 87, 200, 66, 220, 0}, {40, 15, 40, 16, 60, 21, 60, 23, 50, 24, 250, 0}, {500, 57}}}, {{{500, 88}, {240, 85, 160, 86, 100, 87}, {40, 85, 10, 86, 30, 87, 200, 65, 220, 0}, {40, 85, 10, 86, 30, 87, 200, 65, 220, 0}, {50, 28, 50, 29, 50, 35, 50, 32, 50, 39, 250, 0}, {500, 58}}}, {{{500, 88}, {240, 85, 160, 86, 100, 87}, {40, 85, 10, 86, 30, 87, 200, 64, 220, 0}, {40, 85, 10, 86, 30, 87, 200, 64, 220, 0}, {50, 39, 50, 41, 50, 42, 50, 47, 50, 45, 50, 52, 200, 0}, {200, 58, 300, 59}}}, {{{500, 88}, {240, 85, 160, 86, 100, 87}, {60, 85, 30, 86, 30, 87, 200, 67, 180, 0}, {60, 85, 30, 86, 30, 87, 200, 67, 180, 0}, {50, 48, 100, 47, 50, 46, 100, 45, 80, 52, 120, 0}, {500, 59}}}};
    }

    /**
     * Each row of the unit's table gives at most one drop, and the row index doubles as the drop
     * direction. Row 0 gets direction 0, which updateItems moves nowhere sideways; rows 1 to 5 get
     * the matching movement cases.
     */
    public final void dropLoot(ActionController ac, int x, int startHeight, int groundY) {
        for (int dropIndex = 0; dropIndex < this.dropTables[ac.unitType - 2][ac.variant].length; ++dropIndex) {
            byte dropId = this.pickDrop((byte) (ac.unitType - 2), ac.variant, (byte) dropIndex);
            // Argument order differs from the names: startHeight becomes the start height and z becomes
            // the ground y.
            this.spawnItem(dropId, x, startHeight, groundY, dropIndex);
        }

        // Passes the unshifted unitType because rollGold subtracts 2 itself.
        this.goldAmount = this.rollGold(ac.unitType, ac.variant);
        ac.lootDropped = true;
    }

    /**
     * Adds 150 to a slot's threshold when the player can act, taskGoal[0] is 1 and the slot's
     * item id sits at an odd index of taskGoal; always 0 once the game is over.
     */
    private int taskBonus(int dropSlot, byte enemyType, byte unitRank, byte dropRow) {
        if (GameState.checkIntegrity2()) {
            return 0;
        }

        if (this.gameScreen.player.taskAccepted && this.gameScreen.taskGoal[0] == 1) {
            for (int i = 1; i < this.gameScreen.taskGoal.length; i += 2) {
                if (this.gameScreen.taskGoal[i] == this.dropTables[enemyType][unitRank][dropRow][(dropSlot << 1) + 1]) {
                    return 150;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the id of the first slot whose running weight, plus any task bonus, exceeds the
     * roll, or -1 if none does. Example on {30, 1, 20, 4, 20, 3, 430, 0}: roll 40 fails slot 0
     * (30) and passes slot 1 (50), giving id 4. If id 1 is a task goal, slot 0's threshold becomes
     * 180 and id 1 wins instead.
     */
    private byte pickDrop(byte enemyType, byte unitRank, byte dropRow) {
        int roll = Assets.randomInt(500);
        byte dropId = -1;

        // Rows are flat (weight, id) lists, so length / 2 is the slot count.
        for (byte slot = 0; slot < this.dropTables[enemyType][unitRank][dropRow].length / 2; ++slot) {
            if (roll < this.cumulativeWeight(enemyType, unitRank, dropRow, slot) + this.taskBonus(slot, enemyType, unitRank, dropRow)) {
                dropId = (byte) this.dropTables[enemyType][unitRank][dropRow][(slot << 1) + 1];
                break;
            }
        }

        return dropId;
    }

    /**
     * Sums the weights of slots 0 through slot by reading the even indices; for slot 2 of {30, 1,
     * 20, 4, 20, 3, 430, 0} this gives 30 + 20 + 20 = 70. pickDrop recomputes it from the start
     * for every slot it tests.
     */
    private short cumulativeWeight(byte enemyType, byte unitRank, byte dropRow, byte slot) {
        short sum = 0;

        for (int i = 0; i < slot + 1; ++i) {
            sum += this.dropTables[enemyType][unitRank][dropRow][i << 1];
        }

        return sum;
    }

    // Unit slots: [0] item id, [1] x, [2] height, [3] y, [4] lifetime, [5] landed flag,
    // [6] direction, [7] x speed, [8] vertical speed, [9] y speed.
    private void spawnItem(byte itemId, int x, int startH, int groundY, int dropDir) {
        // Takes the first row whose [0] is 0; when no row is free, the drop is lost without
        // notice.
        for (int i = 0; i < this.partyModel.droppedItems.length; ++i) {
            if (this.partyModel.droppedItems[i][0] == 0) {
                this.partyModel.droppedItems[i][0] = itemId;
                this.partyModel.droppedItems[i][2] = (short) startH;
                // True only for item id 0, which leaves [0] at 0 so the row stays free. Other ids
                // are shifted by frameData[id][2][2] and [2][3], which updateBounds subtracts
                // again.
                if (this.partyModel.droppedItems[i][0] == 0) {
                    this.partyModel.droppedItems[i][1] = (short) x;
                    this.partyModel.droppedItems[i][3] = (short) groundY;
                } else {
                    this.partyModel.droppedItems[i][1] = (short) (x + this.frameData[this.partyModel.droppedItems[i][0]][2][2]);
                    this.partyModel.droppedItems[i][3] = (short) (groundY + this.frameData[this.partyModel.droppedItems[i][0]][2][3]);
                }

                // A lifetime of 100 counts down once per updateItems call after landing. Speeds
                // start at 15, 20 and 15, and [10] to [15], the pickup fields written by
                // updateItems, are cleared for the reused row.
                this.partyModel.droppedItems[i][4] = 100;
                this.partyModel.droppedItems[i][5] = 0;
                this.partyModel.droppedItems[i][6] = (short) dropDir;
                this.partyModel.droppedItems[i][7] = 15;
                this.partyModel.droppedItems[i][8] = 20;
                this.partyModel.droppedItems[i][9] = 15;
                this.partyModel.droppedItems[i][10] = 0;
                this.partyModel.droppedItems[i][11] = 0;
                this.partyModel.droppedItems[i][12] = 0;
                this.partyModel.droppedItems[i][13] = 0;
                this.partyModel.droppedItems[i][14] = 0;
                this.partyModel.droppedItems[i][15] = 0;
                return;
            }
        }
    }

    /**
     * Checks the hero's box and the depth span heroDepth - depthMargin to heroDepth + margin
     * against the item's box and bottom ± margin using Assets.boxesOverlap. A slot of -1 or an
     * empty row gives false. Because it calls updateBounds, left through margin afterwards
     * describe itemSlot.
     */
    private boolean touchesHero(int itemSlot) {
        boolean hit = false;
        if (itemSlot > -1 && this.partyModel.droppedItems[itemSlot][0] != 0) {
            this.updateBounds(itemSlot);
            if (Assets.boxesOverlap(this.partyModel.snapshot.heroLeft, this.partyModel.snapshot.heroTop, this.partyModel.snapshot.heroRight, this.partyModel.snapshot.heroBottom, this.partyModel.snapshot.heroDepth - this.partyModel.snapshot.depthMargin, this.partyModel.snapshot.heroDepth + this.margin, this.left, this.top, this.right, this.bottom, this.bottom - this.margin, this.bottom + this.margin) && this.partyModel.droppedItems[itemSlot][0] != 0) {
                hit = true;
            }
        }

        return hit;
    }

    /**
     * frameData[id][1] holds a box relative to the item, and frameData[id][2][2..3] the offset
     * spawnItem added, so the box is moved back by that offset. Example: x 100, box left -8 and
     * offset 5 give left 87.
     */
    private void updateBounds(int itemSlot) {
        this.left = this.partyModel.droppedItems[itemSlot][1] + this.frameData[this.partyModel.droppedItems[itemSlot][0]][1][0] - this.frameData[this.partyModel.droppedItems[itemSlot][0]][2][2];
        this.right = this.partyModel.droppedItems[itemSlot][1] + this.frameData[this.partyModel.droppedItems[itemSlot][0]][1][2] - this.frameData[this.partyModel.droppedItems[itemSlot][0]][2][2];
        this.top = this.frameData[this.partyModel.droppedItems[itemSlot][0]][1][1] + this.partyModel.droppedItems[itemSlot][3] - this.frameData[this.partyModel.droppedItems[itemSlot][0]][2][3];
        this.bottom = this.frameData[this.partyModel.droppedItems[itemSlot][0]][1][3] + this.partyModel.droppedItems[itemSlot][3] - this.frameData[this.partyModel.droppedItems[itemSlot][0]][2][3];
        this.margin = 10;
    }

    public final void updateItems() {
        for (int i = 0; i < this.partyModel.droppedItems.length; ++i) {
            if (this.partyModel.droppedItems[i][0] != 0) {
                this.updateBounds(i);
                // A nonzero [5] means landed; only landed items age and can become the pickup
                // target.
                if (this.partyModel.droppedItems[i][5] != 0) {
                    --this.partyModel.droppedItems[i][4];
                    // Only the first landed item found overlapping becomes the target; the target
                    // is dropped and refusalNoted is reset once it stops overlapping.
                    if (!this.partyModel.hasPickup) {
                        if (this.touchesHero(i)) {
                            this.partyModel.hasPickup = true;
                            this.partyModel.pickupSlot = (byte) i;
                        }
                    } else if (!this.touchesHero(this.partyModel.pickupSlot)) {
                        this.partyModel.hasPickup = false;
                        this.partyModel.refusalNoted = false;
                    }

                    // With a lifetime of 100, a landed item vanishes after 100 calls, or 50 calls
                    // after it is refused.
                    if (this.partyModel.droppedItems[i][4] <= 0) {
                        this.partyModel.droppedItems[i][0] = 0;
                    }
                } else {
                    // While airborne, height grows by the vertical speed, which drops by 10 per
                    // call only while height is above 0. From height 0 the heights run 20, 30, 30,
                    // 20, 0. At 0 the sideways speeds are zeroed; the next step gives -20, equal
                    // to the speed, so height is set to 2, and the step after that lands the item
                    // with all speeds cleared.
                    this.partyModel.droppedItems[i][2] += this.partyModel.droppedItems[i][8];
                    if (this.partyModel.droppedItems[i][2] > 0) {
                        this.partyModel.droppedItems[i][8] -= 10;
                        // Sideways motion happens only while height is above 0. Case 1 moves left
                        // and case 4 right at full speed; cases 2 and 3 move left or right at half
                        // speed while y increases; case 5 makes y decrease. Example: direction 1
                        // moves x by 15, 10, 5 and then 0, 30 in all.
                        switch (this.partyModel.droppedItems[i][6]) {
                            case 1:
                                this.partyModel.droppedItems[i][1] -= this.partyModel.droppedItems[i][7];
                                if (this.partyModel.droppedItems[i][7] > 0) {
                                    this.partyModel.droppedItems[i][7] -= 5;
                                }
                                break;
                            case 2:
                                this.partyModel.droppedItems[i][1] -= this.partyModel.droppedItems[i][7] >> 1;
                                if (this.partyModel.droppedItems[i][7] > 0) {
                                    this.partyModel.droppedItems[i][7] -= 4;
                                }
                                this.partyModel.droppedItems[i][3] += this.partyModel.droppedItems[i][9];
                                if (this.partyModel.droppedItems[i][9] > 0) {
                                    this.partyModel.droppedItems[i][9] -= 4;
                                }
                                break;
                            case 3:
                                this.partyModel.droppedItems[i][1] += this.partyModel.droppedItems[i][7] >> 1;
                                if (this.partyModel.droppedItems[i][7] > 0) {
                                    this.partyModel.droppedItems[i][7] -= 4;
                                }
                                this.partyModel.droppedItems[i][3] += this.partyModel.droppedItems[i][9];
                                if (this.partyModel.droppedItems[i][9] > 0) {
                                    this.partyModel.droppedItems[i][9] -= 4;
                                }
                                break;
                            case 4:
                                this.partyModel.droppedItems[i][1] += this.partyModel.droppedItems[i][7];
                                if (this.partyModel.droppedItems[i][7] > 0) {
                                    this.partyModel.droppedItems[i][7] -= 5;
                                }
                                break;
                            case 5:
                                this.partyModel.droppedItems[i][3] -= this.partyModel.droppedItems[i][9];
                                if (this.partyModel.droppedItems[i][9] > 0) {
                                    this.partyModel.droppedItems[i][9] -= 4;
                                }
                                break;
                            default:
                                break;
                        }

                        // Clamps y between the current scene area's [1][4] - [1][3] and 370 plus
                        // the item's y offset, and clamps x between 20 and 700 plus twice its x
                        // offset.
                        if (this.partyModel.droppedItems[i][3] < this.gameScreen.board.sceneAreas[this.gameScreen.areaIndex][1][4] - this.gameScreen.board.sceneAreas[this.gameScreen.areaIndex][1][3]) {
                            this.partyModel.droppedItems[i][3] = (short) (this.gameScreen.board.sceneAreas[this.gameScreen.areaIndex][1][4] - this.gameScreen.board.sceneAreas[this.gameScreen.areaIndex][1][3]);
                        } else if (this.partyModel.droppedItems[i][3] - this.frameData[this.partyModel.droppedItems[i][0]][2][3] > 370) {
                            this.partyModel.droppedItems[i][3] = (short) (370 + this.frameData[this.partyModel.droppedItems[i][0]][2][3]);
                        }

                        if (this.partyModel.droppedItems[i][1] < 20) {
                            this.partyModel.droppedItems[i][1] = 20;
                        } else if (this.partyModel.droppedItems[i][1] - 2 * this.frameData[this.partyModel.droppedItems[i][0]][2][2] > 700) {
                            this.partyModel.droppedItems[i][1] = (short) (700 + 2 * this.frameData[this.partyModel.droppedItems[i][0]][2][2]);
                        }
                    } else if (this.partyModel.droppedItems[i][2] == 0) {
                        this.partyModel.droppedItems[i][7] = 0;
                        this.partyModel.droppedItems[i][9] = 0;
                    } else if (this.partyModel.droppedItems[i][2] == this.partyModel.droppedItems[i][8]) {
                        this.partyModel.droppedItems[i][2] = 2;
                    } else {
                        this.partyModel.droppedItems[i][2] = 0;
                        this.partyModel.droppedItems[i][7] = 0;
                        this.partyModel.droppedItems[i][8] = 0;
                        this.partyModel.droppedItems[i][9] = 0;
                        this.partyModel.droppedItems[i][5] = 1;
                    }
                }
            } else if (!this.touchesHero(this.partyModel.pickupSlot)) {
                this.partyModel.hasPickup = false;
                this.partyModel.pickupSlot = -1;
            }
        }

        // The target is collected only when snapshot.pickupDelay is 0 or 1. [10] and [11] record
        // the hero's cell and top, [13] becomes 1 and [15] the id, and then [0] is cleared; these
        // fields stay in the freed row until spawnItem reuses it.
        if (this.partyModel.hasPickup && (this.partyModel.snapshot.pickupDelay == 0 || this.partyModel.snapshot.pickupDelay == 1)) {
            // Item 88 is gold and goes straight to the purse, worth the goldAmount rolled at the kill.
            if (this.partyModel.droppedItems[this.partyModel.pickupSlot][0] == 88) {
                this.partyModel.droppedItems[this.partyModel.pickupSlot][10] = (short) this.partyModel.snapshot.heroCell;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][11] = (short) this.partyModel.snapshot.heroTop;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][13] = 1;
                // [14] records the added amount, and only gold pickups write it.
                this.partyModel.droppedItems[this.partyModel.pickupSlot][14] = (short) this.goldAmount;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][15] = this.partyModel.droppedItems[this.partyModel.pickupSlot][0];
                this.gameScreen.gold += this.goldAmount;
                this.partyModel.hasPickup = false;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][0] = 0;
                return;
            }

            // Refused only when all 30 entries are in use and the id is new; an id already held
            // only raises its count, so it is still accepted.
            if (this.gameScreen.player.itemManager.itemCount >= this.gameScreen.player.itemManager.itemIds.length && !this.gameScreen.player.itemManager.hasItem(this.partyModel.droppedItems[this.partyModel.pickupSlot][0])) {
                this.partyModel.hasPickup = false;
                // A refused item is marked only once: its lifetime is cut to 50, and [13] is 1 for
                // the first refusal while refusalNoted is false, otherwise -19.
                if (this.partyModel.droppedItems[this.partyModel.pickupSlot][13] == 0) {
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][4] = 50;
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][10] = (short) this.partyModel.snapshot.heroCell;
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][11] = (short) this.partyModel.snapshot.heroTop;
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][12] = 1;
                    if (!this.partyModel.refusalNoted) {
                        this.partyModel.droppedItems[this.partyModel.pickupSlot][13] = 1;
                        this.partyModel.refusalNoted = true;
                        return;
                    }

                    this.partyModel.droppedItems[this.partyModel.pickupSlot][13] = -19;
                    return;
                }
            } else if (this.gameScreen.player.itemManager.getItemCount(this.partyModel.droppedItems[this.partyModel.pickupSlot][0]) >= 999) {
                this.partyModel.hasPickup = false;
                if (this.partyModel.droppedItems[this.partyModel.pickupSlot][13] == 0) {
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][4] = 50;
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][10] = (short) this.partyModel.snapshot.heroCell;
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][11] = (short) this.partyModel.snapshot.heroTop;
                    this.partyModel.droppedItems[this.partyModel.pickupSlot][12] = 2;
                    if (!this.partyModel.refusalNoted) {
                        this.partyModel.droppedItems[this.partyModel.pickupSlot][13] = 1;
                        this.partyModel.refusalNoted = true;
                        return;
                    }

                    this.partyModel.droppedItems[this.partyModel.pickupSlot][13] = -19;
                    return;
                }
            } else {
                // Only ids up to 54 show a hint, state 8 or 9 depending on equippedCard.
                if (this.partyModel.droppedItems[this.partyModel.pickupSlot][0] <= 54) {
                    if (this.partyModel.droppedItems[this.partyModel.pickupSlot][0] > this.gameScreen.equippedCard) {
                        this.gameScreen.setHint((byte) 8);
                    } else {
                        this.gameScreen.setHint((byte) 9);
                    }
                }

                // addItem runs the forge-tier check while addItemCount only adds, so a pickup can
                // raise forgeTier only when its id is new to the inventory.
                if (this.gameScreen.player.itemManager.hasItem(this.partyModel.droppedItems[this.partyModel.pickupSlot][0])) {
                    this.gameScreen.player.itemManager.addItemCount(this.partyModel.droppedItems[this.partyModel.pickupSlot][0], 1);
                } else {
                    this.gameScreen.player.itemManager.addItem(this.partyModel.droppedItems[this.partyModel.pickupSlot][0]);
                }

                this.partyModel.droppedItems[this.partyModel.pickupSlot][10] = (short) this.partyModel.snapshot.heroCell;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][11] = (short) this.partyModel.snapshot.heroTop;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][13] = 1;
                this.partyModel.droppedItems[this.partyModel.pickupSlot][15] = this.partyModel.droppedItems[this.partyModel.pickupSlot][0];
                this.partyModel.droppedItems[this.partyModel.pickupSlot][0] = 0;
                this.partyModel.hasPickup = false;
            }
        }
    }

    /**
     * Adds one copy: it increments an existing entry or appends a new one at itemCount, which
     * needs itemCount below 30. Then, unless forgeTier is already the last index of forgeWeapons,
     * it searches the current tier's list for itemId.
     */
    public final void addItem(int itemId) {
        boolean found = false;

        for (int i = 0; i < this.itemCount; ++i) {
            if (this.itemIds[i] == itemId) {
                ++this.itemCounts[i];
                found = true;
                break;
            }
        }

        if (!found) {
            // The post-increment writes the id at the old itemCount, and the count at that same
            // index is then raised by one.
            this.itemIds[this.itemCount++] = itemId;
            ++this.itemCounts[this.itemCount - 1];
        }

        this.matched = false;
        // Raises the tier by at most one per call, since the method returns on the first match.
        if (this.gameScreen.gameState.forgeTier < this.gameScreen.gameState.forgeWeapons.length - 1) {
            for (byte i = 0; i < this.gameScreen.gameState.forgeWeapons[this.gameScreen.gameState.forgeTier].length; ++i) {
                if (itemId == this.gameScreen.gameState.forgeWeapons[this.gameScreen.gameState.forgeTier][i]) {
                    ++this.gameScreen.gameState.forgeTier;
                    this.matched = true;
                    return;
                }
            }
        }
    }

    /**
     * Removes one copy from the first matching entry. An entry whose count reaches 0 is deleted by
     * shifting later entries left and zeroing the old last slot. Example: ids {0, 5, 7} with
     * counts {0, 1, 2}; removing 5 leaves ids {0, 7}, counts {0, 2} and itemCount 2. An absent id
     * changes nothing.
     */
    public final void removeItem(int itemId) {
        int i = 0;

        while (i < this.itemCount) {
            if (this.itemIds[i] != itemId) {
                ++i;
                continue;
            }

            if (this.itemCounts[i] >= 1) {
                --this.itemCounts[i];
            }

            if (this.itemCounts[i] <= 0) {
                --this.itemCount;
                // After the decrement, itemCount - i is exactly the number of entries after i.
                System.arraycopy(this.itemIds, i + 1, this.itemIds, i, this.itemCount - i);
                System.arraycopy(this.itemCounts, i + 1, this.itemCounts, i, this.itemCount - i);
                this.itemIds[this.itemCount] = 0;
                this.itemCounts[this.itemCount] = 0;
                return;
            }
            break;
        }
    }

    /**
     * Returns the count of the first entry holding itemId, or 0 when the id is absent or no entry
     * is live.
     */
    public final int getItemCount(int itemId) {
        if (this.itemCount > 0) {
            int index = -1;

            for (int i = 0; i < this.itemCount; ++i) {
                if (this.itemIds[i] == itemId) {
                    index = i;
                    break;
                }
            }

            if (index > -1) {
                return this.itemCounts[index];
            }
            return 0;
        }
        return 0;
    }

    /**
     * Does nothing for an absent id and applies no cap; only the 999 check in updateItems bounds
     * counts from pickups.
     */
    public final void addItemCount(int id, int amount) {
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.itemIds[i] == id) {
                this.itemCounts[i] += amount;
                return;
            }
        }
    }

    public final boolean hasItem(int itemId) {
        if (this.itemCount > 0) {
            int index = -1;

            for (int i = 0; i < this.itemCount; ++i) {
                if (this.itemIds[i] == itemId) {
                    index = i;
                    break;
                }
            }

            if (index > -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * spawnItem, updateBounds and updateItems index frameData by item id, so every id that can
     * drop needs a row in it.
     */
    private void loadAssets() {
        this.itemImages = new Image[]{Assets.loadPackedImage("/item/0.png", 1760), Assets.loadPackedImage("/item/1.png", 3484), Assets.loadPackedImage("/item/2.png", 4751)};
        this.itemModules = Assets.loadModules(41, 5, "/item/0.mou");
        this.frameData = Assets.loadFrames(89, 4, "/item/0.fl", "/item/0.frm");
        this.equippedMark = Assets.loadImage("/item/3.png");
    }
}
