package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5, 6, 15 and 16 (new game, continue, cutscenes, save and reload) in one game, in order:
 * a new game's prologue, a cloud ride home that saves, back to the title and Continue, and a
 * restart over the save; plus the save round trip and ScriptRunner's markers and pans.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsBTest {

    @Test public void t1Job05NewGame() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "newGame"); }
    @Test public void t2Job15Cutscene() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "cutscene"); }
    @Test public void t3ScriptMarkersAndPan() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "markersAndPan"); }
    @Test public void t4Job16SaveOnGoingHome() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "saveGoingHome"); }
    @Test public void t5Job06Continue() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "continueGame"); }
    @Test public void t6SaveRoundTrip() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "saveRoundTrip"); }
    @Test public void t7Job05RestartClearsSave() throws Throwable { GameRun.inGame("unnamed.JobsBTest", "restartClearsSave"); }

    /** A fresh game offers no Continue; new game runs newGame, the story scroll and the prologue's cutscene. */
    public static void newGame() {
        final GameScreen g = Driver.game;
        Driver.bootToTitle(-7);
        assertEquals(0, g.saveExists);
        Driver.key(-3);
        assertEquals("no continue entry: left from new game wraps to exit", 4, g.titleIndex);
        cursorToNewGame();
        Driver.key(-5);
        Driver.awaitState(10, 2);
        Driver.awaitState(16, 10);
        assertEquals(100, g.gold);
        assertEquals(3, g.player.itemManager.itemCount);
        assertEquals(0, record(1)[0]);
        assertEquals(100, savedInt(13));
        Driver.await("the story's end", 30, new Driver.Condition() {
            public boolean holds() {
                return g.barDone;
            }
        });
        Driver.key(48);
        Driver.awaitState(10, 2);
        Driver.awaitState(11, 15);
        assertEquals(0, Party.stage);
    }

    /** The prologue's script: messages turn on '5', the camera pans, the hero walks, the end marker hands on to stage 1. */
    public static void cutscene() {
        final GameScreen g = Driver.game;
        final Camera cam = main.GameMIDlet.instance.camera;
        ActionController hero = g.player.actors[0];
        StringBuffer seen = new StringBuffer();
        int maxX = cam.viewX;
        String last = "";
        for (int i = 0; i < 400 && g.screenState == 11; i++) {
            maxX = Math.max(maxX, cam.viewX);
            if (GameState.awaitingTextClose && !ScriptRunner.currentString.equals(last)) {
                last = ScriptRunner.currentString;
                seen.append(last).append('|');
                closeMessage();
            }
            Driver.sleep(50);
        }
        assertEquals("Long ago, a quiet valley.|Monsters came down from the hills.|The hero sets out.|", seen.toString());
        assertEquals("the pan reaches its clamped target", Camera.clampX(360 - 120), maxX);
        assertEquals(140, hero.posX);
        assertEquals(10, g.loadRoute);
        assertEquals(-1, GameScreen.lastKey);
        Driver.awaitState(11, 15);
        assertEquals(1, Party.stage);
        awaitMessage("Who goes there?");
    }

    /**
     * Stage 1's script is paused on its first message; the rest is replaced by a table that pans to
     * the world's edge, passes a marker for another key, and hands over to the field (marker 2).
     */
    public static void markersAndPan() throws Exception {
        final GameScreen g = Driver.game;
        byte[][] real = (byte[][]) runner("commands").get(null);
        int section = -1;
        for (int i = 0; i < real.length; i++) {
            if (real[i][0] == 0 && real[i][1] == 2 && real[i][2] == -1) {
                section = real[i][3];
            }
        }
        byte[][] table = {
            {1, 0, 120, 0, (byte) 160, 0},             // jump to the top-left edge
            {1, 19, (byte) 136, 0, (byte) 160, 4},     // pan to x 5000 over 4 frames
            {2, 0, 1},
            {0, 1, -1, 1, (byte) 244, 1, (byte) 204},  // marker for lastKey -1: camera at 500-120, 460-160
            {2, 0, 2},
            {0, 1, 5, 1, 44, 1, (byte) 144},           // marker for key 5: skipped
            {2, 0, 0},                                 // never reached
            {0, 1, -1, 3, (byte) 232, 3, (byte) 132},  // next marker for lastKey -1: camera at 1000-120, 900-160
            {2, 0, 3},
            {0, 2, -1, (byte) section},                // field for lastKey -1
        };
        runner("commands").set(null, table);
        runner("commandCount").setInt(null, table.length);
        runner("commandIndex").setInt(null, -1);
        final Camera cam = main.GameMIDlet.instance.camera;
        closeMessage();
        awaitMessage("Turn back, traveller.");
        assertEquals(Camera.clampX(5000 - 120), cam.viewX);
        assertEquals(Camera.clampY(0), cam.viewY);
        assertTrue(cam.viewX > Camera.clampX(0));
        closeMessage();
        awaitMessage("Then fight!");
        assertEquals(380, cam.viewX);
        assertEquals(300, cam.viewY);
        closeMessage();
        Driver.await("the next message", 20, new Driver.Condition() {
            public boolean holds() {
                return GameState.awaitingTextClose && !ScriptRunner.currentString.equals("Then fight!");
            }
        });
        assertEquals("The master waits ahead.", ScriptRunner.currentString);
        assertEquals(8, runner("commandIndex").getInt(null));
        assertEquals(880, cam.viewX);
        assertEquals(740, cam.viewY);
        closeMessage();
        Driver.awaitState(8, 10);
        assertEquals(0, GameScreen.lastKey);
        assertEquals(-3, g.pageCode);
        assertEquals(27, g.equippedCard);
        assertEquals(9, runner("commandIndex").getInt(null));
    }

    /** The cloud ride home saves: record 1 marks the save, the records hold gold, items and progress, "game saved" shows. */
    public static void saveGoingHome() {
        final GameScreen g = Driver.game;
        Driver.awaitState(8, 10);
        g.gold = 345;
        g.cloudOffered = true;
        Driver.await("the charge", 30, new Driver.Condition() {
            public boolean holds() {
                return g.cloudPromptDelay >= 80;
            }
        });
        Driver.key(-6);
        Driver.awaitState(10, 10);
        assertEquals(6, g.loadRoute);
        Driver.awaitState(1, 20);
        assertTrue("game saved shows", g.finished);
        assertEquals(1, g.saveExists);
        assertEquals(1, record(1)[0]);
        assertEquals(345, savedInt(13));
        assertArrayEquals(g.player.itemManager.itemIds, savedInts(8, 30));
        assertArrayEquals(g.player.itemManager.itemCounts, savedInts(9, 30));
        assertEquals(g.player.itemManager.itemCount, savedInt(10));
        assertArrayEquals(g.player.stats, savedInts(2, 7));
        assertArrayEquals(g.cells, record(4));
        assertEquals(27, record(11)[0]);
    }

    /** Back to the title: Continue is there; after a new start's fields, Continue brings back what was saved and the town. */
    public static void continueGame() throws Exception {
        final GameScreen g = Driver.game;
        toTitle();
        assertEquals("the cursor starts on continue", 5, g.titleIndex);
        int[] ids = savedInts(8, 30);
        int[] counts = savedInts(9, 30);
        int[] stats = savedInts(2, 7);
        byte[] cells = record(4);
        Party p = g.player;
        int[] hero = {p.player.maxHitPoints, p.player.maxMana};
        int[] gear = (int[]) gear(p).get(p);
        // A new start: what a fresh GameScreen holds.
        gear(p).set(p, new int[9]);
        g.gold = 0;
        g.player.itemManager.itemIds = new int[30];
        g.player.itemManager.itemCounts = new int[30];
        g.player.itemManager.itemCount = 0;
        g.player.stats = new int[]{1, 0, 20, 10, 10, 300, 70};
        g.cells = new byte[36];
        g.unlockedPlaces = 0;
        Party.maxStage = 0;
        Driver.key(-5);
        Driver.awaitState(10, 2);
        assertEquals(5, g.loadRoute);
        Driver.awaitState(1, 20);
        assertEquals(345, g.gold);
        assertArrayEquals(ids, g.player.itemManager.itemIds);
        assertArrayEquals(counts, g.player.itemManager.itemCounts);
        assertEquals(savedInt(10), g.player.itemManager.itemCount);
        assertArrayEquals(stats, g.player.stats);
        assertArrayEquals(cells, g.cells);
        assertEquals(4, g.unlockedPlaces);
        assertEquals(27, g.equippedCard);
        assertArrayEquals("the equipped row counts again", gear, (int[]) gear(p).get(p));
        assertArrayEquals(hero, new int[]{p.player.maxHitPoints, p.player.maxMana});
    }

    private static Field gear(Party p) throws Exception {
        Field f = Party.class.getDeclaredField("gear");
        f.setAccessible(true);
        return f;
    }

    /** saveGame then loadGame through the record store gives back every saved field. */
    public static void saveRoundTrip() throws Exception {
        final GameScreen g = Driver.game;
        toTitle();
        Party p = g.player;
        p.stats = new int[]{5, 140, 32, 18, 14, 380, 90};
        g.slots = new byte[]{2, 1, 0, 0, 3, 0, 0, 1};
        g.cells = new byte[36];
        g.cells[0] = 2;
        g.cells[7] = 1;
        g.layoutStep = 3;
        g.unlockedPlaces = 7;
        p.itemManager.itemIds = new int[30];
        p.itemManager.itemCounts = new int[30];
        p.itemManager.itemIds[0] = 87;
        p.itemManager.itemCounts[0] = 2;
        p.itemManager.itemIds[1] = 86;
        p.itemManager.itemCounts[1] = 5;
        p.itemManager.itemCount = 2;
        g.equippedCard = 3;
        p.flags = new byte[]{1, 4};
        g.gold = 1234;
        Party.maxStage = 11;
        g.tutorialDone = 1;
        p.taskAccepted = true;
        p.activeSlot = 0;
        p.progress = 6;
        gameCall("saveGame");
        p.stats = new int[7];
        g.slots = new byte[8];
        g.cells = new byte[36];
        g.layoutStep = 0;
        g.unlockedPlaces = 0;
        p.itemManager.itemIds = new int[30];
        p.itemManager.itemCounts = new int[30];
        p.itemManager.itemCount = 0;
        g.equippedCard = 1;
        p.flags = new byte[2];
        g.gold = 0;
        Party.maxStage = 0;
        g.tutorialDone = 0;
        p.taskAccepted = false;
        p.progress = 0;
        gameCall("loadGame");
        assertArrayEquals(new int[]{5, 140, 32, 18, 14, 380, 90}, p.stats);
        assertArrayEquals(new byte[]{2, 1, 0, 0, 3, 0, 0, 1}, g.slots);
        assertEquals(2, g.cells[0]);
        assertEquals(1, g.cells[7]);
        assertEquals(3, g.layoutStep);
        assertEquals(7, g.unlockedPlaces);
        assertEquals(87, p.itemManager.itemIds[0]);
        assertEquals(5, p.itemManager.itemCounts[1]);
        assertEquals(2, p.itemManager.itemCount);
        assertEquals(3, g.equippedCard);
        assertEquals(GameScreen.levelIndex((short) 3), g.equippedBand);
        assertArrayEquals(new byte[]{1, 4}, p.flags);
        assertEquals(1234, g.gold);
        assertEquals(11, Party.maxStage);
        assertEquals(1, g.tutorialDone);
        assertTrue(p.taskAccepted);
        assertEquals(6, p.progress);
    }

    /** With a save present, new game asks first: right soft keeps the save, confirming runs newGame, which clears it. */
    public static void restartClearsSave() {
        final GameScreen g = Driver.game;
        Driver.awaitState(0, 2);
        cursorToNewGame();
        Driver.key(-5);
        assertTrue("the restart prompt", g.overwritePrompt);
        assertEquals(0, g.screenState);
        Driver.key(-7);
        assertFalse(g.overwritePrompt);
        assertEquals(0, g.screenState);
        assertEquals(1234, savedInt(13));
        Driver.key(-5);
        assertTrue(g.overwritePrompt);
        Driver.key(-5);
        Driver.awaitState(10, 2);
        Driver.awaitState(16, 10);
        assertEquals(0, g.saveExists);
        assertEquals(0, record(1)[0]);
        assertEquals(100, savedInt(13));
        assertEquals(100, g.gold);
        assertArrayEquals(new int[]{1, 0, 20, 10, 10, 300, 70}, savedInts(2, 7));
        assertEquals(3, savedInt(10));
        assertEquals(0, record(14)[0]);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** System menu (left soft), its last entry "back to title", and on to the title menu. */
    static void toTitle() {
        final GameScreen g = Driver.game;
        Driver.awaitState(1, 5);
        Driver.key(-6);
        Driver.awaitState(6, 3);
        for (int i = 0; i < 4 && g.questCursor != 3; i++) {
            Driver.key(-1);
        }
        assertEquals(3, g.questCursor);
        Driver.key(-5);
        Driver.awaitState(10, 2);
        assertEquals(3, g.loadRoute);
        Driver.awaitState(0, 20);
    }

    static void cursorToNewGame() {
        final GameScreen g = Driver.game;
        for (int i = 0; i < 20 && g.titleIndex != 0; i++) {
            Driver.key(-4);
        }
        assertEquals(0, g.titleIndex);
    }

    static void awaitMessage(final String text) {
        Driver.await("message " + text, 20, new Driver.Condition() {
            public boolean holds() {
                return GameState.awaitingTextClose && ScriptRunner.currentString.equals(text);
            }
        });
        Driver.sleep(200);
    }

    static void closeMessage() {
        final String text = ScriptRunner.currentString;
        for (int i = 0; i < 10 && GameState.awaitingTextClose && ScriptRunner.currentString.equals(text); i++) {
            Driver.key(53);
        }
    }

    static Field runner(String name) throws Exception {
        Field f = ScriptRunner.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void gameCall(String name) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(Driver.game);
    }

    static byte[] record(int id) {
        Assets.openStore("XYJ", 30);
        byte[] data = Assets.readBytes(id);
        Assets.closeStore();
        return data;
    }

    static int savedInt(int id) {
        return savedInts(id, 1)[0];
    }

    static int[] savedInts(int id, int count) {
        Assets.openStore("XYJ", 30);
        int[] values = Assets.readInts(id, count);
        Assets.closeStore();
        return values;
    }
}
