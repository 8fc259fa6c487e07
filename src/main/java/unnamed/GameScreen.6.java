package unnamed;

public final class GameScreen {

    public GameState gameState;

    public Party                player = new Party(this);
    public Display                board  = new Display(this);
    public IntStack              audio;

    public byte            mode;
    public short                frameCounter;

    public byte            bonus2;
    public byte         cell;
    public byte        depth;
    public byte          action;
    public byte       frames2;
    public boolean                busy;

    public byte[]         slots        = new byte[8];

    public byte[]         cells        = new byte[36];
    public boolean                active;
    public byte             index;
    public boolean                attacking;
    public boolean                paused;
    public short                bonus3;
    public byte           combo2;
    public byte             actionCode;
    public byte          action2;
    public short            commandCode;
    public byte       enemyHp;
    public byte      cursorMode;
    public byte     animFrame;
    public byte           bonus;
    public byte             coins;
    public byte      chargeLevel;
    public byte          energy;
    public byte         offset;
    public byte     escapeCount;
    private short                frameCount;
    public int                  gold;
    public byte       cursorX;
    public byte       cursorY;
    public byte        menuIndex;
    public byte  damageDealt;
    public short[]               candidates    = new short[1];
    public short           canAct        = 0;
    public short        idleTimer;
    public byte  currentId  = 1;
    public short           cellIndex       = 0;
    public boolean            confirmed;

    public byte[]            slotIndex   = {-1, -1, -1};
    public byte[]           actionCounts  = new byte[3];

    // Item/quantity pairs, gold cost last
    public short[]     dropTable;

    // Upgrade costs per tier: item/quantity pairs, gold cost last
    public short[][][] recipes      = {
        { {55,5,88,200},{55,5,56,5,88,500},{56,15,57,15,88,1500}},
        { {57,5,88,500},{57,15,58,15,88,2000},{58,25,59,25,88,5000}}};

    public static byte       lastKey;

    //##################################################################################
    // Input
    //##################################################################################
    private void handleInput2(){
        if (GameState.isBusy()) return;
        switch (commandCode) {            case  5:  // item list
            switch (damageDealt) {            case  0:  // list select
                if (Keys.wasHeld(  4100) || Keys.isHeldFor(  4100,  5)){  // previous, wrap if at top
                    if (cursorX > 0) {
                        cursorX--;
                        // Each branch changes two of the three values, so cursorY == cursorX +
                        // offset still holds. At the top row the list scrolls instead of the
                        // cursor moving.
                        if (cursorY > 0) cursorY--; else offset++;
                    } else {  // wrap to last item
                        // Keeps cursorY == cursorX + offset, with cursorY in 0..3 as a four-row
                        // window and offset never positive. With 10 items the wrap gives cursorX
                        // 9, cursorY 3 and offset -6.
                        cursorX = (byte) (gameState.actionCount - 1);
                        if (gameState.actionCount > 4) { cursorY = 3; offset = (byte) (cursorY - cursorX); }
                        else                           { cursorY = cursorX; offset = 0; }
                    }
                } else
                if (Keys.wasHeld(  8448) || Keys.isHeldFor(  8448,  5)){  // next, wrap if at bottom
                    if (cursorX < gameState.actionCount - 1) {
                        cursorX++;
                        if (cursorY < 3) cursorY++; else offset--;
                    } else {  // wrap to first item
                        cursorX = cursorY = offset = 0;
                    }
                } else
                if (Keys.wasHeld(327712)){  // confirm: pick the item and load its recipe
                    damageDealt = 1;
                    // menuIndex is read before loadRecipe, which takes the list position.
                    menuIndex = gameState.itemIdAt(cursorX);
                    loadRecipe(cursorX);
                } else
                if (Keys.wasHeld( 131072)){  // back
                    // audio works as a stack of return modes. Each forward move pushes commandCode
                    // and back pops it.
                    commandCode = (short) audio.pop();
                    cursorX = cursorY = offset = 0;
                }
                break;
            case  1:  // confirm prompt
                if (Keys.wasHeld(327712)){
                    // Saves this mode so back from the confirmation screen returns here.
                    audio.push(commandCode);
                    commandCode = 10;
                    damageDealt = 0;
                } else
                if (Keys.wasHeld( 131072)){
                    damageDealt = 0;
                }
                break;
            case  2:  // candidate select
                if (Keys.wasHeld(  4100) || Keys.isHeldFor(  4100,  5)){  // previous, wrap if at top
                    if (cursorX > 0) {
                        cursorX--;
                        if (cursorY > 0) cursorY--; else offset++;
                    } else {  // wrap to last item
                        cursorX = (byte) (canAct - 1);
                        if (canAct > 4) { cursorY = 3; offset = (byte) (cursorY - cursorX); }
                        else            { cursorY = cursorX; offset = 0; }
                    }
                    idleTimer = 0;
                } else
                if (Keys.wasHeld(  8448) || Keys.isHeldFor(  8448,  5)){  // next, wrap if at bottom
                    if (cursorX < canAct - 1) {
                        cursorX++;
                        if (cursorY < 3) cursorY++; else offset--;
                    } else {  // wrap to first item
                        cursorX = cursorY = offset = 0;
                    }
                    idleTimer = 0;
                } else
                if (Keys.wasHeld(327712)){  // confirm
                    // Confirming needs room for at least three more bag entries. Otherwise state 3
                    // shows the bag-full message with its timer restarted.
                    if (player.bag.size + 3 <= player.bag.slots.length) {
                        // Picking the currentId candidate when only one is held shows message 5
                        // instead of the yes/no prompt.
                        if (candidates[cursorX] == currentId) {
                            if (player.bag.count(currentId) > 1)
                                damageDealt = 4;
                            else
                            { damageDealt = 5;  frameCount = 0; }
                        } else {
                            damageDealt = 4;
                        }
                    } else
                    { damageDealt = 3;  frameCount = 0; }  // bag full
                } else
                if (Keys.wasHeld( 131072)){  // back
                    commandCode    = (short) audio.pop();
                    damageDealt = 0;
                    cursorX = cursorY = offset = 0;
                }
                break;
            case  3:
            case  5:  // message shown, any key returns to the list
                // Messages ignore keys for the first five frames, so a held confirm does not
                // dismiss them at once. advanceTimers closes them after 20 frames anyway.
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    damageDealt = 2;  frameCount = 0; }
                break;
            case  4:  // yes/no
                if (Keys.wasHeld(327712)){
                    commandCode = 31;
                    damageDealt = 0;
                    // Cast to byte because candidates holds shorts.
                    beginUpgrade((byte) candidates[cursorX]);
                    gameState.upgradeStep = 0;
                    frameCount = 0;
                } else
                if (Keys.wasHeld( 131072)){
                    damageDealt = 2;
                }
                break;
            case  6:
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    damageDealt = 0;  frameCount = 0; }
                break;
            default: break;}
            break;
        case  8:  // upgrade list
            switch (damageDealt) {            case  0:
                if (Keys.wasHeld(  4100)){
                    cursorX--; idleTimer=0;
                } else
                if (Keys.wasHeld(  8448)){
                    cursorX++; idleTimer=0;
                } else
                if (Keys.wasHeld(327712)){  // confirm: already at top level, or open upgrade
                    // recipes holds three tiers per entry, so only levels 0..2 can open an
                    // upgrade, and level 3 or more shows a message. The current mode is pushed
                    // before switching to 10 so back can pop it.
                    if (player.levels[cursorX]     >= 3) { damageDealt    = 1; frameCount = 0; } else { audio.push(commandCode);   commandCode = 10;  damageDealt       = 5;  idleTimer    = 18; } } else
                if (Keys.wasHeld( 131072)){  // back
                    cursorX = 0;  commandCode = (short) audio.pop(); idleTimer=0;
                }
                // Adding the length before % keeps a step below 0 non-negative, so cursorX wraps
                // from 0 to the last entry and from past the end back to 0.
                cursorX = (byte) ((cursorX + gameState.tierTable[2    ].length) % gameState.tierTable[2    ].length);
                break;
            case  1:  // message shown
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    damageDealt = 0; frameCount = 0; }
                break;
            default: break;}
            break;
        case 10:  // purchase / upgrade confirmation
            switch (damageDealt) {            case  0:
                if (Keys.wasHeld(327712)){
                    // A purchase needs at least one free bag slot. Otherwise state 3 shows the
                    // bag-full message.
                    if (player.bag.slots.length > player.bag.size) {
                        switch (checkPurchase()) {
                            case 1: damageDealt = 4; frameCount = 0; return;
                            case 2: damageDealt = 1; return;
                            case 3: damageDealt = 2; frameCount = 0; break;
                            default: break;
                        }
                    } else
                    { damageDealt = 3;  frameCount = 0; }  // bag full
                } else
                if (Keys.wasHeld( 131072)){
                    commandCode = (short) audio.pop();
                    damageDealt = 0;
                }
                break;
            case  1:  // pay, take the materials and hand out the item
                if (Keys.wasHeld(327712)){
                    commandCode = 30;  damageDealt = 1;  frameCount = 0;
                    // The last entry is the gold cost. The loop stops two short of the end, so the
                    // final pair is never treated as an item. For {55,5,56,5,88,500} it adds 5 of
                    // 55 and 5 of 56 and takes 500 gold.
                    gold -= dropTable[dropTable.length-1];
                    player.bag.push(menuIndex);
                    for (int i = 0; i < dropTable.length-2; i+=2) {
                        for (int j = 0; j < dropTable[i+1]; j++) player.bag.add(dropTable[i]);}
                    gameState.announceItem(menuIndex);
                } else
                if (Keys.wasHeld( 131072)){
                    damageDealt = 0;
                }
                break;
            case  2: case  3: case  4:
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    damageDealt = 0;  frameCount = 0; }
                break;
            case  5:  // upgrade confirm
                if (Keys.wasHeld(327712)){
                    switch (checkUpgrade(cursorX)) {
                        case 1: damageDealt = 7; frameCount = 0; return;
                        case 2: damageDealt = 8; frameCount = 0; return;
                        case 3: damageDealt = 6; frameCount = 0; break;
                        default: break;
                    }
                } else
                if (Keys.wasHeld( 131072)){
                    commandCode = (short) audio.pop();
                    damageDealt = 0;  idleTimer = 0;
                }
                break;
            case  6: case  7:
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    damageDealt = 5;  frameCount = 0; }
                break;
            case  8:  // upgrade done: pay and take the materials
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    frameCount = 0; audio.push(19); commandCode = 8; damageDealt = 0;  idleTimer = 0;
                    // Reads the tier at the current level, so the increment below must stay last.
                    // Moving it up would charge the next tier, or index past the three tiers at
                    // level 2. For cursorX 0 at level 0 it takes 200 gold and calls add five times
                    // with 55.
                    gold -= recipes[cursorX][player.levels[cursorX]][recipes[cursorX][player.levels[cursorX]].length-1];
                    for (int i = 0; i < recipes[cursorX][player.levels[cursorX]].length-2;i+=2) {
                        for (int j = 0; j < recipes[cursorX][player.levels[cursorX]][i+1]; j++) player.bag.add(recipes[cursorX][player.levels[cursorX]][i]);}
                    player.levels[cursorX]++;
                }
                break;
            default: break;}
            break;
        case  19:  // three-way choice menu
            switch (damageDealt) {            case  0:
                if (Keys.wasHeld(  4100)){
                    // (cursorX + 3) % 3 wraps -1 to 2 and 3 to 0.
                    cursorX--; cursorX  = (byte) ((cursorX + 3) % 3);
                } else
                if (Keys.wasHeld(  8448)){
                    cursorX++; cursorX  = (byte) ((cursorX + 3) % 3);
                } else
                if (Keys.wasHeld(327712)){
                    audio.push(commandCode); damageDealt = 0;
                    if (cursorX == 0) {
                        collectCandidates((byte) 1);
                        commandCode = 5;
                        damageDealt    = 2;
                        cursorX = cursorY = offset = 0; idleTimer=18;
                    } else
                    if (cursorX == 1) {
                        commandCode = 5;
                        cursorX = 0;
                        // Counts the entries of every earlier stage, so the cursor starts on the
                        // first item of the current stage and the list ends with that stage. With
                        // stage lengths 3, 4, 2 and stageIndex 2 this gives cursorX 7, actionCount
                        // 9, cursorY 3 and offset -4.
                        for (byte i = 0; i < gameState.stageIndex; i++) for (byte j = 0; j < gameState.stageTable[i].length; j++) cursorX++;
                        gameState.actionCount = (byte) (cursorX + gameState.stageTable[gameState.stageIndex].length);
                        if (cursorX > 3){ cursorY = 3; offset = (byte) (cursorY - cursorX); }
                        else            { cursorY = cursorX; offset = 0; }
                    } else {
                        if (slots[0] != 2){ damageDealt    = 1;  frameCount = 0; }
                        else
                        { commandCode = 8;  cursorX   = 0;  idleTimer=18; }
                    }
                } else
                if (Keys.wasHeld( 131072)){  // leave the menu
                    // Leaving the menu drops every saved return mode, so no later pop returns into
                    // this menu.
                    cursorX = 0;  audio.clear();  commandCode = -1;  setState((byte) 1);
                }
                break;
            case  1:  // message shown
                if (frameCount > 5 && Keys.wasHeld(-1)) {
                    damageDealt = 0;  frameCount = 0; }
                break;
            default: break;}
            break;
        case 30:  // reward text, any key returns to the item list
            // && binds tighter than ||. This leaves unless damageDealt is 0 or 6, more than five
            // frames have passed and a key is down.
            if (damageDealt != 0 && damageDealt != 6 || frameCount <= 5 || !Keys.wasHeld(-1)) break;
            frameCount = 0;
            cursorX = 0;
            for (byte i = 0; i < gameState.stageIndex; i++) for (byte j = 0; j < gameState.stageTable[i].length; j++) cursorX++;
            gameState.actionCount = (byte) (cursorX + gameState.stageTable[gameState.stageIndex].length);
            if (cursorX > 3){ cursorY = 3; offset = (byte) (cursorY - cursorX); }
            else            { cursorY = cursorX; offset = 0; }
            audio.push(19); commandCode = 5;
            break;
        case 31:  // upgrade sequence
            switch (damageDealt) {            case   2:
                if (Keys.wasHeld(196608)){
                    // Returns the candidate, and every filled slot's items, to the bag before
                    // clearSlots. A slotIndex of -1 marks an empty slot. The candidate list is
                    // rebuilt first, so the cursor steps back if it now sits one past the end.
                    player.bag.add(candidates[cursorX]); collectCandidates((byte) 1);
                    if (cursorX == canAct && cursorX > 0){ cursorX--; if (cursorY > 0) cursorY--; else offset++; }
                    for (int i = 0; i < slotIndex.length; i++) {
                        if (slotIndex[i] != -1)                                for (int k = 0; k < actionCounts[i]; k++) player.bag.push(slotIndex[i]);
                    }
                    clearSlots();
                    audio.push(19);
                    commandCode = 5; damageDealt = 2;  idleTimer=18;   // back to the candidate list
                }
                break;
            default: break;}
            break;
        default: break;}

    }
    //##################################################################################
    // Timers
    //##################################################################################
    private void advanceTimers() {
        switch (commandCode) {            case  5:
            if (damageDealt != 3 && damageDealt != 5 && damageDealt != 6){ break; }
            // Message states 3, 5 and 6 close after 20 frames. State 6 goes back to the item list,
            // the others to the candidate list.
            if (frameCount <   20) { frameCount++; return; }
            if (damageDealt == 6) damageDealt = 0;
            else                     damageDealt = 2;
            frameCount = 0; return;
        case  8:
            if (damageDealt != 0){ if (frameCount <   20) { frameCount++; return; }
                damageDealt    = 0;  frameCount = 0;                 return; }
            break;
        case  10:
            // States 0, 1 and 5 wait for keys and have no timer. After 20 frames states 2..4
            // return to 0, and 6..7 return to 5.
            if (damageDealt != 0 && damageDealt != 1 && damageDealt != 5) {
                if (frameCount <   20){ frameCount++; return; }
                switch (damageDealt) {            case 2: case 3: case 4:  damageDealt = 0;  frameCount = 0; return;
                case 6: case 7: damageDealt = 5;  frameCount = 0; return;
                case 8:  // upgrade done: pay and take the materials
                    // Same completion as the key path in handleInput2. Whichever runs first sets
                    // damageDealt to 0, so the other no longer matches and the cost is taken once.
                    frameCount = 0; audio.push(19); commandCode = 8; damageDealt = 0;  idleTimer = 0;
                    gold -= recipes[cursorX][player.levels[cursorX]][recipes[cursorX][player.levels[cursorX]].length-1];
                    for (int i = 0; i < recipes[cursorX][player.levels[cursorX]].length-2;i+=2) {
                        for (int j = 0; j < recipes[cursorX][player.levels[cursorX]][i+1]; j++) player.bag.add(recipes[cursorX][player.levels[cursorX]][i]);}
                    player.levels[cursorX]++;
                    break;
                default: break;}
                return;
            }
            break;
        case 19:
            if (damageDealt != 0){ if (frameCount <   20) { frameCount++; return; }
                damageDealt=0; frameCount=0; return; }
            break;
        case 30:  // reward text, return to the item list
            if (damageDealt != 0 && damageDealt != 6){ break; }
            if (frameCount <   20) { frameCount++; return; }
            frameCount = 0;
            cursorX = 0;
            for (byte i = 0; i < gameState.stageIndex; i++) for (byte j = 0; j < gameState.stageTable[i].length; j++) cursorX++;
            gameState.actionCount = (byte) (cursorX + gameState.stageTable[gameState.stageIndex].length);
            if (cursorX > 3){ cursorY = 3; offset = (byte) (cursorY - cursorX); }
            else            { cursorY = cursorX; offset = 0; }
            audio.push(19); commandCode = 5;
            return;
        case 31:
            switch (damageDealt) {            case 0:
                if (frameCount <  4) { frameCount++; return; }
                frameCount = 0; damageDealt = 1; return;
            default: return;}
        default: break;}
    }
    //##################################################################################
    // Fade transition
    //##################################################################################
    private void updateFade() {
        if (GameState.isFrozen()) return;
        if (gameState.fading) {
            // Counts up to fadeDuration, then clears timer, duration and flag together, so the
            // next fade starts from zero.
            if (gameState.fadeTimer < gameState.fadeDuration) {gameState.fadeTimer++;return;}
            gameState.fadeTimer    = 0;              gameState.fadeDuration = 0;
            gameState.fading     = false;
        }

    }

    //##################################################################################
    // Stage change sequence, one step per frame
    //##################################################################################

    private void runSequence() {
        // Runs one step per call while frameCounter counts 1..10, and steps 3, 7 and 10 do
        // nothing. Once it reaches 10 it stays there, and the code after this if runs on every
        // call.
        if (frameCounter < 10) {
        ++frameCounter;
            switch (frameCounter) {
            case 1:
                frames2    = 2;
                gameState.stepIndex  = 0;
                gameState.resultFlag = 0;
                clearTables();
                return;
            case 2:
                player.reset();
                return;
            case 4:
                player.actor.setPosition(board.script[action][0][board.pc + 5], 0, board.script[action][0][board.pc + 6]);
                return;
            case 5:
                // Optional facing override from the script
                if (board.script[action][0][board.pc + 7] == 1) player.actor.flipped = false;
                else if (board.script[action][0][board.pc + 7] == -1)  player.actor.flipped = true;
                // Replaces action only after the position and facing reads above, which index the
                // script by the old action.
                action = (byte) board.script[action][0][board.pc];
                if (cell == 13 && action == 2) {
                    player.actor.setPosition(40, 0, 260);
                    return;
                }
                break;
            case 6:
                // Each rule only raises Party.nextLevel, never lowers it, and needs the matching
                // cellIndex. So a rule fires once per level threshold.
                if (cell == 5 && action == 6 && player.ready && player.lockTimer == 0 && cellIndex == 1 && Party.nextLevel < 7) {
                    Party.nextLevel = 7;
                    Party.pendingLevel = 7;
                    return;
                }
                if (cell == 2 && action == 8 && player.ready && player.lockTimer == 0 && cellIndex == 2  && Party.nextLevel < 10) {
                    Party.nextLevel = 10;
                    Party.pendingLevel = 10;
                    return;
                }
                if (cell == 7 && action == 8 && player.ready && player.lockTimer == 0 && cellIndex == 3 && Party.nextLevel < 12) { Party.nextLevel = 12; Party.pendingLevel = 12; return; }
                if (cell == 9 && action == 7 && player.ready && player.lockTimer == 0 && cellIndex == 4 && Party.nextLevel < 15) { Party.nextLevel = 15; Party.pendingLevel = 15; return; }
                if (cell == 10 && action == 4 && player.ready && player.lockTimer == 0 && cellIndex == 5 && Party.nextLevel < 17) { Party.nextLevel = 17; Party.pendingLevel = 17; return; }
                if (cell == 12 && action == 7 && player.ready && player.lockTimer == 0 && cellIndex == 6 && Party.nextLevel < 20) { Party.nextLevel = 20; Party.pendingLevel = 20; return; }
                if (cell == 14 && action == 7 && player.ready && player.lockTimer == 0 && cellIndex == 7 && Party.nextLevel < 24) { Party.nextLevel = 24; Party.pendingLevel = 24; return; }
                break;
            case 8:
                // A pendingLevel of -1 means none is pending. Cell 13 with action 1 ignores a
                // pending level and plays the action.
                if (Party.pendingLevel != -1 && (cell != 13 || action != 1)) {
                    if (Party.pendingLevel != 1) player.stop();
                    player.idle();
                    return;
                }
                player.playAction(action);
                checkTrigger();
                return;
            case 9:
                player.refresh();
            default:
                break;
            }
            return;
        }
        // After the tenth step, cell 13 with action 2 skips to the next command. With no pending
        // level it goes to state 8, otherwise the stage is loaded.
        if (cell == 13 && action == 2) {
            lastKey = 0;
            Runner.skipToNextCommand();
            return;
        }
        if (Party.pendingLevel == -1 || (cell == 13 && action == 1)) {
            setState((byte) 8);
            return;
        }
        Runner.loadStage();
    }

    /// Returns true if any unit is above level 6 and not of kind 9.
    public final boolean hasAliveUnit() {
        // An empty units array returns false.
        boolean found = false;
        for (int i = 0; i < player.units.length; i++) {
            if (player.units[i].level > 6 && player.units[i].kind != 9){ found=true; break; }
        }
        return found;
    }

    private void checkTrigger(){
        if (GameState.isFrozen()) return;
        switch (cell) {
            // board.triggered and attacking are always set together.
            case 2: if (action == 8  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            // Cell 3 also needs confirmed to be false.
            case 3: if (player.ready && player.lockTimer==0 && cellIndex == 0  && action == 3 && !confirmed) { board.triggered=true; attacking=true; return; }
                    break;
            case 5: if (action == 6  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            case 7: if (action == 8  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            case 8: if (action == 9  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            case 9: if (action == 7  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            case 10: if (action == 4  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            case 12: if (action == 7  && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            case 14: if ((action == 7 || action == 1 || action == 3 || action == 5) && hasAliveUnit()){ board.triggered=true; attacking=true; return; }
                    break;
            default: break;}
    }


}
