package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14's defeat, in a game of its own, since it leaves the field as the cloud ride does. */
public class JobsEDefeatTest {

    @Test
    public void defeatIsGameOver() throws Throwable {
        GameRun.inGame("unnamed.JobsEDefeatTest", "defeat");
    }

    /** A level-10 hero on its last hp falls to strong (level 30) enemies: game over costs 300 gold, the hero is back in town, saved. */
    public static void defeat() {
        GameScreen g = Driver.game;
        JobsETest.toField();
        Party p = g.player;
        p.stats[0] = 10;
        g.gold = 500;
        for (int k = 1; k < p.actors.length; k++) {
            p.actors[k].effectId = 30;
        }
        long end = System.currentTimeMillis() + 60000;
        for (int i = 0; System.currentTimeMillis() < end && g.bonus2 == 8; i++) {
            if (p.player.currentHeight > 10) {
                p.player.currentHeight = 10;
            }
            ActionController e = JobsETest.nearestEnemy(p);
            if (i % 20 == 0 && e != null && g.frames2 == 0) {
                JobsETest.stepToward(p, e.posX, e.posZ, 30, false);
            }
            Driver.sleep(20);
        }
        Driver.awaitState(10, 1);
        assertEquals(7, g.animFrame2);
        Driver.awaitState(1, 20);
        assertEquals(200, g.gold);
        assertEquals(200, JobsETest.savedGold());
        assertEquals(0, g.cell);
        assertEquals(p.player.maxHeight, p.player.currentHeight);
    }
}
