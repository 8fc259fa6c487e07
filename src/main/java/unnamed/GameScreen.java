package unnamed;

/**
 * Per-frame screen controller. screenState selects which screen is updated, hintState is a timed
 * sub-state, and pageCode together with the stack in backStack holds the sub-menu back history.
 * <p>
 * Screen state for the menu screens. handleGameMenuInput handles one frame of input for whichever screen
 * pageCode selects.
 * <p>
 * Screen state shared by the timer and input handlers. pageCode picks the screen and screenStep
 * its sub-step. In state 11, energy, coins and offset hold the list cursor, and buyCount holds the
 * chosen quantity minus one.
 * <p>
 * Per-frame menu logic for the cell grid. pageCode picks the screen (10, 13, 14), and mark or
 * screenStep picks the message shown on it. backStack serves as the back stack: entering a screen
 * pushes the current code, and back pops it.
 */
public final class GameScreen {

    public MidiPlayer musicPlayer = new MidiPlayer();

    public GameState gameState;
    public Camera camera;
    /**
     * Runs during field initialization, before the constructor body, so Party receives this
     * while gameState and camera are still null. The same holds for board on the next line.
     */
    public Party player = new Party(this);
    public Board board = new Board(this);
    public IntStack backStack;

    public byte frameCycle;
    public short frameCounter;
    public byte screenState, placeId, depth, areaIndex, transitionKind;
    public boolean busy;

    /**
     * Serves as the wrap modulus for mapCursor.
     */
    public byte unlockedPlaces = 4;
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
    /**
     * Eight triples. In each, the first two values are consecutive indices below 36, within cells,
     * and the third counts 0 to 7, one per slot of slots.
     */
    private final byte[] layout = {
        3, 4, 0, 9, 10, 1, 14, 15, 2,
        18, 19, 3, 22, 23, 4, 26, 27, 5,
        30, 31, 6, 34, 35, 7
    };
    public byte layoutStep = 0;
    public boolean active;
    public byte storyId;
    public byte tutorialMode = 0;
    public byte tutorialStep = 0;
    public byte tutorialSubStep;
    public boolean attacking;
    public byte attackTimer;
    public boolean mapPopup;
    public byte mapPopupTimer;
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
     * Inclusive ranges of cells indices per row. The five rows cover all 36 cells; row 2, for
     * example, spans cells 11 to 19, nine entries.
     */
    public final byte[][] levelBounds = {{0, 4}, {5, 10}, {11, 19}, {20, 27}, {28, 35}};
    public short [][][][] conditionSprites, resultSprites;
    public byte[] choiceFlags = new byte[3];

    public int lastMusic; // 当前已装载的BGM
    public short hintTimer;
    public byte hintState;
    public byte previousHint;
    public boolean barDone;
    public int barLimit, barProgress;
    public byte titleIndex;

    public boolean overwritePrompt;
    public boolean movingLeft, animating;
    public int cursorDelay = 10;
    public int introFrame;
    public boolean npcPromptOpen = false;
    public byte npcPromptId;
    private short[][] buttonRects = {{110, 185, 200, 250}, {240, 185, 300, 250}, {350, 185, 430, 250}};

    public boolean[] npcInReach = new boolean[3];
    public byte mapCursor;
    public short pageCode;
    public byte enemyHp, itemStep, enemyDef, cursorMode, gameMenuIndex, bonus, coins, pageTab;
    public byte menuStep;
    public int textScroll;
    public byte listCursor, listScroll;
    private short frameCount;
    public boolean won, lost;
    public byte animTimer;
    public boolean drop, showHint;
    public int gold;
    public byte npcChoice, screenStep, actionType;
    public int buyCount;
    public byte lapCount;
    public byte questCursor, gridCursor, gridColumn, gridRow, gridMessage;
    private short accumulated;
    public byte rowIndex, focus, forgeIndex, cursorY, effect, forgeStep;
    public boolean taskComplete;
    public byte loadRoute, animTotal;
    public int score;
    public short[] valueSlot = new short[1];
    public short valueIndex = 0;
    public short valueLimit;
    public byte equippedCard = 1;
    /**
     * Evaluated once during field initialization from equippedCard's initial value 1, giving
     * levelIndex(1) = 0. Later assignments to equippedCard do not update it.
     * This initializer must stay below equippedCard, because Java runs field initializers in textual
     * order. If it were moved above, levelIndex would receive 0 instead of 1. Frame 17 of state 10
     * recomputes it the same way whenever equippedCard is reset.
     */
    public byte equippedBand = levelIndex(equippedCard);

    /**
     * Row 0 is empty, so rows are indexed by id 1 to 54 and reading any column of row 0 throws.
     * Every other row has nine values, and the fourth, fifth and eighth values stay constant
     * within each levelIndex band.
     */
    public int[][] cardStats = {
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
    public short taskProgress[];
    public short taskIndex = 0;
    public short questIndex;
    public boolean shaking;
    public boolean advanced, cloudOffered;
    public short cloudPromptDelay;
    /**
     * The first group holds 8 three-value entries and the second holds 36, matching the 0 to 35
     * span of levelBounds. Entries in the second group have either three or five values, so
     * readers must check the length before using indices 3 and 4.
     */
    public short[][][] taskRewards = {
        {{50, 100, 260}, {80, 150, 600}, {120, 200, 750}, {180, 240, 810}, {200, 300, 1000}, {260, 500, 1200}, {320, 500, 1500}, {500, 1000, 3500}},
        {{10, 20, 95, 80, 2}, {10, 30, 100}, {10, 10, 95, 68, 2}, {10, 20, 75}, {10, 20, 70}, {20, 60, 280, 81, 2}, {20, 50, 310, 69, 2}, {20, 50, 320, 71, 1}, {20, 80, 420}, {20, 60, 350}, {40, 110, 300}, {40, 120, 480, 82, 1}, {40, 130, 520, 71, 2}, {40, 120, 470, 82, 1}, {40, 130, 520}, {40, 130, 460}, {50, 150, 580}, {50, 120, 630}, {50, 150, 650}, {50, 150, 680, 72, 2}, {70, 200, 700, 83, 2}, {70, 120, 450, 82, 2}, {70, 200, 700}, {70, 190, 700, 70, 2}, {80, 220, 820, 77, 2}, {80, 220, 820}, {80, 220, 820, 78, 2}, {80, 220, 820}, {90, 260, 960, 76, 2}, {90, 260, 1000}, {90, 240, 1100}, {90, 180, 600}, {100, 300, 1000}, {100, 270, 1100, 84, 2}, {100, 190, 650}, {100, 700, 2000}
        }
    };

    /**
     * A value of -1 marks an empty entry; filled entries hold encoded slot numbers.
     */
    public byte[] slotIndex = {-1, -1, -1};
    public byte[] actionCounts = new byte[3];
    // Item/quantity pairs, gold cost last
    public short[] forgeCost;
    public byte[] commandLog;
    /**
     * Each recipe is a flat list of value pairs that always ends with a pair whose first value is
     * 88. The two groups of three recipes have the same shape as the two rows of three strings in
     * dialogText.
     */
    // Upgrade costs per tier: item/quantity pairs, gold cost last
    public short[][][] skillCosts = {
        {{55, 5, 88, 200}, {55, 5, 56, 5, 88, 500}, {56, 15, 57, 15, 88, 1500}},
        {{57, 5, 88, 500}, {57, 15, 58, 15, 88, 2000}, {58, 25, 59, 25, 88, 5000}}
    };

    public String[][] dialogText = {
        {"&\u5996\u602a\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5c0f\u5996\u602a\u3001\u571f\u8718\u86db\u3001\u5973\u50e7#\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u5996\u602a\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5c0f\u5996\u602a\u3001\u571f\u8718\u86db\u3001\u5973\u50e7#\u8eab\u4e0a\u83b7\u5f97\u3002|&\u6076\u7075\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u72ec\u89d2\u602a\u3001\u591a\u89d2\u602a\u3001\u5996\u5973\u50e7\u3001\u706b\u8718\u86db\u3001\u72fc\u602a#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u6076\u7075\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u72ec\u89d2\u602a\u3001\u591a\u89d2\u602a\u3001\u5996\u5973\u50e7\u3001\u706b\u8718\u86db\u3001\u72fc\u602a#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002|&\u731b\u9b3c\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u591a\u89d2\u602a\u3001\u5343\u5e74\u5973\u5996\u3001\u82cd\u72fc\u602a\u3001\u9752\u6728\u602a\u3001\u6c34\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002"},
        {"&\u731b\u9b3c\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u591a\u89d2\u602a\u3001\u5343\u5e74\u5973\u5996\u3001\u82cd\u72fc\u602a\u3001\u9752\u6728\u602a\u3001\u6c34\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u731b\u9b3c\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u591a\u89d2\u602a\u3001\u5343\u5e74\u5973\u5996\u3001\u82cd\u72fc\u602a\u3001\u9752\u6728\u602a\u3001\u6c34\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002|&\u5730\u715e\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5343\u5e74\u5973\u5996\u3001\u91d1\u521a\u72fc\u3001\u8d64\u77f3\u602a\u3001\u6728\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002", "&\u5730\u715e\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u5343\u5e74\u5973\u5996\u3001\u91d1\u521a\u72fc\u3001\u8d64\u77f3\u602a\u3001\u6728\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002|&\u5929\u9b54\u4e4b\u9b42#\u53ef\u4ee5\u5728*\u9ec4\u571f\u602a\u3001\u91d1\u8718\u86db#\u7b49\u8eab\u4e0a\u83b7\u5f97\u3002"},};
    public byte tutorialDone, extraIndex = 0;
    public boolean finished;
    private byte flashCounter;
    private byte cancelCount;

    /**
     * This value is static, so it is shared by every GameScreen. State 10 only acts on the values
     * -1 and 1.
     */
    public static byte lastKey;
    public byte stage;
    public byte saveExists = 0;
    public byte page;
    public byte tab;
    public byte option;
    public byte choice;
    public byte slot;
    public byte step;
    public byte frame;
    public int timer;
    public byte round;
    public byte wave;
    public byte reward;
    public byte[] taskGoal;
    public short delay;
    public byte[] buffer;

    /**
     * The number of idle frames that a state above 6 lasts.
     */
    final short HINT_FRAMES = 50;
   public int cardIndex;
   public short[] cardList = new short[1]; 
   public short canAct = 0;
   public short descScroll; 
    public boolean fight;

    public byte cursor3;
    public byte subMode;
    public boolean finalPhase;
    public byte pageIndex;
    public byte columnIndex;
    /**
     * Scratch sum for the row offset in handleStageInput. It must be zero before each use.
     */
    private short cellOffset;
    public byte selectedRow;

    public boolean active2;
    public byte spare;

    /**
     * The shared hit effect that a unit of unitType above 6 takes hold of when it starts action
     * 8 and releases with action 9 (ActionController.startAction).
     */
    public final HitEffect hitEffect = new HitEffect();
    /**
     * Field result flag that ActionController raises: unlockCleared when an area is cleared with an
     * unlock.
     */
    public final Hud hud = new Hud();

    public static final class HitEffect {
        public boolean active, held;
        public int duration, timer;
    }

    public static final class Hud {
        public boolean unlockCleared;
    }

    public GameScreen(GameState gameState, Camera camera) {
        this.gameState = gameState;
        this.camera = camera;
        this.camera.setWorldBounds(0, 0, 720, 370);

        this.camera.setViewSize(240, 320);
        this.camera.setPosition(0, 0);
        this.camera.setOffset(0, 0);

        conditionSprites = Assets.loadTable("/ai/condition.thumb");
        resultSprites = Assets.loadTable("/ai/result.thumb");

        this.gameState.loadLogos(1);
        // State 12 has no input case in pollInput and no track in playStateMusic, so until another
        // state is set only the key state is refreshed each frame.
        setState((byte) 12);
    }

    // 0~59 循环计数
    public final void tickFrame() {
        if (frameCycle < 59) {
            frameCycle++;
        } else {
            frameCycle = 0;
        }
    }

    /**
     * Bands are half-open: 0 to 4 gives 0, 5 to 13 gives 1, 14 to 26 gives 2, 27 to 39 gives 3, 40
     * to 53 gives 4, and 54 alone gives 5. Ids of 55 or above give -1, and negative ids fall in
     * band 0. The cut points 5, 14, 27 and 40 are the rows where the fourth and fifth values of
     * cardStats change.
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
    public final void pollInput() {
        if (KeyState.enabled) {
            KeyState.swapFrame();
        } else {
            KeyState.resetState();
        }
        // Keys are refreshed above before this check, so the resuming press is seen. While
        // interrupted, only key 131072 clears the flag, and the frame ends before any state
        // handler runs, so that press never reaches one.
        if (gameState.hidden) {
            restartMusic();
            if (KeyState.wasPressed(131072)) {
                gameState.hidden = false;
                restartMusic();
            }
            return;
        }

        switch (screenState) {
            case 0:
                handleMenuInput();
                return;

            case 1:
                // Only one of these branches handles input per frame, in this priority: stage
                // step, level-up popup, bonus dialog, generic popup, then normal play.
                if (tutorialMode == 1) {
                    handleTutorialHubInput();

                } else if (player.levelUpShown) {
                    if (KeyState.wasPressed(1) && player.levelUpTimer >= 21) {
                        player.levelUpShown = false;
                        player.levelUpTimer = 0;
                    }
                } else if (bonusGiven) {
                    if (KeyState.wasPressed(1) && dialogTimer > 2) {
                        bonusGiven = false;
                        dialogTimer = 0;
                    }
                } else if (player.popupType != 0) {
                    if (KeyState.wasPressed(131072)) {
                        player.popupType = 0;
                    }
                } else {
                    handleHubInput();
                }
                // Runs after whichever branch above handled the frame, so one key press can both
                // close an overlay and clear finished.
                if (finished && flashCounter > 2) {
                    if (KeyState.wasPressed(-1)) {
                        finished = false;
                        flashCounter = 0;
                    }
                }
                break;

            case 2:
                handleQuestInput();
                return;

            case 3:
                if (tutorialMode == 1) {
                    stepInput();
                    return;
                } else {
                    handleStageInput();
                    return;
                }

            case 4:
                handleForgeInput();
                return;

            case 5:
                if (mapPopup && mapPopupTimer > 5 && KeyState.wasPressed(-1)) {
                    mapPopup = false;
                    mapPopupTimer = 0;
                }
                if (tutorialDone == 0) {
                    handleCursor();
                } else {
                    handleMapInput();
                }
                return;

            case 6:
                handleSubMenuInput();
                return;
            case 7:
                handleGameMenuInput();
                return;

            case 14:// 音量设置
                if (KeyState.wasPressed(65536)) {// 音量开启
                    musicPlayer.volume = 2;
                    musicPlayer.applyVolume();
                    setState((byte) 15);

                } else if (KeyState.wasPressed(131072)) {// 音量关闭
                    musicPlayer.volume = 0;
                    musicPlayer.applyVolume();
                    setState((byte) 15);
                }
                break;

            case 16:
                if (barDone && KeyState.wasPressed(1)) {
                    loadRoute = 12;
                    barDone = false;
                    active = false;
                    barProgress = 0;
                    // Entering state 10 closes the music player in playStateMusic, so the track
                    // stops here.
                    setState((byte) 10);
                }
                return;

            case 8:
                if (!board.inTransition && attacking && attackTimer > 10) {
                    if (KeyState.wasPressed(-1)) {
                        attacking = false;
                        attackTimer = 0;
                    }
                }

                if (!board.inTransition && charging && chargeTimer > 2) {
                    if (KeyState.wasPressed(-1)) {
                        charging = false;
                        chargeTimer = 0;
                    }
                }

                if (!player.evolvePrompt && !player.evolving) {
                    if (advanced) {
                        if (KeyState.wasPressed(65536)) {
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
                        // declining clears cloudOffered and the charge.
                        if (cloudOffered && cloudPromptDelay >= 80 && !busy) {
                            if (board.inTransition) {
                                return;
                            }
                            if (KeyState.wasPressed(65536)) {
                                transitionKind = 1;
                                gameState.transitionStepX = 0;
                                gameState.transitionStepY = 0;
                                busy = true;
                                player.playEffect(87);
                            } else if (KeyState.wasPressed(131072)) {
                                cloudOffered = false;
                                cloudPromptDelay = 0;
                            }
                            return;
                        }

                        if (player.levelUpShown) {
                            if (KeyState.wasPressed(1) && player.levelUpTimer >= 21) {
                                player.levelUpShown = false;
                                player.levelUpTimer = 0;
                            }
                        } else {
                            if (player.rewardStage == 1) {
                                if (KeyState.wasPressed(1) && player.rewardTimer >= 10) {
                                    player.rewardStage = 2;
                                }
                            } else if (player.popupType != 0) {
                                if (KeyState.wasPressed(131072)) {
                                    player.popupType = 0;
                                }
                            } else if (!player.acting) {
                                player.updateSelection();
                                if (KeyState.wasPressed(65536)) {
                                    // The current code is pushed before being overwritten, so the
                                    // previous command stays on the stack.
                                    backStack.push(pageCode);
                                    pageCode = 0;
                                    setState((byte) 6);
                                    return;
                                } else if (KeyState.wasPressed(131072)) {
                                    // Cancel is ignored entirely while cell is 13.
                                    if (placeId == 13) {
                                        return;
                                    }
                                    backStack.push(pageCode);
                                    pageCode = 3;
                                    setState((byte) 7);
                                    // setState does not touch hintState, so this reads the
                                    // value from before the switch to state 7.
                                    if (hintState == 8) {
                                        gameMenuIndex = 3;
                                        bonus = 3;
                                        setHint((byte) 0);
                                    }
                                } else if (KeyState.wasPressed(1)) {
                                    openMapView();
                                    return;
                                }
                                useRecoveryItem();
                            }
                        }
                    }
                } else if (player.evolvePrompt && !player.evolving) {
                    if (KeyState.wasPressed(65536)) {
                        player.evolvePrompt = false;
                        player.evolving = true;

                    } else if (KeyState.wasPressed(131072)) {
                        player.evolvePrompt = false;
                    }
                }
                return;

            case 21:
                if (introFrame > 16) {
                    if (KeyState.wasPressed(32)) {
                        // States 21 and 0 both request track 6, so the track keeps playing across
                        // this change unless the player has no media path.
                        setState((byte) 0);
                        return;
                    }
                }
                break;

            case 23:
                handleConfirmInput();
                return;

            case 24:
                handleMoreGamesInput();
                return;

            default:
                break;
        }
    }

    /**
     * 设置状态机
     */
    public final void setState(byte stateId) {
        // screenState is assigned first because playStateMusic and the checks below read it. Every
        // change also resets frameCounter.
        screenState = stateId;
        frameCounter = 0;
        // The title marks the back history with -4, so Back from help, volume or about opened
        // from the title (handleSubMenuInput) returns to state 0.
        if (screenState == 0) {
            pageCode = -4;
        }
        if (screenState == 1) {
            for (byte s = 0; s < 3; s++) {
                choiceFlags[s] = hasMark(s);
            }
        }
        playStateMusic();
        if (screenState == 9 || screenState == 10) {
            gameState.loadingTipIndex = (byte) Assets.randomInt(GameState.gameTips.length);
        }
        // A scene's script moves the hero as the monkey (type 0): the giant ape's form ends.
        if (screenState == 11 && player.player.unitType == 1) {
            player.changeForm((byte) 0);
        }
        Assets.collectGarbage();
    }

    private void playStateMusic() {
        switch (screenState) {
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
                switch (placeId) {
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
                musicPlayer.close();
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
        if ((musicId != lastMusic) || (musicId == lastMusic && musicPlayer.mediaPath == null)) {
            if (musicPlayer.volume > 0) {
                lastMusic = musicId;
                // Plain concatenation, e.g. id 5 gives "/datas/05.mid" and id 10 would give
                // "/datas/010.mid".
                musicPlayer.load("/datas/0" + musicId + ".mid");
                musicPlayer.play();
            }
        }
    }

    private void restartMusic() {
        // While interrupted the track is stopped; otherwise it is reloaded before playing.
        if (gameState.hidden) {
            musicPlayer.stop();
        } else {
            musicPlayer.reload();
            musicPlayer.play();
        }
    }

    public final void setHint(byte state) {

        // A request for state 11 is ignored unless slots[0] is 2. Every accepted change saves the
        // previous state in previousHint and restarts the hintTimer countdown.
        if (state != 11 || slots[0] == 2) {
            previousHint = hintState;
            hintState = state;

            hintTimer = 0;
        }

        // States share level slots. States 1 to 3 use index 0, state 4 uses indexes 2 and 3, and
        // states 5 and 6 use index 1. Entering a group raises its flags and zeroes its timers.
        // Returning to 0 lowers the flags of the group that previousHint came from.
        switch (state) {
            case 0:
                switch (previousHint) {
                    case 1:
                    case 2:
                    case 3:
                        gameState.hintBlinking[0] = 0;
                        gameState.hintBlinkTicks[0] = 0;
                        break;
                    case 4:

                        gameState.hintBlinking[2] = 0;
                        gameState.hintBlinkTicks[2] = 0;

                        gameState.hintBlinking[3] = 0;
                        gameState.hintBlinkTicks[3] = 0;

                        break;
                    case 5:
                    case 6:
                        if (hintState != 4) {
                            gameState.hintBlinking[1] = 0;
                            gameState.hintBlinkTicks[1] = 0;
                        }
                        break;
                }
                break;
            case 1:
            case 2:
            case 3:

                gameState.hintBlinking[0] = 1;
                gameState.hintBlinkTicks[0] = 0;

                break;
            case 4:

                gameState.hintBlinking[2] = 1;
                gameState.hintBlinkTicks[2] = 0;

                gameState.hintBlinking[3] = 1;
                gameState.hintBlinkTicks[3] = 0;

                break;
            case 5:
            case 6:

                gameState.hintBlinking[1] = 1;
                gameState.hintBlinkTicks[1] = 0;

                break;
        }
    }

    private void tickCurrentState() {

        if (tutorialMode == 0) {
            if (hintState > 6 && !board.inTransition) {

                // A state above 6 lasts HINT_FRAMES idle frames: hintTimer counts from 0 to 50, and the
                // next tick returns to state 0. Frames where the board is busy do not count.
                if (hintTimer < HINT_FRAMES) {
                    hintTimer++;
                } else {
                    setHint((byte) 0);
                }

            }

            if (slots[0] == 2 && screenState == 8 && player.player.unitType == 0 && player.player.mana >= player.player.maxMana) {
                // This check keeps state 6 from being re-entered every frame, which would keep
                // resetting hintTimer and the level timer at index 1.
                if (hintState != 6) {
                    setHint((byte) 6);
                }
            }
        }
    }

    public final void update() {

        // Input is polled before the transitioning check, so it is read even during a transition.
        pollInput();

        if (!gameState.transitioning) {
            switch (screenState) {
                case 0:
                    break;
                case 1:
                    if (!board.inTransition) {
                        if (!player.holding) {
                            if (player.popupType == 0) {
                                updateHub();
                                if (taskGoal != null && taskGoal[0] == 1) {
                                    // Item ids sit at the odd positions. The loop steps by 2, so
                                    // the even positions after index 0 are not read.
                                    for (int i = 1; i < taskGoal.length; i += 2) {
                                        updateTaskProgress((byte) 1, new short[]{taskGoal[i], (short) player.itemManager.getItemCount(taskGoal[i])});
                                    }
                                }
                            }
                        } else {
                            player.releaseHold();
                        }
                    } else {
                        gameState.updateTransition();
                    }

                    if (advanced) {
                        // The advanced flag lasts 11 frames: the counter runs from 0 to 10, and
                        // the frame after that clears both.
                        if (frameCounter < 10) {
                            frameCounter++;
                        } else {
                            advanced = false;
                            frameCounter = 0;
                        }
                    }

                    player.updateField();

                    if (finished && !board.inTransition) {
                        // Only idle-board frames count toward the 10-frame finish flash.
                        if (flashCounter < 10) {
                            flashCounter++;
                        } else {
                            finished = false;
                            flashCounter = 0;
                        }
                    }

                    // dialogTimer stops at 10 and is not reset here.
                    if (bonusGiven && !board.inTransition && dialogTimer < 10) {
                        dialogTimer++;
                    }

                    if (blinking && !board.inTransition) {
                        // A blink runs for 16 idle frames: 15 increments, then one frame that
                        // clears it.
                        if (blinkTimer < 15) {
                            blinkTimer++;
                        } else {
                            blinking = false;
                            blinkTimer = 0;
                        }
                    }

                    tickCurrentState();

                    break;
                case 2:
                    tickQuestScreen();
                    break;
                case 3:
                    // When counter is 1, the first-result handler runs instead of the regular one.
                    if (tutorialMode == 1) {
                        stepTimer();
                    } else {
                        tickStageScreen();
                    }
                    break;
                case 4:
                    tickForgeScreen();
                    break;
                case 5:
                    if (mapPopup) {
                        // A pause runs for 21 frames: 20 increments, then one frame that clears
                        // it.
                        if (mapPopupTimer < 20) {
                            mapPopupTimer++;
                        } else {
                            mapPopup = false;
                            mapPopupTimer = 0;
                        }
                    }

                    if (tutorialDone == 0) {
                        updateScroll();
                    } else {
                        scrollView();
                    }

                    break;
                case 7:
                    tickGameMenu();
                    break;
                case 8:
                    // While the player is paused, locked or advanced, only effects, the two timers
                    // and the state countdown run. Gameplay, event posting and motion are skipped
                    // for the frame.
                    if (player.frozen || player.locked || advanced) {
                        if (player.itemEffect != null) {
                            player.tickEffects();
                        }

                        if (!board.inTransition && attacking) {
                            // The attack window counts to 40 on idle-board frames, then closes.
                            if (attackTimer < 40) {
                                attackTimer++;
                            } else {
                                attackTimer = 0;
                                attacking = false;
                            }
                        }
                        if (!board.inTransition && charging && chargeTimer < 10) {
                            chargeTimer++;
                        }

                        tickCurrentState();

                        break;
                    }

                    // When cloudOffered is set and the charge has reached 80, this branch only
                    // redraws, and gameplay and motion do not advance.
                    if (cloudOffered && cloudPromptDelay >= 80) {
                        if (cloudOffered && cloudPromptDelay >= 80) {
                            gameState.updateTransition();
                        }
                    } else {
                        if (!board.inTransition) {
                            if (!player.holding) {
                                // Pending command 1 holds back the other player ticks while
                                // pendingCounter counts up to 10.
                                if (player.pendingCommand == 1) {
                                    if (player.pendingCounter < 10) {
                                        player.pendingCounter++;
                                    }
                                } else if (player.popupType == 0) {
                                    // The charge rises by one per idle frame, and only while
                                    // cloudOffered is set.
                                    if (cloudOffered && cloudPromptDelay < 80) {
                                        cloudPromptDelay++;
                                    }
                                    player.tickCharge();
                                    player.tickRecovery();
                                    player.tickTimers();
                                }
                            } else {
                                player.releaseHold();
                            }

                            updateGameplay();
                            if (taskGoal != null) {
                                // taskGoal[0] selects what is posted. A value of 2 posts cell
                                // and action. A value of 1 posts each item id found at the odd
                                // positions together with the player's current count of that item.
                                if (taskGoal[0] == 2) {
                                    updateTaskProgress((byte) 2, new short[]{placeId, areaIndex});
                                } else if (taskGoal[0] == 1) {
                                    for (int i = 1; i < taskGoal.length; i += 2) {
                                        updateTaskProgress((byte) 1, new short[]{taskGoal[i], (short) player.itemManager.getItemCount(taskGoal[i])});
                                    }
                                }
                            }
                        } else {
                            gameState.updateTransition();
                        }

                        player.updateField();
                    }

                    if (player.itemEffect != null) {
                        player.tickEffects();
                    }

                    if (!board.inTransition && attacking) {
                        if (attackTimer < 40) {
                            attackTimer++;
                        } else {
                            attackTimer = 0;
                            attacking = false;
                        }
                    }
                    if (!board.inTransition && charging && chargeTimer < 10) {
                        chargeTimer++;
                    }

                    tickCurrentState();

                    break;
                case 9:
                    runSequence();

                    break;
                case 10:
                    runLoading();
                    break;
                case 11:
                    // All player updates run between pauseAll and resumeAll. Any new step added to
                    // this state belongs inside that pair.
                    Halter.pauseAll();
                    player.updateScene();
                    Halter.resumeAll();

                    break;
                case 12:
                    showLogo();
                    break;
                case 13:
                    hideLogo();
                    break;
                case 15:
                    loadStep();
                    break;
                case 16:
                    updateBar();
                    break;
                case 21:
                    updateIntro();
                    break;
            }
        }
    }

    /**
     * Called by GameState's loop right after update: the fade timer, which runs in every state.
     * update reads the input (pollInput) and runs the logic of screenState once; this runs the fade
     * once.
     */
    public final void tickFade() {
        updateFade();
    }

    /**
     * The field/battle tick of state 8, run on idle-board frames: the hero takes the keys as in
     * the town (handleHubInput), none while paused (hidden). The party's field frame itself
     * (units and their AI, projectiles, drops, timers) runs after it in update, through
     * player.updateField.
     */
    private void updateGameplay() {
        if (!gameState.hidden) {
            player.applyInput();
        }
    }

    /** '7' in the town or a field: a recovery item (85, else 86), else the panel of popupType 1. */
    private void useRecoveryItem() {
        // A refill is possible only below the maximum height. Item 85 is used before item 86. Item
        // 85 adds 20% of maxHitPoints and item 86 adds 50%, using integer division, so a maxHitPoints of
        // 90 gives 18 or 45. With neither item, popupType 1 shows its panel instead. The result is
        // then capped at maxHitPoints.
        if (KeyState.wasPressed(128) && player.player.hitPoints < player.player.maxHitPoints) {
            // This ends states 1 to 3, which lowers the flag at level slot 0.
            if (hintState < 4) {
                setHint((byte) 0);
            }
            if (player.itemManager.hasItem(85)) {
                player.spawnPopup((byte) 85, player.player.posX, player.player.hitTop, 0, player.player.maxHitPoints * 20 / 100);
                player.player.hitPoints += player.player.maxHitPoints * 20 / 100;
                player.itemManager.removeItem(85);
            } else if (player.itemManager.hasItem(86)) {
                player.spawnPopup((byte) 86, player.player.posX, player.player.hitTop, 0, player.player.maxHitPoints * 50 / 100);
                player.player.hitPoints += player.player.maxHitPoints * 50 / 100;
                player.itemManager.removeItem(86);
            } else {
                player.popupType = 1;
            }

            if (player.player.hitPoints >= player.player.maxHitPoints) {
                player.player.hitPoints = player.player.maxHitPoints;
            }
        }
    }

    /** '0' in the town or a field: the map view (state 7, page 12); '0' or a soft key returns. */
    private void openMapView() {
        backStack.push(pageCode);

        board.resetView();

        pageCode = 12;
        setState((byte) 7);
    }

    /**
     * Starts the popup that lists the map locations in frames as opened (drawn in state 5 while
     * paused): its timer mapPopupTimer counts from 0 (update, state 5).
     */
    private void initFrames() {
        mapPopupTimer = 0;
    }

    private void updateBar() {
        if (!barDone) {
            // Progress grows by 2 per frame up to barLimit * 19. For a barLimit of 10 the target
            // is 190, reached after 95 frames, and barDone is set on the frame after that. A
            // barLimit of 0 or less finishes on the first call.
            if (barProgress < barLimit * 19) {
                barProgress += 2;
            } else {
                barDone = true;
            }
        }
    }

    private void showLogo() {
        // The counter is tested before it is incremented, so the switch happens on the call where
        // it already holds 35.
        if (frameCounter >= 35) {
            gameState.loadLogos(0);
            gameState.logo3Image = Assets.loadImage("/logo3.png");
            setState((byte) 13);
        }

        frameCounter++;
    }

    private void hideLogo() {
        frameCounter++;

        // Here the counter is incremented first, so the check sees the new value.
        if (frameCounter >= 20) {
            gameState.logo3Image = null;
            Assets.collectGarbage();

            setState((byte) 14);
        }
    }

    // loads one part of the game per frame, then moves on to state 21
    private void loadStep() {
        // The counter values run from 1 to 20, with empty frames between most steps. Order
        // matters: the stack must exist before any menu pushes to it, and the board is prepared,
        // shuffled and filled in that order.
        if (frameCounter < 20) {
            frameCounter++;

            switch (frameCounter) {
                case 1:
                    backStack = new IntStack(50);
                    break;
                case 2:
                    loadSaveFlag();
                    break;
                case 4:
                    player.itemManager.load();
                    break;
                case 6:
                    player.resetPose();
                    gameState.loadMenuImages();
                    break;
                case 8:
                    board.prepare();
                    break;
                case 9:
                    board.shuffle();
                    break;
                case 11:
                    board.loadIcons();
                    break;
                case 13:
                    player.refreshHeroBox();
                    break;
                case 15:
                    player.clearPopups();
                    break;
                case 17:
                    gameState.loadAnalyzeAssets();
                    break;
                case 19:
                    gameState.loadSmithAssets();
                    break;
            }

        } else {
            setState((byte) 21);
        }
    }

    private void handleMenuInput() {

        // While the hint prompt is open, confirm leaves through state 10 and cancel only closes
        // the prompt.
        if (overwritePrompt) {
            if (KeyState.wasPressed(327712)) {
                loadRoute = 0;
                overwritePrompt = false;
                setState((byte) 10);
            } else if (KeyState.wasPressed(131072)) {
                overwritePrompt = false;
            }
        } else {
            // Left and right are ignored while the slide animation runs. Setting cursorDelay to -1
            // restarts the animation, which lasts until cursorDelay reaches gameState.frameCount.
            if (KeyState.wasPressed(16400) && !animating) {
                titleIndex--;
                cursorDelay = -1;
                movingLeft = true;
            }

            if (KeyState.wasPressed(32832) && !animating) {
                titleIndex++;
                cursorDelay = -1;
                movingLeft = false;
            }

            if (cursorDelay < gameState.menuSlideFrames) {
                cursorDelay++;

                animating = true;
            } else {
                animating = false;
            }

            if (KeyState.wasPressed(327712)) {
                switch (titleIndex) {
                    case 0:
                        if (saveExists == 0) {
                            loadRoute = 0;
                            setState((byte) 10);
                        } else {
                            overwritePrompt = true;
                        }
                        break;
                    case 1:
                        // The current pageCode is pushed before it changes so that the back key
                        // in the sub-menu can pop it and return here.
                        backStack.push(pageCode);
                        pageCode = 2;
                        setState((byte) 6);
                        break;
                    case 2:
                        backStack.push(pageCode);
                        pageCode = 1;
                        setState((byte) 6);
                        break;
                    case 3:
                        backStack.push(pageCode);
                        pageCode = 18;
                        setState((byte) 6);
                        break;
                    case 4:
                        // Exit goes through the confirm screen (state 23), whose yes leads on to
                        // the more-games screen (state 24) that closes the player and quits.
                        setState((byte) 23);
                        break;
                    case 5:
                        loadRoute = 5;
                        setState((byte) 10);
                        break;
                }
            }
        }

        // the last menu entry is only reachable when saveExists is 1
        if (saveExists == 1) {
            // The length is added before the modulo so that a decrement from 0 still gives a
            // non-negative index, since Java's % keeps the sign of the left operand.
            titleIndex = (byte) ((titleIndex + gameState.titleMenuLabels.length) % gameState.titleMenuLabels.length);
        } else {
            // With saveExists 0 the wrap uses one entry fewer. With 6 menu items, 5 wraps to 0 and
            // -1 wraps to 4, so entry 5 is skipped in both directions.
            titleIndex = (byte) ((titleIndex + gameState.titleMenuLabels.length - 1) % (gameState.titleMenuLabels.length - 1));
        }
    }

    private void handleConfirmInput() {
        if (KeyState.wasPressed(65536)) {
            setState((byte) 0);
        } else if (KeyState.wasPressed(131072)) {
            gameState.loadExitImage();
            setState((byte) 24);
        }
    }

    private void handleMoreGamesInput() {
        // Keys are ignored while a dialog is shown.
        if (GameState.checkIntegrity11()) {
            return;
        }

        if (KeyState.wasPressed(65536)) {
            gameState.openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
        } else if (KeyState.wasPressed(131072)) {
            musicPlayer.close();
            gameState.stop();
        }
    }

    private void updateIntro() {
        // introFrame stops at 17.
        if (introFrame < 17) {
            introFrame++;
        }
    }

    private void handleHubInput() {
        player.applyInput();


        useRecoveryItem();

        // Action 1 falls back to action 0 when none of the four checked keys is held.
        if (player.player.currentAction == 1 && !KeyState.isHeld(16400) && !KeyState.isHeld(32832)
                && !KeyState.isHeld(4100) && !KeyState.isHeld(8448)) {
            if (player.player.currentAction == 1) {
                player.player.queueAction((byte) 0);
            }
        }

        if (KeyState.wasPressed(65536)) {
            backStack.push(pageCode);
            pageCode = 0;
            setState((byte) 6);
        } else if (KeyState.wasPressed(131072)) {
            backStack.push(pageCode);

            pageCode = 3;
            setState((byte) 7);
        } else if (KeyState.wasPressed(1)) {
            openMapView();
        }

        // Each enabled button works in two presses. The first press turns npcPromptOpen on and stores a
        // prompt in npcPromptId; the second commits and turns it off. Button 0 instead starts directly
        // when extra and phase are both 0.
        if (KeyState.wasPressed(262176)) {
            if (npcInReach[0]) {
                if (tutorialDone == 0 && tutorialStep == 0) {
                    tutorialMode = 1;
                    npcPromptOpen = true;
                    tutorialSubStep = 0;
                    gameState.footerPage = 0;
                    tutorialStep = 0;
                    player.player.queueAction((byte) 0);
                } else if (npcPromptOpen) {
                    if (tutorialDone == 1) {
                        backStack.push(pageCode);
                        pageCode = 13;
                        // gridCursor is 1 only when the choice is confirmed and slot 1 is
                        // selected.
                        if (taskComplete && player.activeSlot == 1) {
                            gridCursor = 1;
                        } else {
                            gridCursor = 0;
                        }

                        setState((byte) 3);
                    }

                    npcPromptOpen = !npcPromptOpen;
                } else {
                    if (tutorialDone == 0) {
                        npcPromptId = 5;
                    } else if (choiceFlags[0] == 1) {
                        npcPromptId = 4;
                    } else {
                        npcPromptId = 0;
                    }

                    npcPromptOpen = !npcPromptOpen;
                }
            }

            if (npcInReach[1]) {
                if (npcPromptOpen) {
                    backStack.push(pageCode);
                    if (choiceFlags[0] == 1) {
                        pageCode = 15;
                        // npcChoice is 3 only when the choice is confirmed and slot 0 is selected.
                        if (taskComplete && player.activeSlot == 0) {
                            npcChoice = 3;
                        } else {
                            npcChoice = 0;
                        }
                    } else {
                        pageCode = 13;
                        npcChoice = 0;
                    }
                    setState((byte) 2);

                    npcPromptOpen = !npcPromptOpen;
                } else {
                    npcPromptOpen = !npcPromptOpen;
                    if (choiceFlags[0] == 1) {
                        npcPromptId = 1;
                    } else {
                        npcPromptId = 2;
                    }
                }
            }

            if (npcInReach[2]) {
                if (npcPromptOpen) {
                    backStack.push(pageCode);
                    pageCode = 19;
                    forgeIndex = 0;
                    forgeStep = 0;
                    setState((byte) 4);

                    npcPromptOpen = !npcPromptOpen;
                } else {
                    npcPromptOpen = !npcPromptOpen;
                    npcPromptId = 3;
                }
            }
        } else if (KeyState.wasPressed(-1) && npcPromptOpen) {
            npcPromptOpen = false;
        }
    }

    private void updateButtonHits() {
        for (int i = 0; i < buttonRects.length; i++) {
            // The rows of buttonRects are left, top, right and bottom, in the same order as the
            // actor's hit box. The last pair of arguments is posZ (the ground depth) and the
            // rectangle's bottom edge, each widened by 10 on either side. The result is
            // recomputed every frame.
            if (Assets.boxesOverlap(player.player.hitLeft, player.player.hitTop, player.player.hitRight, player.player.hitBottom, player.player.posZ - 10, player.player.posZ + 10, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3], buttonRects[i][3] - 10, buttonRects[i][3] + 10)) {
                npcInReach[i] = true;
            } else {
                npcInReach[i] = false;
            }
        }
    }

    private void updateHub() {

        // Buttons are updated before the actor state and the hit test.
        for (int i = 0; i < 3; i++) {
            gameState.advanceNpcPose(i);
        }

        player.player.updateState();

        updateButtonHits();

        // The board settles once extra is 1 or phase passes 5.
        if (tutorialDone == 1 || tutorialStep > 5) {
            board.settle();
        }
    }

    private void handleMapInput() {
        if (KeyState.wasPressed(20500)) {
            mapCursor--;
        } else if (KeyState.wasPressed(41280)) {
            mapCursor++;
        } else if (KeyState.wasPressed(262176)) {
            loadRoute = 2;
            setState((byte) 10);
        } else if (KeyState.wasPressed(65536)) {
            backStack.push(pageCode);
            pageCode = 0;
            setState((byte) 6);
        } else if (KeyState.wasPressed(131072)) {
            backStack.push(pageCode);

            pageCode = 3;
            setState((byte) 7);
        }

        // This wraps mapCursor into the range 0 to speed - 1, so with speed 4 a value of -1 becomes
        // 3. The else-if chain handles at most one key per frame.
        mapCursor = (byte) ((mapCursor + unlockedPlaces) % unlockedPlaces);
    }

    private void handleSubMenuInput() {
        // pageCode selects the sub-menu page. The back key pops the previous code from the
        // stack. The codes -1, -2 and -3 lead to states 1, 5 and 8, and -4 leads to state 0.
        switch (pageCode) {
            case 0:
                if (KeyState.wasPressed(4100)) {
                    questCursor--;
                } else if (KeyState.wasPressed(8448)) {
                    questCursor++;
                } else if (KeyState.wasPressed(327712)) {
                    switch (questCursor) {
                        case 0:
                            pageCode = (short) backStack.pop();

                            switch (pageCode) {
                                case -1:
                                    setState((byte) 1);
                                    break;
                                case -2:
                                    setState((byte) 5);
                                    break;
                                case -3:
                                    setState((byte) 8);
                                    break;
                            }

                            break;
                        case 1:
                            backStack.push(pageCode);
                            pageCode = 1;
                            break;
                        case 2:
                            backStack.push(pageCode);
                            pageCode = 2;
                            break;
                        case 3:
                            // Clearing the stack drops the whole back history before leaving
                            // through state 10.
                            backStack.clear();
                            loadRoute = 3;
                            setState((byte) 10);
                            break;
                    }
                } else if (KeyState.wasPressed(131072)) {
                    pageCode = (short) backStack.pop();

                    switch (pageCode) {
                        case -1:
                            setState((byte) 1);
                            break;
                        case -2:
                            setState((byte) 5);
                            break;
                        case -3:
                            setState((byte) 8);
                            break;
                    }

                }

                // questCursor wraps over four entries.
                questCursor = (byte) ((questCursor + 4) % 4);
                break;
            case 1:
                if (KeyState.wasPressed(4100)) {
                    gameState.helpTopicPage--;
                } else if (KeyState.wasPressed(8448)) {
                    gameState.helpTopicPage++;
                } else if (KeyState.wasPressed(16400)) {
                    gameState.helpTopic--;

                    // Changing the column restarts at row 0.
                    gameState.helpTopicPage = 0;
                } else if (KeyState.wasPressed(32832)) {
                    gameState.helpTopic++;

                    gameState.helpTopicPage = 0;
                } else if (KeyState.wasPressed(131072)) {
                    pageCode = (short) backStack.pop();

                    if (pageCode == -4) {
                        setState((byte) 0);
                    }

                    gameState.helpTopic = 0;
                    gameState.helpTopicPage = 0;

                }

                gameState.helpTopic = (byte) ((gameState.helpTopic + gameState.helpTexts.length) % gameState.helpTexts.length);

                // The column is wrapped first because the row is wrapped against the length of the
                // new column. A row index from a longer column would otherwise point past the end.
                gameState.helpTopicPage = (byte) ((gameState.helpTopicPage + gameState.helpTexts[gameState.helpTopic].length) % gameState.helpTexts[gameState.helpTopic].length);
                break;
            case 2:
                // The volume stays within 0 to 4, and at 0 the player is closed. applyVolume runs
                // every frame while this page is open.
                if (musicPlayer.volume <= 0) {
                    musicPlayer.close();
                }

                if (KeyState.wasPressed(16400)) {
                    if (musicPlayer.volume > 0) {
                        musicPlayer.volume--;
                    }
                    restartMusic();
                } else if (KeyState.wasPressed(32832)) {
                    if (musicPlayer.volume < 4) {
                        musicPlayer.volume++;
                    }
                    restartMusic();
                } else if (KeyState.wasPressed(131072)) {
                    pageCode = (short) backStack.pop();

                    if (pageCode == -4) {
                        setState((byte) 0);
                    }
                }

                musicPlayer.applyVolume();
                break;
            case 18:
                if (KeyState.wasPressed(131072)) {
                    pageCode = (short) backStack.pop();

                    if (pageCode == -4) {
                        setState((byte) 0);
                    }
                }
                break;
        }


    }
   
   // Key masks: 4100 up, 8448 down, 16400 left, 32832 right, 327712 fire, 131072 back, -1 any key.
   private void handleGameMenuInput() {
        // No input is handled and no menu state changes while GameState.checkIntegrity0() is true.
        if(GameState.checkIntegrity0()) return;
        // pageCode selects the screen. Entering a sub-screen pushes the current code on backStack,
        // and back pops it, so backStack acts as a return stack. A popped negative value means leaving
        // to another state through setState.
        screen: switch (this.pageCode) {
            case 3: {
                switch (this.menuStep) {
                    case 0:
                        // Main menu cursor: gameMenuIndex stays in 0..5 and bonus in 0..3, both moving
                        // together. On a wrap they snap together: up from 0/0 gives 5/3, and down
                        // from 5/3 gives 0/0.
                        if (KeyState.wasPressed(4100)) {
                            if (this.bonus > 0) {
                                this.bonus--;

                            }
                            if (this.gameMenuIndex > 0) {
                                this.gameMenuIndex--;

                                break screen;

                            }
                            this.gameMenuIndex = 5;
                            this.bonus = 3;

                            break screen;

                        }

                        if (KeyState.wasPressed(8448)) {
                            if (this.bonus < 3) {
                                this.bonus++;

                            }
                            if (this.gameMenuIndex < 5) {
                                this.gameMenuIndex++;

                                break screen;

                            }
                            this.gameMenuIndex = 0;
                            this.bonus = 0;

                            break screen;

                        }

                        // Every entry except 0 pushes this screen first, so back returns here.
                        // Entries 2 and 3 also start their list at the top with descScroll 18, and
                        // entry 3 fills candidates before switching.
                        if (KeyState.wasPressed(327712)) {
                            switch (this.gameMenuIndex) {
                                case 1:
                                    this.backStack.push(this.pageCode);
                                    this.pageCode = 4;
                                    break;
                                case 2:
                                    this.backStack.push(this.pageCode);
                                    this.pageCode = 5;
                                    this.descScroll = 18;
                                    this.listCursor = 0;
                                    this.coins = 0;
                                    this.listScroll = 0;
                                    break;
                                case 3:
                                    this.backStack.push(this.pageCode);
                                    this.collectCards((byte) 0);
                                    this.pageCode = 7;
                                    this.descScroll = 18;
                                    break;
                                case 4:
                                    this.backStack.push(this.pageCode);
                                    this.pageCode = 13;
                                    break;
                                case 5:
                                    this.backStack.push(this.pageCode);
                                    this.board.resetView();
                                    this.pageCode = 12;
                                    break;
                                case 0:
                                    this.menuStep = 0;

                                    // Entry 0 only opens while player.canAct is set. Otherwise it
                                    // shows message state 1, with frameCount reset so the delay
                                    // starts over.
                                    if (this.player.taskAccepted) {
                                        this.backStack.push(this.pageCode);
                                        this.pageCode = 10;
                                        this.pageTab = 0;

                                    } else {
                                        this.menuStep = 1;
                                        this.frameCount = 0;

                                    }

                            }

                            break screen;

                        }

                        // Back resets the cursor and returns to the pushed screen. The popped
                        // codes -1, -2 and -3 map to states 1, 5 and 8. Any other value simply
                        // becomes the active screen on the next update.
                        if (!KeyState.wasPressed(131072)) {
                            break screen;
                        }
                        this.gameMenuIndex = 0;
                        this.bonus = 0;
                        this.pageCode = (short) this.backStack.pop();
                        switch (this.pageCode) {
                            case -1:
                                this.setState((byte) 1);
                                break;
                            case -2:
                                this.setState((byte) 5);
                                break;
                            case -3:
                                this.setState((byte) 8);
                                break;
                        }

                        break;
                    case 1:
                        // Message states require frameCount above 5 before any key closes them.
                        // Each entry into such a state resets frameCount to 0.
                        if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                            this.menuStep = 0;
                            this.frameCount = 0;

                        }
                }
            }

            break;
            // Back pops the previous screen, then falls through to the shared break. Screens 6, 8,
            // 9 and unknown codes ignore input here.
            case 4:
                if (KeyState.wasPressed(131072)) {
                    this.pageCode = (short) this.backStack.pop();

                }
            case 6:
            case 8:
            case 9:
            default:

                break;
            // Item screen. itemStep is the step: 0 list, 1 option prompt per cursorMode, 2 use
            // message, 3 quantity picker, 4 removal message, 5 purchase.
            case 5: {
                switch (this.itemStep) {
                    case 0:
                        // Scrolling list rule, shared by the roster, candidate and recipe lists:
                        // energy is the selected index, coins is the row inside a 4-row window
                        // (0..3), and offset always equals coins - energy, so it is 0 or negative.
                        // Example: with roster.count 7, up at the top wraps to energy 6, coins 3,
                        // offset -3; down at the bottom wraps to all 0.
                        if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                            if (this.listCursor > 0) {
                                this.listCursor--;

                                // Move the highlight up inside the window while it can. Otherwise
                                // keep it on row 0 and scroll, raising offset so that offset ==
                                // coins - energy still holds.
                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.listScroll++;

                                }
                            } else {
                                this.listCursor = (byte) (this.player.itemManager.itemCount - 1);

                                if (this.player.itemManager.itemCount > 4) {
                                    this.coins = 3;
                                    this.listScroll = (byte) (this.coins - this.listCursor);

                                } else {
                                    this.coins = this.listCursor;
                                    this.listScroll = 0;

                                }
                            }
                            this.descScroll = 0;

                            break screen;

                        }
                        if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                            if (this.listCursor < this.player.itemManager.itemCount - 1) {
                                this.listCursor++;

                                // Mirror of the up case: once the highlight sits on row 3,
                                // scrolling lowers offset instead.
                                if (this.coins < 3) {
                                    this.coins++;

                                } else {
                                    this.listScroll--;

                                }
                            } else {
                                this.listCursor = 0;
                                this.coins = 0;
                                this.listScroll = 0;

                            }
                            this.descScroll = 0;

                            break screen;

                        }

                        // The submenu depends on the selected id. 87 opens mode 3 and 85 or 86
                        // open mode 1; both start on option 0. Any other id of 85 or more, or any
                        // id between 55 and 84, opens mode 2 with enemyDef 1. Ids up to 54 (cards)
                        // open mode 4 (equip or discard) on option 0, unless the id is equippedCard
                        // with a count of exactly 1; then mode 6 shows a message instead.
                        if (KeyState.wasPressed(327712)) {
                            if (this.player.itemManager.itemIds[this.listCursor] >= 85) {
                                if (this.player.itemManager.itemIds[this.listCursor] == 87) {
                                    this.itemStep = 1;
                                    this.cursorMode = 3;
                                    this.enemyDef = 0;

                                } else if ((this.player.itemManager.itemIds[this.listCursor] == 85) || (this.player.itemManager.itemIds[this.listCursor] == 86)) {
                                    this.itemStep = 1;
                                    this.cursorMode = 1;
                                    this.enemyDef = 0;

                                } else {
                                    this.itemStep = 1;
                                    this.cursorMode = 2;
                                    this.enemyDef = 1;

                                }
                            } else if (this.player.itemManager.itemIds[this.listCursor] <= 54) {
                                if (this.equippedCard == this.player.itemManager.itemIds[this.listCursor]) {
                                    if (this.player.itemManager.getItemCount(this.equippedCard) != 1) {
                                        this.itemStep = 1;
                                        this.cursorMode = 4;
                                        this.enemyDef = 0;

                                    } else {
                                        this.itemStep = 1;
                                        this.cursorMode = 6;
                                        this.frameCount = 0;

                                    }
                                } else {
                                    this.itemStep = 1;
                                    this.cursorMode = 4;
                                    this.enemyDef = 0;

                                }
                            } else {
                                this.itemStep = 1;
                                this.cursorMode = 2;
                                this.enemyDef = 1;

                            }

                            break screen;

                        }

                        if (!KeyState.wasPressed(131072)) {
                            break screen;
                        }
                        // Back from the item list. Only -1 and -3 are routed to setState here.
                        this.listCursor = 0;
                        this.listScroll = 0;
                        this.coins = 0;
                        this.pageCode = (short) this.backStack.pop();
                        switch (this.pageCode) {
                            case -1:
                                this.setState((byte) 1);
                                break;
                            case -3:
                                this.setState((byte) 8);
                                break;
                        }

                        break;
                    case 1:
                        if (this.cursorMode == 1) {
                            if (KeyState.wasPressed(16400)) {
                                this.enemyDef--;

                            } else if (KeyState.wasPressed(32832)) {
                                this.enemyDef++;

                            } else if (KeyState.wasPressed(327712)) {
                                if (this.enemyDef == 0) {
                                    if (this.player.itemManager.itemIds[this.listCursor] == 85) {
                                        // Integer percentage restore. Example: maxHp 95 adds 95 *
                                        // 20 / 100 = 19, or 95 * 50 / 100 = 47. hp is then clamped
                                        // to maxHp, and mp to maxMp as well.
                                        this.player.player.hitPoints += (this.player.player.maxHitPoints * 20 / 100);

                                    } else if (this.player.itemManager.itemIds[this.listCursor] == 86) {
                                        this.player.player.hitPoints += (this.player.player.maxHitPoints * 50 / 100);

                                    }
                                    if (this.player.player.hitPoints > this.player.player.maxHitPoints) {
                                        this.player.player.hitPoints = this.player.player.maxHitPoints;

                                    }
                                    if (this.player.player.mana > this.player.player.maxMana) {
                                        this.player.player.mana = this.player.player.maxMana;

                                    }
                                    this.itemStep = 2;

                                } else if (this.enemyDef == 1) {
                                    this.itemStep = 3;
                                    this.buyCount = 0;

                                }
                            } else if (KeyState.wasPressed(131072)) {
                                this.itemStep = 0;

                            }
                            // enemyDef changes by at most 1 per frame, so (x + 2) % 2 wraps it
                            // into 0..1: -1 becomes 1 and 2 becomes 0.
                            this.enemyDef = (byte) ((this.enemyDef + 2) % 2);

                        } else if (this.cursorMode == 2) {
                            if (KeyState.wasPressed(327712)) {
                                this.itemStep = 3;
                                this.buyCount = 0;

                            } else if (KeyState.wasPressed(131072)) {
                                this.itemStep = 0;

                            }
                        } else if (this.cursorMode == 3) {
                            if (KeyState.wasPressed(16400)) {
                                this.enemyDef--;

                            } else if (KeyState.wasPressed(32832)) {
                                this.enemyDef++;

                            } else if (KeyState.wasPressed(327712)) {
                                if (this.enemyDef == 0) {
                                    this.itemStep = 2;

                                } else if (this.enemyDef == 1) {
                                    this.itemStep = 3;
                                    this.buyCount = 0;

                                }
                            } else if (KeyState.wasPressed(131072)) {
                                this.itemStep = 0;

                            }
                            this.enemyDef = (byte) ((this.enemyDef + 2) % 2);

                        } else if (this.cursorMode == 4) {
                            if (KeyState.wasPressed(16400)) {
                                this.enemyDef--;

                            } else if (KeyState.wasPressed(32832)) {
                                this.enemyDef++;

                            } else if (KeyState.wasPressed(327712)) {
                                // Option 0 on equippedCard shows message mode 5, which then returns
                                // to mode 4. Any other id goes to purchase step 5.
                                if (this.enemyDef == 0) {
                                    if (this.equippedCard == this.player.itemManager.itemIds[this.listCursor]) {
                                        this.cursorMode = 5;
                                        this.frameCount = 0;

                                    } else {
                                        this.itemStep = 5;
                                        this.cursorMode = 0;

                                    }
                                } else if (this.enemyDef == 1) {
                                    this.itemStep = 3;
                                    this.buyCount = 0;

                                }
                            } else if (KeyState.wasPressed(131072)) {
                                this.itemStep = 0;

                            }
                            this.enemyDef = (byte) ((this.enemyDef + 2) % 2);

                        } else if (this.cursorMode == 5) {
                            if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                                this.cursorMode = 4;
                                this.frameCount = 0;

                            }
                        } else if ((this.cursorMode == 6)
                                && (this.frameCount > 5) && KeyState.wasPressed(-1)) {
                            this.itemStep = 0;
                            this.frameCount = 0;

                        }
                        break;
                    case 2:
                        // For id 87, the return stack is cleared and state 10 is set. The item is
                        // still removed and the cursor fixed on this same frame.
                        if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                            if (this.player.itemManager.itemIds[this.listCursor] == 87) {
                                this.loadRoute = 6;
                                this.backStack.clear();
                                this.setState((byte) 10);

                            }
                            this.player.itemManager.removeItem(this.player.itemManager.itemIds[this.listCursor]);

                            // If energy now equals roster.count it points one past the end.
                            // Stepping it back, with the same coins/offset rule as up, keeps it in
                            // range. A selection of 0 is left alone.
                            if ((this.listCursor == this.player.itemManager.itemCount)
                                    && (this.listCursor > 0)) {
                                this.listCursor--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.listScroll++;

                                }
                            }
                            this.itemStep = 0;
                            this.frameCount = 0;

                        }
                        break;
                    case 3:
                        // Quantity picker: buyCount + 1 units are taken, and buyCount wraps with
                        // (h + n) % n. n is levels[energy], or levels[energy] - 1 when the entry
                        // is equippedCard, so at most levels - 1 units of that id can go. Example:
                        // levels 5 gives buyCount 0..4 (1..5 units), or 0..3 for equippedCard. Up
                        // from 4 gives (5 + 5) % 5 = 0, and down from 0 gives (-1 + 5) % 5 = 4.
                        if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                            this.buyCount++;

                            if (this.player.itemManager.itemIds[this.listCursor] == this.equippedCard) {
                                this.buyCount = (this.buyCount
                                        + this.player.itemManager.itemCounts[this.listCursor] - 1) % (this.player.itemManager.itemCounts[this.listCursor] - 1);

                            } else {
                                this.buyCount = (this.buyCount
                                        + this.player.itemManager.itemCounts[this.listCursor]) % this.player.itemManager.itemCounts[this.listCursor];

                            }
                        } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                            this.buyCount--;

                            if (this.player.itemManager.itemIds[this.listCursor] == this.equippedCard) {
                                this.buyCount = (this.buyCount
                                        + this.player.itemManager.itemCounts[this.listCursor] - 1) % (this.player.itemManager.itemCounts[this.listCursor] - 1);

                            } else {
                                this.buyCount = (this.buyCount
                                        + this.player.itemManager.itemCounts[this.listCursor]) % this.player.itemManager.itemCounts[this.listCursor];

                            }
                        } else if (KeyState.wasPressed(327712)) {
                            this.itemStep = 4;

                            for (byte i = 0; i < this.buyCount + 1; i = (byte) (i + 1)) {
                                this.player.itemManager.removeItem(this.player.itemManager.itemIds[this.listCursor]);

                            }
                            if ((this.listCursor == this.player.itemManager.itemCount)
                                    && (this.listCursor > 0)) {
                                this.listCursor--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.listScroll++;

                                }
                            }
                        } else if (KeyState.wasPressed(131072)) {
                            this.itemStep = 1;
                            this.buyCount = 0;

                        }
                        break;
                    case 4:
                        if ((this.frameCount > 5) && KeyState.wasPressed(-1)) {
                            this.itemStep = 0;
                            this.frameCount = 0;

                        }
                        break;
                    case 5:
                        switch (this.cursorMode) {
                            case 0:
                                if (KeyState.wasPressed(327712)) {
                                    // Needs hero.gold of at least cardStats[id][8]. On success,
                                    // equippedCard changes, so checksum is recomputed and
                                    // assignEnemies runs with it.
                                    if (this.player.stats[0] >= this.cardStats[this.player.itemManager.itemIds[this.listCursor]][8]) {
                                        this.cursorMode = 2;
                                        this.equippedCard = (byte) this.player.itemManager.itemIds[this.listCursor];
                                        this.equippedBand = levelIndex(this.equippedCard);
                                        this.player.applyStats(this.cardStats);

                                    } else {
                                        this.cursorMode = 1;

                                    }
                                    this.frameCount = 0;



                                } else if (KeyState.wasPressed(131072)) {
                                    this.itemStep = 1;
                                    this.cursorMode = 4;

                                }
                                break;
                            // Case 2 (purchase done) deliberately falls through to case 1 (not
                            // enough gold). Both wait for the delay and a key, then return to the
                            // list.
                            case 2:
                         
                            case 1:
                                if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                                    this.itemStep = 0;
                                    this.frameCount = 0;

                                }
                        }
                }

            }

                break;
            case 7:
                // Candidate list from collectCards. canAct is its length, and the window has
                // 3 rows (coins 0..2), so a wrap to the end only scrolls when canAct is above 3.
                switch (this.animTotal) {
                    case 0:
                        if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                            if (this.cardIndex > 0) {
                                this.cardIndex--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.listScroll++;

                                }
                            } else {
                                this.cardIndex = (byte) (this.canAct - 1);

                                if (this.canAct > 3) {
                                    this.coins = 2;
                                    this.listScroll = (byte) (this.coins - this.cardIndex);

                                } else {
                                    this.coins = (byte) this.cardIndex;
                                    this.listScroll = 0;

                                }
                            }
                            this.descScroll = 0;

                        } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                            if (this.cardIndex < this.canAct - 1) {
                                this.cardIndex++;

                                if (this.coins < 2) {
                                    this.coins++;

                                } else {
                                    this.listScroll--;

                                }
                            } else {
                                this.cardIndex = 0;
                                this.coins = 0;
                                this.listScroll = 0;

                            }
                            this.descScroll = 0;

                        } else if (KeyState.wasPressed(327712)) {
                            // Picking equippedCard itself does nothing. Other candidates need
                            // hero.gold of at least cardStats[candidate][8] to reach the confirm
                            // step.
                            if (this.equippedCard != this.cardList[this.cardIndex]) {
                                if (this.player.stats[0] >= this.cardStats[this.cardList[this.cardIndex]][8]) {
                                    this.animTotal = 1;

                                } else {
                                    this.animTotal = 3;
                                    this.frameCount = 0;

                                }
                            }
                        } else if (KeyState.wasPressed(131072)) {
                            // Unlike other screens, a popped negative code is not routed to
                            // setState here.
                            this.pageCode = (short) this.backStack.pop();
                            this.cardIndex = 0;
                            this.coins = 0;
                            this.listScroll = 0;

                        }
                        break;
                    case 1:
                        if (KeyState.wasPressed(327712)) {
                            this.animTotal = 2;
                            this.equippedCard = (byte) this.cardList[this.cardIndex];
                            this.equippedBand = levelIndex(this.equippedCard);
                            this.player.applyStats(this.cardStats);

                        } else if (KeyState.wasPressed(131072)) {
                            this.animTotal = 0;

                        }
                        break;
                    case 2:
                        if (KeyState.wasPressed(458784)) {
                            this.animTotal = 0;

                        }
                        break;
                    case 3:
                        if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                            this.animTotal = 0;
                            this.frameCount = 0;

                        }
                }
                break;
            // Text page with two tabs, pageTab 0 and 1. money is the vertical scroll offset,
            // and only tab 0 scrolls.
            case 10:
                switch (this.menuStep) {
                    case 0:
                        if (this.pageTab == 0) {
                            // Scroll the text page while it is longer than the visible area
                            if (KeyState.isHeld(4100)) {
                                if (this.textScroll < 0) {
                                    this.textScroll += 2;

                                }
                            } else if (KeyState.isHeld(8448)
                                    && (this.gameState.textLineCount + 2) * 21 - 230 + this.textScroll > 0) {
                                this.textScroll -= 2;

                            }
                        }
                        // Switching tabs or leaving always resets the scroll to the top.
                        if (KeyState.wasPressed(16400) && this.pageTab == 1) {
                            this.pageTab--;
                            this.textScroll = 0;

                        } else if (KeyState.wasPressed(32832) && this.pageTab == 0) {
                            this.pageTab++;
                            this.textScroll = 0;

                        } else if (KeyState.wasPressed(131072)) {
                            this.pageTab = 0;
                            this.textScroll = 0;
                            this.pageCode = (short) this.backStack.pop();

                        } else if (KeyState.wasPressed(65536)) {
                            this.menuStep = 1;

                        }
                        break;
                    case 1:
                        if (KeyState.wasPressed(327712)) {
                            if (this.tutorialDone != 1) {
                                this.menuStep = 3;
                                this.frameCount = 0;

                            } else {
                                this.menuStep = 2;
                                this.frameCount = 0;
                                // Clearing player.canAct makes entry 0 of the main menu show its
                                // message instead, for as long as ready stays false.
                                this.player.taskAccepted = false;
                                this.taskComplete = false;

                                // The board is switched off when taskGoal[0] is 2, or when
                                // turnCount and taskIndex are both 0.
                                if (this.taskGoal[0] == 2 || (this.player.turnCount == 0 && this.taskIndex == 0)) {
                                    this.board.markersEnabled = false;

                                }
                            }
                        } else if (KeyState.wasPressed(131072)) {
                            this.menuStep = 0;

                        }
                        break;
                    case 2:
                        if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                            this.pageTab = 0;
                            this.textScroll = 0;
                            this.frameCount = 0;
                            this.menuStep = 0;
                            this.pageCode = (short) this.backStack.pop();

                        }
                        break;
                    case 3:
                        if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                            this.frameCount = 0;
                            this.menuStep = 0;

                        }
                }
                break;
            case 12:
                // The view only accepts scrolling or exit while scrollX and scrollY equal maxX and
                // maxY and shaking is false.
                if (this.board.scrollX == this.board.gridX && this.board.scrollY == this.board.gridY) {
                    if (!shaking) {
                        if (KeyState.isHeld(32832)) {
                            // Each step moves by stepX + marginX and is clamped. Example: stepX
                            // 10, marginX 2 and boundX 300 give a step of 12 and keep scrollX
                            // within 80 - 288 = -208 up to 80. The Y axis follows the same rule
                            // around 135.
                            this.board.scrollX = ((this.board.scrollX - (this.board.stepX + this.board.marginX))
                                    < (80 - (this.board.boundX - (this.board.stepX + this.board.marginX)))
                                    ? (short) (80 - (this.board.boundX - (this.board.stepX + this.board.marginX))) : 
                                    (short) (this.board.scrollX - (this.board.stepX + this.board.marginX)));

                        } else if (KeyState.isHeld(16400)) {
                            this.board.scrollX = ((this.board.scrollX + (this.board.stepX + this.board.marginX))
                                    > 80 ? (short) 80 :
                                    (short) (this.board.scrollX + (this.board.stepX + this.board.marginX)));

                        }
                        if (KeyState.isHeld(8448)) {
                            this.board.scrollY = (short) ((this.board.scrollY - (this.board.stepY + this.board.marginY))
                                    < (135 - (this.board.boundY - (this.board.stepY + this.board.marginY))) ? (135 - (this.board.boundY - (this.board.stepY + this.board.marginY))) :
                                    (short) (this.board.scrollY - (this.board.stepY + this.board.marginY)));

                        } else if (KeyState.isHeld(4100)) {
                            this.board.scrollY = (short) ((this.board.scrollY + (this.board.stepY + this.board.marginY))
                                    > 135 ? 135
                                    : (short) (this.board.scrollY + (this.board.stepY + this.board.marginY)));

                        }
                        if (KeyState.wasPressed(196609)) {
                            this.pageCode = (short) this.backStack.pop();
                            switch (this.pageCode) {
                                case -1:
                                    this.setState((byte) 1);
                                    break;
                                case -3:
                                    this.setState((byte) 8);
                                    break;
                            }
                        }
                    }
                }
                break;
            // Two-entry menu: npcChoice 0 opens the recipe list (screenStep 0), and 1 opens the
            // roster list for selling (screenStep 5). Both start at the top of the list.
            case 13:
                if (KeyState.wasPressed(4100)) {
                    this.npcChoice--;

                } else if (KeyState.wasPressed(8448)) {
                    this.npcChoice++;

                } else if (KeyState.wasPressed(327712)) {
                    if (this.npcChoice == 0) {
                        this.backStack.push(this.pageCode);
                        this.pageCode = 11;
                        this.actionType = 0;
                        this.screenStep = 0;
                        this.listCursor = 0;
                        this.listScroll = 0;
                        this.coins = 0;
                        this.descScroll = 0;

                    } else if (this.npcChoice == 1) {
                        this.backStack.push(this.pageCode);
                        this.pageCode = 11;
                        this.actionType = 1;
                        this.screenStep = 5;
                        this.listCursor = 0;
                        this.listScroll = 0;
                        this.coins = 0;
                        this.descScroll = 0;

                    }
                } else if (KeyState.wasPressed(131072)) {
                    this.npcChoice = 0;
                    this.pageCode = (short) this.backStack.pop();

                }
                // Up and down change npcChoice by 1, so (x + 2) % 2 keeps it in 0..1.
                this.npcChoice = (byte) ((this.npcChoice + 2) % 2);

                break;
              case 11:
                if (this.screenStep == 0) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        if (this.listCursor > 0) {
                            this.listCursor--;

                            if (this.coins > 0) {
                                this.coins--;

                            } else {
                                this.listScroll++;

                            }
                        } else {
                            this.listCursor = (byte) (this.player.itemManager.itemPrices.length - 1);

                            if (this.player.itemManager.itemPrices.length > 4) {
                                this.coins = 3;
                                this.listScroll = (byte) (this.coins - this.listCursor);

                            } else {
                                this.coins = this.listCursor;
                                this.listScroll = 0;

                            }
                        }
                        this.descScroll = 0;

                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (this.listCursor < this.player.itemManager.itemPrices.length - 1) {
                            this.listCursor++;

                            if (this.coins < 3) {
                                this.coins++;

                            } else {
                                this.listScroll--;

                            }
                        } else {
                            this.listCursor = 0;
                            this.coins = 0;
                            this.listScroll = 0;

                        }
                        this.descScroll = 0;

                    } else if (KeyState.wasPressed(327712)) {
                        // A full roster (count reaches ids.length) can only take ids it already
                        // holds. An id already at 999 or more goes to message step 9 instead of
                        // the quantity picker.
                        if (this.player.itemManager.itemIds.length <= this.player.itemManager.itemCount && !(this.player.itemManager.hasItem(this.player.itemManager.itemPrices[this.listCursor][0]))) {
                            this.screenStep = 1;

                        } else if (this.player.itemManager.getItemCount(this.player.itemManager.itemPrices[this.listCursor][0]) >= 999) {
                            this.screenStep = 9;

                        } else {
                            this.screenStep = 2;


                        }
                        this.buyCount = 0;

                    } else if (KeyState.wasPressed(131072)) {
                        this.listCursor = 0;
                        this.listScroll = 0;
                        this.coins = 0;
                        this.buyCount = 0;
                        this.pageCode = (short) this.backStack.pop();

                    }
                } else if (this.screenStep == 1) {
                    if (this.frameCount > 5 && KeyState.wasPressed(-1)) {
                        this.screenStep = 0;
                        this.frameCount = 0;

                    }
                } else if (this.screenStep == 2) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        this.buyCount++;

                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        this.buyCount--;

                    } else if (KeyState.wasPressed(327712)) {
                        // Buying only happens when the whole cost (buyCount + 1) *
                        // recipes[energy][1] fits, e.g. price 15 with buyCount 2 costs 45. Gold is
                        // deducted after the roster is updated.
                        if (this.gold >= (this.buyCount + 1) * this.player.itemManager.itemPrices[this.listCursor][1]) {
                            if (this.player.itemManager.hasItem(this.player.itemManager.itemPrices[this.listCursor][0])) {
                                this.player.itemManager.addItemCount(this.player.itemManager.itemPrices[this.listCursor][0], this.buyCount + 1);

                            } else {
                                this.player.itemManager.addItem(this.player.itemManager.itemPrices[this.listCursor][0]);
                                this.player.itemManager.addItemCount(this.player.itemManager.itemPrices[this.listCursor][0], this.buyCount);

                            }
                            this.gold -= ((this.buyCount + 1) * this.player.itemManager.itemPrices[this.listCursor][1]);
                            this.screenStep = 3;

                        } else {
                            this.screenStep = 4;

                        }
                    } else if (KeyState.wasPressed(131072)) {
                        this.screenStep = 0;

                    }
                    // This runs on every frame of step 2, after the key handling, and clamps the
                    // quantity. Above 900 owned, the range is 0..(998 - count), so the purchase
                    // cannot pass 999. Example: 990 owned gives modulus 9, so at most 9 units.
                    // Otherwise buyCount is 0..98, up to 99 units. A purchase that just reached
                    // 999 takes the second branch, which leaves buyCount in range.
                    if (this.player.itemManager.getItemCount(this.player.itemManager.itemPrices[this.listCursor][0]) > 900
                            && this.player.itemManager.getItemCount(this.player.itemManager.itemPrices[this.listCursor][0]) < 999) {
                        this.buyCount = (this.buyCount + (999
                                - this.player.itemManager.getItemCount(this.player.itemManager.itemPrices[this.listCursor][0]))) % (999 - this.player.itemManager.getItemCount(this.player.itemManager.itemPrices[this.listCursor][0]));

                    } else {
                        this.buyCount = (this.buyCount + 99) % 99;

                    }
                } else if (this.screenStep == 3) {
                    if (KeyState.wasPressed(-1)) {
                        this.screenStep = 0;

                    }
                } else if (this.screenStep == 4) {
                    if (KeyState.wasPressed(-1)) {
                        this.screenStep = 0;

                    }
                } else if (this.screenStep == 5) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        if (this.listCursor > 0) {
                            this.listCursor--;

                            if (this.coins > 0) {
                                this.coins--;

                            } else {
                                this.listScroll++;

                            }
                        } else {
                            this.listCursor = (byte) (this.player.itemManager.itemCount - 1);

                            if (this.player.itemManager.itemCount > 4) {
                                this.coins = 3;
                                this.listScroll = (byte) (this.coins - this.listCursor);

                            } else {
                                this.coins = this.listCursor;
                                this.listScroll = 0;

                            }
                        }
                        this.descScroll = 0;

                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (this.listCursor < this.player.itemManager.itemCount - 1) {
                            this.listCursor++;

                            if (this.coins < 3) {
                                this.coins++;

                            } else {
                                this.listScroll--;

                            }
                        } else {
                            this.listCursor = 0;
                            this.coins = 0;
                            this.listScroll = 0;

                        }
                        this.descScroll = 0;

                    } else if (KeyState.wasPressed(327712)) {
                        // Selling the last level of equippedCard is refused with message step 8.
                        // Otherwise step 6 picks a quantity with the same range rule as the
                        // removal picker.
                        if ((this.player.itemManager.itemIds[this.listCursor] == this.equippedCard)
                                && (this.player.itemManager.itemCounts[this.listCursor] == 1)) {
                            this.screenStep = 8;


                        } else {
                            this.screenStep = 6;


                        }
                        this.buyCount = 0;

                    } else if (KeyState.wasPressed(131072)) {
                        this.listCursor = 0;
                        this.listScroll = 0;
                        this.coins = 0;
                        this.buyCount = 0;
                        this.pageCode = (short) this.backStack.pop();

                    }
                } else if (this.screenStep == 6) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        this.buyCount++;

                        if (this.player.itemManager.itemIds[this.listCursor] == this.equippedCard) {
                            this.buyCount = (byte) ((this.buyCount
                                    + this.player.itemManager.itemCounts[this.listCursor] - 1) % (this.player.itemManager.itemCounts[this.listCursor] - 1));

                        } else {
                            this.buyCount = (byte) ((this.buyCount
                                    + this.player.itemManager.itemCounts[this.listCursor]) % this.player.itemManager.itemCounts[this.listCursor]);

                        }
                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        this.buyCount--;

                        if (this.player.itemManager.itemIds[this.listCursor] == this.equippedCard) {
                            this.buyCount = (byte) ((this.buyCount
                                    + this.player.itemManager.itemCounts[this.listCursor] - 1) % (this.player.itemManager.itemCounts[this.listCursor] - 1));

                        } else {
                            this.buyCount = (byte) ((this.buyCount
                                    + this.player.itemManager.itemCounts[this.listCursor]) % this.player.itemManager.itemCounts[this.listCursor]);

                        }
                    } else if (KeyState.wasPressed(327712)) {
                        this.screenStep = 7;

                    } else if (KeyState.wasPressed(131072)) {
                        this.screenStep = 5;
                
                    }
                } else if ((this.screenStep == 7) || (this.screenStep == 8)) {
                    if (KeyState.wasPressed(-1)) {
                        if (this.screenStep == 7) {
                            // The reward is looked up by item id in rewards, not by list index.
                            // Example: rewards[id][1] = 8 with buyCount 2 adds 24 gold before the
                            // 3 units are removed.
                            this.gold += (this.player.itemManager.itemValues[this.player.itemManager.itemIds[this.listCursor]][1] * (this.buyCount + 1));

                            for (int i = 0; i < this.buyCount + 1; i++) {
                                this.player.itemManager.removeItem(this.player.itemManager.itemIds[this.listCursor]);

                            }
                            if ((this.listCursor == this.player.itemManager.itemCount)
                                    && (this.listCursor > 0)) {
                                this.listCursor--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.listScroll++;

                                }
                            }
                        }
                        this.screenStep = 5;

                    }
                } else {
                    // Steps other than 0 to 9 ignore input.
                    if (this.screenStep != 9) {
                        break ;
                    }

                    if (KeyState.wasPressed(-1)) {
                        this.screenStep = 0;

                    }
                }
        }

    }

    /**
     * Runs the 20-frame countdowns for the current pageCode. frameCount is shared by every
     * screen, so each branch resets it to 0 when its phase ends, giving the next phase a full
     * count.
     */
    private void tickGameMenu() {
        switch (pageCode) {
            case 3:
                if (menuStep != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        frameCount = 0;
                        menuStep = 0;
                    }
                }
                break;
            case 5:
                switch (itemStep) {
                    case 1:
                        // After 20 frames, cursorMode 6 ends the attack and cursorMode 5 moves on
                        // to 4.
                        if (cursorMode == 5 || cursorMode == 6) {
                            if (frameCount < 20) {
                                frameCount++;
                            } else {
                                if (cursorMode == 6) {
                                    itemStep = 0;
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
                            if (player.itemManager.itemIds[listCursor] == 87) {
                                loadRoute = 6;
                                backStack.clear();
                                setState((byte) 10);
                            }
                            player.itemManager.removeItem(player.itemManager.itemIds[listCursor]);
                            // After a removal the selection can point one past the new end. It
                            // steps back one entry, scrolling rather than moving the row when
                            // already on the top row.
                            if (listCursor == player.itemManager.itemCount
                                    && listCursor > 0) {
                                listCursor--;
                                if (coins > 0) {
                                    coins--;
                                } else {
                                    listScroll++;
                                }
                            }
                            itemStep = 0;
                            frameCount = 0;
                        }
                        break;
                    case 4:
                        if (frameCount < 20) {
                            frameCount++;
                        } else {
                            itemStep = 0;
                            frameCount = 0;
                        }
                        break;
                    case 5:
                        if (cursorMode != 0) {
                            if (frameCount < 20) {
                                frameCount++;
                            } else {
                                itemStep = 0;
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
                if (menuStep == 2
                        || menuStep == 3) {
                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        // Only menuStep 2 leaves the screen. It also resets the page and
                        // scroll, so the screen reopens on the first page.
                        if (menuStep == 2) {
                            pageTab = 0;
                            textScroll = 0;
                            pageCode = (short) backStack.pop();
                        }
                        frameCount = 0;
                        menuStep = 0;
                    }
                }
                break;
            case 11:
                if (screenStep == 1) {

                    if (frameCount < 20) {
                        frameCount++;
                    } else {
                        screenStep = 0;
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
     * Handles input for the screen chosen by pageCode, with screenStep as the sub-step.
     * Entering a screen pushes the current pageCode on backStack, and the 131072 mask pops it, so
     * backStack holds one entry per nested screen.
     */
    private void handleQuestInput() {
        int i;

        switch (pageCode) {
            case 10:
                if (npcChoice == 0) {
                    switch (screenStep) {
                        default:
                            break;
                        case 0:
                            if (pageTab == 0) {
                                if (KeyState.isHeld(4100)) {
                                    // money only climbs while negative, so 0 is its upper bound.
                                    if (textScroll < 0) {
                                        textScroll += 2;
                                    }
                                } else {
                                    if (KeyState.isHeld(8448)) {
                                        // money is a scroll offset that moves in steps of 2
                                        // between 0 and a negative limit set by rowCount. With
                                        // rowCount 10 the test reads 22 + money > 0, so money
                                        // stops at -22. With rowCount 8 or fewer the test never
                                        // passes and the page does not scroll.
                                        if ((gameState.textLineCount + 2) * 21 - 230 + textScroll > 0) {
                                            textScroll -= 2;
                                        }
                                    }
                                }
                            }
                            if (KeyState.wasPressed(16400)
                                    && pageTab == 1) {
                                pageTab--;
                                textScroll = 0;
                            } else {
                                if (KeyState.wasPressed(32832)
                                        && pageTab == 0) {
                                    pageTab++;
                                    textScroll = 0;
                                } else {
                                    if (KeyState.wasPressed(327712)) {
                                        if (pageTab == 0) {
                                            pageTab++;
                                            textScroll = 0;
                                        } else {
                                            // The taskRewards[0] row columns are used as follows:
                                            // [0] is taken from gold to start, and [1] and [2] are
                                            // added to gold and experience on completion.
                                            if (gold >= taskRewards[0][questIndex][0]) {
                                                // If a task is already running, step 4 asks for
                                                // confirmation before charging the cost again.
                                                // Otherwise the cost is charged at once and the task
                                                // marked active.
                                                if (player.taskAccepted) {
                                                    screenStep = 4;
                                                } else {
                                                    screenStep = 1;
                                                    textScroll = 0;
                                                    player.taskAccepted = true;
                                                    gold -= taskRewards[0][questIndex][0];
                                                    cancelCount = 0;
                                                }
                                            } else {
                                                // Step 5 is reached when gold is short, and any key
                                                // returns to step 0.
                                                screenStep = 5;
                                            }
                                        }
                                    } else if (KeyState.wasPressed(131072)) {
                                        textScroll = 0;
                                        pageCode = (short) backStack.pop();
                                    }
                                }
                            }
                            break;
                        case 1:
                            // Requiring frameCount above 5 keeps a press made while entering this
                            // step from dismissing it at once.
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                taskIndex = questIndex;
                                player.activeSlot = player.selectedLevel;
                                screenStep = 0;
                                loadSchedule(player.activeSlot);

                                board.reset();

                                // No case in either switch handles -1, so both handlers stay idle
                                // until pageCode is set again.
                                pageCode = -1;

                                // taskGoal must be non-null here. When its first entry is 1, the
                                // entries at odd indices are item ids, each passed to updateTaskProgress
                                // together with the count currently held.
                                if (taskGoal[0] == 1) {
                                    for (i = 1; i < taskGoal.length; i += 2) {
                                        updateTaskProgress((byte) 1, new short[]{taskGoal[i], (short) player.itemManager.getItemCount(taskGoal[i])});
                                    }
                                }

                                backStack.clear();
                                frameCount = 0;
                                setState((byte) 1);
                            }
                            break;
                        case 4:
                            if (frameCount > 5) {
                                if (KeyState.wasPressed(65536)) {
                                    screenStep = 1;
                                    textScroll = 0;
                                    player.taskAccepted = true;
                                    gold -= taskRewards[0][questIndex][0];
                                    taskComplete = false;
                                    frameCount = 0;
                                    cancelCount = 0;
                                } else {
                                    if (KeyState.wasPressed(131072)) {
                                        screenStep = 0;
                                        frameCount = 0;
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                screenStep = 0;
                                frameCount = 0;
                            }
                            break;
                    }
                } else if (npcChoice == 3) {
                    switch (screenStep) {
                        default:
                            break;
                        case 0:
                            if (KeyState.wasPressed(327712)) {
                                screenStep = 2;
                                gold += taskRewards[0][taskIndex][1];
                                player.stats[1] += taskRewards[0][taskIndex][2];
                                // The stats are copied before applyLevel, so savedStats keeps the
                                // values from before the level change.
                                player.savedStats[0] = player.stats[0];
                                player.savedStats[1] = player.stats[2];
                                player.savedStats[2] = player.stats[3];
                                player.savedStats[3] = player.stats[5];
                                player.savedStats[4] = player.stats[6];
                                player.savedStats[5] = player.stats[4];
                                player.applyLevel(player.stats[0]);
                                player.levelSnapshot[1] = player.stats[1];
                                // Slot value 2 marks this entry done. Selecting it in state 14
                                // then shows step 2 instead of opening it.
                                slots[taskIndex] = 2;
                                // A taskIndex past 5 leaves speed and frames unchanged, but
                                // initFrames still runs.
                                switch (taskIndex) {
                                    case 0:
                                        unlockedPlaces = 6;
                                        mapPopup = true;
                                        frames = new int[]{4, 5};
                                        break;
                                    case 1:
                                        unlockedPlaces = 7;
                                        mapPopup = true;
                                        frames = new int[]{6};
                                        break;
                                    case 2:
                                        unlockedPlaces = 8;
                                        mapPopup = true;
                                        frames = new int[]{7};
                                        break;
                                    case 3:
                                        unlockedPlaces = 10;
                                        mapPopup = true;
                                        frames = new int[]{8, 9};
                                        break;
                                    case 4:
                                        unlockedPlaces = 12;
                                        mapPopup = true;
                                        frames = new int[]{10, 11};
                                        break;
                                    case 5:
                                        unlockedPlaces = 13;
                                        mapPopup = true;
                                        frames = new int[]{12};
                                        break;
                                }

                                initFrames();
                                player.taskAccepted = false;
                                taskGoal = null;
                            } else if (KeyState.wasPressed(131072)) {
                                npcChoice = 0;
                                pageCode = (short) backStack.pop();
                            }
                            break;
                        case 2:
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                gameState.footerPage = 0;
                                taskComplete = false;
                                screenStep = 0;
                                npcChoice = 0;
                                loadRoute = 4;
                                backStack.clear();
                                frameCount = 0;
                                setState((byte) 10);
                            }
                    }
                }
                break;
            case 11:
                if (screenStep == 0) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        // The list cursor keeps energy == coins - offset. energy is the absolute
                        // index, coins the visible row (0 to 3) and offset the negated scroll.
                        if (listCursor > 0) {
                            listCursor--;
                            if (coins > 0) {
                                coins--;
                            } else {
                                listScroll++;
                            }
                        } else {
                            // Stepping back from the first entry wraps to the last. With 6 items
                            // this gives energy 5, coins 3 and offset -2, and 3 - (-2) = 5.
                            listCursor = (byte) (player.itemManager.itemPrices.length - 1);
                            if (player.itemManager.itemPrices.length > 4) {
                                coins = 3;
                                listScroll = (byte) (coins - listCursor);
                            } else {
                                coins = listCursor;
                                listScroll = 0;
                            }
                        }
                        descScroll = 0;
                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (listCursor < player.itemManager.itemPrices.length - 1) {
                            listCursor++;
                            if (coins < 3) {
                                coins++;
                            } else {
                                // On the bottom visible row the list scrolls instead of the row
                                // moving, so the cursor invariant still holds.
                                listScroll--;
                            }
                        } else {
                            // Past the last entry the cursor returns to the top with no scroll.
                            listCursor = 0;
                            coins = 0;
                            listScroll = 0;
                        }
                        descScroll = 0;
                    } else if (KeyState.wasPressed(327712)) {
                        // Buying is refused only when every slot is used and the item is not
                        // already held. A held item can still be topped up.
                        if (player.itemManager.itemCount >= player.itemManager.itemIds.length
                                && !player.itemManager.hasItem(player.itemManager.itemPrices[listCursor][0])) {
                            screenStep = 1;
                        } else {
                            // At 999 held the quantity step is skipped and step 9 is shown.
                            if (player.itemManager.getItemCount(player.itemManager.itemPrices[listCursor][0]) >= 999) {
                                screenStep = 9;
                            } else {
                                screenStep = 2;
                            }
                        }
                        // buyCount 0 stands for one unit.
                        buyCount = 0;
                    } else if (KeyState.wasPressed(131072)) {
                        screenStep = 0;
                        listCursor = 0;
                        listScroll = 0;
                        coins = 0;
                        buyCount = 0;
                        pageCode = (short) backStack.pop();
                    }
                } else if (screenStep == 1) {
                    if (frameCount > 5 && KeyState.wasPressed(-1)) {
                        screenStep = 0;
                        frameCount = 0;
                    }
                } else if (screenStep == 2) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        buyCount++;
                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        buyCount--;
                    } else if (KeyState.wasPressed(327712)) {
                        // The charge is buyCount + 1 units at the listed price in both branches
                        // below.
                        if (gold >= (buyCount + 1) * player.itemManager.itemPrices[listCursor][1]) {
                            if (player.itemManager.hasItem(player.itemManager.itemPrices[listCursor][0])) {
                                player.itemManager.addItemCount(player.itemManager.itemPrices[listCursor][0], buyCount + 1);
                            } else {
                                player.itemManager.addItem(player.itemManager.itemPrices[listCursor][0]);
                                player.itemManager.addItemCount(player.itemManager.itemPrices[listCursor][0], buyCount);
                            }
                            gold -= (buyCount + 1) * player.itemManager.itemPrices[listCursor][1];
                            screenStep = 3;
                        } else {
                            screenStep = 4;
                        }
                    } else if (KeyState.wasPressed(131072)) {
                        screenStep = 0;
                    }
                    // Wrap the chosen quantity so the stock never goes past 999 (a purchase that
                    // just reached 999 wraps below, with no zero modulus)
                    if (player.itemManager.getItemCount(player.itemManager.itemPrices[listCursor][0]) > 900
                            && player.itemManager.getItemCount(player.itemManager.itemPrices[listCursor][0]) < 999) {
                        // With 950 held the modulus is 49, so buyCount stays in 0..48 and at most
                        // 49 more can be bought, reaching exactly 999. Adding the modulus before
                        // the remainder keeps a step down from 0 from going negative.
                        buyCount = ((buyCount) + (999 - player.itemManager.getItemCount(player.itemManager.itemPrices[listCursor][0]))) % (999 - (player.itemManager.getItemCount(player.itemManager.itemPrices[listCursor][0])));
                        return;
                    } else {
                        // Below that, the quantity cycles through 0..98, which is 1 to 99 units.
                        // Adding 99 first turns -1 into 98, so stepping down from the smallest
                        // quantity wraps to the largest.
                        buyCount = ((buyCount) + 99) % 99;
                        return;
                    }
                } else if (screenStep == 3) {
                    if (KeyState.wasPressed(-1)) {
                        screenStep = 0;
                    }
                } else if (screenStep == 4) {
                    if (KeyState.wasPressed(-1)) {
                        screenStep = 0;
                    }
                } else if (screenStep == 5) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        if (listCursor > 0) {
                            listCursor--;
                            if (coins > 0) {
                                coins--;
                            } else {
                                listScroll++;
                            }
                        } else {
                            listCursor = (byte) (player.itemManager.itemCount - 1);
                            if (player.itemManager.itemCount > 4) {
                                coins = 3;
                                listScroll = (byte) (coins - listCursor);
                            } else {
                                coins = listCursor;
                                listScroll = 0;
                            }
                        }
                        descScroll = 0;
                    } else if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (listCursor < player.itemManager.itemCount - 1) {
                            listCursor++;
                            if (coins < 3) {
                                coins++;
                            } else {
                                listScroll--;
                            }
                        } else {
                            listCursor = 0;
                            coins = 0;
                            listScroll = 0;
                        }
                        descScroll = 0;
                    } else if (KeyState.wasPressed(327712)) {
                        // A lone equippedCard unit cannot be sold. Step 8 shows a message and returns
                        // to step 5.
                        if (player.itemManager.itemIds[listCursor] == equippedCard
                                && player.itemManager.itemCounts[listCursor] == 1) {
                            screenStep = 8;
                        } else {
                            screenStep = 6;
                        }
                        buyCount = 0;
                    } else if (KeyState.wasPressed(131072)) {
                        screenStep = 0;
                        listCursor = 0;
                        listScroll = 0;
                        coins = 0;
                        buyCount = 0;
                        pageCode = (short) backStack.pop();
                    }
                } else if (screenStep == 6) {
                    if (KeyState.wasPressed(4100) || KeyState.isHeldFor(4100, 5)) {
                        buyCount++;
                        if (player.itemManager.itemIds[listCursor] == equippedCard) {
                            // The equippedCard item is limited to slotCounts minus one, so one unit
                            // always stays. With 5 held, buyCount runs 0..3 and at most 4 are
                            // sold. A single-unit stack of it never gets here, because step 5
                            // sends it to step 8.
                            buyCount = ((buyCount) + (player.itemManager.itemCounts[listCursor]) - 1) % ((player.itemManager.itemCounts[listCursor]) - 1);
                        } else {
                            // Other items can be sold down to nothing: with 5 held, buyCount runs
                            // 0..4.
                            buyCount = ((buyCount) + (player.itemManager.itemCounts[listCursor])) % (player.itemManager.itemCounts[listCursor]);
                        }
                    }
                    if (KeyState.wasPressed(8448) || KeyState.isHeldFor(8448, 5)) {
                        buyCount--;
                        if (player.itemManager.itemIds[listCursor] == equippedCard) {
                            buyCount = ((buyCount) + (player.itemManager.itemCounts[listCursor]) - 1) % ((player.itemManager.itemCounts[listCursor]) - 1);
                        } else {
                            buyCount = ((buyCount) + (player.itemManager.itemCounts[listCursor])) % (player.itemManager.itemCounts[listCursor]);
                        }
                    } else if (KeyState.wasPressed(327712)) {
                        screenStep = 7;
                    } else if (KeyState.wasPressed(131072)) {
                        screenStep = 5;
                    }
                } else if (screenStep == 7
                        || screenStep == 8) {
                    if (KeyState.wasPressed(-1)) {
                        if (screenStep == 7) {
                            // The price and id are read from the slot before anything is removed.
                            // One unit is removed per pass, buyCount + 1 in all, which matches the
                            // gold credited.
                            gold += (player.itemManager.itemValues[player.itemManager.itemIds[listCursor]][1]) * (buyCount + 1);
                            for (i = 0; i < buyCount + 1; i++) {
                                player.itemManager.removeItem(player.itemManager.itemIds[listCursor]);
                            }
                            if (listCursor == player.itemManager.itemCount
                                    && listCursor > 0) {
                                listCursor--;
                                if (coins > 0) {
                                    coins--;
                                } else {
                                    listScroll++;
                                }
                            }
                        }
                        screenStep = 5;
                    }
                } else if (screenStep == 9) {
                    if (KeyState.wasPressed(-1)) {
                        screenStep = 0;
                    }
                }
                break;
            case 13:
                switch (screenStep) {
                    default:
                        if (frameCount > 5 && KeyState.wasPressed(-1)) {
                            screenStep = 0;
                            frameCount = 0;
                        }
                        break;
                    case 0:
                        if (KeyState.wasPressed(4100)) {
                            npcChoice--;
                        } else if (KeyState.wasPressed(8448)) {
                            npcChoice++;
                        } else {
                            if (KeyState.wasPressed(327712)) {
                                if (npcChoice == 0) {
                                    backStack.push(pageCode);
                                    pageCode = 11;
                                    actionType = 0;
                                    screenStep = 0;
                                    listCursor = 0;
                                    listScroll = 0;
                                    coins = 0;
                                    descScroll = 18;
                                } else if (npcChoice == 1) {
                                    backStack.push(pageCode);
                                    pageCode = 11;
                                    actionType = 1;
                                    screenStep = 5;
                                    listCursor = 0;
                                    listScroll = 0;
                                    coins = 0;
                                    descScroll = 18;
                                }
                            } else if (KeyState.wasPressed(131072)) {
                                screenStep = 0;
                                npcChoice = 0;
                                pageCode = (short) backStack.pop();
                                setState((byte) 1);
                            }
                        }
                        // Adding 2 before the remainder wraps -1 to 1, keeping the choice at 0 or
                        // 1.
                        npcChoice = (byte) ((npcChoice + 2) % 2);
                        break;
                }
                break;
            case 14:
                if (screenStep == 0) {
                    if (KeyState.wasPressed(4100)) {
                        if (lapCount > 0) {
                            lapCount--;
                        }
                        questCursor--;
                        if (questCursor < 0) {
                            // questCursor is the absolute entry and lapCount its row in a window of
                            // visibleRows. firstOpenFlag() is the last selectable index. Stepping
                            // back from 0 wraps to that entry, placed on the bottom row when the
                            // list is longer than the window.
                            if (firstOpenFlag() > gameState.listRowCount - 1) {
                                lapCount = (byte) (gameState.listRowCount - 1);
                            } else {
                                lapCount = firstOpenFlag();
                            }
                            questCursor = firstOpenFlag();
                        }
                    } else if (KeyState.wasPressed(8448)) {
                        if (lapCount < gameState.listRowCount - 1) {
                            lapCount++;
                        }
                        questCursor++;
                        // Stepping past the last selectable entry wraps to the top with the window
                        // reset.
                        if (questCursor > firstOpenFlag()) {
                            lapCount = 0;
                            questCursor = 0;
                        }
                    } else if (KeyState.wasPressed(327712)) {
                        questIndex = (short) questCursor;
                        // Slot values 0 and 2 only show a message. Any other value opens state 10
                        // on its first page.
                        if (slots[questIndex] == 0) {
                            screenStep = 1;
                        } else if (slots[questIndex] == 2) {
                            screenStep = 2;
                        } else {
                            backStack.push(pageCode);
                            pageCode = 10;
                            pageTab = 0;
                            screenStep = 0;
                        }
                    } else if (KeyState.wasPressed(131072)) {
                        lapCount = 0;
                        screenStep = 0;
                        pageCode = (short) backStack.pop();
                    }
                } else {
                    if (frameCount > 5 && KeyState.wasPressed(-1)) {
                        screenStep = 0;
                        frameCount = 0;
                    }
                }
                break;
            case 15:
                switch (screenStep) {
                    default:
                        if (frameCount > 5 && KeyState.wasPressed(-1)) {
                            screenStep = 0;
                            frameCount = 0;
                        }
                        break;
                    case 0:
                        if (KeyState.wasPressed(4100)) {
                            npcChoice--;
                        } else if (KeyState.wasPressed(8448)) {
                            npcChoice++;
                        } else {
                            if (KeyState.wasPressed(327712)) {
                                if (npcChoice == 0) {
                                    backStack.push(pageCode);
                                    pageCode = 14;
                                    // The list opens on the last selectable entry, kept inside the
                                    // visible window.
                                    questCursor = firstOpenFlag();
                                    if (questCursor < gameState.listRowCount) {
                                        lapCount = questCursor;
                                    } else {
                                        lapCount = (byte) (gameState.listRowCount - 1);
                                    }
                                    player.selectedLevel = 0;
                                } else if (npcChoice == 1) {
                                    backStack.push(pageCode);
                                    pageCode = 11;
                                    actionType = 0;
                                    screenStep = 0;
                                    listCursor = 0;
                                    listScroll = 0;
                                    coins = 0;
                                    descScroll = 18;
                                } else if (npcChoice == 2) {
                                    backStack.push(pageCode);
                                    pageCode = 11;
                                    actionType = 1;
                                    screenStep = 5;
                                    listCursor = 0;
                                    listScroll = 0;
                                    coins = 0;
                                    descScroll = 18;
                                } else if (npcChoice == 3) {
                                    // A running task that is confirmed opens state 10 only when
                                    // activeLevel is 0. Otherwise steps 2, 3 and 4 show a message,
                                    // which the default branch dismisses.
                                    if (player.taskAccepted) {
                                        if (taskComplete) {
                                            if (player.activeSlot == 0) {
                                                backStack.push(pageCode);
                                                pageCode = 10;
                                            } else {
                                                screenStep = 4;
                                            }
                                        } else {
                                            screenStep = 2;
                                        }
                                    } else {
                                        screenStep = 3;
                                    }
                                }
                            } else if (KeyState.wasPressed(131072)) {
                                screenStep = 0;
                                npcChoice = 0;
                                pageCode = (short) backStack.pop();
                                setState((byte) 1);
                            }
                        }
                        // Adding 4 wraps -1 to 3, keeping the choice in 0..3.
                        npcChoice = (byte) ((npcChoice + 4) % 4);
                        break;
                }
        }
    }

    // Holds a pending action for 20 frames before carrying it out.
    private void tickQuestScreen() {
        switch (pageCode) {
            case 10:
                break;

            case 11:
                if (screenStep == 1) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    screenStep = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 13:
            case 15:
                if (screenStep != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    screenStep = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 14:
                if (screenStep != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    screenStep = 0;
                    frameCount = 0;
                }
                break;

            default:
                return;
        }

        // Shared finish for a delayed action: 1 starts the chosen cell, 2 returns to state 10, 5
        // only clears.
        if (screenStep != 0) {
            if (frameCount < 20) {
                frameCount++;
                return;
            }
            if (screenStep == 1) {
                taskIndex = questIndex;
                player.activeSlot = player.selectedLevel;
                screenStep = 0;
                loadSchedule(player.activeSlot);
                board.reset();
                pageCode = -1;
                // taskGoal holds a flag at index 0, then (unit id, count) pairs, so odd indices
                // are unit ids. It must be non-null here.
                if (taskGoal[0] == 1) {
                    for (int i1 = 1; i1 < taskGoal.length; i1 += 2) {
                        updateTaskProgress((byte) 1, new short[]{taskGoal[i1],
                            (short) player.itemManager.getItemCount(taskGoal[i1])});
                    }
                }
                backStack.clear();
                frameCount = 0;
                setState((byte) 1);
                return;
            }
            if (screenStep == 2) {
                gameState.footerPage = 0;
                taskComplete = false;
                screenStep = 0;
                layoutStep = 0;
                loadRoute = 4;
                backStack.clear();
                frameCount = 0;
                setState((byte) 10);
                return;
            }
            if (screenStep == 5) {
                screenStep = 0;
                frameCount = 0;
            }
        }
    }

    /**
     * Reads keys once per frame for the current screen. A message (mark nonzero) accepts a key
     * only once frameCount exceeds 5, and tickStageScreen advances frameCount while the message is up.
     */
    private void handleStageInput() {
        switch (pageCode) {
            case 10:
                if (focus == 0) {
                    switch (gridMessage) {
                        case 0:
                            if (depth == 0) {
                                if (KeyState.isHeld(4100)) {
                                    // The offset moves in steps of 2 and never rises above 0.
                                    if (textScroll < 0) {
                                        textScroll += 2;
                                    }
                                } else if (KeyState.isHeld(8448)) {
                                    // The lower limit depends on level. At level 10, 12*21-230 =
                                    // 22, so money stops at -22. At level 8 or below the sum is
                                    // never positive, so money cannot drop at all.
                                    if ((gameState.textLineCount + 2) * 21 - 230 + textScroll > 0) {
                                        textScroll -= 2;
                                    }
                                }
                            }
                            // Moving between the two depth rows discards the offset.
                            if (KeyState.wasPressed(16400) && depth == 1) {
                                depth--;
                                textScroll = 0;
                            } else if (KeyState.wasPressed(32832) && depth == 0) {
                                depth++;
                                textScroll = 0;
                            } else if (KeyState.wasPressed(327712)) {
                                if (depth == 0) {
                                    depth++;
                                    textScroll = 0;
                                } else if (gold >= taskRewards[1][questIndex][0]) {
                                    // If canAct is already set, mark 4 asks for confirmation
                                    // first. Otherwise the cost is paid now and mark 1 starts the
                                    // entry.
                                    if (player.taskAccepted) {
                                        gridMessage = 4;
                                    } else {
                                        gridMessage = 1;
                                        textScroll = 0;
                                        gold -= taskRewards[1][questIndex][0];
                                        player.taskAccepted = true;
                                        cancelCount = 0;
                                    }
                                } else {
                                    // Not enough gold for the cost.
                                    gridMessage = 5;
                                }
                            } else if (KeyState.wasPressed(131072)) {
                                textScroll = 0;
                                // Back returns to the screen that pushed itself before entering
                                // this one.
                                pageCode = (short) backStack.pop();
                            }
                            // Keeps depth at 0 or 1.
                            depth = (byte) ((depth + 2) % 2);
                            return;

                        case 1:
                            // Same start sequence as screenStep 1 in tickQuestScreen and mark 1 in
                            // tickStageScreen. The three must stay in step.
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                taskIndex = questIndex;
                                player.activeSlot = player.selectedLevel;
                                gridMessage = 0;
                                loadSchedule(player.activeSlot);
                                board.reset();
                                pageCode = -1;
                                if (taskGoal[0] == 1) {
                                    for (int i1 = 1; i1 < taskGoal.length; i1 += 2) {
                                        updateTaskProgress((byte) 1, new short[]{taskGoal[i1],
                                            (short) player.itemManager.getItemCount(taskGoal[i1])});
                                    }
                                }
                                backStack.clear();
                                frameCount = 0;
                                setState((byte) 1);
                                return;
                            }
                            return;

                        case 4:
                            if (frameCount > 5) {
                                if (KeyState.wasPressed(65536)) {
                                    gridMessage = 1;
                                    textScroll = 0;
                                    // Replacing charges the cost again and clears confirmed.
                                    gold -= taskRewards[1][questIndex][0];
                                    player.taskAccepted = true;
                                    taskComplete = false;
                                    frameCount = 0;
                                    cancelCount = 0;
                                    return;
                                }
                                if (KeyState.wasPressed(131072)) {
                                    gridMessage = 0;
                                    frameCount = 0;
                                }
                            }
                            return;

                        case 5:
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                gridMessage = 0;
                                frameCount = 0;
                            }
                            return;

                        default:
                            return;
                    }
                }
                if (focus == 1) {
                    switch (gridMessage) {
                        case 0:
                            if (KeyState.wasPressed(327712)) {
                                byte blocked = 0;
                                // Counts reward units not yet in the roster. If they would
                                // overflow roster capacity, nothing is granted and mark 3 is
                                // shown. Example: 5 of 6 members filled plus two new units gives 7
                                // > 6.
                                if (taskRewards[1][taskIndex].length > 3) {
                                    for (int i1 = 3; i1 < taskRewards[1][taskIndex].length; i1 += 2) {
                                        if (!player.itemManager.hasItem(taskRewards[1][taskIndex][i1])) {
                                            blocked++;
                                        }
                                    }
                                }
                                if (player.itemManager.itemCount + blocked > player.itemManager.itemIds.length) {
                                    gridMessage = 3;
                                    return;
                                }
                                gold += taskRewards[1][taskIndex][1];
                                player.stats[1] += taskRewards[1][taskIndex][2];
                                player.savedStats[0] = player.stats[0];
                                player.savedStats[1] = player.stats[2];
                                player.savedStats[2] = player.stats[3];
                                player.savedStats[3] = player.stats[5];
                                player.savedStats[4] = player.stats[6];
                                player.savedStats[5] = player.stats[4];
                                player.applyLevel(player.stats[0]);
                                player.levelSnapshot[1] = player.stats[1];
                                if (taskRewards[1][taskIndex].length > 3) {
                                    // Units already in the roster get the listed level. New ones
                                    // are added one level below it.
                                    for (int i1 = 3; i1 < taskRewards[1][taskIndex].length; i1++, i1++) {
                                        if (player.itemManager.hasItem(taskRewards[1][taskIndex][i1])) {
                                            player.itemManager.addItemCount(taskRewards[1][taskIndex][i1],
                                                    taskRewards[1][taskIndex][i1 + 1]);
                                        } else {
                                            player.itemManager.addItem(taskRewards[1][taskIndex][i1]);
                                            player.itemManager.addItemCount(taskRewards[1][taskIndex][i1],
                                                    taskRewards[1][taskIndex][i1 + 1] - 1);
                                        }
                                    }
                                }
                                gridMessage = 2;
                                // 2 marks the cell as cleared. A 0 in cells means locked.
                                cells[taskIndex] = 2;
                                advanceStep();
                                player.taskAccepted = false;
                                // Each (unit, count) pair adds count copies of the unit.
                                if (taskGoal[0] == 1) {
                                    for (byte unit = 1; unit < taskGoal.length; unit += 2) {
                                        for (byte copy = 0; copy < taskGoal[unit + 1]; copy++) {
                                            player.itemManager.addItem(taskGoal[unit]);
                                        }
                                    }
                                }
                                // Dropped after use. The start paths read taskGoal[0], so it has
                                // to be set again before the next start.
                                taskGoal = null;
                                if (slots[1] == 1 || slots[2] == 1 || slots[3] == 1 || slots[4] == 1 || slots[5] == 1) {
                                    blinking = true;
                                }
                                return;
                            }
                            if (KeyState.wasPressed(131072)) {
                                gridCursor = 0;
                                pageCode = (short) backStack.pop();
                                return;
                            }
                            return;

                        case 2:
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                taskComplete = false;
                                gridMessage = 0;
                                gridCursor = 0;
                                loadRoute = 4;
                                // Clearing these cells raises unlockLevel to a fixed floor. It is
                                // never lowered, and savedLevel changes only when unlockLevel
                                // rises.
                                switch (taskIndex) {
                                    case 4:
                                        if (Party.maxStage < 4) {
                                            Party.maxStage = 4;
                                            Party.stage = 4;
                                        }
                                        break;
                                    case 13:
                                        if (Party.maxStage < 9) {
                                            Party.maxStage = 9;
                                            Party.stage = 9;
                                        }
                                        break;
                                    case 22:
                                        if (Party.maxStage < 14) {
                                            Party.maxStage = 14;
                                            Party.stage = 14;
                                        }
                                        break;
                                    case 31:
                                        if (Party.maxStage < 18) {
                                            Party.maxStage = 18;
                                            Party.stage = 18;
                                        }
                                        break;
                                    case 35:
                                        if (Party.maxStage < 22) {
                                            Party.maxStage = 22;
                                            Party.stage = 22;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                backStack.clear();
                                frameCount = 0;
                                setState((byte) 10);
                                return;
                            }
                            return;

                        case 3:
                            if (frameCount > 5 && KeyState.wasPressed(-1)) {
                                gridMessage = 0;
                                frameCount = 0;
                            }
                            return;

                        default:
                            return;
                    }
                }
                return;

            case 13:
                if (gridMessage == 0) {
                    if (KeyState.wasPressed(4100)) {
                        gridCursor--;
                        // The two options wrap: -1 becomes 1 and 2 becomes 0.
                        gridCursor = (byte) ((gridCursor + 2) % 2);
                        return;
                    }
                    if (KeyState.wasPressed(8448)) {
                        gridCursor++;
                        gridCursor = (byte) ((gridCursor + 2) % 2);
                        return;
                    }
                    if (KeyState.wasPressed(327712)) {
                        switch (gridCursor) {
                            case 0:
                                focus = 0;
                                backStack.push(pageCode);
                                // When rangeIndex gives -1, the last row is used, with the column
                                // measured from row 0's start.
                                selectedRow = rangeIndex();
                                if (selectedRow == -1) {
                                    selectedRow = (byte) (levelBounds.length - 1);
                                    gridRow = 0;
                                } else {
                                    gridRow = selectedRow;
                                }
                                // Start column = first open cell minus the row start, clamped at
                                // 0. Example: first open cell 14 in row 11..19 gives 3.
                                gridColumn = (byte) (firstOpenCell() - levelBounds[gridRow][0]);
                                if (gridColumn < 0) {
                                    gridColumn = 0;
                                }
                                // If the chosen row's first cell is locked, step back one row and
                                // start at its first column.
                                if (cells[levelBounds[selectedRow][0]] == 0) {
                                    selectedRow--;
                                    gridRow = 0;
                                    gridColumn = 0;
                                }
                                // gridCursor is the on-screen cursor, kept within
                                // 0..slotCount-1, while gridColumn is the column in the row. With
                                // slotCount 4 and column 6 the cursor sits at 3.
                                if (gridColumn < gameState.listRowCount) {
                                    gridCursor = gridColumn;
                                } else {
                                    gridCursor = (byte) (gameState.listRowCount - 1);
                                }
                                pageCode = 14;
                                player.selectedLevel = 1;
                                gridMessage = 0;
                                return;
                            case 1:
                                focus = 1;
                                // A claim needs canAct, then confirmed, then active == 1. Each
                                // missing step shows its own message (3, 2, 4).
                                if (player.taskAccepted) {
                                    if (taskComplete) {
                                        if (player.activeSlot == 1) {
                                            backStack.push(pageCode);
                                            pageCode = 10;
                                            gridMessage = 0;
                                            return;
                                        }
                                        gridMessage = 4;
                                        return;
                                    }
                                    gridMessage = 2;
                                    return;
                                }
                                gridMessage = 3;
                                return;
                            default:
                                return;
                        }
                    }
                    if (KeyState.wasPressed(131072)) {
                        gridCursor = 0;
                        pageCode = (short) backStack.pop();
                        setState((byte) 1);
                        return;
                    }
                    return;
                }
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    gridMessage = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 14:
                if (gridMessage == 0) {
                    if (KeyState.wasPressed(4100)) {
                        if (gridCursor > 0) {
                            gridCursor--;
                        }
                        // The column wraps to the row's last entry. The cursor goes to that column
                        // or the last visible slot, whichever is smaller.
                        gridColumn--;
                        if (gridColumn < 0) {
                            gridColumn = (byte) (gameState.taskTitles[1][gridRow].length - 1);
                            if (gridColumn > gameState.listRowCount - 1) {
                                gridCursor = (byte) (gameState.listRowCount - 1);
                                return;
                            }
                            gridCursor = gridColumn;
                            return;
                        }
                        return;
                    }
                    if (KeyState.wasPressed(8448)) {
                        if (gridCursor < gameState.listRowCount - 1) {
                            gridCursor++;
                        }
                        gridColumn++;
                        // Past the last column, both cursor and column wrap to 0.
                        if (gridColumn > gameState.taskTitles[1][gridRow].length - 1) {
                            gridCursor = 0;
                            gridColumn = 0;
                            return;
                        }
                        return;
                    }
                    if (KeyState.wasPressed(16400)) {
                        // Rows stay within 0..selectedRow, and changing row restarts at column 0.
                        if (gridRow > 0) {
                            gridRow--;
                            gridColumn = 0;
                            gridCursor = 0;
                        }
                        return;
                    }
                    if (KeyState.wasPressed(32832)) {
                        if (gridRow < selectedRow) {
                            gridRow++;
                            gridColumn = 0;
                            gridCursor = 0;
                        }
                        return;
                    }
                    if (KeyState.wasPressed(327712)) {
                        if (gridRow == 0) {
                            questIndex = (short) gridColumn;
                        } else {
                            // Absolute index: sum the sizes of all earlier rows, then add the column.
                            for (int i1 = gridRow; i1 > 0; i1--) {
                                cellOffset += gameState.taskTitles[1][i1 - 1].length;
                            }
                            // Example: earlier rows of 5 and 6 entries, combo 2 and column 3 give
                            // 5+6+3 = 14.
                            questIndex = (short) (cellOffset + gridColumn);
                            // cellOffset is a field, so it is reset here so the next sum starts at
                            // zero.
                            cellOffset = 0;
                        }
                        // An open cell leads to screen 10 at depth 0. A locked one only shows mark
                        // 1.
                        if (cells[questIndex] != 0) {
                            backStack.push(pageCode);
                            pageCode = 10;
                            depth = 0;
                            return;
                        }
                        gridMessage = 1;
                        return;
                    }
                    if (KeyState.wasPressed(131072)) {
                        gridCursor = 0;
                        pageCode = (short) backStack.pop();
                        return;
                    }
                    return;
                }
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    gridMessage = 0;
                    frameCount = 0;
                    return;
                }
                return;

            default:
                return;
        }
    }

    private void tickStageScreen() {
        switch (pageCode) {
            case 10:
                // Messages advance by themselves after 20 frames. 1 starts the entry, 2 returns to
                // state 10, 4 stays until answered, and the others clear.
                if (gridMessage != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    if (gridMessage == 1) {
                        taskIndex = questIndex;
                        player.activeSlot = player.selectedLevel;
                        gridMessage = 0;
                        loadSchedule(player.activeSlot);
                        board.reset();
                        pageCode = -1;
                        if (taskGoal[0] == 1) {
                            for (int i1 = 1; i1 < taskGoal.length; i1 += 2) {
                                updateTaskProgress((byte) 1, new short[]{taskGoal[i1],
                                    (short) player.itemManager.getItemCount(taskGoal[i1])});
                            }
                        }
                        backStack.clear();
                        frameCount = 0;
                        setState((byte) 1);
                        return;
                    }
                    if (gridMessage == 2) {
                        taskComplete = false;
                        gridMessage = 0;
                        gridCursor = 0;
                        loadRoute = 4;
                        backStack.clear();
                        frameCount = 0;
                        setState((byte) 10);
                        return;
                    }
                    // The confirmation waits for a key. frameCount stays at 20, so the frameCount
                    // > 5 check in handleStageInput passes at once.
                    if (gridMessage == 4) {
                        return;
                    }
                    gridMessage = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 13:
                if (gridMessage != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    gridMessage = 0;
                    frameCount = 0;
                    return;
                }
                return;

            case 14:
                if (gridMessage != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }
                    gridMessage = 0;
                    frameCount = 0;
                }
                return;

            default:
                return;
        }
    }

    //##################################################################################
    // Input
    //##################################################################################
    private void handleForgeInput(){
        if (GameState.checkIntegrity0()) return;
        switch (pageCode) {            case  5:  // item list
            switch (forgeStep) {            case  0:  // list select
                if (KeyState.wasPressed(  4100) || KeyState.isHeldFor(  4100,  5)){  // previous, wrap if at top
                    if (forgeIndex > 0) {
                        forgeIndex--;
                        // Each branch changes two of the three values, so cursorY == forgeIndex +
                        // offset still holds. At the top row the list scrolls instead of the
                        // cursor moving.
                        if (cursorY > 0) cursorY--; else listScroll++;
                    } else {  // wrap to last item
                        // Keeps cursorY == forgeIndex + offset, with cursorY in 0..3 as a four-row
                        // window and offset never positive. With 10 items the wrap gives forgeIndex
                        // 9, cursorY 3 and offset -6.
                        forgeIndex = (byte) (gameState.forgeWeaponCount - 1);
                        if (gameState.forgeWeaponCount > 4) { cursorY = 3; listScroll = (byte) (cursorY - forgeIndex); }
                        else                           { cursorY = forgeIndex; listScroll = 0; }
                    }
                } else
                if (KeyState.wasPressed(  8448) || KeyState.isHeldFor(  8448,  5)){  // next, wrap if at bottom
                    if (forgeIndex < gameState.forgeWeaponCount - 1) {
                        forgeIndex++;
                        if (cursorY < 3) cursorY++; else listScroll--;
                    } else {  // wrap to first item
                        forgeIndex = cursorY = listScroll = 0;
                    }
                } else
                if (KeyState.wasPressed(327712)){  // confirm: pick the item and load its recipe
                    forgeStep = 1;
                    // effect is read before loadTiers, which takes the list position.
                    effect = gameState.forgeWeaponAt(forgeIndex);
                    loadTiers(forgeIndex);
                } else
                if (KeyState.wasPressed( 131072)){  // back
                    // backStack works as a stack of return modes. Each forward move pushes pageCode
                    // and back pops it.
                    pageCode = (short) backStack.pop();
                    forgeIndex = cursorY = listScroll = 0;
                }
                break;
            case  1:  // confirm prompt
                if (KeyState.wasPressed(327712)){
                    // Saves this mode so back from the confirmation screen returns here.
                    backStack.push(pageCode);
                    pageCode = 10;
                    forgeStep = 0;
                } else
                if (KeyState.wasPressed( 131072)){
                    forgeStep = 0;
                }
                break;
            case  2:  // candidate select
                if (KeyState.wasPressed(  4100) || KeyState.isHeldFor(  4100,  5)){  // previous, wrap if at top
                    if (forgeIndex > 0) {
                        forgeIndex--;
                        if (cursorY > 0) cursorY--; else listScroll++;
                    } else {  // wrap to last item
                        forgeIndex = (byte) (canAct - 1);
                        if (canAct > 4) { cursorY = 3; listScroll = (byte) (cursorY - forgeIndex); }
                        else            { cursorY = forgeIndex; listScroll = 0; }
                    }
                    descScroll = 0;
                } else
                if (KeyState.wasPressed(  8448) || KeyState.isHeldFor(  8448,  5)){  // next, wrap if at bottom
                    if (forgeIndex < canAct - 1) {
                        forgeIndex++;
                        if (cursorY < 3) cursorY++; else listScroll--;
                    } else {  // wrap to first item
                        forgeIndex = cursorY = listScroll = 0;
                    }
                    descScroll = 0;
                } else
                if (KeyState.wasPressed(327712)){  // confirm
                    // Confirming needs room for at least three more bag entries. Otherwise state 3
                    // shows the bag-full message with its timer restarted.
                    if (player.itemManager.itemCount + 3 <= player.itemManager.itemIds.length) {
                        // Picking the equippedCard candidate when only one is held shows message 5
                        // instead of the yes/no prompt.
                        if (cardList[forgeIndex] == equippedCard) {
                            if (player.itemManager.getItemCount(equippedCard) > 1)
                                forgeStep = 4;
                            else
                            { forgeStep = 5;  frameCount = 0; }
                        } else {
                            forgeStep = 4;
                        }
                    } else
                    { forgeStep = 3;  frameCount = 0; }  // bag full
                } else
                if (KeyState.wasPressed( 131072)){  // back
                    pageCode    = (short) backStack.pop();
                    forgeStep = 0;
                    forgeIndex = cursorY = listScroll = 0;
                }
                break;
            case  3:
            case  5:  // message shown, any key returns to the list
                // Messages ignore keys for the first five frames, so a held confirm does not
                // dismiss them at once. tickForgeScreen closes them after 20 frames anyway.
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    forgeStep = 2;  frameCount = 0; }
                break;
            case  4:  // yes/no
                if (KeyState.wasPressed(327712)){
                    pageCode = 31;
                    forgeStep = 0;
                    // Cast to byte because candidates holds shorts.
                    assignSlots((byte) cardList[forgeIndex]);
                    gameState.analyzeStep = 0;
                    frameCount = 0;
                } else
                if (KeyState.wasPressed( 131072)){
                    forgeStep = 2;
                }
                break;
            case  6:
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    forgeStep = 0;  frameCount = 0; }
                break;
            default: break;}
            break;
        case  8:  // upgrade list
            switch (forgeStep) {            case  0:
                if (KeyState.wasPressed(  4100)){
                    forgeIndex--; descScroll=0;
                } else
                if (KeyState.wasPressed(  8448)){
                    forgeIndex++; descScroll=0;
                } else
                if (KeyState.wasPressed(327712)){  // confirm: already at top level, or open upgrade
                    // recipes holds three tiers per entry, so only levels 0..2 can open an
                    // upgrade, and level 3 or more shows a message. The current mode is pushed
                    // before switching to 10 so back can pop it.
                    if (player.skillLevels[forgeIndex]     >= 3) { forgeStep    = 1; frameCount = 0; } else { backStack.push(pageCode);   pageCode = 10;  forgeStep       = 5;  descScroll    = 18; } } else
                if (KeyState.wasPressed( 131072)){  // back
                    forgeIndex = 0;  pageCode = (short) backStack.pop(); descScroll=0;
                }
                // Adding the length before % keeps a step below 0 non-negative, so forgeIndex wraps
                // from 0 to the last entry and from past the end back to 0.
                forgeIndex = (byte) ((forgeIndex + gameState.taskTitles[2    ].length) % gameState.taskTitles[2    ].length);
                break;
            case  1:  // message shown
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    forgeStep = 0; frameCount = 0; }
                break;
            default: break;}
            break;
        case 10:  // purchase / upgrade confirmation
            switch (forgeStep) {            case  0:
                if (KeyState.wasPressed(327712)){
                    // A purchase needs at least one free bag slot. Otherwise state 3 shows the
                    // bag-full message.
                    if (player.itemManager.itemIds.length > player.itemManager.itemCount) {
                        switch (checkForgeCost()) {
                            case 1: forgeStep = 4; frameCount = 0; return;
                            case 2: forgeStep = 1; return;
                            case 3: forgeStep = 2; frameCount = 0; break;
                            default: break;
                        }
                    } else
                    { forgeStep = 3;  frameCount = 0; }  // bag full
                } else
                if (KeyState.wasPressed( 131072)){
                    pageCode = (short) backStack.pop();
                    forgeStep = 0;
                }
                break;
            case  1:  // pay, take the materials and hand out the item
                if (KeyState.wasPressed(327712)){
                    pageCode = 30;  forgeStep = 1;  frameCount = 0;
                    // The last entry is the gold cost. The loop stops two short of the end, so the
                    // final pair is never treated as an item. For {55,5,56,5,88,500} it adds 5 of
                    // 55 and 5 of 56 and takes 500 gold.
                    gold -= forgeCost[forgeCost.length-1];
                    player.itemManager.addItem(effect);
                    for (int i = 0; i < forgeCost.length-2; i+=2) {
                        for (int j = 0; j < forgeCost[i+1]; j++) player.itemManager.removeItem(forgeCost[i]);}
                    gameState.setSmithIcon(effect);
                } else
                if (KeyState.wasPressed( 131072)){
                    forgeStep = 0;
                }
                break;
            case  2: case  3: case  4:
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    forgeStep = 0;  frameCount = 0; }
                break;
            case  5:  // upgrade confirm
                if (KeyState.wasPressed(327712)){
                    switch (findRewardTier(forgeIndex)) {
                        case 1: forgeStep = 7; frameCount = 0; return;
                        case 2: forgeStep = 8; frameCount = 0; return;
                        case 3: forgeStep = 6; frameCount = 0; break;
                        default: break;
                    }
                } else
                if (KeyState.wasPressed( 131072)){
                    pageCode = (short) backStack.pop();
                    forgeStep = 0;  descScroll = 0;
                }
                break;
            case  6: case  7:
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    forgeStep = 5;  frameCount = 0; }
                break;
            case  8:  // upgrade done: pay and take the materials
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    frameCount = 0; backStack.push(19); pageCode = 8; forgeStep = 0;  descScroll = 0;
                    // Reads the tier at the current level, so the increment below must stay last.
                    // Moving it up would charge the next tier, or index past the three tiers at
                    // level 2. For forgeIndex 0 at level 0 it takes 200 gold and calls add five times
                    // with 55.
                    gold -= skillCosts[forgeIndex][player.skillLevels[forgeIndex]][skillCosts[forgeIndex][player.skillLevels[forgeIndex]].length-1];
                    for (int i = 0; i < skillCosts[forgeIndex][player.skillLevels[forgeIndex]].length-2;i+=2) {
                        for (int j = 0; j < skillCosts[forgeIndex][player.skillLevels[forgeIndex]][i+1]; j++) player.itemManager.removeItem(skillCosts[forgeIndex][player.skillLevels[forgeIndex]][i]);}
                    player.skillLevels[forgeIndex]++;
                }
                break;
            default: break;}
            break;
        case  19:  // three-way choice menu
            switch (forgeStep) {            case  0:
                if (KeyState.wasPressed(  4100)){
                    // (forgeIndex + 3) % 3 wraps -1 to 2 and 3 to 0.
                    forgeIndex--; forgeIndex  = (byte) ((forgeIndex + 3) % 3);
                } else
                if (KeyState.wasPressed(  8448)){
                    forgeIndex++; forgeIndex  = (byte) ((forgeIndex + 3) % 3);
                } else
                if (KeyState.wasPressed(327712)){
                    backStack.push(pageCode); forgeStep = 0;
                    if (forgeIndex == 0) {
                        collectCards((byte) 1);
                        pageCode = 5;
                        forgeStep    = 2;
                        forgeIndex = cursorY = listScroll = 0; descScroll=18;
                    } else
                    if (forgeIndex == 1) {
                        pageCode = 5;
                        forgeIndex = 0;
                        // Counts the entries of every earlier stage, so the cursor starts on the
                        // first item of the current stage and the list ends with that stage. With
                        // stage lengths 3, 4, 2 and stageIndex 2 this gives forgeIndex 7, actionCount
                        // 9, cursorY 3 and offset -4.
                        for (byte i = 0; i < gameState.forgeTier; i++) for (byte j = 0; j < gameState.forgeWeapons[i].length; j++) forgeIndex++;
                        gameState.forgeWeaponCount = (byte) (forgeIndex + gameState.forgeWeapons[gameState.forgeTier].length);
                        if (forgeIndex > 3){ cursorY = 3; listScroll = (byte) (cursorY - forgeIndex); }
                        else            { cursorY = forgeIndex; listScroll = 0; }
                    } else {
                        if (slots[0] != 2){ forgeStep    = 1;  frameCount = 0; }
                        else
                        { pageCode = 8;  forgeIndex   = 0;  descScroll=18; }
                    }
                } else
                if (KeyState.wasPressed( 131072)){  // leave the menu
                    // Leaving the menu drops every saved return mode, so no later pop returns into
                    // this menu.
                    forgeIndex = 0;  backStack.clear();  pageCode = -1;  setState((byte) 1);
                }
                break;
            case  1:  // message shown
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    forgeStep = 0;  frameCount = 0; }
                break;
            default: break;}
            break;
        case 30:  // reward text, any key returns to the item list
            // && binds tighter than ||. This leaves unless forgeStep is 0 or 6, more than five
            // frames have passed and a key is down.
            if (forgeStep != 0 && forgeStep != 6 || frameCount <= 5 || !KeyState.wasPressed(-1)) break;
            frameCount = 0;
            forgeIndex = 0;
            for (byte i = 0; i < gameState.forgeTier; i++) for (byte j = 0; j < gameState.forgeWeapons[i].length; j++) forgeIndex++;
            gameState.forgeWeaponCount = (byte) (forgeIndex + gameState.forgeWeapons[gameState.forgeTier].length);
            if (forgeIndex > 3){ cursorY = 3; listScroll = (byte) (cursorY - forgeIndex); }
            else            { cursorY = forgeIndex; listScroll = 0; }
            backStack.push(19); pageCode = 5;
            break;
        case 31:  // upgrade sequence
            switch (forgeStep) {            case   2:
                if (KeyState.wasPressed(196608)){
                    // Returns the candidate, and every filled slot's items, to the bag before
                    // clearSlots. A slotIndex of -1 marks an empty slot. The candidate list is
                    // rebuilt first, so the cursor steps back if it now sits one past the end.
                    player.itemManager.removeItem(cardList[forgeIndex]); collectCards((byte) 1);
                    if (forgeIndex == canAct && forgeIndex > 0){ forgeIndex--; if (cursorY > 0) cursorY--; else listScroll++; }
                    for (int i = 0; i < slotIndex.length; i++) {
                        if (slotIndex[i] != -1)                                for (int k = 0; k < actionCounts[i]; k++) player.itemManager.addItem(slotIndex[i]);
                    }
                    clearSlots();
                    backStack.push(19);
                    pageCode = 5; forgeStep = 2;  descScroll=18;   // back to the candidate list
                }
                break;
            default: break;}
            break;
        default: break;}

    }
    //##################################################################################
    // Timers
    //##################################################################################
    private void tickForgeScreen() {
        switch (pageCode) {            case  5:
            if (forgeStep != 3 && forgeStep != 5 && forgeStep != 6){ break; }
            // Message states 3, 5 and 6 close after 20 frames. State 6 goes back to the item list,
            // the others to the candidate list.
            if (frameCount <   20) { frameCount++; return; }
            if (forgeStep == 6) forgeStep = 0;
            else                     forgeStep = 2;
            frameCount = 0; return;
        case  8:
            if (forgeStep != 0){ if (frameCount <   20) { frameCount++; return; }
                forgeStep    = 0;  frameCount = 0;                 return; }
            break;
        case  10:
            // States 0, 1 and 5 wait for keys and have no timer. After 20 frames states 2..4
            // return to 0, and 6..7 return to 5.
            if (forgeStep != 0 && forgeStep != 1 && forgeStep != 5) {
                if (frameCount <   20){ frameCount++; return; }
                switch (forgeStep) {            case 2: case 3: case 4:  forgeStep = 0;  frameCount = 0; return;
                case 6: case 7: forgeStep = 5;  frameCount = 0; return;
                case 8:  // upgrade done: pay and take the materials
                    // Same completion as the key path in handleForgeInput. Whichever runs first sets
                    // forgeStep to 0, so the other no longer matches and the cost is taken once.
                    frameCount = 0; backStack.push(19); pageCode = 8; forgeStep = 0;  descScroll = 0;
                    gold -= skillCosts[forgeIndex][player.skillLevels[forgeIndex]][skillCosts[forgeIndex][player.skillLevels[forgeIndex]].length-1];
                    for (int i = 0; i < skillCosts[forgeIndex][player.skillLevels[forgeIndex]].length-2;i+=2) {
                        for (int j = 0; j < skillCosts[forgeIndex][player.skillLevels[forgeIndex]][i+1]; j++) player.itemManager.removeItem(skillCosts[forgeIndex][player.skillLevels[forgeIndex]][i]);}
                    player.skillLevels[forgeIndex]++;
                    break;
                default: break;}
                return;
            }
            break;
        case 19:
            if (forgeStep != 0){ if (frameCount <   20) { frameCount++; return; }
                forgeStep=0; frameCount=0; return; }
            break;
        case 30:  // reward text, return to the item list
            if (forgeStep != 0 && forgeStep != 6){ break; }
            if (frameCount <   20) { frameCount++; return; }
            frameCount = 0;
            forgeIndex = 0;
            for (byte i = 0; i < gameState.forgeTier; i++) for (byte j = 0; j < gameState.forgeWeapons[i].length; j++) forgeIndex++;
            gameState.forgeWeaponCount = (byte) (forgeIndex + gameState.forgeWeapons[gameState.forgeTier].length);
            if (forgeIndex > 3){ cursorY = 3; listScroll = (byte) (cursorY - forgeIndex); }
            else            { cursorY = forgeIndex; listScroll = 0; }
            backStack.push(19); pageCode = 5;
            return;
        case 31:
            switch (forgeStep) {            case 0:
                if (frameCount <  4) { frameCount++; return; }
                frameCount = 0; forgeStep = 1; return;
            default: return;}
        default: break;}
    }
    //##################################################################################
    // Fade transition
    //##################################################################################
    private void updateFade() {
        if (GameState.checkIntegrity2()) return;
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
                transitionKind    = 2;
                gameState.transitionStepX  = 0;
                gameState.transitionStepY = 0;
                clearTables();
                return;
            case 2:
                player.reset();
                return;
            case 4:
                player.player.setPosition(board.sceneAreas[areaIndex][0][board.exitOffset + 5], 0, board.sceneAreas[areaIndex][0][board.exitOffset + 6]);
                return;
            case 5:
                // Optional facing override from the script
                if (board.sceneAreas[areaIndex][0][board.exitOffset + 7] == 1) player.player.facingRight = true;
                else if (board.sceneAreas[areaIndex][0][board.exitOffset + 7] == -1)  player.player.facingRight = false;
                // Replaces action only after the position and facing reads above, which index the
                // script by the old action.
                areaIndex = (byte) board.sceneAreas[areaIndex][0][board.exitOffset];
                if (placeId == 13 && areaIndex == 2) {
                    player.player.setPosition(40, 0, 260);
                    return;
                }
                break;
            case 6:
                // Each rule only raises Party.maxStage, never lowers it, and needs the matching
                // taskIndex. So a rule fires once per level threshold.
                if (placeId == 5 && areaIndex == 6 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 1 && Party.maxStage < 7) {
                    Party.maxStage = 7;
                    Party.stage = 7;
                    return;
                }
                if (placeId == 2 && areaIndex == 8 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 2  && Party.maxStage < 10) {
                    Party.maxStage = 10;
                    Party.stage = 10;
                    return;
                }
                if (placeId == 7 && areaIndex == 8 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 3 && Party.maxStage < 12) { Party.maxStage = 12; Party.stage = 12; return; }
                if (placeId == 9 && areaIndex == 7 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 4 && Party.maxStage < 15) { Party.maxStage = 15; Party.stage = 15; return; }
                if (placeId == 10 && areaIndex == 4 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 5 && Party.maxStage < 17) { Party.maxStage = 17; Party.stage = 17; return; }
                if (placeId == 12 && areaIndex == 7 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 6 && Party.maxStage < 20) { Party.maxStage = 20; Party.stage = 20; return; }
                if (placeId == 14 && areaIndex == 7 && player.taskAccepted && player.lockTimer == 0 && taskIndex == 7 && Party.maxStage < 24) { Party.maxStage = 24; Party.stage = 24; return; }
                break;
            case 8:
                // A pendingLevel of -1 means none is pending. Cell 13 with action 1 ignores a
                // pending level and plays the action.
                if (Party.stage != -1 && (placeId != 13 || areaIndex != 1)) {
                    if (Party.stage != 1) player.finishMoves();
                    player.player.queueAction((byte) 0);
                    return;
                }
                player.enterArea(areaIndex);
                checkTrigger();
                return;
            case 9:
                player.refreshHero();
            default:
                break;
            }
            return;
        }
        // After the tenth step, cell 13 with action 2 skips to the next command. With no pending
        // level it goes to state 8, otherwise the stage is loaded.
        if (placeId == 13 && areaIndex == 2) {
            lastKey = 0;
            ScriptRunner.skipToNextMarker();
            return;
        }
        if (Party.stage == -1 || (placeId == 13 && areaIndex == 1)) {
            setState((byte) 8);
            return;
        }
        ScriptRunner.loadStage();
    }

    /// Returns true if any unit is above level 6 and not of kind 9.
    public final boolean hasAliveUnit() {
        // An empty actors array returns false.
        boolean found = false;
        for (int i = 0; i < player.actors.length; i++) {
            if (player.actors[i].unitType > 6 && player.actors[i].currentAction != 9){ found=true; break; }
        }
        return found;
    }

    private void checkTrigger(){
        if (GameState.checkIntegrity2()) return;
        switch (placeId) {
            // board.areaSealed and attacking are always set together.
            case 2: if (areaIndex == 8  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            // Cell 3 also needs confirmed to be false.
            case 3: if (player.taskAccepted && player.lockTimer==0 && taskIndex == 0  && areaIndex == 3 && !taskComplete) { board.areaSealed=true; attacking=true; return; }
                    break;
            case 5: if (areaIndex == 6  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            case 7: if (areaIndex == 8  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            case 8: if (areaIndex == 9  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            case 9: if (areaIndex == 7  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            case 10: if (areaIndex == 4  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            case 12: if (areaIndex == 7  && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            case 14: if ((areaIndex == 7 || areaIndex == 1 || areaIndex == 3 || areaIndex == 5) && hasAliveUnit()){ board.areaSealed=true; attacking=true; return; }
                    break;
            default: break;}
    }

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
    private void runLoading()
    {
        // While a message is blocking, skip processing
        if (GameState.checkIntegrity11() == true) return;
        // The label names the outer switch on phase. A break inner and a plain break end the call
        // the same way, because every phase returns right after its inner switch. In phases 10 to
        // 12, however, a break inner inside the frame switch would skip frameCounter++ and the
        // state would stall on that frame.
        inner:
        switch (loadRoute) 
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
                            storyId = 1;
                            break inner;
                        case 2:
                            gameState.unloadMenuImages();
                            break inner;
                        case 3:
                            if (gameState.backgroundImage == null)
                            {
                                gameState.backgroundImage = Assets.loadImage("/interface/map1.png");
                            }
                            break inner;
                        case 15:
                            newGame();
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
                            cloudOffered = false;
                            cloudPromptDelay = 0;
                            // Cell 14 is left in place on purpose here so that frame 7 can still
                            // detect it. Every other cell is cleared to 0 at this point, together
                            // with action.
                            if (placeId != 14)
                            {
                                pageCode = (short)-2;
                                placeId = 0;
                                areaIndex = 0;
                            }
                            else
                                pageCode = -1;

                            player.prepareStage();
                            break inner;
                        case 3:
                            if (gameState.mapImage == null)
                            {
                                gameState.mapImage = Assets.loadImage("/interface/map.png");
                            }
                            break inner;
                        case 4:
                            player.recordMoves();
                            Assets.collectGarbage();
                            break inner;
                        case 7:
                            board.cursorLocked = false;
                            if (placeId == 14)
                            {
                                placeId = 0;
                                areaIndex = 0;
                                board.clear();
                                board.buildScene();
                                board.inTransition = true;
                                transitionKind = 2;
                                gameState.transitionStepX = 0;
                                player.player.facingRight = true;
                                player.player.setPosition(680, 0, 280);
                                board.cursorLocked = false;
                                player.refreshHero();
                                // -1 marks that the cell-14 path ran. After the last frame, this
                                // marker sends the state to 1 instead of 5 and puts cell back to
                                // 0.
                                placeId = -1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (placeId == -1)
                {
                    placeId = 0;
                    setState((byte) 1);
                    return;
                }

                if (placeId == 0) mapCursor = 0;
                // This overrides the zero set just above. A ready, unconfirmed player starts with
                // the cursor on the first targetAreas entry, whatever cell held.
                if (player.taskAccepted == true && taskComplete == false) 
                {
                    mapCursor = board.targetAreas[0][0];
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
                            placeId = mapCursor;
                            if (player.taskAccepted == true && player.activeSlot == 0)
                            {
                                // Each of these only ever raises maxStage and also jumps
                                // currentStage to it: taskIndex 0 with cell 3 gives stage 5,
                                // taskIndex 7 with cell 14 gives stage 23, and taskIndex 6 with
                                // cell 12 gives stage 19. Because this is an else-if chain, at
                                // most one of them applies per pass. The checks need cell, which
                                // is copied from mapCursor just above.
                                if (Party.maxStage < 5 && taskIndex == 0 && placeId == 3)
                                {
                                    Party.maxStage = 5;
                                    Party.stage = Party.maxStage;
                                }
                                else if (Party.maxStage < 23 && taskIndex == 7 && placeId == 14)
                                {
                                    Party.maxStage = 23;
                                    Party.stage = Party.maxStage;
                                }
                                else if (Party.maxStage < 19 && taskIndex == 6 && placeId == 12)
                                {
                                    Party.maxStage = 19;
                                    Party.stage = Party.maxStage;
                                }
                            }
                            board.clear();
                            break inner;

                        case 5:
                            board.reset();
                            gameState.mapImage = null;
                            clearTables();
                            Assets.collectGarbage();
                            break inner;
                        case 20:
                            board.buildScene();
                            break inner;
                        case 30:
                            break inner;

                        case 40:
                            // In free-map mode (currentStage -1), this call replaces startMoving
                            // for this frame. The plain break skips the startMoving call below.
                            if (Party.stage == -1)
                            {
                                player.selectStage(placeId);
                                break;
                            }
                            player.startMoving();
                            break inner;

                        case 45:
                            board.inTransition = true;
                            transitionKind = 2;
                            gameState.transitionStepX = 0;
                            gameState.transitionStepY = 0;
                            // Entries tileIndex+5 and tileIndex+6 of the row for the current
                            // action give the hero's x and z, with y fixed at 0. The facing flag
                            // below, however, is read from the fixed entry 7, not from an offset.
                            player.player.setPosition(board.sceneAreas[areaIndex][0][board.exitOffset+5], 0, board.sceneAreas[areaIndex][0][board.exitOffset+6]);
                            // A value of 1 faces left and -1 faces right. Any other value keeps
                            // the facing the hero already has.
                            if (board.sceneAreas[areaIndex][0][7] == 1)
                            {
                                player.player.facingRight = true;
                            }
                            else if (board.sceneAreas[areaIndex][0][7] == -1)
                            {
                                player.player.facingRight = false;
                            }
                            board.cursorLocked = false;
                            if (player.taskAccepted == true)
                            {
                                // cancelCount is only ever incremented here. After the first match
                                // it stays non-zero, so shaking is set at most once per loop and
                                // not again until the count is cleared. The loop still visits
                                // every row, but later matches are blocked by the same check.
                                for (int i = 0 ; i < board.targetAreas.length; i++)
                                    if (board.targetAreas[i][0] == placeId && taskComplete == false && cancelCount == 0)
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
                    if (Party.stage == -1)
                    {
                        if (placeId == 0)
                            {
                                pageCode = -1;
                                for (int i = 0; i < player.hitFlags.length; i++)
                                    player.hitFlags[i] = false;
                                mapCursor = 0;
                                player.selectedIndex = 0;
                                player.clearSchedule();
                                saveGame();
                                // This only applies when slots[0] is 2. Stages are checked in
                                // index order, and only the first one with fewer than 3 recorded
                                // plays and a reward tier of 2 is chosen. setState(1) still
                                // follows in every case.
                                if (slots[0] == 2)
                                    for (byte candidate = 0; candidate < player.skillLevels.length;
                                        candidate++)
                                        if (player.skillLevels[candidate] < 3 && findRewardTier(candidate) == 2)
                                        {
                                            setHint((byte) 10);
                                            break;
                                        }
                                setState((byte) 1);
                                return;
                            }

                        else
                        {
                            pageCode = -3;
                            // The battle may be null, so its result flags and the first column of
                            // both grids are reset only when it exists.
                            if (player.enemyGrid != null)
                            {
                                player.ended = false;
                                player.won = false;
                                for (int i = 0; i < player.enemyGrid.length; i++)
                                    player.enemyGrid[i][0] = 0;
                                for (int i = 0; i < player.unitGrid.length; i++)
                                    player.unitGrid[i][0] = 0;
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
                            placeId = 0;
                            areaIndex = 0;
                            break inner;
                        case 3:
                            cloudOffered = false;
                            cloudPromptDelay = 0;
                            player.prevX = player.homeX;
                            player.prepareStage();
                            break inner;
                        case 7:
                            gameState.loadMenuImages();
                            break inner;
                        case 8:
                            board.cursorLocked = false;
                            break;
                        default:
                            break;
                    }
                    return;
                }
          
                // loadRoute is set to 0 directly, before setState runs. titleIndex is then 5 only when
                // saveExists is exactly 1, and 0 for every other value.
                loadRoute = 0;
                if (saveExists == 1) titleIndex = 5;
                else titleIndex = 0;
                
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
                    if (Party.stage != -1)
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
                                switch (Party.stage)
                                {
                                    case 4:
                                    case 18:
                                    case 22:
                                        placeId = 0;
                                        areaIndex = 0;
                                        break;
                                    case 14:
                                        placeId = 7;
                                        areaIndex = 0;
                                        break;
                                    case 9:
                                        placeId = 2;
                                        areaIndex = 0;
                                        break;

                                }
                                board.clear();
                                board.buildScene();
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
                                pageCode = -1;
                                saveGame();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                else 
                {
                    
                    if (Party.stage != -1)
                    {
                        ScriptRunner.loadStage();
                        return;
                    }
                    else
                    {
                        // Only a hero with moveState 1 has its schedule cleared. Any other move
                        // state keeps its schedule.
                        if (player.moveState == 1)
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
                            placeId = 0;
                            areaIndex = 0;
                            board.clear();
                            break inner;
                        }
                        case 2:
                            gameState.unloadMenuImages();
                            board.reset();
                            break inner;
                        case 45:
                        {
                            // This reload runs late, at frame 45. By then the board was reset at
                            // frame 2, cleared at frame 5, redrawn at frame 15 and shown at frame
                            // 35.
                            loadGame();
                            break;
                        }

                        case 15:
                            board.buildScene();
                            break inner; 
                        case 25:
                            break inner;
                        case 35: 
                        {
                            board.inTransition = true;
                            transitionKind = 2;
                            gameState.transitionStepX = 0;
                            gameState.transitionStepY = 0;
                            pageCode = -1;       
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
                    mapCursor = 0;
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
                            board.inTransition = true;
                            transitionKind = 2;
                            gameState.transitionStepX = 0;
                            gameState.transitionStepY = 0;
                            pageCode = -1;
                            board.exitOffset = 0;
                            depth = 0;
                            board.cursorLocked = false;
                            // Short-circuit order matters here. taskGoal is only read when
                            // player.canAct is true, and element 3 is only read when element 0 is
                            // 2. A ready player therefore needs taskGoal to be non-null, and it
                            // needs at least four entries when its first entry is 2.
                            if (player.taskAccepted == true && taskGoal[0] == 2 && taskGoal[3] > 0)
                            {
                                // Unlike state 7, this redirect to state 2 is skipped once the
                                // choice is confirmed.
                                if (taskComplete == false)
                                {
                                    loadSchedule(player.activeSlot);
                                    updateTaskProgress((byte) 2, new short[]{placeId, areaIndex});
                                    break inner;
                                }
                            }
                            break;
                        case 4:
                            player.prevX = player.homeX;
                            player.prevY = player.homeY;
                            advanced = false;
                            busy = false;
                            placeId = 0;
                            areaIndex = 0;
                            board.clear();
                            break inner;
                        case 9:
                            board.buildScene();                            
                            break inner;
                        case 14:
                             
                            break inner;
                        case 17:
                            player.player.facingRight = false;
                            player.clearHistory();
                            player.refreshHero();
                            break inner;
                        case 2:
                            cloudOffered = false;
                            cloudPromptDelay = 0;
                            board.reset();
                            break inner;
                        case 18:
                            player.pendingId = -1;
                            gameState.flashing = false;
                            gameState.slowMotion = false;
                            gameState.flashPhase = 0;
                            gameState.keyState = 0;
                            saveGame();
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
                    mapCursor = 0;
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
                            board.inTransition = true;
                            transitionKind = 2;
                                gameState.transitionStepX = 0;
                                gameState.transitionStepY = 0;
                                pageCode = -1;
                                board.exitOffset = 0;
                                depth = 0;
                                board.cursorLocked = false;

                              
                            // The same redirect as in state 6, but without the confirmed check.
                            // cell and action were both cleared to 0 at frame 4.
                            if (player.taskAccepted == true && taskGoal[0] == 2 && taskGoal[3] > 0)                       
                            {
                                loadSchedule(player.activeSlot);
                                updateTaskProgress((byte) 2, new short[]{placeId, areaIndex});
                                break inner;
                                
                            }
                            
                            break;
                        case 4:
                            player.prevX = player.homeX;
                            player.prevY = player.homeY;
                            advanced = false;
                            busy = false;
                            placeId = 0;
                            areaIndex = 0;
                            board.clear();
                            break inner;
                        case 2:
                            board.reset();
                            break inner;
                        case 9:
                            board.buildScene();
                            break inner;
                        case 14:
                            break inner;
                        case 17:
                            player.player.facingRight = false;
                            player.clearHistory();
                            player.refreshHero();
                            break inner;
                            case 18:
                            // A death at level 10 or more costs 300 gold, and the result is clamped
                            // so it never goes below zero. For example, 250 gold becomes -50 and is
                            // then set to 0.
                            if (player.player.unitLevel >= 10)
                            {
                                gold-=300;
                                if (gold <= 0)
                                gold = 0;
                            }
                            // This flag is set on every pass through frame 18, whether or not the
                            // gold penalty applied.
                            bonusGiven = true;
                            player.pendingId = -1;
                            gameState.flashing = false;
                            gameState.slowMotion = false;
                            gameState.flashPhase = 0;
                            gameState.keyState = 0;
                            saveGame();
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
                    mapCursor = 0;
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
                            player.updateField();
                            break;
                        }
                        case 10:
                            // Stage 0 moves on to stage 1 and places and pushes unit 13. The
                            // branches below treat three groups of stages differently: the first
                            // list drops to free-map mode (-1), the second list only selects the
                            // stage for the current cell, and stages 25 and 26 have their own
                            // handling.
                            if (Party.stage == 0)
                            {
                                Party.stage = 1;
                                player.placeUnit((byte) 13);
                                player.pushUnit((byte) 13);
                                player.startMoving();
                            }
                            else if (Party.stage == 4 || Party.stage == 9
                            || Party.stage == 14 || Party.stage == 18
                            || Party.stage == 22 || Party.stage == 8
                            || Party.stage == 11 || Party.stage == 13
                            || Party.stage == 16 || Party.stage == 21 ||
                            Party.stage == 27 || Party.stage == 6)
                            {
                                Party.stage = -1;
                                placeId = 0;
                                areaIndex = 0;
                            }
                            else if (Party.stage == 5 || Party.stage == 23 || Party.stage == 7
                            || Party.stage == 10 || Party.stage == 12 
                            || Party.stage == 15 || Party.stage == 17 
                            || Party.stage == 19 || Party.stage == 20 || Party.stage == 24)
                            {
                                player.selectStage(placeId);
                                break;
                            }
                            else if (Party.stage == 25)
                            {
                                active = true;
                                storyId = 3;
                                if (gameState.backgroundImage == null)
                                {
                                    gameState.backgroundImage = Assets.loadImage("/interface/map1.png");
                                }
                            }
                            else if (Party.stage == 26)
                            {
                                Party.stage = 27;
                                Party.maxStage = 27;
                                placeId = 4;
                                areaIndex = 0;
                                player.startMoving();
                            }
                            break;

                        case 15:
                            // The stage-1 branches depend on the static lastKey: -1 stays on stage
                            // 1, and 1 advances to stage 2. Because this is an else-if chain, a
                            // stage that was just advanced to 2 is not also advanced to 3 on the
                            // same frame.
                            if (Party.stage == 1 && lastKey == -1)
                            {
                                placeId = 13;
                                areaIndex = 0;
                                player.clearSchedule();
                            }
                            else if (Party.stage == 1 && lastKey == 1)
                            {
                                Party.stage = 2;
                                player.startMoving();
                                placeId = 13;
                                areaIndex = 2;
                            }
                            else if (Party.stage == 2)
                            {
                                Party.stage = 3;
                                player.startMoving();
                                placeId = 0;
                                areaIndex = 0;
                            }
                            board.clear();
                            board.buildScene();
                            break;
                            
                        case 17:
                            if (Party.stage == 3)
                            {
                                pageCode = -1;
                                Party.stage = -1;
                                board.cursorLocked = false;
                                player.player.setPosition(40, 0, 280);
                                player.player.facingRight = false;
                                player.velocity = 0;
                                player.clearSchedule();
                                player.refreshHero();
                                // The deck is rebuilt with room for 30 entries, but only three are
                                // filled: ids 1, 87 and 85 with types 1, 8 and 3. size must match
                                // the number of filled entries.
                                player.itemManager.itemIds = new int[30];
                                player.itemManager.itemIds[0] = 1;
                                player.itemManager.itemIds[1] = 87;
                                player.itemManager.itemIds[2] = 85;
                                player.itemManager.itemCounts = new int[30];
                                player.itemManager.itemCounts[0] = 1;
                                player.itemManager.itemCounts[1] = 8;
                                player.itemManager.itemCounts[2] = 3;
                                player.itemManager.itemCount = 3;
                                // checksum is recomputed right after equippedCard so the two values
                                // stay paired, as they are in the field initializers.
                                equippedCard = 1;
                                equippedBand = levelIndex(equippedCard);
                                for (int i = 0 ; i < player.hitFlags.length; i++)
                                    player.hitFlags[i] = false;
                                player.applyStats(cardStats);
                                player.prevX = player.homeX;
                                player.prevY = player.homeY;
                                board.buildScene();
                                saveGame();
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
                    switch (Party.stage)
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
                            Party.stage = -1;
                            pageCode = -3;
                            checkTrigger();
                            if (player.moveState == 0)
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
                            board.exitOffset = 0;
                            pageCode = -1;
                            board.cursorLocked = false;
                            player.player.setPosition(40, 0, 280);
                            player.player.facingRight = false;
                            player.velocity = 0;

                            for (int i = 0; i < player.hitFlags.length; i++)
                            {
                                player.hitFlags[i] = false;
                            }
                            player.prevX = player.homeX;
                            player.prevY = player.homeY;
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
                            Party.stage = -1;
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
                                if (gameState.backgroundImage == null)
                                gameState.backgroundImage = Assets.loadImage("/interface/map1.png");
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
                            if (gameState.backgroundImage != null) {
                                  gameState.backgroundImage = null;
                                  Assets.collectGarbage();
                            }
                            break;
                        case 10:
                        // index is 1 when set by state 0, and 3 when set by stage 25 in state 10.
                        // Index 1 starts stage 0 at cell 4. Index 3 raises maxStage to at least 26
                        // and makes it the current stage.
                        if (storyId == 1)
                        {
                            Party.stage = 0;
                               placeId = 4;
                                areaIndex = 0;
                            player.startMoving();
                        }
                        else if (storyId == 2)
                        {
                            placeId = 0;
                            areaIndex = 0;
                            depth = 0;
                            player.prepareStage();
                        }
                        else if (storyId == 3)
                        {
                            player.prepareStage();
                            if (Party.maxStage < 26)
                            {
                                Party.maxStage = 26;
                                Party.stage = Party.maxStage;
                            }
                            player.startMoving();
                        }
                        board.clear();
                        board.buildScene();
                            break;
                        
                        case 15:               
                            board.inTransition = true;      
                            transitionKind = 2;
                            gameState.transitionStepX = 0;
                            gameState.transitionStepY = 0;
                            pageCode = -1;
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
                    if (storyId == 1 || storyId == 3)
                    {
                        ScriptRunner.loadStage();
                        return;
                    }
                
                    else if (storyId == 2)
                    {
                        // The hero is reset here at z 260, while the other free-map resets in this
                        // method use 280.
                        player.player.setPosition(40, 0, 260);
                        for (int i = 0 ; i < player.hitFlags.length; i++)
                            player.hitFlags[i] = false;
                        player.prevX = player.homeX;
                        player.prevY = player.homeY;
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

    /**
     * Item ids above 54 are skipped. candidates doubles when full, and this is checked before each
     * item, so it can grow even if later items are filtered out. Only the first canAct entries are
     * valid.
     */
    private void collectCards(byte mode) {
        canAct = 0;
        for (int idx = 0; idx < player.itemManager.itemCount; ++idx) {
            if (canAct >= cardList.length) {
                short[] grown = new short[cardList.length << 1];
                System.arraycopy(cardList, 0, grown, 0, cardList.length);
                cardList = grown;
            }
            if (player.itemManager.itemIds[idx] <= 54)
                cardList[canAct++] = (short) player.itemManager.itemIds[idx];
        }

        // Finds equippedCard and derives a three-row window. Index2 = 5 gives coins 2 and offset -3,
        // while cardIndex = 1 gives coins 1 and offset 0. If equippedCard is absent, cardIndex, coins and
        // offset keep their old values.
        if (mode == 0) {
            for (short pos = 0; pos < canAct; ++pos) {
                if (cardList[pos] == equippedCard) {
                    cardIndex = pos;
                    if (cardIndex > 2) {
                        coins = 2;
                        listScroll = (byte) (2 - cardIndex);
                    } else {
                        coins = (byte) cardIndex;
                        listScroll = 0;
                    }
                    break;
                }
            }
        } else {
            // Bubble sort ascending by column 8 of the stat row, with ties broken by the numeric
            // value of unitTable column 1. parseInt throws if that text is not a number.
            for (int count = canAct; count > 1; --count) {
                for (int j = 0; j < count - 1; ++j) {
                    if (cardStats[cardList[j]][8] > cardStats[cardList[j + 1]][8]) {
                        short tmp = cardList[j];
                        cardList[j] = cardList[j + 1];
                        cardList[j + 1] = tmp;
                    } else if (cardStats[cardList[j]][8] == cardStats[cardList[j + 1]][8] &&
                            Integer.parseInt(gameState.itemInfo[cardList[j]][1]) >
                                    Integer.parseInt(gameState.itemInfo[cardList[j + 1]][1])) {
                        short tmp = cardList[j];
                        cardList[j] = cardList[j + 1];
                        cardList[j + 1] = tmp;
                    }
                }
            }
        }
    }

    /**
     * taskProgress mirrors the schedule with progress reset. For type 0, every third entry starts at
     * 0; for type 1, every second entry does. For type 2, every third entry is the target times
     * 100, so {2, 1, 8, 6} becomes {2, 1, 8, 600}.
     */
    private void loadSchedule(byte scheduleId) {
        taskComplete = false;
        advanced = false;
        cloudOffered = false;
        cloudPromptDelay = 0;
        taskGoal = getSchedule(scheduleId);
        taskProgress = new short[taskGoal.length];
        taskProgress[0] = taskGoal[0];

        for (int j = 1; j < taskProgress.length; ++j) {
            switch (taskGoal[0]) {
                case 0:
                    if (j % 3 == 0)
                        taskProgress[j] = 0;
                    else
                        taskProgress[j] = taskGoal[j];
                    break;
                case 1:
                    if (j % 2 == 0)
                        taskProgress[j] = 0;
                    else
                        taskProgress[j] = taskGoal[j];
                    break;
                case 2:
                    if (j % 3 == 0)
                        taskProgress[j] = (short) (taskGoal[j] * 100);
                    else
                        taskProgress[j] = taskGoal[j];
            }
        }

    }

    /**
     * kind must match the schedule type in taskGoal[0]. For types 0 and 2, values is (id, sub,
     * amount); for type 1 it is (id, count). Type 0 adds the amount and caps progress at the
     * target. Type 1 overwrites progress with an absolute count and runs even after confirmation,
     * so a falling count can clear confirmed again. Type 2 counts down.
     */
    public final void updateTaskProgress(byte kind, short[] values) {
        if (!player.taskAccepted || taskGoal == null || taskGoal.length == 0) return;
        if (kind != taskGoal[0]) return;

        byte pending = 0;
        switch (kind) {
            case 0:
                if (!taskComplete) {
                    for (int j = 1; j < taskProgress.length; j += 3) {
                        if (taskProgress[j] == values[0] && taskProgress[j + 1] == values[1])
                            taskProgress[j + 2] += values[2];
                        if (taskProgress[j + 2] < taskGoal[j + 2])
                            ++pending;
                        else if (taskProgress[j + 2] > taskGoal[j + 2]) {
                            taskProgress[j + 2] = taskGoal[j + 2];
                            board.countingDown = false;
                        }
                    }
                }
                break;
            case 1:
                for (int j = 1; j < taskProgress.length; j += 2) {
                    if (taskProgress[j] == values[0])
                        taskProgress[j + 1] = values[1];
                    if (taskProgress[j + 1] < taskGoal[j + 1])
                        ++pending;
                    else if (taskProgress[j + 1] > taskGoal[j + 1])
                        taskProgress[j + 1] = taskGoal[j + 1];
                }
                break;
            case 2:
                if (!taskComplete) {
                    for (int j = 1; j < taskProgress.length; j += 3) {
                        if (taskProgress[j] == values[0] && taskProgress[j + 1] == values[1]) {
                            if (taskProgress[j + 2] <= 0) {
                                board.countingDown = false;
                                pending = 0;
                                continue;
                            } else {
                                board.countingDown = true;
                                --taskProgress[j + 2];
                            }
                        }
                        pending = 1;
                    }
                }
        }

        // advanced is updated only while the schedule was unconfirmed on entry, and it also needs
        // a running task other than a main quest (activeSlot 0). cloudOffered is set here but never
        // cleared.
        if (!taskComplete) {
            if (pending == 0 && player.activeSlot != 0) {
                if (player.itemManager.hasItem(87))
                    cloudOffered = true;
                advanced = true;
            } else
                advanced = false;
        }

        if (pending == 0)
            taskComplete = true;
        else
            taskComplete = false;
    }

    /**
     * scheduleId picks the group and taskIndex picks the entry within it, so both must be in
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
        return schedules[scheduleId][taskIndex];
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
        return (byte) ((levelIndex((short) row) + 1 - decodeSlot(slot)) * (toByte(gameState.itemInfo[row][1]) + 1));
    }

    /**
     * Level index 0–1 uses slots 0–2, index 2 uses slots 1–3, and index 3–5 uses slots 2–4.
     * Results always go to positions 0–2. A negative weight leaves its position untouched, so
     * clearSlots should run first. Any other level index assigns nothing.
     */
    private void assignSlots(byte level) {
        if (GameState.checkIntegrity11()) return;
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
     * Offset 89 makes slots 0–4 the ids 89–93 that appear in forgeCost.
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
        forgeCost = new short[][]{{89, 10, 90, 8, 74, 3, 88, 100}, {89, 10, 90, 8, 81, 3, 88, 100}, {90, 16, 91, 8, 62, 1, 88, 300}, {90, 16, 91, 8, 71, 8, 88, 300}, {90, 30, 91, 20, 82, 6, 88, 500},
                {90, 30, 91, 20, 66, 2, 88, 500}, {91, 50, 92, 16, 77, 8, 88, 1500}, {91, 50, 92, 16, 63, 2, 88, 1500}, {91, 50, 92, 16, 78, 6, 88, 1500}, {91, 80, 92, 30, 65, 3, 88, 3000},
                {91, 80, 92, 30, 61, 3, 88, 3000}, {92, 50, 93, 30, 76, 12, 88, 6000}, {92, 50, 93, 30, 84, 8, 88, 6000}, {92, 50, 93, 30, 64, 3, 88, 6000}, {92, 80, 93, 50, 79, 12, 88, 8000},
                {92, 80, 93, 50, 60, 8, 88, 8000}, {92, 150, 93, 150, 88, 9999}}[tierId];
    }

    // 返回 1：材料齐全但金币不足；2：材料与金币都足够；3：材料不足
    private int checkForgeCost() {
        // commandLog gets one entry per requirement pair, not counting the final gold pair. It
        // holds the id of each item that is short, and 0 where enough is owned. Tier 0 gives a
        // length of 3.
        commandLog = new byte[(forgeCost.length >> 1) - 1];
        int allOwned = 1;
        for (int i2 = 0; i2 < forgeCost.length - 2; i2 += 2) {
            if (player.itemManager.getItemCount(forgeCost[i2]) < forgeCost[i2 + 1]) {
                commandLog[i2 >> 1] = (byte) forgeCost[i2];
                allOwned = 0;
            }
        }
        if (allOwned != 0) {
            if (gold < forgeCost[forgeCost.length - 1]) return 1;
            else return 2;
        } else return 3;
    }

    // 返回值同 checkForgeCost
    private int findRewardTier(byte row) {
        // Stops at the first recipe item that is missing or short. player.skillLevels[row] selects the
        // recipe level and must be 0–2.
        int allOwned = 0;
        for (int i2 = 0; i2 < skillCosts[row][player.skillLevels[row]].length - 2; i2 += 2) {
            if (player.itemManager.hasItem(skillCosts[row][player.skillLevels[row]][i2]) &&
                    player.itemManager.getItemCount(skillCosts[row][player.skillLevels[row]][i2]) >=
                            skillCosts[row][player.skillLevels[row]][i2 + 1])
                allOwned = 1;
            else {
                allOwned = 0;
                break;
            }
        }
        if (allOwned != 0) {
            if (gold < skillCosts[row][player.skillLevels[row]][skillCosts[row][player.skillLevels[row]].length - 1]) return 1;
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
        if (GameState.checkIntegrity0()) return;
        if (layoutStep % 3 == 0) {
            if (layoutStep == 0) {
                for (byte i = 0; i < layout[layoutStep] + 1; ++i) {
                    cells[i] = 1;
                }
            } else {
                // A range starts one past layout[cursor - 2], the previous single cell. For
                // example, cursor 3 marks cells 5 to 9.
                for (byte i = (byte) (layout[layoutStep - 2] + 1); i < layout[layoutStep] + 1; ++i) {
                    cells[i] = 1;
                }
            }
        } else if (layoutStep % 3 == 1) {
            cells[layout[layoutStep]] = 1;
        } else if (layoutStep % 3 == 2) {
            slots[layout[layoutStep]] = 1;
        }
    }

    /**
     * Moves cursor on only when every cell or slot of the current step holds 2, then marks the
     * next step. Cursor stops at the last layout index, 23.
     */
    private void advanceStep() {
        int done = 1;
        if (layoutStep % 3 == 0) {
            if (layoutStep == 0) {
                for (byte i = 0; i < layout[layoutStep] + 1; ++i) {
                    if (cells[i] != 2) {
                        done = 0;
                        break;
                    }
                }
            } else {
                for (byte i = (byte) (layout[layoutStep - 2] + 1); i < layout[layoutStep] + 1; ++i) {
                    if (cells[i] != 2) {
                        done = 0;
                        break;
                    }
                }
            }
        } else if (layoutStep % 3 == 1) {
            if (cells[layout[layoutStep]] != 2) done = 0;
        } else if (layoutStep % 3 == 2) {
            if (slots[layout[layoutStep]] != 2) done = 0;
        }
        if (done == 1 && layoutStep < layout.length - 1) {
            ++layoutStep;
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
    private void handleTutorialHubInput() {
        switch (tutorialStep) {
            case 0: {
                if (KeyState.wasPressed(32)) {
                    if (gameState.footerPage * 2 + 2 >= gameState.footerLineCount) {
                        npcPromptOpen = false;
                        gridRow = 0;
                        gridColumn = 0;
                        gridCursor = 0;
                        tutorialSubStep = 1;
                        frameCount = 0;
                        player.selectedLevel = 1;
                        player.activeSlot = 1;
                        setState((byte) 3);
                        tutorialStep = 1;
                        gameState.footerPage = 0;
                    } else {
                        ++gameState.footerPage;
                    }
                }
                break;
            }
            case 3:
            case 5:
                if (KeyState.wasPressed(32)) {
                    if (gameState.footerPage * 2 + 2 >= gameState.footerLineCount) {
                        // Phase 5 clears npcPromptOpen while phase 3 sets it. Both advance one phase.
                        if (tutorialStep == 5) {
                            npcPromptOpen = false;
                            tutorialMode = 0;
                        } else npcPromptOpen = true;
                        tutorialSubStep = 0;
                        ++tutorialStep;
                        gameState.footerPage = 0;
                    } else {
                        ++gameState.footerPage;
                    }
                }
                break;
            case 4: {
                if (KeyState.wasPressed(1))
                    if (gameState.footerPage * 2 + 2 >= gameState.footerLineCount) {
                        npcPromptOpen = true;
                        tutorialSubStep = 0;
                        ++tutorialStep;
                        gameState.footerPage = 0;
                    } else
                        ++gameState.footerPage;
            }
        }

    }

    private void handleCursor() {
        switch (tutorialStep) {
            case 6:
                if (tutorialSubStep == 0) {
                    if (KeyState.wasPressed(4100)) {
                        --mapCursor;
                    } else if (KeyState.wasPressed(8448)) {
                        ++mapCursor;
                    } else if (KeyState.wasPressed(262176)) {
                        if (mapCursor != 1) {
                            tutorialSubStep = 1;
                            frameCount = 0;
                        } else {
                            loadRoute = 2;
                            npcPromptOpen = false;
                            tutorialMode = 0;
                            tutorialSubStep = 0;
                            gameState.footerPage = 0;
                            tutorialDone = 1;

                            markStep();

                            setState((byte) 10);
                        }
                    }
                    // Wraps mapCursor into 0 to speed - 1, so -1 becomes 3 when speed is 4.
                    mapCursor = (byte) ((mapCursor + unlockedPlaces) % unlockedPlaces);
                    break;
                } else if (frameCount <= 5 || !KeyState.wasPressed(-1)) break;
                tutorialSubStep = 0;
                frameCount = 0;
                break;
        }
    }


    /**
     * Scrolls in steps of 6, clamped to 0–61. With player.canAct, a type 1 schedule is refreshed
     * from current item counts, so taskGoal must already be loaded.
     */
    private void scrollView() {
        if (mapCursor > 7) {
            if (gameState.worldMapScroll + 6 < 61) {
                gameState.worldMapScroll += 6;
            } else {
                gameState.worldMapScroll = 61;
            }
        } else if (gameState.worldMapScroll - 6 > 0) {
            gameState.worldMapScroll -= 6;
        } else {
            gameState.worldMapScroll = 0;
        }

        if (player.taskAccepted) {
            if (taskGoal[0] == 1) {
                for (int j = 1; j < taskGoal.length; j += 2) {
                    updateTaskProgress((byte) 1, new short[]{taskGoal[j], (short) player.itemManager.getItemCount(taskGoal[j])});
                }
            }
        }
    }

    private void updateScroll() {
        switch (tutorialStep) {
            case 6:
                if (tutorialSubStep == 0) {
                    if (mapCursor > 7) {
                        if (gameState.worldMapScroll + 6 < 61) {
                            gameState.worldMapScroll += 6;
                        } else {
                            gameState.worldMapScroll = 61;
                        }
                    } else if (gameState.worldMapScroll - 6 > 0) {
                        gameState.worldMapScroll -= 6;
                    } else {
                        gameState.worldMapScroll = 0;
                    }
                    break;
                } else if (frameCount >= 20) {
                    tutorialSubStep = 0;
                    frameCount = 0;
                    break;
                } else ++frameCount;
                break;
        }
    }

    private void stepInput() {
        switch (tutorialStep) {
            case 1:
                if (tutorialSubStep == 0) {
                    if (KeyState.wasPressed(4100)) {
                        if (gridCursor > 0) {
                            gridCursor--;
                        }
                        gridColumn--;
                        if (gridColumn < 0) {
                            // Stepping back past the first entry wraps to the last entry of this
                            // page. gridCursor is clamped to the last page index.
                            gridColumn = (byte) (gameState.taskTitles[1][gridRow].length - 1);
                            if (gridColumn > gameState.listRowCount - 1) {
                                gridCursor = (byte) (gameState.listRowCount - 1);
                                return;
                            }

                            gridCursor = gridColumn;
                            return;
                        }

                        break;
                    }

                    if (KeyState.wasPressed(8448)) {
                        if (gridCursor < gameState.listRowCount - 1) {
                            gridCursor++;
                        }
                        gridColumn++;
                        // Stepping forward past the last entry wraps to the first entry and resets
                        // gridCursor.
                        if (gridColumn > gameState.taskTitles[1][gridRow].length - 1) {
                            gridCursor = 0;
                            gridColumn = 0;
                            return;
                        }

                        break;
                    }

                    if (KeyState.wasPressed(327712)) {
                        // absolute index of the selected entry across all pages
                        if (gridRow == 0) {
                            taskIndex = (short) gridColumn;
                        } else {
                            // Add up the lengths of every page before the current one. For
                            // example, pages of length 4 and 5 with combo 2 and gridColumn 1 give
                            // taskIndex 4 + 5 + 1 = 10.
                            for (int i = gridRow; i > 0; i--) {
                                accumulated += gameState.taskTitles[1][i - 1].length;
                            }
                            taskIndex = (short) (accumulated + gridColumn);
                            // accumulated is a field, so it must go back to zero here or the next
                            // selection would add onto this total.
                            accumulated = 0;
                        }
                        // A zero entry never starts phase 2. It only switches to tutorialSubStep 2.
                        if (cells[taskIndex] != 0) {
                            tutorialStep = 2;
                            tutorialSubStep = 1;
                            pageTab = 0;
                            textScroll = 0;
                            return;
                        }
                        tutorialSubStep = 2;
                        return;
                    }

                    if (KeyState.wasPressed(-1)) {
                        tutorialSubStep = 2;
                        return;
                    }

                    break;
                }

                // The frame count must pass 5 before any key can dismiss this, so a held key
                // cannot skip it at once.
                if (frameCount > 5 && KeyState.wasPressed(-1)) {
                    if (tutorialSubStep == 1) {
                        tutorialSubStep = 2;
                    } else {
                        tutorialSubStep = 0;
                    }
                    frameCount = 0;
                    return;
                }

                break;

            case 2:
                switch (tutorialSubStep) {
                    case 0:
                        if (pageTab == 0) {
                            if (KeyState.isHeld(4100)) {
                                if (textScroll < 0) {
                                    textScroll += 2;
                                }
                            } else if (KeyState.isHeld(8448) && (gameState.dialogBoxHeight + 2) * 21 - 230 + textScroll > 0) {
                                textScroll -= 2;
                            }
                        }

                        if (!KeyState.wasPressed(16400) || pageTab != 1) {
                            if (KeyState.wasPressed(32832) && pageTab == 0) {
                                pageTab++;
                                textScroll = 0;
                                tutorialSubStep = 2;
                                frameCount = 0;
                            } else if (KeyState.wasPressed(327712)) {
                                if (pageTab != 0) {
                                    tutorialSubStep = 3;
                                    textScroll = 0;
                                    // Deducts the table cost of the selected cell; taskIndex was
                                    // fixed when phase 2 was entered.
                                    gold -= taskRewards[1][taskIndex][0];
                                    player.taskAccepted = true;
                                    cancelCount = 0;
                                } else {
                                    pageTab++;
                                    textScroll = 0;
                                    tutorialSubStep = 2;
                                    frameCount = 0;
                                }
                            } else if (KeyState.wasPressed(131072)) {
                                if (pageTab == 0) {
                                    tutorialSubStep = 1;
                                    frameCount = 0;
                                } else {
                                    tutorialSubStep = 2;
                                    frameCount = 0;
                                }
                            }
                        } else {
                            tutorialSubStep = 2;
                            frameCount = 0;
                        }

                        // Keeps pageTab at 0 or 1. The increments above only run from 0, and a
                        // 2 would wrap to 0.
                        pageTab = (byte) ((pageTab + 2) % 2);
                        return;

                    case 1:
                    case 2:
                        if (frameCount > 5 && KeyState.wasPressed(-1)) {
                            tutorialSubStep = 0;
                            frameCount = 0;
                            return;
                        }

                        return;

                    case 3:
                        if (frameCount > 5 && KeyState.wasPressed(-1)) {
                            tutorialSubStep = 0;
                            frameCount = 0;
                            gridCursor = 0;
                            npcPromptOpen = true;
                            tutorialStep = 3;
                            // loadSchedule reads player.activeSlot, so it must run before
                            // board.refresh. The same sequence runs in stepTimer and both copies
                            // must stay identical.
                            loadSchedule(player.activeSlot);
                            board.reset();
                            pageCode = -1;
                            if (taskGoal[0] == 1) {
                                // The first element is a flag and the rest are read in pairs. Only
                                // the first of each pair, the odd index, is used here.
                                for (int i = 1; i < taskGoal.length; i += 2) {
                                    updateTaskProgress((byte) 1, new short[]{taskGoal[i], (short) player.itemManager.getItemCount(taskGoal[i])});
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
        switch (tutorialStep) {
            case 1:
                if (tutorialSubStep != 0) {
                    // After 20 frames a non-zero tutorialSubStep advances on its own. stepInput does the
                    // same early on a key press after 5 frames.
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }

                    if (tutorialSubStep == 1) {
                        tutorialSubStep = 2;
                    } else {
                        tutorialSubStep = 0;
                    }

                    frameCount = 0;
                    return;
                }

                break;

            case 2:
                if (tutorialSubStep != 0) {
                    if (frameCount < 20) {
                        frameCount++;
                        return;
                    }

                    // Timeout path for tutorialSubStep 3. It repeats the key-driven transition in
                    // stepInput.
                    if (tutorialSubStep == 3) {
                        gridCursor = 0;
                        npcPromptOpen = true;
                        tutorialStep = 3;
                        loadSchedule(player.activeSlot);
                        board.reset();
                        pageCode = -1;
                        if (taskGoal[0] == 1) {
                            for (int i = 1; i < taskGoal.length; i += 2) {
                                updateTaskProgress((byte) 1, new short[]{taskGoal[i], (short) player.itemManager.getItemCount(taskGoal[i])});
                            }
                        }
                        setState((byte) 1);
                    }

                    tutorialSubStep = 0;
                    frameCount = 0;
                }

                break;

            default:
                break;
        }
    }

    private static void checkHeader() {
        // When this check returns 1, record 1 is cleared before any read or write.
        if (Assets.openStore("XYJ", 30) == 1) {
            Assets.writeByte((byte) 0, 1);
        }
    }

    private static void flushSave() {
        Assets.closeStore();
    }

    private void loadSaveFlag() {
        checkHeader();
        saveExists = Assets.readByte(1);
        // Record 1 is set to 1 only by saveGame, so titleIndex 5 means a save has been written.
        if (saveExists == 1) {
            titleIndex = 5;
        } else {
            titleIndex = 0;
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
        layoutStep = Assets.readByte(6);
        unlockedPlaces = Assets.readByte(7);
        player.itemManager.itemIds = Assets.readInts(8, player.itemManager.itemIds.length);
        player.itemManager.itemCounts = Assets.readInts(9, player.itemManager.itemCounts.length);
        player.itemManager.itemCount = Assets.readInt(10);
        equippedCard = Assets.readByte(11);
        player.flags = Assets.readBytes(12);
        gold = Assets.readInt(13);
        Party.maxStage = Assets.readByte(14);
        cancelCount = Assets.readByte(15);
        gameState.setting = Assets.readByte(16);
        tutorialDone = Assets.readByte(17);
        // The checksum is not stored. It is always recomputed from equippedCard, so it must follow
        // every change to equippedCard.
        equippedBand = levelIndex(equippedCard);
        player.taskAccepted = Assets.readBoolean(21);
        // activeSlot must be loaded before loadSchedule below uses it.
        player.activeSlot = Assets.readByte(22);
        taskIndex = (short) Assets.readInt(23);
        loadSchedule(player.activeSlot);
        board.reset();
        player.progress = Assets.readByte(24);
        flushSave();
    }

    private void newGame() {
        checkHeader();
        saveExists = 0;
        Assets.writeByte((byte) 0, 1);
        // Seven starting stats, written with count 7 to match the array length.
        Assets.writeInts(player.stats = new int[]{1, 0, 20, 10, 10, 300, 70}, 2, 7);
        Assets.writeBytes(slots = new byte[8], 3);
        Assets.writeBytes(cells = new byte[36], 4);
        cells[0] = 1;
        layoutStep = 0;
        Assets.writeByte((byte) 0, 6);
        unlockedPlaces = 4;
        Assets.writeByte((byte) 4, 7);
        Assets.writeInts(player.itemManager.itemIds = new int[30], 8, player.itemManager.itemIds.length);
        player.itemManager.itemIds[0] = 1;
        player.itemManager.itemIds[1] = 87;
        player.itemManager.itemIds[2] = 85;
        Assets.writeInts(player.itemManager.itemCounts = new int[30], 9, player.itemManager.itemCounts.length);
        player.itemManager.itemCounts[0] = 1;
        player.itemManager.itemCounts[1] = 8;
        player.itemManager.itemCounts[2] = 3;
        player.itemManager.itemCount = 3;
        Assets.writeInt(3, 10);
        equippedCard = 1;
        Assets.writeByte((byte) 1, 11);
        equippedBand = levelIndex(equippedCard);
        Assets.writeBytes(player.flags = new byte[2], 12);
        gold = 100;
        Assets.writeInt(100, 13);
        Party.maxStage = 0;
        Assets.writeByte((byte) 0, 14);
        cancelCount = 0;
        Assets.writeByte((byte) 0, 15);
        gameState.setting = 0;
        Assets.writeByte((byte) 0, 16);
        tutorialDone = 0;
        Assets.writeByte((byte) 0, 17);
        tutorialStep = 0;
        player.taskAccepted = false;
        Assets.writeBoolean(false, 21);
        player.activeSlot = 0;
        Assets.writeByte((byte) 0, 22);
        taskIndex = 0;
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
        if (saveExists == 0) {
            // Marks that a save exists. loadSaveFlag turns this into titleIndex 5.
            saveExists = 1;
        }
        Assets.writeByte(saveExists, 1);
        Assets.writeInts(player.stats, 2, player.stats.length);
        Assets.writeBytes(slots, 3);
        Assets.writeBytes(cells, 4);
        Assets.writeByte(layoutStep, 6);
        Assets.writeByte(unlockedPlaces, 7);
        Assets.writeInts(player.itemManager.itemIds, 8, player.itemManager.itemIds.length);
        Assets.writeInts(player.itemManager.itemCounts, 9, player.itemManager.itemCounts.length);
        Assets.writeInt(player.itemManager.itemCount, 10);
        Assets.writeByte(equippedCard, 11);
        Assets.writeBytes(player.flags, 12);
        Assets.writeInt(gold, 13);
        Assets.writeByte(Party.maxStage, 14);
        Assets.writeByte(cancelCount, 15);
        Assets.writeByte(gameState.setting, 16);
        Assets.writeByte(tutorialDone, 17);
        Assets.writeBoolean(player.taskAccepted, 21);
        Assets.writeByte(player.activeSlot, 22);
        Assets.writeInt(taskIndex, 23);
        Assets.writeByte(player.progress, 24);
        // Set only after all records have been written.
        finished = true;
        flushSave();
    }
}
