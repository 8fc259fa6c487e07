package unnamed;

public final class GameScreen {
    public GameState gameState;
    public Controller controller;
    public Party player = new Party(this);
    public Display board = new Display(this);
    public IntStack audio;

    public byte mode;

    public byte bonus2;

    public byte cell;

    public byte depth;

    public byte action;

    /**
     * Serves as the wrap modulus for cursor2.
     */
    public byte speed = 4;

    /**
     * The 8 entries match the slot indices 0–7 in layout.
     */
    public byte[] slots = new byte[8];

    /**
     * The 36 entries match the cell indices 0–35 used by layout and levelBounds. A value of 2
     * means done, as advanceStep checks.
     */
    public byte[] cells = new byte[36];

    // 每三项一组：cells 区间终点、单个 cells 下标、slots 下标
    private final byte[] layout = {3, 4, 0, 9, 10, 1, 14, 15, 2, 18, 19, 3, 22, 23, 4, 26, 27, 5,
            30, 31, 6, 34, 35, 7};

    public byte cursor = 0;

    public boolean active;

    public byte counter = 0;

    public byte phase = 0;

    public byte subState;

    public boolean active2;

    public boolean paused;

    /**
     * Inclusive bounds that together cover cells 0–35.
     */
    public final byte[][] levelBounds = {{0, 4}, {5, 10}, {11, 19}, {20, 27}, {28, 35}}; // 扇区范围

    public byte[] choiceFlags = new byte[3];

    public byte combo2;

    public boolean autoPlay = false;

    public byte cursor2;

    public byte coins;

    public byte offset;

    public byte escapeCount;

    private short frameCount;

    public byte animTimer;

    public int gold;

    public byte hitRate;

    public byte actionStep;

    public byte actionType;

    public byte lapCount;

    public byte focusIndex;

    public byte branchOption;

    public byte blinkStep;

    public byte combo;

    public byte animFrame2;

    public int index2;

    public short[] candidates = new short[1];

    public short canAct = 0;

    public byte currentId = 1;

    public byte[] enemyOrder;

    public short[] itemTable;

    public short cellIndex = 0;

    public boolean confirmed;

    public boolean advanced;

    public boolean bonusReady;

    public short chargeLevel2;

    /**
     * A value of -1 marks an empty entry; filled entries hold encoded slot numbers.
     */
    public byte[] slotIndex = {-1, -1, -1};

    public byte[] actionCounts = new byte[3];

    public short[] dropTable;

    public byte[] commandLog; //记录未满足的条件

    public short[][][] recipes = {{{55, 5, 88, 200}, {55, 5, 56, 5, 88, 500}, {56, 15, 57, 15, 88, 1500}},
            {{57, 5, 88, 500}, {57, 15, 58, 15, 88, 2000}, {58, 25, 59, 25, 88, 5000}}};

    public byte extra;

    /**
     * Item ids above 54 are skipped. candidates doubles when full, and this is checked before each
     * item, so it can grow even if later items are filtered out. Only the first canAct entries are
     * valid.
     */
    private void collectCandidates(byte mode) {
        canAct = 0;
        for (int idx = 0; idx < player.items.itemCount; ++idx) {
            if (canAct >= candidates.length) {
                short[] grown = new short[candidates.length << 1];
                System.arraycopy(candidates, 0, grown, 0, candidates.length);
                candidates = null;
                candidates = grown;
            }
            if (player.items.itemIds[idx] <= 54)
                candidates[canAct++] = (short) player.items.itemIds[idx];
        }

        // Finds currentId and derives a three-row window. Index2 = 5 gives coins 2 and offset -3,
        // while index2 = 1 gives coins 1 and offset 0. If currentId is absent, index2, coins and
        // offset keep their old values.
        if (mode == 0) {
            for (short pos = 0; pos < canAct; ++pos) {
                if (candidates[pos] == currentId) {
                    index2 = pos;
                    if (index2 > 2) {
                        coins = 2;
                        offset = (byte) (2 - index2);
                    } else {
                        coins = (byte) index2;
                        offset = 0;
                    }
                    break;
                }
            }
        } else {
            // Bubble sort ascending by column 8 of the stat row, with ties broken by the numeric
            // value of unitTable column 1. parseInt throws if that text is not a number.
            for (int count = canAct; count > 1; --count) {
                for (int j = 0; j < count - 1; ++j) {
                    if (enemyStats[candidates[j]][8] > enemyStats[candidates[j + 1]][8]) {
                        short tmp = candidates[j];
                        candidates[j] = candidates[j + 1];
                        candidates[j + 1] = tmp;
                    } else if (enemyStats[candidates[j]][8] == enemyStats[candidates[j + 1]][8] &&
                            Integer.parseInt(gameState.unitTable[candidates[j]][1]) >
                                    Integer.parseInt(gameState.unitTable[candidates[j + 1]][1])) {
                        short tmp = candidates[j];
                        candidates[j] = candidates[j + 1];
                        candidates[j + 1] = tmp;
                    }
                }
            }
        }
    }

    /**
     * itemTable mirrors the schedule with progress reset. For type 0, every third entry starts at
     * 0; for type 1, every second entry does. For type 2, every third entry is the target times
     * 100, so {2, 1, 8, 6} becomes {2, 1, 8, 600}.
     */
    private void loadSchedule(byte scheduleId) {
        confirmed = false;
        advanced = false;
        bonusReady = false;
        chargeLevel2 = 0;
        enemyOrder = getSchedule(scheduleId);
        itemTable = new short[enemyOrder.length];
        itemTable[0] = (short) enemyOrder[0];

        for (int j = 1; j < itemTable.length; ++j) {
            switch (enemyOrder[0]) {
                case 0:
                    if (j % 3 == 0)
                        itemTable[j] = 0;
                    else
                        itemTable[j] = (short) enemyOrder[j];
                    break;
                case 1:
                    if (j % 2 == 0)
                        itemTable[j] = 0;
                    else
                        itemTable[j] = (short) enemyOrder[j];
                    break;
                case 2:
                    if (j % 3 == 0)
                        itemTable[j] = (short) (enemyOrder[j] * 100);
                    else
                        itemTable[j] = (short) enemyOrder[j];
            }
        }

    }

    /**
     * kind must match the schedule type in enemyOrder[0]. For types 0 and 2, values is (id, sub,
     * amount); for type 1 it is (id, count). Type 0 adds the amount and caps progress at the
     * target. Type 1 overwrites progress with an absolute count and runs even after confirmation,
     * so a falling count can clear confirmed again. Type 2 counts down.
     */
    public final void applyResult(byte kind, short[] values) {
        if (!player.ready || enemyOrder == null || enemyOrder.length == 0) return;
        if (kind != enemyOrder[0]) return;

        byte pending = 0;
        switch (kind) {
            case 0:
                if (!confirmed) {
                    for (int j = 1; j < itemTable.length; j += 3) {
                        if (itemTable[j] == values[0] && itemTable[j + 1] == values[1])
                            itemTable[j + 2] += values[2];
                        if (itemTable[j + 2] < enemyOrder[j + 2])
                            ++pending;
                        else if (itemTable[j + 2] > enemyOrder[j + 2]) {
                            itemTable[j + 2] = (short) enemyOrder[j + 2];
                            board.dirty = false;
                        }
                    }
                }
                break;
            case 1:
                for (int j = 1; j < itemTable.length; j += 2) {
                    if (itemTable[j] == values[0])
                        itemTable[j + 1] = values[1];
                    if (itemTable[j + 1] < enemyOrder[j + 1])
                        ++pending;
                    else if (itemTable[j + 1] > enemyOrder[j + 1])
                        itemTable[j + 1] = (short) enemyOrder[j + 1];
                }
                break;
            case 2:
                if (!confirmed) {
                    for (int j = 1; j < itemTable.length; j += 3) {
                        if (itemTable[j] == values[0] && itemTable[j + 1] == values[1]) {
                            if (itemTable[j + 2] <= 0) {
                                board.dirty = false;
                                pending = 0;
                                continue;
                            } else {
                                board.dirty = true;
                                --itemTable[j + 2];
                            }
                        }
                        pending = 1;
                    }
                }
        }

        // advanced is updated only while the schedule was unconfirmed on entry, and it also needs
        // a nonzero player.tier. bonusReady is set here but never cleared.
        if (!confirmed) {
            if (pending == 0 && player.tier != 0) {
                if (player.items.hasItem(87))
                    bonusReady = true;
                advanced = true;
            } else
                advanced = false;
        }

        if (pending == 0)
            confirmed = true;
        else
            confirmed = false;
    }

    /**
     * scheduleId picks the group and cellIndex picks the entry within it, so both must be in
     * range. The table is rebuilt on every call.
     */
    private byte[] getSchedule(byte scheduleId) {
        byte[][][] schedules = new byte[][][]{
                {{0, 4, 0, 3}, {0, 7, 0, 1}, {0, 10, 0, 1}, {0, 8, 0, 1}, {0, 11, 0, 1},
                        {0, 12, 0, 1}, {0, 7, 0, 1, 8, 0, 1, 9, 0, 1}, {0, 13, 0, 1}},
                {{0, 2, 0, 5}, {0, 6, 0, 5}, {0, 3, 0, 5}, {1, 80, 6}, {1, 68, 6}, {0, 2, 1, 6}, {0, 6, 1, 6}, {1, 69, 7}, {0, 4, 0, 6}, {0, 3, 1, 6}, {2, 1, 8, 6},
                        {0, 2, 2, 8}, {0, 6, 2, 8}, {1, 70, 6}, {2, 3, 4, 6}, {0, 7, 0, 1}, {0, 4, 1, 10}, {2, 6, 7, 6},
                        {0, 10, 0, 1}, {0, 5, 0, 8}, {0, 4, 2, 8}, {2, 6, 7, 0}, {0, 8, 0, 1}, {0, 6, 3, 8}, {1, 73, 8}, {0, 3, 2, 8}, {0, 9, 0, 1}, {0, 5, 1, 8}, {0, 6, 4, 8},
                        {0, 12, 0, 1}, {1, 84, 10}, {2, 11, 11, 0}, {0, 5, 2, 6}, {1, 79, 8},
                        {2, 12, 7, 0}, {0, 11, 0, 1, 12, 0, 1, 7, 0, 1, 8, 0, 1, 9, 0, 1}}

        };
        return schedules[scheduleId][cellIndex];
    }

    /**
     * Byte.parseByte throws NumberFormatException for text that is not numeric or out of byte
     * range.
     */
    private static byte toByte(String s) {
        return Byte.parseByte(s);
    }

    public static byte decodeSlot(byte b) {
        return (byte) (b - 89);
    }

    /**
     * The slot arrives encoded with +89. For example, levelIndex 2, slot 1 and a unitTable value
     * of 3 give (3 - 1) * 4 = 8. The product is truncated to a byte.
     */
    private byte calcWeight(byte row, byte slot) {
        return (byte) ((levelIndex((short) row) + 1 - decodeSlot(slot)) * (toByte(gameState.unitTable[row][1]) + 1));
    }

    /**
     * Level index 0–1 uses slots 0–2, index 2 uses slots 1–3, and index 3–5 uses slots 2–4.
     * Results always go to positions 0–2. A negative weight leaves its position untouched, so
     * clearSlots should run first. Any other level index assigns nothing.
     */
    private void assignSlots(byte level) {
        Object unused = null;
        if (GameState.isLocked()) return;
        byte slotNo;
        switch (levelIndex((short) level)) {
            case 0:
            case 1:
                for (slotNo = 0; slotNo < 3; ++slotNo) {
                    if (calcWeight(level, (byte) (slotNo + 89)) > 0) {
                        slotIndex[slotNo] = encodeSlot(slotNo);
                        // The count is the weight plus 0 (50% chance), 1 (35%) or 2 (15%).
                        actionCounts[slotNo] = (byte) (calcWeight(level, (byte) (slotNo + 89)) + (Assets.randomInt(100) < 50 ? 0 : (Assets.randomInt(100) < 70 ? 1 : 2)));
                    } else if (calcWeight(level, (byte) (slotNo + 89)) == 0) {
                        // A zero weight still fills the slot 60% of the time, with a count of 1.
                        slotIndex[slotNo] = Assets.randomInt(100) < 60 ? encodeSlot(slotNo) : (byte) -1;
                        if (slotIndex[slotNo] != -1) actionCounts[slotNo] = 1;
                    }
                }
                break;
            case 2:
                for (slotNo = 1; slotNo < 4; ++slotNo) {
                    if (calcWeight(level, (byte) (slotNo + 89)) > 0) {
                        slotIndex[slotNo - 1] = encodeSlot(slotNo);
                        actionCounts[slotNo - 1] = (byte) (calcWeight(level, (byte) (slotNo + 89)) + (Assets.randomInt(100) < 50 ? 0 : (Assets.randomInt(100) < 70 ? 1 : 2)));
                    } else if (calcWeight(level, (byte) (slotNo + 89)) == 0) {
                        slotIndex[slotNo - 1] = Assets.randomInt(100) < 60 ? encodeSlot(slotNo) : (byte) -1;
                        if (slotIndex[slotNo - 1] != -1) actionCounts[slotNo - 1] = 1;
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                for (slotNo = 2; slotNo < 5; ++slotNo) {
                    if (calcWeight(level, (byte) (slotNo + 89)) > 0) {
                        slotIndex[slotNo - 2] = encodeSlot(slotNo);
                        actionCounts[slotNo - 2] = (byte) (calcWeight(level, (byte) (slotNo + 89)) + (Assets.randomInt(100) < 50 ? 0 : (Assets.randomInt(100) < 70 ? 1 : 2)));
                    } else if (calcWeight(level, (byte) (slotNo + 89)) == 0) {
                        slotIndex[slotNo - 2] = Assets.randomInt(100) < 60 ? encodeSlot(slotNo) : (byte) -1;
                        if (slotIndex[slotNo - 2] != -1) actionCounts[slotNo - 2] = 1;
                    }
                }
        }
    }

    public final byte countFilledSlots() {
        byte count = 0;
        for (int idx = 0; idx < slotIndex.length; ++idx)
            if (slotIndex[idx] != -1) ++count;
        return count;
    }

    /**
     * Offset 89 makes slots 0–4 the ids 89–93 that appear in dropTable.
     */
    private static byte encodeSlot(byte b) {
        return (byte) (b + 89);
    }

    private void clearSlots() {
        for (int idx = 0; idx < 3; ++idx) {
            slotIndex[idx] = -1;
            actionCounts[idx] = 0;
        }
    }

    /**
     * Each row lists (item id, count) pairs and ends with (88, gold cost). tierId must be 0–16.
     */
    private void loadTiers(byte tierId) {
        dropTable = new short[][]{{89, 10, 90, 8, 74, 3, 88, 100}, {89, 10, 90, 8, 81, 3, 88, 100}, {90, 16, 91, 8, 62, 1, 88, 300}, {90, 16, 91, 8, 71, 8, 88, 300}, {90, 30, 91, 20, 82, 6, 88, 500},
                {90, 30, 91, 20, 66, 2, 88, 500}, {91, 50, 92, 16, 77, 8, 88, 1500}, {91, 50, 92, 16, 63, 2, 88, 1500}, {91, 50, 92, 16, 78, 6, 88, 1500}, {91, 80, 92, 30, 65, 3, 88, 3000},
                {91, 80, 92, 30, 61, 3, 88, 3000}, {92, 50, 93, 30, 76, 12, 88, 6000}, {92, 50, 93, 30, 84, 8, 88, 6000}, {92, 50, 93, 30, 64, 3, 88, 6000}, {92, 80, 93, 50, 79, 12, 88, 8000},
                {92, 80, 93, 50, 60, 8, 88, 8000}, {92, 150, 93, 150, 88, 9999}}[tierId];
    }

    // 返回 1：材料齐全但金币不足；2：材料与金币都足够；3：材料不足
    private int findTier() {
        // commandLog gets one entry per requirement pair, not counting the final gold pair. It
        // holds the id of each item that is short, and 0 where enough is owned. Tier 0 gives a
        // length of 3.
        commandLog = null;
        commandLog = new byte[(dropTable.length >> 1) - 1];
        int allOwned = 1;
        for (int i2 = 0; i2 < dropTable.length - 2; i2 += 2) {
            if (player.items.getItemCount(dropTable[i2]) < dropTable[i2 + 1]) {
                commandLog[i2 >> 1] = (byte) dropTable[i2];
                allOwned = 0;
            }
        }
        if (allOwned != 0) {
            if (gold < dropTable[dropTable.length - 1]) return 1;
            else return 2;
        } else return 3;
    }

    // 返回值同 findTier
    private int findRewardTier(byte row) {
        // Stops at the first recipe item that is missing or short. player.levels[row] selects the
        // recipe level and must be 0–2.
        int allOwned = 0;
        for (int i2 = 0; i2 < recipes[row][player.levels[row]].length - 2; i2 += 2) {
            if (player.items.hasItem(recipes[row][player.levels[row]][i2]) &&
                    player.items.getItemCount(recipes[row][player.levels[row]][i2]) >=
                            recipes[row][player.levels[row]][i2 + 1])
                allOwned = 1;
            else {
                allOwned = 0;
                break;
            }
        }
        if (allOwned != 0) {
            if (gold < recipes[row][player.levels[row]][recipes[row][player.levels[row]].length - 1]) return 1;
            else return 2;
        } else return 3;
    }

    /**
     * Returns 0 both when slot 0 is open and when every slot holds 2.
     */
    public final byte firstOpenFlag() {
        byte found = 0;
        for (byte i = 0; i < slots.length; ++i) {
            if (slots[i] != 2) {
                found = i;
                break;
            }
        }
        return found;
    }

    private byte rangeIndex() {
        byte found = -1;
        byte open = firstOpenCell();
        for (byte i = 0; i < levelBounds.length; ++i) {
            if (open >= levelBounds[i][0] && open <= levelBounds[i][1]) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Returns -1 when every cell holds 2, and rangeIndex then returns -1 too.
     */
    private byte firstOpenCell() {
        byte found = -1;
        for (byte i = 0; i < cells.length; ++i) {
            if (cells[i] != 2) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Marks the current layout step with 1. The layout array holds triples in step order: a cell
     * range end, a single cell and a slot. Steps 0, 1 and 2 are cells 0–3, cell 4 and slot 0.
     * Steps 3, 4 and 5 are cells 5–9, cell 10 and slot 1. Together the steps cover every cell 0–35
     * and every slot 0–7 once.
     */
    private void markStep() {
        Object unused = null;
        if (GameState.isFinished()) return;
        if (cursor % 3 == 0) {
            if (cursor == 0) {
                for (byte i = 0; i < layout[cursor] + 1; ++i) {
                    cells[i] = 1;
                }
            } else {
                // A range starts one past layout[cursor - 2], the previous single cell. For
                // example, cursor 3 marks cells 5 to 9.
                for (byte i = (byte) (layout[cursor - 2] + 1); i < layout[cursor] + 1; ++i) {
                    cells[i] = 1;
                }
            }
        } else if (cursor % 3 == 1) {
            cells[layout[cursor]] = 1;
        } else if (cursor % 3 == 2) {
            slots[layout[cursor]] = 1;
        }
    }

    /**
     * Moves cursor on only when every cell or slot of the current step holds 2, then marks the
     * next step. Cursor stops at the last layout index, 23.
     */
    private void advanceStep() {
        int done = 1;
        if (cursor % 3 == 0) {
            if (cursor == 0) {
                for (byte i = 0; i < layout[cursor] + 1; ++i) {
                    if (cells[i] != 2) {
                        done = 0;
                        break;
                    }
                }
            } else {
                for (byte i = (byte) (layout[cursor - 2] + 1); i < layout[cursor] + 1; ++i) {
                    if (cells[i] != 2) {
                        done = 0;
                        break;
                    }
                }
            }
        } else if (cursor % 3 == 1) {
            if (cells[layout[cursor]] != 2) done = 0;
        } else if (cursor % 3 == 2) {
            if (slots[layout[cursor]] != 2) done = 0;
        }
        if (done == 1 && cursor < layout.length - 1) {
            ++cursor;
            markStep();
        }
    }

    /**
     * Any other value of which scans a one-element zero array and returns 0.
     */
    private byte hasMark(byte which) {
        byte[] source = {0};
        if (which == 0)
            source = slots;
        else if (which == 1)
            source = cells;
        int marked = 0;
        for (byte i = 0; i < source.length; ++i) {
            if (source[i] == 1) {
                marked = 1;
                break;
            }
        }
        return (byte) marked;
    }

    /**
     * A held key fires only once holdCounter * 2 + 2 reaches holdLimit. With holdLimit 10, it
     * fires on the fifth held frame, when the counter is 4. holdCounter is reset after each
     * firing.
     */
    private void stepStageIdle() {
        switch (phase) {
            case 0: {
                if (KeyState.wasHeld(32)) {
                    if (gameState.holdCounter * 2 + 2 >= gameState.holdLimit) {
                        autoPlay = false;
                        combo = 0;
                        blinkStep = 0;
                        branchOption = 0;
                        subState = 1;
                        frameCount = 0;
                        player.tier = 1;
                        player.stage = 1;
                        setState((byte) 3);
                        phase = 1;
                        gameState.holdCounter = 0;
                    } else {
                        ++gameState.holdCounter;
                    }
                }
                break;
            }
            case 3:
            case 5:
                if (KeyState.wasHeld(32)) {
                    if (gameState.holdCounter * 2 + 2 >= gameState.holdLimit) {
                        // Phase 5 clears autoPlay while phase 3 sets it. Both advance one phase.
                        if (phase == 5) {
                            autoPlay = false;
                            counter = 0;
                        } else autoPlay = true;
                        subState = 0;
                        ++phase;
                        gameState.holdCounter = 0;
                    } else {
                        ++gameState.holdCounter;
                    }
                }
                break;
            case 4: {
                if (KeyState.wasHeld(1))
                    if (gameState.holdCounter * 2 + 2 >= gameState.holdLimit) {
                        autoPlay = true;
                        subState = 0;
                        ++phase;
                        gameState.holdCounter = 0;
                    } else
                        ++gameState.holdCounter;
            }
        }

    }

    private void handleCursor() {
        switch (phase) {
            case 6:
                if (subState == 0) {
                    if (KeyState.wasHeld(4100)) {
                        --cursor2;
                    } else if (KeyState.wasHeld(8448)) {
                        ++cursor2;
                    } else if (KeyState.wasHeld(262176)) {
                        if (cursor2 != 1) {
                            subState = 1;
                            frameCount = 0;
                        } else {
                            animFrame2 = 2;
                            autoPlay = false;
                            counter = 0;
                            subState = 0;
                            gameState.holdCounter = 0;
                            extra = 1;

                            markStep();

                            setState((byte) 10);
                        }
                    }
                    // Wraps cursor2 into 0 to speed - 1, so -1 becomes 3 when speed is 4.
                    cursor2 = (byte) ((cursor2 + speed) % speed);
                    break;
                } else if (frameCount <= 5 || !KeyState.wasHeld(-1)) break;
                subState = 0;
                frameCount = 0;
                break;
        }
    }


    /**
     * Scrolls in steps of 6, clamped to 0–61. With player.ready, a type 1 schedule is refreshed
     * from current item counts, so enemyOrder must already be loaded.
     */
    private void scrollView() {
        if (cursor2 > 7) {
            if (gameState.scrollPos + 6 < 61) {
                gameState.scrollPos += 6;
            } else {
                gameState.scrollPos = 61;
            }
        } else if (gameState.scrollPos - 6 > 0) {
            gameState.scrollPos -= 6;
        } else {
            gameState.scrollPos = 0;
        }

        if (player.ready) {
            if (enemyOrder[0] == 1) {
                for (int j = 1; j < enemyOrder.length; j += 2) {
                    applyResult((byte) 1, new short[]{(short) enemyOrder[j], (short) player.items.getItemCount(enemyOrder[j])});
                }
            }
        }
    }

    private void updateScroll() {
        switch (phase) {
            case 6:
                if (subState == 0) {
                    if (cursor2 > 7) {
                        if (gameState.scrollPos + 6 < 61) {
                            gameState.scrollPos += 6;
                        } else {
                            gameState.scrollPos = 61;
                        }
                    } else if (gameState.scrollPos - 6 > 0) {
                        gameState.scrollPos -= 6;
                    } else {
                        gameState.scrollPos = 0;
                    }
                    break;
                } else if (frameCount >= 20) {
                    subState = 0;
                    frameCount = 0;
                    break;
                } else ++frameCount;
                break;
        }
    }

}
