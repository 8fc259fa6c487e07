package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7 (town hub), 11 (world map), 12 (in-game menu), 13 (system menu) and their rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsCTest {

    @Test public void job07TownHub() throws Throwable { GameRun.inGame("unnamed.JobsCTest", "townHub"); }
    @Test public void job11WorldMap() throws Throwable { GameRun.inGame("unnamed.JobsCTest", "worldMap"); }
    @Test public void job12InGameMenu() throws Throwable { GameRun.inGame("unnamed.JobsCTest", "inGameMenu"); }
    @Test public void job12ShopRules() throws Throwable { GameRun.inGame("unnamed.JobsCTest", "shopRules"); }
    @Test public void job13SystemMenu() throws Throwable { GameRun.inGame("unnamed.JobsCTest", "systemMenu"); }

    static GameScreen g;
    static Party p;
    static ItemManager items;

    static void until(String what, double seconds, Driver.Condition c) { Driver.await(what, seconds, c); }

    static void page(final int state, final int code) {
        until("state " + state + "/" + code, 10, new Driver.Condition() {
            public boolean holds() { return g.screenState == state && g.pageCode == code; }
        });
    }

    /** Boot, new game, its prologue up to the field, then the prologue's last step into the town. */
    static void toTown() {
        g = Driver.game;
        p = g.player;
        Driver.bootToTitle(-7);
        Driver.key(-5);
        Driver.awaitState(16, 20);
        for (int i = 0; i < 300 && g.screenState != 8; i++) {
            if (g.screenState == 11) Driver.key(53); else if (g.screenState == 16) Driver.key(48); else Driver.sleep(100);
        }
        Driver.awaitState(8, 1);
        // The prologue's fight and cutscenes are job 14/15's; its last step (stage 2 to 3) puts
        // the hero in the town with items {1, 87, 85} and saves.
        p.prepareStage();
        Party.stage = 2;
        g.loadRoute = 10;
        g.setState((byte) 10);
        Driver.awaitState(1, 20);
        items = p.itemManager;
        // The tutorial (job 18) counts as done, as a player who finished it has it saved.
        g.tutorialDone = 1;
    }

    static int saved(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("XYJ", false);
            int v = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readInt();
            rs.closeRecordStore();
            return v;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Holds a direction key until the hero stands near (x, z). */
    static void walkTo(final int x, final int z) {
        hold(p.player.posX < x ? -4 : -3, new Driver.Condition() { public boolean holds() { return Math.abs(p.player.posX - x) <= 6; } });
        hold(p.player.posZ < z ? -2 : -1, new Driver.Condition() { public boolean holds() { return Math.abs(p.player.posZ - z) <= 6; } });
    }

    static void hold(int code, Driver.Condition c) {
        Driver.canvas.keyPressed(code);
        for (int i = 0; i < 1500 && !c.holds(); i++) Driver.sleep(10);
        Driver.canvas.keyReleased(code);
        Driver.sleep(200);
    }

    static void leaveTown() {
        hold(-3, new Driver.Condition() { public boolean holds() { return g.screenState != 1; } });
        Driver.awaitState(5, 20);
    }

    public static void townHub() {
        toTown();
        assertEquals(3, items.itemCount);
        assertEquals(100, saved(13));
        int x = p.player.posX;
        Driver.keys(-4, -4, -4);
        assertTrue("walks right", p.player.posX > x);
        // '7' drinks a peach (85): +20% of max hp, one fewer
        p.player.hitPoints = p.player.maxHitPoints / 2;
        Driver.key(55);
        assertEquals(p.player.maxHitPoints / 2 + p.player.maxHitPoints * 20 / 100, p.player.hitPoints);
        assertEquals(2, items.getItemCount(85));
        // with none left, '7' shows the panel; the right soft key closes it, and the NPCs below open again
        items.removeItem(85);
        items.removeItem(85);
        Driver.key(55);
        assertTrue(Driver.paint().contains("恢复物品已用完,请去购买。"));
        Driver.key(-7);
        assertEquals(1, g.screenState);
        assertTrue(!Driver.paint().contains("恢复物品已用完"));
        items.addItem(85);
        items.addItem(85);
        // fire twice beside the quest NPC (layer 1, x 270) opens its screen
        walkTo(270, 245);
        assertTrue(g.npcInReach[1]);
        Driver.keys(-5, -5);
        Driver.awaitState(2, 5);
        Driver.key(-7);
        Driver.awaitState(1, 5);
        // beside the stage NPC (layer 0, x 150) and the forge (layer 2, x 390)
        walkTo(155, 245);
        Driver.keys(-5, -5);
        Driver.awaitState(3, 5);
        Driver.key(-7);
        Driver.awaitState(1, 5);
        walkTo(390, 245);
        Driver.keys(-5, -5);
        Driver.awaitState(4, 5);
        Driver.key(-7);
        Driver.awaitState(1, 5);
        // '0' map view, soft keys system menu and in-game menu
        Driver.key(48);
        page(7, 12);
        until("map view settles", 10, new Driver.Condition() { public boolean holds() { return !g.shaking; } });
        Driver.key(-7);
        Driver.awaitState(1, 5);
        Driver.key(-6);
        page(6, 0);
        Driver.key(-7);
        Driver.awaitState(1, 5);
        Driver.key(-7);
        page(7, 3);
        Driver.key(-7);
        Driver.awaitState(1, 5);
    }

    public static void worldMap() {
        leaveTown();
        assertEquals(4, g.unlockedPlaces);
        Driver.key(-3);
        assertEquals(g.unlockedPlaces - 1, g.mapCursor);
        Driver.key(-4);
        assertEquals(0, g.mapCursor);
        // to a field
        Driver.keys(-4, -5);
        Driver.awaitState(8, 30);
        assertEquals(1, g.placeId);
        // its first area holds the units of the place's first section (/field/s1: units 2 and 6)
        assertEquals(0, g.areaIndex);
        assertEquals(3, p.actors.length);
        assertEquals(2, p.actors[1].unitType);
        assertEquals(6, p.actors[2].unitType);
        // out through the place's last area, whose exit leads to the map, and home: the town
        // saves, and its incoming transition is drawn from a row of the town's own script
        p.remainingEnemies = 0;
        walkTo(600, p.player.posZ);
        g.areaIndex = (byte) (g.board.sceneAreas.length - 1);
        hold(-4, new Driver.Condition() { public boolean holds() { return g.screenState != 8; } });
        Driver.awaitState(5, 20);
        g.gold = 123;
        Driver.key(-5);
        for (int i = 0; i < 3000 && (g.screenState != 1 || g.transitionKind != 0); i++) { Driver.paint(); Driver.sleep(5); }
        assertEquals(0, g.placeId);
        assertEquals(123, saved(13));
        // back to the field for the menus' test
        leaveTown();
        Driver.keys(-4, -5);
        Driver.awaitState(8, 30);
    }

    public static void inGameMenu() {
        // the somersault cloud (87) from the field's item list goes home
        Driver.key(-7);
        page(7, 3);
        Driver.keys(-2, -2);
        assertEquals(2, g.gameMenuIndex);
        Driver.key(-5);
        page(7, 5);
        Driver.key(-2);
        assertEquals(87, items.itemIds[g.listCursor]);
        Driver.keys(-5, -5);
        Driver.awaitState(1, 20);
        assertEquals(7, items.getItemCount(87));
        assertEquals(0, g.placeId);
        // task page: no task yet, the refusal message shows and closes
        Driver.key(-7);
        page(7, 3);
        Driver.keys(-1, -1);
        assertEquals(0, g.gameMenuIndex);
        Driver.key(-5);
        assertEquals(1, g.menuStep);
        until("message closes", 5, new Driver.Condition() { public boolean holds() { return g.menuStep == 0; } });
        // status page
        Driver.keys(-2, -5);
        page(7, 4);
        Driver.key(-7);
        page(7, 3);
        // item list: drink a peach (85)
        Driver.keys(-2, -5);
        page(7, 5);
        Driver.keys(-2, -2);
        assertEquals(85, items.itemIds[g.listCursor]);
        int max = p.player.maxHitPoints;
        p.player.hitPoints = max / 2;
        Driver.keys(-5, -5);
        assertEquals(max / 2 + max * 20 / 100, p.player.hitPoints);
        until("peach used", 5, new Driver.Condition() { public boolean holds() { return g.itemStep == 0; } });
        assertEquals(1, items.getItemCount(85));
        // discard three clouds
        Driver.key(-1);
        assertEquals(87, items.itemIds[g.listCursor]);
        Driver.keys(-5, -4, -5, -1, -1, -5);
        assertEquals(4, items.getItemCount(87));
        until("discard message", 5, new Driver.Condition() { public boolean holds() { return g.itemStep == 0; } });
        // equip a second card (2, level 1), as a drop would give it
        items.addItem(2);
        Driver.keys(-2, -2);
        assertEquals(2, items.itemIds[g.listCursor]);
        Driver.keys(-5, -5, -5);
        assertEquals(2, g.equippedCard);
        until("equip message", 5, new Driver.Condition() { public boolean holds() { return g.itemStep == 0; } });
        Driver.key(-7);
        page(7, 3);
        // equipment list: back to card 1
        Driver.keys(-2, -5);
        page(7, 7);
        assertEquals(2, g.cardList[g.cardIndex]);
        for (int i = 0; i < 5 && g.cardList[g.cardIndex] != 1; i++) Driver.key(-1);
        Driver.keys(-5, -5);
        assertEquals(1, g.equippedCard);
        Driver.keys(-5, -7);
        page(7, 3);
        // emergency shop: buy two peaches (60 each), sell one cloud (10)
        Driver.keys(-2, -5);
        page(7, 13);
        Driver.key(-5);
        page(7, 11);
        int gold = g.gold;
        Driver.keys(-5, -1, -5);
        assertEquals(3, items.getItemCount(85));
        assertEquals(gold - 120, g.gold);
        Driver.keys(-5, -7);
        page(7, 13);
        Driver.keys(-2, -5);
        page(7, 11);
        Driver.key(-2);
        assertEquals(87, items.itemIds[g.listCursor]);
        Driver.keys(-5, -5, -5);
        assertEquals(gold - 120 + 10, g.gold);
        assertEquals(3, items.getItemCount(87));
        Driver.keys(-7, -7);
        page(7, 3);
        // map view
        Driver.keys(-2, -5);
        page(7, 12);
        until("map view settles", 10, new Driver.Condition() { public boolean holds() { return !g.shaking; } });
        Driver.key(-7);
        page(7, 3);
        Driver.key(-7);
        Driver.awaitState(1, 5);
    }

    public static void shopRules() {
        // '7' at full hp leaves the peaches alone
        p.player.hitPoints = p.player.maxHitPoints;
        Driver.key(55);
        assertEquals(3, items.getItemCount(85));
        // a peach from the list does not raise hp past the maximum
        Driver.key(-7);
        page(7, 3);
        Driver.keys(-2, -2, -5);
        page(7, 5);
        while (items.itemIds[g.listCursor] != 85) Driver.key(-2);
        p.player.hitPoints = p.player.maxHitPoints - 1;
        Driver.keys(-5, -5);
        assertEquals(p.player.maxHitPoints, p.player.hitPoints);
        until("peach used", 5, new Driver.Condition() { public boolean holds() { return g.itemStep == 0; } });
        Driver.key(-7);
        page(7, 3);
        // too little gold: nothing bought, the refusal shows
        g.gold = 59;
        Driver.keys(-2, -2, -5);
        page(7, 13);
        Driver.key(-5);
        page(7, 11);
        int[] before = items.itemCounts.clone();
        Driver.keys(-5, -5);
        assertEquals(4, g.screenStep);
        Driver.paint();
        assertEquals(59, g.gold);
        assertEquals(2, items.getItemCount(85));
        assertTrue(java.util.Arrays.equals(before, items.itemCounts));
        // the one peach that fills the bag to 999 is bought, and the shop goes on
        Driver.key(-5);
        items.addItemCount(85, 996);
        g.gold = 60;
        Driver.keys(-5, -5);
        assertEquals(999, items.getItemCount(85));
        items.addItemCount(85, -997);
        g.gold = 59;
        // the only equipped card is not for sale
        Driver.keys(-5, -7);
        page(7, 13);
        Driver.keys(-2, -5);
        assertEquals(1, items.itemIds[g.listCursor]);
        Driver.key(-5);
        assertEquals(8, g.screenStep);
        Driver.key(-5);
        assertEquals(59, g.gold);
        assertEquals(1, items.getItemCount(1));
        Driver.keys(-7, -7, -7);
        Driver.awaitState(1, 5);
    }

    public static void systemMenu() {
        Driver.key(-6);
        page(6, 0);
        Driver.keys(-2, -5);
        page(6, 1);
        Driver.key(-4);
        assertEquals(1, g.gameState.helpTopic);
        Driver.key(-7);
        page(6, 0);
        Driver.keys(-2, -5);
        page(6, 2);
        int volume = g.musicPlayer.volume;
        Driver.key(-4);
        assertEquals(volume + 1, g.musicPlayer.volume);
        Driver.key(-3);
        Driver.key(-7);
        page(6, 0);
        // continue
        Driver.keys(-1, -1, -5);
        Driver.awaitState(1, 5);
        // back to title
        Driver.key(-6);
        page(6, 0);
        Driver.keys(-1, -5);
        Driver.awaitState(0, 20);
    }
}
