package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14's defeat, in a game of its own, since it leaves the field as the cloud ride does. */
public class JobsEDefeatTest {

    @Test
    public void defeatIsGameOver() throws Throwable {
        GameRun.inGame("unnamed.JobsEDefeatTest", "defeat");
    }

    /**
     * A level-10 hero who stands among the first place's enemies without fighting back falls (his
     * life does not come back by itself): game over costs 300 gold, the hero is back in town, saved.
     */
    public static void defeat() {
        GameScreen g = Driver.game;
        JobsETest.toField();
        Party p = g.player;
        // Shortcut: a level-10 hero (the gold rule) on 60 hp, the slow status on.
        p.stats[0] = 10;
        g.gold = 500;
        p.player.hitPoints = 60;
        p.statusFlags[1] = true;
        int lowest = 60;
        long end = System.currentTimeMillis() + 180000;
        for (int i = 0; System.currentTimeMillis() < end && g.screenState == 8; i++) {
            int hp = p.player.hitPoints;
            assertTrue("no life comes back", hp <= lowest || g.screenState != 8);
            lowest = Math.min(lowest, hp);
            ActionController e = JobsETest.nearestEnemy(p);
            if (i % 20 == 0 && e != null && g.transitionKind == 0) {
                JobsETest.stepToward(p, e.posX, e.posZ, 30, false);
            }
            Driver.sleep(20);
        }
        assertTrue("the slow wears off", !p.statusFlags[1]);
        Driver.awaitState(10, 1);
        assertEquals(7, g.loadRoute);
        Driver.awaitState(1, 20);
        assertEquals(200, g.gold);
        assertEquals(200, JobsETest.savedGold());
        assertEquals(0, g.placeId);
        assertEquals(p.player.maxHitPoints, p.player.hitPoints);
    }
}
