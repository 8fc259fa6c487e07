package unnamed;

public final class GameScreen {
    public GameState gameState;
    public Party player = new Party(this);
    public Display board = new Display(this);
    public byte cell;
    public byte depth;
    public byte speed = 4;
    public byte[] slots = new byte[8];
    public byte[] cells = new byte[36];
    public byte cursor = 0;
    public byte phase = 0;
    public byte subState;
    public byte actionCode;
    public boolean autoPlay = false;
    public short commandCode;
    public byte chargeLevel;
    public int money;
    private short frameCount;
    public int gold;
    public byte branchOption;
    public byte blinkStep;
    public byte combo;
    public byte mark;
    private short accumulated;
    public byte spare;
    public byte focus;
    public byte cursorX;
    public byte cursorY;
    public byte currentId = 1;
    public byte checksum = checksumOf((short) currentId);
    public byte[] enemyOrder;
    public short cellIndex = 0;
    public byte extra;
    public byte hintFlag = 0;
    public boolean finished;
    private byte cancelCount;

    private void stepInput() {
        switch (phase) {
            case 1:
                if (subState == 0) {
                    if (KeyState.wasHeld(4100)) {
                        if (branchOption > 0) {
                            branchOption--;
                        }
                        blinkStep--;
                        if (blinkStep < 0) {
                            // Stepping back past the first entry wraps to the last entry of this
                            // page. branchOption is clamped to the last page index.
                            blinkStep = (byte) (gameState.pages[1][combo].length - 1);
                            if (blinkStep > gameState.pageCount - 1) {
                                branchOption = (byte) (gameState.pageCount - 1);
                                return;
                            }

                            branchOption = blinkStep;
                            return;
                        }

                        break;
                    }

                    if (KeyState.wasHeld(8448)) {
                        if (branchOption < gameState.pageCount - 1) {
                            branchOption++;
                        }
                        blinkStep++;
                        // Stepping forward past the last entry wraps to the first entry and resets
                        // branchOption.
                        if (blinkStep > gameState.pages[1][combo].length - 1) {
                            branchOption = 0;
                            blinkStep = 0;
                            return;
                        }

                        break;
                    }

                    if (KeyState.wasHeld(327712)) {
                        // absolute index of the selected entry across all pages
                        if (combo == 0) {
                            cellIndex = (short) blinkStep;
                        } else {
                            // Add up the lengths of every page before the current one. For
                            // example, pages of length 4 and 5 with combo 2 and blinkStep 1 give
                            // cellIndex 4 + 5 + 1 = 10.
                            for (int i = combo; i > 0; i--) {
                                accumulated += gameState.pages[1][i - 1].length;
                            }
                            cellIndex = (short) (accumulated + blinkStep);
                            // accumulated is a field, so it must go back to zero here or the next
                            // selection would add onto this total.
                            accumulated = 0;
                        }
                        // A zero entry never starts phase 2. It only switches to subState 2.
                        if (cells[cellIndex] != 0) {
                            phase = 2;
                            subState = 1;
                            chargeLevel = 0;
                            money = 0;
                            return;
                        }
                        subState = 2;
                        return;
                    }

                    if (KeyState.wasHeld(-1)) {
                        subState = 2;
                        return;
                    }

                    break;
                }

                // The frame count must pass 5 before any key can dismiss this, so a held key
                // cannot skip it at once.
                if (frameCount > 5 && KeyState.wasHeld(-1)) {
                    if (subState == 1) {
                        subState = 2;
                    } else {
                        subState = 0;
                    }
                    frameCount = 0;
                    return;
                }

                break;

            case 2:
                switch (subState) {
                    case 0:
                        if (chargeLevel == 0) {
                            if (KeyState.isHeld(4100)) {
                                if (money < 0) {
                                    money += 2;
                                }
                            } else if (KeyState.isHeld(8448) && (gameState.scrollOffset + 2) * 21 - 230 + money > 0) {
                                money -= 2;
                            }
                        }

                        if (!KeyState.wasHeld(16400) || chargeLevel != 1) {
                            if (KeyState.wasHeld(32832) && chargeLevel == 0) {
                                chargeLevel++;
                                money = 0;
                                subState = 2;
                                frameCount = 0;
                            } else if (KeyState.wasHeld(327712)) {
                                if (chargeLevel != 0) {
                                    subState = 3;
                                    money = 0;
                                    // Deducts the table cost of the selected cell; cellIndex was
                                    // fixed when phase 2 was entered.
                                    gold -= enemyTable[1][cellIndex][0];
                                    player.canAct = true;
                                    cancelCount = 0;
                                } else {
                                    chargeLevel++;
                                    money = 0;
                                    subState = 2;
                                    frameCount = 0;
                                }
                            } else if (KeyState.wasHeld(131072)) {
                                if (chargeLevel == 0) {
                                    subState = 1;
                                    frameCount = 0;
                                } else {
                                    subState = 2;
                                    frameCount = 0;
                                }
                            }
                        } else {
                            subState = 2;
                            frameCount = 0;
                        }

                        // Keeps chargeLevel at 0 or 1. The increments above only run from 0, and a
                        // 2 would wrap to 0.
                        chargeLevel = (byte) ((chargeLevel + 2) % 2);
                        return;

                    case 1:
                    case 2:
                        if (frameCount > 5 && KeyState.wasHeld(-1)) {
                            subState = 0;
                            frameCount = 0;
                            return;
                        }

                        return;

                    case 3:
                        if (frameCount > 5 && KeyState.wasHeld(-1)) {
                            subState = 0;
                            frameCount = 0;
                            branchOption = 0;
                            autoPlay = true;
                            phase = 3;
                            // loadSchedule reads player.activeSlot, so it must run before
                            // board.refresh. The same sequence runs in stepTimer and both copies
                            // must stay identical.
                            loadSchedule(player.activeSlot);
                            board.refresh();
                            commandCode = -1;
                            if (enemyOrder[0] == 1) {
                                // The first element is a flag and the rest are read in pairs. Only
                                // the first of each pair, the odd index, is used here.
                                for (int i = 1; i < enemyOrder.length; i += 2) {
                                    applyResult((byte) 1, new short[]{(short) enemyOrder[i], (short) player.items.getItemCount(enemyOrder[i])});
                                }
                            }
                            setState((byte) 1);
                        }

                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }

    private void stepTimer() {
        switch (phase) {
            case 1:
                if (subState != 0) {
                    // After 20 frames a non-zero subState advances on its own. stepInput does the
                    // same early on a key press after 5 frames.
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }

                    if (subState == 1) {
                        subState = 2;
                    } else {
                        subState = 0;
                    }

                    frameCount = 0;
                    return;
                }

                break;

            case 2:
                if (subState != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }

                    // Timeout path for subState 3. It repeats the key-driven transition in
                    // stepInput.
                    if (subState == 3) {
                        branchOption = 0;
                        autoPlay = true;
                        phase = 3;
                        loadSchedule(player.activeSlot);
                        board.refresh();
                        commandCode = -1;
                        if (enemyOrder[0] == 1) {
                            for (int i = 1; i < enemyOrder.length; i += 2) {
                                applyResult((byte) 1, new short[]{(short) enemyOrder[i], (short) player.items.getItemCount(enemyOrder[i])});
                            }
                        }
                        setState((byte) 1);
                    }

                    subState = 0;
                    frameCount = 0;
                }

                break;

            default:
                break;
        }
    }

    private static void checkHeader() {
        // When this check returns 1, record 1 is cleared before any read or write.
        if (Assets.checkFlag("XYJ", 30) == 1) {
            Assets.writeByte((byte) 0, 1);
        }
    }

    private static void flushSave() {
        Assets.flush();
    }

    private void loadSaveFlag() {
        checkHeader();
        hintFlag = Assets.readByte(1);
        // Record 1 is set to 1 only by saveGame, so actionCode 5 means a save has been written.
        if (hintFlag == 1) {
            actionCode = 5;
        } else {
            actionCode = 0;
        }
        flushSave();
    }

    private void loadGame() {
        checkHeader();
        // Record ids here must match newGame and saveGame field by field, or fields load into the
        // wrong place.
        player.stats = Assets.readInts(2, player.stats.length);
        slots = Assets.readBytes(3);
        cells = Assets.readBytes(4);
        cursor = Assets.readByte(6);
        speed = Assets.readByte(7);
        player.items.ownedItems = Assets.readInts(8, player.items.ownedItems.length);
        player.items.ownedGear = Assets.readInts(9, player.items.ownedGear.length);
        player.items.gearLevel = Assets.readInt(10);
        currentId = Assets.readByte(11);
        player.flags = Assets.readBytes(12);
        gold = Assets.readInt(13);
        Party.stage = Assets.readByte(14);
        cancelCount = Assets.readByte(15);
        gameState.setting = Assets.readByte(16);
        extra = Assets.readByte(17);
        // The checksum is not stored. It is always recomputed from currentId, so it must follow
        // every change to currentId.
        checksum = checksumOf((short) currentId);
        player.canAct = Assets.readBoolean(21);
        // activeSlot must be loaded before loadSchedule below uses it.
        player.activeSlot = Assets.readByte(22);
        cellIndex = (short) Assets.readInt(23);
        loadSchedule(player.activeSlot);
        board.refresh();
        player.progress = Assets.readByte(24);
        flushSave();
    }

    private void newGame() {
        checkHeader();
        hintFlag = 0;
        Assets.writeByte((byte) 0, 1);
        // Seven starting stats, written with count 7 to match the array length.
        Assets.writeInts(player.stats = new int[]{1, 0, 20, 10, 10, 300, 70}, 2, 7);
        Assets.writeBytes(slots = new byte[8], 3);
        Assets.writeBytes(cells = new byte[36], 4);
        cells[0] = 1;
        cursor = 0;
        Assets.writeByte((byte) 0, 6);
        speed = 4;
        Assets.writeByte((byte) 4, 7);
        Assets.writeInts(player.items.ownedItems = new int[30], 8, player.items.ownedItems.length);
        player.items.ownedItems[0] = 1;
        player.items.ownedItems[1] = 87;
        player.items.ownedItems[2] = 85;
        Assets.writeInts(player.items.ownedGear = new int[30], 9, player.items.ownedGear.length);
        player.items.ownedGear[0] = 1;
        player.items.ownedGear[1] = 8;
        player.items.ownedGear[2] = 3;
        player.items.gearLevel = 3;
        Assets.writeInt(3, 10);
        currentId = 1;
        Assets.writeByte((byte) 1, 11);
        checksum = checksumOf((short) currentId);
        Assets.writeBytes(player.flags = new byte[2], 12);
        gold = 100;
        Assets.writeInt(100, 13);
        Party.stage = 0;
        Assets.writeByte((byte) 0, 14);
        cancelCount = 0;
        Assets.writeByte((byte) 0, 15);
        gameState.setting = 0;
        Assets.writeByte((byte) 0, 16);
        extra = 0;
        Assets.writeByte((byte) 0, 17);
        phase = 0;
        player.canAct = false;
        Assets.writeBoolean(false, 21);
        player.activeSlot = 0;
        Assets.writeByte((byte) 0, 22);
        cellIndex = 0;
        Assets.writeInt(0, 23);
        player.progress = 0;
        Assets.writeByte((byte) 0, 24);
        flushSave();
    }

    /**
     * Writes every field under the same record id that loadGame reads.
     */
    private void saveGame() {
        checkHeader();
        if (hintFlag == 0) {
            // Marks that a save exists. loadSaveFlag turns this into actionCode 5.
            hintFlag = 1;
        }
        Assets.writeByte(hintFlag, 1);
        Assets.writeInts(player.stats, 2, player.stats.length);
        Assets.writeBytes(slots, 3);
        Assets.writeBytes(cells, 4);
        Assets.writeByte(cursor, 6);
        Assets.writeByte(speed, 7);
        Assets.writeInts(player.items.ownedItems, 8, player.items.ownedItems.length);
        Assets.writeInts(player.items.ownedGear, 9, player.items.ownedGear.length);
        Assets.writeInt(player.items.gearLevel, 10);
        Assets.writeByte(currentId, 11);
        Assets.writeBytes(player.flags, 12);
        Assets.writeInt(gold, 13);
        Assets.writeByte(Party.stage, 14);
        Assets.writeByte(cancelCount, 15);
        Assets.writeByte(gameState.setting, 16);
        Assets.writeByte(extra, 17);
        Assets.writeBoolean(player.canAct, 21);
        Assets.writeByte(player.activeSlot, 22);
        Assets.writeInt(cellIndex, 23);
        Assets.writeByte(player.progress, 24);
        // Set only after all records have been written.
        finished = true;
        flushSave();
    }
}
