package unnamed;

/**
 * Screen state shared by the timer and input handlers. commandCode picks the screen and actionStep
 * its sub-step. In state 11, energy, coins and offset hold the list cursor, and hitCount holds the
 * chosen quantity minus one.
 */
public final class GameScreen {
    public GameCanvas gameState;

    public Player2 player = new Player2(this);
    public Board board = new Board(this);

    public IntStack audio;

    public byte bonus2;

    public byte cell, depth;
    public byte speed = 4;

    public byte[] slots = new byte[8];

    public boolean fight, paused;
    public int[] frames;

    public byte cursor2;

    public byte cursor3;

    public short commandCode;

    public byte enemyAtk;

    public byte cursorMode;

    public byte coins;

    public byte chargeLevel;
    public int money;
    public byte energy;
    public byte offset;

    public byte escapeCount;

    private short frameCount;

    public boolean won, lost;
    public byte animTimer;
    public boolean drop;

    public boolean showHint;

    public int gold;

    public byte hitRate;

    public byte actionStep;

    public byte actionType;

    public int hitCount;

    public byte lapCount;

    public byte focusIndex;

    public boolean shaking;

    public byte animFrame2;

    public byte animTotal;

    public short idleTimer;

    public byte currentId = 1;

    public byte[] enemyOrder;

    public short cellIndex = 0;

    public short bgmId;

    public boolean confirmed;

    private byte cancelCount;

    /**
     * Runs the 20-frame countdowns for the current commandCode. frameCount is shared by every
     * screen, so each branch resets it to 0 when its phase ends, giving the next phase a full
     * count.
     */
    private void updateTimers() {
        switch (commandCode) {
            case 3:
                if (escapeCount != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        frameCount = 0;
                        escapeCount = 0;
                    }
                }
                break;
            case 5:
                switch (enemyAtk) {
                    case 1:
                        // After 20 frames, cursorMode 6 ends the attack and cursorMode 5 moves on
                        // to 4.
                        if (cursorMode == 5 || cursorMode == 6) {
                            if (frameCount < 20) {
                                frameCount++;
                            } else {
                                if (cursorMode == 6) {
                                    enemyAtk = 0;
                                } else {
                                    cursorMode = 4;
                                }
                                frameCount = 0;
                            }
                        }
                        break;
                    case 2:
                        if (frameCount < 20) {
                            frameCount++;
                        } else {
                            // The id is checked before removeItem, because afterwards the slot at
                            // energy may hold a different item.
                            if (player.inventory.itemIds[energy] == 87) {
                                animFrame2 = 6;
                                audio.clear();
                                setState((byte) 10);
                            }
                            player.inventory.removeItem(player.inventory.itemIds[energy]);
                            // After a removal the selection can point one past the new end. It
                            // steps back one entry, scrolling rather than moving the row when
                            // already on the top row.
                            if (energy == player.inventory.itemCount
                                    && energy > 0) {
                                energy--;
                                if (coins > 0) {
                                    coins--;
                                } else {
                                    offset++;
                                }
                            }
                            enemyAtk = 0;
                            frameCount = 0;
                        }
                        break;
                    case 4:
                        if (frameCount < 20) {
                            frameCount++;
                        } else {
                            enemyAtk = 0;
                            frameCount = 0;
                        }
                        break;
                    case 5:
                        if (cursorMode != 0) {
                            if (frameCount < 20) {
                                frameCount++;
                            } else {
                                enemyAtk = 0;
                                frameCount = 0;
                            }
                        }
                        break;
                }
                break;
            case 7:
                if (animTotal == 3) {
                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        frameCount = 0;
                        animTotal = 0;
                    }
                }
                break;
            case 10:
                if (escapeCount == 2
                        || escapeCount == 3) {
                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        // Only escapeCount 2 leaves the screen. It also resets the page and
                        // scroll, so the screen reopens on the first page.
                        if (escapeCount == 2) {
                            chargeLevel = 0;
                            money = 0;
                            commandCode = (short) audio.pop();
                        }
                        frameCount = 0;
                        escapeCount = 0;
                    }
                }
                break;
            case 11:
                if (actionStep == 1) {

                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        actionStep = 0;
                        frameCount = 0;
                    }
                }

                break;
            case 12:
                if (shaking) {
                    // won and lost gate the X and Y movement. Neither is set until animTimer
                    // reaches 15, so the board holds still for the first 15 frames.
                    if (animTimer < 15) {
                        animTimer++;
                    } else {
                        won = true;
                        lost = true;
                    }

                    // Each axis snaps to its target once it is within 8 units, then clears its own
                    // flag. The snap is checked before the step below, so it lands on the frame
                    // after the gap falls under 8. Moving X from 100 to 70 goes 92, 84, 76 and
                    // then snaps to 70.
                    if (Math.abs(board.scrollX - board.targetX) < 8) {
                        if (won) {
                            drop = false;
                            won = false;
                            board.scrollX = board.targetX;
                            board.baseX = board.scrollX;
                        }
                    }

                    if (Math.abs(board.scrollY - board.targetY) < 8) {
                        if (lost) {
                            showHint = false;
                            lost = false;
                            board.scrollY = board.targetY;
                            board.baseY = board.scrollY;
                        }
                    }

                    // The shake ends only after both axes have snapped.
                    if (!drop
                            && !showHint) {
                        shaking = false;
                        animTimer = 0;
                    }

                    // Move the board toward its target by 8 units per frame
                    if (board.scrollX > board.targetX && won) {
                        if (Math.abs(board.scrollX - board.targetX) >= 8) {
                            board.scrollX -= 8;
                        }
                    } else if (board.scrollX < board.targetX && won) {
                        if (Math.abs(board.scrollX - board.targetX) >= 8) {
                            board.scrollX += 8;
                        }
                    }
                    if (board.scrollY > board.targetY && lost) {
                        if (Math.abs(board.scrollY - board.targetY) >= 8) {
                            board.scrollY -= 8;
                        }
                    } else if (board.scrollY < board.targetY && lost) {
                        if (Math.abs(board.scrollY - board.targetY) >= 8) {
                            board.scrollY += 8;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles input for the screen chosen by commandCode, with actionStep as the sub-step.
     * Entering a screen pushes the current commandCode on audio, and the 131072 mask pops it, so
     * audio holds one entry per nested screen.
     */
    private void updateState() {
        int i;

        switch (commandCode) {
            case 10:
                if (hitRate == 0) {
                    switch (actionStep) {
                        default:
                            break;
                        case 0:
                            if (chargeLevel == 0) {
                                if (KeyState.isHeld(4100)) {
                                    // money only climbs while negative, so 0 is its upper bound.
                                    if (money < 0) {
                                        money += 2;
                                    }
                                } else {
                                    if (KeyState.isHeld(8448)) {
                                        // money is a scroll offset that moves in steps of 2
                                        // between 0 and a negative limit set by rowCount. With
                                        // rowCount 10 the test reads 22 + money > 0, so money
                                        // stops at -22. With rowCount 8 or fewer the test never
                                        // passes and the page does not scroll.
                                        if ((gameState.rowCount + 2) * 21 - 230 + money > 0) {
                                            money -= 2;
                                        }
                                    }
                                }
                            }
                            if (KeyState.wasHeld(16400)
                                    && chargeLevel == 1) {
                                chargeLevel--;
                                money = 0;
                            } else {
                                if (KeyState.wasHeld(32832)
                                        && chargeLevel == 0) {
                                    chargeLevel++;
                                    money = 0;
                                } else {
                                    if (KeyState.wasHeld(327712)) {
                                        if (chargeLevel == 0) {
                                            chargeLevel++;
                                            money = 0;
                                        } else {
                                            // The enemyTable[0] row columns are used as follows:
                                            // [0] is taken from gold to start, and [1] and [2] are
                                            // added to gold and experience on completion.
                                            if (gold >= enemyTable[0][bgmId][0]) {
                                                // If a task is already running, step 4 asks for
                                                // confirmation before charging the cost again.
                                                // Otherwise the cost is charged at once and the task
                                                // marked active.
                                                if (player.taskActive) {
                                                    actionStep = 4;
                                                } else {
                                                    actionStep = 1;
                                                    money = 0;
                                                    player.taskActive = true;
                                                    gold -= enemyTable[0][bgmId][0];
                                                    cancelCount = 0;
                                                }
                                            } else {
                                                // Step 5 is reached when gold is short, and any key
                                                // returns to step 0.
                                                actionStep = 5;
                                            }
                                        }
                                    } else if (KeyState.wasHeld(131072)) {
                                        money = 0;
                                        commandCode = (short) audio.pop();
                                    }
                                }
                            }
                            break;
                        case 1:
                            // Requiring frameCount above 5 keeps a press made while entering this
                            // step from dismissing it at once.
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                cellIndex = bgmId;
                                player.activeLevel = player.selectedLevel;
                                actionStep = 0;
                                loadSchedule(player.activeLevel);

                                board.reset();

                                // No case in either switch handles -1, so both handlers stay idle
                                // until commandCode is set again.
                                commandCode = -1;

                                // enemyOrder must be non-null here. When its first entry is 1, the
                                // entries at odd indices are item ids, each passed to applyResult
                                // together with the count currently held.
                                if (enemyOrder[0] == 1) {
                                    for (i = 1; i < enemyOrder.length; i += 2) {
                                        applyResult((byte) 1, new short[]{(short) enemyOrder[i], (short) player.inventory.getCount(enemyOrder[i])});
                                    }
                                }

                                audio.clear();
                                frameCount = 0;
                                setState((byte) 1);
                            }
                            break;
                        case 4:
                            if (frameCount > 5) {
                                if (KeyState.wasHeld(65536)) {
                                    actionStep = 1;
                                    money = 0;
                                    player.taskActive = true;
                                    gold -= enemyTable[0][bgmId][0];
                                    confirmed = false;
                                    frameCount = 0;
                                    cancelCount = 0;
                                } else {
                                    if (KeyState.wasHeld(131072)) {
                                        actionStep = 0;
                                        frameCount = 0;
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                actionStep = 0;
                                frameCount = 0;
                            }
                            break;
                    }
                } else if (hitRate == 3) {
                    switch (actionStep) {
                        default:
                            break;
                        case 0:
                            if (KeyState.wasHeld(327712)) {
                                actionStep = 2;
                                gold += enemyTable[0][cellIndex][1];
                                player.stats.experience += enemyTable[0][cellIndex][2];
                                // The stats are copied before applyLevel, so savedStats keeps the
                                // values from before the level change.
                                player.savedStats[0] = player.stats.level;
                                player.savedStats[1] = player.stats.attack;
                                player.savedStats[2] = player.stats.defense;
                                player.savedStats[3] = player.stats.maxHp;
                                player.savedStats[4] = player.stats.maxMp;
                                player.savedStats[5] = player.stats.agility;
                                player.applyLevel(player.stats.level);
                                player.statusValues[1] = player.stats.experience;
                                // Slot value 2 marks this entry done. Selecting it in state 14
                                // then shows step 2 instead of opening it.
                                slots[cellIndex] = 2;
                                // A cellIndex past 5 leaves speed and frames unchanged, but
                                // initFrames still runs.
                                switch (cellIndex) {
                                    case 0:
                                        speed = 6;
                                        paused = true;
                                        frames = new int[]{4, 5};
                                        break;
                                    case 1:
                                        speed = 7;
                                        paused = true;
                                        frames = new int[]{6};
                                        break;
                                    case 2:
                                        speed = 8;
                                        paused = true;
                                        frames = new int[]{7};
                                        break;
                                    case 3:
                                        speed = 10;
                                        paused = true;
                                        frames = new int[]{8, 9};
                                        break;
                                    case 4:
                                        speed = 12;
                                        paused = true;
                                        frames = new int[]{10, 11};
                                        break;
                                    case 5:
                                        speed = 13;
                                        paused = true;
                                        frames = new int[]{12};
                                        break;
                                }

                                initFrames();
                                player.taskActive = false;
                                enemyOrder = null;
                            } else if (KeyState.wasHeld(131072)) {
                                hitRate = 0;
                                commandCode = (short) audio.pop();
                            }
                            break;
                        case 2:
                            if (frameCount > 5 && KeyState.wasHeld(-1)) {
                                gameState.eventFlag = 0;
                                confirmed = false;
                                actionStep = 0;
                                hitRate = 0;
                                animFrame2 = 4;
                                audio.clear();
                                frameCount = 0;
                                setState((byte) 10);
                            }
                    }
                }
                break;
            case 11:
                if (actionStep == 0) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        // The list cursor keeps energy == coins - offset. energy is the absolute
                        // index, coins the visible row (0 to 3) and offset the negated scroll.
                        if (energy > 0) {
                            energy--;
                            if (coins > 0) {
                                coins--;
                            } else {
                                offset++;
                            }
                        } else {
                            // Stepping back from the first entry wraps to the last. With 6 items
                            // this gives energy 5, coins 3 and offset -2, and 3 - (-2) = 5.
                            energy = (byte) (player.inventory.shopItems.length - 1);
                            if (player.inventory.shopItems.length > 4) {
                                coins = 3;
                                offset = (byte) (coins - energy);
                            } else {
                                coins = energy;
                                offset = 0;
                            }
                        }
                        idleTimer = 0;
                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (energy < player.inventory.shopItems.length - 1) {
                            energy++;
                            if (coins < 3) {
                                coins++;
                            } else {
                                // On the bottom visible row the list scrolls instead of the row
                                // moving, so the cursor invariant still holds.
                                offset--;
                            }
                        } else {
                            // Past the last entry the cursor returns to the top with no scroll.
                            energy = 0;
                            coins = 0;
                            offset = 0;
                        }
                        idleTimer = 0;
                    } else if (KeyState.wasHeld(327712)) {
                        // Buying is refused only when every slot is used and the item is not
                        // already held. A held item can still be topped up.
                        if (player.inventory.itemCount >= player.inventory.itemIds.length
                                && !player.inventory.hasItem(player.inventory.shopItems[energy][0])) {
                            actionStep = 1;
                        } else {
                            // At 999 held the quantity step is skipped and step 9 is shown.
                            if (player.inventory.getCount(player.inventory.shopItems[energy][0]) >= 999) {
                                actionStep = 9;
                            } else {
                                actionStep = 2;
                            }
                        }
                        // hitCount 0 stands for one unit.
                        hitCount = 0;
                    } else if (KeyState.wasHeld(131072)) {
                        actionStep = 0;
                        energy = 0;
                        offset = 0;
                        coins = 0;
                        hitCount = 0;
                        commandCode = (short) audio.pop();
                    }
                } else if (actionStep == 1) {
                    if (frameCount > 5 && KeyState.wasHeld(-1)) {
                        actionStep = 0;
                        frameCount = 0;
                    }
                } else if (actionStep == 2) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        hitCount++;
                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        hitCount--;
                    } else if (KeyState.wasHeld(327712)) {
                        // The charge is hitCount + 1 units at the listed price in both branches
                        // below.
                        if (gold >= (hitCount + 1) * player.inventory.shopItems[energy][1]) {
                            if (player.inventory.hasItem(player.inventory.shopItems[energy][0])) {
                                player.inventory.addAmount(player.inventory.shopItems[energy][0], hitCount + 1);
                            } else {
                                player.inventory.addItem(player.inventory.shopItems[energy][0]);
                                player.inventory.addAmount(player.inventory.shopItems[energy][0], hitCount);
                            }
                            gold -= (hitCount + 1) * player.inventory.shopItems[energy][1];
                            actionStep = 3;
                        } else {
                            actionStep = 4;
                        }
                    } else if (KeyState.wasHeld(131072)) {
                        actionStep = 0;
                    }
                    // Wrap the chosen quantity so the stock never goes past 999
                    if (player.inventory.getCount(player.inventory.shopItems[energy][0]) > 900) {
                        // With 950 held the modulus is 49, so hitCount stays in 0..48 and at most
                        // 49 more can be bought, reaching exactly 999. Adding the modulus before
                        // the remainder keeps a step down from 0 from going negative.
                        hitCount = ((hitCount) + (999 - player.inventory.getCount(player.inventory.shopItems[energy][0]))) % (999 - (player.inventory.getCount(player.inventory.shopItems[energy][0])));
                        return;
                    } else {
                        // Below that, the quantity cycles through 0..98, which is 1 to 99 units.
                        // Adding 99 first turns -1 into 98, so stepping down from the smallest
                        // quantity wraps to the largest.
                        hitCount = ((hitCount) + 99) % 99;
                        return;
                    }
                } else if (actionStep == 3) {
                    if (KeyState.wasHeld(-1)) {
                        actionStep = 0;
                    }
                } else if (actionStep == 4) {
                    if (KeyState.wasHeld(-1)) {
                        actionStep = 0;
                    }
                } else if (actionStep == 5) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        if (energy > 0) {
                            energy--;
                            if (coins > 0) {
                                coins--;
                            } else {
                                offset++;
                            }
                        } else {
                            energy = (byte) (player.inventory.itemCount - 1);
                            if (player.inventory.itemCount > 4) {
                                coins = 3;
                                offset = (byte) (coins - energy);
                            } else {
                                coins = energy;
                                offset = 0;
                            }
                        }
                        idleTimer = 0;
                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (energy < player.inventory.itemCount - 1) {
                            energy++;
                            if (coins < 3) {
                                coins++;
                            } else {
                                offset--;
                            }
                        } else {
                            energy = 0;
                            coins = 0;
                            offset = 0;
                        }
                        idleTimer = 0;
                    } else if (KeyState.wasHeld(327712)) {
                        // A lone currentId unit cannot be sold. Step 8 shows a message and returns
                        // to step 5.
                        if (player.inventory.itemIds[energy] == currentId
                                && player.inventory.slotCounts[energy] == 1) {
                            actionStep = 8;
                        } else {
                            actionStep = 6;
                        }
                        hitCount = 0;
                    } else if (KeyState.wasHeld(131072)) {
                        actionStep = 0;
                        energy = 0;
                        offset = 0;
                        coins = 0;
                        hitCount = 0;
                        commandCode = (short) audio.pop();
                    }
                } else if (actionStep == 6) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        hitCount++;
                        if (player.inventory.itemIds[energy] == currentId) {
                            // The currentId item is limited to slotCounts minus one, so one unit
                            // always stays. With 5 held, hitCount runs 0..3 and at most 4 are
                            // sold. A single-unit stack of it never gets here, because step 5
                            // sends it to step 8.
                            hitCount = ((hitCount) + (player.inventory.slotCounts[energy]) - 1) % ((player.inventory.slotCounts[energy]) - 1);
                        } else {
                            // Other items can be sold down to nothing: with 5 held, hitCount runs
                            // 0..4.
                            hitCount = ((hitCount) + (player.inventory.slotCounts[energy])) % (player.inventory.slotCounts[energy]);
                        }
                    }
                    if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        hitCount--;
                        if (player.inventory.itemIds[energy] == currentId) {
                            hitCount = ((hitCount) + (player.inventory.slotCounts[energy]) - 1) % ((player.inventory.slotCounts[energy]) - 1);
                        } else {
                            hitCount = ((hitCount) + (player.inventory.slotCounts[energy])) % (player.inventory.slotCounts[energy]);
                        }
                    } else if (KeyState.wasHeld(327712)) {
                        actionStep = 7;
                    } else if (KeyState.wasHeld(131072)) {
                        actionStep = 5;
                    }
                } else if (actionStep == 7
                        || actionStep == 8) {
                    if (KeyState.wasHeld(-1)) {
                        if (actionStep == 7) {
                            // The price and id are read from the slot before anything is removed.
                            // One unit is removed per pass, hitCount + 1 in all, which matches the
                            // gold credited.
                            gold += (player.inventory.itemPrices[player.inventory.itemIds[energy]][1]) * (hitCount + 1);
                            for (i = 0; i < hitCount + 1; i++) {
                                player.inventory.removeItem(player.inventory.itemIds[energy]);
                            }
                            if (energy == player.inventory.itemCount
                                    && energy > 0) {
                                energy--;
                                if (coins > 0) {
                                    coins--;
                                } else {
                                    offset++;
                                }
                            }
                        }
                        actionStep = 5;
                    }
                } else if (actionStep == 9) {
                    if (KeyState.wasHeld(-1)) {
                        actionStep = 0;
                    }
                }
                break;
            case 13:
                switch (actionStep) {
                    default:
                        if (frameCount > 5 && KeyState.wasHeld(-1)) {
                            actionStep = 0;
                            frameCount = 0;
                        }
                        break;
                    case 0:
                        if (KeyState.wasHeld(4100)) {
                            hitRate--;
                        } else if (KeyState.wasHeld(8448)) {
                            hitRate++;
                        } else {
                            if (KeyState.wasHeld(327712)) {
                                if (hitRate == 0) {
                                    audio.push(commandCode);
                                    commandCode = 11;
                                    actionType = 0;
                                    actionStep = 0;
                                    energy = 0;
                                    offset = 0;
                                    coins = 0;
                                    idleTimer = 18;
                                } else if (hitRate == 1) {
                                    audio.push(commandCode);
                                    commandCode = 11;
                                    actionType = 1;
                                    actionStep = 5;
                                    energy = 0;
                                    offset = 0;
                                    coins = 0;
                                    idleTimer = 18;
                                }
                            } else if (KeyState.wasHeld(131072)) {
                                actionStep = 0;
                                hitRate = 0;
                                commandCode = (short) audio.pop();
                                setState((byte) 1);
                            }
                        }
                        // Adding 2 before the remainder wraps -1 to 1, keeping the choice at 0 or
                        // 1.
                        hitRate = (byte) ((hitRate + 2) % 2);
                        break;
                }
                break;
            case 14:
                if (actionStep == 0) {
                    if (KeyState.wasHeld(4100)) {
                        if (lapCount > 0) {
                            lapCount--;
                        }
                        focusIndex--;
                        if (focusIndex < 0) {
                            // focusIndex is the absolute entry and lapCount its row in a window of
                            // visibleRows. firstOpenFlag() is the last selectable index. Stepping
                            // back from 0 wraps to that entry, placed on the bottom row when the
                            // list is longer than the window.
                            if (firstOpenFlag() > gameState.visibleRows - 1) {
                                lapCount = (byte) (gameState.visibleRows - 1);
                            } else {
                                lapCount = firstOpenFlag();
                            }
                            focusIndex = firstOpenFlag();
                        }
                    } else if (KeyState.wasHeld(8448)) {
                        if (lapCount < gameState.visibleRows - 1) {
                            lapCount++;
                        }
                        focusIndex++;
                        // Stepping past the last selectable entry wraps to the top with the window
                        // reset.
                        if (focusIndex > firstOpenFlag()) {
                            lapCount = 0;
                            focusIndex = 0;
                        }
                    } else if (KeyState.wasHeld(327712)) {
                        bgmId = (short) focusIndex;
                        // Slot values 0 and 2 only show a message. Any other value opens state 10
                        // on its first page.
                        if (slots[bgmId] == 0) {
                            actionStep = 1;
                        } else if (slots[bgmId] == 2) {
                            actionStep = 2;
                        } else {
                            audio.push(commandCode);
                            commandCode = 10;
                            chargeLevel = 0;
                            actionStep = 0;
                        }
                    } else if (KeyState.wasHeld(131072)) {
                        lapCount = 0;
                        actionStep = 0;
                        commandCode = (short) audio.pop();
                    }
                } else {
                    if (frameCount > 5 && KeyState.wasHeld(-1)) {
                        actionStep = 0;
                        frameCount = 0;
                    }
                }
                break;
            case 15:
                switch (actionStep) {
                    default:
                        if (frameCount > 5 && KeyState.wasHeld(-1)) {
                            actionStep = 0;
                            frameCount = 0;
                        }
                        break;
                    case 0:
                        if (KeyState.wasHeld(4100)) {
                            hitRate--;
                        } else if (KeyState.wasHeld(8448)) {
                            hitRate++;
                        } else {
                            if (KeyState.wasHeld(327712)) {
                                if (hitRate == 0) {
                                    audio.push(commandCode);
                                    commandCode = 14;
                                    // The list opens on the last selectable entry, kept inside the
                                    // visible window.
                                    focusIndex = firstOpenFlag();
                                    if (focusIndex < gameState.visibleRows) {
                                        lapCount = focusIndex;
                                    } else {
                                        lapCount = (byte) (gameState.visibleRows - 1);
                                    }
                                    player.selectedLevel = 0;
                                } else if (hitRate == 1) {
                                    audio.push(commandCode);
                                    commandCode = 11;
                                    actionType = 0;
                                    actionStep = 0;
                                    energy = 0;
                                    offset = 0;
                                    coins = 0;
                                    idleTimer = 18;
                                } else if (hitRate == 2) {
                                    audio.push(commandCode);
                                    commandCode = 11;
                                    actionType = 1;
                                    actionStep = 5;
                                    energy = 0;
                                    offset = 0;
                                    coins = 0;
                                    idleTimer = 18;
                                } else if (hitRate == 3) {
                                    // A running task that is confirmed opens state 10 only when
                                    // activeLevel is 0. Otherwise steps 2, 3 and 4 show a message,
                                    // which the default branch dismisses.
                                    if (player.taskActive) {
                                        if (confirmed) {
                                            if (player.activeLevel == 0) {
                                                audio.push(commandCode);
                                                commandCode = 10;
                                            } else {
                                                actionStep = 4;
                                            }
                                        } else {
                                            actionStep = 2;
                                        }
                                    } else {
                                        actionStep = 3;
                                    }
                                }
                            } else if (KeyState.wasHeld(131072)) {
                                actionStep = 0;
                                hitRate = 0;
                                commandCode = (short) audio.pop();
                                setState((byte) 1);
                            }
                        }
                        // Adding 4 wraps -1 to 3, keeping the choice in 0..3.
                        hitRate = (byte) ((hitRate + 4) % 4);
                        break;
                }
        }
    }
}
