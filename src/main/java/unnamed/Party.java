package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The player, party and battle model: the hero actor, the field actors, the one ItemManager, the
 * dropped items, the hero's stats and skill levels, and the story progress statics. One instance,
 * created by GameScreen's field initialiser while GameScreen is still being built, so the
 * constructor stores the owner and allocates, and touches nothing of the owner.
 *
 * Data, read through Assets.loadTable (the nested .thumb table: u8 count of entries, per entry a
 * u8 count of sub-entries, per sub-entry a u8 count of rows, per row a u8 count of shorts):
 * - Field section "/field/s<id>.thumb" (loadSection): entry 0, sub-entry 0 holds one row per unit,
 *   {type, variant, x, z, hp, level, exp}: type is the unitType (0/1 player side, 2..13
 *   enemies), variant its rank, x/z the ground position, hp its maximum HP (maxHitPoints), level and
 *   exp what a kill shows and gives (unitLevel / expReward, passed back to gainKillExp).
 * - Unit sprite set "/unit/u<type>.thumb", one per unitType, with image "/unit/u<type>.png":
 *   entry 0 frameTable [action][step] = {spriteFrame[, dx, dy]};
 *   entry 1 actionParams [action][0] = {nextAction, loop, cancelable};
 *   entry 2 attack rows [phase][0] = {damage, collisionType, projectileMode} (attackTable[type]);
 *   entry 3 frames [frame][row]: row 1 = box {l, t, r, b}, rows 2.. = pieces {module, transform, dx, dy};
 *   entry 4 modules [module][0] = {imageIdx, x, y, w, h}.
 * - Unit names "/field/names.bin" (labels[type][variant]): u8 types; per type u8 variants; per
 *   variant a readUTF string.
 */
public final class Party {
    // Story progress, one pair for every unlock site. stage is the current (pending) story stage,
    // -1 when none is pending: the script number ScriptRunner loads. maxStage is the highest stage
    // reached, only ever raised (raising it sets stage too); it is what the save keeps (record 14),
    // so a loaded game starts with nothing pending and replays no story stage.
    public static byte stage = -1;
    public static byte maxStage;
    public static boolean overlayShown;
    public static int overlayId;
    public static int overlayX;
    public static int overlayY;

    // Script state of ScriptRunner (opcodes 6, 9, 10, 12, 13, 16); updateScene steps the moves and
    // resumes the script when a paused command is over.
    public static byte[] followerIndices = new byte[]{-1, -1, -1};
    public static byte[] swapIndices = new byte[2];
    public static byte actionTimer;
    public static byte cameraMode;
    public static byte actorIndex;
    public static short stepX;
    public static short stepY;
    public static short stepZ;
    public static boolean moving;
    public static boolean animating;
    public static boolean effectReversed;
    public static boolean effectActive;
    public static short markerX;
    public static short markerY;
    public static byte markerType;
    public static boolean markerVisible;
    public static boolean swapping;

    public GameScreen owner;
    /** The hero (unitType 0); also actors[0] on the field. hp/maxHp are hitPoints/maxHitPoints, mp/maxMp mana/maxMana. */
    public ActionController player;
    public ActionController[] actors;
    public ItemManager itemManager;
    /** Dropped items, one short[16] per slot (see ItemManager.spawnItem). */
    public short[][] droppedItems = new short[10][16];
    public Snapshot snapshot = new Snapshot();
    public boolean hasPickup;
    public boolean refusalNoted;
    public byte pickupSlot = -1;
    public Layout layout = new Layout();

    // Hero stats: {level, experience, attack, defense, agility, maxHp, maxMp} (record 2 of the save).
    public int[] stats = new int[]{1, 0, 20, 10, 10, 300, 70};
    /** The equipped gear's row of GameScreen.cardStats (applyStats). */
    private int[] gear = new int[9];
    /** Level of each of the two skills (recipe rows); 0 is not learnt. */
    public int[] skillLevels = new int[2];
    public Member[] members = new Member[]{new Member()};
    public boolean levelUpShown;
    public int levelUpTimer;
    public int rewardStage;
    public int rewardTimer;
    public int popupType;
    public boolean evolvePrompt;
    public boolean evolving;
    public boolean upgraded;

    // Battle state read by ActionController.
    /** attackTable[type][phase] = {damage, collisionType, projectileMode}, filled as unit types load. */
    public short[][][] attackTable = new short[14][][];
    private byte[][][][] frameTables = new byte[14][][][];
    private byte[][][] actionTables = new byte[14][][];
    private short[][][][] partTables = new short[14][][][];
    private short[][][] moduleTables = new short[14][][];
    private javax.microedition.lcdui.Image[][] sheets = new javax.microedition.lcdui.Image[14][];
    public String[][] unitNames;
    public boolean[] statusFlags = new boolean[2];
    private int[] statusTimers = new int[2];
    public byte focusedUnit = -1;
    public boolean landed;
    public int landTimer;
    public int eventState;
    public boolean specialMode;
    public int remainingEnemies;
    public int killCount;

    // Hero input and field flow.
    /** A task is accepted (save record 21); ItemManager's task-item drop bonus and updateTaskProgress need it. */
    public boolean taskAccepted;
    public boolean acting;
    public boolean holding;
    public int actionCount;
    public int lockTimer;
    public boolean locked;
    public int moveCount;
    public int pendingId = -1;
    public int selectedIndex;
    public boolean frozen;
    public int pendingAction;
    public boolean[] hitFlags = new boolean[8];
    public int[][] scoreTable = new int[8][2];
    public int[][] statusTable = new int[8][2];

    // Menu and save state kept for GameScreen: the running task's list (record 22: 0 the quest
    // NPC's, 1 the stage NPC's), the list being browsed, the progress byte (record 24), the flags
    // (record 12), the stats before the last level change and the last reward's values.
    public byte activeSlot;
    public byte selectedLevel;
    public byte progress;
    public byte[] flags = new byte[2];
    public int[] savedStats = new int[7];
    public int[] levelSnapshot = new int[2];
    public int turnCount;
    public int pendingCommand;
    public int pendingCounter;
    // Read by GameState's tip, confirm and HUD-slot panels: the quest tier, the tip shown (1: the
    // ape cannot break the shield) and its timer, the confirm panel with its texts by enemy type,
    // the HUD slot flags, the map side, the dialog chapter, the skill card
    // images by levelIndex, the task panel's target names and stage type.
    public int questStage;
    public int tipState;
    public int tipTimer;
    public boolean confirmVisible;
    public String[] tipTexts;
    public boolean[] hudSlotFlags = new boolean[4];
    public int currentSide;
    public int chapter;
    public javax.microedition.lcdui.Image[][] cardImages = new javax.microedition.lcdui.Image[5][1];
    public boolean loaded;
    public String[][] targetNames;
    public int stageType;

    // Hero placement kept for the field flow (GameScreen.7): the home spot, the spot to go back to,
    // the move state and speed; the last battle's outcome and grids (null until a battle sets them).
    public int homeX;
    public int homeY;
    public int prevX;
    public int prevY;
    public int moveState;
    public int velocity;
    public boolean ended;
    public boolean won;
    public int[][] enemyGrid;
    public int[][] unitGrid;

    /** The item effect being played, {id, frame}; null when none runs (playEffect / tickEffects). */
    public int[] itemEffect;
    /** Floating numbers over the field, {id, x, y, value, age} per row; age 0 is a free row. */
    private int[][] popups = new int[4][5];

    public static final class Snapshot {
        // The hero's box on the ground plane (x, depth) for item pickup, refreshed by updateField.
        public int heroLeft;
        public int heroTop;
        public int heroRight;
        public int heroBottom;
        public int heroDepth;
        public int depthMargin;
        public int heroCell;
        public int pickupDelay;
    }

    public static final class Layout {
        /** ids[0]: the hero's equipment id (GameScreen.equippedCard); ids[1..]: the section's unit types. */
        public int[] ids = new int[1];
    }

    public static final class SkillSet {
        public int[] mainIds = new int[]{-1, -1, -1};
        public int[] subIds = new int[]{-1, -1, -1};
    }

    public static final class Member {
        public SkillSet skillSet = new SkillSet();
    }

    public Party(GameScreen owner) {
        this.owner = owner;
        this.player = new ActionController(owner);
        this.player.unitType = 0;
        // Continue enters the town without placing the hero: he starts where the town's other
        // arrivals put him (x 40, z 280), clear of its exit on the left edge.
        this.player.setPosition(40, 0, 280);
        this.actors = new ActionController[]{this.player};
        this.itemManager = new ItemManager(this, owner);
    }

    // ---- hero and stats -------------------------------------------------------------------

    /** Experience needed to leave level lv, as the status page shows it (4L² + 7L + 52). */
    private static int expFor(int lv) {
        return 4 * lv * lv + 7 * lv + 52;
    }

    /**
     * Raises the level while the experience covers it; each level spends its experience (the
     * status page counts toward the next level), adds to the stats and shows the level-up popup.
     */
    public void applyLevel(int level) {
        this.stats[0] = level;
        while (this.stats[0] < 99 && this.stats[1] >= expFor(this.stats[0])) {
            this.stats[1] -= expFor(this.stats[0]);
            this.stats[0]++;
            this.stats[2] += 3;
            this.stats[3] += 2;
            this.stats[4] += 1;
            this.stats[5] += 20;
            this.stats[6] += 5;
            this.levelUpShown = true;
            this.levelUpTimer = 0;
        }
        refreshHero();
    }

    /**
     * Equips the hero with the gear row table[equippedCard] of GameScreen.cardStats, {attack,
     * defense, agility, hp, rage, ...}: hp and rage raise the hero's maximum HP and MP, attack and
     * defense count in the hit pass.
     */
    public void applyStats(int[][] table) {
        this.layout.ids[0] = this.owner.equippedCard;
        this.gear = table[this.layout.ids[0]];
        this.player.maxHitPoints = this.stats[5] + this.gear[3];
        this.player.maxMana = this.stats[6] + this.gear[4];
        if (this.player.hitPoints > this.player.maxHitPoints) {
            this.player.hitPoints = this.player.maxHitPoints;
        }
        if (this.player.mana > this.player.maxMana) {
            this.player.mana = this.player.maxMana;
        }
    }

    /** Syncs the hero with the stats and the equipped row: alive, visible, hp/mp within their maxima. */
    public void refreshHero() {
        // The equipped row counts wherever it came from (a loaded save sets only equippedCard).
        applyStats(this.owner.cardStats);
        if (this.player.hitPoints <= 0) {
            this.player.hitPoints = this.player.maxHitPoints;
        }
        // The hero's unitLevel is its level (the HUD counter, the level-10 death rule).
        this.player.unitLevel = (byte) this.stats[0];
        this.player.visible = true;
        this.acting = false;
    }

    /** A kill of a level-`level` unit gives `exp` experience; the level-up check follows. */
    public void gainKillExp(byte level, int exp) {
        this.stats[1] += exp;
        applyLevel(this.stats[0]);
    }

    // ---- the field --------------------------------------------------------------------------

    /** Loads field section id: the hero stays actors[0], each row becomes a unit. */
    public void loadSection(byte id) {
        short[][][][] table = Assets.loadTable("/field/s" + id + ".thumb");
        short[][] rows = table == null || table.length == 0 || table[0].length == 0 ? new short[0][] : table[0][0];
        ActionController[] list = new ActionController[rows.length + 1];
        int[] ids = new int[rows.length + 1];
        ids[0] = this.layout.ids[0];
        list[0] = this.player;
        for (int i = 0; i < rows.length; i++) {
            ActionController unit = new ActionController(this.owner);
            unit.unitType = (byte) rows[i][0];
            unit.variant = (byte) rows[i][1];
            unit.setPosition(rows[i][2], 0, rows[i][3]);
            unit.maxHitPoints = rows[i][4];
            unit.hitPoints = unit.maxHitPoints;
            unit.unitLevel = (byte) rows[i][5];
            unit.expReward = rows[i][6];
            setUp(unit);
            ids[i + 1] = unit.unitType;
            list[i + 1] = unit;
        }
        this.actors = list;
        this.layout.ids = ids;
        reset();
    }

    /**
     * Gives a unit its type's sprite set (loaded once per type), its AI (enemies) and a facing
     * toward the hero. Must run before the unit's first startAction.
     */
    private void setUp(ActionController unit) {
        if (this.unitNames == null) {
            loadLabels();
        }
        int t = unit.unitType;
        if (this.frameTables[t] == null) {
            short[][][][] data = Assets.loadTable("/unit/u" + t + ".thumb");
            this.frameTables[t] = new byte[data[0].length][][];
            for (int a = 0; a < data[0].length; a++) {
                this.frameTables[t][a] = new byte[data[0][a].length][];
                for (int f = 0; f < data[0][a].length; f++) {
                    this.frameTables[t][a][f] = new byte[data[0][a][f].length];
                    for (int k = 0; k < data[0][a][f].length; k++) {
                        this.frameTables[t][a][f][k] = (byte) data[0][a][f][k];
                    }
                }
            }
            this.actionTables[t] = new byte[data[1].length][3];
            for (int a = 0; a < data[1].length; a++) {
                for (int k = 0; k < 3; k++) {
                    this.actionTables[t][a][k] = (byte) data[1][a][0][k];
                }
            }
            this.attackTable[t] = new short[data[2].length][];
            for (int a = 0; a < data[2].length; a++) {
                this.attackTable[t][a] = data[2][a][0];
            }
            this.partTables[t] = data[3];
            this.moduleTables[t] = new short[data[4].length][];
            for (int a = 0; a < data[4].length; a++) {
                this.moduleTables[t][a] = data[4][a][0];
            }
            this.sheets[t] = new javax.microedition.lcdui.Image[]{Assets.loadImage("/unit/u" + t + ".png")};
        }
        unit.frameTable = this.frameTables[t];
        unit.actionParams = this.actionTables[t];
        unit.setFrameParts(this.partTables[t]);
        unit.setModuleRects(this.moduleTables[t]);
        unit.images = this.sheets[t];
        unit.visible = true;
        if (t > 1) {
            unit.aiPlanner = new ActionPlanner(unit.unitType, unit.variant, this.owner);
            unit.facingRight = unit.posX > this.player.posX;
        }
    }

    private void loadLabels() {
        InputStream stream = GameState.openResource(getClass(), "/field/names.bin");
        if (stream == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(stream);
            this.unitNames = new String[in.readUnsignedByte()][];
            for (int t = 0; t < this.unitNames.length; t++) {
                this.unitNames[t] = new String[in.readUnsignedByte()];
                for (int v = 0; v < this.unitNames[t].length; v++) {
                    this.unitNames[t][v] = in.readUTF();
                }
            }
            in.close();
        } catch (IOException e) {
        }
    }

    /** Restarts the loaded section: units alive and idle, no drops, kills and targets cleared. */
    public void reset() {
        loadHeroSprites();
        this.remainingEnemies = 0;
        for (int i = 0; i < this.actors.length; i++) {
            ActionController unit = this.actors[i];
            if (unit.unitType > 1) {
                unit.hitPoints = unit.maxHitPoints;
                unit.visible = true;
                this.remainingEnemies++;
                for (int k = 0; k < unit.aiPlanner.actionQueue.length; k++) {
                    unit.aiPlanner.actionQueue[k] = -1;
                    unit.aiPlanner.commandQueue[k] = -1;
                }
            }
            unit.startAction((byte) 0, true, true);
        }
        for (int i = 0; i < this.droppedItems.length; i++) {
            this.droppedItems[i][0] = 0;
        }
        this.hasPickup = false;
        this.refusalNoted = false;
        this.pickupSlot = -1;
        this.focusedUnit = -1;
        this.eventState = 0;
        this.landed = false;
        this.landTimer = 0;
        this.killCount = 0;
        refreshHero();
    }

    /** Adds a field unit of the given type next to the hero. */
    public void pushUnit(byte type) {
        ActionController unit = new ActionController(this.owner);
        unit.unitType = type;
        unit.setPosition(this.player.posX, 0, this.player.posZ);
        setUp(unit);
        unit.startAction((byte) 0, true, true);
        ActionController[] list = new ActionController[this.actors.length + 1];
        System.arraycopy(this.actors, 0, list, 0, this.actors.length);
        list[this.actors.length] = unit;
        this.actors = list;
        if (type > 1) {
            this.remainingEnemies++;
        }
    }

    /** Marks the type of unit the hero is about to place (pendingId). */
    public void placeUnit(byte type) {
        this.pendingId = type;
    }

    /** In free-map mode, enters the place of the given cell at its first area (its section). */
    public void selectStage(byte cell) {
        this.pendingId = cell;
        this.selectedIndex = 0;
        enterArea((byte) 0);
    }

    /** Clears the field before a stage: only the hero stays, no drops, no schedule. */
    public void prepareStage() {
        this.actors = new ActionController[]{this.player};
        this.layout.ids = new int[]{this.layout.ids[0]};
        for (int i = 0; i < this.droppedItems.length; i++) {
            this.droppedItems[i][0] = 0;
        }
        this.remainingEnemies = 0;
        this.specialMode = false;
        clearSchedule();
        refreshHero();
    }

    /** The hero sets off (moveState 1) with nothing locked. */
    public void startMoving() {
        this.moveState = 1;
        this.locked = false;
        this.acting = false;
    }

    /** Counts one finished move of the hero. */
    public void recordMoves() {
        this.moveCount++;
    }

    /** Ends the hero's moves (moveState 0) and drops what was pending. */
    public void finishMoves() {
        this.moveState = 0;
        this.moveCount = 0;
        clearSchedule();
    }

    /** Drops any pending command of the hero. */
    public void clearSchedule() {
        this.pendingId = -1;
        this.popupType = 0;
        this.holding = false;
    }

    /** Forgets the kills and the selection of the last stage. */
    public void clearHistory() {
        this.killCount = 0;
        this.selectedIndex = 0;
    }

    // ---- hero input and selection -------------------------------------------------------------

    /** Selects the nearest standing enemy (selectedIndex); focusedUnit is its type, -1 when none. */
    public void updateSelection() {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < this.actors.length; i++) {
            ActionController unit = this.actors[i];
            if (unit.unitType > 1 && unit.hitPoints > 0 && unit.visible) {
                int dist = Math.abs(unit.posX - this.player.posX) + Math.abs(unit.posZ - this.player.posZ);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = i;
                }
            }
        }
        if (best < 0) {
            this.focusedUnit = -1;
            return;
        }
        this.selectedIndex = best;
        this.focusedUnit = this.actors[best].unitType;
    }

    /**
     * The hero's keys: arrows walk (action 1) in eight directions, 5/fire attacks (action 2), '9'
     * asks for the transform, '1'/'3' use the giant ape's skills. A defeated hero takes none, or a
     * walk would revive it.
     */
    public void applyInput() {
        if (this.player.hitPoints <= 0) {
            return;
        }
        int dx = KeyState.isHeld(16400) ? -4 : (KeyState.isHeld(32832) ? 4 : 0);
        int dz = KeyState.isHeld(4100) ? -3 : (KeyState.isHeld(8448) ? 3 : 0);
        if (KeyState.wasPressed(512) && this.player.unitType == 0) {
            // '9' asks for the transform: in the prologue (cell 13) or once the first quest is
            // claimed (else the "not now" panel), and only with more rage than 30 (else the hint
            // of hintState 7).
            if (this.owner.slots[0] != 2 && this.owner.placeId != 13) {
                this.owner.charging = true;
            } else if (this.player.mana > 30) {
                this.evolvePrompt = true;
            } else {
                this.owner.setHint((byte) 7);
            }
        } else if (KeyState.wasPressed(10) && this.player.unitType == 1) {
            // '1' and '3' as the giant ape: skill 0 and skill 1 (attack phases 4 and 5), learned
            // at the forge or lit in the prologue's boss area, paid in rage by the skill's level.
            int k = KeyState.wasPressed(2) ? 0 : 1;
            int level = Math.max(1, this.skillLevels[k]);
            int cost = k == 0 ? 5 + 5 * level : 20 + 10 * level;
            if (this.skillLevels[k] == 0 && !(this.owner.placeId == 13 && this.owner.areaIndex == 2)) {
                this.popupType = 2;
            } else if (this.player.mana >= cost) {
                this.player.mana -= cost;
                this.player.queueAction((byte) (k == 0 ? 10 : 12));
            }
        } else if (KeyState.wasPressed(262176)) {
            this.player.queueAction((byte) 2);
        } else if (dx != 0 || dz != 0) {
            this.player.moveDeltaX = (byte) dx;
            this.player.moveDeltaY = (byte) dz;
            if (dx != 0) {
                // facingRight is the authored (left-facing) pose: it moves -x on frame steps.
                this.player.facingRight = dx < 0;
            }
            this.player.queueAction((byte) 1);
        }
    }

    /** Starts the effect of item id (87, the cloud ride of the charge bonus); tickEffects steps it. */
    public void playEffect(int id) {
        this.itemEffect = new int[]{id, 0};
    }

    /** One frame of the running item effect; it ends after the 12 frames of the screen transition. */
    public void tickEffects() {
        if (++this.itemEffect[1] > 12) {
            this.itemEffect = null;
        }
    }

    /** Shows value (e.g. the HP a potion gave) rising from (x, y) for 15 frames. */
    public void spawnPopup(byte id, int x, int y, int z, int value) {
        for (int i = 0; i < this.popups.length; i++) {
            if (this.popups[i][4] == 0) {
                this.popups[i][0] = id;
                this.popups[i][1] = x;
                this.popups[i][2] = y + z;
                this.popups[i][3] = value;
                this.popups[i][4] = 1;
                return;
            }
        }
    }

    /** The hero lets go of a held key: the hold ends. */
    public void releaseHold() {
        this.holding = false;
    }

    /** Loads the hero's sprite set (frames, hit boxes, image) once. */
    public void loadHeroSprites() {
        if (this.player.frameTable == null) {
            setUp(this.player);
        }
    }

    /** Loading step: the hero gets its sprite set and stands idle. */
    public void resetPose() {
        loadHeroSprites();
        this.player.startAction((byte) 0, true, true);
    }

    /** Loading step: the hero's hit box and depth follow its pose. */
    public void refreshHeroBox() {
        this.player.updateHitBox(this.player.unitType);
        this.player.finishUpdate();
    }

    /** Loading step: no floating hit numbers are left over. */
    public void clearPopups() {
        for (int i = 0; i < this.popups.length; i++) {
            this.popups[i][4] = 0;
        }
    }

    /**
     * An idle field frame: in the giant ape's form (type 1) the rage (mp) runs down, and at 0 the
     * hero is the monkey (type 0) again. The rage comes from the hero's hits (hitPass).
     */
    public void tickCharge() {
        if (this.owner.gameState.hidden) {
            return;
        }
        if (this.player.unitType == 1) {
            if (--this.player.mana <= 0) {
                this.player.mana = 0;
                changeForm((byte) 0);
            }
        }
    }

    /** The hero takes the sprite set of form type (0 monkey, 1 giant ape) and stands idle. */
    public void changeForm(byte type) {
        this.player.unitType = type;
        setUp(this.player);
        this.player.startAction((byte) 0, true, true);
    }

    /**
     * An idle field frame: the hero recovers from a status after the help page's time (a frame is
     * 100 ms): statusFlags[0] the stun (action 11), 4 s; statusFlags[1] the slow walk, 10 s. Life
     * does not come back by itself: the help page's recovery items ('7') give it back.
     */
    public void tickRecovery() {
        for (int i = 0; i < this.statusFlags.length; i++) {
            if (this.statusFlags[i] && ++this.statusTimers[i] >= (i == 0 ? 40 : 100)) {
                this.statusFlags[i] = false;
                this.statusTimers[i] = 0;
            }
        }
    }

    /** An idle field frame: the lock after a claim runs down. */
    public void tickTimers() {
        if (this.lockTimer > 0) {
            this.lockTimer--;
        }
    }

    /** Enters area `area` of the current place: its field section, numbered across the places in order. */
    public void enterArea(byte area) {
        int id = area;
        for (int p = 0; p < this.owner.placeId; p++) {
            id += this.owner.board.places[p].length;
        }
        loadSection((byte) id);
    }

    // ---- kills and defeat ----------------------------------------------------------------------

    public void recordKill() {
        this.killCount++;
        if (this.remainingEnemies > 0) {
            this.remainingEnemies--;
        }
    }

    /** Called on every tick after a unit's defeat ran out (so it must be idempotent): the unit loses the focus. */
    public void onUnitDefeated(byte type, byte variant) {
        if (this.focusedUnit == type) {
            this.focusedUnit = -1;
        }
    }

    /** A 30x3 bar above a unit at world (x, y). */
    public void drawHealthBar(int x, int y, int hp, int maxHp) {
        if (maxHp <= 0) {
            return;
        }
        javax.microedition.lcdui.Graphics g = this.owner.gameState.renderer.graphics;
        int sx = this.owner.camera.toScreenX(x) - 15;
        int sy = this.owner.camera.toScreenY(y) - 8;
        g.setColor(0);
        g.fillRect(sx - 1, sy - 1, 32, 5);
        g.setColor(16711680);
        g.fillRect(sx, sy, (hp < 0 ? 0 : hp) * 30 / maxHp, 3);
    }

    // ---- AnimationPlayer listener --------------------------------------------------------------

    /** A burst of the hero's effect rain hits: every enemy standing takes the hero's attack. */
    public void onBurstStep() {
        for (int i = 0; i < this.actors.length; i++) {
            ActionController unit = this.actors[i];
            if (unit.unitType > 1 && unit.hitPoints > 0 && unit.visible) {
                unit.hitPoints -= (this.stats[2] + this.gear[0]) / 4 + 1;
                unit.launchDefeated(0, 5, 2, 10, true);
            }
        }
    }

    /** The effect rain is over: the hero acts again. */
    public void onAnimationDone() {
        this.acting = false;
        this.specialMode = false;
    }

    // ---- the field loop --------------------------------------------------------------------------

    /** One field frame: the hero, the units and their AI, projectiles, script moves, drops, timers. */
    public void updateField() {
        if (this.owner.gameState.hidden) {
            // Paused (the pause panel shows): nothing moves until the right soft key resumes.
            return;
        }
        loadHeroSprites();
        if (this.evolving) {
            // The prompt was confirmed: the transform into the giant ape costs 10 rage.
            this.evolving = false;
            this.player.mana -= 10;
            changeForm((byte) 1);
        }
        for (int i = 0; i < this.actors.length; i++) {
            ActionController unit = this.actors[i];
            if (unit != this.player && this.owner.screenState != 8) {
                // Outside the field (a transition's step) only the hero moves: a defeated boss
                // would hand on to the transition again and restart it.
                continue;
            }
            if (unit != this.player && unit.aiPlanner != null) {
                if (unit.hitPoints > 0 && unit.currentAction != 8 && unit.currentAction != 9) {
                    unit.aiPlanner.tick(maxStage, this.player, unit.currentAction, Math.abs(unit.posX - this.player.posX), unit);
                } else {
                    // A launched or defeated unit drops its plan, or a queued walk would revive it.
                    for (int k = 0; k < unit.aiPlanner.actionQueue.length; k++) {
                        unit.aiPlanner.actionQueue[k] = -1;
                        unit.aiPlanner.commandQueue[k] = -1;
                    }
                }
            }
            unit.updateState();
            keepOnGround(unit);
            stepRain(unit.mainProjectile);
            stepRain(unit.secondProjectile);
            stepRain(unit.thirdProjectile);
            stepRain(unit.fourthProjectile);
        }
        for (int i = 0; i < this.actors.length; i++) {
            hitPass(this.actors[i], this.actors[i].mainProjectile);
            hitPass(this.actors[i], this.actors[i].secondProjectile);
            hitPass(this.actors[i], this.actors[i].thirdProjectile);
            hitPass(this.actors[i], this.actors[i].fourthProjectile);
        }
        this.acting = this.player.currentAction > 1;
        // The view follows the hero, kept inside the world.
        this.owner.camera.setPosition(Camera.clampX(this.player.posX - 120), Camera.clampY(this.player.screenY - 160));
        this.snapshot.heroLeft = this.player.posX - 12;
        this.snapshot.heroRight = this.player.posX + 12;
        this.snapshot.heroTop = this.player.posZ - 40;
        this.snapshot.heroBottom = this.player.posZ;
        this.snapshot.heroDepth = this.player.posZ;
        this.snapshot.depthMargin = 10;
        this.snapshot.heroCell = this.owner.placeId;
        if (this.snapshot.pickupDelay > 0) {
            this.snapshot.pickupDelay--;
        }
        this.itemManager.updateItems();
        checkExits();
        if (this.landed) {
            this.landTimer++;
        }
        if (this.levelUpShown) {
            this.levelUpTimer++;
        }
        for (int i = 0; i < this.popups.length; i++) {
            if (this.popups[i][4] > 0 && ++this.popups[i][4] > 15) {
                this.popups[i][4] = 0;
            }
        }
        if (this.rewardStage == 1) {
            this.rewardTimer++;
        }
    }

    /**
     * One frame of a scripted scene (state 11): runs the script, steps its pans and moves, and
     * resumes it when a paused command (act, effect, marker, swap) is over.
     */
    public void updateScene() {
        ScriptRunner.execute();
        ScriptRunner.stepPan();
        for (int i = 0; i < this.actors.length; i++) {
            this.actors[i].updateState();
        }
        if (moving) {
            stepScript();
            if (cameraMode == 0 && actorIndex >= 0 && actorIndex < this.actors.length) {
                this.owner.camera.setPosition(this.actors[actorIndex].posX - 120, this.actors[actorIndex].screenY - 160);
            }
        } else if (animating) {
            if (actorIndex < 0 || actorIndex >= this.actors.length || this.actors[actorIndex].currentAction == 0) {
                animating = false;
                ScriptRunner.advance();
            }
        } else if (effectActive || markerVisible) {
            if (--actionTimer <= 0) {
                effectActive = false;
                markerVisible = false;
                ScriptRunner.advance();
            }
        } else if (swapping) {
            swapping = false;
            ScriptRunner.advance();
        }
    }

    /**
     * A running projectile hits the first unit of the other side whose box it overlaps, once:
     * the hero's hits take its attack (stats[2] + gear; twice that as the giant ape), a unit's
     * take its level times 5 less a quarter of the hero's defense (at least 1). A unit left without
     * hp is launched (launchDefeated).
     */
    private void hitPass(ActionController attacker, AnimationPlayer p) {
        if (p == null || !p.running || !p.canHit || p.partIndex < 0) {
            return;
        }
        for (int i = 0; i < this.actors.length; i++) {
            ActionController hitTarget = this.actors[i];
            if ((attacker.unitType < 2 ? hitTarget.unitType > 1 : hitTarget.unitType < 2) && hitTarget.visible && hitTarget.hitPoints > 0
                    && Assets.boxesOverlap(p.boxLeft, p.boxTop, p.boxRight, p.boxBottom, p.baseY - 10, p.baseY + 10,
                    hitTarget.hitLeft, hitTarget.hitTop, hitTarget.hitRight, hitTarget.hitBottom, hitTarget.posZ - 10, hitTarget.posZ + 10)) {
                int damage = attacker.unitType < 2 ? (this.stats[2] + this.gear[0]) * (attacker.unitType + 1) : attacker.unitLevel * 5 - (this.stats[3] + this.gear[1]) / 4;
                hitTarget.hitPoints -= damage < 1 ? 1 : damage;
                if (attacker == this.player) {
                    // The hero's hits raise the rage by the equipped card's 积 (column 5).
                    this.player.mana = Math.min(this.player.maxMana, this.player.mana + this.gear[5]);
                }
                p.canHit = false;
                if (hitTarget.hitPoints <= 0) {
                    hitTarget.launchDefeated(0, 5, 2, 10, true);
                }
                return;
            }
        }
    }

    /**
     * Once the area is clear, the hero walking into one of its exits (row 0 of the area: x from to
     * x to) starts the outgoing transition to where the exit leads (board.exitOffset). The town's exits
     * are open (units left over from the last field do not count there), except while the
     * tutorial runs and is not at its map step (phase 6), the only map it can show. Other states
     * (a transition's step) have none.
     */
    private void checkExits() {
        int[][][] script = this.owner.board.sceneAreas;
        boolean shut = this.owner.screenState == 8 ? this.remainingEnemies > 0
                : this.owner.screenState != 1 || (this.owner.tutorialDone == 0 && this.owner.tutorialStep != 6);
        if (script == null || shut || this.owner.transitionKind != 0 || this.owner.board.inTransition) {
            return;
        }
        int[] exits = script[this.owner.areaIndex][0];
        for (int pc = 0; pc + 7 < exits.length; pc += 8) {
            if (this.player.posX >= exits[pc + 2] && this.player.posX <= exits[pc + 3]) {
                this.owner.board.exitOffset = pc;
                // The incoming transition reads its kind from row depth: the area left, or row 0
                // of the next place when the exit leads out to the world map (-1, or -100).
                this.owner.depth = exits[pc] < 0 ? 0 : this.owner.areaIndex;
                this.owner.transitionKind = 1;
                this.owner.gameState.transitionStepX = 0;
                this.owner.gameState.transitionStepY = 0;
                this.owner.board.inTransition = true;
                return;
            }
        }
    }

    /** Keeps a unit within the area's walkable band (top edge to y 370) and x 20 to 700, as ItemManager keeps items. */
    private void keepOnGround(ActionController unit) {
        int[][][] script = this.owner.board.sceneAreas;
        int top = script == null || this.owner.areaIndex >= script.length ? 0 : script[this.owner.areaIndex][1][4] - script[this.owner.areaIndex][1][3];
        unit.setPosition(Math.max(20, Math.min(700, unit.posX)), unit.posY, Math.max(top, Math.min(370, unit.posZ)));
    }

    private void stepRain(AnimationPlayer effect) {
        if (effect != null && effect.enabled) {
            effect.updateEffects(this.owner.camera, this.owner);
            effect.updateBursts(this.owner.camera);
        }
    }

    /** Steps a scripted move (opcodes 6 and 10) until its frames run out, then resumes the script. */
    private void stepScript() {
        if (!moving || actorIndex < 0 || actorIndex >= this.actors.length) {
            return;
        }
        ActionController unit = this.actors[actorIndex];
        unit.setPosition(unit.posX + stepX, unit.posY + stepY, unit.posZ + stepZ);
        for (int k = 0; k < followerIndices.length; k++) {
            if (followerIndices[k] >= 0 && followerIndices[k] < this.actors.length) {
                ActionController f = this.actors[followerIndices[k]];
                f.setPosition(f.posX + stepX, f.posY + stepY, f.posZ + stepZ);
            }
        }
        if (--actionTimer <= 0) {
            moving = false;
            // The followers belong to this move only (opcode 6); a later single move (10) has none.
            followerIndices[0] = followerIndices[1] = followerIndices[2] = -1;
            ScriptRunner.advance();
        }
    }

    // ---- drawing ----------------------------------------------------------------------------------

    /** Town: the hero alone. */
    public void drawTown(Camera camera) {
        loadHeroSprites();
        this.player.draw(camera);
    }

    /** Field (and the scripted scene): the units back to front by depth. */
    public void drawBattle(Camera camera) {
        ActionController[] order = new ActionController[this.actors.length];
        System.arraycopy(this.actors, 0, order, 0, order.length);
        for (int i = 1; i < order.length; i++) {
            ActionController a = order[i];
            int j = i - 1;
            while (j >= 0 && order[j].posZ > a.posZ) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = a;
        }
        for (int i = 0; i < order.length; i++) {
            order[i].draw(camera);
        }
    }

    /** The units' projectiles and the floating numbers, over the field (through the renderer's viewport). */
    public void drawEffects(SpriteRenderer renderer) {
        renderer.graphics.setColor(65280);
        for (int i = 0; i < this.popups.length; i++) {
            if (this.popups[i][4] > 0) {
                renderer.graphics.drawString("+" + this.popups[i][3], renderer.viewport.toScreenX(this.popups[i][1]),
                        renderer.viewport.toScreenY(this.popups[i][2]) - this.popups[i][4] * 2, 33);
            }
        }
        for (int i = 0; i < this.actors.length; i++) {
            drawProjectile(this.actors[i].mainProjectile, renderer.viewport);
            drawProjectile(this.actors[i].secondProjectile, renderer.viewport);
            drawProjectile(this.actors[i].thirdProjectile, renderer.viewport);
            drawProjectile(this.actors[i].fourthProjectile, renderer.viewport);
        }
    }

    /** The level-up popup: a panel with the new level, shown until closed (levelUpShown). */
    public void drawLevelUp() {
        if (!this.levelUpShown) {
            return;
        }
        javax.microedition.lcdui.Graphics g = this.owner.gameState.renderer.graphics;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(70, 130, 100, 40);
        g.setColor(16776960);
        g.drawRect(70, 130, 99, 39);
        g.drawString("" + this.stats[0], 120, 140, 17);
    }

    /** A projectile in flight, and the falling effects and bursts of an effect rain. */
    private static void drawProjectile(AnimationPlayer p, Camera camera) {
        if (p == null) {
            return;
        }
        if (p.running) {
            p.draw(camera);
        }
        if (p.enabled) {
            for (int i = 0; i < p.effects.length; i++) {
                if (p.effects[i][0] != 0) {
                    p.drawFrame(camera, p.effectPart, p.effects[i][1], p.effects[i][3] - p.effects[i][2]);
                }
            }
            for (int i = 0; i < p.bursts.length; i++) {
                if (p.bursts[i][0] != 0) {
                    p.drawFrame(camera, p.burstPart, p.bursts[i][1], p.bursts[i][3] - p.bursts[i][2]);
                }
            }
        }
    }
}
