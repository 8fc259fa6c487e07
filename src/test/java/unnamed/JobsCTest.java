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

    static void log(String s) { System.out.println("XX " + s); }

    static void until(String what, double seconds, Driver.Condition c) { Driver.await(what, seconds, c); }

    static void page(final int state, final int code) {
        until("state " + state + "/" + code, 10, new Driver.Condition() {
            public boolean holds() { return g.bonus2 == state && g.commandCode == code; }
        });
    }

    /** Boot, new game, its prologue up to the field, then the prologue's last step into the town. */
    public static void toTown() {
        g = Driver.game;
        p = g.player;
        Driver.awaitState(14, 20);
        Driver.key(-7);
        Driver.awaitState(21, 20);
        until("intro", 5, new Driver.Condition() { public boolean holds() { return g.introFrame > 16; } });
        Driver.key(53);
        Driver.awaitState(0, 5);
        Driver.key(-5);
        Driver.awaitState(16, 20);
        for (int i = 0; i < 300 && g.bonus2 != 8; i++) {
            if (g.bonus2 == 11) Driver.key(53); else if (g.bonus2 == 16) Driver.key(48); else Driver.sleep(100);
        }
        Driver.awaitState(8, 1);
        // The prologue's fight and cutscenes are job 14/15's; its last step (stage 2 to 3) puts
        // the hero in the town with items {1, 87, 85} and saves.
        p.prepareStage();
        Party.stage = 2;
        g.animFrame2 = 10;
        g.setState((byte) 10);
        Driver.awaitState(1, 20);
        items = p.itemManager;
        // The tutorial (job 18) counts as done, as a player who finished it has it saved.
        g.extra = 1;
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

    static void walkTo(int x, int z) {
        for (int i = 0; i < 200 && Math.abs(p.player.posX - x) > 6; i++) Driver.key(p.player.posX < x ? -4 : -3);
        for (int i = 0; i < 200 && Math.abs(p.player.posZ - z) > 4; i++) Driver.key(p.player.posZ < z ? -2 : -1);
    }

    public static void townHub() {
        toTown();
        assertEquals(3, items.itemCount);
        assertEquals(100, saved(13));
        int x = p.player.posX;
        Driver.keys(-4, -4, -4);
        assertTrue("walks right", p.player.posX > x);
        // '7' drinks a peach (85): +20% of max hp, one fewer
        p.player.currentHeight = p.player.maxHeight / 2;
        Driver.key(55);
        assertEquals(p.player.maxHeight / 2 + p.player.maxHeight * 20 / 100, p.player.currentHeight);
        assertEquals(2, items.getItemCount(85));
        // fire twice beside the quest NPC (layer 1, x 270) opens its screen
        walkTo(270, 245);
        log("at " + p.player.posX + "," + p.player.posZ + " btn " + g.buttonEnabled[0] + g.buttonEnabled[1] + g.buttonEnabled[2]);
        assertTrue(g.buttonEnabled[1]);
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
        for (int i = 0; i < 200 && g.bonus2 == 1; i++) Driver.key(-4);
        Driver.awaitState(5, 20);
        assertEquals(4, g.speed);
        Driver.key(-3);
        assertEquals(g.speed - 1, g.cursor2);
        Driver.key(-4);
        assertEquals(0, g.cursor2);
        // to the town: saves
        g.gold = 123;
        Driver.key(-5);
        Driver.awaitState(1, 20);
        assertEquals(123, saved(13));
        // to a field
        for (int i = 0; i < 200 && g.bonus2 == 1; i++) Driver.key(-4);
        Driver.awaitState(5, 20);
        Driver.key(-4);
        Driver.key(-5);
        Driver.awaitState(8, 30);
        assertEquals(1, g.cell);
    }

    public static void inGameMenu() {
        // the somersault cloud (87) from the field's item list goes home
        Driver.key(-7);
        page(7, 3);
        Driver.keys(-2, -2);
        assertEquals(2, g.animFrame);
        Driver.key(-5);
        page(7, 5);
        log("items " + items.itemIds[0] + "," + items.itemIds[1] + "," + items.itemIds[2] + " n " + items.itemCount);
        Driver.key(-2);
        assertEquals(87, items.itemIds[g.energy]);
        Driver.keys(-5, -5);
        Driver.awaitState(1, 20);
        assertEquals(7, items.getItemCount(87));
        assertEquals(0, g.cell);
    }

    public static void shopRules() {
    }

    public static void systemMenu() {
    }
}
