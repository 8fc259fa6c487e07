package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene and stage board: the areas of the place the hero is in (GameScreen.placeId), their exit
 * table, the background of the current area (GameScreen.areaIndex), the map view of the place with
 * its markers, and the quest-target markers of the world map. One object, held by GameScreen as
 * board and by GameState as sceneBoard. It is built by GameScreen's field initialiser, while
 * GameScreen is still being built, so the constructor only sets its own values; the data loads in
 * the loading step (prepare, shuffle, fill).
 *
 * Data:
 * - /map/scene.thumb, read with Assets.loadTable (the nested .thumb table, see Assets):
 *   entries 0..14 are the places (cell 0 is the town), each a list of areas (action 0, 1, ...),
 *   each area two rows:
 *     row 0, the exits, 8 values per exit (exitOffset is the offset of the exit taken, 0 for the first):
 *       {next area (-1 leaves to the world map, -100 goes to place 14), transition kind 0..2,
 *        x from, x to, depth (the exit's span on the ground; no code reads it),
 *        entry x and z (the hero's place in the next area),
 *        facing on entry (1 or -1, 0 keeps it)}; every area has at least one exit;
 *     row 1, the ground: {map column, map row, background y, walkable depth, floor y}; the
 *       walkable band's top edge is floor y - walkable depth (ItemManager keeps drops below it).
 *   Entry 15 holds one list with the quest-target rows {task type, id, place, area}: type 0 tasks
 *   name an enemy kind (unitType), type 1 tasks an item id. Type 2 tasks name place and area
 *   themselves and need no row.
 * - /map/P_A.png (P the place, A the area, e.g. /map/1_0.png): the background of each area, tiled
 *   across the 720-wide world at the area's background y.
 * - /map/icon4.png (current position), /map/icon8.png (quest target), /map/icon9.png (sealed
 *   treasure-chest scene): the map icons, mapIcons[4], [8] and [9], also drawn in the map legend.
 */
public final class Board {
    /** Width of the world the backgrounds are tiled across (GameScreen's world bounds). */
    private static final int WORLD_WIDTH = 720;

    private final GameScreen game;

    /** Every place's areas, as read by prepare. */
    public int[][][][] places;
    /** Quest-target rows {task type, id, place, area}. */
    private short[][] targets;
    /** Per place, the area that holds the sealed treasure chest, or -1; chosen by shuffle. */
    private byte[] chestArea;
    /** Backgrounds of the current place's areas. */
    private Image[] images;
    /** Progress seen by the last marker rebuild, so settle rebuilds only on a change. */
    private int settledSum;
    private byte[] settledOrder;

    /** The current place's areas: sceneAreas[area][row][value] (row 0 exits, row 1 ground). */
    public int[][][] sceneAreas;
    /** Offset of the exit in use within an area's exit row. */
    public int exitOffset;
    /** Quest-target places: rows {place, area}, never empty once reset has run. */
    public byte[][] targetAreas;
    /** Map icons; [4] current position, [8] quest target, [9] sealed treasure-chest scene. */
    public Image[] mapIcons;

    /**
     * The map view. scrollX/scrollY put the place's grid on screen (the area in focus has its
     * cell at 80, 135); gridX/gridY are where the grid is drawn, gliding after scrollX/scrollY, so
     * the view takes keys once they are equal. baseX/baseY are the view's resting position (the
     * current area, or where the last pan stopped), targetX/targetY where a pan goes.
     */
    public short scrollX, scrollY, targetX, targetY, baseX, baseY;
    public int gridX, gridY;
    /** Cell size (step), gap between cells (margin) and the grid's size (bound). */
    public int stepX, stepY, marginX, marginY, boundX, boundY;

    /** A transition is drawn over the scene; timers and input wait while it runs. */
    public boolean inTransition;
    /** Set when the scene is cleared; the transition code unlocks it when it hands control back. */
    public boolean cursorLocked;
    /** The quest-target markers are on (switched off when a task is abandoned). */
    public boolean markersEnabled;
    /** The current area is a timed target that is counting down. */
    public boolean countingDown;
    /** The current area has been sealed (the area lock is on). */
    public boolean areaSealed;

    public Board(GameScreen game) {
        this.game = game;
        this.stepX = 80;
        this.stepY = 32;
        this.marginX = 16;
        this.marginY = 16;
        this.boundX = this.stepX + this.marginX;
        this.boundY = this.stepY + this.marginY;
        this.scrollX = this.baseX = this.targetX = 80;
        this.scrollY = this.baseY = this.targetY = 135;
        this.gridX = this.scrollX;
        this.gridY = this.scrollY;
        this.targetAreas = new byte[0][];
    }

    // ── Loading step (GameScreen.loadStep frames 8, 9, 11) ─────────────────────────────

    /** Reads the place and quest-target tables. */
    public final void prepare() {
        short[][][][] table = Assets.loadTable("/map/scene.thumb");
        int count = table.length > 15 ? 15 : table.length;
        this.places = new int[count][][][];
        for (int p = 0; p < count; p++) {
            this.places[p] = new int[table[p].length][][];
            for (int a = 0; a < table[p].length; a++) {
                this.places[p][a] = new int[table[p][a].length][];
                for (int r = 0; r < table[p][a].length; r++) {
                    this.places[p][a][r] = new int[table[p][a][r].length];
                    for (int v = 0; v < table[p][a][r].length; v++) {
                        this.places[p][a][r][v] = table[p][a][r][v];
                    }
                }
            }
        }
        this.targets = table.length > 15 && table[15].length > 0 ? table[15][0] : new short[0][];
    }

    /** Picks at random, in every place but the town, the area that holds the sealed chest. */
    public final void shuffle() {
        this.chestArea = new byte[this.places.length];
        for (int p = 0; p < this.places.length; p++) {
            this.chestArea[p] = p == 0 || this.places[p].length < 2 ? -1
                    : (byte) (1 + Assets.randomInt(this.places[p].length - 1));
        }
    }

    /** Loads the map icons. */
    public final void loadIcons() {
        this.mapIcons = new Image[10];
        this.mapIcons[4] = Assets.loadImage("/map/icon4.png");
        this.mapIcons[8] = Assets.loadImage("/map/icon8.png");
        this.mapIcons[9] = Assets.loadImage("/map/icon9.png");
    }

    // ── Scene life cycle (transitions) ──────────────────────────────────────────────────

    /**
     * Releases the scene's backgrounds and locks the cursor until the transition hands control
     * back. The table stays until redraw swaps it, so the outgoing transition can still read it.
     */
    public final void clear() {
        this.images = null;
        this.cursorLocked = true;
        this.areaSealed = false;
        this.countingDown = false;
    }

    /** Builds the scene of the current place (game.placeId): its areas, backgrounds and map grid. */
    public final void buildScene() {
        this.sceneAreas = this.places[this.game.placeId];
        this.images = new Image[this.sceneAreas.length];
        int cols = 0;
        int rows = 0;
        for (int a = 0; a < this.sceneAreas.length; a++) {
            this.images[a] = Assets.loadImage("/map/" + this.game.placeId + "_" + a + ".png");
            cols = Math.max(cols, this.sceneAreas[a][1][0] + 1);
            rows = Math.max(rows, this.sceneAreas[a][1][1] + 1);
        }
        this.boundX = cols * (this.stepX + this.marginX);
        this.boundY = rows * (this.stepY + this.marginY);
        this.resetView();
    }

    /**
     * Rebuilds the quest-target markers from the task in hand (GameScreen.taskGoal and its
     * progress in taskProgress) and sets the map view for a pan from the current area to the first
     * target area of this place. Called when a task is taken or loaded, and by the transitions.
     */
    public final void reset() {
        this.markersEnabled = this.game.taskGoal != null;
        this.countingDown = false;
        this.mark();
        this.resetView();
        for (int i = 0; i < this.targetAreas.length; i++) {
            if (this.targetAreas[i][0] == this.game.placeId) {
                this.targetX = (short) this.focusX(this.targetAreas[i][1]);
                this.targetY = (short) this.focusY(this.targetAreas[i][1]);
                break;
            }
        }
    }

    /** The town's per-frame upkeep: drops the markers of targets that have been reached. */
    public final void settle() {
        if (this.markersEnabled && (this.game.taskGoal != this.settledOrder || this.progress() != this.settledSum)) {
            this.mark();
        }
    }

    /** The map view opened from the menu: it rests on the current area. */
    public final void resetView() {
        this.baseX = this.targetX = this.scrollX = (short) this.focusX(this.game.areaIndex);
        this.baseY = this.targetY = this.scrollY = (short) this.focusY(this.game.areaIndex);
        this.gridX = this.scrollX;
        this.gridY = this.scrollY;
    }

    // ── Drawing ─────────────────────────────────────────────────────────────────────────

    /** Draws the current area's background, tiled across the world, through the viewport. */
    public final void render(SpriteRenderer renderer) {
        if (this.images == null || this.game.areaIndex >= this.images.length || this.images[this.game.areaIndex] == null) {
            return;
        }
        Image image = this.images[this.game.areaIndex];
        int y = this.sceneAreas[this.game.areaIndex][1][2];
        for (int x = 0; x < WORLD_WIDTH; x += image.getWidth()) {
            renderer.drawIfVisible(image, x, y, 0, 20);
        }
    }

    /**
     * Draws the place's areas as a grid of cells at gridX/gridY, which glide 16 pixels a frame
     * toward scrollX/scrollY. Areas whose first exit leaves the place are drawn darker.
     */
    public final void drawMap(SpriteRenderer renderer) {
        this.gridX = this.glide(this.gridX, this.scrollX);
        this.gridY = this.glide(this.gridY, this.scrollY);
        if (this.sceneAreas == null) {
            return;
        }
        Graphics g = renderer.graphics;
        for (int a = 0; a < this.sceneAreas.length; a++) {
            int x = this.cellX(a);
            int y = this.cellY(a);
            g.setColor(this.sceneAreas[a][0][0] < 0 ? 0x9c7a3c : 0xe8d8a0);
            g.fillRect(x, y, this.stepX, this.stepY);
            g.setColor(0x5a3a10);
            g.drawRect(x, y, this.stepX - 1, this.stepY - 1);
        }
    }

    /**
     * Draws the markers over the map grid: the sealed chest, the quest targets of this place
     * (while enabled) and the current position, which blinks while a timed target counts down
     * here. The chest marker blinks while the area is sealed.
     */
    public final void drawOverlay(SpriteRenderer renderer) {
        if (this.sceneAreas == null) {
            return;
        }
        boolean blink = this.game.frameCycle % 4 < 2;
        byte chest = this.chestArea[this.game.placeId];
        if (chest >= 0 && chest < this.sceneAreas.length && (!this.areaSealed || blink)) {
            renderer.drawImage(this.mapIcons[9], this.cellX(chest) + this.stepX / 2, this.cellY(chest) + this.stepY / 2, 0, 3);
        }
        if (this.markersEnabled) {
            for (int i = 0; i < this.targetAreas.length; i++) {
                if (this.targetAreas[i][0] == this.game.placeId && this.targetAreas[i][1] < this.sceneAreas.length) {
                    renderer.drawImage(this.mapIcons[8], this.cellX(this.targetAreas[i][1]) + this.stepX / 2, this.cellY(this.targetAreas[i][1]) + this.stepY / 2, 0, 33);
                }
            }
        }
        if (!this.countingDown || blink) {
            renderer.drawImage(this.mapIcons[4], this.cellX(this.game.areaIndex) + this.stepX / 2, this.cellY(this.game.areaIndex) + this.stepY / 2, 0, 3);
        }
    }

    /** Draws a quest-target marker at a screen point (the world map's places), while enabled. */
    public final void drawMarker(SpriteRenderer renderer, int x, int y, int anchor) {
        if (this.markersEnabled) {
            renderer.drawImage(this.mapIcons[8], x, y, 0, anchor);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────────────

    /**
     * targetAreas gets a row {place, area} for every target of the task not yet reached; with none,
     * the one row is the current place, so a cursor set from targetAreas[0][0] stays on the map.
     */
    private void mark() {
        byte[][] rows = new byte[16][];
        int n = 0;
        byte[] order = this.game.taskGoal;
        short[] done = this.game.taskProgress;
        if (this.markersEnabled && order != null && done != null && order.length > 0) {
            int step = order[0] == 1 ? 2 : 3;
            for (int j = 1; j + step - 1 < order.length && j + step - 1 < done.length && n < rows.length; j += step) {
                boolean open;
                if (order[0] == 0) {
                    open = done[j + 2] < order[j + 2];
                } else if (order[0] == 1) {
                    open = done[j + 1] < order[j + 1];
                } else {
                    open = order[j + 2] == 0 || done[j + 2] > 0;
                }
                if (!open) {
                    continue;
                }
                if (order[0] == 2) {
                    rows[n++] = new byte[]{order[j], order[j + 1]};
                } else {
                    for (int t = 0; t < this.targets.length && n < rows.length; t++) {
                        if (this.targets[t][0] == order[0] && this.targets[t][1] == order[j]) {
                            rows[n++] = new byte[]{(byte) this.targets[t][2], (byte) this.targets[t][3]};
                        }
                    }
                }
            }
        }
        if (n == 0) {
            rows[n++] = new byte[]{this.game.placeId, this.game.areaIndex};
        }
        this.targetAreas = new byte[n][];
        System.arraycopy(rows, 0, this.targetAreas, 0, n);
        this.settledOrder = order;
        this.settledSum = this.progress();
    }

    private int progress() {
        int sum = 0;
        if (this.game.taskProgress != null) {
            for (int i = 0; i < this.game.taskProgress.length; i++) {
                sum += this.game.taskProgress[i];
            }
        }
        return sum;
    }

    /** The view position that puts an area's cell at (80, 135). */
    private int focusX(int area) {
        return 80 - this.gridCoord(area, 0) * (this.stepX + this.marginX);
    }

    private int focusY(int area) {
        return 135 - this.gridCoord(area, 1) * (this.stepY + this.marginY);
    }

    /** An area's map column (which 0) or row (which 1); 0 before the place is built. */
    private int gridCoord(int area, int which) {
        return this.sceneAreas != null && area >= 0 && area < this.sceneAreas.length ? this.sceneAreas[area][1][which] : 0;
    }

    private int cellX(int area) {
        return this.gridX + this.gridCoord(area, 0) * (this.stepX + this.marginX);
    }

    private int cellY(int area) {
        return this.gridY + this.gridCoord(area, 1) * (this.stepY + this.marginY);
    }

    private int glide(int from, int to) {
        return from < to ? Math.min(from + 16, to) : Math.max(from - 16, to);
    }
}
