package unnamed;

public final class GameScreen {

    public MidiPlayer ammo = new MidiPlayer();

    public GameCanvas gameState;
    public Camera canvas;
    /**
     * Runs during field initialization, before the constructor body, so Player2 receives this
     * while gameState and canvas are still null. The same holds for board on the next line.
     */
    public Player2 player = new Player2(this);
    public Board board = new Board(this);
    public IntStack audio;

    public byte mode;
    public short frameCounter;
    public byte bonus2, cell, depth, action, frames2;
    public boolean busy;

    public byte speed = 4;
    public byte[] slots = new byte[8];
    public byte[] cells = new byte[36];
    /**
     * Eight triples. In each, the first two values are consecutive indices below 36, within cells,
     * and the third counts 0 to 7, one per slot of slots.
     */
    private final byte[] layout = {
        3, 4, 0, 9, 10, 1, 14, 15, 2,
        18, 19, 3, 22, 23, 4, 26, 27, 5,
        30, 31, 6, 34, 35, 7
    };
    public byte cursor = 0;
    public boolean active;
    public byte index;
    public byte counter = 0;
    public byte phase = 0;
    public byte subState;
    public boolean attacking;
    public byte attackTimer;
    public boolean paused;
    public byte hitCount2;
    public int[] frames;
    public boolean bonusGiven;
    public byte dialogTimer;
    public boolean blinking;
    public byte blinkTimer;
    public boolean charging;
    public byte chargeTimer;
    /**
     * Each pair starts one past the previous pair's end, so the five pairs span 0 to 35 with no
     * gap, the index range of cells.
     */
    public final byte[][] levelBounds = {{0, 4}, {5, 10}, {11, 19}, {20, 27}, {28, 35}};
    public short [][][][] conditionSprites, resultSprites;
    public byte[] choiceFlags = new byte[3];

    public int lastMusic; // 当前已装载的BGM
    public short bonus3;
    public byte currentState;
    public byte combo2;
    public boolean barDone;
    public int barLimit, barProgress;
    public byte actionCode;

    public boolean isPaused;
    public boolean movingLeft, animating;
    public int cursorDelay = 10;
    public int introFrame;
    public boolean autoPlay = false;
    public byte action2;
    private short[][] buttonRects = {{110, 185, 200, 250}, {240, 185, 300, 250}, {350, 185, 430, 250}};

    public boolean[] buttonEnabled = new boolean[3];
    public byte cursor2;
    public short commandCode;
    public byte enemyHp, enemyAtk, enemyDef, cursorMode, animFrame, bonus, coins, chargeLevel;
    public int escapeCount;
    public byte money, energy, offset;
    private short frameCount;
    public boolean won, lost;
    public byte animTimer;
    public boolean drop, showHint;
    public int gold;
    public byte hitRate, actionStep, actionType;
    public int hitCount;
    public byte lapCount;
    public byte focusIndex, branchOption, blinkStep, combo, mark;
    private short accumulated;
    public byte rowIndex, focus, cursorX, cursorY, effect, damageDealt;
    public boolean confirmed;
    public byte animFrame2, animTotal;
    public int score;
    public short[] valueSlot = new short[1];
    public short valueIndex = 0;
    public short valueLimit;
    public byte currentId = 1;
    /**
     * Evaluated once during field initialization from currentId's initial value 1, giving
     * levelIndex(1) = 0. Later assignments to currentId do not update it.
     */
    public byte checksum = levelIndex((short) currentId);

    /**
     * Row 0 is empty, so rows are indexed by id 1 to 54 and reading any column of row 0 throws.
     * Every other row has nine values, and the fourth, fifth and eighth values stay constant
     * within each levelIndex band.
     */
    public int[][] enemyStats = {
        {},
        {15, 5, 10, 5, 10, 1, 2, 0, 0},
        {18, 5, 10, 5, 10, 1, 2, 0, 1},
        {15, 8, 10, 5, 10, 1, 2, 0, 1},
        {15, 5, 20, 5, 10, 1, 2, 0, 1},
        {30, 12, 20, 10, 20, 1, 2, 0, 10},
        {38, 12, 20, 10, 20, 1, 2, 0, 13},
        {30, 12, 20, 10, 20, 3, 2, 0, 13},
        {30, 15, 20, 10, 20, 1, 2, 0, 13},
        {30, 12, 30, 10, 20, 1, 2, 0, 13},
        {30, 17, 20, 10, 20, 3, 2, 0, 15},
        {50, 12, 40, 10, 20, 1, 2, 0, 15},
        {30, 12, 40, 10, 20, 3, 2, 0, 15},
        {50, 12, 20, 10, 20, 3, 2, 0, 15},
        {60, 30, 20, 20, 30, 1, 3, 0, 20},
        {68, 30, 20, 20, 30, 1, 3, 0, 23},
        {60, 30, 20, 20, 30, 4, 3, 0, 23},
        {60, 35, 20, 20, 30, 1, 3, 0, 23},
        {60, 30, 30, 20, 30, 1, 3, 0, 23},
        {60, 30, 40, 20, 30, 4, 3, 0, 25},
        {70, 30, 40, 20, 30, 1, 3, 0, 25},
        {60, 40, 20, 20, 30, 4, 3, 0, 25},
        {70, 40, 20, 20, 30, 1, 3, 0, 25},
        {60, 40, 40, 20, 30, 1, 3, 0, 25},
        {60, 40, 40, 20, 30, 3, 3, 0, 27},
        {80, 45, 20, 20, 30, 4, 3, 0, 27},
        {80, 45, 45, 20, 30, 1, 3, 0, 27},
        {85, 40, 20, 40, 40, 1, 3, 1, 30},
        {93, 40, 20, 40, 40, 1, 3, 1, 33},
        {85, 40, 20, 40, 40, 5, 3, 1, 33},
        {85, 50, 20, 40, 40, 1, 3, 1, 33},
        {85, 40, 40, 40, 40, 1, 3, 1, 33},
        {85, 50, 20, 40, 40, 5, 3, 1, 35},
        {95, 40, 40, 40, 40, 1, 3, 1, 35},
        {95, 40, 20, 40, 40, 5, 3, 1, 35},
        {85, 40, 40, 40, 40, 5, 3, 1, 35},
        {95, 50, 20, 40, 40, 1, 3, 1, 35},
        {105, 55, 20, 40, 40, 3, 3, 1, 37},
        {105, 40, 50, 40, 40, 5, 3, 1, 37},
        {85, 55, 50, 40, 40, 5, 3, 1, 37},
        {110, 50, 25, 50, 50, 1, 3, 2, 40},
        {120, 50, 25, 50, 50, 1, 3, 2, 43},
        {110, 50, 25, 50, 50, 6, 3, 2, 43},
        {110, 60, 25, 50, 50, 1, 3, 2, 43},
        {110, 50, 50, 50, 50, 1, 3, 2, 43},
        {110, 65, 25, 50, 50, 6, 3, 2, 45},
        {130, 50, 50, 50, 50, 1, 3, 2, 45},
        {110, 50, 50, 50, 50, 6, 3, 2, 45},
        {130, 50, 25, 50, 50, 6, 3, 2, 45}, {130, 65, 25, 50, 50, 1, 3, 2, 45},
        {110, 65, 50, 50, 50, 1, 3, 2, 45}, {140, 60, 25, 50, 50, 6, 3, 2, 47},
        {110, 65, 50, 50, 50, 6, 3, 2, 47}, {140, 50, 50, 50, 50, 6, 3, 2, 47},
        {150, 65, 55, 50, 50, 6, 3, 2, 50}
    };

    public byte[] itemFlags;
    public short itemTable[];
    public short cellIndex = 0;
    public short bgmId;
    public boolean shaking;
    public boolean advanced, bonusReady;
    public short chargeLevel2;
    /**
     * The first group holds 8 three-value entries and the second holds 36, matching the 0 to 35
     * span of levelBounds. Entries in the second group have either three or five values, so
     * readers must check the length before using indices 3 and 4.
     */
    public short[][][] enemyTable = {
        {{50, 100, 260}, {80, 150, 600}, {120, 200, 750}, {180, 240, 810}, {200, 300, 1000}, {260, 500, 1200}, {320, 500, 1500}, {500, 1000, 3500}},
        {{10, 20, 95, 80, 2}, {10, 30, 100}, {10, 10, 95, 68, 2}, {10, 20, 75}, {10, 20, 70}, {20, 60, 280, 81, 2}, {20, 50, 310, 69, 2}, {20, 50, 320, 71, 1}, {20, 80, 420}, {20, 60, 350}, {40, 110, 300}, {40, 120, 480, 82, 1}, {40, 130, 520, 71, 2}, {40, 120, 470, 82, 1}, {40, 130, 520}, {40, 130, 460}, {50, 150, 580}, {50, 120, 630}, {50, 150, 650}, {50, 150, 680, 72, 2}, {70, 200, 700, 83, 2}, {70, 120, 450, 82, 2}, {70, 200, 700}, {70, 190, 700, 70, 2}, {80, 220, 820, 77, 2}, {80, 220, 820}, {80, 220, 820, 78, 2}, {80, 220, 820}, {90, 260, 960, 76, 2}, {90, 260, 1000}, {90, 240, 1100}, {90, 180, 600}, {100, 300, 1000}, {100, 270, 1100, 84, 2}, {100, 190, 650}, {100, 700, 2000}
        }
    };

    public byte[] slotIndex = {-1, -1, -1};
    public byte[] actionCounts = new byte[3];
    public short[] dropTable;
    public byte[] commandLog;
    /**
     * Each recipe is a flat list of value pairs that always ends with a pair whose first value is
     * 88. The two groups of three recipes have the same shape as the two rows of three strings in
     * dialogText.
     */
    public short[][][] recipes = {
        {{55, 5, 88, 200}, {55, 5, 56, 5, 88, 500}, {56, 15, 57, 15, 88, 1500}},
        {{57, 5, 88, 500}, {57, 15, 58, 15, 88, 2000}, {58, 25, 59, 25, 88, 5000}}
    };

    public String[][] dialogText = {
        {"&\u5996\u602a\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5c0f\u5996\u602a\u3001\u571f\u8718\u86db\u3001\u5973\u50e7#\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u5996\u602a\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5c0f\u5996\u602a\u3001\u571f\u8718\u86db\u3001\u5973\u50e7#\u8eab\u4e0a\u83b7\u5f97\u3002|&\u6076\u7075\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u72ec\u89d2\u602a\u3001\u591a\u89d2\u602a\u3001\u5996\u5973\u50e7\u3001\u706b\u8718\u86db\u3001\u72fc\u602a#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u6076\u7075\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u72ec\u89d2\u602a\u3001\u591a\u89d2\u602a\u3001\u5996\u5973\u50e7\u3001\u706b\u8718\u86db\u3001\u72fc\u602a#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002|&\u731b\u9b3c\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u591a\u89d2\u602a\u3001\u5343\u5e74\u5973\u5996\u3001\u82cd\u72fc\u602a\u3001\u9752\u6728\u602a\u3001\u6c34\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002"},
        {"&\u731b\u9b3c\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u591a\u89d2\u602a\u3001\u5343\u5e74\u5973\u5996\u3001\u82cd\u72fc\u602a\u3001\u9752\u6728\u602a\u3001\u6c34\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u731b\u9b3c\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u591a\u89d2\u602a\u3001\u5343\u5e74\u5973\u5996\u3001\u82cd\u72fc\u602a\u3001\u9752\u6728\u602a\u3001\u6c34\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002|&\u5730\u715e\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5343\u5e74\u5973\u5996\u3001\u91d1\u521a\u72fc\u3001\u8d64\u77f3\u602a\u3001\u6728\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u5730\u715e\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5343\u5e74\u5973\u5996\u3001\u91d1\u521a\u72fc\u3001\u8d64\u77f3\u602a\u3001\u6728\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002|&\u5929\u9b54\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u9ec4\u571f\u602a\u3001\u91d1\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002"},};
    public byte extra, extraIndex = 0;
    public boolean finished;
    private byte flashCounter;
    private byte cancelCount;

    public static byte lastKey;

    public GameScreen(GameCanvas gameState, Camera canvas) {
        this.gameState = gameState;
        this.canvas = canvas;
        this.canvas.setWorldBounds(0, 0, 720, 370);

        this.canvas.setViewSize(240, 320);
        this.canvas.moveTo(0, 0);
        this.canvas.setOffset(0, 0);

        conditionSprites = Assets.loadTable("/ai/condition.thumb");
        resultSprites = Assets.loadTable("/ai/result.thumb");

        this.gameState.setPhase(1);
        // State 12 has no input case in update and no track in playStateMusic, so until another
        // state is set only the key state is refreshed each frame.
        setState((byte) 12);
    }

    // 0~59 循环计数
    public final void tickFrame() {
        if (mode < 59) {
            mode++;
        } else {
            mode = 0;
        }
    }

    /**
     * Bands are half-open: 0 to 4 gives 0, 5 to 13 gives 1, 14 to 26 gives 2, 27 to 39 gives 3, 40
     * to 53 gives 4, and 54 alone gives 5. Ids of 55 or above give -1, and negative ids fall in
     * band 0. The cut points 5, 14, 27 and 40 are the rows where the fourth and fifth values of
     * enemyStats change.
     */
    public static byte levelIndex(short charId) {
        if (charId < 5) {
            return 0;
        } else if (charId < 14) {
            return 1;
        } else if (charId < 27) {
            return 2;
        } else if (charId < 40) {
            return 3;
        } else if (charId < 54) {
            return 4;
        } else if (charId < 55) {
            return 5;
        }
        return -1;
    }

    /**
     * 操作出入口.
     */
    public final void update() {
        if (Keys.enabled) {
            Keys.swapFrame();
        } else {
            Keys.resetState();
        }
        // Keys are refreshed above before this check, so the resuming press is seen. While
        // interrupted, only key 131072 clears the flag, and the frame ends before any state
        // handler runs, so that press never reaches one.
        if (gameState.interrupted) {
            if (Keys.wasHeld(131072)) {
                gameState.interrupted = false;
            }
            return;
        }

        switch (bonus2) {
            case 0:
                handleMenuInput();
                return;

            case 1:
                // Only one of these branches handles input per frame, in this priority: stage
                // step, level-up popup, bonus dialog, generic popup, then normal play.
                if (counter == 1) {
                    stepStageIdle();

                } else if (player.levelUpShown) {
                    if (Keys.wasHeld(1) && player.levelUpTimer >= 21) {
                        player.levelUpShown = false;
                        player.levelUpTimer = 0;
                    }
                } else if (bonusGiven) {
                    if (Keys.wasHeld(1) && dialogTimer > 2) {
                        bonusGiven = false;
                        dialogTimer = 0;
                    }
                } else if (player.popupType != 0) {
                    if (Keys.wasHeld(131072)) {
                        player.popupType = 0;
                    }
                } else {
                    handlePlayInput();
                }
                // Runs after whichever branch above handled the frame, so one key press can both
                // close an overlay and clear finished.
                if (finished && flashCounter > 2) {
                    if (Keys.wasHeld(-1)) {
                        finished = false;
                        flashCounter = 0;
                    }
                }
                break;

            case 2:
                updateState();
                return;

            case 3:
                if (counter == 1) {
                    stepInput();
                    return;
                } else {
                    handleInput();
                    return;
                }

            case 4:
                handleChainInput();
                return;

            case 5:
                if (paused && hitCount2 > 5 && Keys.wasHeld(-1)) {
                    paused = false;
                    hitCount2 = 0;
                }
                if (extra == 0) {
                    handleCursor();
                } else {
                    handleOptionInput();
                }
                return;

            case 6:
                handleCursorInput();
                return;
            case 7:
                handleCancelInput();
                return;

            case 14:// 音量设置
                if (Keys.wasHeld(65536)) {// 音量开启
                    ammo.volume = 2;
                    ammo.applyVolume();
                    setState((byte) 15);

                } else if (Keys.wasHeld(131072)) {// 音量关闭
                    ammo.volume = 0;
                    ammo.applyVolume();
                    setState((byte) 15);
                }
                break;

            case 16:
                if (barDone && Keys.wasHeld(1)) {
                    animFrame2 = 12;
                    barDone = false;
                    active = false;
                    barProgress = 0;
                    // Entering state 10 closes the music player in playStateMusic, so the track
                    // stops here.
                    setState((byte) 10);
                }
                return;

            case 8:
                if (!board.animating && attacking && attackTimer > 10) {
                    if (Keys.wasHeld(-1)) {
                        attacking = false;
                        attackTimer = 0;
                    }
                }

                if (!board.animating && charging && chargeTimer > 2) {
                    if (Keys.wasHeld(-1)) {
                        charging = false;
                        chargeTimer = 0;
                    }
                }

                if (!player.evolvePrompt && !player.evolving) {
                    if (advanced) {
                        if (Keys.wasHeld(65536)) {
                            advanced = false;
                            player.upgraded = true;
                            // 清空所有成员的技能编号
                            for (int i1 = 0; i1 < player.members.length; i1++) {
                                if (player.members[i1].skillSet.mainIds[0] != -1) {
                                    for (int i2 = 0; i2 < player.members[i1].skillSet.mainIds.length; i2++) {
                                        player.members[i1].skillSet.mainIds[i2] = -1;
                                    }
                                }
                                if (player.members[i1].skillSet.subIds[0] != -1) {
                                    for (int i2 = 0; i2 < player.members[i1].skillSet.subIds.length; i2++) {
                                        player.members[i1].skillSet.subIds[i2] = -1;
                                    }
                                }
                            }
                        }

                    } else {
                        // While this prompt is pending, every frame of state 8 returns here, so
                        // nothing below sees input, and while the board animates the prompt itself
                        // ignores keys. Confirming sets busy so the prompt does not come back;
                        // declining clears bonusReady and the charge.
                        if (bonusReady && chargeLevel2 >= 80 && !busy) {
                            if (board.animating) {
                                return;
                            }
                            if (Keys.wasHeld(65536)) {
                                frames2 = 1;
                                gameState.effectTimer = 0;
                                gameState.effectFrame = 0;
                                busy = true;
                                player.effects.play(87);
                            } else if (Keys.wasHeld(131072)) {
                                bonusReady = false;
                                chargeLevel2 = 0;
                            }
                            return;
                        }

                        if (player.levelUpShown) {
                            if (Keys.wasHeld(1) && player.levelUpTimer >= 21) {
                                player.levelUpShown = false;
                                player.levelUpTimer = 0;
                            }
                        } else {
                            if (player.rewardStage == 1) {
                                if (Keys.wasHeld(1) && player.rewardTimer >= 10) {
                                    player.rewardStage = 2;
                                }
                            } else if (player.popupType != 0) {
                                if (Keys.wasHeld(131072)) {
                                    player.popupType = 0;
                                }
                            } else if (!player.acting) {
                                player.updateSelection();
                                if (Keys.wasHeld(65536)) {
                                    // The current code is pushed before being overwritten, so the
                                    // previous command stays on the stack.
                                    audio.push(commandCode);
                                    commandCode = 0;
                                    setState((byte) 6);
                                    return;
                                } else if (Keys.wasHeld(131072)) {
                                    // Cancel is ignored entirely while cell is 13.
                                    if (cell == 13) {
                                        return;
                                    }
                                    audio.push(commandCode);
                                    commandCode = 3;
                                    setState((byte) 7);
                                    // setState does not touch currentState, so this reads the
                                    // value from before the switch to state 7.
                                    if (currentState == 8) {
                                        animFrame = 3;
                                        bonus = 3;
                                        setStage((byte) 0);
                                    }
                                }
                            }
                        }
                    }
                } else if (player.evolvePrompt && !player.evolving) {
                    if (Keys.wasHeld(65536)) {
                        player.evolvePrompt = false;
                        player.evolving = true;

                    } else if (Keys.wasHeld(131072)) {
                        player.evolvePrompt = false;
                    }
                }
                return;

            case 21:
                if (introFrame > 16) {
                    if (Keys.wasHeld(32)) {
                        // States 21 and 0 both request track 6, so the track keeps playing across
                        // this change unless the player has no media path.
                        setState((byte) 0);
                        return;
                    }
                }
                break;

            case 23:
                handleTitleInput();
                return;

            case 24:
                openPortalLink();
                return;

            default:
                break;
        }
    }

    /**
     * 设置状态机
     */
    public final void setState(byte stateId) {
        // bonus2 is assigned first because playStateMusic and the checks below read it. Every
        // change also resets frameCounter.
        bonus2 = stateId;
        frameCounter = 0;
        if (bonus2 == 1) {
            for (byte s = 0; s < 3; s++) {
                choiceFlags[s] = hasMark(s);
            }
        }
        playStateMusic();
        if (bonus2 == 9 || bonus2 == 10) {
            gameState.tipIndex = (byte) Assets.random(GameCanvas.tips.length);
        }
        Assets.collectGarbage();
    }

    private void playStateMusic() {
        switch (bonus2) {
            case 0:
            case 21:
                playMusic(6);
                break;
            case 1:
                playMusic(0);
                break;
            case 5:
                playMusic(5);
                break;
            case 6:
            case 7:
                // Requesting lastMusic again loads nothing unless the media path is gone, so
                // entering states 6 and 7 normally keeps the current track.
                if (lastMusic > -1) {
                    playMusic(lastMusic);
                }
                break;
            case 8:
            case 11:
                // Cells not listed here, 0 and 15 upward, leave the current track playing.
                switch (cell) {
                    case 1:
                    case 3:
                    case 4:
                        playMusic(1);
                        break;
                    case 2:
                    case 9:
                    case 12:
                        playMusic(2);
                        break;
                    case 5:
                    case 6:
                    case 8:
                        playMusic(3);
                        break;
                    case 7:
                    case 10:
                    case 11:
                        playMusic(4);
                        break;

                    case 13:
                    case 14:
                        playMusic(5);
                        break;

                    default:
                        break;
                }
                break;

            case 10:
                ammo.close();
                break;

            case 16:
                playMusic(5);
                break;

            default:
                break;
        }

    }

    // 音量关闭时不装载
    private void playMusic(int musicId) {
        // The second clause reloads the same id when the player has no media path. This also
        // covers the first request for track 0, since lastMusic starts at 0. When volume is 0
        // nothing loads and lastMusic stays unchanged, so the same request works once volume is
        // raised.
        if ((musicId != lastMusic) || (musicId == lastMusic && ammo.mediaPath == null)) {
            if (ammo.volume > 0) {
                lastMusic = musicId;
                // Plain concatenation, e.g. id 5 gives "/datas/05.mid" and id 10 would give
                // "/datas/010.mid".
                ammo.load("/datas/0" + musicId + ".mid");
            }
        }
    }

    private void restartMusic() {
        // While interrupted the track is stopped; otherwise it is reloaded before playing.
        if (gameState.interrupted) {
            ammo.stop();
        } else {
            ammo.reload();
            ammo.play();
        }
    }
}
