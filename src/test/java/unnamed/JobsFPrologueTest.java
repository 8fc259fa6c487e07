package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 5, 14 and 15 end to end: the prologue played from its first field to the town. */
public class JobsFPrologueTest {

    @Test
    public void prologueToTown() throws Throwable {
        GameRun.inGame("unnamed.JobsFPrologueTest", "body");
    }

    /**
     * Clears each area and takes its exit (areas 0, 1, 2 of place 13), plays the cutscene before
     * the last one, beats its boss as the giant ape, plays stage 2's cutscene and lands in the
     * town, saved, whose exit leads to the world map.
     */
    public static void body() {
        GameScreen g = Driver.game;
        JobsETest.toField();
        Party p = g.player;
        boolean lastCutscene = false;
        boolean ape = false;
        long end = System.currentTimeMillis() + 300000;
        while (System.currentTimeMillis() < end && g.screenState != 1) {
            if (g.screenState == 11) {
                lastCutscene |= Party.stage == 2;
                Driver.key(53);
            } else if (g.screenState != 8 || g.board.inTransition) {
                Driver.sleep(200);
            } else if (p.levelUpShown) {
                Driver.sleep(1500);
                Driver.key(48);
            } else if (g.areaIndex == 2 && !ape) {
                // The boss area: '9' (the prologue lets the transform through), the left soft
                // key, then the ape's '3', lit there, drops fire (shortcut: a full rage bar).
                ape = true;
                p.player.mana = p.player.maxMana;
                Driver.keys(57, -6, 51);
                assertEquals(1, p.player.unitType);
                assertTrue(p.player.mainProjectile.enabled);
            } else {
                ActionController e = JobsETest.nearestEnemy(p);
                if (e == null) {
                    JobsETest.stepToward(p, 700, p.player.posZ, 10, false);
                } else {
                    JobsETest.stepToward(p, e.posX, e.posZ, 30, true);
                }
            }
        }
        assertTrue("stage 2's cutscene ran", lastCutscene);
        assertEquals(1, g.screenState);
        assertEquals(-1, Party.stage);
        assertEquals(0, g.placeId);
        assertEquals(g.gold, JobsETest.savedGold());
        // The town's left edge leads out to the world map, though the last field left a unit
        // behind (shortcut: the tutorial, which keeps the exit shut until its map step, is marked
        // done).
        g.tutorialDone = 1;
        JobsDTest.closePopups();             // a level-up popup first
        Driver.canvas.keyPressed(-3);
        Driver.awaitState(5, 30);
        Driver.canvas.keyReleased(-3);
    }
}
