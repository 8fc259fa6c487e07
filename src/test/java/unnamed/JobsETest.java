package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 14 (field and battle), its defeat and somersault-cloud exits, and the drop and AI table rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsETest {

    @Test
    public void a_job14FieldBattle() throws Throwable {
        GameRun.inGame("unnamed.JobsETest", "fieldBattle");
    }

    @Test
    public void aa_transformOnKey9() throws Throwable {
        GameRun.inGame("unnamed.JobsETest", "transform");
    }

    @Test
    public void ab_job17PauseHoldsTheField() throws Throwable {
        GameRun.inGame("unnamed.JobsETest", "pauseInField");
    }

    @Test
    public void b_somersaultCloudGoesHome() throws Throwable {
        GameRun.inGame("unnamed.JobsETest", "cloudHome");
    }

    @Test
    public void c_dropTablesAndPickupRules() throws Throwable {
        GameRun.inGame("unnamed.JobsETest", "dropRules");
    }

    @Test
    public void d_plannerTableLookups() throws Throwable {
        GameRun.inGame("unnamed.JobsETest", "plannerRules");
    }

    /** Boots a fresh game through the title, the story and the prologue to the first field. */
    static void toField() {
        final GameScreen g = Driver.game;
        Driver.bootToTitle(-6);
        Driver.key(-5);
        for (int i = 0; i < 200 && g.screenState != 8; i++) {
            if (g.screenState == 16) {
                Driver.key(48);
            } else if (g.screenState == 11) {
                Driver.key(53);
            } else {
                Driver.sleep(200);
            }
        }
        Driver.awaitState(8, 1);
    }

    /** The nearest standing enemy, or null. */
    static ActionController nearestEnemy(Party p) {
        ActionController best = null;
        for (int k = 1; k < p.actors.length; k++) {
            ActionController a = p.actors[k];
            if (a.hitPoints > 0 && (best == null || Math.abs(a.posX - p.player.posX) < Math.abs(best.posX - p.player.posX))) {
                best = a;
            }
        }
        return best;
    }

    /** The hero's lowest hp seen while keys were pressed (a hit shows for about a frame before the idle recovery). */
    static int minHeroHp = Integer.MAX_VALUE;

    /** Driver.key, watching the hero's hp meanwhile. */
    static void press(int code) {
        Driver.canvas.keyPressed(code);
        watch(120);
        Driver.canvas.keyReleased(code);
        watch(280);
    }

    private static void watch(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            minHeroHp = Math.min(minHeroHp, Driver.game.player.player.hitPoints);
            Driver.sleep(5);
        }
    }

    /** One step toward (x, z) on the ground, or an attack when attack is set and the spot is reached. */
    static void stepToward(Party p, int x, int z, int reachX, boolean attack) {
        int dx = x - p.player.posX;
        int dz = z - p.player.posZ;
        if (Math.abs(dz) > 6) {
            press(dz < 0 ? -1 : -2);
        } else if (Math.abs(dx) > reachX) {
            press(dx < 0 ? -3 : -4);
        } else if (attack) {
            press(-5);
        } else {
            Driver.sleep(100);
        }
    }

    /** The first dropped item slot holding id, or -1. */
    static int dropSlot(Party p, int id) {
        for (int i = 0; i < p.droppedItems.length; i++) {
            if (p.droppedItems[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    public static void fieldBattle() {
        final GameScreen g = Driver.game;
        toField();
        Party p = g.player;
        assertEquals(13, g.placeId);
        int area = g.areaIndex;
        assertTrue(p.remainingEnemies > 0);
        int[] startX = new int[p.actors.length];
        for (int k = 1; k < p.actors.length; k++) {
            assertTrue(p.actors[k].aiPlanner != null);
            startX[k] = p.actors[k].posX;
        }
        int enemies = p.remainingEnemies;
        minHeroHp = p.player.hitPoints;
        // Shortcut: an empty rage bar, which only the hero's hits fill.
        p.player.mana = 0;
        // Fight until the first enemy falls and its gold (88, the first row of every drop table) is on the ground.
        for (int i = 0; i < 300 && dropSlot(p, 88) < 0; i++) {
            ActionController e = nearestEnemy(p);
            stepToward(p, e.posX, e.posZ, 30, true);
        }
        assertEquals(enemies - 1, p.remainingEnemies);
        assertTrue("hits raise the rage", p.player.mana > 0);
        boolean moved = false;
        for (int k = 1; k < p.actors.length; k++) {
            moved |= p.actors[k].posX != startX[k];
        }
        assertTrue("enemies walk through their planners", moved);
        assertTrue("enemies hit back", minHeroHp < p.player.maxHitPoints);
        // Walk onto the gold: the purse gains the value rolled at the kill.
        int gold = g.gold;
        int slot = dropSlot(p, 88);
        for (int i = 0; i < 60 && p.droppedItems[slot][0] == 88; i++) {
            short[] f = p.itemManager.frameData[88][2];
            stepToward(p, p.droppedItems[slot][1] - f[2], p.droppedItems[slot][3] - f[3], 6, false);
        }
        assertEquals(88, p.droppedItems[slot][15]);
        assertTrue(p.droppedItems[slot][14] > 0);
        assertEquals(gold + p.droppedItems[slot][14], g.gold);
        // Clear the area; the kills raise the level and show the popup, which '0' closes.
        for (int i = 0; i < 400 && p.remainingEnemies > 0; i++) {
            ActionController e = nearestEnemy(p);
            if (e == null) {
                Driver.sleep(100);
                continue;
            }
            stepToward(p, e.posX, e.posZ, 30, true);
        }
        assertEquals(0, p.remainingEnemies);
        assertTrue("kills give experience", p.stats[1] > 0 || p.levelUpShown);
        if (p.levelUpShown) {
            Driver.sleep(2500);
            Driver.key(48);
            assertTrue(!p.levelUpShown);
        }
        // As in the town, '7' drinks a peach and '0' opens the map view, which '0' closes.
        int peaches = p.itemManager.getItemCount(85);
        p.itemManager.addItem(85);
        p.player.hitPoints = p.player.maxHitPoints / 2;
        Driver.key(55);
        assertEquals(peaches, p.itemManager.getItemCount(85));
        assertEquals(p.player.maxHitPoints / 2 + p.player.maxHitPoints * 20 / 100, p.player.hitPoints);
        Driver.key(48);
        Driver.await("the map view, settled", 10, new Driver.Condition() {
            public boolean holds() {
                return g.screenState == 7 && g.pageCode == 12 && !g.shaking;
            }
        });
        Driver.key(48);
        Driver.awaitState(8, 5);
        // The exit on the right leads to the next area of the field.
        for (int i = 0; i < 100 && g.areaIndex == area; i++) {
            stepToward(p, 700, p.player.posZ, 10, false);
        }
        Driver.awaitState(8, 10);
        assertTrue(g.areaIndex != area);
        assertTrue(p.remainingEnemies > 0);
    }

    /**
     * '9' in the field: "not now" before the first quest is claimed outside the prologue, the
     * rage hint at 30 or less, else the prompt (right soft declines, left soft transforms for 10
     * rage); the giant ape's skills ('1', '3'), and its rage runs down to the monkey again.
     */
    public static void transform() {
        final GameScreen g = Driver.game;
        final ActionController hero = g.player.player;
        Driver.await("the area's entry", 10, new Driver.Condition() {
            public boolean holds() {
                return g.screenState == 8 && !g.board.inTransition;
            }
        });
        // Before the first quest is claimed '9' shows "not now" outside the prologue (shortcut:
        // another cell); the prologue (cell 13) lets it through. An empty rage bar is set here.
        assertTrue(g.slots[0] != 2);
        g.placeId = 1;
        Driver.key(57);
        g.placeId = 13;
        assertTrue(g.charging);
        Driver.sleep(500);
        Driver.key(42);
        assertTrue(!g.charging);
        hero.mana = 0;
        Driver.key(57);
        assertEquals(7, g.hintState);
        assertTrue(!g.player.evolvePrompt);
        // An idle monkey's rage stays where it is, and '1' does nothing.
        Driver.sleep(1500);
        assertEquals(0, hero.mana);
        hero.mana = 50;
        Driver.key(49);
        assertTrue(hero.currentAction != 10);
        assertEquals(0, g.player.popupType);
        Driver.key(57);
        assertTrue(g.player.evolvePrompt);
        Driver.paint();
        Driver.key(-7);
        assertTrue(!g.player.evolvePrompt);
        assertEquals(8, g.screenState);
        assertEquals(0, hero.unitType);
        byte[][][] monkey = hero.frameTable;
        Driver.keys(57, -6);
        assertEquals(1, hero.unitType);
        assertTrue(hero.frameTable != monkey);
        assertTrue("the transform costs 10", hero.mana <= 40);
        // As the ape: '3' before skill 1 is learned shows the panel, which the right soft key
        // closes; '1' with skill 0 learned (shortcut) starts its attack for 10 rage.
        Driver.key(51);
        assertTrue(Driver.paint().contains("请到二郎神处学习此技能"));
        Driver.key(-7);
        assertEquals(0, g.player.popupType);
        g.player.skillLevels[0] = 1;
        hero.mana = hero.maxMana;
        Driver.canvas.keyPressed(49);
        Driver.await("skill 0's attack", 2, new Driver.Condition() {
            public boolean holds() {
                return hero.currentAction == 10;
            }
        });
        Driver.canvas.keyReleased(49);
        assertTrue(hero.mana <= hero.maxMana - 10);
        g.player.skillLevels[0] = 0;
        // '3' with skill 1 learned (shortcut): fire falls from above on every enemy standing,
        // and the ape acts again after the last drop. Shortcut: the enemies outlast the fire.
        g.player.skillLevels[1] = 1;
        hero.mana = hero.maxMana;
        final int[] hp = new int[g.player.actors.length];
        for (int k = 1; k < hp.length; k++) {
            hp[k] = g.player.actors[k].hitPoints;
            g.player.actors[k].hitPoints += hp[k] > 0 ? 1000 : 0;
        }
        Driver.key(51);
        assertTrue(hero.mana <= hero.maxMana - 30);
        assertTrue(hero.mainProjectile.enabled);
        Driver.await("the last drop", 15, new Driver.Condition() {
            public boolean holds() {
                return hero.mainProjectile != null && !hero.mainProjectile.enabled && hero.currentAction != 12;
            }
        });
        for (int k = 1; k < hp.length; k++) {
            assertTrue("the fire hits every enemy standing", hp[k] <= 0 || g.player.actors[k].hitPoints < hp[k] + 1000);
            g.player.actors[k].hitPoints = Math.min(hp[k], g.player.actors[k].hitPoints);
        }
        g.player.skillLevels[1] = 0;
        Driver.await("the rage to run out", 30, new Driver.Condition() {
            public boolean holds() {
                return hero.unitType == 0;
            }
        });
        assertEquals(0, hero.mana);
    }

    /** Paused in the field, a held arrow and the units change nothing until the right soft key resumes. */
    public static void pauseInField() throws Exception {
        GameScreen g = Driver.game;
        Party p = g.player;
        Driver.awaitState(8, 10);
        JobsATest.pause();
        String before = positions(p);
        Driver.canvas.keyPressed(-4);
        Driver.sleep(1500);
        Driver.canvas.keyReleased(-4);
        Driver.key(-5);
        assertEquals(before, positions(p));
        Driver.key(-7);
        assertTrue(!Driver.canvas.hidden);
        Driver.canvas.keyPressed(-4);
        Driver.sleep(500);
        Driver.canvas.keyReleased(-4);
        assertTrue(!before.equals(positions(p)));
    }

    /** Every unit's place, action and frame, and the hero's hp and rage. */
    private static String positions(Party p) {
        StringBuffer b = new StringBuffer(p.player.hitPoints + " " + p.player.mana);
        for (int k = 0; k < p.actors.length; k++) {
            ActionController a = p.actors[k];
            b.append(" " + a.posX + "," + a.posZ + "," + a.currentAction + "," + a.frameIndex);
        }
        return b.toString();
    }

    /** The gold saved in the record store (record 13). */
    static int savedGold() {
        Assets.openStore("XYJ", 30);
        int gold = Assets.readInt(13);
        Assets.closeStore();
        return gold;
    }

    /** A finished task with the cloud (87) in the bag: the charge fills, the prompt's left soft key rides home. */
    public static void cloudHome() {
        final GameScreen g = Driver.game;
        Driver.awaitState(8, 10);
        assertTrue(g.player.itemManager.hasItem(87));
        g.cloudOffered = true;
        Driver.await("the charge", 30, new Driver.Condition() {
            public boolean holds() {
                return g.cloudPromptDelay >= 80;
            }
        });
        g.gold += 7;
        Driver.key(-6);
        Driver.awaitState(10, 10);
        assertEquals(6, g.loadRoute);
        Driver.awaitState(1, 20);
        assertEquals(0, g.placeId);
        assertTrue(!g.cloudOffered);
        assertEquals(g.gold, savedGold());
    }

    /** Lands item id at the hero's pickup box and runs one pickup pass; answers the slot. */
    static int landAtHero(Party p, int id) {
        for (int i = 0; i < p.droppedItems.length; i++) {
            p.droppedItems[i][0] = 0;
        }
        p.hasPickup = false;
        p.pickupSlot = -1;
        p.snapshot.heroLeft = 100;
        p.snapshot.heroRight = 124;
        p.snapshot.heroTop = 260;
        p.snapshot.heroBottom = 300;
        p.snapshot.heroDepth = 300;
        p.snapshot.depthMargin = 10;
        p.snapshot.pickupDelay = 0;
        short[][] f = p.itemManager.frameData[id];
        p.droppedItems[0] = new short[]{(short) id, (short) (112 + f[2][2] - (f[1][0] + f[1][2]) / 2), 0, (short) (300 + f[2][3] - f[1][3]), 100, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        p.itemManager.updateItems();
        return 0;
    }

    /** ItemManager's drop tables (weights summed per row) and the pickup refusals, in town where no field frame runs. */
    public static void dropRules() {
        GameScreen g = Driver.game;
        Driver.awaitState(1, 5);
        Party p = g.player;
        ItemManager items = p.itemManager;
        ActionController enemy = new ActionController(g);
        enemy.unitType = 2;
        enemy.variant = 0;
        // Table of type 2, rank 0: rows {500, 88}, {80, 68, 420, 0}, {30, 1, 20, 4, 20, 3, 430, 0}, {70, 55, 430, 0}.
        int[] seen = new int[89];
        for (int n = 0; n < 500; n++) {
            for (int i = 0; i < p.droppedItems.length; i++) {
                p.droppedItems[i][0] = 0;
            }
            items.dropLoot(enemy, 100, 0, 300);
            assertTrue(items.goldAmount >= 1 && items.goldAmount <= 5);
            boolean gold = false;
            for (int i = 0; i < p.droppedItems.length; i++) {
                int id = p.droppedItems[i][0];
                int row = p.droppedItems[i][6];
                if (id != 0) {
                    seen[id]++;
                    gold |= id == 88 && row == 0;
                    assertTrue("id " + id + " from row " + row, row == 0 ? id == 88 : row == 1 ? id == 68 : row == 2 ? id == 1 || id == 4 || id == 3 : id == 55);
                }
            }
            assertTrue(gold);
        }
        assertTrue(enemy.lootDropped);
        // Weights 80/500, 30, 20, 20 and 70/500: about 80, 30, 20, 20 and 70 of 500 rolls.
        assertTrue(seen[68] > 45 && seen[68] < 125);
        assertTrue(seen[1] > 10 && seen[1] < 60);
        assertTrue(seen[4] > 4 && seen[4] < 45 && seen[3] > 4 && seen[3] < 45);
        assertTrue(seen[55] > 35 && seen[55] < 110);

        int[] ids = (int[]) items.itemIds.clone();
        int[] counts = (int[]) items.itemCounts.clone();
        int count = items.itemCount;
        int gold = g.gold;
        // Gold goes to the purse, worth the value rolled at the kill.
        items.goldAmount = 4;
        landAtHero(p, 88);
        assertEquals(0, p.droppedItems[0][0]);
        assertEquals(gold + 4, g.gold);
        // A held id is counted up.
        int potions = items.getItemCount(85);
        landAtHero(p, 85);
        assertEquals(0, p.droppedItems[0][0]);
        assertEquals(potions + 1, items.getItemCount(85));
        // A full bag refuses a new id (reason 1), and 999 of an id refuses more (reason 2); both stay on the ground for 50 ticks.
        items.itemCount = items.itemIds.length;
        for (int i = count; i < items.itemIds.length; i++) {
            items.itemIds[i] = 0;
            items.itemCounts[i] = 1;
        }
        landAtHero(p, 84);
        assertEquals(84, p.droppedItems[0][0]);
        assertEquals(1, p.droppedItems[0][12]);
        assertEquals(50, p.droppedItems[0][4]);
        assertTrue(!items.hasItem(84));
        items.itemCount = count;
        items.itemIds[1] = 85;
        items.itemCounts[1] = 999;
        landAtHero(p, 85);
        assertEquals(85, p.droppedItems[0][0]);
        assertEquals(2, p.droppedItems[0][12]);
        assertEquals(999, items.getItemCount(85));
        p.droppedItems[0][0] = 0;
        items.itemIds = ids;
        items.itemCounts = counts;
        items.itemCount = count;
        g.gold = gold;
    }

    /** ActionPlanner on the AI tables GameScreen loads: the first matching condition row, then the first result pair whose limit is at least the stage. */
    public static void plannerRules() {
        GameScreen g = Driver.game;
        // Type 2, rank 0: conditions {0,120, any action 0..21 -> 0}, {0,0, actions 2,16,17,19,10,12,20,21 -> 2},
        // {0,50, any -> 1}, {0,0, any -> 3}; results {127,17}, {127,89}, {127,23}, {127,0}.
        assertPlan(g, 200, 5, 17, -9);
        assertPlan(g, 60, 2, 23, -2);
        assertPlan(g, 60, 5, 89, -9);
        assertPlan(g, 10, 5, 0, 2);
    }

    private static void assertPlan(GameScreen g, int dist, int heroAction, int plan, int command) {
        ActionPlanner planner = new ActionPlanner((byte) 2, (byte) 0, g);
        ActionController hero = new ActionController(g);
        ActionController unit = new ActionController(g);
        hero.currentAction = (byte) heroAction;
        planner.tick((byte) 127, hero, 0, dist, unit);
        assertEquals(-1, planner.actionQueue[0]);
        planner.tick((byte) 127, hero, 0, dist, unit);
        for (int i = 0; i < planner.actionTable[plan].length; i++) {
            assertEquals("plan " + plan, planner.actionTable[plan][i], planner.actionQueue[i]);
        }
        assertEquals(command, planner.commandQueue[0]);
    }
}
