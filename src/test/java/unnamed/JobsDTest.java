package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsDTest {
    // The town and the tutorial come first: the stage NPC's own screens open once the tutorial
    // has ended (extra 1), and the jobs below go on with the same game.
    @Test
    public void a_job18Tutorial() throws Throwable {
        GameRun.inGame("unnamed.JobsDTest", "tutorial");
    }

    @Test
    public void b_job09StageNpc() throws Throwable {
        GameRun.inGame("unnamed.JobsDTest", "stageNpc");
    }

    @Test
    public void c_job08QuestNpc() throws Throwable {
        GameRun.inGame("unnamed.JobsDTest", "questNpc");
    }

    @Test
    public void d_job10ForgeNpc() throws Throwable {
        GameRun.inGame("unnamed.JobsDTest", "forgeNpc");
    }

    @Test
    public void e_shopAndForgeRefuseWithoutGoldOrMaterials() throws Throwable {
        GameRun.inGame("unnamed.JobsDTest", "refusals");
    }

    @Test
    public void f_claimsRefuseUnfinishedAndPayOnce() throws Throwable {
        GameRun.inGame("unnamed.JobsDTest", "claims");
    }

    static GameScreen g;

    /** Boots a new game and brings the hero home to the town (once per JVM). */
    static void toTown() {
        g = Driver.game;
        if (g.gold != 0) {
            // A game is running: back out of whatever screen an earlier test left open.
            for (int i = 0; i < 8 && g.screenState != 1; i++) Driver.key(-7);
            return;
        }
        Driver.bootToTitle(-7);
        Driver.key(-5);
        Driver.awaitState(16, 20);
        Driver.await("story bar", 30, new Driver.Condition() { public boolean holds() { return g.barDone; } });
        Driver.key(48);
        for (int i = 0; i < 200 && g.screenState != 8; i++) { if (g.screenState == 11) Driver.key(53); else Driver.sleep(200); }
        Driver.awaitState(8, 5);
        // The prologue's own end (stage 3 after its fight is won) leaves the story for the free map
        // (stage -1) and the town; here the field is cleared and the go-home transition the
        // somersault cloud starts brings the hero there.
        Party.stage = -1;
        goHome();
    }

    /** The go-home transition (loadRoute 6) that the somersault cloud starts, from a cleared field. */
    static void goHome() {
        g.player.prepareStage();
        g.loadRoute = 6;
        g.backStack.clear();
        g.setState((byte) 10);
        Driver.await("town", 20, new Driver.Condition() { public boolean holds() { return g.screenState == 1 && !g.board.inTransition || g.screenState == 7; } });
        // A task still running shows where it leads on the map first (shaking); back closes it.
        for (int i = 0; i < 5 && g.screenState == 7; i++) Driver.key(-7);
        Driver.awaitState(1, 5);
    }

    /** Closes a level-up popup or the defeat notice with '0' (the town ignores walking meanwhile). */
    static void closePopups() {
        GameScreen game = Driver.game;
        for (int i = 0; i < 20 && (game.player.levelUpShown || game.bonusGiven); i++) {
            Driver.sleep(200);
            Driver.key(48);
        }
    }

    /** Walks the hero in the town to about x, at the NPCs' depth. */
    static void walkTo(int x) {
        closePopups();                       // a claim's level-up popup
        hold(g.player.player.posZ > 248 ? -1 : -2, new Driver.Condition() { public boolean holds() { return Math.abs(g.player.player.posZ - 248) <= 6; } });
        final int to = x;
        hold(g.player.player.posX < x ? -4 : -3, new Driver.Condition() { public boolean holds() { return Math.abs(g.player.player.posX - to) <= 8; } });
    }

    /** Holds a direction key until the hero gets there (or 8 s pass). */
    static void hold(int code, Driver.Condition there) {
        long end = System.currentTimeMillis() + 8000;
        if (!there.holds()) {
            Driver.canvas.keyPressed(code);
            while (!there.holds() && System.currentTimeMillis() < end) Driver.sleep(20);
            Driver.canvas.keyReleased(code);
        }
        Driver.sleep(300);
    }

    /** Waits until the screen's message (tutorialSubStep) has timed out. */
    static void idle() {
        Driver.await("message gone", 5, new Driver.Condition() { public boolean holds() { return g.tutorialSubStep == 0; } });
    }

    /** Walks to an NPC (0 stage, 1 quest, 2 forge) and presses fire twice: the prompt, then its screen. */
    static void openNpc(int npc, int state) {
        walkTo(new int[]{150, 270, 390}[npc]);
        assertTrue("beside NPC " + npc + " at " + g.player.player.posX + "," + g.player.player.posZ + " state " + g.screenState + " anim " + g.board.inTransition + " hold " + g.player.holding + " ac " + g.player.actionCount, g.npcInReach[npc]);
        for (int i = 0; i < 5 && g.screenState != state; i++) Driver.key(-5);
        Driver.awaitState(state, 5);
    }

    /** Reports kills the way a defeated field unit does (ActionController). */
    static void kills(int type, int variant, int n) {
        for (int i = 0; i < n; i++) {
            g.updateTaskProgress((byte) 0, new short[]{(short) type, (short) variant, 1});
        }
    }

    /** Puts n more of an item in the bag (a save holding them). */
    static void give(int id, int n) {
        if (!g.player.itemManager.hasItem(id)) {
            g.player.itemManager.addItem(id);
            n--;
        }
        g.player.itemManager.addItemCount(id, n);
    }

    static int count(int id) {
        return g.player.itemManager.getItemCount(id);
    }

    static int savedByte(int record) {
        Assets.openStore("XYJ", 30);
        int value = Assets.readByte(record);
        Assets.closeStore();
        return value;
    }

    /** The hero's experience in all, counting what his levels spent (the status page's 4L² + 7L + 52 a level). */
    static int experience() {
        int all = g.player.stats[1];
        for (int level = 1; level < g.player.stats[0]; level++) all += 4 * level * level + 7 * level + 52;
        return all;
    }

    public static void tutorial() {
        toTown();
        assertEquals(0, g.tutorialDone);
        // Before the guided steps the town's exit stays shut (shortcut: the hero is put beside it).
        final ActionController hero = g.player.player;
        int x = hero.posX;
        hero.setPosition(50, hero.posY, hero.posZ);
        hold(-3, new Driver.Condition() { public boolean holds() { return hero.posX <= 20; } });
        assertTrue("the exit stays shut", hero.posX <= 20 && g.transitionKind == 0 && !g.board.inTransition);
        hero.setPosition(x, hero.posY, hero.posZ);
        walkTo(150);
        for (int i = 0; i < 3 && g.tutorialMode == 0; i++) Driver.key(-5);
        assertEquals("the first NPC starts the guided steps", 1, g.tutorialMode);
        for (int i = 0; i < 10 && g.screenState == 1; i++) Driver.key(53);
        // The state is set before its page (phase 1), with its music started in between.
        Driver.await("the stage row", 5, new Driver.Condition() { public boolean holds() { return g.screenState == 3 && g.tutorialStep == 1; } });
        assertTrue("the stage row's grid", Driver.paint().contains("援助土地"));
        idle();
        Driver.key(-5);                      // the open first cell
        assertTrue("its page", Driver.paint().contains("援助土地"));
        idle();
        Driver.key(-5);                      // its reward page
        idle();
        Driver.key(-5);                      // accept: the fee
        assertEquals(90, g.gold);
        assertTrue(g.player.taskAccepted);
        Driver.awaitState(1, 5);
        for (int i = 0; i < 10 && g.tutorialMode == 1; i++) Driver.key(g.tutorialStep == 4 ? 48 : 53);
        assertEquals(6, g.tutorialStep);
        hold(-3, new Driver.Condition() { public boolean holds() { return g.screenState != 1; } });   // the town's exit
        Driver.awaitState(5, 10);
        for (int i = 0; i < 8 && g.mapCursor != 1; i++) Driver.key(-2);
        Driver.key(-5);
        assertEquals("the tutorial ends", 1, g.tutorialDone);
        Driver.awaitState(8, 20);
        kills(2, 0, 5);                      // the cell's task: five of unit 2
        assertTrue(g.taskComplete);
        goHome();                            // going home saves
        assertEquals(1, savedByte(17));
        assertTrue("job 12's task page shows the running cell", taskPage().contains("援助土地"));
    }

    /** The text of the in-game menu's task page (job 12), opened from the town and closed again. */
    static String taskPage() {
        Driver.key(-7);
        Driver.awaitState(7, 5);
        for (int i = 0; i < 6 && g.gameMenuIndex != 0; i++) Driver.key(-1);
        Driver.key(-5);
        assertEquals(10, g.pageCode);
        String text = Driver.paint();
        Driver.keys(-7, -7);
        Driver.awaitState(1, 5);
        return text;
    }

    public static void stageNpc() {
        toTown();
        openNpc(0, 3);
        assertEquals(13, g.pageCode);
        assertEquals("the claim entry is offered", 1, g.gridCursor);
        int gold = g.gold, exp = experience();
        Driver.key(-5);
        assertEquals(10, g.pageCode);
        Driver.key(-5);
        assertEquals(gold + 20, g.gold);
        assertEquals(exp + 95, experience());
        assertEquals(2, g.cells[0]);
        assertEquals("reward units", 2, count(80));
        Driver.sleep(700);
        Driver.key(-5);
        Driver.awaitState(1, 20);
        // The grid by rows: the cursor opens on the next open cell (1), which is accepted.
        openNpc(0, 3);
        Driver.key(-5);
        assertEquals(14, g.pageCode);
        Driver.key(-5);
        assertEquals(1, g.questIndex);
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(gold + 20 - 10, g.gold);
        Driver.sleep(700);
        Driver.key(-5);
        Driver.awaitState(1, 5);
        assertEquals(1, g.taskIndex);
        assertEquals(1, g.player.activeSlot);
    }

    public static void questNpc() {
        toTown();
        g.slots[0] = 1;                      // the first quest is offered (markStep, layout step 2)
        g.setState((byte) 1);
        openNpc(1, 2);
        assertEquals(15, g.pageCode);
        // Its shop: buy one potion, then sell it back.
        int gold = g.gold, potions = count(85);
        Driver.key(-2);
        Driver.key(-5);
        assertEquals(11, g.pageCode);
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(gold - 60, g.gold);
        assertEquals(potions + 1, count(85));
        // The one that fills the bag to 999 is bought, and the shop goes on.
        Driver.key(-5);
        give(85, 997 - potions);
        g.gold += 60;
        Driver.keys(-5, -5);
        assertEquals(999, count(85));
        g.player.itemManager.addItemCount(85, potions - 998);
        Driver.key(-5);
        Driver.key(-7);
        Driver.key(-2);
        Driver.key(-5);                      // sell list
        for (int i = 0; i < 10 && g.player.itemManager.itemIds[g.listCursor] != 85; i++) Driver.key(-2);
        Driver.key(-5);
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(gold - 60 + 20, g.gold);
        assertEquals(potions, count(85));
        Driver.key(-7);
        // The quest list: accept quest 0 for its fee (replacing the running stage task).
        while (g.npcChoice != 0) Driver.key(-1);
        Driver.key(-5);
        assertEquals(14, g.pageCode);
        Driver.key(-5);
        Driver.key(-5);
        Driver.key(-5);
        gold = g.gold;
        Driver.key(-5);
        if (g.screenStep == 4) {
            Driver.sleep(700);
            Driver.key(-6);
        }
        assertEquals(gold - 50, g.gold);
        Driver.sleep(700);
        Driver.key(-5);
        Driver.awaitState(1, 5);
        assertEquals(0, g.player.activeSlot);
        assertTrue("the task page shows the running quest", taskPage().contains("赤色岚战"));
        // The task panel follows the kills: three of unit 4.
        kills(4, 0, 2);
        assertEquals(2, g.taskProgress[3]);
        Driver.paint();
        kills(4, 0, 1);
        assertTrue(g.taskComplete);
        openNpc(1, 2);
        assertEquals("the claim entry is offered", 3, g.npcChoice);
        int exp = experience();
        Driver.key(-5);
        assertEquals(10, g.pageCode);
        Driver.key(-5);
        assertEquals(gold - 50 + 100, g.gold);
        assertEquals(exp + 260, experience());
        assertEquals(2, g.slots[0]);
        assertEquals("new map places", 6, g.unlockedPlaces);
        Driver.sleep(700);
        Driver.key(-5);
        Driver.awaitState(1, 20);
        // The finished quest's entry shows its message for 20 frames (2 s), then it closes.
        g.slots[1] = 1;                      // the next quest is offered
        g.setState((byte) 1);
        openNpc(1, 2);
        while (g.npcChoice != 0) Driver.key(-1);
        Driver.keys(-5, -1, -5);
        assertEquals(14, g.pageCode);
        Driver.sleep(1200);
        assertEquals("主线任务已完成 still shows", 2, g.screenStep);
        Driver.await("the message closes", 3, new Driver.Condition() { public boolean holds() { return g.screenStep == 0; } });
        Driver.keys(-7, -7);
        Driver.awaitState(1, 5);
    }

    public static void forgeNpc() {
        toTown();
        g.player.itemManager.addItem(2);     // a second card to refine
        openNpc(2, 4);
        assertEquals(19, g.pageCode);
        Driver.key(-5);                      // refine
        assertEquals(5, g.pageCode);
        for (int i = 0; i < 5 && g.cardList[g.forgeIndex] != 2; i++) Driver.key(-2);
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(31, g.pageCode);
        int souls = count(89);
        Driver.await("refined", 10, new Driver.Condition() { public boolean holds() { return g.forgeStep == 2; } });
        Driver.key(-6);
        assertEquals(0, count(2));
        assertTrue("soul items", count(89) > souls);
        Driver.key(-7);
        assertEquals(19, g.pageCode);
        // Forge the first item: 10 of 89, 8 of 90, 3 of 74 and 100 gold.
        give(89, 10);
        give(90, 8);
        give(74, 3);
        g.gold = 1000;
        souls = count(89);
        Driver.key(-2);
        Driver.key(-5);
        Driver.key(-5);
        int item = g.effect;
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(1, g.forgeStep);
        Driver.key(-5);
        assertEquals(30, g.pageCode);
        assertEquals(900, g.gold);
        assertEquals(souls - 10, count(89));
        assertEquals(1, count(item));
        // Upgrade skill 0 (open since quest 0 is done): 5 of 55 and 200 gold.
        Driver.await("back to the list", 15, new Driver.Condition() { public boolean holds() { return g.pageCode == 5; } });
        for (int i = 0; i < 4 && g.pageCode != 19; i++) Driver.key(-7);
        assertEquals(19, g.pageCode);
        give(55, 5);
        while (g.forgeIndex != 2) Driver.key(-2);
        Driver.key(-5);
        assertEquals(8, g.pageCode);
        Driver.key(-5);
        for (int i = 0; i < 3 && g.forgeStep == 5; i++) Driver.key(-5);
        assertEquals("55: " + count(55) + " level " + g.player.skillLevels[0] + " row " + g.forgeIndex + " gold " + g.gold, 8, g.forgeStep);
        Driver.sleep(700);
        Driver.key(-5);
        assertEquals(1, g.player.skillLevels[0]);
        assertEquals(700, g.gold);
        assertEquals(0, count(55));
    }

    public static void refusals() {
        toTown();
        g.gold = 10;
        openNpc(1, 2);
        int buy = g.pageCode == 15 ? 1 : 0;   // with no quest offered only buy and sell
        while (g.npcChoice != buy) Driver.key(-2);
        Driver.key(-5);
        Driver.key(-5);
        Driver.key(-5);                      // one potion for 60
        assertEquals("not enough gold", 4, g.screenStep);
        assertEquals(10, g.gold);
        Driver.key(-5);
        Driver.key(-7);
        Driver.key(-7);
        Driver.awaitState(1, 5);
        openNpc(2, 4);
        while (g.forgeIndex != 1) Driver.key(-2);
        Driver.key(-5);
        Driver.key(-5);
        Driver.key(-5);
        Driver.key(-5);
        assertEquals("materials short", 2, g.forgeStep);
        Driver.sleep(700);
        Driver.key(-5);
        for (int i = 0; i < g.forgeCost.length - 2; i += 2) {
            give(g.forgeCost[i], g.forgeCost[i + 1]);     // the recipe's materials
        }
        int souls = count(89);
        Driver.key(-5);
        assertEquals("no gold", 4, g.forgeStep);
        assertEquals(10, g.gold);
        assertEquals(souls, count(89));
    }

    public static void claims() {
        toTown();
        g.gold = 100;
        openNpc(0, 3);
        Driver.key(-5);                      // the grid, on the next open cell (1)
        Driver.key(-5);
        assertEquals(1, g.questIndex);
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(90, g.gold);
        Driver.sleep(700);
        Driver.key(-5);
        Driver.awaitState(1, 5);
        openNpc(0, 3);
        Driver.key(-2);
        Driver.key(-5);
        assertEquals("an unfinished task is refused", 2, g.gridMessage);
        assertEquals(90, g.gold);
        Driver.sleep(700);
        Driver.key(-5);
        Driver.key(-7);
        Driver.awaitState(1, 5);
        kills(6, 0, 5);
        openNpc(0, 3);
        int exp = experience();
        Driver.key(-5);
        Driver.key(-5);
        assertEquals(120, g.gold);
        assertEquals(exp + 100, experience());
        Driver.sleep(700);
        Driver.key(-5);
        Driver.awaitState(1, 20);
        openNpc(0, 3);
        Driver.key(-2);
        Driver.key(-5);
        assertEquals("paid once: nothing left to claim", 3, g.gridMessage);
        assertEquals(120, g.gold);
        assertEquals(exp + 100, experience());
    }
}
