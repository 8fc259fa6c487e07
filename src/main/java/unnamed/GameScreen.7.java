package unnamed;

public final class GameScreen
{
    public GameState gameState;
    /**
     * Party and Board are handed this object while it is still being constructed. Fields declared
     * further down are still null or zero at that point; board, for example, is still null when
     * Party's constructor runs.
     */
    public Party player = new Party(this);
    public Board board = new Board(this);
    public byte mode;
    public short frameCounter;
    public byte bonus2;
    public byte cell;
    public byte depth;
    public byte action;
    public byte frames2;
    public boolean busy;
    public byte[] slots = new byte[8];
    public byte[] cells = new byte[36];
    public boolean active;
    public byte index;
    public byte subState = 0;
    public boolean attacking;
    public boolean paused;     
    public int[] frames;
    public boolean bonusGiven;
    public boolean charging;
    /**
     * These are inclusive, contiguous ranges: 0-4, 5-10, 11-19, 20-27 and 28-35. Together they
     * cover every index of the 36-entry cells array exactly once.
     */
    public final byte[][] levelBounds = {
        {0, 4}, {5, 10}, {11, 19}, {20, 27}, {28, 35}
    };
    public byte[] choiceFlags = new byte[3];
    public short bonus3;
    public byte combo2;
    public byte actionCode;
    public boolean isPaused;
    public int cursorDelay = 10;
    public byte action2;
    public byte cursor2;
    public short commandCode;
    public byte enemyHp;
    public byte enemyAtk;
    public byte enemyDef;
    
    public byte cursorMode;
    public byte chargeLevel;
    public byte energy;
    public byte offset;
    public int gold;
    public int hitCount;

    public byte focus;
    public byte cursorX;
    public byte cursorY;
    public boolean shaking;
    public byte phase;

    public short canAct = 0;
    public byte currentId = 1;
    /**
     * This initializer must stay below currentId, because Java runs field initializers in textual
     * order. If it were moved above, levelIndex would receive 0 instead of 1. Frame 17 of state 10
     * recomputes it the same way whenever currentId is reset.
     */
    public byte checksum = levelIndex((short) currentId);

    public byte[] enemyOrder;
    public short cellIndex = 0;
    public short bgmId;

    public boolean confirmed;
    public boolean advanced;
    public boolean bonusReady;
    public short chargeLevel2;
    public byte hintFlag = 0;
    
    private byte cancelCount;
    /**
     * This value is static, so it is shared by every GameScreen. State 10 only acts on the values
     * -1 and 1.
     */
    public static byte lastKey;

    /** Clears the first column of the player's score and status tables. */
    private void clearTables()
    {
        for (int i = 0; i < player.scoreTable.length; i++)
            player.scoreTable[i][0] = 0;
        player.selectedIndex = 0;
        for (int i = 0; i < player.statusTable.length; i++)
            player.statusTable[i][0] = 0;
    }
    /** Runs the state machine; advances each state by one frame. */
    private void runStateMachine()
    {
        // While a message is blocking, skip processing
        if (GameState.isLocked() == true) return;
        // The label names the outer switch on phase. A break inner and a plain break end the call
        // the same way, because every phase returns right after its inner switch. In phases 10 to
        // 12, however, a break inner inside the frame switch would skip frameCounter++ and the
        // state would stall on that frame.
        inner:
        switch (phase) 
        {
            case 0:
            {
                // The counter is incremented before the switch, so the first call handles frame 1.
                // The state hands off to 16 on the call after the counter reaches 20.
                if (frameCounter < 20)
                {
                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 5:
                            active = true;
                            index = 1;
                            break inner;
                        case 2:
                            gameState.clearSelection();
                            break inner;
                        case 3:
                            if (gameState.mapImage == null)
                            {
                                gameState.mapImage = Assets.loadImage("/interface/map1.png");
                            }
                            break inner;
                        case 15:
                            resetAll();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                else
                {
                    setState((byte) 16);
                }
                return;

            }

            case 1:
            {
                if (frameCounter < 10)
                {
                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 2:
                            bonusReady = false;
                            chargeLevel2 = 0;
                            // Cell 14 is left in place on purpose here so that frame 7 can still
                            // detect it. Every other cell is cleared to 0 at this point, together
                            // with action.
                            if (cell != 14)
                            {
                                commandCode = (short)-2;
                                cell = 0;
                                action = 0;
                            }
                            else
                                commandCode = -1;

                            player.prepareStage();
                            break inner;
                        case 3:
                            if (gameState.mapBackground == null)
                            {
                                gameState.mapBackground = Assets.loadImage("/interface/map.png");
                            }
                            break inner;
                        case 4:
                            player.recordMoves();
                            Assets.releaseUnused();
                            break inner;
                        case 7:
                            board.cursorLocked = false;
                            if (cell == 14)
                            {
                                cell = 0;
                                action = 0;
                                board.clear();
                                board.redraw();
                                board.visible = true;
                                frames2 = 2;
                                gameState.stepIndex = 0;
                                player.hero.facingLeft = true;
                                player.hero.moveTo(680, 0, 280);
                                board.cursorLocked = false;
                                player.refreshHero();
                                // -1 marks that the cell-14 path ran. After the last frame, this
                                // marker sends the state to 1 instead of 5 and puts cell back to
                                // 0.
                                cell = -1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (cell == -1)
                {
                    cell = 0;
                    setState((byte) 1);
                    return;
                }

                if (cell == 0) cursor2 = 0;
                // This overrides the zero set just above. A ready, unconfirmed player starts with
                // the cursor on the first slotMap entry, whatever cell held.
                if (player.ready == true && confirmed == false) 
                {
                    cursor2 = board.slotMap[0][0];
                }
                setState((byte) 5);
                return;
                
            }

            case 2:
            {
                if (frameCounter < 50)
                {
                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 10:
                            cell = cursor2;
                            if (player.ready == true && player.cursor == 0)
                            {
                                // Each of these only ever raises maxStage and also jumps
                                // currentStage to it: cellIndex 0 with cell 3 gives stage 5,
                                // cellIndex 7 with cell 14 gives stage 23, and cellIndex 6 with
                                // cell 12 gives stage 19. Because this is an else-if chain, at
                                // most one of them applies per pass. The checks need cell, which
                                // is copied from cursor2 just above.
                                if (Party.maxStage < 5 && cellIndex == 0 && cell == 3)
                                {
                                    Party.maxStage = 5;
                                    Party.currentStage = Party.maxStage;
                                }
                                else if (Party.maxStage < 23 && cellIndex == 7 && cell == 14)
                                {
                                    Party.maxStage = 23;
                                    Party.currentStage = Party.maxStage;
                                }
                                else if (Party.maxStage < 19 && cellIndex == 6 && cell == 12)
                                {
                                    Party.maxStage = 19;
                                    Party.currentStage = Party.maxStage;
                                }
                            }
                            board.clear();
                            break inner;

                        case 5:
                            board.reset();
                            gameState.mapBackground = null;
                            clearTables();
                            Assets.releaseUnused();
                            break inner;
                        case 20:
                            board.redraw();
                            break inner;
                        case 30:
                            break inner;

                        case 40:
                            // In free-map mode (currentStage -1), this call replaces startMoving
                            // for this frame. The plain break skips the startMoving call below.
                            if (Party.currentStage == -1)
                            {
                                player.selectStage(cell);
                                break;
                            }
                            player.startMoving();
                            break inner;

                        case 45:
                            board.visible = true;
                            frames2 = 2;
                            gameState.stepIndex = 0;
                            gameState.pauseTimer = 0;
                            // Entries tileIndex+5 and tileIndex+6 of the row for the current
                            // action give the hero's x and z, with y fixed at 0. The facing flag
                            // below, however, is read from the fixed entry 7, not from an offset.
                            player.hero.moveTo(board.tiles[action][0][board.tileIndex+5], 0, board.tiles[action][0][board.tileIndex+6]);
                            // A value of 1 faces left and -1 faces right. Any other value keeps
                            // the facing the hero already has.
                            if (board.tiles[action][0][7] == 1)
                            {
                                player.hero.facingLeft = true;
                            }
                            else if (board.tiles[action][0][7] == -1)
                            {
                                player.hero.facingLeft = false;
                            }
                            board.cursorLocked = false;
                            if (player.ready == true)
                            {
                                // cancelCount is only ever incremented here. After the first match
                                // it stays non-zero, so shaking is set at most once per loop and
                                // not again until the count is cleared. The loop still visits
                                // every row, but later matches are blocked by the same check.
                                for (int i = 0 ; i < board.slotMap.length; i++)
                                    if (board.slotMap[i][0] == cell && confirmed == false && cancelCount == 0)
                                    {
                                        shaking = true;
                                        cancelCount++;
                                    }
                            }
                            player.refreshHero();
                            break inner;

                        default:
                            break;
                    }
                    return;
                }
                else
                {
                    if (Party.currentStage == -1)
                    {
                        if (cell == 0)
                            {
                                commandCode = -1;
                                for (int i = 0; i < player.hitFlags.length; i++)
                                    player.hitFlags[i] = false;
                                cursor2 = 0;
                                player.selectedIndex = 0;
                                player.clearSchedule();
                                saveAll();
                                // This only applies when slots[0] is 2. Stages are checked in
                                // index order, and only the first one with fewer than 3 recorded
                                // plays and a reward tier of 2 is chosen. setState(1) still
                                // follows in every case.
                                if (slots[0] == 2)
                                    for (byte candidate = 0; candidate < player.stageCounts.length;
                                        candidate++)
                                        if (player.stageCounts[candidate] < 3 && findRewardTier(candidate) == 2)
                                        {
                                            setStage((byte) 10);
                                            break;
                                        }
                                setState((byte) 1);
                                return;
                            }

                        else
                        {
                            commandCode = -3;
                            // The battle may be null, so its result flags and the first column of
                            // both grids are reset only when it exists.
                            if (player.hero.battle != null)
                            {
                                player.hero.battle.ended = false;
                                player.hero.battle.won = false;
                                for (int i = 0; i < player.hero.battle.enemyGrid.length; i++)
                                    player.hero.battle.enemyGrid[i][0] = 0;
                                for (int i = 0; i < player.hero.battle.unitGrid.length; i++)
                                    player.hero.battle.unitGrid[i][0] = 0;
                            }
                            
                            player.locked = false;
                            player.moveCount = 0;
                            player.clearSchedule();
                            setState((byte) 8);
                            return;
                        }
                    }
                    else
                    {
                        ScriptRunner.loadStage();
                        return;
                    }
                }
            }

            case 3: 
            {
                 
                if (frameCounter < 10)
                {
                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 5:
                            player.recordMoves();
                            cell = 0;
                            action = 0;
                            break inner;
                        case 3:
                            bonusReady = false;
                            chargeLevel2 = 0;
                            player.hero.prevX = player.hero.homeX;
                            player.prepareStage();
                            break inner;
                        case 7:
                            gameState.refresh();
                            break inner;
                        case 8:
                            board.cursorLocked = false;
                            break;
                        default:
                            break;
                    }
                    return;
                }
          
                // phase is set to 0 directly, before setState runs. actionCode is then 5 only when
                // hintFlag is exactly 1, and 0 for every other value.
                phase = 0;
                if (hintFlag == 1) actionCode = 5;
                else actionCode = 0;
                
                setState((byte) 0);
                return;
            }

            case 4:
            {
                if (frameCounter < 10)
                {
                    frameCounter++;
                    // currentStage is checked again on every frame. If it changes to or from -1
                    // partway through this state, the remaining frames switch to the other branch.
                    if (Party.currentStage != -1)
                    {
                        switch (frameCounter)
                        {
                            case 5:
                                player.startMoving();
                                break inner;
                            case 3:
                                break inner;
                            case 7:
                                // Stages 4, 18 and 22 go to cell 0, stage 14 to cell 7 and stage 9
                                // to cell 2. Any other stage keeps its cell and action, but the
                                // board is still cleared and redrawn.
                                switch (Party.currentStage)
                                {
                                    case 4:
                                    case 18:
                                    case 22:
                                        cell = 0;
                                        action = 0;
                                        break;
                                    case 14:
                                        cell = 7;
                                        action = 0;
                                        break;
                                    case 9:
                                        cell = 2;
                                        action = 0;
                                        break;

                                }
                                board.clear();
                                board.redraw();
                                break;
                            default:
                                break;
                        }
                        return;
                    
                    }
                    else
                    {
                        switch (frameCounter)
                        {
                            case 3:
                                commandCode = -1;
                                saveAll();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                else 
                {
                    
                    if (Party.currentStage != -1)
                    {
                        ScriptRunner.loadStage();
                        return;
                    }
                    else
                    {
                        // Only a hero with moveState 1 has its schedule cleared. Any other move
                        // state keeps its schedule.
                        if (player.hero.moveState == 1)
                            player.clearSchedule();
                        setState((byte) 1);
                        return;
                    }
                }
            }

            case 5:
            {
                if (frameCounter < 50)
                {

                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 5:
                        {
                            cell = 0;
                            action = 0;
                            board.clear();
                            break inner;
                        }
                        case 2:
                            gameState.clearSelection();
                            board.reset();
                            break inner;
                        case 45:
                        {
                            // This reload runs late, at frame 45. By then the board was reset at
                            // frame 2, cleared at frame 5, redrawn at frame 15 and shown at frame
                            // 35.
                            loadAll();
                            break;
                        }

                        case 15:
                            board.redraw();
                            break inner; 
                        case 25:
                            break inner;
                        case 35: 
                        {
                            board.visible = true;
                            frames2 = 2;
                            gameState.stepIndex = 0;
                            gameState.pauseTimer = 0;
                            commandCode = -1;       
                            board.cursorLocked = false;
                            break inner;
                        }
                    }
                    return;
                }
                else
                {
                    player.clearHistory();
                    player.refreshHero();
                    for (int i = 0; i < player.hitFlags.length; i++)
                        player.hitFlags[i] = false;
                    cursor2 = 0;
                    player.selectedIndex = 0;
                    setState((byte) 1);
                    return;
                }
            }

            case 6:
            {
                if (frameCounter < 20)
                {
                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 16:
                            board.visible = true;
                            frames2 = 2;
                            gameState.stepIndex = 0;
                            gameState.pauseTimer = 0;
                            commandCode = -1;
                            board.tileIndex = 0;
                            depth = 0;
                            board.cursorLocked = false;
                            // Short-circuit order matters here. enemyOrder is only read when
                            // player.ready is true, and element 3 is only read when element 0 is
                            // 2. A ready player therefore needs enemyOrder to be non-null, and it
                            // needs at least four entries when its first entry is 2.
                            if (player.ready == true && enemyOrder[0] == 2 && enemyOrder[3] > 0)
                            {
                                // Unlike state 7, this redirect to state 2 is skipped once the
                                // choice is confirmed.
                                if (confirmed == false)
                                {
                                    loadSchedule(player.cursor);
                                    setStateWithArgs((byte) 2, new short[]{(short) cell, (short) action});
                                    break inner;
                                }
                            }
                            break;
                        case 4:
                            player.hero.prevX = player.hero.homeX;
                            player.hero.prevY = player.hero.homeY;
                            advanced = false;
                            busy = false;
                            cell = 0;
                            action = 0;
                            board.clear();
                            break inner;
                        case 9:
                            board.redraw();                            
                            break inner;
                        case 14:
                             
                            break inner;
                        case 17:
                            player.hero.facingLeft = false;
                            player.clearHistory();
                            player.refreshHero();
                            break inner;
                        case 2:
                            bonusReady = false;
                            chargeLevel2 = 0;
                            board.reset();
                            break inner;
                        case 18:
                            player.pendingId = -1;
                            gameState.needsRefresh = false;
                            gameState.showHud = false;
                            gameState.shakeTimer = 0;
                            gameState.rotation = 0;
                            saveAll();
                            break ;
                        default:
                            break;
                    }
                    return;
                }
                else
                {
                    for (int i = 0; i < player.hitFlags.length; i++)
                        player.hitFlags[i] = false;
                    cursor2 = 0;
                    player.selectedIndex = 0;
                    player.clearSchedule();
                    setState((byte) 1);
                    return;
                }
            }

            case 7:
            {
                if (frameCounter < 20)
                {
                    frameCounter++;
                    switch (frameCounter)
                    {
                        case 16:
                            board.visible = true;
                            frames2 = 2;
                                gameState.stepIndex = 0;
                                gameState.pauseTimer = 0;
                                commandCode = -1;
                                board.tileIndex = 0;
                                depth = 0;
                                board.cursorLocked = false;

                              
                            // The same redirect as in state 6, but without the confirmed check.
                            // cell and action were both cleared to 0 at frame 4.
                            if (player.ready == true && enemyOrder[0] == 2 && enemyOrder[3] > 0)                       
                            {
                                loadSchedule(player.cursor);
                                setStateWithArgs((byte) 2, new short[]{(short) cell, (short) action});
                                break inner;
                                
                            }
                            
                            break;
                        case 4:
                            player.hero.prevX = player.hero.homeX;
                            player.hero.prevY = player.hero.homeY;
                            advanced = false;
                            busy = false;
                            cell = 0;
                            action = 0;
                            board.clear();
                            break inner;
                        case 2:
                            board.reset();
                            break inner;
                        case 9:
                            board.redraw();
                            break inner;
                        case 14:
                            break inner;
                        case 17:
                            player.hero.facingLeft = false;
                            player.clearHistory();
                            player.refreshHero();
                            break inner;
                            case 18:
                            // Ten or more combos cost 300 gold, and the result is clamped so it
                            // never goes below zero. For example, 250 gold becomes -50 and is then
                            // set to 0.
                            if (player.hero.comboCount >= 10)
                            {
                                gold-=300;
                                if (gold <= 0)
                                gold = 0;
                            }
                            // This flag is set on every pass through frame 18, whether or not the
                            // gold penalty applied.
                            bonusGiven = true;
                            player.pendingId = -1;
                            gameState.needsRefresh = false;
                            gameState.showHud = false;
                            gameState.shakeTimer = 0;
                            gameState.rotation = 0;
                            saveAll();
                            break ;
                        default:
                            break;
                    }
                    return;
                }
                else
                {
                    for (int i = 0; i < player.hitFlags.length; i++)
                        player.hitFlags[i] = false;
                    cursor2 = 0;
                    player.selectedIndex = 0;
                    player.clearSchedule();
                    setState((byte) 1);
                    return;
                }
            }

            case 10:
            {
                if (frameCounter < 20)
                {
                    // Unlike phases 0 to 7, this phase increments the counter after the switch.
                    // The frame cases therefore see the value from before the increment: the first
                    // call sees 0, and case 5 runs on the sixth call.
                    switch (frameCounter)
                    {
                        case 5:
                        {
                            player.updateHero();
                            break;
                        }
                        case 10:
                            // Stage 0 moves on to stage 1 and places and pushes unit 13. The
                            // branches below treat three groups of stages differently: the first
                            // list drops to free-map mode (-1), the second list only selects the
                            // stage for the current cell, and stages 25 and 26 have their own
                            // handling.
                            if (Party.currentStage == 0)
                            {
                                Party.currentStage = 1;
                                player.placeUnit((byte) 13);
                                player.pushUnit((byte) 13);
                                player.startMoving();
                            }
                            else if (Party.currentStage == 4 || Party.currentStage == 9
                            || Party.currentStage == 14 || Party.currentStage == 18
                            || Party.currentStage == 22 || Party.currentStage == 8
                            || Party.currentStage == 11 || Party.currentStage == 13
                            || Party.currentStage == 16 || Party.currentStage == 21 ||
                            Party.currentStage == 27 || Party.currentStage == 6)
                            {
                                Party.currentStage = -1;
                                cell = 0;
                                action = 0;
                            }
                            else if (Party.currentStage == 5 || Party.currentStage == 23 || Party.currentStage == 7
                            || Party.currentStage == 10 || Party.currentStage == 12 
                            || Party.currentStage == 15 || Party.currentStage == 17 
                            || Party.currentStage == 19 || Party.currentStage == 20 || Party.currentStage == 24)
                            {
                                player.selectStage(cell);
                                break;
                            }
                            else if (Party.currentStage == 25)
                            {
                                active = true;
                                index = 3;
                                if (gameState.mapImage == null)
                                {
                                    gameState.mapImage = Assets.loadImage("/interface/map1.png");
                                }
                            }
                            else if (Party.currentStage == 26)
                            {
                                Party.currentStage = 27;
                                Party.maxStage = 27;
                                cell = 4;
                                action = 0;
                                player.startMoving();
                            }
                            break;

                        case 15:
                            // The stage-1 branches depend on the static lastKey: -1 stays on stage
                            // 1, and 1 advances to stage 2. Because this is an else-if chain, a
                            // stage that was just advanced to 2 is not also advanced to 3 on the
                            // same frame.
                            if (Party.currentStage == 1 && lastKey == -1)
                            {
                                cell = 13;
                                action = 0;
                                player.clearSchedule();
                            }
                            else if (Party.currentStage == 1 && lastKey == 1)
                            {
                                Party.currentStage = 2;
                                player.startMoving();
                                cell = 13;
                                action = 2;
                            }
                            else if (Party.currentStage == 2)
                            {
                                Party.currentStage = 3;
                                player.startMoving();
                                cell = 0;
                                action = 0;
                            }
                            board.clear();
                            board.redraw();
                            break;
                            
                        case 17:
                            if (Party.currentStage == 3)
                            {
                                commandCode = -1;
                                Party.currentStage = -1;
                                board.cursorLocked = false;
                                player.hero.moveTo(40, 0, 280);
                                player.hero.facingLeft = false;
                                player.hero.velocity = 0;
                                player.clearSchedule();
                                player.refreshHero();
                                // The deck is rebuilt with room for 30 entries, but only three are
                                // filled: ids 1, 87 and 85 with types 1, 8 and 3. size must match
                                // the number of filled entries.
                                player.deck.ids = new int[30];
                                player.deck.ids[0] = 1;
                                player.deck.ids[1] = 87;
                                player.deck.ids[2] = 85;
                                player.deck.types = new int[30];
                                player.deck.types[0] = 1;
                                player.deck.types[1] = 8;
                                player.deck.types[2] = 3;
                                player.deck.size = 3;
                                // checksum is recomputed right after currentId so the two values
                                // stay paired, as they are in the field initializers.
                                currentId = 1;
                                checksum = levelIndex((short) currentId);
                                for (int i = 0 ; i < player.hitFlags.length; i++)
                                    player.hitFlags[i] = false;
                                player.initEnemies(enemyStats);
                                player.hero.prevX = player.hero.homeX;
                                player.hero.prevY = player.hero.homeY;
                                board.redraw();
                                saveAll();
                            }
                            break;

                    }
                    
                    frameCounter++;
                    return;
                }
                else
                {
                    // Stages in this list return to free-map mode (-1) and go to state 8. A hero
                    // with moveState 0 drops its schedule; any other move state finishes its
                    // queued moves first.
                    switch (Party.currentStage)
                    {
                        case 5:
                        case 7:
                        case 10:
                        case 12:
                        case 15:
                        case 17:
                        case 19:
                        case 20:
                        case 23:
                        case 24:
                            Party.currentStage = -1;
                            commandCode = -3;
                            checkTrigger();
                            if (player.hero.moveState == 0)
                            {
                                player.clearSchedule();
                            }
                            else
                            {
                                player.finishMoves();
                            }
                            setState((byte) 8);
                            return;
                        case -1:
                            depth = 0;
                            board.tileIndex = 0;
                            commandCode = -1;
                            board.cursorLocked = false;
                            player.hero.moveTo(40, 0, 280);
                            player.hero.facingLeft = false;
                            player.hero.velocity = 0;

                            for (int i = 0; i < player.hitFlags.length; i++)
                            {
                                player.hitFlags[i] = false;
                            }
                            player.hero.prevX = player.hero.homeX;
                            player.hero.prevY = player.hero.homeY;
                            player.clearSchedule();
                            player.refreshHero();
                            setState((byte) 1);
                            return;
                        // Stage 6 changes nothing. The counter is no longer incremented, so every
                        // later call lands here again until currentStage or phase is changed.
                        case 6:
                            return;
                        case 3:
                            setState((byte) 1);
                            return;
                        case 25:
                            Party.currentStage = -1;
                            setState((byte) 16);
                            return;
                        default:
                            ScriptRunner.loadStage();
                            break;
                            
                    }
                    return;
                }
            }

            case 11:
            {
                if (frameCounter < 20)
                {
                    switch (frameCounter)
                    {
                        case 5:
                            player.prepareStage();
                            break;
                        case 10:
                            if (active == false)
                                player.startMoving();
                            else
                            {
                                if (gameState.mapImage == null)
                                gameState.mapImage = Assets.loadImage("/interface/map1.png");
                            }

                            break;
                    }
                    frameCounter++;
                    return;
                }
                else
                {
                  // An active screen goes to state 16 with the cursor unlocked. Otherwise, the
                  // stage script is loaded below.
                  if (active == true)
                  {
                    board.cursorLocked = false;
                    setState((byte) 16);
                    return;
                  }
                }
                    
                ScriptRunner.loadStage();
                
                return;
            }

            case 12:
            {
                if (frameCounter < 30)
                {
                    switch (frameCounter)
                    {
                        case 5:
                            if (gameState.mapImage != null) {
                                  gameState.mapImage = null;
                                  Assets.releaseUnused();
                            }
                            break;
                        case 10:
                        // index is 1 when set by state 0, and 3 when set by stage 25 in state 10.
                        // Index 1 starts stage 0 at cell 4. Index 3 raises maxStage to at least 26
                        // and makes it the current stage.
                        if (index == 1)
                        {
                            Party.currentStage = 0;
                               cell = 4;
                                action = 0;
                            player.startMoving();
                        }
                        else if (index == 2)
                        {
                            cell = 0;
                            action = 0;
                            depth = 0;
                            player.prepareStage();
                        }
                        else if (index == 3)
                        {
                            player.prepareStage();
                            if (Party.maxStage < 26)
                            {
                                Party.maxStage = 26;
                                Party.currentStage = Party.maxStage;
                            }
                            player.startMoving();
                        }
                        board.clear();
                        board.redraw();
                            break;
                        
                        case 15:               
                            board.visible = true;      
                            frames2 = 2;
                            gameState.stepIndex = 0;
                            gameState.pauseTimer = 0;
                            commandCode = -1;
                            board.cursorLocked = false;
                            break;

                    }

                    frameCounter++;
                    return;
                }
                else
                {
                    // Any index other than 1, 2 or 3 reaches neither branch. The state is then
                    // left unchanged and is re-entered on every later call.
                    if (index == 1 || index == 3)
                    {
                        ScriptRunner.loadStage();
                        return;
                    }
                
                    else if (index == 2)
                    {
                        // The hero is reset here at z 260, while the other free-map resets in this
                        // method use 280.
                        player.hero.moveTo(40, 0, 260);
                        for (int i = 0 ; i < player.hitFlags.length; i++)
                            player.hitFlags[i] = false;
                        player.hero.prevX = player.hero.homeX;
                        player.hero.prevY = player.hero.homeY;
                        player.clearSchedule();
                        player.refreshHero();
                        setState((byte)1);
                    }
                }
            
                break;
            }
            
            default:
                break;

        }
    }
}
