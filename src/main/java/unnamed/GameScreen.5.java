package unnamed;

/**
 * Per-frame menu logic for the cell grid. commandCode picks the screen (10, 13, 14), and mark or
 * actionStep picks the message shown on it. audio serves as the back stack: entering a screen
 * pushes the current code, and back pops it.
 */
public final class GameScreen {
    public GameState gameState;
    public Party player = new Party(this);
    public Display board = new Display(this);
    public IntStack audio;
    public byte mode;
    public byte subMode;
    public byte option;
    public byte[] slots = new byte[8];
    public byte[] cells = new byte[36];
    public boolean paused;
    public boolean finalPhase;
    public boolean blinking;
    /**
     * Inclusive ranges of cells indices per row. The five rows cover all 36 cells; row 2, for
     * example, spans cells 11 to 19, nine entries.
     */
    public final byte[][] levelBounds = {{0, 4}, {5, 10}, {11, 19}, {20, 27}, {28, 35}};
    public short commandCode;
    public byte pageIndex;
    public byte columnIndex;
    public byte rowIndex;
    public byte depth;
    public int money;
    private short frameCount;
    public int gold;
    public byte cursor;
    public byte actionStep;
    public byte branchOption;
    public byte blinkStep;
    public byte combo;
    public byte mark;
    /**
     * Scratch sum for the row offset in handleInput. It must be zero before each use.
     */
    private short cellOffset;
    public byte selectedRow;
    public byte focus;
    public byte animFrame2;
    public byte[] enemyOrder;
    public short cellIndex = 0;
    public short bgmId;
    public boolean confirmed;
    private byte cancelCount;

    // Holds a pending action for 20 frames before carrying it out.
    private void tickWait() {
        switch (commandCode) {
            case 10:
                break;

            case 11:
                if (actionStep == 1) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    actionStep = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 13:
            case 15:
                if (actionStep != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    actionStep = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 14:
                if (actionStep != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        break;
                    }
                    actionStep = 0;
                    frameCount = 0;
                }
                break;

            default:
                return;
        }

        // Shared finish for a delayed action: 1 starts the chosen cell, 2 returns to state 10, 5
        // only clears.
        if (actionStep != 0) {
            if (frameCount < 20) {
                frameCount++;
                return;
            }
            if (actionStep == 1) {
                cellIndex = bgmId;
                player.active = player.barProgress;
                actionStep = 0;
                loadSchedule(player.active);
                board.refresh();
                commandCode = -1;
                // enemyOrder holds a flag at index 0, then (unit id, count) pairs, so odd indices
                // are unit ids. It must be non-null here.
                if (enemyOrder[0] == 1) {
                    for (int i1 = 1; i1 < enemyOrder.length; i1 += 2) {
                        applyResult((byte) 1, new short[]{(short) enemyOrder[i1],
                            (short) player.roster.getLevel(enemyOrder[i1])});
                    }
                }
                audio.clear();
                frameCount = 0;
                setState((byte) 1);
                return;
            }
            if (actionStep == 2) {
                gameState.lost = 0;
                confirmed = false;
                actionStep = 0;
                cursor = 0;
                animFrame2 = 4;
                audio.clear();
                frameCount = 0;
                setState((byte) 10);
                return;
            }
            if (actionStep == 5) {
                actionStep = 0;
                frameCount = 0;
            }
        }
    }

    /**
     * Reads keys once per frame for the current screen. A message (mark nonzero) accepts a key
     * only once frameCount exceeds 5, and tickIdle2 advances frameCount while the message is up.
     */
    private void handleInput() {
        switch (commandCode) {
            case 10:
                if (focus == 0) {
                    switch (mark) {
                        case 0:
                            if (depth == 0) {
                                if (KeyState.isHeld(4100)) {
                                    // The offset moves in steps of 2 and never rises above 0.
                                    if (money < 0) {
                                        money += 2;
                                    }
                                } else if (KeyState.isHeld(8448)) {
                                    // The lower limit depends on level. At level 10, 12*21-230 =
                                    // 22, so money stops at -22. At level 8 or below the sum is
                                    // never positive, so money cannot drop at all.
                                    if ((gameState.level + 2) * 21 - 230 + money > 0) {
                                        money -= 2;
                                    }
                                }
                            }
                            // Moving between the two depth rows discards the offset.
                            if (KeyState.wasHeld(16400) && depth == 1) {
                                depth--;
                                money = 0;
                            } else if (KeyState.wasHeld(32832) && depth == 0) {
                                depth++;
                                money = 0;
                            } else if (KeyState.wasHeld(327712)) {
                                if (depth == 0) {
                                    depth++;
                                    money = 0;
                                } else if (gold >= enemyTable[1][bgmId][0]) {
                                    // If canAct is already set, mark 4 asks for confirmation
                                    // first. Otherwise the cost is paid now and mark 1 starts the
                                    // entry.
                                    if (player.canAct) {
                                        mark = 4;
                                    } else {
                                        mark = 1;
                                        money = 0;
                                        gold -= enemyTable[1][bgmId][0];
                                        player.canAct = true;
                                        cancelCount = 0;
                                    }
                                } else {
                                    // Not enough gold for the cost.
                                    mark = 5;
                                }
                            } else if (KeyState.wasHeld(131072)) {
                                money = 0;
                                // Back returns to the screen that pushed itself before entering
                                // this one.
                                commandCode = (short) audio.pop();
                            }
                            // Keeps depth at 0 or 1.
                            depth = (byte) ((depth + 2) % 2);
                            return;

                        case 1:
                            // Same start sequence as actionStep 1 in tickWait and mark 1 in
                            // tickIdle2. The three must stay in step.
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                cellIndex = bgmId;
                                player.active = player.barProgress;
                                mark = 0;
                                loadSchedule(player.active);
                                board.refresh();
                                commandCode = -1;
                                if (enemyOrder[0] == 1) {
                                    for (int i1 = 1; i1 < enemyOrder.length; i1 += 2) {
                                        applyResult((byte) 1, new short[]{(short) enemyOrder[i1],
                                            (short) player.roster.getLevel(enemyOrder[i1])});
                                    }
                                }
                                audio.clear();
                                frameCount = 0;
                                setState((byte) 1);
                                return;
                            }
                            return;

                        case 4:
                            if (frameCount > 5) {
                                if (KeyState.wasHeld(65536)) {
                                    mark = 1;
                                    money = 0;
                                    // Replacing charges the cost again and clears confirmed.
                                    gold -= enemyTable[1][bgmId][0];
                                    player.canAct = true;
                                    confirmed = false;
                                    frameCount = 0;
                                    cancelCount = 0;
                                    return;
                                }
                                if (KeyState.wasHeld(131072)) {
                                    mark = 0;
                                    frameCount = 0;
                                }
                            }
                            return;

                        case 5:
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                mark = 0;
                                frameCount = 0;
                            }
                            return;

                        default:
                            return;
                    }
                }
                if (focus == 1) {
                    switch (mark) {
                        case 0:
                            if (KeyState.wasHeld(327712)) {
                                byte blocked = 0;
                                // Counts reward units not yet in the roster. If they would
                                // overflow roster capacity, nothing is granted and mark 3 is
                                // shown. Example: 5 of 6 members filled plus two new units gives 7
                                // > 6.
                                if (enemyTable[1][cellIndex].length > 3) {
                                    for (int i1 = 3; i1 < enemyTable[1][cellIndex].length; i1 += 2) {
                                        if (!player.roster.isFilled(enemyTable[1][cellIndex][i1])) {
                                            blocked++;
                                        }
                                    }
                                }
                                if (player.roster.count + blocked > player.roster.members.length) {
                                    mark = 3;
                                    return;
                                }
                                gold += enemyTable[1][cellIndex][1];
                                player.leader.rank += enemyTable[1][cellIndex][2];
                                player.stats[0] = player.leader.unitId;
                                player.stats[1] = player.leader.statHp;
                                player.stats[2] = player.leader.statAtk;
                                player.stats[3] = player.leader.statDef;
                                player.stats[4] = player.leader.statSpd;
                                player.stats[5] = player.leader.statLuck;
                                player.selectUnit(player.leader.unitId);
                                player.levelSnapshot[1] = player.leader.rank;
                                if (enemyTable[1][cellIndex].length > 3) {
                                    // Units already in the roster get the listed level. New ones
                                    // are added one level below it.
                                    for (int i1 = 3; i1 < enemyTable[1][cellIndex].length; i1++, i1++) {
                                        if (player.roster.isFilled(enemyTable[1][cellIndex][i1])) {
                                            player.roster.setLevel(enemyTable[1][cellIndex][i1],
                                                    enemyTable[1][cellIndex][i1 + 1]);
                                        } else {
                                            player.roster.fill(enemyTable[1][cellIndex][i1]);
                                            player.roster.setLevel(enemyTable[1][cellIndex][i1],
                                                    enemyTable[1][cellIndex][i1 + 1] - 1);
                                        }
                                    }
                                }
                                mark = 2;
                                // 2 marks the cell as cleared. A 0 in cells means locked.
                                cells[cellIndex] = 2;
                                advanceStep();
                                player.canAct = false;
                                // Each (unit, count) pair adds count copies of the unit.
                                if (enemyOrder[0] == 1) {
                                    for (byte unit = 1; unit < enemyOrder.length; unit += 2) {
                                        for (byte copy = 0; copy < enemyOrder[unit + 1]; copy++) {
                                            player.roster.addUnit(enemyOrder[unit]);
                                        }
                                    }
                                }
                                // Dropped after use. The start paths read enemyOrder[0], so it has
                                // to be set again before the next start.
                                enemyOrder = null;
                                if (slots[1] == 1 || slots[2] == 1 || slots[3] == 1 || slots[4] == 1 || slots[5] == 1) {
                                    blinking = true;
                                }
                                return;
                            }
                            if (KeyState.wasHeld(131072)) {
                                branchOption = 0;
                                commandCode = (short) audio.pop();
                                return;
                            }
                            return;

                        case 2:
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                confirmed = false;
                                mark = 0;
                                branchOption = 0;
                                animFrame2 = 4;
                                // Clearing these cells raises unlockLevel to a fixed floor. It is
                                // never lowered, and savedLevel changes only when unlockLevel
                                // rises.
                                switch (cellIndex) {
                                    case 4:
                                        if (Party.unlockLevel < 4) {
                                            Party.unlockLevel = 4;
                                            Party.savedLevel = 4;
                                        }
                                        break;
                                    case 13:
                                        if (Party.unlockLevel < 9) {
                                            Party.unlockLevel = 9;
                                            Party.savedLevel = 9;
                                        }
                                        break;
                                    case 22:
                                        if (Party.unlockLevel < 14) {
                                            Party.unlockLevel = 14;
                                            Party.savedLevel = 14;
                                        }
                                        break;
                                    case 31:
                                        if (Party.unlockLevel < 18) {
                                            Party.unlockLevel = 18;
                                            Party.savedLevel = 18;
                                        }
                                        break;
                                    case 35:
                                        if (Party.unlockLevel < 22) {
                                            Party.unlockLevel = 22;
                                            Party.savedLevel = 22;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                audio.clear();
                                frameCount = 0;
                                setState((byte) 10);
                                return;
                            }
                            return;

                        case 3:
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                mark = 0;
                                frameCount = 0;
                            }
                            return;

                        default:
                            return;
                    }
                }
                return;

            case 13:
                if (mark == 0) {
                    if (KeyState.wasHeld(4100)) {
                        branchOption--;
                        // The two options wrap: -1 becomes 1 and 2 becomes 0.
                        branchOption = (byte) ((branchOption + 2) % 2);
                        return;
                    }
                    if (KeyState.wasHeld(8448)) {
                        branchOption++;
                        branchOption = (byte) ((branchOption + 2) % 2);
                        return;
                    }
                    if (KeyState.wasHeld(327712)) {
                        switch (branchOption) {
                            case 0:
                                focus = 0;
                                audio.push(commandCode);
                                // When rangeIndex gives -1, the last row is used, with the column
                                // measured from row 0's start.
                                selectedRow = rangeIndex();
                                if (selectedRow == -1) {
                                    selectedRow = (byte) (levelBounds.length - 1);
                                    combo = 0;
                                } else {
                                    combo = selectedRow;
                                }
                                // Start column = first open cell minus the row start, clamped at
                                // 0. Example: first open cell 14 in row 11..19 gives 3.
                                blinkStep = (byte) (firstOpenCell() - levelBounds[combo][0]);
                                if (blinkStep < 0) {
                                    blinkStep = 0;
                                }
                                // If the chosen row's first cell is locked, step back one row and
                                // start at its first column.
                                if (cells[levelBounds[selectedRow][0]] == 0) {
                                    selectedRow--;
                                    combo = 0;
                                    blinkStep = 0;
                                }
                                // branchOption is the on-screen cursor, kept within
                                // 0..slotCount-1, while blinkStep is the column in the row. With
                                // slotCount 4 and column 6 the cursor sits at 3.
                                if (blinkStep < gameState.slotCount) {
                                    branchOption = blinkStep;
                                } else {
                                    branchOption = (byte) (gameState.slotCount - 1);
                                }
                                commandCode = 14;
                                player.barProgress = 1;
                                mark = 0;
                                return;
                            case 1:
                                focus = 1;
                                // A claim needs canAct, then confirmed, then active == 1. Each
                                // missing step shows its own message (3, 2, 4).
                                if (player.canAct) {
                                    if (confirmed) {
                                        if (player.active == 1) {
                                            audio.push(commandCode);
                                            commandCode = 10;
                                            mark = 0;
                                            return;
                                        }
                                        mark = 4;
                                        return;
                                    }
                                    mark = 2;
                                    return;
                                }
                                mark = 3;
                                return;
                            default:
                                return;
                        }
                    }
                    if (KeyState.wasHeld(131072)) {
                        branchOption = 0;
                        commandCode = (short) audio.pop();
                        setState((byte) 1);
                        return;
                    }
                    return;
                }
                if (frameCount > 5 && KeyState.wasHeld(-1)) {
                    mark = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 14:
                if (mark == 0) {
                    if (KeyState.wasHeld(4100)) {
                        if (branchOption > 0) {
                            branchOption--;
                        }
                        // The column wraps to the row's last entry. The cursor goes to that column
                        // or the last visible slot, whichever is smaller.
                        blinkStep--;
                        if (blinkStep < 0) {
                            blinkStep = (byte) (gameState.stageTable[1][combo].length - 1);
                            if (blinkStep > gameState.slotCount - 1) {
                                branchOption = (byte) (gameState.slotCount - 1);
                                return;
                            }
                            branchOption = blinkStep;
                            return;
                        }
                        return;
                    }
                    if (KeyState.wasHeld(8448)) {
                        if (branchOption < gameState.slotCount - 1) {
                            branchOption++;
                        }
                        blinkStep++;
                        // Past the last column, both cursor and column wrap to 0.
                        if (blinkStep > gameState.stageTable[1][combo].length - 1) {
                            branchOption = 0;
                            blinkStep = 0;
                            return;
                        }
                        return;
                    }
                    if (KeyState.wasHeld(16400)) {
                        // Rows stay within 0..selectedRow, and changing row restarts at column 0.
                        if (combo > 0) {
                            combo--;
                            blinkStep = 0;
                            branchOption = 0;
                        }
                        return;
                    }
                    if (KeyState.wasHeld(32832)) {
                        if (combo < selectedRow) {
                            combo++;
                            blinkStep = 0;
                            branchOption = 0;
                        }
                        return;
                    }
                    if (KeyState.wasHeld(327712)) {
                        if (combo == 0) {
                            bgmId = (short) blinkStep;
                        } else {
                            // Absolute index: sum the sizes of all earlier rows, then add the column.
                            for (int i1 = combo; i1 > 0; i1--) {
                                cellOffset += gameState.stageTable[1][i1 - 1].length;
                            }
                            // Example: earlier rows of 5 and 6 entries, combo 2 and column 3 give
                            // 5+6+3 = 14.
                            bgmId = (short) (cellOffset + blinkStep);
                            // cellOffset is a field, so it is reset here so the next sum starts at
                            // zero.
                            cellOffset = 0;
                        }
                        // An open cell leads to screen 10 at depth 0. A locked one only shows mark
                        // 1.
                        if (cells[bgmId] != 0) {
                            audio.push(commandCode);
                            commandCode = 10;
                            depth = 0;
                            return;
                        }
                        mark = 1;
                        return;
                    }
                    if (KeyState.wasHeld(131072)) {
                        branchOption = 0;
                        commandCode = (short) audio.pop();
                        return;
                    }
                    return;
                }
                if (frameCount > 5 && KeyState.wasHeld(-1)) {
                    mark = 0;
                    frameCount = 0;
                    return;
                }
                return;

            default:
                return;
        }
    }

    private void tickIdle2() {
        switch (commandCode) {
            case 10:
                // Messages advance by themselves after 20 frames. 1 starts the entry, 2 returns to
                // state 10, 4 stays until answered, and the others clear.
                if (mark != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    if (mark == 1) {
                        cellIndex = bgmId;
                        player.active = player.barProgress;
                        mark = 0;
                        loadSchedule(player.active);
                        board.refresh();
                        commandCode = -1;
                        if (enemyOrder[0] == 1) {
                            for (int i1 = 1; i1 < enemyOrder.length; i1 += 2) {
                                applyResult((byte) 1, new short[]{(short) enemyOrder[i1],
                                    (short) player.roster.getLevel(enemyOrder[i1])});
                            }
                        }
                        audio.clear();
                        frameCount = 0;
                        setState((byte) 1);
                        return;
                    }
                    if (mark == 2) {
                        confirmed = false;
                        mark = 0;
                        branchOption = 0;
                        animFrame2 = 4;
                        audio.clear();
                        frameCount = 0;
                        setState((byte) 10);
                        return;
                    }
                    // The confirmation waits for a key. frameCount stays at 20, so the frameCount
                    // > 5 check in handleInput passes at once.
                    if (mark == 4) {
                        return;
                    }
                    mark = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 13:
                if (mark != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    mark = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 14:
                if (mark != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    mark = 0;
                    frameCount = 0;
                }
                return;

            default:
                return;
        }
    }
}
